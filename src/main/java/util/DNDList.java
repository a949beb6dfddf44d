package util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * A JList that is both drag source and drop target, so elements can be moved within or between
 * such lists. Its model must be a DefaultListModel.
 */
public class DNDList extends JList implements DropTargetListener, DragSourceListener, DragGestureListener {

    DropTarget dropTarget = null;
    DragSource dragSource = null;

    /**
     * Index of the element being dragged, or -1. It is shifted when a drop inserts above it, so
     * the later removal still takes the right element.
     */
    int selectedIndex = -1;
    
    /**
     * Drops are read in this flavor, so dragged elements must supply their data for it.
     */
    public static DataFlavor objFlavor =
 	new DataFlavor("application/x-java-object", "Object");

    public DNDList() {

        init(new Object[0]);
    }

    public DNDList(Object[] x) {

        init(x);
    }

    /**
     * Copies the element references; the given list's model must be a DefaultListModel.
     */
    public DNDList(DNDList L) {
	init(((DefaultListModel<?>)L.getModel()).toArray());
    }

    private void init(Object[] list) {
	// A null array leaves the default model with no drag or drop support.
	if (list == null) return;
	DefaultListModel<Object> model = new DefaultListModel<Object>();
	for (int i = 0; i < list.length; i++) model.addElement(list[i]);
	super.setModel(model);

        // Display the elements using armCellRenderer
        setCellRenderer(new armCellRenderer());

        // Permit only single selection
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // For dragging from this list
        dragSource = new DragSource();

        // For dropping onto this list
        dropTarget = new DropTarget(this, this);

        // Allow drag action
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
    }

    // DropTargetListener
    public void dragEnter (DropTargetDragEvent event) {
	event.acceptDrag(DnDConstants.ACTION_MOVE);
    }

    // DropTargetListener
    public void dragOver (DropTargetDragEvent event) { }

    // DropTargetListener
    public void dragExit (DropTargetEvent event) { }

    // DropTargetListener
    public void dropActionChanged (DropTargetDragEvent event) { }

    // DropTargetListener
    public void drop(DropTargetDropEvent event) {

        try {

            // Accept the drop and insert the dropped object
            event.acceptDrop(DnDConstants.ACTION_MOVE);

	    // The drop is accepted before its action is checked; any action without MOVE then
	    // completes as failed.
	    if ((event.getDropAction() & DnDConstants.ACTION_MOVE) == 0) {
		event.dropComplete(false);
	    } else {
		Transferable tr = event.getTransferable();
		Object data = tr.getTransferData(objFlavor);

		addElement(data, event.getLocation());
		
		event.getDropTargetContext().dropComplete(true);
	    }
	} catch (IOException exception) {

	    exception.printStackTrace();
	    System.err.println( "Exception"+ exception.getMessage());
	    event.dropComplete(false);

	} catch (UnsupportedFlavorException ufException ) {

	    ufException.printStackTrace();
	    System.err.println( "Exception"+ ufException.getMessage());
	    event.dropComplete(false);
	}
    }
    

    // DragGestureListener
    public void dragGestureRecognized(DragGestureEvent event) {

        selectedIndex = getSelectedIndex();

        // If nothing is selected, our event handler is a no-op
        if (selectedIndex != -1) {

            // Ask the model for the item we'll drag
	    Object obj = getModel().getElementAt(selectedIndex);

            // Start a move drag with the standard move cursor
            dragSource.startDrag(event, DragSource.DefaultMoveDrop, (Transferable) obj, this);
        }
    }

    // DragSourceListener
    public void dragDropEnd(DragSourceDropEvent event) {

	// The source element is removed only after a successful drop. For a drop within the same list,
	// addElement has already run and adjusted selectedIndex.
	if (event.getDropSuccess() == true) {
	    removeElement();
	}
    }
  
    public void dragEnter(DragSourceDragEvent event) { }
    public void dragOver(DragSourceDragEvent event) { }
    public void dragExit(DragSourceEvent event) { }
    public void dropActionChanged(DragSourceDragEvent event) { }

    public void addElement(Object obj, Point p) {
	// This returns the nearest cell even for points past the last one, hence the bounds check.
	int index = locationToIndex(p);
	Rectangle rect = getCellBounds(getFirstVisibleIndex(), getLastVisibleIndex());
	// A drop outside the visible cells, or onto an empty list where the bounds are null, appends
	// to the end.
	if (rect == null || !rect.contains(p)) {
	    ((DefaultListModel<Object>)getModel()).addElement(obj);
	} else {
	    ((DefaultListModel<Object>)getModel()).insertElementAt(obj, index);
	    // Inserting at or above the dragged element moves it down. For example, dragging index 2
	    // and dropping at index 1 makes it index 3.
	    if (selectedIndex >= index) selectedIndex++;
	}
    }

    /**
     * Requires a valid selectedIndex; with -1 the model throws.
     */
    public void removeElement() {
	((DefaultListModel<?>)getModel()).removeElementAt(selectedIndex);
	selectedIndex = -1;
    }


    // Renders list cells with alternating background colors.

    class armCellRenderer extends JLabel implements ListCellRenderer {

        /**
         * Return a component that has been configured to display the
         * specified value.  That component's <code>paint</code> method
         * is then called to "render" the cell.  If it is necessary to
         * compute the dimension of a cell to accommodate the renderer
         * component, the <code>getPreferredSize</code> method is called
         * on the returned component.
         *
         * @param list         the JList we're painting.
         * @param value        the value returned by list.getModel().getElementAt(index).
         * @param index        the cells index.
         * @param isSelected   true if the specified cell was selected.
         * @param cellHasFocus true if the specified cell has the focus.
         * @return             a component whose paint() method will render the
         *                      specified value.
         */
        public Component getListCellRendererComponent(
             JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

            // Elements must be non-null.
            String s = value.toString();
            setText(s);
            
            // The selected element uses the list's selection background color,
            // which comes from the current look and feel.

	    if (isSelected) {

                setBackground(list.getSelectionBackground());

            } else {

		// Even rows get the first color and odd rows the second, giving alternating stripes.
		if ((index % 2) == 0) {
		    setBackground(col1);
		} else {
		    setBackground(col2);
		}
	    }

            // Reflect the list's enabled state.
            setEnabled(list.isEnabled());
            // A JLabel is transparent by default, so without this the background would not be
            // painted.
            setOpaque(true);
            return this;
        }

	private final Color col1 = new Color(255, 221, 255);
	private final Color col2 = new Color(255, 255, 255);
	private final Color col3 = new Color(204, 204, 255);
    }
}
