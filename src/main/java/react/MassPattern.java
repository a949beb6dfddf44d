package react;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import util.MolMass;

/**
 * a container and function class to show modification of given mass
 */
public class MassPattern { 

	// map of (Double, String) pairs for modification and message 
	public static TreeMap<Double, String> massMap = null;

	// dialog to show the mass list 
	private static patternPanel dialog = null; 

	/**
	 * static initialization method: read the pattern from resource 
	 */
	public static void init(URL url) { 
		// Each call starts a fresh map; on an IOException the entries read so far are kept.
		massMap = new TreeMap<Double, String>(); 

		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream())); 
			String line = null; 
			while ( (line=br.readLine()) != null ) { 
				if (line.trim().startsWith("//")) continue; 
				// Lines read "message;added formula;removed formula". StringTokenizer skips empty
				// fields, so an empty formula must be written as blanks, as in "msg; ;CO2"; fewer
				// than three tokens throws NoSuchElementException.
				StringTokenizer st = new StringTokenizer(line, ";"); 
				if (!st.hasMoreTokens()) continue; 
				String msg = st.nextToken(); 
				String toAdd = st.nextToken().trim(); 
				String toRemove = st.nextToken().trim(); 

				double massAdd = toAdd.equals("") ? 0.0 : MolMass.molecularMass(toAdd);	
				double massRemove = toRemove.equals("") ? 0.0 : MolMass.molecularMass(toRemove);	
				// The key is the net mass change and may be negative; a repeated net mass replaces
				// the earlier message.
				massMap.put(new Double(massAdd - massRemove), msg); 
			}
			br.close(); 
		} catch(IOException ioe) {
			System.err.println("IO error:" + ioe); 
		} 
	} 

	/**
	 * return description of the mass pattern (null if Double is not listed) 
	 */
	public static String getDescription(Double d) { 
		// This needs an exact Double match, so the key should come from this map, as
		// getModification returns.
		return massMap.get(d); 
	}

	/**
	 * return the first known modification (in ascending order) for which the absolute value of
	 * mass plus modification lies between lLim and uLim, or null if none matches
	 */
	public static Double getModification(double mass, double lLim, double uLim) {

		// Keys run in ascending order, so the most negative match wins. Both limits are inclusive:
		// mass -100.0 with modification 99.95 gives diff 0.05, matching lLim 0.0 and uLim 0.1.
		Iterator<Double> iterator = massMap.keySet().iterator();  
                Double modification; 
		double diff; 
                while (iterator.hasNext()) {
			modification = iterator.next(); 
		    	diff = Math.abs(mass + modification.doubleValue()); 
		    	if (lLim <= diff && uLim >= diff) return modification;
		}
		return null; 
	}
	
	/** 
	 * show the dialog listing the mass patterns (created on first use) 
	 */
	public void showPanel() {
		// The dialog is static and built once, so a later init does not refresh its list.
		if (dialog == null) {
			dialog = new patternPanel(); 
		}
		dialog.setVisible(true); 
	} 

	/**
         * internal class: panel showing the pattern 
	 */
	static class patternPanel extends JDialog { 
		public patternPanel() { 
			setTitle("Mass Modification Patterns"); 

			JPanel mass = new JPanel(false); 
			mass.setLayout(new GridLayout(0,1)); 
			JPanel msg = new JPanel(false); 
			msg.setLayout(new GridLayout(0,1)); 
			JPanel panel = new JPanel(false); 
			panel.add(mass); panel.add(msg); 
                       
			JScrollPane scrollPane = new JScrollPane(); 
			scrollPane.setPreferredSize(new Dimension(300, 200)); 
			scrollPane.getViewport().setView(panel); 

			// Both columns follow the same key order, so row k of each describes one modification.
			Iterator<Double> iterator = MassPattern.massMap.keySet().iterator(); 
			while (iterator.hasNext()) {
				Double key = iterator.next(); 
				String description = MassPattern.massMap.get(key); 
				mass.add(new JLabel(key.toString())); 
				msg.add(new JLabel(description)); 
			} 

			JPanel content = new JPanel(false);
		  	content.setLayout(new BorderLayout()); 
		  	content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10)); 
			content.add(scrollPane, BorderLayout.CENTER); 

			JPanel buttonPane = new JPanel(); 
			buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS)); 
			JButton dismiss = new JButton("Dismiss"); 
			dismiss.addActionListener(new ActionListener() { 
					public void actionPerformed(ActionEvent event) { 
						// Hiding rather than disposing keeps the dialog for the next showPanel.
						patternPanel.this.setVisible(false); 
					}});
			buttonPane.add(Box.createHorizontalGlue()); 
			buttonPane.add(dismiss); 
			content.add(buttonPane, BorderLayout.SOUTH); 

			getContentPane().add(content);

			this.pack(); 
		} 
	} 
}
