package searchPane;

import canvas.View;

import doctype.DocType;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import metabolic.DataRepository;

import util.DNDList;

/**
 * <p>This is the base class of GUI window used for database search retrieving entries.
 * Selecting an entry in the result list lets the current {@link DocType} show a
 * {@link View.PreviewFrame} with detailed information of the selected entry.</p>
 *
 * In-Use Interfaces:<br>
 * <b>{@link javax.swing.event.ListSelectionListener}</b><br>
 * ListSelectionListener is implemented for a layout component {@link #dataList}, and cursor selection
 * in the list initiates {@link DocType#selectAction}, which typically displays
 * a viewer frame of selected item.
 */
public abstract class BasePane extends JPanel implements ListSelectionListener {

  /**
   * JP language.
   */
  protected boolean IS_JP =
    Locale.getDefault().getLanguage().equals(new Locale("ja", "", "").getLanguage());

  /**
   * The program version.
   */
  public static final double programVersion = 2.1;

  /**
   * The directory which contains image files.
   */
  private static final String IMAGES_DIR = "images/";

  /**
   * The applet running this program, or null in stand-alone mode.
   */
  private static JApplet applet = null;

  /**
   * A main frame which has this panel as the content pane.<br>
   * This is used when this application runs as a stand-alone Java program.<br>
   */
  private JFrame frame = null;

  /**
   * Toolbar which can be displayed in this base panel.
   */
  protected JToolBar toolBar = null;

  /**
   * Every search action is done asynchronously in a separated thread.
   */
  protected searchDB searchThread = null;

  /**
   * Reading initial information is done in a separated thread.
   */
  protected AccessUrlThread setupThread = null;

  /**
   * Data files are accessed according to this URL map.
   */
  protected UrlMap currentDB = null;

  /**
   * Specifying components which should be enabled or disabled during execution of a thread.
   */
  private Vector<JComponent> buttonsToControl = new Vector<JComponent>();

  /**
   * Top panel of this window.<br>
   * This holds the input panel, buttonPanel and the status panel, built in
   * {@link #layoutPanelFace(String[], int, boolean)}.
   */
  private JPanel panelTop = null;

  /**
   * Sub-panel of {@link #panelTop}.<br>
   * Holds radio buttons and the <b>search/clear</b> buttons.
   */
  protected JPanel buttonPanel = null;

  /**
   * JLabel to display status messages in the top panel.
   */
  protected JLabel message = null;

  /**
   * Another component which appears at the bottom of this panel.<br>
   * Set by {@link #layoutLockButton()} or {@link #layoutBottomMessage(String)}.
   */
  protected JComponent panelBottom = null;

  /**
   * ScrollPane to provide scrollbar to DataList.
   */
  protected JScrollPane scrollPane = new JScrollPane();

  /**
   * JList to display retrieved data listing.
   * This is re-created for each search.
   */
  protected DNDList dataList = null;

  /**
   * Tree for displaying database list.
   */
  protected JTree databaseList = null;

  /**
   * To indicate message suppression in {@link #showResult(Object[])} method.<br>
   * A messaging label, where a message is shown in each search action,
   * is usually used for announcing a number of items have been found.<br>
   * In advanced search operation such as interactive search restricted to a limited
   * set of entries, showing the message is often a nuisance.
   * Once read in {@link #showResult(Object[])}, the flag is set to false.
   */
  private boolean suppressMsg = false;

  /* *************** Radio group buttons ******************** */

  /**
   * Group of radio buttons selecting the search method.
   */
  protected ButtonGroup bgroup = new ButtonGroup();

  /* *************** InputPanel ******************** */

  /**
   * List of text fields to feed parameter for search, one in each entry like <b>id</b> or <b>name</b>.
   * These are set up in {@link #layoutPanelFace(String[], int, boolean)}.
   */
  protected JTextField[] inputFields = new JTextField[0];

  /**
   * Labels corresponding to each inputField.
   * These are initialized in {@link #layoutPanelFace(String[], int, boolean)}.
   */
  protected JComboBox[] inputLabels = null;


  /* *************** Whatever ******************** */

  /**
   * View frame used for updating a preview correspondingly to a selected entry.
   */
  protected View.PreviewFrame viewF = null;

  /**
   * The document type of the database to be searched.
   */
  protected DocType currentDoc = null;

  /**
   * This set of items is to show only a subset of entire data population,
   * which corresponds to a subset of accession id keys.
   * This is used as an additional filter in searching procedure.
   * When an item is not contained in the keepS, it is concluded that the item is not a member of the set,
   * and then the item is regarded as not matching to the search criteria.<br>
   * Note that this is normally set as <code>null</code>, and so a null check is
   * needed for detecting if it has been specified.
   */
  protected HashSet<DataRepository.Base> keepS = null;


  /**
   * The predefined fieldLabels used when displaying items in the InputFields.
   */
  protected static String[] fieldLabels = {"ENTRY", "NAME"};

  /**
   * Radio button names to feed parameter for search.
   * If not to use radio button, set this to <code>null</code>.
   */
  protected static String[] radioNames = {"substring", "exact"};


/* **************************** Constructors **************************** */

  /**
   * Constructor of a BasePane. Checks the expiration of this software.
   */
  public BasePane() {
    // Calendar.MONTH is zero-based, so expireMonth - 1 converts the one-based month; the check
    // holds from that month of expireYear onward and in every later year.
    super();

    // check this software's expiration information
    int expireYear = 2010;
    int expireMonth = 4;

    GregorianCalendar date = new GregorianCalendar();
    if (date.get(Calendar.YEAR) > expireYear || (date.get(Calendar.YEAR) == expireYear
      && date.get(Calendar.MONTH) >= expireMonth - 1)) {
      // In April or May only a warning is shown and construction continues; in any other month
      // that passes the check, the process ends.
      if (date.get(Calendar.MONTH) == Calendar.APRIL || date.get(Calendar.MONTH) == Calendar.MAY) {
        JOptionPane.showMessageDialog(null, (IS_JP) ? "ARMはすぐに有効期限が切れます。新しいバージョンを取得してください。http://www.software-site.example/" :
          "The license of this software will soon expire. Please obtain a newer version at http://www.software-site.example/");
      } else {
        JOptionPane.showMessageDialog(null, (IS_JP) ? "ARMは有効期限が切れました。新しいバージョンを取得してください。http://www.software-site.example/" :
          "The license of this software is expired. Please obtain a newer version at http://www.software-site.example/");
        // System.exit stops the whole JVM, not just this pane.
        System.exit(0);
      }
    }

  }

  /* ****************** Overriding Components *********************** */

  /**
   * Set a flag to suppress a next message.
   */
  public void suppressNextMsg() {
    // The flag is read and reset by the next showResult call, so it silences exactly one message.
    suppressMsg = true;
  }


  /* ****************** Static Methods *********************** */

  /**
   * Check if this is running applet.
   * This information depends on whether the variable applet has ever been set.
   */
  public static boolean isApplet() {
    // Applet mode depends only on whether setApplet was last called with a non-null value.
    if (applet != null) return true;
    return false;
  }

  /**
   * Set Applet member to this program.
   */
  public static void setApplet(JApplet p) {
    applet = p;
  }

  /**
   * Get Applet member of this program.
   */
  public static JApplet getApplet() {
    return applet;
  }


  /**
   * Retrieving a designated image icon. This method suppresses the difference between
   * applet mode and stand alone mode.<br>
   * In stand alone mode, the resource is located by the system class loader.
   */
  public static ImageIcon getImageIcon(String iconname, String tip) {
    // In applet mode the image is fetched relative to the applet code base; otherwise it is looked
    // up on the system class path, both under IMAGES_DIR.
    return (isApplet()) ?
      new ImageIcon(applet.getImage(applet.getCodeBase(), IMAGES_DIR + iconname), tip) :
      new ImageIcon(ClassLoader.getSystemResource(IMAGES_DIR + iconname), tip);
  }

  /* ****************** Get-Set Methods *********************** */

  public DefaultListModel getDataModel() {
    // The cast throws ClassCastException unless the current dataList's model is a
    // DefaultListModel.
    return (DefaultListModel) dataList.getModel();
  }


  /**
   * Consolidate the different contentPanes of a JFrame or a JApplet into this common interface.
   */
  public Container getContentPane() {
    // Delegates to the registered applet when there is one, otherwise to the frame.
    return (isApplet()) ? applet.getContentPane() : frame.getContentPane();
  }

  /**
   * Get the JMenuBar of the currently running program.
   */
  public JMenuBar getJMenuBar() {
    return (isApplet()) ? applet.getJMenuBar() : frame.getJMenuBar();
  }

  // Adding a menu item
  public void addMenuBar(JMenu menu, String title, char mnemonic, ActionListener listener) {
    // The char widens to the int key code, so an uppercase letter matches the KeyEvent.VK_ letter
    // constants.
    JMenuItem item = new JMenuItem(title, mnemonic);
    menu.add(item);
    item.addActionListener(listener);
  }

  // Adding a check box menu item
  public void addMenuBarCheck(JMenu menu, String title, boolean initValue, ActionListener listener) {
    JCheckBoxMenuItem item = new JCheckBoxMenuItem(title, initValue);
    menu.add(item);
    item.addActionListener(listener);
  }


/* **************************** Search Actions **************************** */

  /**
   * A thread that performs a simple search.<br>
   * Waits for the setup thread, searches the current document with the non-empty
   * input fields, and sets the result to {@link #dataList}.
   */
  class searchDB extends Thread {

    public searchDB() {
      // Starting in the constructor means creating an instance is enough to launch a search.
      this.start();
    }

    public void run() {
      try {
        // Waits for the setup thread so the document is searched only after its data set URLs are
        // accessed; an interruption is ignored and the search proceeds.
        setupThread.join();
      } catch (InterruptedException e) {
      }

      message.setText((IS_JP) ? currentDoc.getName() + "にアクセス中" : "Accessing " + currentDoc.getName());

      // Two passes keep labels[k] and keys[k] paired: the first sizes the arrays, the second fills
      // them. With fields "a", "", "b", keys are {"a", "b"} with the labels of rows 0 and 2.
      int inputSize = 0;

      try {
        for (int i = 0; i < inputFields.length; i++) {
          if (!inputFields[i].getText().trim().equals("")) {
            inputSize++;
          }
        }
        String labels[] = new String[inputSize];
        String keys[] = new String[inputSize];

        int k = 0;
        for (int i = 0; i < inputFields.length; i++) {
          if (!inputFields[i].getText().trim().equals("")) {
            keys[k] = inputFields[i].getText().trim();
            labels[k++] = (String) inputLabels[i].getSelectedItem();
          }
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // With no radio buttons, substring matching is used. layoutPanelFace selects the first
        // button, so getSelection is non-null once buttons exist.
        boolean exactMatch = (bgroup.getButtonCount() > 0) ? bgroup.getSelection().getActionCommand().equals("exact") : false;
        Object[] results = currentDoc.searchInDoc(labels, keys, exactMatch);

        // A null result leaves the cleared list in place and changes no message.
        if (results != null) showResult(results);

        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        // Search controls are re-enabled both here and in the IOException handler.
        enableSearch(true);

      } catch (IOException e) {
        message.setText((IS_JP) ? "URLエラー" : "URL Error.");
        e.printStackTrace();
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        enableSearch(true);
      }
    }
  }

  /**
   * A thread that lets the current document access the URLs of the given data set,
   * then resets the result list.
   */
  public class AccessUrlThread extends Thread {
    UrlMap db;

    public AccessUrlThread(UrlMap db) {
      this.db = db;
      this.start();
    }

    /**
     * A failure is reported in the status line, but the list is still reset and search re-enabled.
     */
    public void run() {
      try {

        currentDoc.accessUrlsOfDataSet(db);

      } catch (Exception e) {
        message.setText("URL Error in " + db);
        e.printStackTrace();
      }

      // Dropping viewF makes the next selection pass null to selectAction instead of a preview
      // frame from the previous data set.
      viewF = null;
      dataList = new DNDList();
      dataList.addListSelectionListener(BasePane.this);
      scrollPane.setViewportView(dataList);

      enableSearch(true);
    }
  }

  /**
   * Show the search results in {@link #dataList}.
   * If {@link #keepS} is set, only the results contained in it are shown.
   */
  public void showResult(Object[] results) {

    /* If items are restricted to a previously defined subset of accession id keys,
     * the results are intersected with keepS. */
    if (keepS == null) {
      // results must not be null; length is read directly.
      if (!suppressMsg) message.setText((IS_JP) ? results.length + "アイテムが" + currentDB + "でヒット" :
        "Found " + results.length + " items in DB " + currentDB);

    } else {
      // Intersecting through a HashSet loses the original order and collapses duplicates; matching
      // relies on equals and hashCode of the results against the entries of keepS.
      HashSet<Object> s = new HashSet<Object>(Arrays.asList(results));
      s.retainAll(keepS);
      results = s.toArray();
      if (!suppressMsg) message.setText((IS_JP) ? results.length + "アイテムが" + currentDB + "(制限あり)でヒット" :
        "Found " + results.length + " items in locked DB " + currentDB);
    }
    // Reset after either branch so suppression covers this one call only.
    suppressMsg = false;

    // Each new list must get this pane as listener, or selecting an entry would no longer open a
    // preview.
    dataList = new DNDList(results);
    dataList.addListSelectionListener(BasePane.this);
    scrollPane.setViewportView(dataList);
  }


  /**
   * Enable/disable a set of buttons specified in buttonsToControl.
   * Using for temporal availability of search buttons.
   */
  protected void enableSearch(boolean f) {
    // The controls include the input text fields as well as the search and clear buttons, as
    // registered in layoutPanelFace.
    for (int i = 0; i < buttonsToControl.size(); i++) {
      JComponent ab = buttonsToControl.get(i);
      ab.setEnabled(f);
    }
  }


  /**
   * Set entry types that a user can choose among.
   */
  public abstract int setEntryTypes(URL url);


  /**
   * The old list is replaced before the thread starts so earlier results cannot be selected while
   * the search runs.
   */
  public void actionSearch() {

    // clear a previous result list when searchDB is invoked
    dataList = new DNDList();
    dataList.addListSelectionListener(BasePane.this);
    scrollPane.setViewportView(dataList);


    // Each call starts a new thread; a previous searchThread is neither joined nor stopped.
    searchThread = new searchDB();
    return;
  }

  public void actionClear(boolean clearInputs) {
    dataList = new DNDList();
    dataList.addListSelectionListener(BasePane.this);
    scrollPane.setViewportView(dataList);

    message.setText("");

    // inputFields starts as an empty array, so the loop simply does nothing before layoutPanelFace
    // runs.
    if ((clearInputs) && (inputFields != null)) {
      for (int i = 0; i < inputFields.length; i++)
        inputFields[i].setText("");
    }
  }


  /**
   * Invoked when user selects an item in a list.
   * This typically shows a viewer frame which describes item information of a selected element.
   */
  public void valueChanged(ListSelectionEvent e) {
    // Skips intermediate events while the selection is still changing, so the preview updates once
    // per selection.
    if (e.getValueIsAdjusting()) return;
    int index = dataList.getSelectedIndex();
    // -1 means nothing is selected. The current preview frame is passed in and the returned one is
    // kept for the next selection.
    if (index != -1) {

      // display a popup window showing a brief description on a selected data object.
      viewF = currentDoc.selectAction(dataList.getModel().getElementAt(index), viewF);
    }
  }


/* **************************** GET/SET METHODS **************************** */

  /**
   * Get input text from a text field at the position 'pos' in a list of JTextField.
   */
  public String getInputField(int pos) {
    // A position past the end yields "" instead of an exception; pos must not be negative.
    if ((inputFields != null) && (inputFields.length > pos)) {
      return inputFields[pos].getText();
    }
    return "";
  }

  /**
   * Set text to a text field at the position 'pos' in a list of JTextField.
   */
  public void setInputField(int pos, String item) {
    if ((inputFields != null) && (inputFields.length > pos)) inputFields[pos].setText(item);
  }


  /**
   * Resetting message to be shown, e.g. number of items found in DB (database).
   */
  public void setMessage(String msg) {
    message.setText(msg);
  }


  /**
   * Must run before any search, clear or message call, since it creates message and inputLabels.
   * It can be called again: the previous top panel is removed and existing text fields keep their
   * text.
   */
  public void layoutPanelFace(String[] initialLabels, int fieldRow, boolean allowSelection) {
    int initialWinWidth = 350;
    int initialWinHeight = 200;

    dataList = new DNDList();
    scrollPane.setPreferredSize(new Dimension(initialWinWidth, initialWinHeight));

    if (panelTop != null) remove(panelTop);

    JTextField[] newFields = new JTextField[fieldRow];
    inputLabels = new JComboBox[fieldRow];
    // With 3 existing fields and fieldRow 5, rows 0 to 2 reuse the old fields and rows 3 and 4 are
    // new.
    int len = Math.min(inputFields.length, fieldRow);

    // reuse existing JTextField objects; only new ones are added to buttonsToControl.
    for (int i = 0; i < len; i++) newFields[i] = inputFields[i];  // utilize the same inputFields

    for (int i = len; i < fieldRow; i++) {
      newFields[i] = new JTextField(18);
      // Pressing Enter in any new field starts a search.
      newFields[i].addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          BasePane.this.actionSearch();
        }
      });
      buttonsToControl.add(newFields[i]);
    }
    inputFields = newFields;

    // panelTop is consisted of inPanel and buttonPanel
    panelTop = new JPanel(false);
    panelTop.setLayout(new BoxLayout(panelTop, BoxLayout.Y_AXIS));

    /* ************ InputPanel (inputLabels + inputFields + intype buttons) ***********/

    // prepare labels and the contents of inputLabels
    JPanel labels = new JPanel(false);
    labels.setLayout(new GridLayout(0, 1));
    for (int i = 0; i < inputFields.length; i++) {
      JComboBox cb;
      if (allowSelection) {
        // allowing a selection of interested fields for an item
        cb = new JComboBox(initialLabels);
        // Row i starts on label i, capped at the last label; 2 labels and 3 rows select indices 0,
        // 1, 1.
        cb.setSelectedIndex(Math.min(initialLabels.length - 1, i));
      } else {
        // fixed field on input panel
        String[] s = new String[1];
        // Without selection, initialLabels needs at least fieldRow entries.
        s[0] = initialLabels[i];
        cb = new JComboBox(s);
      }
      labels.add(cb);
      inputLabels[i] = cb;
    }

    // prepare inputFields
    JPanel inputs = new JPanel(false);
    inputs.setLayout(new GridLayout(0, 1));

    for (int i = 0; i < inputFields.length; i++) {
      inputs.add(newFields[i]);
    }

    ActionRepository.Action uparrow = new ActionRepository.UpArrow(this);
    ActionRepository.Action downarrow = new ActionRepository.DownArrow(this);

    JPanel buttons = new JPanel(false);
    buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));

    JButton upbutton = new JButton(uparrow);
    JButton downbutton = new JButton(downarrow);
    upbutton.setMargin(new Insets(0, 0, 0, 0));
    upbutton.setToolTipText(uparrow.getToolTipText());
    downbutton.setMargin(new Insets(0, 0, 0, 0));
    downbutton.setToolTipText(downarrow.getToolTipText());
    buttons.add(upbutton);
    buttons.add(downbutton);

    // combining inputLabels, inputFields, and intype buttons to inPanel
    JPanel inPanel = new JPanel(false);
    inPanel.setLayout(new BorderLayout());
    inPanel.add(labels, BorderLayout.WEST);
    inPanel.add(inputs, BorderLayout.CENTER);
    inPanel.add(buttons, BorderLayout.SOUTH);

    panelTop.add(inPanel);

    /* *************************** OPTION BUTTONS ************************************/

    // Padding
    panelTop.add(Box.createRigidArea(new Dimension(0, 5)));

    // layout search method panel {radio buttons, search, clear, }
    buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

    // bottom line panel to hold radioButtons and search-clear buttons
    if (radioNames != null) {
      for (int i = 0; i < radioNames.length; i++) {
        JRadioButton b = new JRadioButton(radioNames[i]);
        b.setActionCommand(radioNames[i]);
        // Preselecting the first button guarantees searchDB finds a selection in the group.
        if (i == 0) b.setSelected(true);
        bgroup.add(b);
        buttonPanel.add(b);
      }
    }

    // search button
    JButton searchButton = new JButton((IS_JP) ? "検索" : "Search");
    searchButton.setMargin(new Insets(2, 2, 2, 2));
    searchButton.setMnemonic(KeyEvent.VK_S);
    searchButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BasePane.this.actionSearch();
      }
    });

    // clear button
    JButton clearButton = new JButton((IS_JP) ? "クリア" : "Clear");
    clearButton.setMargin(new Insets(2, 2, 2, 2));
    clearButton.setMnemonic(KeyEvent.VK_C);
    clearButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        BasePane.this.actionClear(true);
      }
    });
    // put searchButton and clearButton into the button group to be enabled/disabled
    buttonsToControl.add(searchButton);
    buttonsToControl.add(clearButton);


    //radio, find-clear button panel
    buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(searchButton);
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(clearButton);

    panelTop.add(buttonPanel);

    // padding
    panelTop.add(Box.createRigidArea(new Dimension(0, 5)));

    /* ************************** STATUS PANEL **************************/

    // comment on data listing
    message = new JLabel((IS_JP) ? "データベース選択" : "Select a database");

    //this panel {message}
    JPanel statusPanel = new JPanel();
    statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));
    statusPanel.add(new JLabel("Status: "));
    statusPanel.add(message);
    statusPanel.add(Box.createHorizontalGlue());
    panelTop.add(statusPanel);

    panelTop.add(Box.createRigidArea(new Dimension(0, 5)));

    // The NORTH constraint assumes this pane uses BorderLayout; subclasses set it before calling.
    add(panelTop, BorderLayout.NORTH);
  }


  /* ****************************************************************************** */
  /**
   * Lock keep items from the dataList and fix this set.
   * Any items which are not contained in this set are discarded from the search results.
   */
  protected void lockListSet() {
    // Snapshots the current list; every element must be a DataRepository.Base. An empty list gives
    // an empty set, which then filters out every result.
    keepS = new HashSet<DataRepository.Base>();
    ListModel lm = dataList.getModel();
    int size = lm.getSize();
    for (int i = 0; i < size; i++) {
      keepS.add((DataRepository.Base) lm.getElementAt(i));
    }

    message.setText((IS_JP) ? size + "アイテムを取り置き" : "Fixed " + size + " items");
  }

  /**
   * A JCheckBox to lock/unlock the dataList under the existing filter.
   * This button calls {@link #lockListSet()} or sets {@link #keepS} to null.
   * The current status (locked or not) is maintained as keepS.
   */
  public void layoutLockButton() {
    JCheckBox lock = new JCheckBox((IS_JP) ? "取り置き" : "Narrow down this set");
    lock.addItemListener(
      new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          // Checking locks the current list; unchecking discards the set, so results are
          // unfiltered again.
          if (((JCheckBox) e.getSource()).isSelected()) {
            lockListSet();
          } else {
            keepS = null;
            message.setText((IS_JP) ? "取り置き解除" : "Unlocked the set.");
          }
        }
      });

    // Only one bottom component exists at a time; layoutBottomMessage replaces the same slot.
    if (panelBottom != null) remove(panelBottom);
    panelBottom = lock;
    add(panelBottom, BorderLayout.SOUTH);
  }

  public void layoutBottomMessage(String msg) {
    if (panelBottom != null) remove(panelBottom);
    panelBottom = new JLabel(msg);
    add(panelBottom, BorderLayout.SOUTH);
  }


  /**
   * Perform a predefined {@link ActionRepository.Action}.
   *
   * @see ActionRepository
   */
  public abstract void performSelectedAction(int actionCode);


}
