/*
 * Finds flavonoid-like cores in a molecule: two benzene rings, A and B, joined by a three-carbon
 * bridge, each stored as a 16-entry array of atom indices in the inherited cores list. getCores
 * builds working lists of benzene rings that carry carbon branches and calls getOneCore until it
 * returns null. Each core found removes its rings from those lists, so the loop shrinks them.
 * getOneCore first tries bridges that end on a second ring (getBridgeABandRingB), sorting them
 * into ring-closed and chalcone-like candidates, and otherwise falls back to a fused oxygen ring.
 * rotate and setColor then read the stored cores.
 */
package draw2d.structure;

import draw2d.ConnectionTable;
import draw2d.Cycle;
import draw2d.Cycles;
import draw2d.MOLformat;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.BitSet;
import java.util.Iterator;
import java.util.Vector;

import util.FileUtils;

public class Flavonoid extends Backbone {
    /**
     * Values for the type argument of getCores. For 1 to 3 the value p means ring B must hang off
     * core[9 - p], so NEOFLAVONOID checks core[8], ISOFLAVONOID core[7] and FLAVONOID core[6]; ALL
     * tries all three. Only the fallback path of getOneCore reads it.
     */
    private final static int ALL = 0;
    private final static int FLAVONOID = 3;
    private final static int ISOFLAVONOID = 2;
    private final static int NEOFLAVONOID = 1;

    /**
     * On entry bridgeAB[0] is a ring A atom and bridgeAB[1] its branch carbon. Each carbon
     * continuing the chain is tried as [2], then each next one as [3]. The first other ring in cyc
     * whose branch list pairs [3] with a ring atom is returned, with that ring atom stored in [4]
     * and the ring rotated to start there. It returns null otherwise; since bridgeAB is written in
     * place, [2] and [3] then hold the last values tried.
     */
    private static Cycle getBridgeABandRingB(int[] bridgeAB, Cycle ringA,
            ConnectionTable ct, MOLformat molF, Vector<Cycle> cyc,
            Vector<int[]> bch) {
        int[] bridgePos2 = Backbone.getCarbonChains(bridgeAB[0], bridgeAB[1], ct, molF);
        Cycle ringB = null;
        for (int pos2 = 0; pos2 < bridgePos2.length; pos2++) {
            bridgeAB[2] = bridgePos2[pos2];
            int[] bridgePos3 = Backbone.getCarbonChains(bridgeAB[1], bridgeAB[2], ct, molF);
            for (int pos3 = 0; pos3 < bridgePos3.length; pos3++) {
                bridgeAB[3] = bridgePos3[pos3];
                for (int j = 0; j < cyc.size(); j++) {
                    ringB = cyc.get(j);
                    if (ringB == ringA) {
                        continue;
                    }
                    int[] branchB = bch.get(j);
                    // Branch arrays hold pairs: the even entry is a ring atom and the odd entry
                    // the branch atom bonded to it.
                    for (int k = 0; k < branchB.length / 2; k++) {
                        if (bridgeAB[3] == branchB[k * 2 + 1]) {
                            bridgeAB[4] = branchB[k * 2];
                            // This loop only ends if branchB[k * 2] is an atom of ringB, which the
                            // pair layout provides.
                            while (ringB.getFirst() != branchB[k * 2]) {
                                ringB.rotate();
                            }
                            return ringB;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Core layout: 0-5 ring B starting at its bridge-bearing atom; 6-8 the bridge from the ring B
     * end (bridgeAB[3]) to the ring A end (bridgeAB[1]); 9-14 ring A starting at bridgeAB[0]; 15
     * the oxygen on core[14]. Ring B atoms are written first, and then slots 6-8 are set.
     */
    private int[] registerCore(Cycle ringA, Cycle ringB, int[] bridgeAB, ConnectionTable trimCt, MOLformat molF, Vector<Cycle> cyc, Vector<int[]> bch) {
        int[] core = new int[16];
        for (int p = 0; p < ringB.size(); p++) {
            core[p] = ringB.get(p);
        }
        core[6] = bridgeAB[3];
        core[7] = bridgeAB[2];
        core[8] = bridgeAB[1];
        for (int p = 0; p < ringA.size(); p++) {
            core[p + 9] = ringA.get(p);
        }
        // An ether on the last ring A atom is preferred, with a hydroxyl as fallback. If neither
        // is found, core[15] stays -1.
        core[15] = getEtherGroup(core[14], trimCt, molF);
        if (core[15] == -1) {
            core[15] = getHydroxylGroup(core[14], trimCt, molF);
        }

        // The candidates hold copies of rings A and B, so the rings in cyc are found by their atoms.
        int i = 0;
        // Ring A is removed without a bound check, so if no ring in cyc contains all its atoms,
        // cyc.get throws once i passes the end. Ring B's removal below is guarded.
        while (!cyc.get(i).containsAll(ringA)) {
            i++;
        }
        cyc.remove(i);
        bch.remove(i);
        for (i = 0; i < cyc.size() && !cyc.get(i).containsAll(ringB); i++) ;
        if (i < cyc.size()) {
            cyc.remove(i);
            bch.remove(i);
        }

        return core;
    }

    @Override
    public Vector<int[]> findCores(MOLformat molF, Cycles cycles, ConnectionTable ct) {
        return getCores(molF, cycles, ct, ALL);
    }

    public Vector<int[]> getCores(MOLformat molF, Cycles cycles, ConnectionTable ct, int type) {
        // cores is shared with rotate and setColor and is cleared first, so only this molecule's
        // result is kept. With fewer than two cycles, an empty list is returned.
        cores.clear();
        if (cycles.size() < 2) {
            return cores;
        }

        Vector<Cycle> cyc = new Vector<Cycle>();
        Vector<int[]> bch = new Vector<int[]>();

        for (Iterator I1 = cycles.iterator(); I1.hasNext();) {
            Cycle c = (Cycle) I1.next();
            // cyc and bch stay index-aligned; every removal in this class takes the matching entry
            // out of both.
            if (ct.isBenzeneRing(c, molF)) {
                int[] branch = ct.getBranches(c, "C");
                if (branch.length > 0) {
                    cyc.add(c);
                    bch.add(branch);
                }
            }
        }

        int[] core = null;
        // A found core removes at least ring A from cyc. getOneCore returns null once fewer than
        // two rings remain or nothing matches.
        while ((core = getOneCore(molF, type, cycles, ct, cyc, bch)) != null) {
            cores.add(core);
        }
        return cores;
    }

    /**
     * Looks for a six-membered ring outside cyc that contains an oxygen and shares exactly two
     * atoms with ring A, one of which carries an ether. It returns {ringA, ringC, head, tail},
     * where tail is the ether-bearing shared atom. Example: shared atoms 4 and 9 with the ether on
     * 4 gives head 9 and tail 4. If both carry an ether, tail is the lower index.
     */
    private Object[] getCandidateCRing(MOLformat molF, Cycles cycles, ConnectionTable ct, Vector<Cycle> cyc, Cycle ringA) {
        Cycle ringC = null;
        BitSet BSringA = ringA.makeBitSet(molF.numberOfNodes);
        for (Iterator I = cycles.iterator(); I.hasNext();) {
            ringC = (Cycle) I.next();
            if (cyc.indexOf(ringC) >= 0) {
                continue;
            }
            if (ringC.size() != 6 || ct.indexOfAtom(ringC, molF, "O") < 0) {
                continue;
            }
            BitSet BS_C = ringC.makeBitSet(molF.numberOfNodes);
            BS_C.and(BSringA);
            // Rings sharing two atoms but with no ether on either are skipped. The scan then
            // continues rather than returning.
            if (BS_C.cardinality() == 2) {
                int head = BS_C.nextSetBit(0);
                int tail = BS_C.nextSetBit(head + 1);
                if (getEtherGroup(head, ct, molF) != -1) {
                    int tmp = head;
                    head = tail;
                    tail = tmp;
                } else if (getEtherGroup(tail, ct, molF) != -1) ;
                else {
                    continue;
                }
                Object[] tmp = new Object[4];
                tmp[0] = ringA;
                tmp[1] = ringC;
                tmp[2] = new Integer(head);
                tmp[3] = new Integer(tail);
                return tmp;
            }
        }
        return null;
    }

    /**
     * Returns the first cycle outside cyc that contains the given oxygen and bridge atoms 0-2, or
     * null.
     */
    private Cycle getCandidateCRing(Cycles cycles, Vector<Cycle> cyc, int oxygen, int[] bridgeAB) {
        Cycle ringC = null;
        nextCycle:
        for (Iterator I = cycles.iterator(); I.hasNext();) {
            ringC = (Cycle) I.next();
            if (cyc.indexOf(ringC) >= 0) {
                continue;
            }
            if (ringC.indexOf(oxygen) < 0) {
                continue;
            }
            for (int i = 0; i <= 2; i++) {
                if (ringC.indexOf(bridgeAB[i]) < 0) {
                    continue nextCycle;
                }
            }
            return ringC;
        }
        return null;
    }

    /**
     * normal_iso_neo only matters on the fallback path, where no bridge joins two rings. The main
     * path collects every ring A branch that reaches a ring B.
     */
    private int[] getOneCore(MOLformat molF, int normal_iso_neo, Cycles cycles, ConnectionTable ct, Vector<Cycle> cyc, Vector<int[]> bch) {
        if (cyc.size() < 2) {
            return null;
        }

        Vector<Object[]> putativeFlavonoid = new Vector<Object[]>();
        Vector<Object[]> putativeChalcone = new Vector<Object[]>();
        for (int i = 0; i < cyc.size(); i++) {
            Cycle ringA = cyc.get(i);
            int[] branch = bch.get(i);
            for (int k = 0; k < branch.length / 2; k++) {
                // A fresh array per branch keeps each stored candidate's bridge apart from later
                // attempts.
                int[] bridgeAB = new int[5];
                bridgeAB[0] = branch[k * 2];
                bridgeAB[1] = branch[k * 2 + 1];
                Cycle ringB = getBridgeABandRingB(bridgeAB, ringA, ct, molF, cyc, bch);
                if (ringB != null) {
                    Cycle ringC = null;
                    int oxygen = 0;
                    {
                        int head = bridgeAB[0];
                        // With the bridge atom first, the ring's last atom and get(1) are its two
                        // ring neighbours. Each is checked for the ring oxygen that closes ring C.
                        while (ringA.getFirst() != head) {
                            ringA.rotate();
                        }
                        if ((oxygen = getEtherGroup(ringA.get(ringA.size() - 1), ct, molF)) != -1) {
                            ringC = getCandidateCRing(cycles, cyc, oxygen, bridgeAB);
                        }
                    }
                    if (ringC == null) {
                        if ((oxygen = getEtherGroup(ringA.get(1), ct, molF)) != -1) {
                            // The ring is re-ordered before the search because registerCore reads
                            // the oxygen from the last ring A atom, core[14].
                            ringA.invert();
                            ringA.rotateReverse();
                            ringC = getCandidateCRing(cycles, cyc, oxygen, bridgeAB);
                        }
                    }
                    if (ringC != null) {
                        // Clones are stored because later branches of this loop rotate the same
                        // Cycle objects. For the same reason, registerCore finds the live rings by
                        // their atoms.
                        putativeFlavonoid.add(new Object[]{ringA.clone(), ringB.clone(), bridgeAB});
                    } else {
                        // This is a chalcone-like bridge: an oxygen group on the ring A end and
                        // none on the ring B end, or an oxo on the ring A end with an oxygen group
                        // on the ring B end.
                        if ((getOxygenGroup(bridgeAB[1], ct, molF) != -1 && getOxygenGroup(bridgeAB[3], ct, molF) == -1)
                                || (getOxoGroup(bridgeAB[1], ct, molF) != -1 && getOxygenGroup(bridgeAB[3], ct, molF) != -1)) {
                            if (getHydroxylGroup(ringA.get(1), ct, molF) != -1 || ((getHydroxylGroup(ringA.get(ringA.size() - 1), ct, molF) == -1)
                                    && (getOxygenGroup(ringA.get(1), ct, molF) != -1))) {
                                ringA.invert();
                                ringA.rotateReverse();
                            }
                            // A candidate is dropped only when both bridge ends carry an oxo and
                            // neither ring A neighbour of the bridge atom carries an oxygen group.
                            if (getOxoGroup(bridgeAB[1], ct, molF) == -1 || getOxoGroup(bridgeAB[3], ct, molF) == -1
                                    || (getOxygenGroup(ringA.get(1), ct, molF) != -1 || getOxygenGroup(ringA.get(ringA.size() - 1), ct, molF) != -1)) {
                                putativeChalcone.add(new Object[]{ringA.clone(), ringB.clone(), bridgeAB});
                            }
                        } else {
                            continue;
                        }
                    }
                }
            }
        }
        // Fallback: ring C is taken as a fused oxygen ring on ring A. Ring B is then sought on one
        // of the ring C atoms.
        if (putativeFlavonoid.size() == 0 && putativeChalcone.size() == 0) {
            for (int i = 0; i < cyc.size(); i++) {
                Cycle ringA = cyc.get(i);
                Object[] tmp = getCandidateCRing(molF, cycles, ct, cyc, ringA);
                if (tmp != null) {
                    ringA = (Cycle) tmp[0];
                    Cycle ringC = (Cycle) tmp[1];
                    int head = ((Integer) tmp[2]).intValue();
                    int tail = ((Integer) tmp[3]).intValue();
                    while (ringA.getFirst() != head) {
                        ringA.rotate();
                    }
                    // Tail neighbours head, so after the rotation it sits at index 1 or at the
                    // end. The re-ordering is applied in the first case.
                    if (ringA.get(1) == tail) {
                        ringA.invert();
                        ringA.rotateReverse();
                    }
                    while (ringC.getFirst() != head) {
                        ringC.rotate();
                    }
                    if (ringC.get(1) == tail) {
                        ringC.invert();
                        ringC.rotateReverse();
                    }

                    // -1 marks slots with no atom. setColor skips them.
                    int[] core = new int[16];
                    for (int p = 0; p < 16; p++) {
                        core[p] = -1;
                    }

                    if (ringC.size() >= 6) {
                        // Read from head, ring C atoms 1-3 become bridge slots 8, 7, 6, with slot
                        // 8 next to ring A. Atom 4 goes into slot 15.
                        core[8] = ringC.get(1);
                        core[7] = ringC.get(2);
                        core[6] = ringC.get(3);
                        core[15] = ringC.get(4);
                    } else if (ringC.size() == 5) {
                        core[8] = ringC.get(1);
                        core[7] = ringC.get(2);
                        core[6] = Backbone.getCarbonChain(core[8], core[7], ct, molF);
                        if (core[6] == -1) {
                            continue;
                        }
                        core[15] = ringC.get(3);
                    }
                    for (int p = 0; p < ringA.size(); p++) {
                        core[p + 9] = ringA.get(p);
                    }

                    for (int j = 0; j < cyc.size(); j++) {
                        Cycle ringB = cyc.get(j);
                        if (ringA == ringB) {
                            continue;
                        }
                        int[] branchB = bch.get(j);
                        for (int k = 0; k < branchB.length / 2; k++) {
                            if (normal_iso_neo == ALL) {
                                // ALL checks core[6], core[7] and core[8] in that order, and the
                                // first ring B branch matching any of them wins.
                                for (int p = 3; p > 0; p--) {
                                    if (core[9 - p] == branchB[k * 2 + 1]) {
                                        ringB = cyc.get(j);
                                        while (ringB.getFirst() != branchB[k * 2]) {
                                            ringB.rotate();
                                        }
                                        for (int l = 0; l < ringB.size(); l++) {
                                            core[l] = ringB.get(l);
                                        }
                                        // Ring A is removed by index and ring B by identity. The
                                        // bch entry is removed by identity of the same branch
                                        // array.
                                        int l = cyc.indexOf(ringA);
                                        cyc.remove(l);
                                        bch.remove(l);
                                        cyc.remove(ringB);
                                        bch.remove(branchB);

                                        return core;
                                    }
                                }
                            } else {
                                if (core[9 - normal_iso_neo] == branchB[k * 2 + 1]) {
                                    ringB = cyc.get(j);
                                    while (ringB.getFirst() != branchB[k * 2]) {
                                        ringB.rotate();
                                    }
                                    for (int l = 0; l < ringB.size(); l++) {
                                        core[l] = ringB.get(l);
                                    }
                                    int l = cyc.indexOf(ringA);
                                    cyc.remove(l);
                                    bch.remove(l);
                                    cyc.remove(ringB);
                                    bch.remove(branchB);

                                    return core;
                                }
                            }
                        }
                    }
                }
            }
            // Returning null ends the loop in getCores, even if other rings remain in cyc.
            return null;
        }

        // Ring-closed candidates take precedence; chalcone-like ones are used only when none
        // exist.
        if (putativeFlavonoid.size() > 0) {
            if (putativeFlavonoid.size() > 1) {
                for (int i = 0; i < putativeFlavonoid.size(); i++) {
                    Object[] tmp = putativeFlavonoid.get(i);
                    int[] bridgeAB = (int[]) tmp[2];
                    // The size check inside the loop keeps at least one candidate. remove(i--)
                    // re-examines the element that shifts into slot i. Example: with three
                    // candidates, none with an oxygen group on bridge atom 1 or 2, the first two
                    // are removed and the third is kept.
                    if (putativeFlavonoid.size() > 1) {
                        if (getOxygenGroup(bridgeAB[1], ct, molF) == -1 && getOxygenGroup(bridgeAB[2], ct, molF) == -1) {
                            putativeFlavonoid.remove(i--);
                        }
                    }
                }
            }
            Object[] tmp = putativeFlavonoid.get(0);
            int[] core = registerCore((Cycle) (tmp[0]), (Cycle) (tmp[1]), (int[]) (tmp[2]), ct, molF, cyc, bch);
            return core;
        }
        if (putativeChalcone.size() > 0) {
            if (putativeChalcone.size() > 1) {
                for (int i = 0; i < putativeChalcone.size(); i++) {
                    Object[] tmp = putativeChalcone.get(i);
                    int[] bridgeAB = (int[]) tmp[2];
                    if (putativeChalcone.size() > 1) {
                        if (getOxygenGroup(bridgeAB[1], ct, molF) == -1 && getOxygenGroup(bridgeAB[2], ct, molF) == -1) {
                            putativeChalcone.remove(i--);
                        }
                    }
                }
            }
        }
        // This is reached only with a non-empty chalcone list, because both lists empty returned
        // earlier and a flavonoid candidate returned above.
        Object[] tmp = putativeChalcone.get(0);
        int[] core = registerCore((Cycle) (tmp[0]), (Cycle) (tmp[1]), (int[]) (tmp[2]), ct, molF, cyc, bch);
        return core;
    }

    @Override
    public boolean rotate(MOLformat molF) {
        // Only the first core orients the drawing. It passes ring A positions 0, 5 and 3 (core[9],
        // core[14], core[12]).
        if (cores.size() == 0) {
            return false;
        }
        int[] core = cores.get(0);

        return rotateSouthNorthWestDirection(molF, core[9], core[14], core[12]);
    }

    @Override
    public void setColor(Color[] nodeColor, ConnectionTable ct) {
        // Ring B gets its colour, the bridge slots 6-8 the ring C colour, and ring A with slot 15
        // the ring A colour.
        for (int k = 0; k < cores.size(); k++) {
            int[] core = cores.get(k);

            for (int i = 0; i < 6; i++) {
                if (core[i] != -1) {
                    nodeColor[core[i]] = FlavonoidRingBColor;
                }
            }
            for (int i = 6; i < 9; i++) {
                if (core[i] != -1) {
                    nodeColor[core[i]] = FlavonoidRingCColor;
                }
            }
            for (int i = 9; i < 15; i++) {
                if (core[i] != -1) {
                    nodeColor[core[i]] = FlavonoidRingAColor;
                }
            }
            if (core[15] != -1) {
                nodeColor[core[15]] = FlavonoidRingAColor;
            }
            // Oxygen neighbours of bridge slot 8 and ring A slots 10 and 12 are coloured too: slot
            // 8's with the ring C colour, the others with the ring A colour.
            int[] pos = {8, 10, 12};
            for (int j = 0; j < pos.length; j++) {
                int[] adj = ct.getAdjs(core[pos[j]]);
                for (int i = 0; i < adj.length; i++) {
                    if (ct.getAtom(adj[i]).equals("O")) {
                        nodeColor[adj[i]] = pos[j] < 9 ? FlavonoidRingCColor : FlavonoidRingAColor;
                    }
                }
            }
        }
    }

    // Counts detected cores per flavonoid class over the .mol files found under dir
    public void countMolecules(String dir) {
        Vector<File> files = FileUtils.getFilenames(dir, ".mol");
        System.out.println("Total " + files.size() + " molecules.");
        int FItotal = 0, FIdetect = 0;
        int FNtotal = 0, FNdetect = 0;
        int Ftotal = 0, Fdetect = 0;
        Vector<String> FNundetect = new Vector<String>();
        Vector<String> FIundetect = new Vector<String>();
        Vector<String> Fundetect = new Vector<String>();

        for (int i = 0; i < files.size(); i++) {
            try {
                MOLformat molF = new MOLformat();
                BufferedReader br = new BufferedReader(new FileReader(files.get(i)));
                molF.read(br);
                br.close();
                String name = files.get(i).getName();
                // The class is taken from the file name prefix: FLN for neoflavonoid, FLI for
                // isoflavonoid, anything else for flavonoid. That class is then the only bridge
                // position the fallback accepts.
                int type = FLAVONOID;
                if (name.startsWith("FLN")) {
                    type = NEOFLAVONOID;
                    FNtotal++;
                } else if (name.startsWith("FLI")) {
                    type = ISOFLAVONOID;
                    FItotal++;
                } else {
                    Ftotal++;
                }
                ConnectionTable trimCt = new ConnectionTable(molF, false);
                Cycles L = trimCt.trimToReducedCycles();
                ConnectionTable ct = new ConnectionTable(molF, false);
                ct.trimBranches();
                // Cores are searched on trimCt with the reduced cycles taken from it.
                getCores(molF, L, trimCt, type);
                if (this.cores.size() > 0) {
                    if (type == NEOFLAVONOID) {
                        FNdetect++;
                    } else if (type == ISOFLAVONOID) {
                        FIdetect++;
                    } else {
                        Fdetect++;
                    }
                } else {
                    if (type == NEOFLAVONOID) {
                        FNundetect.add(name);
                    } else if (type == ISOFLAVONOID) {
                        FIundetect.add(name);
                    } else {
                        Fundetect.add(name);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.out.println("FI " + FIdetect + " / " + FItotal);
        System.out.println(FIundetect);
        System.out.println("FN " + FNdetect + " / " + FNtotal);
        System.out.println(FNundetect);
        System.out.println("F  " + Fdetect + " / " + Ftotal);
        System.out.println(Fundetect);
    }

}
