/*
 * Computes atom-to-atom maps between the substrates and products of a reaction formula and files
 * the useful ones in a mapping store. mapping() parses the formula and builds a Reaction. Reaction
 * builds a Reactant per molecule and checks that atom symbols balance. It then pairs reactants:
 * first it reuses stored maps from MappingDB, then it calls findMap or the phosphate, CO2 and O2
 * finders until no reactants are left. findMap ranks atom pairs into the static matchingRound
 * table and grows partial maps (tmpMap) from neighbouring candidates in a best-first search,
 * seeded from hint pairs when there are any. setupMappingHints creates the hint, mapping and
 * symmetry stores that Reaction, findMap and writeMDB read, and mapping() calls it when the
 * mapping store is absent.
 */
package map;

import doctype.AbstractDoc;

import draw2d.ConnectionTable;
import draw2d.Cycle;
import draw2d.Cycles;
import draw2d.MOLformat;
import draw2d.Reactant;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import metabolic.DataRepository;
import metabolic.MolNameUtils;

import util.MolMass;

/**
 * Instances hold no state of their own. Every store and the matchingRound table are static, so all
 * mapping calls share them.
 */
public class EnzMaps {

    /**
     * Set from mapping()'s forceMapColor argument on every call and read by Reaction.init and
     * matchStructures.
     */
    private static boolean forceMap=false;

    /**
     * Accepted atom maps. matchStructures looks them up by reactant id pair, and register adds new
     * ones under labels returned by add.
     */
    private static MappingDB mDB=null;
    /**
     * Symmetric atom positions per reactant id, filled in Reaction.init and written after mDB by
     * writeMDB.
     */
    private static SymmetryDB sDB=null;
    /**
     * Hint atom pairs keyed by makeLabel(xid,yid). When HINTfile cannot be read, this stays an
     * empty map rather than null.
     */
    private static Map<String,LinkedList<sPair>> pairDB=null;

    /**
     * Resolved through AbstractDoc.getURL. Each line holds two ids and then alternating x and y
     * atom indices, all separated by semicolons.
     */
    private static final String HINTfile="data/match.dat";
    /**
     * Counts maps registered across all reactions; register bumps it once for each map that passes
     * its element filter.
     */
    public static int mapNum=0;
    /**
     * Order matters: ("A","B") gives "A:B", which is a different key from "B:A", so getPairsFromDB
     * tries both orders.
     */
    static String makeLabel(String xid, String yid) {
        return xid+":"+yid;
    }


    /**
       matchingRound holds, for each atom pair (x,y), the rank-matching round
       in which x and y were matched, stored as a flattened mapsize*mapsize
       table. 0 means the pair was never matched.
     */
    static short[] matchingRound=null;

    /**
     * The text goes into the message field, not to super, so getMessage() stays null.
     * matchStructures treats a null message as a silent retry and a non-null one as a printed
     * failure.
     */
    class NoMapException extends Exception {
        public String message=null;
        public NoMapException() {
            super();
        }
        public NoMapException(String m) {
            super();
            message=m;
        }
    }

    /*
        tmpMap and Reaction are the classes that manage
        the mapping between substrates and products.
    */
    class tmpMap implements Comparable {
        /**
         * Row stride for the flattened matchingRound table. It must equal the mapsize that
         * makeMatchPairs used, or x*MAPSIZE+y reads the wrong cell.
         */
        int MAPSIZE=0;
        // sub and pro are definitely included in the map.
        // they cannot be changed by choosePair
        Reactant sub=null;
        Reactant pro=null;
        // xmap, ymap and mapped represent the mapped part.
        BitSet xmap=null;
        BitSet ymap=null;
        TreeSet<sPair> mapped=new TreeSet<sPair>(); 
        // fronts represents unmapped but candidate pairs. They are not
        // mapped, but may be chosen later.
        TreeMap<Integer,sPair> fronts=new TreeMap<Integer,sPair>(); 
        /**
         * Orders partial maps so that TreeSet.last() is the most promising one; this never returns
         * 0. Example: maps with 5 and 7 pairs compare as -2, so the 7-pair map sorts later. For
         * two 5-pair maps with 3 and 1 fronts, the 1-front map sorts later.
         */
        public int compareTo(Object o) {
            tmpMap v=(tmpMap)o;
            int m=mapped.size()-v.mapped.size();
            if(m!=0) {
                return m;
            } else {
                // shorter front has higher priority
                if(fronts.size()>v.fronts.size()) {
                    return(-1);
                } else {
                    return(1);
                }
            }
        }
        
        /**
         * Hidden atoms of each reactant are copied into its side's bit set; a null reactant leaves
         * that side empty.
         */
        public tmpMap(Reactant sub,Reactant pro,int mapsize) {
            MAPSIZE=mapsize;
            this.sub=sub;
            this.pro=pro;
            xmap=new BitSet(mapsize);
            ymap=new BitSet(mapsize);
            if(sub!=null) xmap.or(sub.isHidden);
            if(pro!=null) ymap.or(pro.isHidden);
        }

        public int size() {
            return mapped.size();
        }

        /**
         * True once either side reports no remaining atoms. findMap uses it to decide whether to
         * seed alternative starting maps.
         */
        public boolean isComplete() {
            if(sub.remainingAtoms()==0||pro.remainingAtoms()==0) {
                return(true);
            } else {
                return(false);
            }
        }

        /**
         * Seeds the map with hint pairs for this id pair, skipping any pair that touches a hidden
         * atom. Without an "x:y" entry it tries "y:x".
         */
        private void getPairsFromDB(Reactant x,Reactant y) {
            LinkedList<sPair> L=pairDB.get(makeLabel(x.id,y.id));
            if(L!=null) {
                Iterator<sPair> I=L.listIterator();
                while(I.hasNext()) {
                    sPair p=I.next();
                    if(!x.isHidden.get(p.x)&&!y.isHidden.get(p.y)) {
                        xmap.set(p.x);
                        ymap.set(p.y);
                        mapped.add(p);
                    }
                }
            } else {
                // Hints filed as y:x carry y's atoms first. Each pair is therefore read swapped
                // and re-created with the substrate atom first.
                L=pairDB.get(makeLabel(y.id,x.id));
                if(L!=null) {
                    Iterator<sPair> I=L.listIterator();
                    while(I.hasNext()) {
                        sPair p=I.next();
                        if(!x.isHidden.get(p.y)&&!y.isHidden.get(p.x)) {
                            xmap.set(p.y);
                            ymap.set(p.x);
                            mapped.add(new sPair(p.y,p.x));
                        }
                    }
                }
            }
        }
        /**
         * Builds candidates around a mapped pair q. Every unmapped neighbour of q.x is tried
         * against every unmapped neighbour of q.y, and pairs with the same atom symbol go through
         * putFront, which drops pairs whose round is 0. Example: q=(2,7) with neighbours {1,3} and
         * {6,8}, where only atoms 1 and 6 are both O, yields (1,6) if that pair has a nonzero
         * round.
         */
        private TreeMap<Integer,sPair> setFronts(sPair q,
                                                 Reactant sub,Reactant pro) {
            MOLformat xmol=sub.molF;
            MOLformat ymol=pro.molF;

            TreeMap<Integer,sPair> frontCand=
                    new TreeMap<Integer,sPair>();

            int[] xadjs=sub.cTable.getAdjs(q.x);
            int[] yadjs=pro.cTable.getAdjs(q.y);
            for(int xi=0;xi<xadjs.length;xi++) {
                int xadj=xadjs[xi];
				if(xmap.get(xadj)) continue;
                String xsym=xmol.atomSymbol[xadj];  
                for(int yi=0;yi<yadjs.length;yi++) {  
                    int yadj=yadjs[yi];
                    if(ymap.get(yadj)) continue;
                    String ysym=ymol.atomSymbol[yadj];
                    if(xsym.equals(ysym)) {
                        putFront(frontCand,xadj,yadj,MAPSIZE);
                    }
                }
            }
            return(frontCand);
        }

        // called when (p.x, p.y) has been chosen.
        private LinkedList<sPair> fixPair(sPair p) {
            // Commits p, then drops front pairs that reuse p.x or p.y. It then also commits every
            // remaining front pair that uniquelyAppear now accepts. Returns p followed by the
            // forced pairs so that choosePair can expand the neighbours of each.
            LinkedList<sPair> L=new LinkedList<sPair>();
            xmap.set(p.x);
            ymap.set(p.y);
            mapped.add(p);
            L.addLast(p);

            // remove candidates that will not be used.

            // a correct map does not allow multiple use of a position.
            // So, we have to remove (a,y) and (x,b) for (x,y)
            Iterator<sPair> I=fronts.values().iterator();
            while(I.hasNext()) {
                sPair q=I.next();
                if(q.x==p.x||q.y==p.y) 
                    I.remove();
            }
            Iterator<sPair> I1=fronts.values().iterator();
            while(I1.hasNext()) {
                sPair q=I1.next();
                // Each forced pair sets its bits before the next check, so a later front pair that
                // shares an atom with it fails uniquelyAppear.
                if(uniquelyAppear(q,fronts)) {
                    xmap.set(q.x);
                    ymap.set(q.y);
                    mapped.add(q);
                    L.addLast(q);
                    I1.remove();
                }
            }
            return(L);
        }

        // choosePair considers the pairs inserted in fronts.
        // If we choose a pair (x,y), it might cause some
        // pairs inserted in fronts that must be included in
        // the map. This is a propagation effect.
        public void choosePair(sPair p,Reactant sub,Reactant pro) {

            // pointQ is a work queue. Each committed pair contributes its neighbour candidates,
            // forced candidates are committed at once and their own forced pairs appended, and the
            // rest join fronts.
            LinkedList<sPair> pointQ=fixPair(p);
            while(pointQ.size()>0) {
                TreeMap<Integer,sPair> frontCand=setFronts(pointQ.removeFirst(),sub,pro);

                // first, obtain pairs necessary to be included in the map.
                Iterator<Integer> I=frontCand.keySet().iterator();
                while(I.hasNext()) {
                    Integer prio=I.next();
                    sPair q=frontCand.get(prio);
                    if(uniquelyAppear(q,frontCand)) {
                        I.remove();
                        // fixPair returns q itself as well, so q's neighbours are explored on a
                        // later turn of the queue.
                        pointQ.addAll(fixPair(q));
                    }
                }
                fronts.putAll(frontCand);
            }

            // clean fronts. Remove candidates that will not be used
            Iterator<Integer> I=fronts.keySet().iterator();
            while(I.hasNext()) {
                sPair r=fronts.get(I.next());
                if(xmap.get(r.x)||ymap.get(r.y))
                    I.remove();
            }
        }

        /**
         * A pair is forced when q.x and q.y each occur at most once among the pairs of S1 whose
         * round is at least q's round; q itself is normally one of those occurrences. Example: for
         * q=(3,5) at round 2, a rival (3,7) at round 1 is ignored and q is forced, but a rival at
         * round 2 or 3 makes this return false.
         */
        private boolean uniquelyAppear(sPair q,TreeMap<Integer,sPair> S1) {
            if(xmap.get(q.x)||ymap.get(q.y)) return(false); // must not be used.
            int qRound=matchingRound[q.x*MAPSIZE+q.y];
            boolean xAppear=false;
            boolean yAppear=false;
            Iterator<Integer> I=S1.keySet().iterator();
            while(I.hasNext()) {
                sPair p=S1.get(I.next());
                int pRound=matchingRound[p.x*MAPSIZE+p.y];
                if(pRound<qRound) {
                    // this pair comes later than q.
                    // we do not consider this pair. 
                    continue;
                } else {
                    if(q.x==p.x&&xAppear) return(false);
                    if(q.x==p.x) xAppear=true;
                    if(q.y==p.y&&yAppear) return(false);
                    if(q.y==p.y) yAppear=true;
                }
            }
            return(true);
        }

        private tmpMap cloneMap() {
            // The constructor ORs the hidden atoms in again, which the copied bits already
            // contain. mapped and fronts are shallow copies: the sPair objects are shared, but
            // each branch can add to or remove from its own set and map.
            tmpMap M=new tmpMap(sub,pro,MAPSIZE);
            M.xmap.or(xmap);
            M.ymap.or(ymap);

            M.mapped=(TreeSet<sPair>) mapped.clone();
            M.fronts=(TreeMap<Integer,sPair>) fronts.clone();
            return(M);
        }
        /**
         * Branches once per front candidate. Each clone commits one candidate through choosePair
         * and joins maps, while this map is left unchanged; findMap removes it afterwards.
         */
        public void extend(Reactant sub,Reactant pro,TreeSet<tmpMap> maps) {
            Iterator<Integer> I=fronts.keySet().iterator();
            while(I.hasNext()) {
                sPair p=fronts.get(I.next());
                tmpMap M=cloneMap();
                M.choosePair(p,sub,pro);
                maps.add(M);
            }
        }
        public void print(PrintStream pw) {
            pw.println("Mapped size "+mapped.size());
        }
    }

    // Reaction class is used to convert a reaction formula to a list
    // of mappings.
    class Reaction {
        /**
         * Reaction does all its work in its constructor. Afterwards mapList holds the AtomMap
         * objects found, and failed is set when the atoms did not balance, an attempt aborted with
         * a message, or matching gave up.
         */
        private boolean failed=false;
        private LinkedList<Reactant> subst=null, prods=null;
        /**
         * The separator token between the two sides; setDirection compares it with "=", "=>" and
         * "<=".
         */
        private String dir=null;
        private LinkedList<AtomMap> mapList=new LinkedList<AtomMap>();

        public Reaction(LinkedList<Comparable> L) {
            init(L);
        }

        /**
         * Splits the parsed formula at the first reaction-separator token: entries before it
         * become substrates in S, and entries after it become products in P. Each gets a fresh
         * empty isHidden set sized to its atom count. Returns the separator id, or null when there
         * is none, in which case every entry is a substrate.
         */
        private String makeReactant(LinkedList<Comparable> handside,LinkedList<Reactant> S,LinkedList<Reactant> P) {
            Reactant r=null;
            String str=null; 
            String ret=null;
            Iterator<Comparable> I=handside.iterator();
            while(I.hasNext()) {
                DataRepository.Base d=(DataRepository.Base)I.next();
                if(MolNameUtils.isReactionSeparator(d.id())) {
                    ret=d.id();
                    break;
                }
                str=AbstractDoc.getMOLString(d.molIndex,d.id());
                r=new Reactant(d.id(),str);
                r.isHidden=new BitSet(r.molF.numberOfNodes);
                S.addLast(r);
            }
            while(I.hasNext()) {
                DataRepository.Base d=(DataRepository.Base)I.next();
                str=AbstractDoc.getMOLString(d.molIndex,d.id());
                r=new Reactant(d.id(),str);
                r.isHidden=new BitSet(r.molF.numberOfNodes);
                P.addLast(r);
            }
            return(ret);
        }

        /**
         * Takes the multiset difference of atom symbols, counting every atom whatever its isHidden
         * bit. Example: a left side C,C,O and a right side C,O,O give [C, =, O]. A balanced
         * reaction returns an empty list.
         */
        private LinkedList<String> isBalanced(LinkedList<Reactant> subst,LinkedList<Reactant> prods) {
            LinkedList<String> L=new LinkedList<String>();
            LinkedList<String> R=new LinkedList<String>();
            Iterator<Reactant> I=subst.listIterator();
            while(I.hasNext()) {
                Reactant r=I.next();
                for(int i=0;i<r.molF.numberOfNodes;i++) {
                    L.addLast(r.molF.atomSymbol[i]);
                }
            }
            Iterator<Reactant> I2=prods.listIterator();
            while(I2.hasNext()) {
                Reactant r=I2.next();
                for(int i=0;i<r.molF.numberOfNodes;i++) {
                    String s=r.molF.atomSymbol[i];
                    // List.remove(Object) deletes one occurrence, so repeated symbols are matched
                    // one for one.
                    if(L.contains(s)) {
                        L.remove(s);
                    } else {
                        R.addLast(s);
                    }
                }
            }
            if(L.size()>0||R.size()>0) {
                L.addLast("=");
                L.addAll(R);
            }
            return(L);
        }

        private void init(LinkedList<Comparable> L) {
            subst=new LinkedList<Reactant>();
            prods=new LinkedList<Reactant>();
            dir=makeReactant(L,subst,prods);

            // Symmetric positions go into sDB for every reactant before the balance check, so they
            // are stored even when the reaction then fails.
            Iterator<Reactant> I=subst.iterator();
            while(I.hasNext()) {
                Reactant r=I.next();
                sDB.put(r.id,r.getSymmetricPositions());
            }
            I=prods.iterator();
            while(I.hasNext()) {
                Reactant r=I.next();
                sDB.put(r.id,r.getSymmetricPositions());
            }

            LinkedList<String> A=isBalanced(subst,prods);
            if(EnzMaps.forceMap||A.size()>0) {
                System.err.print("Atoms not balanced. ");
                System.err.print("LEFT:");
                // Prints the leftover substrate symbols up to the first token that
                // isReactionSeparator accepts, then the extra product symbols after it.
                Iterator<String> I2=A.listIterator();
                while(I2.hasNext()) {
                    String s=I2.next();
                    if(MolNameUtils.isReactionSeparator(s)) break;
                    System.err.print(s+" ");
                }
                System.err.print("RIGHT:");
                while(I2.hasNext()) {
                    String s=I2.next();
                    System.err.print(s+" ");
                }
                System.err.println();
                print(System.err);
                failed=true;
            } else {
                matchStructures();
            }
        }

        /**
         * Prints substrate ids, the direction token and product ids on one line, then each stored
         * map in its own toString form.
         */
        private void print(PrintStream pw) {
            Iterator<Reactant> J=subst.listIterator();
            while(J.hasNext()) pw.print(J.next().id+" ");
            pw.print(dir);
            Iterator<Reactant> J2=prods.listIterator();
            while(J2.hasNext()) pw.print(J2.next().id+" ");
            pw.println();
            Iterator<AtomMap> J3=mapList.listIterator();
            while(J3.hasNext()) pw.print((J3.next()).toString());
        }

        /**
         * Checks whether mapList already holds a map between the two ids, in either orientation.
         */
        private boolean alreadyInTheMap(Reactant sub,Reactant pro,LinkedList maps) {
            AtomMap m=null;
            Iterator<AtomMap> i=mapList.listIterator();
            while(i.hasNext()) {
                m=i.next();
                if((m.xID.equals(sub.id)&&m.yID.equals(pro.id))
                    ||(m.xID.equals(pro.id)&&m.yID.equals(sub.id))) return(true);
            }
            return(false);
        }

        /**
         * Drops from both lists every reactant whose remainingAtoms() is zero or less, and reports
         * whether any was dropped. matchStructures uses the result as its progress test.
         */
        private boolean removeMatchedReactants(LinkedList<Reactant> subs,
                                               LinkedList<Reactant> pros) {
            Reactant sub=null, pro=null;
            Iterator<Reactant> I=subs.listIterator();
            boolean removed=false;
            while(I.hasNext()) {
                sub=I.next();		
                if(sub.remainingAtoms()<=0) {
                    I.remove();
                    removed=true;
                }
            }
            Iterator<Reactant> I1=pros.listIterator();
            while(I1.hasNext()) {
                pro=I1.next();
                if(pro.remainingAtoms()<=0) {
                    I1.remove();
                    removed=true;
                }
            }
            return removed;
        }

        /**
         * Makes up to eleven attempts to cover every reactant with atom maps, each on fresh copies
         * of the lists in a rotated order. An attempt first reuses stored maps for index-paired
         * reactants, then runs passes of findMap and the special-case finders while both sides
         * have reactants. A NoMapException ends the attempt and the next one begins; a complete
         * attempt returns at once.
         */
        private void matchStructures() {
            LinkedList<Reactant> subs,pros;
            AtomMap aM=null,m=null;
            int repeatCount=0;
            while(true) {
                // clone() copies only the lists. The Reactant objects are shared with subst and
                // prods, so changes made to them in one attempt remain in the next.
                subs=(LinkedList<Reactant>) subst.clone();
                pros=(LinkedList<Reactant>) prods.clone();

                removeMatchedReactants(subs,pros);

                int i=0;
                if(repeatCount>10) {
                    break;
                } else {
                    // Retries change the index pairing by moving the first reactant of the longer
                    // list to its end, or of the substrate list when both lists are equal and
                    // longer than one. Example: with three substrates and two products, each retry
                    // pairs products with a different leading substrate.
                    if(repeatCount>0) {
                        if(subs.size()>pros.size()) {
                            subs.addLast(subs.removeFirst());
                        } else if(pros.size()>subs.size()) {
                            pros.addLast(pros.removeFirst());
                        } else if(subs.size()>1) {
                            subs.addLast(subs.removeFirst());
                        }
                    }
                }
                try {
                    // first, reuse maps already stored in the mapping DB
                    int len=Math.min(subs.size(),pros.size());
                    for(i=0;i<len;i++) {
                        Reactant sub=subs.get(i);
                        Reactant pro=pros.get(i);

                        int c=0;
                        aM=mDB.getMap(sub.id,pro.id,c);
                        // Walks the stored maps for this id pair by index c until getMap returns
                        // null. aM moves to the next map when aM conflicts with the current hidden
                        // atoms or the next map is larger. If the map held when the list ends
                        // conflicts, aM ends as null.
                        while(aM!=null) {
                            m=mDB.getMap(sub.id,pro.id,++c);
                            if(aM.isConflicting(sub.id,sub.isHidden,pro.id,pro.isHidden)
                               ||(m!=null&&aM.size()<m.size())) {
                                aM=m;
                            }
                            if(m==null) {
                                break;
                            }
                        }
                        if(aM!=null) { 
                            // The +2 slack accepts a stored map that leaves up to two atoms
                            // uncovered on each side. Example: a map of size 8 passes with 10 and
                            // 9 remaining atoms but not with 11.
                            if((aM.size()+2>=sub.remainingAtoms()&&aM.size()+2>=pro.remainingAtoms())) {
                                aM.revert(sub.id,sub.isHidden);
                                aM.revert(pro.id,pro.isHidden);
                                mapList.addLast(aM);
                                setDirection(sub,pro,aM);
                            } 
                        }
                    }
                    removeMatchedReactants(subs,pros);

                    // Each pass pairs reactants by index. A pass must use up at least one
                    // reactant, as checked by removeMatchedReactants below, or the attempt is
                    // abandoned.
                    while(subs.size()>0&&pros.size()>0) {

                        // repeat until no atom mapping found
                        for(int i2=0;i2<Math.min(subs.size(),pros.size());i2++) {
                            Reactant sub=subs.get(i2);
                            Reactant pro=pros.get(i2);
                            sub.hideLactoneRing();pro.hideLactoneRing();
                            aM=null;
                            // In each special case the loop reassigns sub or pro to the partner it
                            // picks, so the revert and setDirection calls after the branches act
                            // on that partner. When no partner qualifies, the variable is left on
                            // the last one tried and aM stays null.
                            if(sub.isPhosphate()) {
                                // substrate is an organic phosphate
                                int subP=sub.numberOfAtoms("P");
                                for(int k=0;k<pros.size();k++) {
                                    pro=pros.get(k);
                                    int proP=(pro.numberOfAtoms("P"));
                                    // A product qualifies only when it has at least as many
                                    // phosphorus atoms as the substrate; the first such product is
                                    // used.
                                    if(subP<=proP) {
                                        aM=findMapForPhosphate(sub,pro);
                                        break;
                                    }
                                }
                            } else if(pro.isPhosphate()) {
                                int proP=pro.numberOfAtoms("P");
                                for(int k=0;k<subs.size();k++) {
                                    sub=subs.get(k);
                                    int subP=sub.numberOfAtoms("P");
                                    if(proP<=subP) {
                                        // The phosphate-bearing side is always passed first, so
                                        // for a product phosphate the resulting map has the
                                        // product id as xID.
                                        aM=findMapForPhosphate(pro,sub);
                                        break;
                                    }
                                } 
                            } else if(sub.isCO2()) {
                                // The CO2-specific mapping is tried with each product in turn.
                                // Failing that, a product with exactly one carbon and one or two
                                // oxygens is mapped by the general findMap.
                                for(int k=0;k<pros.size();k++) {
                                    pro=pros.get(k);
                                    aM=findMapForCO2(sub,pro);
                                    if(aM!=null) break;
                                    int cNum=pro.numberOfAtoms("C");
                                    int oNum=pro.numberOfAtoms("O");
                                    if(cNum==1&&oNum<=2&&oNum>0) {
                                        aM=findMap(sub,pro);
                                        break;
                                    }
                                }
                            } else if(pro.isCO2()) {
                                for(int k=0;k<subs.size();k++) {
                                    sub=subs.get(k);
                                    aM=findMapForCO2(pro,sub);
                                    if(aM!=null) break;
                                    int cNum=sub.numberOfAtoms("C");
                                    int oNum=sub.numberOfAtoms("O");
                                    if(cNum==1&&oNum<=2&&oNum>0) {
                                        aM=findMap(sub,pro);
                                        break;
                                    }
                                }
                            } else if(sub.isO2()) {
                                // O2 pairs with the first partner that has an oxygen and fewer
                                // than three remaining atoms.
                                for(int k=0;k<pros.size();k++) {
                                    pro=pros.get(k);
                                    int oNum=pro.numberOfAtoms("O");
                                    if(oNum>0&&pro.remainingAtoms()<3) {
                                        aM=findMap(sub,pro);
                                        break;
                                    }
                                }
                            } else if(pro.isO2()) {
                                for(int k=0;k<subs.size();k++) {
                                    sub=subs.get(k);
                                    int oNum=sub.numberOfAtoms("O");
                                    if(oNum>0&&sub.remainingAtoms()<3) {
                                        aM=findMap(sub,pro);
                                        break;
                                    }
                                }

                            } else {
                                // A lone remaining O, N, C or S atom pairs with the first partner
                                // that has at most four remaining atoms. Any other lone atom keeps
                                // its index partner.
                                if(sub.remainingAtoms()==1) {
                                    String na=sub.firstRemainingAtom();
                                    if(na.equals("O")||na.equals("N")||na.equals("C")||na.equals("S")) {
                                        for(int k=0;k<pros.size();k++) {
                                            pro=pros.get(k);
                                            if(4<pro.remainingAtoms()) continue;
                                            aM=findMap(sub,pro);
                                            break;
                                        }
                                    } else {
                                        aM=findMap(sub,pro);
                                    }
                                } else if(pro.remainingAtoms()==1) {
                                    String na=pro.firstRemainingAtom();
                                    if(na.equals("O")||na.equals("N")||na.equals("C")||na.equals("S")) {
                                        for(int k=0;k<subs.size();k++) {
                                            sub=subs.get(k);
                                            if(4<sub.remainingAtoms()) continue;
                                            aM=findMap(sub,pro);
                                            break;
                                        }
                                    } else {
                                        aM=findMap(sub,pro);
                                    }
                                } else {
                                    aM=findMap(sub,pro);
                                }
                            }
                            if(aM!=null) {
                                aM.revert(sub.id,sub.isHidden);
                                aM.revert(pro.id,pro.isHidden);
                                mapList.addLast(aM);
                                setDirection(sub,pro,aM);
                                // More maps than the total number of reactants on both sides
                                // aborts the attempt with a message, which also marks the reaction
                                // failed.
                                if(mapList.size()>subst.size()+prods.size()) {
                                    throw new NoMapException("Too many mappings. "+mapList.size());
                                }
                            }
                        }
                        if(EnzMaps.forceMap) {
                            break;
                        }
                        // When no reactant was used up during this pass there was no progress. The
                        // exception carries no message, so the next attempt runs without setting
                        // failed.
                        if(!removeMatchedReactants(subs,pros)) {
                            throw new NoMapException();
                        }
                    }
                    // Leftover reactants on either side mean the two sides ran out unevenly.
                    if(subs.size()>0||pros.size()>0) {
                        throw new NoMapException("Unbalanced subs and pros.");
                    }
                    return; // OK.
                } catch(NoMapException e) {
                    // A message marks the reaction failed, yet the loop still goes on to the next
                    // attempt.
                    if(e.message!=null) {
                        System.err.println(e.message);
                        failed=true;
                    }
                    repeatCount++;
                }
            }
            // Reached only after the eleventh failed attempt, since the loop breaks once
            // repeatCount exceeds 10.
            System.err.println("Error. Incomplete atom mapping.");
            System.err.print("round ");System.err.print(repeatCount);
            System.err.print("("); System.err.print(pros.size());
            System.err.println(")");
            print(System.err); System.err.println();
            failed=true;
        }

        private boolean isFailed() {
            return(failed);
        }
        /**
         * Direction follows the map's own orientation. Example: with "=>", a map whose xID is the
         * product id, as from findMapForPhosphate(pro,sub), gets RIGHTtoLEFT. "=" gives
         * REVERSIBLE, and any other token leaves the direction untouched.
         */
        private void setDirection(Reactant sub,Reactant pro,AtomMap aM) {
            if(dir.equals("=")) {
                aM.setDirection(AtomMap.REVERSIBLE);
                return;
            } else {
                if(aM.xID.equals(sub.id)) {
                    if(dir.equals("=>")) 
                        aM.setDirection(AtomMap.LEFTtoRIGHT);
                    else if(dir.equals("<=")) 
                        aM.setDirection(AtomMap.RIGHTtoLEFT);
                } else {
                    if(dir.equals("<=")) 
                        aM.setDirection(AtomMap.LEFTtoRIGHT);
                    else if(dir.equals("=>")) 
                        aM.setDirection(AtomMap.RIGHTtoLEFT);
                }
            }
        }

        /**
         * Each kept map bumps mapNum and contributes the label that mDB.add returns. The
         * space-separated labels are filed under eID by addReaction, as an empty string when no
         * map is kept. Always returns true.
         */
        private boolean register(String eID) {
            AtomMap M;
            String l;
            StringBuffer labels=new StringBuffer();
            Iterator<AtomMap> I=mapList.listIterator();
            while(I.hasNext()) {
                M=I.next();
				// only maps that include carbon, nitrogen or sulfur are registered
				if(!(M.doesMapInclude((short)6)||M.doesMapInclude((short)7)
					||M.doesMapInclude((short)16))) continue; // not interested in its mapping
                mapNum++;
                l=mDB.add(M);
                labels.append(l);
                labels.append(" ");
            }
            mDB.addReaction(eID,labels.toString());
            return(true);
        }
        
    }

    /**
     * Example: with MAPSIZE 10, a round-2 pair (3,1) gets key -2000000-30+1 = -2000029 and a
     * round-1 pair (0,0) gets -1000000, so (3,1) is iterated first. Within one round the
     * -x*MAPSIZE+y term differs for every pair with y below MAPSIZE, so distinct pairs never
     * overwrite each other.
     */
    private static void putFront(TreeMap<Integer,sPair> front,int x,int y,int MAPSIZE) {
    	// this is a matchingRound table in a simulated 2-dimension array.
        if(matchingRound[x*MAPSIZE+y]==0) return;
        // pairs of a later matching round get smaller keys and come first
        front.put(new Integer(-1000000*matchingRound[x*MAPSIZE+y]-x*MAPSIZE+y),new sPair(x,y));
    }

    /**
     * Rebuilds matchingRound for this sub and pro and returns every pair with a nonzero round, in
     * putFront order. Each round refines both rank arrays, using computeRank the first time and
     * updateRank after that. Later rounds overwrite earlier stamps, so each cell keeps the last
     * round in which the two ranks agreed.
     */
    private static LinkedList<sPair> makeMatchPairs(Reactant sub,Reactant pro) {
        int ssize=sub.cTable.numberOfNodes();
        int psize=pro.cTable.numberOfNodes();
        int mapsize=Math.max(ssize,psize);
        matchingRound=new short[mapsize*mapsize];
        for(int i=0;i<mapsize*mapsize;i++) {
            matchingRound[i]=0;
        }
        // Example: with 7 and 10 remaining atoms, 7/2+1 = 4 rounds run (h = 0 to 3).
        int itr=Math.min(sub.remainingAtoms(),pro.remainingAtoms())/2+1;
        Point[] srank=null;
        Point[] prank=null;
        for(int h=0;h<itr;h++) {
            if(srank==null) {
                srank=sub.computeRank(0,false,null);
            } else {
                sub.updateRank(srank,h);
            }
            if(prank==null) {
                prank=pro.computeRank(0,false,null);
            } else {
                pro.updateRank(prank,h);
            }
            // For each visible substrate atom whose rank Point has a nonzero x, every visible
            // product atom with an equal rank is stamped. At h=0 an equal-degree pair gets 2 and a
            // degree mismatch gets 1, so an equal-degree pair ties with a mismatched pair from the
            // next round.
            for(int j=0;j<ssize;j++) {
                if(sub.isHidden.get(j)||srank[j].x==0) continue;
                for(int k=0;k<psize;k++) {
                    if(pro.isHidden.get(k)||!srank[j].equals(prank[k])) continue;
                    // pairs with the same degree get a higher round
                    matchingRound[j*mapsize+k]=(sub.cTable.getDegree(j)==pro.cTable.getDegree(k))
                            ?(short)(h+2):(short)(h+1);
                }
            }
        }
        TreeMap<Integer,sPair> M=new TreeMap<Integer,sPair>();
        for(int j=0;j<ssize;j++) {
            for(int k=0;k<psize;k++) {
                putFront(M,j,k,mapsize);
            }
        }
        LinkedList<sPair> L=new LinkedList<sPair>();
        Iterator<Integer> I=M.keySet().iterator();
        while(I.hasNext()) {
            L.addLast(M.get(I.next()));
        }
        return(L);
    }

    /**
     * Returns the largest atom map found between sub and pro, or null when no atom pair ever had
     * equal ranks. The search starts from hint pairs when pairDB has any for these ids. Otherwise
     * it starts from the highest-priority free pair plus up to two alternative starts. It then
     * branches the best partial map on its fronts until that map has none left, and compares the
     * result with the best remaining branch.
     */
    public AtomMap findMap(Reactant sub,Reactant pro) throws NoMapException {
        ConnectionTable sct=sub.cTable;
        ConnectionTable pct=pro.cTable;
        if(sub.isHidden==null) sub.isHidden=new BitSet(sct.numberOfNodes());
        if(pro.isHidden==null) pro.isHidden=new BitSet(pct.numberOfNodes());
        int mapsize=Math.max(sct.numberOfNodes(),pct.numberOfNodes());
        tmpMap N=new tmpMap(sub,pro,mapsize);
        // Must run before any setFronts call, because putFront and uniquelyAppear read the
        // matchingRound table it fills.
        LinkedList<sPair> mapPairs=makeMatchPairs(sub,pro);
        if(mapPairs.size()==0) return(null);

        if(pairDB!=null) {
            N.getPairsFromDB(sub,pro);
            Iterator<sPair> I=N.mapped.iterator();
            while(I.hasNext()) {
                sPair p=I.next();
                // Candidates around every hint pair become the initial fronts, so the search grows
                // outward from the hints.
                N.fronts.putAll(N.setFronts(p,sub,pro));
            }
        }
        TreeSet<tmpMap> Maps=new TreeSet<tmpMap>();
        Maps.add(N);
        if(N.size()==0) {
            // start from the first pair not yet mapped
            sPair p=null;
            boolean searching=true;
            // Takes pairs in priority order until one has both atoms still free in N.
            while(mapPairs.size()>0&&searching) {
                p=mapPairs.removeFirst();
                if(!N.xmap.get(p.x)&&!N.ymap.get(p.y)) {
                    searching=false;
                }
            }
            N.choosePair(p,sub,pro);
            if(!N.isComplete()) {
                // try a few alternative starting pairs
                while(mapPairs.size()>0&&Maps.size()<3) {
                    p=mapPairs.removeFirst();
                    tmpMap NN=new tmpMap(sub,pro,mapsize);
                    NN.choosePair(p,sub,pro);
                    Maps.add(NN);
                }
            }
        }
        // Best-first search: N is replaced by its branches, the best map in Maps becomes the new
        // N, and the maps it subsumes are pruned. The loop ends when the best map has no open
        // candidates.
        while(N.fronts.size()>0) {
            N.extend(sub,pro,Maps);
            Maps.remove(N);
            N=Maps.last();
            deleteSubMatches(N,Maps);
        }
        tmpMap bestN=N;
        Maps.remove(bestN);
        deleteSubMatches(bestN,Maps);
        // The remaining maps get one more greedy run: the best of them is branched until it has no
        // fronts, and it replaces bestN only if it maps more pairs.
        if(Maps.size()>0) {
            for(N=Maps.last();N.fronts.size()>0;N=Maps.last()) {
                N.extend(sub,pro,Maps);
                Maps.remove(N);
            }
            deleteSubMatches(N,Maps);
            Maps.remove(N);
            if(N.size()>bestN.size()) bestN=N;
        }
        // Each pair's atomic number comes from the substrate atom's symbol through MolMass.
        AtomMap M=new AtomMap(sub.id,pro.id,mapsize);
        Iterator<sPair> I=bestN.mapped.iterator();
        while(I.hasNext()) {
            sPair p=I.next();
            String atom=sub.molF.atomSymbol[p.x];
            int a=MolMass.atomicNumber(atom);
            M.addMap(p.x,p.y,a);
        }
        return(M);
    }

    /**
     * Returns whether every bit of b is also set in a: b OR a, then XOR a, leaves b AND NOT a.
     * Example: a={1,2} and b={2} leave {} and return true, while b={3} leaves {3} and returns
     * false.
     */
    private static boolean containsAll(BitSet a,BitSet b) {
        BitSet c=(BitSet)b.clone();
        c.or(a);
        c.xor(a);
        if(c.cardinality()==0) 
            return(true);
        else 
            return(false);
    }


    // Removes the maps in 'maps' that are sub-mappings of N.
    private static void deleteSubMatches(tmpMap N,TreeSet<tmpMap> maps) {
        Iterator<tmpMap> I=maps.iterator();
        while(I.hasNext()) {
            tmpMap u=I.next();

            // u is dropped when its used atoms are a subset of N's and its open candidates are
            // either all mapped in N or all among N's fronts; a u with no fronts passes the second
            // test at once. N itself passes both tests, so it is removed from maps as well when
            // present.
            if(containsAll(N.xmap,u.xmap)&&containsAll(N.ymap,u.ymap)) {
                // u is a sub-mapping of N. Remove u.
                Collection<sPair> c=u.fronts.values();
                if(N.mapped.containsAll(c)
                   ||N.fronts.values().containsAll(c)) {
                    I.remove();
                }
            }
        }
    }

    /**
     * sub is the CO2 side. Its first visible carbon and that carbon's oxygens are mapped onto a
     * visible product carbon of degree two or more that has at least two oxygen neighbours. A
     * carbon whose first carbon neighbour carries an oxygen is taken at once. Otherwise the first
     * qualifying carbon is kept as the fallback Mc, provided the CO2 carbon has exactly two
     * oxygens. Returns null when no product carbon qualifies.
     */
    private static AtomMap findMapForCO2(Reactant sub,Reactant pro) throws NoMapException {

        ConnectionTable sct=sub.cTable;
        int i,subC=-1;
        for(i=0;i<sct.numberOfNodes();i++) {
            if(!sub.isHidden.get(i)&&sub.molF.atomSymbol[i].equals("C")) {
                subC=i;
                break;
            }
        }
        int[] subO=sub.positionOfAdjAtoms(subC,"O",true);

        ConnectionTable pct=pro.cTable;
        int mapsize=Math.max(sct.numberOfNodes(),pct.numberOfNodes());
        AtomMap Mc=new AtomMap(sub.id,pro.id,mapsize);
        AtomMap M=new AtomMap(sub.id,pro.id,mapsize);
        for(i=0;i<pct.numberOfNodes();i++) {
            if(!pro.isHidden.get(i)&&pro.molF.atomSymbol[i].equals("C")&&pct.getDegree(i)>=2) {
                int[] adjsO=pro.positionOfAdjAtoms(i,"O",true);
                int[] adjsC=pro.positionOfAdjAtoms(i,"C",true);
                if(adjsO.length>=2) {
                    if(adjsC.length>0&&pro.numberOfAdjAtoms(adjsC[0],"O",false)>=1) {
                        M.addMap(subC,i,6);
                        M.addMap(subO[0],adjsO[0],8);
                        M.addMap(subO[1],adjsO[1],8);
                        return M;
                    } else if(subO.length==2&&Mc.size()==0) {
                        Mc.addMap(subC,i,6);
                        Mc.addMap(subO[0],adjsO[0],8);
                        Mc.addMap(subO[1],adjsO[1],8);
                    }
                }
            }
        }
        if(Mc.size()!=0) return Mc;
        return null;
    }

    /**
     * Counts the oxygens bonded to p whose degree in the connection table is two.
     */
    private static int numberOfDegreeTwoOxygen(Reactant r,int p) {
        int count=0;
        int[] oxygens=r.positionOfAdjAtoms(p,"O",true);
        for(int i=0;i<oxygens.length;i++) {
            if(r.cTable.getDegree(oxygens[i])==2) {
                count++;
            }
        }
        return count;
    }
    // If phosphorus 'p' is bridged by a degree-two oxygen to another
    // phosphorus, the function returns that other phosphorus.
    // Otherwise, return -1.
    private static int connectedToPyroPhosphate(Reactant r,int p) {
        int[] oxygens=r.positionOfAdjAtoms(p,"O",true);
        for(int i=0;i<oxygens.length;i++) {
            // Only the first degree-two oxygen that is bonded to exactly two phosphorus atoms is
            // considered.
            if(r.cTable.getDegree(oxygens[i])==2) {
                int[] phos=r.positionOfAdjAtoms(oxygens[i],"P",true);
                if(phos.length==2) {
                    return (p==phos[0])?phos[1]:phos[0];
                }
            }
        }
        return -1;
    }

    /**
     * sub is the phosphate-bearing side; its first two visible phosphorus atoms and their oxygens
     * are mapped. For a single substrate P, the target is the first visible product P with exactly
     * one degree-two oxygen, otherwise the last visible product P. For two, the target is the
     * first such product P whose oxygen bridges to another P, and that partner becomes proP2.
     * Otherwise the last visible P is mapped alone.
     */
    private static AtomMap findMapForPhosphate(Reactant sub,Reactant pro) throws NoMapException {

        ConnectionTable sct=sub.cTable;
        ConnectionTable pct=pro.cTable;
        int i, subP=-1,subP2=-1;
        for(i=0;i<sct.numberOfNodes();i++) {
            if(!sub.isHidden.get(i)&&sub.molF.atomSymbol[i].equals("P")) {
                if(subP!=-1) {
                    subP2=i;
                    break;
                } else {
                    subP=i;
                }
            }
        }
        int[] subO=sub.positionOfAdjAtoms(subP,"O",true);
        int[] subO2=(subP2==-1)?null:sub.positionOfAdjAtoms(subP2,"O",true);
        // Moves the oxygen shared by both phosphorus atoms to index 0 of both lists. Example:
        // subO={4,5,6,7} and subO2={9,6,10,11} become {6,5,4,7} and {6,9,10,11}. After the first
        // swap subMidO holds an atom index, so it also stops any further swap.
        if(subO2!=null) {
            // move the bridging oxygen to the head of both lists
            int subMidO=-1;
            for(i=0;i<subO.length;i++) {
                for(int j=0;j<subO2.length;j++) {
                    if(subMidO==-1&&subO[i]==subO2[j]) {
                        subMidO=subO[0];
                        subO[0]=subO[i]; subO[i]=subMidO;
                        subMidO=subO2[0];
                        subO2[0]=subO2[j]; subO2[j]=subMidO;
                        break;
                    }
                }
            }
            
        }
        int proP=-1,proP2=-1;
        // With one substrate P, proP ends on the first P with exactly one degree-two oxygen. If no
        // P has one, it ends on the last visible P, and stays -1 when there is none.
        if(subP2==-1) {
            for(i=0;i<pct.numberOfNodes();i++) {
                if(!pro.isHidden.get(i)&&pro.molF.atomSymbol[i].equals("P")) {
                    proP=i;
                    if(numberOfDegreeTwoOxygen(pro,i)==1) break;
                }
            }
        } else {
            for(i=0;i<pct.numberOfNodes();i++) {
                if(!pro.isHidden.get(i)&&pro.molF.atomSymbol[i].equals("P")) {
                    proP=i;
                    if(numberOfDegreeTwoOxygen(pro,i)==1) {
                        proP2=connectedToPyroPhosphate(pro,i);
                        if(proP2!=-1) {
                            break;
                        }
                    }
                }
            }
        }
        int[] proO=pro.positionOfAdjAtoms(proP,"O",true);

        int[] proO2=null;
        int proMidO=-1;
        // Same reordering as on the substrate side, so the bridging oxygens of both molecules sit
        // at index 0.
        if(proP2!=-1) {
            proO2=pro.positionOfAdjAtoms(proP2,"O",true);
            for(i=0;i<proO.length;i++) {
                for(int j=0;j<proO2.length;j++) {
                    if(proMidO==-1&&proO[i]==proO2[j]) {
                        proMidO=proO[0];
                        proO[0]=proO[i]; proO[i]=proMidO;
                        proMidO=proO2[0];
                        proO2[0]=proO2[j]; proO2[j]=proMidO;
                        break;
                    }
                }
            }
            
        }

        int mapsize=Math.max(sct.numberOfNodes(),pct.numberOfNodes());
        AtomMap M=new AtomMap(sub.id,pro.id,mapsize);
        // Oxygens are paired by list position: the first two always, and the third and fourth only
        // where both lists reach that length.
        M.addMap(subP,proP,15);
        M.addMap(subO[0],proO[0],8);
        M.addMap(subO[1],proO[1],8);
        if(subO.length>=3&&proO.length>=3)
            M.addMap(subO[2],proO[2],8);
        if(subO.length>=4&&proO.length>=4)
            M.addMap(subO[3],proO[3],8);
        // subO2[0] is skipped: after the swap it is the bridging oxygen, already mapped to proO[0]
        // through subO[0]. A product with no bridged P pair gets only the first P; the second is
        // left for a later pass.
        if(subP2!=-1&&proP2!=-1) {

            M.addMap(subP2,proP2,15);
            M.addMap(subO2[1],proO2[1],8);
            if(subO2.length>=3&&proO2.length>=3) 
                M.addMap(subO2[2],proO2[2],8);
            if(subO2.length>=4&&proO2.length>=4)
                M.addMap(subO2[3],proO2[3],8);
        }
            
        return(M);
    }

    /**
     * Builds an identity map of the oxygen atoms with more than one neighbour that belong to no
     * reduced cycle of six or fewer atoms.
     */
    private static AtomMap findMapForFragmentPoints(Reactant react) {
        int numberOfNodes=react.cTable.numberOfNodes();
        BitSet bsO=new BitSet(numberOfNodes);
        for(int i=0;i<numberOfNodes;i++) {
            if(react.molF.atomSymbol[i].equals("O")) {
                if(react.cTable.getDegree(i)>1) {
                    bsO.set(i);
                }
            }
        }
        // Cycles are found on the dup() result rather than on react.cTable itself.
        ConnectionTable cycCt=react.cTable.dup();
        Cycles L=cycCt.trimToReducedCycles();
        for(Iterator I=L.listIterator();I.hasNext();) {
            Cycle c=(Cycle)I.next();
            if(c.size()>6) continue;
            for(Iterator J=c.listIterator();J.hasNext();) {
                Short p=(Short)J.next();
                bsO.clear(p.shortValue());
            }
        }
        AtomMap M=new AtomMap(react.id,react.id,numberOfNodes);
        for(int i=0;i<numberOfNodes;i++) {
            if(bsO.get(i)) M.addMap(i,i,8);
        }
        return(M);
    }

    public EnzMaps() {

    }

    /**
     * Maps one reaction formula. forceMap is reset from the argument on every call, the formula is
     * parsed with cH, and a Reaction does the matching. A successful reaction is registered under
     * "eID: reaction". The map list is returned either way, so a failed reaction can return a
     * partial list.
     */
    public LinkedList<AtomMap> mapping(String eID,String reaction,Map<String,DataRepository.MolData>cH,boolean forceMapColor) {
        if(mDB==null) setupMappingHints();
        forceMap=forceMapColor;
        LinkedList<Comparable> L=MolNameUtils.parseFormula(reaction,cH,true);
        Reaction R=new Reaction(L);
        if(R.isFailed()) {
            System.out.println(eID+": mapping failed");
        } else {
            R.register(eID+": "+reaction);
        }
        return(R.mapList);
    }

    /**
     * Loads the hint pairs and installs new mapping and symmetry stores, so calling it again
     * replaces whatever mDB and sDB held.
     */
    public static void setupMappingHints() {
        try {
            pairDB=new HashMap<String,LinkedList<sPair>>();
            URL url=AbstractDoc.getURL(HINTfile);
            BufferedReader fr=new BufferedReader(new InputStreamReader(url.openStream()));
            String line;
            while((line=fr.readLine())!=null) {
                // Example: the line "A;B;0;1;2;3" files the pairs (0,1) and (2,3) under "A:B".
                // Lines with fewer than four fields are skipped.
                StringTokenizer st=new StringTokenizer(line,";");
                if(st.countTokens()<4) continue;
                String xid=st.nextToken().trim();
                String yid=st.nextToken().trim();
                LinkedList<sPair> L=new LinkedList<sPair>();
                while(st.hasMoreTokens()) {
                    if(st.countTokens()<2) {
                        System.err.print("Error in "+HINTfile+":line ");
                        System.err.println(xid+" "+yid);
                    }
                    short x=(short)Integer.parseInt(st.nextToken());
                    short y=(short)Integer.parseInt(st.nextToken());
                    L.addLast(new sPair(x,y));
                }
                pairDB.put(makeLabel(xid,yid),L);
            }
            System.out.println("Accessing "+HINTfile);
            fr.close();
        } catch(IOException ioe) {
            System.out.println("Not accessing "+HINTfile);
        }

        // The stores are created whether or not the hint file was read.
        mDB=new MappingDB();
        sDB=new SymmetryDB();

    }

    public static void readMDB(InputStream is) {
    }

    /**
     * Needs setupMappingHints to have run, since mDB and sDB are created there. mDB is compacted
     * and written before sDB on the same stream, so a reader must take them in that order.
     */
    public void writeMDB(OutputStream os) {
        
        mDB.compaction();
        mDB.write(os);
        sDB.write(os);
        

    }

}
