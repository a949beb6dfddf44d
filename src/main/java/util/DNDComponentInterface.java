/*
 * Contract for a component that accepts an added object and can remove an element.
 */
package util;

public interface DNDComponentInterface {
	public void addElement(Object obj); 
	public void removeElement(); 
}
