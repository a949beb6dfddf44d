/*
 * Fills and outlines the component boundary, then writes multi-line text inside it, aligned by
 * alignX and alignY and optionally turned with the component's rotation angle. Text settings are
 * backed up when exported to the properties dialog, so they can be restored or re-imported after
 * editing. Serialisation writes Text and Align lines after the inherited data, and reading
 * consumes them in that same order.
 */
package canvas;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;
import java.util.StringTokenizer;

//这个类继承了abstract component类，里面实现了填充颜色，画线，画字的功能

abstract class AbstractShape extends AbstractComponent{
  public static final int textMargin=6;   // ボックスとテキストとの幅を規定

  protected String text = null;
  protected float  alignX = 0.5f, alignY=0.5f;
  protected boolean rotateText = true;

  /**
   * Holds text, alignX, alignY and rotateText as saved by exportProperties, for restoreProperties.
   */
  private Object[] shapePropertiesBackup = new Object[4];

  public void setText(String txt){ text = txt;	}
  public String getText(){ return text;	}
  public void setAlignment(float x,float y){ alignX=x; alignY=y; }

  /*描绘Shape形状：填充、边框和文本*/
  public void draw(Graphics2D g2,boolean abbrev){
	// Each layer is skipped on its own: a null fill, a null or zero-width line, or a null font
	// colour leaves that part undrawn.
	if(fillColor!=null && boundary!=null){
		g2.setColor(fillColor);
		g2.fill(boundary);
	}
	if(lineColor!=null && lineStroke.getWidth()!=0f && boundary!=null){
		g2.setColor(lineColor);
		g2.setStroke(lineStroke);
		g2.draw(boundary);
	}
	if(fontColor != null) drawText(g2);
  }

  /**
   * Returns the height used by all lines, i.e. the final baseline offset minus the top of the box.
   * The rotation is applied about the box centre and undone afterwards, so later drawing on g2 is
   * not turned.
   */
  protected float drawText(Graphics2D g2){
    if(text==null) return 0;

    Point2D.Float pos = getLocation();
	g2.setFont(fontStyle);
	g2.setColor(highlighted ? defaultHighlightColor : fontColor);
    if(rotateText) g2.rotate(Math.toRadians(rotateAngle), pos.x+rectBound.width/2, pos.y+rectBound.height/2);

    String[] lines = getLines();
    FontMetrics fMetric = g2.getFontMetrics(fontStyle);
    // The total text height is passed to every line so each can centre the whole block vertically
    // by alignY.
    int ysize = lines.length * fMetric.getHeight();
    float yoffset = pos.y;
   for(int i=0;i<lines.length;i++) yoffset=drawTextLine(lines[i],g2,fMetric,yoffset,ysize);
    if(rotateText) g2.rotate(Math.toRadians(-rotateAngle), pos.x+rectBound.width/2, pos.y+rectBound.height/2);
    return yoffset - pos.y;
  }

  /**
   * The offset is advanced before drawing because drawString places the baseline. Horizontal
   * example: box width 100, text width 40, alignX 0.5 gives x = pos.x + 3 + (100 - 6 - 40) * 0.5 =
   * pos.x + 30.
   */
  protected float drawTextLine(String line,Graphics2D g2,FontMetrics fMetric,float offset,int ysize){
    offset += fMetric.getHeight();
    Point2D.Float pos = getLocation();
    float width = fMetric.stringWidth(line);
    float x = pos.x+textMargin/2+(rectBound.width-textMargin-width)*alignX;
    float y = offset+(rectBound.height-textMargin-ysize)*alignY;
    g2.drawString(line, x, y);
    return offset;
  }

  /**
   * StringTokenizer drops empty tokens, so blank lines between newlines do not produce empty
   * lines.
   */
  private String[] getLines(){
    StringTokenizer st = new StringTokenizer(text,"\n");
    String[] ret = new String[st.countTokens()];
	int count = 0;
    while(st.hasMoreTokens()) ret[count++] = st.nextToken();
    return ret;
  }


  protected void exportProperties(PropertiesDialog pd){
    pd.setComponentTextProperty(text,alignX,alignY);
    shapePropertiesBackup[0] = text;
    shapePropertiesBackup[1] = new Float(alignX);
    shapePropertiesBackup[2] = new Float(alignY);
    shapePropertiesBackup[3] = new Boolean(rotateText);
    super.exportProperties(pd);
  }

  protected void importProperties(PropertiesDialog pd){
    super.importProperties(pd);
    if(pd.isEnabled(PropertiesDialog.TEXTTAB)){
      text = pd.getText();
      float[] f = pd.getTextAlignments();
      alignX = f[0];	alignY = f[1];
    }
  }
  public void restoreProperties(){
    super.restoreProperties();
    this.text = (String)shapePropertiesBackup[0];
    // A null alignment entry means no export has filled the backup yet, so the alignment is left
    // as is.
    if(shapePropertiesBackup[1] == null) return;

    this.alignX = ((Float)shapePropertiesBackup[1]).floatValue();
    this.alignY = ((Float)shapePropertiesBackup[2]).floatValue();
  }

  /**
   * A text a"b is written as Text, a tab, then "a\"b" in quotes; Align is always written, e.g.
   * Align, tab, 0.5 0.5.
   */
  public void bufferDataFormat(StringBuffer sb,Map M){
    super.bufferDataFormat(sb,M);

    if(text != null && !text.equals("")){
      sb.append("Text"); sb.append("\t"); sb.append("\"");
      sb.append(text.replace("\"","\\\"")); sb.append("\""); sb.append("\n");
    }
    sb.append("Align"); sb.append("\t");sb.append(alignX);sb.append(" ");
    sb.append(alignY);  sb.append("\n");
  }
  protected String processReadLine(BufferedReader br)throws IOException{
    String line = super.processReadLine(br);
    if(line.startsWith("Text\t")){
      // skip the tag and the opening quote
      line = line.substring(6);
      this.text = "";
      // Lines are collected, joined with newlines, until one ends with the closing quote; a quote
      // of the text is written as \". For example, Text\t"abc" leaves abc" after the substring.
      while(!line.endsWith("\"") || line.endsWith("\\\"")){ this.text += line+"\n"; line = br.readLine(); }
      this.text = (this.text + line.substring(0,line.length()-1)).replace("\\\"","\"");
      line = br.readLine();
    }
    if(line.startsWith("Align\t")){
      // Splitting on space or tab turns Align, tab, 0.5 0.5 into Align, 0.5 and 0.5.
      String[] W = line.split(" |\\t");
      this.alignX = Float.parseFloat(W[1]);
      this.alignY = Float.parseFloat(W[2]);
      line = br.readLine();
    }
    return line;
  }

}
