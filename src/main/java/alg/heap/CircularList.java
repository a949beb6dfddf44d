/*
 * Keeps a doubly linked ring of qNodes reached through head. add, remove and concat each relink
 * only a fixed number of pointers, so no method walks the ring. The heap in this package builds
 * its root list and child lists from this ring.
 */
package alg.heap;

/**
 * Ring of qNodes linked through next and previous. head is null and empty is true while the ring
 * holds no node.
 */
class CircularList {

  protected qNode head = null;
  protected boolean empty = true;

  /**
   * Links z in before head, that is at the end of the ring.
   */
  void add(qNode z) {
    // A single node points to itself both ways. remove relies on that to tell when it takes out
    // the last node.
    if(empty) {
      z.next = z;
      z.previous = z;
      head = z;
      empty = false;
    }
    else {
      z.next = head;
      z.previous = head.previous;
      head.previous.next = z;
      head.previous = z;
    }
  }

  /**
   * Unlinks x, which must be in this ring. The node after x becomes head when x was head.
   */
  void remove(qNode x) {
    if(x.next == x) {
      head = null;
      empty = true;
    }
    else {
      x.previous.next = x.next;
      x.next.previous = x.previous;
      if(x == head) head = x.next;
    }
    // Once its links are cleared, a removed node keeps no path back into the ring.
    x.next = null;
    x.previous = null;
  }

  /**
   * Splices the ring of L in before head; L is left empty.
   */
  void concat(CircularList L) {
    if(L.empty) return;
    // An empty ring simply takes over L's ring as it stands.
    if(empty) {
      head = L.head;
      empty = false;
    }
    else {
      // Both rings are opened after their last nodes and crossed over. For example, rings a,b and
      // c,d join into a,b,c,d with d linking back to a.
      qNode last = head.previous;
      qNode Llast = L.head.previous;
      last.next = L.head;
      L.head.previous = last;
      Llast.next = head;
      head.previous = Llast;
    }
    L.head = null;
    L.empty = true;
  }
}
