/*
 * Unchecked error for graph operations, carrying an optional message in a public field rather than
 * through the superclass message.
 */
package alg.graph;

public class GraphException extends RuntimeException {
  public String msg;
  public GraphException() { }
  public GraphException( String s ) { msg = s; }
}
