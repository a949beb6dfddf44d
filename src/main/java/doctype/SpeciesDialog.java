/*
 * Builds a non-modal, read-only table of lipid species amounts for the metabolites on a drawing.
 * The constructor loads the Constants lipid tables on first use, makes one column per data set
 * label, and for each metabolite figure whose data id amountsOf knows, adds one row per species
 * found in any data set. Cells are looked up per data set, so a species that a set lacks shows an
 * empty cell. The constructor packs the dialog but does not show it.
 */
package doctype;

import canvas.AbstractComponent;
import canvas.DrawPane;

import draw2d.structure.lipid.Constants;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import metabolic.DataRepository;
import metabolic.MolFigure;

/**
 * The metabolite quantities of a drawing: for each metabolite on the current layer that has lipid
 * data, one row a molecular species with its amount in each data set.
 */
public class SpeciesDialog extends JDialog {
  public SpeciesDialog(DrawPane draw) {
    super(draw.getFrame(), AbstractComponent.IS_JP ? "定量情報" : "metabolite quantities");
    // Being non-modal, the dialog leaves the drawing window usable while it is open.
    setModal(false);
    // The amounts are read on first use.
    if (Constants.PCData[0] == null) Constants.readLipidData();

    Vector<String> columns = new Vector<String>();
    columns.add(AbstractComponent.IS_JP ? "代謝物" : "Metabolite");
    columns.add(AbstractComponent.IS_JP ? "分子種" : "Species");
    // Row cell i goes under dataLabels[i], so the cells line up with their columns only while each
    // amounts array is as long as dataLabels.
    for (int i = 0; i < Constants.dataLabels.length; i++) columns.add(Constants.dataLabels[i]);

    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    for (Iterator I = draw.getMetabolites().iterator(); I.hasNext(); ) {
      DataRepository.Base d = ((MolFigure)I.next()).getData();
      // Figures without data and compounds that amountsOf does not know give no row.
      if (d == null) continue;
      TreeMap[] amount = amountsOf(d.id());
      if (amount == null) continue;
      // the species found in any data set, each "bond fa1 fa2"
      TreeSet<String> species = new TreeSet<String>();
      // The TreeSet sorts the species names and keeps one entry for a name that appears in several
      // data sets.
      for (int i = 0; i < amount.length; i++) {
        if (amount[i] != null) species.addAll(amount[i].keySet());
      }
      for (String s : species) {
        Vector<Object> row = new Vector<Object>();
        row.add(d.firstName());
        row.add(s);
        // A null data set, or one without this species, gives a null cell, which the table shows
        // empty.
        for (int i = 0; i < amount.length; i++) row.add(amount[i] == null ? null : amount[i].get(s));
        rows.add(row);
      }
    }
    JTable table = new JTable(rows, columns);
    // Disabling the table keeps its cells from being edited or selected.
    table.setEnabled(false);

    JButton dismissB = new JButton(AbstractComponent.IS_JP ? "閉じる" : "Dismiss");
    dismissB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    JScrollPane s = new JScrollPane(table);
    s.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    Container c = getContentPane();
    c.setLayout(new BorderLayout());
    c.add(s, BorderLayout.CENTER);
    c.add(dismissB, BorderLayout.SOUTH);
    pack();
  }

  /**
   * The amounts of each data set for the lipid classes of Constants: PC, PE and PS. Null for
   * any other compound.
   */
  private static TreeMap[] amountsOf(String id) {
    // The id must not be null, since equals is called on it; the arrays returned are the Constants
    // fields themselves.
    if (id.equals("C00157")) return Constants.PCData;
    if (id.equals("C00350")) return Constants.PEData;
    if (id.equals("C02737")) return Constants.PSData;
    return null;
  }
}
