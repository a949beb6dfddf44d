/*
 * Builds two Swing frames around a DrawPane canvas, sharing the menu bar, status label and canvas
 * field kept in Base. PreviewFrame is a simple preview: a read method starts a fresh drawing and
 * fills it, then adjustSize fits the paper to the drawing, packs and shows the frame, and a resize
 * listener refits the zoom to the window. ViewFrame is the editing window: it hands the canvas to
 * a symbol palette, tool bars, menus and an overview pane, and lays them out around a scroll pane
 * whose scroll bars tell the canvas when a drag is in progress. Each constructor creates the
 * canvas first, because every later step uses it.
 */
package canvas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;

import metabolic.DataRepository;

import util.SScrollPane;

/**
 * Frames showing a map drawing
 */
public interface View
{
  /**
   * Common base of the map frames
   */  
  abstract class Base extends JFrame
  {
    protected JMenuBar jMenuBar = new JMenuBar();
    protected DrawPane canvas = null;
    protected JLabel message = new JLabel("MapView");

    /**
     * Fits the frame to its contents by packing; ViewFrame replaces this with an empty method.
     */
    protected void resize()
    {
      super.pack();
    }

    /**
     * Does nothing by default; only ViewFrame has scroll bars to move.
     */
    protected void scroll(int x, int y){}

    public DrawPane getCanvas(){return canvas;}
  }

  class PreviewFrame extends Base
  {
    private JToolBar toolBar = new JToolBar();

    public PreviewFrame()
    {
      canvas = new DrawPane(this, message);
      setJMenuBar(jMenuBar);
      Container c = getContentPane();
      c.setLayout(new BorderLayout());
      c.add(canvas, BorderLayout.CENTER);
      c.add(toolBar, BorderLayout.NORTH);
      toolBar.setRollover(true);
      canvas.prepareMenusForPreview(toolBar);

      // fit the zoom to the frame size whenever it is resized
      this.addComponentListener(new ComponentAdapter()
      {
        public void componentResized(ComponentEvent e)
        {
          // Computes the zoom that fits the drawing in the canvas. Example: a 400x300 layer at
          // scale 1.0 gives 420x320 with the 20-pixel margin; a canvas of 840x480 gives ratios 2.0
          // and 1.5.
          Dimension d = canvas.getLayer().getMinimumSize().getSize();

          float scale = canvas.getZoomScale();

          d.width = (int) (d.width * scale);
          d.height = (int) (d.height * scale);
          d.width = d.width + 20;
          d.height = d.height + 20;

          Dimension g = canvas.getSize();
          float xratio = 1.0f * g.width / d.width;
          float yratio = 1.0f * g.height / d.height;

          // The smaller ratio keeps the whole drawing visible in both directions, so the example
          // above zooms to 1.5.
          float ratio = Math.min(xratio, yratio);
          canvas.zoomChangeTo(ratio * scale);
        }
      });
    }

    /**
     * Starts a drawing titled with the item's first name, sets zoom 1.5 before importing the item
     * at the origin, clears any selection, then sizes and shows the frame.
     */
    public void read(DataRepository.Base data)
    {
      canvas.newDraw(data.firstName(), true);
      canvas.zoomChangeTo(1.5f);
      canvas.importArmData(data, new Point2D.Float(0, 0), true);
      canvas.unselectAllSymbols();
      adjustSize();
    }

    public void read(String title, AbstractComponent ac)
    {
      canvas.newDraw(title, true);
      canvas.getLayer().addNew(ac, new Point2D.Float(5,5), 0);
      adjustSize();
    }

    /**
     * Both read methods end here; the paper takes the layer's minimum size so the packed frame
     * holds the whole drawing.
     */
    public void adjustSize()
    {
      Dimension d = canvas.getLayer().getMinimumSize().getSize();
      canvas.setPaperSize(d);
      pack();
      setVisible(true);
    }

    /**
     * Refreshes the paper size before every layout pass, so the frame follows changes to the
     * drawing made after read.
     */
    public void doLayout()
    {
      Dimension d = canvas.getLayer().getMinimumSize().getSize();
      canvas.setPaperSize(d);
      super.doLayout();
    }

  }
 
  class ViewFrame extends Base
  {    
    private Palette.Symbols symbolPalette = null;
    private JToolBar basicToolBar = new JToolBar();
    private JToolBar figureToolBar = new JToolBar();
    private scrollBarListener sbListener = new scrollBarListener();
    private SScrollPane jsc = null;

    /**
     * Sets the canvas flag while a scroll bar is held and clears it on release, then repaints.
     * setCanvas must run before any mouse event, or the handlers hit a null canvas.
     */
    class scrollBarListener implements MouseListener
    {
      DrawPane canvas = null;
   
      public void setCanvas(DrawPane d){canvas = d;}
  
      // Show skeleton window when dragging scroll bar
      public void mousePressed(MouseEvent e)
      {
        canvas.setScrollFlag(true);
      }
  
      public void mouseReleased(MouseEvent e)
      {
        canvas.setScrollFlag(false);
        canvas.repaint();
      }
      
      public void mouseEntered(MouseEvent e){}
      public void mouseExited(MouseEvent e){}
      public void mouseClicked(MouseEvent e){}
    }

    /**
     * Left empty so the editing window keeps its current size instead of being packed.
     */
    protected void resize(){}

    /**
     * Shifts the view by x and y pixels from the current scroll positions; the scroll bar model
     * clamps values to its range, so large shifts stop at the edge.
     */
    protected void scroll(int x, int y)
    {
      JScrollBar h = jsc.getHorizontalScrollBar();
      JScrollBar v = jsc.getVerticalScrollBar();
      int vh = h.getValue();
      int vv = v.getValue();
      h.setValue(vh + x);
      v.setValue(vv + y);
    }

    /**
     * The canvas goes to the listener, palette and overview pane before menus are built from them.
     * The content pane is then cleared and rebuilt: tool bars above and below a split pane with
     * the overview on the left and the scrolling canvas on the right, and the message label at the
     * bottom.
     */
    public ViewFrame(String title, boolean isApplet)
    {
      canvas = new DrawPane(this, message);
      canvas.setShowGrid(true);
      canvas.setSnapGrid(true);
      sbListener.setCanvas(canvas);
      setJMenuBar(jMenuBar);
      symbolPalette = new Palette.Symbols(canvas);
      MapOverviewPane sumPanel = new MapOverviewPane(this, canvas);
      basicToolBar.setRollover(true);
      figureToolBar.setRollover(true);
      canvas.prepareMenusForViewFrame(jMenuBar, symbolPalette, basicToolBar, figureToolBar);
      canvas.addSummaryPanel(sumPanel);
      setTitle(title);
      if (isApplet) addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          JOptionPane.showMessageDialog(null, AbstractComponent.IS_JP?
          "Ｊａｖａアプレットを終了するにはブラウザのページを閉じてください。" :
          "This is a Java applet. Close your browser page to quit.");
        }});

      addComponentListener(new ComponentAdapter()
      {
        public void componentResized(ComponentEvent e)
        {  
          canvas.rescalePaperSize();
        }
      });

      getContentPane().setLayout(new BorderLayout());

      jsc = new SScrollPane(canvas);
      jsc.getVerticalScrollBar().addMouseListener(sbListener);
      // Each arrow-button step scrolls 25 pixels.
      jsc.getVerticalScrollBar().setUnitIncrement(25);
      jsc.getHorizontalScrollBar().addMouseListener(sbListener);
      jsc.getHorizontalScrollBar().setUnitIncrement(25);
      jsc.setBackground(Color.gray);

      JViewport jvp = jsc.getViewport();
      canvas.setViewport(jvp);
      JSplitPane jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sumPanel, jsc);
      jsp.setOneTouchExpandable(true);
      // Width 250 gives the overview its starting share of the split; height 0 leaves height to
      // the layout.
      sumPanel.setPreferredSize(new Dimension(250, 0));

      // false turns off double buffering for this panel.
      JPanel p = new JPanel(false);
      p.setLayout(new BorderLayout());
      p.add(basicToolBar, BorderLayout.NORTH);
      p.add(figureToolBar, BorderLayout.SOUTH);
      p.add(jsp, BorderLayout.CENTER);

      Container c = this.getContentPane();
      c.removeAll();
      c.add(p, BorderLayout.CENTER);
      c.add(message, BorderLayout.SOUTH);
      pack(); 
    }  
  }
}
