/*
 * Tests EnzDoc against the sample database that SampleDb loads: enzyme search by entry and by
 * name, the reaction figure shown for a chosen hit, the text printed by the balance check, and the
 * mapping file written by outputData and read back through makeMap. The tests share static state
 * in AbstractDoc (enzIndex, urlIndex, mpDB, compHash). So each test that points enzIndex at a
 * temporary enzyme file saves the sample index first, then restores it and deletes its files in a
 * finally block. Chooser dialogs are answered in code: the whenModalShows callback approves the
 * selection that the test set.
 */
package doctype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import canvas.AbstractComponent;
import canvas.View;

import draw2d.SmilesFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JFileChooser;

import map.MappingDB;
import map.SymmetryDB;

import metabolic.EnzFigure;

import org.junit.Test;

public class EnzDocTest {
  @Test
  public void enzymeSearchAndReactionFigure() throws Exception {
    SampleDb.load();
    EnzDoc doc = new EnzDoc(null);
    String[] entry = {"ENTRY"}, name = {"NAME"};
    assertEquals("[EC 1.1.3.15, EC 1.1.3.13]", SampleDb.ids(doc.searchInDoc(entry, new String[] {"1.1.3."}, false)));
    assertEquals("[EC 1.1.3.13]", SampleDb.ids(doc.searchInDoc(entry, new String[] {"1.1.3.13"}, true)));
    assertEquals("[EC 1.1.3.15, EC 1.13.12.4]", SampleDb.ids(doc.searchInDoc(name, new String[] {"lactate"}, false)));

    Object[] found = doc.searchInDoc(name, new String[] {"alcohol oxidase"}, true);
    // Only the first hit is opened, and the preview frame that selectAction returns holds the
    // canvas inspected below.
    View.PreviewFrame frame = doc.selectAction(found[0], null);
    try {
      EnzFigure figure = null;
      // If the layer holds more than one EnzFigure, the last one wins; the assertion below expects
      // the chosen enzyme's figure.
      for (AbstractComponent c : frame.getCanvas().getLayer().getAll()) {
        if (c instanceof EnzFigure) figure = (EnzFigure)c;
      }
      assertEquals("EC 1.1.3.13", figure.getData().id());
      // ethanol and acetaldehyde on one side and the other, with oxygen and hydrogen peroxide
      assertEquals(4, frame.getCanvas().getMetabolites().size());
    } finally {
      // Disposing in finally closes the window even when an assertion fails.
      frame.dispose();
    }
  }

  /** What the balance check prints. */
  private static String printedByBalanceCheck(EnzDoc doc) {
    // System.out is swapped for a buffer with autoflush on, and restored in finally so later tests
    // print normally again.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      SampleDb.withoutPane(doc::checkBalances);
    } finally {
      System.setOut(out);
    }
    return printed.toString();
  }

  @Test
  public void balanceCheckAndMappingOutput() throws Exception {
    final EnzDoc doc = new EnzDoc(null);
    SampleDb.load();
    // Saved so the finally block can point enzIndex back at the sample enzymes for the other
    // tests.
    short sampleEnzymes = AbstractDoc.enzIndex;
    File dir = Files.createTempDirectory("enz").toFile();
    File enzymes = new File(dir, "enzyme.txt"), maps = new File(dir, "map.txt");
    try {
      // the sample enzymes and one whose reaction loses a carbon
      String sample = new String(Files.readAllBytes(new File(AbstractDoc.getEnzURL().toURI()).toPath()), "UTF-8");
      // The extra record follows the fixed-column layout ending in "///". Pyruvate has three
      // carbons and acetaldehyde two, so this reaction must be reported.
      Files.write(enzymes.toPath(), (sample + "ENTRY       EC 9.9.9.9\nNAME        test\nREACTION    Pyruvate = Acetaldehyde\n///\n").getBytes("UTF-8"));
      AbstractDoc.getURL(enzymes.toURI().toString());
      // Relies on urlIndex being the index that getURL just gave the temporary file.
      AbstractDoc.enzIndex = AbstractDoc.urlIndex;
      String printed = printedByBalanceCheck(doc);
      assertTrue(printed, printed.contains("Not balanced: EC 9.9.9.9: Pyruvate = Acetaldehyde"));
      // Counts the reports: split on one occurrence gives two pieces, minus one is 1, so no sample
      // reaction may be reported.
      assertEquals(printed, 1, printed.split("Not balanced").length - 1);

      doc.chooser = new JFileChooser();
      doc.chooser.setSelectedFile(maps);
      // Registered before outputData so the chooser opened by outputData is approved at once with
      // the temporary map file.
      SampleDb.whenModalShows(d -> doc.chooser.approveSelection());
      SampleDb.withoutPane(doc::outputData);
      // the sample mapping file, which the hints of data/match.dat let EnzMaps compute
      MappingDB written = new MappingDB();
      AbstractDoc.makeMap(written, new SymmetryDB(), maps.toURI().toURL());
      // The sample mapping database holds 6 reactions. Each is compared by its label list and then
      // by each label's entry, both in string form.
      assertEquals(6, AbstractDoc.mpDB.getAllIDs().size());
      for (String reaction : AbstractDoc.mpDB.getAllIDs()) {
        assertEquals(reaction, AbstractDoc.mpDB.getLabels(reaction), written.getLabels(reaction));
        for (String label : AbstractDoc.mpDB.getLabels(reaction).trim().split(" ")) {
          assertEquals(label, AbstractDoc.mpDB.get(label).toString(), written.get(label).toString());
        }
      }
      // The unbalanced reaction must get no mapping in the written file.
      assertNull(written.getLabels("EC 9.9.9.9: Pyruvate = Acetaldehyde"));
    } finally {
      AbstractDoc.enzIndex = sampleEnzymes;
      enzymes.delete();
      maps.delete();
      dir.delete();
    }
  }

  @Test
  public void mappingOutputAfterAnotherDatabase() throws Exception {
    final EnzDoc doc = new EnzDoc(null);
    SampleDb.load();
    short sampleEnzymes = AbstractDoc.enzIndex;
    File dir = Files.createTempDirectory("enz").toFile();
    File enzymes = new File(dir, "enzyme.txt"), maps = new File(dir, "map.txt");
    try {
      // a second database of one enzyme, whose mappings are written first
      Files.write(enzymes.toPath(), "ENTRY       EC 9.9.9.8\nNAME        test\nREACTION    Acetaldehyde + Hydrogen peroxide = Acetate + H2O\n///\n".getBytes("UTF-8"));
      AbstractDoc.getURL(enzymes.toURI().toString());
      AbstractDoc.enzIndex = AbstractDoc.urlIndex;
      doc.chooser = new JFileChooser();
      doc.chooser.setSelectedFile(maps);
      // The first pass writes mappings for the one-enzyme database; the second writes them again
      // after enzIndex is reset to the samples. The file read back must then hold exactly the
      // sample reaction IDs.
      for (int i = 0; i < 2; i++) {
        SampleDb.whenModalShows(d -> doc.chooser.approveSelection());
        SampleDb.withoutPane(doc::outputData);
        AbstractDoc.enzIndex = sampleEnzymes;
      }
      MappingDB written = new MappingDB();
      AbstractDoc.makeMap(written, new SymmetryDB(), maps.toURI().toURL());
      assertEquals(AbstractDoc.mpDB.getAllIDs(), written.getAllIDs());
    } finally {
      AbstractDoc.enzIndex = sampleEnzymes;
      enzymes.delete();
      maps.delete();
      dir.delete();
    }
  }

  @Test
  public void diphosphateMapsOntoABisphosphate() throws Exception {
    final EnzDoc doc = new EnzDoc(null);
    SampleDb.load();
    short sampleEnzymes = AbstractDoc.enzIndex;
    File dir = Files.createTempDirectory("enz").toFile();
    try {
      // the two P atoms of diphosphate pair with those of fructose 1,6-bisphosphate, which no oxygen bridges
      String[][] compounds = {{"C00013", "Diphosphate", "OP(=O)(O)OP(=O)(O)O"},
                              {"C05345", "D-Fructose 6-phosphate", "OCC(=O)C(O)C(O)C(O)COP(=O)(O)O"},
                              {"C00009", "Orthophosphate", "OP(=O)(O)O"},
                              {"C05378", "D-Fructose 1,6-bisphosphate", "OP(=O)(O)OCC(=O)C(O)C(O)C(O)COP(=O)(O)O"}};
      StringBuilder text = new StringBuilder();
      for (String[] c : compounds) {
        // Every compound becomes a MOL file in the temporary directory and a compound.txt record
        // with a mass of 1.0.
        FileOutputStream os = new FileOutputStream(new File(dir, c[0] + ".mol"));
        new SmilesFormat(c[2]).toMOLformat().write(os);
        os.close();
        text.append("ENTRY       " + c[0] + "\nNAME        " + c[1] + "\nMASS        1.0\n///\n");
      }
      Files.write(new File(dir, "compound.txt").toPath(), text.toString().getBytes("UTF-8"));
      Files.write(new File(dir, "enzyme.txt").toPath(), ("ENTRY       EC 2.7.1.90\nNAME        test\nREACTION    "
          + "Diphosphate + D-Fructose 6-phosphate = Orthophosphate + D-Fructose 1,6-bisphosphate\n///\n").getBytes("UTF-8"));
      // The MOL directory and the compound map are set before the enzyme file is registered and
      // checked, so the check sees these four compounds.
      AbstractDoc.setMolIndex(dir.toURI().toString());
      AbstractDoc.compHash = doc.makeCompoundMap(AbstractDoc.getURL(new File(dir, "compound.txt").toURI().toString()));
      AbstractDoc.getURL(new File(dir, "enzyme.txt").toURI().toString());
      AbstractDoc.enzIndex = AbstractDoc.urlIndex;
      String printed = printedByBalanceCheck(doc);
      // Checking both messages shows the reaction counts as balanced and its atom mapping
      // succeeds.
      assertFalse(printed, printed.contains("Not balanced"));
      assertFalse(printed, printed.contains("mapping failed"));
    } finally {
      AbstractDoc.enzIndex = sampleEnzymes;
      // Reloads the samples, because this test replaced compHash and the MOL index.
      SampleDb.load();
      for (File f : dir.listFiles()) f.delete();
      dir.delete();
    }
  }

  /** a search by part of an entry gives the record's whole entry as its id */
  @Test
  public void partialEntrySearchGivesTheEntry() throws Exception {
    SampleDb.load();
    assertEquals("EC 1.1.3.15", metabolic.DataRepository.EnzData.searchEnzymeEntry("1.1.3.1", false).id());
  }
}
