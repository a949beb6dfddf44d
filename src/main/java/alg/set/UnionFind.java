/*
 * Answers whether two graph nodes lie in the same set after a series of union calls. Each set is
 * stored as a tree in the parent map, with its root as its own parent. rank bounds the height of
 * each tree.
 */
package alg.set;

import alg.graph.GraphNode;

import java.util.HashMap;

/**
 * Disjoint-set forest over graph nodes, with union by rank and path compression. Every node
 * must have been given to makeSet first.
 */
public class UnionFind {
  private HashMap<GraphNode,GraphNode> parent = new HashMap<GraphNode,GraphNode>();
  private HashMap<GraphNode,Integer> rank = new HashMap<GraphNode,Integer>();

  public void makeSet( GraphNode v ) {
    parent.put( v, v );
    rank.put( v, 0 );
  }

  private GraphNode find( GraphNode v ) {
    GraphNode p = parent.get( v );
    if( p != v ) {
      // Every node on the path is repointed straight at the root, which shortens later finds.
      p = find( p );
      parent.put( v, p );
    }
    return( p );
  }

  public void union( GraphNode v, GraphNode w ) {
    GraphNode x = find( v );
    GraphNode y = find( w );
    if( x == y ) return;
    int rx = rank.get( x );
    int ry = rank.get( y );
    // The lower-ranked root goes under the higher one. Only equal ranks raise the rank, for
    // example two roots of rank 1 give one root of rank 2.
    if( rx < ry ) parent.put( x, y );
    else {
      parent.put( y, x );
      if( rx == ry ) rank.put( x, rx + 1 );
    }
  }

  public boolean inSameSet( GraphNode v, GraphNode w ) {
    return( find( v ) == find( w ) );
  }
}
