/*
 * Tests three entry points of searchPane.Maintenance on files in a JUnit temporary folder. main
 * gets a list of CAS and KEGG IDs plus an input and an output folder, and reads a KEGG compound
 * file from the working directory; checkMolToSmiles gets file paths; clean gets MOL text with
 * explicit hydrogens. Console output is caught by printed and compared, and MOL results are read
 * back through MOLformat to check atoms, bonds, charges and comment lines.
 */
package searchPane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import draw2d.MOLformat;
import draw2d.SmilesFormat;

public class MaintenanceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** methylammonium with explicit hydrogens, its charge only in the M  CHG line */
    static final String METHYLAMMONIUM = "\n\n\n"
        + "  8  7  0  0  0  0  0  0  0  0999 V2000\n"
        + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
        + "    1.0000    0.0000    0.0000 N   0  0  0  0  0  0  0  0  0  0  0  0\n"
        + "   -0.5000    0.8660    0.0000 H   0  0  0  0  0  0  0  0  0  0  0  0\n"
        + "   -0.5000   -0.8660    0.0000 H   0  0  0  0  0  0  0  0  0  0  0  0\n"
        + "   -1.0000    0.0000    0.0000 H   0  0  0  0  0  0  0  0  0  0  0  0\n"
        + "    1.5000    0.8660    0.0000 H   0  0  0  0  0  0  0  0  0  0  0  0\n"
        + "    1.5000   -0.8660    0.0000 H   0  0  0  0  0  0  0  0  0  0  0  0\n"
        + "    2.0000    0.0000    0.0000 H   0  0  0  0  0  0  0  0  0  0  0  0\n"
        + "  1  2  1  0  0  0  0\n"
        + "  1  3  1  0  0  0  0\n"
        + "  1  4  1  0  0  0  0\n"
        + "  1  5  1  0  0  0  0\n"
        + "  2  6  1  0  0  0  0\n"
        + "  2  7  1  0  0  0  0\n"
        + "  2  8  1  0  0  0  0\n"
        + "M  CHG  1   2   1\n"
        + "M  END\n";

    private static File write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /** runs r with System.out captured and returns what it printed */
    private static String printed(Runnable r) {
        // The real stream is kept so the finally can put it back even when r throws, keeping later
        // tests from printing into the buffer; the autoflush PrintStream makes everything r prints
        // reach buf.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            r.run();
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    @Test
    public void mainRewritesCommentLinesFromKeggCompoundFile() throws Exception {
        File in = tmp.newFolder("in"), outDir = tmp.newFolder("out");
        write(new File(in, "C00033.mol"), new SmilesFormat("CC(=O)O").toMOLformat().toString());
        File list = write(tmp.newFile("list.txt"),
            "CAS: 64-19-7\tKEGG: C00033\tAcetate\nCAS: 7732-18-5\tKEGG: C00001\tWater\n");
        // main reads the KEGG file "compound" from the working directory
        File compound = new File("compound");
        // The test writes compound and deletes it afterwards, so it refuses to run where a file of
        // that name already exists rather than destroy it.
        assertFalse("a file " + compound.getAbsolutePath() + " is in the way", compound.exists());
        String log;
        try {
            write(compound, "ENTRY       C00033                      Compound\n"
                + "NAME        Acetate;\n"
                + "            Acetic acid\n"
                + "DBLINKS     CAS: 64-19-7\n"
                + "            PubChem: 3335\n"
                + "///\n");
            log = printed(() -> Maintenance.main(new String[] {list.getPath(), in.getPath() + "/", outDir.getPath() + "/"}));
        } finally {
            // Deleted even when main throws, so no compound file is left in the working directory.
            compound.delete();
        }
        // C00001 has neither a MOL file in in nor an entry in compound, and its list line,
        // unchanged, is all main prints.
        assertEquals("CAS: 7732-18-5\tKEGG: C00001\tWater\n", log);
        List<String> lines = Files.readAllLines(new File(outDir, "64-19-7.mol").toPath());
        // The header takes the CAS and KEGG IDs from the list line and the name from the first
        // NAME line of compound with its semicolon dropped, so Acetate; becomes Acetate.
        assertEquals("<CAS_ID>64-19-7;<KEGG_ID>C00033;<NAME>Acetate", lines.get(0));
        MOLformat m = new MOLformat();
        m.read(String.join("\n", lines));
        // CC(=O)O has 4 heavy atoms: two C and two O.
        assertEquals(4, m.numberOfNodes);
    }

    @Test
    public void checkMolToSmilesPrintsOnlyDifferingFiles() throws Exception {
        File same = write(tmp.newFile("acid.mol"), new SmilesFormat("CC(=O)O").toMOLformat().toString());
        MOLformat labelled = new SmilesFormat("CC(=O)O").toMOLformat();
        labelled.massDiff1[0] = 1; // SmilesFormat reads no isotope, so the second SMILES drops it
        File differs = write(tmp.newFile("labelled.mol"), labelled.toString());
        // Only the labelled file should differ after its trip through SMILES: the log must start
        // with its path, never name acid.mol, and end with a blank line and fin.
        String log = printed(() -> new Maintenance().checkMolToSmiles(new String[] {same.getPath(), differs.getPath()}));
        assertTrue(log, log.startsWith(differs.getPath() + "\n"));
        assertFalse(log, log.contains(same.getPath()));
        assertTrue(log, log.endsWith("\n\nfin\n"));
    }

    @Test
    public void cleanRemovesHydrogensAndMovesCharge() {
        MOLformat m = new MOLformat();
        m.read(METHYLAMMONIUM);
        printed(() -> new Maintenance().clean("C00001", "Methylammonium", m));
        // Six hydrogens go, leaving C and N joined by one bond; charge2 3 is the V2000 atom block
        // code for +1, so the charge has moved from the M  CHG line onto N, and trailers keep only
        // M  END.
        assertEquals(2, m.numberOfNodes);
        assertEquals(1, m.numberOfEdges);
        assertEquals("C", m.atomSymbol[0]);
        assertEquals("N", m.atomSymbol[1]);
        assertEquals(3, m.charge2[1]);
        assertEquals("M  END\n", m.trailers);
        // The formula counts the removed hydrogens back: CH3 on C and NH3+ on N give CH6N.
        assertTrue(m.comm2, m.comm2.startsWith("<FORMULA>CH6N;<EXACT_MASS>32.05"));
        assertTrue(m.comm2, m.comm2.endsWith(";<SMILES>C[NH3+1]"));
        // the written text holds only the kept atoms and bonds
        MOLformat back = new MOLformat();
        back.read(m.toString());
        assertEquals(2, back.numberOfNodes);
        assertEquals(1, back.bondBlock.length);
    }

    @Test
    public void cleanChargesTheAtomMovedIntoAnHSlot() {
        MOLformat m = new MOLformat();
        m.read("\n\n\n"
            + "  3  2  0  0  0  0  0  0  0  0999 V2000\n"
            + "   -1.0000    0.0000    0.0000 H   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    1.0000    0.0000    0.0000 N   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "  1  2  1  0  0  0  0\n"
            + "  2  3  1  0  0  0  0\n"
            + "M  CHG  1   3   1\n"
            + "M  END\n");
        printed(() -> new Maintenance().clean("C00001", "Methylammonium", m));
        // Removing the H in slot 0 changes where N sits; CH6N shows the +1 charge stayed with N,
        // since an uncharged N would carry only NH2 and give CH5N.
        assertTrue(m.comm2, m.comm2.startsWith("<FORMULA>CH6N;"));

        // read is called again on the same object, so this case relies on read replacing
        // everything left from the first molecule.
        m.read("\n\n\n"                                       // an alias line names the file's atom too
            + "  3  2  0  0  0  0  0  0  0  0999 V2000\n"
            + "   -1.0000    0.0000    0.0000 H   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    1.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "  1  2  1  0  0  0  0\n"
            + "  2  3  1  0  0  0  0\n"
            + "A    3\nC=C\n"
            + "M  END\n");
        printed(() -> new Maintenance().clean("C00001", "Propene", m));
        // C3H6 holds only if the alias C=C still belongs to its carbon after the H ahead of it is
        // removed, standing for two carbons in place of one.
        assertTrue(m.comm2, m.comm2.startsWith("<FORMULA>C3H6;"));
    }
}
