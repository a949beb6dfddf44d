/*
 * Defines the drawing editor's user commands as action classes nested in one interface, each bound
 * to the DrawPane passed to its constructor. Each constructor hands an icon or label and the pane
 * to the inherited Action constructor, then sets a mnemonic, sometimes an accelerator, and a
 * tooltip chosen by AbstractComponent.IS_JP. Each actionPerformed passes the work to the pane, to
 * a dialog or to a static helper. The int codes at the top are shared: ActionPalette keeps one
 * code and its switch routes it to the matching call, so the palette subclasses differ only in
 * icon, mnemonic, tooltip and code. Cut, Delete, Group and Ungroup call draw.store() before
 * changing symbols, while Paste calls it after pasting.
 */
package canvas;

import doctype.SpeciesDialog;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import util.CustomFileFilter;
import util.PrintUtils;

/**
 * The interface declares no methods; it only holds the command codes and the nested action classes
 * that share them.
 */
public interface ActionRepository{
  /**
   * Codes read by ActionPalette.actionPerformed, which picks its branch by value, so each code
   * must stay distinct. A code with no case in that switch, such as TRACE, makes a palette action
   * run only the base handler.
   */
  static final int ALIGNTOP=0,ALIGNBTM=1,ALIGNLEFT=2,ALIGNRIGHT=3,ALIGNVCTR=4,ALIGNHCTR=5,
  BRINGFRONT=6,SENDBACK=7,BRINGFORW=8,SENDBACKW=9,FLIPH=10,FLIPV=11,ROTATECLK=12,
  ROTATEAC=13,ZOOMIN=14,ZOOMOUT=15,DEFSELECT=16,
  FONTL=17,FONTS=18,FONTNORMAL=19,FONTBOLD=20,
  FONTITALIC=21,TRACE=22,LOCK=24,UNLOCK=25,OPTION=26,MOLMASS=50,INPUTMOL=51,INPUTSMI=52,INPUTENZ=53;

/**
 * Sends the whole DrawPane component to PrintUtils.printComponent; no page or printer setup
 * happens here.
 */
final public static class Print extends Action{
  
  public Print(DrawPane d){
    super(IconRepository.PRINT_ICON,d);
    // mnemonic, accelerator and toolTipText are inherited fields, assigned after super(...)
    // returns.
    mnemonic='p';accelerator='P';
    // The tooltip language is fixed when the action is built, so later changes to IS_JP do not
    // change it.
    toolTipText=AbstractComponent.IS_JP?"<HTML>現在の画面をプリントアウト<BR>(まだ実装中)</HTML>":"<HTML>directly prints out the current drawing (not supported)</HTML>";
  }

  public void actionPerformed(ActionEvent e){
   PrintUtils.printComponent(draw);
  }
}

final public static class New extends Action{
  
  public New(DrawPane d){
    super(IconRepository.NEW_ICON,d);
    mnemonic='n';accelerator='N';
    toolTipText=AbstractComponent.IS_JP?"<HTML>新しいマップ用カンバスを用意</HTML>":"<HTML>creates a new drawing</HTML>";
  }

  public void actionPerformed(ActionEvent e){
    // showInputDialog returns null on cancel or close; pressing OK with an empty field returns an
    // empty string, which is still passed on as the drawing name.
    String inputValue=JOptionPane.showInputDialog(draw.getFrame(),"Drawing name?");
    if(inputValue!=null){
      draw.newDraw(inputValue,false);
      // The repaint comes after newDraw so the new canvas is what gets drawn.
      draw.repaint();
    }
  }
}

/**
 * Calls save() with no arguments, so the target is whatever DrawPane holds; no dialog is shown.
 */
final public static class Save extends Action{
  
  public Save(DrawPane d){
    super(IconRepository.SAVE_ICON,d);
    mnemonic='s';accelerator='S';
    toolTipText=AbstractComponent.IS_JP?"<HTML>現在の画面をARMフォーマットで上書き保存<BR>（保存画面はopenコマンドで読み出せます）</HTML>":"<HTML>saves (overwrites) the current drawing</HTML>";
  }

  public void actionPerformed(ActionEvent e){
   draw.save();
  }
}

@SuppressWarnings("all")
final public static class SaveAs extends Action{
  /**
   * One chooser per action instance, starting in the working directory; reusing it keeps the last
   * folder visited between uses.
   */
  private JFileChooser jfc=new JFileChooser(".");

  public SaveAs(DrawPane d){
    super(IconRepository.SAVEAS_ICON,d);
    mnemonic='a';
    toolTipText=AbstractComponent.IS_JP?"<HTML>現在画面を別名で保存<BR>(PNG/JPG形式)</HTML>":"saves the drawing in PNG/JPG format";
    // With the accept-all filter removed, getFileFilter() at save time can only return one of the
    // three CustomFileFilter objects, which the cast below relies on.
    jfc.setAcceptAllFileFilterUsed(false);
    jfc.addChoosableFileFilter(new CustomFileFilter("png","PNG Format"));
    jfc.addChoosableFileFilter(new CustomFileFilter("jpg","JPEG Format"));
    jfc.addChoosableFileFilter(new CustomFileFilter("txt","Original Format"));
  }

  public void actionPerformed(ActionEvent e){
    try{
      // Pre-fills the dialog with the current layer's file name.
      jfc.setSelectedFile(new File(draw.getLayer().getLayerFileName()));
      // Any result other than APPROVE_OPTION, such as cancel or a closed dialog, returns without
      // saving.
      if(jfc.showSaveDialog(draw)!=jfc.APPROVE_OPTION)return;
      File f=jfc.getSelectedFile();
      // The format comes from the selected filter, not from the typed name: typing map.png while
      // JPEG Format is selected still passes the JPEG filter's extension.
      String ext=((CustomFileFilter)jfc.getFileFilter()).getOneExtension();
      // getCanonicalPath can throw IOException; it lands in the catch below, which only prints it.
      draw.save(f.getCanonicalPath(),ext);
    }catch(Exception exc){System.out.println("ActionRepository.SaveAs "+exc);exc.printStackTrace();}
  }
}

@SuppressWarnings("all")
final public static class Open extends Action{
  private JFileChooser jfc=new JFileChooser(".");
  
  public Open(DrawPane d){
    super(IconRepository.OPEN_ICON,d);
    mnemonic='o';accelerator='O';
    toolTipText=AbstractComponent.IS_JP?"ARMフォーマットによる代謝マップを開く":"loads a drawing from file";
    // Several files can be picked at once.
    jfc.setMultiSelectionEnabled(true);
  }

  public void actionPerformed(ActionEvent e){
  try{
    int ret=jfc.showOpenDialog(draw);
    if(ret==jfc.CANCEL_OPTION)return;
    // Each chosen file is opened in the order the chooser returns; an exception from one file ends
    // the loop, so the files after it are not opened.
    File[] F=jfc.getSelectedFiles();
    for(int i=0;i<F.length;i++)
      draw.open(F[i].getCanonicalPath(),true,true);
  }catch(Exception exc){System.out.println("ActionRepository.Open "+exc);}
  }
}

final public static class Close extends Action{
  
  public Close(DrawPane d){
    super(IconRepository.CLOSE_ICON,d);
    mnemonic='c';
    toolTipText=AbstractComponent.IS_JP?"現在の代謝マップを閉じる":"close this drawing";
  }

  public void actionPerformed(ActionEvent e){
   try{
    // Any exception from close() is printed and swallowed, leaving the pane in whatever state
    // close reached.
    draw.close();
   }catch(Exception exc){System.out.println("ActionRepository.Close "+exc);}
  }
}

final public static class Cut extends Action{
  
  public Cut(DrawPane d){
    super(IconRepository.CUT_ICON,d);
    mnemonic='t';accelerator='X';
    toolTipText=AbstractComponent.IS_JP?"選択範囲をカット":"cuts the selected symbols";
  }

  public void actionPerformed(ActionEvent e){
    // store() runs first, before any symbol is touched; copySelectedSymbols then reads the
    // selection before deleteSelectedSymbols changes the drawing, so this order must hold.
    draw.store();
    draw.copySelectedSymbols();
    draw.deleteSelectedSymbols();
  }
}

final public static class Copy extends Action{
  
  public Copy(DrawPane d){
    super(IconRepository.COPY_ICON,d);
    mnemonic='c';accelerator='C';
    toolTipText=AbstractComponent.IS_JP?"選択範囲をコピー":"copies the selected symbols";
  }

  public void actionPerformed(ActionEvent e){
    // Calls neither store() nor repaint().
    draw.copySelectedSymbols();
  }
}


final public static class Paste extends Action{
  
  public Paste(DrawPane d){
    super(IconRepository.PASTE_ICON,d);
    mnemonic='p';accelerator='V';
    toolTipText=AbstractComponent.IS_JP?"クリップボード上のオブジェクトを貼り付け":"paste the symbols in clipboard";
  }

  public void actionPerformed(ActionEvent e){
    // Pastes from the pane's own clipboard object, then calls store() afterwards, the reverse of
    // Cut and Delete, and repaints last.
    draw.pasteSymbols(draw.getClipboard());
    draw.store();
    draw.repaint();
  }
}

final public static class Redo extends Action{
  
  public Redo(DrawPane d){
    super(IconRepository.REDO_ICON,d);
    mnemonic='r';accelerator='Y';
    toolTipText=AbstractComponent.IS_JP?"最後のステップを繰り返す":"redo the last action";
  }

  public void actionPerformed(ActionEvent e){
    draw.redo();
  }
}

final public static class Delete extends Action{
  
  public Delete(DrawPane d){
    super(IconRepository.DELETE_ICON,d);
    // The accelerator is the Delete key code rather than a letter.
    mnemonic='d';accelerator=KeyEvent.VK_DELETE;
    toolTipText=AbstractComponent.IS_JP?"選択範囲を削除":"removes the selected symbols";
  }

  public void actionPerformed(ActionEvent e){
    draw.store();
    draw.deleteSelectedSymbols();
  }
}

final public static class Exit extends Action{
  
  public Exit(DrawPane d){
    super(IconRepository.EXIT_ICON,d);
    mnemonic='e';
    toolTipText=AbstractComponent.IS_JP?"プログラムを終了":"exits from the program";
  }

  public void actionPerformed(ActionEvent e){
    // The whole exit sequence is left to DrawPane.exit().
    draw.exit();
  }
}

final public static class Undo extends Action{
  
  public Undo(DrawPane d){
    super(IconRepository.UNDO_ICON,d);
    mnemonic='u';accelerator='Z';
    toolTipText=AbstractComponent.IS_JP?"最後のステップを元に戻す":"undo the last action";
  }

  public void actionPerformed(ActionEvent e){
    draw.undo();
  }
}

final public static class Properties extends Action{
  
  public Properties(DrawPane d){
    super(IconRepository.PROPERTIES_ICON,d);
    mnemonic='r';accelerator='I';
    toolTipText=AbstractComponent.IS_JP?"選択したオブジェクトのプロパティ変更":"shows the properties of the selected symbol";
  }

  public void actionPerformed(ActionEvent e){
   draw.showSelectedSymbolProperties();
  }
}

final public static class AddSymbol extends Action{
  /**
   * Prototype for new symbols; setSymbol must be called before the action fires, or
   * symbol.createNew() throws NullPointerException.
   */
  private AbstractComponent symbol;
  
  public AddSymbol(DrawPane d){
    super(IconRepository.ADD_ICON,d);
    mnemonic='i';
	toolTipText=AbstractComponent.IS_JP?"新しいオブジェクトの挿入":"inserts a symbol to the draw";
  }
  /**
   * Builds the tooltip from the icon description split at the first colon: with description "A:B"
   * the Japanese tooltip is A followed by the insert suffix and the English one is "insert B".
   * With no colon, indexOf gives -1, so the English text becomes "insert " plus the whole
   * description, while the Japanese branch throws. This constructor sets no mnemonic.
   */
  public AddSymbol(DrawPane d,ImageIcon icon){
    super(icon,d);
	String txt=icon.getDescription();
    toolTipText=AbstractComponent.IS_JP?(txt.substring(0,txt.indexOf(":"))+"を挿入"):
    "insert "+txt.substring(1+txt.indexOf(":"));
  }

  public void actionPerformed(ActionEvent e){
   // The base handler runs first; then the pane receives the object returned by createNew, not the
   // stored prototype itself.
   super.actionPerformed(e);
   draw.setSymbolToAdd(symbol.createNew());
  }
  
  /**
   * Replaces the prototype; later clicks use the new one.
   */
  public void setSymbol(AbstractComponent as){symbol=as;}
}

final public static class SelectAll extends Action{
  
  public SelectAll(DrawPane d){
    // Built from a text label instead of an icon.
    super((AbstractComponent.IS_JP?"すべて選択":"Select all"),d);
    mnemonic='a';
    accelerator='A';
    toolTipText=AbstractComponent.IS_JP?"すべて選択":"select all symbols";
  }

  public void actionPerformed(ActionEvent e){
    draw.selectAllSymbols();
    draw.repaint();
  }
}

final public static class Group extends Action{
  
  public Group(DrawPane d){
    super(IconRepository.GROUP_ICON,d);
    mnemonic='g';accelerator='G';
    toolTipText=AbstractComponent.IS_JP?"選択したオブジェクトをグループ化":"group selected symbols";
  }

  public void actionPerformed(ActionEvent e){
    draw.store();
    // The null argument is passed straight to DrawPane.groupSymbols, which decides its meaning.
    draw.groupSymbols(null);
  }
}

final public static class Ungroup extends Action{
  
  public Ungroup(DrawPane d){
    super(IconRepository.UNGROUP_ICON,d);
    mnemonic='u';
    toolTipText=AbstractComponent.IS_JP?"グループ化を解除":"ungroup selected symbols";
  }

  public void actionPerformed(ActionEvent e){
    draw.store();
    draw.ungroupSymbols(null);
  }
}

final public static class About extends Action{
  
  public About(DrawPane d){
    super(IconRepository.HELP_ICON,d);
    mnemonic='a';
    toolTipText=AbstractComponent.IS_JP?"このプログラムについて":"about this program";
  }

  public void actionPerformed(ActionEvent e){
    // A plain message dialog whose HTML text also lists the arrow and page keys used to move and
    // rotate.
    JOptionPane.showMessageDialog(draw.getFrame(), 
    "<HTML><CENTER>ARM PROJECT<BR>"+
    "<a href=\"http:// www.project-site.example/\">http:// www.project-site.example/</a><BR>"+
    "Key Shortcuts<BR>arrow keys ... move<BR>page up/down ... rotate<BR>"+
    "</CENTER></HTML>","About This Program",JOptionPane.PLAIN_MESSAGE);
  }
}

final public static class AboutMe extends Action{
  
  public AboutMe(DrawPane d){
    super(IconRepository.MAIL_ICON,d);
    mnemonic='m';
    toolTipText=AbstractComponent.IS_JP?"製作者情報":"contact the author";
  }

  public void actionPerformed(ActionEvent e){
    // Shows fixed contact text in a message dialog.
    JOptionPane.showMessageDialog(draw.getFrame(),"<HTML><CENTER>Author Contact:<BR>Jane Doe<BR>author@mail.example</CENTER></HTML>");
  }
}

final public static class Trace extends Action{
  
  public Trace(DrawPane d){
    super(IconRepository.TRACE_ICON,d);
    mnemonic='e';
    toolTipText=AbstractComponent.IS_JP?"原子をトレース/編集(トグル)":"trace atoms/edit (toggle switch)";
  }

  public void actionPerformed(ActionEvent e){
   // Each click toggles a mode held in DrawPane; the action keeps no state of its own, so it does
   // not know which mode is on.
   draw.toggleTraceMode();
  }
}

  /**
   * One handler for many commands chosen by type; it is neither final nor public, so the palette
   * subclasses below can extend it within the package.
   */
  static class ActionPalette extends Action{
  
  /**
   * The constructor always overwrites the -1 default; -1 matches no case, so a palette action with
   * it would only run the base handler.
   */
  int type=-1;
  
  public ActionPalette(DrawPane d,ImageIcon i,char mnemo,String tip,int t){
    // No accelerator is set here; a subclass that wants one, such as Lock, sets it after calling
    // this constructor.
    super(i,d);mnemonic=mnemo;toolTipText=tip;type=t;
  }

  public void actionPerformed(ActionEvent e){
    // The base handler runs before the selected command.
    super.actionPerformed(e);
    switch(type){
      // Top, bottom and horizontal-centre codes go to alignSelectedHorizontally, while left, right
      // and vertical-centre go to alignSelectedVertically; the code itself is passed through so
      // the pane can tell the cases apart.
      case ALIGNTOP:draw.alignSelectedHorizontally(ALIGNTOP);break;
      case ALIGNBTM:draw.alignSelectedHorizontally(ALIGNBTM);break;
      case ALIGNLEFT:draw.alignSelectedVertically(ALIGNLEFT);break;
      case ALIGNRIGHT:draw.alignSelectedVertically(ALIGNRIGHT);break;
      case ALIGNVCTR:draw.alignSelectedVertically(ALIGNVCTR);break;
      case ALIGNHCTR:draw.alignSelectedHorizontally(ALIGNHCTR);break;
      case BRINGFRONT:draw.bringToFront();break;
      case SENDBACK:draw.sendToBack();break;
      case BRINGFORW:draw.bringForward();break;
      case SENDBACKW:draw.sendBackward();break;
      case FLIPH:draw.flipHorizontal();break;
      case FLIPV:draw.flipVertical();break;
      case ROTATECLK:draw.rotateClock();break;
      case ROTATEAC:draw.rotateAntiClock();break;
      case DEFSELECT:draw.defaultSelection();break;
      // 1.2 and 0.8 are not inverse factors: a 10 pt font made larger then smaller ends at 10 ×
      // 1.2 × 0.8 = 9.6. These pass -1 as the style, unlike the three style cases below, which
      // keep the factor at 1 and pass a Font style constant.
      case FONTL:draw.changeSelectedFonts(1.2f,-1);break;
      case FONTS:draw.changeSelectedFonts(0.8f,-1);break;
      // 1.25 and 0.8 do cancel each other: a scale of 1.0 zoomed in then out goes 1.0 → 1.25 →
      // 1.0. No upper or lower limit is applied here; any bound belongs to zoomChangeTo.
      case ZOOMIN:draw.zoomChangeTo(draw.getZoomScale()*1.25f);break;
      case ZOOMOUT:draw.zoomChangeTo(draw.getZoomScale()*0.8f);break;
      case FONTNORMAL:draw.changeSelectedFonts(1.f,Font.PLAIN);break;
      case FONTBOLD:draw.changeSelectedFonts(1.f,Font.BOLD);break;
      case FONTITALIC:draw.changeSelectedFonts(1.f,Font.ITALIC);break;
      case LOCK:draw.lockSymbols(true);break;
      case UNLOCK:draw.lockSymbols(false);break;
      case OPTION:draw.showOptions();break;
      // Written as util.MolMass because a plain MolMass here would name the nested MolMass action
      // class. These last four cases call static helpers and pass them no pane.
      case MOLMASS:util.MolMass.showPanel();break;
      case INPUTMOL:TopMenuOptions.insertMolFile();break;
      case INPUTSMI:TopMenuOptions.insertSmiles();break;
      case INPUTENZ:TopMenuOptions.insertReaction();break;
    }
  }
}

final public static class ViewOptions extends ActionPalette{
  /**
   * Uses the OPTION code, so clicking it runs draw.showOptions().
   */
  public ViewOptions(DrawPane d){super(d,IconRepository.OPTIONS_ICON,
  'r',AbstractComponent.IS_JP?"<HTML>ユーザー設定<BR>画面のエイリアシング</HTML>":"shows program preferences",OPTION);}
}

final public static class Lock extends ActionPalette{
  /**
   * Lock is the only palette subclass here that also sets an accelerator.
   */
  public Lock(DrawPane d){super(d,IconRepository.LOCK_ICON,'l',
  AbstractComponent.IS_JP?"選択したオブジェクトを画面上に固定":"lock selected symbols",LOCK);accelerator='L';}
}

final public static class Unlock extends ActionPalette{
  /**
   * Passes false to lockSymbols through the UNLOCK code.
   */
  public Unlock(DrawPane d){super(d,IconRepository.UNLOCK_ICON,'u',
  AbstractComponent.IS_JP?"画面上への固定を解除":"unlock all symbols",UNLOCK);}
}

final public static class BringToFront extends ActionPalette{
  public BringToFront(DrawPane d){super(d,IconRepository.BRINGFRONT_ICON,'t',
  AbstractComponent.IS_JP?"最前面に移動":"bring selected symbols to front",BRINGFRONT);}
}

final public static class SendToBack extends ActionPalette{
  public SendToBack(DrawPane d){super(d,IconRepository.SENDBACK_ICON,'k',
  AbstractComponent.IS_JP?"最背面に移動":"send selected symbols to back",SENDBACK);}
}

final public static class BringForward extends ActionPalette{
  public BringForward(DrawPane d){super(d,IconRepository.BRINGFORW_ICON,'f',
  AbstractComponent.IS_JP?"前面に移動":"bring selected symbols one-step forward",BRINGFORW);}
}

final public static class SendBackward extends ActionPalette{
  public SendBackward(DrawPane d){super(d,IconRepository.SENDBACKW_ICON,'b',
  AbstractComponent.IS_JP?"背面に移動":"send selected symbols one-step backward",SENDBACKW);}
}

final public static class FlipHorizontal extends ActionPalette{
  public FlipHorizontal(DrawPane d){super(d,IconRepository.FLIPH_ICON,'h',
  AbstractComponent.IS_JP?"左右方向に反転":"flip selected symbols horizontally",FLIPH);}
}

final public static class FlipVertical extends ActionPalette{
  public FlipVertical(DrawPane d){super(d,IconRepository.FLIPV_ICON,'v',
  AbstractComponent.IS_JP?"上下方向に反転":"flip selected symbols vertically",FLIPV);}
}

final public static class RotateClock extends ActionPalette{
  public RotateClock(DrawPane d){super(d,IconRepository.ROTATEC_ICON,'r',
  AbstractComponent.IS_JP?"時計回りに回転":"rotate selected symbols clockwise",ROTATECLK);}
}

final public static class RotateAntiClock extends ActionPalette{
  public RotateAntiClock(DrawPane d){super(d,IconRepository.ROTATEAC_ICON,'l',
  AbstractComponent.IS_JP?"反時計回りに回転":"rotate selected symbols anti-clockwise",ROTATEAC);}
}

final public static class AlignTop extends ActionPalette{
  public AlignTop(DrawPane d){super(d,IconRepository.ALIGNTOP_ICON,'t',
  AbstractComponent.IS_JP?"上側を揃えて整列":"align selected symbols at top",ALIGNTOP);}
}

final public static class AlignBottom extends ActionPalette{
  public AlignBottom(DrawPane d){super(d,IconRepository.ALIGNBOTTOM_ICON,'b',
  AbstractComponent.IS_JP?"下側を揃えて整列":"align selected symbols at bottom",ALIGNBTM);}
}

final public static class AlignLeft extends ActionPalette{
  public AlignLeft(DrawPane d){super(d,IconRepository.ALIGNLEFT_ICON,'l',
  AbstractComponent.IS_JP?"左側に寄せて整列":"align selected symbols at left",ALIGNLEFT);}
}

final public static class AlignRight extends ActionPalette{
  public AlignRight(DrawPane d){super(d,IconRepository.ALIGNRIGHT_ICON,'r',
  AbstractComponent.IS_JP?"右側に寄せて整列":"align selected symbols at right",ALIGNRIGHT);}
}

final public static class AlignVertical extends ActionPalette{
  public AlignVertical(DrawPane d){super(d,IconRepository.ALIGNVERTICAL_ICON,'v',
  AbstractComponent.IS_JP?"中央揃えで縦に整列":"align selected symbols at vertical center",ALIGNVCTR);}
}

final public static class AlignHorizontal extends ActionPalette{
  public AlignHorizontal(DrawPane d){super(d,IconRepository.ALIGNHORIZONTAL_ICON,'h',
  AbstractComponent.IS_JP?"中央揃えで横に整列":"align selected symbols at horizontal center",ALIGNHCTR);}
}

final public static class ZoomIn extends ActionPalette{
  public ZoomIn(DrawPane d){super(d,IconRepository.ZOOMIN_ICON,'\u0209',
  AbstractComponent.IS_JP?"ズームイン":"zoom in",ZOOMIN);}
}

final public static class ZoomOut extends ActionPalette{
  public ZoomOut(DrawPane d){super(d,IconRepository.ZOOMOUT_ICON,'-',
  AbstractComponent.IS_JP?"ズームアウト":"zoom out",ZOOMOUT);}
}

final public static class Default extends ActionPalette{
  /**
   * The DEFSELECT code, routed to draw.defaultSelection().
   */
  public Default(DrawPane d){super(d,IconRepository.DEFAULT_ICON,'x',
  AbstractComponent.IS_JP?"画面編集モード":"edit mode",DEFSELECT);}
}

final public static class FontLarger extends ActionPalette{
  public FontLarger(DrawPane d){super(d,IconRepository.FONTL_ICON,'l',
  AbstractComponent.IS_JP?"フォント拡大":"enlarge text font",FONTL);}
}

final public static class FontSmaller extends ActionPalette{
  public FontSmaller(DrawPane d){super(d,IconRepository.FONTS_ICON,'s',
  AbstractComponent.IS_JP?"フォント縮小":"reduce text font",FONTS);}
}

final public static class FontNormal extends ActionPalette{
  public FontNormal(DrawPane d){super(d,IconRepository.NORMAL_ICON,'n',
  AbstractComponent.IS_JP?"通常のフォント":"normal font face",FONTNORMAL);}
}

final public static class FontBold extends ActionPalette{
  public FontBold(DrawPane d){super(d,IconRepository.BOLD_ICON,'b',
  AbstractComponent.IS_JP?"ボールド体フォント":"bold font face",FONTBOLD);}
}

final public static class FontItalic extends ActionPalette{
  public FontItalic(DrawPane d){super(d,IconRepository.ITALIC_ICON,'i',
  AbstractComponent.IS_JP?"イタリック体フォント":"italic font face",FONTITALIC);}
}

final public static class MolMass extends ActionPalette{
  /**
   * Its MOLMASS code reaches the static util.MolMass.showPanel() helper, not this class.
   */
  public MolMass(DrawPane d){super(d,IconRepository.MOLECULE_ICON2,'m',
  AbstractComponent.IS_JP?"組成式→分子量":"formula -> exact mass",MOLMASS);}
}

final public static class InputMol extends ActionPalette{
  public InputMol(DrawPane d){super(d,IconRepository.MOLECULE_ICON,'m',
  AbstractComponent.IS_JP?"外部MOLファイルの読み込み":"insert MOL format",INPUTMOL);}
}

final public static class InputSmi extends ActionPalette{
  public InputSmi(DrawPane d){super(d,IconRepository.SMILE_ICON,'s',
  AbstractComponent.IS_JP?"SMILESフォーマット読み込み":"insert Smiles format",INPUTSMI);}
}

final public static class InputEnz extends ActionPalette{
  public InputEnz(DrawPane d){super(d,IconRepository.ENZYME_ICON,'e',
  AbstractComponent.IS_JP?"酵素反応の入力":"insert reaction formula",INPUTENZ);}
}

final public static class Find extends Action{

  public Find(DrawPane d){
    super(IconRepository.FIND_ICON,d);
    toolTipText=AbstractComponent.IS_JP?"キーワード検索":"find keywords";
  }

  public void actionPerformed(ActionEvent e){
    // A new Find dialog is built on every click, so the action keeps nothing between searches.
    DialogRepository.MyDialog d=new DialogRepository.Find(draw.getFrame(),draw);
    d.setVisible(true);
  }
}

final public static class FindNext extends Action{

  public FindNext(DrawPane d){
    super(IconRepository.FINDA_ICON,d);
    mnemonic='n';
    toolTipText=AbstractComponent.IS_JP?"キーワード再検索":"find keywords again";
  }

  public void actionPerformed(ActionEvent e){
    // Builds and shows the same Find dialog as the Find action.
    DialogRepository.MyDialog d=new DialogRepository.Find(draw.getFrame(),draw);
    d.setVisible(true);
  }
}

final public static class Info extends Action{

  public Info(DrawPane d){
    super(IconRepository.INFO_ICON,d);
    mnemonic='i';
    toolTipText=AbstractComponent.IS_JP?"オブジェクトの情報":"object information";
  }

  public void actionPerformed(ActionEvent e){
    DialogRepository.MyDialog d=new DialogRepository.Info(draw.getFrame(),draw);
    // No Director refreshes this dialog, so it is filled from the focused symbol here.
    d.update(draw.getLayer().getSelected());
    // Shown only after update, so it opens already filled in.
    d.setVisible(true);
  }
}

final public static class Amount extends Action{

  List ML=null;
  int[][] timeCourse=null;
  Random R=new Random();
  Timer timer=null;
  int time=0;

  public Amount(DrawPane d){
    super(IconRepository.GRAPH_ICON,d);
    mnemonic='a';
    toolTipText=AbstractComponent.IS_JP?"定量情報":"metabolite quantities";
  }

  public void actionPerformed(ActionEvent e){
   // A new SpeciesDialog for this pane is built and shown on each click.
   SpeciesDialog sd=new SpeciesDialog(draw);
   sd.setVisible(true);
  }
}

final public static class PaperSize extends Action{
  public PaperSize(DrawPane d){
    // Built from a text label; no mnemonic or tooltip is set.
    super("PaperSize",d);
  }

  public void actionPerformed(ActionEvent e){
    // The preset labels are parsed by the same tokenizer as typed input, so each must start with
    // width then height.
    Object[] possibleSizes={
      "700 x 500 (default)","700 x 1000","1400 x 1400","user input"
    };
    // Returns one of the offered strings, or null when the dialog is cancelled.
    String selectedSize=(String)JOptionPane.showInputDialog(draw.getFrame(),
                    "Choose one",
                    "Paper Size",
                    JOptionPane.INFORMATION_MESSAGE,
                    null,
                    possibleSizes,
                    possibleSizes[0]);

    if(selectedSize==null)return;

    // Only the exact "user input" label leads to free-text entry; a null from that second dialog
    // also aborts.
    if(selectedSize.equals("user input")){
      selectedSize=JOptionPane.showInputDialog(draw.getFrame(),
                        "Input size (width x height)","Paper Size",JOptionPane.INFORMATION_MESSAGE);
      if(selectedSize==null)return;
    }
    // Splits on X, x, comma, period, colon, semicolon and space: "700 x 500 (default)" gives 700,
    // 500 and "(default)", and the third token is ignored; "12.5x3" gives width 12 and height 5.
    StringTokenizer st=new StringTokenizer(selectedSize,"Xx,.:; ");
    // Defaults cover missing tokens: an empty entry keeps 700 x 500, and "900" alone gives 900 x
    // 500.
    int width=700;
    int height=500;
    if(st.hasMoreTokens()){
      try{
        // '-' is not a delimiter, so "-5" parses as -5; no range check is made here.
        width=Integer.parseInt(st.nextToken());
      }catch(Exception nfe){
        // A token that is not an integer shows an alert and returns, leaving the paper size
        // unchanged.
        JOptionPane.showMessageDialog(draw.getFrame(),
          "Width must be an integer value. Aborting.","Alert",JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
    if(st.hasMoreTokens()){
      try{
        height=Integer.parseInt(st.nextToken());
      }catch(Exception nfe){
        JOptionPane.showMessageDialog(draw.getFrame(),
          "Height must be an integer value. Aborting.","Alert",JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
    Dimension d=new Dimension(width,height);
    // Reached only when every token read has parsed.
    draw.setPaperSize(d);
  }
}

}
