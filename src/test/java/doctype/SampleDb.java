/*
 * Shared fixture for the doctype tests. load() fills AbstractDoc's static indexes, compound map,
 * map databases and carbon graph from the sample files, and clears all four exclusion kinds. The
 * other helpers list result ids, let through the one failure caused by the absent status pane, and
 * act on a modal dialog from a helper thread. Because the loaded state is static, tests call
 * load() first to start from the same data.
 */
package doctype;

import java.awt.Window;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertTrue;

/**
 * The sample database loaded with the calls AbstractDoc.accessUrlsOfDataSet makes, for documents
 * without a BasePane: no test may build one (its expiry check ends the program).
 */
class SampleDb {
  static PathDoc load() throws IOException {
    AbstractDoc.setMolIndex("mol/");
    PathDoc doc = new PathDoc(null);
    // getURL sets urlIndex. Each index is copied right after its getURL call, before the next call
    // replaces it.
    URL url = AbstractDoc.getURL("data/compound.txt");
    AbstractDoc.compIndex = AbstractDoc.urlIndex;
    AbstractDoc.compHash = doc.makeCompoundMap(url);
    AbstractDoc.getURL("data/enzyme.txt");
    AbstractDoc.enzIndex = AbstractDoc.urlIndex;
    url = AbstractDoc.getURL("data/map.txt");
    AbstractDoc.mapIndex = AbstractDoc.urlIndex;
    // Both databases are cleared so that a repeated load does not add the map records a second
    // time.
    AbstractDoc.mpDB.clear();
    AbstractDoc.syDB.clear();
    AbstractDoc.makeMap(AbstractDoc.mpDB, AbstractDoc.syDB, url);
    // The graph is built for carbon (6), the atom PathDocTest.restore() returns to.
    AbstractDoc.mpDB.toGraph(AbstractDoc.metG, AbstractDoc.IDtoNode, AbstractDoc.MaptoEdge, (short)6);
    // Kinds 0 to 3 are input, output, reaction and compound, as the tests use them.
    for (int i = 0; i < 4; i++) doc.setExclusions(i, new Vector<Object>());
    return doc;
  }

  /** the ids of the records found, in order */
  static String ids(Object[] found) {
    StringBuilder sb = new StringBuilder("[");
    // A length above 1 means an id follows the opening bracket, so the separator goes only between
    // ids.
    for (Object o : found) sb.append(sb.length() > 1 ? ", " : "").append(((metabolic.DataRepository.Base)o).id());
    return sb.append("]").toString();
  }

  /** Runs r; the one failure let through is the status line of the absent BasePane. */
  static void withoutPane(Runnable r) {
    try {
      r.run();
    } catch (NullPointerException e) {
      // String.valueOf covers a null message; any other NullPointerException fails the assertion.
      assertTrue(e.getMessage(), String.valueOf(e.getMessage()).contains("\"this.panel\" is null"));
    }
  }

  /** From a helper thread, hands the next modal dialog that shows to act on the event thread. */
  static void whenModalShows(final java.util.function.Consumer<JDialog> act) {
    Thread t = new Thread(() -> {
      // Polls every 50 ms for at most 200 rounds, about ten seconds, and stops at the first modal
      // dialog that shows.
      for (int n = 0; n < 200; n++) {
        for (Window w : Window.getWindows()) {
          if (w instanceof JDialog && ((JDialog)w).isModal() && w.isShowing()) {
            // The action runs later on the event thread, where Swing components must be touched.
            SwingUtilities.invokeLater(() -> act.accept((JDialog)w));
            return;
          }
        }
        try { Thread.sleep(50); } catch (InterruptedException e) { return; }
      }
    });
    // As a daemon, a poller that never finds a dialog does not keep the JVM running.
    t.setDaemon(true);
    t.start();
  }
}
