/*
 * Gives an edge's cost as its EdgeData dist, or 10 when dist is zero.
 */
package alg.graph;

public class EdgeCost {
	
	public EdgeCost() {
	}
	
	public int cost(GraphEdge e) {
		EdgeData d = (EdgeData)e.inf(); 
		if (d.dist==0) return 10;
		else return d.dist;  
	}
}
