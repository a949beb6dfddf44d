/*
 * Adds next and previous links to a Content record so it can sit in a doubly linked list; every
 * constructor leaves both links null.
 */
package alg.heap;

class qNode extends Content {

  public qNode next;
  public qNode previous;

  qNode(int key, Object entry) {
    super(key, entry);
    this.next=null;
    this.previous=null;
  }

  qNode(int key) {
    super(key);
    this.next=null;
    this.previous=null;
  }
  
  /**
   * Copies the key and entry into a new node instead of linking the given object.
   */
  qNode(Content content) {
    this.key=content.key;
    this.entry=content.entry;
    this.next=null;
    this.previous=null;
  }
 

  public void print() {
    System.out.print(key + " ");
  }
}
