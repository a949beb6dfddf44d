package alg.graph;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import map.AtomMap;
import map.MappingDB;
import map.SymmetryDB;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Loads a three-part map text (maps, then reactions, then symmetries) into MappingDB and
 * SymmetryDB from one reader, and builds a graph of the carbon maps with toGraph before every
 * test. The tests check the databases and the graph's shape, routes that Shtp finds in order of
 * length, distances from shortestPaths when queued keys drop, rebuilding after a hide, and a
 * forward search from one source.
 */
public class ShtpTest {
  // A-B-D and A-C-E-D lead from A to D; D->A is one-way; A-F maps nitrogen only.
  private static final String MAPS =
      "<A:B:0>\nA B 0 2 1\n0 0 ; 1 1 ; \n"
    + "<B:D:0>\nB D 0 2 1\n0 0 ; 1 1 ; \n"
    + "<A:C:0>\nA C 0 2 1\n0 0 ; 1 1 ; \n"
    + "<C:E:0>\nC E 0 2 1\n0 0 ; 1 1 ; \n"
    + "<D:E:0>\nD E 0 2 2\n0 0 ; 1 1 ; \n"
    + "<A:D:0>\nA D 0 2 2\n0 0 ; 1 1 ; \n"
    + "<A:F:0>\nA F 0 2 1\n0 0 7 ; 1 1 7 ; \n"
    + "///\n"
    + "EC 1.1.1.1: A = B\n<A:B:0>\n"
    + "EC 2.2.2.2: B = D\n<B:D:0>\n"
    + "///\n"
    + "B 2 0 1 ; 1 0 ; \n"
    + "E 2 0 1 ; 1 0 ; \n"
    + "///\n";

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private MappingDB mpDB = new MappingDB();
  private SymmetryDB syDB = new SymmetryDB();
  private Graph G = new Graph();
  private HashMap<String,GraphNode> IDtoNode = new HashMap<String,GraphNode>();
  private HashMap<AtomMap,GraphEdge[]> MaptoEdge = new HashMap<AtomMap,GraphEdge[]>();
  /**
   * Count returned by toGraph; it must equal all seven maps read, F's included, though F's map
   * adds no edge.
   */
  private short mapCount;

  @Before
  public void load() throws Exception {
    File f = tmp.newFile("map.txt");
    Files.write(f.toPath(), MAPS.getBytes("UTF-8"));
    // as AbstractDoc.makeMap and resetGraph do
    BufferedReader br = Files.newBufferedReader(f.toPath());
    // Order matters: both read from one reader, and syDB continues where mpDB stopped, which is
    // past the reaction section, since getLabels finds the EC lines.
    mpDB.read(br);
    syDB.read(br);
    br.close();
    mapCount = mpDB.toGraph(G, IDtoNode, MaptoEdge, (short)6);
  }

  /**
   * Needs a non-empty list of edges running head to tail; it gives the first source and then each
   * target, e.g. A B D.
   */
  private String route(List<GraphEdge> L) {
    StringBuffer sb = new StringBuffer((String)((NodeData)G.source(L.get(0)).inf()).label);
    for (GraphEdge e : L) sb.append(" ").append(((NodeData)G.target(e).inf()).label);
    return sb.toString();
  }

  @Test
  public void readsMapsAndBuildsCarbonGraph() {
    assertEquals(7, mpDB.size());
    assertEquals("<B:D:0>", mpDB.getLabels("EC 2.2.2.2: B = D"));
    assertArrayEquals(new short[] {1, 0}, syDB.get("B"));
    assertEquals(7, mapCount);
    // Five nodes, because F, whose map pairs nitrogen atoms only, gets no node; six edges, one for
    // each remaining map.
    assertEquals(5, G.numberOfNodes());
    assertEquals(6, G.numberOfEdges());
    assertNull(IDtoNode.get("F"));
    GraphEdge[] ab = MaptoEdge.get(mpDB.get("<A:B:0>"));
    GraphEdge[] ad = MaptoEdge.get(mpDB.get("<A:D:0>"));
    assertSame(IDtoNode.get("A"), G.source(ab[0]));
    // The A:D map yields a single edge from D to A and an empty second slot, unlike ab[0], which
    // leaves A.
    assertSame(IDtoNode.get("D"), G.source(ad[0]));
    assertSame(IDtoNode.get("A"), G.target(ad[0]));
    assertNull(ad[1]);
  }

  @Test
  public void pathsComeShortestFirstAlongMapDirections() {
    Shtp sp = new Shtp();
    assertTrue(sp.init(G, IDtoNode.get("A"), IDtoNode.get("D"), syDB, (short)6, null, null));
    List<GraphEdge> L = new ArrayList<GraphEdge>();
    // 20 for two edges and 30 for three, so 10 per edge here; each call puts the next shortest
    // route into L.
    assertEquals(20, sp.findConditionalMin(L));
    assertEquals("A B D", route(L));
    assertEquals(30, sp.findConditionalMin(L));
    assertEquals("A C E D", route(L));
    // The third call finds no further route and leaves L empty.
    sp.findConditionalMin(L);
    assertTrue(L.isEmpty());
  }

  @Test
  public void shortestPathsLowersQueuedKeys() {
    // s reaches v[i] at 101+i, then at 9-i through a, after the heap has linked the v[] into a tree
    Graph H = new Graph();
    GraphNode s = H.newNode(), a = H.newNode(), t = H.newNode();
    GraphNode[] v = new GraphNode[8];
    for (int i = 0; i < 8; i++) {
      // newEdge without data still carries an EdgeData, whose dist is set below.
      v[i] = H.newNode();
      ((EdgeData)H.newEdge(s, v[i]).inf()).dist = 101 + i;
      ((EdgeData)H.newEdge(a, v[i]).inf()).dist = 8 - i;
    }
    ((EdgeData)H.newEdge(s, a).inf()).dist = 1;
    ((EdgeData)H.newEdge(s, t).inf()).dist = 50;
    ((EdgeData)H.newEdge(v[7], t).inf()).dist = 1;
    // Through a, v[i] costs 1 + 8 - i = 9 - i, below the direct 101 + i, so every queued key must
    // drop; t costs 1 + 1 + 1 = 3 through a and v[7], beating the direct 50.
    int[] d = new Shtp().shortestPaths(H, s);
    assertEquals(1, d[H.index(a)]);
    for (int i = 0; i < 8; i++) assertEquals(9 - i, d[H.index(v[i])]);
    assertEquals(3, d[H.index(t)]);
  }

  @Test
  public void rebuildAfterHidingGivesSameGraph() {
    // Rebuilding while C is hidden must not add a second C or duplicate edges: after restoreAll
    // the counts equal the original 5 and 6.
    G.hideNode(IDtoNode.get("C"));
    mpDB.toGraph(G, IDtoNode, MaptoEdge, (short)6);
    G.restoreAll();
    assertEquals(5, G.numberOfNodes());
    assertEquals(6, G.numberOfEdges());
  }

  @Test
  public void forwardSearchRoutesFromTheSource() {
    Shtp sp = new Shtp();
    BitSet carbons = new BitSet();
    // Sets bits 0 and 1, as the end index is exclusive.
    carbons.set(0, 2);
    sp.init(G, IDtoNode.get("A"), carbons);
    sp.popPQMin(2);
    LinkedList<GraphEdge> L = new LinkedList<GraphEdge>();
    assertEquals(20, sp.nextBFSMin(L));
    String r = route(L);
    // Both two-edge routes from A have length 20, so either may be returned.
    assertTrue(r, r.equals("A B D") || r.equals("A C E"));
  }
}
