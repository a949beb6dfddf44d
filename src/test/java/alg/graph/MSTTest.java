package alg.graph;

import static org.junit.Assert.*;

import org.junit.Test;

public class MSTTest {
  @Test
  public void kruskalKeepsCheapestEdgesWithoutCycles() {
    Graph G = new Graph();
    GraphNode[] v = new GraphNode[4];
    for (int i = 0; i < 4; i++) v[i] = G.newNode();
    int[][] edges = {{0, 1, 1}, {1, 2, 2}, {0, 2, 3}, {2, 3, 4}, {1, 3, 5}};
    for (int[] e : edges) G.newEdge(v[e[0]], v[e[1]], new EdgeData(e[2]));
    GraphEdge[] T = MST.Kruskal(G);
    assertEquals(3, T.length);
    assertEquals(1, ((EdgeData)T[0].inf()).label);
    assertEquals(2, ((EdgeData)T[1].inf()).label);
    assertEquals(4, ((EdgeData)T[2].inf()).label);
  }
}
