/*
 * Builds non-modal dialogs that show text in a scrolling text area owned by the dialog. The
 * factory fills the area, moves the caret to the start so the view opens at the top, and leaves
 * sizing and showing to the caller.
 */
package util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Dialogs extends JDialog {
    JTextArea jt = new JTextArea(); 
   
    Dialogs(Frame parent, String title){ 
        super(parent,title);      
    } 
		   
    public JTextArea getTextArea(){     
        return jt;      
    } 

    public static Dialogs createTextAreaDialog(Frame parent, String text, String title) {
        // Defaults to a read-only, 14-point dialoginput font with line wrapping on.
        return createTextAreaDialog(parent, text, title, new Font("dialoginput",Font.PLAIN,14), false, true);
    }
		   
    public static Dialogs createTextAreaDialog(Frame parent, String text, String title, Font font, boolean isEditable, boolean linewrap){
	Dialogs jd = new Dialogs(parent, title);
	JTextArea jt = jd.getTextArea();
	jt.setText(text); 
	jt.setCaretPosition(0);
	jt.setFont(font);
	jt.setEditable(isEditable);
        jt.setLineWrap(linewrap);
	JScrollPane sc = new JScrollPane(jt);
	Container c = jd.getContentPane();
	c.setLayout(new BorderLayout());
	c.add(sc, BorderLayout.CENTER);
		  
	return jd; 
    }
}
