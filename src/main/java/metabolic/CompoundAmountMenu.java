/*
 * A menu that lets the user instantiate each R position of a MolFigure's molecule with a fatty
 * acid. Each position gets a submenu, and submenus of R atoms are filled by addMenus from lipid
 * labels and amounts returned by Constants.obtainLipidLabels. Those labels appear either as a tree
 * split on space-separated tokens or, with "Amount ordering" checked, as a flat list sorted by
 * percentage. Choosing an item sends the command "nthR;index" (or just "nthR" to cancel) to
 * actionPerformed. actionPerformed rewrites the atom symbol, records the choice in assignments and
 * rebuilds the whole menu through init.
 */
package metabolic;

import draw2d.structure.lipid.Constants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;

public class CompoundAmountMenu extends JMenu implements ActionListener {

    /**
     * Shows one decimal place, so a share of 0.25 prints as "25.0".
     */
    static final DecimalFormat percent = new DecimalFormat("#0.0;-#");
    static final String MenuTitle = "Instantiate";
    /**
     * These two values are passed unchanged to obtainLipidLabels on every rebuild.
     */
    public static int compareIndex1 = 0;
    public static int compareIndex2 = 1;
    /**
     * Holds one row per position with seven buckets, for label prefixes "12" up to "24" in steps
     * of two, as integer percentages of that position's total.
     */
    protected int[][] drawingInfo = null;
    /**
     * Holds the fatty-acid index chosen for each position, 0 after a cancel.
     */
    protected int[] assignments = null;
    private int[] positions = null;
    private MolFigure molFig = null;
    private JCheckBoxMenuItem amountOrderMenu = new JCheckBoxMenuItem("Amount ordering");
    /**
     * Takes the sign of the last chosen command (negative means false) and is passed into the next
     * label lookup.
     */
    private boolean isAcyl = true;

    /**
     * Orders "percent label" strings by their leading number, largest first. It never returns 0,
     * so entries with equal percentages are all kept in a TreeSet. For example, "25.0 x" against
     * "10.0 y" gives -1.
     */
    class PercentComparator 
        implements Comparator {
        public int compare(Object o1,
                           Object o2) {
            String s1 = (String)o1;
            String s2 = (String)o2;
            float f1 = Float.parseFloat(s1.substring(0, s1.indexOf(" ")));
            float f2 = Float.parseFloat(s2.substring(0, s2.indexOf(" ")));
            if (f1 >= f2)
                return -1;
            else
                return 1;
        }
    }
    /**
     * The arrays are sized to pos.length, and toggling amount ordering rebuilds the menu.
     */
    public CompoundAmountMenu (int[] pos, MolFigure mf){
        super(MenuTitle);
        setMnemonic(KeyEvent.VK_R);
        molFig = mf;
        positions = pos;
        assignments = new int[pos.length];
        drawingInfo = new int[pos.length][7];
        amountOrderMenu.addActionListener(new ActionListener () {
                public void actionPerformed(ActionEvent ce) {
                    init();
                }
            });
        init();
    }
    /**
     * Rebuilds the menu from scratch, naming each submenu by its current atom symbol. Instantiated
     * symbols "R=[...]" still start with "R", so they keep their items and can be changed or
     * cancelled.
     */
    void init () {
        removeAll();
        add(amountOrderMenu);
        for (int i = 0; i < positions.length; i++) {
            String sym = molFig.react.molF.atomSymbol[positions[i]];
            JMenu menu = new JMenu(sym);
            add(menu);
            if (sym.startsWith("R"))
                addMenus(menu, i, this);
        }
    }
    void addMenus (JMenu menuToAdd, int nthR, ActionListener aL) {
        String id = molFig.react.id;
        // With two or more positions, the other position's choice is passed in: assignments[1] for
        // position 0 and assignments[0] otherwise. A single position passes 0.
        TreeMap<String, Float> labels = 
            Constants.obtainLipidLabels(id, nthR,
                                        assignments.length == 1 ?
                                        0 :
                                        nthR == 0 ? assignments[1] : assignments[0],
                                        isAcyl, compareIndex1, compareIndex2);
        // Null labels leave the submenu empty, without even a cancel item.
        if (labels == null) 
            return;
        // Works as a path stack: after each label is placed, indices 0 up to its last token hold
        // the menus along that label's path.
        Vector<JMenuItem> menus = new Vector<JMenuItem>();
        
        String[] prevLabel = null;
        String[] currentLabel = null;
        // The command has no ";", which actionPerformed treats as a cancel.
        JMenuItem m = new JMenuItem("Cancel instantiation");
        m.setActionCommand(new StringBuilder().append(nthR).toString());
        m.addActionListener(aL);
        menuToAdd.add(m);
        menus.add(0, m);
        float total = 0;
        for (int i = 0; i < drawingInfo[nthR].length; i++)
            drawingInfo[nthR][i] = 0;
        Iterator<String> iter1 = labels.keySet().iterator();
        while (iter1.hasNext()) {
            String label = iter1.next();
            float f = labels.get(label).floatValue();
            // Only the text after the first space is matched against the chain prefixes. Each
            // amount is truncated to int per bucket, while total sums the full floats.
            if (label.indexOf(" ") > 0)
                label = label.substring(label.indexOf(" ")+1);
            if (label.startsWith("12"))
                drawingInfo[nthR][0] += (int)f;
            else if (label.startsWith("14"))
                drawingInfo[nthR][1] += (int)f;
            else if (label.startsWith("16"))
                drawingInfo[nthR][2] += (int)f;
            else if (label.startsWith("18"))
                drawingInfo[nthR][3] += (int)f;
            else if (label.startsWith("20"))
                drawingInfo[nthR][4] += (int)f;
            else if (label.startsWith("22"))
                drawingInfo[nthR][5] += (int)f;
            else if (label.startsWith("24"))
                drawingInfo[nthR][6] += (int)f;
            total += f;
        }
        // Multiplying before dividing keeps integer percentages exact enough. For example, buckets
        // 3 and 1 with total 4 become 75 and 25. A total below 1 zeroes every bucket instead of
        // dividing by zero.
        if ((int)total != 0) {
            for (int i = 0; i < drawingInfo[nthR].length; i++) {
                drawingInfo[nthR][i] *= 100;
                drawingInfo[nthR][i] /= (int)total;
            }
        }
        else {
            for (int i = 0; i < drawingInfo[nthR].length; i++) 
                drawingInfo[nthR][i] = 0;
        }
        if (!amountOrderMenu.getState()) {
            Iterator<String> iter2 = labels.keySet().iterator();
            while (iter2.hasNext()) {
                String label = iter2.next();
                float val = labels.get(label).floatValue();
                StringTokenizer st = new StringTokenizer(label);
                currentLabel = new String[st.countTokens()];
                int i = 0;
                while (st.hasMoreTokens()) 
                    currentLabel[i++] = st.nextToken();
                int pos;
                // pos becomes the length of the prefix shared with the previous label, so shared
                // tokens reuse existing submenus. For example, after "a b c", the label "a b d"
                // gives pos 2, and only "d" is added under "b". This relies on the TreeMap's
                // sorted key order.
                for (pos = 0; 
                     (pos < currentLabel.length) &&
                         (prevLabel != null && prevLabel.length > pos && currentLabel[pos].equals(prevLabel[pos])); 
                     pos++) ;
                for (int i1 = pos; i1 < currentLabel.length; i1++) {
                    JMenuItem m1;
                    // The last token becomes a leaf carrying the amount and its share. For
                    // example, val 3 of total 12 prints "3.0 (25.0%)".
                    if (i1 == currentLabel.length-1) {
                        Icon aIcon = new AmountIcon(nthR, val,total);
                        String vlabel = currentLabel[i1] + "  ";
                        String pcent = percent.format(val*100.0/total);
                        vlabel = vlabel + val + " (" + pcent + "%) ";
                        m1 = new JMenuItem(vlabel, aIcon);
                        // A leaf is clickable only if its token names a fatty acid. The index is
                        // negated when the label lacks "acyl", so the sign carries the acyl flag.
                        for (int index = 0; index < Constants.fattyAcids.length; index++) 
                            if (currentLabel[i1].equals(Constants.fattyAcids[index][0])) {
                                if (label.indexOf("acyl") < 0) 
                                    m1.setActionCommand(nthR + ";" + -1*index);
                                else
                                    m1.setActionCommand(nthR + ";" + index);
                                m1.addActionListener(aL);
                            }
                    }
                    else
                        m1 = new JMenu(currentLabel[i1]);
                    if (i1 == 0) {
                        menuToAdd.add(m1);
                        menus.add(i1, m1);
                    }
                    else {
                        menus.get(i1-1).add(m1);
                        menus.add(i1, m1);
                    }
                }
                prevLabel = currentLabel;
            }
            return;
        }
        else {
            // Each label is prefixed with its percentage so the comparator sorts it. The sort key
            // uses the amount truncated to int, while the displayed figure uses the float.
            TreeSet ts = new TreeSet<String>(new PercentComparator());
            Iterator<String> iter2 = labels.keySet().iterator();
            while (iter2.hasNext()) {
                String label = iter2.next();
                Float valueObj = labels.get(label);
                String pcent =percent.format(valueObj.intValue()*100.0/total);
                ts.add(pcent + " " + label);
            }
            Iterator iter3 = ts.iterator();
            while (iter3.hasNext()) {
                String label = (String)iter3.next();
                // Removes the percent prefix to recover the original key for the lookup.
                label = label.substring(label.indexOf(" ")+1);
                float val = labels.get(label).floatValue();
                Icon aIcon = new AmountIcon(nthR, val,total);
                String pcent =percent.format(val*100./total);
                for (int index = 0; index < Constants.fattyAcids.length; index++) 
                    if (label.endsWith(Constants.fattyAcids[index][0])) {
                        label = label + "  " + val + " (" + pcent + "%) ";
                        JMenuItem m1 = new JMenuItem(label, aIcon);
                        if (label.indexOf("acyl") < 0) 
                            m1.setActionCommand(nthR + ";" + -1*index);
                        else
                            m1.setActionCommand(nthR + ";" + index);
                        m1.addActionListener(aL);
                        menuToAdd.add(m1);
                    }
            }
            return;
        }
    }
    public void actionPerformed (ActionEvent e) {
        String s = e.getActionCommand();
        // A cancel command resets the symbol to plain "R" and the assignment to 0.
        if (s.indexOf(";") < 0) {
            int nthR = Integer.parseInt(s);
            assignments[nthR] = 0;
            molFig.react.molF.atomSymbol[positions[nthR]] = "R";
            init();
            for (Window w : Window.getWindows()) w.repaint();
            return;
        }
        int nthR = Integer.parseInt(s.substring(0, s.indexOf(";")));
        int index = Integer.parseInt(s.substring(s.indexOf(";")+1));
        // A negative index marks a non-acyl choice and is turned positive before it is used as an
        // array index.
        if (index < 0) {
            isAcyl = false;
            index *= -1;
        }
        else {
            isAcyl = true;
        }
        int pos = positions[nthR];
        assignments[nthR] = index;
        // The new symbol still starts with "R", so init keeps this position's submenu.
        molFig.react.molF.atomSymbol[pos] 
            = "R=[" + Constants.fattyAcids[index][0] + "]";
        init();
        for (Window w : Window.getWindows()) w.repaint();
    }
    /**
     * Draws a 15x15 raised square whose red channel is 55 plus twice the percentage. For example,
     * 50% gives 155, and 100% gives 255.
     */
    class AmountIcon implements Icon, SwingConstants {
        int height = 15;
        int width = 15;
        float value = 0;
        float total = 0;
        int totalMax = Integer.MIN_VALUE;
        int totalMin = Integer.MAX_VALUE;
        int valMax = Integer.MIN_VALUE;
        int valMin = Integer.MAX_VALUE;
        public AmountIcon (int nth, float val, float tot) {
            value = val;
            total = tot;
        }
        public void paintIcon(Component c, Graphics g, int x, int y) {
            float percent = value*100/total;
            g.setColor(new Color((int)(percent*2+55), 125, 125));
            g.fill3DRect(x, y, width, height, true);
            g.setColor(Color.black);
        }
        public int getIconHeight() { return height; }
        public int getIconWidth() { return width; }
    }
}
