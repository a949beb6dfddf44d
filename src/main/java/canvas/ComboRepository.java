/*
 * Swing combo boxes for picking colours, line widths, line patterns and arrow heads, all fixed at
 * one shared size. Each uses a cell renderer that keeps the default list rendering and then sets
 * an icon drawn from the item's value. The colour box ends with a sentinel entry that opens a
 * shared colour chooser, and the picked colour is added just before that entry.
 */
package canvas;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public interface ComboRepository{
	public static Dimension dim = new Dimension(60,25);

	// コンボボックス用セルレンダラの基底クラス
	abstract class ComboCellRenderer extends DefaultListCellRenderer implements ListCellRenderer<Object>{
		/**
		 * The default renderer runs first for selection colours, and the subclass then replaces
		 * the text and icon.
		 */
		public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean focus){
		  super.getListCellRendererComponent(list,value,index,isSelected,focus);
			setRendering(value);
		  return this;
		}
		abstract void setRendering(Object value);
	}

	/**
	 * Sentinel for the others entry, recognised by identity, not by equals.
	 */
	static Color chooserColor = new Color(255,255,254);
  static JColorChooser colorChooser = new JColorChooser();

	// 色選択を行うコンボボックス
	class ColorComboBox extends JComboBox implements ActionListener{
		/**
		 * The null entry stands for the default colour, and the chooser sentinel must stay last.
		 */
		public static Color[] defColor={null,Color.black,Color.gray,Color.lightGray,Color.white,
		 													Color.red,Color.green,Color.blue,Color.yellow,
														  Color.magenta,Color.pink, Color.orange,Color.cyan,chooserColor};
		/**
		 * Duplicates are ignored. Otherwise the array grows by one, with the new colour placed
		 * before the sentinel, e.g. 14 entries become 15, with the colour at index 13 and the
		 * sentinel at 14. Only boxes built later see the new colour.
		 */
		public static void registerColor(Color c){
			for(int i=0;i<defColor.length;i++) if(c.equals(defColor[i])) return;
			Color[] L = new Color[defColor.length+1];
			for(int i=0;i<defColor.length-1;i++) L[i] = defColor[i];
			L[defColor.length-1] = c;	L[defColor.length] = defColor[defColor.length-1];
			defColor=L;
		}

		/**
		 * The list behind this box's model.
		 */
		Vector<Color> colors = null;

		public ColorComboBox(){
			colors= new Vector<Color>();
			for(int i=0;i<defColor.length;i++) colors.add(defColor[i]);
			setModel(new DefaultComboBoxModel<Color>(colors));
			setRenderer(new ColorCellRenderer());
			setPreferredSize(dim);
			setMinimumSize(dim);
			setMaximumSize(dim);
			addActionListener(this);
		}
		public ColorComboBox(Color col){ this();	setColor(col); }
		public void setColor(Color col){ setSelectedItem(col);}
		public Color getColor(){	return (Color)getSelectedItem();	}
		/**
		 * Only choosing the sentinel opens the modal chooser; an empty preview panel hides its
		 * preview area.
		 */
		public void actionPerformed(ActionEvent e){
			if(getSelectedItem()!=chooserColor) return;
			colorChooser.setPreviewPanel(new JPanel(false));
			
			final JDialog jd = JColorChooser.createDialog(null,"Color Choice",true,
			                        colorChooser,new ActionListener(){
					// On OK, the picked colour is moved to just before the sentinel and selected.
					public void actionPerformed(ActionEvent e){
						Color col = colorChooser.getColor();
						removeItem(col);
						insertItemAt(col,getItemCount()-1);
						setSelectedItem(col);
						colors.remove(col);
						colors.add(colors.size()-1,col);
					}
				},
				new ActionListener(){
					public void actionPerformed(ActionEvent e){}
				}
			);
			jd.setVisible(true);
		}

		class ColorCellRenderer extends ComboCellRenderer{
			void setRendering(Object value){
				Color col = (Color)value;
				setText(" "); setIcon(new ColorIcon(col,40,15));	
			}
		}
		
		class ColorIcon implements Icon{
			protected Color col;
			protected int width,height;
			public ColorIcon(Color col,int w,int h){
				this.col = col;	width=w;	height=h;
			}
			public int getIconWidth(){ return width; }
			public int getIconHeight(){ return height; }
			/**
			 * The sentinel draws the label others, null draws default in the default colour, and
			 * any other colour fills a swatch.
			 */
			public void paintIcon(Component c, Graphics g, int x, int y){
				if(col!=null){
					if(col==chooserColor){
						g.setColor(Color.BLACK);
						g.drawString("others",x+3,y+12);
					} else {
						g.setColor(col);
						g.fillRect(x,y,width,height);
					}
				} else {
					g.setColor(AbstractComponent.defaultColor);
					if(col == null) g.drawString("default",x+3,y+12);
				}
			}
		}
		
	}
	
	// 線の種類/幅を示すコンボボックス
	abstract class LineComboBox extends JComboBox{
		/**
		 * The items are the integer codes in arrowtypes; each subclass only changes how they are
		 * rendered.
		 */
		public LineComboBox(){ 
			super(LineRepository.LineBase.arrowtypes);
			setPreferredSize(dim);
			setMinimumSize(dim);
			setMaximumSize(dim);
		}
		
		class StrokeIcon implements Icon{
			int val1,val2,width,height;
			StrokeIcon(int v1,int v2,int w,int h){ val1=v1; val2=v2; width=w; height=h; }
			public int getIconWidth(){ return width; }
			public int getIconHeight(){ return height; }
			public void paintIcon(Component c, Graphics g, int x, int y){
				Graphics2D g2 = (Graphics2D)g;
				g2.setColor(Color.black);	g2.setStroke(LineStroke.getStroke(val1,val2));
				// A first value of zero draws nothing, leaving the cell blank.
				if(val1!=0) g2.drawLine(x,y+height/2,x+width,y+height/2);
			}
		}
	}
	
	// 線の幅を表すコンボボックス
	class WidthComboBox extends LineComboBox{
		
		public WidthComboBox(){ setRenderer(new StrokeWidthCellRenderer());	}
		
		class StrokeWidthCellRenderer extends ComboCellRenderer{
			void setRendering(Object value){
				int val = (Integer)value;
				// The label shows LineStroke's width for the code, and the sample uses the code
				// with pattern 0.
				setText(""+LineStroke.getWidth(val));
			  setIcon(new StrokeIcon(val,0,40,15));
			}
		}
	}
	
	// 線の種類を表すコンボボックス
	class PatternComboBox extends LineComboBox{

		public PatternComboBox(){ setRenderer(new StrokePatternCellRenderer()); }

		class StrokePatternCellRenderer extends ComboCellRenderer{
			void setRendering(Object value){
				int val = (Integer)value;
				setText("");
			  // Each pattern is previewed with the fixed first value 5 and the item's code as the
			  // second.
			  setIcon(new StrokeIcon(5,val,40,15));
			}
		}
	}


	class ArrowComboBox extends LineComboBox{

		public ArrowComboBox(){ setRenderer(new ArrowPatternCellRenderer()); }

		class ArrowPatternCellRenderer extends ComboCellRenderer{
			void setRendering(Object value){
				int val = (Integer)value;
				setText("");
			  setIcon(new ArrowIcon(val,40,15));
			}
		}

		class ArrowIcon implements Icon{
			int type,width,height;
			ArrowIcon(int t,int w,int h){ type=t; width=w; height=h; }
			public int getIconWidth(){ return width; }
			public int getIconHeight(){ return height; }
			public void paintIcon(Component c, Graphics g, int x, int y){
				Graphics2D g2 = (Graphics2D)g;
				g2.setColor(Color.black);	g2.setStroke(LineStroke.getStroke(2,0));
				g2.drawLine(x,y+height/2,x+width,y+height/2);
				Point2D.Float p = new Point2D.Float(x,y+height/2);
				Point2D.Float q = new Point2D.Float(x+width,y+height/2);
				// The arrow head is drawn for the item's type, passing the right end q and then
				// the left end p.
				LineRepository.Line.drawArrowHead(g2,q,p,type,1,Color.white,Color.black);
			}
		}
	}
}
