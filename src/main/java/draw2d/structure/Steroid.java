package draw2d.structure;

import draw2d.ConnectionTable;
import draw2d.Cycle;
import draw2d.Cycles;
import draw2d.MOLformat;

import java.awt.Color;
import java.util.BitSet;
import java.util.Vector;

public class Steroid extends Backbone {

  
  @Override
  public Vector<int[]> findCores(MOLformat molF, Cycles cycles, ConnectionTable trimCt){
    // Each call replaces earlier results, so the list holds at most one core.
    cores.clear();    
    int[] core = getOneCore(molF, cycles, trimCt);
    if(core != null){
      cores.add(core);
    }
    return cores;
  }
 
  
  
  /**
   * Finds a steroid ring system from node degrees in ct; returns null when the rings or degrees do
   * not match.
   */
  protected int[] getOneCore(MOLformat molF, Cycles cycles, ConnectionTable ct){
    int numberOfNodes = molF.numberOfNodes;
    int totalDeg = 0;
    for(int i=0; i< numberOfNodes; i++){
      totalDeg += ct.getDegree(i);
    }  
    // accept only 3, 4 or 5 rings with the matching total degree
    if(!(cycles.size() == 3 && totalDeg == 38
    || cycles.size() == 4 && totalDeg == 40
    || cycles.size() == 5 && totalDeg == 48))
      return null;
    // sort the rings by the sum of their node degrees:
    // [0] terminal 6-ring, [1]-[3] inner 6-rings, [4] the 5-ring
    BitSet deg3BS = new BitSet(numberOfNodes);
    Cycle[] cycList = new Cycle[5];
    // A fused ring's degree sum counts its shared atoms, for example 3+3+2+2+2 = 12 for the
    // 5-ring, 3+3+2+2+2+2 = 14 for the terminal 6-ring and 3+3+3+3+2+2 = 16 for an inner 6-ring.
    for(Cycle c: cycles){
      int deg = 0;
      for(int pos: c){
        int d = ct.getDegree(pos);
        deg += d;
        if(d==3){
          deg3BS.set(pos);
        }
      }
      if(deg==12)
        cycList[4] = c;
      else if(deg==14)
        cycList[0] = c;
      else if(deg==16){
        // Inner 6-rings fill slots 1 to 3 in the order the cycles are iterated; any later one
        // lands in slot 3 again.
        if(cycList[1] == null)
          cycList[1] = c;
        else if(cycList[2] == null)
          cycList[2] = c;
        else
          cycList[3] = c;
      }
      else
        return null;    // no steroid ring system
    }
    // check cycList
    for(int i=0; i<cycList.length; i++){
      // Slot 3 may stay empty; the other four are required.
      if(i==3) continue;
      if(cycList[i] == null){
        return null;
      }  
    } 
    // now cycList[0-2] belongs to the backbone
    // [3] is the fourth 6-ring or null
    // [4] is the 5 ring
    // if there is a fourth 6-ring, a hopanoid is constructed
    if(cycList[3] == null){
      return findSteroid(molF, cycList);
    }
    else{
      return findHopanoid(molF, cycList);
    }  
  }
  
  
  
  private int[] findHopanoid(MOLformat molF, Cycle[] cycList){
    int numberOfNodes = molF.numberOfNodes;
    BitSet[] commonBS = new BitSet[4];
    // first order cycList[0-3]
    for(int i=0; i<4; i++){
      BitSet bs = cycList[i].makeBitSet(numberOfNodes);
      for(int j=i+1; j< 5; j++){
        if(i<3 && j==4){
          return null;
        }
        BitSet BS_j = cycList[j].makeBitSet(numberOfNodes);
        BS_j.and(bs);
        if(BS_j.cardinality() == 2){
          commonBS[i] = BS_j;
          if(j!=i+1){
            Cycle tmp = cycList[i+1];
            cycList[i+1]=cycList[j];
            cycList[j]=tmp;
          }
          break;
        }  
      }
    }
    // now cycList[0-3] are ordered
    BitSet BS_AB = commonBS[0];
    BitSet BS_BC = commonBS[1];
    BitSet BS_CD = commonBS[2];
    BitSet BS_D5 = commonBS[3];
    int pos10 = -1;
    int pos9 = -1;
    int pos8 = -1;
    int pos14 = -1;    
    for(int i=0; i< molF.numberOfEdges; i++){
      // backbone nodes
      int src = molF.bondBlock[i][0]-1;
      int tgt = molF.bondBlock[i][1]-1;
      if(BS_AB.get(src) && BS_BC.get(tgt)
      || BS_BC.get(src) && BS_AB.get(tgt)){
        // nothing here
      }
    }
    return null;    
  }
  
  
  
  
  
  
  
  private int[] findSteroid(MOLformat molF, Cycle[] cycList){
    Cycle ringA = cycList[0];
    Cycle ringB = cycList[1];
    Cycle ringC = cycList[2];
    Cycle ringD = cycList[4];
    // now for a steroid no fourth 6-ring
    int numberOfNodes = molF.numberOfNodes;
    // interchange ringB and C if necessary;
    BitSet BS_C = ringC.makeBitSet(numberOfNodes);
    // If ring C shares a bond with ring A, it is really ring B, so the two are swapped.
    BS_C.and(ringA.makeBitSet(numberOfNodes));
    if(BS_C.cardinality() == 2){
      Cycle tmp = ringB;
      ringB = ringC;
      ringC = tmp;
    }
    // next line between ringA and B
    BitSet BS_AB = ringA.makeBitSet(numberOfNodes);
    BS_AB.and(ringB.makeBitSet(numberOfNodes));
    if(BS_AB.cardinality() != 2){
      return null;
    }
    // next between Band C
    BitSet BS_BC = ringB.makeBitSet(numberOfNodes);
    BS_BC.and(ringC.makeBitSet(numberOfNodes));
    if(BS_BC.cardinality() != 2){
      return null;
    }
    // next between ringC and ringD
    BitSet BS_5 = ringD.makeBitSet(numberOfNodes);
    BitSet BS_C5 = ringC.makeBitSet(numberOfNodes);
    BS_C5.and(BS_5);
    if(BS_C5.cardinality() != 2){
      return null;
    }
    int pos10 = -1;
    int pos9 = -1;
    int pos8 = -1;
    int pos14 = -1;
    for(int i=0; i< molF.numberOfEdges; i++){
      // backbone nodes
      int src = molF.bondBlock[i][0]-1;
      int tgt = molF.bondBlock[i][1]-1;
      // A bond from an A/B fusion atom to a B/C fusion atom defines pos10 and pos9.
      if(BS_AB.get(src) && BS_BC.get(tgt)
      || BS_BC.get(src) && BS_AB.get(tgt)){
        if(BS_AB.get(src)){
          pos10 = src;
          pos9 = tgt;
        }  
        else{
          pos9 = src;
          pos10 = tgt;
        }  
      }
      else if(BS_C5.get(src) && BS_BC.get(tgt)
           || BS_BC.get(src) && BS_C5.get(tgt)){
        if(BS_C5.get(src)){
          pos8 = tgt;
          pos14 = src;
        }
        else{
          pos14 = tgt;
          pos8 = src;
        }    
      }
    }
    // Without both linking bonds the rings are not fused in a steroid pattern.
    if(pos9 == -1 || pos8 == -1){
      return null;
    }
    // get the other node shared by ringA and ringB
    int pos5 = BS_AB.nextSetBit(pos10+1);
    if(pos5 == -1){
      pos5 = BS_AB.nextSetBit(0);
    }
    // now rotate ringA to have pos10 first
    while((int)ringA.get(0) != pos10){
      ringA.rotate();
    }
    if((int)ringA.get(1) != pos5){
      ringA.rotate();
    }
    else{
      ringA.invert();
    }
    // now rotate ringB such that pos5 is first
    while((int)ringB.get(0) != pos5){
      ringB.rotate();
    }
    // check position 1
    if((int)ringB.get(1) == pos10){
      ringB.rotate();
      ringB.invert();
    }
    // now ringC order: pos8, pos9, sec. mets.
    while((int)ringC.get(0) != pos8){
      ringC.rotate();
    }
    if((int)ringC.get(1) != pos9){
      ringC.rotate();
      ringC.invert();
    }
    // now get the other pos13
    int pos13 = BS_C5.nextSetBit(pos14+1);
    if(pos13 == -1){
      pos13 = BS_C5.nextSetBit(0);
    }
    // now ringD order: pos13, pos14, secondary methyls
    while((int)ringD.get(0) != pos13){
      ringD.rotate();
    }
    if((int)ringD.get(1) != pos14){
      ringD.rotate();
      ringD.invert();
    }
    // now create the core array
    int[] core = new int[20];
    for(int i=17; i<20; i++){
      core[i]=-1;
    }
    for(int i=0; i< 5; i++){
      core[i]=(int)ringA.get(i);
    }
    // fill the rest again and consider the common nodes once
    for(int i=0; i<6; i++){
      core[i+4] = (int)ringB.get(i);
    }
    core[10]=(int)ringC.get(2);
    core[11]=(int)ringC.get(3);
    for(int i=0; i< 5; i++){
      core[12+i]=(int)ringD.get(i);
    }
    return core;
  }
  
  
  
  @Override
  public void setColor(Color[] nodeColor, ConnectionTable ct){
    for(int k=0; k<cores.size(); k++){
      int[] core = cores.get(k);
      for(int i=0;i<core.length;i++){
        System.out.print(core[i]+" ");
      }
      System.out.println();
      for(int i=0; i<20; i++){
        if(core[i] != -1){
          nodeColor[core[i]] = SteroidColor;
        }
      } 
    }
  }
  
  
  @Override
  public boolean rotate(MOLformat molF){
    if(cores.size()==0){
      return false;
    }  
    int[] core = cores.get(0);   
    // Orients the drawing with core atoms 4, 9 and 2 as reference points.
    return rotateSouthNorthWestDirection(molF, core[4], core[9], core[2]);
  }
  
}
