/*
 * Parses a database config into a tree of UrlMap nodes under a "Databases" root, each map starting
 * from default addresses under httpBase that the config's tag lines override.
 */
package searchPane;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.tree.DefaultMutableTreeNode;

/**
* UrlDataMap class reads the list of databases and their data addresses.
*/
public class UrlDataMap {
  public static String httpBase = "";
  
  /**
   * creates a tree whose child nodes hold a map of tags to addresses for each database
   */

  protected static DefaultMutableTreeNode createDataMap(URL url){
    DefaultMutableTreeNode treeTop = new DefaultMutableTreeNode("Databases");

    UrlMap map = makeDefaultArmAddresses();
    try{
      BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
      String line;
      while( (line = br.readLine()) != null){
        // Tabs count as spaces, so "title\tMyDB" gives tag "title" and value "MyDB".
        line = line.replace('\t',' ').trim();
        // A "//" line closes the current database; tag lines after the last one are read but never
        // added.
        if(line.startsWith("//")){
          DefaultMutableTreeNode db = new DefaultMutableTreeNode(map);
          treeTop.add(db);
          map = makeDefaultArmAddresses();
          continue;
        }
        // Comment lines and lines without a value, such as a lone tag, are skipped.
        if(line.startsWith("#")||line.startsWith(";")||line.indexOf(' ')<0) continue;
        String tag = line.substring(0,line.indexOf(' '));
        String data = line.substring(line.indexOf(' ')).trim();
        if(data.length()==0) continue;
        map.put(tag, data);
      }
      br.close();

    }
    catch(Exception e){
      // On any failure, including a null URL, the map in progress, defaults plus any tags already
      // read, becomes one more node.
      DefaultMutableTreeNode db = new DefaultMutableTreeNode(map);
      treeTop.add(db);
    }
    return treeTop;
  }

  // default addresses relative to httpBase
  protected static UrlMap makeDefaultArmAddresses(){
    UrlMap tm = new UrlMap();
    tm.put("title","armWWW");
    tm.put("molFileDir", httpBase + "mol/");
    tm.put("compoundFile", httpBase + "data/compound.arm.gz");
    tm.put("enzymeFile", httpBase + "data/enzyme.arm.gz");
    tm.put("mappingFile", httpBase + "data/map.arm.gz");
    tm.put("massPatternFile", httpBase + "data/massPattern.arm");

    return tm;
  }
}
