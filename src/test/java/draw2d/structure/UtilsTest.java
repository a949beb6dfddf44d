package draw2d.structure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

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
        Draw2D.drawAutomatically(r);
        FileOutputStream fos = new FileOutputStream(mol);
        r.molF.write(fos);
        fos.close();
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Utils.main(new String[] {dir.getPath()});
        } finally {
            System.setOut(out);
            mol.delete();
            dir.delete();
        }
        String chart = buf.toString();
        assertTrue(chart, chart.startsWith("Total 1 molecules.\n0\tnull\n"));
        // core position 7 is C-3, the bridge atom next to ring B
        assertTrue(chart, chart.contains("\n7\tbeta-D-GLUCOSE\n"));
        assertEquals(chart, 1, chart.split("GLUCOSE", -1).length - 1);
    }
}
