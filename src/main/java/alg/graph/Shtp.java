package alg.graph;

import alg.heap.Content;
import alg.heap.FibonacciHeap;

import java.util.BitSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import map.AtomMap;
import map.SymmetryDB;

/**
 * Enumerates source-to-target paths in order of length. A reverse Dijkstra is rooted at the
 * target, a persistent heap of sidetrack edges is built per node, and SPQ pops candidates by extra
 * cost over the shortest path.
 */
public class Shtp {
	public          boolean     computeMap=true;	
    private static final int	NODEEXTENSION=1000;
    private static final int	LOOPMAX=500;
    
	private EdgeCost		    costfun=new EdgeCost();
	private int[]			    distance;
	private GraphEdge[]		    visited;
	private Content[]		    heapItems;		   // the entries are NULL when they were never touched. in this way I can use the index 0
	private BitSet[]            shtpBs;
	private boolean             skipCrossEdge=false; // set when the last path contained a loop
	
	private FibonacciHeap		PQ=null;
	private FibonacciHeap       SPQ=null;
	private int                 pathCount=0;
	private ePos[]              HtMap;           // for each node, store an heap with the wrong edges on the path
	                                             // from that node
    private Graph               owner=null;
    private GraphNode   	    source=null;
    private GraphNode		    target=null;
    private SymmetryDB          syDB=null;
    private int                 minDist=0;
    private short               atomToTrace=6;    // default atom type
    private BitSet              srcBs=null;
    private BitSet              tgtBs=null;

    class ePos { // node of a heap
        boolean balance;
        int dist;
        GraphEdge edge;
        ePos[] child;
        ePos() {child = new ePos[3]; }
        ePos(ePos e) {child = new ePos[3]; dist=e.dist; edge=e.edge; for (int i=0; i<3; i++) child[i]=e.child[i];}
    }

    class eList {
        ePos pos;
        LinkedList<GraphEdge> edges;
        eList(ePos e) {edges=new LinkedList<GraphEdge>(); pos=e;}
        eList(eList e) {pos=e.pos; edges=(LinkedList<GraphEdge>) e.edges.clone();}
    }

    // swap key and edge
    private static void exchange(ePos x,ePos y) {
        int    d=x.dist;   x.dist=y.dist;   y.dist=d;
        GraphEdge e=x.edge; x.edge=y.edge;   y.edge=e;
        ePos   c0=x.child[0]; x.child[0]=y.child[0]; y.child[0]=c0;
    }

    // swap key and edge, only
    private static void exchange2(ePos x,ePos y) {
        int    d=x.dist;   x.dist=y.dist;   y.dist=d;
        GraphEdge e=x.edge; x.edge=y.edge;   y.edge=e;
    }
        
	/**
	 * It creates an empty Shtp object.
	 */
	public Shtp() {
	}

	/**
	 * It creates a Shtp objetc where the cost is specified by the EdgeCost.
	 */
	public Shtp(EdgeCost f) {
		costfun=f;
	}

	/**
	 * It Initialize the object.
	 * 
	 * @param  G the graph
	 * @param  src the source node
	 * @param  tgt the target node
     * @return  true if the target is reachable
	 */
	public boolean init(Graph G,GraphNode src,GraphNode tgt,SymmetryDB sdb,short atomToTrace,BitSet srcBs,BitSet tgtBs) {
        owner=G;
        source=src;
        target=tgt;
        syDB=sdb;
        this.atomToTrace=atomToTrace;
        this.srcBs=srcBs;
        this.tgtBs=tgtBs;
        if (G.isHidden(src)) return false;
        if (G.isHidden(tgt)) return false;
		// += NODEEXTENSION in order to avoid problems with node deletion and
		// addition operations
		int nodeSize = G.maxNodeId()+NODEEXTENSION;

		visited = new GraphEdge[nodeSize];
				distance = new int[nodeSize];
		heapItems = new Content[nodeSize];
		shtpBs = new BitSet[nodeSize];
		HtMap  = new ePos[nodeSize];
		skipCrossEdge=false;

		// initialize heap_items
		for (int i = 0; i < nodeSize; i++) {
			visited[i] = null;
			// MIN_VALUE means never reached, a negative value is a tentative cost still in PQ, and
			// a non-negative value is final.
			distance[i] = Integer.MIN_VALUE;
			heapItems[i] = null;
			shtpBs[i]=null;
			HtMap[i] = null;
		}

		// initialize the PQ
		PQ=new FibonacciHeap();
        SPQ=new FibonacciHeap();      
        
        int tId=G.index(target);
        Content c = new Content(0,tgt);
        heapItems[tId] = PQ.insert(c);
        distance[tId]  = 0; 
        shtpBs[tId]  = tgtBs;

        // Distances are to the target, since Dijkstra starts at the target and follows in-edges.
        minDist=shortestPath(source); // first step
        // A source with no tree edge counts as unreachable; this includes a source equal to the
        // target.
        if (visited[G.index(source)]==null) return false; // the target isn't reachable
        pathCount=1;
        generateHeapPath(source);

        ePos h=HtMap[owner.index(source)];
        if (h==null) return true;
        
        eList hl=new eList(h);
        // SPQ keys are extra cost above minDist, so the first candidate's key is the root
        // sidetrack cost.
        SPQ.insert(new Content(h.dist,hl));
        return true;
    }


    private void generateHeapPath(GraphNode v) {
        if (visited[owner.index(v)]==null) {
            int d=shortestPath(v);
            // A negative return means the target was unreachable from v, so no heap is stored for
            // it.
            if (d < 0) return; // the target is unreachable, we are done
        }
        LinkedList<GraphNode> path=new LinkedList<GraphNode>();
        GraphNode w=v;
        // walk towards the target looking for already computed heaps
        while (w!=target && HtMap[owner.index(w)]==null) {
            path.addFirst(w);
            w=prev_node(w);
        }
        ePos H=(w==target)? null : HtMap[owner.index(w)];
        // walk back towards v inserting heaps
        Iterator<GraphNode> I=path.listIterator();
        while (I.hasNext()) {
            GraphNode x=I.next();
            ePos h=generateHeap(x);
            H=mergeHeap(H,h);
            // mergeHeap copies the nodes it changes, so heaps already stored for other nodes stay
            // valid.
            HtMap[owner.index(x)]=H;
        }
    }

    
    private GraphNode prev_node(GraphNode v) {
        GraphEdge e=visited[owner.index(v)];
        return (e==null) ? null : owner.opposite(e,v);
    }

    // create a heap containing the d-1 wrong edges of node v (where d is the out degree of v)
    //
    private ePos generateHeap(GraphNode v) {
        int deg=owner.outdeg(v);
        if (deg<=1) return null; // there is only a right way out
        ePos[] pl=new ePos[deg];
        GraphEdge[] adj=owner.outEdges(v);
        for (int i=0; i<deg; i++) {
            GraphEdge e=adj[i];
            // The removed slot is refilled from the end, and i-- re-examines the edge moved into
            // it.
            if (e==visited[owner.index(v)]) { // this is the correct edge
                deg--;
                adj[i]=adj[deg];    
                i--;
                continue;
            }
            int dist=costDiff(e);
            // costDiff may run more Dijkstra steps, and edges whose far end is unreachable are
            // dropped.
            if (dist==Integer.MIN_VALUE) { // the other end is unreachable
                deg--;
                adj[i]=adj[deg];
                i--;
                continue;
            }
            pl[i]=new ePos();
            pl[i].dist=dist; 
            pl[i].edge=e;
        }
        // deg now equals the number of useful edges
        // generate a tree repr of the heap
        for (int i=deg-1; i>0; i--) {
            // Node k gets children 2k and 2k+1, while pl[0] gets only pl[1] as child[0]. child[2]
            // stays free for mergeHeap.
            if (i%2 ==0) pl[i/2].child[1]=pl[i]; else pl[i/2].child[0]=pl[i];
        }
        // generate a min heap
        for (int i=deg/2; i>0; i--) heapify(pl,deg-1,i);
        // heapify covered only pl[1..deg-1], so the single-child root is compared with pl[1]
        // separately.
        if (deg>1 && pl[0].dist>pl[1].dist) {exchange2(pl[1],pl[0]); heapify(pl,deg-1,1);}
        
        // If every edge was filtered out, pl[0] is null and so is the result.
        return pl[0];
    }

    // move the mimimum of sub-heap starting at i, size siz,  to the root
    //
    private void heapify(ePos[] pl, int siz, int i) {
        int min=i;
        // siz is the last valid index, not a count.
        if (2*i+1 <= siz && pl[2*i+1].dist < pl[i].dist) min=2*i+1;
        if (2*i   <= siz && pl[2*i  ].dist < pl[min].dist) min=2*i;
        if (i!=min) {
            exchange2(pl[i],pl[min]);
            heapify(pl,siz,min);
        }
    }

    // return the extra cost of taking e instead of the shortest path from its source;
    // MIN_VALUE if one of its ends is unreachable
    private int costDiff(GraphEdge e) {
        GraphNode s=owner.source(e);
        int sI=owner.index(s);
        GraphNode t=owner.target(e);
        int tI=owner.index(t);
        // A negative distance is not final yet, so Dijkstra is resumed until s is settled.
        if (distance[sI]<0) {
            shortestPath(s);
        }
        if (distance[tI]<0) {
            shortestPath(t);
        }
        if (distance[sI] != Integer.MIN_VALUE && distance[tI] != Integer.MIN_VALUE) {
            // This is the sidetrack cost. For example, cost 5 with distance[t]=3 and distance[s]=6
            // gives 2, and a tree edge gives 0.
            int dif=(distance[tI] - distance[sI]);
            return costfun.cost(e)+dif; }
        return Integer.MIN_VALUE;
    }


    private ePos mergeHeap(ePos H,ePos h) {
        if (H==null) return h;
        if (h==null) return H;
        ePos p=H;
        int  d=0;
        // The first pass measures the insertion path depth to size the copy array.
        while (p!=null) { p=(p.balance)? p.child[1]: p.child[2]; d++; }
        ePos[] update=new ePos[d+1];
        p=H; d=0; int dir=0;
        while (p!=null) {
            // Path copying: only copies along the descent are changed.
            update[d]=new ePos(p);
            if (d>0) update[d-1].child[dir]=update[d];
            // Flipping balance sends successive inserts alternately into child[1] and child[2],
            // which keeps the tree balanced.
            if (p.balance) {update[d].balance=false; dir=1;}
            else {update[d].balance=true; dir=2;}
            p=p.child[dir]; d++;
        }
        d--;
        update[d].child[dir]=h;
        // The sift-up uses exchange so each out-heap subtree stays attached to its own edge.
        if (h.dist<update[d].dist) exchange(h,update[d]);
        for (; d-->0; ) if (update[d+1].dist<update[d].dist) exchange(update[d+1],update[d]);
        return update[0];
    }
    

    private void printHeap(ePos H) {
        if (H==null) return;
        System.out.print("dist="); System.out.print(H.dist);
        System.out.print(" "); System.out.print("edge ");
        System.out.print(owner.index(owner.source(H.edge)));
        System.out.print("->");
        System.out.print(owner.index(owner.target(H.edge)));
        System.out.print(" ");
        printHeap(H.child[0]);
        printHeap(H.child[1]);
        printHeap(H.child[2]);
    }
    
    /**
     * The bitset traces the atom positions carried onto v through prevE. It is seeded from v's
     * label when the far end has none.
     */
    private BitSet computeBitSet(GraphNode v, GraphEdge prevE) {
        if (prevE==null) return null; 
        AtomMap em=(AtomMap) ((EdgeData) prevE.inf()).label;
        GraphNode w=owner.opposite(prevE,v);
        BitSet wBs=shtpBs[owner.index(w)];
        if (wBs == null) {
            return em.positionsOf((String) ((NodeData) v.inf()).label,atomToTrace,syDB);
        } else {
            return em.mapTo((String) ((NodeData) w.inf()).label,wBs,syDB);
        }
    }
	/**
	 * Dijkstra algorithm implementation. It computes the shortest path to the target.
	 * 
	 * @param  src the node whose distance to the target is wanted
	 */
	public int shortestPath(GraphNode src) {
		// PQ is shared across calls, so each call resumes where the previous one stopped.
		while (!PQ.empty()) {
			Content c = PQ.deleteMin();
			GraphNode v = (GraphNode) c.entry;
			distance[owner.index(v)] = c.key;
            GraphEdge[] adj;
            if (owner.isDirected()) {
                adj = owner.inEdges(v);
            } else {
              adj = owner.inoutEdges(v);
            } 
			for (int i = 0; i < adj.length; i++) {
				GraphEdge e = adj[i];
				int cost = c.key + costfun.cost(e);
				GraphNode w = owner.opposite(e,v);
				int wId = owner.index(w);
                BitSet wBs=null;
                // This short-circuits. With computeMap off, wBs stays null, and an empty mapping
                // blocks the edge.
                if (!computeMap || (wBs=computeBitSet(w,e)).cardinality() != 0) {
					if (heapItems[wId] == null) {
						Content nc = new Content(cost,w);
                        heapItems[wId] = PQ.insert(nc);
						distance[wId] = -1 * cost;
						visited[wId] = e;
						shtpBs[owner.index(w)]=wBs;
					} else if (cost < Math.abs(distance[wId])) {
						Content nc = heapItems[wId];
                        PQ.decreaseKey(cost,nc);
						distance[wId] = -1 * cost;
						visited[wId] = e;
						shtpBs[owner.index(w)]=wBs;
					}
				}
			}
            // The search stops as soon as src is settled, and the rest is left in PQ.
            if (v==src) return c.key;
		}
        return Integer.MIN_VALUE;
	}

	/**
	 * Dijkstra algorithm implementation. It computes the shortest path
	 * from one source to all other nodes in the graph.
	 * 
	 * @param  G the graph
	 * @param  src the source node
	 */
	public int[] shortestPaths(Graph G,GraphNode src) {
		// Unlike init, the arrays hold only maxNodeId+1 entries.
		int nodeSize = G.maxNodeId() + 1;
		visited = new GraphEdge[nodeSize];
				distance = new int[nodeSize];
		heapItems = new Content[nodeSize];

		// initialize heap_items
		for (int i = 0; i < nodeSize; i++) {
			visited[i] = null;
			heapItems[i] = null;
			distance[i] = Integer.MIN_VALUE;
		}

		// initialize the PQ
		PQ=new FibonacciHeap();
		heapItems[G.index(src)]=PQ.insert(new Content(0,src));
		distance[G.index(src)] = 0;

		// computing the shortest paths
        while (!PQ.empty()) {
			Content c = PQ.deleteMin();
			GraphNode v = (GraphNode) c.entry;
			distance[G.index(v)] = c.key;
			GraphEdge[] adj = G.adjEdges(v);
			for (int i = 0; i < adj.length; i++) {
				GraphEdge e = adj[i];
				int cost = c.key + costfun.cost(e);
				GraphNode w = G.opposite(e,v);
				int wId = G.index(w);
				if (heapItems[wId] == null) {
					Content nc = new Content(cost,w);
                    heapItems[wId] = PQ.insert(nc);
					distance[wId] = -1 * cost;
					visited[wId] = e;
				} else if (cost < Math.abs(distance[wId])) {
					Content nc = heapItems[wId];
                    PQ.decreaseKey(cost,nc);
					distance[wId] = -1 * cost;
					visited[wId] = e;
				}
			}
		}
		return distance;
	}


    private GraphNode findRoute(List<GraphEdge> L,GraphNode w,GraphNode dest) {
        GraphEdge e=null;
        L.clear();
        // The walk stops at dest or at a node without a tree edge. The caller compares the
        // returned node with dest.
        while (w!=dest && visited[owner.index(w)]!=null) {
            e=visited[owner.index(w)];
            L.add(e);
            w=owner.opposite(e,w);
        }
        return w;
    }

    public int findMin(List<GraphEdge> L) {
        L.clear();
        GraphNode w=source;
        int d;
        GraphEdge e=null;
        if (pathCount==1) {
            w=findRoute(L,w,target);
            if (w!=target) {  
                L.clear();
                return Integer.MIN_VALUE;
            }
            return minDist;
        }
        // already computed in popSPQMin
        if (SPQ==null || SPQ.empty()) {return Integer.MIN_VALUE;}
        Content c=SPQ.findMin();
        eList  eL=(eList) c.entry;
        d=c.key; 
        // The list is cloned so that the SPQ entry is not modified. The current heap edge becomes
        // the last sidetrack.
        LinkedList<GraphEdge> es=(LinkedList<GraphEdge>) eL.edges.clone();
        es.addLast(eL.pos.edge);
        while (visited[owner.index(w)]!=null) {
            // A sidetrack is taken when the walk reaches its tail, and tree edges are followed
            // otherwise.
            if (es.size()!=0 && w==owner.source(es.getFirst())) {
                e=es.removeFirst();
            } else {
            e=visited[owner.index(w)];
            }
            L.add(e);
            w=owner.opposite(e,w);
            // Arriving at the target before all sidetracks are used does not end the walk.
            if (es.size()==0 && w==target) break;
        }
        if (w!=target) {
            L.clear();
            return Integer.MIN_VALUE;
        }
        // For example, minDist 10 and key 3 give 13. The candidate is not removed here.
        d+=minDist;
        return d;
    }

  public int findLooplessMin(List<GraphEdge> L) {
    int d=Integer.MIN_VALUE;
    int count=0;
    // mapCount runs from 1 to the number of maps, and each map made at least one edge id.
    boolean[] loopBs=new boolean[owner.maxEdgeId()+1];
    while (count++<LOOPMAX) {
      // with loop detection
      for (int i=0; i<loopBs.length; i++) loopBs[i]=false;
      boolean loop=false;
      d=findMin(L);
      for (Iterator i=L.iterator(); i.hasNext(); ) {
        GraphEdge e=(GraphEdge) i.next();
        int id=((EdgeData) e.inf()).mapCount;
        if (loopBs[id]) {
          loop=true;
          break;
        }
        loopBs[id]=true;
      }
      if (!loop) break; // we found a good path
      // we are here only if we found a loop, thus, lets move to the next one
            skipCrossEdge=true;
            popSPQMin(); // get rid of loops
        }
        // After LOOPMAX looping candidates, d from the last one is still returned.
        if (count>LOOPMAX) {
            System.err.println("Warning: paths may contain loops.");
        }
        return d;
    }


  public boolean validPath(List<GraphEdge> path, short atomtype,BitSet  srcBs, BitSet tgtBs) {
    TreeMap<String,BitSet> T=new TreeMap<String,BitSet>();
    BitSet bs=srcBs;
    for (Iterator I=path.iterator(); I.hasNext(); ) {
      GraphEdge ge=(GraphEdge) I.next();
      AtomMap m=(AtomMap) ((EdgeData) ge.inf()).label;
      GraphNode src=owner.source(ge);
      String sid=(String) ((NodeData) src.inf()).label;
      if (bs==null) {
        bs=m.positionsOf(sid,atomtype,syDB);
      }
      // Revisiting a label with an identical bitset means the traced atom cycled, so the path is
      // rejected.
      if (T.get(sid)!=null) {
        BitSet s=(BitSet) bs.clone();
        s.xor(T.get(sid));
        if (s.cardinality()==0) return false; 
      }
      T.put(sid,bs);
      bs=m.mapTo(sid,bs,syDB);
      // The path fails once the traced atom no longer maps across an edge.
      if (bs.cardinality()==0) return false;
    }
    if (bs!=null) {
      if (tgtBs!=null) bs.and(tgtBs);
      if (bs.cardinality()==0) return false;
    }
    return true;
  }



      
	public int findConditionalMin(List<GraphEdge> L) {
		int d=Integer.MIN_VALUE;
		int count=0;
		for ( ; count++<LOOPMAX; ) {
		  d=findLooplessMin(L);
		  boolean valid=validPath(L,atomToTrace,srcBs,tgtBs);
		  // The pop happens even for a valid path, so the next call starts at the following
		  // candidate.
		  popSPQMin();
		  if (valid) {break;}
		}
		if (count>LOOPMAX) {
		  L.clear();
		  return Integer.MIN_VALUE;
		} else {
		  return d;
		}
	}


	public int popSPQMin() {
	  return popSPQMin(1);
	}

	public int popSPQMin(int n) {
	  if (pathCount==0) return Integer.MIN_VALUE;
  	// The first path comes from the tree alone, so only the counter moves.
  	if (pathCount==1) {
      pathCount++;
      return minDist;
  	}
  		eList u=null;
  		eList v=null;
  		ePos h=null;
  		int dist=0;
  		// When SPQ empties, n is not decremented. n>0 afterward therefore means fewer than n pops
  		// happened.
  		for ( ; !SPQ.empty() && (n--)>0; ) {
  			Content c=SPQ.deleteMin();
  			dist=c.key;
  			u=(eList) c.entry;
  			h=u.pos;
  			for (int i=0; i<3; i++) {
  				if (h.child[i]!=null) {
  					v=new eList(u);
  					v.pos=h.child[i];
  					// The child key is at least h.dist in a heap, so keys never decrease. For
  					// example, 4+7-5 gives 6.
  					SPQ.insert(new Content(dist+h.child[i].dist-h.dist,v));
  				}
  			}
  			if (skipCrossEdge) {
  				skipCrossEdge=false; // skip the cross edge once, after a loop was detected
  				continue;
  			}
  			// Cross edge: after the sidetrack, continue with the heap of the node it leads to.
  			GraphNode g=owner.target(h.edge);
  			if (HtMap[owner.index(g)]==null) {
  				generateHeapPath(g);
  			}
  			if (HtMap[owner.index(g)]!= null) {
  				h=HtMap[owner.index(g)];
  				v=new eList(u);
  				v.pos=h;
  				v.edges.addLast(u.pos.edge);
  				// h.dist is added without subtracting anything, because a whole new sidetrack is
  				// appended.
  				SPQ.insert(new Content(dist+h.dist,v));
  			}
  		}
  	  pathCount++;
  		if (SPQ.empty() && n>0) return Integer.MIN_VALUE;
  		return dist+minDist;
	}


	public void init(Graph G,GraphNode src,BitSet srcBs) {
        owner=G;
        source=src;
        
        int nodeSize=G.maxNodeId()+NODEEXTENSION;
        visited=new GraphEdge[nodeSize];
        distance=new int[nodeSize];
        heapItems=new Content[nodeSize];
        shtpBs=new BitSet[nodeSize];
        skipCrossEdge=false;
        
        for (int i=0; i<nodeSize; i++) {
            shtpBs[i]=null;
            visited[i]=null;
            distance[i]=Integer.MIN_VALUE;
        }

        PQ=new FibonacciHeap();
        
        Content c=new Content(0,src);
        heapItems[G.index(src)]=PQ.insert(c);
        shtpBs[G.index(src)]=srcBs;
        distance[G.index(src)]=0;
        
        // Settles src at once so its out-edges enter PQ.
        popPQMin(1);
   }


    public int popPQMin(int n) {
        int min=Integer.MIN_VALUE;
        // Settles up to n nodes and returns the key of the last one, or MIN_VALUE if none.
        while ((n--)>0 && !PQ.empty()) {
        
            Content c=PQ.deleteMin();
            GraphNode v=(GraphNode) c.entry;
            distance[owner.index(v)]=c.key;
            min=c.key;
            
            GraphEdge[] adj=owner.outEdges(v);
            for (int i=0; i<adj.length; i++) {
            
                GraphEdge e=adj[i];
                int cost=c.key+costfun.cost(e);
                GraphNode w=owner.opposite(e,v);
                int wId=owner.index(w);
                BitSet wBs=computeBitSet(w,e);                
                // The edge is relaxed only if some traced atom position survives the mapping.
                if (wBs.cardinality()!=0) {
                        
                	if (heapItems[wId] == null) {
	                    // Node not in heap yet, adding it
	                    Content nc=new Content(cost,w);
	                    heapItems[wId]=PQ.insert(nc);
	                    distance[wId]=-1*cost;
	                    visited[wId]=e;
	                    shtpBs[owner.index(w)]=wBs;
                	} else if (cost < Math.abs(distance[wId])) {
                    // Node in heap and need a decrease
                		Content nc=heapItems[wId];
            			PQ.decreaseKey(cost,nc);
            			distance[wId]=-1*cost;
            			visited[wId]=e;
            			shtpBs[owner.index(w)]=wBs;
                	}
                }
            }
        }
        return min;
    }


	public int nextBFSMin(LinkedList<GraphEdge> L) {
	  L.clear();
    if (!PQ.empty()) { // connected hidden nodes might leed to empty heaps
      Content c=PQ.findMin();
      GraphNode v=(GraphNode) c.entry;
      GraphNode w=findRoute(L,v,source);
      // The route is valid only if the tree walk reaches source. The minimum stays in PQ.
      if (w==source) {Collections.reverse(L); return c.key;}
    }
    L.clear();
    return Integer.MIN_VALUE;
	}

	
	public GraphNode nextMinNode() {
	  Content c=PQ.findMin();
    GraphNode v=(GraphNode) c.entry;
    return v;
	}
}
