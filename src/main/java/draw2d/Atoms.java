package draw2d;

import java.awt.geom.Point2D;
import java.util.BitSet;
import java.util.Iterator;

//..o..o..  非平面
//...o....  repulsive force
//.o..o...  平面上に等距離に落ちつく

/**
 * Atoms は，分子構造の中の原子の座標を格納するクラスである．
 */
public class Atoms {

  static final double a240 = (Math.PI * 4.0 / 3.0);  //240度
  static final double a210 = (Math.PI * 7.0 / 6.0);  //210度
  static final double a150 = (Math.PI * 5.0 / 6.0);  //150度 (2.618)
  static final double a90  = (Math.PI / 2.0);         //90度
  static final double a60  = (Math.PI / 3.0);         //60度
  static final double a30  = (Math.PI / 6.0);         //30度
  static final double a36  = (Math.PI / 5.0);         //36度
  static final double a25  = (Math.PI / 7.2);         //25度

  static final double BONDLEN = 1.0;
  /**
   * Compared against squared distances, so a pair counts as too close below about 0.447 (sqrt
   * 0.2), not 0.2.
   */
  static final double MIN_DIST = (BONDLEN/5.0);
  /**
   * Marker for an atom that has not been placed yet; numberOfAssignedNodes and fuseCycle compare
   * x[p] against it, so unplaced atoms must have x set to this value.
   */
  static final int NOASSIGN = Integer.MIN_VALUE;

  /**
   * 原子数
   */
  int atomCount;

  private double[] x, y;
  private double[] angles;

  /**
   * Atomsのコンストラクタ
   * @param atomcount 原子数
   */
  Atoms( int atomcount ){
    atomCount = atomcount;
    // x and y get one slot more than atomCount, while angles gets exactly atomCount; dup copies
    // only indices below atomCount.
    x = new double[atomcount+1];
    y = new double[atomcount+1];
    angles = new double[atomcount];
  }

  private boolean approxZero( double v /* value */ ){
    if( v < 0.0001 && v > -.0001 ) return true;
    else return false;
  }

  /**
   * x座標の読み出し
   * @param index 原子の番号
   */
  public double getX( int index ) { return x[index]; }
  /**
   * y座標の読み出し
   * @param index 原子の番号
   */
  public double getY( int index ) { return y[index]; }
  /**
   * 座標値の読み出し
   * @param index 原子の番号
   * @return 点の座標値
   */
  protected Point2D.Double getPoint( int index ) { return new Point2D.Double(x[index],y[index]); }
  /**
   * 方向角の読み出し
   * @param index 原子の番号
   * @return 原子座標の方向角
   */
  protected double getAngle( int index ) { return angles[index];}
  /**
   * x座標の設定
   * @param index 原子の番号
   * @param d x座標
   */
  protected void setX( int index, double d ) { x[index] = d; }
  /**
   * y座標の設定
   * @param index 原子の番号
   * @param d y座標
   */
  protected void setY( int index, double d ) { y[index] = d; }
  /**
   * 方向角の設定
   * @param index 原子の番号
   * @param d 方向角
   */
  protected void setAngle( int index, double d ) { angles[index] = d; }

  /**
   * 原子座標の設定
   * @param index 原子の番号
   * @param x x座標
   * @param y y座標
   * @param angle 方向角
   */
  protected void set( int index, double x, double y, double angle ){
    this.x[index] = x;
    this.y[index] = y;
    this.angles[index] = angle;
  }

  /**
   * Atomsのクローンを作る
   * @return Atomsのクローン
   */
  protected Atoms dup(){
    Atoms atoms = new Atoms( atomCount );
    for( int i = 0; i < atomCount; i++ ){
        atoms.x[i] = this.x[i];
        atoms.y[i] = this.y[i];
        atoms.angles[i] = this.angles[i];
    }
    return atoms;
  }

  /**
   * 原子の方向角を指定した原子座標の方向に設定
   * @param at1 方向角を変える原子
   * @param at2 ターゲットの原子座標
   */
  protected void setTheta( int at1, int at2 ){
    angles[at1] = Math.atan2(y[at2]-y[at1],x[at2]-x[at1]);
  }

  /**
   * Atoms のグループを回転する.
   * @param groupFlag グループに属するかどうかをBooleanで指定するBitSet
   * @param atom 回転の基準になる原子
   * @param theta 回転角
   */
  protected void rotate( BitSet groupFlag, int atom, double theta ){
    // BitSet.size() is the allocated bit capacity, not atomCount; the int[] overload reads indices
    // below atomCount, so the set must be at least that large.
    int[] array = new int[groupFlag.size()];
    for( int i = 0; i < groupFlag.size(); i++ ){
      array[i] = groupFlag.get( i ) ? 1 : 0;
    }
    rotate( array, atom, theta );
  }
  /**
   * Atoms のグループを回転する.
   * @param groupFlag グループに属するかどうかの判定に使う配列
   * @param atom 回転の基準になる原子
   * @param theta 回転角（反時計回りを正とする)
   */
  protected void rotate( int[] groupFlag, int atom, double theta ){
    // The base atom only turns; the loop skips it, so its position is the fixed centre. Every atom
    // whose flag equals the base atom's flag moves, whether that flag is 0 or 1.
    angles[atom] += theta;
    for( int i = 0; i < atomCount; i++ ){
      if( groupFlag[i] != groupFlag[atom] || atom == i ) continue;
      //不動点の座標を新しい座標にまずセットする．
      double xcenter, ycenter;
        // A point one bond length along the atom's direction is rotated together with the atom,
        // and the new angle is read back from it, so the direction also turns by theta.
        xcenter = x[i]+BONDLEN*Math.cos(1.0*angles[i]);
        ycenter = y[i]+BONDLEN*Math.sin(1.0*angles[i]);
      //原点atomから見てxcenter,ycenterの方角を求める．
      //atomの角度をすでに求めているのでそれを使う．
      double phi;
        double dx = xcenter-x[atom];
        double dy = ycenter-y[atom];
        // atan2 of a near-zero vector is avoided; the radius is then about zero, so the point
        // stays at the centre whatever phi is.
        if( approxZero(dx) && approxZero(dy) ) phi = 0.0;
        else  phi = Math.atan2(dy,dx) + theta;

        //角度から回転後の座標を求める．位置，角度設定
        double radius = Math.sqrt(dy*dy+dx*dx);
        xcenter = x[atom]+radius * Math.cos(phi);
        ycenter = y[atom]+radius * Math.sin(phi);

        dx = x[i]-x[atom];
        dy = y[i]-y[atom];
        phi = Math.atan2(dy,dx) + theta;
        //角度から回転後の座標を求める．位置，角度設定
        radius = Math.sqrt(dy*dy+dx*dx);
        x[i] = x[atom]+radius * Math.cos(phi);
        y[i] = y[atom]+radius * Math.sin(phi);
        //原点atomとxcenter,ycenterの方角を求める．
        //すなわちi の角度．
        angles[i] = Math.atan2(ycenter-y[i],xcenter-x[i]);
    }
  }

  /**
   * Atoms のグループを平行移動する.
   * @param groupFlag グループに属するかどうかをBooleanで指定するBitSet
   * @param atom 移動の基準になる原子
   * @param x1 移動後のx座標
   * @param y1 移動後のy座標
   */
  protected void translate( BitSet groupFlag, int atom, double x1, double y1 ){
    int[] array = new int[groupFlag.size()];
    for( int i = 0; i < groupFlag.size(); i++ ){
      array[i] = groupFlag.get( i ) ? 1 : 0;
    }
    translate( array, atom, x1, y1 );
  }
  /**
   * Atomsのグループを平行移動する.
   * @param groupFlag group attribute
   * @param atom translation center
   * @param x1 x (destination)
   * @param y1 y (destination)
   */
  protected void translate( int[] groupFlag, int atom, double x1, double y1 ){
    // The offset is taken once before the loop; the base atom is in its own group, so it ends
    // exactly at (x1, y1). Angles are left unchanged.
    double xs = x1 - x[atom], ys = y1-y[atom];
    for( int i = 0; i < atomCount; i++ ){
      // this operation is atom position only
      if( groupFlag[i] == groupFlag[atom] ){
        x[i] += xs;
        y[i] += ys;
      }
    }
  }

  /**
   * 指定したグループを x 軸に対して鏡像とする.
   * @param groupFlag システム全体のグループ属性
   * @param groupId 指定したグループ番号
   */
  protected void flip( int[] groupFlag, int groupId ){
    for( int i = 0; i < atomCount; i++ ){
      if( groupFlag[i] != groupId ) continue;
      //不動点の座標を新しい座標にまずセットする．
      double xcenter, ycenter;
        // The direction point is mirrored with the atom, which turns each angle into its negative.
        xcenter = x[i]+BONDLEN*Math.cos(1.0*angles[i]);
        ycenter = y[i]+BONDLEN*Math.sin(1.0*angles[i]);

      //鏡像後の座標を求める．位置，角度設定
      y[i] *= -1.0;
      ycenter *= -1.0;
      //原点atomとxcenter,ycenterの方角を求める．
      //すなわちi の角度．
      angles[i] = Math.atan2(ycenter-y[i],xcenter-x[i]);
    }
  }

  /**
   * Atoms のグループを基準原子の周りに指定した方向に折り曲げる.
   * @param groupFlag ビットでマークされたグループ原子
   * @param atom 原子の基準
   * @param dir 折り曲がる方向
   * @return 折り曲がった後の Atoms の参照
   */
  protected Atoms bend( BitSet groupFlag, int atom, double dir ){
    // Each dir step is 25 degrees; modify passes 1 to 14, covering 25 to 350 degrees.
    double ang = a25*dir * 1.0;
    // Returns a new Atoms; atoms outside the group are copied unchanged, and no angles are copied.
    Atoms t = new Atoms( atomCount );
    for( int i = 0; i < atomCount; i++ ){
      if( groupFlag.get( i ) == false ){
        t.setX( i, x[i] );
        t.setY( i, y[i] );
        continue;
      }
      double dy = y[i]-y[atom];
      double dx = x[i]-x[atom];
      // Any atom whose offsets are both below 0.0001, negative ones included, is shifted by 0.0001
      // on both axes before rotating.
      if( dx < 0.0001 && dy < 0.0001 ){
        dx += 0.0001;
        dy += 0.0001;
      }
      double r = Math.sqrt( dy*dy+dx*dx );
      double phi = Math.atan2( dy,dx ) + ang;
      t.setX( i, x[atom]+r*Math.cos(phi ) );
      t.setY( i, y[atom]+r*Math.sin(phi ) );
    }
    return t;
  }

  /**
   * 点電荷モデルにより分子構造から定められたポテンシャルエネルギーを計算する.
   * @return ポテンシャルエネルギー
   */
  protected double energy(){
    double energy = 0.0;
    for( int i = 0; i < atomCount-1; i++ ){
      for( int j = i+1; j < atomCount; j++ ){
        double dd = getPoint(i).distance(getPoint(j));
        dd *= dd;
        // The squared distance is capped at 10 and floored at 0.0001, so each pair adds between
        // 0.1 and 10000. Example: distance 1 adds 1.0, distance 4 (squared 16) adds 0.1.
        if( dd > 10.0 ) dd = 10;    // 1.0/10 ==> 0.1
        if( dd <  0.0001 ) dd = 0.0001;
        energy += (1.0/dd);
      }
    }
    return energy;
  }

  /**
   * 原子グループを指定して，点電荷モデルによるポテンシャルエネルギーを計算する.
   * @param groupFlag group bit set
   * @return ポテンシャルエネルギー
   */   
  protected double energy( BitSet groupFlag ){
    double energy = 0.0;
    for( int i = 0; i < atomCount-1; i++ ){
      if( !groupFlag.get( i ) ) continue;
      for( int j = i+1; j < atomCount; j++ ){
        if( !groupFlag.get( j ) ) continue;
        double dd = getPoint(i).distance( getPoint(j) );
        dd *= dd;
        // The cap here is 200, so each pair adds at least 0.005.
        if( dd > 200.0 ) dd = 200;    // 1.0/200.0 ==> 0.005
        if( dd <  0.0001 ) dd = 0.0001;
        energy += (1.0/dd);
      }
    }
    return energy;
  }

  /**
   * 指定した点と配置の確定した原子との間のポテンシャルエネルギーを計算する.
   * @param xp 点の x 座標
   * @param yp 点の y 座標
   * @param atomType 原子の型
   * @return ポテンシャルエネルギー
   */
  protected double energy( double xp, double yp, ConnectionTable.AssignType[] atomType ){
    double dd = 0.0;
    for( int k = 0; k < atomCount; k++ ){
      if( atomType[k] != ConnectionTable.AssignType.FIXED         ) continue;
      // Each axis is clamped to 10 before squaring, so the term per fixed atom is at least 1/200.
      double dx = Math.min(Math.abs(xp-getX(k)), 10.0 );
      double dy = Math.min(Math.abs(yp-getY(k)), 10.0 );
      double dt = (dx*dx+dy*dy);
      if( dt < 0.0001 ) dt = 0.0001;
      dd += 1.0/dt;
    }
    return dd;
  }

  /**
   * ポテンシャルエネルギーを計算する. ただし，配置の確定した原子の間のみに適用される
   * @param atomType 原子の各原子の型
   * @return ポテンシャルエネルギー
   */
  protected double energy( ConnectionTable.AssignType[] atomType ){
    double energy = 0.0;
    for( int i = 0; i < atomCount-1; i++ ){
      if( atomType[i] != ConnectionTable.AssignType.FIXED ) continue;
      for( int j = i+1; j < atomCount; j++ ){
        if( atomType[j] != ConnectionTable.AssignType.FIXED ) continue;
        double dx = Math.min(Math.abs(x[i]-x[j]), 10.0 );
        double dy = Math.min(Math.abs(y[i]-y[j]), 10.0 );
        double dd = dx*dx+dy*dy;
        if( dd < 0.0001 ) dd = 0.0001;
        energy += (1.0/dd);
      }
    } 
    return energy;
  }

  /**
   * 原子があまりに近づいた場合に近さを解消するためにグループを拡大する
   * @param groupFlag グループを参照するBitSet
   * @param at1 グループの基準になる原子
   * @param at2 配置ターゲットの原子
   * @return 新しい Atoms の参照
   */
  protected Atoms stretch( BitSet groupFlag, int at1, int at2 ){
    double angle = Math.atan2( y[at2]-y[at1], x[at2]-x[at1] );
    // The whole group moves 1.2 bond lengths in the direction from at1 to at2; angles are not
    // copied.
    double dx = Math.cos(angle) * BONDLEN * 1.2;
    double dy = Math.sin(angle) * BONDLEN * 1.2;
    Atoms t = new Atoms( atomCount );
    for( int i = 0; i < atomCount; i++ ){
      if( groupFlag.get(i) == false ){
        t.setX(i,x[i]);
        t.setY(i,y[i]);
        continue;
      }
      t.setX(i,x[i]+dx );
      t.setY(i,y[i]+dy );
    }
    return t;
  }

  /**
   * 正多角形環を配置する.
   * @param phi 角度のオフセット
   * @param P 原点の座標
   * @param bondlen 正多角形の辺の長さ
   * @param cycle 正多角形を構成する環
   */
  protected void regularPolygon( double phi, Point2D.Double P, double bondlen, Cycle cycle )
  {
    int size = cycle.size();
    double theta = 2*Math.PI/size;
    // Circumradius R = L / (2 sin(pi/n)); a hexagon with side 1 gives R = 1. The centre lies R
    // along phi from P, so the first atom (lambda = phi + pi) lands on P.
    double radius = bondlen/(2*Math.sin(theta/2));
    double xcenter = P.getX()+ radius*Math.cos(phi);
    double ycenter = P.getY()+ radius*Math.sin(phi);

    double lambda = phi + Math.PI;
    Object[] vArray = cycle.toArray();
    for( int i = 0; i < size; i++ ){
      //atom point
      set((Integer)vArray[i],
           xcenter+radius*Math.cos(lambda),
           ycenter+radius*Math.sin(lambda),lambda);
      // Atoms go round clockwise, and each angle points outward from the centre.
      lambda -= theta;
    }
  }

  /**
   * 正多角形を、原子 P1 の座標（角度は ca + alpha/2) 、原子 P2 の座標（ca + alpha/2-Math.PI) に拡大する
   * @param P1 原点の座標
   * @param P2 目標の座標
   * @param edgeNum 正多角形の配置された辺
   * @param cycle 対象の環
   */
  protected void fusePolygon( Point2D.Double P1, Point2D.Double P2, int edgeNum, Cycle cycle )
  {
    double alpha = 2*Math.PI/(cycle.size());
    // P1 and P2 are edgeNum edges apart, so their chord is 2R sin(edgeNum*alpha/2). Example:
    // hexagon, edgeNum 1, distance 1 gives R = 1.
    double radius = P1.distance(P2)/(2*Math.sin(alpha*edgeNum/2));

    double atan = Math.atan2(P2.y-P1.y, P2.x-P1.x); //原点からターゲットが向いている方角．
    double cangle = atan + ((alpha*edgeNum-Math.PI)/2.0);
    double xcenter = P1.x+ radius*Math.cos(cangle);
    double ycenter = P1.y+ radius*Math.sin(cangle);
    double angle = atan - ((alpha*edgeNum-Math.PI)/2.0);
    // Only ring positions after edgeNum get coordinates; positions 0 to edgeNum keep theirs.
    for( int i = edgeNum+1; i < cycle.size(); i++ )
    {
      int p = cycle.get(i).intValue();
      angle -= alpha;
      set(p,(xcenter+radius*Math.cos(angle)),
             (ycenter+radius*Math.sin(angle)),angle);
    }
    int p1 = cycle.get(0).intValue();
    int p2 = cycle.get(edgeNum).intValue();
    // Only the two end atoms get new angles, pointing away from each other along the P1-P2 line.
    setAngle(p2,atan);
    setAngle(p1,atan+Math.PI);
  }

  /**
   * 十分な距離にない原子の組み合わせの数をカウントする．
   * @return 十分に離れていない原子対の数．
   */
  private int numberOfCloseAtoms(){
    int ret = 0;
    for( int i = 0; i < atomCount-1; i++ ){
      for( int j = i+1; j < atomCount; j++ ){
        double dx = x[i]-x[j], dy = y[i]-y[j];
        double dd = dx*dx+dy*dy;
        if( dd <= MIN_DIST ){ ret++; }
      }
    }
    return ret;
  }

  /**
   * 原子間が近い場合に分岐鎖を回転させて近さを解消する
   * @param ct 構造を表現する結合表
   * @param prio superpose の場合はスーパーポーズの方角を固定する原子番号
   * @param cycleCt 環構造の結合表
   * @return true 近さが解消された   false 解消されなかった
   */
  protected boolean modify( ConnectionTable ct, int prio, ConnectionTable cycleCt ){
    int[] srcs = new int[atomCount];
    int[] tgts = new int[atomCount];
    int nbbd = 0;
    // The baseline is never reset between edges, so each accepted bend must beat the lowest energy
    // found so far.
    double energy = energy();
    Atoms min = null;
    for( int i = 0; i < atomCount-1; i++ ){
      for( int j = i+1; j < atomCount; j++ ){
        double dx = x[i]-x[j], dy = y[i]-y[j];
        double dd = dx*dx+dy*dy;
        if( dd <= MIN_DIST ){
          // 最短路が含まれる環数が複数のとき、要注意か？
          Cycles cycles = new Cycles();
          ct.findPath( cycles, i, j );
          // Only the first path found is used.
          Object[] A = cycles.getCycle( 0 ).toArray();
          // 最短路上のエッジを選んで srcs, tgts に入れる
          for( int k = 0; k < A.length-1; k++ ){
            int src = ((Integer)A[k  ]).intValue();
            int tgt = ((Integer)A[k+1]).intValue();
            // 環要素は処理しない
            if( cycleCt.getDegree( src ) > 0 && cycleCt.getDegree( tgt ) > 0  ){
              if( prio == -1 ) prio = src;
              continue;
            }
            int h;
            for( h = 0; h < nbbd; h++ ){
              if( ( srcs[h] == src && tgts[h] == tgt ) ||
                    ( srcs[h] == tgt && tgts[h] == src ) ) break;
            }
            if( h == nbbd ) {
              if( cycleCt.getDegree( src ) > 0 ){
                // The ring-side atom is stored as the pivot.
                srcs[nbbd] = src; tgts[nbbd++] = tgt;
              } else {
                srcs[nbbd] = tgt; tgts[nbbd++] = src;
              }
            }
          }
          // Only the position which has possibility of node separation is searched.
          // Optimum position which has a minimum total energy is searched.
        }
      }
    }
    min = null;
    int src, tgt;
    for( int i = 0; i < nbbd; i++ ){
      src = srcs[i]; tgt = tgts[i];
      //動かす部分を TRUE にセットする．
      BitSet bm = ct.markBranchComponent( src, tgt );
      // 優先する原子が動かないように bit をフリップさせる
      if( prio >= 0 && bm.get( prio ) ){
        flipBitSet( bm );
        src = tgts[i]; tgt = srcs[i];
      }
      min = null;
      for( int k = 0; k < 14; k++ ){
        Atoms tmp = bend( bm, src, k+1 );
        double E = tmp.energy();
        if( E < energy ){
          min = tmp;
          energy = E;
        }
      }
      //新しいtは，atomsのインスタンス変数へコピーする．
      if( min != null )  {
        for( int k = 0; k < atomCount; k++ ){
          if( bm.get( k ) ) set( k, min.getX(k), min.getY(k), min.getAngle(k));
        }
        // Returns as soon as no close pair remains; otherwise the accepted change is kept and the
        // next edge is tried.
        if( numberOfCloseAtoms() == 0 ) return true;
      }
    }
    return false;
  }

  /**
   * BitSet の各ビットをフリップする
   * @param bs bit set
   */
  private void flipBitSet( BitSet bs ){
    for( int i = 0; i < bs.size(); i++ ){
      if( bs.get( i ) ) bs.clear( i );
      else bs.set( i );
    }
  }

  /**
   * 系内で最も大きな ランクを持つ2 原子を配置する．
   * @param ct 対象の結合表
   * @param positionType position flag for ringTree
   * @return the most rank atom number
   */
  protected int positionTwoMaxRankAtoms( ConnectionTable ct, ConnectionTable.AssignType[] positionType ){
    int maxRankAtom = 0;
    int[] ctRank = ct.getRanks();
    // On equal rank the lower index wins. The chosen atom must have at least one neighbour, since
    // adjs[0] is read.
    for( int i = 1; i < ct.numberOfNodes(); i++ ) {
      if( ctRank[i] > ctRank[maxRankAtom]) maxRankAtom = i;
    }
    int[] adjs = ct.getAdjs( maxRankAtom );
    int nextRankAtom = adjs[0];
    for( int i = 1; i < ct.getDegree( maxRankAtom ); i++ ) {
      if( ctRank[adjs[i]] > ctRank[nextRankAtom]) nextRankAtom = adjs[i];
    }
    //x = (sqrt(3)/2)*ell, y=(1/2)*ell
    positionType[maxRankAtom] = positionType[nextRankAtom] = ConnectionTable.AssignType.FIXED;
    set( maxRankAtom, 0, 0, 3.66519);
    set( nextRankAtom, 0.5*Math.sqrt(3.0), 0.5, Math.PI/6);
    return maxRankAtom;
  }

  /**
   * 指定した環の中で，配置が完了した原子の数を調べる
   * @param cyc 調べたい環
   * @return 配置の確定した原子の数
   */
  protected int numberOfAssignedNodes( Cycle cyc ){
    int count = 0;
    Iterator i = cyc.listIterator();
    for( ; i.hasNext(); ){
      int p = ((Integer)i.next()).intValue();
      if( x[p] != NOASSIGN ) count++;
    }
    return count;
  }

  /**
   * 環の融合部位を配置する
   * @param cyc 融合部位を含む環を指定
   * @param assigned 確定した原子を数えた結果
   * @param S ポテンシャルエネルギーの計算に用いられる原子属性
   * @param cycleRank ringTree を構成する環の rank
   * @param rank 環構造の各原子に与えられた ランク
   */
  protected void fuseCycle( Cycle cyc, int assigned, BitSet S, int[] cycleRank, int[] rank ){
    // Nothing to place when every atom is already assigned.
    if( cyc.size() <= assigned ) return;

    //環の最初の node を fix できていない部分に持っていく
    for( int i = 0; i < cyc.size() && x[cyc.getFirst().intValue()] == NOASSIGN; i++ ) cyc.rotateReverse();
    for( int i = 0; i < cyc.size() && x[cyc.getFirst().intValue()] != NOASSIGN; i++ ) cyc.rotateReverse();

    //配置されていない環境の最初の node を fix する．
    cyc.rotate();
    if( assigned != 1 ){
      int pos1 = cyc.getFirst().intValue();
      // pos1 and pos2 are assigned-1 edges apart, and that edge count is passed as edgeNum.
      int pos2 = cyc.get(assigned-1).intValue();

      //既存の環に新たな環を融合させる．すでに配置されている原子をトレースすれば環が定義できるのだが...
      fusePolygon( getPoint(pos1), getPoint(pos2), assigned-1, cyc );

      //融合部位を2 つの原子の対称性を考慮しておく．
      double en1 = energy(S);
      // The first fusion is saved, then the mirrored one is built by inverting the ring and
      // swapping the end points; the lower energy(S) wins, and on a tie the second is kept.
      double[] tmpx = new double[cyc.size()-assigned];
      double[] tmpy = new double[cyc.size()-assigned];
      double[] tmpa = new double[cyc.size()-assigned];
      for( int i = 0; i < cyc.size()-assigned; i++ ){
        cyc.rotateReverse();
        int p = cyc.getFirst().intValue();
        tmpx[i] = x[p];
        tmpy[i] = y[p];
        tmpa[i] = angles[p];
      }
      //新しくした点をセットして再び同じ計算をする．
      cyc.invert();
      fusePolygon( getPoint(pos2), getPoint(pos1), assigned-1, cyc );
      double en2 = energy(S);
      //エネルギーの低い方の配置を採用する
      if( en1 < en2 ){
        for( int i = 0; i < assigned; i++ ) cyc.rotate();
        for( int i = 0; i < cyc.size()-assigned; i++ ){
          int p = cyc.getFirst().intValue();
          x[p] = tmpx[i];
          y[p] = tmpy[i];
          angles[p] = tmpa[i];
          cyc.rotate();
        }
      }
    } else {
      //環の中で最も大きい rank をもとにして環の方角を判定し，正多角形の配置角度を求める
      int pos = cyc.getFirst().intValue();
      cyc.selectRingOrientation( pos, cycleRank, rank );
      // With one placed atom, a regular polygon grows from it along that atom's angle.
      regularPolygon( angles[pos], getPoint(pos), BONDLEN, cyc );
    }
  }
}
