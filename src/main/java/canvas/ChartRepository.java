/*
 * Chart shapes that draw integer values inside their box. BarChart draws one coloured bar per
 * value, scaled to the tallest value. Drawing relies on width and height stored by newBoundary, so
 * the boundary must be built before a full draw.
 */
package canvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

// グラフを描くShapeの集まり
interface ChartRepository{

		
	abstract class Chart extends AbstractShape{

		boolean showXtick = false, showYtick=false;
		float width = 0, height = 0;
		int[] values = null;

		public void setRectBound(float width,float height){
			if(width!=0 || height!=0) rectBound.setRect(rectBound.x, rectBound.y,width, height);
			boundary = makeBoundary(rectBound.width, rectBound.height);
			setCtrlPoints(rectBound.width, rectBound.height, 8);
		}

		/**
		 * Sets the default colours, stroke and font, leaves editing off, and places the chart at
		 * the given point.
		 */
		public void initialization(DrawPane d,Point2D.Float p){
				pane = d;
				fillColor = defaultFillColor;
				lineColor = defaultLineColor;
				lineStroke = defaultLineStroke;
				fontColor = defaultFontColor;
				fontStyle = defaultFontStyle;
				setEditing(false);
				setLocation(p.x,p.y);
		}

		/**
		 * Each channel steps by 50 modulo 256 with offsets of 8 and 16, e.g. i 0 gives (0,144,32)
		 * and i 1 gives (50,194,82).
		 */
		protected Color getColor(int i){
			return new Color(i*50%256,(i+8)*50%256,(i+16)*50%256);
		}

	}

// BarChart

	class BarChart extends Chart {
		public BarChart(int[] v){ 
			objectLabel = "BarGraph";
			values = v;
		}
		public void draw(Graphics2D g2,boolean abbrev){
		  // The abbreviated mode draws only the outline.
		  if(abbrev){
		  	g2.setColor(lineColor);	g2.setStroke(lineStroke);
		  	g2.draw(boundary);
			return;
		  } 
		  Point2D.Float p = getLocation();
		  g2.translate(p.x,p.y);
		  g2.rotate(rotateAngle*Math.PI/180,rectBound.width/2,rectBound.height/2);

			int max=0;
			for(int i=0;i<values.length;i++) if(max<values[i]) max = values[i];
			// Example: values {2,4} in a 40 by 20 box give max 4, yscale 5 and xunit 20, so bar 0
			// spans y 10 to 20.
			float yscale = height/max;	float xunit = width/values.length;
			for(int i=0;i<values.length;i++){
				Rectangle2D.Float rect = new Rectangle2D.Float(xunit*i,height-values[i]*yscale,
				                                               xunit,values[i]*yscale);
			
				g2.setColor(getColor(i));
				g2.fill(rect);
				if(lineColor!=null && lineStroke.getWidth()!=0f){
					g2.setColor(lineColor);	g2.setStroke(lineStroke);
					g2.draw(rect);
				}
			}
		  // Undoes the rotation and then the translation, in reverse order, so g2 is left as it
		  // was given.
		  g2.rotate(-rotateAngle*Math.PI/180,rectBound.width/2,rectBound.height/2);
		  g2.translate(-p.x,-p.y);
		}
		/**
		 * Enforces at least 2 units of width per value and a height of 20, and stores the size
		 * that draw uses.
		 */
		protected GeneralPath newBoundary(float w,float h){
			if(w<2*values.length) w=2*values.length;	
			if(h<20) h=20;
			width = w;	height = h;

			GeneralPath gp = new GeneralPath();
			gp.append(new Rectangle2D.Float(0,0,width,height),false);
			return gp;
		}

		public AbstractComponent createNew(){ return new BarChart(values); }
	}

	
}
