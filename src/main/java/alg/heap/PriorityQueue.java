/*
 * Declares the operations of a meldable priority queue over integer-keyed Content records.
 */
package alg.heap;

interface PriorityQueue {
  
  boolean empty();
  Content insert(Content z);
  void meld(PriorityQueue A);
  Content deleteMin();
  void decreaseKey(int delta, Content x);
  Content min();
  void delete(Content x);
  void print();

}
