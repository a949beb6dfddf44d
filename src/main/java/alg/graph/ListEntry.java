package alg.graph;

import java.io.Serializable;

/**
 * A link of the ListRep doubly linked list, holding one GraphData value and its neighbour links;
 * GraphNode and GraphEdge extend it to carry their data.
 */
public class ListEntry implements Serializable, Cloneable {
  protected  GraphData        data;
  protected  ListEntry        pred = null;
  protected  ListEntry        succ = null;
  
  protected ListEntry() {}
  public void assign( GraphData o ) { data = o; }
  public GraphData inf() { return( data ); }
}
