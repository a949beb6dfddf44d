/*
 * Holds one molecule as a labeled graph: atom symbols on the nodes, bond orders as Integer labels
 * on the edges, and MOL charge codes in a side map keyed by node. read loads it from MOLformat and
 * toMOLformat writes it back. The is* predicates test one atom and one of its bonds for a small
 * functional group. Each apply* method, for every match, copies the graph through dup, edits only
 * the copy and appends the copy's MOLformat to a caller's list. The static part builds
 * glycerophospholipids: generateGPL loads head-group and fatty-acid MOL files, connectTwoChains
 * trims each chain to its carboxyl carbon with getCarboxylTerminal and bonds it at the R1/R2
 * placeholder of the head group, and the result is written out, printed with formula and mass, and
 * rendered.
 */
package react;

import alg.graph.EdgeData;
import alg.graph.Graph;
import alg.graph.GraphEdge;
import alg.graph.GraphNode;
import alg.graph.NodeData;

import canvas.View;

import doctype.AbstractDoc;

import draw2d.MOLformat;
import draw2d.Reactant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.HashMap;
import java.util.LinkedList;

import metabolic.DataRepository;

import util.MolMass;

/******************************************************************************
*    This class describes simple oxidation/reduction
*    reactions for glycerophospholipids. 
*    Note that reactants can have multiple reactive sites, and
*    generate multiple products. Thus one generic reaction could
*    produce many MOL structures that have different labels.
*/
public class ReactantGraph {

    /**
     * Bond-order values stored in edge labels and compared by the predicates; read copies them
     * straight from the third column of a MOL bond row.
     */
    private static int SINGLE = 1;
    private static int DOUBLE = 2;

    /**
     * Copied into every duplicate by dup.
     */
    public String id = "";
    /**
     * Public and replaced as a whole by read(MOLformat); connectTwoChains also adds whole chain
     * graphs into a body's G.
     */
    public Graph G = new Graph();
    /** MOL charge code of each node, as charge2 holds it */
    private HashMap<GraphNode, Short> charge = new HashMap<GraphNode, Short>();

    /**
     * Marked undirected so the pattern tests can start from either atom of a bond; read repeats
     * this on the graph it builds.
     */
    public ReactantGraph() {
        G.makeUndirected();
    }

    /**
     * The label must be an Integer, as setBondType and the add* helpers store it; any other label
     * type makes the cast throw ClassCastException.
     */
    private static int bondType(GraphEdge e) {
        return ((Integer) ((EdgeData) e.inf()).label).intValue();
    }

    /**
     * Usually an element symbol, but head-group molecules also carry placeholder labels starting
     * with R1 or R2, which connectTwoChains looks for.
     */
    private static String nodeType(GraphNode v) {
        return (String) ((NodeData) v.inf()).label;
    }

    private void setNodeType(GraphNode v, String sym) {
        ((NodeData) v.inf()).label = sym;
    }

    private void setBondType(GraphEdge e, int bond) {
        ((EdgeData) e.inf()).label = new Integer(bond);
    }

    /**
     * Creates one node per atom in file order and maps each 0-based atom index to its node, then
     * links the bonds. A bond row naming an atom outside the atom count gets a null lookup and is
     * skipped. Example: the row {1, 3, 2} joins atoms 0 and 2 with a double bond. The returned map
     * lets callers find the node for an atom number.
     */
    public HashMap<Integer, GraphNode> read(MOLformat F) {
        HashMap<Integer, GraphNode> M = new HashMap<Integer, GraphNode>();
        // A fresh graph, so nodes obtained from this instance before the call no longer belong to
        // G.
        G = new Graph();

        for (int i = 0; i < F.numberOfNodes; i++) {
            GraphNode v = G.newNode();
            setNodeType(v, F.atomSymbol[i]);
            charge.put(v, F.charge2[i]);
            M.put(new Integer(i), v);
        }
        for (int i = 0; i < F.numberOfEdges; i++) {
            // MOL bond rows number atoms from 1, while the keys of M start at 0.
            GraphNode src = M.get(new Integer(F.bondBlock[i][0] - 1));
            GraphNode tgt = M.get(new Integer(F.bondBlock[i][1] - 1));
            if (src != null && tgt != null) {
                GraphEdge e = G.newEdge(src, tgt);
                setBondType(e, F.bondBlock[i][2]);
            }
        }
        // The constructor's makeUndirected applied to the graph that was just replaced, so it is
        // repeated for the new one.
        G.makeUndirected();
        return M;
    }

    /**
     * Fetches MOL text for the entry through AbstractDoc using its molIndex and id and parses it.
     * If fetching or parsing throws, the trace is printed and the graph is still built from molF
     * as it stands.
     */
    public void read(DataRepository.Base d) {
        MOLformat molF = new MOLformat();
        try {
            String str = AbstractDoc.getMOLString(d.molIndex, d.id());
            molF.read(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        read(molF);
    }

    public MOLformat toMOLformat(String title) {
        // Bond endpoints below are written as G.index values, so relabeling must come first. Only
        // symbols, charges and bonds are filled; coordinates and the other atom fields stay zero.
        G.relabelGraphNodes();
        MOLformat F1 = new MOLformat();
        int numberOfNodes = G.numberOfNodes();
        int numberOfEdges = G.numberOfEdges();
        F1.comm1 = title; // label...
        F1.numberOfNodes = numberOfNodes;
        F1.numberOfEdges = numberOfEdges;
        F1.tx = new float[numberOfNodes];
        F1.ty = new float[numberOfNodes];
        F1.tz = new float[numberOfNodes];
        F1.massDiff1 = new short[numberOfNodes];
        F1.charge2 = new short[numberOfNodes];
        F1.stereoParity3 = new short[numberOfNodes];
        F1.hydrogen4 = new short[numberOfNodes];
        F1.atomSymbol = new String[numberOfNodes];
        F1.bondBlock = new short[numberOfEdges][7];

        int c = 0;
        for (GraphNode v = G.firstNode(); v != null; v = G.succNode(v)) {
            // Atoms created by addOH, addPO3 and the other add* helpers have no charge entry, so
            // their code stays 0.
            if (charge.get(v) != null) F1.charge2[c] = charge.get(v);
            F1.atomSymbol[c++] = new String(nodeType(v));
        }
        c = 0;
        for (GraphEdge e = G.firstEdge(); e != null; e = G.succEdge(e)) {
            GraphNode src = G.source(e);
            GraphNode tgt = G.target(e);
            F1.bondBlock[c][0] = (short) G.index(src);
            F1.bondBlock[c][1] = (short) G.index(tgt);
            F1.bondBlock[c][2] = (short) bondType(e);
            for (int i = 3; i < 7; i++) {
                F1.bondBlock[c][i] = 0;
            }
            c++;
        }
        return F1;
    }

    /**
     * Callers allocate N and E with one slot more than the node and edge counts. After the call,
     * N[G.index(v)] is the copy of the original node v, and E is filled the same way for edges.
     * The apply* methods use this to find the copy of the atom or bond that matched. Charges move
     * across through the same mapping.
     */
    private ReactantGraph dup(GraphNode[] N, GraphEdge[] E) {
        ReactantGraph R = new ReactantGraph();
        R.id = new String(id);
        R.G = G.dup(N, E);
        for (GraphNode v = G.firstNode(); v != null; v = G.succNode(v))
            R.charge.put(N[G.index(v)], charge.get(v));
        return R;
    }

    /**
     * For an atom with exactly two bonds, returns the bond other than e, requiring order bond
     * unless bond is 0. Any other degree, or no match, gives null.
     */
    private GraphEdge adjUniqueEdge(GraphNode v, GraphEdge e, int bond) {
        if (G.degree(v) == 2) {
            GraphEdge[] adj = G.adjEdges(v);
            for (int i = 0; i < 2; i++)
                if (adj[i] != e && (bond == 0 || bondType(adj[i]) == bond)) return adj[i];
        }
        return null;
    }

    /**
     * Checks only bond e and the atom w across it. The order must equal bond, w's symbol must
     * equal adjAtomSym unless that is null, and w's degree must equal adjDegree unless that is 0.
     * Example: from the carbon of -C(=O)-OH, the double bond passes with DOUBLE, "O", 1.
     */
    private boolean isTerminalGroup(GraphNode v, GraphEdge e, int bond, String adjAtomSym, int adjDegree) {
        GraphNode w = G.opposite(e, v);
        if (bond == bondType(e) &&
                (adjAtomSym == null || adjAtomSym.equals(nodeType(w))) &&
                (adjDegree == 0 || adjDegree == G.degree(w))) return true;
        return false;
    }

    /**
     * Adds checks on v itself: its symbol must be atomSym and its degree must equal degree unless
     * that is 0. Degrees count graph bonds only, so the helpers below recognize hydrogen-bearing
     * groups by heavy-atom degree alone. For example, isCH2OH needs a carbon with two bonds,
     * single-bonded to an oxygen with one bond.
     */
    private boolean isTerminalGroup(GraphNode v, String atomSym, int degree, GraphEdge e, int bond, String adjAtomSym, int adjDegree) {
        GraphNode w = G.opposite(e, v);
        if (atomSym.equals(nodeType(v)) && (degree == 0 || degree == G.degree(v)) && bond == bondType(e) &&
                (adjAtomSym == null || adjAtomSym.equals(nodeType(w))) &&
                (adjDegree == 0 || adjDegree == G.degree(w))) return true;
        return false;
    }

    private boolean isCOH(GraphNode v, GraphEdge e) { // (-C-O-H)
        return isTerminalGroup(v, "C", 4, e, SINGLE, "O", 1);
    }

    private boolean isCHOH(GraphNode v, GraphEdge e) { // (=CH-O-H)
        return isTerminalGroup(v, "C", 3, e, SINGLE, "O", 1);
    }

    private boolean isOOH(GraphNode v, GraphEdge e) { // (-O-O-H)
        return isTerminalGroup(v, "O", 2, e, SINGLE, "O", 1);
    }

    private boolean isOOX(GraphNode v, GraphEdge e) { // (-O-O-?)
        return isTerminalGroup(v, "O", 2, e, SINGLE, "O", 2);
    }

    /**
     * v, of the given degree (0 for any), must be single-bonded through e to a carbon w with three
     * bonds. Among w's other bonds there must be a double bond to a terminal O and a single bond
     * to another terminal O. So v is the atom next to a carboxylic-acid carbon, not the acid
     * carbon itself.
     */
    private boolean isCXCOOH(GraphNode v, GraphEdge e, int degree) {
        if (!isTerminalGroup(v, "C", degree, e, SINGLE, "C", 3)) return false;
        boolean doubleO = false, singleOH = false;
        GraphNode w = G.opposite(e, v);

        GraphEdge[] adj = G.adjEdges(w);
        for (int i = 0; i < G.degree(w); i++) {
            GraphEdge f = adj[i];
            if (f == e) continue;
            if (isTerminalGroup(w, f, DOUBLE, "O", 1)) doubleO = true;
            else if (isTerminalGroup(w, f, SINGLE, "O", 1)) singleOH = true;
        }
        if (doubleO && singleOH) return true;
        return false;
    }

    private boolean isCXNHC(GraphNode v, GraphEdge e) { // (C-NH-)
        return isTerminalGroup(v, "C", 0, e, SINGLE, "N", 2);
    }

    private boolean isCH2OH(GraphNode v, GraphEdge e) { // (-CH2-O-H)
        return isTerminalGroup(v, "C", 2, e, SINGLE, "O", 1);
    }

    private boolean isCH2NH2(GraphNode v, GraphEdge e) { // (-CH2-N-H2)
        return isTerminalGroup(v, "C", 2, e, SINGLE, "N", 1);
    }

    private boolean isCO(GraphNode v, GraphEdge e) {
        return isTerminalGroup(v, "C", 3, e, DOUBLE, "O", 1);
    }

    private boolean isCHO(GraphNode v, GraphEdge e) { // (-CH=O)
        return isTerminalGroup(v, "C", 2, e, DOUBLE, "O", 1);
    }

    private boolean isCHNH(GraphNode v, GraphEdge e) { // (-CH=NH)
        return isTerminalGroup(v, "C", 2, e, DOUBLE, "N", 1);
    }

    /**
     * Here v is the acid carbon itself. e must be its single bond to a terminal O, and one of its
     * other bonds must be a double bond to a terminal O.
     */
    private boolean isCOOH(GraphNode v, GraphEdge e) { // (-C(=O)-OH)
        if (!isTerminalGroup(v, "C", 3, e, SINGLE, "O", 1)) return false;

        GraphEdge[] adj = G.adjEdges(v);
        for (int i = 0; i < G.degree(v); i++) {
            GraphEdge f = adj[i];
            if (f == e) continue;
            if (isTerminalGroup(v, f, DOUBLE, "O", 1)) return true;
        }
        return false;
    }

    private boolean isCH2COHC(GraphNode v, GraphEdge e) { // CH2-CH(OH)-C
        if (!isTerminalGroup(v, "C", 3, e, SINGLE, "O", 1)) return false;
        boolean singleCH2 = false, singleC = false;

        GraphEdge[] adj = G.adjEdges(v);
        for (int i = 0; i < G.degree(v); i++) {
            GraphEdge f = adj[i];
            if (f == e) continue;
            // The first degree-2 carbon neighbor is counted as CH2 and any other carbon as C, so
            // two CH2 neighbors match too.
            if (!singleCH2 && isTerminalGroup(v, f, SINGLE, "C", 2)) singleCH2 = true;
            else if (isTerminalGroup(v, f, SINGLE, "C", 0)) singleC = true;
        }
        if (singleC && singleCH2) return true;
        return false;
    }

    /**
     * Same neighbor test as isCH2COHC, but e must be the double bond to a terminal O, so v is a
     * ketone carbon between a two-bond carbon and another carbon.
     */
    private boolean isCH2COC(GraphNode v, GraphEdge e) { // CH2-C(=O)-C
        if (!isTerminalGroup(v, "C", 3, e, DOUBLE, "O", 1)) return false;
        boolean singleCH2 = false, singleC = false;

        GraphEdge[] adj = G.adjEdges(v);
        for (int i = 0; i < G.degree(v); i++) {
            GraphEdge f = adj[i];
            if (f == e) continue;
            if (!singleCH2 && isTerminalGroup(v, f, SINGLE, "C", 2)) singleCH2 = true;
            else if (isTerminalGroup(v, f, SINGLE, "C", 0)) singleC = true;
        }
        if (singleC && singleCH2) return true;
        return false;
    }

    /**
     * v must be an oxygen with exactly two bonds. C1 is the atom across e and C2 the atom across
     * the other bond. The test is true only when C1 and C2 are also bonded to each other, closing
     * a three-atom ring; any other oxygen or element gives false.
     */
    private boolean isEpoxide(GraphNode v, GraphEdge e) { // C-C-O-C-C structure
        if (G.degree(v) == 2 && "O".equals(nodeType(v))) {
            GraphEdge[] adj = G.adjEdges(v);
            GraphNode C1 = null, C2 = null;
            for (int i = 0; i < 2; i++) {
                GraphEdge f = adj[i];
                if (f == e) C1 = G.opposite(e, v);
                else C2 = G.opposite(f, v);
            }
            adj = G.adjEdges(C1);
            for (int i = 0; i < G.degree(C1); i++)
                if (G.opposite(adj[i], C1) == C2) return true;
        } else return false;
        return false;
    }

    private boolean isCCCresonate(GraphNode v, GraphEdge e) {
        return false;
    }

    /**
     * The new oxygen has no charge entry and, with one bond, reads as a hydroxyl to the terminal-O
     * tests. Example: on an aldehyde carbon it completes a -COOH.
     */
    private void addOH(GraphNode v) {
        GraphNode o = G.newNode();
        ((NodeData) o.inf()).label = "O";
        GraphEdge e = G.newEdge(v, o);
        ((EdgeData) e.inf()).label = new Integer(SINGLE);
    }

    /**
     * Builds a P with three oxygens, two single-bonded and one double-bonded, and ties it to v by
     * a single bond.
     */
    private void addPO3(GraphNode v) {
        GraphNode p = G.newNode();
        ((NodeData) p.inf()).label = "P";
        GraphEdge e = G.newEdge(v, p);
        ((EdgeData) e.inf()).label = new Integer(SINGLE);
        GraphNode o1 = G.newNode();
        ((NodeData) o1.inf()).label = "O";
        GraphNode o2 = G.newNode();
        ((NodeData) o2.inf()).label = "O";
        GraphNode o3 = G.newNode();
        ((NodeData) o3.inf()).label = "O";
        GraphEdge f1 = G.newEdge(p, o1);
        ((EdgeData) f1.inf()).label = new Integer(SINGLE);
        GraphEdge f2 = G.newEdge(p, o2);
        ((EdgeData) f2.inf()).label = new Integer(SINGLE);
        GraphEdge f3 = G.newEdge(p, o3);
        ((EdgeData) f3.inf()).label = new Integer(DOUBLE);
    }

    /**
     * The new carbon gets one single-bonded and one double-bonded oxygen, giving the same shape
     * isCOOH tests for.
     */
    private void addCOOH(GraphNode v) {
        GraphNode c = G.newNode();
        ((NodeData) c.inf()).label = "C";
        GraphEdge e = G.newEdge(v, c);
        ((EdgeData) e.inf()).label = new Integer(SINGLE);
        GraphNode o1 = G.newNode();
        ((NodeData) o1.inf()).label = "O";
        GraphNode o2 = G.newNode();
        ((NodeData) o2.inf()).label = "O";
        GraphEdge f1 = G.newEdge(c, o1);
        ((EdgeData) f1.inf()).label = new Integer(SINGLE);
        GraphEdge f2 = G.newEdge(c, o2);
        ((EdgeData) f2.inf()).label = new Integer(DOUBLE);
    }

    private void addMethyl(GraphNode v) {
        GraphNode c = G.newNode();
        ((NodeData) c.inf()).label = "C";
        GraphEdge e = G.newEdge(v, c);
        ((EdgeData) e.inf()).label = new Integer(SINGLE);
    }

    private void addAmino(GraphNode v) {
        GraphNode n = G.newNode();
        ((NodeData) n.inf()).label = "N";
        GraphEdge e = G.newEdge(v, n);
        ((EdgeData) e.inf()).label = new Integer(SINGLE);
    }

    /**
     * Cuts e, then passes w, the atom across e, to removeConnected, so what is dropped is taken
     * from w's side while v stays as the remaining anchor.
     */
    private void delBranch(GraphNode v, GraphEdge e) {
        GraphNode w = G.opposite(e, v);
        G.removeEdge(e);
        G.removeConnected(w);
    }

    // *** specific methods used for GPL construction procedure...
    // ***

    public GraphNode getCarboxylTerminal(int type) {
        // Scans for the first atom v bonded to an acid carbon c and edits this graph in place. The
        // hydroxyl O of c is always removed. The carbonyl O is also removed unless type is 1, and
        // type 3 then makes the v–c bond double. Example: R-CH2-COOH gives R-CH2-C(=O)- for type
        // 1, R-CH2-CH2- for type 2 and R-CH=CH- for type 3. Returns c, the carbon left free to
        // bond, or null when no acid group exists.
        for (GraphNode v = G.firstNode(); v != null; v = G.succNode(v)) {
            GraphEdge[] adj = G.adjEdges(v);
            for (int i = 0; i < G.degree(v); i++) {
                if (isCXCOOH(v, adj[i], 0)) {  // for GPL lysoGPL used deg = 0
                    GraphNode c = G.opposite(adj[i], v);
                    // The bond array is taken once, before any removal, so the loop still visits
                    // every original bond of c.
                    GraphEdge[] adj2 = G.adjEdges(c);
                    for (int j = 0; j < adj2.length; j++) {
                        if (isTerminalGroup(c, adj2[j], SINGLE, "O", 1)) {
                            GraphNode o = G.opposite(adj2[j], c);
                            G.removeEdge(adj2[j]);
                            G.removeNode(o);
                        } else if (type != 1 && isTerminalGroup(c, adj2[j], DOUBLE, "O", 1)) {
                            GraphNode o = G.opposite(adj2[j], c);
                            G.removeEdge(adj2[j]);
                            G.removeNode(o);
                            if (type == 3) { // typically, used for alkenyl connection
                                ((EdgeData) adj[i].inf()).label = new Integer(DOUBLE);
                            }
                        }
                    }
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * The three cases are independent ifs, so one atom and bond pair can append several products,
     * each from its own fresh copy. Case 1 also turns -CH2-NH2 into -CH=NH.
     */
    private void applyDehydrogenation(GraphNode v, GraphEdge e, LinkedList<MOLformat> L) {
        // (1) R-CH2-OH ---> R-CH=O
        if (isCH2OH(v, e) || isCH2NH2(v, e)) {
            GraphNode[] V = new GraphNode[G.numberOfNodes() + 1];
            GraphEdge[] E = new GraphEdge[G.numberOfEdges() + 1];
            ReactantGraph r = dup(V, E);
            // E[G.index(e)] is the copy of the matched bond, so only the duplicate changes order.
            r.setBondType(E[G.index(e)], DOUBLE);
            L.addLast(r.toMOLformat("Dehyd1"));
        }
        // (2) R-CHO ---> R-COOH
        if (isCHO(v, e)) {
            GraphNode[] V = new GraphNode[G.numberOfNodes() + 1];
            GraphEdge[] E = new GraphEdge[G.numberOfEdges() + 1];
            ReactantGraph r = dup(V, E);
            r.addOH(V[G.index(v)]);
            L.addLast(r.toMOLformat("Dehyd2"));
        }
        // (3) C-CH(OH)-C ---> C-C(=O)-C
        if (isCH2COHC(v, e)) {
            GraphNode[] V = new GraphNode[G.numberOfNodes() + 1];
            GraphEdge[] E = new GraphEdge[G.numberOfEdges() + 1];
            ReactantGraph r = dup(V, E);
            r.setBondType(E[G.index(e)], DOUBLE);
            L.addLast(r.toMOLformat("Dehyd3"));
        }
    }

    /**
     * In case 2, v is the acid carbon and e its bond to the hydroxyl O; cutting there leaves
     * -CH=O. Hyd3 requires v to be carbon and the peroxide case requires oxygen, so at most one of
     * the last two branches can match.
     */
    public void applyHydrogenation(GraphNode v, GraphEdge e, LinkedList<MOLformat> L) {
        // (1) R-CHO ---> R-CH2-OH
        if (isCHO(v, e) || isCHNH(v, e)) {
            GraphNode[] V = new GraphNode[G.numberOfNodes() + 1];
            GraphEdge[] E = new GraphEdge[G.numberOfEdges() + 1];
            ReactantGraph r = dup(V, E);
            r.setBondType(E[G.index(e)], SINGLE);
            L.addLast(r.toMOLformat("Hyd1"));
        }
        // (2) R-COOH ---> R-CHO
        if (isCOOH(v, e)) {
            GraphNode[] V = new GraphNode[G.numberOfNodes() + 1];
            GraphEdge[] E = new GraphEdge[G.numberOfEdges() + 1];
            ReactantGraph r = dup(V, E);
            r.delBranch(V[G.index(v)], E[G.index(e)]);
            L.addLast(r.toMOLformat("Hyd2"));
        }
        // C-C(=O)-C ---> C-CH(OH)-C
        if (isCH2COC(v, e)) {
            GraphNode[] V = new GraphNode[G.numberOfNodes() + 1];
            GraphEdge[] E = new GraphEdge[G.numberOfEdges() + 1];
            ReactantGraph r = dup(V, E);
            r.setBondType(E[G.index(e)], SINGLE);
            L.addLast(r.toMOLformat("Hyd3"));
        }
        // C-O-O-C ---> C-OH
        else if (isOOX(v, e)) {
            GraphNode[] V = new GraphNode[G.numberOfNodes() + 1];
            GraphEdge[] E = new GraphEdge[G.numberOfEdges() + 1];
            ReactantGraph r = dup(V, E);
            r.delBranch(V[G.index(v)], E[G.index(e)]);
            L.addLast(r.toMOLformat("Oxy"));
            GraphNode w = G.opposite(e, v);
            // V and E are passed again so they are refilled with the nodes and edges of the second
            // copy before the lookups below.
            r = dup(V, E);
            r.delBranch(V[G.index(w)], E[G.index(e)]);
            L.addLast(r.toMOLformat("Oxy"));
        }
    }

    /**
     * In case 1, v is the ring oxygen and w the carbon across e. A new OH goes on w and the copied
     * e is removed, so v stays on the other carbon as a one-bond OH and the ring opens into a
     * diol. In case 2, cutting the O-O bond at v drops the terminal O, turning -O-O-H into -OH.
     */
    public void applyPeroxydation(GraphNode v, GraphEdge e, LinkedList<MOLformat> L) {
        // (1) C-C-O-C-C structure
        if (isEpoxide(v, e)) {
            GraphNode[] V = new GraphNode[G.numberOfNodes() + 1];
            GraphEdge[] E = new GraphEdge[G.numberOfEdges() + 1];
            ReactantGraph r = dup(V, E);
            GraphNode w = G.opposite(e, v);
            r.addOH(V[G.index(w)]);
            r.G.removeEdge(E[G.index(e)]);
            L.addLast(r.toMOLformat("Peroxy1"));
        }
        // (2) C-O-O-H
        if (isOOH(v, e)) {
            GraphNode[] V = new GraphNode[G.numberOfNodes() + 1];
            GraphEdge[] E = new GraphEdge[G.numberOfEdges() + 1];
            ReactantGraph r = dup(V, E);
            r.delBranch(V[G.index(v)], E[G.index(e)]);
            L.addLast(r.toMOLformat("Peroxy2"));
        }
    }

    public void applyDiOxygenation(GraphNode v, GraphEdge e, LinkedList L) {

    }

    public void applyOxygenation(GraphNode v, GraphEdge e, LinkedList L) {
        if (isCCCresonate(v, e)) {

        }
    }

    /**
     * Matches a -CH2-OH whose bond e leads to the hydroxyl O. The copy of that oxygen gets the
     * phosphate, giving -CH2-O-P(=O)(O)(O).
     */
    public void applyPhosphorylation(GraphNode v, GraphEdge e, LinkedList<MOLformat> L) {
        if (!isCH2OH(v, e)) return;
        GraphNode[] V = new GraphNode[G.numberOfNodes() + 1];
        GraphEdge[] E = new GraphEdge[G.numberOfEdges() + 1];
        ReactantGraph r = dup(V, E);
        GraphNode origO = G.opposite(e, v);
        GraphNode o = V[G.index(origO)];
        r.addPO3(o);
        L.addLast(r.toMOLformat("Phosphoryl"));
    }

    /**
     * v is any carbon single-bonded to a nitrogen with two bonds. A methyl carbon on the copied
     * nitrogen gives it a third bond.
     */
    public void applyMethylation(GraphNode v, GraphEdge e, LinkedList<MOLformat> L) {
        if (!isCXNHC(v, e)) return;
        GraphNode[] V = new GraphNode[G.numberOfNodes() + 1];
        GraphEdge[] E = new GraphEdge[G.numberOfEdges() + 1];
        ReactantGraph r = dup(V, E);
        GraphNode origN = G.opposite(e, v);
        GraphNode n = V[G.index(origN)];
        r.addMethyl(n);
        L.addLast(r.toMOLformat("Methyl"));
    }

    /**
     * v must have three bonds, lead through e to an acid carbon, and carry a double bond to a
     * terminal O. e itself is single, so it never meets the isCO test. Example: R-C(=O)-COOH loses
     * the acid carbon and its oxygens and becomes R-CHO.
     */
    public void applyDecarboxylation(GraphNode v, GraphEdge e, LinkedList<MOLformat> L) {
        if (G.degree(v) != 3) return;
        if (!isCXCOOH(v, e, 0)) return;  // zero R degree for lyso GPL
        boolean co = false;
        GraphEdge[] adj = G.adjEdges(v);
        for (int i = 0; i < G.degree(v); i++) {
            GraphEdge f = adj[i];
            if (isCO(v, f)) co = true;
        }
        if (!co) return;

        GraphNode[] V = new GraphNode[G.numberOfNodes() + 1];
        GraphEdge[] E = new GraphEdge[G.numberOfEdges() + 1];
        ReactantGraph r = dup(V, E);
        r.delBranch(V[G.index(v)], E[G.index(e)]);
        L.addLast(r.toMOLformat("Decarboxy"));
    }

    /**
     * The first entry is the unchanged molecule titled orig. Every atom is then paired with each
     * of its bonds, so each bond is tried from both of its atoms and each reaction gets both
     * orientations.
     */
    public void showPanel() {
        LinkedList<MOLformat> L = new LinkedList<MOLformat>();
        L.addLast(toMOLformat("orig"));
        for (GraphNode v = G.firstNode(); v != null; v = G.succNode(v)) {
            GraphEdge[] adj = G.adjEdges(v);
            for (int i = 0; i < G.degree(v); i++) {
                GraphEdge e = adj[i];
                applyDehydrogenation(v, e, L);
                applyHydrogenation(v, e, L);
                applyPeroxydation(v, e, L);
                applyPhosphorylation(v, e, L);
                applyDecarboxylation(v, e, L);
                applyMethylation(v, e, L);
            }
        }
    }

    // build the GPL structures with various substituents:
    // here are specific mol files from different categories of GPLs.
    //

    public static String[][] GPL_R1_pattern = {
            {"20:3", "DFA0197", "(8,11,14)-Eicosatrienoic acid"},
            {"20:3", "DFA0198", "(11,14,17)-Eicosatrienoic acid"},
            {"20:4", "DFA0212", "(4,8,12,16)-Eicosatetraenoic acid"},
            {"20:4", "DFA0214", "(6,10,14,18)-Eicosatetraenoic acid"},
            {"20:4", "DFA0215", "8,11, 14, 17-Eicosatetraenoic acid"},
            {"20:5", "DFA0219", "(4,8,12,15,18)-Eicosapentaenoic acid"},
            {"22:1", "DFA0128", "cis-13-Docosenoic acid"},
            {"22:2", "DFA0171", "(13,16)-Docosadienoic acid"},
            {"22:3", "DFA0201", "(8,11,14)-Docosatriennoic acid"},
            {"22:4", "DFA0217", "(7,10,13,16)-Docosatetraenoic acid"},
            {"22:4", "DFA0218", "(8,12,16,19)-Docosatetraenoic acid"},
            {"22:5", "DFA0221", "(4,7,10,13,16)-Docosapentaenoic acid"},
            {"22:5", "DFA0222", "(4,8,12,15,19)-Docosapentaenoic acid"}
    };

    /**
     * Columns in each pattern row: short chain notation used in the abbreviation and file name,
     * base name of the MOL file read by prepareMOLchains, and a full name whose last seven
     * characters generateGPLname cuts off. The lyso row keeps its name whole in generateGPLname.
     */
    public static String[][] GPL_R2_pattern = {
            {"lyso", "", "lyso"},
            {"12:0", "DFA0012", "Dodecanoic acid"},
            {"14:0", "DFA0014", "Tetradecanoic acid"},
            {"14:1", "DFA0090", "9-Tetradecenoic acid"},
            {"16:0", "DFA0016", "Hexadecanoic acid"},
            {"16:1", "DFA0095", "9-Hexadecenoic acid"},
            {"18:0", "DFA0018", "Octadecanoic acid"},
            {"18:1", "DFA0111", "9-Octadecenoic acid"},
            {"18:2", "DFA0159", "(9,12)-Octadecadienoic acid"},
            {"18:3", "DFA0191", "(9,12,15)-Octadecatrienoic acid"},
            {"20:0", "DFA0020", "Eicosanoic acid"},
            {"20:1", "DFA0123", "9-Eicosenoic acid"},
            {"20:2", "DFA0169", "(11,14)-Eicosadienoic acid"},
            {"20:3", "DFA0196", "(5,8,11)-Eicosatrienoic acid"},
            {"20:4", "DFA0213", "(5,8,11,14)-Eicosatetraenoic acid"},
            {"20:5", "DFA0220", "(5,8,11,14,17)-Eicosapentaenoic acid"},
            {"22:0", "DFA0022", "Docosanoic acid"},
            {"22:1", "DFA0127", "11-Docosenoic acid"},
            {"22:2", "DFA0170", "(5,13)-Docosadienoic acid"},
            {"22:3", "DFA0200", "(7,10,13)-Docosatrienoic acid"},
            {"22:4", "DFA0217", "(7,10,13,16)-Docosatetraenoic acid"},
            {"22:5", "DFA0223", "(7,10,13,16,19)-Docosapentaenoic acid"},
            {"22:6", "DFA0224", "(4,7,10,13,16,19)-Docosahexaenoic acid"},
            {"24:0", "DFA0024", "Tetracosanoic acid"},
            {"24:1", "DFA0131", "15-Tetracosenoic acid"}

    };

    /**
     * Same column layout as the chain patterns. The MOL files are read from ../mol/, and
     * connectTwoChains needs atoms labeled R1 and R2 in them as attachment points.
     */
    public static String[][] GPL_H_pattern = {
            {"PE", "C00350", "phosphatidyl-ethanolamine"},
            {"PG", "C00344", "phosphatidyl-glycerol"},
            {"PC", "C00157", "phosphatidyl-choline"},
            {"PS", "C02737", "phosphatidyl-serine"},
            {"PI", "C00626", "phosphatidyl-inositol"}
    };

    public static MOLformat[] GPL_R1_mols = null;
    public static MOLformat[] GPL_R2_mols = null;
    public static MOLformat[] GPL_H_mols = null;
    public static int[] GPL_R1_carboxy = null;
    public static int[] GPL_R2_carboxy = null;
    public static int[] GPL_H_hydroxyl = null;

    /**
     * Builds each path as prefix + column 1 + .mol. A file that fails to read prints a message,
     * and its slot keeps the MOLformat created just before the read, so no slot is left null.
     */
    public static MOLformat[] prepareMOLchains(String prefix, String[][] names) {
        MOLformat[] mols = new MOLformat[names.length];
        for (int i = 0; i < names.length; i++) {
            try {
                mols[i] = new MOLformat();
                mols[i].read(new BufferedReader(new FileReader(new File(prefix + names[i][1] + ".mol"))));
            } catch (Exception e) {
                System.out.println("no molecule " + prefix + names[i][1] + " found.");
            }
        }
        return mols;
    }

    /**
     * Reads both chains into their own graphs and trims each with getCarboxylTerminal, using
     * connectionR1 and connectionR2 as the type. Then, in each of two passes, it takes the first
     * placeholder atom in the body. Example: body -O-C(=O)-R1 with a type 1 chain. The carbon next
     * to R1 loses its single-bonded O, that carbon side with R1 is dropped, and the chain's
     * carbonyl carbon is bonded to the kept O, giving -O-C(=O)-chain. Since the first pass drops
     * its placeholder, the second pass reaches the other one.
     */
    public static MOLformat connectTwoChains(MOLformat body, MOLformat R1, MOLformat R2, int connectionR1, int connectionR2) {
        ReactantGraph gR1 = new ReactantGraph();
        gR1.read(R1);
        GraphNode carbR1 = gR1.getCarboxylTerminal(connectionR1);
        ReactantGraph gR2 = new ReactantGraph();
        gR2.read(R2);
        GraphNode carbR2 = gR2.getCarboxylTerminal(connectionR2);

        ReactantGraph gBody = new ReactantGraph();
        gBody.read(body);
        for (int r = 0; r < 2; r++) {
            GraphNode gn = gBody.G.firstNode();
            while (gn != null) {
                String type = nodeType(gn);
                if (type.startsWith("R1") || type.startsWith("R2")) { // place where substitution must be done
                    GraphEdge[] adj = gBody.G.adjEdges(gn);
                    // The placeholder's first bond is taken to lead to the carbon that carries the
                    // ester oxygen.
                    GraphNode carboxyl = gBody.G.opposite(adj[0], gn);
                    // detach the first singly bonded O and drop the rest of that branch
                    adj = gBody.G.adjEdges(carboxyl);
                    for (int i = 0; i < adj.length; i++) {
                        GraphNode o = gBody.G.opposite(adj[i], carboxyl);
                        if (nodeType(o).equals("O") && bondType(adj[i]) == SINGLE) {
                            gBody.G.removeEdge(adj[i]);
                            gBody.G.removeConnected(carboxyl);
                            carboxyl = o;
                            break;
                        }
                    }
                    // When a chain has no free carbon, the placeholder side is still cut but
                    // nothing is attached to the kept oxygen.
                    if (type.startsWith("R1") && carbR1 != null) {
                        gBody.G.addGraph(gR1.G);
                        // Chain atoms bring their charge codes, so toMOLformat writes them for the
                        // merged molecule.
                        gBody.charge.putAll(gR1.charge);
                        GraphEdge e = gBody.G.newEdge(carbR1, carboxyl);
                        ((EdgeData) e.inf()).label = new Integer(SINGLE); // single bond
                    } else if (type.startsWith("R2") && carbR2 != null) {
                        gBody.G.addGraph(gR2.G);
                        gBody.charge.putAll(gR2.charge);
                        GraphEdge e = gBody.G.newEdge(carbR2, carboxyl);
                        ((EdgeData) e.inf()).label = new Integer(SINGLE); // single bond
                    }
                    break;
                }
                gn = gBody.G.succNode(gn);
            }
        }
        return gBody.toMOLformat("");
    }

    /**
     * Cuts seven characters from each chain name and builds "1-…yl-2-…yl-head". Example:
     * "Hexadecanoic acid" becomes "Hexadecano", which gives "1-Hexadecanoyl-2-…". The lyso R2 name
     * stays whole, and type1 and type2 do not change the name.
     */
    public static String generateGPLname(String headGroup, String R1name, String R2name, int type1, int type2) {
        String R1 = R1name.substring(0, R1name.length() - 7);
        String R2 = R2name.equals("lyso") ? R2name : R2name.substring(0, R2name.length() - 7);
        return "1-" + R1 + "yl-2-" + R2 + "yl-" + headGroup;
    }

    /**
     * Adds a prefix only for the pairs (2, 1) and (2, 3). Colons become underscores so the result
     * can serve as a file name. Example: PC with 20:3 and 16:0 gives PC20_3-16_0.
     */
    public static String generateGPLabbrev(String headGroup, String R1name, String R2name, int type1, int type2) {
        String prefix = "";
        if (type1 == 2 && type2 == 1) prefix = "alkylacyl";
        if (type1 == 2 && type2 == 3) prefix = "alkylalkenyl";
        String ret = headGroup + prefix + R1name + "-" + R2name;
        ret = ret.replace(':', '_');
        return ret;
    }

    /**
     * Tries every head group, R1 chain and R2 chain, which is 5 × 13 × 25 = 1625 combinations,
     * always with both types 1, so both chains join as acyl groups. For each one it writes a .mol
     * file, prints abbreviation, formula, mass and name separated by tabs, and saves a rendered
     * jpg. An exception in one combination prints its trace and the loop moves on. R1 rows that
     * share column 0, such as the two 20:3 rows, give the same abbreviation, so the later files
     * overwrite the earlier ones.
     */
    public static void generateGPL(String outputDir) {
        // load the chemical sub-structures ...
        MOLformat[] R1mol = prepareMOLchains("../DFA/", GPL_R1_pattern);
        MOLformat[] R2mol = prepareMOLchains("../DFA/", GPL_R2_pattern);
        MOLformat[] body = prepareMOLchains("../mol/", GPL_H_pattern);
        for (int i = 0; i < body.length; i++) {
            for (int j = 0; j < R1mol.length; j++) {
                for (int k = 0; k < R2mol.length; k++) {
                    int type1 = 1;
                    int type2 = 1;
                    MOLformat mf = connectTwoChains(body[i], R1mol[j], R2mol[k], type1, type2);
                    String name = generateGPLname(GPL_H_pattern[i][2], GPL_R1_pattern[j][2], GPL_R2_pattern[k][2], type1, type2);
                    String abbrev = generateGPLabbrev(GPL_H_pattern[i][0], GPL_R1_pattern[j][0], GPL_R2_pattern[k][0], type1, type2);
                    try {
                        FileOutputStream fos = new FileOutputStream(new File(outputDir + "/" + abbrev + ".mol"));
                        mf.write(fos);
                        fos.close();
                        Reactant r = new Reactant(abbrev, mf);
                        String formula = r.toFormula(0);
                        double mass = MolMass.molecularMass(formula, true);
                        System.out.println(abbrev + "\t" + formula + "\t" + mass + "\t" + name);
                        DataRepository.Base d = new DataRepository.MolData(-1L, name, name, mf);
                        View.PreviewFrame F = new View.PreviewFrame();
                        F.read(d);
                        F.pack();
                        F.getCanvas().save(outputDir + "/" + abbrev + ".jpg", "jpg");
                        F.dispose();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Writes into a directory named test relative to the working directory. If it does not exist,
     * every file write throws and the catch in generateGPL reports it.
     */
    public static void main(String[] args) {
        generateGPL("test");
    }
}
