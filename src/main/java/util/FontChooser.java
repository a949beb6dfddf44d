/*
 * A modal dialog for picking a font from five logical family names, sizes 0 to 19, and plain, bold
 * or italic. Every list selection and radio click calls showMessageLine, which draws the sample
 * text in the current pick. Enter copies the pick into fontIndex, fontSize and fontStyle and
 * builds chosenFont. Cancel only hides the dialog. showChooser reselects the saved fields before
 * showing, and because the dialog is modal it returns only after a button hides it.
 */
package util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/* Font Selection Dialog
 */

public class FontChooser extends JDialog implements ListSelectionListener,ActionListener{
  /**
   * Callers read this after showChooser returns. Cancel leaves it unchanged, so it stays null
   * until Enter is pressed once.
   */
  public Font chosenFont=null;
  private JTextField message=new JTextField("The font you choose looks like this.");
  private JList nameList;
  private JList sizeList;
  private String fonts[]={"serif","sansserif","dialog","dialoginput","monospaced"};
  private ButtonGroup bgroup;
  /**
   * Index into fonts, used when the name list has no selection; 2 selects "dialog".
   */
  private int fontIndex=2;
  /**
   * showChooser also passes this to sizeList as an index.
   */
  private int fontSize=12;
  private int fontStyle=Font.PLAIN;

  public FontChooser(){
    super.setModal(true);
    JLabel label=new JLabel("Font Name");
    nameList=new JList(fonts);
    nameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    nameList.addListSelectionListener(this);
    JScrollPane listSP=new JScrollPane(nameList);
    JPanel leftP=new JPanel(false);
    leftP.setLayout(new BoxLayout(leftP,BoxLayout.Y_AXIS));
    leftP.add(label);
    leftP.add(listSP);

    label=new JLabel("Font Size");
    Integer[] sList=new Integer[20];
    // Sizes run from 0 to 19, so each entry's value equals its index, which lets a size double as
    // a list index.
    for(int i=0;i<20;i++){ sList[i]=new Integer(i); }
    sizeList=new JList(sList);
    sizeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    sizeList.addListSelectionListener(this);
    listSP=new JScrollPane(sizeList);
    JPanel rightP=new JPanel(false);
    rightP.setLayout(new BoxLayout(rightP,BoxLayout.Y_AXIS));
    rightP.add(label);
    rightP.add(listSP);

    JRadioButton plainB=new JRadioButton("plain");
    // The action command holds the Font style constant as text, for example Font.BOLD gives "1",
    // which Enter and showMessageLine parse back into the style.
    plainB.setActionCommand(String.valueOf(Font.PLAIN));
    plainB.addActionListener(this);
    // Selecting plain at the start keeps bgroup.getSelection() non-null, which the style parsing
    // relies on.
    plainB.setSelected(true);
    JRadioButton boldB=new JRadioButton("bold");
    boldB.setActionCommand(String.valueOf(Font.BOLD));
    boldB.addActionListener(this);
    JRadioButton italicB=new JRadioButton("italic");
    italicB.setActionCommand(String.valueOf(Font.ITALIC));
    italicB.addActionListener(this);
    bgroup=new ButtonGroup();
    bgroup.add(plainB);
    bgroup.add(boldB);
    bgroup.add(italicB);
    JPanel radioP=new JPanel(false);
    radioP.setLayout(new BoxLayout(radioP,BoxLayout.Y_AXIS));
    radioP.add(plainB);
    radioP.add(boldB);
    radioP.add(italicB);

    JPanel p=new JPanel(false);
    // One row with as many columns as components gives the name, size and style panels three equal
    // columns.
    p.setLayout(new GridLayout(1,0));
    p.add(leftP);
    p.add(rightP);
    p.add(radioP);

    JButton enterB=new JButton("Enter");
    enterB.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        if(!nameList.isSelectionEmpty()) fontIndex=nameList.getSelectedIndex();
        else fontIndex=2;
        if(!sizeList.isSelectionEmpty())fontSize=
	  Integer.valueOf(
	  sizeList.getSelectedValue().toString()).intValue();
        else fontSize=getGraphics().getFont().getSize();
        fontStyle=Integer.parseInt(bgroup.getSelection().getActionCommand());
        chosenFont=new Font(fonts[fontIndex],fontStyle,fontSize);
	setVisible(false);
      }
    });
    JButton cancelB=new JButton("Cancel");
    cancelB.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        setVisible(false);
      }
    });
    JPanel buttonP=new JPanel(false);
    buttonP.add(enterB);
    buttonP.add(cancelB);
    JPanel lowerP=new JPanel(false);
    lowerP.setLayout(new BoxLayout(lowerP,BoxLayout.Y_AXIS));
    lowerP.add(message);
    lowerP.add(buttonP);
    message.setEditable(false);
    Container c=getContentPane();
    c.setLayout(new BorderLayout());
    c.add(p,BorderLayout.CENTER);
    c.add(lowerP,BorderLayout.SOUTH);
  }

  public void showChooser(){
    // Restores the last accepted choice, for example fontSize 12 selects list index 12 and
    // fontStyle its radio button, and updates the sample to it.
    for(Enumeration<AbstractButton> en=bgroup.getElements();en.hasMoreElements();){
      AbstractButton b=en.nextElement();
      if(Integer.parseInt(b.getActionCommand())==fontStyle) b.setSelected(true);
    }
    nameList.setSelectedIndex(fontIndex);
    sizeList.setSelectedIndex(fontSize);
    showMessageLine();
    pack();
    setVisible(true);
  }

  /**
   * List and radio events only refresh the sample; nothing is saved until Enter.
   */
  public void valueChanged(ListSelectionEvent e){ showMessageLine();}
  public void actionPerformed(ActionEvent e){ showMessageLine();}

  /**
   * Prefers the live selections and falls back to the last accepted name and size when a list has
   * none. The pack call then resizes the dialog to fit the sample in its new font.
   */
  private void showMessageLine(){
    String name=null;
    int size=0;
    int style=0;
    if (!nameList.isSelectionEmpty())
      name=nameList.getSelectedValue().toString();
    else
      name=fonts[fontIndex];
    if (!sizeList.isSelectionEmpty())
      size=Integer.parseInt(sizeList.getSelectedValue().toString());
    else
      size=fontSize;
    style=Integer.parseInt(bgroup.getSelection().getActionCommand());
    message.setFont(new Font(name,style,size));
    pack();
  }
}
