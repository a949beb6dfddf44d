/*
 * Turns compound names into short tab labels and splits reaction formulas into ordered entries.
 * abbrevCompoundName runs normalize, then filter, then keeps up to three letters of each remaining
 * word. parseFormula marks the " + " separators and cuts the formula at '='. addMolId then adds
 * each side's molecules, as name strings or, given a map, as repository entries, with the
 * separator token between the two sides.
 */
package metabolic;

import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;

/*** Name utilities for compounds and reaction formulas. */

public class MolNameUtils {

    /**
     * Replaces the characters :;[]()'- with spaces and lowercases the rest, keeping the length.
     */
    private static String normalize(String keyword) {
        char[] chars = new char[keyword.length()];
        for (int i = 0; i < keyword.length(); i++) {
            char c = keyword.charAt(i);
            if ( c == ':' ||
                 c == ';' ||
                 c == '[' ||
                 c == ']' ||
                 c == '(' ||
                 c == ')' ||
                 c == '\'' ||
                 c == '-' ) {
                chars[i] = ' ';
            }
            else {
                chars[i] = Character.toLowerCase(c);
            }
        }
        return new String(chars);
    }

    /**
     * Drops words shorter than two characters and a few listed words; a non-empty result ends with
     * a space.
     */
    private static String filter(String keyword) {
        String ret = "";
        StringTokenizer st = new StringTokenizer(keyword);
        while ( st.hasMoreTokens() ) {
            String s = st.nextToken();
            if ( s.length() < 2 ||
                 s.equals("alpha") ||
                 s.equals("beta") ||
                 s.equals("gamma") ||
                 s.equals("sn") ||
                 s.equals("ene") ||
                 s.equals("one") ) {
                continue;
            }
            ret += s + " ";
        }
        return ret;
    }

    /**
     * Names of five characters or fewer are just uppercased. Longer ones give up to three letters
     * per kept word, the first capitalised, until the result reaches 20; e.g. "D-glucose
     * 6-phosphate" becomes "GluPho".
     */
    public static String abbrevCompoundName(String compoundName) {
        if (compoundName.length() <= 5) {
            return compoundName.toUpperCase();
        }
        StringBuffer abbrev = new StringBuffer();
        StringTokenizer st = new StringTokenizer(filter(normalize(compoundName)));
        while ( st.hasMoreTokens() && abbrev.length() < 20 ) {
            String s = st.nextToken();
            abbrev.append( s.substring(0, 1).toUpperCase() );
            abbrev.append( s.substring(1, Math.min(3, s.length())) );
        }
        return abbrev.toString();
    }

    public static boolean isReactionSeparator(String str) {
        if ( str.equals("=")
             || str.equals("=>")
             || str.equals("<=") ) {
            return true;
        }
        return false;
    }

    /**
     * Splits one side on ';' and appends each molecule coef times. A map forces expansion; names
     * missing from it are reported on stderr and skipped.
     */
    private static void addMolId(Map<String, DataRepository.MolData> molMap, String side,
                                 LinkedList<Comparable> list, boolean doExpand) {

        if ( molMap != null ) {
            doExpand = true;
        }

        StringTokenizer sl = new StringTokenizer(side, ";");
        while ( sl.hasMoreTokens() ) {
            String mol = sl.nextToken().trim();
            int coef = 1;

            if ( doExpand
                 && Character.isDigit(mol.charAt(0))
                 && Character.isSpaceChar(mol.charAt(1)) ) {

                // Subtracting 48, the code of '0', gives the digit value, so only coefficients 1
                // to 9 are read; "2 H2O" adds H2O twice.
                coef = mol.charAt(0) - 48;
                mol = mol.substring(2);
            }

            int len = mol.length() - 1; // drop a trailing "+1"/"-1" suffix
            // Applies only to names longer than six characters that end in "+1" or "-1" and have
            // ')' as their fourth-to-last character; both suffix characters are cut.
            if ( len > 5 && mol.charAt(len) == '1'
                 && (mol.charAt(len - 1) == '-' || mol.charAt(len - 1) == '+')
                 && mol.charAt(len - 3) == ')') {
                mol = mol.substring(0, len - 1);
            }

            if ( molMap == null ) {
                for (int i=0; i<coef; i++) {
                    list.addLast(mol);
                }
            }
            else {
                DataRepository.Base d = molMap.get( mol.toLowerCase() );
                if ( d == null ) {
                    System.err.println("Data for \"" + mol + "\" not found. Skip.");
                    continue;
                }
                for (int i=0; i<coef; i++) {
                    list.addLast(d);
                }
            }
        } // while
    }

    public static LinkedList<Comparable> parseFormula(String reactionFormula,
                                                      Map<String, DataRepository.MolData> molMap,
                                                      boolean doExpand) {

        char[] chars = reactionFormula.toCharArray();
        int pos = -1;
        // Only a '+' with a space on each side becomes ';', so charges such as "H+" stay inside
        // names.
        while ( (pos = reactionFormula.indexOf('+', pos)) > 0 ) {
            if ( chars[pos - 1] == ' '
                 && chars.length > pos && chars[pos + 1] == ' ' ) {
                chars[pos] = ';';
            }
            pos++;
        }

        pos = reactionFormula.indexOf('=');
        LinkedList<Comparable> list = new LinkedList<Comparable>();
        if (pos == -1) {
            addMolId(molMap, new String(chars), list, doExpand);
        }
        else {
            // The sides end one character before '=' and start two characters after it; with " =
            // ", " <= " or " => " this cuts out the operator, and leftover spaces are trimmed per
            // molecule.
            String leftHand = new String(chars).substring(0, pos - 1);
            String rightHand = new String(chars).substring(pos + 2);

            addMolId(molMap, leftHand, list, doExpand);
            // Trimming the three characters around '=' gives "=", "<=" or "=>", the tokens that
            // isReactionSeparator accepts.
            String eq = reactionFormula.substring(pos - 1, pos + 2).trim();
            if ( molMap == null ) {
                list.addLast(eq);
            }
            else {
                // With a map, the separator is wrapped as an entry with id -1, so the list holds
                // one element type.
                list.addLast( new DataRepository.MolData(-1l, eq, eq, 0.0, (short)-1, (short)-1) );
            }
            addMolId(molMap, rightHand, list, doExpand);
        }
        return list;
    }

}
