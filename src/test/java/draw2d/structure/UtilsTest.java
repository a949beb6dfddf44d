/*
 * Runs Utils.main on a temporary folder holding one laid-out MOL file of a flavonoid glycoside,
 * and checks the chart it prints. The chart is a count line, then lines of core position, a tab
 * and a sugar name. System.out is swapped for a buffer around the call. The stream is restored and
 * the file and folder are deleted in finally, so a failing run leaves neither behind. With -S the
 * output becomes a checking line per file instead of the chart.
 */
package draw2d.structure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import draw2d.Draw2D;
import draw2d.Reactant;

public class UtilsTest {
    @Test
    public void mainPrintsGlycosidationChart() throws Exception {
        File dir = Files.createTempDirectory("flavonoids").toFile();
        File mol = new File(dir, "kaempferol-3-glucoside.mol");
        // kaempferol with beta-D-glucose at 3-O
        Reactant r = new Reactant("OC[C@H]1O[C@@H](OC2=C(OC3=CC(O)=CC(O)=C3C2=O)C4=CC=C(O)C=C4)[C@H](O)[C@@H](O)[C@@H]1O");
        // Coordinates are laid out before writing, so the MOL file carries a drawn structure.
        Draw2D.drawAutomatically(r);
        FileOutputStream fos = new FileOutputStream(mol);
        r.molF.write(fos);
        fos.close();
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush makes everything Utils prints reach buf before it is read.
        System.setOut(new PrintStream(buf, true));
        try {
            Utils.main(new String[] {dir.getPath()});
        } finally {
            System.setOut(out);
            mol.delete();
            // File.delete removes only an empty folder, so the file goes first.
            dir.delete();
        }
        String chart = buf.toString();
        // A line for position 0 with null comes right after the count line.
        assertTrue(chart, chart.startsWith("Total 1 molecules.\n0\tnull\n"));
        // core position 7 is C-3, the bridge atom next to ring B
        assertTrue(chart, chart.contains("\n7\tbeta-D-GLUCOSE\n"));
        // Splitting with -1 keeps trailing empty pieces, so the pieces minus one count the
        // occurrences: the sugar is named exactly once.
        assertEquals(chart, 1, chart.split("GLUCOSE", -1).length - 1);
    }

    /** writes one drawn molecule into a fresh folder and returns what Utils.main prints for it */
    private static String run(String smiles, String... options) throws Exception {
        File dir = Files.createTempDirectory("flavonoids").toFile();
        File mol = new File(dir, "glycoside.mol");
        Reactant r = new Reactant(smiles);
        Draw2D.drawAutomatically(r);
        FileOutputStream fos = new FileOutputStream(mol);
        r.molF.write(fos);
        fos.close();
        // copyOf leaves one empty slot at the end, and the folder path fills it, so the options
        // come before the path.
        String[] args = Arrays.copyOf(options, options.length + 1);
        args[options.length] = dir.getPath();
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Utils.main(args);
        } finally {
            System.setOut(out);
            mol.delete();
            dir.delete();
        }
        return buf.toString();
    }

    @Test
    public void chartNamesAminoSugar() throws Exception {
        // kaempferol with 2-amino-2-deoxy-beta-D-glucose at 3-O
        String chart = run("OC[C@H]1O[C@@H](OC2=C(OC3=CC(O)=CC(O)=C3C2=O)C4=CC=C(O)C=C4)[C@H](N)[C@@H](O)[C@@H]1O");
        // The NH2 in place of the 2-OH makes the sugar read as glucosamine.
        assertTrue(chart, chart.contains("\n7\tbeta-D-GLUCOSAMINE\n"));
    }

    @Test
    public void chartKeepsRingAOrderWithSecondBranch() throws Exception {
        // apigenin 7-O-beta-D-glucoside with a 3-phenylpropyl chain on C-6
        String chart = run("OC[C@H]1O[C@@H](Oc2cc3OC(=CC(=O)c3c(O)c2CCCc4ccccc4)c5ccc(O)cc5)[C@H](O)[C@@H](O)[C@@H]1O");
        // core position 12 is C-7 of ring A
        assertTrue(chart, chart.contains("\n12\tbeta-D-GLUCOSE\n"));
    }

    @Test
    public void optionRunsFileCheck() throws Exception {
        String out = run("OC[C@H]1O[C@@H](OC2=C(OC3=CC(O)=CC(O)=C3C2=O)C4=CC=C(O)C=C4)[C@H](O)[C@@H](O)[C@@H]1O", "-S");
        // With -S, the whole output is the count line and one checking line, with no chart.
        assertEquals("Total 1 molecules.\nChecking glycoside.mol\n", out);
    }
}
