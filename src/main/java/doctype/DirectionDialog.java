/*
 * Non-modal dialog that lists every atom mapping in PathDoc.mpDB with its reaction direction and
 * lets the user change directions one at a time or in bulk. init wraps each mapping in a mapItem
 * whose label joins its two compounds with = or =>. All items are kept in mapV, so the search
 * field and radio buttons filter the visible list from the full set. setDirection, fed by a chosen
 * file or a preset file, marks each mapping one-way or reversible by its EC numbers, resets the
 * document graph and rebuilds the list. The flip button changes an AtomMap directly, and Apply
 * resets the graph afterwards.
 */
package doctype;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import map.AtomMap;

import metabolic.DataRepository;

import util.FileUtils;

public class DirectionDialog extends JDialog
    implements ListSelectionListener, ActionListener{
    /**
     * menuNames and menuFiles are parallel: the preset item at index i loads the file at index i.
     */
    static final String[] menuNames={
	"Read Roche Map Direction","Read KagakuDozin Map Direction"};
    static final String[] menuFiles={ "data/biochemPath.txt", "data/kagakuDozin.txt" };
    private JList ecList=null;
    /**
     * Holds every mapping item, unfiltered. searchKey always filters from here, so successive
     * filters never stack.
     */
    private Vector<mapItem> mapV=null;
    private PathDoc currentDoc=null;
    
    /**
     * count is the item's position when init built it, and reacts is the number of ';'-separated
     * IDs for the mapping.
     */
    class mapItem{
	int count=0;
	int reacts=0;
	/**
	 * Cached display text. clear() drops it so that toString rebuilds it after the direction
	 * changes.
	 */
	String label=null;
	AtomMap map=null;

	mapItem(int a, int b, AtomMap m){
	    count=a;
	    reacts=b;
	    map=m;
	}

	public AtomMap getMap(){
	    return map;
	}

	public void clear(){
	    label=null;
	}

	/**
	 * Labels read "count: X = Y" for direction 0 and "count: X => Y" otherwise. For direction 2
	 * the compounds are swapped first, so the arrow points from yID to xID; count 5, direction 2,
	 * xID named A and yID named B gives "5: B => A".
	 */
	public String toString(){
	    if(label!=null) return label;
	    DataRepository.MolData moldata1=PathDoc.compHash.get(map.xID);
	    DataRepository.MolData moldata2=PathDoc.compHash.get(map.yID);
	    // A compound missing from compHash yields OBSOLETE. This text is not cached, so the lookup
	    // is repeated on every call.
	    if(moldata1==null||moldata2==null) return "OBSOLETE";
	    if(map.direction()==2){
		DataRepository.MolData d=moldata1;
		moldata1=moldata2;
		moldata2=d;
	    }
	    StringBuffer a=new StringBuffer();
	    a.append(count);
	    a.append(": ");
	    a.append(moldata1.firstName());
	    switch(map.direction()){
	    case 0:
		a.append(" = "); break;
	    case 1:
		a.append(" => "); break;
	    case 2:
		a.append(" => "); break;
	    default:
		break;
	    }
	    a.append(moldata2.firstName());
	    label=a.toString();
	    return label;
	}
    }

    public DirectionDialog(PathDoc doc){
	currentDoc=doc;
	// Non-modal, so the document window stays usable while the list is open.
	setModal(false);

	JMenu fileMenu=new JMenu("File");
	JMenuItem item=new JMenuItem("Open Direction File");
	item.setMnemonic(KeyEvent.VK_O);
	item.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent a){
		    JFileChooser chooser=new JFileChooser(new File("."));
		    chooser.setFileSelectionMode
			(JFileChooser.FILES_ONLY);
		    // Dismissing the chooser leaves every direction unchanged.
		    if(chooser.showOpenDialog(DirectionDialog.this)
		       !=JFileChooser.APPROVE_OPTION) return;
		    try{
			// The set read from the chosen file is applied exactly as for the preset items.
			HashSet h=FileUtils.readFields
			    (chooser.getSelectedFile().toURL(),0);
			setDirection(h);}
		    catch(MalformedURLException ex){}
		}});
	fileMenu.add(item);
	for(int i=0;i<menuNames.length;i++){
	    item=new JMenuItem(menuNames[i]);
	    item.addActionListener(this);
	    // The menu name itself is the action command, which actionPerformed compares by identity
	    // against menuNames.
	    item.setActionCommand(menuNames[i]);
	    fileMenu.add(item);
	}
	JMenu viewMenu=new JMenu("View");
	JMenuBar menubar=new JMenuBar();
	menubar.add(fileMenu);
	menubar.add(viewMenu);
	setJMenuBar(menubar);

	JScrollPane s1=new JScrollPane();
	s1.setPreferredSize(new Dimension(300,300));
	JTextField textField=new JTextField(10);
	textField.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    JTextField tf=(JTextField)e.getSource();
		    searchKey(tf.getText());
		}});

	JButton flipButton=new JButton("Change Direction");
	flipButton.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    int index=ecList.getSelectedIndex();
		    // Nothing happens without a selection.
		    if(index<0) return;
		    DefaultListModel model
			=(DefaultListModel)ecList.getModel();
		    mapItem mI=(mapItem)(model.getElementAt(index));
		    AtomMap map=mI.getMap();
		    // Cycles the direction 0 to 1, 1 to 2 and 2 to 0; any other value also goes to 0.
		    if(map.direction()==0)
			map.setDir((short)1);
		    else if(map.direction()==1)
			map.setDir((short)2);
		    else
			map.setDir((short)0);
		    // The cached label is dropped and the item is set back into the model, so the row
		    // repaints with its new text and colour.
		    mI.clear();
		    model.setElementAt(mI,index);
		}});
	JPanel searchPanel=new JPanel(false);
	searchPanel.setLayout(new BoxLayout(searchPanel,BoxLayout.X_AXIS));
	searchPanel.add(new JLabel("Search:  "));
	searchPanel.add(textField);
	searchPanel.add(flipButton);

	JPanel panel=new JPanel(false);
	JRadioButton button1=new JRadioButton("Show All",true);
	JRadioButton button2=new JRadioButton("Reversible only",false);
	JRadioButton button3=new JRadioButton("One-way only",false);
	ButtonGroup radioGroup=new ButtonGroup();
	radioGroup.add(button1);
	radioGroup.add(button2);
	radioGroup.add(button3);
	panel.add(button1);
	panel.add(button2);
	panel.add(button3);

	// Show All passes an empty key. One-way only passes "=>", which only one-way labels contain,
	// and Reversible only passes the same key with a leading '!'.
	button1.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    searchKey("");
		}});
	button2.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    searchKey("!=>");
		}});
	button3.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    searchKey("=>");
		}});

	JPanel tmpP=new JPanel(false);
	tmpP.setLayout(new BoxLayout(tmpP,BoxLayout.Y_AXIS));
	tmpP.add(panel);
	tmpP.add(searchPanel);

	JButton applyButton=new JButton("Apply");
	applyButton.setMnemonic(KeyEvent.VK_A);
	applyButton.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent ae){
		    // Directions are read when the graph is built, so it is reset as setDirection does.
		    currentDoc.resetGraph(-1);
		    setVisible(false);}});
	JButton closeButton=new JButton("Cancel");
	closeButton.setMnemonic(KeyEvent.VK_C);
	// Cancel only hides the dialog. Flips already written into AtomMap objects stay in place, but
	// the graph is not reset for them.
	closeButton.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent ae){
		    setVisible(false);}});

	JPanel buttonPanel=new JPanel(false);
	buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.X_AXIS));
	buttonPanel.add(Box.createHorizontalGlue());
	buttonPanel.add(applyButton);
	buttonPanel.add(Box.createRigidArea(new Dimension(10,0)));
	buttonPanel.add(closeButton);

	DefaultListModel model=new DefaultListModel();
	ecList=new JList(model);
	ecList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	ecList.addListSelectionListener(this);
	ecList.setCellRenderer(new cellRenderer());
	s1.setViewportView(ecList);

	Container c=getContentPane();
	JPanel panel2=new JPanel(false);
	panel2.setLayout(new BorderLayout());
	panel2.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
	panel2.add(tmpP,BorderLayout.NORTH);
	panel2.add(s1,BorderLayout.CENTER);
	panel2.add(buttonPanel,BorderLayout.SOUTH);
	c.add(panel2);
	// The list is filled from mpDB once at construction; setDirection fills it again.
	init();
	pack();
    }

    public void actionPerformed(ActionEvent e){
	String cmd=e.getActionCommand();
	try{
	    for(int i=0;i<menuNames.length;i++){
		// Identity comparison works because the command string is the same menuNames element that
		// the constructor set on the item.
		if(cmd==menuNames[i]){
		    setDirection(FileUtils.readFields(AbstractDoc.getURL(menuFiles[i]),0));
		    return;
		}
	    }
	}
	catch(MalformedURLException ex){}
    }

    private void searchKey(String text){
	Vector mustBeList=new Vector();
	Vector mustNotBeList=new Vector();
	// AbstractDoc.getKeys splits the lowercased text into substrings that every shown label must
	// contain and substrings that none may contain.
	AbstractDoc.getKeys(text.toLowerCase(),mustBeList,mustNotBeList);
	DefaultListModel model=(DefaultListModel)ecList.getModel();
	model.clear();
	// Matching runs against the lowercased label; for example, key "=>" keeps "5: a => b" and
	// drops "6: a = b".
	for(int c=0;c<mapV.size();c++){
	    int f=0;
	    mapItem mM=mapV.get(c);
	    String label=mM.toString().toLowerCase();
	    for(int g=0;g<mustBeList.size();g++){
		if(label.indexOf((String)mustBeList.get(g))<0){
		    f=1; break;
		}
	    }
	    for(int h=0;h<mustNotBeList.size();h++){
		if(label.indexOf((String)mustNotBeList.get(h))>=0){
		    f=1; break;
		}
	    }
	    if(f==0)
		model.addElement(mM);
	}
    }

    private void init(){
	int ind=0;
	DefaultListModel model=(DefaultListModel)ecList.getModel();
	model.clear();
	mapItem mI;
	mapV=new Vector<mapItem>();
	// count is the item's position in this pass over the mpDB keys.
	for(Object obj:PathDoc.mpDB.keySet()){
	    String id=PathDoc.mpDB.getIDs((String)obj);
	    StringTokenizer st=new StringTokenizer(id,";");
	    AtomMap map=PathDoc.mpDB.get(obj);
	    mI=new mapItem(ind++, st.countTokens(), map);
	    model.addElement(mI);
	    mapV.add(mI);
	}
    }

    private void setDirection(HashSet<String> set){
	boolean pr;
	for(Object obj:PathDoc.mpDB.keySet()){
	    String key=(String)obj;
	    String ids=PathDoc.mpDB.getIDs(key);
	    pr=true;
	    StringTokenizer st=new StringTokenizer(ids,";");
	    while(st.hasMoreTokens()){
		String id=st.nextToken().trim();
		// Each ID must contain ':'. Only the part before it, without its "EC " prefix, is checked
		// against the set.
		String ec=id.substring(0,id.indexOf(':'));
		if(ec.startsWith("EC ")) ec=ec.substring(3);
		if(!set.contains(ec)){
		    pr=false;
		    break;
		}
	    }
	    PathDoc.mpDB.get(key).setDir
		((pr==true)?(short)1:(short)0);
	}
	// The graph is reset and the list rebuilt, so the new mapItems start with fresh labels.
	currentDoc.resetGraph(-1);
	init();
    }

    public void valueChanged(ListSelectionEvent e){
	if(e.getValueIsAdjusting()) return;
	int index=ecList.getSelectedIndex();
	DefaultListModel model=(DefaultListModel)ecList.getModel();
	// When searchKey clears the model, the selection can be left empty, which gives -1 here.
	if(index>=model.getSize()||index<0) return;
	AtomMap a=((mapItem)model.getElementAt(index)).getMap();
	String ecNumbers=PathDoc.mpDB.getIDs(a.label());
	LinkedList ll=new LinkedList();
	ll.addLast(a);
	DataRepository.EnzData d=new DataRepository.EnzData(0L,"","This mapping appears in",ecNumbers,
			    (short)-1,(short)-1);
	ecList.grabFocus();
    }
    
    /**
     * Selected rows use the list's selection colour. Otherwise, labels containing "=>" (the
     * one-way mappings) are pink and the rest are white.
     */
    class cellRenderer extends JLabel implements ListCellRenderer{
	private final Color pinkColor=new Color(0xff,0xcc,0xcc);
	private final Color whiteColor=new Color(0xff,0xff,0xff);
	private final Color blueColor=new Color(0xcc,0xcc,0xff);
	
	public cellRenderer(){}

	public Component getListCellRendererComponent
	    (JList list, Object value, int index, boolean isSelected,
	     boolean cellHasFocus){
	    String description=value.toString();
	    setText(description);
	    if(isSelected)
		setBackground(list.getSelectionBackground());
	    else if(description.indexOf("=>")>=0)
		setBackground(pinkColor);
	    else setBackground(whiteColor);
	    setEnabled(list.isEnabled());
	    // A JLabel paints its background colour only when it is opaque.
	    setOpaque(true);
	    return this;
	}
    }
}
