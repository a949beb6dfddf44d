/*
 * Holds the cores a backbone detector finds and gives shared static helpers for 2D MOL
 * coordinates: reorienting, rescaling, checking and finding neighbouring atoms. Subclasses supply
 * findCores, rotate and setColor. The rotation helpers turn every atom so that the pos1→pos2 axis
 * points north, then mirror the drawing if pos3 lies on the wrong side. checkFileConsistency
 * builds a connection table and hands it to checkCloseAtomPositions, which may recompute or adjust
 * coordinates in place.
 */
package draw2d.structure;

import draw2d.ConnectionTable;
import draw2d.Cycles;
import draw2d.Draw2D;
import draw2d.MOLformat;

import java.awt.Color;
import java.util.BitSet;
import java.util.Vector;

/**
 * for Backbone identification
 *
 */
abstract class Backbone {
	/**
	 * Compared with the squared distance, so atoms closer than about 0.316 (the square root of
	 * 0.1) count as too close.
	 */
	final static double MIN_DISTANCE = 0.1;

	protected static Color SteroidColor;
	protected static Color FlavonoidRingAColor;
	protected static Color FlavonoidRingBColor;
	protected static Color FlavonoidRingCColor;
	protected static Color SugarColor;

	static {
		SteroidColor = new Color(204, 51, 153);

		FlavonoidRingAColor = new Color(0, 102, 0);
		FlavonoidRingBColor = new Color(0, 204, 0);
		FlavonoidRingCColor = new Color(0, 204, 0);

		SugarColor = new Color(153, 153, 0);
	}

	/**
	 * coreExists reports true as soon as at least one array is stored here.
	 */
	Vector<int[]> cores = new Vector<int[]>();

	public boolean coreExists() {
		if (cores.size() > 0)
			return true;
		else
			return false;
	}

	public abstract Vector<int[]> findCores(MOLformat molF, Cycles cycles,
			ConnectionTable ct);

	public abstract boolean rotate(MOLformat molF);

	public abstract void setColor(Color[] colors, ConnectionTable ct);

	public static boolean rotateSouthNorthEastDirection(MOLformat molF,
			int pos1, int pos2, int pos3) {
		return rotateSouthNorthDirection(molF, pos1, pos2, pos3, false);
	}

	public static boolean rotateSouthNorthWestDirection(MOLformat molF,
			int pos1, int pos2, int pos3) {
		return rotateSouthNorthDirection(molF, pos1, pos2, pos3, true);
	}

	/**
	 * 骨格を”南北”に回転させる
	 *
	 * @param molF
	 * @param pos1
	 * @param pos2
	 * @param pos3
	 * @return
	 */
	private static boolean rotateSouthNorthDirection(MOLformat molF, int pos1,
			int pos2, int pos3, boolean eastOrWest) {
		// The angle is measured from the y axis. Rotating by it maps the vector (dx, dy) to (0,
		// r), so pos2 ends up straight north of pos1. For example, dx=1 and dy=0 gives theta=π/2,
		// and (1,0) becomes (0,1).
		double theta = Math.atan2(molF.tx[pos2] - molF.tx[pos1], molF.ty[pos2]
				- molF.ty[pos1]);

		for (int i = 0; i < molF.numberOfNodes; i++) {
			float x = molF.tx[i];
			float y = molF.ty[i];

			// 回転させて南北方向にする
			molF.tx[i] = (float) (x * Math.cos(theta) - y * Math.sin(theta));
			molF.ty[i] = (float) (x * Math.sin(theta) + y * Math.cos(theta));
		}

		// If pos3 is already on the requested side of pos1 (west when eastOrWest is true), nothing
		// is mirrored and false is returned. True therefore means the x axis was flipped.
		if ((eastOrWest && molF.tx[pos1] > molF.tx[pos3])
				|| (!eastOrWest && molF.tx[pos1] < molF.tx[pos3]))
			return false;

		// 東西反転
		for (int k = 0; k < molF.numberOfNodes; k++)
			molF.tx[k] *= -1;

		// Mirroring inverts the drawn stereo, so wedge code 1 and hash code 6 are swapped to keep
		// each stereocentre's configuration.
		for (int k = 0; k < molF.numberOfEdges; k++) {
			// 楔結合表現を付け替える
			if (molF.bondBlock[k][3] == 6)
				molF.bondBlock[k][3] = 1;
			else if (molF.bondBlock[k][3] == 1)
				molF.bondBlock[k][3] = 6;
		}

		return true;
	}

	/**
	 * 骨格のサイズを変更する
	 *
	 * @param molF
	 * @param size
	 */
	public static void rescale(MOLformat molF, int size) {
		// The distance from atom 0 to atom 1 is the reference. For example, a distance of 2 with
		// size 30 gives scale 15, and every coordinate is multiplied by it.
		if (molF.numberOfNodes < 2)
			return;

		// 1->2結合がsizeになるようにスケールを合わせる
		double scale = size / Math.sqrt((molF.tx[0] - molF.tx[1])
				* (molF.tx[0] - molF.tx[1]) + (molF.ty[0] - molF.ty[1])
				* (molF.ty[0] - molF.ty[1]));

		for (int i = 0; i < molF.numberOfNodes; i++) {
			molF.tx[i] *= scale;
			molF.ty[i] *= scale;
		}
	}

	/**
	 * 原子同士の位置が近いかチェック
	 *
	 * @param molF
	 * @param ct
	 * @param fileName
	 * @return
	 */
	public static boolean checkCloseAtomPositions(String fileName,
			MOLformat molF, ConnectionTable ct) {
		// Cycles are taken from a copy, leaving ct as it was for the getAdjs and
		// markBranchComponent calls below.
		ConnectionTable ct_ = ct.dup();

		Cycles cycles = ct_.trimToReducedCycles();

		BitSet bs = new BitSet(molF.numberOfNodes);
		BitSet superAtoms = molF.getSuperAtomPositions();

		for (int i = 0; i < molF.numberOfNodes; i++) {
			// Only i is skipped at the origin; an atom at the origin can still be a j partner.
			if (molF.tx[i] == 0 && molF.ty[i] == 0)
				continue; // 座標が原点の原子は無視

			for (int j = i + 1; j < molF.numberOfNodes; j++) {
				// スーパー原子を含む組だけを調べる
				if (!superAtoms.get(i) && !superAtoms.get(j))
					continue;

				double dx = molF.tx[i] - molF.tx[j];
				double dy = molF.ty[i] - molF.ty[j];
				double dd = dx * dx + dy * dy;

				if (dd < MIN_DISTANCE) {
					// Only atoms outside every ring are marked, together with any neighbouring
					// branch of fewer than three atoms.
					if (cycles.containsPosition(i) == null) {
						bs.set(i);
						int[] adj = ct.getAdjs(i);
						for (int k = 0; k < adj.length; k++) {
							BitSet s = ct.markBranchComponent(i, adj[k]);
							if (s.cardinality() < 3)
								bs.or(s);
						}
					}
					if (cycles.containsPosition(j) == null) {
						bs.set(j);
						int[] adj = ct.getAdjs(j);
						for (int k = 0; k < adj.length; k++) {
							BitSet s = ct.markBranchComponent(j, adj[k]);
							if (s.cardinality() < 3)
								bs.or(s);
						}
					}
				}
			}
		}

		if (!bs.isEmpty()) {
			System.out.println(fileName + " 原子近接 ... 修正");
			// If every atom is marked, the whole layout is recomputed; otherwise only the marked
			// atoms are adjusted. Either way true signals a correction.
			if (bs.cardinality() == molF.numberOfNodes)
				Draw2D.computeCoordinates(molF);
			else
				Draw2D.adjustFragments(molF, ct, bs);
			return true;
		}

		return false;
	}

	/**
	 * MOLファイルの内容が正しいかチェックする
	 *
	 * @param molF
	 * @param fileName
	 * @return
	 */
	public static boolean checkFileConsistency(String fileName, MOLformat molF) {
		// A count above one is only printed. The result reflects just the close-atom correction.
		ConnectionTable ct = new ConnectionTable(molF, false);
		int fragments = ct.numberOfFragments();

		// 分子構造の連結性のチェック
		if (fragments > 1)
			System.out.println(fileName + "フラグメント数超過 " + fragments);

		boolean ret = checkCloseAtomPositions(fileName, molF, ct);
		return ret;
	}

	/**
	 * Returns the first neighbour of pos, other than except, whose element equals atom, with -1
	 * meaning any bond order or degree. Returns -1 if no neighbour matches. For example,
	 * getHydroxylGroup asks for a single-bonded O of degree 1.
	 */
	public static int getChemicalGroup(int pos, int except, ConnectionTable ct,
			MOLformat molF, int bondType, String atom, int degree) {
		int adjs[] = ct.getAdjs(pos);

		for (int i = 0; i < adjs.length; i++) {
			int p = adjs[i];
			if (p == except)
				continue;
			if (bondType != -1 && ct.getBond(pos, p) != bondType)
				continue;
			if (!molF.atomSymbol[p].equals(atom))
				continue;
			if (degree != -1 && ct.getDegree(p) != degree)
				continue;
			return p;
		}

		return -1;
	}

	public static int getHydroxylGroup(int pos, ConnectionTable ct,
			MOLformat molF) {
		return getChemicalGroup(pos, -1, ct, molF, 1, "O", 1);
	}

	public static int getOxoGroup(int pos, ConnectionTable ct, MOLformat molF) {
		return getChemicalGroup(pos, -1, ct, molF, 2, "O", 1);
	}

	/**
	 * A single-bonded O with two neighbours, bridging pos and another atom.
	 */
	public static int getEtherGroup(int pos, ConnectionTable ct, MOLformat molF) {
		return getChemicalGroup(pos, -1, ct, molF, 1, "O", 2);
	}

	public static int getOxygenGroup(int pos, ConnectionTable ct,
			MOLformat molF) {
		return getChemicalGroup(pos, -1, ct, molF, -1, "O", -1);
	}

	public static int getCarbonChain(int src, int tgt, ConnectionTable ct,
			MOLformat molF) {
		return getChemicalGroup(tgt, src, ct, molF, -1, "C", -1);
	}

	public static int[] getCarbonChains(int src, int tgt, ConnectionTable ct,
			MOLformat molF) {
		int count = 0;
		int[] adjs = ct.getAdjs(tgt);
		// src must be a neighbour of tgt, because one slot is left out for it.
		int[] tmp = new int[adjs.length - 1];
		for (int i = 0; i < adjs.length; i++) {
			if (adjs[i] == src)
				continue;
			if (molF.atomSymbol[adjs[i]].equals("C"))
				tmp[count++] = adjs[i];
		}
		// Copies only the carbons found, so the result may be shorter than tmp.
		int[] ret = new int[count];
		for (int i = 0; i < count; i++) {
			ret[i] = tmp[i];
		}
		return ret;
	}

}
