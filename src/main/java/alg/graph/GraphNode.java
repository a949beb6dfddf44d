/*
 * A graph vertex holding, for each direction, a doubly linked list of its adjacent edges and a
 * count of them: index 0 is incoming and index 1 is outgoing. The list links live in the edges
 * themselves, so an edge's slot for a given direction can belong to only one node's list at a
 * time. The add_ and del_ wrappers fix the direction, and a negative id marks the node hidden.
 */
package alg.graph;

import java.io.Serializable;

public class GraphNode extends ListEntry implements Serializable, Comparable {
  protected     int               v_id = 0;
  protected     Graph             owner = null;
  protected     GraphEdge         first_inout_edge[] = new GraphEdge[2];
  protected     GraphEdge         last_inout_edge[] = new GraphEdge[2];
  protected     int               inout_deg[] = new int[2];

  public int compareTo( Object o ) {
    int x = ((GraphNode)o).v_id;
    // Orders nodes by id, e.g. ids 2 and 5 give -3.
    return( v_id - x );
  }
  public String toString() {
    return( "Node "+v_id+" ("+data+")" );
  }

  /**
   * Appends e at the end of the chosen list in constant time; the first edge added becomes both
   * first and last. e should arrive with no successor link in that slot, as a new or removed edge
   * has.
   */
  private void		add_adj_edge( GraphEdge e, int in_out ) {
    GraphEdge		last = last_inout_edge[in_out];
    if( last == null ) {
      first_inout_edge[in_out] = e;
      last_inout_edge[in_out]  = e;
    }
    else {
      last.succ_inout_edge[in_out] = e;
      e.pred_inout_edge[in_out] = last;
      last_inout_edge[in_out] = e;
    }
    inout_deg[in_out] += 1;
  }

  /**
   * Splices e out by joining its neighbours; when e was the last or first edge, the list's end
   * pointer moves to the neighbour instead. e's links in that slot end up null, so it can be added
   * again. Precondition: e is in this node's list for that direction.
   */
  private void		del_adj_edge( GraphEdge e, int in_out ) {
    GraphEdge e_succ = e.succ_inout_edge[in_out];
    GraphEdge e_pred = e.pred_inout_edge[in_out];
    if( e_succ != null ) {
      e_succ.pred_inout_edge[in_out] = e_pred;
      e.succ_inout_edge[in_out] = null;
    }
    else last_inout_edge[in_out] = e_pred;
    if( e_pred != null ) {
      e_pred.succ_inout_edge[in_out] = e_succ;
      e.pred_inout_edge[in_out] = null;
    }
    else first_inout_edge[in_out] = e_succ;
    // Example: removing the only edge sets first and last to null and the degree from 1 to 0.
    inout_deg[in_out] -= 1;
  }

  public GraphNode()                                       { data = new NodeData();}
  public GraphNode( NodeData nd )                          { data = nd; }
  
  protected	void 	add_in_edge( GraphEdge e )           { add_adj_edge( e, 0); }
  protected	void 	add_out_edge( GraphEdge e ) 		{ add_adj_edge( e, 1); }
  protected	void 	del_in_edge( GraphEdge e )		{ del_adj_edge( e, 0); }
  protected	void 	del_out_edge( GraphEdge e ) 		{ del_adj_edge( e, 1 ); }
  protected	GraphEdge first_in_edge()			{ return( first_inout_edge[0] ); }
  protected	GraphEdge	first_out_edge()		{ return( first_inout_edge[1] ); }
  protected	int		indeg()				{ return( inout_deg[0] ); }
  protected	int		outdeg()			{ return( inout_deg[1] ); }
  protected	int		inoutdeg()			{ return( inout_deg[0]+inout_deg[1] ); }
  protected	boolean 	isHidden() {
    if( v_id < 0 ) return( true );
    return( false );
  }
}
