package canvas;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JMenuItem;

import metabolic.MolecularData;

/** Every ABD symbols should extend this class. 
 *
 */
public abstract class AbstractComponent implements Cloneable 
{

static public boolean IS_JP=Locale.getDefault().getLanguage().equals(new Locale("ja", "", "").getLanguage());

public static final LineStroke defaultCtrlStroke = LineStroke.getStroke(1, 0);
public static final Color defaultColor = Color.BLACK;
public static final Color defaultCtrlColor = Color.blue;
public static final Color defaultHighlightColor = Color.red;
public static final Color defaultBindingColor = Color.green;
public static final Color defaultLinkColor = Color.blue;
public static final Color defaultSpeciesColor = Color.green;
public static final Color defaultHiddenColor = Color.lightGray;
public static final Color defaultBondColor = Color.BLACK;
public static final Color defaultOxygenColor = new Color(221,  0,  0);
public static final Color defaultNitrogenColor = new Color(119,  0,255);
public static final Color defaultSulfurColor = new Color(221,221,  0);
public static final Color defaultPhosphorusColor = new Color(255,136,  0);
public static final Color defaultTextBoxBackgroundColor = null;

private static final Font defaultAtomFONT = new Font("Dialog", Font.PLAIN, 5);
private static final Font defaultFONT = new Font("Dialog", Font.PLAIN, 10);

// constants
protected int CTRL_POINT_TOLERANCE = 4; // with each side;
protected static final int ROT_POINT_TOLERANCE = 8;
protected static final float xShade=-1.0f, yShade=-1.0f; // shade size
protected static Color defaultFillColor = Color.lightGray; // e.g. background of BOX.
protected static Color defaultLineColor = Color.black; // e.g. boundary of BOX.
protected static Color defaultFontColor = Color.BLACK;
protected static LineStroke defaultLineStroke = LineStroke.getStroke(1, 0);
protected static LineStroke defaultEnzArrowStroke = LineStroke.getStroke(4, 0);
protected static Font defaultFontStyle = defaultFONT;
protected static Font defaultAtomFontStyle = defaultAtomFONT;

protected final static AffineTransform shadeTransform = new AffineTransform();
protected final static AffineTransform shadeTransback = new AffineTransform();
/**
 * Shared by every instance. The contents are valid only right after setResizeParam: 0,1 new size;
 * 2,3 origin shift for translateLocation; 4,5 shift for the temporary boundary.
 */
protected final static float[] resizeParam=new float[6];// 0,1:width,height, 2,3:x,y 4,5 moveParam;

// default colors
protected Color ctrlColor = Color.white;
protected boolean highlighted=false, underEdit=true, locked=false, fixedRatio=false;
protected int rotateAngle=0; // in degrees
protected LineStroke lineStroke=null; // LineStroke for boundary
protected Color fillColor=null, lineColor=null, fontColor=null; // For individual symbol(s);
protected Font fontStyle=null; // For individual symbol(s);
protected AbstractComponent parent=null; // null when individual symbol. used when it is component of CompoundComp.
protected Rectangle2D.Float rectBound = new Rectangle2D.Float();
protected Object[] propertiesBackup=null;

// coverage of the symbol.
protected GeneralPath boundary=null; // affected by rotation, but not by strokes.
protected ArrayList<Point2D.Float> ctrlPoints = new ArrayList<Point2D.Float>(); 
protected ArrayList<Point2D.Float> rotPoints = new ArrayList<Point2D.Float>(); 

protected ArrayList<AbstractComponent> connected=null;
protected String tooltiptext=null, objectLabel=null, httpLink=null;
protected DrawPane pane=null;
protected Object chained=null; // used for data recording.

public AbstractComponent(){
	super();
}

public static int maxValueOf(int[] list){
	// An empty array returns Integer.MIN_VALUE.
	int ret=Integer.MIN_VALUE;
	for(int i=0;i<list.length;i++) if(ret<list[i]) ret=list[i];
	return ret;
}

/** Sets default color as specified colors (if NULL, current defaults are kept.)
 * @param fill
 * @param line
 * @param stroke
 * @param col
 * @param font
 */
static public void setDefaultTo(Color fill, Color line, LineStroke stroke, Color col, Font font)
{
defaultFillColor = (fill == null ? defaultFillColor : fill);
defaultLineColor = (line == null ? defaultLineColor : line);
defaultLineStroke = (stroke == null ? defaultLineStroke : stroke);
// A non-null stroke also replaces the enzyme-arrow stroke.
defaultEnzArrowStroke = (stroke == null ? defaultEnzArrowStroke : stroke);
defaultFontColor = (col == null ? defaultFontColor : col);
defaultFontStyle = (font == null ? defaultFontStyle : font);

// shift the shade transforms by the shade offset.
shadeTransform.translate(xShade, yShade);
// translate composes with the existing transform. Every call therefore adds another (-1,-1) to
// shadeTransform and (+1,+1) to shadeTransback.
shadeTransback.translate(-xShade, -yShade);
}

public final void setLineColor(Color c){ lineColor = c; }

public final void setLineProperty(int width, int stroke){
lineStroke = LineStroke.getStroke(width, stroke);
}	

private Point2D.Float getLocationOfChild(AbstractComponent child)
{
// The child's center, relative to this parent's origin, is rotated with the parent; half the child
// size is then taken off to get its top-left. Example at angle 0: parent at (10,20), child rect
// (30,20) 20x10 gives q=(30,5) and location (30,20).
Point2D.Float p = getLocation();
Point2D.Float q = rotatePoint(
	-rectBound.x + child.rectBound.x + child.rectBound.width/2,
	-rectBound.y + child.rectBound.y + child.rectBound.height/2);
p.x += (q.x - child.rectBound.width/2);
p.y += (q.y - child.rectBound.height/2);
return p;
}

private Point2D.Float getCenterLocationOfChild(AbstractComponent child)
{
Point2D.Float p = getLocation();
Point2D.Float q = rotatePoint(
	-rectBound.x + child.rectBound.x + child.rectBound.width/2,
	-rectBound.y + child.rectBound.y + child.rectBound.height/2);
p.x += q.x;
p.y += q.y;
return p;
}

public final Point2D.Float getLocation()
{
// This recurses up through nested parents, so every ancestor's rotation applies.
return parent!=null? parent.getLocationOfChild(this):
	new Point2D.Float( rectBound.x, rectBound.y);
}
	
protected final Point2D.Float getCenterLocation()
{
return parent!=null? parent.getCenterLocationOfChild(this):
	new Point2D.Float( rectBound.x+rectBound.width/2, rectBound.y+rectBound.height/2);
}
	
public void setLocation(float x, float y)
{
rectBound.setRect(x, y, rectBound.width, rectBound.height);
}
	
public void translateLocation(float xdif, float ydif)
{
float xpos = xdif+rectBound.x, ypos = ydif+rectBound.y;
rectBound.setRect(xpos, ypos, rectBound.width, rectBound.height);
AffineTransform at=new AffineTransform();
at.translate(xdif, ydif);
// boundary must be non-null. It is moved together with rectBound so the two stay in step.
boundary.transform(at);
}

protected void translateConnectors(float xdif, float ydif, List<AbstractComponent> selectedSymbols)
{
if(connected==null) return;
	
for(int i=0;i<connected.size();i++)
	{
	// Every entry of connected must be a LineRepository.ConnectorBase, or the cast throws.
	LineRepository.ConnectorBase conn=(LineRepository.ConnectorBase)connected.get(i);
	// Connectors that are also selected move on their own, so only the others are re-attached.
	if(!selectedSymbols.contains(conn)) conn.reconnectComponents(this);
	}
}

/** Changes rotation angle of this component.
 * @param angle difference of the angle from the current angle.
 */
public void addAngle(int angle){ rotateAngle=(rotateAngle+angle)%360; }

/**
 * These are the bounds of the rotated boundary, not rectBound.
 */
public Rectangle2D.Float getRectBound(){return (Rectangle2D.Float)boundary.getBounds2D();}

public Dimension getPreferredSize()
{
Dimension d=new Dimension();
d.width=(int)rectBound.width;
d.height=(int)rectBound.height;
return d;
}

/** creates a cloned object.
 * @return clone instance
 */
public Object clone()
{
try{
	// The lists are new, but the Point2D.Float objects in them are shared, as are parent, pane,
	// chained and the connectors. A null boundary makes this return null.
	AbstractComponent a = (AbstractComponent)super.clone(); // clone method in shallow copy mode
	a.rectBound = (Rectangle2D.Float)rectBound.clone();
	a.boundary  = (GeneralPath)boundary.clone();
	a.ctrlPoints = (ArrayList<Point2D.Float>)ctrlPoints.clone();
	a.rotPoints = (ArrayList<Point2D.Float>)rotPoints.clone();
	a.connected = (connected!=null? (ArrayList<AbstractComponent>)connected.clone():null);
	return a;
	}catch(Exception e){ e.printStackTrace(); }
return null;
}

// private utility methods
protected final float rotateX(double x, double y){
// The standard rotation matrix in screen coordinates (y down), so positive angles turn clockwise.
// Example: 90 degrees maps (1,0) to (0,1).
double a= rotateAngle*Math.PI/180.0;
return (float)(x*Math.cos(a)-y*Math.sin(a));
}

protected final float rotateY(double x, double y)
{
double a= rotateAngle*Math.PI/180.0;
return (float)(x*Math.sin(a)+y*Math.cos(a));
}

protected final Point2D.Float rotatePoint(float px, float py, float wShift, float hShift)
{
float x=px-wShift, y=py-hShift;
px=rotateX(x,y)+wShift; py=rotateY(x,y)+hShift;
return new Point2D.Float(px, py);
}
  
public final Point2D.Float rotatePoint(float px, float py)
{
// Rotation is about the rectBound center in local coordinates, relative to the rectBound origin.
return rotateAngle==0? new Point2D.Float(px, py): rotatePoint(px, py, rectBound.width/2, rectBound.height/2);
}

// Reverse rotation for a point.
public final Point2D.Float rotateBackPoint(float px, float py)
{
// rotateAngle is negated temporarily and restored, so the field is briefly altered during this
// call.
rotateAngle=-1*rotateAngle;
Point2D.Float p=rotatePoint(px, py);
rotateAngle=-1*rotateAngle;
return p;
}

/** Draws control point.
 * @param g Graphics to draw
 * @param p operation point in float;
 * @param color color of control point.
 */
protected void drawPoint(Graphics2D g, Point2D.Float p, Color color){
int radius=CTRL_POINT_TOLERANCE/2;

g.setColor(color);
// Control points are local, so the rectBound origin is added. A tolerance of 4 gives a 4x4 square
// centered on p.
g.fillRect((int)(p.x-radius+rectBound.x), (int)(p.y-radius+rectBound.y), CTRL_POINT_TOLERANCE, CTRL_POINT_TOLERANCE);
g.setColor(defaultCtrlColor);
g.drawRect((int)(p.x-radius+rectBound.x), (int)(p.y-radius+rectBound.y), CTRL_POINT_TOLERANCE, CTRL_POINT_TOLERANCE);
}

/** draws rotation control point.
 * @param g Graphics object to draw
 * @param p position on the Component.
 */
private void drawArrow(Graphics2D g, Point2D.Float p)
{
int x=(int)(p.x-ROT_POINT_TOLERANCE/2+rectBound.x), y=(int)(p.y-ROT_POINT_TOLERANCE/2+rectBound.y);
g.drawArc(x, y, ROT_POINT_TOLERANCE, ROT_POINT_TOLERANCE, 180, 270);
g.fillPolygon(new int[]{x+1, x+ROT_POINT_TOLERANCE/2+1,x+ROT_POINT_TOLERANCE/2+1}, new int[]{y,y-3,y+3}, 3);
}

protected void drawCtrls(Graphics2D g) // draw CONTROL POINTs
{
g.setStroke(defaultCtrlStroke);

int siz=ctrlPoints.size();
for(int i=0;i<siz;i++) drawPoint(g, ctrlPoints.get(i), ctrlColor);
siz=rotPoints.size();
for(int i=0;i<siz;i++) drawArrow(g, rotPoints.get(i));
}

/** draw black/white color control point for port of symbols.
 *
 */
protected void drawPort(Graphics2D g, Point2D.Float p){
g.setColor(Color.white);
g.drawRect((int)(p.x-1+rectBound.x), (int)(p.y-1+rectBound.y), 4, 4);
g.setColor(defaultCtrlColor);
g.fillRect((int)(p.x-2+rectBound.x), (int)(p.y-2+rectBound.y), 4, 4);
}

/** returns crossing point.
 * @param p1 start point 1
 * @param p2 end point 1
 * @param q1 start point 2
 * @param q2 end point 2
 * @return crossing point of the two segments, or null.
 */
public Point2D.Float crossingPoint(Point2D.Float p1, Point2D.Float p2,
					Point2D.Float q1, Point2D.Float q2){
// The lines are a*x+b*y=c and d*x+e*y=f. The solve below is Cramer's rule with determinant
// b*d-a*e.
float a=p1.y-p2.y, b=p2.x-p1.x, c=-p2.y*p1.x+p1.y*p2.x;
float d=q1.y-q2.y, e=q2.x-q1.x, f=-q2.y*q1.x+q1.y*q2.x;
float x, y;
if(Math.abs(b*d-a*e)<0.0001) return null; // lines are parallel.

// A positive product means both endpoints lie strictly on one side. An endpoint exactly on the
// other line (product 0) counts as crossing.
if(  (a*q1.x+b*q1.y-c)*(a*q2.x+b*q2.y-c)>0 // q1 and q2 are on the same side.
  || (d*p1.x+e*p1.y-f)*(d*p2.x+e*p2.y-f)>0 ) return null; // p1 and p2 are on the same side.
else{ // point inside.
	x=(b*f-c*e)/(b*d-a*e);
	y=(c*d-a*f)/(b*d-a*e);
	return new Point2D.Float(x,y);
	}
}

/** Gets the nearest position at the boundary from a position.
 * @param p the position
 * @return returns the nearest position.
 */
private Point2D.Float getNearestRectBound(Point2D.Float p)
{
// The point is un-rotated into the unrotated frame so the side tests below can use the
// axis-aligned rectangle.
Point2D.Float center=getCenterLocation();p=rotateBackPoint(p.x-rectBound.x, p.y-rectBound.y);
p.x+=rectBound.x; p.y+=rectBound.y;
// atan2 takes (dx, dy), so 0 points straight down (+y). rad1 is the angle to a corner, e.g. 100x50
// gives about 63.4 degrees.
double angle=Math.atan2(p.x-center.x, p.y-center.y);

// normalize the angle into -PI..PI.
if(angle>Math.PI) angle-=Math.PI*2;
if(angle<-Math.PI) angle+=Math.PI*2;
double rad1 = Math.atan2(rectBound.width, rectBound.height);
Point2D.Float q;

if(angle>=rad1 && angle<=Math.PI-rad1){ // right line
	q=rotatePoint( rectBound.width, rectBound.height/2+ (p.y-center.y)*rectBound.width/(2*(p.x-center.x)));
	}
else if(angle<=-rad1 && angle>=-Math.PI+rad1){ // left line
	q=rotatePoint( 0, rectBound.height/2- (p.y-center.y)*rectBound.width/(2*(p.x-center.x)));
	}
else if(angle<=rad1 && angle>=-rad1){ // bottom line
	q=rotatePoint( rectBound.width/2+ (p.x-center.x)*rectBound.height/(2*(p.y-center.y)), rectBound.height);
	}
else{ // upper line
	q=rotatePoint( rectBound.width/2- (p.x-center.x)*rectBound.height/(2*(p.y-center.y)), 0);
	}

q.x+=rectBound.x; q.y+=rectBound.y;
return q;
}

/** gets the nearest position at the outer boundary from a position.
 * @param src the position
 * @param offset sideways shift of the line between src and the center.
 * @return returns the nearest position.
 */
protected Point2D.Float getNearestPosition(Point2D.Float src, int offset)
{
// A point already within tolerance returns a copy, so the caller's object is never handed back.
if(contains(src, CTRL_POINT_TOLERANCE)) return (Point2D.Float)src.clone();
Point2D.Float dest = getCenterLocation();

if(offset!=0){
	// dist is the src–center distance, so sin and cos are unit direction components. Both ends
	// shift sideways by offset. The caller's src is modified in place here.
	float dist=(float)Math.sqrt( (src.x-dest.x)*(src.x-dest.x) + (src.y-dest.y)*(src.y-dest.y));
	float sin=(src.y-dest.y)/dist, cos=(src.x-dest.x)/dist;
	
	dest.x-=offset*sin; dest.y+=offset*cos; src.x-=offset*sin; src.y+=offset*cos; 
	}

Point2D.Float pivot = new Point2D.Float((src.x+dest.x)/2, (src.y+dest.y)/2);
// Invariant: dest is inside and src is outside. Eight halvings narrow the gap to 1/256 of the
// start, e.g. 256 units down to 1.
for(int i=0;i<8;i++){ // binary search for 8 steps (places on the boundary).
	if(contains(pivot, CTRL_POINT_TOLERANCE)) dest=pivot;
	else src=pivot;
	
	pivot = new Point2D.Float((src.x+dest.x)/2, (src.y+dest.y)/2);
	}
	
return pivot;
}

public boolean contains(Point2D.Float p) { return contains(p, CTRL_POINT_TOLERANCE);}

/**
 * Tests an axis-aligned square of side 2*tolerance around p, e.g. 8x8 for tolerance 4.
 */
protected boolean contains(Point2D.Float p, int tolerance){ return boundary.intersects(p.x-tolerance, p.y-tolerance, 2*tolerance, 2*tolerance);}

/** determines if the Component intersects with the range.
 *
 */
public boolean intersects(Rectangle2D R){ return boundary.intersects(R);}

/** determines if this Component is in the range of ac.
 * @param ac Abstract_Component to be checked.
 * @return true if this Component is in the range of ac.
 */
public boolean closeBy(AbstractComponent ac)
{
// Only MolecularData targets that are neither being edited nor locked count. They are compared
// against their bounding box.
if(this==ac||ac.isEditing()||ac.isLocked()) return false;
if(ac instanceof MolecularData) return boundary.intersects(ac.boundary.getBounds2D());
else return false;
}

/** finds a Component on the list whose range this Component is in.
 * @param L list to be checked.
 * @return the first such Component, or null.
 */
public AbstractComponent closeBy(List<AbstractComponent> L)
{
AbstractComponent ac;
Iterator<AbstractComponent> I=L.iterator();
while(I.hasNext()) if(closeBy(ac=I.next())) return ac;
return null;
}

public boolean insideOf(Rectangle2D R)
{
Rectangle2D.Float r=(Rectangle2D.Float)boundary.getBounds2D();
// Rectangle2D.contains rejects empty rectangles, so a flat bound (a horizontal or vertical line)
// is widened to 1.
if(r.height==0) r.height++;
if(r.width==0) r.width++;
return R.contains(r);
}

protected void exportProperties(PropertiesDialog pd) {
pd.setComponentProperties(fillColor, lineColor, fontColor, lineStroke, fontStyle, rotateAngle, rectBound, fixedRatio, httpLink);

// Slot order must match restoreProperties.
propertiesBackup=new Object[10];
propertiesBackup[0]=fillColor;
propertiesBackup[1]=lineColor;
propertiesBackup[2]=fontColor;
propertiesBackup[3]=lineStroke;
propertiesBackup[4]=fontStyle;
propertiesBackup[5]=new Integer(rotateAngle);
propertiesBackup[6]=(Rectangle2D.Float)rectBound.clone();
propertiesBackup[7]=new Boolean(fixedRatio);
propertiesBackup[8]=new GeneralPath(boundary);
propertiesBackup[9]=httpLink;
}

protected void importProperties(PropertiesDialog pd){
if(pd.isEnabled(PropertiesDialog.COLORTAB)){ fillColor=pd.getFillColor(); lineColor=pd.getLineColor();
	lineStroke=pd.getMyStroke(); }
if(pd.isEnabled(PropertiesDialog.FONTTAB)){ fontColor=pd.getFontColor(); fontStyle=pd.getFont(); }
// Group 1 sets size in rectBound only; boundary is not rebuilt in this method.
if(pd.isEnabled(PropertiesDialog.SIZETAB)){
	rotateAngle=pd.getAngle();
	fixedRatio=pd.getFixedRatio();

	Point2D.Float p=pd.getObjectLocation();
	if(p!=null) setLocation(p.x, p.y);
	p=pd.getObjectSize();
	if(p!=null){ rectBound.width=p.x; rectBound.height=p.y; }
	}
if(pd.isEnabled(PropertiesDialog.LINKTAB)){
	httpLink=pd.getLink();
	}
}

protected void restoreProperties() {
if(propertiesBackup==null) return;
fillColor=(Color)propertiesBackup[0];
lineColor=(Color)propertiesBackup[1];
fontColor=(Color)propertiesBackup[2];
lineStroke=(LineStroke)propertiesBackup[3];
fontStyle=(Font)propertiesBackup[4];
rotateAngle=((Integer)propertiesBackup[5]).intValue();
rectBound=(Rectangle2D.Float)propertiesBackup[6];
fixedRatio=((Boolean)propertiesBackup[7]).booleanValue();
boundary=(GeneralPath)propertiesBackup[8];
httpLink=(String)propertiesBackup[9];

// The backup is cleared after use, so a second call does nothing.
setRectBound();
propertiesBackup=null;
}

/**
 * Point order here defines the cursor mapping in processMouseEvent. numberOfPoints of 2 gives two
 * corners, 3 or 4 gives four corners, and more gives all eight points. The rotation handle sits 10
 * units above the top center.
 */
protected void setCtrlPoints(float width, float height, int numberOfPoints)
{
rotPoints.clear();
rotPoints.add( rotatePoint( width/2, -10) );
ctrlPoints.clear();
ctrlPoints.add(rotatePoint( 0, 0 ) );
ctrlPoints.add(rotatePoint( width, height ) );
if(numberOfPoints<=2) return;
ctrlPoints.add(rotatePoint( width, 0 ) );
ctrlPoints.add(rotatePoint( 0, height ) );
if(numberOfPoints<=4) return;
ctrlPoints.add(rotatePoint( 0, height/2 ) );
ctrlPoints.add(rotatePoint( width/2, 0 ) );
ctrlPoints.add(rotatePoint( width, height/2 ) );
ctrlPoints.add(rotatePoint( width/2, height ) );
}

protected void drawBoundary(Graphics2D g) {
g.draw(boundary);
}

protected void highlightBoundary(Graphics2D g) {
g.setXORMode(Color.green);
g.draw(boundary);
g.setPaintMode();
}

/** sets Width, Height value (signed float) to the limit value of >5.
 * @param prefWidth width to be set.
 * @param prefHeight height to be set.
 */
private void setSizeParam(float prefWidth, float prefHeight)
{
if(fixedRatio){
	// With a fixed ratio, the side whose requested growth is larger drives the size. Example:
	// 100x50 with pref 200x60 gives 6000 < 10000, so width 200 and height 100. The minimum of 5 is
	// applied afterwards and can break the ratio. It also stops negative sizes, so dragging past
	// the opposite edge never flips the box.
	if(rectBound.width*prefHeight<rectBound.height*prefWidth){
		resizeParam[0]=prefWidth;
		resizeParam[1]=rectBound.height*resizeParam[0]/rectBound.width; // keep data ratio
		}
	else{
		resizeParam[1]=prefHeight;
		resizeParam[0]=rectBound.width*resizeParam[1]/rectBound.height; // keep data ratio
		}
	}
else{resizeParam[0]=prefWidth; resizeParam[1]=prefHeight;} // free ratio
if(resizeParam[0]<5) resizeParam[0]=5;
if(resizeParam[1]<5) resizeParam[1]=5;
}

/** sets resize param: parameters for rectangle sizes and origin points.
 * @param q deviation value from the start point. varies according to its direction.
 * @param cursorType type of rectangle.
 */
protected void setResizeParam(Point2D.Float q, int cursorType)
{
Point2D.Float u=null,v=null,w=null;
// u is the anchor corner opposite the dragged handle at the current size. w is that corner at the
// new size, rotated about the old center. v is that corner rotated about the new center.
switch(cursorType){
	case Cursor.CROSSHAIR_CURSOR:
	case Cursor.SE_RESIZE_CURSOR: // bottom right;
		setSizeParam(q.x, q.y);
		u=rotatePoint(0,0);
		w=rotatePoint(0,0);
		v=rotatePoint(0,0, resizeParam[0]/2, resizeParam[1]/2);
		break;
	case Cursor.SW_RESIZE_CURSOR: // bottom left
		setSizeParam(rectBound.width-q.x, q.y);
		u=rotatePoint(rectBound.width,0);
		w=rotatePoint(resizeParam[0],0);
		v=rotatePoint(resizeParam[0],0, resizeParam[0]/2, resizeParam[1]/2);
		break;
	case Cursor.NW_RESIZE_CURSOR: // top left;
		setSizeParam(rectBound.width-q.x, rectBound.height-q.y);
		u=rotatePoint(rectBound.width, rectBound.height);
		w=rotatePoint(resizeParam[0], resizeParam[1]);
		v=rotatePoint(resizeParam[0], resizeParam[1], resizeParam[0]/2, resizeParam[1]/2);
		break;
	case Cursor.NE_RESIZE_CURSOR: // top right;
		setSizeParam(q.x, rectBound.height-q.y);
		u=rotatePoint(0, rectBound.height);
		w=rotatePoint(0,resizeParam[1]);
		v=rotatePoint(0,resizeParam[1], resizeParam[0]/2, resizeParam[1]/2);
		break;
	case Cursor.N_RESIZE_CURSOR: // top;
		setSizeParam(rectBound.width, rectBound.height-q.y);
		u=rotatePoint(rectBound.width, rectBound.height);
		w=rotatePoint(resizeParam[0], resizeParam[1]);
		v=rotatePoint(resizeParam[0], resizeParam[1], resizeParam[0]/2, resizeParam[1]/2);
		break;
	case Cursor.S_RESIZE_CURSOR: // bottom;
		setSizeParam(rectBound.width, q.y);
		u=rotatePoint(0,0);
		v=rotatePoint(0,0, resizeParam[0]/2, resizeParam[1]/2);
		w=rotatePoint(0,0);
		break;
	case Cursor.W_RESIZE_CURSOR: // left;
		setSizeParam(rectBound.width-q.x, rectBound.height);
		u=rotatePoint(rectBound.width,0);
		v=rotatePoint(resizeParam[0],0, resizeParam[0]/2, resizeParam[1]/2);
		w=rotatePoint(resizeParam[0],0);
		break;
	case Cursor.E_RESIZE_CURSOR: // right;
		setSizeParam(q.x, rectBound.height);
		u=rotatePoint(0,0);
		w=rotatePoint(0,0);
		v=rotatePoint(0,0, resizeParam[0]/2, resizeParam[1]/2);
		break;
	}

// Only the eight resize cursors and CROSSHAIR set u, v and w. Any other cursorType leaves them
// null and throws a NullPointerException here. resizeParam[2..3] is the origin shift that keeps
// the anchor corner fixed once the box is re-rotated about its new center. resizeParam[4..5] is
// the shift for a boundary still rotated about the old center. Example at angle 0, 100x50, NW drag
// with q=(20,10): new size 80x40, u=(100,50), v=w=(80,40), so the shift is (20,10).
resizeParam[2]=u.x-v.x;
resizeParam[3]=u.y-v.y;
resizeParam[4]=u.x-w.x;
resizeParam[5]=u.y-w.y;
}

/** gets temporal Boundary during resizing.
 * @param x target x point
 * @param y target y point
 * @param cursorType type of cursor (specifying operation)
 * @return returns Temporal boundary.
 */
protected GeneralPath getTemporaryBoundary(float x, float y, int cursorType) {

Point2D.Float q=rotateBackPoint(x-rectBound.x, y-rectBound.y);
setResizeParam(q, cursorType);
GeneralPath gp = makeBoundary(resizeParam[0], resizeParam[1]);
AffineTransform at=new AffineTransform();
at.translate(resizeParam[4], resizeParam[5]);
gp.transform(at); // shift the boundary to the new origin.
return gp; // update boundary during resize;
}

/** resize and move for Rectangle with rotation.
 * @param mousePos position of the mouse;
 * @param pos stored location of the Abstract_Component.
 * @param cursorType type of the cursor;
 * @param pointedSymbol Abstract_Component selected to be resized.
 */
public void resizePosition(Point2D.Float mousePos, Point2D.Float pos, int cursorType, AbstractComponent pointedSymbol) {
	float x=mousePos.x-pos.x, y=mousePos.y-pos.y;
	// Mouse offsets are un-rotated before setResizeParam. translateLocation must run before
	// setRectBound because it also shifts boundary.
	Point2D.Float q=rotateBackPoint(x, y);
	
	setResizeParam(q, cursorType);
	translateLocation(resizeParam[2], resizeParam[3]);
	
	setRectBound(resizeParam[0], resizeParam[1]);
	resizeConnectors();
}

protected void resizeConnectors() {
if(connected==null) return; 
for(int i=0;i<connected.size();i++)
	{
	LineRepository.ConnectorBase conn=(LineRepository.ConnectorBase)connected.get(i);
	
	conn.reconnectComponents(this);
	}
}

protected final GeneralPath makeBoundary(float width, float height)
{
GeneralPath gp=newBoundary(width, height);
AffineTransform at=new AffineTransform();
Point2D.Float p = getLocation();
at.translate(p.x, p.y);
// rotation center is encoded in the BOUNDARY BEFORE ROTATION.
at.rotate(rotateAngle*Math.PI/180, rectBound.width/2, rectBound.height/2); // merge rotation.
gp.transform(at); // rotate the boundary.
return gp;
}

/** calculates rotation angle
 * @param x directing x
 * @param y directing y
 * @return rotation angle.
 */
protected int calcAngle(float x, float y)
{
// The result is measured clockwise on screen from the +x axis, in 6-degree steps. acos gives
// 0..180, and y<=0 (above the center) is mirrored to 360-angle. Example: (0,-10) from the center
// gives 90, then 270. A point exactly east, or at the center (NaN rounds to 0), yields 360, not 0.
x=x+(-rectBound.x-rectBound.width/2); y=y+(-rectBound.y-rectBound.height/2); // convert center as origin;

float angl=(float)Math.acos(x/Math.sqrt(x*x+y*y)); // radians.
angl= 6*Math.round(angl*30/Math.PI); // degrees, rounded to 6-degree steps.
if(y<=0) angl=360-angl;
return (int)angl;
}

public void setRectBound(){setRectBound(0,0);}

/** Checks located direction by an angle
 * @param x location of cursor x relative to the origin of rectBounds
 * @param y location of cursor y relative to the origin of rectBounds
 * @return direction type (in constant)
 * 
 */
protected int getResizeDirection(float x, float y) {

float angle=calcAngle(x,y);

     // The first matching range wins. With 6-degree input the .5 limits are never hit exactly, and
     // 360 falls into the east range.
     if(337.5 <=angle || angle<=22.5){ return Cursor.E_RESIZE_CURSOR; } // center of right;
else if(67.5<=angle&&angle<=112.5){ return Cursor.S_RESIZE_CURSOR; } // center of bottom;
else if(157.5<=angle&&angle<=202.5){ return Cursor.W_RESIZE_CURSOR; } // center of left;
else if(247.5<=angle&&angle<=292.5){ return Cursor.N_RESIZE_CURSOR; } // center of upper;
else if(22.5<=angle&&angle<=67.5){ return Cursor.SE_RESIZE_CURSOR; } // bottom right;
else if(112.5<=angle&&angle<=157.5){ return Cursor.SW_RESIZE_CURSOR; } // bottom left;
else if(202.5<=angle&&angle<=247.5){ return Cursor.NW_RESIZE_CURSOR; } // top left;
else if(292.5<=angle&&angle<=337.5){ return Cursor.NE_RESIZE_CURSOR; } // top right;
else return Cursor.DEFAULT_CURSOR;
	
}

/** processes mouse event.
 * @param e MouseEvent to be processed.
 * @param fromPos priorly stored position of the Component.
 * @param toPos position now received.
 * @return direction id.
 */
protected int processMouseEvent(MouseEvent e, Point2D.Float fromPos, Point2D.Float toPos)
{
float toX=toPos.x-rectBound.x;
float toY=toPos.y-rectBound.y;
Point2D.Float q;
int id=e.getID();
if(id==MouseEvent.MOUSE_MOVED || id==MouseEvent.MOUSE_PRESSED){
	// The index order of ctrlPoints must match setCtrlPoints: 0 NW, 1 SE, 2 NE, 3 SW, 4 W, 5 N, 6
	// E, 7 S. Corners and edges are tested before rotation handles, and handles before the body.
	for(int i=0;i<ctrlPoints.size(); i++){
		q=ctrlPoints.get(i);
		if(Point2D.distance(toX, toY, q.x, q.y)<CTRL_POINT_TOLERANCE){
			switch(i){
				case 0: // upper left
					return Cursor.NW_RESIZE_CURSOR;
				case 1: // bottom right
					return Cursor.SE_RESIZE_CURSOR;
				case 2: // upper right
					return Cursor.NE_RESIZE_CURSOR;
				case 3: // bottom left
					return Cursor.SW_RESIZE_CURSOR;
				case 4: // left
					return Cursor.W_RESIZE_CURSOR;
				case 5: // top
					return Cursor.N_RESIZE_CURSOR;
				case 6: // right
					return Cursor.E_RESIZE_CURSOR;
				case 7: // bottom
					return Cursor.S_RESIZE_CURSOR;
				}
			}
		}

	for(int i=0;i<rotPoints.size();i++){
		q=rotPoints.get(i);
		if(Point2D.distance(toX, toY, q.x, q.y)<ROT_POINT_TOLERANCE){
			return Cursor.HAND_CURSOR; // rotation
			}
		}

	if(contains(toPos)) return Cursor.MOVE_CURSOR;
	else return Cursor.DEFAULT_CURSOR;
	}
else return Cursor.DEFAULT_CURSOR;
}

/** record parents and etc. for each component.
 * this must be called before connection: (in recForwardLink)
 * connector.labels should be labeled before.
 */
public void setChain(Object ac){ chained=ac;}

protected AbstractComponent getChain(){ return (AbstractComponent)chained; }

protected void updateLinksByMap(Map M, boolean underEdit)
{
// chained becomes null when it has no entry in M.
setChain(M.get(chained));
if(connected==null) return;

// M maps old components to their replacements. Entries with no mapping are dropped only while
// editing; i-- keeps the next entry from being skipped after a removal. The parameter underEdit
// shadows the field.
for(int i=0;i<connected.size();i++){
	LineRepository.ConnectorBase tgt=(LineRepository.ConnectorBase)M.get(connected.get(i));
	if(tgt!=null) connected.set(i, tgt);
	else if(underEdit) connected.remove(i--);
	}
}

protected void clearAllConnectors()
{
if(connected==null) return;
LineRepository.ConnectorBase cc;
for(int i=0;i<connected.size();i++){
	cc=(LineRepository.ConnectorBase)connected.get(i);
	cc.removeConnection(this);
	}
connected=null;
}

/** change font proportionally.
 * @param sizeScale scale to change (the result is at least 5).
 * @param faceChange Font.plain/bold (negative value means no change).
 */
public void changeFont(float sizeScale, int faceChange)
{
if(fontStyle==null) return;

// Font.getSize is an int, and the result never goes below 5. Example: 10*0.3 = 3, raised to 5.
// deriveFont(float) sets size while deriveFont(int) sets style, so the float cast matters.
fontStyle = fontStyle.deriveFont(Math.max(5.0f, (float)((double)fontStyle.getSize()*sizeScale)) );
if(faceChange>=0) fontStyle = fontStyle.deriveFont(faceChange);
}

protected void makeIntLabel(Map<AbstractComponent, Integer> m){ m.put(this, new Integer(m.size())); }

protected void readDataFormat(DrawPane d, BufferedReader br, Map<Integer, AbstractComponent> M) throws IOException
{
pane=d;
// The label is the map size before insertion, as in makeIntLabel. Numbering therefore depends on
// components being read in the same order they were labelled.
M.put(new Integer(M.size()), this);

try{
	String line=processReadLine(br);
	while (line!=null && !line.startsWith("///")) line=br.readLine();
	}
catch(NullPointerException npe){ npe.printStackTrace(); }
underEdit=false;
}

protected void bufferDataFormat(StringBuffer sb, Map M)
{
// Coordinates are truncated to int on save.
sb.append("Bound\t"); sb.append((int)rectBound.x); sb.append(" ");
	sb.append((int)rectBound.y); sb.append(" ");
	sb.append((int)rectBound.width); sb.append(" ");
	sb.append((int)rectBound.height); sb.append("\n");
if(lineStroke!=null){
	sb.append("Line\t"); sb.append(lineStroke.getWidthIndex()); sb.append(" ");
	sb.append(lineStroke.getPatternIndex()); sb.append(" ");
	sb.append("\n");
	}

sb.append("Angle\t"); sb.append(rotateAngle); sb.append(" "); sb.append(fixedRatio); sb.append(" ");
	sb.append(locked); sb.append(" ");
	sb.append("\n");

if(chained!=null){
	sb.append("Chain\t");
	// A chained component missing from M writes an empty value.
	Integer I=(Integer)M.get(chained);
	if(I!=null) sb.append(I.intValue());
	sb.append("\n");
	}

if(fontStyle!=null){
	// Colon-separated, so a family name with spaces survives the space/tab split used for other
	// records.
	sb.append("Font:");
	sb.append(fontStyle.getFamily()); sb.append(":");
	sb.append(fontStyle.getStyle()); sb.append(":");
	sb.append(fontStyle.getSize()); sb.append("\n");
	}

sb.append("Colors\t");
if(fillColor!=null){ sb.append("Fill "); sb.append(fillColor.getRGB()); sb.append(" "); }
if(lineColor!=null){ sb.append("Line "); sb.append(lineColor.getRGB()); sb.append(" "); }
if(fontColor!=null){ sb.append("Font "); sb.append(fontColor.getRGB()); sb.append(" "); }
sb.append("\n");
}

public void writeDataFormat(PrintWriter pw, Map M) throws IOException
{
try{
	StringBuffer sb=new StringBuffer();
	sb.append(objectLabel); sb.append("\n");
	bufferDataFormat(sb,M);
	sb.append("///\n");
	pw.print(sb.toString());
	}
catch(NullPointerException npe){
	System.err.println("Saving "+objectLabel+" failed. "); npe.printStackTrace();
	}
}
	
protected String processReadLine(BufferedReader br) throws IOException
{
String line=br.readLine();

// Sections are optional but must come in this order: Bound, Line, Angle, Chain, Font, Colors. Each
// matched section reads the next line. Fields are separated by single spaces or tabs.
if(line.startsWith("Bound\t")){
	String[] W=line.split(" |\\t");
	
	rectBound=new Rectangle2D.Float();
	rectBound.x=Float.parseFloat(W[1]);
	rectBound.y=Float.parseFloat(W[2]);
	rectBound.width=Float.parseFloat(W[3]);
	rectBound.height=Float.parseFloat(W[4]);
	line=br.readLine();
	}
if(line.startsWith("Line\t")){
	String[] W=line.split(" |\\t");
	int width=Integer.parseInt(W[1]), pattern=Integer.parseInt(W[2]);
	lineStroke=LineStroke.getStroke(width, pattern);
	line=br.readLine();
	}

if(line.startsWith("Angle\t")){
	String[] W=line.split(" |\\t");
	
	rotateAngle=Integer.parseInt(W[1]); fixedRatio=Boolean.valueOf(W[2]).booleanValue();
		locked=Boolean.valueOf(W[3]).booleanValue();
	line=br.readLine();
	}
	
if(line.startsWith("Chain\t")){ // this must be connected later.
	String[] W=line.split(" |\\t");
	// A Chain line with an empty value splits to one element and sets no chain. Otherwise an
	// Integer label is stored until updateLinksByMap swaps it.
	if(W.length>1) setChain(Integer.valueOf(W[1]));
	line=br.readLine();
	}

if(line.startsWith("Font:")){
	String[] W=line.split(":");
	String name=W[1]; int style=Integer.parseInt(W[2]), size=Integer.parseInt(W[3]);
	fontStyle=new Font(name, style, size);
	line=br.readLine();
	}

if(line.startsWith("Colors\t")){
	String[] W=line.split(" |\\t");
	// Name/value pairs follow the tag. Trailing empty fields are dropped by split, so a trailing
	// space adds no pair. new Color(int) ignores the alpha byte written by getRGB.
	for(int i=0;i<(W.length-1)/2;i++) {
		String s= W[2*i+1];
		Color c= new Color(Integer.parseInt(W[2*i+2]));
		ComboRepository.ColorComboBox.registerColor(c);
		if(s.equals("Fill")) fillColor=c;
		else if(s.equals("Line")) lineColor=c;
		else if(s.equals("Font")) fontColor=c;
		}
	return br.readLine();
	}
return line;
}

/**
 * Mirrors the angle into the positive range, e.g. 30 becomes 330 and 0 becomes 360.
 */
public void flip(){ rotateAngle=-1*rotateAngle+360; }

public void setEditing(boolean b){ underEdit=b; }

protected boolean isEditing(){return underEdit;}

protected void setLock(boolean b){ locked=b; }

protected boolean isLocked(){return locked;}

protected void setHighlight(boolean b){highlighted=b;}

protected boolean isHighlighted(){return highlighted;}

protected String getToolTipText(){ return tooltiptext; }

/** gets menu items and their action listeners. derived classes should override the distinct part thereof.
 * @return returns if actionlistener is not added return null.
 */
protected List<JMenuItem> getEditMenus(DrawPane d){ return null; }

protected List<JMenuItem> getTraceMenus(DrawPane d){ return getEditMenus(d); }

/** called when created.
 *
 */
protected AbstractComponent creationEndProcess(){ underEdit=false; return null; } 

/**	double-click operation.
 *
 */
protected void doubleClickProcess(){
pane.showSelectedSymbolProperties();
}

/** Called when this class is clicked in trace mode.
 *
 */
protected void tracingProcess(){
if(httpLink==null) return;

String addr=httpLink;
if(!addr.startsWith("http://") && !addr.startsWith("file://"))
	addr=pane.getLayer().getLayerDirectory()+addr;
pane.open(addr, true, false);
}

protected void registerToMapping(AbstractComponent clone, Map<AbstractComponent, AbstractComponent> M){ M.put(this, clone); }

// abstract methods ///////////////////////////////////////////////////////////////////
public abstract void draw(Graphics2D g, boolean inMovement);

protected abstract GeneralPath newBoundary(float width, float height);

protected abstract AbstractComponent createNew();

public abstract void setRectBound(float width, float height);

public abstract void initialization(DrawPane drawPane, Point2D.Float pos);

} // end of class AbstractComponent
