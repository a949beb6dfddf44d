/*
 * Lays out a metabolic pathway as one drawing group: setData walks the path's edges, and
 * initialization then places what is missing. For each node along the path, setData records either
 * the figure already on the layer under that label or the node still to be drawn, plus each edge
 * whose label has no component yet. placeData repeatedly asks nextNodeToPlace for an index,
 * creates a MolFigure with a name label, and positions it beside already placed neighbours. Once
 * no node is left, it adds an enzyme arrow for each recorded edge between neighbouring figures.
 * setData must run before initialization.
 */
package metabolic;

import alg.graph.GraphEdge;
import alg.graph.GraphNode;

import canvas.AbstractComponent;
import canvas.ComponentGroup;
import canvas.DrawPane;
import canvas.Layer;
import canvas.LineRepository;
import canvas.TextRepository;

import doctype.AbstractDoc;
import doctype.PathDoc;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * class to represent pathway figure, consists molecular fugure and enzymatic reaction
 */
public class PathFigure extends ComponentGroup {  

  // data storage 
  private DataRepository.PathData data = null;
  /**
   * Slot k is the k-th node along the path and is non-null while it still needs a figure; at every
   * index exactly one of this array and placedFigures is non-null, so a null neighbour here means
   * placedFigures holds its figure.
   */
  private GraphNode[] nodesToPlace = null; 
  private AbstractComponent[] placedFigures = null; 
  /**
   * Entry i links node i to node i+1 and stays null when the layer already has a component with
   * the edge's label.
   */
  private GraphEdge[] necessaryEdges = null;

  /**
   * constructor 
   */
  public PathFigure(DrawPane drawPane) { 
    super();
    pane = drawPane;
  }

  /**
   * kind of constructor, prepare combination of necessary components 
   */
  public void setData(DataRepository.Base base) {
    data = (DataRepository.PathData)base;
    List<GraphEdge> edges = data.path(); 

    // A path of n edges visits n+1 nodes; an empty path fails earlier at edges.get(0).
    nodesToPlace = new GraphNode[edges.size()+1]; 
    placedFigures = new AbstractComponent[edges.size()+1]; 
    necessaryEdges = new GraphEdge[edges.size()]; 

    // make list of components necessary to draw
    Layer layer = pane.getLayer(); 
    // The first node is the source of the first edge; every later node is the target of edge i, so
    // consecutive edges are taken to be chained.
    GraphNode node = PathDoc.metG.source(edges.get(0)); 
    AbstractComponent figure = layer.getMolecularComponent((String)node.inf().label);  
    if (figure == null) nodesToPlace[0] = node;
    else placedFigures[0] = figure;

    for (int i = 0; i < edges.size(); ++i) {
      GraphEdge edge = edges.get(i);
      node = PathDoc.metG.target(edge);
      figure = 
              layer.getMolecularComponent((String)node.inf().label);
      if (figure == null) nodesToPlace[i+1] = node;
      else placedFigures[i+1] = figure;
			
      figure = layer.getMolecularComponent(edge.inf().label); 
      if (figure == null) necessaryEdges[i] = edge;
    }
  } 

  /**
   * initialization
   */
  @Override
  public void initialization(DrawPane drawPane, Point2D.Float point) {
    // The given point is not used; placement is computed from neighbouring figures.
    pane = drawPane; 
    underEdit = false;
    fixedRatio = true; 

    this.placeData();
  } 
  
  /**
   * return the index of component that should be placed next (-1 when no required component) 
   */
  private int nextNodeToPlace() { 

    // first, check molecular nodes "in the middle and need to be placed" 
    for (int i = 1; i < nodesToPlace.length-1; ++i) { 
      // First pass: an interior node whose neighbours on both sides are already placed.
      if (nodesToPlace[i] != null && nodesToPlace[i-1] == null && nodesToPlace[i+1] == null) { 
	return i; 
      } 
    }
    
    // second, find other molecular nodes 
    for (int i = 0; i < nodesToPlace.length; ++i) { 
      if (nodesToPlace[i] != null) { 
	// Second pass: any unplaced node with at least one placed neighbour. Example: with all three
	// of [A,B,C] unplaced, passes one and two find nothing, so pass three returns 0; next,
	// [null,B,C] yields 1 here.
	if ((i>0 && nodesToPlace[i-1] == null) || (i<nodesToPlace.length-1 && nodesToPlace[i+1] == null)) {  
	  return i; 
	} 
      }
    } 

    // third, place isolated nodes 
    for (int i = 0; i < nodesToPlace.length; ++i) { 
      if (nodesToPlace[i] != null) {  
	return i; 
      } 
    } 
 
    return -1; 
  } 

  /**
   * actual implementation of placement of molecular figures 
   * current naive implementation  
   */
  private void placeData() { 

    AbstractComponent ac = null; 
    group.clear();

    for (int nodeIndex = this.nextNodeToPlace(); nodeIndex >= 0; nodeIndex = this.nextNodeToPlace()) {

      // prepare molecular figure, its name (label) component 
      AbstractComponent molFigure = this.addMolFigure(nodesToPlace[nodeIndex]);

      // Index 0 with an unplaced successor has no anchor, so it stays at the origin set by
      // addMolFigure.
      if (nodeIndex == 0 && nodesToPlace[1] != null) {
	// nothing to do
      } else if (nodeIndex > 0 && nodesToPlace[nodeIndex-1] == null && nodeIndex < nodesToPlace.length-1 && nodesToPlace[nodeIndex+1] == null) { 
	AbstractComponent figure1 = placedFigures[nodeIndex-1]; 
	AbstractComponent figure2 = placedFigures[nodeIndex+1]; 
	Rectangle2D.Float rect1 = figure1.getRectBound();
	Rectangle2D.Float rect2 = figure2.getRectBound(); 
	// Both neighbours are placed: start at the midpoint of their top-left corners, then step down
	// 50 at a time until nothing on the layer or in this group is close.
	molFigure.translateLocation((rect1.x+rect2.x)/2.0f, (rect1.y+rect2.y)/2.0f); 

	while ((ac=molFigure.closeBy(pane.getLayer().getAll())) != null || (ac=molFigure.closeBy(group)) != null) { 
	  molFigure.translateLocation(0.0f, 50.0f); 
	}

      } else {
	AbstractComponent figure = null; 
	// Anchor on the previous figure if it is placed, otherwise on the next one.
	if (nodeIndex > 0 && nodesToPlace[nodeIndex-1] == null) figure = placedFigures[nodeIndex-1]; 
	else figure = placedFigures[nodeIndex+1]; 

	Rectangle2D.Float figureRect = figure.getRectBound(); 
	Rectangle2D.Float molRect = molFigure.getRectBound();
	// Example: an anchor at x=100 with width 80 gives xpos 240, clamped to paper width minus 100;
	// ypos centres the new figure vertically on the anchor.
	int xpos = (int)(figureRect.x + figureRect.width + 60.0f); 
	int ypos = (int)(figureRect.y + figureRect.height/2.0f - molRect.height/2.0f); 
	Dimension papSize = pane.getPaperSize(); 
	molFigure.translateLocation(Math.min(xpos,(papSize.width-100)), ypos); 
	
	while ((ac=molFigure.closeBy(pane.getLayer().getAll())) != null || (ac=molFigure.closeBy(group)) != null) { 
	  // Step down until clear of the particular component found, then test everything again.
	  while (molFigure.closeBy(ac)) {
	    molFigure.translateLocation(0.0f, 50.0f); 
	  } 
	} 
	// Slide left in 20-unit steps while x stays above 50 and nothing collides.
	while (molFigure.getLocation().x > 50.0f && (ac=molFigure.closeBy(pane.getLayer().getAll())) == null && (ac=molFigure.closeBy(group)) == null) {
	  molFigure.translateLocation(-20.0f, 0.0f); 
	}
	// Shift back right by 40 from where the slide stopped.
	molFigure.translateLocation(40.0f, 0.0f);
      }

      // place name
      DataRepository.MolData molData = AbstractDoc.compHash.get(nodesToPlace[nodeIndex].inf().label);
      // The name label sits just below the figure, 20 wider than it and 20 high, and is chained to
      // it.
      Rectangle2D.Float bound = molFigure.getRectBound();  
      TextRepository.ArmName nameText = new TextRepository.MolName(); 
      nameText.setData(molData); 
      nameText.initialization(pane, new Point2D.Float(bound.x, bound.y + bound.height)); 
      nameText.setRectBound(bound.width + 20.0f, 20.0f); 
      group.add(nameText); 
      molFigure.setChain(nameText);

      // Clearing the slot lets nextNodeToPlace move on; each pass clears one slot, so it returns
      // -1 after all are placed.
      nodesToPlace[nodeIndex] = null;
      placedFigures[nodeIndex] = molFigure;
    }  

    for (int i = 0; i < necessaryEdges.length; ++i) {
      GraphEdge ge = necessaryEdges[i]; 
      if (ge != null) {                       // add enzymatic reaction arrow
	LineRepository.EnzArrow arrow = new LineRepository.EnzArrow(); 
	DataRepository.EnzData enzData = new DataRepository.EnzData(ge.inf()); 
	// By now every placedFigures slot is filled, so both ends of the arrow exist.
	arrow.initialization(enzData, pane, placedFigures[i], placedFigures[i+1]); 
	arrow.setRectBound(); 
	group.add(arrow); 
      }
    } 
  }

  /**
   * prepare molecular figure component
   */
  private AbstractComponent addMolFigure(GraphNode graphNode) { 

    DataRepository.MolData molData = PathDoc.compHash.get(graphNode.inf().label); 
    MolFigure molFigure = new MolFigure(); 
    molFigure.setData(molData); 
    molFigure.initialization(pane, new Point2D.Float(0.0f, 0.0f));  
    molFigure.setGraphData(graphNode.inf()); 
    molFigure.setRectBound();

    // Added to the group before positioning, so later closeBy(group) checks see this figure.
    group.add(molFigure); 
    return molFigure; 
  }

  /**
   * returns a new PathFigure on the same pane 
   */
  @Override
  public AbstractComponent createNew() {
    return new PathFigure(this.pane); 
  } 
}
