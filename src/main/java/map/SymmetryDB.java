/*
 * Maps a molecule label to an array whose entry i is the position symmetric to atom i, with i
 * itself meaning no partner. write keeps only non-identity entries, as "label length i j ; ..."
 * lines ended by "///", and read rebuilds full arrays from them, starting from the identity.
 */
package map;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

//
// Symmetry DB: molecule label --> symmetrical atom positions
//
public class SymmetryDB extends HashMap<String,short[]> implements Serializable {

    private final String separatorString = "///";


    //
    // DB related
    //

    public void write(OutputStream os) {
	StringBuffer sb = new StringBuffer();
	Iterator I = keySet().iterator();
	while (I.hasNext()) {
	    String label = (String)I.next();
	    short[] symPos = get(label);
	    if (symPos == null) continue;
	    sb.append(label); sb.append(' ');
	    sb.append(symPos.length); sb.append(' ');
	    for (short i=(short)0; i<(short)symPos.length; i++) 
		if (i != symPos[i]) {
		    sb.append(i); sb.append(' '); sb.append(symPos[i]); sb.append(" ; ");
		}
	    sb.append('\n');
	}
	sb.append(separatorString); sb.append('\n');
	PrintStream pw = new PrintStream(os);
	pw.print(sb.toString());
	pw.flush();
    }

    public void read(BufferedReader br) {
	try {
	    String s = null;
	    
	    while ((s=br.readLine()) != null && !s.equals(separatorString)) {
		String[] token = s.split(" ");
		String label = token[0];
		short size = Short.parseShort(token[1]);
		short[] symPos = new short[size];
		for (short i=(short)0; i<size; i++) symPos[i]=i;
		// entries are "pos1 pos2 ;"
		for (int i=2; i<token.length; i++) {
		    // The two increments plus the loop's own step skip the ";" token. Example: "M 4 1 2 ;
		    // 2 1 ;" yields {0,2,1,3}.
		    short pos1 = Short.parseShort(token[i++]);
		    short pos2 = Short.parseShort(token[i++]);
		    symPos[pos1] = pos2;
		}
		put(label, symPos);
	    }
	} catch(Exception e) {
	    System.err.print("symDB: ");
	    e.printStackTrace();
	}
    }

}
