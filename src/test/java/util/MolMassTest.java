/*
 * Checks MolMass: its formula parser with exact and average masses and the R and X abbreviations,
 * the agreement of its isotope table with its element table, and its Swing calculator, driven on
 * the event thread by typing formulas and clicking Calculate.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MolMassTest {
    @Test
    public void exactAndAverageMassOfEthanol() {
        // Exact mass uses the main isotopes, 2 × 12 + 6 × 1.007825 + 15.994915 = 46.041865;
        // standard atomic weights give about 46.07 for the average.
        assertEquals(46.0419, MolMass.molecularMass("C2H6O", true), 1e-4);
        assertEquals(46.068, MolMass.molecularMass("C2H6O", false), 1e-3);
        // R = CH3CH2 and X = Cl, as the calculator's notes say
        assertEquals(46.0419, MolMass.molecularMass("ROH", true), 1e-4);
        assertEquals(46.068, MolMass.molecularMass("ROH", false), 1e-3);
        assertEquals(MolMass.molecularMass("CH3Cl", true), MolMass.molecularMass("CH3X", true), 1e-6);
    }

    @Test
    public void isotopeTableNamesEachElementWithAnAverageAmongItsIsotopes() {
        Map<String, String> number = new HashMap<String, String>();
        for (String[] a : MolMass.atomicInformation) number.put(a[0], a[1]);
        String[][] t = MolMass.isotopicInformation;
        // Rows come in groups: a row with a non-empty first column starts one and the following
        // rows with "" there belong to it, so i advances only in the inner loop; column 5 of the
        // group's first row must lie within the range of column 3 over the group, give or take
        // 0.01.
        for (int i = 0; i < t.length; ) {
            String[] e = t[i];
            // Column 2 of the group's first row must match the element table's second column for
            // the same key.
            assertEquals(e[1], e[2], number.get(e[0]));
            double lo = Double.parseDouble(e[3]), hi = lo;
            for (i++; i < t.length && t[i][0].equals(""); i++) {
                lo = Math.min(lo, Double.parseDouble(t[i][3]));
                hi = Math.max(hi, Double.parseDouble(t[i][3]));
            }
            double avg = Double.parseDouble(e[5]);
            assertTrue(e[1], avg > lo - 0.01 && avg < hi + 0.01);
        }
    }

    /**
     * Gathers every component under c depth first, each container before its children.
     */
    private static void collect(Container c, List<Component> all) {
        for (Component k : c.getComponents()) {
            all.add(k);
            if (k instanceof Container) collect((Container)k, all);
        }
    }

    @Test
    public void calculatorPanelShowsBothMasses() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            MolMass.showPanel();
            JDialog d = null;
            // The last showing JDialog found is taken as the calculator; if none is showing, d
            // stays null and the test fails on the next line.
            for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) d = (JDialog)w;
            List<Component> all = new ArrayList<Component>();
            collect(d.getContentPane(), all);
            JTextField input = null;
            JButton calc = null;
            for (Component k : all) {
                if (k instanceof JTextField) input = (JTextField)k;
                if (k instanceof JButton && "Calculate".equals(((JButton)k).getText())) calc = (JButton)k;
            }
            input.setText("C2H6O");
            calc.doClick();
            List<String> texts = new ArrayList<String>();
            for (Component k : all) if (k instanceof JLabel) texts.add(((JLabel)k).getText());
            // Both masses appear with five decimals.
            assertTrue(texts.toString(), texts.contains("46.04186") && texts.contains("46.06844"));
            input.setText("C2H6Q");
            calc.doClick();
            texts.clear();
            for (Component k : all) if (k instanceof JLabel) texts.add(((JLabel)k).getText());
            // Q is no element symbol, so the panel shows the error and the earlier average is
            // gone.
            assertTrue(texts.toString(), texts.contains("Invalid formula.") && !texts.contains("46.06844"));
            d.dispose();
        });
    }
}
