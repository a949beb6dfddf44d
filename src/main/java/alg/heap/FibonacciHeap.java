/*
 * Keeps a min-heap as a forest whose roots lie on one circular root list, with min pointing at the
 * smallest root. insert only adds a root. deleteMin lifts the minimum's children onto the root
 * list and calls consolidate, which links roots of equal degree until each degree has one tree,
 * then finds the new minimum. decreaseKey moves a node that falls below its parent to the root
 * list with cut. cascadingCut then moves up any already marked ancestors as well.
 */
package alg.heap;

/**
 * Fibonacci heap of Contents keyed by int, smallest first. insert returns the node that holds the
 * content; that node is the handle decreaseKey takes.
 */
public class FibonacciHeap {

  /**
   * A root of degree d holds at least F(d+2) nodes, so no degree reaches 64 for an int count.
   */
  private static final int MAXDEGREE = 64;

  private FibonacciList rootlist = new FibonacciList();
  private FibonacciNode min = null;

  public boolean empty() {
    return min == null;
  }

  /**
   * The content is copied into a new root; the returned node has the same key and entry.
   */
  public Content insert(Content c) {
    FibonacciNode x = new FibonacciNode(c);
    rootlist.add(x);
    if(min == null || x.key < min.key) min = x;
    return x;
  }

  /**
   * Returns null when the heap is empty.
   */
  public Content findMin() {
    return min;
  }

  /**
   * The children of the minimum become roots, then roots of equal degree are linked until all
   * degrees differ. Returns null when the heap is empty.
   */
  public Content deleteMin() {
    FibonacciNode z = min;
    if(z == null) return null;
    if(!z.childlist.empty) {
      // Parents are cleared before the splice because decreaseKey treats a null parent as meaning
      // the node is a root.
      FibonacciNode x = (FibonacciNode)z.childlist.head;
      do {
        x.parent = null;
        x = (FibonacciNode)x.next;
      } while(x != z.childlist.head);
      rootlist.concat(z.childlist);
    }
    rootlist.remove(z);
    consolidate();
    return z;
  }

  /**
   * newKey must not exceed x's key. x is cut from its parent when it gets smaller than the
   * parent, and marked ancestors follow it to the root list.
   */
  public void decreaseKey(int newKey, Content x) {
    FibonacciNode node = (FibonacciNode)x;
    node.key = newKey;
    FibonacciNode y = node.parent;
    if(y != null && node.key < y.key) {
      cut(node, y);
      cascadingCut(y);
    }
    if(node.key < min.key) min = node;
  }

  private void consolidate() {
    // A[d] holds the one root of degree d found so far. The root list is emptied node by node and
    // then rebuilt from A.
    FibonacciNode[] A = new FibonacciNode[MAXDEGREE];
    while(!rootlist.empty) {
      FibonacciNode x = (FibonacciNode)rootlist.head;
      rootlist.remove(x);
      while(A[x.degree] != null) {
        FibonacciNode y = A[x.degree];
        A[x.degree] = null;
        // The smaller key stays on top. For example, roots with keys 7 and 3, both of degree 1,
        // give root 3 of degree 2, which may then meet another degree-2 root in the same loop.
        if(y.key < x.key) {
          FibonacciNode t = x;
          x = y;
          y = t;
        }
        link(y, x);
      }
      A[x.degree] = x;
    }
    // The root list is empty at this point, so min is chosen again from the roots left in A.
    min = null;
    for(int i=0; i<MAXDEGREE; i++) {
      if(A[i] == null) continue;
      rootlist.add(A[i]);
      if(min == null || A[i].key < min.key) min = A[i];
    }
  }

  // makes y a child of x
  private void link(FibonacciNode y, FibonacciNode x) {
    x.childlist.add(y);
    y.parent = x;
    y.mark = false;
    x.degree++;
  }

  // moves x from the child list of y to the root list
  private void cut(FibonacciNode x, FibonacciNode y) {
    y.childlist.remove(x);
    y.degree--;
    rootlist.add(x);
    x.parent = null;
    x.mark = false;
  }

  // a node that loses a second child is cut too
  private void cascadingCut(FibonacciNode y) {
    FibonacciNode z = y.parent;
    if(z == null) return;
    if(!y.mark) y.mark = true;
    else {
      cut(y, z);
      cascadingCut(z);
    }
  }
}
