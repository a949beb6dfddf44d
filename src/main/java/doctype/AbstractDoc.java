/*
 * Loads a metabolic dataset and keeps the state built from it: a compound lookup table, the
 * atom-mapping and symmetry databases, and a graph of compound nodes joined by mapping edges.
 * accessUrlsOfDataSet resolves the compound, enzyme and mapping files through getURL, records
 * their places in urlList, reads compounds and mappings, and calls resetGraph. resetGraph rebuilds
 * the graph for one element and calls setExclusions. Exclusions live in four vectors: compounds
 * whose outgoing reactions are cut, compounds whose incoming reactions are cut, reactions, and
 * hidden compounds. setExclusions restores the graph and reapplies all four from scratch. Most of
 * this state is static, so every subclass instance shares it.
 */
package doctype;

import alg.graph.EdgeData;
import alg.graph.Graph;
import alg.graph.GraphEdge;
import alg.graph.GraphNode;

import canvas.View;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.io.BufferedReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import map.AtomMap;
import map.MappingDB;
import map.SymmetryDB;

import metabolic.DataRepository;
import metabolic.MolNameUtils;

import searchPane.BasePane;

import util.FileUtils;

public abstract class AbstractDoc implements DocType
{
  /**
   * True when the default locale's language is Japanese.
   */
  public boolean IS_JP = java.util.Locale.getDefault().getLanguage().equals(new java.util.Locale("ja","","").getLanguage());
  protected static String userdir = null;
  protected static boolean multipleWindow = false;
  protected BasePane panel = null;
  public static Graph metG = new Graph();
  public static MappingDB mpDB = new MappingDB();
  public static SymmetryDB syDB = new SymmetryDB();
  public static java.util.Map<String, DataRepository.MolData> compHash = null;
  public static HashMap hypoDB = new HashMap();
  public static HashMap<String, GraphNode> IDtoNode = new HashMap<String, GraphNode>();
  public static HashMap<AtomMap, GraphEdge[]> MaptoEdge = new HashMap<AtomMap, GraphEdge[]>();
  /**
   * Atomic number of the element whose mappings form the graph, 6 by default; resetGraph changes
   * it.
   */
  public static short atomToTrace = 6;
  public static HashMap<String, String> geneDB = new HashMap<String, String>();
  public static HashMap metaboDB = new HashMap();
	public static Vector<String> urlList = new Vector<String>();
	/**
	 * Slots stay null until resetGraph fills them, so setExclusions() and getExclusionString need
	 * resetGraph to have run first.
	 */
	protected static Vector[] excludeV = new Vector[4];
	/**
	 * urlIndex is the entry last recorded by getURL; each of the other indexes is copied from it
	 * right after its own file is resolved.
	 */
	protected static short urlIndex = -1, molIndex = -1, compIndex = -1, enzIndex = -1, mapIndex = -1;

  public static java.net.URL getURL(String cname) throws java.net.MalformedURLException
  {
    if(cname == null) return null;
    java.net.URL url = null;
    int idx = -1;
    if(BasePane.isApplet()){
      url = new java.net.URL(BasePane.getApplet().getCodeBase(),cname);
    }else if(cname.startsWith("http:") || cname.startsWith("file:")){
      url = new java.net.URL(cname);
    }else{
      url = ClassLoader.getSystemResource(cname);
      if(url == null){
        if(userdir == null)
          userdir = System.getProperty("user.dir");
        cname = "file:///" + userdir + "/" + cname;
        url = new java.net.URL(cname);
      }
    }
    if(cname.endsWith(".mol") || cname.endsWith(".dat")) return url;
    short xidx = (short)urlList.indexOf(cname);
    if(xidx < 0){
      urlList.add(cname);
      xidx = (short)(urlList.size() - 1);
    }
    urlIndex = xidx;
    return url;
  }

  /**
   * Re-resolves a stored entry, which also sets urlIndex to it again; rewritten entries take the
   * file: branch.
   */
  public static java.net.URL getURL(short xidx) throws java.net.MalformedURLException
  {
    return getURL(urlList.get(xidx));
  }

  /**
   * Needs compIndex set by accessUrlsOfDataSet; with the initial -1, urlList.get throws.
   */
  public static java.net.URL getCompURL() throws java.net.MalformedURLException
  {
    return getURL(compIndex);
  }

  public static java.net.URL getEnzURL() throws java.net.MalformedURLException
  {
    return getURL(enzIndex);
  }

  public static java.net.URL getMapURL() throws java.net.MalformedURLException
  {
    return getURL(mapIndex);
  }

  /**
   * The entry xi is used as a prefix, so entry "mol/" and name "X" read "mol/X.mol". The .mol
   * ending keeps this name out of urlList. Lines are joined with newlines, and any I/O failure
   * returns an empty string.
   */
  public static String getMOLString(int xi, String name){
    try{
      java.net.URL baseURL = getURL(urlList.get(xi) + name + ".mol");
      java.io.BufferedReader br = null;
      StringBuffer sb = new StringBuffer();
      br = new java.io.BufferedReader(new java.io.InputStreamReader(baseURL.openStream()));
      String line = null;
      while((line = br.readLine()) != null){
        sb.append(line);
        sb.append("\n");
      }
      br.close();
      return sb.toString();
    }catch(java.io.IOException ex){
      return "";
    }
  }

	/**
	 * Stores the molecule directory once, using "mol/" when null. makeCompoundMap puts this index
	 * in every MolData, so compounds read before this call carry -1.
	 */
	public static short setMolIndex(String mol){
		if(mol == null) mol = "mol/";
    if((molIndex = (short)urlList.indexOf(mol)) < 0){
      urlList.add(mol);
      molIndex = (short)(urlList.size() - 1);
    }
		return molIndex;
	}

  /**
   * Splits on single spaces, so repeated spaces give empty pieces, which are skipped. For example,
   * "atp !adp  nad" gives inV [atp, nad] and exV [adp]; a bare "!" adds an empty string to exV.
   */
  public static void getKeys(String karg, Vector<String> inV, Vector<String> exV)
  {
    String[] ss = karg.split(" ");
    for(int i=0; i<ss.length; i++){
      String s = ss[i];
      if(s.length() == 0) continue;
      if(s.charAt(0) == '!')
        exV.add(s.substring(1));
      else
        inV.add(s);
    }
  }

  /**
   * Reuses the given frame unless multiple windows are on. In that case a new frame opens 20
   * pixels right of and below the old one, or at (120,120) when the old one is not showing. obj
   * must be a DataRepository.Base, or the cast throws.
   */
  public View.PreviewFrame selectAction(Object obj, View.PreviewFrame frame)
  {
    if(frame == null)
      frame = new View.PreviewFrame();
    else{
      if(multipleWindow){
        Point p = null;
        if(frame.isShowing())
          p = frame.getLocationOnScreen();
        else{
          p = new Point(100,100);
        }
        p.x += 20;
        p.y += 20;
        frame = new View.PreviewFrame();
        frame.setLocation(p);
      }
    }
    frame.read((DataRepository.Base)obj);
    frame.repaint();
    return (frame);
  }

  /**
   * Order matters: each getURL call overwrites urlIndex, so each index is copied right after its
   * file is resolved. compIndex must be set before makeCompoundMap, which stores it in each
   * MolData. The enzyme file is only located, not read. A missing db entry gives a null URL and
   * stops with a message, keeping the earlier steps.
   */
  public void accessUrlsOfDataSet(TreeMap<String, String> db) throws java.io.IOException
  {
    java.net.URL url = getURL(db.get("compoundFile"));
    if(url == null){
      panel.setMessage("No compound file " + url);
      return;
    }
System.out.println("Accessing " + url);
    compIndex = urlIndex;
    compHash = makeCompoundMap(url);
   
    url = getURL(db.get("enzymeFile"));
    if(url == null){
      panel.setMessage("Cannot access ReactionFile " + url);
      return;
    }
System.out.println("Accessing " + url);
    enzIndex = urlIndex;

    url = getURL(db.get("mappingFile"));
    if(url == null){
      panel.setMessage("Cannot access Mapfile " + url);
      return;
    }
System.out.println("Accessing " + url);
    mapIndex = urlIndex;

    mpDB.clear();
    syDB.clear();
    makeMap(mpDB, syDB, url);
    int no = resetGraph(6);
    panel.setMessage("Total " + no + " mappings available.");
  }

  /**
   * Each record yields an ID, a ";"-separated name list taken from a later field after its first
   * blank, and a MASS value. The record is stored under its ID and under each lowercased, trimmed
   * name, so a later record with the same name replaces an earlier one. lineNo passes the reader's
   * line count at the start of each record. Paths ending in .gz are read through GZIPInputStream.
   */
  public Map<String, DataRepository.MolData> makeCompoundMap(java.net.URL url) throws java.io.IOException
  {
		Map<String, DataRepository.MolData> hash = new HashMap<String, DataRepository.MolData>();
    BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(url.getFile().endsWith(".gz")? new GZIPInputStream(url.openStream()) : url.openStream()));
		FileUtils.lineCount = 0;
    long lineNo = 0;
		while(true){
      String str = FileUtils.readField("", "", br, 1);
      if(str == null) break;
      // the first blank (space or tab) separates the key from the id
      int id1 = str.replace('\t', ' ').indexOf(" ");
      // A field with no blank makes indexOf return -1, and substring(-1) throws.
      String id = str.substring(id1).trim();
      str = FileUtils.readField("", "", br, 5);
      id1 = str.replace('\t', ' ').indexOf(" ");
      str = str.substring(id1).trim();
			String id2 = FileUtils.readField("MASS", "", br, 1);
			// A non-numeric MASS throws NumberFormatException and ends the whole load.
			double mass = Double.parseDouble(id2);
			DataRepository.MolData md = new DataRepository.MolData(lineNo, id, str, mass, compIndex, molIndex);
			hash.put(id, md);
			String[] ss = str.split(";");
      for(int i=0; i<ss.length; i++){
        String s = ss[i].toLowerCase().trim();
			  hash.put(s, md);
			}
			FileUtils.skipUntilSeparator(br);
			lineNo = FileUtils.lineCount;
		}
    br.close();
    return hash;
  }

  /**
   * Mapping and symmetry data share one stream with the symmetry part after the mapping part, so
   * the two reads must stay in this order.
   */
  public static void makeMap(MappingDB mapDB, SymmetryDB symD, java.net.URL url) throws java.io.IOException
  {
    java.io.BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(url.getFile().endsWith(".gz")? new GZIPInputStream(url.openStream()) :url.openStream()));
    mapDB.read(br);
    symD.read(br);
    br.close();
  }
		
  /**
   * A non-positive atomicNumber keeps the current element. Every reset empties all four exclusion
   * lists, so user exclusions are lost. For element 6 or 7 it looks up compHash, which must
   * already be loaded, and puts the compound found in the hidden-compound list.
   */
  public short resetGraph(int atomicNumber)
  {
    if(atomicNumber > 0)
      atomToTrace = (short)atomicNumber;
    short no = mpDB.toGraph(metG, IDtoNode, MaptoEdge, atomToTrace);    
    panel.setMessage("Converted " + no + " mappings.");
    for(int i=0; i<excludeV.length; i++){
      excludeV[i] = new Vector();
    }
    DataRepository.Base atp = null;
    if(atomToTrace == 6)
      atp = compHash.get("C00011");
    else if(atomToTrace == 7)
      atp = compHash.get("C00014");
    if(atp != null)
      excludeV[3].add(atp);
    setExclusions();
    return no;
  }

  public Vector[] getExclusions()
  {
    return excludeV;
  }

  /**
   * Replaces one list; the change takes effect only at the next setExclusions() call.
   */
  public void setExclusions(int idx, Vector<Object> ev)
  {
    excludeV[idx] = ev;
  }

  public void setExclusions()
  {
    // Restores the whole graph and its edges' reaction lists first, so the exclusions are applied
    // from scratch each time.
    metG.restoreAll();
    // With IDs cleared, every edge falls back to its full reaction list from mpDB before trimming.
    for(GraphEdge e = metG.firstEdge(); e != null; e = metG.succEdge(e))
      ((EdgeData)e.inf()).IDs = null;
    for(int i=0; i<excludeV.length; i++){
      int kk = excludeV[i].size();
      for(int k=0; k<kk; k++){
        DataRepository.Base b = (DataRepository.Base)excludeV[i].get(k);
        // Lists 0 and 1 hold compounds. Each visible node's out-edges (list 0) or in-edges (list
        // 1) supply reactions, which are hidden with that compound as reference; flip is set for
        // list 1.
        if(i == 0 || i == 1){
          GraphNode nn = IDtoNode.get(b.id());
          if(nn == null || metG.isHidden(nn))
            continue;
          GraphEdge[] ee = null;
          if(i == 0)
            ee = metG.outEdges(nn);
          else
            ee = metG.inEdges(nn);
          for(int j=0; j<ee.length; j++){
            GraphEdge e = ee[j];
            String ids = ((EdgeData)e.inf()).IDs;
            if(ids == null) {
              String xs = ((AtomMap)((EdgeData)e.inf()).label).label(); 
              ids = mpDB.getIDs(xs);
            }
            // Lists trimmed by hideReactionFromEdge are joined with "; ", so each piece is trimmed
            // and empty ones are skipped.
            String[] ss = ids.split(";");
            for(int m=0; m<ss.length; m++){
              String reaction = ss[m].trim();
              if(reaction.length() == 0) continue;
              hideReactionFromGraph(reaction, b, (i == 1));
            }
          }
        }else if(i == 2){
          hideReactionFromGraph(b.id(), null, false);
        }else if(i == 3){
          GraphNode nn = IDtoNode.get(b.id());
          if(nn != null && !metG.isHidden(nn))
            metG.hideNode(nn);
          else continue;
        }
      }
    }
    panel.layoutBottomMessage("Graph-size " + metG.numberOfNodes() + " nodes, " + metG.numberOfEdges() + " edges.");
    panel.validate();
  }

  /**
   * Uses the formula after the first ':' and ignores reactions without '='. With a compound given,
   * it collects the IDs of the compounds before the first reaction separator; a word such as "2
   * atp" is looked up as "atp". For both edges of each atom map of the reaction, it drops the
   * reaction unless only one of the given compound and the edge's source (with flip, its target)
   * is on that side.
   */
  private void hideReactionFromGraph(String reaction, DataRepository.Base rct, boolean flip)
  {
    String reactionFormula = reaction.substring(reaction.indexOf(':') + 1).trim();
    if(reactionFormula.indexOf('=') < 0) return;
    LinkedList reactionWords = null;
    if(rct != null){
      reactionWords = MolNameUtils.parseFormula(reactionFormula, null, false);
      LinkedList<String> list = new LinkedList<String>();
      for(Iterator it = reactionWords.iterator(); it.hasNext(); ){
        String s = (String)it.next();
        if(MolNameUtils.isReactionSeparator(s)) break;
        if(Character.isDigit(s.charAt(0)) && Character.isSpaceChar(s.charAt(1)))
          s = s.substring(2);
        DataRepository.Base b = compHash.get(s.toLowerCase());
        if(b == null) continue;
        list.addLast(b.id());
      }
      reactionWords = list;
    }
    String atIDs = mpDB.getLabels(reaction);
    StringTokenizer st = new StringTokenizer(atIDs);
    while(st.hasMoreTokens()){
      String id = st.nextToken();
      AtomMap atm = mpDB.get(id);
      GraphEdge[] ee = MaptoEdge.get(atm);
      // Each map has up to two edges, and empty slots are null.
      for(int i=0; i<2; i++){
        GraphEdge e = ee[i];
        if(e == null) continue;
        GraphNode nn1 = metG.source(e);
        GraphNode nn2 = metG.target(e);
        String cid1 = (String)nn1.inf().label;
        String cid2 = (String)nn2.inf().label;
        // hide a reaction from a pair of get(source) and get(target) compound
        if(rct == null)
          hideReactionFromEdge(e, reaction);
        else if(!flip && bothOnSameSide(rct.id(), cid1, reactionWords))
          hideReactionFromEdge(e, reaction);
        else if(flip && bothOnSameSide(rct.id(), cid2, reactionWords)){
          hideReactionFromEdge(e, reaction);
        }
      }
    }
  }

  /**
   * Rebuilds the edge's reaction list without this exact reaction, starting from the full mpDB
   * list when IDs is unset. Already hidden edges are skipped, and an edge left with no reactions
   * is hidden. For example, "R1; R2" minus "R1" leaves "R2; ".
   */
  private void hideReactionFromEdge(GraphEdge ge, String reaction)
  {
    if(metG.isHidden(ge)) return;
    AtomMap atm = null;
    String ridStr = null;
    if(((EdgeData)ge.inf()).IDs == null){
      atm = (AtomMap)((EdgeData)ge.inf()).label;
      ridStr = mpDB.getIDs(atm.label());
    }else
      ridStr = ((EdgeData)ge.inf()).IDs;
    StringBuffer buff = new StringBuffer();
    StringTokenizer st = new StringTokenizer(ridStr, ";");
    while(st.hasMoreTokens()) {
      String rid = st.nextToken().trim();
      if(rid.length() == 0) continue;
      if(reaction.equals(rid)) continue;
      buff.append(rid);
      buff.append("; ");
    }
    if(buff.length() == 0) metG.hideEdge(ge);
    ((EdgeData)ge.inf()).IDs = buff.toString();
  }
        
  /**
   * True when both IDs are in the list or both are absent, so the two compounds sit on the same
   * side of the reaction.
   */
  private static boolean bothOnSameSide(String rid, String cid, LinkedList<String> reactionWords)
  {
    if((reactionWords.indexOf(rid) >= 0 && reactionWords.indexOf(cid) >= 0)
    || (reactionWords.indexOf(rid) < 0 && reactionWords.indexOf(cid) < 0))
      return true;
    else
      return false;
  }

  /**
   * Writes each exclusion followed by "; ": reactions from list 2 as "EC" plus the ID, all others
   * by abbreviated first name.
   */
  public String getExclusionString()
  {
    StringBuffer sb = new StringBuffer();
    for(int i=0; i<excludeV.length; i++){
      int kk = excludeV[i].size();
      for(int k=0; k<kk; k++){
        DataRepository.Base b = (DataRepository.Base)excludeV[i].get(k);
          if(i == 2){
            sb.append("EC");
            sb.append(b.id());
          }else{
           sb.append(MolNameUtils.abbrevCompoundName(b.firstName()));
          }
          sb.append("; ");
      }
    }
    return sb.toString();
  }

  /**
   * The checkbox sets the static flag that selectAction reads, so the choice applies to every
   * document.
   */
  protected void makeCommonOption(JComponent cont)
  {
    JCheckBox chbox = new JCheckBox("Multiple windows");
    chbox.setAlignmentX(Component.LEFT_ALIGNMENT);
    chbox.addItemListener(new java.awt.event.ItemListener(){
      public void itemStateChanged(ItemEvent e)
      {
        JCheckBox chbox = (JCheckBox)e.getItemSelectable();
        multipleWindow = chbox.isSelected();
      }
    });
    cont.add(chbox);
  }
}
