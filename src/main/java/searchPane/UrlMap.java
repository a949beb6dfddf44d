/*
 * Tag-to-address map whose display text is its title, else "Unspecified".
 */
package searchPane;

import java.util.TreeMap;

public class UrlMap extends TreeMap<String, String> {

  public String toString(){
    String title = get("title");
    if(title !=null) return title;
    return "Unspecified";
  }

}
