// A stand-in for the browser that hosts searchPane.SearchApplet. It does the host's part and no
// more: an AppletStub gives the applet its bgcolor and url parameters and its code base (the
// built classes, where config.txt and the sample database are), and its context loads the images
// the applet asks for; then init() is called. init() opens the map viewer, whose expiry check
// shows that the licence has expired and ends the program.

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Toolkit;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;

public class SearchAppletHost {
  public static void main(String[] args) throws Exception {
    final URL codeBase = new File(args.length > 0 ? args[0] : "target/classes").toURI().toURL();
    // of the browser's services the applet uses only getImage
    final AppletContext context = (AppletContext)Proxy.newProxyInstance(AppletContext.class.getClassLoader(),
      new Class[] {AppletContext.class},
      (proxy, method, a) -> method.getName().equals("getImage") ? Toolkit.getDefaultToolkit().getImage((URL)a[0]) : null);
    searchPane.SearchApplet applet = new searchPane.SearchApplet();
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      // A browser gives the page that embeds the applet as document base; here it is the code
      // base.
      public URL getDocumentBase() { return codeBase; }
      public URL getCodeBase() { return codeBase; }
      public String getParameter(String name) {
        if (name.equals("bgcolor")) return "#ffffff";
        if (name.equals("url")) return codeBase.toString();
        return null;
      }
      public AppletContext getAppletContext() { return context; }
      // Resize requests are ignored here.
      public void appletResize(int width, int height) { }
    });
    applet.init();
  }
}
