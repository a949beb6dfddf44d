/*
 * Keeps a sugar's modifiers as (modifier, position) pairs in a Vector ordered by position, and
 * renders them as a name fragment. Insertion through add(Sugar.Modifier, int) keeps the order.
 * toString splits each modifier into a prefix or a postfix part and joins them with a colon.
 */
package draw2d.structure;

import java.util.Vector;

public class ModifierList extends Vector<Pair> {

    /**
     * This overloads Vector.indexOf(Object, int). A call with a Sugar.Modifier argument lands here
     * and matches pairs on both modifier and position.
     */
    public int indexOf(Sugar.Modifier mod, int pos) {
        for (int i = 0; i < size(); i++) {
            Pair q = get(i);
            if (q.mod == mod && q.pos == pos) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Inserts before the first pair with a greater position, so equal positions keep insertion
     * order. Duplicates are not checked.
     */
    public Pair add(Sugar.Modifier mod, int pos) {
        Pair p = new Pair(mod, pos);
        for (int i = 0; i < size(); i++) {
            Pair q = get(i);
            if (q.pos > p.pos) {
                add(i, p);
                return p;
            }
        }
        add(p);
        return p;
    }

    @Override
    public String toString() {
        // Example: D at any position plus AMINE at 2 gives "D-:amine". DEOXY at 6 gives
        // "6-deoxy-". Position 2 amine types add an "amine" postfix.
        StringBuffer prefix = new StringBuffer(), postfix = new StringBuffer();

        for (int i = 0; i < size(); i++) {
            Pair p = get(i);
            switch (p.mod) {
                case D:
                    prefix.append("D-");
                    break;
                case L:
                    prefix.append("L-");
                    break;
                case ALPHA:
                    prefix.append("alpha-");
                    break;
                case BETA:
                    prefix.append("beta-");
                    break;
                case AMINE:
                    if (p.pos == 2) {
                        postfix.append("amine");
                    } else {
                        prefix.append(p.pos);
                        prefix.append('-');
                        prefix.append("amino-");
                    }
                    break;
                case ACETYLAMINE:
                    if (p.pos == 2) {
                        prefix.append("Nacetyl-");
                        postfix.append("amine");
                    } else {
                        prefix.append(p.pos);
                        prefix.append('-');
                        prefix.append("Nacetyl-");
                    }
                    break;
                case ACYLAMINE:
                    if (p.pos == 2) {
                        prefix.append("Nacyl-");
                        postfix.append("amine");
                    } else {
                        prefix.append(p.pos);
                        prefix.append('-');
                        prefix.append("Nacyl-");
                    }
                    break;
                case DEOXY:
                    prefix.append(p.pos);
                    prefix.append('-');
                    prefix.append("deoxy-");
                    break;
                case OXO:
                    prefix.append(p.pos);
                    prefix.append('-');
                    prefix.append("oxo-");
                    break;
                case URONATE:
                    postfix.append("uronic acid");
                    break;
                default:
                    postfix.append("(unknown)");
            }
        }
        if (postfix.length() > 0) {
            prefix.append(":");
            prefix.append(postfix);
        }
        return prefix.toString();
    }
}
