/*
 * Tabbed side panel with a search view, a grid of zoomable layer thumbnails and a list of layer
 * titles, all read from the shared DrawPane. Clicking a thumbnail or title makes that layer
 * current through draw.setLayer, and dragging a thumbnail onto a gap reorders layers with
 * draw.moveLayer, then rebuilds the grid. selectLayer records the focused layer and refreshes both
 * tabs, while update refreshes only the tab that is showing.
 */
package canvas;

import alg.graph.GraphData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import metabolic.MolecularData;

import searchPane.SearchView;

public class MapOverviewPane extends JTabbedPane { 
	private static final Color highlightColor = Color.RED;
	private static final Color borderColor = Color.BLUE;
	private static final Color numberColor = Color.black;
	/**
	 * Zoom bounds and step are fractions of the paper size; 0.2 shows a thumbnail at one fifth of
	 * full size.
	 */
	private static final double ZOOMMAX = 0.5;
	private static final double ZOOMMIN = 0.16;
	private static final double ZOOMSTEP = 0.04;
	private static final String APPEAR_IN = " appears in ...";

	private static Font font = new Font("dialog", Font.BOLD, 14);


	/**
	 * Maps tab: a toolbar with zoom spinner and title search above a scrollable thumbnail grid. It
	 * listens to the scroll bars so that while one is held (isAdjusting) thumbnails draw only
	 * their titles.
	 */
	class MapTab extends JPanel implements MouseListener {
		private JScrollPane jsp = null;
		private boolean isAdjusting = false;
		
		private float zoomScale = 0.2f;
		private JSpinner zoomSpinner;
		
		private ThumbNailPane thumbs = new ThumbNailPane();
		/**
		 * Number of layers loaded by the last initMaps; the grid loops count with it rather than
		 * smallMaps.size().
		 */
		private int		nailCount = 0;

		class OneThumbNail {
			private Layer layer = null;
			private boolean border = false;
			/**
			 * Position in ThumbNailPane coordinates, null until zoomChanged lays out the grid;
			 * border marks a search match.
			 */
			private Rectangle rect = null;

			OneThumbNail(Layer l) {
				layer = l;
			}

			public void paint(Graphics g) {
				// Blue for the focused layer, red for a search match, black otherwise; in
				// title-only mode this is the text color.
				g.setColor(layer == focusedLayer ? borderColor : border ? highlightColor : Color.black);

				if (mapT.isAdjusting) { // while the scroll bar is held, only the title is drawn
					String name = layer.getLayerTitle();
					g.setFont(font);
					g.drawString(name, rect.x, rect.y + 15);
					return;
				}

				Graphics2D g2 = (Graphics2D)g;
				g2.setColor(Color.white);
				g2.fill3DRect(rect.x, rect.y, rect.width, rect.height, true);

				if (layer == focusedLayer || border) {
					g2.setStroke(LineStroke.getStroke(4, 0));
					g2.setColor(layer == focusedLayer ? borderColor : highlightColor);
					g2.draw3DRect(rect.x, rect.y, rect.width, rect.height, true);
				}

				// Scales by zoomScale, then translates by the rect origin divided by the zoom so
				// the layer origin lands on the rect corner; zoom 0.2 and rect.x 20 translate by
				// 100 layer units, which scale back to 20 pixels.
				AffineTransform origAT = g2.getTransform();

				AffineTransform zoomAT = new AffineTransform();
				zoomAT.setToScale(mapT.zoomScale, mapT.zoomScale);
				zoomAT.translate(rect.x / mapT.zoomScale, rect.y / mapT.zoomScale);
				g2.transform(zoomAT);

				layer.draw(g2, null, false);
				g2.setTransform(origAT);
			}

			/**
			 * Paints a 2.5-wide blue frame straight onto the pane, outside the normal paint cycle,
			 * and pauses 300 ms before making the layer current.
			 */
			void drawBorder() {
				thumbs.drawBorder(rect, LineStroke.getStroke(6, 0));
				try {
					Thread.sleep(300);
				}
				catch (Exception e) {}
				draw.setLayer(layer);
			}
		}

		/**
		 * Thumbnails sit in cells of width+20 by height+20 pixels. selected is the index pressed
		 * last; hovered is the gap under a drag, where 0 is before the first thumbnail, i+1 is
		 * after thumbnail i and -1 is none.
		 */
		class ThumbNailPane extends JPanel implements MouseListener, MouseMotionListener {
			private boolean onDrag = false;
			private int selected = 0;
			private int hovered = -1;

			private int width, height, col, row;
			private List<OneThumbNail> smallMaps = new ArrayList<OneThumbNail>();
			private Rectangle tmpRect = new Rectangle();
				
			ThumbNailPane() {
				setLayout(new FlowLayout(FlowLayout.LEFT, 20, 20));
				setSize(new Dimension(150, 300));
				setBackground(Color.lightGray);
				addMouseListener(this);
				addMouseMotionListener(this);
			}

			/**
			 * Paper 1000x800 at zoom 0.2 gives 200x163 thumbnails; a 500-pixel viewport fits
			 * 500/220 = 2 columns, 5 layers need ceil(5/2) = 3 rows, so the preferred size becomes
			 * 440x549.
			 */
			void setViewSize() {
				Dimension paperSize = draw.getPaperSize();
				width = (int)(paperSize.width * mapT.zoomScale);
				height = (int)(paperSize.height * mapT.zoomScale) + 3;
				
				Dimension vSize = mapT.jsp.getViewport().getExtentSize();
				col = Math.max(1, vSize.width / (width + 20));
				row = (int)Math.ceil((float)(mapT.nailCount) / col);
				setPreferredSize(new Dimension(col * (width + 20), row * (height + 20)));
			}

			void drawBorder(Rectangle r, LineStroke stroke) {
				Graphics2D g2 = (Graphics2D)getGraphics();			
				g2.setColor(borderColor);
				g2.setStroke(stroke);
				
				g2.drawRect(r.x - 3, r.y - 3, r.width + 6, r.height + 6);
			}

			/**
			 * In XOR mode drawing the same splitter twice erases it, so callers redraw the old gap
			 * before drawing a new one. Gap 0 is a line across the top in one column or down the
			 * left edge otherwise; other gaps follow the bottom or right edge of thumbnail nth-1.
			 */
			void drawSplitter(int nth) {
				Graphics2D g2 = (Graphics2D)getGraphics();
				g2.setXORMode(Color.white);
				g2.setColor(borderColor);

				if (nth == 0) {
					if (col == 1) {
						g2.drawLine(10, 10, width + 20, 10);
					}
					else {
						g2.drawLine(10, 10, 10, height + 20);
					}
				}
				else {
					OneThumbNail thumb = smallMaps.get(nth - 1);
					if (col == 1) {
						g2.drawLine(10, 10 + thumb.rect.y + thumb.rect.height,
									width + 20, 10 + thumb.rect.y + thumb.rect.height);
					}
					else {
						g2.drawLine(10 + thumb.rect.x + thumb.rect.width, thumb.rect.y + 10,
									10 + thumb.rect.x + thumb.rect.width, thumb.rect.y + thumb.rect.height);
					}
				}
				g2.setPaintMode();
			}
				
			public void paintComponent(Graphics g) {
				super.paintComponent(g);

				Graphics2D g2 = (Graphics2D)g;
				g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);

				Rectangle viewRect = mapT.jsp.getViewport().getViewRect();

				g2.setColor(numberColor);
				g2.setFont(font);

				// First pass writes 1-based layer numbers at the top-left of each cell, row by
				// row.
				int count = 0;
				for (int i = 0; i < row; i++) {
					for (int j = 0; j < col; j++) {
						if (count < mapT.nailCount) {
							g2.drawString(String.valueOf(count + 1),
										  j * (width + 20) + 3, i * (height + 20) + 30);
							count++;
						}
					}
				}
					
				count = 0;
				for (int i = 0; i < row; i++) {
					for (int j = 0; j < col; j++) {
						if (count < mapT.nailCount) {
							// A thumbnail is painted only if the visible area contains its
							// top-left corner or the point 40 pixels above its bottom-left corner,
							// so off-screen cells are skipped.
							if (viewRect.contains(j * (width + 20) + 20, i * (height + 20) + 20) ||
								viewRect.contains(j * (width + 20) + 20, i * (height + 20) + height - 20)) {
								smallMaps.get(count).paint(g2);
							}
							count++;
						}
					}
				}
			}

			/**
			 * Fills rows left to right; must run after smallMaps is rebuilt and before any paint
			 * or hit test reads rect.
			 */
			private void zoomChanged() {
				setViewSize();

				int count = 0;
				for (int i = 0; i < row; i++) {
					for (int j = 0; j < col; j++) {
						if (count < mapT.nailCount) {
							OneThumbNail thumb = smallMaps.get(count);
							thumb.rect = new Rectangle(j * (width + 20) + 20, i * (height + 20) + 20,
											 width, height);
							count++;
						}
					}
				}
			}

			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mouseClicked(MouseEvent e) {}
			/**
			 * The first thumbnail under the press becomes the drag source and its layer the
			 * current one.
			 */
			public void mousePressed(MouseEvent e) {
				Point p = e.getPoint();
				for (int i = 0; i < mapT.nailCount; i++) { 
					OneThumbNail thumb = smallMaps.get(i);
					if (thumb.rect.contains(p)) {
						selected = i;
						draw.setLayer(thumb.layer);
						thumb.drawBorder();
						break;
					}
				}
			}

			/**
			 * A drop counts only over a gap. The splitter is erased, and a gap after the source is
			 * lowered by one because removing the source shifts later positions: dragging index 1
			 * to gap 4 passes 3.
			 */
			public void mouseReleased(MouseEvent e) {
				if (onDrag) {
					if (hovered >= 0 && selected != -1) {
						drawSplitter(hovered);
						if (hovered > selected) {
							hovered--;
						}
						draw.moveLayer(selected, hovered);
						mapT.initMaps();
					}
				}
				onDrag = false;
				hovered = -1;
			}

			public void mouseMoved(MouseEvent e) {}

			public void mouseDragged(MouseEvent e) {
				onDrag = true;

				Point p = e.getPoint();

				// A 30-pixel band along the top or left of the first cell maps to gap 0.
				Rectangle upCorner = new Rectangle(0, 0, width + 20, 30);
				Rectangle sideCorner = new Rectangle(0, 0, 30, height + 20);

				if (upCorner.contains(p) || sideCorner.contains(p)) {
					if (hovered != 0) {
						if (hovered != -1) {
							drawSplitter(hovered);
						}
						hovered = 0;
						drawSplitter(hovered);
					}
					return;
				}
				
				for (int i = 0; i < mapT.nailCount; i++) { 
					OneThumbNail thumb = smallMaps.get(i);

					// Drop zone after thumbnail i: a 40-pixel band straddling its bottom edge in
					// one column, or its right edge otherwise.
					if (col == 1) {
						tmpRect.x = thumb.rect.x - 10;
						tmpRect.y = thumb.rect.y + thumb.rect.height - 10;
						tmpRect.width = thumb.rect.width + 20;
						tmpRect.height = 40;
					}
					else {
						tmpRect.x = thumb.rect.x + thumb.rect.width - 10;
						tmpRect.y = thumb.rect.y - 10;
						tmpRect.width = 40;
						tmpRect.height = thumb.rect.height + 20;
					}

					if (tmpRect.contains(p)) {
						// Same gap as before; returning avoids an XOR redraw that would erase the
						// splitter.
						if (i + 1 == hovered) {
							return;
						}
						if (hovered != -1) {
							drawSplitter(hovered);
						}
						hovered = i + 1;
						drawSplitter(hovered);
						return;
					}
				}
			}
		}
		
		MapTab() {
			JTextField title = new JTextField(15);
			title.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						JTextField jtf = (JTextField)ae.getSource();
						// Case-insensitive substring match on titles; an empty field clears every
						// highlight.
						String str = jtf.getText().toLowerCase();
							
						for (int i = 0; i < thumbs.smallMaps.size(); i++) {
							OneThumbNail thumb = thumbs.smallMaps.get(i);
							thumb.border = false;
							if (str.length() > 0 &&
								thumb.layer.getLayerTitle().toLowerCase().indexOf(str) >= 0) {
								thumb.border = true;
							}
						}
						repaint();
					}
				});

			// Spinner for zoom scales
			SpinnerNumberModel spinnerModel = new SpinnerNumberModel(zoomScale, ZOOMMIN, ZOOMMAX, ZOOMSTEP);
			zoomSpinner = new JSpinner(spinnerModel);
			zoomSpinner.setMaximumSize(new Dimension(70, 30)); 
			JSpinner.NumberEditor numberEditor = new JSpinner.NumberEditor(zoomSpinner, "###%");
			zoomSpinner.setEditor(numberEditor);
			zoomSpinner.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent ce) {
						// A new zoom resizes the grid and moves every rect before the repaint.
						zoomScale = (float)((Double)zoomSpinner.getValue()).doubleValue();	
						thumbs.zoomChanged();
						thumbs.repaint();
					}
				});
			
			JToolBar jToolBar = new JToolBar(); 
			jToolBar.setRollover(true);
			jToolBar.add(zoomSpinner);
			jToolBar.add(new JLabel("Search"));
			jToolBar.add(title);
			
			setLayout(new BorderLayout());
			add(jToolBar, BorderLayout.NORTH);
			
			jsp = new JScrollPane(thumbs);
			// Press and release on either scroll bar toggle isAdjusting through this tab's own
			// mouse handlers.
			jsp.getVerticalScrollBar().addMouseListener(this);
			jsp.getHorizontalScrollBar().addMouseListener(this);
			jsp.getVerticalScrollBar().setUnitIncrement(100);
			jsp.getHorizontalScrollBar().setUnitIncrement(100);
			jsp.setPreferredSize(new Dimension(180,0));
			add(jsp, BorderLayout.CENTER);
			
			ToolTipManager tooltips = ToolTipManager.sharedInstance();
			tooltips.setInitialDelay(100);
		}

		/**
		 * One thumbnail per layer in DrawPane order, so thumbnail index equals the layer index
		 * used by moveLayer and the number labels.
		 */
		void initMaps() {
			thumbs.smallMaps.clear();
			Object[] layers = draw.getLayers();
			nailCount = layers.length;
			for (int i = 0; i < nailCount; i++) {
				Layer layer = (Layer)layers[i];
				OneThumbNail oneThumb = new OneThumbNail(layer);
				thumbs.smallMaps.add(oneThumb);
			}
			thumbs.zoomChanged();
			repaint();
		}

		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		public void mouseClicked(MouseEvent e) { thumbs.repaint(); }
		public void mousePressed(MouseEvent e) { isAdjusting = true; }
		public void mouseReleased(MouseEvent e) {
			isAdjusting = false;
			thumbs.repaint();
		}
	}


	//------------------------------------------------------------------------------------------
	// NameTab
	//------------------------------------------------------------------------------------------
	class NameTab extends JPanel implements ListSelectionListener {
		/**
		 * Titles tab. symbols holds GraphData of molecular components selected in the current
		 * layer; names is the first header row.
		 */
		JList list = new JList();
		Set<GraphData> symbols = new HashSet<GraphData>();
		String names = new String();

		NameTab() {
			setLayout(new BorderLayout());
			JScrollPane jsp = new JScrollPane(list);
			add(jsp, BorderLayout.CENTER);

			list.addListSelectionListener(this);
		}

/**
 * layer の中で選択されている Symbol の GraphData を集め，list を更新する．
 */
		private void update(Layer layer) {
			// Non-molecular components and those without GraphData are skipped; the set drops
			// duplicates.
			List selectedSymbols = layer.getSelected();
			symbols = new HashSet<GraphData>();
			names = new String();
			for (int i = 0; i < selectedSymbols.size(); i++) {
				AbstractComponent ac = (AbstractComponent) selectedSymbols.get(i);
				if (ac instanceof MolecularData) {
					GraphData gd = ((MolecularData)ac).getGraphData();
					if (gd != null) {
						symbols.add(gd);
					}
				}
			}
			setTitles();
		}

		/**
		 * Lists each layer, numbered from 1, whose molecular GraphData includes all of symbols;
		 * with nothing selected containsAll is true for every layer and no headers appear. A
		 * trailing ".txt" is cut from titles.
		 */
		public void setTitles() {
			Vector<String> titles = new Vector<String>();

			// header lines, only when symbols are selected
			if (symbols.size() != 0) {
				titles.add(names);
				titles.add(APPEAR_IN);
			}

			Object[] layers = draw.getLayers();
			for(int i=0; i<layers.length; i++){
				Layer layer = (Layer)layers[i];

				// collect the graph data in this layer
				List selectedAll = layer.getAll();
				Set<GraphData> layerSymbols = new HashSet<GraphData>();
				for (int j = 0; j < selectedAll.size(); j++) {
					AbstractComponent ac = (AbstractComponent) selectedAll.get(j);
					if (ac instanceof MolecularData) {
						GraphData gd = ((MolecularData)ac).getGraphData();
						if (gd != null) {
							layerSymbols.add(gd);
						}
					}
				}
				if (layerSymbols.containsAll(symbols)) {
					String str = layer.getLayerTitle();
					if (str.endsWith(".txt")) {
						str = str.substring(0, str.length() - 4);
					}
					titles.add(String.valueOf(i+1) + ": " + str);
				}
			}
			list.setListData(titles);
			repaint();
		}
	
		public void valueChanged(ListSelectionEvent e) {
			String selectedTitle = (String)((JList)e.getSource()).getSelectedValue();
			int pos = ((JList)e.getSource()).getSelectedIndex();
			// With symbols present the first two rows are headers and are ignored.
			if (selectedTitle == null || (symbols.size() != 0 && pos <= 1)) return;

			// Reads the number before the colon; "3: name" selects layer index 2.
			int i = Integer.parseInt(selectedTitle.substring(0, selectedTitle.indexOf(":"))) - 1;
			Object[] layers = draw.getLayers();
			if(i < layers.length){
				Layer layer = (Layer)layers[i];
				draw.setLayer(layer);
			}
		}
	}


	//------------------------------------------------------------------------------------------
	// MapOverviewPane
	//------------------------------------------------------------------------------------------
	private DrawPane 	draw = null;
	private Layer focusedLayer = null;
	
	MapTab mapT = new MapTab();
	NameTab nameT = new NameTab();

	public MapOverviewPane(Frame frame, DrawPane drawPane) {
		draw = drawPane;
		SearchView searchView = new SearchView();
		// Tabs 0, 1 and 2 are Search, Maps and Titles, the indices update switches on.
		boolean IS_JP = AbstractComponent.IS_JP;
		addTab(IS_JP ? "検索" : "Search", searchView);
		addTab(IS_JP ? "マップ" : "Maps", mapT);
		addTab(IS_JP ? "タイトル" : "Titles", nameT);
	}

	public void selectLayer(Layer layer) {
		focusedLayer = layer;
		nameT.setTitles();
		mapT.initMaps();
	}

	/**
	 * Maps repaints, Titles recollects the selection from layer; the Search tab is left alone.
	 */
	void update(Layer layer) {
		switch (getSelectedIndex()) {
		case 1:
			mapT.repaint();
			break;
		case 2:
			nameT.update(layer);
			break;
		}
	}
}
