/*
 * A directed edge from source to target that sits in two doubly linked adjacency lists at once:
 * slot 0 of the succ/pred arrays links it within a node's incoming-edge list and slot 1 within a
 * node's outgoing-edge list, with GraphNode maintaining those links.
 */
package alg.graph;

import java.io.Serializable;

public class GraphEdge extends ListEntry implements Serializable, Comparable {
  protected     int                e_id = 0;
  protected     Graph              owner = null;
  protected     GraphEdge          succ_inout_edge[] = new GraphEdge[2];
  protected     GraphEdge          pred_inout_edge[] = new GraphEdge[2];
  protected     GraphNode          source = null;
  protected     GraphNode          target = null;
  
  public int compareTo( Object o ) {
    // Orders edges by id; ids 3 and 7 give 3 - 7 = -4, so the lower id sorts first.
    int x = ((GraphEdge)o).e_id;
    return( e_id - x );
  }
  public String toString() {
    return( "Edge "+e_id+" ("+data+")" );
  }
  private void  init( GraphNode v, GraphNode w, EdgeData ed ) {
      source = v; target = w; data = ed;
  }
  /**
   * Without explicit data the edge gets a fresh EdgeData.
   */
  public GraphEdge( GraphNode v, GraphNode w )           { init( v, w, new EdgeData() ); }
  public GraphEdge( GraphNode v, GraphNode w, EdgeData ed ) { init( v, w, ed ); }
   
  protected  GraphEdge	succ_in_edge()	{ return( succ_inout_edge[0] ); }
  protected  GraphEdge	succ_out_edge()	{ return( succ_inout_edge[1] ); }
  protected  GraphEdge	pred_in_edge()	{ return( pred_inout_edge[0] ); }
  protected  GraphEdge	pred_out_edge()	{ return( pred_inout_edge[1] ); }
  protected  boolean 	isHidden() {
    // A negative id marks the edge as hidden; ids of 0 and up count as visible.
    if( e_id < 0 ) return( true );
    return( false );
  }
}
