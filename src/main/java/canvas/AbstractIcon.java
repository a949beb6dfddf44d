/*
 * Base for image-style components, whose size is held in the width and height fields rather than
 * derived from a drawn shape. New instances come from cloning, and editing and popup hooks do
 * nothing.
 */
package canvas;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 这个类是位图，图标类的基类，
 * 和basic shape那类区别开来，不能混在一起
*/
public abstract class  AbstractIcon extends AbstractComponent{
   protected int width;
   protected int height;

   public AbstractIcon(){	}

   /**
    * Only the pane is kept; the point is not used here.
    */
   public void initialization(DrawPane d,Point2D.Float p){
     pane   = d;
   }
   public AbstractComponent createNew(){
      return (AbstractComponent) clone();
   }
   /**
    * Negative sizes are normalised by moving the origin, e.g. w = -10 gives a rectangle from x -10
    * to 0 with width 10.
    */
   protected GeneralPath newBoundary(float w,float h){
     float x = 0,y = 0;
     if(w<0){ x=w; w*=-1;}
     if(h<0){ y=h; h*=-1;}
     return new GeneralPath(new Rectangle2D.Float(x,y,w,h));
   }
   public void editProperties(){ ; }

   public void showPopup(int x,int y,DrawPane d){ ;  }

}
