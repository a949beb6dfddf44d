/*
 * Modal dialog that edits a PathDoc's four exclusion lists, one list per tab: compounds excluded
 * from inputs, compounds excluded from outputs, reactions and compounds. readExclusionInfo loads
 * the lists from the document, and writeExclusionInfo, run by Apply, hands them back. Typing in
 * the search field puts the current tab into a selection mode. Its contents are saved in savedList
 * and replaced by candidate matches. When a candidate is picked through valueChanged, or an exact
 * hit is found, addItem restores the saved contents and appends the choice. Switching tabs while
 * choosing restores the saved list and adds nothing.
 */
package doctype;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import metabolic.DataRepository;

/**
 * Listens to each list's selection, to take a picked search candidate, and to tab changes, to end
 * a pending search.
 */
public class ConditionDialog extends JDialog
    implements ListSelectionListener, ChangeListener{
    private static final String defaultMessageString =
	"Input a compound name below.";
    private static final String enzymeMessageString =
	"Input an enzyme EC or name.";
    private static final String choiceMessageString =
	"Choose one from above.";
    private JTabbedPane exPane=null;
    /**
     * Indexed by tab: 0 inputs, 1 outputs, 2 reactions, 3 compounds. The same index selects the
     * document's exclusion Vector.
     */
    private JList[] exLists=new JList[4];
    /**
     * True while the tab at savedIdx shows search candidates instead of its exclusions.
     */
    private boolean selectionMode=false;
    private JLabel messageLine=new JLabel(defaultMessageString);
    private JTextField inputField=new JTextField(15);
    /**
     * savedIdx and savedList record which tab was replaced by candidates and what it held before;
     * savedList is null when nothing is saved.
     */
    private int savedIdx=-1;
    private Object[] savedList=null;
    private PathDoc currentDoc=null;
    
    public ConditionDialog(PathDoc doc){
	currentDoc=doc;
	String labels[]={"Compounds Excluded from Inputs",
			 "Compounds Excluded from Outputs",
			 "Excluded Reactions",
			 "Excluded Compounds"};
	String tabLabels[]={"Inputs","Outputs","Reactions","Compounds"};
	setModal(true);
	JTabbedPane mainPane=new JTabbedPane();
	mainPane.setTabPlacement(SwingConstants.BOTTOM);

	exPane=new JTabbedPane();
	exPane.addChangeListener(this);
	for(int i=0;i<4;i++){
	    JPanel p=new JPanel(false);
	    p.setLayout(new BorderLayout());
	    p.add(new JLabel(labels[i]),BorderLayout.NORTH);
	    exLists[i]=new JList(new DefaultListModel());
	    exLists[i].addListSelectionListener(this);
	    JScrollPane s=new JScrollPane();
	    s.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
	    s.setViewportView(exLists[i]);
	    p.add(s,BorderLayout.CENTER);
	    exPane.addTab(tabLabels[i],p);
	}
	inputField.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent ae){
		    JTextField field=(JTextField)ae.getSource();
		    String text=field.getText();
		    // An empty entry starts no search, so the tab keeps its list.
		    if(text.equals("")) return;
		    int index=exPane.getSelectedIndex();
		    searchItem(index,text);
		}
	    });
	JPanel searchPanel=new JPanel(false);
	JButton deleteBox=new JButton("Delete");
	deleteBox.setMnemonic('d');
	deleteBox.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    int index=exPane.getSelectedIndex();
		    
		    /* remove the selected items.	*/
		    Object[] o=exLists[index].getSelectedValues();
		    // Each selected value is removed by equality, so each removal takes the first matching
		    // entry in the model.
		    for(int i=0;i<o.length;i++){
			((DefaultListModel)exLists[index].getModel())
			    .removeElement(o[i]);
		    }
		}
	    });
	searchPanel.add(new JLabel("Search Name:"));
	searchPanel.add(inputField);
	searchPanel.add(deleteBox);

	JPanel tmpP=new JPanel(false);
	tmpP.setLayout(new BoxLayout(tmpP,BoxLayout.Y_AXIS));
	messageLine=new JLabel(defaultMessageString,SwingConstants.LEFT);
	messageLine.setForeground(new Color(0x63,0,0x21));
	JPanel messagePane=new JPanel(false);
	messagePane.setLayout(new BoxLayout(messagePane,BoxLayout.X_AXIS));
	messagePane.add(new JLabel("Status: "));
	messagePane.add(messageLine);
	messagePane.add(Box.createHorizontalGlue());
	tmpP.add(messagePane);
	tmpP.add(searchPanel);

	JPanel pane=new JPanel(false);
	pane.setLayout(new BorderLayout());
	pane.add(exPane,BorderLayout.CENTER);
	pane.add(tmpP,BorderLayout.SOUTH);
	mainPane.addTab("Path Constraints",pane);


	JButton applyButton=new JButton("Apply");
	applyButton.setMnemonic('a');
	applyButton.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent ae){
		    // The lists are written to the document before the dialog hides; Cancel hides without
		    // writing anything.
		    writeExclusionInfo();
		    setVisible(false);
		}
	    });
	JButton closeButton=new JButton("Cancel");
	closeButton.setMnemonic('c');
	closeButton.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent ae){
		    setVisible(false);}});
	JPanel buttonPanel=new JPanel(false);
	buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.X_AXIS));
	buttonPanel.add(Box.createHorizontalGlue());
	buttonPanel.add(applyButton);
	buttonPanel.add(closeButton);

	Container c=getContentPane();
	c.setLayout(new BorderLayout());
	c.add(mainPane,BorderLayout.CENTER);
	c.add(buttonPanel,BorderLayout.SOUTH);
	pack();
    }

    public void readExclusionInfo(){
	// Any pending search is dropped so that a stale savedList cannot later overwrite the freshly
	// loaded lists.
	selectionMode=false;
	savedIdx=-1;
	savedList=null;
	// Expects at least four Vectors, in the same order as exLists.
	Vector[] info=currentDoc.getExclusions();
	for(int i=0;i<4;i++){
	    ((DefaultListModel)exLists[i].getModel()).removeAllElements();
	    for(int j=0,s=info[i].size();j<s;j++){
		((DefaultListModel)exLists[i].getModel()).addElement(info[i].get(j));
	    }
	}
    }

    /**
     * All four lists are handed over before the no-argument setExclusions() call. A tab that still
     * shows search candidates hands over its saved list.
     */
    public void writeExclusionInfo(){
	for(int i=0;i<4;i++){
	    Object[] o=(selectionMode&&i==savedIdx)?savedList:((DefaultListModel)exLists[i].getModel()).toArray();
	    Vector v=new Vector();
	    for(int j=0;j<o.length;j++){
		v.add(o[j]);
	    }
	    currentDoc.setExclusions(i,v);
	}
	currentDoc.setExclusions();
    }

    private void addItem(int index, DataRepository.Base obj){
	DefaultListModel model=(DefaultListModel)exLists[index].getModel();
	// A pending search ends here. selectionMode is cleared before the model is emptied, so
	// valueChanged ignores any selection event raised while the list is rebuilt. The result is the
	// previous exclusions plus obj.
	if(selectionMode){
	    selectionMode=false;
	    model.removeAllElements();
	    for(int j=0;j<savedList.length;j++)
		model.addElement(savedList[j]);
	    savedList=null;
	}
	model.addElement(obj);
	// Multiple selection is restored so several exclusions can be picked for Delete.
	exLists[index].setSelectionMode
	    (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    private void searchItem(int index, String text){
	selectionMode=true;
	messageLine.setText(choiceMessageString);
	DefaultListModel model=(DefaultListModel)exLists[index].getModel();
	// Only the first search on a tab saves its contents. A repeated search keeps the original
	// exclusions instead of saving the candidates then on show.
	if(savedList==null){
	    savedIdx=index;
	    savedList=model.toArray();
	}
	model.removeAllElements();

	// Tabs 0, 1 and 3 search compounds; tab 2 searches reactions.
	if(index!=2){
	    /* find a compound from the compHash. */
	    DataRepository.Base o=AbstractDoc.compHash.get(text);
	    // A name found exactly as typed in compHash is added at once, with no candidate list
	    // shown.
	    if(o!=null){
		addItem(index,o);
		return;
	    }

	    // Otherwise the lowercased text is matched by searchKey against compHash, and each result
	    // is shown as a candidate.
	    Object[] a=PathDoc.searchKey(text.toLowerCase(),AbstractDoc.compHash);
	    for(int i=0;i<a.length;i++){
		model.addElement(a[i]);
	    }
	}
	else{
	    /* find a reaction from the mpDB. */
	    Iterator iter=PathDoc.mpDB.getAllIDs().iterator();
	    while(iter.hasNext()){
		String line=(String)iter.next();
		// A case-sensitive substring match on each mpDB ID line. Each hit becomes a temporary
		// EnzData that carries the whole line.
		int idx=line.indexOf(text);
		if(idx>=0){
		    int t=line.indexOf(":");
		    String id=line.substring(0,t-1);
		    String fun=line.substring(t);
		    // it's ok to write an EC number as the id of EnzData, because temporarily saved.
		    model.addElement(new DataRepository.EnzData(0L,line,"",fun,(short)-1,(short)-1));
		}
	    }
	}
	// Single selection, so one click picks exactly one candidate.
	exLists[index].setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    public void valueChanged(ListSelectionEvent e){
	if(e.getValueIsAdjusting()) return;
	// Only a finished selection made while candidates are shown counts as a pick; other selections
	// are ordinary list use.
	if(!selectionMode) return;
	int index=exPane.getSelectedIndex();
	int sel=exLists[index].getSelectedIndex();
	// -1 arrives when the selection is cleared.
	if(sel==-1) return;

	addItem(index,(DataRepository.Base)
		((DefaultListModel)exLists[index].getModel()).getElementAt(sel));
	// The search is over, so the prompt returns to the input hint for that tab.
	messageLine.setText((index==2)?enzymeMessageString:defaultMessageString);
    }

    public void stateChanged(ChangeEvent e){
	int index=exPane.getSelectedIndex();
	inputField.setText("");
	// An unfinished search is abandoned. The saved tab, which may not be the newly selected one,
	// gets its exclusions back and nothing is added.
	if(selectionMode){
	    DefaultListModel model=(DefaultListModel)exLists[savedIdx].getModel();
	    model.removeAllElements();
	    for(int j=0;j<savedList.length;j++)
		model.addElement(savedList[j]);
	    savedIdx=-1;
	    savedList=null;
	}
	selectionMode=false;
	messageLine.setText((index==2)?enzymeMessageString:defaultMessageString);
    }
}
