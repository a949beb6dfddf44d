/*
 * Drives a DrawPane taken from a View.PreviewFrame through the menus, mouse events and keys a user
 * would give. Helpers find menu items by action class, replay pointer gestures given in layer
 * coordinates, and answer modal dialogs from a background thread. Every test gets a fresh frame
 * and menu bar in setUp, and tearDown disposes every window so a dialog left open cannot reach the
 * next test. A failure inside a dialog answer is stored and rethrown at the next menu click. Later
 * tests cover util classes the map window uses: printing, the scroll pane and web links.
 */
package canvas;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The map editor's jobs on a preview frame's canvas, with the menus of the map window, driven by
 * menu items and mouse and key events as a user would.
 */
public class DrawPaneTest {
  private View.PreviewFrame frame;
  private DrawPane pane;
  /**
   * Filled by prepareMenusForViewFrame in setUp; menu() and find() search only this bar, so items
   * exist only after setUp.
   */
  private JMenuBar bar=new JMenuBar();
  /**
   * Dialogs already handled by answer(); copy-on-write because the helper thread adds while the
   * test thread reads, and tests count it to learn how many dialogs appeared.
   */
  private List<Window> answered=new java.util.concurrent.CopyOnWriteArrayList<Window>();
  /**
   * Written by the helper thread and read by the test thread in menu(); once set it stays set, so
   * every later menu() in that test throws.
   */
  private volatile Throwable failed=null;

  @Before
  public void setUp() {
    frame=new View.PreviewFrame();
    pane=frame.getCanvas();
    // Only the menu bar is kept; the two toolbars are not used again.
    pane.prepareMenusForViewFrame(bar, new Palette.Symbols(pane), new JToolBar(), new JToolBar());
  }

  @After
  public void tearDown() {
    // Disposes every window in the JVM, including dialogs a failed test left open and extra frames
    // such as the one in newSaveOpenImagesAndClose.
    for (Window w : Window.getWindows()) w.dispose();
  }

  // ------------------------------------------------------------------ helpers

  /** clicks the menu item of the action class, the n-th one of that class */
  private void menu(Class<?> c, int n) {
    JMenuItem item=find(bar, c, n);
    assertNotNull(c.getSimpleName(), item);
    // doClick(0) fires at once on the calling thread; an action that opens a modal dialog returns
    // only after the dialog closes, so answer() must be started before this call.
    item.doClick(0);
    if (failed!=null) throw new AssertionError(failed);
  }

  private void menu(Class<?> c) { menu(c, 0); }

  /** the n-th menu item, also in submenus, of an action of class c */
  private static JMenuItem find(Container parent, Class<?> c, int n) {
    List<JMenuItem> L=new ArrayList<JMenuItem>();
    items(parent, c, L);
    // n counts only items whose action is an instance of c, in menu order, so AddSymbol with n=2
    // is the third palette item; null when fewer exist, which menu() reports with the class name.
    return n<L.size() ? L.get(n) : null;
  }

  private static void items(Container parent, Class<?> c, List<JMenuItem> L) {
    // A JMenu keeps its items in its popup, reached through getMenuComponents rather than
    // getComponents.
    for (Component x : parent instanceof JMenu ? ((JMenu)parent).getMenuComponents() : parent.getComponents()) {
      // JMenu is itself a JMenuItem, so it must be tested first or a submenu would be checked as
      // an item instead of searched.
      if (x instanceof JMenu) items((JMenu)x, c, L);
      else if (x instanceof JMenuItem && c.isInstance(((JMenuItem)x).getAction())) L.add((JMenuItem)x);
    }
  }

  /** a mouse event at the layer point (x, y) */
  private void mouse(int id, int x, int y, int mods, int clicks) {
    // Layer coordinates are multiplied by the zoom and rounded, so at zoom 1.25 the layer point
    // (20, 20) arrives as (25, 25).
    float z=pane.getZoomScale();
    // 0 for moves, 3 when the right-button mask is in mods, else 1; only a right press is flagged
    // as the popup trigger, which opens the canvas popup menus.
    int button=id==MouseEvent.MOUSE_MOVED ? 0 : (mods & InputEvent.BUTTON3_DOWN_MASK)!=0 ? 3 : 1;
    pane.dispatchEvent(new MouseEvent(pane, id, System.currentTimeMillis(), mods, Math.round(x*z), Math.round(y*z), clicks,
      button==3 && id==MouseEvent.MOUSE_PRESSED, button));
  }

  private void drag(int x1, int y1, int x2, int y2, int mods) {
    // Every event of the gesture carries the left-button mask.
    mods|=InputEvent.BUTTON1_DOWN_MASK;
    mouse(MouseEvent.MOUSE_PRESSED, x1, y1, mods, 1);
    // A drag event at the midpoint comes first, so motion handlers see an intermediate move before
    // the end point.
    mouse(MouseEvent.MOUSE_DRAGGED, (x1+x2)/2, (y1+y2)/2, mods, 0);
    mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, mods, 0);
    mouse(MouseEvent.MOUSE_RELEASED, x2, y2, mods, 1);
    // A click event follows only when press and release are at one point, so click() is a
    // zero-length drag.
    if (x1==x2 && y1==y2) mouse(MouseEvent.MOUSE_CLICKED, x2, y2, mods, 1);
  }

  private void click(int x, int y, int mods) { drag(x, y, x, y, mods); }

  private void doubleClick(int x, int y) {
    // One ordinary click, then press, release and click with count 2, as a real double click sends
    // them; poly lines are finished this way below.
    click(x, y, 0);
    int m=InputEvent.BUTTON1_DOWN_MASK;
    mouse(MouseEvent.MOUSE_PRESSED, x, y, m, 2);
    mouse(MouseEvent.MOUSE_RELEASED, x, y, m, 2);
    mouse(MouseEvent.MOUSE_CLICKED, x, y, m, 2);
  }

  /** the item of the shown popup menu, also in its submenus */
  private static JMenuItem popupItem(String text) {
    // The first element of the selected path is the popup opened by the last right press; with no
    // popup showing this throws.
    JPopupMenu pm=(JPopupMenu)javax.swing.MenuSelectionManager.defaultManager().getSelectedPath()[0];
    return item(pm.getSubElements(), text);
  }

  private static JMenuItem item(javax.swing.MenuElement[] E, String text) {
    for (javax.swing.MenuElement e : E) {
      // Depth-first by exact text; the first match wins.
      if (e instanceof JMenuItem && text.equals(((JMenuItem)e).getText())) return (JMenuItem)e;
      JMenuItem i=item(e.getSubElements(), text);
      if (i!=null) return i;
    }
    return null;
  }

  /** waits for the preview frame's own resizing, which fits the zoom to the frame, to settle */
  private void settle() throws Exception {
    float z;
    // Exact float comparison: the loop ends when a reading repeats across a 100 ms pause, and the
    // empty invokeAndWait first lets queued events, such as resizes, be handled.
    do {
      z=pane.getZoomScale();
      Thread.sleep(100);
      SwingUtilities.invokeAndWait(() -> {});
    } while (z!=pane.getZoomScale());
  }

  /**
   * A Runnable that may throw checked exceptions.
   */
  interface Body { void run() throws Exception; }

  /** runs b on the event thread, which paints a shown frame meanwhile */
  private static void edt(Body b) throws Throwable {
    // Checked exceptions are wrapped in RuntimeException to leave the lambda; unwrapping
    // InvocationTargetException lets an AssertionError from the body surface as itself.
    try { SwingUtilities.invokeAndWait(() -> { try { b.run(); } catch (Exception e) { throw new RuntimeException(e); } }); }
    catch (java.lang.reflect.InvocationTargetException e) { throw e.getCause(); }
  }

  private void key(int code) {
    // the focus manager drops keys for a pane that is not the focus owner of a shown window
    KeyEvent e=new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
    // Only KEY_PRESSED is sent, with no modifiers, straight to the listeners on the calling
    // thread.
    for (java.awt.event.KeyListener l : pane.getKeyListeners()) l.keyPressed(e);
  }

  /** inserts palette symbol n (Insert menu order) by a drag */
  private AbstractComponent insert(int n, int x1, int y1, int x2, int y2) {
    // Picks palette item n, then drags the symbol's extent; a text symbol opens a modal properties
    // dialog, so answer(text(...)) must come first.
    menu(ActionRepository.AddSymbol.class, n);
    drag(x1, y1, x2, y2, 0);
    List<AbstractComponent> L=pane.getLayer().getAll();
    // Relies on the new symbol being the last entry of the layer list.
    return L.get(L.size()-1);
  }

  private Rectangle2D.Float bound(AbstractComponent ac) { return ac.getRectBound(); }

  private static void aligned(double... v) {
    // Each value must equal the first within 0.01.
    for (double x : v) assertEquals(v[0], x, 0.01);
  }

  /** lets a helper thread handle the next modal dialogs, one act each, on the event thread */
  @SafeVarargs
  private final void answer(final Consumer<JDialog>... acts) {
    // Polls all windows every 50 ms for at most 200 rounds, about 10 s, and gives acts in order to
    // modal JDialogs that are showing and not yet in answered; the thread just ends if fewer
    // dialogs appear.
    Thread t=new Thread() {
      public void run() {
        for (int k=0, i=0; k<acts.length && i<200; i++) {
          for (final Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && ((JDialog)w).isModal() && !answered.contains(w)) {
              answered.add(w);
              final Consumer<JDialog> act=acts[k++];
              // The act runs on the event thread; if it throws, the cause is kept in failed and
              // the dialog disposed so the blocked test thread can go on.
              try { SwingUtilities.invokeAndWait(() -> act.accept((JDialog)w)); }
              catch (Exception e) { failed=e.getCause(); w.dispose(); }
              // Rescans from the first window after each handled dialog, so one round answers at
              // most one dialog.
              break;
            }
          }
          try { Thread.sleep(50); } catch (InterruptedException e) { return; }
        }
      }
    };
    // A daemon, so a thread still waiting for a dialog never keeps the JVM alive.
    t.setDaemon(true);
    t.start();
  }

  /** the first component of the class in c */
  @SuppressWarnings("unchecked")
  private static <T> T part(Container c, Class<T> k) {
    for (Component x : c.getComponents()) {
      // Depth-first, first match; null when none, which makes the act fail and the failure reach
      // the test through failed.
      if (k.isInstance(x)) return (T)x;
      if (x instanceof Container) { T t=part((Container)x, k); if (t!=null) return t; }
    }
    return null;
  }

  private static void press(Container c, String text) {
    for (Component x : c.getComponents()) {
      // doClick(0) on the first button with that exact label in each container, searching nested
      // containers as well.
      if (x instanceof AbstractButton && text.equals(((AbstractButton)x).getText())) { ((AbstractButton)x).doClick(0); return; }
      if (x instanceof Container) press((Container)x, text);
    }
  }

  /** an answer to an input dialog: a typed text or a chosen item, then OK */
  private static Consumer<JDialog> input(final String value) {
    return d -> {
      // A combo box, when the dialog has one, gets the value selected; otherwise the first text
      // component gets it typed.
      JComboBox<?> cb=part(d, JComboBox.class);
      if (cb!=null) cb.setSelectedItem(value);
      else part(d, JTextComponent.class).setText(value);
      press(d, "OK");
    };
  }

  /** an answer to the properties dialog of a new text box */
  private static Consumer<JDialog> text(final String value) {
    // The first JTextArea of the properties dialog receives the text before OK.
    return d -> { part(d, javax.swing.JTextArea.class).setText(value); press(d, "OK"); };
  }

  private void answerFile(final File f, final String ext) {
    answer(d -> {
      JFileChooser fc=part(d, JFileChooser.class);
      for (javax.swing.filechooser.FileFilter ff : fc.getChoosableFileFilters())
        if (ff instanceof util.CustomFileFilter && ((util.CustomFileFilter)ff).getOneExtension().equals(ext)) fc.setFileFilter(ff);
      fc.setSelectedFile(f);
      // Sets both the single and the multiple selection, then approves as if the chooser's own
      // button were pressed.
      fc.setSelectedFiles(new File[]{f});
      fc.approveSelection();
    });
  }

  // ------------------------------------------------------------------ jobs

  @Test
  public void insertEachPaletteSymbolWithTheMouse() {
    AbstractComponent line=insert(0, 20, 20, 80, 50);
    // Bounds are the drag box: (20, 20) to (80, 50) gives 60 by 30.
    assertEquals(new Rectangle2D.Float(20, 20, 60, 30), bound(line));
    assertEquals(DrawPane.EDIT_MODE, pane.getModeType());
    AbstractComponent arrow=insert(1, 20, 100, 80, 100);
    assertEquals(4, ((LineRepository.LineBase)arrow).tgtType);
    menu(ActionRepository.AddSymbol.class, 2);
    drag(20, 150, 60, 150, 0);
    // The first drag lays two points, this click a third and the double click a fourth, which also
    // ends the line: four points and back in edit mode.
    drag(60, 190, 60, 190, 0);
    doubleClick(100, 190);
    LineRepository.LineBase poly=(LineRepository.LineBase)pane.getLayer().getAll().get(2);
    assertEquals(4, poly.linePoints.size());
    assertEquals(DrawPane.EDIT_MODE, pane.getModeType());
    AbstractComponent rect=insert(3, 200, 20, 260, 60);
    assertEquals(new Rectangle2D.Float(200, 20, 60, 40), bound(rect));
    AbstractComponent oval=insert(4, 300, 20, 340, 80);
    assertTrue(oval instanceof ShapeRepository.Oval);
    // Symbol 5 is the text box, whose properties dialog must be answered with the text.
    answer(text("hello"));
    AbstractComponent text=insert(5, 200, 100, 260, 130);
    assertEquals("hello", ((AbstractShape)text).getText());
    AbstractComponent rr=insert(6, 300, 100, 340, 130);
    assertTrue(rr instanceof ShapeRepository.RoundRect);
    // The drag starts inside rect (200..260 × 20..60) and ends inside oval (300..340 × 20..80), so
    // the connector attaches to both.
    LineRepository.ConnectorBase conn=(LineRepository.ConnectorBase)insert(7, 230, 40, 320, 50);
    assertSame(rect, conn.getSource());
    assertSame(oval, conn.getTarget());
    // One symbol for each of palette items 0 to 7.
    assertEquals(8, pane.getLayer().getAll().size());
  }

  @Test
  public void newSaveOpenImagesAndClose() throws Exception {
    File dir=Files.createTempDirectory("draw").toFile();
    try {
      // New asks for a name, and the new layer takes the typed one.
      answer(input("first"));
      menu(ActionRepository.New.class);
      assertEquals("first", pane.getLayer().getLayerFileName());
      AbstractComponent a=insert(3, 20, 20, 80, 60), b=insert(4, 200, 20, 260, 60);
      LineRepository.ConnectorBase conn=(LineRepository.ConnectorBase)insert(7, 50, 40, 230, 40);
      assertSame(b, conn.getTarget());
      insert(3, 20, 150, 50, 180);
      insert(6, 100, 150, 150, 180);
      // This rubber band, 10..160 × 140..190, encloses the rectangle at 20..50 × 150..180 and the
      // round rect at 100..150 × 150..180, so Group joins those two; the layer then holds a, b,
      // conn, the group and the text.
      drag(10, 140, 160, 190, 0);
      menu(ActionRepository.Group.class);
      answer(text("say \"hi\""));
      insert(5, 300, 100, 380, 130);
      File txt=new File(dir, "map.txt");
      answerFile(txt, "txt");
      menu(ActionRepository.SaveAs.class);
      // The layer's file name becomes the canonical path of the saved file.
      assertEquals(txt.getCanonicalPath(), pane.getLayer().getLayerFileName());

      // A second frame opens the file, so everything checked below must come from the file alone.
      DrawPane p2=new View.PreviewFrame().getCanvas();
      JMenuBar bar2=new JMenuBar();
      p2.prepareMenusForViewFrame(bar2, new Palette.Symbols(p2), new JToolBar(), new JToolBar());
      answerFile(txt, null);
      find(bar2, ActionRepository.Open.class, 0).doClick(0);
      assertEquals(txt.getCanonicalPath(), p2.getLayer().getLayerFileName());
      List<AbstractComponent> L=p2.getLayer().getAll();
      assertEquals(5, L.size());
      for (int i=0; i<5; i++) {
        AbstractComponent x=pane.getLayer().getAll().get(i), y=L.get(i);
        assertEquals(x.getClass(), y.getClass());
        Rectangle2D.Float r=bound(x), s=bound(y);
        // Class and bounds within 1 must match, entry by entry in the same order.
        assertEquals(r.x, s.x, 1); assertEquals(r.y, s.y, 1); assertEquals(r.width, s.width, 1); assertEquals(r.height, s.height, 1);
      }
      LineRepository.ConnectorBase c2=(LineRepository.ConnectorBase)L.get(2);
      assertSame(L.get(0), c2.getSource());
      assertSame(L.get(1), c2.getTarget());
      // The connector is restored in both directions: as source and target, and in its source's
      // connected list.
      assertTrue(L.get(0).connected.contains(c2));
      assertEquals(2, ((ComponentGroup)L.get(3)).contents().size());
      // Quotes inside a text survive the round trip.
      assertEquals("say \"hi\"", ((AbstractShape)L.get(4)).getText());

      for (String ext : new String[]{"png", "jpg"}) {
        // Save As with an image extension writes an image whose pixel size equals the paper size.
        File img=new File(dir, "map."+ext);
        answerFile(img, ext);
        menu(ActionRepository.SaveAs.class);
        BufferedImage bi=ImageIO.read(img);
        assertEquals(pane.getPaperSize().width, bi.getWidth());
        assertEquals(pane.getPaperSize().height, bi.getHeight());
      }
      long before=txt.length();
      // (30, 30) lies only in a, 20..80 × 20..60; after Delete, Save rewrites the same file with
      // no chooser, so it shrinks.
      click(30, 30, 0);
      menu(ActionRepository.Delete.class);
      menu(ActionRepository.Save.class);
      assertTrue(txt.length()<before);
      // setUp's layer and the one New added make two; Close drops the current one, the saved
      // drawing.
      menu(ActionRepository.Close.class);
      assertEquals(1, pane.getLayers().length);
      assertNotEquals(txt.getCanonicalPath(), pane.getLayer().getLayerFileName());
    } finally {
      // The folder holds only files, map.txt, map.png and map.jpg, so deleting them lets the
      // folder be removed.
      for (File f : dir.listFiles()) f.delete();
      dir.delete();
    }
  }

  @Test
  public void selectMoveResizeRotateAndLock() {
    AbstractComponent a=insert(3, 20, 20, 80, 60), b=insert(3, 200, 20, 260, 60), c=insert(4, 20, 200, 80, 260);
    // A live list: each assertion below reads it again after the gesture.
    List<AbstractComponent> sel=pane.getLayer().getSelected();
    click(50, 40, 0);
    assertEquals(List.of(a), sel);
    click(230, 40, InputEvent.SHIFT_DOWN_MASK);
    assertEquals(List.of(a, b), sel);
    click(400, 400, 0);
    assertTrue(sel.isEmpty());
    // The band 10..300 × 10..100 encloses a and b but not c at 20..80 × 200..260.
    drag(10, 10, 300, 100, 0);
    assertEquals(2, sel.size());
    menu(ActionRepository.SelectAll.class);
    assertEquals(3, sel.size());

    click(400, 400, 0);
    click(50, 40, 0);
    // Moves a by (20, 30) from (20, 20) to (40, 50), keeping 60 by 40.
    drag(50, 40, 70, 70, 0);                                     // move
    assertEquals(new Rectangle2D.Float(40, 50, 60, 40), bound(a));
    // After the move the SE corner is at (100, 90); dragging it by (20, 10) gives 80 by 50.
    drag(100, 90, 120, 100, 0);                                  // resize by the SE corner
    assertEquals(new Rectangle2D.Float(40, 50, 80, 50), bound(a));
    // a's center is (80, 75) and the handle sits above it at (80, 40); dragging it to the point
    // directly right of the center turns a by 90.
    drag(80, 40, 120, 75, 0);                                    // rotate by the handle above
    assertEquals(90, a.rotateAngle);
    key(KeyEvent.VK_RIGHT);
    key(KeyEvent.VK_DOWN);
    // Each arrow key moves by 1: (40, 50) to (41, 51).
    assertEquals(new Point2D.Float(41, 51), a.getLocation());
    key(KeyEvent.VK_PAGE_DOWN);
    // Page Down turns by 6: 90 to 96.
    assertEquals(96, a.rotateAngle);

    menu(ActionRepository.Lock.class);
    // Locking also clears the selection.
    assertTrue(sel.isEmpty());
    Point2D.Float p=a.getLocation();
    // A drag from a's center must leave a locked symbol where it is.
    drag(80, 75, 150, 150, 0);
    assertEquals(p, a.getLocation());
    menu(ActionRepository.Unlock.class);
    click(80, 75, 0);
    drag(80, 75, 90, 85, 0);
    // Once unlocked, a drag by (10, 10) moves it again.
    assertEquals(new Point2D.Float(p.x+10, p.y+10), a.getLocation());
  }

  @Test
  public void cutCopyPasteDeleteUndoRedo() {
    List<AbstractComponent> L=pane.getLayer().getAll();
    AbstractComponent a=insert(3, 20, 20, 80, 60);
    insert(4, 200, 20, 260, 60);
    JMenuItem paste=find(bar, ActionRepository.Paste.class, 0), redo=find(bar, ActionRepository.Redo.class, 0);
    // Paste is disabled while the clipboard is empty.
    assertFalse(paste.isEnabled());
    click(50, 40, 0);
    menu(ActionRepository.Copy.class);
    assertTrue(paste.isEnabled());
    menu(ActionRepository.Paste.class);
    assertEquals(3, L.size());
    // The pasted copy is offset by 10: a at (20, 20) gives (30, 30).
    assertEquals(new Point2D.Float(30, 30), L.get(2).getLocation());
    // Redo is enabled only after an undo.
    assertFalse(redo.isEnabled());
    menu(ActionRepository.Undo.class);
    assertEquals(2, L.size());
    menu(ActionRepository.Redo.class);
    assertEquals(3, L.size());

    // The copy spans 30..90 × 30..70 and a 20..80 × 20..60, so (85, 65) hits only the copy.
    click(85, 65, 0);
    menu(ActionRepository.Cut.class);
    assertEquals(2, L.size());
    assertEquals(1, pane.getClipboard().size());
    menu(ActionRepository.Undo.class);
    assertEquals(3, L.size());
    menu(ActionRepository.Redo.class);
    assertEquals(2, L.size());

    click(50, 40, 0);
    menu(ActionRepository.Delete.class);
    assertEquals(1, L.size());
    assertTrue(L.get(0) instanceof ShapeRepository.Oval);
    menu(ActionRepository.Undo.class);
    assertEquals(2, L.size());
    // Undoing the delete brings a back with its old bounds.
    assertEquals(bound(a), bound(L.get(0)));
    menu(ActionRepository.Redo.class);
    assertEquals(1, L.size());
    // The history now holds paste, cut and delete; two undos reverse delete and cut, leaving three
    // symbols.
    menu(ActionRepository.Undo.class);
    menu(ActionRepository.Undo.class);
    assertEquals(3, L.size());
  }

  @Test
  public void groupAlignOrderFlipAndRotate() {
    List<AbstractComponent> L=pane.getLayer().getAll();
    AbstractComponent a=insert(3, 20, 20, 80, 60), b=insert(3, 200, 50, 240, 90), c=insert(4, 100, 120, 140, 180);
    click(50, 40, 0);
    // With a selected: to front gives b, c, a; to back a, b, c; forward one step b, a, c; backward
    // one step a, b, c.
    menu(ActionRepository.BringToFront.class);
    assertEquals(List.of(b, c, a), L);
    menu(ActionRepository.SendToBack.class);
    assertEquals(List.of(a, b, c), L);
    menu(ActionRepository.BringForward.class);
    assertEquals(List.of(b, a, c), L);
    menu(ActionRepository.SendBackward.class);
    assertEquals(List.of(a, b, c), L);
    // (220, 70) lies in b, 200..240 × 50..90, so Shift adds b to a.
    click(220, 70, InputEvent.SHIFT_DOWN_MASK);
    key(KeyEvent.VK_PAGE_DOWN);
    assertTrue(a.rotateAngle==6 && b.rotateAngle==6);
    menu(ActionRepository.FlipHorizontal.class);
    // Each step acts on both: +6 gives 6, horizontal flip 180 - 6 = 174, vertical flip 360 - 174 =
    // 186, clockwise +90 = 276, anticlockwise back to 186.
    assertTrue(a.rotateAngle==174 && b.rotateAngle==174);
    menu(ActionRepository.FlipVertical.class);
    assertTrue(a.rotateAngle==186 && b.rotateAngle==186);
    menu(ActionRepository.RotateClock.class);
    assertTrue(a.rotateAngle==276 && b.rotateAngle==276);
    menu(ActionRepository.RotateAntiClock.class);
    assertTrue(a.rotateAngle==186 && b.rotateAngle==186);

    menu(ActionRepository.SelectAll.class);
    menu(ActionRepository.Group.class);
    assertEquals(1, L.size());
    assertEquals(3, ((ComponentGroup)L.get(0)).contents().size());
    menu(ActionRepository.Ungroup.class);
    assertEquals(3, L.size());
    // Ungroup leaves all three selected, so the align actions below act on all of them.
    assertEquals(3, pane.getLayer().getSelected().size());
    menu(ActionRepository.AlignTop.class);
    aligned(bound(a).y, bound(b).y, bound(c).y);
    menu(ActionRepository.AlignBottom.class);
    aligned(bound(a).getMaxY(), bound(b).getMaxY(), bound(c).getMaxY());
    menu(ActionRepository.AlignLeft.class);
    aligned(bound(a).x, bound(b).x, bound(c).x);
    menu(ActionRepository.AlignRight.class);
    aligned(bound(a).getMaxX(), bound(b).getMaxX(), bound(c).getMaxX());
    menu(ActionRepository.AlignVertical.class);
    // AlignVertical equalizes center x, AlignHorizontal center y.
    aligned(bound(a).getCenterX(), bound(b).getCenterX(), bound(c).getCenterX());
    menu(ActionRepository.AlignHorizontal.class);
    aligned(bound(a).getCenterY(), bound(b).getCenterY(), bound(c).getCenterY());
  }

  @Test
  public void textFonts() {
    answer(text("word"));
    AbstractComponent t=insert(5, 20, 20, 100, 50);
    float size=t.fontStyle.getSize2D();
    menu(ActionRepository.FontLarger.class);
    // Larger multiplies the size by 1.2, smaller by 0.8, so 0.96 of the start; the wider 0.5
    // margin allows for rounding of font sizes.
    assertEquals(size*1.2f, t.fontStyle.getSize2D(), 0.01);
    menu(ActionRepository.FontSmaller.class);
    assertEquals(size*1.2f*0.8f, t.fontStyle.getSize2D(), 0.5);
    menu(ActionRepository.FontBold.class);
    assertEquals(java.awt.Font.BOLD, t.fontStyle.getStyle());
    menu(ActionRepository.FontItalic.class);
    // Each style replaces the last: italic removes bold rather than adding to it.
    assertEquals(java.awt.Font.ITALIC, t.fontStyle.getStyle());
    menu(ActionRepository.FontNormal.class);
    assertEquals(java.awt.Font.PLAIN, t.fontStyle.getStyle());
  }

  @Test
  public void propertiesOkAppliesAndCancelRestores() {
    AbstractComponent a=insert(3, 20, 20, 80, 60);
    click(50, 40, 0);
    // OK keeps the color chosen in the dialog.
    answer(d -> { part(d, ComboRepository.ColorComboBox.class).setColor(Color.red); press(d, "OK"); });
    menu(ActionRepository.Properties.class);
    assertEquals(Color.red, a.fillColor);
    // The dialog applies a choice at once, so a is already blue before Cancel puts red back; a
    // failed assertion here reaches the test through failed.
    answer(d -> {
      part(d, ComboRepository.ColorComboBox.class).setColor(Color.blue);
      assertEquals(Color.blue, a.fillColor);
      press(d, "Cancel");
    });
    menu(ActionRepository.Properties.class);
    assertEquals(Color.red, a.fillColor);
    LineRepository.LineBase arrow=(LineRepository.LineBase)insert(1, 20, 100, 80, 100);
    click(50, 100, 0);
    // The arrow combo also applies live, index 2 giving srcType 2, and Cancel brings back 0.
    answer(d -> { part(d, ComboRepository.ArrowComboBox.class).setSelectedIndex(2); assertEquals(2, arrow.srcType); press(d, "Cancel"); });
    menu(ActionRepository.Properties.class);
    assertEquals(0, arrow.srcType);
  }

  @Test
  public void zoomGridAndPaperSize() throws Exception {
    insert(3, 20, 20, 80, 60);
    frame.pack();
    frame.setVisible(true);
    // A shown frame fits the zoom to its size; settle waits until that stops changing.
    settle();
    float z=pane.getZoomScale();
    int w=pane.getPreferredSize().width;
    menu(ActionRepository.ZoomIn.class);
    settle();
    // ZoomIn multiplies the zoom by 1.25, ZoomOut divides it back, and the preferred size follows.
    assertEquals(z*1.25f, pane.getZoomScale(), 1e-4);
    assertTrue(pane.getPreferredSize().width>w);
    menu(ActionRepository.ZoomOut.class);
    settle();
    assertEquals(z, pane.getZoomScale(), 1e-4);
    assertEquals(w, pane.getPreferredSize().width);

    // A right press on empty canvas opens the canvas popup; each toggle needs a popup of its own.
    mouse(MouseEvent.MOUSE_PRESSED, 300, 300, InputEvent.BUTTON3_DOWN_MASK, 1);
    popupItem("Show grid").doClick(0);
    mouse(MouseEvent.MOUSE_PRESSED, 300, 300, InputEvent.BUTTON3_DOWN_MASK, 1);
    popupItem("Snap to grid").doClick(0);
    assertTrue(pane.getShowGrid() && pane.getSnapGrid());
    AbstractComponent a=insert(3, 103, 107, 140, 140);
    // With snapping on a grid of 10, the drag start (103, 107) rounds to (100, 110).
    assertEquals(new Point2D.Float(100, 110), a.getLocation());
    drag(120, 120, 133, 126, 0);
    // A move by (13, 6) takes the reference point from (100, 110) to (113, 116), which rounds to
    // (110, 120).
    assertEquals(new Point2D.Float(110, 120), a.getLocation());

    answer(input("700 x 1000"));
    menu(ActionRepository.PaperSize.class);
    // The typed text is read as width x height.
    assertEquals(new java.awt.Dimension(700, 1000), pane.getPaperSize());
    // A chosen user input, then an unreadable size, then OK on the message that follows: three
    // dialogs, which with the one above make four, and the paper size is kept.
    answer(input("user input"), input("wide x 300"), d -> press(d, "OK"));
    menu(ActionRepository.PaperSize.class);
    assertEquals(4, answered.size());
    assertEquals(new java.awt.Dimension(700, 1000), pane.getPaperSize());
  }

  @Test
  public void viewerOptionsApplyOnClickAndDismissKeeps() {
    boolean draw=metabolic.MolFigure.AUTO_DRAW;
    try {
      // This dialog is not modal, since menu() returns while it shows; it is found among the
      // windows instead.
      menu(ActionRepository.ViewOptions.class);
      JDialog d=null;
      for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) d=(JDialog)w;
      Component[] row=part(d, javax.swing.JLabel.class).getParent().getComponents();
      AbstractButton box=null;
      for (int i=0; i<row.length; i++)
        if (row[i] instanceof javax.swing.JLabel && "Auto-draw molecule".equals(((javax.swing.JLabel)row[i]).getText())) box=(AbstractButton)row[i+1];
      box.doClick(0);
      assertEquals(!draw, metabolic.MolFigure.AUTO_DRAW);
      assertTrue(d.isShowing());
      press(d, "Dismiss");
      assertFalse(d.isShowing());
      assertEquals(!draw, metabolic.MolFigure.AUTO_DRAW);
    } finally {
      // AUTO_DRAW is static, so it is set back for the other tests.
      metabolic.MolFigure.AUTO_DRAW=draw;
    }
  }

  @Test
  public void infoShowsTheSelectedMolecule() throws Exception {
    // A SMILES string is turned into a molecule and given coordinates before the frame shows it.
    draw2d.MOLformat m=new draw2d.SmilesFormat("CC(=O)O").toMOLformat();
    draw2d.Draw2D.drawAutomatically(new draw2d.Reactant("x", m));
    frame.read(new metabolic.DataRepository.MolData(0, "C00033", "Acetate", m));
    settle();
    Rectangle2D.Float r=bound(pane.getLayer().getAll().get(0));
    click((int)r.getCenterX(), (int)r.getCenterY(), 0);
    menu(ActionRepository.Info.class);
    DialogRepository.Info info=null;
    for (Window w : Window.getWindows()) if (w instanceof DialogRepository.Info && w.isShowing()) info=(DialogRepository.Info)w;
    // The non-modal Info dialog shows the text of the selected molecule.
    assertEquals(m.toString(), part(info, javax.swing.JTextArea.class).getText());
  }

  @Test
  public void findWordAcrossLayers() {
    answer(text("hello world"));
    AbstractComponent t1=insert(5, 20, 20, 100, 50);
    insert(3, 20, 100, 80, 140);
    answer(input("second"));
    menu(ActionRepository.New.class);
    answer(text("say Hello"));
    AbstractComponent t2=insert(5, 20, 20, 100, 50);
    menu(ActionRepository.Find.class);
    DialogRepository.Find f=null;
    for (Window w : Window.getWindows()) if (w instanceof DialogRepository.Find && w.isShowing()) f=(DialogRepository.Find)w;
    part(f, javax.swing.JTextField.class).setText("hello");
    // Both texts contain the word in different case, one on each layer; the search must reach
    // both.
    press(f, "search all panels");
    press(f, "Find");
    assertTrue(t1.isHighlighted() && t2.isHighlighted());
    // Only the match on the current layer is selected.
    assertEquals(List.of(t2), pane.getLayer().getSelected());
    press(f, "Clear");
    assertFalse(t1.isHighlighted() || t2.isHighlighted());
  }

  @Test
  public void newLayerSwitchAndMove() {
    Layer first=pane.getLayer();
    AbstractComponent a=insert(3, 20, 20, 80, 60);
    answer(input("second"));
    menu(ActionRepository.New.class);
    Layer second=pane.getLayer();
    assertNotSame(first, second);
    assertTrue(second.getAll().isEmpty());
    assertArrayEquals(new Object[]{first, second}, pane.getLayers());
    pane.setLayer(first);
    click(50, 40, 0);
    assertEquals(List.of(a), first.getSelected());
    // Reordering the layers keeps first as the current layer.
    pane.moveLayer(1, 0);
    assertArrayEquals(new Object[]{second, first}, pane.getLayers());
    assertSame(first, pane.getLayer());
  }

  @Test
  public void rightClickMenusOfCanvasAndLine() throws Throwable {
    LineRepository.LineBase line=(LineRepository.LineBase)insert(0, 20, 20, 120, 20);
    frame.pack();
    frame.setVisible(true);
    settle();
    // Runs on the event thread because the real popups of a shown frame are used.
    edt(() -> {
      // (70, 20) is the middle of the line, not one of its points.
      click(70, 20, 0);
      mouse(MouseEvent.MOUSE_PRESSED, 300, 300, InputEvent.BUTTON3_DOWN_MASK, 1);
      popupItem("Copy").doClick(0);
      mouse(MouseEvent.MOUSE_PRESSED, 300, 300, InputEvent.BUTTON3_DOWN_MASK, 1);
      // Copy and Paste from the canvas popup give a second line.
      popupItem("Paste").doClick(0);
      assertEquals(2, pane.getLayer().getAll().size());
      mouse(MouseEvent.MOUSE_PRESSED, 70, 20, InputEvent.BUTTON3_DOWN_MASK, 1);
      // The right press hits the line between its nodes, so only adding a node is offered.
      assertFalse(popupItem("delete node").isEnabled());
      popupItem("add node").doClick(0);
      assertEquals(3, line.linePoints.size());
      // The pasted copy still has two points; it does not share the original's points.
      assertEquals(2, ((LineRepository.LineBase)pane.getLayer().getAll().get(1)).linePoints.size());
      mouse(MouseEvent.MOUSE_PRESSED, 70, 20, InputEvent.BUTTON3_DOWN_MASK, 1);
      // (70, 20) is now a node, so it can be deleted.
      popupItem("delete node").doClick(0);
      assertEquals(2, line.linePoints.size());
      menu(ActionRepository.Undo.class);
      assertEquals(3, ((LineRepository.LineBase)pane.getLayer().getAll().get(0)).linePoints.size());
    });
  }

  @Test
  public void printWithoutPrinterReportsAndReturns() {
    // Skipped whenever a print service exists.
    org.junit.Assume.assumeTrue(java.awt.print.PrinterJob.lookupPrintServices().length==0);
    answer(d -> press(d, "OK"));
    menu(ActionRepository.Print.class);
    // Only the no-printer message appears; no print dialog follows.
    assertEquals(1, answered.size());
  }

  // ------------------------------------------------------------------ read back, redo, flips, save

  @Test
  public void aTurnedArrowAndAConnectorReadBackAsSaved() throws Exception {
    File f=File.createTempFile("draw", ".txt");
    try {
      insert(1, 20, 200, 120, 200);
      click(70, 200, 0);
      // Turns the arrow before it is saved, so the rotation must survive the round trip.
      menu(ActionRepository.RotateClock.class);
      insert(3, 20, 20, 80, 60);
      insert(4, 200, 20, 260, 60);
      insert(7, 50, 40, 230, 40);
      savedAgainAlike(f);
    } finally {
      f.delete();
    }
  }

  @Test
  public void aChangeAfterUndoEndsRedo() {
    insert(3, 20, 20, 80, 60);
    click(50, 40, 0);
    key(KeyEvent.VK_RIGHT);
    menu(ActionRepository.Undo.class);
    click(50, 40, 0);
    key(KeyEvent.VK_DOWN);
    // A new change after an undo drops the redo history.
    assertFalse(find(bar, ActionRepository.Redo.class, 0).isEnabled());
  }

  @Test
  public void saveOfANeverSavedDrawingAsksForAName() throws Exception {
    File f=File.createTempFile("draw", ".txt");
    try {
      insert(3, 20, 20, 80, 60);
      answerFile(f, "txt");
      // A drawing never saved has no file yet, so Save opens the chooser.
      menu(ActionRepository.Save.class);
      assertEquals(f.getCanonicalPath(), pane.getLayer().getLayerFileName());
      assertTrue(f.length()>0);
    } finally {
      f.delete();
    }
  }

  @Test
  public void polyConnectorEndsOnItsSymbols() {
    AbstractComponent a=insert(3, 20, 20, 80, 60), b=insert(4, 200, 70, 260, 130);
    // Palette item 8 is a poly connector: the drag starts in a, and the double click inside b ends
    // it.
    menu(ActionRepository.AddSymbol.class, 8);
    drag(50, 40, 140, 100, 0);
    doubleClick(230, 100);
    LineRepository.ConnectorBase c=(LineRepository.ConnectorBase)pane.getLayer().getAll().get(2);
    Rectangle2D.Float r=bound(c);
    Point2D.Float s=c.linePoints.get(0), t=c.linePoints.get(c.linePoints.size()-1);
    assertSame(a, c.getSource());
    assertSame(b, c.getTarget());
    // Line points are relative to the bounds' origin; the end points lie outside the symbols'
    // boxes, not at the gesture points inside them.
    assertFalse(bound(a).contains(r.x+s.x, r.y+s.y));
    assertFalse(bound(b).contains(r.x+t.x, r.y+t.y));
  }

  @Test
  public void propertiesOfSeveralSymbolsLeaveTextAndLink() {
    AbstractComponent a=insert(3, 20, 20, 80, 60);
    answer(text("note"));
    AbstractComponent t=insert(5, 200, 20, 260, 60);
    t.httpLink="second";
    click(50, 40, 0);
    click(230, 40, InputEvent.SHIFT_DOWN_MASK);
    answer(d -> { part(d, ComboRepository.ColorComboBox.class).setColor(Color.red); press(d, "OK"); });
    // With a and t both selected, only the fill color is applied: a's text and link stay null and
    // t keeps its text.
    menu(ActionRepository.Properties.class);
    assertEquals(Color.red, a.fillColor);
    assertNull(((AbstractShape)a).getText());
    assertNull(a.httpLink);
    assertEquals("note", ((AbstractShape)t).getText());
  }

  @Test
  public void printScalesTheCanvasDownToThePage() throws Exception {
    pane.setSize(pane.getPreferredSize());                       // 720 pt wide; a letter page prints 468 from x=72
    // Builds the Printable that PrintUtils creates, with pane as the component, so print runs
    // without a printer or dialog.
    java.lang.reflect.Constructor<?> k=Class.forName("util.PrintUtils$1").getDeclaredConstructor(Component.class);
    k.setAccessible(true);
    // A default PageFormat is a letter page, 612 by 792 points with one-inch margins; pixels never
    // drawn in a TYPE_INT_RGB image read as opaque black.
    BufferedImage bi=new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
    ((java.awt.print.Printable)k.newInstance(pane)).print(bi.createGraphics(), new java.awt.print.PageFormat(), 0);
    // 720 × min(1, 468/720) = 468, so the canvas ends at x = 72 + 468 = 540: 500 is on the painted
    // canvas and 560 stays black; a smaller height ratio would shrink it further.
    assertEquals(0xffffffff, bi.getRGB(500, 100));
    assertEquals(0xff000000, bi.getRGB(560, 100));
  }

  // ------------------------------------------------------------------ util: the map window's scroll pane, web links

  @Test
  public void middleButtonScrollsOnTheEventThreadWithNoThreadLeftBehind() throws Throwable {
    // Starts the event thread before the snapshot, so it is not counted as a new thread.
    edt(() -> {});
    java.util.Set<Thread> before=Thread.getAllStackTraces().keySet();
    util.SScrollPane jsc=new util.SScrollPane(pane);                      // as View.ViewFrame wraps its canvas
    // A viewport smaller than the canvas gives the horizontal scroll bar a range.
    jsc.setSize(200, 150);
    jsc.doLayout();
    jsc.getViewport().doLayout();
    javax.swing.JScrollBar h=jsc.getHorizontalScrollBar();
    List<Boolean> onEdt=new java.util.concurrent.CopyOnWriteArrayList<Boolean>();
    // Records for each scroll change whether it ran on the event thread.
    h.getModel().addChangeListener(e -> onEdt.add(SwingUtilities.isEventDispatchThread()));
    edt(() -> {
      // A middle press at (50, 50) followed by a move to the right starts the scrolling; 300 ms
      // let it run.
      pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON2_DOWN_MASK, 50, 50, 1, false, MouseEvent.BUTTON2));
      pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 100, 50, 0, false, MouseEvent.NOBUTTON));
    });
    Thread.sleep(300);
    // A left press follows; after it, no new non-daemon thread may remain apart from AWT ones.
    edt(() -> pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 100, 50, 1, false, MouseEvent.BUTTON1)));
    assertTrue(h.getValue()>0);
    assertFalse(onEdt.toString(), onEdt.contains(false));
    for (Thread t : Thread.getAllStackTraces().keySet())
      assertTrue(t.getName(), before.contains(t) || t.isDaemon() || t.getName().startsWith("AWT-"));
  }

  @Test
  public void webLinkStartsTheBrowserFromAFolderWithASpace() throws Exception {
    // The folder name has a space, so the browser's path must be kept whole when it is started.
    File dir=Files.createTempDirectory("web browser").toFile();
    File browser=new File(dir, "browser"), opened=new File(dir, "opened");
    // The script writes its first argument to opened, so the test can read the URL it got; it
    // needs /bin/sh.
    Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" > '"+opened+"'\n").getBytes("UTF-8"));
    browser.setExecutable(true);
    util.WebBrowser.setBrowserPath(browser.getPath());
    try {
      util.WebBrowser.urlMenuItem("KEGG", 'k', "http://www.genome.jp/dbget-bin/www_bget?compound+C00022").doClick(0);
      // Polls for up to 50 × 100 ms, as the script runs as a separate process.
      for (int i=0; i<50 && opened.length()==0; i++) Thread.sleep(100);
      assertEquals("http://www.genome.jp/dbget-bin/www_bget?compound+C00022\n", new String(Files.readAllBytes(opened.toPath()), "UTF-8"));
    } finally {
      util.WebBrowser.setBrowserPath("");
      opened.delete();
      browser.delete();
      dir.delete();
    }
  }

  // ------------------------------------------------------------------ names, parallel connectors, painting

  /** Save As f, Open it and Save: the file is written again as it was. */
  private void savedAgainAlike(File f) throws Exception {
    answerFile(f, "txt");
    // The first save fixes the text to compare; Open reads it back and Save writes it with no
    // chooser.
    menu(ActionRepository.SaveAs.class);
    String saved=Files.readString(f.toPath());
    answerFile(f, null);
    menu(ActionRepository.Open.class);
    menu(ActionRepository.Save.class);
    assertEquals(saved, Files.readString(f.toPath()));
  }

  @Test
  public void aNameWhoseCompoundIsNotInTheTableSavesAgain() throws Exception {
    java.util.Map<String, metabolic.DataRepository.MolData> old=doctype.AbstractDoc.compHash;
    // An empty compound table makes the molecule's id unknown to it; the old table is put back
    // afterwards.
    doctype.AbstractDoc.compHash=new java.util.HashMap<String, metabolic.DataRepository.MolData>();
    File f=File.createTempFile("draw", ".txt");
    try {
      draw2d.MOLformat m=new draw2d.SmilesFormat("CC(=O)O").toMOLformat();
      draw2d.Draw2D.drawAutomatically(new draw2d.Reactant("x", m));
      frame.read(new metabolic.DataRepository.MolData(0, "C00033", "Acetate", m));
      savedAgainAlike(f);
    } finally {
      doctype.AbstractDoc.compHash=old;
      f.delete();
    }
  }

  @Test
  public void aParallelConnectorStaysParallelWhenItsSourceMoves() {
    insert(3, 20, 20, 80, 60);
    insert(4, 200, 20, 260, 60);
    LineRepository.ConnectorBase c=(LineRepository.ConnectorBase)insert(7, 50, 40, 230, 40);
    // A second connector between the same two symbols gives the first one a nonzero offset.
    insert(7, 50, 40, 230, 40);
    assertNotEquals(0, c.offset);
    click(30, 50, 0);
    // Moving the rectangle 10 to the left must keep the offset connector horizontal, its two
    // points on one y within 1.
    drag(30, 50, 20, 50, 0);
    assertEquals(c.linePoints.get(0).y, c.linePoints.get(1).y, 1);
  }

  @Test
  public void aPictureOfTheDrawingHasNoDebugMarksAndWrapsTextInItsBox() throws Exception {
    insert(3, 20, 20, 80, 60);
    String w="WWWWWWWWWW";
    // Width of ten W in the default font, measured on a throwaway image.
    int width=new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(AbstractComponent.defaultFontStyle).stringWidth(w);
    int right=100+AbstractShape.textMargin+width*9/10+1;         // the last W does not fit the row
    answer(text(w));
    insert(5, 100, 100, right, 160);
    File f=File.createTempFile("draw", ".png");
    try {
      answerFile(f, "png");
      menu(ActionRepository.SaveAs.class);
      BufferedImage bi=ImageIO.read(f);
      for (int x=0; x<bi.getWidth(); x++) for (int y=0; y<bi.getHeight(); y++) {
        Color c=new Color(bi.getRGB(x, y));
        // No pixel may be strongly red, red above green by more than 100.
        assertFalse(x+","+y, c.getRed()-c.getGreen()>100);
        // Right of the box between y 100 and 160 all must be white, so the text wrapped rather
        // than running past the box.
        if (x>right+1 && y>100 && y<160) assertEquals(x+","+y, 0xffffffff, bi.getRGB(x, y));
      }
    } finally {
      f.delete();
    }
  }
}
