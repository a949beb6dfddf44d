/*
 * Opens a URL in one of two ways. It either launches a browser program chosen by the user or, when
 * BasePane reports an applet, goes through the applet context; urlMenuItem wraps this in a menu
 * item.
 */
package util;

import doctype.AbstractDoc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import searchPane.BasePane;

/**
 * This class accesses the browser.
 */

public class WebBrowser{

  /**
   * Shared by all callers. Empty means no browser has been chosen yet, so the next accessWeb asks
   * for one and keeps it.
   */
  static String browserPath="";

  public static String getBrowserPath() { return browserPath; }
  public static void setBrowserPath(String s) { browserPath=s; }


  public static JMenuItem urlMenuItem(String title,char mnemonic,
                                      final String http){
    JMenuItem menu=new JMenuItem(title,mnemonic);
    menu.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        accessWeb(http);
      }
    });
    return menu;
  }

  public static void accessWeb(String http){
    if(!BasePane.isApplet()){
      try{
        if(browserPath.equals("")){
          JOptionPane.showMessageDialog(null,
      "Choose your default browser application.","Choose Your Browser",
      JOptionPane.INFORMATION_MESSAGE);
          JFileChooser jfc=new JFileChooser(".");
          int val=jfc.showOpenDialog(null);
          // Cancelling the chooser opens nothing and leaves browserPath empty, so the next call
          // asks again.
          if(val!=JFileChooser.APPROVE_OPTION){ return; }
          File f=jfc.getSelectedFile();
          browserPath=f.getAbsolutePath();
        }
        // The array form passes the path and the URL as separate arguments, with no shell parsing.
        Runtime.getRuntime().exec(new String[]{browserPath, http});
      }catch(Exception ex){
        ex.printStackTrace();
      }
    }else{
      try{
        BasePane.getApplet().getAppletContext()
        .showDocument(AbstractDoc.getURL(http),"_blank");
      }catch(IOException ioe){
	JOptionPane.showMessageDialog(null,ioe);
       }
     }
  }
}
