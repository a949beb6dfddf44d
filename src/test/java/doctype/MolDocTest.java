/*
 * Checks MolDoc's compound search and preview: words are matched against the NAME or FORMULA
 * field, the last searchInDoc argument narrows the match, a "!" word drops hits, and the static
 * massOrder flag reorders the results. A hit handed to selectAction opens a preview frame holding
 * that one molecule. A second test writes a one-record compound file and checks which of its names
 * become map keys. The first test needs SampleDb.load to fill the static compound index before the
 * MolDoc is built.
 */
package doctype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import canvas.View;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import metabolic.MolFigure;

import org.junit.Test;

public class MolDocTest {
  private static final String[] NAME = {"NAME"}, FORMULA = {"FORMULA"};

  @Test
  public void moleculeSearchAndPreview() throws Exception {
    SampleDb.load();
    MolDoc doc = new MolDoc(null);
    // With false, both acetaldehyde and acetate match "acet"; with true (next line) no name
    // passes, so the result is empty.
    assertEquals("[C00084, C00033]", SampleDb.ids(doc.searchInDoc(NAME, new String[] {"acet"}, false)));
    assertEquals("[]", SampleDb.ids(doc.searchInDoc(NAME, new String[] {"acet"}, true)));
    // a double space gives an empty word, which getKeys skips
    assertEquals("[C00084]", SampleDb.ids(doc.searchInDoc(NAME, new String[] {"acet  !acid"}, false)));
    assertEquals("[C00084, C00033]", SampleDb.ids(doc.searchInDoc(FORMULA, new String[] {"C2H4O"}, false)));
    // The narrowing flag keeps only acetaldehyde of the two records that the unnarrowed formula
    // search returns.
    assertEquals("[C00084]", SampleDb.ids(doc.searchInDoc(FORMULA, new String[] {"C2H4O"}, true)));
    assertEquals("[C00186, C00022, C00084, C00469, C00033, C00027, C00001, C00041, C00026, C00025]", SampleDb.ids(doc.searchInDoc(FORMULA, new String[] {"H"}, false)));
    // massOrder is static and shared by every MolDoc, so the finally block resets it to keep later
    // searches in the default order.
    MolDoc.massOrder = true;
    try {
      assertEquals("[C00001, C00027, C00084, C00469, C00033, C00022, C00041, C00186, C00026, C00025]", SampleDb.ids(doc.searchInDoc(FORMULA, new String[] {"H"}, false)));
    } finally {
      MolDoc.massOrder = false;
    }

    Object[] found = doc.searchInDoc(NAME, new String[] {"ethanol"}, true);
    // selectAction builds a preview frame for the record; it is disposed in finally so no window
    // outlives the test.
    View.PreviewFrame frame = doc.selectAction(found[0], null);
    try {
      List shown = frame.getCanvas().getMetabolites();
      assertEquals(1, shown.size());
      assertEquals("C00469", ((MolFigure)shown.get(0)).getData().id());
    } finally {
      frame.dispose();
    }
  }

  @Test
  public void compoundMapKeysTheFirstFiveNames() throws Exception {
    // The record carries six names; the asserts show the fifth (CoASH) becomes a key and the sixth
    // does not, and that keys are lower-cased.
    File f = File.createTempFile("compound", ".txt");
    f.deleteOnExit();
    Files.write(f.toPath(), ("ENTRY       C00010\nNAME        CoA;\n            CoA-SH;\n            Coenzyme A;\n"
      + "            HSCoA;\n            CoASH;\n            Acyl carrier\nMASS        767.1152\n///\n").getBytes("UTF-8"));
    Map<String, metabolic.DataRepository.MolData> hash = new MolDoc(null).makeCompoundMap(f.toURI().toURL());
    assertTrue(hash.containsKey("coash"));
    assertFalse(hash.containsKey("acyl carrier"));
  }
}
