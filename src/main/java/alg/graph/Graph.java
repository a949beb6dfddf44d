package alg.graph;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Stack;
import java.util.StringTokenizer;

public class Graph implements Serializable {
	/**
	 * The text is stored only in msg; getMessage() returns null.
	 */
	public class GraphException extends RuntimeException {
		public String msg;

		public GraphException() {
		}

		public GraphException(String s) {
			msg = s;
		}
	}

	/**
	 * The directed flag
	 */
	private boolean directed = true;

	/**
	 * Maximum used index for nodes minimum is 1
	 */
	private int max_node_id = 0;

	/**
	 * Maximum used index for edges minimum is 1
	 */
	private int max_edge_id = 0;

	/**
	 * The list of vertices. This doesn't contain the free vertices.
	 */
	private ListRep v_list = new ListRep();

	/**
	 * The list of free vertices.
	 */
	private ListRep v_free = new ListRep();
	
	/**
	 * Hidden nodes wait here with negated ids until restored.
	 */
	private ListRep v_hidden = new ListRep();

	/**
	 * The list of edges. This doesn't contain the free edges.
	 */
	private ListRep e_list = new ListRep();

	/**
	 * The list of free edges.
	 */
	private ListRep e_free = new ListRep();
	
	private ListRep e_hidden = new ListRep();
	
	/**
	 * Renumbers live nodes and edges 1..n in list order, but only when something was removed.
	 * Objects on the free lists are dropped. Hidden nodes and edges keep their ids.
	 */
	public void relabelGraphNodes() {
		if (!v_free.empty()) {
			max_node_id = 0;
			for (GraphNode v = firstNode(); v != null; v = succNode(v))
				v.v_id = ++max_node_id;
			v_free.clear();
		}
		if (!e_free.empty()) {
			max_edge_id=0;
			for (GraphEdge e = firstEdge(); e != null; e = succEdge(e))
				e.e_id = ++max_edge_id;
			e_free.clear();
		}
	}

	/**
	 * Removes the edge e and puts it in the list of free edges.
	 * 
	 * @param e
	 *            the edge to be removed and freed.
	 */
	public void removeEdge(GraphEdge e) {
		GraphNode v = source(e);
		GraphNode w = target(e);

		// Only the source's owner is checked.
		if (v.owner != this)
			throw new GraphException("removeEdge(e): e is not in G");
		v.del_out_edge(e);
		w.del_in_edge(e);

		e_list.remove(e);
		e_free.append(e);

	}

	/**
	 * Remove the node v and all its incident edges.
	 * 
	 * @param v
	 *            The node to be removed and freed.
	 */
	public void removeNode(GraphNode v) {
		if (v.owner != this)
			throw new GraphException("removeNode(v): v is not in G");
		// The list head is re-read each time, relying on removeEdge detaching e from v until the
		// list is empty.
		for (int i = 0; i < 2; i++)
			for (GraphEdge e = v.first_inout_edge[i]; e != null; e = v.first_inout_edge[i])
				removeEdge(e);
		v_list.remove(v);
		v_free.append(v);
	}

	/**
	 * Remove all the edges in the graph together with the free ones, and clears the edge lists of every node.
	 */
	private void del_all_edges() {
		e_list.clear();
		e_free.clear();
		// Free edges are dropped too, so edge ids restart at 1.
		max_edge_id=0;
		for (GraphNode v = firstNode(); v != null; v = succNode(v))
			for (int i = 0; i < 2; i++) {
				v.first_inout_edge[i]=null;
				v.last_inout_edge[i]=null;
				v.inout_deg[i]=0;
			}
	}

	/**
	 * Hides the edge <code>e</code> from the graph.
	 * 
	 * @param e
	 *            The edge to be hidden.
	 */
	public void hideEdge(GraphEdge e) {
		GraphNode v = source(e);
		GraphNode w = target(e);

		if (v.owner != this)
			throw new GraphException("hideEdge(e): e is not in G");
		if (e.isHidden())
			throw new GraphException("hideEdge(e): already hidden");

		v.del_out_edge(e);
		w.del_in_edge(e);
		// A negative id marks the edge hidden; index(e) returns that negative value until it is
		// restored.
		e.e_id*=-1;
		e_list.remove(e);
		e_hidden.append(e);
	}

	/**
	 * Hides the node <code>v</code> and all its edges from the graph.
	 * 
	 * @param v
	 *            The node to be hidden
	 */
	public void hideNode(GraphNode v) {
		if (v.owner != this)
			throw new GraphException("hideNode(v): v is not in G");
		if (v.isHidden())
			throw new GraphException("hideNode(v): already hidden");
		for (int i = 0; i < 2; i++)
			for (GraphEdge e = v.first_inout_edge[i]; e != null; e = v.first_inout_edge[i])
				hideEdge(e);
		// Edges are hidden first, while v still lists them.
		v.v_id *= -1;
		v_list.remove(v);
		v_hidden.append(v);
	}

	/**
	 * Restores the hidden edge <code>e</code> into the graph.
	 * 
	 * @param e
	 *            the edge to be restored.
	 */
	public void restoreEdge(GraphEdge e) {
		GraphNode v = source(e);
		GraphNode w = target(e);

		if (v.owner != this)
			throw new GraphException("restoreEdge(e): e is not in G");
		// e must currently be hidden, since its id sign is flipped regardless of its state.
		if (v.isHidden() || w.isHidden())
			throw new GraphException("restoreEdge(e): node hidden");
		e_hidden.remove(e);
		e_list.append(e);
		e.e_id*=-1;
		
		v.add_out_edge(e);
		w.add_in_edge(e);
	}

	/**
	 * Restores the hidden vertex <code>v</code> and its edges into the graph.
	 * 
	 * @param v
	 *            The node to be restored.
	 */
	public void restoreNode(GraphNode v) {
		if (v.owner != this)
			throw new GraphException("restoreNode(v): v is not in G");
		if (!v.isHidden())
			throw new GraphException("restoreNode(v): not hidden");
		
		v_hidden.remove(v);
		v.v_id *= -1;
		v_list.append(v);
		// Brings back every hidden edge whose endpoints are both visible, including edges hidden
		// earlier by hideEdge alone.
		for (GraphEdge e=(GraphEdge)e_hidden.head(), n; e!=null;e=n) {
			n=(GraphEdge)e_hidden.Succ(e);
			GraphNode es=source(e);
			GraphNode et=target(e);
			if (es.isHidden() || et.isHidden())
				continue;
			restoreEdge(e);
		}
	}

	/**
	 * Restores all the hidden nodes and edges into the graph. All of them must have been hidden using the hideNode and
	 * hideEdge methods.
	 */
	public void restoreAll() {
		for (GraphNode v=(GraphNode)v_hidden.head(); v!=null;v=(GraphNode)v_hidden.Succ(v))
			v.v_id *= -1;
		v_list.concat(v_hidden);
		// Edges are reattached without the owner checks that restoreEdge makes.
		for (GraphEdge e=(GraphEdge)e_hidden.head(); e!=null; e=(GraphEdge)e_hidden.Succ(e)) {
			e.e_id *= -1;
			e.source.add_out_edge(e);
			e.target.add_in_edge(e);
		}

		e_list.concat(e_hidden);
		
	}

	/**
	 * Deletes the graph component connected to this node, and returns to the pool of free nodes and edges.
	 * 
	 * @param n
	 *            The node to be deleted.
	 */
	public void removeConnected(GraphNode n) {
		Stack S = new Stack();
		GraphNode v,w;
		GraphEdge[] L;
		int i,deg;

		for (S.push(n); !S.empty();) {
			v=((GraphNode)S.pop());

			for (L=inoutEdges(v), deg=indeg(v)+outdeg(v), i=0; i<deg; i++)
				if ((w=opposite(L[i],v))!=v && !S.contains(w))
					S.push(w);
			removeNode(v);
		}
	}

	/**
	 * It clears this graph removing all the edges and nodes with their free counterpart.
	 * 
	 */
	public void clear() {
		// Edges go first, while v_list still holds the nodes whose edge lists must be reset.
		del_all_edges();
		v_list.clear();
		v_free.clear();
		v_hidden.clear();
		e_hidden.clear();
		max_node_id=0;
	}

	private GraphNode createNode(NodeData nd) {
		GraphNode v;
		if (v_free.empty()) {
			v=new GraphNode(nd);
			v.owner=this;
			v.v_id=++max_node_id;
		} else { // get from free list
			v=(GraphNode)v_free.pop_front();
			v.data=nd;
		}
		v_list.append(v);
		return v;
	}

	public GraphNode newNode() {
		GraphNode v = createNode(new NodeData());
		return v;
	}

	public GraphNode newNode(NodeData nd) {
		return createNode(nd);
	}

	private GraphEdge createEdge(GraphNode v, GraphNode w, EdgeData ed) {
		GraphEdge e;

		if ((v.owner!=this) || (w.owner!=this))
			throw new GraphException("newEdge(v,w): v or w not in graph");

		if (e_free.empty()) {
			e=new GraphEdge(v,w,ed);
			e.e_id=++max_edge_id;
		} else {
			// A reused edge keeps its earlier id; its endpoints and data are reset.
			e=(GraphEdge)e_free.pop_front();
			e.source=v;
			e.target=w;
			e.data=ed;
		}
		e_list.append(e);
		v.add_out_edge(e);
		w.add_in_edge(e);
		return e;
	}

	public GraphEdge newEdge(GraphNode v, GraphNode w, EdgeData ed) {
		return (createEdge(v,w,ed));
	}

	public GraphEdge newEdge(GraphNode v, GraphNode w) {
		return (createEdge(v,w,new EdgeData()));
	}

	/**
	 * Returns an identical Graph
	 * 
	 */
	public Graph dup() {
		Graph G = new Graph();
		G.directed=directed;
		// Indexed by node id, so ids must lie in 1..max_node_id. Copies are numbered from 1 in
		// list order.
		GraphNode[] nodeL = new GraphNode[max_node_id+1];
		GraphNode v,w,s,t;
		GraphEdge e,f;

		for (v=firstNode(); v!=null; v=succNode(v)) {
			w=G.newNode();
			w.data = v.data.dup();
			nodeL[index(v)]=w;
		}
		for (e=firstEdge(); e!=null; e=succEdge(e)) {
			s=nodeL[index(source(e))];
			t=nodeL[index(target(e))];
			f=G.newEdge(s,t);
			f.data = e.data.dup();
		}
		return G;
	}

	/**
	 * N and E must hold at least maxNodeId()+1 and maxEdgeId()+1 slots. On return, N[id] and E[id]
	 * hold the copy of the original with that id.
	 */
	public Graph dup(GraphNode[] N, GraphEdge[] E) {
		Graph G = new Graph();
		G.directed=directed;
		GraphNode v,w,s,t;
		GraphEdge e,f;

		for (v=firstNode(); v!=null; v=succNode(v)) {
			w=G.newNode();
			w.data = v.data.dup();
			N[index(v)]=w;
		}
		for (e=firstEdge(); e!=null; e=succEdge(e)) {
			s=N[index(source(e))];
			t=N[index(target(e))];
			f=G.newEdge(s,t);
			f.data = e.data.dup();
			E[index(e)]=f;
		}
		return G;
	}

	/**
	 * Adds the given graph into this graph. Nodes and edges are reindexed, but their data pointers are maintained.
	 * 
	 * @param G
	 *            The graph to be added.
	 */
	public void addGraph(Graph G) {
		GraphNode v;
		GraphEdge e;
		// G's own node and edge objects are taken over, not copied. They are renumbered after this
		// graph's current maximum and get this graph as owner.
		for (v=G.firstNode(); v!=null; v=G.succNode(v)) {
			v.owner = this;
			v.v_id = ++max_node_id;
			v_list.append(v);
		}
		for (e=G.firstEdge(); e!=null; e=G.succEdge(e)) {
			e.owner = this;
			e.e_id = ++max_edge_id;
			e_list.append(e);
		}
	}

	/**
	 * Returns the index of the given node.
	 * 
	 * @param v
	 *            The node whose index is needed.
	 * @return The index of the given node.
	 */
	public int index(GraphNode v) {
		return v.v_id;
	}

	/**
	 * Returns the index of the given edge.
	 * 
	 * @param e
	 *            The edge whose index is needed.
	 * @return The index of the given edge.
	 */
	public int index(GraphEdge e) {
		return e.e_id;
	}

	/**
	 * Returns the degree of the given node. For directed graphs, it returns the same value as outdeg(). For
	 * undirected, it returns the sum of indeg() and outdeg().
	 * 
	 * @param v
	 *            The node whose degree is needed.
	 * @return The degree of the node <code>v</code>.
	 */
	public int degree(GraphNode v) {
		// Directed graphs count only out-edges; adjNodes and adjEdges size their arrays from this.
		return directed ? v.outdeg() : v.inoutdeg();
	}

	/**
	 * Returns the indegree of the given node.
	 * 
	 * @param v
	 *            The node whose indegree is needed.
	 * @return The indegree of the node <code>v</code>.
	 */
	public int indeg(GraphNode v) {
		return v.indeg();
	}

	/**
	 * Returns the outdegree of the given node.
	 * 
	 * @param v
	 *            The node whose outdegree is needed.
	 * @return The outdegree of the node <code>v</code>.
	 */
	public int outdeg(GraphNode v) {
		return v.outdeg();
	}

	/**
	 * @return Number of nodes in the graph.
	 */
	public int numberOfNodes() {
		return v_list.size();
	}

	/**
	 * @return Number of edges in the graph.
	 */
	public int numberOfEdges() {
		return e_list.size();
	}

	/**
	 * @return Returns the Maximum used index for nodes minimum is 1
	 */
	public int maxNodeId() {
		return max_node_id;
	}

	/**
	 * @return Returns the Maximum used index for edges minimum is 1
	 */
	public int maxEdgeId() {
		return max_edge_id;
	}

	/**
	 * Returns the source node of the edge <code>e</code>.
	 * 
	 * @param e
	 *            the edge whose source node is needed.
	 * @return the source node of <code>e</code>.
	 */
	public GraphNode source(GraphEdge e) {
		return e.source;
	}

	/**
	 * Returns the target node of the edge <code>e</code>.
	 * 
	 * @param e
	 *            the edge whose target node is needed.
	 * @return the target node of <code>e</code>.
	 */
	public GraphNode target(GraphEdge e) {
		return e.target;
	}

	/**
	 * Returns the opposite node of the node <code>v</code> along the edge <code>e</code>.
	 * 
	 * @param e
	 *            the edge to follow.
	 * @param v
	 *            the node incident to the edge <code>e</code>.
	 * @return the opposite node of <code>v</code> along <code>e</code>.
	 */
	public GraphNode opposite(GraphEdge e, GraphNode v) {
		return v==source(e)?target(e):source(e);
	}

	/**
	 * Identifies whether the node <code>v</code> is hidden or not.
	 * 
	 * @param v
	 *            the node to be tested.
	 * @return <code>true</code> if <code>v</code> is hidden otherwise <code>false</code>.
	 */
	public boolean isHidden(GraphNode v) {
		return v.isHidden();
	}

	/**
	 * Identifies whether the edge <code>e</code> is hidden or not.
	 * 
	 * @param e
	 *            the edge to be tested.
	 * @return <code>true</code> if <code>e</code> is hidden otherwise <code>false</code>.
	 */
	public boolean isHidden(GraphEdge e) {
		return e.isHidden();
	}

	/**
	 * Returns the first node in the node list of the graph.
	 * 
	 * @return the first node in the graph.
	 */
	public GraphNode firstNode() {
		return (GraphNode)v_list.head();
	}

	/**
	 * Returns the last node in the node list of the graph.
	 * 
	 * @return the last node in the graph.
	 */
	public GraphNode lastNode() {
		return (GraphNode)v_list.tail();
	}

	/**
	 * Returns the node following the given node in the node list of the graph.
	 * 
	 * @param v
	 *            the node whose next node is requested.
	 * @return the next node in the graph, or null if <code>v</code> is null.
	 */
	public GraphNode succNode(GraphNode v) {
		return (GraphNode)(v!=null?v_list.Succ(v):null);
	}

	/**
	 * Returns the node preceding the given node in the node list of the graph.
	 * 
	 * @param v
	 *            the node whose previous node is requested.
	 * @return the previous node in the graph, or null if <code>v</code> is null.
	 */
	public GraphNode predNode(GraphNode v) {
		return (GraphNode)(v!=null?v_list.Pred(v):null);
	}

	/**
	 * Returns the first edge in the edge list of the graph.
	 * 
	 * @return the first edge in the graph.
	 */
	public GraphEdge firstEdge() {
		return (GraphEdge)e_list.head();
	}

	/**
	 * Returns the last edge in the edge list of the graph.
	 * 
	 * @return the last edge in the graph.
	 */
	public GraphEdge lastEdge() {
		return (GraphEdge)e_list.tail();
	}

	/**
	 * Returns the edge following the given edge in the edge list of the graph.
	 * 
	 * @param e
	 *            the edge whose next edge is requested.
	 * @return the next edge in the graph, or null if <code>e</code> is null.
	 */
	public GraphEdge succEdge(GraphEdge e) {
		return (GraphEdge)(e!=null?e_list.Succ(e):null);
	}

	/**
	 * Returns the edge preceding the given edge in the edge list of the graph.
	 * 
	 * @param e
	 *            the edge whose previous edge is requested.
	 * @return the previous edge in the graph, or null if <code>e</code> is null.
	 */
	public GraphEdge predEdge(GraphEdge e) {
		return (GraphEdge)(e!=null?e_list.Pred(e):null);
	}

	/**
	 * Returns the first in-coming edge to the given node <code>v</code>
	 * 
	 * @param v
	 *            the node whose first edge is needed.
	 * @return the first in-coming edge to <code>v</code>.
	 */
	public GraphEdge firstInEdge(GraphNode v) {
		return v.first_in_edge();
	}

	/**
	 * Returns the first out-going edge from the given node <code>v</code>
	 * 
	 * @param v
	 *            the node whose first edge is needed.
	 * @return the first out-going edge from <code>v</code>.
	 */
	public GraphEdge firstOutEdge(GraphNode v) {
		return v.first_out_edge();
	}

	/**
	 * Returns the next in-coming edge to the same node as <code>e</code>.
	 * 
	 * @param e
	 *            the edge whose next edge is requested.
	 * @return the next in-coming edge along <code>e</code>.
	 */
	public GraphEdge succInEdge(GraphEdge e) {
		return e.succ_in_edge();
	}

	/**
	 * Returns the next out-going edge from the same node as <code>e</code>.
	 * 
	 * @param e
	 *            the edge whose next edge is requested.
	 * @return the next out-going edge along <code>e</code>.
	 */
	public GraphEdge succOutEdge(GraphEdge e) {
		return e.succ_out_edge();
	}

	/**
	 * Returns the previous in-coming edge to the same node as <code>e</code>.
	 * 
	 * @param e
	 *            the edge whose previous edge is requested.
	 * @return the previous in-coming edge along <code>e</code>.
	 */
	public GraphEdge predInEdge(GraphEdge e) {
		return e.pred_in_edge();
	}

	/**
	 * Returns the previous out-going edge from the same node as <code>e</code>.
	 * 
	 * @param e
	 *            the edge whose previous edge is requested.
	 * @return the previous out-going edge along <code>e</code>.
	 */
	public GraphEdge predOutEdge(GraphEdge e) {
		return e.pred_out_edge();
	}

	/**
	 * Returns whether the graphs is directed or undirected.
	 * 
	 * @return true if directed, and false otherwise.
	 */
	public boolean isDirected() {
		return directed;
	}

	/**
	 * Makes this graph directed.
	 */
	public void makeDirected() {
		directed = true;
	}

	/**
	 * Makes this graph undirected.
	 */
	public void makeUndirected() {
		directed = false;
	}

	/**
	 * Returns an array containing all adjacent nodes.
	 * 
	 * @param v
	 *            The node to be examined.
	 * @return The array of adjacent nodes.
	 */
	public GraphNode[] adjNodes(GraphNode v) {
		GraphNode[] ret=new GraphNode[degree(v)];
		GraphEdge e;
		int pos=0;
		for (e=firstOutEdge(v); e!=null; e=succOutEdge(e))
			ret[pos++]=opposite(e,v);
		if (directed) return ret;
		for (e=firstInEdge(v); e!=null; e=succInEdge(e))
			ret[pos++]=opposite(e,v);
		return ret;
	}

	/**
	 * Unlike adjNodes, lists both directions whatever the directed flag.
	 */
	public GraphNode[] inoutNodes(GraphNode v) {
		GraphNode[] ret=new GraphNode[v.inoutdeg()];
		GraphEdge e;
		int pos=0;
		for (e=firstOutEdge(v); e!=null; e=succOutEdge(e))
			ret[pos++]=opposite(e,v);
		for (e=firstInEdge(v); e!=null; e=succInEdge(e))
			ret[pos++]=opposite(e,v);
		return ret;
	}

	/**
	 * Returns an array containing all adjacent edges.
	 * 
	 * @param v
	 *            The node whose adjacent edges are needed.
	 * @return The array of adjacent edges.
	 */
	public GraphEdge[] adjEdges(GraphNode v) {
		GraphEdge[] ret=new GraphEdge[degree(v)];
		GraphEdge e;
		int pos=0;
		for (e=firstOutEdge(v); e!=null; e=succOutEdge(e))
			ret[pos++]=e;
		if (directed) return ret;
		for (e=firstInEdge(v); e!=null; e=succInEdge(e))
			ret[pos++]=e;
		return ret;
	}

	public GraphEdge[] inoutEdges(GraphNode v) {
		GraphEdge[] ret=new GraphEdge[v.inoutdeg()];
		GraphEdge e;
		int pos=0;
		for (e=firstOutEdge(v); e!=null; e=succOutEdge(e))
			ret[pos++]=e;
		for (e=firstInEdge(v); e!=null; e=succInEdge(e))
			ret[pos++]=e;
		return ret;
	}

	/**
	 * Returns an array of edges that terminates at v
	 * 
	 */
	public GraphEdge[] inEdges(GraphNode v) {
		GraphEdge[] ret=new GraphEdge[indeg(v)];
		GraphEdge e;
		int pos=0;
		for (e=firstInEdge(v); e!=null; e=succInEdge(e))
			ret[pos++]=e;
		return ret;
	}

	/**
	 * Returns an array of edges that start at v
	 * 
	 */
	public GraphEdge[] outEdges(GraphNode v) {
		int pos=0;
		GraphEdge[] ret=new GraphEdge[outdeg(v)];
		for (GraphEdge e=firstOutEdge(v); e!=null; e=succOutEdge(e))
			ret[pos++]=e;
		return ret;
	}

	/**
	 * Returns an array of edges between v and w
	 * 
	 */
	public GraphEdge[] getEdges(GraphNode v, GraphNode w) {
		// For a directed graph, only edges leaving v are examined.
		GraphEdge[] L=adjEdges(v);
		int k=0;
		for (int i=0; i<L.length; i++)
			if (opposite(L[i],v)==w)
				k++;
			else
				L[i]=null; // we dont need these ones, so set them null
		// No match yields null, not an empty array.
		if (k==0)
			return null;
		GraphEdge[] M=new GraphEdge[k];

		// M is filled from the end, so matches come out reversed: L=[a,b,c] with a and c matching
		// gives M=[c,a].
		for (int i=0; i<L.length; i++)
			if (L[i]!=null)
				M[--k]=L[i];

		return M;
	}

	/**
	 * If the file cannot be opened, the error is printed and nothing is written.
	 */
	public void writeGraph(String filename) {
		FileWriter out = null;
		try {
			out = new FileWriter(filename);
		} catch (IOException e) {
			System.out.println(e);
			return;
		}
		// Renumbering makes ids dense, so the header counts match the lines written and readGraph
		// can index vArray by id.
		this.relabelGraphNodes();
		BufferedWriter bout = new BufferedWriter(out);
		PrintWriter pout = new PrintWriter(bout);

		pout.print(this.toString());
		pout.close();

	}

	/**
	 * One header line of max node id, edge count and directed flag. Then one line per node,
	 * "id<TAB>data", and one per edge, "source<TAB>target<TAB>data". The node count equals the
	 * node lines only after relabelGraphNodes.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();

		// node_number edge_number directed
		sb.append(this.max_node_id);
		sb.append('\t');
		sb.append(this.numberOfEdges());
		sb.append('\t');
		sb.append(this.directed);
		sb.append('\n');

		for (GraphNode v=this.firstNode(); v!=null; v=this.succNode(v)) {

			sb.append(v.v_id);
			sb.append('\t');
			sb.append((NodeData)(v.data));
			sb.append('\n');

		}

		for (GraphEdge e=this.firstEdge(); e!=null; e=this.succEdge(e)) {

			sb.append(e.source.v_id);
			sb.append('\t');
			sb.append(e.target.v_id);
			sb.append('\t');
			sb.append((EdgeData)(e.data));
			sb.append('\n');
		}

		return sb.toString();

	}

	public void readGraph(String filename) {
		FileReader f_in = null;
		try {
			f_in = new FileReader(filename);
		} catch (FileNotFoundException e) {
			System.out.println("Unable to open file "+filename);
			return;
		}

		// Clearing happens only after the file has opened, so a missing file leaves the graph
		// intact.
		this.clear();

		try {

			BufferedReader b_in = new BufferedReader(f_in);
			StringTokenizer st = new StringTokenizer(b_in.readLine());

			int node_number = Integer.parseInt(st.nextToken());
			int edge_number = Integer.parseInt(st.nextToken());
			// This graph's directed field is left unchanged.
			st.nextToken(); // directed flag, not used

			GraphNode v;
			GraphNode vArray[] = new GraphNode[node_number+1];

			for (int i=0; i<node_number; i++) {
				st = new StringTokenizer(b_in.readLine());
				v = this.newNode();
				// File ids must lie in 1..node_number, since vArray is indexed by them. The id
				// given by newNode is overwritten.
				v.v_id = Integer.parseInt(st.nextToken());
				vArray[v.v_id] = v;
				((NodeData)(v.data)).read_data(st);

			}
			int p, q;

			for (int i=0; i<edge_number; i++) {
				st = new StringTokenizer(b_in.readLine());
				p = Integer.parseInt(st.nextToken());
				q = Integer.parseInt(st.nextToken());
				// Both endpoints must be ids read in the node section.
				GraphEdge e = this.newEdge(vArray[p], vArray[q]);
				((EdgeData)(e.data)).read_data(st);
			}
			b_in.close();
		}

		catch (IOException ioe) {
			System.out.println(ioe);
		}
	}

	/**
	 * One line per node: id -> in-edge ids (indegree); out-edge ids (outdegree).
	 */
	public void printGraph() {
		GraphNode w;
		for (w=this.firstNode(); w!=null; w=this.succNode(w)) {
			System.out.print(w.v_id);
			System.out.print(" -> ");
			GraphEdge f;
			for (f=this.firstInEdge(w); f!=null; f=this.succInEdge(f)) {
				System.out.print(f.e_id);
				System.out.print(" ");
			}
			System.out.print("(");
			System.out.print(this.indeg(w));
			System.out.print(")");
			System.out.print("; ");
			for (f=this.firstOutEdge(w); f!=null; f=this.succOutEdge(f)) {
				System.out.print(f.e_id);
				System.out.print(" ");
			}
			System.out.print("(");
			System.out.print(this.outdeg(w));
			System.out.print(")");
			System.out.println();
		}
	}

	/**
	 * Return all the edges in the graph <p>
	 * Usage: for (GraphEdge e:allEdges()) ...
	 * </p>
	 * 
	 */
	public GraphEdge[] allEdges() {
		GraphEdge[] ret = new GraphEdge[numberOfEdges()];
		int i = 0;
		for (GraphEdge e = firstEdge(); e != null; e = succEdge(e))
			ret[i++] = e;
		return ret;
	}

	/**
	 * Return all the nodes in the graph <p>
	 * Usage: for (GraphNode v:allNodes()) ...
	 * </p>
	 * 
	 */
	public GraphNode[] allNodes() {
		GraphNode[] ret = new GraphNode[numberOfNodes()];
		int i = 0;
		for (GraphNode v = firstNode(); v != null; v = succNode(v))
			ret[i++] = v;
		return ret;
	}
}
