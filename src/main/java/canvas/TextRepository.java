/*
 * Text components for the canvas. TextBox is free text. MolName and EnzName are labels bound to a
 * DataRepository record through the shared ArmName base. Saving appends an ID line after the
 * inherited data, and on loading processReadLine uses that line to rebuild the record. Popup menus
 * are built from semicolon-separated lists, and picking an entry sets the label text through
 * actionPerformed. EnzName looks up the full enzyme entry only when its menus are first requested.
 */
package canvas;

import doctype.PathDoc;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import metabolic.DataRepository;

import util.WebBrowser;

public interface TextRepository {

  class TextBox extends AbstractText {

    public TextBox() {
      objectLabel = "TextBox";
    }

    @Override
    protected AbstractComponent createNew() { return new TextBox(); }

    @Override
    protected AbstractComponent creationEndProcess() {
      // Ends edit mode and refreshes the property display for the selection once the box has been
      // created.
      underEdit = false;
      pane.showSelectedSymbolProperties();
      return null;
    }

    public void initialization(DrawPane d, Point2D.Float p) {
      pane = d;
      fillColor   = defaultTextBoxBackgroundColor;
      lineColor   = defaultLineColor;
      lineStroke  = LineStroke.getStroke(0, 0);
      fontColor   = defaultFontColor;
      fontStyle   = defaultFontStyle;
      alignX      = 0;
      // Unlike the label classes, this one accepts a null point, in which case the location is
      // left unchanged.
      if (p != null) { setLocation(p.x, p.y); }
    }
  }

  abstract class ArmName extends AbstractText implements ActionListener {

    @Override
    public void    setChain(Object ac) { }

    @Override
    protected float drawText(Graphics2D g2) {
      // If the drawn text height differs from the stored bound, the height is updated and the
      // bound is re-applied, so the label's box follows its wrapped text.
      float height = super.drawText(g2);
      if (rectBound.height != height) {
        rectBound.height = height;
        setRectBound();
      }
      return height;
    }

    protected DataRepository.Base data;
    public  void setData(DataRepository.Base d) { data = d; }

    protected static final String ORIG = "Original";
    protected static final String WWW  = "WWW";

    /**
     * Commands are compared by reference with the ORIG and WWW constants. ORIG does nothing and
     * WWW only prints a notice. Any other command, such as a name picked from the menu, becomes
     * the label text.
     */
    public void actionPerformed(ActionEvent e) {
      String str = e.getActionCommand();
      if (str != ORIG) {
        if (str == WWW) {
          System.out.println("WWW: Not implemented");
        } else {
          text = str;
        }
      }
    }

    @Override
    public void bufferDataFormat(StringBuffer sbuf, Map linkPortLinkedComponent) {
      // data.id() is called without a check, so data must be set before saving. The extra line is
      // the one processReadLine looks for.
      super.bufferDataFormat(sbuf, linkPortLinkedComponent);
      // save only ID
      sbuf.append("ID\t"); sbuf.append(data.id()); sbuf.append("\n");
    }

    protected void addMenuItem(JMenu menu, String str) {
      JMenuItem item = new JMenuItem(str);
      menu.add(item);
      // The command is the item's own text, which is what actionPerformed copies into the label.
      item.setActionCommand(str);
      item.addActionListener(this);
    }

    protected JMenu makeMenu(String menuStr, char mc, String list) {
      JMenu menu = new JMenu(menuStr);
      menu.setMnemonic(mc);
      // A list like "A;B" yields two items, A and B, with surrounding spaces trimmed. A null list
      // yields a single item holding the current text.
      if (list != null) {
        StringTokenizer st = new StringTokenizer(list, ";");
        while (st.hasMoreTokens()) { addMenuItem(menu, st.nextToken().trim()); }
      } else {
        addMenuItem(menu, text);
      }
      return menu;
    }
  }

  class MolName extends ArmName {

    public MolName() {
      objectLabel = "MolName";
    }

    protected AbstractComponent createNew() { return new MolName(); }

    public void initialization(DrawPane d, Point2D.Float p) {
      pane = d;
      fillColor   = null;
      lineColor   = defaultLineColor;
      lineStroke  = LineStroke.getStroke(0, 0);
      fontColor   = defaultFontColor;
      fontStyle   = defaultFontStyle;
      alignX = 0;
      setTextData();
      setEditing(false);
      setLocation(p.x, p.y);
    }

    protected void setTextData() {
      // Without a name, the id is shown and no tooltip is set. Otherwise the first name is shown
      // and the id becomes the tooltip.
      if (data.name() == null) { text = data.id(); }
      else {
        text = data.firstName();
        tooltiptext = data.id();
      }
    }

    @Override
    protected String processReadLine(BufferedReader br) throws IOException {
      String line = super.processReadLine(br);
      // The ID line is consumed and the next line returned, so the caller sees the line after it.
      // An ID absent from compHash keeps the ID, with the read text as its name.
      if (line.startsWith("ID\t")) {
        // substring(3) skips the three characters of the "ID\t" prefix.
        String id = line.substring(3).trim();
        data = doctype.PathDoc.compHash.get(id);
        if (data == null) data = new DataRepository.MolData(-1, id, text, 0, (short)-1, (short)-1);
        line = br.readLine();
      }
      return line;
    }

    @Override
    protected List<JMenuItem> getEditMenus(DrawPane d) {
      // Returns null instead of a list when no record is attached.
      if (data == null) {
          System.out.println("Warning: DbData not ready.");
          return null;
      }
      List<JMenuItem> ret = new ArrayList<JMenuItem>();
      // The Names menu offers the record's name and its id as choices for the label text.
      JMenu nameMenu = makeMenu("Names", 'n', data.name() + ';' + data.id());
      ret.add(nameMenu);
      JMenu infoMenu = new JMenu("Information");
      infoMenu.setMnemonic('i');
      ret.add(infoMenu);
      JMenu dataMenu = new JMenu("Database");
      infoMenu.add(dataMenu);
      // The lookup link appends the record id to the query address.
      dataMenu.add(WebBrowser.urlMenuItem("KEGG",   'k',
             "http://www.genome.jp/dbget-bin/www_bget?compound+" + data.id()));
      return ret;
    }
  }

  class EnzName extends ArmName {

    public EnzName() {
      objectLabel = "EnzName";
    }

    protected AbstractComponent createNew() { return new EnzName(); }

    public void initialization(DrawPane d, Point2D.Float p) {
      pane = d;
      fillColor   = null;
      lineColor   = defaultLineColor;
      lineStroke  = LineStroke.getStroke(0, 0);
      fontColor   = defaultFontColor;
      fontStyle   = defaultFontStyle;
      alignX = 0;
      setTextData();
      setEditing(false);
      setLocation(p.x, p.y);
    }

    /**
     * Both the label and the tooltip are set to the id.
     */
    protected void setTextData() { // id with EC. enzyme name will be set in getEditMenus().
      text = tooltiptext = data.id();
    }

    @Override
    protected String processReadLine(BufferedReader br) throws IOException {
      String line = super.processReadLine(br);
      if (line.startsWith("ID\t")) {
        // A fresh enzyme record holding only the id is built here, and its name is looked up later
        // by getEditMenus.
        data = new DataRepository.EnzData(null);
        data.setId(line.substring(3).trim()); // EC
        // A saved id equal to the text "null" is replaced by the label's own text.
        if (data.id().equals("null")) {
          data.setId(text);
          System.out.println("data.id coerced to " + text + " (" + data.name() + ")");
        }
        line = br.readLine();
      }
      return line;
    }

    @Override
    protected List<JMenuItem> getEditMenus(DrawPane d) {
      if (data == null) {
          System.out.println("Warning: DbData not ready.");
          return null;
      }

      // The lookup runs only while the name is unset. A miss sets the name to "unspecified", so
      // later calls skip the search. A hit replaces the record entirely.
      if (data.name() == null) {
        DataRepository.EnzData ed =
        DataRepository.EnzData.searchEnzymeEntry(data.id(), true);
        if (ed == null) { data.setName("unspecified"); }
        else {
          data = ed;
        }
      }

      List<JMenuItem> ret = new ArrayList<JMenuItem>();

      JMenu nameMenu = makeMenu("Names", 'n', data.name() + ';' + data.id());
      ret.add(nameMenu);
      // The reactions list from getInfo is split on ';' into items. The cast requires data to be
      // an EnzData, which holds for records built by processReadLine or returned by the search.
      // The menu is nested inside the Names menu.
      JMenu reactMenu = makeMenu("Reactions", 'r', ((DataRepository.EnzData)data).getInfo());
      nameMenu.add(reactMenu);
      JMenu infoMenu = new JMenu("Information");
      infoMenu.setMnemonic('i');
      ret.add(infoMenu);
      JMenu dataMenu = new JMenu("Database");
      infoMenu.add(dataMenu);
      // Each link uses the id without its first three characters, so an id shorter than three
      // characters throws here.
      dataMenu.add(WebBrowser.urlMenuItem("ENZYME", 'e',
             "http://www.expasy.org/cgi-bin/get-enzyme-entry?" +
              data.id().substring(3)));
      dataMenu.add(WebBrowser.urlMenuItem("BRENDA", 'b',
             "http://www.brenda.uni-koeln.de/php/result_flat.php4?ecno=" +
              data.id().substring(3)));
      dataMenu.add(WebBrowser.urlMenuItem("KEGG",   'k',
             "http://www.genome.jp/dbget-bin/www_bget?ec:" +
              data.id().substring(3)));

      JMenuItem ecMenu = new JMenuItem("Show " + data.id());
      ecMenu.setActionCommand(data.id());
      ret.add(ecMenu);
      // The id is read back from the action command and searched again at click time. The entry
      // opens in a preview window, or an information dialog reports that nothing was found.
      ecMenu.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          String ec = e.getActionCommand();
          DataRepository.EnzData ed = DataRepository.EnzData.searchEnzymeEntry(ec, true);
          if (ed != null) {
            View.PreviewFrame frame = new View.PreviewFrame();
            frame.read(ed);
            frame.pack(); frame.setVisible(true);
          }
          else {
            JOptionPane.showMessageDialog(null, "No data for " + ec, " Alert",
               JOptionPane.INFORMATION_MESSAGE);
          }
        }
      });
      return ret;
    }
  }
}
