/*
 * Stores atom maps keyed by makeLabel labels, with two string indexes between reaction ids and
 * labels: IDtoLabels holds whitespace-separated labels per reaction, and LabeltoID holds
 * ";"-joined reaction ids per label. add gives each new map the smallest free counter for its
 * molecule pair, and compaction folds maps used by the same reactions into lower-numbered ones.
 * write and read exchange the whole store as text sections ended by "///" lines, and toGraph turns
 * the maps that contain a given atom code into a compound graph.
 */
package map;

import alg.graph.EdgeData;
import alg.graph.Graph;
import alg.graph.GraphEdge;
import alg.graph.GraphNode;
import alg.graph.NodeData;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

//
// Mapping DB for a class, R
// E --> reactions (lables of mappings)
//
public class MappingDB extends HashMap<String,AtomMap> {
   //
    // Data
    //
    private final String separatorString = "///";

    // hash table link a reaction (id in R) to labels
    private HashMap<String,String> IDtoLabels = new HashMap<String,String>();

    // hash table link a mapping label to the reaction (id) 
    // (dual of IDtoLabels) 
    private HashMap<String,String> LabeltoID  = new HashMap<String,String>();

    //
    // public functions reaction id -- label(dbID)
    public static String makeLabel(String x, String y, int c) {
	// Molecule ids are ordered so both argument orders give one key: makeLabel("B","A",2) gives
	// "<A:B:2>".
	StringBuffer st = new StringBuffer();
	st.append("<");
        if (x.compareTo(y)<0) {
	    st.append(x); st.append(":"); st.append(y);
	} else {
	    st.append(y); st.append(":"); st.append(x);
	} 
	st.append(":"); st.append(c); st.append(">");
	return st.toString();
    }

    public String getIDs(String label) {
	return LabeltoID.get(label);
    }

    public String getLabels(String reaction) {
	return IDtoLabels.get(reaction);
    }

    public Set<String> getAllIDs() {
	return IDtoLabels.keySet();
    }


    //
    // DB related
    //
    @Override
    public void clear() {
	super.clear();
	IDtoLabels.clear();
	LabeltoID.clear();
    }

    // remove Mapping from LabeltoID
    // dbID and mapping should not be changed.
    public void removeMap(AtomMap m) {
	// The label must have been registered through addReaction, since eids is tokenized directly.
	// Only the two indexes change; the caller removes the map itself, as compaction does.
	String label = m.label();
	String eids = LabeltoID.remove(label);
	StringTokenizer st = new StringTokenizer(eids,";");
	while (st.hasMoreTokens()) {
	    String eid = st.nextToken();
	    String L = IDtoLabels.get(eid);
	    int pos = L.indexOf(label);
	    if (pos >= 0) {
		// The label text is cut out of the reaction's label string, leaving the surrounding
		// separators.
		IDtoLabels.put(eid,L.substring(0,pos) + L.substring(pos+label.length()));
	    }
	}
    }

    public String add(AtomMap m) {
	// Counters 0, 1, 2, ... are probed for this molecule pair. An equal stored map absorbs m's
	// direction, its label is returned and m is not stored; otherwise m gets the first free
	// counter as its dbID. Example: a second, different map between A and B is stored as
	// "<A:B:1>".
	short c = (short)0;
	String l = makeLabel(m.xID, m.yID, c); 
	AtomMap M = null;
	while ((M = get(l)) != null) {
	    if (M.equals(m)) {
		M.mergeDirection(m); 
		return l;
	    }
	    l = makeLabel(m.xID, m.yID, ++c);
	}
	m.dbID = c;
	put(l,m);
	return l;
    }

    public AtomMap getMap(String xID, String yID, int c) {
	String l = makeLabel(xID,yID,c);
	return get(l);
    }

    /**
     * Replaces any earlier label string for eID, but appends eID to each label's id list.
     */
    public void addReaction(String eID, String labels) {
	IDtoLabels.put(eID,labels);
	StringTokenizer st = new StringTokenizer(labels);
	while (st.hasMoreTokens()) {
	    String l = st.nextToken();
	    if (LabeltoID.get(l) != null) {
		String ids = LabeltoID.get(l);
		LabeltoID.put(l, ids + ";" + eID);
	    } else
		LabeltoID.put(l,eID);
	}
    }


    //
    // compaction
    //
    /** Compaction
     */
    public void compaction() {

	// Each map with dbID > 0 is compared with the lower-numbered maps of its pair, from dbID-1
	// down to 0. It is merged into the first one that does not conflict and whose reaction-id
	// string is identical, and is then dropped.
	Iterator I = keySet().iterator();
	while (I.hasNext()) {
	    String mLabel = (String)I.next();
	    AtomMap m = get(mLabel);
	    short id = m.dbID;
	    if (id == 0) continue;
	    boolean merged = false;
	    while (id>0) {
		// DB search
		String nLabel = makeLabel(m.xID, m.yID, --id);
		AtomMap n = get(nLabel);
		if (n==null) continue;
		if (m.isConflicting(n)) continue;
		if ( LabeltoID.get(mLabel) != null && LabeltoID.get(mLabel).equals( LabeltoID.get(nLabel)) ) {
		    // merge m to n and remove m from hash table.
		    n.merge(m);
		    merged = true;
		    break;
		}
	    }
	    if (merged) {
		removeMap(m);
		// Removing through the iterator keeps the ongoing key iteration valid.
		I.remove();
	    }
	}
    }

    /**
     * Each map prints its own block (none if it has no printable pair), followed by a "///" line,
     * reaction-id and label-string lines in pairs, and a closing "///".
     */
    public void write(OutputStream os) {
	PrintStream pw = new PrintStream(os);
	Iterator<String> I = keySet().iterator();
	while (I.hasNext()) {
	    String l = I.next();
	    AtomMap m = get(l);
	    m.write(l,pw);
	}

	StringBuffer sb = new StringBuffer();
	sb.append(separatorString); sb.append('\n');
	Iterator<String> I1 = IDtoLabels.keySet().iterator();
	while (I1.hasNext()) {
	    String l = I1.next();
	    String m = IDtoLabels.get(l);
	    sb.append(l); sb.append('\n');
	    sb.append(m); sb.append('\n');
	}
	sb.append(separatorString); sb.append('\n');
	pw.print(sb.toString());
	pw.flush();
    }

    public void print(OutputStream os) {
	StringBuffer sb = new StringBuffer();
	Iterator<String> I = IDtoLabels.keySet().iterator();
	while (I.hasNext()) {
	    String l  = I.next();
	    sb.append("REACTION  \n");
	    sb.append(l);
	    String labels = IDtoLabels.get(l);
	    StringTokenizer st = new StringTokenizer(labels);
	    while (st.hasMoreTokens()) {
		String label = st.nextToken();
		AtomMap m = get(label);
		sb.append(m.toString());
		sb.append('\n');
	    }
	    sb.append(separatorString);
	    sb.append('\n');
	}
	PrintStream pw = new PrintStream(os);
	pw.print(sb.toString());
	pw.flush();
    }

    /**
     * Each map block is a label line followed by the two lines that AtomMap.read consumes. Any
     * exception is printed and reading stops, keeping what was already stored.
     */
    public void read(BufferedReader br) {
	try {
	    String s = null;
	    
	    while ((s=br.readLine()) != null && !s.equals(separatorString)) {
		AtomMap m = new AtomMap(null,null,0);
		m.read(br);
		put(s,m);
	    }

	    while (true) {
		String eID = br.readLine();
		if (eID== null || eID.equals(separatorString)) break;
		String reaction = br.readLine();
		if (reaction == null || reaction.equals(separatorString)) break;
		addReaction(eID,reaction);
	    }
	} catch(Exception e) {System.err.print("mapDB: "); e.printStackTrace();}
    }

    //
    // Build a graph of compounds linked by the mappings including atomToTrace
    //
    public short toGraph(Graph G, HashMap<String, GraphNode> IDtoNode, HashMap<AtomMap,GraphEdge[]> MaptoEdge, short atomToTrace) {
	// All three outputs are cleared first and refilled from scratch.
	G.clear();
	IDtoNode.clear();
	MaptoEdge.clear();
	short mapCount = (short)1;
	
	Iterator I = keySet().iterator();
	while (I.hasNext()) {
	    String label = (String)I.next();
	    AtomMap m = get(label);
	    // Only maps in which some mapped x atom has the code atomToTrace become edges.
	    if (!m.doesMapInclude(atomToTrace)) continue;

	    // X
	    GraphNode v;
	    if (IDtoNode.get(m.xID)==null) {
		v = G.newNode();
		((NodeData)v.inf()).label = m.xID;
		IDtoNode.put(m.xID,v);
	    } else
		v = IDtoNode.get(m.xID);
	    
	    // Y
	    GraphNode w;
	    if (IDtoNode.get(m.yID)==null) {
		w = G.newNode();
		((NodeData)w.inf()).label = m.yID;
		IDtoNode.put(m.yID,w);
	    } else
		w = IDtoNode.get(m.yID);
		
	    // Edges
	    GraphEdge[] edgeL = new GraphEdge[2];
	    GraphEdge e = null;
	    // LEFTtoRIGHT and REVERSIBLE maps get an x-to-y edge and RIGHTtoLEFT maps a y-to-x edge; a
	    // REVERSIBLE map also gets the back edge in edgeL[1], which stays null otherwise.
	    if (m.direction() == AtomMap.LEFTtoRIGHT || m.direction() == AtomMap.REVERSIBLE) {
		e = G.newEdge(v,w);
	    } else if (m.direction() == AtomMap.RIGHTtoLEFT) {
		e = G.newEdge(w,v);
	    }
	    ((EdgeData)e.inf()).label = m;
	    ((EdgeData)e.inf()).mapCount = mapCount;
	    edgeL[0] = e;
	    
	    if (m.direction() == AtomMap.REVERSIBLE) {
		GraphEdge f = G.newEdge(w,v);
		((EdgeData)f.inf()).label = m;
		((EdgeData)f.inf()).mapCount = mapCount;
		edgeL[1] = f;
	    }
	    
	    MaptoEdge.put(m,edgeL);
	    mapCount ++;
	}
	// Numbering starts at 1, so the result is one more than the number of maps added; three
	// matching maps return 4.
	return mapCount;
    }
}
