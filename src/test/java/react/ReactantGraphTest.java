/*
 * Tests ReactantGraph. One test builds a scratch tree of MOL files, runs ReactantGraph.main in a
 * child JVM that works beside the DFA and mol folders, and checks one phosphatidylethanolamine
 * product from its console and test/ output. The others call connectTwoChains on a PC head group
 * with R1 and R2 labels, feed a ketone to applyHydrogenation, and zoom a disposed
 * View.PreviewFrame.
 */
package react;

import static org.junit.Assert.*;

import alg.graph.GraphEdge;
import alg.graph.GraphNode;

import canvas.View;

import draw2d.Draw2D;
import draw2d.MOLformat;
import draw2d.Reactant;
import draw2d.SmilesFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedList;

import metabolic.DataRepository;

import org.junit.Test;

/** ReactantGraph.main builds glycerophospholipids from ../DFA and ../mol into test/ */
public class ReactantGraphTest {

    /**
     * Writes the SMILES as MOL text to f after Draw2D.drawAutomatically has run on it, renaming
     * atoms r1 and r2 to R1 and R2; a negative index renames nothing, as for the two fatty acids.
     */
    private static void write(File f, String smiles, int r1, int r2) throws Exception {
        MOLformat m = new SmilesFormat(smiles).toMOLformat();
        Draw2D.drawAutomatically(new Reactant("x", m));
        // Indexes count atoms in SMILES order without hydrogens: in the PE string below N is 0 and
        // P is 4, so 14 and 18 are the methyls of the two acetyls.
        if (r1 >= 0) m.atomSymbol[r1] = "R1";
        if (r2 >= 0) m.atomSymbol[r2] = "R2";
        FileOutputStream os = new FileOutputStream(f);
        m.write(os);
        os.close();
    }

    @Test
    public void mainWritesLipidMolAndJpgFiles() throws Exception {
        Path root = Files.createTempDirectory("gpl");
        Process p = null;
        try {
            File dfa = new File(root.toFile(), "DFA"), mol = new File(root.toFile(), "mol");
            File work = new File(root.toFile(), "work"), test = new File(work, "test");
            dfa.mkdir();
            mol.mkdir();
            test.mkdirs();
            write(new File(dfa, "DFA0197.mol"), "CCCCCC=CCC=CCC=CCCCCCCC(=O)O", -1, -1);    // 20:3
            write(new File(dfa, "DFA0016.mol"), "CCCCCCCCCCCCCCCC(=O)O", -1, -1);           // 16:0
            // PE with the methyls of its two acetyl groups as R1 and R2
            write(new File(mol, "C00350.mol"), "NCCOP(=O)(O)OCC(COC(=O)C)OC(=O)C", 14, 18);

            // main reads and writes relative to its working directory, so it runs in a JVM of its own
            StringBuilder cp = new StringBuilder();
            // Each entry is made absolute because the child runs in work, where a relative class
            // path entry would no longer point at the build output.
            for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
                cp.append(new File(e).getAbsolutePath()).append(File.pathSeparator);
            ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                                                   cp.toString(), "react.ReactantGraph");
            // Merging stderr lets a stack trace from main appear in out, which becomes the failure
            // message of the assertion below.
            p = pb.directory(work).redirectErrorStream(true).start();
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line, found = null;
            StringBuilder out = new StringBuilder();
            // PE, 20:3 and 16:0 is the fifth product; once the sixth is written its picture is done
            while ((line = br.readLine()) != null) {
                out.append(line).append('\n');
                // Product lines are name, tab, formula; if main ends without printing this one,
                // readLine returns null at end of stream and found stays null.
                if (line.startsWith("PE20_3-16_0\t")) found = line;
                if (found != null && new File(test, "PE20_3-16_1.mol").exists()) break;
            }
            assertNotNull(out.toString(), found);
            assertEquals("C41H76NO8P", found.split("\t")[1]);
            MOLformat pe = new MOLformat();
            pe.read(new String(Files.readAllBytes(new File(test, "PE20_3-16_0.mol").toPath())));
            // 51 counts only the heavy atoms of C41H76NO8P: 41 C, 1 N, 8 O and 1 P.
            assertEquals(51, pe.numberOfNodes);
            assertTrue(new File(test, "PE20_3-16_0.jpg").length() > 0);
        } finally {
            // The loop can stop while main still runs, so the child is killed and awaited before
            // anything under root is deleted.
            if (p != null) p.destroyForcibly().waitFor();
            // Reverse path order puts each entry ahead of its parent, so every directory is
            // already empty when its delete is reached.
            Files.walk(root).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    @Test
    public void chainsJoinKeepsTheChargesOfTheHeadGroup() {
        // PC with the methyls of its two acetyl groups as R1 and R2, joined to 20:3 and 16:0
        MOLformat pc = new SmilesFormat("C[N+](C)(C)CCOP(=O)([O-])OCC(COC(=O)C)OC(=O)C").toMOLformat();
        // Here N is atom 1 and P is atom 7, so C17 and C21 are the acetyl methyls.
        pc.atomSymbol[17] = "R1";
        pc.atomSymbol[21] = "R2";
        MOLformat mf = ReactantGraph.connectTwoChains(pc, new SmilesFormat("CCCCCC=CCC=CCC=CCCCCCCC(=O)O").toMOLformat(),
                                                      new SmilesFormat("CCCCCCCCCCCCCCCC(=O)O").toMOLformat(), 1, 1);
        assertEquals("C44H82NO8P", new Reactant("PC", mf).toFormula(0));
    }

    @Test
    public void alkylAndAlkenylChainsLoseTheCarbonylOxygen() {
        // 16:0 written carboxyl first, so the bond to the chain comes before the hydroxyl
        MOLformat pc = new SmilesFormat("C[N+](C)(C)CCOP(=O)([O-])OCC(COC(=O)C)OC(=O)C").toMOLformat();
        pc.atomSymbol[17] = "R1";
        pc.atomSymbol[21] = "R2";
        MOLformat acid = new SmilesFormat("O=C(O)CCCCCCCCCCCCCCC").toMOLformat();
        // Only the first mode argument changes between the two calls; two 16:0 acyl chains would
        // give C40H80NO8P, and both results have one O fewer, with two H more for mode 2 than for
        // mode 3.
        MOLformat mf = ReactantGraph.connectTwoChains(pc, acid, acid, 2, 1);
        assertEquals("C40H82NO7P", new Reactant("PC", mf).toFormula(0));
        mf = ReactantGraph.connectTwoChains(pc, acid, acid, 3, 1);
        assertEquals("C40H80NO7P", new Reactant("PC", mf).toFormula(0));
    }

    @Test
    public void midChainKetoneIsHydrogenated() {
        // 3-pentanone: the keto carbon has a CH2 on either side
        ReactantGraph g = new ReactantGraph();
        g.read(new SmilesFormat("CCC(=O)CC").toMOLformat());
        LinkedList<MOLformat> L = new LinkedList<MOLformat>();
        // Every node is offered with every edge at it, yet exactly one product must come out:
        // pentanone, C5H10O, with two H added to give C5H12O, tagged Hyd3 in comm1.
        for (GraphNode v = g.G.firstNode(); v != null; v = g.G.succNode(v))
            for (GraphEdge e : g.G.adjEdges(v)) g.applyHydrogenation(v, e, L);
        assertEquals(1, L.size());
        assertEquals("Hyd3", L.get(0).comm1);
        assertEquals("C5H12O", new Reactant("x", L.get(0)).toFormula(0));
    }

    @Test
    public void disposedPreviewFrameStaysDisposedWhenItsZoomChanges() {
        View.PreviewFrame f = new View.PreviewFrame();
        f.read(new DataRepository.MolData(-1L, "x", "x", new SmilesFormat("CCO").toMOLformat()));
        f.dispose();
        // The assertion is that this zoom change does not make the disposed frame displayable
        // again.
        f.getCanvas().zoomChangeTo(1f); // as the frame's resize listener does after the dispose
        assertFalse(f.isDisplayable());
    }
}
