/*
 * Pairs a Sugar.Modifier with the integer position ModifierList sorts by.
 */
package draw2d.structure;

public class Pair {
    Sugar.Modifier mod;
    int pos;

    Pair(Sugar.Modifier m, int p) {
        mod = m;
        pos = p;
    }
}
