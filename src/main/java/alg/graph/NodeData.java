/*
 * Node payload whose label is any object, printed through its toString and read as a single token.
 */
package alg.graph;

import java.util.StringTokenizer;

public class NodeData extends GraphData {
  public NodeData() { }
  public NodeData( Object o ) {
    label = o;
  }
  public String toString() {
    return( label.toString() ); 
  }
  public void read_data( StringTokenizer st ) {
    // With no token left, the current label is kept.
    if( st.hasMoreTokens() ) {
      label = st.nextToken();
    }
  }
   public NodeData dup() {
    // Shallow copy: the new payload shares the same label object.
    NodeData n = new NodeData();
    n.label = label;
    return n;
  }
}
