/*
 * Draws a round gradient swatch in the traced atom's color beside the words "tracing" and the atom
 * name, with no border or filled background. Each click steps the shared atom through carbon,
 * nitrogen and sulphur, has this button's document rebuild its graph for that atom's atomic
 * number, and repaints.
 */
package searchPane;

import doctype.AbstractDoc;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;

import javax.swing.JButton;

public class TraceButton extends JButton implements ActionListener {
  private static Ellipse2D.Float circle = new Ellipse2D.Float(3f,5f,15f,15f);
  private static final String carbonString = "Carbon";
  private static final String nitrogenString = "Nitrogen";
  private static final String sulphurString = "Sulphur";
  /**
   * These fields are static, so the atom name and its color are shared by all trace buttons, as
   * the traced atom is shared by all documents.
   */
  private static String traceString = "Carbon";
  private static Color traceColor = Color.red;
  private AbstractDoc doc = null;
  
  public TraceButton(AbstractDoc d){
    super("   ");
    doc = d;
    setContentAreaFilled(false);
    setFocusPainted(false);
    addActionListener(this);
    setToolTipText("Click to change the tracing atom");
  }

  protected void paintBorder(Graphics g) { }

  public Dimension getPreferredSize() { return new Dimension(60, 30); }
  public Dimension getMiminumSize() { return new Dimension(60,30); }
  protected void paintComponent(Graphics g){
    Graphics2D g2 = (Graphics2D)g;
    // The gradient runs from the atom color at (5,5) to white at (20,20), or to gray while the
    // button is pressed, so a click darkens the swatch.
    GradientPaint gp = new GradientPaint(
	      5,5, traceColor,
	      20, 20, getModel().isArmed() ? Color.gray : Color.white);
    g2.setPaint(gp);
    g2.fill(circle);
    g2.setColor(Color.black);
    g2.setFont(new Font("Courier", Font.PLAIN, 10));
    g2.drawString("tracing",20,10);
    g2.drawString(traceString,20,20);
    super.paintComponent(g2);
  }
    
  public void actionPerformed(ActionEvent e){
    // Identity comparison works because traceString only ever holds these constants, and the
    // initial "Carbon" literal is the same interned string as carbonString; the arguments 7, 16
    // and 6 are the atomic numbers of the new atom.
    if(traceString == carbonString){
      traceColor = Color.magenta;
      traceString = nitrogenString;
      doc.resetGraph(7);
    }
    else if(traceString == nitrogenString){
      traceColor = Color.yellow;
      traceString = sulphurString;
      doc.resetGraph(16);
    }
    else if(traceString == sulphurString){
      traceColor = Color.red;
      traceString = carbonString;
      doc.resetGraph(6);
    }
    repaint();
  }
}
