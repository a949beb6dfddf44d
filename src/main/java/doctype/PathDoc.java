/*
 * Runs a path search between two compounds of a metabolic graph from a search pane. searchInDoc
 * reads the source and target compounds and any atom positions from the pane's fields; an unknown
 * compound name is turned into a list of candidates for the user to pick from. selectAction
 * handles what the user clicks next: it puts a picked candidate into the input field, previews a
 * picked path, or fetches more paths. The static selectionMode links these two calls by recording
 * whether the next pick is a source candidate, a target candidate or a path. Paths come in batches
 * from the Shtp engine, which searchInDoc initialises, and each batch ends with a SELECT HERE
 * entry.
 */
package doctype;

import alg.graph.EdgeData;
import alg.graph.GraphEdge;
import alg.graph.GraphNode;
import alg.graph.Shtp;

import canvas.View;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import metabolic.DataRepository;
import metabolic.MolNameUtils;

import searchPane.BasePane;

public class PathDoc extends AbstractDoc {
  public static final String sourceCompound = "Source Compound";
  public static final String targetCompound = "Target Compound";
  public static final String sourcePosition = "Source Position";
  public static final String targetPosition = "Target Position";

  public static final String sourceCompoundJP = "出発物質";
  public static final String targetCompoundJP = "目標物質";
  public static final String sourcePositionJP = "出発原子位置";
  public static final String targetPositionJP = "目標原子位置";

  public static final String SELECT_COMMAND = "SELECT HERE";

  /**
   * Number of findConditionalMin calls per batch in getNextPaths; a batch can hold fewer paths,
   * because empty results are dropped.
   */
  static int initialPathNumber = 10;

  /**
   * searchInDoc must call init before getNextPaths uses it; a SELECT HERE click calls getNextPaths
   * again without init, so it reuses the search set up by the last searchInDoc.
   */
  private Shtp metP = new Shtp();

  /**
   * Optional atom positions for the source and target; null when the field is absent, and reset at
   * the start of each search.
   */
  private BitSet srcBs = null;
  private BitSet tgtBs = null;

  private final static String modeSrc = "modeSrc";
  private final static String modeTgt = "modeTgt";
  private final static String modePath = "modePath";
  /**
   * Static, so all PathDoc instances share it; == comparisons work only because it is assigned
   * only from the constants above.
   */
  private static String selectionMode = modePath;
  

  public PathDoc(BasePane panel) {
    this.panel = panel;
  }

  private ConditionDialog condF = null;
  private DirectionDialog dirF = null;

  public void makeOptionPanel(JComponent container) {
    makeCommonOption(container);
    JButton condB = new JButton("Set");
    condB.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
              conditionAction(); 
            }
          });
    JPanel condP = new JPanel(false);
    condP.add(new JLabel("Set search conditions"));
    condP.add(condB);
    container.add(condP);

    JButton dirB = new JButton("Set");
    dirB.addActionListener(new ActionListener() { 
             	public void actionPerformed(ActionEvent e) {
                if (dirF == null) dirF = new DirectionDialog(PathDoc.this);
                dirF.setVisible(true);
              }
        });
    JPanel dirP = new JPanel(false);
    dirP.add(new JLabel("Set reaction reversibility"));
    dirP.add(dirB);
    container.add(dirP);
  }
  
  /**
   * The dialog is built once and reused; readExclusionInfo refreshes it each time before it is
   * shown.
   */
  private void conditionAction() {
    if (condF == null) {
      condF = new ConditionDialog(this);
    }
    condF.readExclusionInfo();
    condF.setVisible(true);
    panel.layoutBottomMessage("Search excludes :" + getExclusionString());
  }

  /** Converts a delimited list of atom numbers, as MOL files number the atoms from 1, to a BitSet
   * of AtomMap's positions, which count from 0; null if the list is empty or malformed. **/
  private BitSet numbersToBitset(String numText) {
    BitSet bs = new BitSet();
    // Numbers may be separated by spaces, commas, semicolons or colons, in any mix.
    StringTokenizer numTokens = new StringTokenizer(numText, " ,;:");
    // Text that is empty or holds only delimiters yields null, so the caller reports an invalid
    // position.
    if (!numTokens.hasMoreTokens()) return null;
    while (numTokens.hasMoreTokens()) {
      try {
        int n = Integer.parseInt(numTokens.nextToken());
        // Number n sets bit n-1, so "1, 4" sets bits 0 and 3; numbers below 1 are skipped without
        // error.
        if (n >= 1)      { bs.set(n - 1); }
      } catch (NumberFormatException nfe) {
        // One bad token rejects the whole list, so "1, x" gives null and not a set holding bit 0.
        return null; // mal-formed string.
      }
    }
    return bs;
  }

  /** Handles user commands coming via BasePane,
   * and calls search engine of DG**/
  public Object[] searchInDoc(String[] fields,
                              String[] values, boolean exact) throws  IOException {

    // Clears the previous search's positions, so a field left out of this request does not carry
    // over.
    tgtBs = null; srcBs = null;
    DataRepository.Base srcMol = null, tgtMol = null;
    String va ;

    for (int i = 0; i < values.length; i++) {
      // Field names are compared by reference, so the pane must pass these exact constant objects;
      // an equal but distinct string matches no branch and is skipped.
      if (fields[i] == (IS_JP ? sourceCompoundJP : sourceCompound)) {
        va = values[i].toLowerCase().trim();
        // compHash keys are lowercased, trimmed names; on a miss the mode switches, so the user's
        // pick from the returned candidates fills input field 0.
        srcMol = compHash.get(va);
        if (srcMol == null) {
          panel.setMessage("Choose Source Compound");
          panel.suppressNextMsg();
          selectionMode = modeSrc;
          // Returns at once, so fields after this one, such as positions, are not parsed in this
          // round.
          return searchKey(va, compHash);
        }
      }
      else if (fields[i] == (IS_JP ? targetCompoundJP : targetCompound)) {
        va = values[i].toLowerCase().trim();
        tgtMol = compHash.get(va);
        if (tgtMol == null) {
          panel.setMessage("Choose Target Compound");
          panel.suppressNextMsg();
          selectionMode = modeTgt;
          return searchKey(va, compHash);
        }
      }
      else if (fields[i] == (IS_JP ? sourcePositionJP : sourcePosition)) {
        srcBs = numbersToBitset(values[i]);
        if (srcBs == null) {
          panel.setMessage("Invalid Source Position");
          return null;
        }
      }
      else if (fields[i] == (IS_JP ? targetPositionJP : targetPosition)) {
        tgtBs = numbersToBitset(values[i]);
        if (tgtBs == null) {
          panel.setMessage("Invalid Target Position");
          return null;
        }
      }
    }

    // Both compounds are required; the mode is set so that the next pick fills the missing field.
    if (srcMol == null) {
      panel.setMessage(IS_JP ? "出発物質を入力" : "Input Source Compound");
      selectionMode = modeSrc;
      return null;
    }
    else if (tgtMol == null) {
      panel.setMessage(IS_JP ? "目標物質を入力" : "Input Target Compound");
      selectionMode = modeTgt;
      return null;
    }
    selectionMode = modePath;

    // A compound that has no node in IDtoNode has no edges in the graph, so no path can start or
    // end there.
    GraphNode source = IDtoNode.get(srcMol.id());
    GraphNode target = IDtoNode.get(tgtMol.id());

    if (source == null) {
      panel.setMessage(IS_JP ? "出発物質にリンクがありません" : "No edge from Source Compound");
      return null;
    }

    if (target == null) {
      panel.setMessage(IS_JP ? "目標物質にリンクがありません" : "No edge to Target Compound");
      return null;
    }
    
    // srcBs and tgtBs may be null here when no positions were given.
    metP.init(metG, source, target, syDB, atomToTrace, srcBs, tgtBs);

    return getNextPaths();
  }

  /** View loads the chosen edge or item, handling the "SELECT HERE Edge." **/
  @Override
  public View.PreviewFrame selectAction(Object item,
                               View.PreviewFrame prev) {
    DataRepository.Base itemdata = (DataRepository.Base) item;
    if (selectionMode == modeSrc || selectionMode == modeTgt) {
      if(selectionMode == modeSrc) 
        panel.setInputField(0, itemdata.firstName());
      else 
        panel.setInputField(1, itemdata.firstName());
      // After a name is filled in, old paths are cleared and the user must press search again.
      panel.actionClear(false); //clear paths
      panel.setMessage(IS_JP ? "検索ボタンを押してください" : 
                       "Press \"search\" to find paths.");
      selectionMode = modePath;
    }
    else {
      // The id is compared by reference with the constant that getNextPaths uses to build the
      // entry.
      if (itemdata.id() == SELECT_COMMAND) { //clicked SELECT HERE.
        DefaultListModel dataModel = panel.getDataModel();
        // The entry is removed before the next batch is added; that batch ends with a new SELECT
        // HERE, so the list keeps exactly one, at the end.
        dataModel.removeElement(itemdata);
        Object[] path =  getNextPaths();
        for (int i = 0; i < path.length; i++) {
          dataModel.addElement(path[i]);
        }
      } else {
        // A preview frame that is passed in is reused; a new one is created only when prev is
        // null.
        if (prev == null) prev = new View.PreviewFrame();
        prev.read(itemdata);
      }
    }

    return prev;
  }

  /** Returns the abbreviated compound name of a node, or its label if the
   * compound is unknown. **/
  private String nodeToAbbrev(GraphNode nn) {
    // The node label is used as a compHash key; a label with no entry is shown as it is.
    String nname = (String) nn.inf().label;
    DataRepository.Base data =  compHash.get(nname);
    return  (data == null) ? nname
      : MolNameUtils.abbrevCompoundName(data.firstName());
  }

  private String pathString(List<GraphEdge> path) {
    StringBuffer strbuf = new StringBuffer();
    for (GraphEdge e : path) {
      strbuf.append(nodeToAbbrev(metG.source(e)));  // cpd -
      // Edges with dist 0 are drawn "->" and all others "=>", so a two-edge path may read
      // "A->B=>C".
      if (((EdgeData)e.inf()).dist == 0)
        strbuf.append("->"); //  reaction
      else
        strbuf.append("=>"); //  reaction
    }
    // The path must not be empty; getNextPaths calls this only when the path has at least one
    // edge.
    strbuf.append(nodeToAbbrev(metG.target(path.get(path.size()-1)))); //target is last.
    return strbuf.toString();
  }

  /** find further paths, followed by the SELECT HERE entry **/
  private Object[] getNextPaths() {

    List<GraphEdge> path;
    Vector<DataRepository.PathData> v = new Vector<DataRepository.PathData>();

    int length;
    // Each call fills a fresh list; an empty result is skipped rather than shown.
    for (int i = 1; i <= initialPathNumber; i++) {
      path = new ArrayList<GraphEdge>();
      metP.findConditionalMin(path);
      length = path.size();
      if (length > 0) {
        // The label counts compounds, one more than edges, so a 3-edge path is labelled "Length
        // 4".
        v.add(new DataRepository.PathData(0,
                                       "Length " + (length+1),
                                       pathString(path),
                                       path));
      } 
    }

    //add SELECT HERE in last
    v.add(new DataRepository.PathData(0,
                                   SELECT_COMMAND,
                                   IS_JP ? "もっと長い経路を検索" 
                                   : " TO COMPUTE MORE PATHWAYS",
                                   null));

    return v.toArray();
  }


  /**
   * Each whitespace-separated token narrows the name set to the names that contain it, so "glu
   * phos" keeps names that contain both tokens. A key with no tokens returns an empty array.
   * Matches are ordered by MolData's natural order, and the TreeSet merges entries that compare as
   * equal.
   */
  public static Object[] searchKey(String key,
                                   Map<String, DataRepository.MolData> molhash) {

    Map<String, DataRepository.MolData> tmphash = new HashMap<String,  DataRepository.MolData>();
    for (StringTokenizer keytoks = new StringTokenizer(key); keytoks.hasMoreTokens(); ) {
      tmphash = new HashMap<String,  DataRepository.MolData>(); 
      String token = keytoks.nextToken();
      for (String name : molhash.keySet()) {
        if (name.indexOf(token) >= 0)  {
          tmphash.put(name, molhash.get(name));
        }
      } //all names
      molhash = tmphash;
    }
    SortedSet<DataRepository.MolData> ss = new TreeSet<DataRepository.MolData>(tmphash.values());
    Object[] compounds = ss.toArray();
    Arrays.sort(compounds, 0, compounds.length);      
    return compounds;
  }

  public String getName() {
    // The document's name is the urlList entry at mapIndex.
    return urlList.get(mapIndex);
  }
}
