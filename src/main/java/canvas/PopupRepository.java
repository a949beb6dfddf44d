/*
 * Popup menus for the canvas: component and trace popups rebuild their variable items from the
 * clicked component on each init, on top of fixed items, while the canvas popup adds grid toggles.
 * init must run before showing so items match ac.
 */
package canvas;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public interface PopupRepository {

/**
 *　実際の JPopupMenu の元となる。
 */
public abstract class BasicPopup extends JPopupMenu {
	/**
	 * Items added by the last init, kept so the next init removes exactly those and leaves
	 * constructor-added items.
	 */
	private final List userDef = new ArrayList(); // remove() の対象となる List
	protected View.Base	parent = null;
	protected DrawPane	draw = null;
	protected AbstractComponent ac = null;

/**
 * サブクラスはここで自由に menu を作成すればよい。
 */
	abstract List getMenus(AbstractComponent ac, DrawPane draw);
	
/**
 * 前回追加した userDef の項目を popupmenu から消してから、getMenus() の項目を追加する。
 */
	public void init(AbstractComponent ac, DrawPane draw) {
		this.ac = ac;
		
		//メニューの削除
		for(Iterator i = userDef.iterator(); i.hasNext();) {
			remove((JMenuItem)i.next());
		}
		userDef.clear();
		
		//アイテムを追加する
		List menus = getMenus(ac, draw);
		// A null or empty list leaves only the fixed items.
		if (menus != null && menus.size() > 0) {
			for (int i = 0; i < menus.size(); i++) {
				userDef.add(menus.get(i));
				add((Component)menus.get(i));
			}
		}
	}
}

/**
 * AbstractComponent は自分の Edit 用のメニューを getEditMenus() という名前でもっている。
 */
public static final class ComponentPopup extends BasicPopup {

	public ComponentPopup(View.Base parent, DrawPane draw) {
		this.parent = parent;
		this.draw = draw;

		// These edit items survive every init because they never enter userDef.
		draw.fillPopupEditMenu(this);
	}

	List getMenus(AbstractComponent ac, DrawPane draw) {
		List menus = ac.getEditMenus(draw);
		return menus;
	}
}

public static final class TracePopup extends BasicPopup {

	public TracePopup(View.Base parent, DrawPane draw) {
		this.parent = parent;
		this.draw = draw;
	}
	
	List getMenus(AbstractComponent ac, DrawPane draw) {
		List menus = ac.getTraceMenus(draw);
		return menus;
	}
}

public static final class CanvasPopup extends JPopupMenu implements ActionListener {
	private static final String GRID = "Show grid";
	private static final String SNAP = "Snap to grid";
	
	protected View.Base parent = null;
	protected DrawPane draw = null;
	
	public CanvasPopup(View.Base p, DrawPane d) {
		this.parent = p;
		this.draw = d;
		draw.fillPopupEditMenu(this);

		addSeparator();
		JMenu gridMenu = new JMenu("Grid");
		gridMenu.setMnemonic('g');
		add(gridMenu);
		// Check boxes start from DrawPane's current grid settings; each action command is its
		// label constant, which actionPerformed matches to pick the setter.
		JCheckBoxMenuItem showSubMenu = new JCheckBoxMenuItem(GRID, d.getShowGrid());
		gridMenu.add(showSubMenu);		
		showSubMenu.setActionCommand(GRID);
		showSubMenu.addActionListener(this);
		JCheckBoxMenuItem snapSubMenu = new JCheckBoxMenuItem(SNAP, d.getSnapGrid());
		gridMenu.add(snapSubMenu);
		snapSubMenu.setActionCommand(SNAP);
		snapSubMenu.addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
			String str = e.getActionCommand();
			// The clicked item's new checked state goes straight to DrawPane.
			AbstractButton b = (AbstractButton)e.getSource();
			if (str == GRID)
				draw.setShowGrid(b.isSelected());
			else if (str == SNAP)
				draw.setSnapGrid(b.isSelected());

			return;
	}
}

}
