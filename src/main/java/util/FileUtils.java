/*
 * Static helpers for finding files by extension and for reading line-based records in which a line
 * starting with "//" ends an entry and each field line begins with its label. The record readers
 * share the static lineCount, counted since resetCounter, and use BufferedReader mark/reset to
 * push back a line that belongs to the next field or entry, so the reader must support marking and
 * each look-ahead stays within BUFSIZ characters. readField and readSubField advance the same
 * reader, so a field already passed is not found again.
 */
package util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashSet;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  <P>This library defines static functions which may be used commonly
 *  in Java projects.
 */
public class FileUtils  {
    /**
     * Read-ahead limit passed to mark; a single line longer than this can make the following reset
     * fail.
     */
    public static final short BUFSIZ = 4096;
    public static final String separator = "//";
    /**
     * Shared by every reader call in the process, so counts from separate files add up until
     * resetCounter.
     */
    public static long lineCount = 0;

    public static void resetCounter() {
	lineCount = 0;
    }

    /**
     *  Depth first search for files ending with the extension
     */
    public static Vector<File> getFilenames(String file, String extension) {
        // Popping from a stack makes the walk depth first and orders results by stack order, not
        // by name; any exception ends the walk and returns the files found so far.
        Vector<File> files = new Vector<File>();
	Stack<File> stack = new Stack<File>();
	stack.push(new File(file));
	try {
	    File f2;
	    while (!stack.empty()) {
		f2 = stack.pop();
		if (f2.isDirectory()) {
		   File children[] = f2.listFiles();
		   for (int i=0; i<children.length; i++) stack.push(children[i]);
		}
		else {
        	   String name = f2.getName();
    		   // A plain case-sensitive suffix test, so "txt" also matches "atxt".
    		   if (name.endsWith(extension)) files.add(f2);
		}
            }
	}
	catch (Exception e) {
	    System.out.println(e);
	}
        return files;
    }

    /**
     * An empty string gives true; a digit or space makes it false.
     */
    public static boolean isUpperCase(String s) {
	for (int i=0; i<s.length(); i++)
	    if (!Character.isUpperCase(s.charAt(i))) return false;
	return true;
    }

    public static boolean isLowerCase(String s) {
	for (int i=0; i<s.length(); i++)
	    if (!Character.isLowerCase(s.charAt(i))) return false;
	return true;
    }

    /** Returns the text following the given name on the first line
     * starting with it, or null if there is none
     */
    public static String getValue(String name, String file) {
      if (!(new File(file)).exists()) return null;
      try {
	// The trailing space makes "ID" match "ID x" but not "IDX y"; after tabs become spaces and
	// trimming, "\tNAME  foo bar" yields "foo bar".
	name += " ";
    	BufferedReader br = new BufferedReader(new FileReader(file));
	String line = null;
    	while ((line = br.readLine ())!=null) {
	    line = line.replace('\t',' ').trim();
	    if (line.startsWith(name)) {
	    	br.close();
		return line.substring(name.length()).trim();
	    }
    	}
	br.close();
      } catch (IOException e) {
    	System.err.println("Invalid filename: "+file);
        // Any read failure ends the whole process.
        System.exit(-1);
      }
      return null;
    }

    /**
     * Consumes lines up to and including the separator line, counting each.
     */
    public static void skipUntilSeparator(BufferedReader br) throws IllegalStateException, IOException {
        String line = br.readLine();
        while(line!=null) {
            lineCount++;
            if (line.startsWith(separator)) return;
            line = br.readLine();
        }
    }
    
    /**
     *  Get strings which represents the kinds of fields
     */
    public static String[] getEntryLabels(BufferedReader br) throws IllegalStateException, IOException {
	int pos, pos2;
	int i, size, length;
	Vector<String> entryType = new Vector<String>();

	String line = br.readLine();
	while(line!=null) {
	    lineCount++;
	    // pos ends at the first character that is neither space nor tab.
	    for (pos = 0, i = pos, length = line.length(); i < length; i++) {
		if (line.charAt(i) == '\t' || line.charAt(i) == ' ')
		    pos++;
		else 
		    break;
	    }
	    if (line.startsWith(separator, pos)) break;
	    pos2 = pos;
	    // The label runs from pos to the next blank and is kept only if all upper-case, so "  NAME
	    // glucose" adds "NAME"; a line with no later blank adds nothing.
	    if ((pos2 = line.replace('\t', ' ').indexOf(" ", pos)) > 0) {
		line = line.substring(pos, pos2);
		if (isUpperCase(line)) entryType.add(line);
	    }      
	    line = br.readLine();
	}
	size = entryType.size();
	String labels[] = new String[size];
	for (i = 0; i < size; i++) labels[i] = entryType.elementAt(i);
	return labels;
    }

    /**
     *  read entry data specified by the label (key) at the beginning of the line.
     *  multiple entrys are allowed but only maxLine lines are stored
     */
    public static String readField(String field, String delimiter, BufferedReader br, int maxLine) 
	throws IllegalStateException, IOException {
	StringBuffer ret = new StringBuffer();
	read_field(field, 0, delimiter, br, ret, maxLine);
	// If the entry ends before the field appears, read_field appends the separator, so this
	// returns "//"; null comes only when the stream ends first.
	return (ret.length()>0) ? ret.toString() : null;
    }
    
    public static String readField(String field, String delimiter, BufferedReader br) 
	throws IllegalStateException, IOException {
	StringBuffer ret = new StringBuffer();
	read_field(field, 0, delimiter, br, ret, Integer.MAX_VALUE);
	return (ret.length()>0) ? ret.toString() : null;
    }
    
    public static String readSubField(String field, String subField, String delimiter, BufferedReader br, int maxLine) 
	throws IllegalStateException, IOException {
	String line;
	StringBuffer sBuf = new StringBuffer();
	while(true) {
	    // Marking before each read lets reset push back just the line read last.
	    br.mark(BUFSIZ);
	    line = br.readLine();
	    lineCount++;
	    if (line == null || line.startsWith(separator)) break;
	    if (line.startsWith(field)) {
		// Rewinds to the matching line so read_field reads subField starting at column
		// field.length().
		br.reset();
		read_field(subField, field.length(), delimiter, br, sBuf, maxLine);
		return (sBuf.length()>0) ? sBuf.toString() : null;
	    }
	}
	// Pushes back the separator or end-of-stream line; here an empty string is returned, not null.
	br.reset();
	return sBuf.toString();
    }
    
    /**
     * Read a field specified by (label)
     *
     * @param field is a string which is just after label.
     * @param skip means number of letters 'field' is preceeded.
     */
    private static void read_field(String field, int skip, String delimiter,
				   BufferedReader br, StringBuffer sBuf, int maxLine) 
	throws IllegalStateException, IOException {
	int delimiterSize = delimiter.length();
	String line = null;
	while(true) {
	    br.mark(BUFSIZ);
	    line = br.readLine();
	    lineCount++;
	    if (line == null) {
			lineCount--;
			return;
	    }
	    if (line.startsWith(separator)) {
			sBuf.append(separator);
			lineCount--;
			br.reset();
			return;
	    }
	    // The label must sit at column skip exactly; non-matching lines are consumed.
	    if (line.startsWith(field, skip)) break;
	}
	skip += field.length();
	// Moves skip past the label and the spaces after it, so continuation lines are read from this
	// column.
	for (; line.charAt(skip) == ' '; skip++) {}
	// maxLine counts stored lines; the label line uses the first.
	if (maxLine-- > 0) {
	    sBuf.append(line.substring(skip));
	    if (line.length() > 0 && delimiterSize > 0 && !line.endsWith(delimiter))
		sBuf.append(delimiter);
	}
	while(true) {
	    br.mark(BUFSIZ);
	    line = br.readLine();
	    lineCount++;
	    // The line that ends the field is pushed back and uncounted, so the next call starts on
	    // it.
	    if (line == null || maxLine-- <= 0 || line.startsWith(separator)) {
			lineCount--;
			br.reset(); 
			return;
	    }
	    // A line no longer than skip is dropped, though it still used up one of maxLine.
	    if (line.length() <= skip) continue;
	    char c = line.charAt(0);
	    if ((c == '\t') || (c == ' ')) {
			c = line.charAt(skip);
			// "$" at the text column joins onto the previous text by removing the delimiter just
			// appended: with delimiter " ", "NAME   gluco" then "       $se" gives "glucose".
			if (c != '$') {
			    sBuf.append(line.substring(skip));
			} else {
			    sBuf.delete(sBuf.length() - delimiterSize, sBuf.length());
			    sBuf.append(line.substring(skip + 1));
			}
			if (delimiterSize > 0 && !line.endsWith(delimiter))
			    sBuf.append(delimiter);
	    } else {
			lineCount--;
			br.reset();
			return;
	    }
	}
    }

    /**
     *  read the ID fields specified by the int and returns the
     *  set object 
     */
      public static HashSet<String> readFields(URL url, int field) {
	  // Each line is split on whitespace and the token at 0-based index field is kept, e.g. field
	  // 1 on "a b c" adds "b"; duplicates collapse and an I/O failure returns null.
	  try {
	      HashSet<String> fields = new HashSet<String>();
	      BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
	      String line;
		
	      while ((line = br.readLine()) != null) {
		lineCount++;
		StringTokenizer st = new StringTokenizer(line);
		for (int i=0; i<field; i++) st.nextToken(); 
		fields.add(st.nextToken());
	      }
	      br.close();
	      return fields;
	  } catch (IOException ie) {
	      System.err.println("Invalid URL: "+url);
	      return null;
	  }
      }
}
