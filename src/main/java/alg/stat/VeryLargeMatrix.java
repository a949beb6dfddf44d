/*
 * Keeps a float matrix on disk and reads single values or rows by seeking rather than loading it
 * whole. The binary file holds the row and column counts as ints, then the values row by row as
 * big-endian floats; row and column labels live in side files with .r and .c appended. readFormat
 * must run first, because it sets the sizes and the open file that getElement, getRow and
 * transpose use. transpose writes a TP_ copy and switches the object over to it.
 */
package alg.stat;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.Vector;

public class VeryLargeMatrix {

	/**
	 * These are the byte widths of an int, a float and a char as DataOutputStream writes them.
	 */
	final static int FLOAT_SIZE = 4;
	final static int INT_SIZE = 4;
	final static int CHAR_SIZE = 2;
	public int colSize = 0;
	public int rowSize = 0;
	String filename = "";
	RandomAccessFile raf = null;

	void init() {
		rowSize = 0;
		colSize = 0;
		filename = "";
		raf = null;
	}

	/**
	 * Writes the label count, then count + 1 running byte offsets starting at 0, then the labels
	 * as two-byte chars; words[0] is skipped, so {"", "ab", "c"} gives count 2 and offsets 0, 4,
	 * 6.
	 */
	private void outputStringLabels(String[] words, String fname) {

		int size = words.length - 1;
		int[] labelPos = new int[size + 1];
		labelPos[0] = 0;
		for (int i = 1; i <= size; i++) {
			labelPos[i] = labelPos[i - 1] + words[i].length() * CHAR_SIZE;
		}

		try {
			DataOutputStream dos = new DataOutputStream(
					new FileOutputStream(fname));
			dos.writeInt(size);
			for (int i = 0; i <= size; i++)
				dos.writeInt(labelPos[i]);
			for (int i = 1; i <= size; i++)
				dos.writeChars(words[i]);
			dos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void readFormat(String fname) {

		init();
		try {
			if (fname.endsWith(".dat")) {
				filename = fname;
				raf = new RandomAccessFile(filename, "rw");
				rowSize = raf.readInt();
				colSize = raf.readInt();
			} else if (fname.endsWith(".txt")) {
				BufferedReader br = new BufferedReader(new FileReader(fname));
				filename = fname + ".dat";
				String line = br.readLine();
				String[] words = line.split("\t");
				// The first header field is the corner above the row labels, so it is not counted
				// as a column.
				colSize = words.length - 1;

				outputStringLabels(words, filename + ".c");

				StringBuffer sb = null;
				// The first pass keeps each line's leading field as a row label; the leading tab
				// makes the later split yield an empty first element, which outputStringLabels
				// skips just as it skips the header's corner cell.
				while ((line = br.readLine()) != null) {
					String s = line.substring(0, line.indexOf("\t"));
					rowSize++;
					if (sb == null) {
						sb = new StringBuffer();
						sb.append('\t');
						sb.append(s);
					} else {
						sb.append('\t');
						sb.append(s);
					}
				}
				br.close();

				words = sb.toString().split("\t");
				outputStringLabels(words, filename + ".r");

				System.out.println("colsize " + colSize + " rowsize "
						+ rowSize);

				br = new BufferedReader(new FileReader(fname));
				br.readLine();
				DataOutputStream dos = new DataOutputStream(
						new FileOutputStream(filename));
				dos.writeInt(rowSize);
				dos.writeInt(colSize);
				while ((line = br.readLine()) != null) {
					words = line.split("\t");
					for (int i = 1; i < colSize + 1; i++) {
						// Missing trailing cells and empty cells are stored as 0, and cells past
						// colSize are ignored.
						if (words.length <= i) {
							dos.writeFloat(0);
						} else {
							dos.writeFloat(words[i].equals("") ? 0
									: Float.parseFloat(words[i]));
						}
					}
				}
				dos.close();
				raf = new RandomAccessFile(filename, "rw");

			} else {
				System.err.println("unknown format");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Vector<String> getRowLabels(Vector<Integer> L) {
		return getLabels(L, filename + ".r");
	}

	public Vector<String> getColLabels(Vector<Integer> L) {
		return getLabels(L, filename + ".c");
	}

	private Vector<String> getLabels(Vector<Integer> L, String fname) {
		Vector<String> ret = new Vector<String>();
		try {
			RandomAccessFile raf2 = new RandomAccessFile(fname, "rw");
			int size = raf2.readInt();
			for (int i = 0; i < L.size(); i++) {
				int pos = L.get(i).intValue();
				// The offsets start after the count int, so index 1 seeks to byte 8 and reads
				// offsets 1 and 2, whose difference halved is the label's length.
				if (pos < size) {
					raf2.seek((pos + 1) * INT_SIZE);
				}

				int beginPos = raf2.readInt();
				int endPos = raf2.readInt();
				char[] chars = new char[(endPos - beginPos) / CHAR_SIZE];
				// label characters follow the size field and the size + 1 offsets
				raf2.seek((size + 2) * INT_SIZE + beginPos);
				for (int j = 0; j < chars.length; j++) 
					chars[j] = raf2.readChar();
				
				ret.add(new String(chars));
			}
			
			raf2.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public float getElement(int x, int y) {
		try {
			// Values follow the 8-byte header row by row: with colSize 3, element (1, 2) is at 8 +
			// (1 * 3 + 2) * 4 = 28. A failure is printed and returns 0.
			raf.seek(x * colSize * FLOAT_SIZE + y * FLOAT_SIZE + 2 * INT_SIZE);
			return raf.readFloat();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public float[] getRow(int x) {
		try {
			float[] ret = new float[colSize];
			raf.seek(x * colSize * FLOAT_SIZE + 2 * INT_SIZE);
			// Reads the row with one readFully and rebuilds each float from four bytes, most
			// significant first, as writeFloat stored them; a failure returns null.
			byte[] array = new byte[colSize * FLOAT_SIZE];
			raf.readFully(array);
			int n = 0;
			for(int i=0;i<colSize;i++){
			  n=0;
			  for(int j = 0; j < FLOAT_SIZE; j++)
				  n = (n << 8) | (array[i*FLOAT_SIZE+j] & 0xff);
			  
			  ret[i] = Float.intBitsToFloat(n);
			}			
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void transpose() 
	{
		try {
			// The transposed file is TP_ plus the name in the same directory; if it already
			// exists, it is reused without being rewritten.
			File f=new File(new File(filename).getParent(), "TP_"+new File(filename).getName());		
			
			if (!f.exists()) {
				File fc = new File(filename+".c");
				// The label files swap roles: the old column labels become the new row labels, and
				// the old row labels become the new column labels.
				fc.renameTo(new File(f + ".r"));
				File fr = new File(filename+".r");
				fr.renameTo(new File(f + ".c"));
				
				RandomAccessFile raf2 = new RandomAccessFile(f, "rw");			
				raf2.writeInt(colSize);
				raf2.writeInt(rowSize);
				
				for (int i=0;i<rowSize;i++){
					
					float[] row = getRow(i);
					for (int j=0;j<colSize;j++){
						// Row i of the source becomes column i of the target, written one float at
						// a time at its transposed offset.
						raf2.seek(j * rowSize * FLOAT_SIZE + i * FLOAT_SIZE + 2 * INT_SIZE);						
						raf2.writeFloat(row[j]);					
					}										
				}
				raf2.close();
			}
			
			int tmp = colSize;
			colSize = rowSize;
			rowSize = tmp;
			filename = f.getPath();
			raf = new RandomAccessFile(filename, "rw");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Prints the Pearson correlation of every pair of rows with i < j, reading row j and its mean
	 * again for each i.
	 */
	public static void main(String[] args) {
		
		VeryLargeMatrix vlm=new VeryLargeMatrix();
		vlm.readFormat("c:/exampleuser/array/TP_ALL_avarage.txt.dat");
		for (int i=0;i<vlm.rowSize;i++){			
			float[] row1=vlm.getRow(i);
			float row1avg=Correlation.getAverage(row1);
			for (int j=i+1;j<vlm.rowSize;j++){				
				float[] row2=vlm.getRow(j);
				float row2avg=Correlation.getAverage(row2);
				float corr =Correlation.PearsonCorrelation(row1, row2, row1avg, row2avg);
				System.out.println(corr);
			}
		}
		
	}

}
