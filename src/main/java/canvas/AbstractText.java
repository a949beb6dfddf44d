/*
 * Text box that word-wraps each line to the box width instead of drawing it as one run. Its
 * boundary is never smaller than 5 by 5, and it enables the text tab in the properties dialog.
 */
package canvas;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

//对一个文本框的抽象，按框的宽度折行描绘文本
abstract class AbstractText extends AbstractShape{

	protected GeneralPath newBoundary(float w,float h){
		if(w<5) w=5;
		if(h<5) h=5;
		return new GeneralPath(new Rectangle2D.Float(0,0,w,h));
	}

	/**
	 * Passing zero for both sizes keeps the current size but still rebuilds the boundary and
	 * control points.
	 */
	public void setRectBound(float width,float height){
		if(width!=0 || height!=0) rectBound.setRect(rectBound.x, rectBound.y,width, height);
		boundary = makeBoundary(rectBound.width, rectBound.height);
		setCtrlPoints(rectBound.width, rectBound.height, 8);
	}

	/**
	 * Each loop pass cuts one visual line from the front of line: it guesses a length from the
	 * width of 'c', grows it while it fits, then shrinks it to fit, keeping at least one
	 * character.
	 */
	protected float drawTextLine(String line,Graphics2D g2,FontMetrics fMetric,float offset,int ysize){
		Point2D.Float pos = getLocation();
		float height = fMetric.getHeight();
		float boxWidth = rectBound.width-textMargin;
		float x = pos.x+textMargin/2;
		
		int lineLen=0;
		while((lineLen=line.length())>0){
	
			// 一行のうち表示する文字幅を決定する
			int p=(int)Math.max(1,Math.min(boxWidth/fMetric.charWidth('c'),lineLen));
			int len = fMetric.stringWidth(line.substring(0,p));
			for(;len<boxWidth && p<lineLen;len+=fMetric.charWidth(line.charAt(p++)));
			
			// ボックスに収まるまで縮める
			for(;len>boxWidth && p>1;len-=fMetric.charWidth(line.charAt(--p)));
	
			// 単語の途中で切れないように
			if(p>5 && p<lineLen){
				// Looks back up to three characters for a separator and cuts just before it, so
				// the separator starts the next visual line.
				for(int i=1;i<Math.min(4,len);i++){
					char c = line.charAt(p-i);
					if(c==' ' || c==',' || c=='.' || c=='-'
							|| c=='(' || c==')' || c=='[' || c==']' || c=='_'){
						p -= i;
						break;
					}
				}
			}
	
			offset += height;
			String s = line.substring(0,p);
			len = fMetric.stringWidth(s);
			// Only horizontal alignment is applied per visual line; the baseline sits 2 pixels
			// above the advanced offset.
			g2.drawString(s, x+(boxWidth-len)*alignX, offset-2);
			line = line.substring(p);
		}
			
		return offset;
	}

	protected void exportProperties(PropertiesDialog pd) {
		pd.enableTab(PropertiesDialog.TEXTTAB,true);
		super.exportProperties(pd);
	}
}
