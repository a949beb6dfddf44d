/*
 * Exercises MOLformat reading and writing, SmilesFormat parsing, Reactant's SMILES and formula
 * output, stereo parity from wedge bonds, folding of chemical groups, and Draw2D layout. Molecules
 * come either as MOL text (ACETATE, or text built by mol()) or from SMILES. A Reactant wraps a
 * MOLformat and its connection table. Building a Reactant again from toString() checks that the
 * written text reads back.
 */
package draw2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.BitSet;
import java.util.Vector;

import org.junit.Test;

public class MOLformatTest {
    /**
     * The first line holds <key>value; pairs. The count line's fifth field (1) is the chiral flag.
     * The last oxygen's charge field is 5, and the CHG line also gives it -1.
     */
    static final String ACETATE = "<ID>C00033;<KEGG_ID>C00033;<NAME>Acetate;<FORMULA>C2H3O2;<SMILES>CC(=O)[O-1];<EXACT_MASS>59.0133\n"
        + "comment 2\n"
        + "\n"
        + "  4  3  0  0  1  0  0  0  0  0999 V2000\n"
        + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
        + "    0.8660    0.5000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
        + "    1.7321    0.0000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
        + "    0.8660    1.5000    0.0000 O   0  5  0  0  0  0  0  0  0  0  0  0\n"
        + "  1  2  1  0  0  0  0\n"
        + "  2  3  2  0  0  0  0\n"
        + "  2  4  1  0  0  0  0\n"
        + "M  CHG  1   4  -1\n"
        + "M  END\n";

    @Test
    public void readMolFileAndWriteBack() {
        MOLformat m = new MOLformat();
        m.read(ACETATE);
        assertEquals(4, m.numberOfNodes);
        assertEquals(3, m.numberOfEdges);
        assertEquals(1, m.chiralFlag);
        assertEquals("O", m.atomSymbol[3]);
        // charge2 keeps the raw field code (5), not the charge it stands for.
        assertEquals(5, m.charge2[3]);
        assertEquals(0.866f, m.tx[3], 1e-4);
        // bondBlock rows are zero-based bonds, with columns from, to and type: bond 2 (index 1) is
        // the double bond, and bond 3 goes to atom 4.
        assertEquals(2, m.bondBlock[1][2]);
        assertEquals(4, m.bondBlock[2][1]);
        // Lines after the bond block are kept verbatim in trailers.
        assertEquals("M  CHG  1   4  -1\nM  END\n", m.trailers);
        // Writing reproduces the input exactly, header line included.
        assertEquals(ACETATE, m.toString());
        // The formula comes from the atoms: the charged oxygen gets no hydrogen, so C2H3O2.
        assertEquals("C2H3O2", new Reactant("C00033", m.toString()).toFormula());
        m.chiralFlag = 0; // the count line follows the field
        assertTrue(m.toString().contains("\n  4  3  0  0  0  0  0  0  0  0999 V2000\n"));
        m.atomSymbol[3] = "R=[16:0]"; // an instantiated R label, wider than its field, reads back
        m.read(m.toString());
        assertEquals("R=[16:0]", m.atomSymbol[3]);
        assertEquals(5, m.charge2[3]);

        // "" (a failed read) gives an empty molecule, which writes and reads back
        m.read("");
        assertEquals(0, m.numberOfNodes);
        // A fresh MOLformat writes a zero-atom count line and its own "M  END" trailer.
        m.read(new MOLformat().toString());
        assertEquals(0, m.numberOfNodes);
        assertEquals("M  END\n", m.trailers);
    }

    @Test
    public void smilesToMolAndBack() {
        Reactant r = new Reactant("acetic acid", new SmilesFormat("OC(=O)C").toMOLformat());
        // The SMILES is written in its own atom order, starting from the methyl, not in the
        // input's order.
        assertEquals("CC(O)=O", r.toSmiles(true));
        assertEquals("C2H4O2", r.toFormula());
        Draw2D.drawAutomatically(r);
        MOLformat m = r.molF;
        for (int i = 0; i < m.numberOfEdges; i++) {
            // Bond ends are 1-based; drawAutomatically has made every bond length 1.0.
            int a = m.bondBlock[i][0] - 1, b = m.bondBlock[i][1] - 1;
            assertEquals(1.0, Math.hypot(m.tx[a] - m.tx[b], m.ty[a] - m.ty[b]), 1e-3);
        }
        // The laid-out MOL text reads back to the same SMILES.
        assertEquals("CC(O)=O", new Reactant("acetic acid", m.toString()).toSmiles(true));
    }

    @Test
    public void bracketAtomNamedWithHGetsNoHydrogenCount() {
        for (String s : new String[] {"[H][C@@](C)(N)C(O)=O", "[H]O[H]", "Cl[Hg]Cl"})
            assertEquals(s, new Reactant(s, new SmilesFormat(s).toMOLformat()).toSmiles(true));
    }

    @Test
    public void isotopeIsWrittenAsMassNumber() {
        MOLformat m = new SmilesFormat("CCO").toMOLformat();
        // massDiff1 is the offset from the element's usual mass: carbon 12+1 gives 13, and oxygen
        // 16+2 gives 18 on the next case.
        m.massDiff1[0] = 1;
        assertEquals("[13CH3]CO", new Reactant("ethanol", m).toSmiles(true));
        m.massDiff1[0] = 0;
        m.massDiff1[2] = 2;
        assertEquals("CC[18OH]", new Reactant("ethanol", m).toSmiles(true));
    }

    @Test
    public void foldAndUnfoldGroup() {
        Reactant r = new Reactant("acetic acid", new SmilesFormat("CC(=O)O").toMOLformat());
        // as MolEdit.foldSelectedGroup builds it: outside atom, attachment atom, other group atoms
        Vector<int[]> groups = new Vector<int[]>();
        // 0-based indices: the methyl carbon (outside), the carboxyl carbon (attachment), then
        // both oxygens.
        groups.add(new int[] {0, 1, 2, 3});
        r.molF.foldChemicalGroup(groups, "COOH");
        // Reparsing the written text shows the fold survives writing: atom 1 shows "C" with
        // description "OOH", and both oxygens are hidden.
        r = new Reactant(r.id, r.molF.toString());
        assertEquals("C", r.cTable.getAtom(1));
        assertEquals("OOH", r.cTable.getDescrip(1));
        assertTrue(r.cTable.isHiddenNode(2) && r.cTable.isHiddenNode(3));
        assertFalse(r.cTable.isHiddenNode(0) || r.cTable.isHiddenNode(1));

        // After unfolding, both oxygens are visible again and the SMILES is acetic acid's once
        // more.
        r.molF.unfoldChemicalGroup(null);
        r = new Reactant(r.id, r.molF);
        assertFalse(r.cTable.isHiddenNode(2) || r.cTable.isHiddenNode(3));
        assertEquals("O", r.cTable.getAtom(3));
        assertEquals("CC(O)=O", r.toSmiles(true));
    }

    static String mol(String[] atoms, int[][] bonds) {
        // atoms as "x y symbol", bonds as {from, to, type, stereo}, all 1-based
        StringBuilder sb = new StringBuilder("x\n\n\n").append(String.format("%3d%3d  0  0  0  0  0  0  0  0999 V2000\n", atoms.length, bonds.length));
        for (String a : atoms) {
            String[] f = a.split(" ");
            // Coordinates take 10 columns each with z always 0, and the symbol is left-justified
            // in 3 columns.
            sb.append(String.format("%10s%10s%10s %-3s 0  0  0  0  0  0  0  0  0  0  0  0\n", f[0], f[1], "0", f[2]));
        }
        // Bond lines: from, to, type and stereo, each 3 wide.
        for (int[] b : bonds) sb.append(String.format("%3d%3d%3d%3d  0  0  0\n", b[0], b[1], b[2], b[3]));
        return sb.append("M  END\n").toString();
    }

    @Test
    public void smilesRingNumbersAndRingBondSymbols() {
        // ring 1 used again after it closed: bicyclopropyl
        MOLformat m = new SmilesFormat("C1CC1C1CC1").toMOLformat();
        // Two three-membered rings (3 + 3 bonds) plus the bond joining them make 7.
        assertEquals(7, m.numberOfEdges);
        assertEquals("C6H10", new Reactant("x", m).toFormula());
        // ring 0
        assertEquals("C3H6", new Reactant("x", new SmilesFormat("C0CC0").toMOLformat()).toFormula());
        // the double bond symbol written only where the ring closes: cyclohexene
        assertEquals("C6H10", new Reactant("x", new SmilesFormat("C1CCCCC=1").toMOLformat()).toFormula());
        // four bracket hydrogens
        assertEquals(4, new SmilesFormat("[NH4+]").toMOLformat().hydrogen4[0]);
    }

    @Test
    public void wedgesOfCentreNumberedLastGiveParity() {
        // C(F)(Cl)(Br)I numbered centre last, F wedged up, I hashed: with I away F, Cl, Br run counterclockwise
        String s = mol(new String[] {"-0.5 0.866 F", "-0.866 -0.5 Cl", "0.866 -0.5 Br", "0.5 0.866 I", "0 0 C"},
            new int[][] {{5, 1, 1, 1}, {5, 2, 1, 0}, {5, 3, 1, 0}, {5, 4, 1, 6}});
        Reactant r = new Reactant("x", s);
        assertTrue(r.assignChirality());
        // The parity is stored on the centre, index 4.
        assertEquals(2, r.molF.stereoParity3[4]);
    }

    @Test
    public void layoutOfSecondFragmentAndOfFusedRings() {
        // the ether fragment after a sodium ion is laid out as the ether alone
        MOLformat a = new SmilesFormat("COCC").toMOLformat(), b = new SmilesFormat("[Na+].COCC").toMOLformat();
        Draw2D.drawAutomatically(new Reactant("x", a));
        Draw2D.drawAutomatically(new Reactant("x", b));
        // The sodium shifts the ether's atoms up by one index, so atoms 1 and 3 of b match atoms 0
        // and 2 of a.
        assertEquals(Math.hypot(a.tx[0] - a.tx[2], a.ty[0] - a.ty[2]), Math.hypot(b.tx[1] - b.tx[3], b.ty[1] - b.ty[3]), 1e-3);
        // 2-methylnaphthalene: its higher ranked ring, with the methyl, is placed first, so the rings lie side by side
        a = new SmilesFormat("c1ccc2cc(C)ccc2c1").toMOLformat();
        Draw2D.drawAutomatically(new Reactant("x", a));
        // With unit bonds, a hexagon's vertices lie at most 1 from its centre line, so every y
        // within 1.001 of 0 means both rings sit side by side along x.
        for (float y : a.ty) assertEquals(0, y, 1.001);

        // decalin drawn with its rings one above the other; the methyl on the left junction atom goes left
        String s = mol(new String[] {"-0.5 0 C", "0.5 0 C", "1 0.866 C", "0.5 1.732 C", "-0.5 1.732 C", "-1 0.866 C",
                "1 -0.866 C", "0.5 -1.732 C", "-0.5 -1.732 C", "-1 -0.866 C", "0 0 C"},
            new int[][] {{1, 2, 1, 0}, {2, 3, 1, 0}, {3, 4, 1, 0}, {4, 5, 1, 0}, {5, 6, 1, 0}, {6, 1, 1, 0},
                {2, 7, 1, 0}, {7, 8, 1, 0}, {8, 9, 1, 0}, {9, 10, 1, 0}, {10, 1, 1, 0}, {1, 11, 1, 0}});
        // The methyl is atom 11 (index 10), placed at (0, 0) in the input, inside the drawing.
        MOLformat m = new Reactant("x", s).molF;
        BitSet methyl = new BitSet();
        methyl.set(10);
        Draw2D.adjustFragments(m, new ConnectionTable(m, false), methyl);
        // adjustFragments moves only the atoms in the set: one bond left of the junction atom at
        // (-0.5, 0) gives (-1.5, 0).
        assertEquals(-1.5, m.tx[10], 1e-3);
        assertEquals(0, m.ty[10], 1e-3);
    }

    @Test
    public void branchesOfRingWithTwoOnEachAtom() {
        ConnectionTable ct = new Reactant("C1(C)(C)C(C)(C)C(C)(C)C(C)(C)CC1").cTable;
        // Only the duplicate is trimmed to the ring, so ct keeps the branches that getBranches
        // counts on that ring.
        assertEquals(16, ct.getBranches(ct.dup().trimToReducedCycles().get(0), "C").length);
    }
}
