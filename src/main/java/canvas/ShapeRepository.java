/*
 * Defines closed outline shapes that are sized by a bounding rectangle: a rectangle, a rounded
 * rectangle, an oval and a column. They share their set-up and resizing logic through
 * AbstractRect. Each concrete class only builds its outline at the origin for a given width and
 * height, clamping both to minimumSize first, and each one returns a fresh instance of itself from
 * createNew.
 */
package canvas;

import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

interface ShapeRepository {

  abstract class AbstractRect extends AbstractShape {

    @Override
    public void setRectBound(float w, float h) {
      // When both sizes are zero, the current size is kept and the call only rebuilds the boundary
      // and control points for that size.
      if (w != 0 || h != 0) {
        rectBound.setRect(rectBound.x, rectBound.y, w, h);
      }
      // Boundary and control points are rebuilt from rectBound after any size change, so they
      // always match the stored width and height.
      boundary = makeBoundary(rectBound.width, rectBound.height);
      setCtrlPoints(rectBound.width, rectBound.height, 8);
    }

    /**
     * Takes the default colours, stroke and font before setLocation places the shape at the given
     * point.
     */
    public void initialization(DrawPane d, Point2D.Float p) {
      pane        = d;
      fillColor   = defaultFillColor;
      lineColor   = defaultLineColor;
      lineStroke  = defaultLineStroke;
      fontColor   = defaultFontColor;
      fontStyle   = defaultFontStyle;
      setLocation(p.x, p.y);
    }
  }

  /**
   * Smallest width or height any outline is drawn with; for example, a requested 4 by 30 is built
   * as 10 by 30.
   */
  static final int minimumSize = 10;
  static final String RECTANGLE = "Rectangle";
  static final String ROUNDRECT = "RoundRect";
  static final String OVAL      = "Oval";
  static final String COLUMN    = "Column";

  class Rect extends AbstractRect {

    Rect() {
      objectLabel = RECTANGLE;
    }

    protected GeneralPath newBoundary(float w, float h) {
      if (w < minimumSize) { w = minimumSize; }
      if (h < minimumSize) { h = minimumSize; }
      return new GeneralPath(new Rectangle2D.Float(0, 0, w, h));
    }

    public AbstractComponent createNew() {  return new Rect(); }
  }

  class RoundRect extends AbstractRect {

    RoundRect() {
      objectLabel = ROUNDRECT;
    }

    protected GeneralPath newBoundary(float w, float h) {
      if (w < minimumSize) { w = minimumSize; }
      if (h < minimumSize) { h = minimumSize; }
      // Corner arcs are half the width and height, so a 60 by 20 box gets 30 by 10 arcs.
      return new GeneralPath(new RoundRectangle2D.Float(0, 0, w, h, 0.5f*w, 0.5f*h));
    }

    public AbstractComponent createNew() { return new RoundRect(); }
  }

  class Oval extends AbstractRect {

    Oval() {
      objectLabel = OVAL;
    }

    protected GeneralPath newBoundary(float w, float h) {
      if (w < minimumSize) { w = minimumSize; }
      if (h < minimumSize) { h = minimumSize; }
      return new GeneralPath(new Ellipse2D.Float(0, 0, w, h));
    }

    public AbstractComponent createNew() { return new Oval(); }
  }

  class Column extends AbstractRect {

    Column() {
      objectLabel = COLUMN;
    }

    /**
     * Draws a cylinder outline whose end ellipses are w wide and w/2 tall. For w=40 and h=100, the
     * top ellipse spans y 0 to 20, the bottom ellipse spans y 80 to 100, and the sides run from
     * y=10 to y=90.
     */
    protected GeneralPath newBoundary(float w, float h) {
      if (w < minimumSize) { w = minimumSize; }
      if (h < minimumSize) { h = minimumSize; }
      GeneralPath gp = new GeneralPath(
              new Arc2D.Float(0, 0, w, w/2, 0, 180, Arc2D.OPEN)
              );
      // Joined to the upper arc, which ends at the left point (0, w/4), so the joining segment
      // forms the left side down to the start of the lower arc.
      gp.append(new Arc2D.Float(0, h-w/2, w, w/2, 180, 180, Arc2D.OPEN), true);
      // The right side is added as a separate segment because the path currently ends at the
      // bottom right point.
      gp.append(new Line2D.Float(w, w/4, w, h-w/4), false);
      // The lower half of the top ellipse is added as its own subpath, which closes the visible
      // top rim.
      gp.append(new Arc2D.Float(0, 0, w, w/2, 180, 180, Arc2D.OPEN), false);
      return gp;
    }

    public AbstractComponent createNew() { return new Column(); }
  }
}
