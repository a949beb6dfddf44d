/*
 * Prints a circular list of FibonacciNode entries by following next links from head until it comes
 * back round to head. Each node's print recurses into its child list, so printTree shows a root
 * list with its nested children.
 */
package alg.heap;

class FibonacciList extends CircularList {
  
  public void printTree() {     
    if(!empty) {      
      FibonacciNode x = (FibonacciNode)head;
      x.print();
      x = (FibonacciNode)x.next;
      while(x != head) {
        System.out.print("   ");
        x.print();
        x = (FibonacciNode)x.next;
      }      
      System.out.println();
    } 
    else System.out.println("Tree is empty.");
  }

  public void print() {
    if(!empty) {
      FibonacciNode x = (FibonacciNode)head;
      x.print();
      x = (FibonacciNode)x.next;
      while(x != head) {
        x.print();
        x = (FibonacciNode)x.next;
      }
    } 
    else System.out.println("List is empty.");
  }
}
