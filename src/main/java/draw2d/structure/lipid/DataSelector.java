package draw2d.structure.lipid;

import canvas.DrawPane;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import metabolic.CompoundAmountMenu;
import metabolic.MolFigure;

/**
 * This class asks the user to select which data set, or pair of data sets, to color a metabolite with.
 */
public class DataSelector extends JDialog implements ActionListener {
	final int WIDTH = 600;
	final int HEIGHT = 180;
	/**
	 * The radio buttons, from 0, 1, ..., n-1, then 0:1, 0:2, .. 0:n-1, 1:2, ..., 1:n-1, ...
	 */
	JRadioButton[] buttons;
	/**
	 * Need to refresh the diagrams.
	 */
	DrawPane draw = null;
	/**
	 * 
	 * @param d Pane to refresh.
	 * @param frame Owner frame.
	 */
	public DataSelector(DrawPane d, JFrame frame){
		super(frame);
		draw = d;
		int length = Constants.dataFiles.length;
		String labels[] = Constants.dataLabels;
		// There are length single-day buttons plus length*(length-1)/2 pairs; with 7 data sets
		// that is 7 + 21 = 28.
		buttons = new JRadioButton[length * (length+1) / 2];
		ButtonGroup bg = new ButtonGroup();
		int c = 0;
		// The first row: assigned to .. By itself
		for(int i = 0; i < length; i++){
			buttons[c] = new JRadioButton(labels[i]);
			buttons[c].setActionCommand(Integer.toString(i));
			buttons[c].addActionListener(this);
			bg.add(buttons[c]);
			c++;
		}
		// setSelected fires no ActionEvent, so the compare indices are only set once a button is
		// clicked.
		buttons[0].setSelected(true);
		// The second row: Compared to
		for(int i = 0; i < length; i++){
			for(int j = i+1; j < length; j++){
				buttons[c] = new JRadioButton("vs " + labels[j]);
				// The command is "i:j" with i < j, and actionPerformed splits it at the colon.
				buttons[c].setActionCommand(i + ":" + j);
				buttons[c].addActionListener(this);		
				bg.add(buttons[c]);
				c++;
			}
		}
		// Putting them together.
		int v = 0;
		// Pair buttons start after the single ones and are taken in creation order, so row i shows
		// its single button, then blanks for j < i, then the pairs i:j for j > i.
		int r = length;
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(length, length));
		for(int i = 0; i < length; i++){
			panel.add(buttons[v++]);
			for(int j = 0; j < length; j++){
				if(i == j) continue;
				if(i < j)
					panel.add(buttons[r++]);
				else panel.add(new JLabel(" "));
			}
		}
		this.getContentPane().add(panel);
		panel.setBorder(BorderFactory.createRaisedBevelBorder());
		setTitle("Data Selector");
		getContentPane().add(panel);
		setSize(WIDTH, HEIGHT);
		setLocation(350, 500);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);		
		setVisible(true);
	}
	public void actionPerformed(ActionEvent ae){
		String s = ae.getActionCommand();
		int p = s.indexOf(":");
		// A pair command always has at least one digit before its colon, so p > 0 marks a pair.
		if(p > 0){
			CompoundAmountMenu.compareIndex1 = Integer.parseInt(s.substring(0, p));
			CompoundAmountMenu.compareIndex2 = Integer.parseInt(s.substring(p+1));
		}else
			CompoundAmountMenu.compareIndex1 = CompoundAmountMenu.compareIndex2 = Integer.parseInt(s);
		// Update metabolites
		List L = draw.getMetabolites();
		Iterator I = L.iterator();
		while(I.hasNext()){
			// Resetting chemical groups
			MolFigure mf = (MolFigure)I.next();
			// The groups are rebuilt after the indices change and before the repaint.
			mf.instantiateChemicalGroups();
		}
		// Repaint
		draw.repaint();
	}
}
