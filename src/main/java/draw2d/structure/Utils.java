/*
 * Walks every .mol file in a directory and either normalizes each molecule (hydrogen removal,
 * consistency check, rotation, rescaling), writing back only changed files, or prints which sugar
 * each flavonoid core atom is tied to. The shared SUGAR, FLAVONO and STEROID detectors keep their
 * results between calls, so their cores and types fields must be read straight after the matching
 * findCores or getCores call. Every path first takes the ring list from one ConnectionTable and
 * then builds a second table for the detectors.
 */
package draw2d.structure;

import draw2d.ConnectionTable;
import draw2d.Cycle;
import draw2d.Cycles;
import draw2d.MOLformat;
import draw2d.Reactant;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Vector;

import util.FileUtils;

@SuppressWarnings("unchecked")
public class Utils {	
	/**
	 * One detector instance each is reused for every molecule; each core search overwrites the
	 * results left by the previous one.
	 */
	static final Sugar SUGAR = new Sugar();
	static final Flavonoid FLAVONO = new Flavonoid();
	static final Steroid STEROID = new Steroid();	
	
	
	/**
	 * This function checks the content of a molecule in MOLformat
	 * @param molF MOLformat of a molecule.
	 * @return Returns true if the MOL file has been modified.
	 */
	public static boolean checkMOLformat(MOLformat molF, String name, boolean removeHydrogens, boolean rotate, boolean scale){
		boolean modified = false;
		Reactant R = new Reactant(name, molF);
		R.assignChirality();
		if(removeHydrogens){
			molF.unfoldChemicalGroup(null);
			// Plain assignment is fine here because nothing has set the flag yet; later steps OR
			// into it.
			modified = molF.removeHydrogens();
			if(modified) System.out.println(name + "\t" + "Hydrogen removed.");
			molF.foldAllChemicalGroups();
		}
		modified |= Backbone.checkFileConsistency(name, molF);
		if(rotate){
			// Rotation and scaling always count as a change, so the file is rewritten even if no
			// coordinate moved.
			modified = true;
			rotateMOLformat(name, molF);
		}
		if(scale){
			modified = true;
			Backbone.rescale(molF, 2);
		}
		return modified;
	}
	public static void checkMOLformats(String dir, boolean removeHydrogens, boolean rotate, boolean scale){	
		Vector files = FileUtils.getFilenames(dir, ".mol");
		System.out.println("Total " + files.size() + " molecules.");
		for(int i = 0; i < files.size(); i++){
			try{
				MOLformat molF = new MOLformat();
				BufferedReader br = new BufferedReader(new FileReader((File)files.get(i)));
				molF.read(br);
				br.close();
				String name = ((File)files.get(i)).getName();
System.out.println("Checking " + name);
				boolean modified = checkMOLformat(molF, name, removeHydrogens, rotate, scale);
				if(modified){
					// The original .mol file is overwritten in place with the updated content.
					BufferedWriter bw = new BufferedWriter(new FileWriter((File)files.get(i)));
					bw.write(molF.toString());
					bw.close();
				}				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public static void rotateMOLformat(String name, MOLformat molF){
		ConnectionTable ct = new ConnectionTable(molF, false);
		Cycles L = ct.trimToReducedCycles();
		// Exclude 3-membered cycles
		for(int i = 0; i < L.size(); i++){
			Cycle c = L.get(i);
			if(c.size() == 3){
				L.remove(c);
				i--;
			}
		}
		// A second table is built after the ring search, so the detectors get one that
		// trimToReducedCycles did not work on.
		ct = new ConnectionTable(molF, false);
		SUGAR.findCores(molF, L, ct);
		SUGAR.rotate(molF);
		
		// The flavonoid type is derived from the name prefix.
		int type = 0;
		if(name != null){
			// For example, "FLI0001.mol" gives type 2, and any other prefix leaves 0.
			if(name.startsWith("FLN")) type = 1;
			if(name.startsWith("FLI")) type = 2;
		}
		FLAVONO.getCores(molF, L, ct, type);	// type is needed.
		FLAVONO.rotate(molF);
		
		STEROID.findCores(molF, L, ct);
		STEROID.rotate(molF);
		return;
	}
	public static void colorMOLformat(String name, MOLformat molF, Color[] nodeColor){
		// Unlike rotateMOLformat, 3-membered rings stay in L here, and the flavonoid search gets
		// no name-based type.
		ConnectionTable Ct = new ConnectionTable(molF, false);
		Cycles L = Ct.trimToReducedCycles();
		Ct = new ConnectionTable(molF, false);
		
		STEROID.findCores(molF, L, Ct);
		STEROID.setColor(nodeColor, Ct);
		SUGAR.findCores(molF, L, Ct);
		SUGAR.setColor(nodeColor, Ct);
		FLAVONO.findCores(molF, L, Ct);
		FLAVONO.setColor(nodeColor, Ct);
		return;
	}
	public static void createGlycosidationChart(MOLformat molF, String name){
		ConnectionTable ct = new ConnectionTable(molF, false);
		Cycles L = ct.trimToReducedCycles();
		// Exclude 3-membered cycles
		for(int i = 0; i < L.size(); i++){
			Cycle c = L.get(i);
			if(c.size() == 3){
				L.remove(c);
				i--;
			}
		}
		ct = new ConnectionTable(molF, false);
		int type = 0;
		if(name != null){
			if(name.startsWith("FLN")) type = 1;
			if(name.startsWith("FLI")) type = 2;
		}
		
		// Indexed by atom number; a null entry means no sugar has been tied to that atom.
		Sugar.SugarDescrip[] sugarInfo = new Sugar.SugarDescrip[molF.numberOfNodes];
		SUGAR.findCores(molF, L, ct);
		Vector cores = SUGAR.cores;
		Vector<Sugar.SugarDescrip> desc = SUGAR.types;
		for(int i = 0; i < cores.size(); i++){
			int[] core = (int[])cores.get(i);
			Sugar.SugarDescrip stype = desc.get(i);
			for(int j = 0; j < core.length; j++){
				if(core[j] == -1) continue;	// Cycle separator.
				sugarInfo[core[j]] = stype;
				int[] adj = ct.getAdjs(core[j]);
				for(int k = 0; k < adj.length; k++){
					// Oxygen neighbours of sugar ring atoms get the same descriptor, so a linking
					// oxygen outside the ring can pass it on to a flavonoid atom.
					if(ct.getAtom(adj[k]).equals("O")) sugarInfo[adj[k]] = stype;
				}
			}
		}
		FLAVONO.getCores(molF, L, ct, type);	// type is needed.
		cores = FLAVONO.cores;
		for(int i = 0; i < cores.size(); i++){
			int[] core = (int[])cores.get(i);
			for(int j = 0; j < core.length; j++){
				if(core[j] == -1) continue;	// Cycle separator.
				int[] adj = ct.getAdjs(core[j]);
				for(int k = 0; k < adj.length; k++){
					// Neighbours next to this atom in the core array are skipped. For core
					// [a,b,c], atom b ignores a and c, so only atoms outside the core can pass on
					// a sugar. If several can, the last one wins.
					if((j > 0 && adj[k] == core[j-1]) || (j < core.length-1 && adj[k] == core[j+1])) continue;
					if(sugarInfo[adj[k]] != null) sugarInfo[core[j]] = sugarInfo[adj[k]];
				}
			}
		}
		for(int i = 0; i < cores.size(); i++){
			int[] core = (int[])cores.get(i);
			for(int j = 0; j < core.length; j++){
				// Each cycle separator prints a blank line. Otherwise the position in the core and
				// its descriptor are printed, and atoms with no sugar print "null".
				if(core[j] == -1) System.out.println();
				else
				System.out.println(j + "\t" + sugarInfo[core[j]]);				
			}
		}
	}
	public static void createGlycosidationChart(String dir){	
		Vector files = FileUtils.getFilenames(dir, ".mol");
		System.out.println("Total " + files.size() + " molecules.");
		for(int i = 0; i < files.size(); i++){
			try{
				MOLformat molF = new MOLformat();
				BufferedReader br = new BufferedReader(new FileReader((File)files.get(i)));
				molF.read(br);
				br.close();
				String name = ((File)files.get(i)).getName();
				Reactant R = new Reactant(name, molF);
				R.assignChirality();
				createGlycosidationChart(molF, name);	
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * This routine tests whether a molecule contains the special groups asssigned to a node. 
	 * @param molF MOLformat of a molecule.
	 * @return Always 0.
	 */
	public static int checkMoieties(MOLformat molF){
		// First step, trim all terminal nodes in order to get the skeleton of the molecule.
		ConnectionTable trimCt = new ConnectionTable(molF, false);
		Cycles L = trimCt.trimToReducedCycles();
		ConnectionTable ct = new ConnectionTable(molF, false);
		
		return 0;
	}
	public static void main(String args[]){
		int ptr = 0;
		boolean removeHydrogen = false;
		boolean rotate = false, scale = false;
		// Stopping one short of the end keeps the last argument for the directory. For "-h -r
		// dir", both flags are set and ptr ends at 2.
		while(ptr < args.length-1){
			if(!args[ptr].startsWith("-")) break;
			// Options that are not exactly two characters long are skipped, and unknown letters
			// fall through the switch.
			if(args[ptr++].length() != 2) continue;
			switch(Character.toUpperCase(args[ptr-1].charAt(1))){
			case 'H': 
				removeHydrogen = true;
				break;
			case 'R':
				rotate = true;
				break;
			case 'S':
				scale = true;
			}
		}
		// Any flag selects normalization; with none, the glycosidation chart is printed instead.
		if(removeHydrogen || rotate || scale) checkMOLformats(args[ptr], removeHydrogen, rotate, scale);
		else createGlycosidationChart(args[ptr]);
	}
}
