/*
 * Stores GraphData values in a doubly linked list by wrapping each value in a new ListEntry and
 * letting ListRep do the linking. The accessors return the stored value rather than the entry, so
 * on an empty list front, back and the pop methods throw on the null entry.
 */
package alg.graph;

import java.io.Serializable;

class LinkedList extends ListRep implements Serializable, Cloneable {
  public  GraphData front() { return( listHead.inf() ); }
  public  GraphData back() { return( listTail.inf() ); }
  public  GraphData popFront() { return( super.pop_front().inf() );	}
  public  GraphData popBack() { return( super.pop_back().inf() ); }
  
  public void push( GraphData o ) {
    ListEntry i = new ListEntry();
    i.assign( o );
    super.push( i );
  }

  public void append( GraphData o ) {
    ListEntry i = new ListEntry();
    i.assign( o );
    super.append( i );
  }

  public void insert( ListEntry x, GraphData o, boolean bef_or_after ) {
    ListEntry i = new ListEntry();
    i.assign( o );
    super.insert( i, x, bef_or_after );
  }

  public void insert( ListEntry x, GraphData o ) {
    ListEntry i = new ListEntry();
    i.assign( o );
    super.insert( i, x );   // insert before x
  }

  /**
   * Negative x counts from the back, -1 being the last value; an out-of-range x throws because nth
   * returns null.
   */
  public GraphData Nth( int x ) {
    ListEntry i = super.nth( x );
    return( i.inf( ));
  }
  /**
   * An out-of-range x likewise throws, when remove receives null.
   */
  public void del( int x) {
    ListEntry i = super.nth( x );
    super.remove( i );
  }  
}
