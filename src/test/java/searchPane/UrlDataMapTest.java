/*
 * Checks UrlDataMap.createDataMap on the config.txt found through AbstractDoc.getURL and on a
 * scratch config file. For the single database in config.txt, each named file must exist as a
 * resource, and every atom map read from its mapping file must pair atoms of the same element in
 * the two compounds' MOL files.
 */
package searchPane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import doctype.AbstractDoc;

import draw2d.Reactant;

import javax.swing.tree.DefaultMutableTreeNode;

import map.AtomMap;
import map.MappingDB;
import map.SymmetryDB;

import org.junit.Test;

public class UrlDataMapTest {
  @Test
  public void configNamesTheSampleDatabase() throws Exception {
    DefaultMutableTreeNode top = UrlDataMap.createDataMap(AbstractDoc.getURL("config.txt"));
    assertEquals(1, top.getChildCount());
    UrlMap db = (UrlMap)((DefaultMutableTreeNode)top.getFirstChild()).getUserObject();
    for (String tag : new String[] {"compoundFile", "enzymeFile", "mappingFile", "molFileDir"}) {
      assertNotNull(tag, ClassLoader.getSystemResource(db.get(tag)));
    }
    // each map joins carbons to carbons, or nitrogen to nitrogen, as the MOL files number the atoms
    // of its two compounds
    int mol = AbstractDoc.setMolIndex(db.get("molFileDir"));
    MappingDB mapDB = new MappingDB();
    AbstractDoc.makeMap(mapDB, new SymmetryDB(), AbstractDoc.getURL(db.get("mappingFile")));
    assertEquals(10, mapDB.size());
    for (AtomMap m : mapDB.values()) {
      String[] x = new Reactant(m.xID, AbstractDoc.getMOLString(mol, m.xID)).molF.atomSymbol;
      String[] y = new Reactant(m.yID, AbstractDoc.getMOLString(mol, m.yID)).molF.atomSymbol;
      // Both compounds need at least one atom and no more atoms than m.mapsize().
      assertTrue(m.label(), x.length <= m.mapsize() && y.length <= m.mapsize() && x.length > 0 && y.length > 0);
      for (int i = 0; i < x.length; i++) {
        int j = m.singleMapTo(m.xID, i);
        // A negative result means atom i of the x compound is not mapped.
        if (j < 0) continue;
        assertTrue(m.label() + " " + i, x[i].equals("C") || x[i].equals("N"));
        assertEquals(m.label() + " " + j, x[i], y[j]);
      }
    }
  }

  @Test
  public void tagWithoutValueKeepsLaterDatabases() throws Exception {
    java.io.File f = java.io.File.createTempFile("config", ".txt");
    f.deleteOnExit();
    java.nio.file.Files.write(f.toPath(), "title First\nmolFileDir\n//\ntitle Second\n//\n".getBytes("UTF-8"));
    DefaultMutableTreeNode top = UrlDataMap.createDataMap(f.toURI().toURL());
    // The valueless molFileDir line must not stop parsing: the database after the first // still
    // becomes a second child.
    assertEquals(2, top.getChildCount());
    assertEquals("Second", ((UrlMap)((DefaultMutableTreeNode)top.getChildAt(1)).getUserObject()).get("title"));
  }
}
