/*
 * Holds a one-to-one atom correspondence between two molecules, x and y, as two mirror arrays
 * indexed by atom position, plus an atom code per x position, a direction flag and an identifier
 * within a MappingDB. Entries are filled through addMap or read, and init must run once MAPSIZE is
 * known because it sizes every array. Query methods pick the x or y array by comparing a molecule
 * id with xID and yID, and some widen results through a symmetry table (molecule id to short[] of
 * partner positions). The conflict, equality and merge methods compare two maps in either the same
 * or the swapped x/y orientation.
 */
package map;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.BitSet;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * atom and atom mapping
 */

public class AtomMap {
    
    /**
     * Direction values held in dir; -1 means not yet set, which is how setDirection treats it.
     */
    public static final short REVERSIBLE     = 0;
    public static final short LEFTtoRIGHT = 1;
    public static final short RIGHTtoLEFT = 2;
    /**
     * Marks an unmapped position in xToy, yTox and xatom; lookups also return it when nothing
     * applies.
     */
    private static final short NOMAP = (short)-1;

    //
    // Data
    //

    // size of map (number of atoms)
    private short MAPSIZE = (short)0;

    // x to y map -1 means no map-atom
    private short[] xToy = null;

    // y to x map -1 means no map-atom
    private short[] yTox = null;

    // atom 
    private short[] xatom = null;

    // map direction
    private short dir = (short)-1;

    // the number of atoms in the mapping
    private short size = (short)0;

    // identifier of this atom mapping in a dbID
    public short dbID = (short)-1;

    // x and y compound id
    public String xID = null;
    public String yID = null;

    //
    // public
    //
    public boolean isMapped(int i, short XorY) {
	// XorY 0 looks up position i on x, 1 on y; any other value gives false.
	if (XorY == 0) {
	    if (xToy[i] != NOMAP) return true;
	    else return false;
	} else if (XorY == 1) {
	    if (yTox[i] != NOMAP) return true;
	    else return false;
	}
	return false;
    }

    // it is computed by the ordered by input file atom position
    public short getMapNumbering(short i, short XorY) {
	// The result is the 1-based rank, in y-position order, of this atom's mapped y partner among
	// all mapped y atoms. Example: yTox = {-1, 2, 0} and x atom 0 (XorY 0) give 2, since y
	// position 1 is counted first and y position 2 holds 0.
	if (!isMapped(i,XorY)) return NOMAP;
	short xPos = NOMAP;
	if (XorY == 0) xPos = i;
	else if (XorY == 1) xPos = yTox[i];
	
	if (xPos >= 0) {
	    short c = 1;
	    for (short p=0; p<yTox.length; p++) {
		if (yTox[p] == xPos) return c;
		if (yTox[p] != NOMAP) c++;
	    }
	    return NOMAP;
	} else return NOMAP;
    }

    // the number of mapped atoms
    public short size() {return size;}

    // the number of all atoms
    public short mapsize() {return MAPSIZE;}

    public short direction() {return dir;}

    /**
     * The label is the same for either order of xID and yID, so a swapped map with the same dbID
     * shares it.
     */
    public String label() {return MappingDB.makeLabel(xID,yID,dbID);}

    public void setDir(short d) {dir = d;}

    // constructor
    public AtomMap(String x, String y, int mapsize) {
	// mapsize is narrowed to short; init then sizes all three arrays from it.
	MAPSIZE = (short) mapsize;
	xID = x;
	yID = y;
	init();
    }

    private void init() {
	// Every entry starts as NOMAP, so a fresh map has no pairs.
	xToy = new short[MAPSIZE];
	yTox = new short[MAPSIZE];
	xatom = new short[MAPSIZE];
	for (int i=0; i<MAPSIZE; i++) 
	    xatom[i] = yTox[i] = xToy[i] = NOMAP;
    }
    // add atom-atom mapping to this AtomMap.
    // ( x, y, atom[y] )
    protected void addMap(int x, int y, int atom) {
	// A duplicate on either side is reported and the existing pair is kept; x and y must both be
	// below MAPSIZE.
	if (xToy[x] != NOMAP)
	    System.err.println("warning: addMap duplication.");
	else {xToy[x] = (short)y; xatom[x] = (short)atom;}

	if (yTox[y] != NOMAP)
	    System.err.println("warning: addMap duplication.");
	else {yTox[y] = (short)x; xatom[x] = (short)atom;}
	size++;
    }

    //
    // find symmetriacal positions
    // atom is the atomnumbe in arg id.
    // if id is ID for y, atomNumber is defined by y.
    public BitSet positionsOf( String id, short atom, HashMap syDB ) {
	// For x, selects mapped x positions with the given atom code; for y, selects mapped y
	// positions whose x partner has that code. An id matching neither molecule leaves the set
	// empty.
	BitSet S1 = new BitSet(MAPSIZE);
	short[] symPos = null;
	if (id.equals(xID)) {
	    for (int i=0; i<MAPSIZE; i++) 
		if (xToy[i] != NOMAP && xatom[i] == atom) S1.set(i);
	    symPos = (short[]) syDB.get(xID);
	} else if (id.equals(yID)) {
	    for (int i=0; i<MAPSIZE; i++) 
		if (yTox[i] != NOMAP && xatom[yTox[i]] == atom) S1.set(i);
	    symPos = (short[]) syDB.get(yID);
	} else {
	    System.err.print("atomMap: moleucle id error: ");
	    System.err.println( id + " for " + xID + " or " + yID );
	}

	// Adds the partner symPos[i] of each selected position i, skipping positions that map to
	// themselves. Example: symPos {0,2,1} and S1 {1} give {1,2}. syDB must not be null here,
	// whereas mapTo accepts null.
	if (symPos != null) {
	    for (int i=0; i<symPos.length; i++) 
		if (i != symPos[i] && S1.get(i)) S1.set(symPos[i]);
	    return S1;
	} else return S1;
    }

    /**
     * True when some mapped x position carries the atom code; MappingDB.toGraph filters maps with
     * it.
     */
    public boolean doesMapInclude(short atom) {
	for (int i=0; i<MAPSIZE; i++) 
	    if (xToy[i] != NOMAP && xatom[i] == atom) return true;
	return false;
    }

    // mapping atoms in BitSet atom on the mol(src) to the other mol, and return them.
    public BitSet mapTo(String src, BitSet bs, HashMap syDB) {
	BitSet S1 = new BitSet(MAPSIZE);

	short[] mapPos  = null;
	
	// Each set source position is carried to its partner; unmapped positions and those at or
	// beyond MAPSIZE are dropped.
	if (src.equals(xID)) {
	    for (int i = bs.nextSetBit(0); i>=0; i=bs.nextSetBit(i+1)) {
		short to = i<MAPSIZE ? xToy[i] : NOMAP;
		if (to != NOMAP) S1.set(to);
	    }
	    // The target molecule's symmetry table is used, since S1 now holds target positions.
	    if (syDB != null) mapPos  = (short[]) syDB.get(yID);
	} else if (src.equals(yID)) {
	    for (int i = bs.nextSetBit(0); i>=0; i=bs.nextSetBit(i+1)) {
		short to = i<MAPSIZE ? yTox[i] : NOMAP;
		if (to != NOMAP) S1.set(to);
	    }
	    if (syDB != null) mapPos  = (short[]) syDB.get(xID);
	} 

	// With a null syDB or no entry for the target, no symmetry is added.
	if (mapPos != null) {
	    for (int i=0; i < (short)mapPos.length; i++)
		if (i != mapPos[i] && S1.get(i)) S1.set(mapPos[i]);
	    return S1;
	} else return S1;
    }

    // map the single atom i on the mol(src) to the other mol.
    public short singleMapTo(String src, int i) {
	if (src.equals(xID)) return xToy[i];
	else if (src.equals(yID)) return yTox[i];
	return NOMAP;
    }

    /**
     * tgt names the target molecule, so i is a position on the other one: a tgt of yID reads xToy.
     */
    public short singleMapFrom(String tgt, int i) {
	if (tgt.equals(yID)) return xToy[i];
	else if (tgt.equals(xID)) return yTox[i];
	return NOMAP;
    }

    // return of unmapped atoms in m
    // msiz is the number of atoms of m to examine
    public BitSet getUnassigned(String m, short msiz) {
	// msiz must not exceed MAPSIZE; an id matching neither molecule gives an empty set.
	BitSet S1 = new BitSet(MAPSIZE);
	if (m.equals(xID)) {
	    for (int i=0; i<msiz; i++) 
		if (xToy[i] == NOMAP) S1.set(i);
	    return S1;
	} else if (m.equals(yID)) {
	    for (int i=0; i<msiz; i++) 
		if (yTox[i] == NOMAP) S1.set(i);
	    return S1;
	} else return S1;
    }

    // return of mapped atoms in m
    // msiz is the number of atoms of m to examine
    public BitSet getAssigned(String m, short msiz) {
	BitSet S1 = new BitSet(MAPSIZE);
	if (m.equals(xID)) {
	    for (short i=0; i<msiz; i++) 
		if (xToy[i] != NOMAP) S1.set(i);
	    return S1;
	} else if (m.equals(yID)) {
	    for (short i=0; i<msiz; i++) 
		if (yTox[i] != NOMAP) S1.set(i);
	    return S1;
	} else return S1;
    }

    // return the size of unmapped atoms in m
    // msiz is the number of atoms of m to examine
    public short sizeOfUnassigned(String m, short msiz) {
	// Counts exactly what getUnassigned would set for the same arguments.
	short ret = (short)0;
	if (m.equals(xID)) {
	    for (short i=0; i<msiz; i++) 
		if (xToy[i] == NOMAP) ret ++;
	    return ret;
	} else if (m.equals(yID)) {
	    for (short i=0; i<msiz; i++) 
		if (yTox[i] == NOMAP) ret ++;
	    return ret;
	} else return ret;
    }


    // set the mapped atoms of m in bs.
    public void revert(String m, BitSet bs) {
	// Bits are added to the caller's bs without clearing it; an unknown id leaves it unchanged.
	if (m.equals(xID)) {
	    for (short i=0; i<MAPSIZE; i++)
		if (xToy[i] != NOMAP) bs.set(i);
	    return;
	} else if (m.equals(yID)) {
	    for (short i=0; i<MAPSIZE; i++)
		if (yTox[i] != NOMAP) bs.set(i);
	    return;
	}
    }

    // read AtomMap from BufferedReader
    public void read(BufferedReader br) throws IOException {
	// The first line is "xID yID dbID MAPSIZE dir", as write emits it; extra tokens are ignored.
	String id = br.readLine();
	StringTokenizer st = new StringTokenizer(id);
	if (st.countTokens() < 5)
	    throw new IOException("Requires 5 field. " + id);
	xID = st.nextToken();
	yID = st.nextToken();
	dbID = Short.parseShort(st.nextToken());
	MAPSIZE = Short.parseShort(st.nextToken());
	dir = Short.parseShort(st.nextToken());

	// Arrays are rebuilt here because MAPSIZE is only known after the header.
	init();
	
	// The second line holds entries of the form "x y ;" or "x y code ;".
	st = new StringTokenizer(br.readLine()," ");
	while (st.hasMoreTokens()) {
	    short x = Short.parseShort(st.nextToken());
	    short y = Short.parseShort(st.nextToken());
	    // Parsing ";" as a short throws, which both selects the default code 6 and consumes the
	    // separator. Example: "3 5 ; 4 7 8 ;" adds (3,5,6) and (4,7,8).
	    try { 
		short atom = Short.parseShort(st.nextToken());
		addMap(x,y,atom); 
		st.nextToken();
	    } catch (NumberFormatException nfe) { addMap(x,y,6); }
	}

    }

    /**
     * Emits the label line, the header line that read expects, and one line of pairs; the block is
     * printed only if at least one pair passes the atom-code filter.
     */
    public void write(String label, PrintStream pw) {
	StringBuffer header = new StringBuffer();
	header.append(label); header.append("\n");
	header.append(xID); header.append(" ");
	header.append(yID); header.append(" ");

	// output dbID
	header.append(dbID); header.append(" ");
	header.append(MAPSIZE); header.append(" ");
	header.append(dir); header.append("\n");

	boolean mapExist = false;
	for (short x = (short)0; x<MAPSIZE; x++) {
            short y = xToy[x];
	    if (y == NOMAP) continue;
	    // Only pairs whose code is 6, 7, 16 or at least 100 are written, so other pairs do not
	    // survive a write/read round trip.
	    if (!(xatom[x]==(short)6 || xatom[x]==(short)7 || xatom[x]==(short)16 || xatom[x]>=100)) continue;
	    mapExist = true;
	    header.append(x); header.append(" "); header.append(y); 
	    // Code 6 is left out, matching the default that read gives entries without a code.
	    if (xatom[x]!=(short)6) { header.append(" "); header.append(xatom[x]); }
	    header.append(" ; ");
	}
	header.append("\n");
	if (mapExist) pw.print(header.toString());
    }

    @Override
    public String toString() {
	StringBuffer ret = new StringBuffer();
	ret.append("SOURCE    "); 
	ret.append(xID); ret.append("\n");
	ret.append("TARGET    "); 
	ret.append(yID); ret.append("\n");
	short c = (short) 0;
	for (short x=(short)0; x<MAPSIZE; x++) {
            short y = xToy[x];
	    if (y == NOMAP) continue;
	    ret.append("("); ret.append(x); ret.append(","); 
	    ret.append(y); ret.append(") "); 
	    // A line break follows every tenth pair.
	    if ( (++c) % 10 == 0) ret.append("\n");
	}
	ret.append("\n");
	return ret.toString();
    }


    //
    // Test conflicts
    //
    protected boolean isConflicting(String x, BitSet xM, String y, BitSet yM) {
	// True when any mapped x position is marked in its mask or its y partner is marked in the
	// other, with the masks matched to molecules by id; ids that do not name this pair count as a
	// conflict.
	if (x.equals(xID) && y.equals(yID)) {
	    for (short i=(short)0; i<MAPSIZE; i++) {
                short j = xToy[i];
		if (j == NOMAP) continue;
		if (xM.get(i) || yM.get(j)) return true;
	    }
	    return false;
	} else if (x.equals(yID) && y.equals(xID)) {
	    for (short i=(short)0; i<MAPSIZE; i++) {
                short j = xToy[i];
		if (j == NOMAP) continue;
		if (yM.get(i) || xM.get(j)) return true;
	    }
	    return false;
	} else return true;
    }

    protected boolean isConflicting(AtomMap M) {
	// Two maps conflict when they use the same atom on the same molecule, checked in either
	// orientation; maps between other molecules always conflict, so compaction never merges them.
	if (xID.equals(M.xID) && yID.equals(M.yID)) {
	    for (short i=(short)0; i<MAPSIZE; i++) {
		if (xToy[i] != NOMAP && M.xToy[i] != NOMAP) return true;
		if (yTox[i] != NOMAP && M.yTox[i] != NOMAP) return true;
	    }
	    return false;
	} else if (xID.equals(M.yID) && yID.equals(M.xID)) {
	    for (short i=(short)0; i<MAPSIZE; i++) {
		if (xToy[i] != NOMAP && M.yTox[i] != NOMAP) return true;
		if (yTox[i] != NOMAP && M.xToy[i] != NOMAP) return true;
	    }
	    return false;
	} else return true;
    }

    /**
     * An overload, not an override of Object.equals, so hash-based collections do not use it;
     * positions whose x code is 8 are not compared.
     */
    protected boolean equals(AtomMap M) {
	if (xID.equals(M.xID) && yID.equals(M.yID)) {
	    for (short i=(short)0; i<MAPSIZE; i++) 
		if (xatom[i] != (short)8) {
		    if (xToy[i] != M.xToy[i]) return false;
		    if (yTox[i] != M.yTox[i]) return false;
		}
	    return true;
	} else if (xID.equals(M.yID) && yID.equals(M.xID)) {
	    for (short i=(short)0; i<MAPSIZE; i++) 
		if (xatom[i] != (short)8) {
		    if (xToy[i] != M.yTox[i]) return false;
		    if (yTox[i] != M.xToy[i]) return false;
		}
	    return true;
	} else return false;
    }

    /**
     * Any disagreement turns dir into REVERSIBLE; in the swapped orientation LEFTtoRIGHT on one
     * map agrees with RIGHTtoLEFT on the other. A REVERSIBLE or unset dir is left as is.
     */
    protected void mergeDirection(AtomMap M) {
	if (xID.equals(M.xID) && yID.equals(M.yID)) {
	    if (dir == LEFTtoRIGHT) {
		if (M.dir != LEFTtoRIGHT) dir = REVERSIBLE;
	    } else if (dir == RIGHTtoLEFT) {
		if (M.dir != RIGHTtoLEFT) dir = REVERSIBLE;
	    } 
	} else if (xID.equals(M.yID) && yID.equals(M.xID)) {
	    if (dir == LEFTtoRIGHT) {
		if (M.dir != RIGHTtoLEFT) dir = REVERSIBLE;
	    } else if (dir == RIGHTtoLEFT) {
		if (M.dir != LEFTtoRIGHT) dir = REVERSIBLE;
	    } 
	} else {
	    System.err.println("mergeDirection: mappings not equal.");
	    System.err.println(toString());
	    System.err.println(M.toString());
	}
    }

    /**
     * Only same-orientation maps are merged: M's mapped entries overwrite this map's, and the
     * smaller dbID is kept. Otherwise nothing changes.
     */
    protected void merge(AtomMap M) {
	if (xID.equals(M.xID) && yID.equals(M.yID)) {
	    for (short i=(short)0; i<MAPSIZE; i++) {
		if (M.xToy[i] != NOMAP) {
                    xToy[i] = M.xToy[i];
                    xatom[i] = M.xatom[i];
		}
		if (M.yTox[i] != NOMAP) yTox[i] = M.yTox[i];
	    }
	    dbID = (short)Math.min(dbID, M.dbID);
	    return;
	} 
    }
    protected void setDirection(short i) {
	// An unset (-1) direction takes the first value given; after that any different value makes it
	// REVERSIBLE.
	if (dir == (short)-1) {dir = i; return;}
	else if (dir == REVERSIBLE) return; // REVERSIBLE is the final assignment.
	else if (dir == LEFTtoRIGHT) {
	    if (i != LEFTtoRIGHT) dir = REVERSIBLE;
	    return;
	} else if (dir == RIGHTtoLEFT) {
	    if (i != RIGHTtoLEFT) dir = REVERSIBLE;
	    return;
	}
    }

}
