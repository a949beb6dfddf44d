/*
 * Reads a KEGG COMPOUND flat file line by line, holding the current entry's id, first name and
 * first CAS number in locals and writing them into one shared map when the entry's "///" line
 * arrives, so an entry with no such line adds nothing.
 */
package kegg;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Reads KEGG COMPOUND flat files.
 */
public class ParseKegg {
	/**
	 * Reads the entries of a KEGG COMPOUND file into one map: the KEGG id to the first name, that
	 * name to the CAS id and the CAS id to the KEGG id. An entry without a name or a CAS id adds
	 * only the pairs it has. On an error the message is printed and the entries read so far are
	 * kept.
	 */
	public static HashMap<String, String> parseKEGGCompoundFile(String file) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			// section keeps the last non-blank keyword, so continuation lines with blank columns
			// stay attributed to it.
			String line, section = "", id = null, name = null, cas = null;
			boolean nameDone = false;
			while((line = br.readLine()) != null) {
				if(line.startsWith("///")) {
					if(id != null && name != null) map.put(id, name);
					if(name != null && cas != null) map.put(name, cas);
					if(cas != null && id != null) map.put(cas, id);
					// Resets per-entry state so the next entry inherits no fields.
					section = ""; id = name = cas = null; nameDone = false;
					continue;
				}
				// The keyword fills the first 12 columns; continuation lines leave them blank.
				String key = line.length() > 12 ? line.substring(0, 12).trim() : line.trim();
				// Example: "NAME        Glucose;" gives key "NAME" and data "Glucose;".
				String data = line.length() > 12 ? line.substring(12).trim() : "";
				if(key.length() > 0) section = key;
				if(key.equals("ENTRY")) {
					StringTokenizer st = new StringTokenizer(data);
					// Only the first token of the ENTRY data is the id; any further words on the
					// line are ignored.
					if(st.hasMoreTokens()) id = st.nextToken();
				} else if(section.equals("NAME") && !nameDone) {
					// Names are separated by ";"; the first may run over several lines.
					name = (name == null ? "" : name + " ") + data;
					// Example: "D-Glucose;" becomes "D-Glucose" and stops collecting; a last name
					// without ";" keeps joining lines until another keyword changes section.
					if(name.endsWith(";")) { name = name.substring(0, name.length()-1); nameDone = true; }
				} else if(section.equals("DBLINKS") && data.startsWith("CAS:") && cas == null) {
					// Skips the "CAS:" prefix and keeps the first token; cas == null keeps the
					// first CAS line only.
					StringTokenizer st = new StringTokenizer(data.substring(4));
					if(st.hasMoreTokens()) cas = st.nextToken();
				}
			}
			br.close();
		} catch(IOException e) {
			System.out.println(e);
		}
		// The one map mixes three kinds of keys, so an id, a name and a CAS number can collide.
		return map;
	}
}
