/*
 * Searches the compound file for records whose labelled fields contain or lack given words, and
 * turns each hit into a sortable MolData. searchInDoc hands the keys to search, which has getKeys
 * fill, per key, the words that must and must not appear, then streams records through readRecord
 * and tests each with matches, keeping the line where the record starts. Those line numbers come
 * from the shared FileUtils.lineCount counter, which search resets before reading. The static
 * massOrder flag is shared by every MolDoc and is set only from the check box of the option panel.
 */
package doctype;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import metabolic.DataRepository;

import searchPane.BasePane;

import util.FileUtils;

/**
 * The molecule search: the records of the compound file whose fields hold the keys.
 */
public class MolDoc extends AbstractDoc {
  /**
   * When true, MolData orders by mass instead of by file position.
   */
  public static boolean massOrder = false;

  public MolDoc(BasePane panel) {
    this.panel = panel;
  }

  /**
   * The records of the compound file whose field under labels[i] holds keys[i] for every i. As in
   * makeCompoundMap, the first field gives the id, the second the names, and MASS the mass; the
   * records come back in MolData's order.
   */
  public Object[] searchInDoc(String[] labels, String[] keys, boolean exact) throws IOException {
    Vector<DataRepository.MolData> v = new Vector<DataRepository.MolData>();
    // Passing 2 as minFields guarantees that record.get(0) and record.get(1) exist below.
    for (Object[] found : search(getCompURL(), labels, keys, exact, 2)) {
      Vector<String[]> record = (Vector<String[]>)found[1];
      // Each matching record needs a numeric MASS field, since a missing one gives null to
      // parseDouble, which throws and ends the whole search.
      v.add(new DataRepository.MolData((Long)found[0], record.get(0)[1], record.get(1)[1], Double.parseDouble(valueOf(record, "MASS")), compIndex, molIndex));
    }
    // Sorting uses MolData's own ordering, which reads massOrder, so the flag must be set before
    // the search runs.
    Collections.sort(v);
    return v.toArray();
  }

  /**
   * Reads every record of the file (gzip when its name ends in .gz) and returns, for each record
   * of at least minFields fields that matches the keys, {the line where it starts, the record}.
   */
  static Vector<Object[]> search(java.net.URL url, String[] labels, String[] keys, boolean exact, int minFields) throws IOException {
    Vector[] inV = new Vector[keys.length];
    Vector[] exV = new Vector[keys.length];
    // Keys are lower-cased here because matches lower-cases the field values before comparing.
    for (int i = 0; i < keys.length; i++) {
      inV[i] = new Vector<String>();
      exV[i] = new Vector<String>();
      getKeys(keys[i].toLowerCase(), inV[i], exV[i]);
    }
    // Only the file part of the URL decides decompression, so a name like x.gz is gunzipped
    // whatever the server sends.
    BufferedReader br = new BufferedReader(new java.io.InputStreamReader(url.getFile().endsWith(".gz") ? new GZIPInputStream(url.openStream()) : url.openStream()));
    Vector<Object[]> found = new Vector<Object[]>();
    FileUtils.lineCount = 0;
    long lineNo = 0;
    Vector<String[]> record;
    while ((record = readRecord(br)) != null) {
      // Records with fewer fields than minFields are read past but never tested.
      if (record.size() >= minFields && matches(record, labels, inV, exV, exact)) found.add(new Object[] {lineNo, record});
      // the line where the next record starts, as makeCompoundMap counts it
      lineNo = FileUtils.lineCount;
    }
    br.close();
    return found;
  }

  /**
   * Reads one record up to and including its separator line, one readField call a field with its
   * continuation lines. Returns the {label, value} pairs in file order, null at the end of the
   * file.
   */
  static Vector<String[]> readRecord(BufferedReader br) throws IOException {
    Vector<String[]> record = new Vector<String[]>();
    String field;
    while ((field = FileUtils.readField("", " ", br)) != null && !field.equals(FileUtils.separator)) {
      // A tab counts as a blank when splitting, so "MASS\t180.06" gives {"MASS", "180.06"}, and a
      // field with no blank or tab gives the whole field as label and "" as value.
      int p = field.replace('\t', ' ').indexOf(" ");
      record.add(new String[] {(p < 0) ? field : field.substring(0, p), (p < 0) ? "" : field.substring(p).trim()});
    }
    FileUtils.skipUntilSeparator(br);
    // Null only when the end of the file comes before any field, so a last record with no
    // separator after it is still returned.
    return (field == null && record.size() == 0) ? null : record;
  }

  /**
   * The value under the label; a label given on several lines has its values joined.
   */
  static String valueOf(Vector<String[]> record, String label) {
    String value = null;
    for (String[] f : record) {
      // Values are joined in file order by one blank, so NAME "a" followed by NAME "b" gives "a
      // b".
      if (f[0].equals(label)) value = (value == null) ? f[1] : value + " " + f[1];
    }
    return value;
  }

  /**
   * True when, for every i, the field under labels[i] holds every word of inV[i] and none of
   * exV[i], ignoring case. A word matches as a substring, or with exact as a whole word between
   * blanks, ';' and ','. A missing field holds nothing.
   */
  static boolean matches(Vector<String[]> record, String[] labels, Vector[] inV, Vector[] exV, boolean exact) {
    for (int i = 0; i < labels.length; i++) {
      String value = valueOf(record, labels[i]);
      value = (value == null) ? "" : value.toLowerCase();
      Vector<String> words = new Vector<String>();
      // Words split on blank, tab, ';' and ','; for "glucose; d-glucose" exact mode sees "glucose"
      // and "d-glucose", so "gluc" matches only without exact.
      for (StringTokenizer st = new StringTokenizer(value, " \t;,"); st.hasMoreTokens(); ) words.add(st.nextToken());
      for (Object o : inV[i]) {
        // One missing include word rejects the record at once, and later labels are not looked at.
        if (exact ? !words.contains(o) : value.indexOf((String)o) < 0) return false;
      }
      for (Object o : exV[i]) {
        if (exact ? words.contains(o) : value.indexOf((String)o) >= 0) return false;
      }
    }
    return true;
  }

  public String getName() {
    return urlList.get(compIndex);
  }

  public void makeOptionPanel(JComponent container) {
    makeCommonOption(container);
    // The box starts from the current static flag, so every new panel shows the last choice.
    JCheckBox chbox = new JCheckBox(IS_JP ? "質量順" : "Order by mass", massOrder);
    chbox.setAlignmentX(Component.LEFT_ALIGNMENT);
    chbox.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // Setting the static flag changes the order of all later searches in every MolDoc, not
        // just this panel's.
        massOrder = ((JCheckBox)e.getItemSelectable()).isSelected();
      }
    });
    container.add(chbox);
  }
}
