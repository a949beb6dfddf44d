package draw2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class MOLformatTest {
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
        assertEquals(5, m.charge2[3]);
        assertEquals(0.866f, m.tx[3], 1e-4);
        assertEquals(2, m.bondBlock[1][2]);
        assertEquals(4, m.bondBlock[2][1]);
        assertEquals("M  CHG  1   4  -1\nM  END\n", m.trailers);
        assertEquals(ACETATE, m.toString());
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
        m.read(new MOLformat().toString());
        assertEquals(0, m.numberOfNodes);
        assertEquals("M  END\n", m.trailers);
    }

    @Test
    public void smilesToMolAndBack() {
        Reactant r = new Reactant("acetic acid", new SmilesFormat("OC(=O)C").toMOLformat());
        assertEquals("CC(O)=O", r.toSmiles(true));
        assertEquals("C2H4O2", r.toFormula());
        Draw2D.drawAutomatically(r);
        MOLformat m = r.molF;
        for (int i = 0; i < m.numberOfEdges; i++) {
            int a = m.bondBlock[i][0] - 1, b = m.bondBlock[i][1] - 1;
            assertEquals(1.0, Math.hypot(m.tx[a] - m.tx[b], m.ty[a] - m.ty[b]), 1e-3);
        }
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
        groups.add(new int[] {0, 1, 2, 3});
        r.molF.foldChemicalGroup(groups, "COOH");
        r = new Reactant(r.id, r.molF.toString());
        assertEquals("C", r.cTable.getAtom(1));
        assertEquals("OOH", r.cTable.getDescrip(1));
        assertTrue(r.cTable.isHiddenNode(2) && r.cTable.isHiddenNode(3));
        assertFalse(r.cTable.isHiddenNode(0) || r.cTable.isHiddenNode(1));

        r.molF.unfoldChemicalGroup(null);
        r = new Reactant(r.id, r.molF);
        assertFalse(r.cTable.isHiddenNode(2) || r.cTable.isHiddenNode(3));
        assertEquals("O", r.cTable.getAtom(3));
        assertEquals("CC(O)=O", r.toSmiles(true));
    }
}
