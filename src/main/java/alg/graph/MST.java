/*
 * Computes a minimum spanning forest with Kruskal's method: edges are sorted by their data, each
 * node starts in its own union-find set, and an edge is kept only when it joins two different
 * sets. Rejected edges are nulled in the sorted array, and a second pass packs the kept ones into
 * the result in ascending order.
 */
package alg.graph;

import alg.set.UnionFind;

import java.util.Arrays;
import java.util.Comparator;

public class MST {
  static class GraphCompare implements Comparator {
    /**
     * Compares the edges' data, which orders by label, so every edge label must be Comparable with
     * the others.
     */
    public int compare( Object x, Object y ) {
      return( ((ListEntry)x).inf().compareTo(((ListEntry)y).inf()) );
    }
  }
  
  public static GraphEdge[] Kruskal( Graph G ) {
    GraphEdge[] E = G.allEdges();
    Arrays.sort( E, new GraphCompare() );
    UnionFind UF = new UnionFind();
    for( GraphNode v = G.firstNode(); v != null; v = G.succNode(v) )
      UF.makeSet( v );
    GraphEdge[] ret;
    int edgeSize = 0;
    for( int i = 0; i < E.length; i++ ) {
      GraphNode s = G.source( E[i] );
      GraphNode t = G.target( E[i] );
      if( UF.inSameSet( s, t ) ) {
        E[i] = null;
      } else {
        UF.union( s, t );
        edgeSize++;
      }
    }
    // Sized to the count of kept edges: a connected graph with n nodes gives n-1.
    ret = new GraphEdge[edgeSize];
    edgeSize = 0;
    for( int i = 0; i < E.length; i++ ) {
      if( E[i] != null ) ret[edgeSize++] = E[i];
    }
    return( ret );
  }
}
