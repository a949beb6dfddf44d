/*
 * Holds one molecule in the V2000 MOL layout as parallel per-atom arrays, a bond table and the raw
 * text of the property lines, and converts between that model and MOL text. read fills every field
 * and toString writes them back, so edits made in between, such as hydrogens dropped by
 * removeHydrogens or wedges set by setBondStereo, show in the output. Superatom abbreviations
 * exist only as trailer lines: unfoldChemicalGroup strips them and records each group in
 * unfoldedGroups, removeHydrogens renumbers those records, and foldAllChemicalGroups writes them
 * back, so these calls are meant to run in that order. Atom numbers passed to the public methods
 * are 0-based.
 */
package draw2d;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * MDL MOL (V2000) connection table: the three header lines, the count line, the atom and bond
 * blocks and the property lines that follow them. Atom numbers in bondBlock and in the trailers
 * are 1-based, as in the file.
 */
public class MOLformat {
	/** Count line tail after the atom and bond counts, used when countLine is too short to keep. */
	private static final String COUNT_TAIL = "  0  0  0  0  0  0  0  0999 V2000";

	/**
	 * These counts, not the array lengths, decide how many atoms and bonds toString writes.
	 */
	public int numberOfNodes = 0, numberOfEdges = 0;
	public String comm1 = "", comm2 = "", comm3 = "";
	/**
	 * The raw count line is kept so toString can reuse its columns after the chiral flag.
	 */
	public String countLine = "";
	public short chiralFlag = 0;
	public float[] tx = new float[0], ty = new float[0], tz = new float[0];
	public String[] atomSymbol = new String[0];
	/**
	 * Integer atom-block columns after the symbol, in file order; any later columns are not kept
	 * and are written back as zeros.
	 */
	public short[] massDiff1 = new short[0], charge2 = new short[0], stereoParity3 = new short[0], hydrogen4 = new short[0];
	/** Columns: first atom, second atom, type, stereo, xxx, rrr, ccc. */
	public short[][] bondBlock = new short[0][7];
	/** Every line after the bond block, each ending with a newline. */
	public String trailers = "";

	/** SUP groups taken out by unfoldChemicalGroup, as {outside, attachment, others...} (0-based), and their labels. */
	private Vector<int[]> unfoldedGroups = new Vector<int[]>();
	/**
	 * Holds the label at the same index as its group in unfoldedGroups, so both lists are always
	 * changed together.
	 */
	private Vector<String> unfoldedLabels = new Vector<String>();

	/**
	 * Reads one molecule. Reading stops at the end of the input or at a "$$$$" line. An input
	 * that ends before the first line gives an empty molecule.
	 */
	public void read(BufferedReader br) throws IOException {
		// Everything is reset first, so a reused object keeps nothing of the molecule read before.
		numberOfNodes = numberOfEdges = 0;
		comm1 = comm2 = comm3 = countLine = trailers = "";
		chiralFlag = 0;
		unfoldedGroups.clear(); unfoldedLabels.clear();

		String line = br.readLine();
		if(line == null){
			allocate(0, 0);
			return;
		}
		comm1 = line;
		// Past the first line every missing line throws EOFException, so a truncated header is an
		// error, not an empty molecule.
		comm2 = nextLine(br);
		comm3 = nextLine(br);
		countLine = nextLine(br);
		// Counts come from columns 1-3 and 4-6 and the chiral flag from 13-15; "  5  4  0  0  1"
		// gives 5 atoms, 4 bonds and flag 1.
		int nodes = field(countLine, 0, 3), edges = field(countLine, 3, 6);
		chiralFlag = (short)field(countLine, 12, 15);
		allocate(nodes, edges);

		for(int i=0; i<nodes; i++){
			line = nextLine(br);
			// A blank coordinate column gives "" and makes parseFloat throw NumberFormatException.
			tx[i] = Float.parseFloat(column(line, 0, 10));
			ty[i] = Float.parseFloat(column(line, 10, 20));
			tz[i] = Float.parseFloat(column(line, 20, 30));
			// an instantiated R label such as R=[16:0] is written wider than its field
			int d = line.length() > 34 && line.charAt(33) != ' ' && line.charAt(34) != ' ' && line.indexOf(' ', 34) > 0 ? line.indexOf(' ', 34) - 34 : 0;
			atomSymbol[i] = column(line, 31, 34+d);
			massDiff1[i] = (short)field(line, 34+d, 36+d);
			charge2[i] = (short)field(line, 36+d, 39+d);
			stereoParity3[i] = (short)field(line, 39+d, 42+d);
			hydrogen4[i] = (short)field(line, 42+d, 45+d);
		}
		for(int i=0; i<edges; i++){
			line = nextLine(br);
			// Seven three-character columns; a short line such as "  1  2  1  0" gives 0 for the
			// missing ones.
			for(int k=0; k<7; k++) bondBlock[i][k] = (short)field(line, 3*k, 3*k+3);
		}
		// The counts are set only after both blocks parse, so a failure part way leaves them at 0.
		numberOfNodes = nodes;
		numberOfEdges = edges;

		StringBuilder sb = new StringBuilder();
		while((line = br.readLine()) != null && !line.startsWith("$$$$")) sb.append(line).append('\n');
		trailers = sb.toString();
	}

	/**
	 * Reads a molecule from MOL text; "" gives an empty molecule. A truncated or malformed text
	 * throws an unchecked exception.
	 */
	public void read(String s) {
		try {
			read(new BufferedReader(new StringReader(s)));
		} catch(IOException e) {
			// A truncated text reaches the caller as UncheckedIOException, because EOFException is
			// an IOException; number errors pass through as they are.
			throw new UncheckedIOException(e);
		}
	}

	private void allocate(int nodes, int edges) {
		tx = new float[nodes]; ty = new float[nodes]; tz = new float[nodes];
		atomSymbol = new String[nodes];
		massDiff1 = new short[nodes]; charge2 = new short[nodes];
		stereoParity3 = new short[nodes]; hydrogen4 = new short[nodes];
		bondBlock = new short[edges][7];
	}

	private static String nextLine(BufferedReader br) throws IOException {
		String line = br.readLine();
		if(line == null) throw new EOFException("MOL text ends too early");
		return line;
	}

	/** Columns from..to of line, trimmed; "" where the line is shorter. */
	private static String column(String line, int from, int to) {
		// The range is cut at the line's end, so column("ABC", 1, 10) gives "BC".
		if(line.length() <= from) return "";
		return line.substring(from, Math.min(to, line.length())).trim();
	}

	/** An integer field; blank counts as 0. */
	private static int field(String line, int from, int to) {
		String s = column(line, from, to);
		// Any text other than an integer makes parseInt throw.
		return s.length() == 0 ? 0 : Integer.parseInt(s);
	}

	private static String formString(int n, int len) {
		// Numbers are right-aligned but never cut: formString(7, 3) gives "  7", while
		// formString(1234, 3) gives "1234" and pushes later columns right.
		StringBuilder sb = new StringBuilder(Integer.toString(n));
		while(sb.length() < len) sb.insert(0, ' ');
		return sb.toString();
	}

	/**
	 * The whole MOL text, written by numberOfNodes and numberOfEdges. The count line takes its
	 * atom and bond counts and chiral flag from the fields, and "M  END" is added when the
	 * trailers lack it.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(comm1).append('\n').append(comm2).append('\n').append(comm3).append('\n');
		// The counts are always written fresh in columns 1-6, so only the tail after them is taken
		// from countLine or COUNT_TAIL, with the chiral flag put into columns 13-15 in either
		// case.
		String tail = countLine.length() >= 15 ? countLine.substring(6, 12) + formString(chiralFlag, 3) + countLine.substring(15)
				: COUNT_TAIL.substring(0, 6) + formString(chiralFlag, 3) + COUNT_TAIL.substring(9);
		sb.append(formString(numberOfNodes, 3)).append(formString(numberOfEdges, 3)).append(tail).append('\n');
		for(int i=0; i<numberOfNodes; i++){
			// Locale.US keeps the decimal point a '.' whatever the default locale is; a symbol
			// longer than 3 characters widens the line, the same shift that read undoes with d.
			sb.append(String.format(Locale.US, "%10.4f%10.4f%10.4f %-3s", tx[i], ty[i], tz[i], atomSymbol[i]));
			sb.append(formString(massDiff1[i], 2)).append(formString(charge2[i], 3));
			sb.append(formString(stereoParity3[i], 3)).append(formString(hydrogen4[i], 3));
			sb.append("  0  0  0  0  0  0  0  0\n");
		}
		for(int i=0; i<numberOfEdges; i++){
			for(int k=0; k<7; k++) sb.append(formString(bondBlock[i][k], 3));
			sb.append('\n');
		}
		sb.append(trailers);
		// "M  END" is added only when no trailer line holds it, so foldChemicalGroup's
		// insert-before-END step and this one never make two.
		if(trailers.indexOf("M  END") < 0) sb.append("M  END\n");
		return sb.toString();
	}

	public void write(FileOutputStream os) throws IOException {
		// getBytes uses the platform's default charset.
		os.write(toString().getBytes());
		os.flush();
	}

	/** 0-based index of the bond joining atoms a and b (0-based), or -1. */
	private int findBond(int a, int b) {
		for(int i=0; i<numberOfEdges; i++){
			// Either atom order matches, and the first such bond wins.
			if((bondBlock[i][0] == a+1 && bondBlock[i][1] == b+1) || (bondBlock[i][0] == b+1 && bondBlock[i][1] == a+1)) return i;
		}
		return -1;
	}

	/**
	 * Sets the stereo column of the bond joining a and b (0-based) and turns the bond so that a
	 * is its first atom, where a wedge starts.
	 */
	public void setBondStereo(int a, int b, int code) {
		int i = findBond(a, b);
		// When no bond joins the atoms, nothing changes.
		if(i < 0) return;
		// A bond stored as 5 3 with setBondStereo(2, 4, 1) is rewritten as 3 5 with stereo 1.
		bondBlock[i][0] = (short)(a+1);
		bondBlock[i][1] = (short)(b+1);
		bondBlock[i][3] = (short)code;
	}

	/**
	 * Drops the explicit H atoms and their bonds, renumbers the remaining bonds, the atom
	 * references of the "M  CHG/RAD/ISO", "M  SAL", "A  " and "G  " trailer lines, and the groups kept by
	 * unfoldChemicalGroup. Returns whether any atom was removed.
	 */
	public boolean removeHydrogens() {
		// newIndex maps each old 0-based atom to its new 0-based place, or to -1 for a removed
		// hydrogen.
		int[] newIndex = new int[numberOfNodes];
		int n = 0;
		for(int i=0; i<numberOfNodes; i++){
			if(atomSymbol[i].equals("H")) { newIndex[i] = -1; continue; }
			newIndex[i] = n;
			// Compacting in place works because n never passes i, so no atom is overwritten before
			// it is copied.
			tx[n] = tx[i]; ty[n] = ty[i]; tz[n] = tz[i];
			atomSymbol[n] = atomSymbol[i];
			massDiff1[n] = massDiff1[i]; charge2[n] = charge2[i];
			stereoParity3[n] = stereoParity3[i]; hydrogen4[n] = hydrogen4[i];
			n++;
		}
		// With no hydrogen the bonds, trailers and groups stay untouched.
		if(n == numberOfNodes) return false;

		int m = 0;
		for(int i=0; i<numberOfEdges; i++){
			int src = newIndex[bondBlock[i][0]-1], tgt = newIndex[bondBlock[i][1]-1];
			if(src < 0 || tgt < 0) continue;
			// Kept rows are reused as they are, so their type and stereo columns survive.
			bondBlock[m] = bondBlock[i];
			bondBlock[m][0] = (short)(src+1);
			bondBlock[m][1] = (short)(tgt+1);
			m++;
		}
		numberOfNodes = n;
		numberOfEdges = m;
		tx = Arrays.copyOf(tx, n); ty = Arrays.copyOf(ty, n); tz = Arrays.copyOf(tz, n);
		atomSymbol = Arrays.copyOf(atomSymbol, n);
		massDiff1 = Arrays.copyOf(massDiff1, n); charge2 = Arrays.copyOf(charge2, n);
		stereoParity3 = Arrays.copyOf(stereoParity3, n); hydrogen4 = Arrays.copyOf(hydrogen4, n);
		bondBlock = Arrays.copyOf(bondBlock, m);

		trailers = renumberTrailers(newIndex);
		// Going backwards lets remove(g) run without shifting entries not yet visited.
		for(int g=unfoldedGroups.size()-1; g>=0; g--){
			int[] group = unfoldedGroups.get(g);
			// A group whose outside or attachment atom was a hydrogen is dropped.
			if(newIndex[group[0]] < 0 || newIndex[group[1]] < 0){
				unfoldedGroups.remove(g); unfoldedLabels.remove(g); continue;
			}
			int[] kept = new int[group.length];
			int k = 0;
			// Group {4,5,6,7} with atom 6 a hydrogen and 7 mapped to 5 becomes {3,4,5} when 4 and
			// 5 map to 3 and 4.
			for(int j=0; j<group.length; j++) if(newIndex[group[j]] >= 0) kept[k++] = newIndex[group[j]];
			unfoldedGroups.set(g, Arrays.copyOf(kept, k));
		}
		return true;
	}

	/** The trailers with old 1-based atom numbers mapped through newIndex; entries of removed atoms go. */
	public String renumberTrailers(int[] newIndex) {
		StringBuilder sb = new StringBuilder();
		String[] lines = trailers.split("\n");
		for(int i=0; i<lines.length; i++){
			String line = lines[i];
			if(line.startsWith("M  CHG") || line.startsWith("M  RAD") || line.startsWith("M  ISO")){
				// Skipping 9 characters drops the tag and the entry count, leaving atom-value
				// pairs; "M  CHG  2   3   1   5  -1" with atom 3 removed and 5 now 4 becomes "M
				// CHG  1   4  -1".
				StringTokenizer st = new StringTokenizer(line.substring(9));
				StringBuilder pairs = new StringBuilder();
				int count = 0;
				while(st.countTokens() >= 2){
					int atom = newIndex[Integer.parseInt(st.nextToken())-1];
					String value = st.nextToken();
					// The value token is read before the skip, so the pairs stay aligned.
					if(atom < 0) continue;
					pairs.append(formString(atom+1, 4)).append(formString(Integer.parseInt(value), 4));
					count++;
				}
				// A line whose atoms were all removed is left out entirely.
				if(count > 0) sb.append(line.substring(0, 6)).append(formString(count, 3)).append(pairs).append('\n');
				continue;
			}
			if(line.startsWith("M  SAL")){
				StringBuilder atoms = new StringBuilder();
				int count = 0;
				for(int a : salAtoms(line)) if(newIndex[a-1] >= 0){ atoms.append(formString(newIndex[a-1]+1, 4)); count++; }
				// The first 10 characters keep the tag and S-group number; the line is kept even
				// when its count falls to 0.
				sb.append(line.substring(0, 10)).append(formString(count, 3)).append(atoms).append('\n');
				continue;
			}
			// An alias or group line is followed by its text line, which goes with it.
			if(line.startsWith("A  ") || line.startsWith("G  ")){
				// Incrementing i consumes the text line, so the loop never treats it as a property
				// line.
				String text = i+1 < lines.length ? lines[++i] : "";
				int a = newIndex[Integer.parseInt(line.substring(3, 6).trim())-1];
				if(a < 0) continue;
				String rest = line.substring(6);
				if(line.startsWith("G  ")){
					// A group line carries a second atom in columns 7-9, which is renumbered too,
					// and the entry goes when that atom was removed.
					int b = newIndex[Integer.parseInt(line.substring(6, 9).trim())-1];
					if(b < 0) continue;
					rest = formString(b+1, 3) + line.substring(9);
				}
				sb.append(line.substring(0, 3)).append(formString(a+1, 3)).append(rest).append('\n').append(text).append('\n');
				continue;
			}
			// split drops trailing empty strings, so blank lines are kept except a final empty
			// one.
			if(line.length() > 0 || i < lines.length-1) sb.append(line).append('\n');
		}
		return sb.toString();
	}

	/** A copy sharing no array with this molecule. */
	public MOLformat copyCoordinates() {
		// The unfolded groups are not copied, so the copy starts with none to fold back.
		MOLformat c = new MOLformat();
		c.numberOfNodes = numberOfNodes; c.numberOfEdges = numberOfEdges;
		c.comm1 = comm1; c.comm2 = comm2; c.comm3 = comm3;
		c.countLine = countLine; c.chiralFlag = chiralFlag; c.trailers = trailers;
		c.tx = tx.clone(); c.ty = ty.clone(); c.tz = tz.clone();
		c.atomSymbol = atomSymbol.clone();
		c.massDiff1 = massDiff1.clone(); c.charge2 = charge2.clone();
		c.stereoParity3 = stereoParity3.clone(); c.hydrogen4 = hydrogen4.clone();
		c.bondBlock = new short[bondBlock.length][];
		// Each bond row is cloned so that editing the copy's bonds leaves this molecule's
		// untouched.
		for(int i=0; i<bondBlock.length; i++) c.bondBlock[i] = bondBlock[i].clone();
		return c;
	}

	/** The 1-based atom numbers of an "M  SAL" line. */
	private static int[] salAtoms(String line) {
		// Skipping 10 characters drops the tag and S-group number; the first remaining token is
		// the atom count.
		StringTokenizer st = new StringTokenizer(line.substring(10));
		int[] atoms = new int[Integer.parseInt(st.nextToken())];
		for(int k=0; k<atoms.length; k++) atoms[k] = Integer.parseInt(st.nextToken());
		return atoms;
	}

	/**
	 * These are the lines that can follow an STY line within one group, and unfoldChemicalGroup
	 * consumes them with it.
	 */
	private static boolean isGroupLine(String line) {
		return line.startsWith("M  SLB") || line.startsWith("M  SAL") || line.startsWith("M  SBL")
				|| line.startsWith("M  SMT") || line.startsWith("M  SBV");
	}

	/** The 0-based atoms inside the SUP groups of the trailers. */
	public BitSet getSuperAtomPositions() {
		// A SAL line counts only for a group already typed SUP by an earlier STY line.
		BitSet bs = new BitSet(numberOfNodes), sup = new BitSet();
		for(String line : trailers.split("\n")){
			if(line.startsWith("M  STY")){
				StringTokenizer st = new StringTokenizer(line.substring(9));
				while(st.countTokens() >= 2){
					int g = Integer.parseInt(st.nextToken());
					if(st.nextToken().equals("SUP")) sup.set(g);
				}
			}
			else if(line.startsWith("M  SAL") && sup.get(Integer.parseInt(line.substring(6, 10).trim()))){
				for(int a : salAtoms(line)) if(a >= 1) bs.set(a-1);
			}
		}
		return bs;
	}

	/**
	 * Folds each group, {outside atom, attachment atom, other group atoms...} (0-based), into a
	 * SUP S-group shown as label: an "M  STY" line followed by its SAL, SBL and SMT lines, put
	 * before "M  END". A group without a bond from its outside atom to its attachment atom is
	 * left out.
	 */
	public void foldChemicalGroup(Vector<int[]> groups, String label) {
		// New groups are numbered after the highest S-group number already in use, so numbers
		// never clash.
		int sgroup = 0;
		for(String line : trailers.split("\n")){
			if(!line.startsWith("M  STY")) continue;
			StringTokenizer st = new StringTokenizer(line.substring(9));
			while(st.countTokens() >= 2){
				sgroup = Math.max(sgroup, Integer.parseInt(st.nextToken()));
				st.nextToken();
			}
		}
		StringBuilder sb = new StringBuilder();
		for(int[] group : groups){
			// A negative outside atom means there is no bridge bond, so the group is skipped.
			int bond = group[0] < 0 ? -1 : findBond(group[0], group[1]);
			if(bond < 0) continue;
			// With groups 1 and 2 already present, the first new group gets "M  STY  1   3 SUP".
			String num = formString(++sgroup, 4);
			sb.append("M  STY  1").append(num).append(" SUP\n");
			// The SAL count and list leave out the outside atom in group[0] and write the rest
			// 1-based.
			sb.append("M  SAL").append(num).append(formString(group.length-1, 3));
			for(int j=1; j<group.length; j++) sb.append(formString(group[j]+1, 4));
			sb.append('\n');
			// The one bond named by SBL is the bridge from the outside atom to the attachment
			// atom.
			sb.append("M  SBL").append(num).append("  1").append(formString(bond+1, 4)).append('\n');
			sb.append("M  SMT").append(num).append(' ').append(label).append('\n');
		}
		// The leading newline lets an "M  END" on the first line match too; the index found in the
		// longer string is where that line starts in trailers.
		int end = ("\n" + trailers).indexOf("\nM  END");
		// Without "M  END" the groups go at the end, and toString adds the missing line after
		// them.
		if(end < 0) end = trailers.length();
		trailers = trailers.substring(0, end) + sb + trailers.substring(end);
	}

	/**
	 * Removes the SUP S-groups; every caller passes null, meaning all of them. They are kept for
	 * foldAllChemicalGroups.
	 */
	public void unfoldChemicalGroup(Vector<int[]> groups) {
		StringBuilder sb = new StringBuilder();
		String[] lines = trailers.split("\n");
		for(int i=0; i<lines.length; ){
			// Only an STY line whose text ends in SUP starts a group; that line and the group
			// lines after it are dropped from the trailers.
			if(!(lines[i].startsWith("M  STY") && lines[i].endsWith("SUP"))){
				if(lines[i].length() > 0 || i < lines.length-1) sb.append(lines[i]).append('\n');
				i++;
				continue;
			}
			i++;
			int[] atoms = new int[0];
			int bond = -1;
			String label = "";
			for(; i<lines.length && isGroupLine(lines[i]); i++){
				if(lines[i].startsWith("M  SAL")) atoms = salAtoms(lines[i]);
				else if(lines[i].startsWith("M  SBL")){
					StringTokenizer st = new StringTokenizer(lines[i].substring(10));
					st.nextToken(); // count; the first bridge bond is the one kept
					bond = Integer.parseInt(st.nextToken());
				}
				else if(lines[i].startsWith("M  SMT")) label = lines[i].substring(10).trim();
			}
			// A group with an unusable bridge bond still loses its lines but is not recorded.
			if(bond < 1 || bond > numberOfEdges) continue;
			int src = bondBlock[bond-1][0], tgt = bondBlock[bond-1][1];
			int attach = -1;
			// The attachment atom is the last group atom found on the bridge bond.
			for(int a : atoms) if(a == src || a == tgt) attach = a;
			if(attach < 0) continue;
			int[] group = new int[atoms.length+1];
			// If bond 3 joins atoms 2 and 7 and SAL lists 7, 8 and 9, the group is {1, 6, 7, 8}:
			// outside atom, attachment, then the rest, 0-based.
			group[0] = (attach == src ? tgt : src) - 1;
			group[1] = attach - 1;
			int p = 2;
			for(int a : atoms) if(a != attach) group[p++] = a - 1;
			unfoldedGroups.add(group);
			unfoldedLabels.add(label.startsWith("^") ? label.substring(1) : label);
		}
		trailers = sb.toString();
	}

	/** Folds again the groups that unfoldChemicalGroup took out. */
	public void foldAllChemicalGroups() {
		for(int g=0; g<unfoldedGroups.size(); g++){
			Vector<int[]> v = new Vector<int[]>();
			v.add(unfoldedGroups.get(g));
			// Each group is folded alone with its own label; every call takes the next free
			// S-group number.
			foldChemicalGroup(v, unfoldedLabels.get(g));
		}
		unfoldedGroups.clear();
		unfoldedLabels.clear();
	}

	/**
	 * Writes comm1 as "<FIELD>value" records joined by ";", one for each field with the value at
	 * the same place in the tab-separated tabValues.
	 */
	public void generateCommentLines(String[] fields, String tabValues) {
		// The -1 limit keeps trailing empty values, so value i stays lined up with field i; fields
		// {"ID","NAME"} with "C1\tglucose" give "<ID>C1;<NAME>glucose", and fewer values than
		// fields makes the loop throw.
		String[] values = tabValues.split("\t", -1);
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<fields.length; i++){
			if(i > 0) sb.append(';');
			sb.append('<').append(fields[i]).append('>').append(values[i]);
		}
		comm1 = sb.toString();
	}
}
