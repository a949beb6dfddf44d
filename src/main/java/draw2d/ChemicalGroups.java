/*
 * Finds small terminal functional groups in a connection table by testing an anchor atom's symbol
 * and neighbour count, then the symbols, neighbour counts and bond orders of its neighbours. The
 * is* methods test one given position and return an index array ordered root, anchor, matched
 * neighbours. The get* methods run one pattern over every node through getTerminalGroup and
 * collect these arrays.
 */
package draw2d;

import java.util.Vector;

/**
 * 化学構造の官能基を抽出する
 */
public class ChemicalGroups {

  /**
   * Requires pos to carry atomSym1 with exactly deg1 neighbours. A neighbour matching atomSym2,
   * deg2 and bondType becomes adjPos, and any other neighbour becomes root, giving {root, pos,
   * adjPos}. If several neighbours match, the last one is kept, and root stays -1 when every
   * neighbour matched.
   */
  private static int[] isTerminalGroup( final ConnectionTable ct, final int pos, final String atomSym1, final int deg1,
        final String atomSym2, final int deg2, final int bondType ){
    //根元の原子が pos 座標の原子と一致するかどうか
    if( !ct.getAtom( pos ).equals( atomSym1 ) ) return null;
    if( deg1 != ct.getDegree( pos ) ) return null;
    int[] adj = ct.getAdjs( pos );
    int adjPos = -1, root = -1;
    for( int i = 0; i < deg1; i++ ){
      int p = adj[i];
      if( ct.getAtom( p ).equals( atomSym2 ) && deg2 == ct.getDegree( p ) && bondType == ct.getBond( pos, p ) ) adjPos = p;
      else root = p;
    }
    return ( adjPos >= 0 ) ? new int[]{root,pos,adjPos} : null;
  }

  public static int[] isAcetylGroup( final ConnectionTable ct, final int pos ){
    // Matches a degree-3 carbon with a one-neighbour O by a double bond and a one-neighbour C. The
    // carbon's remaining neighbour is reported as root.
    return isTerminalGroup( ct, pos, "C", 3, "O", 1, 2, "C", 1, 1 );
  }

  public static int[] isNAcetylGroup( final ConnectionTable ct, final int pos ){
    // First needs a degree-2 N bonded by a single bond to a degree-3 C. NandC[2] is that carbon,
    // which must itself pass the acetyl test. The acetyl array is returned, and its root is the N.
    int[] NandC = isTerminalGroup( ct, pos, "N", 2, "C", 3, 1 );
    if( NandC == null ) return null;
    return isAcetylGroup( ct, NandC[2] );
  }

  public static int[] isNAcylGroup( final ConnectionTable ct, final int pos ){
    int[] NandC = isTerminalGroup( ct, pos, "N", 2, "C", 3, 1 );
    if( NandC == null ) return null;
    // Same chain as the N-acetyl test, but the carbon's terminal third neighbour must have the
    // symbol "R".
    return isTerminalGroup( ct, NandC[2], "C", 3, "O", 1, 2, "R", 1, 1 );
  }

  public static int[] isMethylThioGroup( final ConnectionTable ct, final int pos ){
    return isTerminalGroup( ct, pos, "S", 2, "C", 1, 1 );
  }

  /**
   * The first neighbour that fits the second spec fills adjPos1. The first later one that fits
   * atomSym3 and deg3 fills adjPos2. With two identical specs, as in getCNHNH, two different
   * neighbours are therefore picked.
   */
  private static int[] isTerminalGroup( final ConnectionTable ct, final int pos, final String atomSym1, final int deg1,
        final String atomSym2, final int deg2, final int bondType2, final String atomSym3, final int deg3, final int bondType3 ){
    //根元の原子が pos 座標の原子と一致するかどうか
    if( !ct.getAtom( pos ).equals( atomSym1 ) ) return null;
    if( deg1 != ct.getDegree( pos ) ) return null;
    int[] adj = ct.getAdjs( pos );
    int adjPos1 = -1, adjPos2 = -1, root = -1;
    for( int i = 0; i < deg1; i++ ){
      int p = adj[i];
      if( adjPos1 < 0 && ct.getAtom( p ).equals( atomSym2 ) && deg2 == ct.getDegree( p ) && bondType2 == ct.getBond( pos, p ) ) adjPos1 = p;
      else if( adjPos2 < 0 && ct.getAtom( p ).equals( atomSym3 ) && deg3 == ct.getDegree( p ) ) adjPos2 = p;
      else root = p;
    }
    return ( adjPos1 >= 0 && adjPos2 >= 0 ) ? new int[]{root,pos,adjPos1,adjPos2} : null;
  }

  private static Vector<int[]> getTerminalGroup( final ConnectionTable ct, final String atomSym1, final int deg1,
        final String atomSym2, final int deg2, final int bondType2 ){
    // v stays null until the first hit. Callers get null rather than an empty Vector when no node
    // matches.
    Vector<int[]> v = null;
    for( int i = 0; i < ct.numberOfNodes(); i++ ){
      int[] p = isTerminalGroup( ct, i, atomSym1, deg1, atomSym2, deg2, bondType2 );
      if( p != null ){
        if( v == null ) v = new Vector<int[]>();
        v.add( p );
      }
    }
    return v;
  }

  private static Vector<int[]> getTerminalGroup( final ConnectionTable ct, final String atomSym1, final int deg1,
        final String atomSym2, final int deg2, final int bondType2, final String atomSym3, final int deg3, final int bondType3 ){
    Vector<int[]> v = null;
    for( int i = 0; i < ct.numberOfNodes(); i++ ){
      int[] p = isTerminalGroup( ct, i, atomSym1, deg1, atomSym2, deg2, bondType2, atomSym3, deg3, bondType3 );
      if( p != null ){
        if( v == null ) v = new Vector<int[]>();
        v.add( p );
      }
    }
    return v;
  }

  protected static Vector<int[]> getOCH3( final ConnectionTable ct ){
    return getTerminalGroup( ct, "O", 2, "C", 1, 1 );
  }

  protected static Vector<int[]> getCOOH( final ConnectionTable ct ){
    // A degree-3 carbon holding a double-bonded terminal O and a second terminal O.
    return getTerminalGroup( ct, "C", 3, "O", 1, 2, "O", 1, 1 );
  }

  protected static Vector<int[]> getCH2OH( final ConnectionTable ct ){
    return getTerminalGroup( ct, "C", 2, "O", 1, 1 );
  }

  protected static Vector<int[]> getCHO( final ConnectionTable ct ){
    return getTerminalGroup( ct, "C", 2, "O", 1, 2 );
  }

  protected static Vector<int[]> getCNHNH( final ConnectionTable ct ){
    return getTerminalGroup( ct, "C", 3, "N", 1, 1, "N", 1, 1 );
  }

  protected static Vector<int[]> getOOH( final ConnectionTable ct ){
    return getTerminalGroup( ct, "O", 2, "O", 1, 1 );
  }

  protected static Vector<int[]> getCH2CH3( final ConnectionTable ct ){
    return getTerminalGroup( ct, "C", 2, "C", 1, 1 );
  }

}
