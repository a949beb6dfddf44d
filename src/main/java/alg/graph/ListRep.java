/*
 * Doubly linked list core that links caller-supplied ListEntry objects through their pred and succ
 * fields while tracking head, tail and size. The mutators keep head.pred and tail.succ null and
 * size equal to the number of linked entries. Since the links are stored in the entries, an entry
 * can be in only one ListRep at a time.
 */
package alg.graph;

import java.io.Serializable;

class ListRep implements Serializable, Cloneable {
  protected ListEntry listHead = null;
  protected ListEntry listTail = null;
  protected int listSize = 0;
  
  protected ListRep() { }
  /**
   * Detaches and returns the first entry, or null on an empty list; when the last entry leaves,
   * the tail is cleared too.
   */
  protected ListEntry pop_front() {
    ListEntry x = listHead;
    if( x != null ) {
      ListEntry y = x.succ;
      listHead = y;
      if( y != null ) y.pred = null;
      else listTail = null;
      x.succ = null;
      listSize -= 1;
    }
    return( x );
  }

  protected ListEntry pop_back() {
    ListEntry x = listTail;
    if( x != null ) {
      ListEntry y = x.pred;
      listTail = y;
      if( y != null ) y.succ = null;
      else listHead = null;
      x.pred = null;
      listSize -= 1;
    }
    return( x );
  }

  /**
   * x.pred is left as it is, so x must arrive with no predecessor, as after remove or a pop.
   */
  protected void push( ListEntry x ) {
    if( listSize > 0 ) listHead.pred = x;
    else listTail = x;
    x.succ = listHead; listHead = x;
    listSize += 1;	
  }

  /**
   * Likewise x.succ is left untouched, so x must arrive with no successor.
   */
  protected void append( ListEntry x ) {
    if( listSize > 0 ) listTail.succ = x;
    else listHead = x;
    x.pred = listTail; listTail = x;
    listSize += 1;
  }
  
  /**
   * x must be in this list; the size drops without a check. Removing the head or tail moves that
   * end to the neighbour.
   */
  protected void remove( ListEntry x ) {
    ListEntry x_succ = x.succ;
    ListEntry x_pred = x.pred;
    if( x_succ != null ) {
      x_succ.pred = x_pred;
      x.succ = null;
    } else { listTail = x_pred; }
    if( x_pred != null ) {
      x_pred.succ = x_succ;
      x.pred = null;
    }
    else { listHead = x_succ; }
    listSize -= 1;
  }
  
  /**
   * true links x after y and false links it before y; y must be in this list. When y is the tail
   * or head, that end of the list moves to x.
   */
  protected void insert( ListEntry x, ListEntry y, boolean bef_or_after ) {
    if( bef_or_after ) {  // insert the new item x after y
      ListEntry y_succ = y.succ;
      y.succ = x;
      x.pred = y;
      if( y_succ != null ) { 
        y_succ.pred = x; x.succ = y_succ; 
      }
      else { x.succ = null; listTail = x; }
    } else {	      // (bef_or_after == false), insert x before y
      ListEntry y_pred = y.pred;
      y.pred = x; x.succ=y;
      if( y_pred != null ) { 
       y_pred.succ=x; x.pred = y_pred; 
      }
      else { listHead = x; x.pred = null; }
    }
    listSize += 1;
  }
  
  protected void insert( ListEntry x, ListEntry y ) {
    insert( x, y, false );  // insert before y
  }
  
  /**
   * Non-negative i counts from the head (0 is first) and negative i from the tail (-1 is last),
   * walking one link per step. Example: with 3 entries, nth(-3) starts at the tail and steps back
   * twice to the head, while nth(3) and nth(-4) return null.
   */
  protected ListEntry nth( int i ) {
    if( i >= 0 ) {
      if( i >= listSize ) return( null );
      ListEntry ret = listHead;
      while( i-- > 0 ) ret = Succ( ret );
      return( ret );
    } else if( i < 0 ) {
      if( -1*i > listSize ) return( null );
      ListEntry ret = listTail;
      while( ++i < 0 ) ret = Pred( ret );
      return( ret );
    }
    return( null );
  }
  
  public  ListEntry head() { return( listHead ); }
  public  ListEntry tail() { return( listTail ); }
  public  ListEntry Pred( ListEntry e ) {  return( e.pred ); }
  public  ListEntry Succ( ListEntry e ) {  return( e.succ ); }
  
  /**
   * Treats the list as a ring: the head's predecessor is the tail and the tail's successor is the
   * head.
   */
  public  ListEntry Cyclic_pred( ListEntry e ) {
    return( e == listHead ? listTail : e.pred );
  }
  
  public  ListEntry Cyclic_succ( ListEntry e ) {
    return( e == listTail ? listHead : e.succ );
  }
  
  /**
   * remove clears e's links first, which push and append rely on.
   */
  public  void  Move_to_front( ListEntry e ) {
    remove( e );
    push( e );
  }
  
  public  void  Move_to_back( ListEntry e )
  { remove(e);  append(e); }

  /**
   * true moves the tail to the front and false moves the head to the back; with zero or one
   * entries head equals tail and nothing changes. Example: a,b,c rotated with true becomes c,a,b.
   */
  public  void  Rotate( boolean for_or_rev ) {  // rotate a cyclic list
    if( listHead == listTail ) return;
    if( for_or_rev ) {// cyclic next
      ListEntry y=listTail;
      y.pred.succ = null; y.succ = listHead;
      y.pred = null; listHead.pred = y;
      listHead = y;
    } else {          // cyclic pred
      ListEntry x=listHead;
      x.succ.pred = null; listHead = listHead.succ;
      x.succ = null; x.pred = listTail; listTail.succ = x;
      listTail = x;
    }
  }
  
  public  void  Rotate() { Rotate( false ); }

  public  void  Reverse() {
    ListEntry x = listHead;
    ListEntry tmp = null;
    // Swaps each entry's links; after the swap x.pred holds the old successor, so the walk still
    // goes forward.
    while( x != null ) {
      tmp = x.pred;
      x.pred = x.succ;
      x.succ = tmp;
      x = x.pred;
    }
    tmp = listHead;
    listHead = listTail;
    listTail = tmp;
  }

  /**
   * Links all of l's entries after this list's tail in constant time and then empties l, so those
   * entries now belong to this list only.
   */
  public  void  concat( ListRep l ) {  // concatenate list l to the end of this list 
    if( l.listSize == 0 ) return;
    if( listSize > 0 ) listTail.succ = l.listHead; 
    else listHead = l.listHead;
    l.listHead.pred = listTail;
    listTail = l.listTail;
    listSize += l.listSize;
    l.clear();
  }

  /**
   * Drops the head and tail references and zeroes the size without unlinking the entries.
   */
  public  void  clear() {
    listHead = null; listTail = null; listSize = 0;
  }

  public  int  size() { return( listSize ); }
  public boolean empty() { return( listSize == 0 ); }
}
