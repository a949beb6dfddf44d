/*
 * Holds an edge's label and integer dist, filled from tokens by read_data and copied by dup.
 */
package alg.graph;

import java.util.StringTokenizer;

public class EdgeData extends GraphData {
	public short mapCount=-1;
	public int dist = 0;
	public String IDs = null;
	
	public EdgeData() {
	}
	public EdgeData(Object o) {
		label = o;
	}
	
	public String toString() {
		return label.toString();
	}
	
	/**
	 * Label comes first, then dist; a missing token leaves the current value.
	 */
	public void read_data(StringTokenizer st) {
		if (st.hasMoreTokens())
			label = st.nextToken();
		if (st.hasMoreTokens()) 
			dist = Integer.parseInt(st.nextToken());
	}
	
	@Override
	public EdgeData dup() {
		// mapCount and IDs keep their defaults in the copy.
		EdgeData e = new EdgeData();
		e.label = this.label;
		e.dist = this.dist;
		return e;
	}
}
