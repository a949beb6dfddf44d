/*
 * Extends the linked queue node with Fibonacci-heap bookkeeping: a mark flag, a degree, a parent
 * link and a child list. It prints its key, a star when marked, and then its children recursively.
 */
package alg.heap;

class FibonacciNode extends qNode {
  
  protected boolean mark = false;
  protected int degree = 0; 
  protected FibonacciNode parent = null;
  protected FibonacciList childlist = new FibonacciList();
  
  FibonacciNode(int key, Object entry) {
    super(key, entry);
  }

  FibonacciNode(int key) {
    super(key);
  }

  FibonacciNode(Content content) {
    super(content);
  }
  
  public void print() {
    System.out.print(key);
    if(mark) System.out.print("*");
    System.out.print(" ");  
    if(childlist.head != null) childlist.print();
  }

}
