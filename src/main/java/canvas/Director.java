/*
 * Holds lists of actions and dialogs, one list per kind of editor state they depend on, and
 * switches them on or off when told that state changed. setup must supply the clipboard and layer
 * before clipboardChanged or selectedSymbolsChanged are called, since both read them. editMode and
 * setAddMode(false) rederive enabled state from the clipboard and selection, while trace mode and
 * add mode turn groups off wholesale. Visible dialogs also receive the selection on every change.
 */
package canvas;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Director
{
  private List clipboard=null;
  private Layer layer=null;

  /**
   * One list per category constant below, indexed by that constant.
   */
  private ArrayList[] actionArrays=new ArrayList[8];
  private MapOverviewPane sumPanel=null;

  // symbols
  private static final int CLIPBOARD=0;
  private static final int SELECTED=1;
  private static final int MULTIPLE=2;
  private static final int UNDO=3;
  private static final int REDO=4;
  private static final int DIALOG=5;
  private static final int TRACE=6;

  public Director()
  {
    // Every slot starts with an empty list, so adding and iterating never see null.
    for(int i=0; i<actionArrays.length; i++)
      actionArrays[i]=new ArrayList();
  }

  public void setup(List board, Layer newLayer)
  {
    clipboard=board;
    layer=newLayer;
  }

  public void changeLayerTo(Layer newLayer)
  {
    // Changing the layer does not itself refresh any enabled state.
    layer=newLayer;
  }

  private void addSensitiveActions(int index, Object[] actions)
  {
    // Appends in order; registering the same action twice keeps both entries.
    for(int i=0; i<actions.length; i++)
      actionArrays[index].add(actions[i]);
  }

  public void addClipboardSensitiveActions(Action[] actions)
  {
    addSensitiveActions(CLIPBOARD,actions);
  }

  public void addSelectedSymbolSensitiveDialogs(DialogRepository.MyDialog dialogs[])
  {
    addSensitiveActions(DIALOG,dialogs);
  }

  public void addSelectedSymbolSensitiveActions(Action[] actions)
  {
    addSensitiveActions(SELECTED,actions);
  }

  public void addMultipleSelectionSensitiveActions(Action[] actions)
  {
    addSensitiveActions(MULTIPLE,actions);
  }

  public void addUndoSensitiveActions(Action[] actions)
  {
    addSensitiveActions(UNDO,actions);
    // Turns off every registered undo action, not only the ones just added.
    enableUndo(false);
  }

  public void addRedoSensitiveActions(Action[] actions)
  {
    addSensitiveActions(REDO,actions);
    enableRedo(false);
  }

  public void addTraceSensitiveActions(Action[] actions)
  {
    addSensitiveActions(TRACE,actions);
  }

  public void addSummaryPanel(MapOverviewPane summary)
  {
    sumPanel=summary;
  }

  protected void enableUndo(boolean enabled)
  {
    Iterator it=actionArrays[UNDO].iterator();
    while(it.hasNext())
      ((Action)it.next()).setEnabled(enabled);
  }

  protected void enableRedo(boolean enabled)
  {
    Iterator it=actionArrays[REDO].iterator();
    while(it.hasNext())
      ((Action)it.next()).setEnabled(enabled);
  }

  public void clipboardChanged()
  {
    Iterator it=actionArrays[CLIPBOARD].iterator();
    while(it.hasNext())
      ((Action)it.next()).setEnabled(!clipboard.isEmpty());
  }

  public void updateSummaryPanel()
  {
    // Does nothing until a summary panel has been added.
    if(sumPanel!=null) sumPanel.update(layer);
  }

  public void selectedSymbolsChanged()
  {
    Iterator it=actionArrays[SELECTED].iterator();
    // With one selected symbol, SELECTED actions turn on and MULTIPLE actions stay off; both turn
    // on from two symbols upward.
    while(it.hasNext())
      ((Action)it.next()).setEnabled(!layer.getSelected().isEmpty());
    Iterator it1=actionArrays[MULTIPLE].iterator();
    while(it1.hasNext())
      ((Action)it1.next()).setEnabled(layer.getSelected().size()>1);

    Iterator it2=actionArrays[DIALOG].iterator();
    while(it2.hasNext()) {
      DialogRepository.MyDialog d=(DialogRepository.MyDialog)it2.next();
      // Hidden dialogs are skipped, so they show stale data until the next change after they
      // become visible.
      if(d.isVisible()) d.update(layer.getSelected());
    }
  }

  public void traceMode()
  {
    // Entering trace mode disables every trace-sensitive action.
    Iterator it=actionArrays[TRACE].iterator();
    while(it.hasNext()) ((Action)it.next()).setEnabled(false);
  }

  public void editMode()
  {
    Iterator it=actionArrays[TRACE].iterator();
    while(it.hasNext()) ((Action)it.next()).setEnabled(true);
    // Clipboard and selection actions are recomputed because add mode may have left them disabled.
    clipboardChanged();
    selectedSymbolsChanged();
  }

  public void setAddMode(boolean mode)
  {
    if(mode) {
      // Add mode disables clipboard and selection actions; leaving it recomputes them from the
      // current state.
      Iterator it=actionArrays[CLIPBOARD].iterator();
      while(it.hasNext()) ((Action)it.next()).setEnabled(false);
      Iterator it1=actionArrays[SELECTED].iterator();
      while(it1.hasNext()) ((Action)it1.next()).setEnabled(false);
    } else {
      selectedSymbolsChanged();
      clipboardChanged();
    }
  }
}
