package draw2d;

import java.awt.Point;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmilesFormat {

  // like ":#=-\\/"
  private static final String bondString = ".:#=-\\\\/";

  private static final String chargeString = "(\\+|\\-|(\\+\\+)|(\\-\\-)|(\\+[0-9])|(\\-[0-9]))";

  private static final String chiralString = "(@|(@@)|(@2)|(@1))";

  private static final String hydrogenString = "(H[1-4]?)";

  private static final String space = "          ";

  private static final Pattern atomPattern =
      Pattern.compile("\\["
                      + "[0-9]*"
                      + "([A-Z][a-z]?|[a-z])"
                      + chiralString + "?"
                      + hydrogenString + "?"
                      + chargeString + "?"
                      + "\\]");

  // \(|[-:#=\\/]?[0-9]|[-:#=\\/]?%[1-9][0-9]
  private static final Pattern branchPattern =
      Pattern.compile("\\(|[-:#=\\\\/]?[0-9]|[-:#=\\\\/]?%[1-9][0-9]");

  /** the SMILES string given to the constructor. */
  private String smiles = null;

  private int atomCount = 0;
  private int edgeCount = 0;
  private TreeMap<Integer, String> atomSym = null;
  /**
   * The first use of ring number n is stored under a key n + 100k and the closing use under its
   * negation, each mapped to the atom carrying it. k counts the earlier, closed uses of n.
   */
  private TreeMap<Integer, Integer> ringLabel = null;
  /**
   * Maps each atom id to its neighbour list. Each Point's x is a neighbour atom id, or a negated
   * ring number until assignRings runs. Its y is the bond type: 1 single, 2 double, 3 triple, 4
   * aromatic, and 0 for the back link to the parent.
   */
  private TreeMap<Integer, LinkedList<Point>> branchOrder = null;

  /**
   * Parses the given SMILES string.
   */
  public SmilesFormat(String smiles) throws IllegalStateException {
    this.smiles = smiles;
    parseSmiles();
  }

  /**
   * Builds the atom symbols, branch order and ring labels from the SMILES string.
   */
  private void parseSmiles() throws IllegalStateException {

    String s = new String(smiles);
    atomCount = 0;
    edgeCount = 0;
    atomSym = new TreeMap<Integer, String>();
    ringLabel = new TreeMap<Integer, Integer>();
    branchOrder = new TreeMap<Integer, LinkedList<Point>>();

    LinkedList<Point> L = new LinkedList<Point>();
    // Ring closures are resolved after parsing. Each adds one bond from two label entries, so
    // edgeCount grows by ringLabel.size()/2. For example, "c1ccccc1" gives 5 chain bonds plus 1.
    parse(s, L);

    // dangling edges
    assignRings();

    // recount edges
    edgeCount += ringLabel.size() / 2;
  }

  private boolean startsWithChars(String text, String chars) {
    if (text.length() == 0) {
      return false;
    }
    if (chars.indexOf(text.charAt(0)) >= 0) {
      return true;
    }
    return false;
  }

  /**
   * Reads an optional bond, one atom, then its ring closures and branches, and recurses for the
   * rest of the chain. The atom is appended to L, the caller's neighbour list. Returns the text
   * left after a closing ")", or null once input runs out.
   */
  private String parse(String s, LinkedList<Point> L)
      throws IllegalStateException {

    if (s.trim().length() == 0) {
      return null;
    }

    s = s.trim();

    // A ")" ends the current branch, and the caller resumes after it.
    if (s.startsWith(")")) {
      return s.substring(1);
    }

    int bondtype = 1;    // default bond type is single.

    Integer atomId = null;
    LinkedList<Point> M = new LinkedList<Point>();

    // process before atomSymbol part
    while (s.startsWith("(")) {
      s = parse(s.substring(1), M); // shorten the input s
      if (s == null) {
        throw new IllegalStateException("Unbalanced parenthesis in: " + smiles);
      }
    }

    if (startsWithChars(s, bondString)) {
      switch (s.charAt(0)) {
        case '.':
          bondtype = 0;
          break;
        case ':':
          bondtype = 4;
          break;
        case '#':
          bondtype = 3;
          break;
        case '=':
          bondtype = 2;
          break;
        default:
          bondtype = 1; // default bond is single bond
          break;
      }
      s = s.substring(1);
    }

    // Get an atom first.
    String atom = "";
    Matcher matcher = null;

    // Two-letter symbols are checked first; otherwise "Cl" would be cut after the C.
    if (s.startsWith("Cl") || s.startsWith("Br")) {
      atom = s.substring(0, 2);
      s = s.substring(2);

    } else if (startsWithChars(s, "BCFINOPScnos")) {
      atom = s.substring(0, 1);
      s = s.substring(1);

    } else if ((matcher = atomPattern.matcher(s)).lookingAt()) {
      int endpos = matcher.end();
      atom = s.substring(0, endpos);
      s = s.substring(endpos);

    } else {
      throw new IllegalStateException("Parse error at: " + s);
    }

    // process it [...]
    atomId = new Integer(atomCount);
    atomSym.put(atomId, atom);

    // A '.' (type 0) links nothing, so the atom starts a new component with no entry in the
    // caller's list.
    if (bondtype > 0) {
      L.addLast(new Point(atomCount, bondtype));
    }

    ++atomCount;


    while (branchPattern.matcher(s).lookingAt()) {

      if (s.startsWith("(")) {
        s = parse(s.substring(1), M); // shorten the input s
        if (s == null) {
          throw new IllegalStateException("Unbalanced parenthesis in: " + smiles);
        }
        continue;
      }

      // ring closure, optionally preceded by a bond symbol
      if (startsWithChars(s, bondString)) {
        switch (s.charAt(0)) {
          case ':':
            bondtype = 4;
            break;
          case '#':
            bondtype = 3;
            break;
          case '=':
            bondtype = 2;
            break;
          default:
            bondtype = 1; // default bond is single bond
            break;
        }
        s = s.substring(1);

      } else {
        bondtype = 1;
      }

      Integer ringNum = null;
      Integer ringNumM = null;
      if (s.startsWith("%")) {
        // "%nn" takes exactly two digits, so "%12" is ring 12. A plain digit is ring 0 to 9.
        ringNum = Integer.parseInt(s.substring(1, 3));
        s = s.substring(3);
      } else {
        ringNum = Integer.parseInt(s.substring(0, 1));
        s = s.substring(1);
      }
      // A closed ring number may be used again, and 0 equals -0, so each pair of uses gets the
      // first key n + 100, n + 200, ... that is not closed yet.
      ringNum += 100;
      while (ringLabel.get(ringNum) != null && ringLabel.get(-ringNum) != null) {
        ringNum += 100;
      }
      ringNumM = new Integer(-1 * ringNum.intValue());

      // ring closures are stored with negated ring numbers until assignRings()
      M.addLast(new Point(-1 * ringNum.intValue(), bondtype));

      if (ringLabel.get(ringNum) == null) {
        ringLabel.put(ringNum, atomId);
      } else {
        ringLabel.put(ringNumM, atomId);
      }
    }

    // The rest of the chain hangs off this atom, so the next atom lands in M as a child.
    s = parse(s, M);

    // When the corresponding ")" is given,
    // then store the M and go to the next parse step(when s is null)
    // or process L( at the above while() ) after the M process.
    branchOrder.put(atomId, M);

    // Each child's list gets this atom at its front with bond 0. Each child stored that list
    // before its parse returned. Every tree bond is counted once here.
    for (Iterator<Point> J = M.listIterator(); J.hasNext(); ) {
      Point child = J.next();
      if (child.getX() < 0 || child.getY() == 0) {
        // the ring and disconnection will be hooked later.
        continue;
      }
      ++edgeCount;

      // add the current atom
      LinkedList<Point> N = branchOrder.get(new Integer((int) child.getX()));
      N.addFirst(new Point(atomId.intValue(), 0));
    }
    return s;
  }


  /**
   * Replaces the -n placeholder at both ring ends with the partner atom id. A bond symbol written
   * at either end gives the bond type of both. A label with no closing use throws.
   */
  private void assignRings() throws IllegalStateException {

    for (Iterator<Integer> I = ringLabel.keySet().iterator(); I.hasNext(); ) {

      Integer ringNum = I.next();
      // Negative keys are closing halves and are handled with their positive partner.
      if (ringNum.intValue() < 0) {
        continue;
      }

      Integer ringNumM = new Integer(ringNum.intValue() * -1);
      Integer src = ringLabel.get(ringNum);
      Integer tgt = ringLabel.get(ringNumM);

      if (tgt == null) {
        throw new IllegalStateException("unbalanced ring label " + ringNum % 100);
      }

      LinkedList<Point> srcM = branchOrder.get(src);
      LinkedList<Point> tgtM = branchOrder.get(tgt);

      Point srcBond = null;
      for (ListIterator<Point> J = srcM.listIterator(); J.hasNext(); ) {
        Point num = J.next();
        if (num.getX() == ringNumM.intValue()) {
          J.set(srcBond = new Point(tgt.intValue(), (int) num.getY()));
        }
      }

      for (ListIterator<Point> K = tgtM.listIterator(); K.hasNext(); ) {
        Point num = K.next();
        if (num.getX() == ringNumM.intValue()) {
          srcBond.y = Math.max(srcBond.y, num.y);
          K.set(new Point(src.intValue(), srcBond.y));
        }
      }

    }

  }

  /*
   * form-a-string
   */
  private String formString(int value, int len) {
    // Right-aligns value in len columns, so (7, 3) gives "  7". Longer numbers come back unpadded,
    // and len may not exceed the ten blanks in space.
    String num = new Integer(value).toString();

    if (num.length() < len) {
      num = space.substring(0, len - num.length()) + num;
    }

    return num;
  }

  /*
   * Extracts the element symbol from an atom token.
   */
  private String extractAtomSymbol(String sym) {
    // Skips isotope digits, then takes two letters when the second is lower case. So "[13CH4]"
    // gives "C" and "[Cl-]" gives "Cl".
    if (!sym.startsWith("[")) {
      return sym;
    }
    int beginpos = 1;
    char c = sym.charAt(beginpos);
    // strip isotopic number
    while ('0' <= c && c <= '9') {
      beginpos++;
      c = sym.charAt(beginpos);
    }
    // Cl, Br ?
    c = sym.charAt(beginpos + 1);
    String atom = 'a' <= c && c <= 'z'
        ? sym.substring(beginpos, beginpos + 2)
        : sym.substring(beginpos, beginpos + 1);
    return atom;
  }

  /**
   * Returns the MOL V2000 charge code: 3 for +1, 2 for +2, 1 for +3, 5 for -1, 6 for -2, 7 for -3.
   * Triple signs are tested before double ones because "++" also starts "+++".
   */
  private short extractCharge(String sym) {
    if (!sym.startsWith("[")) {
      return 0;
    }
    int p = 0;
    // Index 0 holds the '[', so a match must lie past it.
    if ((p = sym.indexOf("+")) > 0) {
      if (sym.startsWith("+++", p)) {
        return 1;
      } else if (sym.startsWith("+3", p)) {
        return 1;
      } else if (sym.startsWith("++", p)) {
        return 2;
      } else if (sym.startsWith("+2", p)) {
        return 2;
      }
      return 3; // +[0-9]
    } else if ((p = sym.indexOf("-")) > 0) {
      if (sym.startsWith("---", p)) {
        return 7;
      } else if (sym.startsWith("-3", p)) {
        return 7;
      } else if (sym.startsWith("--", p)) {
        return 6;
      } else if (sym.startsWith("-2", p)) {
        return 6;
      }
      return 5;    // -[0-9]
    }

    return 0;
  }

  private short extractHydrogen(String sym) {
    if (!sym.startsWith("[")) {
      return 0;
    }
    int p = 0;
    if ((p = sym.indexOf("H", sym.indexOf(extractAtomSymbol(sym)) + 1)) > 0) {
      switch (sym.charAt(p + 1)) {
        case '2':
          return 2;
        case '3':
          return 3;
        case '4':
          return 4;
      }
      return 1;
    }
    return 0;
  }

  /*
   * Sort the branch order, and count the minimum swap in order to be
   * equivalent to the branchOrder.
   *
   * NOTE: the simple bubble sort is applied here, hence the complexity is
   * O(N x N)
   */
  private int permute(LinkedList L) {
    boolean ordered = false;
    int swap = 0;    // the minimum required.

    while (!ordered) {
      ordered = true;
      for (int i = 0; i + 1 < L.size(); i++) {
        Point px = (Point) L.get(i);
        Point py = (Point) L.get(i + 1);
        if (px.x > py.x) {
          // swap, and try again
          int tmp = px.x;
          px.x = py.x;
          py.x = tmp;
          tmp = px.y;
          px.y = py.y;
          py.y = tmp;
          ++swap;
          ordered = false;
        }
      }
    }

    return swap;
  }

  private short extractParity(String sym, int atomId, int hydrogen) {
    if (!sym.startsWith("[")) {
      return 0;
    }
    // if atomId has less than 3 edges, then it has no stereo parity
    LinkedList L = branchOrder.get(new Integer(atomId));
    if (L.size() < 3) {
      return 0;
    }

    int perm = permute(L);

    // check the parity
    if (sym.indexOf("@@") > 0 || sym.indexOf("@2") > 0) { // clockwise
      return (perm % 2) == 0 ? (short) 1 : (short) 2;
    } else if (sym.indexOf("@") > 0 || sym.indexOf("@1") > 0) { // counterclockwise
      return (perm % 2) == 0 ? (short) 2 : (short) 1;
    }

    return 0;
  }


  /**
   * Converts the parsed SMILES into a MOL format structure.
   */
  public MOLformat toMOLformat() {
    MOLformat molF = new MOLformat();

    // Header line
    //
    molF.numberOfNodes = atomCount; //I6
    molF.numberOfEdges = edgeCount; //I6

    molF.comm1 = new String(smiles);
    molF.comm2 = new String("automatically generated by ARM. http://www.chemdata.example/");
    molF.comm3 = new String();

    // Atom and bond counts go in three-column fields, so 6 atoms and 6 bonds give "  6  6",
    // followed by the fixed tail.
    molF.countLine = formString(atomCount, 3);
    molF.countLine += formString(edgeCount, 3);
    molF.countLine += "  0  0  0  0  0  0  0  0999 V2000";

    // With no atoms, the atom and bond arrays stay unset.
    if (atomCount == 0) {
      return molF;
    }

    // Atom block
    //
    float[] tx;
    float[] ty;
    molF.tx = tx = new float[atomCount];
    molF.ty = ty = new float[atomCount];
    molF.tz = new float[atomCount];
    molF.atomSymbol = new String[atomCount];
    molF.massDiff1 = new short[atomCount];
    molF.charge2 = new short[atomCount];
    molF.stereoParity3 = new short[atomCount];
    molF.hydrogen4 = new short[atomCount];

    // Coordinates are all zero. extractParity sorts each neighbour list in place, so the bond
    // block reads the lists in id order.
    for (int i = 0; i < atomCount; ++i) {
      molF.tz[i] = ty[i] = tx[i] = (float) 0.0;

      String atmsym = atomSym.get(new Integer(i));
      molF.atomSymbol[i] = extractAtomSymbol(atmsym);
      molF.massDiff1[i] = (short) 0;    // irrelevant?

      // charges are derived from pattern
      molF.charge2[i] = extractCharge(atmsym);

      // set hydrogen-atom count
      molF.hydrogen4[i] = extractHydrogen(atmsym);

      // stereoParity
      molF.stereoParity3[i] = extractParity(atmsym, i, molF.hydrogen4[i]);
    }

    // Bond block
    //
    if (edgeCount == 0) {
      return molF;
    }

    // Only the first three columns are set; the rest stay 0.
    molF.bondBlock = new short[edgeCount][7];

    int blockCount = 0;
    for (Iterator<Integer> I = branchOrder.keySet().iterator(); I.hasNext(); ) {

      Integer i = I.next();

      LinkedList M = branchOrder.get(i);

      for (Iterator J = M.iterator(); J.hasNext(); ) {
        Point p = (Point) J.next();
        // Each bond sits in both end atoms' lists and is written only from the lower id end, so
        // blockCount ends at edgeCount. Parent back links drop out here too.
        if (i.intValue() >= p.getX()) {
          continue;
        }

        short src = (short) i.intValue();
        short tgt = (short) (int) p.getX();

        // MOL atom numbers are 1-based.
        molF.bondBlock[blockCount][0] = (short) (src + 1);
        molF.bondBlock[blockCount][1] = (short) (tgt + 1);

        // check whether aromatic
        if (Character.isLowerCase(molF.atomSymbol[src].charAt(0)) &&
            Character.isLowerCase(molF.atomSymbol[tgt].charAt(0))
            ) {
          // Two lower-case ends make the bond aromatic, whatever symbol was read.
          molF.bondBlock[blockCount][2] = 4;    // :
        } else {
          molF.bondBlock[blockCount][2] = (short) (int) p.getY();
        }

        blockCount++;
      }
    }

    // Upper-casing comes after the bond block because the aromatic test reads the lower-case
    // symbols.
    for (int i = 0; i < molF.numberOfNodes; i++) {
      if (Character.isLowerCase(molF.atomSymbol[i].charAt(0))) {
        molF.atomSymbol[i] = molF.atomSymbol[i].toUpperCase();
      }
    }
    return molF;
  }

  /**
   * print
   */
  public void print() {
    // for convinience of debugging

    for (Iterator<Integer> I = atomSym.keySet().iterator(); I.hasNext(); ) {
      Integer id = I.next();

      System.out.println(id + " " + atomSym.get(id));
      System.out.println(branchOrder.get(id));
    }
  }
}
