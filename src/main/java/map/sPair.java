package map;

/**
 * A pair of indexes, with the ints narrowed to short.
 */
class sPair implements Comparable
{ 
    public short x = 0;
    public short y = 0;

    sPair(int X, int Y) {
	x = (short) X;
	y = (short) Y;
    }

    public int compareTo(Object o) {
	if (((sPair)o).x != x) return -1;
	if (((sPair)o).y != y) return 1;
	return 0;
    }
}
