package draw2d;

import java.util.BitSet;
import java.util.LinkedList;

public class Cycles extends LinkedList<Cycle> {

	int indexOfMaxRank = -1;  // index (within the current group) of the highest ranked cycle

	public Cycle containsPosition( int p )
	{
	    Cycle l;
		for( int i=0; i< this.size(); i++ )
		{
			l = this.get( i );		        
			// indexOf autoboxes p, so elements match by value; the first containing cycle is
			// returned.
			if(  l.indexOf( p ) >= 0 ) {
	            return l;
			}
		}
		return null;       
	}	
	int minSize( )
	{
	    Cycle l;
	    // An empty list gives Integer.MAX_VALUE.
	    int ret = Integer.MAX_VALUE;
   		for( int i=0; i< this.size(); i++ ) {
   		    l = this.get( i );
	        if( l.size() < ret )
	            ret = l.size();
	    }
        return ret;
	}
  	int getOneCyclePosition( int index )
	{
		Cycle cycle = getCycle( index );
		return cycle.getFirst().intValue();
	}
	Cycle getCycle( int index )
	{
		return this.get( index );
	}
	void addCycle( Cycle cycle )
	{
		this.addLast( cycle );
	}
	void storePath( int[] path, int length )
	{
		Cycle cycle = new Cycle();
		for( int i=0; i<length; i++ )
			cycle.addLast( new Integer( path[i] ) );
		addCycle( cycle );
	}
	/**
	 * Two cycles are identical when they hold the same set of atoms, whatever their order or
	 * starting point. Returns the number of cycles left.
	 */
	int removeIdenticalCycles( int atomCount )
	{
		boolean repeatAgain = true;
		while( repeatAgain ) {
			repeatAgain = false;
			for( int i=0; i<size()-1; i++ )
			{ // for each Sss in sssList
  				BitSet bsI = getCycle( i ).makeBitSet( atomCount );
				for( int j=i+1; j<size(); j++ )
				{ // for each Sss in sssList
	  				BitSet bsJ = getCycle( j ).makeBitSet( atomCount );
					bsJ.xor( bsI ); // eliminate all common bits
					if( bsJ.cardinality() == 0 ) { // i.e. identical sets
						// j is stepped back so the element shifted into slot j is still compared.
						remove( j-- );
						repeatAgain = true;  // because of new list boundaries
					}
				}	
			}
		} // while
		return size();
	}
	/**
	 * cycleToGroupIndex is one-based, hence the -1. Stores the list indices of the group's cycles
	 * in cyclePtr and returns their count.
	 */
	int countCyclesInCurrentGroup( int currentGroup, int [] cyclePtr,
	    int[] cycleToGroupIndex, int[] atomRank, int[] rank )
	{
        int cycleCount=0, maxRank, nextRank, maxRank2=0;
        int cycleRank[] = new int[size()]; 
        maxRank =0;
		for( int i=0; i<size(); i++ )// find cycles of the same group
		{ // for each Sss in sssList
			if( currentGroup == (cycleToGroupIndex[i]-1) ) {// the same group
			    cyclePtr[cycleCount] = i; 
			    cycleRank[cycleCount] = getCycle( i ).computePriority(atomRank);  // ring priority
			    if( maxRank < cycleRank[cycleCount] ) {
        			// indexOfMaxRank counts within the group, not the whole list, and keeps its
        			// previous value if no cycle of the group has a positive priority.
        			indexOfMaxRank = cycleCount;
        			maxRank = cycleRank[cycleCount];
        			maxRank2 = getCycle( i ).computePriority(rank);
			    } else if( maxRank == cycleRank[cycleCount] ) {
        // discrimination by atom rank
                    nextRank =  getCycle( i ).computePriority(rank);  // ring priority
                    // On equal priority a later cycle wins only if its rank sum exceeds that of
                    // the best cycle so far.
                    if( maxRank2 < nextRank ) {
                        maxRank2 = nextRank;
                        indexOfMaxRank = cycleCount;
                        maxRank = cycleRank[cycleCount];
                    }
			    }
			    cycleCount++; 
			}
		}
	    return cycleCount;

    }
		/**
	 *   find an atom shared by exactly four cycles of the group
	 *   and return it followed by its neighbours in these cycles
	 *   
	 */
	protected int[] getFlatRingComponent(
		int cycleCount
		,int [] cyclePtr // pointer to the SSSR member
		, ConnectionTable      ct ) // the connection table
	{	
		Cycle c;
		int [] h;
		// Fewer than four cycles cannot give an atom shared by four of them.
		if( this.size() < 4 ) return null;		
		int overlap[] = new int[ ct.numberOfNodes() ]; // number of cycles containing each atom
		for( int i=0; i<cycleCount; i++ ) { // for each Sss in sssList
			c = this.getCycle( cyclePtr[i] );
			for( int j=0; j<c.size(); j++ ) {    // for each atom in the cycle
				overlap[ c.get( j ).intValue() ]++;
			}
		}
		for( int pos=0; pos<ct.numberOfNodes(); pos++ ){
			if( overlap[pos] < 4 )
				continue;
			int adjF[]  = new int[overlap[pos]];
			int adjB[]  = new int[overlap[pos]];  // arrays have equal length
			int p = 0;
			for( int j=0; j<cycleCount; j++ ) {
				c = this.get( cyclePtr[j] );
				if( (!c.contains( pos )) )
					continue;
				// Rotation changes the starting atom of the stored cycles as a side effect.
				while(  c.getFirst().intValue() != pos ) // rotate until the cycle starts at pos
			    	   c.rotate();
				adjF[p] = c.get( 1 ).intValue();
				adjB[p] = c.getLast().intValue();
				p++;
			}
			// Reorders the neighbour pairs into a chain where adjF[i] equals adjB[i+1]. A match on
			// the forward neighbour is flipped first, then the matching pair moves to slot i+1.
			for( int i=0; i<overlap[pos]-1; i++ )
			{
				for( int j=i+1; j<overlap[pos]; j++ )
				    if( adjF[i] == adjB[j]  || adjF[i] == adjF[j]) {
					if( adjF[i] == adjF[j] ) {
						int tmp = adjF[j];
						adjF[j]  = adjB[j];
						adjB[j]  = tmp;
					}
					if( j > i+1 ) {
						int tmpB = adjB[j];
						int tmpF = adjF[j];
						adjB[j]  = adjB[i+1];
						adjF[j]  = adjF[i+1];
						adjB[i+1]  = tmpB;
						adjF[i+1]  = tmpF;
						
					}


					break;
				}
			}
			// Only the first atom shared by four or more cycles is examined; if it lies in more
			// than four, null is returned without trying further atoms.
			if( overlap[pos] == 4 ) {
				h = new int[] { pos, adjF[0], adjF[1], adjF[2], adjF[3] };
				return h;
			}
	    return null;
        }
	    return null;
	  }
}
