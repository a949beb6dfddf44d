/*
 * Keeps the viewer's preferences as a sorted map from a display label to the Swing control that
 * edits it, and shows them in a dialog. The constructor builds the look-and-feel radio panel,
 * registers the default entries through putItem, builds the dialog from the map, then calls
 * actionPerformed once so the rendering hints and MolFigure flags match the initial control
 * states. Every checkbox and the dismiss button call back into actionPerformed, which reads
 * current values through getItem and pushes them to renderingHints, MolFigure's static flags and,
 * when the menu-language box changes, a rebuilt main window.
 */
package searchPane;

import canvas.AbstractComponent;
import canvas.View;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import metabolic.MolFigure;

/**
 * Keys are the localized labels, so TreeMap order, and with it the dialog's layout order, depends
 * on the language active when the class loaded.
 */
public class ViewerOptions extends TreeMap<String, Object> implements Serializable, java.awt.event.ActionListener {
  /**
   * Labels are fixed from IS_JP when the class loads, so a later language switch leaves these keys
   * unchanged and getItem lookups keep matching.
   */
  private static final String LOOK_FEEL = AbstractComponent.IS_JP ? "ルック＆フィール" : "Look&Feel";
  private static final String LAYER_NAME = AbstractComponent.IS_JP ? "レイヤー名称" : "Layer name";
  private static final String ANTIALIAS = AbstractComponent.IS_JP ? "アンチエイリアス" : "Antialiasing";
  private static final String DITHERING = AbstractComponent.IS_JP ? "ディザリング" : "Dithering";
  private static final String AUTODRAW = AbstractComponent.IS_JP ? "分子自動描画" : "Auto-draw molecule";
  private static final String AUTOROTATE = AbstractComponent.IS_JP ? "分子自動回転" : "Auto-rotate molecule";
  /**
   * Not localized, so this key is the same string in both languages.
   */
  private static final String ENGLISH = "English Menu";
  /**
   * A JButton's action command defaults to its text, which is how actionPerformed recognizes the
   * dismiss button.
   */
  private static final String okString = AbstractComponent.IS_JP ? "閉じる" : "Dismiss";
  /**
   * Cleared and refilled by every actionPerformed call rather than updated entry by entry.
   */
  private Map<RenderingHints.Key, Object> renderingHints = new HashMap<RenderingHints.Key, Object>();
  /**
   * Created at the end of the constructor; editProperties and actionPerformed rely on it being set
   * by then.
   */
  private transient OptionDialog jd = null;
  /**
   * Kept outside the map, so the dialog places it on its own in row 0 instead of in the
   * label/control grid.
   */
  private JPanel LFpanel = null;

  /**
   * Row 0 holds the look-and-feel label and radio panel; from row 1 on, each map entry becomes a
   * label/control pair, two pairs per row.
   */
  class OptionDialog extends JDialog {
    OptionDialog() {
      setTitle(AbstractComponent.IS_JP ? "ユーザー設定" : "Preferences Settings");
      JPanel panel = new JPanel(false);
      panel.setLayout(new BorderLayout());
      JPanel bPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      JButton okButton = new JButton(okString);
      okButton.addActionListener(ViewerOptions.this);
      bPanel.add(okButton);
      panel.add(bPanel, BorderLayout.SOUTH);

      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints cons = new GridBagConstraints();
      JPanel cPanel = new JPanel(gbl);

      cons.gridy = 0;
      cons.gridx = 0;
      cons.gridwidth = 1;
      cPanel.add(new JLabel(LOOK_FEEL));

      cons.gridy = 0;
      cons.gridx = 1;
      cons.gridwidth = 3;
      gbl.setConstraints(LFpanel, cons);
      cPanel.add(LFpanel);

      // widthCount counts grid columns and each entry takes two (label, control), so reaching 4
      // starts a new row; six entries fill rows 1, 2 and 3.
      int heightCount = 1;
      int widthCount = 0;
      Iterator<String> iter = ViewerOptions.this.keySet().iterator();
      while(iter.hasNext()) {
        if (widthCount==4) {
      widthCount = 0;
      heightCount++;
    }
        Object key = iter.next();
  Object val = ViewerOptions.this.get(key);

  cons.gridy = heightCount;
  cons.gridx = widthCount++;
  cons.gridwidth = 1;
  cons.weightx = 1.0;
  cons.anchor = GridBagConstraints.LINE_END;
  JLabel jl = new JLabel((String)key);
  gbl.setConstraints(jl, cons);
  cPanel.add(jl, cons);
  
  cons.gridx = widthCount++;

  // putItem stores only JCheckBox or JTextField values, so this cast holds for every entry it
  // added.
  gbl.setConstraints((JComponent)val, cons);
  cPanel.add((JComponent)val, cons);
  
      }
      panel.add(cPanel, BorderLayout.CENTER);

      panel.setMaximumSize(new Dimension(300, 200));
      // The scroll pane keeps every option reachable when the dialog is smaller than the grid.
      setContentPane(new JScrollPane(panel));
    }
    
  }

  /**
   * Packs before each showing so the dialog fits its content; a non-null p sets the dialog's
   * top-left corner.
   */
  public void editProperties(Point p) {
    jd.pack();
    if (p!=null) {
      jd.setLocation(p);
    }
    jd.setVisible(true);
  }

  /**
   * Boolean becomes a checkbox that also notifies this object on each click, String becomes a
   * 10-column text field; a value of any other type stores nothing, and an existing key is
   * replaced.
   */
  public void putItem(String key, Object value) {
    if (value instanceof Boolean) {
      JCheckBox cb = new JCheckBox();
      cb.addActionListener(this);
      cb.setSelected((Boolean)value);
      super.put(key, cb);
    }
    else if (value instanceof String) {
      JTextField tf = new JTextField(10);
      tf.setText((String)value);
      super.put(key, tf);
    }
  }

  /**
   * Returns the control's current value rather than the one given to putItem; null for an unknown
   * key, and for a radio panel the selected button's action command, or an empty string if none is
   * selected.
   */
  public Object getItem(String key) {
    Object value = super.get(key);
    if (value instanceof JCheckBox) return (new Boolean(((JCheckBox)value).isSelected()));
    else if (value instanceof JTextField) return (((JTextField)value).getText());
    else if (value instanceof JPanel) {
      Component c[] = ((JPanel)value).getComponents();
      String str = "";
      for (int i=0; i<c.length; i++) {
  if (((JRadioButton)c[i]).isSelected()) str = ((JRadioButton)c[i]).getActionCommand();
      }
      return str;
    }
    return null;
  }
  
  /**
   * Reached with null from the constructor, and with an event from every checkbox click and from
   * the dismiss button.
   */
  public void actionPerformed(java.awt.event.ActionEvent e) {
    renderingHints.clear();
    // The constructor registered this key as a checkbox, so getItem yields a Boolean here.
    boolean b =(Boolean) getItem(ANTIALIAS);
    renderingHints.put(RenderingHints.KEY_ANTIALIASING, b ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
    b = (Boolean)getItem(DITHERING);
    renderingHints.put(RenderingHints.KEY_DITHERING, b ? RenderingHints.VALUE_DITHER_ENABLE : RenderingHints.VALUE_DITHER_DISABLE);

	  b =(Boolean) getItem(AUTODRAW);
    MolFigure.AUTO_DRAW = b;
	  b =(Boolean) getItem(AUTOROTATE);
    MolFigure.AUTO_ROTATE = b;

	  b =(Boolean) getItem(ENGLISH);
  	// A ticked box gives b true; b equals IS_JP only when the box disagrees with the active
  	// language, e.g. Japanese active and the box just ticked.
  	if (b==AbstractComponent.IS_JP) { // menu language selection changed
	    int rc = JOptionPane.showConfirmDialog(null,
               AbstractComponent.IS_JP ? "Current data will be all lost. OK?" : "編集データは全て失われますがよいですか？",
               "Warning", JOptionPane.YES_NO_OPTION);

	    // On acceptance the language flag and default locale flip, and the main window is disposed
	    // and replaced by a new ViewFrame.
	    if (rc==JOptionPane.OK_OPTION) {
	      AbstractComponent.IS_JP = !b;
	      Locale.setDefault(AbstractComponent.IS_JP ? Locale.JAPANESE : Locale.ENGLISH);
	      SearchView.mainView.dispose();
	      jd.dispose();
	      View.ViewFrame mv = new View.ViewFrame("MapView ",BasePane.isApplet());
	      SearchView.mainView = mv;
	      mv.setVisible(true);
	    }
	    else ((JCheckBox)super.get(ENGLISH)).setSelected(!b); // No keeps the current language
    }
    
  	// Only the dismiss button hides the dialog; checkbox clicks apply at once and leave it open,
  	// and the constructor's null call skips this.
  	if (e!=null && e.getActionCommand()==okString)
  	  jd.setVisible(false);
  }


  /**
   * Each radio button owns one of these; selecting it installs that look and feel and refreshes
   * the main view's component tree, while a failure is printed and the current look stays.
   */
  private class LFAction extends AbstractAction {
    UIManager.LookAndFeelInfo info;
    LFAction(UIManager.LookAndFeelInfo lookAndFeel) {
      info = lookAndFeel;
    }
    
    public void actionPerformed(java.awt.event.ActionEvent event) {
      try {
       
  UIManager.setLookAndFeel(info.getClassName());
  SwingUtilities.updateComponentTreeUI(SwingUtilities.getRootPane(SearchView.mainView));
      }
      catch (Exception e) {
  System.out.println(AbstractComponent.IS_JP ? "" : "Look&Feel not supported.");
  e.printStackTrace();
      }
    }
  }

  /**
   * Returns the live map that actionPerformed refills, so holders see later changes.
   */
  public Map<RenderingHints.Key, Object> getRenderingHints() {
    return renderingHints;
  }

  public ViewerOptions() {
    super();
    
    UIManager.LookAndFeelInfo infos[] = UIManager.getInstalledLookAndFeels();
    ButtonGroup bg = new ButtonGroup();

    LFpanel = new JPanel(false);
    // The ButtonGroup makes the radio buttons mutually exclusive; none starts selected.
    for (int i=0; i<infos.length; i++) {
      JRadioButton rb = new JRadioButton(infos[i].getName());
      bg.add(rb);
      LFpanel.add(rb);
      rb.addActionListener(new LFAction(infos[i]));
    }
    
    putItem(LAYER_NAME, "default");
    putItem(ANTIALIAS, new Boolean(true));
    putItem(DITHERING, new Boolean(false));
    // Seeded from MolFigure's current flags so the first actionPerformed writes the same values
    // back.
    putItem(AUTODRAW, new Boolean(MolFigure.AUTO_DRAW));
	 putItem(AUTOROTATE, new Boolean(MolFigure.AUTO_ROTATE));
	 // Seeded as !IS_JP so the constructor's actionPerformed call finds no language change and
	 // raises no prompt.
	 putItem(ENGLISH,  new Boolean(!AbstractComponent.IS_JP));
    // Must follow every putItem call: the dialog lays out the map only once, so entries added
    // later do not appear.
    jd = new OptionDialog();
    actionPerformed(null);
  }

}
