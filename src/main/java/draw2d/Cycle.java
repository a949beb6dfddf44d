package draw2d;

import java.util.BitSet;
import java.util.Iterator;
import java.util.LinkedList;

public class Cycle extends LinkedList<Integer>  {  	
	
	public void rotate( ) {
		this.addLast( this.removeFirst() );
	}
	public void rotateReverse( ) {
		this.addFirst( this.removeLast() );
	}
	/**
	 * Reverses the order in place by moving the last element to positions 0, 1, 2 and so on:
	 * [a,b,c,d] becomes [d,a,b,c], then [d,c,a,b], then [d,c,b,a]. Lists with fewer than two
	 * elements are unchanged.
	 */
	public void invert( ) {
		for( int i = 0; i< this.size()-1 ; i++) {
			add( i, this.removeLast() );
		}
	}
	/**
	 * Compute priority of this cycle as sum of all the values
	 * stored in the corresponding element of rank array
	 * 
	 * @param rank	input integer array, rank[i] is the priority of atom i
	 * @return a sum of all of the ranks of all of the atoms in this cycle
	 */
	int computePriority ( int [] rank ) 
	{
		int priority = 0, elem;
		for( Iterator<?> it=this.listIterator(); it.hasNext(); )
		{
			elem = ((Integer)it.next()).intValue();
			priority += rank[elem];
		}
		return priority;
	}
    /**
     * 
     * @param atomCount		the size (in bits) of the bit set
     * @return  a bitset of all of the atoms in this cycle
     */
    public BitSet makeBitSet( int atomCount )
    {
     	BitSet s = new BitSet( atomCount );
    	for( Iterator<?> it=this.listIterator(); it.hasNext(); )
    		s.set(((Integer)it.next()).intValue() );
    	return s;
    }
    /**
     * Identify wether atom Id at2 follows after atom id at1 as
     * one goes clockwise or counterclockwise the loop of the
     * current cycle
     * 
     * @param at1	atom id in the cycle
     * @param at2	atom id in the cycle
     * @return	true, if at2 follows atom1 clockwise on the cycle,
     * 			false otherwise (meaning that it follows
     * 			counterclockwise
     */
    boolean clockwise( int at1, int at2 )
    {
    	// Returns true when at2 is not the element directly after at1, wrapping from the last
    	// element to the first. If at1 is absent, indexOf gives -1 and the first element is
    	// tested.
    	int i = this.indexOf( new Integer(at1) );
    	i++;
    	if( i == this.size() )
    		i = 0;
        if( this.get(i).intValue() != at2 )
            return true;
        else return false;

    }
    protected int positionInCycle( int at )
    {
        return this.indexOf( new Integer(at) );
    }
    /**
     * The atom must be in the cycle or the rotation never ends, and the cycle needs at least two
     * elements. Keeps the direction whose successor has the higher cycle rank, or, on equal cycle
     * ranks, a rank not lower than the predecessor's. Otherwise it reverses and checks again, at
     * most twice.
     */
    void selectRingOrientation(int atom, int[] cycleRank, int[] rank)
    {
    	for(int i = 0; i < 2; i++)
    	{
	    	 /*   shift     	*/ 
	    	while(  this.getFirst().intValue() != atom ) /* rotate to  */ 
	    		this.rotate();  			             /* start from the (chosen) first atom */
	    	int succ = this.get(1).intValue();
	    	int prev = this.getLast().intValue();
	    	if( cycleRank[succ] == cycleRank[prev] )
	    	{
	    		if( rank[succ] < rank[prev])
	    		{
	    			// After inversion the atom sits last, so the next pass rotates it back to the
	    			// front.
	    			this.invert(); // and do once more		
	    			continue;
	    		} else break;
	    	} else if ( cycleRank[succ] > cycleRank[prev] ) 
	    		break;
	    	this.invert(); // and do once more		
    	}
    }

    /**
     * Picks the atom with the highest cycle rank, then the highest rank; strict comparisons keep
     * the earliest atom on a full tie.
     */
    void setRingOrientation( int[] cycleRank, int[] rank )
    { //   search this cycle
    	int atom=0, maxrank=0, maxcrank = 0, elem, crk, rk;
		// maxcrank, maxrank matter for orientation & atom for direction
		for( Iterator<?> it=this.listIterator(); it.hasNext(); ) 
		{
			elem = ((Integer)it.next()).intValue();
			crk = cycleRank[elem];
			rk = rank[elem];
			if( crk > maxcrank ) {
				maxcrank = crk;    // cycle rank
				maxrank = rk;	   // atom rank
				atom = elem;
			} else if( crk == maxcrank ){
        // discrimination by atom rank
                if( rk > maxrank ) {
                    maxrank = rk;
                    atom = elem;
                }
            }
		}
    	selectRingOrientation( atom, cycleRank, rank );
    }
     void print()
    {
  		for( Iterator<?> it=this.listIterator(); it.hasNext(); ) {
  			System.out.print( it.next() );
  			System.out.print( " " );
  		}
  		System.out.println();
    }
    void assignToBS( BitSet bs )
    {
    	for( Iterator<?> it=this.listIterator(); it.hasNext(); ) {
    		bs.set( ((Integer)it.next()).intValue() );
    	}
    }
    /**
     * Returns the list positions of the neighbours, not atom ids, wrapping at both ends; null if i
     * is not in the cycle.
     */
    public int [] getAdjs( int i )
    {
        int prv, nxt;
		int pos =  this.indexOf( new Integer(i) );
		if( pos == -1 ) return null;
	    prv = pos-1;
		if( prv == -1 )
	       	prv = this.size() -1;
	    nxt = pos + 1;
	    if( nxt == this.size() )
	        nxt = 0;
        int adjs [] = { prv, nxt };
        return adjs;
    }
}
