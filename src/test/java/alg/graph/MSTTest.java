/*
 * Exercises Graph and MST.Kruskal in three scenarios: a minimum spanning tree over labelled edges,
 * removing a connected component before adding new nodes and edges, and copying, writing, reading,
 * hiding and restoring an undirected graph.
 */
package alg.graph;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MSTTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void kruskalKeepsCheapestEdgesWithoutCycles() {
    Graph G = new Graph();
    GraphNode[] v = new GraphNode[4];
    for (int i = 0; i < 4; i++) v[i] = G.newNode();
    // Each row is source, target and label; taking labels in ascending order, 1 and 2 join nodes
    // 0, 1 and 2, 3 would close a cycle, 4 reaches node 3 and 5 then closes a cycle, hence 1, 2,
    // 4.
    int[][] edges = {{0, 1, 1}, {1, 2, 2}, {0, 2, 3}, {2, 3, 4}, {1, 3, 5}};
    for (int[] e : edges) G.newEdge(v[e[0]], v[e[1]], new EdgeData(e[2]));
    GraphEdge[] T = MST.Kruskal(G);
    assertEquals(3, T.length);
    assertEquals(1, ((EdgeData)T[0].inf()).label);
    assertEquals(2, ((EdgeData)T[1].inf()).label);
    assertEquals(4, ((EdgeData)T[2].inf()).label);
  }

  @Test
  public void removedComponentMakesWayForNewNodesAndEdges() {
    Graph G = new Graph();
    GraphNode[] v = new GraphNode[5];
    for (int i = 0; i < 5; i++) v[i] = G.newNode(new NodeData("n" + i));
    G.newEdge(v[0], v[1], new EdgeData(1));
    G.newEdge(v[0], v[2], new EdgeData(2));
    G.newEdge(v[1], v[2], new EdgeData(3));
    G.newEdge(v[3], v[4], new EdgeData(4));
    // v[2] has only in-edges, and v[0] is reached from both v[2] and v[1]
    G.removeConnected(v[2]);
    // Only v[3], v[4] and their edge remain; the triangle v[0], v[1], v[2] goes with its three
    // edges.
    assertEquals(2, G.numberOfNodes());
    assertEquals(1, G.numberOfEdges());
    GraphNode w = G.newNode(new NodeData("w"));
    assertEquals("w", ((NodeData)w.inf()).label);
    G.newEdge(v[4], w, new EdgeData(0));
    // The tree over v[3], v[4] and w needs both remaining edges, the 0-labelled one first.
    GraphEdge[] T = MST.Kruskal(G);
    assertEquals(2, T.length);
    assertEquals(0, ((EdgeData)T[0].inf()).label);
  }

  @Test
  public void copiesSavedFilesAndRestoredNodesKeepTheEdges() {
    Graph G = new Graph();
    G.makeUndirected();
    GraphNode[] v = new GraphNode[3];
    for (int i = 0; i < 3; i++) v[i] = G.newNode(new NodeData("n" + i));
    GraphEdge h = G.newEdge(v[0], v[1], new EdgeData("5"));
    G.newEdge(v[1], v[2], new EdgeData("6"));
    Graph D = G.dup();
    assertEquals(2, D.degree(D.succNode(D.firstNode())));

    // The hidden edge is left out of the written file, so reading it back gives three nodes and
    // only the v[1]-v[2] edge.
    G.hideEdge(h);
    String f = new File(tmp.getRoot(), "g.txt").getPath();
    G.writeGraph(f);
    Graph R = new Graph();
    R.readGraph(f);
    assertEquals(3, R.numberOfNodes());
    assertEquals(1, R.numberOfEdges());

    G.hideNode(v[1]);
    G.restoreNode(v[1]);
    // Restoring v[1] brings back both its edges, including h that was hidden before, so the count
    // is 2 again.
    assertEquals(2, G.numberOfEdges());
  }
}
