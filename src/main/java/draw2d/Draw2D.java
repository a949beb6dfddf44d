package draw2d;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Stack;

import javax.swing.JOptionPane;

import draw2d.ConnectionTable.AssignType;

public class Draw2D {
	/**
	 * Stereo codes written into bond field 3.
	 */
	final static int EDGE_UP=1, EDGE_DOWN=6, EDGE_EITHER=4;
	final static double ANGLE_30=Math.PI/6,ANGLE_60=Math.PI/3,ANGLE_90=Math.PI/2,ANGLE_36=Math.PI/5,BONDLEN=1;
	private static final int RANK_ITERATION=9;


	public static final void drawAutomatically(final Reactant r) {
		// Coordinates must exist first; the wedge directions are derived from tx/ty.
		computeCoordinates(r.molF);
		assignEdgeChirality(r);
	}

	public static final void drawAutomaticallyFromFile(final String file) {
	    try {
		BufferedReader br=new BufferedReader(new FileReader(file));
		MOLformat mol=new MOLformat();
		mol.read(br);
		computeCoordinates(mol);
		br.close();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

	public static final void assignEdgeChirality(final Reactant r) {
		final MOLformat molF=r.molF;
		final ConnectionTable cTable=new ConnectionTable(molF,false);
		final Point[] rank=r.computeRank(3,true,null);

		// Clear every bond stereo flag except type 4 or 3 bonds whose first atom has parity 3.
		// Those are kept; all other wedges are rebuilt below from the new geometry.
		for (int i=0;i<molF.numberOfEdges;i++) {
			final int p=molF.bondBlock[i][3];
			if (p==4||
				p==3) {
				final int src=molF.bondBlock[i][0]-1;
				if (molF.stereoParity3[src]==3) continue;
			}
			molF.bondBlock[i][3]=0;
		}
		for (int i=0;i<molF.numberOfNodes;i++) {
			if ((molF.stereoParity3[i]!=0)&&(molF.atomSymbol[i].equals("C"))) {
				final Point2D.Double xyPos=new Point2D.Double(molF.tx[i], molF.ty[i]);
				final int degree=cTable.getDegree(i);
				final int[] adjs=cTable.getAdjs(i);
				final Point2D.Double[] adjPs=new Point2D.Double[degree];
				for (int j=0;j<degree;j++) {
					final int adj=adjs[j];
					adjPs[j]=new Point2D.Double(molF.tx[adj], molF.ty[adj]);
				}
				final boolean clockDir=isClockwise(xyPos, adjPs);

				if (degree==4) {
					int adj1=0;
					// Only the first three neighbours compete for the lowest rank. adjs[3] always
					// takes the opposite wedge from this one.
					for (int k=1;k<3;k++) {
						if (rank[adjs[k]].x<rank[adjs[adj1]].x) adj1=k;
					}
					int adj2;
					if (adj1==0) adj2=1; else adj2=0;
					for (int k=0;k<4;k++) {
						if (k!=adj1 && k!=adj2 && rank[adjs[k]].x<rank[adjs[adj2]].x) adj2=k;
					}

					if (molF.stereoParity3[i]==3) {
						molF.setBondStereo(i,adjs[adj1],EDGE_EITHER);
					}
					else {
						// Parity 1 on a clockwise center, or parity 2 on a counter-clockwise one,
						// gives the same wedge assignment.
						if ((clockDir && molF.stereoParity3[i]==1)||
								(!clockDir && molF.stereoParity3[i]==2)) {
							molF.setBondStereo(i,adjs[3],EDGE_DOWN);
							molF.setBondStereo(i,adjs[adj1],EDGE_UP);
						}
						else {
							molF.setBondStereo(i,adjs[3],EDGE_UP);
							molF.setBondStereo(i,adjs[adj1],EDGE_DOWN);
						}
					}
				}
				else if (degree==3) {
					// With three neighbours, the lowest-ranked one carries the single wedge.
					int adj=0;
					for (int k=1;k<degree;k++) {
						if (rank[adjs[k]].x<rank[adjs[adj]].x) adj=k;
					}
					if (molF.stereoParity3[i]==3) {
						molF.setBondStereo(i,adjs[adj],EDGE_EITHER);
					}
					else if ((clockDir && molF.stereoParity3[i]==1)||
							(!clockDir && molF.stereoParity3[i]==2)) {
						molF.setBondStereo(i,adjs[adj],EDGE_UP);
					}
					else {
						molF.setBondStereo(i,adjs[adj],EDGE_DOWN);
					}
				}
				else {
					JOptionPane.showMessageDialog(null,"Unknown stereo parity at "+i);
				}
			}
		}
		// Rebuilt because bond stereo flags changed above.
		r.cTable=new ConnectionTable(molF,true);
	}

	/*
	  Geometric chirality detection from the angular order
	  of the first three neighbours around the center.
	*/
	public static final boolean isClockwise(final Point2D.Double center, final Point2D.Double[] adjPs) {
		if (adjPs.length<3) {
			JOptionPane.showMessageDialog(null,"Chirality Error at "+adjPs);
			return false;
		}
		// Only the first three neighbours decide orientation, even when the center has four.
		final int degree=3;
		final double[] thetas=new double[degree];
		for (int i=0;i<degree;i++) {
			final Point2D.Double p=new Point2D.Double();
			p.x=adjPs[i].x-center.x;
			p.y=adjPs[i].y-center.y;
			final double theta=Math.atan2(p.y,p.x);
			thetas[i]=theta;
		}
		// Parity of a sort into descending angle order. Each swap flips the result, so true means
		// the first three neighbours already run in descending atan2 order, which is clockwise
		// with y pointing up. E.g. 3,2,1 needs no swaps and gives true; 1,2,3 takes three swaps
		// and gives false.
		boolean ret=true;
		for (int m=0;m<degree-1;m++) {
			for (int n=m+1;n<degree;n++) {
				// Equal angles are swapped too, so coincident neighbours still flip the parity.
				if (thetas[m]>thetas[n]) continue;
				final double tmp=thetas[m];
				thetas[m]=thetas[n];
				thetas[n]=tmp;
				ret=!ret;
			}
		}
		return ret;
	}

	final static public void computeCoordinates(final MOLformat mol) {

		ConnectionTable tmpct;
		final ConnectionTable ct=new ConnectionTable(mol,true);
		final int fragmentCount=ct.numberOfFragments();
		final int list[]=new int[mol.numberOfNodes];
		double origin=0.0;
		Atoms tmpCoord;

		final Atoms coord=new Atoms(mol.numberOfNodes);
		for (int frgmt=1;frgmt<=fragmentCount;frgmt++) {
			// copyFragmentOf fills list so that list[k] is the molecule index of fragment atom k.
			// Fragments are numbered from 1.
			tmpct=ct.copyFragmentOf(frgmt,list);
			final int atomsInFragment=tmpct.numberOfNodes();
			if (atomsInFragment==1) { // isolated
				origin+=2;
				coord.setX(list[0],origin);
				coord.setY(list[0],0);
			} else if (atomsInFragment==2) { // pair
				origin+=2;
				coord.setX(list[0],origin);
				coord.setY(list[0],0);
				// A pair ends with origin at its second atom, so the next fragment starts 2 units
				// further right.
				origin+=1;
				coord.setX(list[1],origin);
				coord.setY(list[1],0);
			} else {
				tmpCoord=new Atoms(atomsInFragment);
				computeFragmentCoordinates(tmpct,tmpCoord);
				double smallX=tmpCoord.getX(0);
				double largeX=smallX;
				double smallY=tmpCoord.getY(0);
				double largeY=smallY;

				for (int j=1;j<atomsInFragment;j++) {
					largeY=Math.max(largeY,tmpCoord.getY(j));
					smallY=Math.min(smallY,tmpCoord.getY(j));
					largeX=Math.max(largeX,tmpCoord.getX(j));
					smallX=Math.min(smallX,tmpCoord.getX(j));
				}
				// Shift so the fragment starts 2 units right of the current origin.
				final double dx=(origin-smallX + 2);
				// Center in Y.
				final double dy=-((largeY+smallY) / 2.0);

				for (int j=0;j<atomsInFragment;j++) {
					coord.setX(list[j],tmpCoord.getX(j)+dx);
					coord.setY(list[j],tmpCoord.getY(j)+dy);
				}
				// The next fragment starts after the right edge of this one.
				origin=largeX + dx;
			}
		}
		for (int i=0;i<mol.numberOfNodes;i++) {
			// Coordinates are narrowed to float, and z is always 0.
			mol.tx[i]=(float)coord.getX(i);
			mol.ty[i]=(float)coord.getY(i);
			mol.tz[i]=0;
		}
	}

	private static final int setupCycleInformation(final ConnectionTable cycleCt,
												   final Cycles cycles, final int[] atomToGroupId,
												   final int[] cycleToGroupRank, final int[] cycleToGroupId)
	{
		final Stack<Integer> S=new Stack<Integer>();
		int numberOfRingGroups=0;
		// cycleToGroupRank receives the summed topological rank of each ring group.

		final int[] smctRank=cycleCt.getRanks();
		for (int p=0;p<cycleCt.numberOfNodes();p++) {
			if (atomToGroupId[p]==0 && cycleCt.getDegree(p)!=0) {
				// Flood fill over the ring-bond graph. Atoms of degree 0 there are not in a ring
				// and keep group id 0. Group ids in atomToGroupId are 1-based, while
				// cycleToGroupRank is indexed 0-based. Each atom is marked before it is pushed, so
				// it is visited once.
				cycleToGroupRank[numberOfRingGroups]=smctRank[p];
				atomToGroupId[p]=numberOfRingGroups+1;
				S.push(new Integer(p));
				while (!S.empty()) {
					final int q=(S.pop()).intValue();
					final int[] adjs=cycleCt.getAdjs(q);
					for (int r=0;r<cycleCt.getDegree(q);r++) {
						final int adj=adjs[r];
						if (atomToGroupId[adj]==0) {
							cycleToGroupRank[numberOfRingGroups]+=smctRank[adj];
							atomToGroupId[adj]=numberOfRingGroups+1;
							S.push(new Integer(adj));
						}
					}
				}
				numberOfRingGroups++;
			}
		}
		for (int i=0;i<cycles.size();i++) {
			// Any one atom of a cycle gives its group, since a whole cycle lies in one connected
			// group.
			cycleToGroupId[i]=atomToGroupId[cycles.getOneCyclePosition(i)];
		}
		return numberOfRingGroups;
	}

	private static final void computeFragmentCoordinates(final ConnectionTable ct, final Atoms atomPositions) {
		Cycles cycles;
		final int numberOfNodes=ct.numberOfNodes();
		final ConnectionTable cycleCt=ct.dup();
		cycles=cycleCt.trimToReducedCycles();
		// Hide the bonds collected while trimming to reduced cycles.
		for (int i=0;i<cycleCt.tempStorage.size();i++) {
			Point p=cycleCt.tempStorage.get(i);
			System.out.println("hide " + p.x + " " + p.y);
			ct.hideBond(p.x,p.y);
		}

		/* atomToGroupId contains the ring group of each atom,
		   1...n for ring atoms and 0 otherwise. */
		int[] atomToGroupId=new int[numberOfNodes];
		// positionType contains how each atom is going to be constrained.
		ConnectionTable.AssignType[] positionType=new ConnectionTable.AssignType[numberOfNodes+1];
		for (int i=0;i<numberOfNodes+1;i++) {
			positionType[i]=AssignType.NOP;
		}
		ct.computeTopologicalRank(RANK_ITERATION);
		// Mark coordinates as not yet assigned.
		for (int i=0;i<numberOfNodes;i++) atomPositions.setX(i,Atoms.NOASSIGN);
		// Atom placed first for acyclic fragments, -1 otherwise.
		int prio_atom=-1;
		if (ct.numberOfCycles()!=0) {
			cycleCt.computeTopologicalRank(RANK_ITERATION);
			int numberOfRingGroups=0;
			// Holds the topological rank of the ring group
			// (by numberOfRingGroups).
			int[] cycleToGroupRank=new int[cycles.size()];
			// Holds group number assigned to the ring composed of
			// Atoms from cycles in input cycle array position..
			int[] cycleToGroupIndex=new int[cycles.size()];
			numberOfRingGroups=setupCycleInformation(cycleCt,cycles, atomToGroupId,
												   cycleToGroupRank,cycleToGroupIndex);

			for (int group=0;group<numberOfRingGroups;group++) {
				// listP receives the indices of the cycles in the current group.
				final int[] listP=new int[cycles.size()];
				int numberOfCyclesInGroup=cycles.countCyclesInCurrentGroup(group,listP,
												cycleToGroupIndex,cycleCt.getRanks(),ct.getRanks());

				BitSet fusedRingSegments=new BitSet(numberOfCyclesInGroup);
				// Add each placed ring atom to 'alreadyAssignedBS'.
				BitSet alreadyAssignedBS=new BitSet(numberOfNodes);

				int flatRingComponent[]=cycles.getFlatRingComponent(numberOfCyclesInGroup,listP,ct);
				if (flatRingComponent!=null) {
					for (int i=0;i<flatRingComponent.length;i++) {
						alreadyAssignedBS.set(flatRingComponent[i]);
					}
					// Five atoms are laid out as a center plus four arms at 1.1 along the axes.
					// Each arm's angle points outward from the center, and the center gets angle
					// 0.
					atomPositions.set(flatRingComponent[0],0,0,0);
					atomPositions.set(flatRingComponent[1],1.1,0,0);
					atomPositions.set(flatRingComponent[2],0,1.1,ANGLE_90);
					atomPositions.set(flatRingComponent[3],-1.1,0,Math.PI);
					atomPositions.set(flatRingComponent[4],0,-1.1,-ANGLE_90);
				}
				else {
					Cycle mcyc=cycles.getCycle(listP[cycles.indexOfMaxRank]);
					mcyc.assignToBS(alreadyAssignedBS);
					// Draw the highest ranked ring as a regular polygon.
					atomPositions.regularPolygon(Math.PI/2,new Point2D.Double(),BONDLEN,mcyc);
					fusedRingSegments.set(cycles.indexOfMaxRank);
				}

				/*
				  Fuse the remaining rings of the group, preferring the ring
				  with the most atoms already placed.
				*/
				for (int j=0;j<numberOfCyclesInGroup && fusedRingSegments.cardinality()!=numberOfCyclesInGroup;j++) {
					int assignedCount=0;
					int posOfAssigned=0;
					Cycle nextCycle=null;
					for (int i=0;i<numberOfCyclesInGroup;i++) {
						if (!fusedRingSegments.get(i)) {
							final Cycle cycle=cycles.getCycle(listP[i]);
							final int c=atomPositions.numberOfAssignedNodes(cycle);
							// The score packs two keys: placed-atom count times 100 plus ring
							// size, so more placed atoms wins and ring size breaks ties. This
							// holds while rings have fewer than 100 atoms; e.g. 2 placed atoms in
							// a 6-ring scores 206.
							if (assignedCount<c*100+cycle.size()) {
								assignedCount=c*100+cycle.size();
								nextCycle=cycle;
								posOfAssigned=i;
							}
						}
					}
					// Undo the packing to recover the placed-atom count, e.g. 206 - 6 = 200, then
					// 200 / 100 = 2.
					assignedCount-=nextCycle.size();
					assignedCount/=100;
					nextCycle.assignToBS(alreadyAssignedBS);
					atomPositions.fuseCycle(nextCycle,assignedCount,alreadyAssignedBS,cycleCt.getRanks(),
											ct.getRanks());
					fusedRingSegments.set(posOfAssigned);
				}
			}
			// Select the ring group with the highest rank.
			int maxRankGroup=0;
			int tmpRank=cycleToGroupRank[0];
			for (int i=1;i<numberOfRingGroups;i++) {
				if (cycleToGroupRank[i]>tmpRank) {
					maxRankGroup=i;
					tmpRank=cycleToGroupRank[i];
				}
			}

			// Its atoms are fixed; the rest is placed around them.
			for (int i=0;i<numberOfNodes;i++) {
				// Group ids are 1-based, so the 0-based group index is shifted by one.
				if (atomToGroupId[i]==maxRankGroup+1) { // Ring_group#  +1
					positionType[i]=AssignType.FIXED;
				}
			}
		} else {
			// Place the two maximum rank atoms first.
			prio_atom=atomPositions.positionTwoMaxRankAtoms(ct,positionType);
		}

		// Add positions for all branches of the atoms.
		computeBranchCoordinates(ct,cycles,atomPositions,atomToGroupId,positionType);
		atomPositions.modify(ct,prio_atom,cycleCt);
	}

	/*
	  Add the coordinates for branched atoms.
	*/
	private static final void computeBranchCoordinates(final ConnectionTable ct, final Cycles cycles,
													   final Atoms atomPositions, int[] atomToGroupId, AssignType[] positionType) {
		int numberOfFixed=0;
		int numberOfAtoms=ct.numberOfNodes();
		for (int i=0;i<numberOfAtoms;i++) {
			if (positionType[i]==AssignType.FIXED) numberOfFixed++;
		}
		// Size of the smallest ring each atom belongs to.
		final int[] cybm=new int[numberOfAtoms];
		// Non-ring atoms keep MAX_VALUE. getCandidateAngle uses this size only for ring atoms, so
		// it never divides by it.
		for (int i=0;i<numberOfAtoms;i++) cybm[i]=Integer.MAX_VALUE;

		if (cycles!=null) {
			for (int i=0;i<cycles.size();i++) {
				final Cycle c=cycles.getCycle(i);
				Iterator<Integer> cI=c.listIterator();
				while (cI.hasNext()) {
					final int val=(cI.next()).intValue();
					if (c.size()<cybm[val]) cybm[val]=c.size();
				}
			}
		}

		// numberOfFixed stores the number of assigned atoms.
		// End if all atoms have been assigned.
		for (int passes=0;(passes<numberOfAtoms)&&(numberOfFixed!=numberOfAtoms);passes++) {
			final Collection S=ct.collectAtomsWithCoordinates(positionType,numberOfAtoms,atomToGroupId);
			final Iterator mI=S.iterator();
			while (mI.hasNext()) {
				final int atom=((Integer)mI.next()).intValue();
				// Here atom is the atom the new branches are
				// connected to. Candidate list has the predicted positions.
				final Collection Adjs=ct.collectAdjacentAtoms(atom,positionType);
				final int adjSize=Adjs.size();
				// ap comes back sorted by ascending energy.
				double[] ap=getCandidateAngle(atom,atomPositions,adjSize,cybm[atom],atomToGroupId,positionType,ct);

				final Object[] L=Adjs.toArray();
				// Adjacent atoms are taken in reverse order.
				for (int i=0;i<adjSize;i++) {
				// Reversed order gives the last collected neighbour the lowest-energy angle.
				final int adj=((Integer)L[adjSize-1-i]).intValue();
				final double xpos=BONDLEN*Math.cos(ap[i])+atomPositions.getX(atom);
				final double ypos=BONDLEN*Math.sin(ap[i])+atomPositions.getY(atom);
				if (positionType[adj]!=AssignType.IN_BRANCH) {
					for (int n=0;n<numberOfAtoms;n++) {
						if (atomToGroupId[adj]==atomToGroupId[n]) {
							positionType[n]=AssignType.FIXED;
							numberOfFixed++;
						}
					}

					// Rotate and translate the whole group of adj
					// so that it attaches at the candidate position.
					atomPositions.rotate(atomToGroupId,adj,Math.PI+ap[i]-atomPositions.getAngle(adj));
					atomPositions.translate(atomToGroupId,adj,xpos,ypos);

					// The group is tried both as is and mirrored, and the lower-energy layout is
					// kept.
					double d1=atomPositions.energy(positionType);
					final Atoms a_tmp=atomPositions.dup();
					a_tmp.flip(atomToGroupId,atomToGroupId[adj]);
					// Same transform onto the flipped group.
					a_tmp.rotate(atomToGroupId,adj,Math.PI+ap[i]-atomPositions.getAngle(adj));
					a_tmp.translate(atomToGroupId,adj,xpos,ypos);

					double d2=a_tmp.energy(positionType);
					if (d2<d1) {
						for (int n=0;n<numberOfAtoms;n++) {
							atomPositions.set(n,a_tmp.getX(n),a_tmp.getY(n),a_tmp.getAngle(n));
						}
					}
				} else {
					// A single branch atom stores its bond direction as its angle, so its own
					// branches continue outward.
					atomPositions.set(adj,xpos,ypos,ap[i]);
					numberOfFixed++;
					positionType[adj]=AssignType.FIXED;
				}
				}

			}
		}

	}
	private static final double[] getCandidateAngle(final int pos, final Atoms atomPositions, final int adjSize,
													final int cyclesize, final int[] atomToGroupId, final AssignType[] atomType, final ConnectionTable ct)
	{

		final double angle=atomPositions.getAngle(pos);
		// Holds at most 5 candidates; larger counts only print a message.
		final double[] ap=new double[5];
		// Up to 5 candidate angles for 5 substituents.

		if (atomToGroupId[pos]!=0) {
			// Angles for substituents of ring atoms.
			final double theta=Math.PI/cyclesize;
			switch (adjSize) {
			case 0:
			case 1:
				ap[0]=angle;
				break;
			case 2:
				ap[0]=angle-theta;
				ap[1]=angle+theta;
				break;
			case 3:
				ap[0]=angle+ANGLE_36;
				ap[1]=angle-ANGLE_36;
				ap[2]=angle;
				break;
			case 4:
				// Four substituents on a ring atom sit at plus and minus 18 degrees and plus and
				// minus 54 degrees.
				ap[0]=angle-Math.PI/(4*2.5);
				ap[1]=angle+Math.PI/(4*2.5);
				ap[2]=angle-0.9424777960769379;
				ap[3]=angle+0.9424777960769379;
				break;
			default:
				System.err.println("Too many branches.");
			}
		}
		else {
			switch (adjSize) {
			case 0:
			case 1:
				// Straight continuation for oxygen and straight branches.
				if (ct.getAtom(pos).equals("O") || ct.isStraightBranch(pos)) {
					ap[0]=angle;
				} else {
					ap[0]=angle+ANGLE_60;
					ap[1]=angle-ANGLE_60;
				}
				break;
			case 2:
				ap[0]=angle+ANGLE_60;
				ap[1]=angle-ANGLE_60;
				break;
			case 3:
				ap[0]=angle+ANGLE_90;
				ap[1]=angle;
				ap[2]=angle-ANGLE_90;
				break;
			case 4:
				// Plus and minus 36 and plus and minus 108 degrees: four directions spaced 72
				// degrees apart.
				ap[0]=angle+ANGLE_36;
				ap[1]=angle-ANGLE_36;
				ap[2]=angle+1.8849555921538759;
				ap[3]=angle-1.8849555921538759;
				break;
			case 5:
				// Five substituents: 0, plus and minus 60, and plus and minus 120 degrees.
				ap[0]=angle-ANGLE_60;
				ap[1]=angle+ANGLE_60;
				ap[2]=angle;
				ap[3]=angle+ANGLE_60*2;
				ap[4]=angle-ANGLE_60*2;
				break;
			default:
				System.err.println("Too many branches.");
			}
		}
		final double[] xp=new double[5];
		final double[] yp=new double[5];
		final double[] d=new double[5];

		// Sort the candidate angles by the energy of the resulting position.
		for (int i=0;i<Math.max(adjSize,2);i++) {
			xp[i]=BONDLEN*Math.cos(ap[i])+atomPositions.getX(pos);
			yp[i]=BONDLEN*Math.sin(ap[i])+atomPositions.getY(pos);

			d[i]=atomPositions.energy(xp[i],yp[i],atomType);
			for (int j=i-1;j>=0;j--) {
				if (d[j]>d[j+1]) {
					double dd=d[j];
					d[j]=d[j+1];
					d[j+1]=dd;
					dd=ap[j];
					ap[j]=ap[j+1];
					ap[j+1]=dd;
				}
			}
		}
		return ap;
	}
	public final static void adjustFragments(final MOLformat molF, final ConnectionTable ct, final BitSet positionsToAdjust) {
		Cycles cycles;
		final ConnectionTable cycleCt=ct.dup();
		cycles=cycleCt.trimToReducedCycles();

		final int numberOfNodes=molF.numberOfNodes;
		int[] atomToGroupId=new int[numberOfNodes];
		AssignType[] positionType=new AssignType[numberOfNodes+1];
		for (int i=0;i<numberOfNodes+1;i++) {
			positionType[i]=AssignType.NOP;
		}
		int[] cycleToGroupRank=new int[cycles.size()];
		int[] cycleToGroupId=new int[cycles.size()];

		ct.computeTopologicalRank(RANK_ITERATION);
		// Build ring group information table
		if (cycles!=null) {
			cycleCt.computeTopologicalRank(RANK_ITERATION);
			setupCycleInformation(cycleCt,cycles,atomToGroupId,cycleToGroupRank,cycleToGroupId);
		}

		final Atoms atomPositions=new Atoms(numberOfNodes);

		for (int i=0;i<numberOfNodes;i++) {
			atomPositions.setX(i,molF.tx[i]);
			atomPositions.setY(i,molF.ty[i]);
			// Atoms outside positionsToAdjust stay FIXED, and only the atoms in the set are
			// written back at the end.
			if (!positionsToAdjust.get(i)) positionType[i]=AssignType.FIXED;
		}

		final Stack<Integer> S=new Stack<Integer>();
		final boolean visited[]=new boolean[molF.numberOfNodes];
		// Ring atoms get angles pointing away from their ring center.
		for (int i=0;i<cycles.size();i++) {
			final Cycle c=cycles.get(i);
			float cx=0;
			float cy=0;
			for (int j=0;j<c.size();j++) {
				final int p=c.get(j);
				S.push(p);
				visited[p]=true;
				cx+=atomPositions.getX(p);
				cy+=atomPositions.getY(p);
			}
			cx/=c.size();
			cy/=c.size();

			for (int j=0;j<c.size();j++) {
				final int p=c.get(j);
				final double phi=Math.atan2(atomPositions.getY(p)-cy,atomPositions.getX(p)-cx);
				// An angle of 0 counts as unset. An atom shared by two rings gets the mean of both
				// outward directions, taken on the circle so that 170 and -170 degrees give 180.
				if (atomPositions.getAngle(p)==0) {
					atomPositions.setAngle(p,phi);
				} else {
					atomPositions.setAngle(p,Math.atan2(Math.sin(atomPositions.getAngle(p))+Math.sin(phi),Math.cos(atomPositions.getAngle(p))+Math.cos(phi)));
				}
			}
		}
		// Walks out from the ring atoms, giving each unvisited neighbour the direction of the bond
		// that reaches it.
		while (S.empty()==false) {
			final int p=(S.pop());
			visited[p]=true;
			final int[] adjs=ct.getAdjs(p);
			for (int i=0;i<adjs.length;i++) {
				if (visited[adjs[i]]==true) continue;
				final int adj=adjs[i];
				// Angle of the bond from p to adj.
				final double phi=Math.atan2(atomPositions.getY(adj)-atomPositions.getY(p),atomPositions.getX(adj)-atomPositions.getX(p));
				atomPositions.setAngle(adj,phi);
				S.push(adj);
			}
		}

		// For branched atoms, not including rings.
		computeBranchCoordinates(ct,cycles,atomPositions,atomToGroupId,positionType);

		atomPositions.modify(ct,-1,cycleCt);

		// Change atom positions for output after constraint handling.
		for (int i=0;i<numberOfNodes;i++) {
			if (positionsToAdjust.get(i)) {
				molF.tx[i]=(float)atomPositions.getX(i);
				molF.ty[i]=(float)atomPositions.getY(i);
			}
		}
	}
}
