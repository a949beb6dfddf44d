/*
 * Batch tools for MOL structure files. The static maps are filled before use: kegg2cas by main
 * through ParseKegg, and molNames by prepareMolNames, which must run before apply because apply
 * skips every file whose entry has no name. apply reads each file and passes it through clean,
 * which strips hydrogens, moves M  CHG charges into the atom block, expands alias atoms and
 * rebuilds the trailer and comment lines. apply then reports SMILES duplicates and writes the
 * result under tmp/. main instead copies KEGG-numbered files to CAS-numbered names with fresh
 * comment fields, and checkMolToSmiles tests that SMILES round trips are stable.
 */
package searchPane;

import draw2d.MOLformat;
import draw2d.Reactant;
import draw2d.SmilesFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import kegg.ParseKegg;

import util.MolMass;

public class Maintenance {
  /**
   * Looked up with KEGG IDs, CAS IDs and the values they map to; main replaces the whole map with
   * the result of ParseKegg.
   */
  static HashMap<String, String> kegg2cas = new HashMap<String, String>();
  /**
   * Maps entry ID to compound name; filled only by prepareMolNames, and apply uses it both to name
   * structures and to choose which files to process.
   */
  static HashMap<String, String> molNames = new HashMap<String, String>();
  /**
   * Ten spaces of padding for formString, so it can add at most ten characters.
   */
  private final static String space = "          ";
  
	/**
	 * Picks the ID kind from the file name: a leading C means a KEGG ID, a hyphen after the first
	 * character means a CAS ID, and anything else is taken as the name. The other two fields come
	 * from chained lookups in kegg2cas. The three values are written tab-separated into the
	 * comment lines, where a missing one appears as the text null. The returned CAS ID can be
	 * null.
	 */
	public static String updateMOLfileComments(String filename, MOLformat molF) {
    if(filename.endsWith(".mol")) filename = filename.substring(0, filename.length()-4);
    
		String KEGG_ID = null, CAS_ID = null, NAME = null;
    if(filename.startsWith("C")) {
      KEGG_ID=filename; NAME=kegg2cas.get(KEGG_ID); CAS_ID=kegg2cas.get(NAME);
    } else if(filename.indexOf("-")>0) {
      CAS_ID=filename; KEGG_ID=kegg2cas.get(CAS_ID); NAME=kegg2cas.get(KEGG_ID);
    } else {
      NAME = filename;
    }
    
    String[] field = new String[] {"CAS_ID", "KEGG_ID", "NAME"};
    molF.generateCommentLines(field, CAS_ID + "\t" + KEGG_ID + "\t" + NAME);
		return CAS_ID;
	}

  /**
   * Reads the gzipped compound file line by line. An ENTRY line sets the current ID from column 6
   * on, and each NAME line maps that ID to the text from column 5 on, so a later NAME line for the
   * same entry replaces an earlier one. A failure is printed and keeps the names read so far.
   */
  public static void prepareMolNames() {
    try {
      BufferedReader br = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream("data/compound.arm.gz"))));
      String line=null, name="", id="";
      while(( (line = br.readLine()) != null) ) {
        if(line.startsWith("ENTRY")) {
          id=line.substring(6).trim(); continue;
        }
        if(line.startsWith("NAME")) {
          name=line.substring(5).trim(); molNames.put(id, name); continue;
        }
      }
    } catch(Exception e) {
      System.out.println(e);
    }
    
  }
  
  /**
   * Converts each named MOL file to SMILES, rebuilds a MOL structure from that SMILES and converts
   * it again, then prints the file and both strings when they differ. A leading -a is skipped. A
   * failing file is printed and the loop goes on to the next one.
   */
  public void checkMolToSmiles(String[] args) {
    int i=0;
    boolean EXACT_MASS = true;
    if(args.length>0 && args[i].equals("-a")) {
      EXACT_MASS = false; i++;
    }
    
    for(; i<args.length; i++) {
      try {
        File file = new File(args[i]);
        BufferedReader br = new BufferedReader(new FileReader(file));
        MOLformat mf = new MOLformat(); mf.read(br);
        Reactant rt = new Reactant("user defined", mf);
        String smiles = rt.toSmiles(true);
        SmilesFormat sf = new SmilesFormat(smiles);
        mf = sf.toMOLformat();
        rt = new Reactant("u defined", mf);
        String smiles2 = rt.toSmiles(true);
        if(!smiles.equals(smiles2)) {
          System.out.println(file);
          System.out.println(smiles);
          System.out.println(smiles2);
          System.out.println();
        }
      } catch(Exception e) {
        System.out.println(e);
      } 
    }
    
    System.out.println("fin"); 
  }
  
  /**
   * Right-aligns i in a field of len characters by prepending spaces, and returns a longer number
   * unchanged; formString(7, 3) gives two spaces then 7, the fixed-width columns the M  RGP line
   * needs.
   */
  private static String formString(int i, int len) {
      String num = new Integer(i).toString();
    if(num.length()<len) num = space.substring(0, len-num.length()) + num;
    return num;
  }
  
  /**
   * Normalizes a freshly read molecule in place; entry and name only label the printed messages
   * and the comment lines. The trailer text it parses is replaced by the rebuilt one, so it must
   * not run twice on the same object.
   */
  public void clean(String entry, String name, MOLformat molF) {
    // Columns 5 and 6 of each bond row are zeroed; the bond copies below carry only the first four
    // columns.
    for(int i=0; i<molF.numberOfEdges; i++) {
      for(int j=5; j<7; j++) {
        molF.bondBlock[i][j]=0;
      }
    }
    
    // Mass difference and hydrogen count are zeroed for all atoms, which is why the hydrogen
    // removal below need not move these two arrays.
    for(int i=0; i<molF.numberOfNodes; i++) {
      molF.massDiff1[i]=0;
      molF.hydrogen4[i]=0;      
    }
    
    // the atom number in the file of the atom now in each slot, for the M  CHG and alias lines
    LinkedList<Integer> fileNumber = new LinkedList<Integer>();
    for(int i=1; i<=molF.numberOfNodes; i++) fileNumber.add(i);
    // Each hydrogen is removed by moving the last atom into its slot. With 5 atoms and an H at
    // index 2, fileNumber goes from [1,2,3,4,5] to [1,2,5,4], and bonds that named atom 5 now name
    // atom 3.
    for(int i=0; i<molF.numberOfNodes; i++) {
      if(molF.atomSymbol[i].equals("H")) {
        int last = molF.numberOfNodes-1;
        fileNumber.set(i, fileNumber.get(last)); fileNumber.remove(last);
        if(i!=last) {
          molF.tx[i]=molF.tx[last]; 
          molF.ty[i]=molF.ty[last];
          molF.tz[i]=molF.tz[last];
          molF.atomSymbol[i]= molF.atomSymbol[last];
          molF.charge2[i]= molF.charge2[last];
          molF.stereoParity3[i]= molF.stereoParity3[last];
        }
        
        // Bonds touching the hydrogen are overwritten by the last bond row and the count shrinks;
        // 1-based atom numbers are compared with the 0-based slot.
        for(int j=0; j<molF.numberOfEdges; j++) {
          if(molF.bondBlock[j][0]-1==i || molF.bondBlock[j][1]-1==i) {
            last = molF.numberOfEdges-1;
            for(int k=0; k<4; k++) molF.bondBlock[j][k]=molF.bondBlock[last][k];
            molF.numberOfEdges--;
          }
        }
        
        // The moved atom's old 1-based number equals numberOfNodes before the decrement below.
        for(int j=0; j<molF.numberOfEdges; j++) {
          if(molF.bondBlock[j][0]==molF.numberOfNodes) molF.bondBlock[j][0] = (short)(i+1);
          if(molF.bondBlock[j][1]==molF.numberOfNodes) molF.bondBlock[j][1] = (short)(i+1);
        }
        molF.numberOfNodes--; i--; // slot i now holds the moved last atom
      }
    }
    
    // A non-carbon atom with a parity set and four bonds left after hydrogen removal has its
    // parity swapped between 1 and 2; other parity values are kept.
    for(int i=0; i<molF.numberOfNodes; i++) {
      if(!molF.atomSymbol[i].equals("C")) {
        if(molF.stereoParity3[i]==0) continue;
        int degree=0;
        for(int j=0; j<molF.numberOfEdges; j++) {
          if(molF.bondBlock[j][0]-1==(short)i || molF.bondBlock[j][1]-1==(short)i) degree++;
        }
        if(degree==4) {
          System.out.println(name+"("+entry+")"+": flip stereo parity at "+i);
          if(molF.stereoParity3[i]==1) molF.stereoParity3[i]=2;
          else if(molF.stereoParity3[i]==2) molF.stereoParity3[i]=1;
        }
      }

      // An oxygen charge that reaches this check is cleared and logged.
      if(molF.atomSymbol[i].equals("O")) {
        if(molF.charge2[i]!=0) {
          System.out.println(name+"("+entry+")"+": delete oxygen charge "+molF.charge2[i]);
          molF.charge2[i]=0;
        }
      }
    }

    Reactant R = new Reactant(entry, molF);
    // The chiral flag follows whether Reactant finds chirality in the cleaned structure.
    molF.chiralFlag = (R.assignChirality()? (short)1 : (short)0);

		//
		// Parsing the trailers
		//
    String newtrailers = new String();
		// Trailer lines up to M  END are copied, except M  CHG and alias lines, which are consumed
		// and applied to the atom data.
		StringTokenizer st = new StringTokenizer(molF.trailers, "\n");

		l2:
		while(st.hasMoreTokens()) {
			String line=st.nextToken();

			if(line.startsWith("M  CHG")) {
				StringTokenizer s = new StringTokenizer(line);
				s.nextToken(); s.nextToken(); s.nextToken(); // "M", "CHG", entry count
				while(s.hasMoreTokens()) {
					// Maps the file's atom number back to its current slot; a removed hydrogen
					// gives 0 here and -1 after the decrement, so its charge is reported and
					// skipped.
					int pos = fileNumber.indexOf(Integer.valueOf(s.nextToken()))+1; // 0 for a removed H
					int chg = Integer.valueOf(s.nextToken()).intValue();
					if(--pos<0) {
            System.out.println(name+"("+entry+")"+": Invalid charge position "+pos); continue;
          }

          // Converts the signed charge to the atom-block charge code, so +1 becomes 3 and -1
          // becomes 5.
          switch(chg) {
          case 3: molF.charge2[pos]=1; break;
          case 2: molF.charge2[pos]=2; break;
          case 1: molF.charge2[pos]=3; break;
          case 0: molF.charge2[pos]=0; break;
          case -1: molF.charge2[pos]=5; break;
          case -2: molF.charge2[pos]=6; break;
          case -3: molF.charge2[pos]=7; break;
          default: System.out.println(name+"("+entry+")"+": unknown charge "+chg);
          }
				}
				continue l2;
			}

			if(line.startsWith("A    ")) {
				// Unlike in the charge case, position stays 1-based, matching the bond rows.
				int position = fileNumber.indexOf(Integer.valueOf(line.substring(4).trim()))+1;
				int edgeNum=-1;
        int numberOfNodes=molF.numberOfNodes, numberOfEdges=molF.numberOfEdges;
				// The alias text is on the following line and is consumed even when it is
				// rejected.
				line = st.nextToken();
        if(!line.equals("CH=CH") && !line.equals("CH=C") && !line.equals("C=CH") && !line.equals("C=C")) {
					System.out.println("UNKNOWN ATOM REPLACEMENT "+line+" in "+name+"("+entry+")");
					continue;
				} 
        // Only the first bond that touches the aliased atom is used.
        for(int i=0; i<numberOfEdges; i++) {
          if(molF.bondBlock[i][0]==position || molF.bondBlock[i][1]==position) {
            edgeNum=i; break;
          }
        }

        System.out.println(name+"("+entry+")"+": rewriting atom "+position);
        // Arrays grow by one atom and one bond. The new atom copies the aliased one, coordinates
        // included, a double bond joins the two, and the first bond found moves onto the new atom.
        // For example, a C=C alias on atom 4 of a 10-atom molecule yields atom 11 and the bond
        // 4=11.
        float[] newtx = new float[numberOfNodes+1], newty = new float[numberOfNodes+1], newtz = new float[numberOfNodes+1];
        String[] newatomSymbol = new String[numberOfNodes+1];
        short[] newmassDiff1 = new short[numberOfNodes+1], newcharge2 = new short[numberOfNodes+1];
        short[] newstereoParity3 = new short[numberOfNodes+1], newhydrogen4 = new short[numberOfNodes+1];
        short[] newstereoCare5 = new short[numberOfNodes+1];
        for(int i=0; i<numberOfNodes; i++) {
          newtx[i]=molF.tx[i]; newty[i]=molF.ty[i]; newtz[i]=molF.tz[i];
          newatomSymbol[i]=molF.atomSymbol[i];
          newmassDiff1[i]=molF.massDiff1[i]; newcharge2[i]=molF.charge2[i];
          newstereoParity3[i]=molF.stereoParity3[i]; newhydrogen4[i]=molF.hydrogen4[i];
        }
        
        // Only bond columns 0-3 are copied; the remaining columns of the new rows stay zero.
        short[][] newbondBlock = new short[numberOfEdges+1][7];
        for(int i=0; i<numberOfEdges; i++) {
          for(int j=0; j<4; j++) {
            newbondBlock[i][j]=molF.bondBlock[i][j];
          }
        }

        newtx[numberOfNodes]=molF.tx[position-1]; newty[numberOfNodes]=molF.ty[position-1]; newtz[numberOfNodes]=molF.tz[position-1];
        newatomSymbol[numberOfNodes]=molF.atomSymbol[position-1];
        newmassDiff1[numberOfNodes]=molF.massDiff1[position-1]; newcharge2[numberOfNodes]=molF.charge2[position-1];
        newstereoParity3[numberOfNodes]=molF.stereoParity3[position-1]; newhydrogen4[numberOfNodes]=molF.hydrogen4[position-1];
        newbondBlock[numberOfEdges][0]=(short)position;
        newbondBlock[numberOfEdges][1]=(short)(numberOfNodes+1);
        newbondBlock[numberOfEdges][2]=2;
        
        if(molF.bondBlock[edgeNum][0]==position) newbondBlock[edgeNum][0]=(short)(numberOfNodes+1);
        else if(molF.bondBlock[edgeNum][1]==position) newbondBlock[edgeNum][1]=(short)(numberOfNodes+1);
        
        molF.numberOfNodes++; molF.numberOfEdges++;
        molF.tx=newtx; molF.ty=newty; molF.tz=newtz; molF.atomSymbol=newatomSymbol;
        molF.massDiff1=newmassDiff1; molF.charge2=newcharge2; molF.stereoParity3=newstereoParity3; molF.hydrogen4=newhydrogen4;
        molF.bondBlock=newbondBlock;

				continue l2;
			}
			// M  END ends the parse, lines after it are dropped, and a single M  END is appended
			// later.
			if(line.startsWith("M  END")) break l2;
      newtrailers += line+'\n';
		}
    
    // creating new RGP line
    LinkedList<Integer> Rs = new LinkedList<Integer>();
    // R and Bs atoms become R-groups 1, 2, and so on in slot order. With such atoms at indices 2
    // and 7, the line is M  RGP, then a count of 2, then the atom/group pairs 3 1 and 8 2.
    for(int i=0; i<molF.numberOfNodes; i++) {
      if(molF.atomSymbol[i].equals("R") || molF.atomSymbol[i].equals("Bs")) {
        Rs.addLast(new Integer(i));
      }
    }
    if(Rs.size()>0) {
      int pos=1;
      newtrailers += "M  RGP"; // R-group
      newtrailers += formString(Rs.size(), 3);
      for(Iterator<Integer> I = Rs.iterator(); I.hasNext(); ) {
        int h = I.next().intValue();
        newtrailers += formString(h+1, 4)+formString(pos++, 4);
      }
      newtrailers += "\n"; 
    }
    
    molF.trailers = newtrailers + "M  END\n";
		// comm1 holds the ID, a KEGG_ID field only for entries starting with C, and the name.
		molF.comm1 = "<ID>" + entry;
    if(entry.startsWith("C")) molF.comm1 += ";<KEGG_ID>"+entry;
    molF.comm1 += ";<NAME>"+name;
    molF.comm2 = "";
    // Formula, masses and SMILES are computed only when no R-group atoms are present.
    if(Rs.size()==0) {
      Reactant r = new Reactant(entry, molF);
      String formula = r.toFormula();
      molF.comm2 += "<FORMULA>"+ formula;
      molF.comm2 += ";<EXACT_MASS>"+MolMass.molecularMass(formula, true);
      molF.comm2 += ";<AVERAGE_MASS>"+MolMass.molecularMass(formula, false);
      molF.comm2 += ";<SMILES>"+r.toSmiles(true);
    }
    molF.comm3 = "Copyright: ARM project http://www.project.example/";
  }

	/**
	 * Needs prepareMolNames to have run: the entry is the file name up to its first dot, and files
	 * with no name in molNames are skipped. HM keeps each cleaned structure's SMILES with the
	 * first reactant that produced it, so later matches are reported as duplicates but still
	 * written to tmp/ under the same file name. An IOException stops the remaining files.
	 */
	void apply(String[] files) {
		String molFileDir = "";
		try {
      HashMap<String, Reactant> HM = new HashMap<String, Reactant>();
			for(int i=0; i<files.length; i++) {
				MOLformat mf = new MOLformat();
				FileInputStream is = new FileInputStream(molFileDir+files[i]);
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				mf.read(br);
				is.close();
        
        String fname = files[i].substring(files[i].lastIndexOf("/")+1);
        String entry = fname.substring(0, fname.indexOf("."));
        String name = molNames.get(entry);
        if(name==null) continue;
        
        clean(entry, name, mf);
        
        Reactant r = new Reactant(entry, mf);
        String smi = r.toSmiles(true);
        if(HM.get(smi)!=null) {
          String id = HM.get(smi).id;
          System.out.println("Duplicate structure:"+id+"("+molNames.get(id)+")\t"+r.id+"("+molNames.get(r.id)+")");
        } else {
          HM.put(smi, r);
        }

        PrintWriter pw = new PrintWriter(new FileOutputStream("tmp/"+fname));
        pw.write(mf.toString());
        pw.flush();
        pw.close();

			}
		} catch(IOException e) {
			System.err.println(e);
		}
	}
  
  /**
   * args[0] is a tab-separated list; lines with fewer than three fields or starting with # are
   * skipped. The first field minus its first five characters is the CAS ID, and the second minus
   * six is the KEGG ID. args[1]+KEGG+.mol gets fresh comment fields and is written to
   * args[2]+CAS+.mol. Lines whose KEGG ID does not start with C, or whose file is missing, are
   * printed.
   */
  public static void main(String[] args) {
    kegg2cas = ParseKegg.parseKEGGCompoundFile("compound");
    
    try {
      BufferedReader br = new BufferedReader(new FileReader(new File(args[0])));
      String line = null;
      while( !((line = br.readLine()) == null) ) {
        StringTokenizer st = new StringTokenizer(line, "\t");
        if(st.countTokens()<3) continue;
        if(line.startsWith("#")) continue;
        String cas = st.nextToken().substring(5).trim();
        String kegg1 = st.nextToken().substring(6).trim();
        if(!kegg1.startsWith("C")) {
          System.out.println(line);
          continue;
        }
        File f = new File(args[1]+kegg1+".mol");
        if(f.exists()) {
          MOLformat molF = new MOLformat();
          BufferedReader br2 = new BufferedReader(new FileReader(f));
          molF.read(br2);
          br2.close();
          // The file name starts with the KEGG ID, so the KEGG branch of the lookup is taken.
          Maintenance.updateMOLfileComments(f.getName(), molF);
          PrintWriter pw = new PrintWriter(new File(args[2]+cas+".mol"));
          pw.println(molF.toString());
          pw.close();
        } else {
          System.out.println(line);
        }
      }
      br.close(); 
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
}
