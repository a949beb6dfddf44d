/*
 * Holds the pane's non-modal dialogs as nested classes: a base dialog that wires a dismiss button
 * and requires update(selection), plus a word search, an info viewer, a gene chooser for an enzyme
 * arrow, an empty metabolite dialog and a debug state dump. Dialogs read from the DrawPane they
 * were given, mostly through its current layer and focused component. Director calls update on the
 * visible ones when the selection changes. The search dialog compiles the keyword as a regular
 * expression and highlights matches on one or all layers. The gene dialog lists names from the
 * gene database for an EC number, and can attach one to the arrow or open a web query.
 */
package canvas;

import doctype.AbstractDoc;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import metabolic.DataRepository;
import metabolic.MolecularData;

import util.WebBrowser;

/**
   Find, Info, Gene, Metabolite, Debug classes
*/
interface DialogRepository
{
  /**
     Super class of the dialog panes.  actionPerformed(ActionEvent e)
     just dismisses the dialog.  To override the behavior,OVERRIDE
     also actionPerformed(ActionEvent e) in the subclass. The subclass
     does also HAVE TO do something for the super's action
     DISMISS. E.g.:

     <pre>
     if(comn==DISMISS) { setVisible(false); return; }
     </pre>
  */
  abstract class MyDialog extends JDialog implements ActionListener
  {
    /**
     * Subclasses compare action commands with this constant using ==, which works because
     * setActionCommand keeps this same String instance.
     */
    protected static final String DISMISS="Dismiss";
    /**
     * Pane the dialog reads from and repaints.
     */
    protected DrawPane draw=null;
    /** let subclasses fill this jbutton */
    JButton dismissB=new JButton(DISMISS);

    MyDialog(Frame f, DrawPane d, String title)
    {
      // A null owner is accepted by JDialog, which Gene relies on.
      super(f);
      // Non-modal, so the user keeps working on the canvas while the dialog is open.
      setModal(false);
      draw=d;
      setTitle(title);
      dismissB.setActionCommand(DISMISS);
      dismissB.addActionListener(this);
    }

    /**
     * Receives the pane's current selection list; implementations may ignore it.
     */
    public abstract void update(List selectedSymbols);
    /**
     * Hiding rather than disposing keeps the dialog's state for when it is shown again.
     */
    public void actionPerformed(ActionEvent e) { setVisible(false); }
  }



class Find extends MyDialog
{
  protected static final String CLEAR="Clear";
  private JTextField inputField=new JTextField(15);
  private JCheckBox caseSensitive=new JCheckBox("case sensitive");
  private JCheckBox allLayer=new JCheckBox("search all panels");

  public Find(Frame f, DrawPane d)
  {
    super(f,d,"Find Word");
    JPanel p=new JPanel(false);
    p.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    p.setLayout(new BorderLayout());

    JPanel center=new JPanel(false);
    center.setLayout(new BoxLayout(center,BoxLayout.Y_AXIS));
    p.add(center,BorderLayout.CENTER);

    JPanel field=new JPanel(false);
    field.add(new JLabel("Enter Keyword"));
    field.add(inputField);
    center.add(field);
    center.add(caseSensitive);
    center.add(allLayer);
    // Pressing Enter in the field also reaches actionPerformed and runs a search.
    inputField.addActionListener(this);
    caseSensitive.setMnemonic('s');
    allLayer.setMnemonic('a');

    JPanel bp=new JPanel(false);
    // Three rows stack Find, Clear and Dismiss vertically.
    bp.setLayout(new GridLayout(3,0));
    JButton b1=new JButton("Find");
      b1.addActionListener(this);
      b1.setMnemonic('f');
    JButton b2=new JButton(CLEAR);
      b2.addActionListener(this);
      b2.setMnemonic('c');
    bp.add(b1); bp.add(b2); bp.add(dismissB);
    p.add(bp,BorderLayout.EAST);

    getContentPane().add(p);
    pack();
    setResizable(false);
  }

  public void update(List selectedSymbols)
  {
    // The keyword is prefilled only when exactly one symbol is selected and it holds molecular
    // data.
    if(selectedSymbols.size()==1) {
      AbstractComponent ac=(AbstractComponent)selectedSymbols.get(0);
      if(ac instanceof MolecularData) {
        DataRepository.Base d=((MolecularData)ac).getData();
        inputField.setText(d.firstName());
      }
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    String comm=e.getActionCommand();
    if(comm==DISMISS) {
      setVisible(false);
      return;
    }

    Object layers[];
    if(allLayer.isSelected()) layers=draw.getLayers();
    else layers=new Layer[]{draw.getLayer()};

    for(int i=0; i<layers.length; i++) {
      Layer layer=(Layer)layers[i];
      // Old highlights are cleared for both Clear and a new search, so earlier matches never
      // linger.
      layer.clearHighlight();
    }
    if(comm==CLEAR) { draw.repaint(); return; }

    // The keyword is compiled as a regular expression, so characters such as . or * keep their
    // pattern meaning, and a malformed keyword makes compile throw PatternSyntaxException.
    String word=inputField.getText().trim();

    Pattern pat;
    if(caseSensitive.isSelected()) pat=Pattern.compile(word);
    else pat=Pattern.compile(word,Pattern.CASE_INSENSITIVE);

    for(int i=0; i<layers.length; i++) {
      Layer layer=(Layer)layers[i];
      List matches=layer.findWord(pat);
      layer.addHighlight(matches);
    }
    // One repaint after every layer is processed.
    draw.repaint();
  }
}



class Info extends MyDialog
{
  private JTextArea ta=new JTextArea();

  public Info(Frame f, DrawPane d)
  {
    super(f,d,"Information");
    ta.setEditable(false);
    getContentPane().setLayout(new BorderLayout());
    JScrollPane pane=new JScrollPane(ta);
    pane.setMinimumSize(new Dimension(200,150));
    pane.setPreferredSize(new Dimension(200,150));
    getContentPane().add(pane,BorderLayout.CENTER);
    getContentPane().add(dismissB,BorderLayout.SOUTH);
    pack();
  }

  public void update(List selectedSymbols)
  {
    // The selection argument is ignored; the focused component of the current layer is shown, and
    // the text stays as it was when that component has no molecular data.
    AbstractComponent ac=draw.getLayer().getFocused();
    DataRepository.Base data=null;
    if(ac instanceof MolecularData) data=((MolecularData)ac).getData();
    if(data!=null) ta.setText(data.getInfo());
    ta.revalidate();
  }
}



class Gene extends MyDialog implements ActionListener
{
  /**
   * Labels double as action commands, and actionPerformed dispatches on their array position.
   */
  final static String buttonStrings[]={
    "Add the selected gene to the map",
    "Clear all names in the map",
    "Query the selected gene",
    "Dismiss this window"
  };

  /**
   * Query prefix to which the cleaned gene name is appended.
   */
  static String wwwAddress="http://www.genome.ad.jp/dbget-bin/www_bfind_sub?mode=bfind&max_hit=100&dbkey=genes&keywords=";

  JList jL=null;
  LineRepository.EnzArrow eArrow=null;

  public Gene(DrawPane d, LineRepository.EnzArrow ea, String ecNumber) {
    super(null, d, "Genes for "+ecNumber);
    eArrow=ea;
    // init builds the list and shows the dialog at once, so constructing a Gene makes it visible.
    init(ecNumber);
  }

  private void init(String ecNumber)
  {
    if(ecNumber.startsWith("EC ")) ecNumber=ecNumber.substring(3);
    String geneNames=AbstractDoc.geneDB.get(ecNumber);
    Vector<String> V=new Vector<String>();
    // Names are split on whitespace, one list entry each.
    StringTokenizer st=new StringTokenizer(geneNames);
    while(st.hasMoreTokens()) {
      String gene=st.nextToken();
      V.add(gene);
    }
    jL=new JList(V);

    JPanel bP=new JPanel(false);
    bP.setLayout(new GridLayout(4,0));
    for(int i=0; i<buttonStrings.length; i++) {
      JButton b=new JButton(buttonStrings[i]);
      b.setActionCommand(buttonStrings[i]);
      b.addActionListener(this);
      bP.add(b);
    }

    Container c=getContentPane();
    c.setLayout(new BorderLayout());
    c.add(new JScrollPane(jL),BorderLayout.CENTER);
    c.add(bP,BorderLayout.SOUTH);

    pack();
    setVisible(true);
  }

  public void update(List selectedSymbols) {}
  static String getAddress(String gene)
  {
    // strip :, ( and )
    gene=gene.replace(':',' ');
    gene=gene.replace('(',' ');
    gene=gene.replace(')',' ').trim();
    // replace spaces
    gene=gene.replace(' ','+');
    return wwwAddress+gene;
  }

  public void actionPerformed(ActionEvent e)
  {
    String com=e.getActionCommand();
    // Attaches the selected name to the arrow; with nothing selected the click is ignored.
    if(com==buttonStrings[0]) {
      String gene=(String)jL.getSelectedValue();
      if(gene==null) return;
      eArrow.setGeneName(gene);
      draw.repaint();
    } else if(com==buttonStrings[1]) {
      // A null name clears the arrow's gene label.
      eArrow.setGeneName(null);
      draw.repaint();
    } else if(com==buttonStrings[2]) {
      String gene=(String)jL.getSelectedValue();
      if(gene==null) return;
      WebBrowser.accessWeb(getAddress(gene));
    } else {
      // The remaining command, Dismiss, disposes the window instead of hiding it, so each Gene
      // dialog is used once.
      dispose(); return;
    }
  }
}



class Metabolite extends MyDialog implements ActionListener
{
  public Metabolite(Frame f, DrawPane d) {
    // Sets only the title; update and amount do nothing, so the dialog has no content.
    super(f, d, "Metabolite Amount");
  }

  public void update(List selectedSymbols) {}

  public void amount() {}
}



class Debug extends MyDialog
{
  private JTextArea message=new JTextArea();

  public Debug(Frame f, DrawPane d) {
    super(f,d,"Debug");
    getContentPane().add(message);
    message.setLineWrap(true);
    pack();
  }

  public void update(List selectedSymbols)
  {
    AbstractComponent ac=draw.getLayer().getFocused();
    String msg=new String();

    // A null focus prints as "null" through string concatenation.
    msg+="FOCUSED:  "+ac+"\n";
    msg+="SELECTED: "+selectedSymbols.size()+"\n";
    msg+="MODE:     "+draw.getModeType()+"\n";
    // Editing, connection, chain and graph details appear only when a component is focused.
    if(ac!=null) {
      msg+="EDITING?  "+ac.isEditing()+"\n";
      msg+="CONNECTED:"+ac.connected+"\n";
      if(ac.getChain()!=null) msg+="CHAINED: "+ac.getChain()+"\n";
      if(ac instanceof MolecularData) {
        MolecularData md=(MolecularData)ac;
        msg+="GRAPH: "+md.getGraphData()+"\n";
      }
    }

    AbstractComponent ap=draw.pointedSymbol;
    msg+="POINTED:  "+ap+"\n";
    if(ap!=null && ap instanceof LineRepository.LineBase) {
      // selectedPoint 0 reports the source end and 1 the target end; negative values report no
      // connection.
      int p=((LineRepository.LineBase)ap).selectedPoint;
      msg+="PORT "+p+" <= "+ap.ctrlPoints+"\n";
      if(p>=0 && ap instanceof LineRepository.ConnectorBase) {
        if(p==0) msg+="connect to "+((LineRepository.ConnectorBase)ap).getSource();
        else if(p==1) msg+="connect to "+((LineRepository.ConnectorBase)ap).getTarget();
      }
    }

    message.setText(msg);
  }
};
}
