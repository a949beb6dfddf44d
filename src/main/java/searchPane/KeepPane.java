package searchPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import metabolic.DataRepository;

import util.DNDList;

/**
 * Works on a fixed copy of another pane's list and filters it locally by ID and NAME without any
 * database access.
 */
public class KeepPane extends BasePane {

  /**
   * Construct a kept data list from the data list of a given BasePane.
   * Input labels, fields and the document are taken over from the BasePane p.
   */
  public KeepPane(BasePane p) {
    super();

    this.setLayout(new BorderLayout());

    // define inputLabels
    this.inputLabels = new JComboBox[p.inputLabels.length];
    for (int i = 0; i < p.inputLabels.length; i++) {
      this.inputLabels[i] = new JComboBox(p.inputLabels[i].getModel());
    }

    // define inputFields
    int flen = p.inputFields.length;
    this.inputFields = new JTextField[flen];
    for (int i = 0; i < flen; i++) {
      // These fields are reused by layoutPanelFace, which gives them no listener; Enter filters the
      // kept items here.
      this.inputFields[i] = new JTextField(18);
      this.inputFields[i].setText(p.inputFields[i].getText());
      this.inputFields[i].addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          searchAction();
        }
      });
    }

    // define other subcomponents
    layoutPanelFace(this.fieldLabels, flen, true);
    // Clearing the button panel leaves this pane with no radio, search or clear buttons.
    this.buttonPanel.removeAll();
    this.dataList = new DNDList(p.dataList);
    this.dataList.addListSelectionListener(this);
    this.scrollPane.setViewportView(dataList);
    this.add(this.scrollPane, BorderLayout.CENTER);

    this.currentDoc = p.currentDoc;
    this.viewF = p.viewF;

    // The copied list becomes keepS, the population that searchAction filters.
    this.lockListSet();
    message.setText((IS_JP) ? "全部で" + keepS.size() + "アイテム" : "Total " + keepS.size() + " items");
  }


  /**
   * Show the subset of kept items whose ID or NAME contains the given strings.
   */
  public void searchAction() {
    DefaultListModel dm = (DefaultListModel) dataList.getModel();
    dm.clear();

    // collect the non-empty search keys and their field indices
    int inputSize = 0;
    // Unlike searchDB, text is not trimmed, so surrounding spaces are part of the key.
    for (int i = 0; i < inputFields.length; i++)
      if (!inputFields[i].getText().equals("")) inputSize++;
    int[] labels = new int[inputSize];
    String[] keys = new String[inputSize];

    int k = 0;
    for (int i = 0; i < inputFields.length; i++) {
      // Only label indices 0 and 1 are matched; any other shows a dialog and that row is skipped,
      // so the arrays may be longer than k.
      if (inputLabels[i].getSelectedIndex() > 1) {
        JOptionPane.showMessageDialog(null, "The search is restricted to ID and NAME only.");
      } else if (!inputFields[i].getText().equals("")) {
        keys[k] = inputFields[i].getText();
        labels[k++] = inputLabels[i].getSelectedIndex();
      }
    }

    // check the kept data objects one by one
    Iterator<DataRepository.Base> iter = keepS.iterator();
    while (iter.hasNext()) {
      DataRepository.Base d = iter.next();

      // flag is a parameter which indicates the data d is kept or not.
      boolean flag = true;
      // All keys must match; with no keys every kept item is listed, in HashSet iteration order.
      for (int i = 0; i < k; i++) {
        if ((labels[i] == 0) && (d.id().indexOf(keys[i]) < 0)) flag = false;
        if ((labels[i] == 1) && (d.name().indexOf(keys[i]) < 0)) flag = false;
      }

      if (flag) dm.addElement(d);
    }

    message.setText((IS_JP) ? "全部で" + dm.getSize() + "アイテム" : "Total " + dm.getSize() + " items");
  }


  /**
   * Does nothing in this pane.
   */
  public void layoutTracePanel() {
  }


  /**
   * Does nothing in this pane.
   */
  protected void actionKeep() {

  }


  /**
   * Necessary for override of abstract method.
   * <b>This method of Keep panel receives no incoming url specification.</b>
   */
  public int setEntryTypes(URL url) {
    // Always returns 0 without doing anything.
    return 0;
  }


  /**
   * <b>No action</b> is taken in this module.
   *
   * @see ActionRepository
   */
  public void performSelectedAction(int actionCode) {
  }


}
