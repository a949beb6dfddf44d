package draw2d;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import util.MolMass;

/**
 * adjacency table of each atom
 */
public class ConnectionTable {
	/**
	 * Bond types occupy one decimal digit of a packed entry, so any new type must stay below 10.
	 */
	public static final int singleBond=1;
	public static final int doubleBond=2;
	public static final int tripleBond=3;
	public static final int aromaticBond=4;
	public static final int singleOrDouble=5;
	public static final int singleOrAromatic=6;
	public static final int doubleOrAromatic=7;

	/**
	 * maximum number of bonds stored per atom in the connection table
	 */
	private static final int maxDegree=7;
	
	/**
	 * atomic symbol
	 */
	private String[] atomSymbol;
	
	/**
	 * descriptor shown beside the atom symbol (implicit hydrogens or the rest of a superatom label)
	 */
	private String[] atomDescrip;
	
	/**
	 * connection table - store adjacent atoms and bond type simultaneously. Computed as x * 100 + bond type * 10<br/>
	 * (last 0 is reserved for stereo info.)
	 */
	private int[][] cTable;
	
	/**
	 * collects number of bonds that assigned to each atom
	 */
	private int[] degree;

	/**
	 * topological rank of each atom
	 */
	private int[] rank;
	
	/**
	 * hidden atoms. No coordinates are assigned to each hidden atoms
	 */
	private boolean[] hidden;

	/**
	 * total number of atoms
	 */
    private int numberOfNodes;
    /**
     * total number of bonds
     */
    private int numberOfEdges;
    
    /**
	 * fragment mapping table. fragmentMap[i] stores fragment id of atoms i.
	 */
	private int[] fragmentMap;

    /**
     * to record the types of coordinate assignment of an atom
     * positionType[i] representt the type of coodination of atom[i]
     */
	enum AssignType {
		/**
		 * not assigned 
		 */
		NOP,
		
		/**
		 * coordinates are assinged at absolute position
		 */
		FIXED, 
		
		/**
		 * coordinates are assigned in a branch (relative to fixed atoms)
		 */
		IN_BRANCH, 
		
		/**
		 * coordinates are assigned in a cycle (relative to fixed atoms)
		 */
		IN_CYCLE};

    /**
     * Hidden bonds are stored as pairs of packed ends, (src*100 + type*10, tgt*100 + type*10), and
     * restoreBonds adds them back.
     */
    private Vector<Point> hiddenEdges = new Vector<Point>();
    
    /**
     * temporary edge keeper
     */
    protected Vector<Point> tempStorage = new Vector<Point>();
    	
    /**
     * creates a connection table from an MOLformat instance (MOL or SDF)
     * @param mol  input molecule (MOL or SDF)
	 * @param superatom  if true, reflect superAtomBlock in the mol's trailer into this connection table
     */
    public ConnectionTable(MOLformat mol, boolean superatom){
    	init(mol, superatom);
    }
    
    /**
     * initializes connection table with given mol intstance
	 * @param mol  input mol
	 * @param superatom  if true, reflect superAtomBlock into this connection table
     */
    private void init(MOLformat mol, boolean superatom) {
		numberOfNodes = mol.numberOfNodes;
		numberOfEdges = mol.numberOfEdges;

		atomSymbol = new String[numberOfNodes];
		atomDescrip = new String[numberOfNodes];
		
		cTable = new int[numberOfNodes][maxDegree];
		degree = new int[numberOfNodes];
		hidden = new boolean[numberOfNodes];

		// move stereo info to node (when even and multiple singlebonds start from a node, "up" comes first. 
		int[] nodeUpDown = new int[numberOfNodes];
		for(int i=0; i<mol.numberOfEdges; i++){
			int vin = mol.bondBlock[i][0]-1;
			int vout = mol.bondBlock[i][1]-1;
			// Bond atom numbers are 1-based. Every index is checked here, before the second pass
			// uses it unchecked.
			if(vin < 0 || vin >= numberOfNodes || vout < 0 || vout >= numberOfNodes)
				throw new IllegalArgumentException("bond " + (i+1) + " refers to an atom out of range");
			int bstereo = mol.bondBlock[i][3];
			if(bstereo == 6) nodeUpDown[vout] = 1;
			else if(bstereo == 1) nodeUpDown[vout] = -1;
		}
		
		// build connection table
		for(int i=0; i<mol.numberOfEdges; i++){
			int vin = mol.bondBlock[i][0]-1;
			int vout = mol.bondBlock[i][1]-1;
			int btype = mol.bondBlock[i][2];
			int bstereo = mol.bondBlock[i][3];
			
			// pull stereo info from node
			if(nodeUpDown[vin] == 1 && nodeUpDown[vout] == 1) bstereo = 8;
			else if(nodeUpDown[vin] == -1 && nodeUpDown[vout] == -1) bstereo = 7;
			
			// The check runs before writing, so a bond that would be an atom's eighth is rejected
			// instead of overflowing the fixed row of maxDegree entries.
			if(degree[vin] >= maxDegree || degree[vout] >= maxDegree)
				throw new IllegalArgumentException("bond " + (i+1) + " exceeds the maximum number of bonds per atom");
			
			// Each entry packs neighbor*100 + bond type*10 + stereo digit, so types and stereo
			// codes must stay below 10. For example, neighbor 12 by a double bond with stereo 0
			// gives 1220: /100 is 12, %100/10 is 2 and %10 is 0.
			cTable[vin][degree[vin]] = vout*100+btype*10+bstereo;
			// The reverse entry always carries 9 as its stereo digit, so the two directions of one
			// bond differ and only the outgoing end keeps the file's stereo code.
			cTable[vout][degree[vout]] = vin*100+btype*10+9; // on incoming edge, 9
			degree[vin]++;
			degree[vout]++;
		}

		// sort each row of the connection table
		for(int i=0; i<numberOfNodes; i++){
			atomSymbol[i] = mol.atomSymbol[i];

			// Sorting the packed values orders a row by neighbor index, then bond type, then
			// stereo digit.
			for(int m=0; m<degree[i]-1; m++)
				for(int n=m+1; n<degree[i]; n++)
					if(cTable[i][m] >= cTable[i][n]){
						int tmp = cTable[i][m];
						cTable[i][m] = cTable[i][n];
						cTable[i][n] = tmp;
					}
		}
		assignHydrogenDescrip(mol);
		
		// check sgroup block and set up superatoms
		if(superatom) reflectSuperAtomsInTrailer(mol);
	}

    /**
     * creates a copy of this connection table
     * @return  the copy of this connection table
     */
    public ConnectionTable dup(){
    	ConnectionTable newCt = new ConnectionTable(this.numberOfNodes, atomSymbol);
    	
    	for(int i=0; i<this.numberOfNodes; i++){
    		// Each bond appears in the rows of both its atoms, so the degree sum is halved below.
    		newCt.numberOfEdges += this.degree[i];
        	for(int j=0; j<maxDegree; j++)
        		newCt.cTable[i][j] = this.cTable[i][j];
          	newCt.degree[i] = this.degree[i];
        }
    	newCt.numberOfEdges /= 2;
    	newCt.hidden = this.hidden;
    	newCt.atomDescrip = this.atomDescrip;
    	
    	return newCt;
    }

	/**
	 * creates a connection table from a fragment of the input connection table
	 * @return  the connection table made of a fragment    
	 */
    protected ConnectionTable copyFragmentOf(int f, int[] toOrigIds) {
		int atomCount = 0;
		int[] toTempIds = new int[numberOfNodes];
		String[] fragSymbol = new String[numberOfNodes], fragDescrip = new String[numberOfNodes];
		for (int j = 0; j < numberOfNodes; j++){
			// fragmentMap must be filled by numberOfFragments first, and toOrigIds needs room for
			// every atom of fragment f.
			if(fragmentMap[j] != f) continue;
			fragSymbol[atomCount] = atomSymbol[j];
			fragDescrip[atomCount] = atomDescrip[j];
			toOrigIds[atomCount] = j;
			toTempIds[j] = atomCount++;
		}
		
    	ConnectionTable newCt = new ConnectionTable(atomCount, fragSymbol);
    	newCt.atomDescrip = fragDescrip;
    	for(int j=0; j<atomCount; j++){
	    	newCt.degree[j] = this.degree[toOrigIds[j]];
	    	newCt.numberOfEdges += newCt.degree[j];
	    	for(int i=0; i<newCt.degree[j]; i++){
		    	// Neighbor indices are remapped to the fragment's numbering while the low two
		    	// digits (type and stereo) are kept. For example, 1220 with atom 12 mapped to 3
		    	// becomes 320. Neighbors always share the fragment, since fragments are connected
		    	// components.
		    	newCt.cTable[j][i] = toTempIds[this.cTable[toOrigIds[j]][i]/100];
		    	newCt.cTable[j][i] *= 100;
		    	newCt.cTable[j][i] += this.cTable[toOrigIds[j]][i]%100; // bond type
	    	}
    	}
    	newCt.numberOfEdges /= 2;
    	
    	return newCt;    	
    }
    
    /**
     * internal use constructor. it prepares an object for given size, but no data is stored 
     * @param numberofnodes  total number of atoms this table holds
     * @param atomSym  corresponding symbols for given atoms
     */
    private ConnectionTable(int numberofnodes, String[] atomSym) {
    	numberOfNodes = numberofnodes;
    	atomSymbol = atomSym;
    	
       	cTable = new int[numberOfNodes][maxDegree];
    	degree = new int[numberOfNodes];	
    }

    /**
     * returns atomic symbol of given atom
     * @param i  query atom
     * @return  chemical symbol
     */
	public String getAtom(int i){
		return atomSymbol[i];
	}
	
	/**
     * set atomic symbol of given atom
     * @param i  query atom
     * @param sym  chemical symbol
     */
	public void setAtom(int i, String sym){
		atomSymbol[i] = sym;
	}

	/**
     * returns descriptor of given atom
     */
	public String getDescrip(int i){
		return atomDescrip[i];
	}
	
	/**
     * set descriptor of given atom
     */
	public void setDescrip(int i, String descrip){
		atomDescrip[i] = descrip;
	}
	
	/**
     * returns true if given atom is hidden
     */
	public boolean isHiddenNode(int i){
		return hidden[i];
	}

    /**
     * returns adjacency table of given atom
     * @param i  query atom
     * @return  an array of atom neighbor to atom i
     */
	public int[] getAdjs(int i){
		int[] adj = new int[degree[i]];
		
		for(int j=0; j<degree[i]; j++)
			adj[j] = cTable[i][j]/100;
		return adj;
	}
	
    /**
     * returns bond types adjacency table of given atom  
     * @param i  query atom
     * @return  an array of bond type of atom i
     */
	public int[] getAdjBondType(int i){
		int[] adj = new int[degree[i]];
		
		for(int j=0; j<degree[i]; j++)
			adj[j] = cTable[i][j]%100;
		return adj;
	}

	/**
	 * 
	 * @param i
	 * @return  true if specified node is a vertex connecting two straight branches
	 */
	public boolean isStraightBranch(int i){
		int[] bch = this.getAdjBondType(i);
		if(bch.length==2 && (bch[0]/10==doubleBond && bch[1]/10==doubleBond 
				|| bch[0]/10==tripleBond || bch[1]/10==tripleBond))
			return true;
		return false;
	}
	
    /**
     * determines bond type between given two atoms
     * @param src  an atom connected by the given bond
     * @param tgt  another atom connected by the given bond
     * @return  bond type between src and tgt 
     */
	public int getBond(int src, int tgt){
		for(int j=0; j<degree[src]; j++){
			// 0 is returned when the atoms are not bonded.
			if(cTable[src][j]/100 == tgt) return cTable[src][j]%100/10; // last digit always stereo info
		}
		return 0;
	}
	
    /**
     * return degree of specified atoms
     * @param index  atom
     * @return  degree of atom
     */
	public int getDegree(int index){
		return degree[index];
	}
	
	/**
	 * return number of neighbor atoms of given atom type
	 * @param pos  atom number
	 * @param sym  atom type str
	 * @return  number of matching neighbor atoms
	 */
	public int getDegree(int pos, String sym){
		int ret = 0;
		for (int j=0; j<degree[pos]; j++){
			int p = cTable[pos][j]/100;
			if(atomSymbol[p].equals(sym)) ret++;
		}
		return ret;
	}
	
    /**
     * return number of atoms in this chemical graph 
     * @return  number of atoms 
     */
	public int numberOfNodes(){
		return numberOfNodes;
	}

    /**
     * return number of bonds in this chemical graph 
     * @return number of bonds. hydrogens not included. 
     */
	public int numberOfEdges(){
		return numberOfEdges;
	}
	
    /**
     * returns assigned topological rank of atoms
     * @return  array of ranks for atoms    
     */
    public int [] getRanks (){
    	return rank;
    }

    /**
     * return number of cycles
     * @return  number of cycles    
     */
    public int numberOfCycles (){
    	int bondCount = 0;
    	for(int i=0; i<numberOfNodes; i++)
    		bondCount += this.getDegree(i);
    	
    	// This is the cyclomatic number of one connected graph: bonds minus atoms plus one. Each
    	// bond is counted from both ends, hence bondCount/2. For example, naphthalene has 11 bonds
    	// and 10 atoms, giving 2.
    	return bondCount/2 - this.numberOfNodes + 1;
    }
    
    /**
     * predicate: checks if atom has double bond(s)
     * @param pos  atom to check
     * @return  true if atom has double or triple bond at least one 
     */
	private boolean hasDoubleBonds(int pos){
		for (int j=0; j<this.getDegree(pos); j++){
			int bond =cTable[pos][j]%100/10;
			if(bond == ConnectionTable.doubleBond || bond == ConnectionTable.tripleBond)
				return true;
		}
		return false;
	}
	
	private boolean isAromaticPosition(int pos){
		for (int j=0; j<this.getDegree(pos); j++){
			int bond =cTable[pos][j]%100/10;
			if(bond == ConnectionTable.aromaticBond) return true;
		}
		return false;
	}

	protected void setBond(int src, int tgt, int bondType){
		for(int j=0; j<this.getDegree(src); j++){
			int t = cTable[src][j]/100;
			if(t == tgt){
				// Only the bond type digit changes; each direction keeps its own stereo digit.
				cTable[src][j] = t*100 + bondType*10 + cTable[src][j]%10;
			}
		}
		for(int j=0; j<this.getDegree(tgt); j++){
			int t = cTable[tgt][j]/100;
			if(t == src) cTable[tgt][j] = t*100 + bondType*10 + cTable[tgt][j]%10;
		}
	}

    /**
     * determines whether given cycle is benzene ring 
     * @param c  input cycle
     * @return   true if input cycle is benzene ring
     */
	public boolean isBenzeneRing(Cycle c,  MOLformat molF){
		// Cycle entries are used directly as 0-based indices into the MOL atom list.
		if(c.size() != 6) return false;
		for(Iterator<Integer> it=c.listIterator(); it.hasNext();){
			int tgt = it.next();
			String atom = molF.atomSymbol[tgt];
			if(!atom.equals("C")) return false;
			else{
				// cycle is benzene ring if membar atoms has arromatic positions or all-double bonds
				if(!this.isAromaticPosition(tgt) && !this.hasDoubleBonds(tgt)) return false;
			}
		}

		return true;
	}

    /**
     * determines whether given cycle is aromatic (hetero cyclic) ring 
     * @param c  input cycle
     * @return   true if input cycle is aromaticring
     */
	public boolean isAromaticRing(Cycle c, MOLformat molF){
		int piElectron = 0;
		for(Iterator<Integer> it=c.listIterator(); it.hasNext();){
			int tgt = it.next();
			String atom = molF.atomSymbol[tgt];
			if(atom.equals("N") || atom.equals("O") || atom.equals("S")){
				// A heteroatom with a double or triple bond gives one pi electron; otherwise its
				// lone pair gives two.
				piElectron += this.hasDoubleBonds(tgt)? 1: 2; // donates two electrons to cycle
			}
			else if(atom.equals("C")){
				if(this.isAromaticPosition(tgt) || this.hasDoubleBonds(tgt))  // only aromatic position or alternating bond position can participates
					piElectron++;
				else{
					piElectron = 0;
					break;
				}
			}
			else{
				piElectron = 0;
				break;
			}
		}
		
		// check 4n+2 rule
		if(piElectron<6 || (piElectron-2)%4!=0) return false;
		
		return true;
	}
	
	public void assignBondsAsAromatic(Cycle c){
		// Starting from the last atom makes the first step the ring-closing bond, so every ring
		// bond is set.
		int src = c.getLast();
		for(Iterator<Integer> it=c.iterator(); it.hasNext();){
			int tgt = it.next();
			setBond(src, tgt, ConnectionTable.aromaticBond);
			src = tgt;
		}
	}
	
	/**
	 * find first matching atom in the cycle
	 * @param c  input cycle
	 * @param molF  input source MOL table
	 * @param atom  atom type to match 
	 * @return  first occurence of specified atom type in the cycle, otherwise -1
	 */
	public int indexOfAtom(Cycle c, MOLformat molF, String atom){
		for(Iterator<Integer> it=c.listIterator(); it.hasNext();){
			int pos = it.next();
			if(molF.atomSymbol[pos].equals(atom)) return pos;
		}
		return -1;
	}
	
    /**
     * stores branch(es) that coming out from given cycle
     * @param c  input cycle
     * @param atom  atom type to match 
     * @return  branch atoms of atom type given. Trivial bonding in the branch is recorded.
     */
	public int[] getBranches(Cycle c, String atom){
		// The result is a flat list of (ring atom, outside atom) pairs.
		int siz = 0;
		int[] tmp = new int[c.size()*maxDegree*2];
		for(Iterator<Integer> it=c.listIterator(); it.hasNext();){
			int pos = it.next();
			int[] adjs = getAdjs(pos);
			
			if(adjs.length > 2){ // nodes with only two neighbors are not eligible
				for(int i=0; i<adjs.length; i++){
					int q = adjs[i];
					if(c.positionInCycle(q) == -1 && atomSymbol[q].equals(atom)) {
						tmp[siz++] = pos; tmp[siz++] = q;
					}
				}
			}
		}
		int[] ret = new int[siz];
		for(int i=0; i<siz; i++) ret[i] = tmp[i];
		return ret;
	}
	
	public int[] permute(Point[] rank){
		int[] perm = new int[numberOfNodes];

		for(int p=0; p<numberOfNodes; p++){
			int siz = this.getDegree(p);
			int swap = 0;
			
	    	boolean ordered = false;
	    	while(!ordered){
		    	ordered = true;
		    	for(int i=0; i+1<siz; i++){
		    		Point px = rank[cTable[p][i]/100];
		    		Point py = rank[cTable[p][i+1]/100];

		        	// Neighbors are bubble-sorted in place by rank x, then rank y. A swap is
		        	// counted only when it leaves the pair in descending order of packed value,
		        	// and perm[p] holds that count for atom p.
		        	if(px.x > py.x || (px.x == py.x && px.y > py.y)){ // swap
	        			int tmp = cTable[p][i];
	        			cTable[p][i] = cTable[p][i+1];
	        			cTable[p][i+1] = tmp;
	        			if(cTable[p][i] > cTable[p][i+1]) swap++; // odd permutation
	        			ordered = false;
		        	}
		    	}
	    	}
	    	
	    	perm[p] = swap;
		}
    	
    	return perm;
	}
	
	
	/**
	 * compute topological rank for each nodes.
	 * @param itr_number
	 */
	public void computeTopologicalRank(int itr_number){
		// recursively compute weight of each atoms
		rank = new int[numberOfNodes];
		for(int i=0; i<numberOfNodes; i++) rank[i] = degree[i];

		int[] tmprank = new int[numberOfNodes];
		for(int k=0; k<itr_number; k++){
			for(int i=0; i<numberOfNodes; i++){
				// Each pass sets the value to twice the atom's own rank plus the sum of its
				// neighbors' ranks. For example, an atom of degree 1 whose neighbor has degree 2
				// gets 2*1+2 = 4 after one pass. A value can grow up to nine times per pass, so a
				// large itr_number overflows int.
				tmprank[i] = rank[i]*2; // itself
				for(int j=0; j< degree[i]; j++){ // neighbour
					int adj = cTable[i][j]/100;
					tmprank[i] += rank[adj]; 
				}
			}
			for(int i=0; i<numberOfNodes; i++) rank[i] = tmprank[i];
		}

	}

    /**
     * trims branch from source vertex
     * @return  handle of tree-like branch
     */
	public int trimBranches(){
		int handle = 0;
		
		// cut all terminal edges
		boolean modified=true;
		while(modified){
			modified=false;
			for(int i=0; i<numberOfNodes; i++){
				// Hiding the terminal bond drops this atom to degree 0 and may leave its neighbor
				// terminal. Passes therefore repeat until no atom of degree 1 remains, and only
				// rings and the chains joining them survive.
				if(degree[i]==1){
					handle = cTable[i][0]/100;
					hideBond(i, handle);
					modified=true;
				}
			}
		}

		// This is the neighbor of the last atom trimmed, or 0 if nothing was trimmed.
		return handle;
	}

    /**
     * find position of atom in connection table of specified row
     * @param row  row of table to check
     * @param node  atom to find
     * @return  position of node in row. -1 if not found
     */
    private int positionInCTable(int row, int node){
    	for(int j=0; j<degree[row]; j++){
			if(cTable[row][j]/100 == node) return j;
    	}
		return -1;
    }
	
    /**
     * delete bond between given atoms from the database
     * @param src  atom connected by the bond
     * @param tgt  another atom connected by the bond
     * @return  bond type of deleted bond. It returns 0 if no bond found
     */
	private int deleteBond(int src, int tgt){
		int btype = 0;
		
		// src to tgt
    	int j = positionInCTable(src, tgt);
    	if(j != -1){
    		btype = cTable[src][j]%100/10; // last digit represents stereo info
    		// Removal copies the last entry into the freed slot, so a row is no longer sorted
    		// after a deletion. The type is read from src's side only.
    		cTable[src][j] = cTable[src][--degree[src]]; // translate last entry to the deleted position
    	}
			
	    // other direction
    	j = positionInCTable(tgt, src);
    	if(j != -1) cTable[tgt][j] = cTable[tgt][--degree[tgt]];
		return btype;
	}

    /**
     * add bond between given atoms to the database
     * @param src  atom to be connected by the bond
     * @param tgt  another atom to be connected by the bond
     * @param btype  bond type
     */
	private void addBond(int src, int tgt, int btype){
		int j = positionInCTable(src, tgt);
		if(j == -1){
			// A new entry always gets stereo digit 0. Nothing is added if the pair is already
			// linked in that direction.
			cTable[src][degree[src]++] = tgt*100 + btype*10;
		}

		j = positionInCTable(tgt, src);
		if(j == -1){
			cTable[tgt][degree[tgt]++] = src*100 + btype*10;
		}
	}

	
    /**
     * hide bond between given atoms
     * @param src  atom connected by the bond
     * @param tgt  another atom connected by the bond
     */
	public void hideBond(int src, int tgt){
	   	int btype = deleteBond(src, tgt);
    	// Both ends are stored with the bond type but without stereo. For example, hiding a double
    	// bond 3–7 records (320, 720).
    	hiddenEdges.add(new Point(src*100+btype*10, tgt*100+btype*10));
	}
	
    /**
     * restore bonds on given atom
     * @param src atom to restore
     * @param tgt  tatom to restore
     */
	public void restoreBond(int src, int tgt){
    	int btype = 0;
        for(Iterator<Point> it= hiddenEdges.listIterator(); it.hasNext();){
        	Point p = it.next();
 			// Only the direction in which the bond was hidden matches. If nothing matches, the
 			// bond is still added back, with type 0.
 			if(p.x/100 == src && p.y/100 == tgt){
				btype = p.x%100/10;
        		it.remove();
 			}
        }
    	addBond(src, tgt, btype);
	}
    
	//restore all hidden edges
	public void restoreBonds(){
        for(Iterator<Point> it= hiddenEdges.listIterator(); it.hasNext();){
        	Point p = it.next();
			addBond(p.x/100, p.y/100, p.x%100/10);
        }
        hiddenEdges.clear();
	}

    /**
     * hide bonds on given atom
     * @param v  atom to hide
     */
	private void hideNode(int v){
		// walk backwards since hiding a bond moves the last entry into its slot
		for(int i=degree[v]-1; i>=0; i--){
			int adj = cTable[v][i]/100;
			hideBond(v, adj);
		}
		hidden[v] =true;
	}

    /**
     * mark all atoms in branch component
     * @param atomX  source vertex to start marking
     * @param atomY  another terminal vertex of branch component
     * @return  a BitSet object that represents the branch component. The set bits correspond to marked atoms
     */
	public BitSet markBranchComponent(int atomX, int atomY) {
		BitSet branchMap = new BitSet(numberOfNodes);
		// atomX is marked so the search cannot pass through it, then cleared at the end. The
		// result is atomY plus everything reachable from it without crossing atomX.
		branchMap.set(atomX); // mark outer atom
		branchMap.set(atomY); // mark outer atom

		//marking all atoms in branch handing from src
		Stack<Integer> stack = new Stack<Integer>();
		stack.push(new Integer(atomY));

		while(stack.size()>0){
			int n = stack.pop();
			for(int j=0; j<degree[n]; j++){
				int adj = cTable[n][j]/100;
				if(!branchMap.get(adj)){ // this atom was not marked
					branchMap.set(adj);
					stack.push(new Integer(adj));
				}
			}
		}
		branchMap.clear(atomX);
		
		return branchMap;
	}
	
	 /**
     * switches atom orientation at kernel vertex
     * @param atom1  one of kernel atoms
     * @param atom2  another kernel atom
     * @param atoms  original atom coordinates
     * @param bm  atoms to be flipped
     * @return  set of atom coordinates whose kernel-vertex pair was flipped
     */
	public Atoms flip(int atom1, int atom2, Atoms atoms, BitSet bm) {
		Atoms t = new Atoms(numberOfNodes);
		atoms.setTheta(atom2, atom1); // atom1 may have modified angle before, so copy it to atom2
		atoms.setTheta(atom1, atom2);
		
		// prepare reflection axis from atom2 to atom1's mirror position
		// so atom2 goes over the kernel
		// theta(atom1) = atan2(y0 - y1, x0 - x1) b/-pi to pi
		for(int i=0; i<numberOfNodes; i++){
			t.setX(i, atoms.getX(i));
			// Atoms in bm are mirrored across the x-axis before the rotation and translation place
			// them around atom2.
			t.setY(i, bm.get(i)? -atoms.getY(i): atoms.getY(i)); // reflection axis is x-asis
		}
	
		double a = atoms.getAngle(atom2);
		double sx = atoms.getX(atom2) + Math.cos(a);
		double sy = -atoms.getY(atom2) - Math.sin(a);
		atoms.setAngle(atom2, Math.atan2(sy - t.getY(atom2), sx - t.getX(atom2)));

		//180 degree rotated at atom2 and flipped - leave atom2 unmoved
		double theta = Math.PI + atoms.getAngle(atom1) - atoms.getAngle(atom2);
		// Every angle of the input atoms is reset to 0, so the caller's atoms change as well as
		// the new set t.
		for(int i=0; i<numberOfNodes; i++) atoms.setAngle(i, 0.);
		t.rotate(bm, atom2, theta); // angle in radian
		t.translate(bm, atom2, atoms.getX(atom2), atoms.getY(atom2));

		return t;
	}

    /**
     * determines number of fragments given connection table of a chemical graph
     * @return  number of fragmants
     */
	public int numberOfFragments(){
		fragmentMap = new int[numberOfNodes]; 
		int fragmentCount = 0;
		
		for(int i=0; i<numberOfNodes; i++){
			if(this.isHiddenNode(i)) continue; 

			// Fragment ids start at 1, so 0 marks unvisited atoms; hidden atoms are skipped here
			// and keep 0. An atom can be pushed more than once before it is popped, and popping it
			// again reassigns the same id.
			if(fragmentMap[i] != 0) continue;
			fragmentCount++;
			
			// traverse connected atoms
			
			Stack<Integer> stack = new Stack<Integer>();
			stack.push(new Integer(i));
			while(!stack.empty()){
				int k = stack.pop();
				
				fragmentMap[k] = fragmentCount;

				for(int j=0; j<degree[k]; j++){
					int adj = cTable[k][j]/100;
					if(this.fragmentMap[adj]!=0) continue;
					stack.push(new Integer(adj));
				}
			}
		}

		return fragmentCount;
	}
	
    /**
     * collects shortest paths between given atoms
     * @param src  atom to start
     * @param tgt  tatom to terminate
     * @return  result of adding the found paths to cycles 
     */
	public boolean findPath(Cycles cycles, int src, int tgt){
		boolean descend=true;
		int length = 0;
		int[] path = new int[numberOfNodes];
		int[] branchPtr = new int[numberOfNodes];
		path[0] = src;
		Cycles tmpC = new Cycles();
		
		// This is an iterative depth-first search: path holds the atoms on the current route and
		// branchPtr[d] the next neighbor index to try at depth d. Every simple path from src to
		// tgt is enumerated, which grows quickly in dense ring systems.
		while(true){
			int i;
			if(descend) branchPtr[length]=0;
			else branchPtr[--length]++;

			int adj = branchPtr[length];
			int cur = path[length];
			
			if(adj < degree[cur]){
				path[++length] = cTable[cur][adj]/100; // next atom
				// check for backtrack
				for(i=length-1; i>=0; i--){
					if(path[i] == path[length]) break;
				}
				// An atom already on the current path ends this branch, which keeps every path
				// simple.
				if(i>=0) descend = false; // this path is already visited. skip.
				else if(path[length] == tgt){ // reached target
					descend = false;
					
					int minsiz = tmpC.minSize();
					// Path sizes count atoms (length+1). A shorter path clears the stored ones, an
					// equal one is added, and a longer one is dropped.
					if(length+1 < minsiz) tmpC.clear(); // initialization
					if(length+1 <= minsiz) tmpC.storePath(path, length+1);
				}
				else descend = true;
			}
			else{ // backtrack
				// Running out of neighbors at depth 0 means every path from src has been tried.
				if(length==0) break;
				else descend = false;
			}
		}
		
		return cycles.addAll(tmpC);
	}
	
    /**
     * collects smallest cycle in fused ring 
     * @return  set of smallest cycles of fused ring
     */
	public Cycles trimToReducedCycles(){
		// collect all non-eligible atoms from branch of fused ring(s)
		int[] spanningFrom = new int[numberOfNodes];
		// These arrays are sized for twice the bonds because the fallback below reuses them to
		// list every bond from both of its ends.
		int[] ringBondSource = new int[numberOfEdges*2]; // source atoms of ring bonds
		int[] ringBondTarget = new int[numberOfEdges*2]; // target atoms of ring bonds
		int ringBondCount = 0;

		for(int j=0; j<numberOfNodes; j++) spanningFrom[j]=-1;

		// start from vertex outside of cycle
		int start = trimBranches();
		LinkedList<Integer> queue = new LinkedList<Integer>();
		
		// The start atom is its own parent. A value of -1 marks atoms not yet reached, so only the
		// start's component is searched.
		spanningFrom[start] = start;

		queue.addFirst(new Integer(start));
		while(queue.size()>0){
			int atom = queue.removeLast().intValue();

			for(int j=0; j<degree[atom]; j++){
				int adj = cTable[atom][j]/100;

				if(spanningFrom[adj] == -1){
					queue.addFirst(new Integer(adj));
					spanningFrom[adj] = atom;
				}
				else if(atom < adj && adj != spanningFrom[atom]){
					ringBondSource[ringBondCount] = atom; 
					ringBondTarget[ringBondCount] = adj; 
					ringBondCount++;
				}
			}
		}

		Cycles cycles = new Cycles();
		if(ringBondCount <= 0) return cycles; // no cycles

		for(int i=0; i<ringBondCount; i++){
			int src = ringBondSource[i];
			int tgt = ringBondTarget[i];
			
			// The ring bond is removed during the search, so the shortest path between its ends
			// plus the bond forms a smallest ring through it. The bond comes back with its type
			// but with stereo digit 0.
			int type = deleteBond(src, tgt);
			findPath(cycles, src, tgt);		
			addBond(src, tgt, type);
		}
		
		// Many SSSR algorithms require you to find the shortest cycles only. 
		// The Frerejacque method gives redundant cycles. These do not form a reduced cycle basis.
		cycles.removeIdenticalCycles(numberOfNodes);
		
		// this algorithm is using a property that SSSR atom has at least three bonds
		// adamantine has cycles that against this assumption and SSSR may return something 
		// smaller than cycle basis.
		// we need to brute-force to make sure every edges in cycle basis
		if(cycles.size()<ringBondCount){
			int bcount = 0;
			for(int i=0; i<numberOfNodes; i++){
				if(degree[i]<3) continue;
				for(int j=0; j<degree[i]; j++){
					int adj = cTable[i][j]/100;
					ringBondSource[bcount] = i; 
					ringBondTarget[bcount++] = adj; 
				}
			}

			for(int i=0; i<bcount; i++){
				int src = ringBondSource[i];
				int tgt = ringBondTarget[i];
				
				int type = deleteBond(src, tgt);
				findPath(cycles, src, tgt);		
				addBond(src, tgt, type);
			}
			
			// Many SSSR algorithms require you to find the shortest cycles only. 
			// The Frerejacque method gives redundant cycles. These do not form a reduced cycle basis.
			cycles.removeIdenticalCycles(numberOfNodes);
		}

		
		// remove large cycles passing through atoms shared by many cycles
		int[] degs = new int[numberOfNodes];
		
		for(int i=0; i<cycles.size(); i++){
			Cycle c = cycles.get(i);
			for(int j=0; j<c.size(); j++)
				degs[c.get(j)]++;
		}
		
		for(int i=0; i<numberOfNodes; i++){
			// degs counts the rings each atom belongs to and is not updated as cycles are removed.
			// Only cycles of more than 10 atoms that pass through an atom in more than four cycles
			// are dropped. That atom's ring neighbors lying in more than two cycles are kept in
			// tempStorage.
			if(degs[i]<=4) continue;
			for(int j=0; j<cycles.size(); j++){
				Cycle c = cycles.get(j);
				if(c.size() <= 10) continue; // only large cycles are removed
				int pos = -1;
				if((pos = c.indexOf(i)) >=0){
					int prev = c.get((pos+1)%c.size());
					int next = c.get((c.size()+pos-1)%c.size());
					if(degs[prev] > 2) tempStorage.add(new Point(i, prev));
					if(degs[next] > 2) tempStorage.add(new Point(i, next));
					// j-- keeps the index on the cycle that moves into the removed slot.
					cycles.remove(j--);
				}
			}
		}
		
		// now trim atom that has no branch
		ConnectionTable newct = new ConnectionTable(numberOfNodes, atomSymbol);
		for(int i=0; i<cycles.size(); i++){
			Cycle c = cycles.getCycle(i);
			int k = c.getLast();
			for(Iterator it=c.iterator(); it.hasNext();){
				int j = (Integer)it.next();
				newct.addBond(k, j, getBond(k, j));
				k = j;
			}
		}
		
		// change our table to new one
		for(int i=0; i<numberOfNodes; i++){
			degree[i] = newct.degree[i];
			for(int j=0; j<degree[i]; j++) cTable[i][j] = newct.cTable[i][j];
		}

		return cycles;
	}

    /**
     * printout connection table for verification
     */
	public void printCTable(){
		int i, j;
		for(i=0; i<numberOfNodes; i++){
			if(degree[i] <= 0) continue;
			System.out.print(i); System.out.print(": ");
			for(j=0; j<degree[i]; j++){
				System.out.print("->");
				System.out.print(cTable[i][j]/100);
				System.out.print("("); System.out.print(cTable[i][j]%100/10); System.out.print(") ");
			}
			System.out.println();
		}

		// hidden bonds	
		if(hiddenEdges.size()>0){
			System.out.print("hidden Edge: ");
	        for(Iterator<Point> it= hiddenEdges.listIterator(); it.hasNext();){
				Point p = it.next();
				System.out.print(p.x+"->"+p.y+"; ");
	        }
			System.out.println();
		}
	}
	
    /**
     * collect atoms to be assigned coordinates.
     * @return  fixed atoms that have unassigned neighbors, ordered by rank
     */
	protected Collection<Integer> collectAtomsWithCoordinates(AssignType[] positionType, int atomsInFragment, 
			int[] atomToGroupId){
		
		TreeMap<Integer, Integer> map = new TreeMap<Integer, Integer>(); // use whole bits for rank. msb is used for sign
		
		for(int i=0; i<atomsInFragment; i++){ // only atoms in this fragment is enumerated
			if(positionType[i] != AssignType.FIXED) continue;

			boolean notAssigned = false; // if all adjacent atoms are already assigned
			boolean toOtherCycle = false;
			for(int j=0; j<this.getDegree(i); j++){
				int adj = cTable[i][j]/100;
				// This marks each unassigned neighbor as IN_CYCLE or IN_BRANCH, so the call
				// changes positionType. rank must already be computed.
				if(positionType[adj] == AssignType.NOP){
					notAssigned = true;
					if(atomToGroupId[adj] != 0){
						positionType[adj] = AssignType.IN_CYCLE;
						toOtherCycle = true;
					}
					else positionType[adj] = AssignType.IN_BRANCH;
				}
			}		
			
			if(notAssigned){
				// Keys are rank*300 + atom, which stay unique only while atom indices are below
				// 300; rank 5 and atom 7 give 1507. Adding Integer.MIN_VALUE puts atoms with only
				// branch neighbors ahead of atoms that reach another cycle, as long as rank*300 +
				// atom stays below 2^31.
				if(toOtherCycle) map.put(new Integer(rank[i]*300+i), new Integer(i));
				else map.put(new Integer(Integer.MIN_VALUE+rank[i]*300+i), new Integer(i)); // branch atoms first (origin of fused cycle is last)
			}
		}
		
		return map.values();
	}

    /**
     * collect adjacent atoms but branch atoms first
     * @return  adjacent atoms ordered by rank
     */
	protected Collection<Integer> collectAdjacentAtoms(int atom, AssignType[] atomType){
		TreeMap<Integer, Integer> map = new TreeMap<Integer, Integer>(); // use whole bits for rank. msb is used for sign
		
		for(int j=0; j<this.getDegree(atom); j++){
			int adj = cTable[atom][j]/100;
			// This uses the same key scheme: branch neighbors come first, then cycle neighbors,
			// each ordered by rank and then atom index. Neighbors of any other type are left out.
			if(atomType[adj] == AssignType.IN_CYCLE) map.put(new Integer(rank[adj]*300+adj), new Integer(adj));
			else if(atomType[adj] == AssignType.IN_BRANCH) map.put(new Integer(Integer.MIN_VALUE+rank[adj]*300+adj), new Integer(adj));
		}
		
		return map.values();
	}
		
	//--------------------------------------------------------------------------------------------------------------//
	// implicit hydrogen count
	//--------------------------------------------------------------------------------------------------------------//

	public int getHydrogenCount(MOLformat molF){
		int ret = 0;
		for(int i=0; i<molF.numberOfNodes; i++){
			if(molF.atomSymbol[i].equals("H")) ret++;
			else ret += countImplicitHydrogens(i, molF);
		}
		
		return ret;
	}

	private void assignHydrogenDescrip(MOLformat molF){
		// count implicit H atom
		for(int i=0; i<molF.numberOfNodes; i++){
			int hc = countImplicitHydrogens(i, molF);

			if(hc>0){
				atomDescrip[i] = "H";
				// The descriptor is "H" for one hydrogen and "H" plus the count for more, such as
				// "H3". Atoms without implicit hydrogens keep a null descriptor.
				if(hc>=2) atomDescrip[i] += hc;
				molF.hydrogen4[i] = (short)hc;
			}
		}
	}
	
	private int countImplicitHydrogens(int pos, MOLformat molF){
		String atom = molF.atomSymbol[pos];
		// Explicit hydrogens carry no implicit ones; getHydrogenCount counts each of them once.
		if(atom.equals("H")) return 0; 
		
		int valence = MolMass.atomicValence(atom);
		
		// if atom has electric charge, adjust number of electron
		switch(molF.charge2[pos]){
			case 1: valence-=3; break;
			case 2: valence-=2; break;
			case 3: valence-=1; break;
			case 4: valence+=0; break;
			case 5: valence+=1; break;
			case 6: valence+=2; break;
			case 7: valence+=3; break;
		}
		
		//sums upvalence of bonds for this atom
		float bonds = 0;
		for (int k=0; k<degree[pos]; k++){
			int b = cTable[pos][k]%100/10;
				
			switch(b){
				case ConnectionTable.singleBond: bonds += 1; break;
				case ConnectionTable.doubleBond: bonds += 2; break;
				case ConnectionTable.tripleBond: bonds += 3; break;
					case ConnectionTable.aromaticBond: bonds += 1.4; break;
				// Bond codes 5–7 and any other value count as a single bond.
				default: bonds += 1;
			}
		}
		// calculate connected hydrogens
		bonds = (int)Math.rint(bonds);
		if(Math.abs(valence) > bonds){ // found implicit hydrogens
			return (int) (Math.abs(valence) - bonds);
		}
		return 0;
	}
	
	
	//--------------------------------------------------------------------------------------------------------------//
	// dealing with super group (SGroup)
	//--------------------------------------------------------------------------------------------------------------//

	public void reflectSuperAtomsInTrailer(MOLformat molF){
		// check for sgroup block in the trailer
		String[] lines = molF.trailers.split("\n");
		int i = 0;
		while(i<lines.length){
	        try{
				String line = lines[i];

				// check for type of this s-group
	    		if(line.startsWith("M  STY") && line.endsWith("SUP")){ // check sgroup id
					i++;
					i = processAtomsForChemicalGroups(i, lines, molF);
					continue;
				}
				i++;
			} catch (NumberFormatException e) {
				// A malformed group is only reported, and scanning resumes at the line after its
				// STY line.
				e.printStackTrace();
			}
		}
	
	}
	
	private int processAtomsForChemicalGroups(int i, String[] lines, MOLformat molF) throws NumberFormatException{
		String line = lines[i];
	
		// so far we support one expression
		// collect atoms and mark it hidden
		int[] groupedAtoms=null, bridgeBonds=null;
		String symbol=null;
		Point2D.Float[] bridgePos=null;
		// Reading stops at the first line with any other tag, and its index is returned so the
		// caller examines that line again. A repeated SAL or SBL line replaces the earlier list.
		while(line.startsWith("M  SLB") || line.startsWith("M  SAL") || line.startsWith("M  SBL") 
				|| line.startsWith("M  SMT") || line.startsWith("M  SBV")){
			if(line.startsWith("M  SAL")){
				// substring(10) skips the six-character tag and the four-character S-group number,
				// leaving the count followed by the entries.
				StringTokenizer st = new StringTokenizer(line.substring(10));
				groupedAtoms = new int[parseCount(st)];
				for(int k=0; k<groupedAtoms.length; k++)
					groupedAtoms[k] = parseIndex(st, numberOfNodes);
			}
			else if(line.startsWith("M  SBL")){
				StringTokenizer st = new StringTokenizer(line.substring(10));
				bridgeBonds = new int[parseCount(st)];
				bridgePos = new Point2D.Float[bridgeBonds.length];
				for(int k=0; k<bridgeBonds.length; k++)
					bridgeBonds[k] = parseIndex(st, molF.numberOfEdges);
			}
			else if(line.startsWith("M  SMT")){
				symbol = line.substring(10).trim();
				if(symbol.startsWith("^")) symbol = symbol.substring(1);
			}
			else if(line.startsWith("M  SBV")){
				StringTokenizer st = new StringTokenizer(line.substring(10));
				int bond = Integer.parseInt(st.nextToken());
				float fx = Float.parseFloat(st.nextToken());
				float fy = Float.parseFloat(st.nextToken());
				
				// An SBV position is stored only for a bond already listed by an SBL line of this
				// group.
				for(int j=0; bridgeBonds != null && j<bridgeBonds.length; j++){
					if(bond != bridgeBonds[j]) continue;
					bridgePos[j] = new Point2D.Float(fx, fy);
					break;
				}
			}
			if(++i >= lines.length) break;
			line = lines[i];
		}
		
		// A group needs atoms, at least one bridge bond and a label, or it is rejected.
		if(groupedAtoms == null || bridgeBonds == null || bridgeBonds.length == 0 
				|| symbol == null || symbol.length() == 0)
			throw new NumberFormatException("incomplete superatom group");
		
		// search for internal atom, external atoms, and bond types from bond blocks
		int[] internalAtoms = new int[bridgeBonds.length];
		int[] externalAtoms = new int[bridgeBonds.length];
		int[] bondtypes = new int[bridgeBonds.length];
		for(int k=0; k<bridgeBonds.length; k++){
			int src = molF.bondBlock[bridgeBonds[k]-1][0];
			int tgt = molF.bondBlock[bridgeBonds[k]-1][1];
			int bnd = molF.bondBlock[bridgeBonds[k]-1][2];

			for(int j=0; j<groupedAtoms.length; j++){
				if(groupedAtoms[j] == src){
					internalAtoms[k] = src; 
					externalAtoms[k] = tgt; 
					bondtypes[k] = bnd; 
					break;
				}
				else if(groupedAtoms[j] == tgt){
					internalAtoms[k] = tgt; 
					externalAtoms[k] = src; 
					bondtypes[k] = bnd;
					break;
				}
			}
		}

		// hide atoms except for the first internal atom
		for(int k=0; k<groupedAtoms.length; k++){
			// Group atom numbers are 1-based. Only the internal atom of the first bridge bond
			// stays visible and takes the label: its first character becomes the symbol and the
			// rest the descriptor, so "COOH" gives "C" and "OOH". Every other grouped atom is
			// hidden along with all its bonds.
			if(groupedAtoms[k] == internalAtoms[0]){
				atomSymbol[groupedAtoms[k]-1] = symbol.substring(0, 1);
				atomDescrip[groupedAtoms[k]-1] = symbol.substring(1);
			}
			else{
				hideNode(groupedAtoms[k]-1);
			}
		}
		
		return i;
	}
	
	private static int parseCount(StringTokenizer st) throws NumberFormatException{
		int n = Integer.parseInt(st.nextToken());
		// The count cannot exceed the tokens left, so the reads that follow cannot run past the
		// end of the line.
		if(n < 0 || n > st.countTokens()) throw new NumberFormatException("count out of range: " + n);
		return n;
	}
	
	private static int parseIndex(StringTokenizer st, int max) throws NumberFormatException{
		int n = Integer.parseInt(st.nextToken());
		// Indices are 1-based and run from 1 to max inclusive.
		if(n < 1 || n > max) throw new NumberFormatException("index out of range: " + n);
		return n;
	}

}
