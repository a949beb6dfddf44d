/*
 * Builds a window for editing the atom-symbol-to-colour table held by MolFigure. Each table row is
 * shown as a label and a colour combo box in a two-column grid. The grid is rebuilt by makePanel
 * whenever a row is added or the defaults are restored. Apply reads the grid back in order, writes
 * it through MolFigure.setAtomColors and repaints every window. All button handlers share the
 * panel field, so its components must stay as label/combo pairs followed by a blank label and the
 * add button.
 */
package metabolic;

import canvas.AbstractComponent;
import canvas.ComboRepository;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AtomColorFrame extends JFrame {
    JPanel panel = null;
    public AtomColorFrame () {
        init();
    }
    /**
     * Appends one label and one combo per table row, then a blank cell and the "add color" button
     * as the last two cells, which Apply relies on. Choosing "add color" stores the new symbol
     * with black straight into MolFigure, before Apply. Cancelling the dialog returns null and
     * changes nothing.
     */
    private void makePanel (Object[][] colors) {
        for (int i = 0; i < colors.length; i++) {
            panel.add(new JLabel((String)colors[i][0]));
            panel.add(new ComboRepository.ColorComboBox((Color)colors[i][1]));
        }
        panel.add(new JLabel(""));
        JButton jb = new JButton("add color");
        panel.add(jb);
        jb.addActionListener(new ActionListener () {
                public void actionPerformed(ActionEvent ae) {
                    String atom = JOptionPane.showInputDialog("Atomic Symbol");
                    if (atom == null)
                        return;
                    panel.add(new JLabel(atom));
                    panel.add(new ComboRepository.ColorComboBox(Color.BLACK));
                    Object[][] colors = MolFigure.getAtomColors();
                    // Copies the current table into an array one row longer. For example, 5 rows
                    // become 6, and the new symbol goes in row index 5.
                    Object[][] newcol = new Object[colors.length+1][2];
                    for (int i = 0; i < colors.length; i++) {
                        for (int j = 0; j < 2; j++)
                            newcol[i][j] = colors[i][j];
                    }
                    newcol[colors.length][0] = atom;
                    newcol[colors.length][1] = Color.BLACK;
                    MolFigure.setAtomColors(newcol);
                    // The rebuild from newcol keeps the blank cell and the button after every row.
                    panel.removeAll();
                    makePanel(newcol);
                    pack();
                }
            });
    }
    private void init () {
        Object[][] colors = MolFigure.getAtomColors();
        panel = new JPanel(false);
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Zero rows means any number of rows, so cells fill left to right in label/combo pairs.
        panel.setLayout(new GridLayout(0, 2));
        // Each table colour is registered before any combo box is created.
        for (int i = 0; i < colors.length; i++)
            ComboRepository.ColorComboBox.registerColor((Color)colors[i][1]);
        makePanel(colors);
        JPanel bp = new JPanel(false);
        JButton b = new JButton(AbstractComponent.IS_JP ? "デフォルト" : "Default");
        b.addActionListener(new ActionListener () {
                public void actionPerformed(ActionEvent ae) {
                    MolFigure.resetAtomColors();
                    panel.removeAll();
                    makePanel(MolFigure.getAtomColors());
                    pack();
                }
            });
        bp.add(b);
        b = new JButton(AbstractComponent.IS_JP ? "反映" : "Apply");
        b.addActionListener(new ActionListener () {
                public void actionPerformed(ActionEvent ae) {
                    Component[] cs = panel.getComponents();
                    // The last two components are the blank label and the button. For example, 3
                    // rows give 8 components and (8-2)/2 = 3 rows. Even indices are labels and odd
                    // indices are combos.
                    Object[][] newcols = new Object[(cs.length-2)/2][2];
                    for (int i = 0; i < cs.length-2; i+=2) {
                        newcols[i/2][0] = ((JLabel)cs[i]).getText();
                        newcols[i/2][1] = ((ComboRepository.ColorComboBox)cs[i+1]).getColor();
                    }
                    MolFigure.setAtomColors(newcols);
                    // Every open window is repainted so figures redraw with the new colours.
                    for (Window w : Window.getWindows()) w.repaint();
                }
            });
        bp.add(b);
        b = new JButton(AbstractComponent.IS_JP ? "終了" : "Dismiss");
        b.addActionListener(new ActionListener () {
            public void actionPerformed(ActionEvent ae) {
                // Only hides the frame, so its panel and state remain for the next show.
                setVisible(false);
            }
        });
        bp.add(b);
        Container c = getContentPane();
        c.setLayout(new BorderLayout());
        c.add(panel, BorderLayout.CENTER);
        c.add(bp, BorderLayout.SOUTH);
    }
}
