package doctype;

import canvas.View;

import java.io.IOException;
import java.util.TreeMap;

import javax.swing.JComponent;

/**
 * An interface for DocType classes.
 */
public interface DocType{
    /**
     * Implemented by each document type; searchInDoc takes field labels, the keys searched
     * under them and whether a key must match a whole word.
     */
    public void accessUrlsOfDataSet(TreeMap<String,String> set)
	throws IOException;
    public View.PreviewFrame selectAction(Object obj, View.PreviewFrame f);
    public Object[] searchInDoc(String[] labels,
				String[] keys, boolean exact)
	throws IOException;
    public String getName();
    public void makeOptionPanel(JComponent c);
}
