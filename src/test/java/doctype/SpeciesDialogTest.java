/*
 * Checks that the Amount action on a preview canvas holding a phosphatidylcholine opens a
 * SpeciesDialog. The dialog's table should list the lipid's species with their amounts per column.
 * The molecule is read from a small MOL text into a preview frame, and the action runs directly on
 * the frame's canvas. The dialog it opens is then found among all windows, and its table is read.
 */
package doctype;

import static org.junit.Assert.assertEquals;

import canvas.ActionRepository;
import canvas.View;

import draw2d.MOLformat;

import java.awt.Window;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import metabolic.DataRepository;

import org.junit.Test;

public class SpeciesDialogTest {
  /** a phosphatidylcholine cut down to its glycerol carbons and the two acyl chains as R atoms */
  private static final String PC_MOL = "PC\n  test\n\n"
    + "  5  4  0  0  0  0  0  0  0  0999 V2000\n"
    + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
    + "    1.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
    + "    2.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
    + "    0.0000    1.0000    0.0000 R#  0  0  0  0  0  0  0  0  0  0  0  0\n"
    + "    1.0000    1.0000    0.0000 R#  0  0  0  0  0  0  0  0  0  0  0  0\n"
    + "  1  2  1  0  0  0  0\n  2  3  1  0  0  0  0\n  1  4  1  0  0  0  0\n  2  5  1  0  0  0  0\n"
    + "M  END\n";

  @Test
  public void amountActionShowsTheSpeciesOfALipid() throws Exception {
    MOLformat mf = new MOLformat();
    mf.read(PC_MOL);
    View.PreviewFrame frame = new View.PreviewFrame();
    try {
      // The record's id and name are the ones the table's rows are expected to show.
      frame.read(new DataRepository.MolData(0L, "C00157", "Phosphatidylcholine", mf));
      new ActionRepository.Amount(frame.getCanvas()).actionPerformed(null);
      SpeciesDialog dialog = null;
      // The action does not return the dialog, so the showing SpeciesDialog is taken from the open
      // windows.
      for (Window w : Window.getWindows()) {
        if (w instanceof SpeciesDialog && w.isShowing()) dialog = (SpeciesDialog)w;
      }
      // The table is the view of the scroll pane that is the content pane's first component.
      JTable table = (JTable)((JScrollPane)dialog.getContentPane().getComponent(0)).getViewport().getView();
      // The dialog is disposed before the asserts; they read only the table's model and column
      // names.
      dialog.dispose();
      // the PC species of the lipid data, one row each, their amounts under P0 to P27
      assertEquals(4, table.getRowCount());
      // Columns 0 and 1 hold the name and the species; amounts start at column 2 with P0, and
      // column 8 is P27, so the P numbers are not consecutive.
      assertEquals("P0", table.getColumnName(2));
      assertEquals("P27", table.getColumnName(8));
      assertEquals("Phosphatidylcholine", table.getValueAt(0, 0));
      assertEquals("acyl 16:0 18:1", table.getValueAt(0, 1));
      // The cells hold Float values, so float literals are used for assertEquals to find them
      // equal.
      assertEquals(1200f, table.getValueAt(0, 2));
      assertEquals(720f, table.getValueAt(0, 8));
      assertEquals("alkyl 16:0 20:4", table.getValueAt(3, 1));
    } finally {
      frame.dispose();
    }
  }
}
