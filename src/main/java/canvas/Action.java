/*
 * Ties each map editor command to its DrawPane. A subclass passes either an icon whose description
 * holds both menu texts or a plain name. It then sets the key fields that DrawPane's menus and
 * tool bars read. actionPerformed hands the focus back to the canvas.
 */
package canvas;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * Base of every map editor action. The menus and tool bars built by DrawPane read the mnemonic,
 * the accelerator and the tooltip set by the subclass constructors.
 */
public abstract class Action extends AbstractAction
{
  protected DrawPane draw=null;
  protected char mnemonic=0;
  /** a letter used with the menu shortcut key, or KeyEvent.VK_DELETE for the Delete key; 0 for none */
  protected int accelerator=0;
  protected String toolTipText=null;

  /**
   * The menu text is the icon description after ':' in English and before it in Japanese.
   */
  public Action(ImageIcon icon, DrawPane d)
  {
    super(menuText(icon.getDescription()), icon);
    draw=d;
  }

  public Action(String name, DrawPane d)
  {
    super(name);
    draw=d;
  }

  static String menuText(String desc)
  {
    if(desc==null) return null;
    // A description "X:Y" gives "Y" in English and "X" in Japanese. A description without ':' is
    // used whole in both.
    int pos=desc.indexOf(":");
    if(pos<0) return desc;
    return AbstractComponent.IS_JP?desc.substring(0,pos):desc.substring(pos+1);
  }

  /**
   * Gives the keyboard focus back to the canvas, so the keys act on the drawing after a menu or
   * a tool bar button is used.
   */
  public void actionPerformed(ActionEvent e)
  {
    if(draw!=null) draw.requestFocusInWindow();
  }
}
