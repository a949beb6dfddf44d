/*
 * Defines integer action codes and the Swing actions of the search pane. Each subclass fixes a
 * label, icon, mnemonic, a Japanese or English tooltip chosen by AbstractComponent.IS_JP, and one
 * code. actionPerformed shows a help message itself for HELP and hands every other code to
 * BasePane.performSelectedAction.
 */
package searchPane;

import canvas.AbstractComponent;
import canvas.IconRepository;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * interface class: repository of actions to manipulate search result
 */
public interface ActionRepository {

  // references for action selection codes 
  public final static int SELECTDB = 0;
  /**
   * Each code is stored as an action's type and, except HELP, passed unchanged to
   * performSelectedAction, which decides what it means.
   */
  public final static int KEEPDB = 1;
  public final static int HELP = 2;
  public final static int MOL = 4;
  public final static int ENZ = 5;
  public final static int PATH = 6;
  public final static int OPTION = 7;
  public final static int UPARROW = 8;
  public final static int DOWNARROW = 9;

  /**
   * based class of action to manipulate search result
   */
  static class Action extends AbstractAction {
    
    /**
     * Replaced by the constructor's type argument.
     */
    int type = -1;
    /**
     * Mnemonic and tooltip are kept in fields and exposed through getters instead of being set as
     * action keys, so whoever builds the button must apply them.
     */
    protected char mnemonic;
    protected BasePane base;
    protected String toolTipText;
    
    public Action(String name, ImageIcon icon, BasePane base, char mnemonic, String tooltip, int type) {

      // Only the name and icon go to AbstractAction.
      super(name, icon);
      this.base = base;
      this.mnemonic = mnemonic;
      this.toolTipText = tooltip; 
      this.type = type; 
    }
    /**
     * invoke method of the action 
     */
    public void actionPerformed(ActionEvent event) {
      switch (type) {
      // HELP is handled locally and never reaches the base pane.
      case HELP:
        // display small message dialog 
        JOptionPane.showMessageDialog(null, 
            AbstractComponent.IS_JP ? "\u8a73\u7d30\u306f http://www.pathway-viewer.example/ \u306b\u3066\u3002" : 
            "Please visit http://www.pathway-viewer.example/ for detail.");
        break;
      default: 
        // Every other code is forwarded, so a code the base pane does not handle has no effect
        // here.
        base.performSelectedAction(type); 
        break; 
      } 
    } 

    public char getMnemonic() {
      return mnemonic; 
    } 
    public String getToolTipText() {
      return toolTipText; 
    } 
  } 

  /**
   * class to selest database info 
   */
  public static final class SelectDB extends Action { 
    public SelectDB(BasePane base) { 
      super("DB", IconRepository.DATABASE_ICON, base, 'd', AbstractComponent.IS_JP ? "\u30c7\u30fc\u30bf\u30d9\u30fc\u30b9\u5909\u66f4" : "Change Database", SELECTDB);  
    } 
  } 

  /**
   * class to keep search result 
   */
  public static final class KeepDB extends Action {   
    public KeepDB(BasePane base) { 
      super("Keep", IconRepository.CHECK_ICON, base, 'k', AbstractComponent.IS_JP ? "\u691c\u7d22\u7d50\u679c\u3092\u4fdd\u5b58" : "Keep the Selected Items", KEEPDB);  
    } 
  }

  /**
   * class to search molecules  
   */
  public static final class Mol extends Action {   
    public Mol(BasePane base) { 
      super("Mol", IconRepository.MOLECULE_ICON, base, 'm', AbstractComponent.IS_JP ? "\u4ee3\u8b1d\u7269\u306e\u691c\u7d22" : "Search Molecules", MOL);
    } 
  } 

  /**
   * class to search enzymes  
   */
  public static final class Enz extends Action {   
    public Enz(BasePane base) { 
      super("Enz", IconRepository.ENZYME_ICON, base, 'e', AbstractComponent.IS_JP ? "\u9175\u7d20\u53cd\u5fdc\u306e\u691c\u7d22" : "Search Enzymes", ENZ); 
    } 
  }

  /**
   * class to search pathways 
   */
  public static final class Path extends Action {   
    public Path(BasePane base) { 
      super("Path", IconRepository.NETWORK_ICON, base, 'p', AbstractComponent.IS_JP ? "\u4ee3\u8b1d\u7d4c\u8def\u306e\u691c\u7d22" : "Search Pathways", PATH); 
    } 
  } 

  /**
   * class to set search options 
   */
  public static final class Option extends Action { 
    public Option(BasePane base) { 
      super("Options", IconRepository.OPTIONS_ICON, base, 'o', AbstractComponent.IS_JP ? "\u691c\u7d22\u30aa\u30d7\u30b7\u30e7\u30f3" : "Search Options", OPTION); 
    } 
  } 

  /**
   * class to delete row in the table 
   */
  public static final class UpArrow extends Action { 
    public UpArrow(BasePane base) { 
      // An empty name and a space mnemonic leave the arrow button with only its icon.
      super("", IconRepository.UPARROW_ICON, base, ' ', AbstractComponent.IS_JP ? "\u691c\u7d22\u884c\u3092\u524a\u9664" : "Remove Rows", UPARROW); 
    } 
  } 

  /**
   * class to add row in the table 
   */
  public static final class DownArrow extends Action { 
    public DownArrow(BasePane base) { 
      // Same icon-only setup as UpArrow, sending DOWNARROW instead.
      super("", IconRepository.DOWNARROW_ICON, base, ' ', AbstractComponent.IS_JP ? "\u691c\u7d22\u884c\u3092\u8ffd\u52a0" : "Add Rows", DOWNARROW); 
    } 
  } 
}
