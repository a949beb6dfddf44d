/*
 * Finds five- and six-membered sugar rings in a molecule and names each one from its drawn
 * geometry and substituents. findCores puts each candidate ring through determineChainDirection,
 * which turns it into a nine-slot atom array. getType then reads ring shape, stereo marks and
 * attached groups from the MOLformat data, builds a chirality string and matches it against a
 * fixed table, filling a ModifierList as it goes. Arrays go to the inherited cores list and
 * descriptions to types at the same index, so both are cleared and filled together. setColor and
 * rotate later read only cores.
 */
package draw2d.structure;

import draw2d.ChemicalGroups;
import draw2d.ConnectionTable;
import draw2d.Cycle;
import draw2d.Cycles;
import draw2d.MOLformat;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Vector;

public class Sugar extends Backbone {
	/**
	 * Holds one SugarDescrip per accepted ring, in the same order as cores.
	 */
	Vector<SugarDescrip> types = new Vector<SugarDescrip>();

	// Rotates the ring so its single oxygen comes last; returns the ring atoms
	// with the exocyclic carbons at indices 7 and 8, or null if it is no sugar ring
	private int[] determineChainDirection(ConnectionTable ct, Cycle L) {
		int oxygenInRing = 0;
		int oxygenInBranch = 0;
		int size = L.size();
		for (int i = 0; i < size; i++) {
			String atom = ct.getAtom(L.get(i));
			if(atom.equals("O"))
				oxygenInRing++;
			oxygenInBranch += ct.getDegree(L.get(i), "O");
		}
		// A ring is accepted only with exactly one ring oxygen and an oxygen-neighbour total of at
		// least size - 1, for example 5 for a six-membered ring.
		if(oxygenInRing == 1 && oxygenInBranch >= L.size() - 1) {
			// Rotates at most size times and stops once the oxygen is at the last index; the
			// acceptance test guarantees one oxygen is present.
			for (int i = 0; i < size; i++) {
				String atom = ct.getAtom(L.get(size - 1));
				if(atom.equals("O"))
					break;
				L.rotate();
			}
			// L.get(0) and L.get(size - 2) are the two ring neighbours of the oxygen; when the
			// first carries more oxygen neighbours than the second, rotateReverse and invert
			// reorder the ring before the exocyclic carbons are read.
			if(ct.getDegree(L.get(0), "O") > ct.getDegree(L.get(size - 2), "O")) {
				L.rotateReverse();
				L.invert();
			}
			int headCarbon = -1;
			int tailCarbon = -1;
			// getBranches yields flat pairs, ring atom then attached carbon; a later pair on the
			// same ring atom overwrites an earlier one.
			int[] m = ct.getBranches(L, "C");
			for (int i = 0; i < m.length / 2; i++) {
				if(m[i * 2] == L.get(0))
					tailCarbon = m[i * 2 + 1];
				else if(m[i * 2] == L.get(size - 2))
					headCarbon = m[i * 2 + 1];				
			}
			// For a five-membered ring slots 5 and 6 stay -1; getType detects the smaller ring
			// from slot 5.
			int[] ret = {-1, -1, -1, -1, -1, -1, -1, -1, -1};
			for (int i = 0; i < size; i++) {
				ret[i] = L.get(i);
			}
			if(tailCarbon != -1)
				ret[7] = tailCarbon;
			if(headCarbon != -1)
				ret[8] = headCarbon;
			return ret;
		}
		return null;
	}
	
	@Override
	public Vector<int[]> findCores(MOLformat molF, Cycles C, ConnectionTable trimCt) {
		cores.clear();
		types.clear();
		int[] ret = null;
		ConnectionTable ct = new ConnectionTable(molF, false);
		for (int i = 0; i < C.size(); i++) {
			Cycle c = C.get(i);
			ret = null;
			if(c.size() == 6 || c.size() == 5) {
				// determineChainDirection reorders the Cycle itself, so C holds the rotated ring
				// afterwards; rings of other sizes are never tested.
				ret = determineChainDirection(ct, c);
			}
			if(ret != null){
				ModifierList m = new ModifierList();
				SugarType t = Sugar.getType(ret, ct, molF, m);
				SugarDescrip sd = new SugarDescrip(t, m);
				types.add(sd);
				cores.add(ret);
			}
		}
		return cores;
	}

	/**
	 * Expects the nine-slot array from determineChainDirection: ring atoms with the oxygen last,
	 * slot 5 at -1 for a five-membered ring, and tail and head carbons in slots 7 and 8 or -1.
	 */
	public static SugarType getType(int[] hexoseRing, ConnectionTable ct,
			MOLformat molF, ModifierList modifier) {
		int tailCarbon = hexoseRing[7];
		int headCarbon = hexoseRing[8];
		int size = hexoseRing.length;
		int ringSize = 6;
		if (hexoseRing[5] == -1)
			ringSize = 5;
		int concave1 = -1;
		int concave2 = -1;
		DrawType drawType = DrawType.NONE;
		// Slot 4 is the oxygen here. Equal distances to atoms 1 and 2, rounded to tenths, mean a
		// symmetric drawing, split into polygon or pseudo by the 0-3 distance; unequal ones give
		// R5_3D, whose concave pair is the oxygen and the closer of atoms 1 and 2.
		if (ringSize == 5) {
			double dist41 = Point2D.distance(molF.tx[hexoseRing[4]],
					molF.ty[hexoseRing[4]], molF.tx[hexoseRing[1]],
					molF.ty[hexoseRing[1]]);
			double dist42 = Point2D.distance(molF.tx[hexoseRing[4]],
					molF.ty[hexoseRing[4]], molF.tx[hexoseRing[2]],
					molF.ty[hexoseRing[2]]);
			if (Math.round(dist41 * 10) == Math.round(dist42 * 10)) {
				double dist03 = Point2D.distance(molF.tx[hexoseRing[0]],
						molF.ty[hexoseRing[0]], molF.tx[hexoseRing[3]],
						molF.ty[hexoseRing[3]]);
				if (Math.round(dist03 * 10) == Math.round(dist41 * 10))
					drawType = DrawType.R5_polygon;
				else
					drawType = DrawType.R5_pseudo;
			} else {
				drawType = DrawType.R5_3D;
				concave1 = 4;
				if (dist41 < dist42)
					concave2 = 1;
				else
					concave2 = 2;
			}
		} else if (ringSize == 6) {
			// Distances of atoms 0, 1 and 2 from the midpoint of atoms 0 and 3 pick the form. A
			// regular hexagon gives equal distances and R6_polygon; with 0.5 and 1.2 the rounded 5
			// and 12 differ but 1.2 < 1.5, so R6_pseudo; a spread of three times or more gives
			// R6_3D, whose concave pair is the shorter diagonal.
			Point2D.Double center = new Point2D.Double(
					(molF.tx[hexoseRing[0]] + molF.tx[hexoseRing[3]]) / 2,
					(molF.ty[hexoseRing[0]] + molF.ty[hexoseRing[3]]) / 2);
			double minDist = Double.MAX_VALUE;
			double maxDist = Double.MIN_VALUE;
			for (int i = 0; i < 3; i++) {
				double dist = Point2D.distance(molF.tx[hexoseRing[i]],
						molF.ty[hexoseRing[i]], center.x, center.y);
				if (minDist > dist)
					minDist = dist;
				if (maxDist < dist)
					maxDist = dist;
			}
			if (Math.round(maxDist * 10) == Math.round(minDist * 10))
				drawType = DrawType.R6_polygon;
			else if (maxDist < 3 * minDist)
				drawType = DrawType.R6_pseudo;
			else {
				drawType = DrawType.R6_3D;
				if (Point2D.distance(molF.tx[hexoseRing[0]],
						molF.ty[hexoseRing[0]], molF.tx[hexoseRing[3]],
						molF.ty[hexoseRing[3]]) < Point2D.distance(
						molF.tx[hexoseRing[2]], molF.ty[hexoseRing[2]],
						molF.tx[hexoseRing[5]], molF.ty[hexoseRing[5]])) {
					concave1 = 0;
					concave2 = 3;
				} else {
					concave1 = 2;
					concave2 = 5;
				}
			}
		}

		StringBuffer chiralB = new StringBuffer();
		// Visits every ring atom except the oxygen and appends at most one character each.
		// Modifiers are numbered ringSize - i - 1, so in a six-membered ring i = 3 is position 2.
		for (int i = 0; i < ringSize - 1; i++) {
			int pos = hexoseRing[i];
			int[] adjs = ct.getAdjs(pos);
			if (adjs.length != 2) {
				int prev = -1;
				int next = -1;
				int branch = -1;
				// prev is the tail carbon for atom 0 and otherwise the previous ring atom; next is
				// the following ring atom, or the oxygen for the last carbon; every other
				// neighbour becomes branch, the last one seen winning.
				for (int j = 0; j < adjs.length; j++) {
					int adj = adjs[j];
					if (i == 0 && adj == tailCarbon)
						prev = j;
					else if (i == ringSize - 2
							&& adj == hexoseRing[ringSize - 1])
						next = j;
					else if (i != ringSize - 1 && adj == hexoseRing[(i + 1)%size])
						next = j;
					else if (i != 0 && adj == hexoseRing[i - 1])
						prev = j;
					else {
						String atom = ct.getAtom(adj);
						branch = j;
						if (atom.equals("O")) {
							// OXO is recorded only when the ring atom has three neighbours and a
							// hydrogen4 count of zero.
							if (adjs.length == 3 && molF.hydrogen4[pos] == 0)
								modifier.add(Modifier.OXO, (ringSize - i - 1));
						}
						else if (atom.equals("N")) {
							if (ct.getDegree(adj) == 1)
								modifier.add(Modifier.AMINE, (ringSize - i - 1));
							else if (ChemicalGroups.isNAcetylGroup(ct, adj) != null)
								modifier.add(Modifier.ACETYLAMINE, (ringSize - i - 1));
							else if (ChemicalGroups.isNAcylGroup(ct, adj) != null)
								modifier.add(Modifier.ACYLAMINE, (ringSize - i - 1));
						} else if (atom.equals("S")) {
							if (ct.getDegree(adj) == 1)
								modifier.add(Modifier.THIO, (ringSize - i - 1));
							else if (ChemicalGroups.isMethylThioGroup(ct, adj) != null)
								modifier.add(Modifier.METHYLTHIO, (ringSize - i - 1));
						}
					}
				}
				switch (drawType) {
				case R6_3D:
				case R5_3D:
					double[] angle = new double[adjs.length];
					int concaveA = -1;
					for (int j = 0; j < adjs.length; j++) {
						if (adjs[j] == hexoseRing[concave1]
								|| adjs[j] == hexoseRing[concave2])
							concaveA = j;
						// atan2 gets dx before dy, which mirrors the usual angle; only a sign
						// product of two differences or an absolute difference is used, and
						// mirroring changes neither.
						angle[j] = Math.atan2(molF.tx[adjs[j]] - molF.tx[pos],
								molF.ty[adjs[j]] - molF.ty[pos]);
					}
					// Atom 0 without a branch appends nothing, shortening the chirality string by
					// one.
					if (i == 0 && branch == -1)
						break;
					int sign = 0;
					// With no concave-pair neighbour, differences are wrapped into -π..π; branch
					// and next on the same side of prev give 1, opposite sides give 2.
					if (concaveA == -1) {
						double[] dif = { angle[prev] - angle[branch],
								angle[prev] - angle[next] };
						for (int j = 0; j < 2; j++) {
							if (dif[j] > Math.PI)
								dif[j] -= 2 * Math.PI;
							else if (dif[j] < -Math.PI)
								dif[j] += 2 * Math.PI;
						}
						if (dif[0] * dif[1] < 0)
							sign = 2;
						else
							sign = 1;
					} else {
						double dif = angle[concaveA] - angle[branch];
						if (dif > Math.PI)
							dif -= 2 * Math.PI;
						if (dif < -Math.PI)
							dif += 2 * Math.PI;
						// A branch more than 120 degrees from the concave neighbour gives 1. For
						// example, 150 degrees gives 3 × 150 = 450 > 360, so 1, while 90 degrees
						// gives 2.
						if (3 * Math.abs(dif) > 2 * Math.PI)
							sign = 1;
						else
							sign = 2;
					}
					int flipPos = drawType == DrawType.R6_3D ? 2 : 1;
					// Atom 0 and atom 2 of a six-membered ring, or atom 1 of a five-membered one,
					// have their sign inverted.
					if (i == 0 || i == flipPos) {
						if (sign == 1)
							sign = 2;
						else
							sign = 1;
					}
					chiralB.append(sign);
					break;
				case R6_polygon:
				case R5_polygon: {
					if (molF.stereoParity3[pos] == 3) {
						chiralB.append("3");
						break;
					}
					boolean chiralFlag = molF.stereoParity3[pos] == 1;
					// Parity 1 starts as true and is flipped by neighbour order. For prev 0,
					// branch 1 and next 2, branch is the midpoint and prev < next, so there is no
					// flip and parity 1 gives "1".
					if (2 * branch == prev + next) {
						if (prev > next)
							chiralFlag = !chiralFlag;
					} else if (prev < next)
						chiralFlag = !chiralFlag;
					chiralB.append(chiralFlag ? "1" : "2");
					break;
				}
				// Pseudo forms and NONE append nothing for substituted atoms, so only deoxy
				// positions add characters.
				default:
					break;
				}

			} else if (i != 0) { // no substituent: deoxy position
				// Ring atom i is carbon ringSize - i - 1, as for substituents: with ringSize 6 and i = 1
				// it is 4.
				modifier.add(Modifier.DEOXY, (ringSize - i - 1));
				chiralB.append("2");
			}
		}
		String chirality = chiralB.toString();
		if(chirality.length() == 0)
			return SugarType.NONE;
		// The last character belongs to the atom beside the oxygen, numbered 1 by the formula,
		// when it was appended; a 3 adds neither ALPHA nor BETA.
		switch (chirality.charAt(chirality.length() - 1)) {
		case '1':
			modifier.add(Modifier.ALPHA, (10));
			break;
		case '2':
			modifier.add(Modifier.BETA, (10));
			break;
		default:
			break;
		}
		// A leading 1 means D. For L the string is normalised before lookup: perspective forms
		// overwrite the first character, and polygon forms swap every 1 and 2 but leave 3
		// untouched.
		if (chirality.startsWith("1"))
			modifier.add(Modifier.D, (11));
		else {
			modifier.add(Modifier.L, (11));
			switch (drawType) {
			case R6_3D:
			case R5_3D:
				chirality = "1" + chirality.substring(1);
				break;
			case R6_polygon:
			case R5_polygon:
				StringBuffer tmp = new StringBuffer();
				for (int i = 0; i < chirality.length(); i++) {
					switch (chirality.charAt(i)) {
					case '1':
						tmp.append('2');
						break;
					case '2':
						tmp.append('1');
						break;
					default:
						tmp.append(chirality.charAt(i));
						break;
					}
				}
				chirality = tmp.toString();
				break;
			default:
				break;
			}
		}
		// The ketose patterns below expect this trailing underscore.
		if (headCarbon != -1)
			chirality += "_";
		if (tailCarbon != -1) {
			// The tail carbon's oxygen count sets position 6: none gives DEOXY, two gives URONATE,
			// and one adds nothing.
			switch (ct.getDegree(tailCarbon, "O")) {
			case 0:
				modifier.add(Modifier.DEOXY, 6);
				break;
			case 2:
				modifier.add(Modifier.URONATE, 6);
				break;
			default:
				break;
			}
		}
		// Each name accepts three strings that differ only in the anomeric character. For example,
		// "11212" gives GLUCOSE unless AMINE at 2 or URONATE at 6 is listed; that entry is then
		// removed and folded into the returned type.
		if (chirality.equals("11112") || chirality.equals("11111") || chirality.equals("11113"))
			return SugarType.ALLOSE;
		if (chirality.equals("11212") || chirality.equals("11211") || chirality.equals("11213")) {
			int p = modifier.indexOf(Modifier.AMINE, 2);
			int q = modifier.indexOf(Modifier.URONATE, 6);
			if (p < 0) {
				if (q < 0)
					return SugarType.GLUCOSE;
				else {
					modifier.remove(q);
					return SugarType.GLUCURONATE;
				}
			} else {
				modifier.remove(p);
				return SugarType.GLUCOSAMINE;
			}
		}
		if (chirality.equals("12112") || chirality.equals("12111") || chirality.equals("12113"))
			return SugarType.GULOSE;
		// DEOXY 6 is checked first, then AMINE 2, then URONATE 6; only the first one found is
		// removed.
		if (chirality.equals("12212") || chirality.equals("12211") || chirality.equals("12213")) {
			int p = modifier.indexOf(Modifier.DEOXY, 6);
			if (p >= 0) {
				modifier.remove(p);
				return SugarType.FUCOSE;
			}
			p = modifier.indexOf(Modifier.AMINE, 2);
			if (p >= 0) {
				modifier.remove(p);
				return SugarType.GALACTOSAMINE;
			}
			int q = modifier.indexOf(Modifier.URONATE, 6);
			if (q >= 0) {
				modifier.remove(q);
				return SugarType.GALACTURONATE;
			}
			return SugarType.GALACTOSE;
		}
		if (chirality.equals("11122") || chirality.equals("11121") || chirality.equals("11123"))
			return SugarType.ALTROSE;
		if (chirality.equals("12122") || chirality.equals("12121") || chirality.equals("12123"))
			return SugarType.IDOSE;
		// DEOXY 6 with AMINE 2 gives RHAMNOSAMINE, DEOXY alone gives RHAMNOSE, and AMINE alone
		// gives MANNOSAMINE; with neither, URONATE 6 gives MANNURONATE and otherwise MANNOSE.
		if (chirality.equals("11222") || chirality.equals("11221") || chirality.equals("11223")) {
			int p = modifier.indexOf(Modifier.DEOXY, 6);
			int q = modifier.indexOf(Modifier.AMINE, 2);
			if (p < 0) {
				if (q < 0) {
					p = modifier.indexOf(Modifier.URONATE, 6);
					if (p < 0)
						return SugarType.MANNOSE;
					else {
						modifier.remove(p);
						return SugarType.MANNURONATE;
					}
				} else {
					modifier.remove(q);
					return SugarType.MANNOSAMINE;
				}
			} else if (q < 0) {
				modifier.remove(p);
				return SugarType.RHAMNOSE;
			} else {
				modifier.remove(p);
				modifier.remove(q);
				return SugarType.RHAMNOSAMINE;
			}
		}
		if (chirality.equals("12222") || chirality.equals("12221") || chirality.equals("12223"))
			return SugarType.TALOSE;
		if (chirality.equals("1111_") || chirality.equals("1112_") || chirality.equals("1113_"))
			return SugarType.PSICOSE;
		if (chirality.equals("1121_") || chirality.equals("1122_") || chirality.equals("1123_")) {
			int p = modifier.indexOf(Modifier.DEOXY, 6);
			if (p >= 0) {
				modifier.remove(p);
				return SugarType.RHAMNULOSE;
			}
			else
				return SugarType.FRUCTOSE;
		}
		if (chirality.equals("1211_") || chirality.equals("1212_") || chirality.equals("1213_"))
			return SugarType.SORBOSE;
		if (chirality.equals("1221_") || chirality.equals("1222_") || chirality.equals("1223_"))
			return SugarType.TAGATOSE;
		// Four characters without an underscore name the aldopentoses; for example, "1212" gives
		// XYLOSE.
		if (chirality.equals("1112") || chirality.equals("1111") || chirality.equals("1113"))
			return SugarType.RIBOSE;
		if (chirality.equals("1211") || chirality.equals("1212") || chirality.equals("1213"))
			return SugarType.XYLOSE;
		if (chirality.equals("1121") || chirality.equals("1122") || chirality.equals("1123"))
			return SugarType.ARABINOSE;
		if (chirality.equals("1221") || chirality.equals("1222") || chirality.equals("1223"))
			return SugarType.LYXOSE;
		if (chirality.equals("111_") || chirality.equals("112_") || chirality.equals("113_"))
			return SugarType.RIBULOSE;
		if (chirality.equals("122_") || chirality.equals("121_") || chirality.equals("123_"))
			return SugarType.XYLULOSE;
		if (chirality.equals("3333") || chirality.equals("    "))
			return SugarType.PENTOSE;
		return SugarType.NONE;
	}

	/**
	 * Kinds stored in a ModifierList with a position; getType files ALPHA and BETA under 10 and D
	 * and L under 11.
	 */
	enum Modifier {
		D, L, ALPHA, BETA, FURANOSE, PYRANOSE, AMINE, ACETYLAMINE, ACYLAMINE, PHOSPHO, THIO, METHYLTHIO, DEOXY, OXO, URONATE
	}

	/**
	 * Result of getType; NONE when the chirality string is empty or matches no pattern.
	 */
	enum SugarType { NONE, HEXOSE, PENTOSE, ALLOSE, GULOSE, GLUCOSE,
		GALACTOSE, ALTROSE, IDOSE, MANNOSE, TALOSE,
		FRUCTOSE, PSICOSE, SORBOSE, TAGATOSE,
		RIBOSE, XYLOSE, ARABINOSE, LYXOSE,
		RIBULOSE, XYLULOSE,
		FUCOSE, RHAMNOSE, RHAMNULOSE,
		GLUCOSAMINE, GALACTOSAMINE, MANNOSAMINE, RHAMNOSAMINE,
		GLUCURONATE, GALACTURONATE, MANNURONATE
	}
	
	/**
	 * Chosen by getType from coordinates; only the 3D and polygon forms yield configuration
	 * characters for substituted atoms.
	 */
	enum DrawType { R6_3D, R6_pseudo, R6_polygon, R5_3D, R5_pseudo, R5_polygon, NONE } 
	
	/**
	 * Pairs a ring's type with its modifiers; toString prints the modifier list directly before
	 * the type name.
	 */
	class SugarDescrip {
		SugarType type;
		ModifierList mod;
		SugarDescrip(SugarType t, ModifierList m) {
			type = t;
			mod = m;
		}

		@Override
		public String toString() {
			return mod.toString() + type;
		}
	}

	/**
	 * Colours each filled slot of every core, head and tail carbons included, and each oxygen
	 * bonded to them; slots holding -1 are skipped and other nodeColor entries are left unchanged.
	 */
	@Override
	public void setColor(Color[] nodeColor, ConnectionTable ct) {
		for (int k = 0; k < cores.size(); k++) {
			int[] core = cores.get(k);
			for (int i = 0; i < core.length; i++)
				if (core[i] != -1) {
					nodeColor[core[i]] = Backbone.SugarColor;
					int[] adj = ct.getAdjs(core[i]);
					for (int j = 0; j < adj.length; j++)
						if(ct.getAtom(adj[j]).equals("O"))
							nodeColor[adj[j]] = Backbone.SugarColor;
				}
		}
	}

	/**
	 * Only the first core is used: ring atoms 2, 1 and 4 go to rotateSouthNorthEastDirection, and
	 * slot 4 is the oxygen in a five-membered ring. With no cores, false is returned.
	 */
	@Override
	public boolean rotate(MOLformat molF) {
		if(cores.size() == 0)
			return false;
		int[] core = cores.get(0);
		if (core[4] != -1)
			return rotateSouthNorthEastDirection(molF, core[2], core[1], core[4]);
		else 
			return false;
	}

}
