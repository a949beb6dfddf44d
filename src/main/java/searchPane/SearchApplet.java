/*
 * Applet entry point: it applies page parameters, registers itself with BasePane, shows a credit
 * label and opens the map viewer window.
 */
package searchPane;

import canvas.AbstractComponent;
import canvas.View;

import java.awt.Color;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class SearchApplet extends JApplet {
	static Color DEFAULT_BG_COLOR = Color.white;

	public void init() {
		AbstractComponent.setDefaultTo(Color.lightGray, null,null,null,null);
		Color c = DEFAULT_BG_COLOR;
		// A bgcolor that Color.decode rejects throws, which silently skips both setBackground and
		// the url parameter.
		try{
			String colorStr = getParameter("bgcolor");
			if(colorStr != null){
				c = Color.decode(colorStr);
			}

			setBackground(c);

			String url = getParameter("url");
			if(url != null) UrlDataMap.httpBase = url;
		}catch(Exception e){ }
		BasePane.setApplet(this);
		getContentPane().add(new JLabel("<HTML>&nbsp; ARM Map Viewer<BR>&nbsp; by Jane Doe<BR>&nbsp; jdoe@mail.example<BR>&nbsp; Example University"));
		SearchView.mainView = new View.ViewFrame("MapView 2.1", true);
		// Closing the window does nothing, so the viewer stays open.
		SearchView.mainView.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		SearchView.mainView.setVisible(true);
	}

	public String getAppletInfo(){
		return "ARM Project by Jane Doe";
	}

}
