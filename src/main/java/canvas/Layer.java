/*
 * Stores the components of one canvas in drawing order, together with a selection list, a focused
 * component and the last grid-snapped pointer position. Editing operations such as add, paste,
 * group, align, move, resize, rotate and reorder mostly act on the selection. draw paints every
 * component and then the control handles of the selected ones. The snapped position is shared
 * state: addNew and the resize branch of drawTemporaryBoundary write it, and resizeSelected reads
 * it, so a resize preview must come before the resize it commits. propagateTracePosition spreads
 * atom highlights between molecule figures across enabled enzyme arrows.
 */
package canvas;

import alg.graph.GraphData;

import doctype.PathDoc;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import map.AtomMap;

import metabolic.DataRepository;
import metabolic.MolFigure;
import metabolic.MolecularData;

/**
 * Each canvas (DrawPane) has a Layer that stores its symbols and keeps track of
 * the selected and focused ones.
 */
public class Layer
{
	/**
	 * The name is kept as given and treated as a file path by getLayerTitle and getLayerDirectory;
	 * the pane is handed to new components and supplies the currently pointed symbol.
	 */
	public Layer(String name, DrawPane d)
	{
		layerName = name;
		pane = d;
	}

// AbstractComponent management
	public void addNew(AbstractComponent ac, Point2D.Float p, int step)
	{
		// While the focused symbol is being edited, a click resizes it with the SE resize cursor
		// instead of creating a new component.
		if (focusedSymbol != null && focusedSymbol.isEditing()){
			// The click is snapped into mousePos, and resizePosition uses it as the dragged
			// corner, with the focused component's location as the anchor.
			setGridPosition(p.x, p.y, step);
			Point2D.Float focusedPos = focusedSymbol.getLocation();
			focusedSymbol.resizePosition(mousePos, focusedPos, Cursor.SE_RESIZE_CURSOR, pane.pointedSymbol);
		}
		else {
			// Clearing first makes the new component the only selected one and the focused one.
			unselectAll();
			setGridPosition(p.x, p.y, step);
			ac.initialization(pane, mousePos);
			if (ac instanceof LineRepository.ConnectorBase){
				LineRepository.ConnectorBase cb = (LineRepository.ConnectorBase)ac;
				// Both ends attach at the snapped point, to whatever symbol the pane currently
				// reports as pointed.
				cb.addConnection(mousePos, pane.pointedSymbol, 0); // adds begin & end connection
			}
			// The bound is computed before insertion, so hit tests and drawing see the new
			// component at once.
			ac.setRectBound();
			add(ac);
			addSelected(ac);
			focusedSymbol = ac;
		}
	}

	/**
	 * Appending puts the component last, so it is painted on top; nothing checks for duplicates.
	 */
	public void add(AbstractComponent ac)
	{
		symbols.add(ac);
	}

	public void add(List<AbstractComponent> L)
	{
		for (int i=0; i<L.size(); i++)
			add(L.get(i));
	}

	/**
	 * Returns the internal list itself, so callers that change it change the layer.
	 */
	public List<AbstractComponent> getAll()
	{
		return symbols;
	}

	/**
	 * Replaces the whole content: selection, locked list and focus are reset before the new
	 * components are appended, and the argument is returned.
	 */
	public List<AbstractComponent> setAll(List<AbstractComponent> L)
	{
		symbols.clear();
		selectedSymbols.clear();
		lockedSymbols.clear();
		focusedSymbol = null;
		add(L);
		return L;
	}

	public void setFocused(AbstractComponent ac)
	{
		focusedSymbol = ac;
	}

	public AbstractComponent getFocused()
	{
		return focusedSymbol;
	}

	/**
	 * Each element must be an AbstractComponent. Locked ones are highlighted but not selected, and
	 * focus ends on the last element.
	 */
	public void addHighlight(List L)
	{
		for (int i=0; i<L.size(); i++){
			AbstractComponent ac = (AbstractComponent)L.get(i);
			ac.setHighlight(true);
			addSelected(ac);
		}
	}

	/**
	 * Drops selection and focus, then turns highlighting off on every component in the layer.
	 */
	public void clearHighlight()
	{
		unselectAll();
		for (int i=0; i<symbols.size(); i++){
			symbols.get(i).setHighlight(false);
		}
	}

	/**
	 * Null and locked components are not listed, but focus still moves to the argument, so
	 * focusedSymbol can end up null or locked. Nothing checks for duplicates, so selecting a
	 * component twice lists it twice.
	 */
	public void addSelected(AbstractComponent ac) // select without clearing other previously selected
	{
		if (ac != null && !ac.isLocked())
			selectedSymbols.add(ac);
		focusedSymbol = ac;
	}

	public void addSelected(List<AbstractComponent> L) // select without clearing other previously selected
	{
		for (int i=0; i<L.size(); i++)
			addSelected(L.get(i));
	}

	public List<AbstractComponent> getSelected()
	{
		return selectedSymbols;
	}

	/**
	 * Removes one occurrence, and clears focus whether or not the argument was the focused
	 * component.
	 */
	protected void removeFromSelected(AbstractComponent ac)
	{
		selectedSymbols.remove(ac);
		focusedSymbol = null;
	}
	
	/**
	 * remove also detaches connectors and empties the selection, since every removed item came
	 * from it.
	 */
	protected void removeSelected()
	{
		remove(selectedSymbols);
		focusedSymbol = null;
	}

	protected boolean isSelected(AbstractComponent ac)
	{
		return selectedSymbols.contains(ac);
	}

	protected void changeFontSelected(float sizeScale, int faceChange)
	{
		for (int i=0; i<selectedSymbols.size(); i++)
			selectedSymbols.get(i).changeFont(sizeScale, faceChange);
	}

	/**
	 * Works in two passes. The first clones each component and records the original-to-clone pairs
	 * in M. The second lets each clone rewrite its links through M, so links between copied
	 * components point at clones. M must be complete before the second pass, or a clone could not
	 * find a partner that comes later in the list.
	 */
	static protected List<AbstractComponent> copyComponents(List symbols)
	{
		Map<AbstractComponent, AbstractComponent> M = new HashMap<AbstractComponent, AbstractComponent>();
		List<AbstractComponent> L = new ArrayList<AbstractComponent>();
		for (int i=0; i<symbols.size(); i++){
			AbstractComponent ac = (AbstractComponent)symbols.get(i);
			AbstractComponent acClone = (AbstractComponent)ac.clone();
			ac.registerToMapping(acClone, M);
			L.add(acClone);
		}
		for (int i=0; i<L.size(); i++){
			AbstractComponent ac = L.get(i);
			ac.updateLinksByMap(M, true);
		}
		return L;
	}

/**
 * For symbolic components, the paste is a straightforward copy with a grid-step offset.
 * A molecular component is pasted only if no component in this layer already has the same
 * GraphData; otherwise connectors of the pasted set are reattached to the existing one.
 * @param L components to be copied and pasted
 */
	protected List<AbstractComponent> paste(List L, int gridStep)
	{
		unselectAll();
		// The originals in L are left alone; every later step works on the clones.
		List<AbstractComponent> N = copyComponents(L);
		Map<AbstractComponent, Object> alreadyInLayer = new HashMap<AbstractComponent, Object>();
		// Indexes the layer's existing molecular components by GraphData; if two share one, the
		// later one wins.
		Map<GraphData, AbstractComponent> pathObjects = new HashMap<GraphData, AbstractComponent>();
		for (int i=0; i<symbols.size(); i++){
			AbstractComponent a = symbols.get(i);
			if (a instanceof MolecularData){
				GraphData gn = ((MolecularData)a).getGraphData();
				pathObjects.put(gn, a);
			}
		}

		for (int i=0; i<N.size(); i++) {
			AbstractComponent a = N.get(i);
			GraphData gn;
			Object mf;
			// A clone whose GraphData already belongs to a component here is not pasted: it is
			// mapped to that component and removed from N. The i-- keeps the next element from
			// being skipped after the removal.
			if (a instanceof MolecularData && (gn = ((MolecularData)a).getGraphData()) != null
			 && (mf = pathObjects.get(gn)) != null){
				alreadyInLayer.put(a, mf);
				N.remove(i--);
			}
			else {
				// Other clones shift diagonally by one grid step; with gridStep 10 a clone at
				// (40,60) moves to (50,70).
				Point2D.Float p = a.getLocation();
				p.x += gridStep;
				p.y += gridStep;
				a.setLocation(p.x, p.y);
				a.setRectBound();
			}
		}

		for (int i=0; i<N.size(); i++) {
			AbstractComponent a = N.get(i);
			if (a instanceof LineRepository.ConnectorBase){ // if src or tgt is in alreadyInLayer.keySet, then replace the src/tgt to the already in the layer
				LineRepository.ConnectorBase cb = (LineRepository.ConnectorBase)a;
				AbstractComponent src = cb.getSource();
				AbstractComponent tgt = cb.getTarget();
				// A connector is rebuilt only when one of its ends was replaced; otherwise it
				// keeps the links set by copyComponents.
				boolean flag = false;
				if (alreadyInLayer.get(src) != null){
					src = (AbstractComponent)alreadyInLayer.get(src);
					flag = true;
				}
				if (alreadyInLayer.get(tgt) != null){
					tgt = (AbstractComponent)alreadyInLayer.get(tgt);
					flag = true;
				}
				if (flag){
					// Old attachments are dropped before the connector is tied to the existing
					// components.
					cb.clearAllConnectors();
					cb.connectComponents(src, tgt);
					cb.setRectBound();
				}
			}
		}
		// Since the selection was cleared on entry, the returned live selection holds just the
		// pasted clones, minus any locked ones.
		addSelected(N);
		add(N);
		return selectedSymbols;
	}

/** 
 * Returns the molecular component in this layer whose data id equals the given id, or null.
 * @see AbstractComponent 
 * @see MolecularData
 */
	public AbstractComponent getMolecularComponent(Object id)
	{
		// Returns the first match in drawing order. id must not be null.
		for (int i=0; i<symbols.size(); i++){
			AbstractComponent a = symbols.get(i);
			// id must not be null; a component without data is skipped.
			if (a instanceof MolecularData && ((MolecularData)a).getData() != null && id.equals(((MolecularData)a).getData().id()))
				return a;
		}
		return null;
	}

	/**
	 * Rounds to the nearest multiple of step; with step 10, x 37 becomes 40 and x 34 becomes 30. A
	 * step of zero or less keeps the raw point.
	 */
	private void setGridPosition(float x, float y, int step)
	{
		mousePos = new Point2D.Float(x, y);
		if (step > 0){ // point rounding
			mousePos.x = Math.round(mousePos.x/step)*step;
			mousePos.y = Math.round(mousePos.y/step)*step;
		}
	}

	/**
	 * Each component loses its connectors and chain before leaving both lists; removeAll drops
	 * every occurrence. focusedSymbol is left as it is.
	 */
	public void remove(List<AbstractComponent> L)
	{
		for (int i=0; i<L.size(); i++){
			AbstractComponent ac = L.get(i);
			ac.clearAllConnectors();
			if (ac.getChain() != null)
				ac.setChain(null);
		}
		symbols.removeAll(L);
		selectedSymbols.removeAll(L);
	}

	/**
	 * Locked components stay unselected. Focus ends on the last component in the list, or null if
	 * the layer is empty.
	 */
	public List<AbstractComponent> selectAll()
	{
		focusedSymbol = null;
		selectedSymbols.clear();
		addSelected(symbols);
		return selectedSymbols;
	}

	public void unselectAll()
	{
		selectedSymbols.clear();
		focusedSymbol = null;
	}

/**
 * Replaces the given components in this layer by a single ComponentGroup containing them,
 * and selects the group.
 */
	public AbstractComponent group(List L)
	{
		// The group is initialised with no position, and its bound is computed from the children
		// added to it.
		ComponentGroup cg = new ComponentGroup();
		cg.initialization(pane, null);
		for (int i=0; i<L.size(); i++){
			AbstractComponent ac = (AbstractComponent)L.get(i);
			cg.add(ac);
		}
		cg.setRectBound();
		// The children leave the layer list but keep their connectors. The group goes on top and
		// becomes the only selection.
		symbols.removeAll(L);
		selectedSymbols.clear();
		add(cg);
		addSelected(cg);
		return cg;
	}

	/**
	 * Entries that are not groups are ignored. Only the children are returned and newly selected;
	 * other components already selected stay selected.
	 */
	public List<AbstractComponent> ungroup(List L)
	{
		List<AbstractComponent> delL = new ArrayList<AbstractComponent>();
		List<AbstractComponent> addL = new ArrayList<AbstractComponent>();
		for (int i=0; i<L.size(); i++){
			AbstractComponent ac = (AbstractComponent)L.get(i);
			if (ac instanceof ComponentGroup){
				ComponentGroup cg = (ComponentGroup)ac;
				if (cg.connected != null){
					for (int j=0; j<cg.connected.size(); j++){
						LineRepository.ConnectorBase cb = (LineRepository.ConnectorBase)cg.connected.get(j);
						// Connectors attached to the group drop that connection, so they no longer
						// point at a component about to be removed.
						cb.removeConnection(ac);
					}
				}
				cg.connected = null;
				List<AbstractComponent> M = cg.contents();
				for (Iterator<AbstractComponent> j=M.iterator(); j.hasNext(); ){
					AbstractComponent c = j.next();
					Point2D.Float p = c.getLocation();
					// The parent link is cleared first, then the child's location is set again and
					// its bound recomputed.
					c.parent = null;
					c.setLocation(p.x, p.y);
					c.setRectBound();
					addL.add(c);
				}
				delL.add(cg);
			}
		}
		remove(delL);
		add(addL);
		addSelected(addL);
		return addL;
	}

	/**
	 * ALIGNTOP, ALIGNBTM and ALIGNHCTR shift along y and ALIGNLEFT, ALIGNRIGHT and ALIGNVCTR along
	 * x, so isVertical must pick the same axis for min and max. Connectors are left out of the
	 * extent and out of the location pass.
	 */
	public void alignSelected(int position, boolean isVertical)
	{
		// Example with isVertical true and ALIGNVCTR: spans 10..30 and 50..90 give min 10, max 90
		// and centre 50, so the first moves by +30 and the second by -20.
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		for (int i=0; i<selectedSymbols.size(); i++){
			AbstractComponent ac = selectedSymbols.get(i);
			if (ac instanceof LineRepository.ConnectorBase) continue;
			Rectangle2D.Float bound = ac.getRectBound();
			min = Math.min(min, isVertical ? bound.x : bound.y);
			max = Math.max(max, (isVertical ? (bound.x + bound.width) : (bound.y + bound.height)));
		}
		for (int i=0; i<selectedSymbols.size(); i++){
			AbstractComponent ac = selectedSymbols.get(i);
			if (ac instanceof LineRepository.ConnectorBase) continue;
			Rectangle2D.Float bound = ac.getRectBound();
			float xdif = 0.0f;
			float ydif = 0.0f;
			switch (position){
			case ActionRepository.ALIGNTOP: ydif = (min - bound.y); break;
			case ActionRepository.ALIGNBTM: ydif = (max - (bound.y + bound.height)); break;
			case ActionRepository.ALIGNLEFT: xdif = (min - bound.x); break;
			case ActionRepository.ALIGNRIGHT: xdif = (max - (bound.x + bound.width)); break;
			case ActionRepository.ALIGNVCTR: xdif = ((max+min)/2f - (bound.x + bound.width/2f)); break;
			case ActionRepository.ALIGNHCTR: ydif = ((max+min)/2f - (bound.y + bound.height/2f)); break;
			}
			ac.translateLocation(xdif, ydif);
			// A chained partner moves with the component unless it is selected itself, which would
			// move it twice.
			AbstractComponent c = ac.getChain();
			if (c != null && !selectedSymbols.contains(c))
				c.translateLocation(xdif, ydif);
		}
		// Connector ends are adjusted only after every selected shape has been moved; this pass
		// also visits connectors, and the selection is passed along.
		for (int i=0; i<selectedSymbols.size(); i++){
			AbstractComponent ac = selectedSymbols.get(i);
			Rectangle2D.Float bound = ac.getRectBound();
			float xdif = 0.0f;
			float ydif = 0.0f;
			switch (position){
			case ActionRepository.ALIGNTOP: ydif = (min - bound.y); break;
			case ActionRepository.ALIGNBTM: ydif = (max - (bound.y + bound.height)); break;
			case ActionRepository.ALIGNLEFT: xdif = (min - bound.x); break;
			case ActionRepository.ALIGNRIGHT: xdif = (max - (bound.x + bound.width)); break;
			case ActionRepository.ALIGNVCTR: xdif = ((max+min)/2f - (bound.x + bound.width/2f)); break;
			case ActionRepository.ALIGNHCTR: ydif = ((max+min)/2f - (bound.y + bound.height/2f)); break;
			}
			ac.translateConnectors(xdif, ydif, selectedSymbols);
			AbstractComponent c = ac.getChain();
			if (c != null && !selectedSymbols.contains(c))
				c.translateConnectors(xdif, ydif, selectedSymbols);
		}
	}

	/**
	 * find matches anywhere in the text. A component that is both a shape and molecular data and
	 * matches both ways is added twice.
	 */
	public List<AbstractComponent> findWord(Pattern word)
	{
		List<AbstractComponent> L = new ArrayList<AbstractComponent>();
		for (int i=0; i<symbols.size(); i++){
			AbstractComponent ac = symbols.get(i);
			if (ac instanceof AbstractShape){
				String txt = ((AbstractShape)ac).getText();
				if (txt == null) continue;
				Matcher m = word.matcher(txt);
				if (m.find())
					L.add(ac);
			}
			if (ac instanceof MolecularData){
				DataRepository.Base dat = ((MolecularData)ac).getData();
				if (dat != null){
					Matcher m = word.matcher(dat.name());
					if (m.find())
						L.add(ac);
				}
			}
		}
		return L;
	}

	/**
	 * Returns the part after the last file separator; on Unix "/a/b/c.xml" gives "c.xml". Without
	 * a separator the whole name is returned.
	 */
	public String getLayerTitle()
	{
		String sep = System.getProperty("file.separator");
		int pos = layerName.lastIndexOf(sep);
		return (pos >= 0) ? layerName.substring(pos+1) : layerName;
	}

	/**
	 * Keeps the trailing separator, so "/a/b/c.xml" gives "/a/b/". Without a separator the whole
	 * name is returned, just as in getLayerTitle.
	 */
	public String getLayerDirectory()
	{
		String sep = System.getProperty("file.separator");
		int pos = layerName.lastIndexOf(sep);
		return (pos >= 0) ? layerName.substring(0, pos+1) : layerName;
	}

	public String getLayerFileName()
	{
		return layerName;
	}

	public void setLayerFileName(String n)
	{
		layerName = n;
	}

	public void setModified(boolean b)
	{
		modified = b;
	}

	public boolean isModified()
	{
		return modified;
	}

	/**
	 * The union of all bounds, padded by 10 on each side; bounds spanning x 20..120 give x 10 and
	 * width 120.
	 */
	public Rectangle getMinimumSize()
	{
		float xmin = Float.MAX_VALUE, ymin = Float.MAX_VALUE;
		float xmax = - Float.MAX_VALUE, ymax = - Float.MAX_VALUE;
		for (Iterator<AbstractComponent> I=symbols.iterator(); I.hasNext(); ){
			Rectangle2D.Float R = I.next().getRectBound();
			if (xmin > R.x)
				xmin = R.x;
			if (ymin > R.y)
				ymin = R.y;
			if (xmax < R.x+R.width)
				xmax = R.x+R.width;
			if (ymax < R.y+R.height)
				ymax = R.y+R.height;
		}
		return new Rectangle((int)xmin-10, (int)ymin-10, (int)(xmax-xmin)+20, (int)(ymax-ymin)+20);
	}

	/**
	 * Handles are drawn in a second pass so they sit above every component. With a view rectangle,
	 * components outside it are skipped, and an exception from one component is printed so the
	 * others still paint.
	 */
	public void draw(Graphics2D g, Rectangle viewR, boolean underScroll)
	// viewR specifies the displayed portion; if null, every symbol is drawn.
	{
		if (viewR == null){
			for (int i=0; i<symbols.size(); i++){
				symbols.get(i).draw(g, underScroll);
			}
			for (int i=0; i<selectedSymbols.size(); i++){
				selectedSymbols.get(i).drawCtrls(g);
			}
			return;
		}
		for (int i=0; i<symbols.size(); i++){
			AbstractComponent ac = symbols.get(i);
			try {
				if (ac.intersects(viewR))
					ac.draw(g, underScroll);
			}
			catch (Exception e){ System.out.println(e + " at " + ac); }
		}
		for (int i=0; i<selectedSymbols.size(); i++){
			AbstractComponent ac = selectedSymbols.get(i);
			try {
				if (ac.intersects(viewR))
					ac.drawCtrls(g);
			}
			catch (Exception e){ System.out.println(e + " at " + ac); }
		}
	}

	/**
	 * Nothing is drawn without a focused component. The graphics transform is restored after each
	 * preview.
	 */
	public void drawTemporaryBoundary(Graphics2D g, Point2D.Float fromPos, Point2D.Float toPos, int angle, int cursorType, int step)
	{
		if (focusedSymbol == null) return;
		if (cursorType == Cursor.MOVE_CURSOR){ // move
			float xdif = toPos.x - fromPos.x;
			float ydif = toPos.y - fromPos.y;
			// With step 10 a drag of 23 is drawn as 20 and one of 26 as 30, matching what
			// moveSelected will do.
			if (step > 0){ // point rounding for snap-grid
				xdif = Math.round(xdif/step)*step;
				ydif = Math.round(ydif/step)*step;
			}
			g.translate(xdif, ydif);
			for (int i=0; i<selectedSymbols.size(); i++){
				selectedSymbols.get(i).drawBoundary(g);
			}
			g.translate(-xdif, -ydif);
		}
		else if (cursorType == Cursor.HAND_CURSOR){ // rotate
			for (int i=0; i<selectedSymbols.size(); i++){
				AbstractComponent ac = selectedSymbols.get(i);
				Point2D.Float p = ac.getCenterLocation();
				// Rotates about the component's own centre; the angle is in degrees and is undone
				// in reverse order.
				g.translate(p.x, p.y);
				g.rotate(angle*Math.PI/180.0);
				g.translate(-p.x, -p.y);
				ac.drawBoundary(g);
				g.translate(p.x, p.y);
				g.rotate(-angle*Math.PI/180.0);
				g.translate(-p.x, -p.y);
			}
		}
		else if (DrawPane.isResizeCursor(cursorType)){
			// Writes mousePos, which resizeSelected later reads. Each selected outline keeps its
			// offset from the focused component: one at (100,50) with focus at (80,40) and mouse
			// at (200,120) previews at (220,130).
			setGridPosition(toPos.x, toPos.y, step);
			Point2D.Float focusedPos = focusedSymbol.getLocation();
			for (int i=0; i<selectedSymbols.size(); i++){
				AbstractComponent ac = selectedSymbols.get(i);
				Point2D.Float acPos = ac.getLocation();
				GeneralPath gp = ac.getTemporaryBoundary(acPos.x - focusedPos.x + mousePos.x, acPos.y - focusedPos.y + mousePos.y, cursorType);
				g.draw(gp);
			}
		}
	}

	/**
	 * Locked components are skipped. A selected component under the point wins at once; otherwise
	 * the last hit in the list, the one painted on top, is returned.
	 */
	public AbstractComponent getSymbolAt(Point2D.Float p)
	{
		AbstractComponent ret = null;
		for (int i=0; i<symbols.size(); i++){
			AbstractComponent s = symbols.get(i);
			if (!s.isLocked() && s.contains(p)){
				if (isSelected(s)) // returns the pointed symbol if selected
					return s;
				ret = s;
			}
		}
		return ret; // returns the latest symbol "s" of the pointed ones
	}

	/**
	 * The drag rectangle grows by TOLERANCE on every side; (10,10) to (50,30) with tolerance 2
	 * gives x 8, y 8, width 44, height 24. Matches are added without clearing the selection, and
	 * the result tells whether any component matched.
	 */
	public boolean selectRegion(Point2D.Float fromPos, Point2D.Float toPos, int TOLERANCE)
	{
		if (fromPos == null) return false;
		float xpos = Math.min(fromPos.x, toPos.x) - TOLERANCE;
		float ypos = Math.min(fromPos.y, toPos.y) - TOLERANCE;
		float width = Math.abs(fromPos.x - toPos.x) + 2*TOLERANCE;
		float height = Math.abs(fromPos.y - toPos.y) + 2*TOLERANCE;
		boolean flag = false;
		Rectangle2D R = new Rectangle2D.Float(xpos, ypos, width, height);
		for (int i=0; i<symbols.size(); i++){
			AbstractComponent ac = symbols.get(i);
			if (ac.insideOf(R)){
				addSelected(ac);
				flag = true;
			}
		}
		return flag;
	}

	public void moveSelected(float xdif, float ydif, int step)
	{
		// With step 10 an offset of 14 becomes 10 and one of 16 becomes 20; an offset that snaps
		// to zero on both axes moves nothing.
		if (step > 0){ // point rounding for snap-grid
			xdif = Math.round(xdif/step)*step;
			ydif = Math.round(ydif/step)*step;
		}
		if (xdif == 0 && ydif == 0) return;
		for (int i=0; i<selectedSymbols.size(); i++){
			AbstractComponent ac = selectedSymbols.get(i);
			ac.translateLocation(xdif, ydif);
			ac = ac.getChain();
			if (ac != null && !selectedSymbols.contains(ac))
				ac.translateLocation(xdif, ydif);
		}
		// As in alignSelected, connectors are adjusted only after every location has moved.
		for (int i=0; i<selectedSymbols.size(); i++){
			AbstractComponent ac = selectedSymbols.get(i);
			ac.translateConnectors(xdif, ydif, selectedSymbols);
			ac = ac.getChain();
			if (ac != null && !selectedSymbols.contains(ac))
				ac.translateConnectors(xdif, ydif, selectedSymbols);
		}
	}
	
	/**
	 * Uses the mousePos left by the last resize preview or addNew, and the focused component's
	 * location as the anchor for every selected component.
	 */
	public void resizeSelected(int cursorType)
	{
		if (focusedSymbol == null) return;
		Point2D.Float pos = focusedSymbol.getLocation();
		for (int i=0; i<selectedSymbols.size(); i++){
			AbstractComponent ac = selectedSymbols.get(i);
			ac.resizePosition(mousePos, pos, cursorType, pane.pointedSymbol);
		}
	}
	
	public void rotateSelected(int angle, boolean doFlip)
	{
		for (int i=0; i<selectedSymbols.size(); i++){
			AbstractComponent ac = selectedSymbols.get(i);
			if (doFlip)
				ac.flip();
			// The flip comes before the angle change, and the bound is recomputed before
			// connectors are resized, so they follow the new bound.
			ac.addAngle(angle);
			ac.setRectBound();
			ac.resizeConnectors();
		}
	}
	
	public void reorderSelected(int shift)
	{
		// MIN_VALUE sends the selection to the front of the list, painted first; MAX_VALUE sends
		// it to the end, painted on top; both keep the selection's order. Other values move each
		// component by shift, skipping moves that would leave the list: [A,B,C] with A selected
		// and shift 1 gives [B,A,C].
		switch (shift){
		case Integer.MIN_VALUE:
			symbols.removeAll(selectedSymbols);
			symbols.addAll(0, selectedSymbols); break;
		case Integer.MAX_VALUE:
			symbols.removeAll(selectedSymbols);
			symbols.addAll(selectedSymbols); break;
		default:
			for (int i=0; i<selectedSymbols.size(); i++){
				AbstractComponent ac = selectedSymbols.get(i);
				int idx = symbols.indexOf(ac);
				if (idx + shift >= 0 && idx + shift < symbols.size()){
					symbols.remove(idx);
					symbols.add(idx + shift, ac);
				}
			}
		}
	}

// Local Network Building
	public void clearTracePositions()
	{
		for (int i=0; i<symbols.size(); i++){
			AbstractComponent ac = symbols.get(i);
			if (ac instanceof MolFigure)
				((MolFigure)ac).clearHighlights();
		}
	}

	/**
	 * Depth-first walk over molecule figures with an explicit stack, starting from src with bit
	 * pos set; a negative pos does nothing.
	 */
	public void propagateTracePosition(MolFigure src, int pos, boolean considerSymmetry)
	{
		if (pos < 0) return;
		Stack<MolFigure> S = new Stack<MolFigure>();
		BitSet srcBs = src.getHighlights();
		srcBs.set(pos);
		src.setHighlights(srcBs);
		S.push(src);
		while (!S.empty()){
			MolFigure mf = S.pop();
			GraphData gn = mf.getGraphData();
			if (gn == null) continue;
			String mfId = (String)gn.label;
			srcBs = mf.getHighlights();
			List L = mf.getEnzymes(); // enzymes related to the depressed atom "pos"	
			if (L == null) continue;
			for (int i=0; i<L.size(); i++){
				// Disabled arrows are skipped. The arrow's AtomMap maps the popped figure's
				// highlighted atoms to the other end, using PathDoc.syDB only when
				// considerSymmetry is set.
				LineRepository.EnzArrow ea = (LineRepository.EnzArrow)L.get(i);
				if (!ea.isEnabled()) continue;
// following symmetric-list(syDB) is only used when considering the difference stoichiometry
				AtomMap M = (AtomMap)ea.getGraphData().label;
				BitSet tgtBs = considerSymmetry ? M.mapTo(mfId, srcBs, PathDoc.syDB) : M.mapTo(mfId, srcBs, null);
				MolFigure srcFig = (MolFigure)ea.getSource();
				MolFigure tgtFig = (MolFigure)ea.getTarget();
				// Highlights flow from source to target only if the arrow points at the target,
				// and from the other end only if it points at the source.
				if (mf == srcFig) {
					if (ea.isTgtDirected()){
						BitSet bs = tgtFig.getHighlights();
						int siz = bs.cardinality();
						bs.or(tgtBs);
						for (int j=tgtBs.nextSetBit(0); j>=0; j=tgtBs.nextSetBit(j+1)) // for non-syDB transitions
							;
						// A figure goes back on the stack only when the OR added a new bit, so
						// figures whose highlights did not change are not revisited.
						if (bs.cardinality() > siz)
							S.push(tgtFig);
					}
				}
				else {
					if (ea.isSrcDirected()){
						BitSet bs = srcFig.getHighlights();
						int siz = bs.cardinality();
						bs.or(tgtBs);
						for (int j=tgtBs.nextSetBit(0); j>=0; j=tgtBs.nextSetBit(j+1)) // for non-syDB transitions
							;
						if (bs.cardinality() > siz)
							S.push(srcFig);
					}
				}
			}
		}
	}

	/**
	 * Calls assignGene on every enzyme arrow in the layer.
	 */
	public void assignAllGenes()
	{
		for (int i=0; i<symbols.size(); i++){
			AbstractComponent ac = symbols.get(i);
			if (ac instanceof LineRepository.EnzArrow){
				LineRepository.EnzArrow ea = (LineRepository.EnzArrow)ac;
				ea.assignGene();
			}
		}
	}

	public void showTraceRoute(AbstractComponent src, int srcPos, AbstractComponent tgt, 
		int tgtPos, boolean considerSymmetry) throws InterruptedException
	{
	}
/**
  * Class-Members.
  */
	private static final BasicStroke dashStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, new float[]{3.0f, 3.0f}, 3.0f);
/**
  * Instance-Members.
  */
	private String layerName;
	private DrawPane pane;
	/**
	 * List order is paint order: index 0 is drawn first and the last one lies on top.
	 */
	private List<AbstractComponent> symbols = new ArrayList<AbstractComponent>();
	/**
	 * Holds the selected components in the order they were added; it may list one component twice.
	 */
	private List<AbstractComponent> selectedSymbols = new ArrayList<AbstractComponent>(); 
	private List lockedSymbols = new ArrayList(); // used only to keep the currently locked objects, not permanent for all the objects
	/**
	 * Anchor for resizing; addSelected sets it even when it skips adding a locked component.
	 */
	private AbstractComponent focusedSymbol = null;
	/**
	 * The last grid-snapped pointer position; null until addNew or a resize preview sets it.
	 */
	private Point2D.Float mousePos = null;
	/**
	 * Starts true, so a new layer counts as modified until it is cleared.
	 */
	private boolean modified = true;
}
