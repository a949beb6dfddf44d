/*
 * Defines the line shapes of a drawing pane: a base polyline with optional arrow heads at either
 * end, a free line, connectors whose end points attach to other components, and an enzyme arrow
 * backed by pathway graph data. Vertices are kept in `linePoints` as unrotated coordinates
 * relative to the top-left of `rectBound`. After every edit, `setRectBound` normalises them and
 * rebuilds the rotated `ctrlPoints` and the drawn `boundary`. `draw` strokes `boundary` and places
 * arrow heads from the first two and last two control points. For saving, `bufferDataFormat`
 * writes tab-keyed lines that `processReadLine` reads back in the same order, with each subclass
 * calling its superclass first. Connectors keep the numeric ids they read in `tmpSrc` and `tmpTgt`
 * until `updateLinksByMap` turns them into components.
 */
package canvas;

import alg.graph.EdgeData;
import alg.graph.GraphData;
import alg.graph.GraphEdge;
import alg.graph.GraphNode;

import doctype.AbstractDoc;
import doctype.PathDoc;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import map.AtomMap;

import metabolic.DataRepository;
import metabolic.MolFigure;
import metabolic.MolecularData;

/**
 * A repository of line-related shapes. 
 * 
 */
public interface LineRepository {
	/**
	 * Shared base for all line shapes: editing of vertices, hit testing, arrow heads, the
	 * right-click node menu, the properties dialog and file I/O.
	 */
	abstract class LineBase extends AbstractShape {
		/**
		 * Arrow-head codes stored in srcType and tgtType; each *_W variant is filled with
		 * fillColor and outlined, while its plain twin is filled with the current colour.
		 */
		public static final int NONE=0;
		public static final int LINE=1;
		public static final int WEDGE=2;
		public static final int WEDGE_W=3;
		public static final int TRIANGLE=4;
		public static final int TRIANGLE_W=5;
		public static final int DIAMOND=6;
		public static final int DIAMOND_W=7;
		public static final int CIRCLE=8;
		public static final int CIRCLE_W=9;
		
		public static final int WEDGE_U=10; // up-half wedge
		public static final int WEDGE_D=11; // down-half wedge
				
		/**
		 * Boxed list of all twelve codes in ascending order, so each entry's index equals its code
		 * value.
		 */
		public static final Integer[] arrowtypes={
			new Integer(NONE),new Integer(LINE),
			new Integer(WEDGE), new Integer(WEDGE_W),
			new Integer(TRIANGLE), new Integer(TRIANGLE_W),
			new Integer(DIAMOND), new Integer(DIAMOND_W),
			new Integer(CIRCLE), new Integer(CIRCLE_W),
			new Integer(WEDGE_U),new Integer(WEDGE_D)	    	
		};
		
		/**
		 * Prototype cache shared by every instance, indexed by arrow code; twelve slots cover
		 * codes 0 to 11, and any other code throws ArrayIndexOutOfBoundsException.
		 */
		static final GeneralPath[] arrowHeads = new GeneralPath[12];
		/**
		 * Builds each shape with its tip at the origin and its body along +x, caches it, and hands
		 * out clones, because drawArrowHead transforms the returned path in place and would
		 * otherwise corrupt the cached prototype.
		 */
		private static GeneralPath createArrowHead(int arrowType) {
			if(arrowHeads[arrowType]!=null) {
				return (GeneralPath) arrowHeads[arrowType].clone();
			}
			GeneralPath g;	
			switch(arrowType) {
			case LineRepository.LineBase.LINE:
				g=new GeneralPath();
				g.moveTo(12.f,4.f);
				g.lineTo(0.f,0.f);
				g.lineTo(12.f,-4.f);
				break;
			case LineRepository.LineBase.WEDGE:
			case LineRepository.LineBase.WEDGE_W:
				g=new GeneralPath();
				g.moveTo(0.f,0.f);
				g.lineTo(12.f,-4.f);
				g.lineTo(8.f,0.f);
				g.lineTo(12.f,4.f);
				g.closePath();
				break;
			case LineRepository.LineBase.TRIANGLE:
			case LineRepository.LineBase.TRIANGLE_W:
				g=new GeneralPath();
				g.moveTo(0.f,0.f);
				g.lineTo(10.f,4.f);
				g.lineTo(10.f,-4.f);
				g.closePath();
				break;
			case LineRepository.LineBase.DIAMOND:
			case LineRepository.LineBase.DIAMOND_W:
				g=new GeneralPath();
				g.moveTo(0.f,0.f);
				g.lineTo(7.f,4.f);
				g.lineTo(14.f,0.f);
				g.lineTo(7.f,-4.f);
				g.closePath();
				break;
			case LineRepository.LineBase.WEDGE_U:
				g=new GeneralPath();
				g.moveTo(0.f,0.f);
				g.lineTo(12.f,-4.f);
				break;
			case LineRepository.LineBase.WEDGE_D:
				g=new GeneralPath();
				g.moveTo(0.f,0.f);
				g.lineTo(12.f,4.f);
				break;
			// Reached by CIRCLE, CIRCLE_W and NONE: a 10-unit circle spanning x 0..10 and y -5..5,
			// so it touches the tip at the origin.
			default:
				g=new GeneralPath(new Ellipse2D.Float(0,-5.f,10.f,10.f));
				break;
			}
			arrowHeads[arrowType]=g;
			return (GeneralPath) g.clone();
		}
		
		/**
		 * Rotates the head so its body points from point back toward prevPoint, which puts the tip
		 * exactly on point.
		 */
		public static void drawArrowHead(Graphics2D g2, Point2D.Float point, Point2D.Float prevPoint, int type, float scale, Color fillColor, Color lineColor) {
			GeneralPath g=createArrowHead(type);
			// Vector from the tip back along the line; a zero vector has no direction, so nothing
			// is drawn.
			float x=prevPoint.x-point.x;
			float y=prevPoint.y-point.y;
			if(x==0&&y==0) return;
			
			float angle=0.f;
			// A nearly horizontal vector (|y|<1) snaps to 0 or pi, and a nearly vertical one to
			// pi/2, before the sign step below; otherwise acos gives 0..pi. Example: x=-3, y=-4
			// gives acos(-0.6)≈2.214, and since y<0 the angle becomes 2pi-2.214≈4.069, whose
			// cosine is -0.6 and sine is -0.8.
			if(Math.abs(y)<1) {
				angle=(x>0)?0.f:(float)Math.PI;
			}
			else if(Math.abs(x)<1){
				angle=(float) (Math.PI/2.0);
			} 
			else {
				angle=(float) Math.acos(x/Math.sqrt(x*x+y*y));
			}
			// acos only covers 0..pi, so a negative y is reflected into pi..2pi.
			if(y<0) angle=(float) (Math.PI*2.0)-angle;

			// Concatenated transforms apply to the shape in reverse order: it is scaled about the
			// tip, then rotated, then moved to point.
			AffineTransform af=new AffineTransform();
			af.translate(point.x, point.y);
			af.rotate(angle);
			af.scale(scale,scale);
			g.transform(af);
			
			// Open shapes are stroked and solid ones filled in whatever colour g2 already holds.
			// The *_W cases leave g2 with a 1-wide stroke and lineColor set. NONE matches no case,
			// so it draws nothing.
			switch(type) {
			case LineRepository.LineBase.LINE:
			case LineRepository.LineBase.WEDGE_U:
			case LineRepository.LineBase.WEDGE_D:
				g2.draw(g);
				break;
			case LineRepository.LineBase.WEDGE:
			case LineRepository.LineBase.TRIANGLE:
			case LineRepository.LineBase.DIAMOND:
			case LineRepository.LineBase.CIRCLE:
				g2.fill(g);
				break;
			case LineRepository.LineBase.WEDGE_W:
			case LineRepository.LineBase.TRIANGLE_W:
			case LineRepository.LineBase.DIAMOND_W:
			case LineRepository.LineBase.CIRCLE_W:
				g2.setColor(fillColor);
				g2.fill(g);
				g2.setStroke(LineStroke.getStroke(1,0));
				g2.setColor(lineColor);
				g2.draw(g);
				break;
			}
		}
		
		// Line treats rectBound as local coordinate where original point is leftup
		// arrow-heads are added if the corresponding type is defined
		protected boolean polyLine=false;

		/**
		 * A plain line finishes creation after its first segment. A polyline returns itself to
		 * keep creating, appending a copy of the last vertex through addPoint as the new moving
		 * point, unless the last two vertices already coincide. Needs at least two points, which
		 * initialization provides.
		 */
		protected AbstractComponent creationEndProcess() {
			if(!polyLine) {
				underEdit=false;
				return null;
			}
			int pos=linePoints.size()-1;
			Point2D.Float p=linePoints.get(pos);
			Point2D.Float q=linePoints.get(pos-1);
			if(!p.equals(q)) {
				addPoint(p.x,p.y);
				selectedPoint=pos+1;
			}
			return this;
		}		
		/**
		 * While still being created, drops the trailing moving vertex that creationEndProcess
		 * appended and ends editing; otherwise it opens the properties dialog.
		 */
		protected void doubleClickProcess() {
			if(underEdit) {
				linePoints.remove(linePoints.size()-1);
				underEdit=false; 
			}
			else pane.showSelectedSymbolProperties();
		}
		
		/**
		 * When false, draw uses defaultHiddenColor; the EnzArrow "Activate" menu toggles it.
		 */
		protected boolean enabled=true;
		protected int srcType=NONE;
		protected int tgtType=NONE;
		/**
		 * Size codes 0..4 mapped to a scale by getArrowScale.
		 */
		protected int srcSize=0;
		protected int tgtSize=0;
		/**
		 * Snapshot of srcType, tgtType, srcSize and tgtSize taken by exportProperties;
		 * restoreProperties consumes it.
		 */
		protected int[] propertiesBackup=null;
		
		/**
		 * Index into linePoints of the vertex under edit; -1 means the whole shape is being
		 * dragged or resized.
		 */
		protected int selectedPoint=-1;
		/**
		 * Last pointer position in pane coordinates; the "add node" action inserts the vertex
		 * here.
		 */
		protected Point2D.Float cursorPos=null;
		/**
		 * Filled by EnzArrow.assignGene from gene data; drawn as a bar chart when a reaction is
		 * chosen.
		 */
		protected int lineIntensity=0;
		protected int[] geneIntensities=null;
		
		/**
		 * Unrotated vertices relative to rectBound's top-left; ctrlPoints holds the rotated copies
		 * used for hit testing and drawing.
		 */
		protected java.util.List<Point2D.Float> linePoints=new java.util.ArrayList<Point2D.Float>();
		/**
		 * Deep-copies the vertex list so a clone cannot move the original's Point2D objects.
		 */
		public Object clone() {
			LineBase a=(LineBase) super.clone();
			a.linePoints=new java.util.ArrayList<Point2D.Float>();
			for(Point2D.Float p:linePoints) a.linePoints.add((Point2D.Float) p.clone());
			return a;
		}
		/**
		 * addPoint stores the result of rotatePoint, while setPoint writes the raw coordinates
		 * into the existing object in place.
		 */
		protected void addPoint(float x, float y) {linePoints.add(rotatePoint(x,y));}
		protected void setPoint(int index, float x, float y) {
			Point2D.Float p=linePoints.get(index);
			p.x=x;
			p.y=y;
		}

		/**
		 * A new line starts as the segment (0,0)-(10,10) with its end vertex selected, so the
		 * creation drag moves that end; control points are grabbed within 6 pixels.
		 */
		public void initialization(DrawPane d, Point2D.Float p) {
			pane=d;
			CTRL_POINT_TOLERANCE=6;
			fillColor=Color.white;
			lineColor=defaultLineColor;
			lineStroke=defaultLineStroke;
			fontColor=defaultFontColor;
			fontStyle=defaultFontStyle;
			addPoint(0,0);
			addPoint(10,10);
			selectedPoint=1;
			setLocation(p.x,p.y);
		}
		/**
		 * Shifts rectBound by the smallest x and y and subtracts them from every vertex so the
		 * top-left vertex extent is 0,0. Example: vertices (5,8) and (25,2) with rectBound at
		 * (100,100) give rectBound (105,102) sized 20x6 and vertices (0,6) and (20,0). It then
		 * rebuilds ctrlPoints and boundary.
		 */
		public void setRectBound(float pivotX, float pivotY) {
			// cast points into LeftUp corner as an origin
			float xmin=Float.MAX_VALUE;
			float ymin=Float.MAX_VALUE;
			float xmax=Float.MIN_VALUE;
			float ymax=Float.MIN_VALUE;
			for(int i=0;i<linePoints.size();i++) {
				Point2D.Float p=linePoints.get(i);
				if(xmin>=p.x) xmin=p.x;
				if(ymin>=p.y) ymin=p.y;
				if(xmax<=p.x) xmax=p.x;
				if(ymax<=p.y) ymax=p.y;
			}
			float width=xmax-xmin;
			float height=ymax-ymin;
			rectBound.setRect(rectBound.x+xmin,rectBound.y+ymin, width,height);
			for(int i=0; i<linePoints.size(); i++) {
				Point2D.Float p=linePoints.get(i);
				linePoints.set(i, new Point2D.Float(p.x-xmin,p.y-ymin));
			}
			ctrlPoints.clear();
			for(int i=0;i<linePoints.size();i++) {
				Point2D.Float p=linePoints.get(i);
				ctrlPoints.add(rotatePoint(p.x,p.y));
			}
			boundary=makeBoundary(0,0);
		}
		/**
		 * Fewer than two vertices give an empty path. An end with a closed or filled head (not
		 * NONE or LINE) is pulled back 1.5 stroke widths toward its neighbour so the line does not
		 * show through the head. Each interior vertex is rounded: the path stops 10 widths before
		 * it and curves, with the vertex as control point, to 10 widths after. Example with width
		 * 1, previous (0,0), vertex (50,0), next (50,50): line to (40,0), then quad to (50,10).
		 */
		protected GeneralPath newBoundary(float w, float h) { //points are around origin
			GeneralPath gp=new GeneralPath();
			int siz=linePoints.size();
			if(siz<2) return gp;
			for(int i=0; i<siz; i++) {
				Point2D.Float p=linePoints.get(i);
				if(i==0) {
					float xdif=0, ydif=0;
					if(srcType!=NONE&&srcType!=LINE) {
						//make a gap between the line and an arrow-head
						Point2D.Float q=linePoints.get(1);
						
						float dist=(float) q.distance(p);
						xdif=1.5f*lineStroke.getWidth()*(q.x-p.x)/dist;
						ydif=1.5f*lineStroke.getWidth()*(q.y-p.y)/dist;						
					}
					gp.moveTo(p.x+xdif,p.y+ydif);
				}
				else if(i==siz-1) {
					float xdif=0, ydif=0;
					if(tgtType!=NONE&&tgtType!=LINE) {
						//make a gap between the line and an arrow-head
						Point2D.Float q=linePoints.get(siz-2);
						
						float dist=(float) q.distance(p);
						xdif=1.5f*lineStroke.getWidth()*(q.x-p.x)/dist;
						ydif=1.5f*lineStroke.getWidth()*(q.y-p.y)/dist;
					}
					gp.lineTo(p.x+xdif,p.y+ydif);
				}
				else {
					Point2D.Float q=linePoints.get(i-1);
					float dist=(float) q.distance(p);
					
					float xdif=10*lineStroke.getWidth()*(q.x-p.x)/dist;
					float ydif=10*lineStroke.getWidth()*(q.y-p.y)/dist;
					gp.lineTo(p.x+xdif,p.y+ydif);
					
					q=linePoints.get(i+1);
					dist=(float) q.distance(p);
					
					float xdif2=10*lineStroke.getWidth()*(q.x-p.x)/dist;
					float ydif2=10*lineStroke.getWidth()*(q.y-p.y)/dist;
					gp.quadTo(p.x,p.y,p.x+xdif2,p.y+ydif2);
					
				}
			}
			return gp;
		}	
		/**
		 * Preview while dragging: the cursor is mapped into local unrotated coordinates and
		 * replaces the selected vertex, or is appended when none is selected. The path is then
		 * moved to pane coordinates and rotated by rotateAngle degrees about the box centre. It
		 * has no arrow heads and no rounding.
		 */
		protected GeneralPath getTemporaryBoundary(float x,float y, int cursorType) {
			Point2D.Float q=rotateBackPoint(x-rectBound.x, y-rectBound.y);
			GeneralPath gp=new GeneralPath();
			for(int i=0;i<linePoints.size();i++) {
				Point2D.Float p=linePoints.get(i);
				if(selectedPoint==i) p=q;
				if(i==0) 
					gp.moveTo(p.x,p.y); 
				else 
					gp.lineTo(p.x,p.y);			
			}
			if(selectedPoint==-1)gp.lineTo(q.x,q.y);
			AffineTransform at=new AffineTransform();
			at.translate(rectBound.x,rectBound.y);
			at.rotate((rotateAngle*Math.PI)/180,rectBound.width/2,rectBound.height/2);
			gp.transform(at);
			return gp;
        }
	
		public void resizePosition(Point2D.Float mousePos, Point2D.Float focusedPos, int cursorType, AbstractComponent symbol) {
			// all of the points are translated according to rectangle draging;
			//                      mouseDragged ==> to symbol.resizePosition
			float w=mousePos.x-focusedPos.x;
			float h=mousePos.y-focusedPos.y;
			// Whole-shape mode: the drag offset becomes the new box size and every control point
			// is scaled to match. Example: a 20x10 box dragged to w=40, h=5 gives xscale 2 and
			// yscale 0.5.
			if(selectedPoint==-1) {
				float xscale=w/rectBound.width;
				float yscale=h/rectBound.height;
				rectBound.width=w;
				rectBound.height=h;
				
				for(Iterator<Point2D.Float> I=ctrlPoints.iterator(); I.hasNext();) {
					Point2D.Float p=I.next();
					p.x*=xscale;
					p.y*=yscale;
				}
				setRectBound();
				return;
			}
			// FOLLOWS WHEN CURSOR POINT IS DRAGGED TO MODIFY THE IMAGE
			Point2D.Float q=linePoints.get(selectedPoint);
			Point2D.Float backp=rotateBackPoint(mousePos.x-focusedPos.x,mousePos.y-focusedPos.y);
			q.x=backp.x;
			q.y=backp.y;
			Point2D.Float center=lineCenter();
			Point2D.Float rotated=rotatePoint(backp.x,backp.y,center.x,center.y);
			rectBound.x-=(rotated.x-(mousePos.x-focusedPos.x));
			rectBound.y-=(rotated.y-(mousePos.y-focusedPos.y));
			setRectBound();
		}
		/**
		 * Average of all vertices, not the box centre; an empty list makes both coordinates NaN
		 * through a float 0/0.
		 */
		private Point2D.Float lineCenter() {
			Point2D.Float ret=new Point2D.Float(0f,0f);
			int siz=linePoints.size();
			for(int i=0;i<siz;i++) {
				Point2D.Float p=linePoints.get(i);
				ret.x+=p.x;
				ret.y+=p.y;
			}
			ret.x/=siz;
			ret.y/=siz;
			return ret;
		}
			
		/**
		 * Returns HAND_CURSOR near the rotation handle, SE_RESIZE_CURSOR on a control point (which
		 * also sets selectedPoint), MOVE_CURSOR on the line body, and DEFAULT_CURSOR otherwise.
		 */
		protected int processMouseEvent(MouseEvent e, Point2D.Float fromPos, Point2D.Float toPos) {
			// this function defines meaning of each pointing-devices at the location
			float toX=toPos.x-rectBound.x;
			float toY=toPos.y-rectBound.y;
			cursorPos=toPos;
			// Selection is cleared on every event, so a vertex stays selected only while an event
			// keeps hitting it.
			selectedPoint=-1;
			// Only moves and presses are hit-tested; any other event returns the default cursor
			// with nothing selected.
			if(!(e.getID()==MouseEvent.MOUSE_MOVED||e.getID()==MouseEvent.MOUSE_PRESSED))return Cursor.DEFAULT_CURSOR;
			
			// determine the selected control point. It it's far enough, then return the cursor type
			for(short i=0;i<rotPoints.size();i++) {
				Point2D.Float p=rotPoints.get(0);
				if(Point2D.distance(toX,toY,p.x,p.y)<ROT_POINT_TOLERANCE) return Cursor.HAND_CURSOR;
			}

			// The lowest-index control point within tolerance wins when points overlap.
			for(short i=0;i<ctrlPoints.size();i++) {
				Point2D.Float q=ctrlPoints.get(i);
				if(Point2D.distance(toX,toY,q.x,q.y)<CTRL_POINT_TOLERANCE) {
					selectedPoint=i;
					return Cursor.SE_RESIZE_CURSOR;
				}
			}
			if(contains(toPos))return Cursor.MOVE_CURSOR;
			return Cursor.DEFAULT_CURSOR;
		}
		/**
		 * Size codes 0..4 give scales 1, 0.5, 0.75, 1.5 and 2, and any other code keeps 1. The
		 * scale then grows with stroke width: width 3 and size 4 give 2*(1+2/5)=2.8.
		 */
		private float getArrowScale(int size) {
			float scale=1.f;
			switch(size) {
			case 0: //nothing to do
				break;
			case 1:
				scale=0.5f;
				break;
			case 2:
				scale=0.75f;
				break;
			case 3:
				scale=1.5f;
				break;
			case 4:
				scale=2.f;
				break;
			}	
			if(lineStroke!=null) scale*=(1.f+(lineStroke.getWidth()-1.f)/5.f);
			return scale;
		}
		/**
		 * Tests a square of side 2*CTRL_POINT_TOLERANCE around p against boundary;
		 * Shape.intersects works on the path's enclosed interior.
		 */
		public boolean contains(Point2D.Float p) {
			return boundary.intersects(p.x-CTRL_POINT_TOLERANCE, p.y-CTRL_POINT_TOLERANCE, 
					2*CTRL_POINT_TOLERANCE, 2*CTRL_POINT_TOLERANCE);
		}
		/**
		 * Arrow heads are drawn at copies of the end control points, shifted by rectBound into
		 * pane coordinates, so ctrlPoints itself is never moved. Filled heads use the colour set
		 * for the line, which is lineColor or the hidden colour.
		 */
		public void draw(Graphics2D g2, boolean abbrev) {
			// line
			g2.setColor(enabled?lineColor:defaultHiddenColor);
			g2.setStroke(lineStroke);
			g2.draw(boundary);
			// With fewer than two control points there is no direction for arrow heads, so text is
			// skipped as well.
			if(ctrlPoints.size()<2) return; //maybe non-initialized

			// arrow-head
			if(srcType!=NONE) {
				float scale=getArrowScale(srcSize);
				Point2D.Float p=(Point2D.Float) ctrlPoints.get(0).clone();
				Point2D.Float q=(Point2D.Float) ctrlPoints.get(1).clone();
				p.x+=rectBound.x;
				p.y+=rectBound.y;
				q.x+=rectBound.x;
				q.y+=rectBound.y;
				drawArrowHead(g2,p,q,srcType,scale,fillColor,lineColor);
			}	
			
			if(tgtType!=NONE) {
				float scale=getArrowScale(tgtSize);
				int siz=ctrlPoints.size();
				Point2D.Float p=(Point2D.Float) ctrlPoints.get(siz-1).clone();
				Point2D.Float q=(Point2D.Float) ctrlPoints.get(siz-2).clone();
				p.x+=rectBound.x;
				p.y+=rectBound.y;
				q.x+=rectBound.x;
				q.y+=rectBound.y;
				drawArrowHead(g2,p,q,tgtType,scale,fillColor,lineColor);
			}
			// text
			if(fontColor!=null) drawText(g2);	
		}

		public void setArrowHeadTypes(int srctype, int tgttype) {
			srcType=srctype;
			tgtType=tgttype;
		}
		/**
		 * Any type other than NONE counts as directed, LINE included.
		 */
		public boolean isSrcDirected() {
			if(srcType!=NONE) return true;
			else return false;
		}
		public boolean isTgtDirected() {
			if(tgtType!=NONE) return true;
			else return false;
		}

//		 ******************* Right-click Menu ***************************
		protected void addLineEditMenu(java.util.List<JMenuItem> menu) {
			JMenu editMenu=new JMenu(IS_JP?"頂点の編集":"Edit nodes");
			menu.add(editMenu);
			JMenuItem item=new JMenuItem(IS_JP?"追加":"add node");
			editMenu.add(item);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					pane.store();
					Rectangle2D.Float rect=new Rectangle2D.Float(cursorPos.x-rectBound.x-CTRL_POINT_TOLERANCE, 
										cursorPos.y-rectBound.y-CTRL_POINT_TOLERANCE,
										2*CTRL_POINT_TOLERANCE, 2*CTRL_POINT_TOLERANCE);
					for(int i=1; i<ctrlPoints.size(); i++) {
						Point2D.Float s=ctrlPoints.get(i-1);
						Point2D.Float t=ctrlPoints.get(i);
						if(rect.intersectsLine(s.x,s.y,t.x,t.y)) {
							Point2D.Float q=rotateBackPoint(cursorPos.x-rectBound.x,cursorPos.y-rectBound.y);
							linePoints.add(i,q);
							setRectBound();
							pane.repaint();
							break;
						}
					}
				}
			});
			
			item=new JMenuItem(IS_JP?"削除":"delete node");
			editMenu.add(item);
			// "delete" is wired only if a vertex was selected when the menu was built.
			if(selectedPoint==-1) item.setEnabled(false);
			else item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// selectedPoint can be reset by later mouse events before the click, so it is
					// checked again.
					if(selectedPoint==-1) return;
					// Removing a vertex from a two-point line would leave a single point, so the
					// whole shape is deleted instead.
					if(linePoints.size()<3) {
						pane.store();
						pane.deleteSelectedSymbols();
						return;
					}
					pane.store();
					linePoints.remove(selectedPoint);
					setRectBound();
					pane.repaint();
				}
			});

		}
		protected java.util.List<JMenuItem> getEditMenus(final DrawPane d) {
			java.util.List<JMenuItem> ret=new java.util.ArrayList<JMenuItem>();
			addLineEditMenu(ret);
			return ret;
		}

//			 ******************* Properties Menu ***************************		
		protected void importProperties(PropertiesDialog pd) {
			super.importProperties(pd);
			int[] p=pd.getArrowProperties();
			srcType=p[0];
			tgtType=p[1];
			srcSize=p[2];
			tgtSize=p[3];
		}
		/**
		 * Fills the dialog from the current arrow settings and snapshots them so restoreProperties
		 * can undo dialog edits.
		 */
		protected void exportProperties(PropertiesDialog pd) {
			super.exportProperties(pd);
			pd.setComponentArrowProperty(srcType, tgtType, srcSize, tgtSize);
			pd.enableArrowOptions(true);
			propertiesBackup=new int[4];
			propertiesBackup[0]=srcType;
			propertiesBackup[1]=tgtType;
			propertiesBackup[2]=srcSize;
			propertiesBackup[3]=tgtSize;
		}
		public void restoreProperties() {
			super.restoreProperties();
			// The backup is cleared after one restore, so a second restore leaves the arrow fields
			// unchanged.
			if(propertiesBackup==null)return;
			srcType=propertiesBackup[0];
			tgtType=propertiesBackup[1];
			srcSize=propertiesBackup[2];
			tgtSize=propertiesBackup[3];
			propertiesBackup=null;
		}
		
//			 ******************* Input and Output for Files ***************************				
		public void bufferDataFormat(StringBuffer sb, Map M) {
			super.bufferDataFormat(sb,M);
			sb.append("Position\t");
			for(int i=0;i<linePoints.size();i++) {
				Point2D.Float p=linePoints.get(i);
				sb.append((int)p.x);
				sb.append(" ");
				sb.append((int)p.y);
				sb.append(" ");
			}
			sb.append("\n");
			sb.append("LineType\t");
			sb.append(srcType);
			sb.append(" ");
			sb.append(srcSize);
			sb.append(" ");
			sb.append(tgtType);
			sb.append(" ");
			sb.append(tgtSize);
			sb.append("\n");
			sb.append("Property\t");
			sb.append(polyLine?true:false);
			sb.append("\n");
		}
		/**
		 * Each section is optional but must come in this order, and every consumed section reads
		 * the next line. String.split drops the trailing empty field, so "Position\t0 6 20 0 "
		 * yields five tokens and (5-1)/2=2 points, appended to whatever linePoints already holds.
		 */
		protected String processReadLine(BufferedReader br) throws IOException {
			String line=super.processReadLine(br);
			if(line.startsWith("Position\t")) {
				String[]W=line.split(" |\\t");
				for(int i=0;i<(W.length-1)/2;i++) {
					int x=Integer.parseInt(W[2*i+1]);
					int y=Integer.parseInt(W[2*i+2]);
					linePoints.add(new Point2D.Float(x,y));
				}
				line=br.readLine();
			}
			if(line.startsWith("LineType\t")) {
				String[]W=line.split(" |\\t");
				srcType=Integer.parseInt(W[1]);
				srcSize=Integer.parseInt(W[2]);
				tgtType=Integer.parseInt(W[3]);
				tgtSize=Integer.parseInt(W[4]);
				line=br.readLine();
			}		
			if(line.startsWith("Property\t")) {
				String[]W=line.split(" |\\t");
				polyLine=Boolean.parseBoolean(W[1]);
				line=br.readLine();
			}		
			return line;
		}
	}
	
	/**
	 * The constructor's type sets only the target arrow head; createNew gives a fresh Line with
	 * the same target type and polyline flag.
	 */
	class Line extends LineBase {
		public Line(int type, boolean poli) {
			super.objectLabel="Line";
			tgtType=type;
			polyLine=poli;
		}
		public AbstractComponent createNew() {
			return new Line(tgtType,polyLine);
		}	
	}
	
	// ConnectorBase is a line that has source and target objects, which point-devices can connect with   
	abstract class ConnectorBase extends LineBase {
		/**
		 * Components bound to the first and last vertex; null means that end is free.
		 */
		AbstractComponent src;
		AbstractComponent tgt;
		/**
		 * Snapped end positions in pane coordinates, as returned by getNearestPosition.
		 */
		Point2D.Float srcPos;
		Point2D.Float tgtPos;
		int offset = 0; //if two ConnectingLine lies between the same two components, 
		//this value is used to separate the two curves 
		
		int tmpSrc=-1,tmpTgt=-1;

		/**
		 * Registers this connector in ac.connected once, and binds ac as src for index 0 or tgt
		 * for the last index. Once both ends are bound, every connector in ac.connected joining
		 * the same pair, in either direction, gets an offset in steps of 10. Example: three such
		 * connectors give total=2 and offsets -20, -10 and 0. The end is then snapped with +offset
		 * at the source and -offset at the target. Every entry of ac.connected is cast to
		 * ConnectorBase.
		 */
		public void addConnection(Point2D.Float mousePos,AbstractComponent ac,int src_or_tgt) {
			// we pay much attention to multi-connection with the same component pair, & self connection
			// connected list operation
			if(ac==null) return;
			if(ac.connected==null) ac.connected=new ArrayList<AbstractComponent>();
			if(!ac.connected.contains(this)) ac.connected.add(this);

			if(src_or_tgt==0) src=ac;
			else if(src_or_tgt==linePoints.size()-1) tgt=ac;
			if(src!=null&&tgt!=null) { //normal input
				int total=-1;
				for(Iterator I=ac.connected.iterator();I.hasNext(); ) {
					ConnectorBase conn=(ConnectorBase)I.next();
					if((conn.src==src&&conn.tgt==tgt)||
							(conn.src==tgt&&conn.tgt==src)) total++;
				}
				int idx=0;
				for(Iterator I=ac.connected.iterator();I.hasNext(); ) {
					ConnectorBase conn=(ConnectorBase)I.next();
					if((conn.src==src&&conn.tgt==tgt)||
							(conn.src==tgt&&conn.tgt==src)) conn.offset=-total*10+10*idx++;
				}
				if(src_or_tgt==0) srcPos=ac.getNearestPosition(mousePos,offset);
				else if(src_or_tgt==linePoints.size()-1) {
					tgtPos=ac.getNearestPosition(mousePos,-offset);
				}
			}
			else { //temporal input (e.g., undo)
				offset=0;
				if(src_or_tgt==0) srcPos=ac.getNearestPosition(mousePos,0);
				else if(src_or_tgt==linePoints.size()-1) tgtPos=ac.getNearestPosition(mousePos,0);
			}
		}
		/**
		 * Only clears the field; ac.connected still lists this connector. If one component is both
		 * ends, only src is cleared.
		 */
		protected void removeConnection(AbstractComponent ac) {
			if(src==ac) src=null;
			else if(tgt==ac) tgt=null;
		}
		/**
		 * When an end vertex is dropped on the component it is already bound to, it is only
		 * re-snapped. Otherwise the old binding is dropped and the new symbol is bound; a null
		 * symbol makes addConnection return at once, leaving the end free. The symbol!=this check
		 * stops a connector from binding to itself.
		 */
		public void resizePosition(Point2D.Float mousePos, Point2D.Float focusedPos, int cursorType, AbstractComponent symbol) {
			// for arbitrary control point drag, if the point is src or tgt, then nearest point 
			//     along the assigned symbol's boundary is assigned and ctrlPoint is changed accordingly
			if(selectedPoint==0) {
				if(symbol!=null&&src==symbol) srcPos=src.getNearestPosition(mousePos,offset);
				else {
					if(src!=null) clearSelectedConnection(src);
					if(symbol!=this) addConnection(mousePos,symbol,selectedPoint);
				}
			}
			else if(selectedPoint==linePoints.size()-1) {
				if(symbol!=null&&tgt==symbol) 
					tgtPos=symbol.getNearestPosition(mousePos,-offset);
				else {
					if(tgt!=null) clearSelectedConnection(tgt);
					if(symbol!=this) addConnection(mousePos,symbol,selectedPoint);
				}				
			}
			super.resizePosition(mousePos, focusedPos, cursorType, symbol);
		}
		/**
		 * Unbinds in both directions and resets offset, since the pairing no longer holds.
		 */
		private void clearSelectedConnection(AbstractComponent ac) {
			ac.connected.remove(this); 
			if(ac==src) src=null;
			else if(ac==tgt) tgt=null;
			offset=0;
		}
		/**
		 * Unbinds both ends without resetting offset.
		 */
		protected void clearAllConnectors() {
			if(src!=null) src.connected.remove(this);
			if(tgt!=null) tgt.connected.remove(this);
			tgt=src=null;
		}
		protected AbstractComponent getSource() {return src;};
		protected AbstractComponent getTarget() {return tgt;};

		// *********************** I/O, etc ***********************************
		protected void drawCtrls(Graphics2D g) {
			g.setStroke(defaultCtrlStroke);
			int siz=ctrlPoints.size();
			for(int i=0;i<siz;i++) {
				if(i==0) drawPoint(g,ctrlPoints.get(0),
						src==null?defaultBindingColor:defaultHighlightColor);
				else if(i==siz-1) drawPoint(g,ctrlPoints.get(siz-1),
						tgt==null?defaultBindingColor:defaultHighlightColor);
				else drawPoint(g,ctrlPoints.get(i),ctrlColor);
			}
		}
		/**
		 * Called when selected symbols move. If both ends moved, the shape moves with them; if
		 * only one end moved, that end is re-snapped; if neither moved, the connector is detached
		 * from both.
		 */
		protected void translateConnectors(float xdif, float ydif, java.util.List<AbstractComponent> selectedSymbols) {
			// two connected components were selected; ok to keep connections
			if(selectedSymbols.contains(src)&&selectedSymbols.contains(tgt)) return;
			if(selectedSymbols.contains(src)) {
				reconnectComponents(src);
				return;
			}
			if(selectedSymbols.contains(tgt)) {
				reconnectComponents(tgt);
				return;
			}			
			clearAllConnectors();
		}
		/**
		 * A straight connector bound at both ends re-snaps each end toward the other component's
		 * centre. Otherwise the moved end is re-snapped toward its neighbouring control point,
		 * which is briefly shifted into pane coordinates for getNearestPosition and shifted back,
		 * because that Point2D belongs to ctrlPoints. The target branch also runs after the
		 * two-point case.
		 */
		public void reconnectComponents(AbstractComponent ac) {
			Point2D.Float q=null;
			Point2D.Float p=null;
			int siz=ctrlPoints.size();
			if(siz==2&&src!=null&&tgt!=null) {
				p=src.getNearestPosition(tgt.getCenterLocation(),offset);
				setPoint(0,p.x-rectBound.x,p.y-rectBound.y);
				srcPos=p;
				p=tgt.getNearestPosition(src.getCenterLocation(),-offset);
				setPoint(siz-1,p.x-rectBound.x,p.y-rectBound.y);
				tgtPos=p;
			}
			else {
				if(ac==src) {
					q=ctrlPoints.get(1); //global coordinate
					q.x+=rectBound.x;q.y+=rectBound.y;
					p=src.getNearestPosition(q,offset);
					q.x-=rectBound.x;q.y-=rectBound.y;
					setPoint(0,p.x-rectBound.x,p.y-rectBound.y);
					srcPos=p;
				}
			}
			if(ac==tgt) {
				q=ctrlPoints.get(siz-2);
				q.x+=rectBound.x;q.y+=rectBound.y;
				p=tgt.getNearestPosition(q,-offset);
				q.x-=rectBound.x;q.y-=rectBound.y;
				setPoint(siz-1,p.x-rectBound.x,p.y-rectBound.y);	
				tgtPos=p;
			}
			setRectBound();
		}
		// rebuilds the line as a two-point connection from src to tgt
		protected void connectComponents(AbstractComponent src, AbstractComponent tgt) {
			// Resets rotation and puts the box origin at the source's snapped point, so the first
			// vertex is (0,0) and the second is relative to it. Each addConnection then binds an
			// end and recomputes offsets.
			rotateAngle=0;
			linePoints.clear();
			Point2D.Float p=src.getNearestPosition(tgt.getCenterLocation(),offset);
			setLocation(p.x,p.y);
			addPoint(0,0);
			addConnection(p,src,0);
			p=tgt.getNearestPosition(src.getCenterLocation(),-offset);
			addPoint(p.x-rectBound.x,p.y-rectBound.y);
			addConnection(p,tgt,1);
		}
		/**
		 * Writes component ids looked up in M (or -1) with truncated snapped positions, for
		 * example "Src\t3 120 45". The Offset line appears only when offset is nonzero.
		 */
		public void bufferDataFormat(StringBuffer sb, Map M) {
			super.bufferDataFormat(sb,M);
			sb.append("Src\t");
			sb.append(src==null?-1:M.get(src));
			sb.append(" ");
			sb.append(srcPos==null?0:(int)srcPos.x);
			sb.append(" ");
			sb.append(srcPos==null?0:(int)srcPos.y);
			sb.append("\n");
			sb.append("Tgt\t");
			sb.append(tgt==null?-1:M.get(tgt));
			sb.append(" ");
			sb.append(tgtPos==null?0:(int)tgtPos.x);
			sb.append(" ");
			sb.append(tgtPos==null?0:(int)tgtPos.y);
			sb.append("\n");
			if(offset!=0) {
				sb.append("Offset\t");
				sb.append(offset);
				sb.append("\n");
			}
		}
		/**
		 * Positions are parsed as floats although they are written as ints; ids stay in tmpSrc and
		 * tmpTgt because the components may not exist yet.
		 */
		protected String processReadLine(BufferedReader br) throws IOException {
			String line=super.processReadLine(br);
			if(line.startsWith("Src\t")) {
				String[]W=line.split(" |\\t");
				tmpSrc=Integer.parseInt(W[1]);
				float x=Float.parseFloat(W[2]);
				float y=Float.parseFloat(W[3]);
				srcPos=new Point2D.Float(x,y);
				line=br.readLine();
			}
			if(line.startsWith("Tgt\t")) {
				String[]W=line.split(" |\\t");
				tmpTgt=Integer.parseInt(W[1]);
				float x=Float.parseFloat(W[2]);
				float y=Float.parseFloat(W[3]);
				tgtPos=new Point2D.Float(x,y);
				line=br.readLine();
			}
			if(line.startsWith("Offset\t")) {
				String[]W=line.split(" |\\t");
				offset=Integer.parseInt(W[1]);
				line=br.readLine();
			}
			return line;
		}
		/**
		 * With underEdit, M maps the current end components to their replacements; otherwise M
		 * maps the ids read from a file to components, and each end is bound again through
		 * addConnection.
		 */
		protected void updateLinksByMap(Map M, boolean underEdit) { 
			setChain((AbstractComponent) M.get(chained));
			if(underEdit) {
				src=(AbstractComponent) M.get(src);
				tgt=(AbstractComponent) M.get(tgt);
			}
			else {
				// addConnection snaps the ends again and may shift the point it is given; the
				// positions read from the file stay.
				Point2D.Float s=srcPos, t=tgtPos;
				src=(AbstractComponent) M.get(new Integer(tmpSrc));
				if(src!=null) addConnection((Point2D.Float) s.clone(),src,0);
				tgt=(AbstractComponent) M.get(new Integer(tmpTgt));
				if(tgt!=null) addConnection((Point2D.Float) t.clone(),tgt,linePoints.size()-1);
				srcPos=s;
				tgtPos=t;
			}
		}	
	}

	// Connector --------------------------------------
	class Connector extends ConnectorBase {
		/**
		 * Connectors show green control points; createNew keeps the target arrow type and polyline
		 * flag.
		 */
		Connector() {
			objectLabel="Connector";
		}
		Connector(int type, boolean poli) {
			objectLabel="Connector";
			tgtType=type;
			polyLine=poli;
		}
		@Override
		public void initialization(DrawPane d, Point2D.Float p) {
			super.initialization(d, p);
			ctrlColor=Color.green;
		}
		public AbstractComponent createNew() {
			return new Connector(tgtType, polyLine);
		}
	}	
	//EnzArrow ---------------------------------------
	class EnzArrow extends ConnectorBase implements MolecularData {
////		 **************** instance elements ***********************			
		String label=null;
		/**
		 * reactionToShow is the reaction entry picked from the EC menu; label is the AtomMap label
		 * used to rebuild data after loading.
		 */
		String reactionToShow=null;
		DataRepository.Base data=null;
		boolean showGene=false;
////		 ********* methods generally defined in the Base class ***************			
		public EnzArrow() {super.objectLabel="EnzArrow";}
		/**
		 * Sets up a connector from EnzData between two MolFigures; both src and tgt are cast to
		 * MolFigure. A nonzero edge dist turns on gene display. The AtomMap direction is relative
		 * to its own xID, so it is swapped when src is another molecule; REVERSIBLE gives heads at
		 * both ends. connectComponents then replaces the initial two vertices.
		 */
		public void initialization(DataRepository.EnzData edata, DrawPane p, AbstractComponent src, AbstractComponent tgt) {
////		 ********* initialization using abstract data object (AtomMap) ***************			
			initialization(p,new Point2D.Float(0f,0f));
			pane=p;
			data=edata;
			lineStroke=defaultEnzArrowStroke;
			tooltiptext="Catalytic conversion. Mouse right-click to check EC numbers.";
			EdgeData ed=(EdgeData)data.gData;
			if(ed.dist!=0) {
				showGene=true;
				lineColor=defaultSpeciesColor;
			}
			AtomMap M=(AtomMap) ed.label;
			label=M.label();
			
			short dir=M.direction();
			// the direction is swapped when src is not the map's own source
			if(!M.xID.equals(((MolFigure)src).getData().id())) {
				if(dir==AtomMap.RIGHTtoLEFT) dir=AtomMap.LEFTtoRIGHT;
				else if(dir==AtomMap.LEFTtoRIGHT) dir=AtomMap.RIGHTtoLEFT;
			}
			
			if(dir==AtomMap.REVERSIBLE||dir==AtomMap.RIGHTtoLEFT) srcType=TRIANGLE; //arrow-head
			if(dir==AtomMap.REVERSIBLE||dir==AtomMap.LEFTtoRIGHT) tgtType=TRIANGLE;
			connectComponents(src,tgt); //devices for drag, property, and endpoint alignment
			underEdit=false;
		}
		protected AbstractComponent createNew() { return new EnzArrow();}
		/**
		 * data is shared by reference with the clone, not copied.
		 */
		public Object clone() {
			EnzArrow a=(EnzArrow) super.clone();
			a.data=data;
			a.label=label;
			a.reactionToShow=reactionToShow;
			a.showGene=showGene;
			return a;
		}
		/**
		 * Losing an end turns this back into a plain line: the stroke is reset and every
		 * enzyme-specific field is cleared. updateLinksByMap calls it with null for that reason.
		 */
		protected void removeConnection(AbstractComponent ac) {
			if(src==ac) src=null;
			else if(tgt==ac) tgt=null;
			lineStroke=defaultLineStroke;
			tooltiptext=null;
			label=null;
			reactionToShow=null;
			data=null;
			showGene=false;
			mLink=null;
		}
		/**
		 * Uses the edge's own IDs when present, otherwise a database lookup by label; a null
		 * result shows a message and is returned as null.
		 */
		private String getReactions() {
			EdgeData ed=(EdgeData) data.gData;
			String reactions=ed.IDs;
			if(reactions==null||reactions.length()==0) 
				reactions=PathDoc.mpDB.getIDs(label);
			if(reactions==null) 
				JOptionPane.showMessageDialog(pane.getFrame(), "Choose Pathway-search mode to show EC numbers.");
			return reactions;
		}
			
		/**
		 * Returns null when no data is attached. Reaction entries are split on ';' and each must
		 * contain ':', since the EC number is the text before it. A TreeMap keeps one submenu per
		 * distinct EC number, in sorted order. The menu lists the node editor, the EC submenus,
		 * "show ECs" and the "Activate" check box.
		 */
		protected java.util.List<JMenuItem> getEditMenus(final DrawPane d) {
			if(data==null) return null;
			java.util.List<JMenuItem> ret=new java.util.ArrayList<JMenuItem>();
			addLineEditMenu(ret);
			String reactions=getReactions();
			if(reactions==null) return ret;
			TreeMap<String,JMenu> ECs=new TreeMap<String,JMenu>();
			JMenu showMenu=new JMenu(IS_JP?"ＥＣ番号":"show ECs");
			StringTokenizer st=new StringTokenizer(reactions,";");
			//association between reactions and genes
			while(st.hasMoreTokens()) {
				String eID=st.nextToken().trim();
				if(eID.length()==0) continue;
				String ecNumber=eID.substring(0,eID.indexOf(':'));
				JMenu reactMenu=new JMenu(ecNumber); 
				ECs.put(ecNumber,reactMenu);
				if(showGene) {
					JMenuItem geneMenu=new JMenuItem(IS_JP?"遺伝子名":"show genes");
					geneMenu.setActionCommand(ecNumber);
					geneMenu.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							DialogRepository.Gene gd=new DialogRepository.Gene(pane,EnzArrow.this,e.getActionCommand());
							gd.setVisible(true);
						}
					});
					reactMenu.add(geneMenu);
					reactMenu.addSeparator();
				}
			}

			//showing menu for the database of enzymes
			int numberOfEC=0;
			for(Iterator<String> I=ECs.keySet().iterator();I.hasNext(); ) {
				String ecNumber=I.next();
				ret.add(ECs.get(ecNumber));
				JMenuItem eItem=new JMenuItem(ecNumber);
				numberOfEC++;
				eItem.setActionCommand(ecNumber);
				eItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						String ec=e.getActionCommand();
						DataRepository.EnzData ed=DataRepository.EnzData.searchEnzymeEntry(ec,true);
						if(ed!=null) {
							View.PreviewFrame F=new View.PreviewFrame();
							F.read(ed);
							F.pack();
							F.setVisible(true);
						}
						else 
							JOptionPane.showMessageDialog(pane.getFrame(), "No data for "+ec, " Alert", JOptionPane.INFORMATION_MESSAGE);
					}
				});
				showMenu.add(eItem);
			}
			tooltiptext="Transformation in "+numberOfEC+" EC subsubclasses.";
			
			//draw menu
			StringTokenizer st1=new StringTokenizer(reactions,";");
			while(st1.hasMoreTokens()) {
				String eID=st1.nextToken().trim();
				if(eID.length()==0) continue;
				JMenuItem rItem=new JMenuItem(eID); 
				rItem.setActionCommand(eID); 
				rItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Choosing a reaction records it, sets the data id to its EC prefix, and
						// places the chained name, or a new one, at the arrow with a 60-unit
						// width. When gene intensities exist, a bar chart 5 units wide per gene is
						// added as well.
						TextRepository.ArmName txt=(chained==null)?data.getTextComponent(d):(TextRepository.ArmName)chained;
						reactionToShow=e.getActionCommand(); 
						data.setId(reactionToShow.substring(0,reactionToShow.indexOf(':')));
						txt.setRectBound(60.f,0.f);
						setChain(txt);
						d.getLayer().getAll().remove(txt); // a name shown before moves back, not added twice
						d.getLayer().addNew(txt,getLocation(),0);						
						if(geneIntensities!=null) {
							ChartRepository.BarChart bar=new ChartRepository.BarChart(geneIntensities);
							bar.setRectBound(5*geneIntensities.length,40.f);
							d.getLayer().addNew(bar,getLocation(),0);						
						}
						d.repaint();
					}
				});
				String ec=eID.substring(0,eID.indexOf(':'));
				JMenu reactMenu=ECs.get(ec);
				reactMenu.add(rItem); 
			}
			ret.add(showMenu);
			
			JCheckBoxMenuItem cbm=new JCheckBoxMenuItem("Activate",enabled);
			cbm.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					enabled=!enabled;
				}
			});
			ret.add(cbm);	
			
			return ret;
		}
		/**
		 * Sizes the result by all whitespace tokens. Only tokens containing ':' are filled: those
		 * containing ":0.0" give 127, the rest parse the text after the first '-'. Unparsable
		 * tokens are skipped and unfilled slots stay 0. Example: "a:1-40 b:0.0 x" gives
		 * [40,127,0]. Any gene entry also sets lineColor, which assignGene checks.
		 */
		public int[] getGeneIntensities(String ecNumber) {
			String genes=AbstractDoc.geneDB.get(ecNumber);
			if(genes==null) return null;
			lineColor=defaultSpeciesColor;
			StringTokenizer st=new StringTokenizer(genes);
			int[] ret=new int[st.countTokens()];
			int counter=0;
			while(st.hasMoreTokens()) {
				String gene=st.nextToken();
				try {
					if(gene.indexOf(":")>=0) {
						int val=(gene.indexOf(":0.0")>=0)?127:Integer.parseInt(gene.substring(gene.indexOf("-")+1));
						ret[counter++]=val;
					}
				} catch(NumberFormatException e) {}	
			}
			return ret;
		}
		//search the largest intensity value and indicate it by the linestroke size and color density 
		public void assignGene() {
			if(data==null) return;
			showGene=false;
			lineIntensity=0;
			geneIntensities=null;
			lineColor=defaultLineColor;
			EdgeData ed=(EdgeData) data.gData;
			if(reactionToShow==null) { //reaction has yet to be determined
				String IDs=PathDoc.mpDB.getIDs(((AtomMap)ed.label).label());
				if(IDs==null) return;
				StringTokenizer st=new StringTokenizer(IDs,";");
				while(st.hasMoreTokens()) {
					String ID=st.nextToken().trim();
					if(ID.length()==0) continue;
					String ecNumber=ID.substring(3,ID.indexOf(':'));
					int[] val=getGeneIntensities(ecNumber);
					int intensity=0;
					if(val!=null) intensity=maxValueOf(val);
					if(lineIntensity<intensity) {
						lineIntensity=intensity;
						geneIntensities=val;
					}
				}
			}
			else { // reaction has already chosen
				String ecNumber=reactionToShow.substring(3,reactionToShow.indexOf(':'));
				geneIntensities=getGeneIntensities(ecNumber);
				lineIntensity=0;
				if(geneIntensities!=null) lineIntensity=maxValueOf(geneIntensities);			
			}

			// lineColor differs from the default only if getGeneIntensities found an entry for
			// some EC.
			if(lineColor!=defaultLineColor) {
				showGene=true;
			}
			if(lineIntensity!=0) {
				lineColor=new Color(255, Math.max(0, 255-2*lineIntensity), 0);
				lineStroke=LineStroke.getStroke(lineIntensity/20,0);
			}
		}
		
		/**
		 * Set by setMapLink, which also marks both ends with outlined triangles; removeConnection
		 * clears it.
		 */
		java.util.List mLink=null;
		public void setMapLink(java.util.List M) {
			srcType=TRIANGLE_W; //recursive edge marker
			tgtType=TRIANGLE_W;
			mLink=M;
		}
		
		public void setData(DataRepository.Base b) {
			data=b;
		}
		public DataRepository.Base getData() {
			return data;
		}
		/**
		 * Whole-shape drags are ignored, so an enzyme arrow changes only by moving a vertex or an
		 * end.
		 */
		public void resizePosition(Point2D.Float mousePos, Point2D.Float focusedPos, int cursorType, AbstractComponent symbol) {
			if(selectedPoint==-1) return;
			super.resizePosition(mousePos, focusedPos, cursorType, symbol);
		}
//		 *********************** I/O, etc ***********************************		
		public void bufferDataFormat(StringBuffer sb, Map M) {
			super.bufferDataFormat(sb,M);
			if(reactionToShow!=null) {
				sb.append("Reaction\t");
				sb.append(reactionToShow);
				sb.append("\n");
			}
			if(label!=null) {
				sb.append("ID\t");
				sb.append(label);
				sb.append("\n");
			}
		}
		protected String processReadLine(BufferedReader br) throws IOException {
			String line=super.processReadLine(br);			
			if(line.startsWith("Reaction\t")) {
				// 9 and 3 are the lengths of "Reaction\t" and "ID\t".
				reactionToShow=line.substring(9).trim();
				line=br.readLine();
			}
			if(line.startsWith("ID\t")){
				label=line.substring(3).trim();
				line=br.readLine();
			}
			return line;
		}	
		
		//This remake the 'data' variable (note GraphData) from 'label' (note AtomMap)
		protected void updateLinksByMap(Map M, boolean clearIfAbsent) {
			super.updateLinksByMap(M,clearIfAbsent);
			if(src==null||tgt==null) removeConnection(null);
			if(label!=null) {
				GraphEdge[] eL=PathDoc.MaptoEdge.get(PathDoc.mpDB.get(label));
				if(eL==null) {
					JOptionPane.showMessageDialog(null, "ERROR: Edge information for \""+label+"\" is not found.");
					return;
				}
				data=new DataRepository.EnzData(null);
				GraphNode srcN=PathDoc.IDtoNode.get(((MolFigure) src).data.id());
				for(int i=0;i<eL.length;i++) {
					if(eL[i]!=null&&PathDoc.metG.source(eL[i])==srcN) data.gData=eL[i].inf();
				}
				if(data.gData==null) JOptionPane.showMessageDialog(
						null, "No data for "+label,"Alert",JOptionPane.INFORMATION_MESSAGE);	
			}
			else if(data!=null){
				GraphNode srcN=PathDoc.IDtoNode.get(((MolFigure) src).data.id());
				GraphNode tgtN=PathDoc.IDtoNode.get(((MolFigure) tgt).data.id());
				if(srcN==null||tgtN==null) {
					JOptionPane.showMessageDialog(null, "Nodes for mapping \""+label+"\" are not found.");
					return;
				}
				GraphEdge[] L=PathDoc.metG.getEdges(srcN, tgtN);
				EdgeData ed=(EdgeData)L[0].inf();
				data.gData=ed;
				label=((AtomMap) ed.label).label();			
			}
		}
		public GraphData getGraphData() {
			return (data==null)?null:data.gData;
		}
		public void setGraphData(GraphData e) {
			if(data!=null) data.gData=e;
		}
		/**
		 * Expects data and its gData to be set.
		 */
		public AtomMap getMap() {
			EdgeData ed=(EdgeData)data.gData;
			return (AtomMap)ed.label;
		}
		/**
		 * Appends each gene name on a new text line; null clears the text.
		 */
		public void setGeneName(String str) {
			if(str!=null) {
				if(this.text!=null) this.text+="\n"+str;
				else this.text=str;
			} else this.text=null;
		}
		public void setEnabled(boolean b) {
			this.enabled=b;
		}
		public boolean isEnabled() {
			return enabled;
		}
	}//EnzArrow
}
