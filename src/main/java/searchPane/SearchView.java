/*
 * Builds the search panel: a vertical toolbar of actions, a scrollable center that shows either
 * the database tree or the result list, and input fields whose count and labels depend on the
 * current document type. Choosing a tree node makes its address map the current database and
 * builds a new AccessUrlThread for it; the constructor does the same for the first node. Molecule
 * and enzyme modes load field labels and an entry count from the data file, while path mode shows
 * source and target fields with a trace button. The static part saves and restores the browser
 * path in init.arm around the application's run.
 */
package searchPane;

import canvas.AbstractComponent;
import canvas.View;

import doctype.AbstractDoc;
import doctype.EnzDoc;
import doctype.MolDoc;
import doctype.PathDoc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import util.DNDList;
import util.FileUtils;
import util.WebBrowser;

public class SearchView extends BasePane {
  static final String INIT_FILENAME = "config.txt";
  /**
   * Set only when path mode is entered and shown by layoutTracePanel, so path-mode layouts rely on
   * path mode having been chosen first.
   */
  private TraceButton traceP = null;

  //--------------------------------------------------------------
  // non-static part is here

  /**
  * main constructor
  */
  public SearchView(){
    // setup toolBar
    toolBar = new JToolBar(JToolBar.VERTICAL);
    toolBar.setRollover(true);
    // Buttons appear down the vertical toolbar in this array's order, each action receiving this
    // pane.
    ActionRepository.Action selectDB = new ActionRepository.SelectDB(this);
    ActionRepository.Action keep = new ActionRepository.KeepDB(this);
    ActionRepository.Action selectMol = new ActionRepository.Mol(this);
    ActionRepository.Action selectEnz = new ActionRepository.Enz(this);
    ActionRepository.Action selectPth = new ActionRepository.Path(this);
    ActionRepository.Action option = new ActionRepository.Option(this);
    ActionRepository.Action[] actions = {selectDB, keep, selectMol, selectEnz, selectPth, option};
    for(int i=0; i<actions.length; i++){
      JButton b = toolBar.add(actions[i]);
      b.setMargin(new Insets(0,0,0,0));
      b.setMnemonic(actions[i].getMnemonic());
      b.setToolTipText(actions[i].getToolTipText());
    }

    // setup main panel
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(10,10,0,10));
    add(scrollPane, BorderLayout.CENTER);
    add(toolBar, BorderLayout.EAST);

    // Starts with two input fields labelled from fieldLabels plus the lock button, the same face
    // that molecule and enzyme modes restore.
    layoutPanelFace(fieldLabels, 2, true);
    layoutLockButton();
    message.setForeground(new Color(99,0,33));

    // setup databaselist
    URL pathURL = null;
    // A missing config leaves pathURL null, but createDataMap still returns a tree with one
    // default database, and the first-child lookup below relies on that.
    try {pathURL = AbstractDoc.getURL(INIT_FILENAME);} catch(IOException ie){System.out.println(INIT_FILENAME +" not found.");}
    DefaultMutableTreeNode top = UrlDataMap.createDataMap(pathURL);
    databaseList = new JTree(top);
    databaseList.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    databaseList.addTreeSelectionListener(new TreeSelectionListener(){
      public void valueChanged(TreeSelectionEvent e){
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)(databaseList.getLastSelectedPathComponent());
        if(node == null) return;
        // Level 0 is the "Databases" root, which holds no address map.
        if(node.getLevel() == 0) return;
        Object nodeInfo = node.getUserObject();
        // Reselecting the current database only returns to the result list, with no reload.
        if(nodeInfo == currentDB){
          enableSearch(true);
          scrollPane.setViewportView(dataList);
          return;
        }
        currentDB = (UrlMap)nodeInfo;
        message.setText(IS_JP ? currentDB + "\u306b\u30a2\u30af\u30bb\u30b9\u4e2d" : ("Accessing \"" + currentDB + "\""));
        // The molecule index follows the new database's molFileDir before a new AccessUrlThread is
        // created for it.
        AbstractDoc.setMolIndex(currentDB.get("molFileDir"));
        setupThread = new AccessUrlThread(currentDB);
      }
    });

    currentDoc = new MolDoc(this);
    // Needs at least one database node; with a readable config that means at least one "//" line.
    currentDB = (UrlMap)((DefaultMutableTreeNode)(top.getFirstChild())).getUserObject();
    AbstractDoc.setMolIndex(currentDB.get("molFileDir"));
    setupThread = new AccessUrlThread(currentDB);
    enableSearch(false);
  }

  /**
   * switch actions according to inputs
   */
  public void performSelectedAction(int comm){
    // Commands up to OPTION only change the layout or open a window and return; every other
    // command falls through to the list reset below.
    if(comm == ActionRepository.SELECTDB){
      enableSearch(false);
      // Clearing the selection lets the user pick the current database again, which the tree
      // listener treats as a return to the list.
      databaseList.clearSelection();
      message.setText(IS_JP ? "\u30c7\u30fc\u30bf\u30d9\u30fc\u30b9\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044" : "Select a database");
      scrollPane.setViewportView(databaseList);
      return;
    }
    else if(comm == ActionRepository.KEEPDB){
      // Each press opens a separate frame holding a new KeepPane.
      KeepPane k = new KeepPane(this);
      JFrame f = new JFrame();
      f.getContentPane().add(k);
      f.pack();
      f.setVisible(true);
      return;
    }
    else if(comm == ActionRepository.UPARROW){ // --
      // The field count is read from inputFields; non-path documents step down one field at a time
      // to a minimum of 2, e.g. 4 becomes 3.
      int num = inputFields.length;
      if(currentDoc instanceof PathDoc){
        // Path documents only toggle between 2 and 4 fields; at 2 this command does nothing.
        if(num == 4){ // back to default configuration
          layoutPanelFace(new String[] {
            IS_JP ? "\u51fa\u767a\u7269\u8cea" : "Source Compound",
            IS_JP ? "\u76ee\u6a19\u7269\u8cea" : "Target Compound"
            },
            2, false);
          // The trace button and the exclusion line are laid out again after each face change.
          layoutTracePanel();
          layoutBottomMessage((IS_JP ? "\u691c\u7d22\u5bfe\u8c61\u5916\uff1a" : "Search excludes ") + ((PathDoc)currentDoc).getExclusionString());
          validate();
          return;
        }
      }
      else{
        if(num > 2){
          layoutPanelFace(fieldLabels, --num, true);
          layoutLockButton();
          validate();
          return;
        }
      }
      return;
    }
    else if(comm == ActionRepository.DOWNARROW){ // ++
      // Mirror of the up arrow: non-path documents gain one field up to 6, e.g. 5 becomes 6, and
      // path documents go from 2 fields to 4 by adding atom positions.
      int num = inputFields.length;
      if(currentDoc instanceof PathDoc){
        if(num == 2){ // goto explicit path config.
          layoutPanelFace(IS_JP ?
                        new String[] {IS_JP ? "\u51fa\u767a\u7269\u8cea" : "Source Compound",
                                      IS_JP ? "\u76ee\u6a19\u7269\u8cea" : "Target Compound",
                                      IS_JP ? "\u51fa\u767a\u539f\u5b50\u4f4d\u7f6e" : "Source Position",
                                      IS_JP ? "\u76ee\u6a19\u539f\u5b50\u4f4d\u7f6e" : "Target Position"}
                        : new String[] {"Source Compound", "Target Compound", "Source Position", "Target Position"},
                        4, false);
          layoutTracePanel();
          layoutBottomMessage((IS_JP ? "\u691c\u7d22\u5bfe\u8c61\u5916\uff1a" : "Search excludes ") + ((PathDoc)currentDoc).getExclusionString());
          validate();
          return;
        }
      }
      else{
        if(num < 6){
          layoutPanelFace(fieldLabels, ++num, true);
          layoutLockButton();
          validate();
          return;
        }
      }
      return;
    }
    else if(comm == ActionRepository.OPTION){
      JPanel p = new JPanel();
      p.setLayout(new GridLayout(0,1));
      // The current document supplies the option controls, stacked one per row in a single column.
      currentDoc.makeOptionPanel(p);
      JDialog jd = new JDialog();
      // Non-modal, so the search pane stays usable while the options are open.
      jd.setModal(false);
      Container c = jd.getContentPane();
      c.setLayout(new BorderLayout());
      c.add(p, BorderLayout.CENTER);
      JButton dismissB = new JButton(IS_JP ? "\u9589\u3058\u308b" : "Dismiss");
      dismissB.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          // The dialog is found from the clicked button's ancestors and disposed.
          JDialog jd = (JDialog)SwingUtilities.getAncestorOfClass(JDialog.class, (JButton)e.getSource());
          jd.dispose();
        }
      });
      c.add(dismissB, BorderLayout.SOUTH);
      jd.pack();
      jd.setVisible(true);
      return;
    }

    // Reached for MOL, ENZ, PATH and any unknown command: viewF is cleared and a fresh list
    // replaces the old results.
    viewF = null;
    dataList = new DNDList();
    dataList.addListSelectionListener(this);
    scrollPane.setViewportView(dataList);

    if(comm == ActionRepository.MOL || comm == ActionRepository.ENZ){
      // Both modes reset to two fields; setEntryTypes then replaces fieldLabels and the combo
      // items with the chosen file's labels.
      radioNames = new String[] {"substr","exact"};
      layoutPanelFace(fieldLabels, 2, true);
      layoutLockButton();
      int c = 0;
      try {
        if(comm == ActionRepository.MOL){
          currentDoc = new MolDoc(this);
          c = setEntryTypes(AbstractDoc.getCompURL());
          setMessage(IS_JP ? c + "\u4ee3\u8b1d\u7269\u304c\u691c\u7d22\u53ef\u80fd" : ("Total " + c + " molecules available."));
        }
        else {
          currentDoc = new EnzDoc(this);
          c = setEntryTypes(AbstractDoc.getEnzURL());
          setMessage(IS_JP ? c + "\u9175\u7d20\u304c\u691c\u7d22\u53ef\u80fd" : ("Total " + c + " enzymes available."));
        }
      }
      catch(Exception e){
        setMessage(IS_JP ? "URL\u30a8\u30e9\u30fc\uff1a\u30c7\u30fc\u30bf\u30d9\u30fc\u30b9\u3092\u9078\u3093\u3067\u304f\u3060\u3055\u3044" : "URL error: select database.");
      }
    }
    else if (comm == ActionRepository.PATH){
      radioNames = null;
      AbstractDoc doc = new PathDoc(this);
      currentDoc = doc;
      // A trace button is made for each new path document and reused by the later arrow layouts.
      traceP = new TraceButton(doc);
      layoutPanelFace(IS_JP ? new String[] {"\u51fa\u767a\u7269\u8cea","\u76ee\u6a19\u7269\u8cea"} : new String[] {"Source Compound","Target Compound"}, 2, false);
      layoutTracePanel();
      layoutBottomMessage((IS_JP ? "\u691c\u7d22\u5bfe\u8c61\u5916\uff1a" : "Search excludes ") + ((PathDoc)currentDoc).getExclusionString());
      // The count is the node count of the shared metG graph.
      setMessage(IS_JP ? AbstractDoc.metG.numberOfNodes() + "\u9802\u70b9\u306e\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u304c\u691c\u7d22\u53ef\u80fd" : ("Network of " + AbstractDoc.metG.numberOfNodes() + " compounds available."));
    }
    // Reached by every command that rebuilds the list, so mass ordering does not carry over into a
    // new list.
    MolDoc.massOrder = false;
  }
  
  public void layoutTracePanel(){
    // Index 0 puts the trace button first in buttonPanel; traceP must already be set by path mode.
    buttonPanel.add(traceP,0);
    buttonPanel.invalidate();
  }

  public int setEntryTypes(URL url){
    // Starts at 1 and adds one per "//" line read after the labels, so a body with 3 such lines
    // gives 4.
    int numberOfItems = 1;
    try {
      BufferedReader br = new BufferedReader(new InputStreamReader(
        url.getFile().endsWith(".gz") ? new GZIPInputStream(url.openStream()) : url.openStream()));
      fieldLabels = FileUtils.getEntryLabels(br);
      String entry;
      while((entry = br.readLine()) !=null ) if(entry.startsWith("//")) numberOfItems++;
      br.close();
      // Each combo box gets every label, box i preselecting label i.
      for(int i=0; i<inputLabels.length; i++){
        JComboBox cb = inputLabels[i];
        cb.removeAllItems();
        for(int j=0; j<fieldLabels.length; j++) cb.addItem(fieldLabels[j]);
        cb.setSelectedIndex(Math.min(fieldLabels.length,i));
      }
    }
    catch(IOException ioe){
      ioe.printStackTrace();
      // On a read error the count is 0, though fieldLabels and the combo boxes may already be
      // partly replaced.
      numberOfItems =0;
    }
    return numberOfItems;
  }
  
  //--------------------------------------------------------------
  // static part is here
  static void endProcess(){ // save config

    // Only the browser path is saved, as a serialized TreeMap in init.arm relative to the working
    // directory; beginProcess reads the same key back.
    TreeMap<String, String> tm = new TreeMap<String, String>();
    tm.put("BROWSERPATH", WebBrowser.getBrowserPath());

    try {
      ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream("init.arm"));
      oos.writeObject(tm);
      oos.close();
    }
    catch(Exception e){ e.printStackTrace();}

  }

  static void beginProcess(){ // read config
    // The English locale and light gray component defaults are set before main builds any view.
    java.util.Locale.setDefault(java.util.Locale.ENGLISH);
    AbstractComponent.setDefaultTo(Color.lightGray, null, null, null, null);

    try {
      // A missing or unreadable init.arm only prints a stack trace and leaves the browser path as
      // it was.
      ObjectInputStream ois = new ObjectInputStream(new FileInputStream("init.arm"));
      TreeMap<String, String> tm = (TreeMap<String, String>)ois.readObject();
      WebBrowser.setBrowserPath(tm.get("BROWSERPATH"));
      ois.close();
    }
    catch(Exception e){ e.printStackTrace();}

  }

  // Application part
  //--------------------------------------------------------------

  protected static View.ViewFrame mainView = null;
  protected static SearchView searchView = null;

  /**
  * @param args optional base address for the data files
  */
  public static void main(String[] args){
    // httpBase must be set before any address map is made, because makeDefaultArmAddresses
    // prefixes it at call time.
    if (args.length > 0) UrlDataMap.httpBase = args[0];
    beginProcess();
    mainView = new View.ViewFrame("MapView 2.1", false);
    // Window listeners run before the frame's exit-on-close action, so the farewell dialog and the
    // config save finish before the program exits.
    mainView.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e){
        JOptionPane.showMessageDialog(e.getWindow(), "Bye!");
        endProcess();
      }
    });
    mainView.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    mainView.setVisible(true);
    
  }

}
