/*
 * Stores one Object per node slot of a graph, reached through an index array that maps a slot
 * position to a storage position; a node with id k uses slot k-1, so node ids are taken to start
 * at 1.
 */
package alg.graph;

public class GraphArray {
  Graph   owner = null;
  Object  array[] = null;
  int     index[] = null;
  
  public GraphArray( Graph g, int size ) {
    owner = g;
    array = new Object[ size ];
    index = new int[ size ];
    // Starts as the identity mapping, so slot i reads array[i] until the index is rearranged.
    for( int i = 0; i < size; i++ ) index[i] = i;
  }
  
  public int size() { return( array == null ? 0 : array.length ); }
  public  Object	get( int i ) { return( array[ index[i] ] ); }
  public  Object	get( GraphNode v ) { 
    if( v.owner != owner ) System.err.println("Error: different owner (NodeArray)"); 
    return( array[ index[ v.v_id-1 ] ] ); 
  }
  public  Object	put( GraphNode v, Object val ) {
    if( v.owner != owner ) System.err.println("Error: different owner (NodeArray)");
    array[ index[ v.v_id-1 ] ] = val;
    return( val );
  }
  public void sort() {
    qSort( 0, array.length );
  }
  void qSort(int l, int r) {
  }
}
