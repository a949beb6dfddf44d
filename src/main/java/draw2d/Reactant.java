/*
 * Wraps one molecule as its MOL record (molF) and a connection table (cTable) built from it, with
 * an optional set of hidden atoms that many counting and ranking methods skip. Ranking is
 * Morgan-style: computeRank seeds two invariants per atom from element and bonds, and updateRank
 * repeatedly adds neighbour values. A second ranking pass folds in stereo parity through a
 * permutation obtained from the table. assignChirality, toSmiles and getSymmetricPositions all
 * mark aromatic rings and rank atoms first; they then write parities back into molF, walk the
 * graph twice to emit a SMILES string, or link atoms of equal rank. Several methods rebuild or
 * swap cTable, so bond edits on the field table do not always persist, and isHidden must be
 * assigned before methods that read it without a null check.
 */
package draw2d;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.BitSet;
import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import util.MolMass;

public class Reactant {
    public static final int GROUP_MAX = 10;
    /**
     * Multipliers for neighbour y-values in updateRank, picked by round number modulo 10, so round
     * 0 uses 2, round 3 uses 7 and round 10 wraps back to 2.
     */
    private static final int[] primes = {2,3,5,7,11,13,17,19,23,29};
    /**
     * toSmiles writes an element without brackets only when indexOf finds its symbol here at a
     * position above zero, for example "C" at 1 or "Cl" at 7.
     */
    protected static final String smilesAtoms  = "BCNOPSFClBrI";

    public String id = "";
    public MOLformat molF = null;
    /**
     * Built from molF; assignChirality, toSmiles and getSymmetricPositions work with tables
     * rebuilt from molF with the flag false.
     */
    public ConnectionTable cTable = null;
    /* atoms which have hidden status. */
    public BitSet isHidden = null;

    public Reactant() { }

    /**
     * The table is derived only after molF.read, so it sees the parsed atoms and bonds.
     */
    public Reactant(String cID, String molString) {
        this.id = cID;
        this.molF = new MOLformat();
        molF.read(molString);
        this.cTable = new ConnectionTable(this.molF, true);
    }

    /**
     * SMILES is converted to a MOL record first, so the rest of the class works only with molF; id
     * stays empty here.
     */
    public Reactant(String smilesString) {
        SmilesFormat sf = new SmilesFormat(smilesString);
        this.molF = sf.toMOLformat();
        this.cTable = new ConnectionTable(this.molF, true);
    }

    public Reactant(String cid, MOLformat molFormat) {
        this.id = cid;
        this.molF = molFormat;
        this.cTable = new ConnectionTable(this.molF, true);
    }

    /* abbreviate generic group atoms as pseudo atoms (G) */
    public final void abbreviateGroups() {
        // Scans trailer lines for records starting "G  " whose columns 3-5 and 6-8 hold 1-based
        // atom numbers, so "G    5  6" gives gin 4 and gout 5; the line after each record is read
        // as the group name and is never rechecked as a record.
        StringTokenizer st = new StringTokenizer(molF.trailers, "\n");
        while(st.hasMoreTokens()) {
            String line = st.nextToken();
            if(!line.startsWith("G  ")) continue;
            int gin  = Integer.parseInt(line.substring(3,6).trim()) - 1;
            int gout = Integer.parseInt(line.substring(6,9).trim()) - 1;
            String groupName = st.nextToken();
            // gin is removed from the branch set returned for gout and gin, and gin itself is then
            // renamed to the group name through setAtom.
            BitSet branch = this.cTable.markBranchComponent(gout, gin);
            branch.clear(gin);
            this.cTable.setAtom(gin, groupName);
        }
    }

    /**
     * Returns 0 without a table; otherwise isHidden must be set, and 10 nodes with 3 hidden give
     * 7.
     */
    public int remainingAtoms() {
        if (cTable == null) return 0;
        return cTable.numberOfNodes() - isHidden.cardinality();
    }

    /**
     * Returns the symbol of the lowest-index visible atom, or "" when every atom is hidden or
     * there are none; isHidden must be set.
     */
    public String firstRemainingAtom() {
        for (int i = 0 ; i < molF.numberOfNodes ; i++) {
            if (!isHidden.get(i))
                return molF.atomSymbol[i];
        }
        return "";

    }

    /*  implementation of Morgan's algorithm */
    public void updateRank(Point ranks[], int itr) {
        // One refinement round: x becomes own x plus the neighbours' x, and y becomes own y times
        // the atomic number plus each neighbour's y times primes[itr % 10]. An atom with x 63 and
        // neighbours at 61 and 62 moves to 186.
        int numberOfNodes = this.cTable.numberOfNodes();
        // New values go to temporary arrays and are copied back only after every atom is
        // processed, so each atom reads the previous round's values rather than a mix of old and
        // updated ones.
        int[] tmprank  = new int[numberOfNodes];
        int[] tmprank2 = new int[numberOfNodes];
        for (int i = 0 ; i < numberOfNodes ; i++) {
            if (this.isHidden == null || !this.isHidden.get(i)) {
                Point p = ranks[i];
                tmprank[i] = p.x;
                tmprank2[i] = p.y * MolMass.atomicNumber(molF.atomSymbol[i]);
                int[] adjs = this.cTable.getAdjs(i);
                for (int j = 0 ; j < this.cTable.getDegree(i) ; j++) {
                    Point q = ranks[adjs[j]];
                    tmprank[i] += q.x;
                    tmprank2[i] += q.y * primes[ itr % primes.length ];
                }
            } else {
                // Hidden atoms are zeroed every round, so they add nothing to their neighbours in
                // the next round.
                tmprank2[i] = 0;
                tmprank[i] = 0;
            }
        }
        for (int i = 0 ; i < numberOfNodes ; i++) {
            Point p = ranks[i];
            p.x = tmprank[i];
            p.y = tmprank2[i];
        }
    }

    public Point[] computeRank(int itr, boolean considerBonds, int[] perm ) {
        // Seeds x and y with atomic number times 10, plus each bond's order (type divided by 10)
        // when considerBonds is set, so a carbon with three single bonds starts at 63; hidden
        // atoms start at 0.
        int numberOfNodes = this.cTable.numberOfNodes();
        int[] rank = new int[numberOfNodes];
        int[] rank2 = new int[numberOfNodes];
        for (int i = 0 ; i < numberOfNodes ; i++) {
            if (this.isHidden != null && this.isHidden.get(i)) {
                rank2[i] = 0;
                rank[i] = 0;
                continue;
            }
            rank[i] = rank2[i] = MolMass.atomicNumber(molF.atomSymbol[i])*10;
            if (considerBonds) {
                int[] adjb = this.cTable.getAdjBondType(i);
                for (int j = 0 ; j < this.cTable.getDegree(i) ; j++) {
                    rank[i] += adjb[j]/10;
                    rank2[i] += adjb[j]/10;
                }
            }
            // With a permutation, an atom with parity 1 and even perm, or parity 2 and odd perm,
            // gets x raised by one, so stereo-distinct atoms can separate in x while y ignores
            // stereo.
            if (perm != null && (
                  (molF.stereoParity3[i] == 1 && perm[i] % 2 == 0) ||
                  (molF.stereoParity3[i] == 2 && perm[i] % 2 == 1) ))
                   rank[i]++;
        }
        Point ret[] = new Point[numberOfNodes];
        for (int i = 0 ; i < numberOfNodes ; i++)
            ret[i] = new Point(rank[i], rank2[i]);
        // Round k is passed on so each round picks its own prime.
        for (int k = 0 ; k < itr ; k++)
            updateRank(ret, k);
        return ret;
    }

    public Point[] computeRank() {
        // Round count grows with visible carbons, so 6 carbons give 4 rounds. The first pass has
        // no stereo input; its ranks feed cTable.permute, and the second pass adds parity using
        // that permutation.
        int width = (numberOfAtoms("C") / 2) + 1;
        Point rank[] = computeRank(width, true, null);
        int[] perm = cTable.permute(rank);
        return computeRank(width, true, perm);
    }

    public boolean assignChirality() {
        int numberOfNodes = molF.numberOfNodes;
        // The set starts empty and is dropped, so the caller sees only whether any centre is
        // chiral, not which atoms lost a parity.
        BitSet bs = new BitSet( numberOfNodes );
        boolean ret = assignChirality( bs );
        return ret;
    }

    /* has no effect; always returns true */
    public boolean checkChiralityForStereoSugars(int[] cycle) {
        for (int i = 0 ; i < cycle.length ; i++)
            if (!molF.atomSymbol[i].equals("C") ||
                 molF.stereoParity3[i] == 1 ||
                 molF.stereoParity3[i] == 2   ) { }



        return true;
    }

    public boolean assignChirality( BitSet bs ) {
        // Aromatic marking and ranking run on the field table, while the checks below use a local
        // table rebuilt from molF that shadows the field.
        boolean isChiral = false;
        /* convert aromatic ring */
        convertAromaticRings();
        /* rank according to morgan's algorithm */
        Point[] rank = computeRank();
        /* check chirality at atom i */
        ConnectionTable cTable = new ConnectionTable(molF, false);
        /* assign chirality from sequence */
        for (int i = 0 ; i < cTable.numberOfNodes() ; i++) {
            // Only carbons are tested; a carbon is rejected when it has fewer than three
            // neighbours, any bond of order 2 to 4 (double, triple or aromatic), or two neighbours
            // with identical rank pairs.
            if (!molF.atomSymbol[i].equals("C"))
                continue;
            boolean chiral = true;
            int[] adjs = cTable.getAdjs(i);
            if (adjs.length < 3) {
                chiral = false;
            } else {
                int[] adjb = cTable.getAdjBondType(i);
                for (int j = 0 ; j < adjs.length ; j++) {
                    int bond = adjb[j]/10;
                    if (1 < bond && bond < 5) {
                        chiral = false;
                        break;
                    }
                    Point jp = rank[adjs[j]];
                    for (int k = j+1 ; k < adjs.length ; k++) {
                        Point kp = rank[adjs[k]];
                        if (jp.x == kp.x && jp.y == kp.y) {
                            chiral = false;
                            break;
                        }
                    }
                    if (!chiral) break;
                }
            }
            // For a rejected carbon, an existing parity is recorded in bs and the stereo field is
            // cleared on bonds whose first atom is this one, the end at which a MOL wedge applies;
            // the parity value in molF itself is left as it was.
            if (!chiral) {
                if (molF.stereoParity3[i] > 0) bs.set(i);
                for (int k = 0 ; k < molF.numberOfEdges ; k++) {
                    if (molF.bondBlock[k][0]-1 == i &&
                        molF.bondBlock[k][3] != 0 )
                        molF.bondBlock[k][3] = 0;
                }
                continue;
            }
            isChiral = true;
            // Parities 1 and 2 already present are kept; 0 becomes 3, the MOL code for either or
            // unmarked, and is replaced below when a wedge is found.
            if (molF.stereoParity3[i] == 1 ||
                molF.stereoParity3[i] == 2  ) continue;
            if (molF.stereoParity3[i] == 0)
                molF.stereoParity3[i]  = 3;
            int upEdge = -1;
            int downEdge = -1;
            int bothEdge = -1;
            // Collects the neighbour on each stereo bond: code 1 is up, 6 down and 4 either; a
            // later bond of the same kind overwrites an earlier one.
            for (int k = 0 ; k < molF.numberOfEdges ; k++) {
                if (molF.bondBlock[k][0]-1 == i || molF.bondBlock[k][1]-1 == i) {
                    int adj = (molF.bondBlock[k][0]-1 == i) ? molF.bondBlock[k][1]-1 : molF.bondBlock[k][0]-1;
                    switch (molF.bondBlock[k][3]) {
                        case 1: upEdge = adj;
                            break;
                        case 4: bothEdge = adj;
                            break;
                        case 6: downEdge = adj;
                            break;
                    }
                }
            }
            // Turns each neighbour atom into its 1-based position in adjs, so a down wedge to the
            // third neighbour gives downEdge 3; a kind with no bond stays -1.
            int up = upEdge, down = downEdge, both = bothEdge;
            for (int k = 0 ; k < adjs.length ; k++) {
                if (adjs[k] == up) upEdge = k+1;
                else if (adjs[k] == down) downEdge = k+1;
                else if (adjs[k] == both) bothEdge = k+1;
            }
            /* parity is derived only from up/down wedges, not from either-bonds */
            if ( (upEdge != -1 || downEdge != -1 || bothEdge != -1) && bothEdge == -1 ) {
                if (upEdge == -1 && downEdge == -1) {
                    System.out.println("Error in checking Chirality " + i + molF.toString());
                    continue;
                }
                // Orientation comes from the 2D coordinates of the first three neighbours around
                // the centre; adjs has at least three entries by this point.
                Point2D.Double chiralCoord[] = new Point2D.Double[3];
                for (int k = 0 ; k < 3 ; k++) {
                    chiralCoord[k] = new Point2D.Double(molF.tx[adjs[k]], molF.ty[adjs[k]]);
                }
                boolean parity = Draw2D.isClockwise(new Point2D.Double(molF.tx[i], molF.ty[i]), chiralCoord);
                /* wedge position relative to the neighbour order may invert the parity */
                if (adjs.length == 4 &&
                  (downEdge == 1 || downEdge == 3 ||
                   upEdge == 2 || upEdge == 4 )   )
                    parity = !parity;
                else if (adjs.length == 3 && downEdge != -1)
                    parity = !parity;
                else if (adjs.length >= 5)
                    System.out.println("Too many adjacent edges at " + i + "\n" + molF.toString());
                // Stored as 1 when the adjusted flag is true, else 2; with four neighbours and an
                // up wedge at position 2 the isClockwise result is inverted before storing.
                molF.stereoParity3[i] = (short)(parity ? 1 : 2);
            }
        }
        // True when at least one carbon passed the checks, even if its parity was already set.
        return isChiral;
    }

    //  compare two points by dictionary order
    private boolean compareRank(Point p, Point q) {
        // True only when p is strictly greater, comparing x first and y on ties; equal points give
        // false.
        if (p.x > q.x || (p.x == q.x && p.y > q.y))
            return true;
        return false;
    }

    public String toSmiles(boolean withChirality) {
          // Swaps in a fresh table from molF so aromatic marking and ranking do not touch the
          // field table, which is restored before returning.
          ConnectionTable ct2 = cTable;
        cTable = new ConnectionTable(molF, false);
        int numberOfNodes = cTable.numberOfNodes();
          convertAromaticRings();
          int width = (numberOfAtoms("C") / 2) + 1;
          // Same two-pass ranking as computeRank(), now on the swapped-in table.
          Point rank[] = computeRank(width, true, null);
        int[] perm = cTable.permute(rank);
          rank = computeRank(width, true, perm);
        /* traversal */
        int[] parent = new int[numberOfNodes+1];
        // select atom with lowest rank
        int minRankPos = 0;
        // Also resets parent to -1, meaning unvisited; the start atom has the lowest rank, and
        // ties keep the earlier index because the minimum is replaced only when strictly greater.
        for (int i = 0 ; i < numberOfNodes ; i++) {
            parent[i] = -1;
            if (compareRank(rank[minRankPos], rank[i]))
                minRankPos = i;
        }
        Stack<Integer> S1 = new Stack<Integer>();
        TreeMap<Integer,Integer> ringMap = new TreeMap<Integer,Integer>();
        int edgeC = 0;
        /* check rings traversing the graph with DFS,
        * and number each ring-closing edge in both directions */
        S1.push(new Integer( minRankPos ));
        // The root is its own parent, so the visited test treats it as reached.
        parent[minRankPos] = minRankPos;
        while (S1.size() > 0) {
            int i = (S1.pop()).intValue();
            int[] adj = cTable.getAdjs(i);
            for (int c = 0 ; c < adj.length ; c++) {
                int j = adj[c];
                if (parent[i] == j ) continue;
                if (parent[j] > -1) {
                    // Ring keys encode an ordered pair as (i+1)*n + j: with n = 6, i = 2, j = 5
                    // this is 23, decoded later as 23/6 - 1 = 2 and 23 % 6 = 5. Both directions
                    // get the same ring number, so each closure is counted once.
                    int tmp = ((i+1) * numberOfNodes + j);
                    if (ringMap.get(new Integer(tmp)) == null) {
                        edgeC++;
                        ringMap.put(new Integer((i+1) * numberOfNodes + j), new Integer(edgeC));
                        ringMap.put(new Integer((j+1) * numberOfNodes + i), new Integer(edgeC));
                    }
                }else{
                    // Parent is set at push time, so each atom enters the stack at most once.
                    parent[j] = i;
                    S1.push( new Integer(j));
                }
            }
        }
          // Parenthesis markers share the stack with atoms and ring keys and are recognised before
          // either.
          final int RPAREN = Integer.MAX_VALUE;
        final int LPAREN = Integer.MAX_VALUE-1;
        // The second pass repeats the walk from the same root, now emitting text.
        for (int i = 0 ; i < numberOfNodes ; i++) parent[i] = -1;
        S1.push(new Integer( minRankPos ));
        parent[minRankPos] = minRankPos;
        StringBuffer ret = new StringBuffer();
        while( S1.size() > 0) {
            int i = (S1.pop()).intValue();
            if (i == RPAREN) { ret.append(")"); continue; }
            if (i == LPAREN) { ret.append("("); continue; }
            /* if node is in ringMap */
            if (i > numberOfNodes) {
                int src = i / numberOfNodes - 1;
                int tgt = i % numberOfNodes;
                // The bond symbol is written only while the reverse key still exists, that is at
                // the first of the two ring digits; the second digit finds it removed.
                if (ringMap.get(new Integer((tgt+1) * numberOfNodes + src)) != null) {
                    int b = cTable.getBond(src, tgt);
                    if ( b == 2 )  ret.append("=");
                    else if ( b == 3 )  ret.append("#");
                }
                Integer rv = ringMap.get(new Integer(i));
                // Removing the key makes a repeat visit in the same direction fall into the null
                // branch.
                ringMap.remove(new Integer(i));
                if (rv == null) {
                    System.out.println("MOLfile error. Edge duplication.");
                    continue;
                }
                /* ring numbers above 9 are prefixed with '%' */
                if (rv.intValue() > 9) {
                    ret.append('%');
                }
                ret.append(rv);
                continue;
            }
            // Tree bonds are written before the atom, taken from its parent; the root has none,
            // and single or aromatic bonds get no symbol.
            if (i != minRankPos) {
                int b = cTable.getBond(i, parent[i]);
                if      ( b == 2 )  ret.append("=");
                else if ( b == 3 )  ret.append("#");
            }
            // An atom with any bond of order 4 counts as aromatic and is written in lower case.
            boolean isAromatic = false;
            int[] adj = cTable.getAdjs(i);
            int[] adjb = cTable.getAdjBondType( i );
            int deg = cTable.getDegree(i);
            int prt = deg;
            for (int k = 0 ; k < deg ; k++) {
                if (adjb[k]/10 == 4) {
                    isAromatic = true;
                }
                if (parent[i] == adj[k] ) {
                    prt = k;
                }
            }
            // Dropping the parent from the neighbour list equals moving it to the front by prt
            // adjacent swaps, so an odd prt flips this atom's permutation parity, which decides @
            // versus @@.
            if ( prt != deg) {
                // remove parent from adjecency list
                for (int c = prt ; c < deg-1 ; c++)
                    adj[c] = adj[c+1];
                deg--;
                // inverse perm
                if (prt%2==1) perm[i]++;
            }
            /**
              * SHOW ATOM; browse tree
              */
            String sym = molF.atomSymbol[i];
            // Brackets are needed for symbols outside the plain set, an isotope shift, a charge,
            // or a carbon with parity 1 or 2 when chirality is requested.
            if ( smilesAtoms.indexOf( sym ) <= 0 ||
                 molF.massDiff1[i] != 0 ||
                 molF.charge2[i] != 0 ||
                 ( withChirality && sym.equals("C") &&
                    molF.stereoParity3[i] != 0 && molF.stereoParity3[i] != 3 )
                  ) 
            {
                ret.append("[");
                // show mass difference
                if (molF.massDiff1[i] != 0) {
                    // Mass number is the rounded atomic mass plus the shift, so a carbon with
                    // shift 1 prints as [13C].
                    int num = (int)Math.round(MolMass.atomicMass(molF.atomSymbol[i]));
                    num += molF.massDiff1[i];
                    ret.append(num);
                }
                ret.append(isAromatic ? sym.toLowerCase() : sym);
                if (withChirality && molF.stereoParity3[i] != 0) {
                    // Parity 1 with even perm or 2 with odd gives "@@", the opposite pairings "@";
                    // parity 3 prints nothing.
                    int p = molF.stereoParity3[i];
                    if        (( p == 1  && perm[i] % 2 == 0) ||
                               ( p == 2 && perm[i] % 2 == 1)) {
                        ret.append("@@");
                    } else if (( p == 1  && perm[i] % 2 == 1) ||
                               ( p == 2 && perm[i] % 2 == 0)) {
                        ret.append("@");
                    }
                }
                // Implicit hydrogens follow the symbol: 1 gives "H", 3 gives "H3".
                int hydrogen = molF.hydrogen4[i];
                if (hydrogen != 0) ret.append("H");
                if (hydrogen > 1)  ret.append(hydrogen);
                if (molF.charge2[i] != 0) {
                    // MOL charge codes: 1 to 3 mean +3 to +1, 5 to 7 mean -1 to -3, and 4, a
                    // doublet radical, becomes "^".
                    switch (molF.charge2[i]) {
                        case 1:  ret.append("+3"); break;
                        case 2:  ret.append("+2"); break;
                        case 3:  ret.append("+1"); break;
                        case 4:  ret.append("^");  break;
                        case 5:  ret.append("-1"); break;
                        case 6:  ret.append("-2"); break;
                        case 7:  ret.append("-3"); break;
                    }
                }
                ret.append("]");
            } else {
                ret.append(isAromatic ? sym.toLowerCase() : sym);
            }
            // Neighbours are pushed in reverse, so adj[0] is popped first. The c == 0 neighbour,
            // adj[deg-1], is popped last and continues the main chain unbracketed; every other new
            // neighbour is wrapped as "(" atom ")" because RPAREN goes in first and LPAREN last.
            for (int c = 0 ; c < deg ; c++) {
                int j = adj[deg-1-c];
                Integer  ringkey = new Integer((i+1) * numberOfNodes + j);
                // A neighbour with a stored ring key yields a ring digit instead of becoming a
                // child, and already visited neighbours are skipped.
                if (ringMap.get(ringkey) != null) {
                    S1.push(ringkey);
                } else if (parent[j] > -1) {
                } else {
                    parent[j] = i;
                    if (c != 0) S1.push(new Integer(RPAREN));
                    S1.push(new Integer(j));
                    if (c != 0) S1.push(new Integer(LPAREN));
                }
            }
        }
          cTable = ct2;
        return ret.toString();
    }

    /**
     * Counts neighbours of pos with symbol s; with skipHidden, hidden neighbours are ignored and
     * isHidden must be set.
     */
    public int numberOfAdjAtoms(int pos, String s, boolean skipHidden) {
        int ret = 0;
        int[] adjs = this.cTable.getAdjs(pos);
        for (int j = 0 ; j < this.cTable.getDegree(pos) ; j++) {
            int adj = adjs[j];
            if (!skipHidden || !this.isHidden.get(adj)) {
                if (this.molF.atomSymbol[adj].equals( s )) {
                    ret++;
                }
            }
        }
        return ret;
    }

    public int[] positionOfAdjAtoms(int pos, String s, boolean skipHidden) {
        // The first loop writes -1 into the adjs array for visible neighbours of other symbols,
        // and the second collects what is left.
        int[] adjs = this.cTable.getAdjs(pos);
        int siz = 0;
        for (int j = 0 ; j < this.cTable.getDegree(pos) ; j++) {
            int adj = adjs[j];
            if (!skipHidden || !this.isHidden.get(adj)) {
                if (!this.molF.atomSymbol[adj].equals( s )) {
                    adjs[j] = -1;
                }else{
                    siz++;
                }
            }
        }
        // Filled from the end, so matches come out in reverse adjacency order: neighbours 4, 7, 9
        // with 4 and 9 matching give {9, 4}.
        int ret[] = new int[siz];
        for (int j = 0 ; j < this.cTable.getDegree(pos) ; j++) {
            int adj = adjs[j];
            if (adj != -1 && (!skipHidden || !this.isHidden.get(adj)))
                ret[--siz] = adj;
        }
        return ret;
    }

    public int numberOfAtoms(String symbol) {
        int ret = 0;
        for (int i = 0 ; i < this.molF.numberOfNodes ; i++) {
            // A null isHidden counts as nothing hidden.
            if ((this.isHidden == null || !this.isHidden.get(i)) &&
                 symbol.equals(this.molF.atomSymbol[i])) ret++;
        }
        return ret;
    }

    public boolean isCO2() {
        // Exactly one C and two O, with nothing else visible.
        if (remainingAtoms() == 3 && numberOfAtoms("O") == 2 && numberOfAtoms("C") == 1)
            return true;
        else
            return false;
    }

    public boolean isO2() {
        // Two visible atoms, both oxygen.
        if (remainingAtoms() == 2 && numberOfAtoms("O") == 2)
            return true;
        else
            return false;
    }

    public boolean isPhosphate() {
        // One P with at most four O within five visible atoms, or two P with at most seven O
        // within nine, such as a P2O7 core.
        if ((remainingAtoms() <= 5 && numberOfAtoms("O") <=  4 && numberOfAtoms("P") == 1) ||
              (remainingAtoms() <= 9 && numberOfAtoms("O") <=  7 && numberOfAtoms("P") == 2) )
            return true;
        else
            return false;
    }

    public void hideLactoneRing() {
        // For each visible carbon of degree 3 bonded to an O of degree 2, an O of degree 1 and a C
        // of degree 3, targets the bond to the degree-2 oxygen, the last one found if there are
        // several.
        for (int i = 0 ; i < molF.numberOfNodes ; i++) {
            if (isHidden.get(i)) continue;
            if (molF.atomSymbol[i].equals("C") && cTable.getDegree(i) == 3) {
                int[] adjs = cTable.getAdjs(i);
                boolean OwithDoubleBond = false;
                boolean OwithTwoBond = false;
                boolean Carbon = false;
                int opos = -1;
                for (int j = 0 ; j < 3 ; j++) {
                    if (molF.atomSymbol[adjs[j]].equals("O")) {
                        if ( cTable.getDegree(adjs[j]) == 2) {
                            OwithTwoBond = true;
                            opos = j;
                        } else if ( cTable.getDegree(adjs[j]) == 1) {
                            OwithDoubleBond = true;
                        }
                    } else if (molF.atomSymbol[adjs[j]].equals("C") && cTable.getDegree(adjs[j]) == 3) {
                        Carbon = true;
                    }
                }
                if (OwithDoubleBond && OwithTwoBond && Carbon) {
                    // After hiding, findPath tests whether the carbon still reaches that oxygen;
                    // the bond stays hidden only if a path remains, so only a ring bond is cut and
                    // an acyclic one is restored.
                    cTable.hideBond(i, adjs[opos]);
                    Cycles cycles = new Cycles();
                    if (!cTable.findPath(cycles, i, adjs[opos]))
                        cTable.restoreBond(i, adjs[opos]);
                }
            }
        }
    }

    public String toFormula() {
        return toFormula(0);
    }

    public String toFormula(int hydrogenAdjust) {
        // Explicit H atoms and each atom's implicit hydrogens are pooled into one count, other
        // elements are tallied per symbol, and hidden atoms are included.
        int hydrogens = 0;
        StringBuffer formula = new StringBuffer();
        TreeMap<String,Integer> M = new TreeMap<String,Integer>();
        for (int i = 0 ; i < molF.numberOfNodes ; i++) {
            String atom = molF.atomSymbol[i];
            if (atom.equals("H")) {
                hydrogens++;
                continue;
            }
            Integer j = M.get(atom);
            if (j != null) {
                j = new Integer(1+j.intValue());
                // this atom has been encoutered before
                M.put(atom, j);
            } else {
                M.put(atom, new Integer(1));
            }
            hydrogens += molF.hydrogen4[i];
        }
        // Carbon comes first, then hydrogen, then the remaining symbols in TreeMap order, with
        // counts of 1 omitted, so two C, six H and one O give C2H6O.
        if (M.get("C") != null) {
            int i = (M.get("C")).intValue();
            formula.append("C");
            if (i > 1) formula.append(i);
            M.remove("C");
        }
        // hydrogenAdjust may lower the total, and no H is written when it ends at zero or below.
        hydrogens += hydrogenAdjust;
        if (hydrogens > 0) {
            formula.append("H");
            if (hydrogens > 1)
                formula.append(hydrogens);
        }
        Iterator<String> I = M.keySet().iterator();
        while (I.hasNext()) {
            String atom = I.next();
            formula.append(atom);
            int i = (M.get(atom)).intValue();
            if (i > 1) formula.append(i);
        }
        return formula.toString();
    }

    public Cycles convertAromaticRings() {
        // Cycle search runs on a duplicate, so whatever trimToReducedCycles does to its table
        // leaves cTable intact for the aromatic marking that follows.
        ConnectionTable cycCt = cTable.dup();

        Cycles L = cycCt.trimToReducedCycles();
        Iterator I = L.iterator();
        while (I.hasNext()) {
            Cycle c = (Cycle) I.next();
            if (cTable.isAromaticRing( c, molF )) {
                cTable.assignBondsAsAromatic( c );
            }
        }
        return L;
    }

    public void convertCarboxylAndDiaminoGroups() {
        // In each group array index 1 is the centre and indices 2 and 3 the attached atoms; a
        // double bond from the centre to either becomes single, so the two attached atoms rank
        // alike.
        Vector<int[]> V = new Vector<int[]>();
        Vector<int[]> carboxylV = ChemicalGroups.getCOOH(cTable);
        if (carboxylV != null)
            V.addAll(carboxylV);
        Vector<int[]> diaminoV = ChemicalGroups.getCNHNH(cTable);
        if (diaminoV != null)
            V.addAll(diaminoV);
        for (int i = 0 ; i < V.size() ; i++) {
            int[] inf = V.get(i);
            for (int j = 2 ; j < 4 ; j++) {
                if (cTable.getBond(inf[1], inf[j]) == 2) {
                    cTable.setBond(inf[1], inf[j], 1);
                }
            }
        }
    }

    /**
    *   Detect positions which are symmetric in the Mol structure
    */

    public short[] getSymmetricPositions() {
        // The aromatic and group bond edits affect only this ranking; cTable is rebuilt from molF
        // afterwards, discarding them from the field table.
        convertAromaticRings();
        convertCarboxylAndDiaminoGroups();
        Point rank[] = computeRank();
        cTable = new ConnectionTable(molF, false);
        short size = (short)rank.length;
        short[] symPos = new short[size];
        for (short i = 0 ; i < size ; i++)
            symPos[i] = i;
        boolean isSymmetric = false;
        // Starting from the identity, each non-oxygen atom links to the first later atom of equal
        // rank, so equal atoms 1, 4 and 6 give 1→4, 4→6 and 6→1, a cycle through the class.
        for (short i = 0 ; i < size-1 ; i++) {
            if (molF.atomSymbol[i].equals("O")) continue;
            Point ip = rank[i];
            for (short j = (short)(i + 1) ; j < size ; j++) {
                Point jp = rank[j];
                if (ip.x == jp.x && ip.y == jp.y) {
                    symPos[j] = symPos[i];
                    symPos[i] = j;
                    isSymmetric = true;
                    break;
                }
            }
        }
        // Null when no two atoms matched.
        return isSymmetric ? symPos : null;
    }
}
