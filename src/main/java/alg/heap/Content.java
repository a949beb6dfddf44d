/*
 * Pairs an integer priority key with an arbitrary payload object, which queue nodes extend.
 */
package alg.heap;

public class Content {

	public int key = 0;
	public Object entry = null;

	public Content(int key, Object entry) {
		this.key = key;
		this.entry = entry;
	}
	
	Content(int key) {
		this.key = key;
		this.entry = null;
	}
	
	Content() {}

}
