/*
 * Runs the map editor canvas. It holds the layers with one current layer, a clipboard shared with
 * the Director, the text of the last undo snapshot, the zoom, paper and grid settings, and the
 * editing mode. MouseHandler and KeyHandler turn presses, drags, releases and keys into Layer
 * calls such as moveSelected, resizeSelected and selectRegion. Edits follow one pattern: store()
 * for undo, then a Layer call, then changed() to mark the layer and repaint. readComponents and
 * write read and write a text format in which symbols refer to each other by number.
 * prepareMenusForViewFrame wires the actions into menus, tool bars and the Director's enabling
 * lists.
 */
package canvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import metabolic.DataRepository;
import metabolic.EnzFigure;
import metabolic.MolFigure;

import searchPane.BasePane;
import searchPane.ViewerOptions;

/**
 * The map editor's canvas. It keeps the layers (one is current), the clipboard and the editing
 * mode, turns mouse and key events into Layer calls, and builds the menus and tool bars of the
 * frame it lies in.
 */
public class DrawPane extends JPanel
{
  /** values of getModeType() */
  public static final int EDIT_MODE=0, ADD_MODE=1, TRACE_MODE=2;
  /** grid and snap step, also the shift of pasted symbols */
  public static final int GRID_STEP=10;
  /** degrees turned by page up/down */
  private static final int ROTATE_STEP=6;
  /** blank border around the paper, as PreviewFrame adds when it fits the zoom */
  private static final int MARGIN=20;
  /**
   * Slack in layer units that selectRegion is given when a rubber-band box is tested against the
   * symbols.
   */
  private static final int SELECT_TOLERANCE=2;
  /**
   * A dashed outline, used by paintComponent for the rubber-band box and for the drag preview.
   */
  private static final BasicStroke dashStroke=new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
    BasicStroke.JOIN_MITER, 1.0f, new float[]{3.0f, 3.0f}, 0.0f);

  /** the symbol under the mouse; a connector being drawn joins it */
  public AbstractComponent pointedSymbol=null;

  private View.Base frame;
  private JLabel status;
  /**
   * The current layer is always in this list, because setLayer appends it when it is missing.
   * getLayers and moveLayer use the list's order.
   */
  private List<Layer> layers=new ArrayList<Layer>();
  private Layer layer;
  /**
   * This same list object is handed to the Director in the constructor. It is only ever cleared
   * and refilled, never replaced.
   */
  private List<AbstractComponent> clipboard=new ArrayList<AbstractComponent>();
  private Director director=new Director();
  /**
   * The layer in the drawing format at the last snapshot in UndoStack. Some callers store before
   * a change and some after, and the line node menus change a line without telling, so a
   * snapshot is taken whenever the drawing differs from this.
   */
  private String stored=null;

  /**
   * Screen pixels per layer unit. toLayer divides by it and paintComponent scales by it.
   * zoomChangeTo keeps it positive and finite.
   */
  private float zoomScale=1.0f;
  private Dimension paperSize=new Dimension(700,500);
  private boolean showGrid=false, snapGrid=false;
  private boolean scrollFlag=false;
  private JViewport viewport=null;

  private int mode=EDIT_MODE;
  private AbstractComponent symbolToAdd=null;

  // mouse tracking, in layer coordinates
  private Point2D.Float fromPos=null, toPos=null;
  /**
   * The cursor type the press got from the pointed symbol. When the drag ends it chooses between
   * moving, turning (hand cursor) and resizing.
   */
  private int cursorType=Cursor.DEFAULT_CURSOR;
  /**
   * Degrees measured during a hand-cursor drag, taken from calcAngle at fromPos and at toPos.
   */
  private int angle=0;
  /**
   * A press sets these. dragging is set when a selected or newly added symbol is pulled, and
   * selectingRegion when the press hit empty canvas. A left release clears both.
   */
  private boolean dragging=false, selectingRegion=false;
  /**
   * Graphics of a 1x1 image that traceTo uses, so the layer can trace a pointer position without a
   * visible paint.
   */
  private final Graphics2D offscreen=new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB).createGraphics();

  private PopupRepository.ComponentPopup componentPopup;
  private PopupRepository.TracePopup tracePopup;
  private PopupRepository.CanvasPopup canvasPopup;
  private ViewerOptions options=new ViewerOptions();
  private MapOverviewPane sumPanel=null;
  /**
   * The symbols the open properties dialog acts on. showSelectedSymbolProperties sets the list,
   * and the apply and restore methods read it.
   */
  private List<AbstractComponent> propertyTargets=new ArrayList<AbstractComponent>();

  /**
   * saveAs stays null until saveAs() first builds it.
   */
  private Action cut, copy, paste, delete, undo, redo, properties, saveAs=null;

  public DrawPane(View.Base f, JLabel message)
  {
    frame=f;
    status=message;
    layer=new Layer(AbstractComponent.IS_JP?"無題":"untitled", this);
    layers.add(layer);
    // The Director receives this clipboard list and the first layer before any action is made.
    director.setup(clipboard, layer);

    cut=new ActionRepository.Cut(this);
    copy=new ActionRepository.Copy(this);
    paste=new ActionRepository.Paste(this);
    delete=new ActionRepository.Delete(this);
    undo=new ActionRepository.Undo(this);
    redo=new ActionRepository.Redo(this);
    properties=new ActionRepository.Properties(this);

    componentPopup=new PopupRepository.ComponentPopup(f, this);
    tracePopup=new PopupRepository.TracePopup(f, this);

    setBackground(Color.lightGray);
    // The canvas must be focusable, or KeyHandler would never get the arrow and page keys.
    setFocusable(true);
    MouseHandler mh=new MouseHandler();
    addMouseListener(mh);
    addMouseMotionListener(mh);
    addKeyListener(new KeyHandler());
  }

/* ---------------------------------------------------------------- files and layers */

  /**
   * With clear (a preview) the drawing starts afresh with this one layer; otherwise a new layer
   * is added and becomes the current one.
   */
  public void newDraw(String name, boolean clear)
  {
    if(clear) layers.clear();
    Layer l=new Layer(name, this);
    layers.add(l);
    setLayer(l);
  }

  /**
   * Reads a drawing from a file path or a file:/http: address. With newLayer it goes into a new
   * layer, otherwise it replaces the current layer's symbols. Without reload a layer already
   * holding that address is only brought to the front.
   */
  public void open(String addr, boolean newLayer, boolean reload)
  {
    if(!reload){
      for(int i=0; i<layers.size(); i++)
        if(addr.equals(layers.get(i).getLayerFileName())){ setLayer(layers.get(i)); return; }
    }
    try{
      // Addresses starting with http:, https: or file: are opened as URLs. Anything else is taken
      // as a local file path.
      InputStream is=(addr.startsWith("http:") || addr.startsWith("https:") || addr.startsWith("file:"))?
        new URL(addr).openStream():new FileInputStream(addr);
      BufferedReader br=new BufferedReader(new InputStreamReader(is, "UTF-8"));
      // M maps the numbers used in the file to the symbols read. readComponents passes it on to
      // each symbol as it reads.
      Map<Integer, AbstractComponent> M=new HashMap<Integer, AbstractComponent>();
      List<AbstractComponent> L;
      try{ L=readComponents(br, M); }
      finally{ br.close(); }
      // boundaries first: connectors look for the nearest point on the symbols they join
      for(int i=0; i<M.size(); i++) M.get(i).setRectBound();
      // Both passes look up the numbers 0 to M.size()-1 in M.
      for(int i=0; i<M.size(); i++) M.get(i).updateLinksByMap(M, false);

      // Without newLayer the current layer is reused, and addr becomes its file name.
      Layer l=layer;
      if(newLayer){
        l=new Layer(addr, this);
        layers.add(l);
      }
      else{
        l.setLayerFileName(addr);
      }
      l.setAll(L);
      // A drawing just read counts as unmodified. setLayer then clears the undo history.
      l.setModified(false);
      setLayer(l);
    }
    catch(Exception e){
      // Reading and linking finish before any layer is touched, so a bad file leaves the drawing
      // as it was and only the dialog reports the failure.
      e.printStackTrace();
      JOptionPane.showMessageDialog(getFrame(), "Cannot open "+addr+"\n"+e, "Alert", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Reads a "Component<TAB>n" line and then n records, each starting with its objectLabel. Links
   * stay as the numbers of the file until updateLinksByMap is called.
   */
  public ArrayList<AbstractComponent> readComponents(BufferedReader br, Map<Integer, AbstractComponent> M) throws IOException
  {
    String line=br.readLine();
    if(line==null || !line.startsWith("Component")) throw new IOException("not a drawing: "+line);
    // For example, the header "Component\t3" gives n=3. A non-number after the word throws
    // NumberFormatException rather than IOException, which open's catch also takes.
    int n=Integer.parseInt(line.substring("Component".length()).trim());
    ArrayList<AbstractComponent> L=new ArrayList<AbstractComponent>();
    for(int i=0; i<n; i++){
      String label=br.readLine();
      if(label==null) throw new IOException("unexpected end of drawing");
      // The label line picks the symbol class in newComponent. The symbol then reads its own
      // fields from br, with M passed along for its links.
      AbstractComponent ac=newComponent(label.trim());
      ac.readDataFormat(this, br, M);
      L.add(ac);
    }
    return L;
  }

  private static AbstractComponent newComponent(String label) throws IOException
  {
    if(label.equals("Line")) return new LineRepository.Line(LineRepository.LineBase.NONE, false);
    if(label.equals("Connector")) return new LineRepository.Connector();
    if(label.equals("EnzArrow")) return new LineRepository.EnzArrow();
    if(label.equals(ShapeRepository.RECTANGLE)) return new ShapeRepository.Rect();
    if(label.equals(ShapeRepository.ROUNDRECT)) return new ShapeRepository.RoundRect();
    if(label.equals(ShapeRepository.OVAL)) return new ShapeRepository.Oval();
    if(label.equals(ShapeRepository.COLUMN)) return new ShapeRepository.Column();
    if(label.equals("TextBox")) return new TextRepository.TextBox();
    if(label.equals("MolName")) return new TextRepository.MolName();
    if(label.equals("EnzName")) return new TextRepository.EnzName();
    if(label.equals("Group")) return new ComponentGroup();
    if(label.equals("BarGraph")) return new ChartRepository.BarChart(new int[0]);
    if(label.equals("EnzFigure")) return new EnzFigure();
    if(label.equals("MolFigure")) return new MolFigure();
    throw new IOException("unknown symbol: "+label);
  }

  /** saves the current layer in the drawing format under its own file name */
  public void save()
  {
    // a drawing never saved has no path, only its title, and is saved under a name asked for
    if(layer.getLayerFileName().equals(layer.getLayerTitle())) saveAs().actionPerformed(null);
    else save(layer.getLayerFileName(), "txt");
  }

  /**
   * "txt" writes the drawing format and makes path the layer's file name; "png" and "jpg" write
   * the paper as an image.
   */
  public void save(String path, String ext)
  {
    try{
      if(ext.equals("txt")){
        // The file is written in UTF-8, the same encoding open reads.
        PrintWriter pw=new PrintWriter(new OutputStreamWriter(new FileOutputStream(path), "UTF-8"));
        write(pw);
        pw.close();
        // Only a text save renames the layer and clears its modified flag. An image export leaves
        // both as they were.
        layer.setLayerFileName(path);
        layer.setModified(false);
        showStatus(layer.getLayerTitle());
      }
      else{
        // The image covers the paper at zoom 1, whatever the zoom on screen.
        BufferedImage img=new BufferedImage(paperSize.width, paperSize.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2=img.createGraphics();
        g2.addRenderingHints(options.getRenderingHints());
        g2.setColor(Color.white);
        g2.fillRect(0, 0, paperSize.width, paperSize.height);
        // the control points of the selection are not part of the picture
        List<AbstractComponent> sel=new ArrayList<AbstractComponent>(layer.getSelected());
        AbstractComponent focused=layer.getFocused();
        layer.getSelected().clear();
        // false as the scroll flag draws full symbols rather than outlines. The finally block puts
        // the selection back even when draw throws.
        try{ layer.draw(g2, null, false); }
        finally{
          layer.getSelected().addAll(sel);
          layer.setFocused(focused);
          g2.dispose();
        }
        // ImageIO.write returns false when no writer takes the format name. That case is turned
        // into an exception so the same dialog reports it.
        if(!ImageIO.write(img, ext, new File(path))) throw new IOException("no writer for "+ext);
      }
    }
    catch(Exception e){
      e.printStackTrace();
      JOptionPane.showMessageDialog(getFrame(), "Cannot save "+path+"\n"+e, "Alert", JOptionPane.ERROR_MESSAGE);
    }
  }

  /** the top-level symbols of the layer, numbered by makeIntLabel for the links */
  private void write(PrintWriter pw) throws IOException
  {
    // Every symbol gets its number before any record is written, so a link to a later symbol
    // already has a number to refer to.
    Map<AbstractComponent, Integer> M=new HashMap<AbstractComponent, Integer>();
    List<AbstractComponent> L=layer.getAll();
    for(int i=0; i<L.size(); i++) L.get(i).makeIntLabel(M);
    pw.print("Component\t"+L.size()+"\n");
    for(int i=0; i<L.size(); i++) L.get(i).writeDataFormat(pw, M);
  }

  /**
   * Writes the layer in the drawing format into a string, or returns null when writing fails.
   * store and restore compare these strings to skip snapshots of an unchanged drawing.
   */
  private String drawingText()
  {
    StringWriter sw=new StringWriter();
    try{ write(new PrintWriter(sw)); }
    catch(IOException e){ return null; }
    return sw.toString();
  }

  /** closes the current layer; the last one closed leaves an empty drawing */
  public void close()
  {
    layers.remove(layer);
    // Closing the last layer makes a fresh untitled one, so there is always a current layer. The
    // last layer in the list becomes current.
    if(layers.isEmpty()) layers.add(new Layer(AbstractComponent.IS_JP?"無題":"untitled", this));
    setLayer(layers.get(layers.size()-1));
  }

  public void exit()
  {
    // an applet lives as long as its browser page
    if(BasePane.isApplet()) frame.dispose();
    else System.exit(0);
  }

  public Layer getLayer(){ return layer; }

  public Object[] getLayers(){ return layers.toArray(); }

  public void setLayer(Layer l)
  {
    // A layer not yet in the list is appended, so newDraw and open can pass either kind.
    if(!layers.contains(l)) layers.add(l);
    layer=l;
    director.changeLayerTo(l);
    // The undo history belongs to one layer, so switching layers empties it and forgets the stored
    // text.
    UndoStack.clear();
    stored=null;
    director.enableUndo(false);
    director.enableRedo(false);
    director.selectedSymbolsChanged();
    if(sumPanel!=null) sumPanel.selectLayer(l);
    showStatus(l.getLayerTitle());
    revalidate();
    repaint();
  }

  /** moves the layer at index from to index to (counted after its removal) */
  public void moveLayer(int from, int to)
  {
    // For example, with layers A,B,C, moveLayer(0,2) removes A and then inserts it at index 2 of
    // B,C, giving B,C,A.
    layers.add(to, layers.remove(from));
    if(sumPanel!=null) sumPanel.selectLayer(layer);
  }

  /**
   * Puts the figure of the data and its name below it on the current layer at p; the figure
   * carries its name along when moved.
   */
  public void importArmData(DataRepository.Base data, Point2D.Float p, boolean select)
  {
    // A single snapshot before both additions lets one undo remove the figure and its name
    // together.
    store();
    AbstractComponent fig=data.getFigureComponent(this);
    layer.unselectAll();
    layer.addNew(fig, p, 0);
    fig.setEditing(false);
    TextRepository.ArmName name=data.getTextComponent(this);
    if(name!=null){
      Rectangle2D.Float r=fig.getRectBound();
      name.setRectBound(Math.max(60.f, r.width), 0.f);
      // The name is placed at p's x, on the bottom edge of the figure's bounds.
      layer.addNew(name, new Point2D.Float(p.x, r.y+r.height), 0);
      fig.setChain(name);
    }
    if(select) layer.addSelected(fig);
    else layer.unselectAll();
    changed();
    director.selectedSymbolsChanged();
  }

/* ---------------------------------------------------------------- editing */

  /**
   * Takes a snapshot for undo, unless the drawing is unchanged since the last one. Every change
   * below calls it first, so undo goes back to the state before the change.
   */
  public void store()
  {
    String text=drawingText();
    // Because the whole text is compared, a store with nothing changed since the last snapshot
    // adds no extra undo step. This holds even when store is called twice around one change.
    if(text!=null && text.equals(stored)) return;
    UndoStack.store(layer.getAll());
    stored=text;
    // A new snapshot starts a new history, so redo is switched off.
    director.enableUndo(true);
    director.enableRedo(false);
  }

  public void undo()
  {
    // Storing first keeps the present drawing as a snapshot before stepping back, in case it
    // changed since the last store.
    store();
    List L=UndoStack.undo();
    // With no earlier snapshot only the undo actions are disabled, and the drawing stays as it is.
    if(L==null){ director.enableUndo(false); return; }
    restore(L);
    director.enableRedo(true);
  }

  public void redo()
  {
    List L=UndoStack.redo();
    if(L==null){ director.enableRedo(false); return; }
    restore(L);
    director.enableUndo(true);
  }

  @SuppressWarnings("unchecked")
  private void restore(List L)
  {
    layer.setAll((List<AbstractComponent>)L);
    // stored is set to the restored text, so the next store sees no change and takes no duplicate
    // snapshot.
    stored=drawingText();
    // A restored drawing may differ from the saved file, so it is marked modified.
    layer.setModified(true);
    director.selectedSymbolsChanged();
    director.updateSummaryPanel();
    repaint();
  }

  public List getClipboard(){ return clipboard; }

  public void pasteSymbols(List L)
  {
    if(L==null || L.isEmpty()) return;
    store();
    layer.paste(L, GRID_STEP);
    changed();
    director.selectedSymbolsChanged();
  }

  public void copySelectedSymbols()
  {
    // Copying changes no symbol, so it takes no undo snapshot.
    if(layer.getSelected().isEmpty()) return;
    // the director holds this very list
    clipboard.clear();
    clipboard.addAll(Layer.copyComponents(layer.getSelected()));
    director.clipboardChanged();
  }

  public void deleteSelectedSymbols()
  {
    if(layer.getSelected().isEmpty()) return;
    store();
    layer.removeSelected();
    changed();
    director.selectedSymbolsChanged();
  }

  public void selectAllSymbols()
  {
    // Selection changes are not undo steps, so store is not called.
    layer.selectAll();
    director.selectedSymbolsChanged();
    repaint();
  }

  public void unselectAllSymbols()
  {
    layer.unselectAll();
    director.selectedSymbolsChanged();
    repaint();
  }

  /** groups the symbols of L, or of the selection when L is null */
  public void groupSymbols(List L)
  {
    // A copy of the selection is taken, so L is never the layer's live selection list.
    if(L==null) L=new ArrayList<AbstractComponent>(layer.getSelected());
    if(L.isEmpty()) return;
    store();
    layer.group(L);
    changed();
    director.selectedSymbolsChanged();
  }

  /** ungroups the groups in L, or in the selection when L is null */
  public void ungroupSymbols(List L)
  {
    if(L==null) L=new ArrayList<AbstractComponent>(layer.getSelected());
    if(L.isEmpty()) return;
    store();
    layer.ungroup(L);
    changed();
    director.selectedSymbolsChanged();
  }

  /** top, bottom or centre (ALIGNTOP, ALIGNBTM, ALIGNHCTR): the symbols move up or down */
  public void alignSelectedHorizontally(int position)
  {
    store();
    layer.alignSelected(position, false);
    changed();
  }

  /** left, right or centre (ALIGNLEFT, ALIGNRIGHT, ALIGNVCTR): the symbols move sideways */
  public void alignSelectedVertically(int position)
  {
    store();
    layer.alignSelected(position, true);
    changed();
  }

  public void bringToFront(){ reorder(Integer.MAX_VALUE); }

  public void sendToBack(){ reorder(Integer.MIN_VALUE); }

  public void bringForward(){ reorder(1); }

  public void sendBackward(){ reorder(-1); }

  private void reorder(int shift)
  {
    store();
    layer.reorderSelected(shift);
    changed();
  }

  /** a mirror image turned upside down */
  public void flipHorizontal(){ rotate(180, true); }

  public void flipVertical(){ rotate(0, true); }

  public void rotateClock(){ rotate(90, false); }

  public void rotateAntiClock(){ rotate(270, false); }

  private void rotate(int degree, boolean doFlip)
  {
    store();
    layer.rotateSelected(degree, doFlip);
    changed();
  }

  /** scales the font size of the selected symbols; face is a Font style, or negative to keep it */
  public void changeSelectedFonts(float sizeScale, int face)
  {
    store();
    layer.changeFontSelected(sizeScale, face);
    changed();
  }

  /** true locks the selected symbols in place; false unlocks every symbol of the layer */
  public void lockSymbols(boolean lock)
  {
    // Unlocking walks every symbol because a locked one cannot be selected, so the selection would
    // never reach it. Locking and unlocking take no undo snapshot.
    List<AbstractComponent> L=lock?layer.getSelected():layer.getAll();
    for(int i=0; i<L.size(); i++) L.get(i).setLock(lock);
    // a locked symbol cannot stay selected
    if(lock) layer.unselectAll();
    director.selectedSymbolsChanged();
    repaint();
  }

  /** back to the edit mode */
  public void defaultSelection()
  {
    int old=mode;
    mode=EDIT_MODE;
    symbolToAdd=null;
    setCursor(Cursor.getDefaultCursor());
    // Trace mode is left through director.editMode. Any other mode only leaves add mode in the
    // Director.
    if(old==TRACE_MODE) director.editMode();
    else director.setAddMode(false);
    showStatus(layer.getLayerTitle());
  }

  /** the next press on the canvas puts ac there */
  public void setSymbolToAdd(AbstractComponent ac)
  {
    if(mode==TRACE_MODE) director.editMode();
    symbolToAdd=ac;
    mode=ADD_MODE;
    layer.unselectAll();
    director.setAddMode(true);
    setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    repaint();
  }

  public void toggleTraceMode()
  {
    if(mode==TRACE_MODE){
      defaultSelection();
      return;
    }
    mode=TRACE_MODE;
    symbolToAdd=null;
    layer.unselectAll();
    director.traceMode();
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    showStatus(AbstractComponent.IS_JP?"トレース":"trace");
    repaint();
  }

  public int getModeType(){ return mode; }

  /** the molecules of the current layer, also those inside groups */
  public List getMetabolites()
  {
    List<AbstractComponent> ret=new ArrayList<AbstractComponent>();
    addMetabolites(layer.getAll(), ret);
    return ret;
  }

  private void addMetabolites(List<AbstractComponent> L, List<AbstractComponent> ret)
  {
    for(int i=0; i<L.size(); i++){
      AbstractComponent ac=L.get(i);
      // Groups are searched recursively, so molecules nested at any depth are found.
      if(ac instanceof MolFigure) ret.add(ac);
      else if(ac instanceof ComponentGroup) addMetabolites(((ComponentGroup)ac).group, ret);
    }
  }

  /** true for the eight java.awt.Cursor resize types */
  public static boolean isResizeCursor(int type)
  {
    // java.awt.Cursor numbers SW_RESIZE_CURSOR through E_RESIZE_CURSOR as 4 to 11 in a row, so one
    // range test covers all eight.
    return type>=Cursor.SW_RESIZE_CURSOR && type<=Cursor.E_RESIZE_CURSOR;
  }

  /**
   * Shows the properties of the focused symbol; OK applies them to every selected symbol. The
   * size and position, the text and the link are left out when several are selected.
   */
  public void showSelectedSymbolProperties()
  {
    AbstractComponent focused=layer.getFocused();
    propertyTargets=new ArrayList<AbstractComponent>(layer.getSelected());
    // With no focused symbol the first selected one fills the dialog. With nothing selected no
    // dialog opens.
    if(focused==null && !propertyTargets.isEmpty()) focused=propertyTargets.get(0);
    if(focused==null) return;
    if(!propertyTargets.contains(focused)) propertyTargets.add(focused);
    // The snapshot is taken before the dialog opens, so the changes made by OK undo as one step.
    store();
    PropertiesDialog pd=new PropertiesDialog(getFrame(), this);
    // every target keeps its own backup for Cancel; the focused one fills the dialog last
    for(int i=0; i<propertyTargets.size(); i++)
      if(propertyTargets.get(i)!=focused) propertyTargets.get(i).exportProperties(pd);
    focused.exportProperties(pd);
    if(propertyTargets.size()>1){
      pd.enableTab(PropertiesDialog.SIZETAB, false);
      pd.enableTab(PropertiesDialog.TEXTTAB, false);
      pd.enableTab(PropertiesDialog.LINKTAB, false);
    }
    pd.pack();
    pd.setLocationRelativeTo(getFrame());
    pd.setVisible(true);
  }

  public void applyPropertyChanges(PropertiesDialog pd)
  {
    for(int i=0; i<propertyTargets.size(); i++){
      AbstractComponent ac=propertyTargets.get(i);
      ac.importProperties(pd);
      // Bounds are recomputed before connectors are resized, because connectors meet the symbols
      // at their bounds.
      ac.setRectBound();
      ac.resizeConnectors();
    }
    changed();
  }

  public void restorePropertyChanges()
  {
    for(int i=0; i<propertyTargets.size(); i++){
      AbstractComponent ac=propertyTargets.get(i);
      // Cancel brings back the backup each symbol took in exportProperties. The layer is not
      // marked modified.
      ac.restoreProperties();
      ac.resizeConnectors();
    }
    repaint();
  }

  /** the edit items shared by the right-click menus */
  public void fillPopupEditMenu(JPopupMenu menu)
  {
    Action[] A={cut, copy, paste, delete};
    for(int i=0; i<A.length; i++) applyKeys(menu.add(A[i]), A[i]);
    menu.addSeparator();
    applyKeys(menu.add(properties), properties);
  }

/* ---------------------------------------------------------------- view */

  public float getZoomScale(){ return zoomScale; }

  public void zoomChangeTo(float scale)
  {
    // Zero, negatives, NaN (which fails scale>0) and infinity are all ignored, so toLayer never
    // divides by zero.
    if(!(scale>0) || Float.isInfinite(scale)) return;
    zoomScale=scale;
    resizeViewFrame();
  }

  public Dimension getPaperSize(){ return paperSize; }

  public void setPaperSize(Dimension d)
  {
    if(d.equals(paperSize)) return;
    // A copy is kept, so later changes to the caller's Dimension do not move the paper.
    paperSize=new Dimension(d);
    revalidate();
    repaint();
  }

  /** sizes the canvas again after the paper, the zoom or the view changed */
  public void rescalePaperSize()
  {
    revalidate();
    repaint();
  }

  public void resizeViewFrame()
  {
    revalidate();
    // frame.resize runs only once the frame is displayable.
    if(frame.isDisplayable()) frame.resize();
    repaint();
  }

  /**
   * The canvas is as large as the paper under the zoom, with a margin, and at least fills the
   * view it is scrolled in.
   */
  public Dimension getPreferredSize()
  {
    // For example, paper 700x500 at zoom 1.5 gives 1050+20 by 750+20, that is 1070x770.
    Dimension d=new Dimension((int)(paperSize.width*zoomScale)+MARGIN, (int)(paperSize.height*zoomScale)+MARGIN);
    if(viewport!=null){
      Dimension v=viewport.getExtentSize();
      d.width=Math.max(d.width, v.width);
      d.height=Math.max(d.height, v.height);
    }
    return d;
  }

  /** while a scroll bar is held only the outlines are drawn */
  public void setScrollFlag(boolean b){ scrollFlag=b; }

  public void setViewport(JViewport v){ viewport=v; }

  public boolean getShowGrid(){ return showGrid; }

  public void setShowGrid(boolean b){ showGrid=b; repaint(); }

  public boolean getSnapGrid(){ return snapGrid; }

  public void setSnapGrid(boolean b){ snapGrid=b; }

  /**
   * The snap step passed to Layer calls: 10 with snapping on, or 0 for none.
   */
  private int step(){ return snapGrid?GRID_STEP:0; }

  public void showOptions()
  {
    options.editProperties(frame.getLocation());
    repaint();
  }

  public View.Base getFrame(){ return frame; }

  public void addSummaryPanel(MapOverviewPane summary)
  {
    sumPanel=summary;
    director.addSummaryPanel(summary);
    if(summary!=null) summary.selectLayer(layer);
  }

  private void changed()
  {
    layer.setModified(true);
    // a new change ends the redo history
    director.enableRedo(false);
    director.updateSummaryPanel();
    repaint();
  }

  private void showStatus(String s)
  {
    if(status!=null) status.setText(s);
  }

  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    // A copy of the Graphics is scaled, so the caller's transform stays untouched. The copy is
    // disposed at the end.
    Graphics2D g2=(Graphics2D)g.create();
    g2.addRenderingHints(options.getRenderingHints());
    g2.scale(zoomScale, zoomScale);
    g2.setColor(Color.white);
    g2.fillRect(0, 0, paperSize.width, paperSize.height);
    if(showGrid){
      g2.setColor(new Color(230, 230, 230));
      // A width of 0 draws the thinnest line the device allows, so grid lines stay thin at any
      // zoom.
      g2.setStroke(new BasicStroke(0));
      for(int x=0; x<=paperSize.width; x+=GRID_STEP) g2.drawLine(x, 0, x, paperSize.height);
      for(int y=0; y<=paperSize.height; y+=GRID_STEP) g2.drawLine(0, y, paperSize.width, y);
    }
    Rectangle r=getVisibleRect();
    // The visible rectangle is turned into layer units and widened by one unit on each side. For
    // example, at zoom 2 a view at x 100 with width 300 becomes x 49 with width 152.
    Rectangle view=new Rectangle((int)(r.x/zoomScale)-1, (int)(r.y/zoomScale)-1,
      (int)(r.width/zoomScale)+2, (int)(r.height/zoomScale)+2);
    layer.draw(g2, view, scrollFlag);

    g2.setColor(Color.gray);
    g2.setStroke(dashStroke);
    // The rubber band is drawn from whichever corner is smaller, so dragging up or left works too.
    // The drag preview appears only once the pointer has left the press point.
    if(selectingRegion && fromPos!=null){
      g2.draw(new Rectangle2D.Float(Math.min(fromPos.x, toPos.x), Math.min(fromPos.y, toPos.y),
        Math.abs(fromPos.x-toPos.x), Math.abs(fromPos.y-toPos.y)));
    }
    else if(dragging && fromPos!=null && !fromPos.equals(toPos))
      layer.drawTemporaryBoundary(g2, fromPos, toPos, angle, cursorType, step());
    g2.dispose();
  }

/* ---------------------------------------------------------------- mouse and keys */

  private Point2D.Float toLayer(MouseEvent e)
  {
    // For example, a click at screen x 300 at zoom 1.5 lies at x 200 in the layer.
    return new Point2D.Float(e.getX()/zoomScale, e.getY()/zoomScale);
  }

  /** the topmost unlocked symbol at p other than self */
  private AbstractComponent symbolAt(Point2D.Float p, AbstractComponent self)
  {
    List<AbstractComponent> L=layer.getAll();
    for(int i=L.size()-1; i>=0; i--){
      AbstractComponent ac=L.get(i);
      if(ac!=self && !ac.isLocked() && ac.contains(p)) return ac;
    }
    return null;
  }

  /**
   * The layer takes the pointer position for resizing from drawTemporaryBoundary. A release may
   * come before any paint has traced the last position, so it is traced here off screen.
   */
  private void traceTo(Point2D.Float p)
  {
    layer.drawTemporaryBoundary(offscreen, fromPos, p, 0, cursorType, step());
  }

  /** the symbol under p; a selected one also by its handles, which may lie outside it */
  private AbstractComponent pointed(MouseEvent e, Point2D.Float p)
  {
    List<AbstractComponent> S=layer.getSelected();
    // Selected symbols are tried from the last selected back. Only a cursor other than default or
    // move counts as a handle hit, so a press on a symbol's body falls through to getSymbolAt.
    for(int i=S.size()-1; i>=0; i--){
      int type=S.get(i).processMouseEvent(e, p, p);
      if(type!=Cursor.DEFAULT_CURSOR && type!=Cursor.MOVE_CURSOR) return S.get(i);
    }
    return layer.getSymbolAt(p);
  }

  private void showPopup(MouseEvent e, Point2D.Float p)
  {
    AbstractComponent ac=layer.getSymbolAt(p);
    pointedSymbol=ac;
    if(ac==null){
      // made at first use, so its grid boxes show what the frame has set since
      if(canvasPopup==null) canvasPopup=new PopupRepository.CanvasPopup(frame, this);
      canvasPopup.show(this, e.getX(), e.getY());
      return;
    }
    // lines remember the pointed node for their node menus
    ac.processMouseEvent(e, p, p);
    if(mode==TRACE_MODE){
      tracePopup.init(ac, this);
      // The trace menu is shown only when init gave it items.
      if(tracePopup.getComponentCount()>0) tracePopup.show(this, e.getX(), e.getY());
      return;
    }
    // A right-click on an unselected symbol selects it alone. Inside the selection the selection
    // is kept, so the menu's actions apply to all of it.
    if(!layer.isSelected(ac)){
      layer.unselectAll();
      layer.addSelected(ac);
    }
    layer.setFocused(ac);
    director.selectedSymbolsChanged();
    repaint();
    componentPopup.init(ac, this);
    componentPopup.show(this, e.getX(), e.getY());
  }

  private class MouseHandler extends MouseAdapter
  {
    public void mouseMoved(MouseEvent e)
    {
      // Hover feedback, the cursor shape and the tooltip, is given only in the edit mode.
      if(mode!=EDIT_MODE) return;
      Point2D.Float p=toLayer(e);
      AbstractComponent ac=pointed(e, p);
      pointedSymbol=ac;
      int type=(ac==null)?Cursor.DEFAULT_CURSOR:ac.processMouseEvent(e, p, p);
      setCursor(Cursor.getPredefinedCursor(type));
      setToolTipText(ac==null?null:ac.getToolTipText());
    }

    public void mousePressed(MouseEvent e)
    {
      // Taking the focus lets the arrow keys act on the canvas after a click.
      requestFocusInWindow();
      Point2D.Float p=toLayer(e);
      // Every press resets the drag state, so a right-click or another button leaves no drag
      // behind for the release to finish.
      fromPos=p;
      toPos=p;
      angle=0;
      dragging=false;
      selectingRegion=false;
      if(SwingUtilities.isRightMouseButton(e)){
        showPopup(e, p);
        return;
      }
      if(!SwingUtilities.isLeftMouseButton(e)) return;

      if(mode==ADD_MODE){
        if(symbolToAdd==null) return;
        // The snapshot comes before addNew, so one undo removes the new symbol.
        store();
        // pointedSymbol is set before addNew, so the new symbol can see what lies under the press.
        pointedSymbol=layer.getSymbolAt(p);
        // a polyline still under construction takes the press as its next node
        layer.addNew(symbolToAdd, p, step());
        // From here the new symbol is sized as if by its south-east corner until the release.
        cursorType=Cursor.SE_RESIZE_CURSOR;
        dragging=true;
        changed();
        return;
      }

      // In edit mode the handles of selected symbols count too. Trace mode only looks at symbol
      // bodies.
      AbstractComponent ac=(mode==EDIT_MODE)?pointed(e, p):layer.getSymbolAt(p);
      pointedSymbol=ac;
      if(mode==TRACE_MODE){
        if(ac!=null){
          ac.processMouseEvent(e, p, p);
          ac.tracingProcess();
        }
        else layer.clearTracePositions();
        repaint();
        return;
      }

      // A press on empty canvas starts a rubber band. Without shift the old selection is dropped
      // first.
      if(ac==null){
        if(!e.isShiftDown()) layer.unselectAll();
        selectingRegion=true;
      }
      else{
        cursorType=ac.processMouseEvent(e, p, p);
        // Shift toggles ac in and out of the selection. A plain press on an unselected symbol
        // selects it alone. A plain press on a selected one keeps the selection and only moves the
        // focus to it.
        if(e.isShiftDown()){
          if(layer.isSelected(ac)) layer.removeFromSelected(ac);
          else layer.addSelected(ac);
        }
        else if(!layer.isSelected(ac)){
          layer.unselectAll();
          layer.addSelected(ac);
        }
        else layer.setFocused(ac);
        // A shift press that took ac out of the selection starts no drag.
        dragging=layer.isSelected(ac);
      }
      director.selectedSymbolsChanged();
      repaint();
    }

    public void mouseDragged(MouseEvent e)
    {
      // Presses with the right button or in trace mode leave both flags false, so their drags are
      // ignored.
      if(fromPos==null || !(dragging || selectingRegion)) return;
      toPos=toLayer(e);
      AbstractComponent focused=layer.getFocused();
      // With the hand cursor the drag turns the focused symbol. For example, calcAngle giving 30
      // at the press and 75 at the pointer makes angle 45.
      if(mode==EDIT_MODE && cursorType==Cursor.HAND_CURSOR && focused!=null)
        angle=focused.calcAngle(toPos.x, toPos.y)-focused.calcAngle(fromPos.x, fromPos.y);
      repaint();
    }

    public void mouseReleased(MouseEvent e)
    {
      if(fromPos==null || !SwingUtilities.isLeftMouseButton(e)) return;
      Point2D.Float p=toLayer(e);
      toPos=p;
      // The finally block clears the flags even when an edit throws, so the next press starts
      // clean.
      try{
        // In add mode a release always finishes the new symbol, even without any movement.
        if(mode==ADD_MODE && dragging) endAdding(p);
        else if(selectingRegion){
          layer.selectRegion(fromPos, p, SELECT_TOLERANCE);
          director.selectedSymbolsChanged();
        }
        else if(dragging && !fromPos.equals(p)) endDragging(p);
      }
      finally{
        dragging=false;
        selectingRegion=false;
        repaint();
      }
    }

    public void mouseClicked(MouseEvent e)
    {
      if(e.getClickCount()!=2 || !SwingUtilities.isLeftMouseButton(e)) return;
      AbstractComponent ac=layer.getFocused();
      if(mode==ADD_MODE){
        // the double-click ends a polyline
        if(ac==null || !ac.isEditing()) return;
        ac.doubleClickProcess();
        ac.setRectBound();
        // A connector finished by the double-click is reconnected at both ends once its whole path
        // is known.
        if(ac instanceof LineRepository.ConnectorBase){
          LineRepository.ConnectorBase cb=(LineRepository.ConnectorBase)ac;
          if(cb.getSource()!=null && cb.getTarget()!=null){
            cb.reconnectComponents(cb.getSource());
            cb.reconnectComponents(cb.getTarget());
          }
        }
        defaultSelection();
        changed();
        return;
      }
      if(mode==EDIT_MODE){
        // In edit mode a double-click goes to the symbol under the pointer, not the focused one.
        ac=layer.getSymbolAt(toLayer(e));
        if(ac!=null) ac.doubleClickProcess();
      }
    }
  }

  private void endAdding(Point2D.Float p)
  {
    AbstractComponent ac=layer.getFocused();
    if(ac==null) return;
    // ac itself is left out, because the new symbol lies under the pointer.
    pointedSymbol=symbolAt(p, ac);
    // traceTo must run before resizeSelected, so the layer already holds the release position.
    traceTo(p);
    layer.resizeSelected(cursorType);
    if(ac.creationEndProcess()!=null) return; // a polyline goes on until a double-click
    if(ac instanceof LineRepository.ConnectorBase){
      LineRepository.ConnectorBase cb=(LineRepository.ConnectorBase)ac;
      // Only the target end is reconnected here, while the double-click path reconnects both ends.
      if(cb.getSource()!=null && cb.getTarget()!=null) cb.reconnectComponents(cb.getTarget());
    }
    defaultSelection();
    changed();
    director.selectedSymbolsChanged();
  }

  private void endDragging(Point2D.Float p)
  {
    // The snapshot is taken at release, before the layer changes. When nothing has changed since
    // the last one, store adds none.
    store();
    // For example, a press at (10,10) and a release at (35,20) move the selection by 25 and 10,
    // with step() passed for grid snapping. Any other cursor type changes nothing and skips
    // changed().
    if(cursorType==Cursor.MOVE_CURSOR)
      layer.moveSelected(p.x-fromPos.x, p.y-fromPos.y, step());
    else if(cursorType==Cursor.HAND_CURSOR)
      layer.rotateSelected(angle, false);
    else if(isResizeCursor(cursorType)){
      pointedSymbol=symbolAt(p, layer.getFocused());
      traceTo(p);
      layer.resizeSelected(cursorType);
    }
    else return;
    changed();
  }

  /** arrow keys move the selection, page up/down turn it */
  private class KeyHandler extends KeyAdapter
  {
    public void keyPressed(KeyEvent e)
    {
      // Keys act only in the edit mode and only with a selection.
      if(mode!=EDIT_MODE || layer.getSelected().isEmpty()) return;
      // Each key press moves one unit, or one grid step when snapping is on.
      int d=snapGrid?GRID_STEP:1;
      int dx=0, dy=0, turn=0;
      switch(e.getKeyCode()){
        case KeyEvent.VK_LEFT: dx=-d; break;
        case KeyEvent.VK_RIGHT: dx=d; break;
        case KeyEvent.VK_UP: dy=-d; break;
        case KeyEvent.VK_DOWN: dy=d; break;
        // Page up passes 354, which is the same as turning 6 degrees the other way.
        case KeyEvent.VK_PAGE_UP: turn=360-ROTATE_STEP; break;
        case KeyEvent.VK_PAGE_DOWN: turn=ROTATE_STEP; break;
        default: return;
      }
      store();
      if(turn!=0) layer.rotateSelected(turn, false);
      else layer.moveSelected(dx, dy, step());
      changed();
      // Consuming the event keeps later key handling, such as the enclosing scroll pane's
      // bindings, from acting on it too.
      e.consume();
    }
  }

/* ---------------------------------------------------------------- menus and tool bars */

  /** mnemonic, accelerator (a letter with the menu key, or the Delete key) and tooltip */
  private static void applyKeys(JMenuItem item, Action a)
  {
    if(a.mnemonic!=0) item.setMnemonic(a.mnemonic);
    // The Delete key is bound without a modifier. Any other accelerator gets the platform's menu
    // shortcut modifier, for example Ctrl on Windows or Cmd on macOS.
    if(a.accelerator==KeyEvent.VK_DELETE) item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    else if(a.accelerator!=0)
      item.setAccelerator(KeyStroke.getKeyStroke(a.accelerator, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    item.setToolTipText(a.toolTipText);
  }

  private static JMenu addMenu(JMenuBar bar, String jp, String en, char mnemonic, Action[] A)
  {
    JMenu menu=new JMenu(AbstractComponent.IS_JP?jp:en);
    menu.setMnemonic(mnemonic);
    for(int i=0; i<A.length; i++){
      // A null entry in A becomes a separator.
      if(A[i]==null) menu.addSeparator();
      else applyKeys(menu.add(A[i]), A[i]);
    }
    bar.add(menu);
    return menu;
  }

  private static void addButtons(JToolBar tb, Action[] A)
  {
    for(int i=0; i<A.length; i++){
      if(A[i]==null){ tb.addSeparator(); continue; }
      JButton b=tb.add(A[i]);
      // Zero margins keep the icon buttons compact.
      b.setMargin(new Insets(0,0,0,0));
      if(A[i].mnemonic!=0) b.setMnemonic(A[i].mnemonic);
      b.setToolTipText(A[i].toolTipText);
    }
  }

  private Action saveAs()
  {
    if(saveAs==null) saveAs=new ActionRepository.SaveAs(this);
    return saveAs;
  }

  /**
   * Every action in the menu bar, the symbols in the Insert menu, the common actions on the two
   * tool bars, and the actions registered to the Director.
   */
  public void prepareMenusForViewFrame(JMenuBar bar, Palette.Symbols symbols, JToolBar basic, JToolBar figure)
  {
    Action newDraw=new ActionRepository.New(this), open=new ActionRepository.Open(this),
      save=new ActionRepository.Save(this), close=new ActionRepository.Close(this),
      print=new ActionRepository.Print(this), exit=new ActionRepository.Exit(this),
      selectAll=new ActionRepository.SelectAll(this), find=new ActionRepository.Find(this),
      findNext=new ActionRepository.FindNext(this), info=new ActionRepository.Info(this),
      group=new ActionRepository.Group(this), ungroup=new ActionRepository.Ungroup(this),
      lock=new ActionRepository.Lock(this), unlock=new ActionRepository.Unlock(this),
      zoomIn=new ActionRepository.ZoomIn(this), zoomOut=new ActionRepository.ZoomOut(this),
      paperSize=new ActionRepository.PaperSize(this), edit=new ActionRepository.Default(this),
      trace=new ActionRepository.Trace(this), viewOptions=new ActionRepository.ViewOptions(this),
      molMass=new ActionRepository.MolMass(this), amount=new ActionRepository.Amount(this),
      inputMol=new ActionRepository.InputMol(this), inputSmi=new ActionRepository.InputSmi(this),
      inputEnz=new ActionRepository.InputEnz(this),
      about=new ActionRepository.About(this), aboutMe=new ActionRepository.AboutMe(this);
    Action[] aligns={new ActionRepository.AlignTop(this), new ActionRepository.AlignBottom(this),
      new ActionRepository.AlignLeft(this), new ActionRepository.AlignRight(this),
      new ActionRepository.AlignVertical(this), new ActionRepository.AlignHorizontal(this)};
    Action[] orders={new ActionRepository.BringToFront(this), new ActionRepository.SendToBack(this),
      new ActionRepository.BringForward(this), new ActionRepository.SendBackward(this)};
    Action[] turns={new ActionRepository.FlipHorizontal(this), new ActionRepository.FlipVertical(this),
      new ActionRepository.RotateClock(this), new ActionRepository.RotateAntiClock(this)};
    Action[] fonts={new ActionRepository.FontLarger(this), new ActionRepository.FontSmaller(this),
      new ActionRepository.FontNormal(this), new ActionRepository.FontBold(this),
      new ActionRepository.FontItalic(this)};

    addMenu(bar, "ファイル", "File", 'f', new Action[]{newDraw, open, save, saveAs(), close, null, print, null, exit});
    addMenu(bar, "編集", "Edit", 'e', new Action[]{undo, redo, null, cut, copy, paste, delete, null,
      selectAll, null, find, findNext, null, properties, info});

    ActionRepository.AddSymbol add=new ActionRepository.AddSymbol(this);
    // The Insert menu takes its title, mnemonic and tooltip from an AddSymbol action rather than
    // from addMenu.
    JMenu insert=new JMenu((String)add.getValue(Action.NAME));
    insert.setMnemonic(add.mnemonic);
    insert.setToolTipText(add.toolTipText);
    // setSymbolsMenu fills the menu first. Its items are then matched by index to the actions of
    // getSymbolsAction, so both must come in the same order.
    symbols.setSymbolsMenu(insert);
    Action[] S=symbols.getSymbolsAction();
    for(int i=0; i<insert.getItemCount(); i++) applyKeys(insert.getItem(i), S[i]);
    insert.addSeparator();
    Action[] A={inputMol, inputSmi, inputEnz};
    for(int i=0; i<A.length; i++) applyKeys(insert.add(A[i]), A[i]);
    bar.add(insert);

    JMenu arrange=addMenu(bar, "配置", "Arrange", 'a', new Action[]{group, ungroup, null});
    // Separators go only between the four groups.
    Action[][] sub={aligns, orders, turns, {lock, unlock}};
    for(int i=0; i<sub.length; i++){
      if(i>0) arrange.addSeparator();
      for(int j=0; j<sub[i].length; j++) applyKeys(arrange.add(sub[i][j]), sub[i][j]);
    }
    addMenu(bar, "文字", "Text", 't', fonts);
    addMenu(bar, "表示", "View", 'v', new Action[]{zoomIn, zoomOut, paperSize, null, edit, trace, null, viewOptions});
    addMenu(bar, "ツール", "Tools", 'o', new Action[]{molMass, amount});
    addMenu(bar, "ヘルプ", "Help", 'h', new Action[]{about, aboutMe});

    addButtons(basic, new Action[]{newDraw, open, save, saveAs(), print, null, cut, copy, paste, delete,
      null, undo, redo, null, find, findNext, info, properties, null, zoomIn, zoomOut, null, edit, trace,
      null, viewOptions, amount, molMass, null, about});
    addButtons(figure, S);
    figure.addSeparator();
    addButtons(figure, new Action[]{group, ungroup, null});
    addButtons(figure, aligns);
    figure.addSeparator();
    addButtons(figure, orders);
    figure.addSeparator();
    addButtons(figure, turns);
    addButtons(figure, new Action[]{null, lock, unlock, null});
    addButtons(figure, fonts);
    addButtons(figure, new Action[]{null, inputMol, inputSmi, inputEnz});

    // selected feeds the Director's selection-sensitive list, and multiple, the aligns plus group,
    // feeds its multiple-selection list. traced holds all of these plus the symbol actions, paste
    // and unlock, and feeds the trace-sensitive list.
    List<Action> selected=new ArrayList<Action>();
    List<Action> traced=new ArrayList<Action>();
    Action[] one={cut, copy, delete, properties, ungroup, lock};
    for(int i=0; i<one.length; i++) selected.add(one[i]);
    for(int i=0; i<orders.length; i++) selected.add(orders[i]);
    for(int i=0; i<turns.length; i++) selected.add(turns[i]);
    for(int i=0; i<fonts.length; i++) selected.add(fonts[i]);
    Action[] multiple=new Action[aligns.length+1];
    System.arraycopy(aligns, 0, multiple, 0, aligns.length);
    multiple[aligns.length]=group;
    traced.addAll(selected);
    for(int i=0; i<multiple.length; i++) traced.add(multiple[i]);
    for(int i=0; i<S.length; i++) traced.add(S[i]);
    traced.add(paste);
    traced.add(unlock);

    director.addClipboardSensitiveActions(new Action[]{paste});
    director.addSelectedSymbolSensitiveActions(selected.toArray(new Action[0]));
    director.addMultipleSelectionSensitiveActions(multiple);
    director.addUndoSensitiveActions(new Action[]{undo});
    director.addRedoSensitiveActions(new Action[]{redo});
    director.addTraceSensitiveActions(traced.toArray(new Action[0]));
    // Calling both change hooks once gives every registered action its first enabled state.
    director.clipboardChanged();
    director.selectedSymbolsChanged();
  }

  /** the tool bar of a preview: saving, printing, copying, zoom and trace */
  public void prepareMenusForPreview(JToolBar tb)
  {
    // The preview makes its own print, zoom, mode and option actions. Only saveAs and copy are
    // shared with the fields.
    addButtons(tb, new Action[]{saveAs(), new ActionRepository.Print(this), copy, null,
      new ActionRepository.ZoomIn(this), new ActionRepository.ZoomOut(this), null,
      new ActionRepository.Default(this), new ActionRepository.Trace(this), null,
      new ActionRepository.ViewOptions(this)});
    director.addSelectedSymbolSensitiveActions(new Action[]{copy});
    director.selectedSymbolsChanged();
  }
}
