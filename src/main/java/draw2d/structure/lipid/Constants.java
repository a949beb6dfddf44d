package draw2d.structure.lipid;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Introduced as a global storage class for common constant arrays.
 */
public class Constants {
	/**
	 * <i>Fatty acid common name -- ID -- description.</i>
	 * The first entry ("cancel") stands for no assignment.
	 */
	public static String fattyAcids[][] = {{"cancel", "", ""},
		// <i>12:0</i> 
		{"12:0", "DFA0012", "Dodecanoic acid"},	        
		// <i>14:0</i> 
		{"14:0", "DFA0014", "Tetradecanoic acid"},
		{"14:1", "DFA0090", "cis-9-Tetradecenoic acid"},
		// <i>16:0</i>
		{"16:0", "DFA0016", "Hexadecanoic acid"},
		{"16:1", "DFA0095", "cis-9-Hexadecenoic acid"},
		// <i>18:0</i>
		{"18:0", "DFA0018", "Octadecanoic acid"},
		{"18:1", "DFA0111", "cis-9-Octadecenoic acid"},
		{"18:2", "DFA0159", "cis-9, cis-12-Octadecadienoic acid"},
		{"18:3", "DFA0191", "cis-9, cis-12, cis-15-Octadecatrienoic acid"},									
		// <i>20:0</i>
		{"20:0", "DFA0020", "Eicosanoic acid"},
		{"20:1", "DFA0123", "cis-9-Eicosenoic acid"},
		{"20:2", "DFA0169", "11, 14-Eicosadienoic acid"},
		{"20:3", "DFA0196", "5, 8, 11-Eicosatrienoic acid"},
		{"20:3", "DFA0197", "8, 11, 14-Eicosatrienoic acid"},
		{"20:3", "DFA0198", "11, 14, 17-Eicosatrienoic acid"},
		{"20:4", "DFA0212", "4, 8, 12, 16-Eicosatetraenoic acid"},
		{"20:4", "DFA0213", "5, 8, 11, 14-Eicosatetraenoic acid"},
		{"20:4", "DFA0214", "6, 10, 14, 18-Eicosatetraenoic acid"},
		{"20:4", "DFA0215", "8, 11, 14, 17-Eicosatetraenoic acid"},
		{"20:5", "DFA0219", "4, 8, 12, 15, 18-Eicosapentaenoic acid"},
		{"20:5", "DFA0220", "5, 8, 11, 14, 17-Eicosapentaenoic acid"},
		// <i>22:0</i>
		{"22:0", "DFA0022", "Docosanoic acid"},
		{"22:1", "DFA0127", "cis-11-Docosenoic acid"},
		{"22:1", "DFA0128", "cis-13-Docosenoic acid"},
		{"22:2", "DFA0170", "5, 13-Docosadienoic acid"},
		{"22:2", "DFA0171", "13, 16-Docosadienoic acid"},
		{"22:3", "DFA0200", "7, 10, 13-Docosatrienoic acid"},
		{"22:3", "DFA0201", "8, 11, 14-Docosatriennoic acid"},
		{"22:4", "DFA0216", "4, 7, 10, 13-Docosatetraenoic acid"},				                             
		{"22:4", "DFA0217", "7, 10, 13, 16-Docosatetraenoic acid"},
		{"22:4", "DFA0218", "8, 12, 16, 19 (20)-Docosatetraenoic acid"},													
		{"22:5", "DFA0221", "4, 7, 10, 13, 16-Docosapentaenoic acid"},                                 
		{"22:5", "DFA0222", "4, 8, 12, 15, 19-Docosapentaenoic acid"},
		{"22:5", "DFA0223", "7, 10, 13, 16, 19-Docosapentaenoic acid"},  									 	
		{"22:6", "DFA0224", "cis-4, cis-7, cis-10, cis-13, cis-16, cis-19-Docosahexaenoic acid"},
		// <i>24:0</i>
		{"24:0", "DFA0024", "Tetracosanoic acid"},
		{"24:1", "DFA0131", "cis-15-Tetracosenoic acid"}	
	};
	/**
	 * This floor applies to every amount before a ratio is taken. With 200, an amount of 1000
	 * against 100 gives 1000/200 = 5.0, and 50 against nothing gives 200/200 = 1.0.
	 */
	public static int cutoffValue = 200;
	
	/**
	 * This is parallel to dataFiles; position i is the day index used as nthDay and as
	 * compareIndex.
	 */
	public static String dataLabels[] = {"P0", "P3", "P5", "P7", "P10", "P15", "P27"};
	public static String dataFiles[] = {"lipid/data/P0.txt", "lipid/data/P3.txt", "lipid/data/P5.txt", "lipid/data/P7.txt", "lipid/data/P10.txt", "lipid/data/P15.txt", "lipid/data/P27.txt"};
	public static TreeMap[] PCData = new TreeMap[dataFiles.length];
	public static TreeMap[] PEData = new TreeMap[dataFiles.length];
	public static TreeMap[] PSData = new TreeMap[dataFiles.length];
	/**
	 * readDataFile never fills PGData, so its slots stay null and queries for that class return
	 * null.
	 */
	public static TreeMap[] PGData = new TreeMap[dataFiles.length];	
	public static void readLipidData(){
		for(int i = 0; i < dataFiles.length; i++){
			readDataFile(dataFiles[i], i);
		}		
	}
	/*
		Reads tab-separated lines of at least 10 columns; lines starting with "#" or "UID" are skipped.
		The amount is stored under the key "bond fa1 fa2" in the map of the lipid class.
	*/
	public static void readDataFile(String filename, int nthDay){
		// The maps for this day are replaced before reading, so a failed read leaves them empty or
		// partly filled.
		PCData[nthDay] = new TreeMap();
		PEData[nthDay] = new TreeMap();
		PSData[nthDay] = new TreeMap();
		try{
			// Looked up on the class path first, then from the working directory.
			java.net.URL url = ClassLoader.getSystemResource(filename);
			BufferedReader br = new BufferedReader(url != null ? new InputStreamReader(url.openStream()) : new FileReader(filename));
			String line = null;
			while((line = br.readLine()) != null){
				if(line.startsWith("#")) continue;
				if(line.startsWith("UID")) continue;
				// StringTokenizer skips empty fields, so a blank column shifts every later column
				// one place to the left.
				StringTokenizer st = new StringTokenizer(line, "\t");
				if(st.countTokens() < 10) continue;
				st.nextToken();	// UID
				// A bad number throws, and the catch below then ends the read of the rest of this
				// file.
				float quant = Float.parseFloat(st.nextToken());	// Amount
				float nmol = Float.parseFloat(st.nextToken());	// NMols X 1000
				st.nextToken();		// C00157
				st.nextToken();
				String cls = st.nextToken();	// PC
				String bond = st.nextToken();	// a-acyl-b-acyl
				String fa1 = st.nextToken();
				String fa2 = st.nextToken();
				st.nextToken();
				TreeMap tm = null;
				if(cls.equals("PC")) tm = PCData[nthDay];
				else if(cls.equals("PE")) tm = PEData[nthDay];
				else if(cls.equals("PS")) tm = PSData[nthDay];
				else{
					System.out.println("Unknown class " + cls);
					// Lines of any other class go into a throwaway map and are dropped.
					tm = new TreeMap();
				}
				// A repeated key keeps only the amount from its last line.
				tm.put(bond + " " + fa1 + " " + fa2, new Float(quant));
			}
			br.close();
		}catch(Exception e){
			System.out.println("Constant:readDataFile " + e);
		}
	}
	
	static TreeMap<String, Float> getTreeMap(int nthR, TreeMap amount, int theOtherAssignment, boolean isAcyl){
		if(amount == null) return null;
		TreeMap<String, Float> cmpM = new TreeMap<String, Float>();
		Iterator I = amount.keySet().iterator();
		while(I.hasNext()){
			String key = (String)I.next();
			// The search starts at 7. For "acyl 16:0 18:1", p is 9: part A is "acyl 16:0" and part
			// B is "18:1". A key with no space at or after index 7 makes p -1, and substring
			// throws.
			int p = key.indexOf(" ", 7);
			if(theOtherAssignment != 0){
				// Filter: the other group has a specific Rchain
				String Rchain = Constants.fattyAcids[theOtherAssignment][0];
				// The acyl filter only applies when a specific other chain is asked for.
				if(isAcyl){	// acyl only
					if(!key.startsWith("acyl")) continue;
				}
				String str = (nthR == 0 ? key.substring(p+1) : key.substring(0, p));
				// The filter tests the part not returned: part B when nthR is 0, part A otherwise.
				if(!str.endsWith(Rchain)) continue;					
			}
			float f = ((Float)amount.get(key)).floatValue();
			// 0 is A, 1 is B
			String r = nthR == 0 ? key.substring(0, p) : key.substring(p+1);
			// Keys that reduce to the same part have their amounts summed.
			if(cmpM.get(r) != null) f += cmpM.get(r).floatValue();
			cmpM.put(r, new Float(f));
		}
		return cmpM;
	}
	/**
	 * Obtains the labels and the corresponding concentrations of a lipid.
	 * The current implementation allows compare a molecule in ?-acyl conformation to a second molecule in
	 * both acyls + each R is an acyl by itself.
	 * @param theOtherAssignment The other assignment in ?-acyl. if == 0, then match everything.
	 * @param isAcyl the other assignment in ?-acyl. if yes, only keys starting with "acyl" match.
	 * @param compareIndex1 Index of the data set to be queried.
	 * @param compareIndex2 If == compareIndex1, returns the data of that day only. Otherwise, the ratio.
	 */
	public static TreeMap<String, Float> obtainLipidLabels(String id, int nthR, int theOtherAssignment, boolean isAcyl, int compareIndex1, int compareIndex2){
		TreeMap[] amount = null;
		if(id.equals("C00157")) amount = PCData;
		else if(id.equals("C00344")) amount = PGData;
		else if(id.equals("C00350")) amount = PEData;
		else if(id.equals("C00626")) amount = null;	// Not yet available.
		else if(id.equals("C02737")) amount = PSData;
		// Unknown ids and C00626 give null.
		if(amount == null) return null;
		
		TreeMap<String, Float> ret = null;		
		// Both compare indices must lie within 0..dataFiles.length-1.
		TreeMap<String, Float> cmpM1 = getTreeMap(nthR, amount[compareIndex1], theOtherAssignment, isAcyl);
		if(cmpM1 == null) return null;
		if(compareIndex1 == compareIndex2) ret = cmpM1;
		else{
			TreeMap<String, Float> cmpM2 = getTreeMap(nthR, amount[compareIndex2], theOtherAssignment, isAcyl);
			if(cmpM2 == null) return null;
			ret = new TreeMap<String, Float>();
			Iterator<String> I = cmpM1.keySet().iterator();
			while(I.hasNext()){
				String l = I.next();
				// A label in both sets gives f1/f2. A label only in the first set gives f1/cutoff,
				// and one only in the second gives cutoff/f2, with every amount floored at
				// cutoffValue.
				float f1 = Math.max(cutoffValue, cmpM1.get(l));
				float f2 = cutoffValue;
				Object o = cmpM2.get(l);
				if(o != null){
					f2 = Math.max(cutoffValue, ((Float)o).floatValue());
					// Removing matched labels leaves cmpM2 holding only the labels missing from
					// the first set, which the next loop handles.
					cmpM2.remove(l);
				}
				ret.put(l, new Float(f1 / f2));
				
			}
			Iterator<String> I1 = cmpM2.keySet().iterator();
			while(I1.hasNext()){
				String l = I1.next();
				float f2 = Math.max(cutoffValue, cmpM2.get(l));
				ret.put(l, new Float(cutoffValue / f2));
			}
		}
		return ret;		
	}	
}
