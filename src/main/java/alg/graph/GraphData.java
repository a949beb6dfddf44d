/*
 * Base for node and edge payloads whose ordering, equality and hash all come from the label, so
 * two payloads with equal labels behave alike in sorts and hash tables.
 */
package alg.graph;

public abstract class GraphData implements Comparable {
  protected  int                id = 0;
  public     Object           label = null;  
  
  public int compareTo( Object x ) {
    // Requires the label to be Comparable; a null label throws here.
    return( ((Comparable)label).compareTo( ((GraphData)x).label ) );
  }
  public boolean equals( Object o ) {
    GraphData gd = (GraphData) o;
    return( label.equals(gd.label) );
  }
  public int hashCode() {
    return( label.hashCode() );  
  }
  public abstract String toString();
  public abstract GraphData dup();
}
