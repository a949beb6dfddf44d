/*
 * Implements a composite drawing component whose children are moved, rotated, flipped, drawn and
 * outlined together. Each of those operations is applied to the group through the superclass where
 * applicable, then repeated on every child in list order. The bounding rectangle either fits the
 * union of the children's bounds or, when given a size, rescales each child relative to the
 * group's top-left corner. Cloning deep-copies and reparents the children, and registerToMapping
 * pairs originals with clones by list index. Serialization writes a header, a child count and then
 * each child; reading hands child parsing to the pane and reparents the result.
 */
package canvas;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ComponentGroup extends AbstractComponent
{
  /**
   * Cumulative zoom factor, multiplied by the horizontal scale on every resize; resizing a group
   * from width 100 to 200 doubles it.
   */
  protected float zoomScale=1.0f;
  /*
  ****************************************************************************
  ****************************************************************************
  ****************************************************************************
  *D E F I N I T I O N S : instance vars, constructors
  */
  /** a list of grouped components */
  public ArrayList<AbstractComponent> group=new ArrayList<AbstractComponent>();

  public ComponentGroup()
  {
    // The label is written as the first line by writeDataFormat.
    objectLabel="Group";
  }

  public ComponentGroup(ArrayList<AbstractComponent> list)
  {
    objectLabel="Group";
    // The references are copied into the group's own list, so later changes to the argument list
    // do not change membership.
    group.addAll(list);
  }

  /*
  ****************************************************************************
  ****************************************************************************
  ****************************************************************************
  *D E F I N I T I O N S : I N T E R N A L    F U N C T I O N S
  */
  protected void add(AbstractComponent ac)
  {
    // The parent link is set before insertion so the child knows which group encloses it.
    ac.parent=this;
    group.add(ac);
  }

  protected void remove(AbstractComponent ac)
  {
    group.remove(ac);
  }

  /** return a list of components in this ComponentGroup */
  protected List<AbstractComponent> contents()
  {
    // Returns the live list, not a copy, so callers that modify it change the group directly.
    return group;
  }

  public void addAngle(int angle)
  {
    // The group's own angle changes first, then every child turns by the same amount.
    super.addAngle(angle);
    Iterator<AbstractComponent> it=group.iterator();
    while(it.hasNext()) {
      AbstractComponent ac=it.next();
      ac.addAngle(angle);
    }
  }

  public void setLocation(float x, float y)
  {
    // Offsets are taken before super.setLocation updates rectBound; afterwards the difference
    // would be zero. Moving a bound at (10,20) to (15,20) shifts every child by (5,0).
    float xdif=x-rectBound.x;
    float ydif=y-rectBound.y;
    super.setLocation(x,y);

    Iterator<AbstractComponent> it=group.iterator();
    while(it.hasNext()) {
      AbstractComponent ac=it.next();
      ac.translateLocation(xdif,ydif);
    }
  }

  public void translateLocation(float xdif, float ydif)
  {
    super.translateLocation(xdif,ydif);
    Iterator<AbstractComponent> it=group.iterator();
    while(it.hasNext()) {
      AbstractComponent ac=it.next();
      ac.translateLocation(xdif,ydif);
    }
  }

  /** Here, a valid selectedSymbols must be passed. Because children of group
      are not registered in selectedSymbols, we check for connectors to each
      member in the group and skip them. When a valid selectedSymbols is not
      available, this function should not be called (e.g. copy/paste) */
  protected void translateConnectors(float xdif, float ydif,
                                     List<AbstractComponent> selectedSymbols)
  {
    // The same selection list is passed down to every child, so nested members apply the same skip
    // rule.
    super.translateConnectors(xdif,ydif,selectedSymbols);

    Iterator<AbstractComponent> it=group.iterator();
    while(it.hasNext()) {
      AbstractComponent ac=it.next();
      ac.translateConnectors(xdif,ydif,selectedSymbols);
    }
  }

  public boolean contains(Point2D.Float p)
  {
    // Hit testing looks only at the children, so a point inside the group's rectangle but outside
    // every member does not hit the group.
    Iterator<AbstractComponent> it=group.iterator();
    while(it.hasNext()) {
      AbstractComponent ac=it.next();
      if(ac.contains(p)) return true;
    }
    return false;
  }

  public Object clone()
  {
    // The superclass clone would share this group's list, so a fresh list is put in its place
    // before children are added.
    ComponentGroup cg=(ComponentGroup)super.clone();
    cg.group=new ArrayList<AbstractComponent>();
    Iterator<AbstractComponent> it=group.iterator();
    while(it.hasNext()) {
      AbstractComponent ac=it.next();
      ac=(AbstractComponent)ac.clone();
      // Each child copy is reparented to the new group so it does not point back at the original.
      ac.parent=cg;
      cg.group.add(ac);
    }
    // Refits the clone's bound to its copied children.
    cg.setRectBound();
    return cg;
  }

  protected void registerToMapping(AbstractComponent acClone,
                                   Map<AbstractComponent, AbstractComponent> M)
  {
    // Clone children are matched by index, so acClone must be a ComponentGroup with the same
    // number and order of children, as clone() produces.
    M.put(this,acClone);
    for(int i=0; i<group.size(); i++) {
      AbstractComponent ac=group.get(i);
      AbstractComponent cl=((ComponentGroup)acClone).group.get(i);
      ac.registerToMapping(cl,M);
    }
  }

  public void draw(Graphics2D g2, boolean abbrev)
  {
    // Children paint in list order, so later members appear on top of earlier ones.
    Iterator<AbstractComponent> it=group.iterator();
    while(it.hasNext()) {
      AbstractComponent ac=it.next();
      ac.draw(g2,abbrev);
    }
  }

  public void flip()
  {
    super.flip();
    Iterator<AbstractComponent> it=group.iterator();
    while(it.hasNext()) {
      AbstractComponent ac=it.next();
      ac.flip();
    }
  }

  /**
   * Negative sizes are normalized into a positive rectangle anchored at the negative offset:
   * w=-30, h=20 gives the rectangle (-30,0,30,20).
   */
  protected GeneralPath newBoundary(float w, float h)
  {
    float x=0,y=0;
    if(w<0) {
      x=w; w*=-1;
    }
    if(h<0) {
      y=h; h*=-1;
    }
    return new GeneralPath(new Rectangle2D.Float(x,y,w,h));
  }

  public void setRectBound(float w, float h)
  {
    if(w==0 && h==0) {  // fit the bound to the members
      // Minima start at the largest float so the first child sets them; maxima start at 0.
      float xmin=java.lang.Float.MAX_VALUE;
      float ymin=java.lang.Float.MAX_VALUE;
      float xmax=0;
      float ymax=0;
      Iterator<AbstractComponent> it=group.iterator();
      while(it.hasNext()) {
        AbstractComponent ac=it.next();
        // Each child refits itself first, so nested groups are fitted from the bottom up.
        ac.setRectBound();
        Rectangle2D.Float rb=ac.rectBound;
        if(xmin>=rb.x) xmin=rb.x;
        if(ymin>=rb.y) ymin=rb.y;
        if(xmax<=rb.x+rb.width) xmax=rb.x+rb.width;
        if(ymax<=rb.y+rb.height) ymax=rb.y+rb.height;
      }
      float width=xmax-xmin;
      float height=ymax-ymin;
      rectBound.setRect(xmin,ymin,width,height);
    } else {  // SCALING
      // Scale factors compare the new size with the current one: a 100x50 bound resized to 200x100
      // gives 2 and 2.
      float xscale=w/rectBound.width;
      float yscale=h/rectBound.height;
      rectBound.width=w;
      rectBound.height=h;
      // Only the horizontal factor feeds the zoom scale.
      zoomScale*=xscale;
      Iterator<AbstractComponent> it=group.iterator();
      while(it.hasNext()) {
        AbstractComponent ac=it.next();
        float newX=0,newY=0,newW=0,newH=0;
        // A child's offset from the group's corner is scaled and added back, so the corner stays
        // fixed: a child 10 to the right of it ends up 20 to the right when xscale is 2.
        newX=(ac.rectBound.x-rectBound.x)*xscale+rectBound.x;
        newY=(ac.rectBound.y-rectBound.y)*yscale+rectBound.y;
        newW=ac.rectBound.width*xscale;
        newH=ac.rectBound.height*yscale;
        // Moving before resizing lets a nested group scale its own children around its new corner.
        ac.setLocation(newX,newY);
        ac.setRectBound(newW,newH);
      }
    }

    // Both branches end here, rebuilding the outline path and eight control points from the final
    // size.
    boundary=makeBoundary(rectBound.width,rectBound.height);
    setCtrlPoints(rectBound.width, rectBound.height, 8);
  }

  protected void drawBoundary(Graphics2D g)
  {
    Iterator<AbstractComponent> it=group.iterator();
    while(it.hasNext()) {
      AbstractComponent ac=it.next();
      ac.drawBoundary(g);
    }
  }

  protected void exportProperties(PropertiesDialog pd)
  {
    // Size, text and font tabs are turned off because the group has no values of its own for them.
    pd.enableTab(PropertiesDialog.SIZETAB, false);
    pd.enableTab(PropertiesDialog.TEXTTAB, false);
    pd.enableTab(PropertiesDialog.FONTTAB, false);
  }

  protected void importProperties(PropertiesDialog pd)
  {
    // Values from the dialog are pushed to every child.
    Iterator<AbstractComponent> it=group.iterator();
    while(it.hasNext()) {
      AbstractComponent ac=it.next();
      ac.importProperties(pd);
    }
  }

  protected AbstractComponent createNew()
  {
    // Yields null rather than a new empty group.
    return null;
  }

  public void initialization(DrawPane d, Point2D.Float p)
  {
    pane=d;
    // The group always keeps a fixed ratio; a null point leaves the location unchanged.
    fixedRatio=true;
    setEditing(false);
    if(p!=null) {
      setLocation(p.x,p.y);
    }
  }

  public void writeDataFormat(PrintWriter pw, Map M) throws IOException
  {
    StringBuffer sb=new StringBuffer();
    sb.append(objectLabel); sb.append("\n");
    bufferDataFormat(sb,M);

    // The "///" separator and the child count come after the group's own fields and before the
    // children's records.
    sb.append("///\nComponent\t");
    sb.append(group.size());
    sb.append("\n");
    pw.print(sb.toString());

    Iterator<AbstractComponent> it=group.iterator();
    while(it.hasNext()) {
      AbstractComponent ac=it.next();
      ac.writeDataFormat(pw,M);
    }
  }

  public void readDataFormat(DrawPane d, BufferedReader br,
                             Map<Integer,AbstractComponent> M)
    throws IOException
  {
    super.readDataFormat(d,br,M);
    // Children parsed by the pane replace the whole list, dropping any members held before
    // reading.
    group=d.readComponents(br,M);

    // group children share the same parent
    for(int i=0; i<group.size(); i++) {
      AbstractComponent ac=group.get(i);
      // Parsed children are reparented here because they were created without knowing their group.
      ac.parent=this;
    }
  }

  protected void makeIntLabel(Map<AbstractComponent, Integer> m)
  {
    // The group takes the current map size as its number before any child is visited, so it is
    // numbered ahead of its members; with an empty map it gets 0.
    m.put(this,new Integer(m.size()));
    Iterator<AbstractComponent> it=group.iterator();
    while(it.hasNext()) {
      AbstractComponent ac=it.next();
      ac.makeIntLabel(m);
    }
  }

}
