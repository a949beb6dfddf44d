/*
 * Component that draws an ImageIcon centred on its location, rotated about that point. Its size
 * comes from the image's pixel dimensions, and resizing through setRectBound does nothing.
 */
package canvas;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

//这个类描述了位图的一些属性，所以依靠这个类，可以描述位图，让其显示出来
public class BitmapIcon extends AbstractIcon{
  private ImageIcon image = null;

  /**
   * Width and height are read from the image, so bounds and drawing follow each newly set image.
   */
  public void setImage(ImageIcon newImage){
    image=newImage;
    width  = image.getImage().getWidth(null);
    height = image.getImage().getHeight(null);
  }

  public ImageIcon getImage(){
    return image;
  }

  public BitmapIcon(){
    setImage(IconRepository.COPY_ICON);
  }

  /**
   * Rotation is applied about the location and undone after drawing, so the image stays centred
   * there.
   */
  public void draw(Graphics2D g2,boolean abbrev){
	  if(getImage()==null) return;
	  g2.rotate(rotateAngle,getLocation().getX(),getLocation().getY());
	  g2.drawImage(getImage().getImage(), (int)(getLocation().getX()-width/2),
	               (int)(getLocation().getY()-height/2),null);
	  g2.rotate(-rotateAngle,getLocation().getX(),getLocation().getY());
  }

  /**
   * E.g. a 32-pixel-wide image at x 100 gives a left edge of 84.
   */
  public Rectangle2D.Float getRectBounds(){
    return new Rectangle2D.Float(getLocation().x-width/2,getLocation().y-height/2,width,height);
  }

  public void setRectBound(float x,float y){ ; }

  public void editProperties(){ ; }


}
