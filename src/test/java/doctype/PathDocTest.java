/*
 * Tests PathDoc's route search over the sample map: the order of routes and the SELECT HERE entry
 * that pages in more, filtering by atom position, the four exclusion kinds, reaction directions
 * changed through DirectionDialog, the element traced by TraceButton, and ConditionDialog. Each
 * test starts from SampleDb.load, which refills the static AbstractDoc data. After each test,
 * restore() puts back the static settings a test may change (initial path count, traced atom) and
 * reloads, so the tests do not depend on their order. Static calls that write to the absent status
 * pane go through SampleDb.withoutPane.
 */
package doctype;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import metabolic.DataRepository;

import searchPane.TraceButton;

import org.junit.After;
import org.junit.Test;

public class PathDocTest {
  private PathDoc doc;
  /**
   * Set only by tests that build a button, so restore() knows whether there is a traced atom to
   * click back.
   */
  private TraceButton trace;

  /** "id name" of each result: a route's length and its compounds, or the SELECT HERE entry */
  private static List<String> routes(Object[] found) {
    List<String> routes = new ArrayList<String>();
    for (Object o : found) routes.add(((DataRepository.Base)o).id() + " " + ((DataRepository.Base)o).name().trim());
    return routes;
  }

  private List<String> search(String... values) throws Exception {
    // The values line up with these fields by position: source, then target, then an optional atom
    // position.
    String[] fields = {PathDoc.sourceCompound, PathDoc.targetCompound, PathDoc.sourcePosition};
    if (doc.IS_JP) fields = new String[] {PathDoc.sourceCompoundJP, PathDoc.targetCompoundJP, PathDoc.sourcePositionJP};
    return routes(doc.searchInDoc(fields, values, false));
  }

  /** sets the exclusions of one kind as the condition dialog does, and applies them all */
  private void exclude(int kind, Object item) throws Exception {
    Vector<Object> v = new Vector<Object>();
    v.add(item);
    // The one-argument-pair call stores a single kind; the no-argument call then applies every
    // stored kind, which writes to the status line and so needs withoutPane.
    doc.setExclusions(kind, v);
    SampleDb.withoutPane(doc::setExclusions);
  }

  private static <T extends Component> T find(Container c, Class<T> type, String text) {
    for (Component k : c.getComponents()) {
      // The cast to AbstractButton happens only when text is given, so a text search must ask for
      // a button type; with null text, the first component of the type found depth first is
      // returned.
      if (type.isInstance(k) && (text == null || text.equals(((AbstractButton)k).getText()))) return type.cast(k);
      if (k instanceof Container) {
        T t = find((Container)k, type, text);
        if (t != null) return t;
      }
    }
    return null;
  }

  @After
  public void restore() throws Exception {
    // the button's traced atom is shared: click it round to carbon again
    while (trace != null && AbstractDoc.atomToTrace != 6) SampleDb.withoutPane(() -> trace.doClick(0));
    // routesInOrderAndMore lowers this to 1; 10 is put back for the other tests.
    PathDoc.initialPathNumber = 10;
    // A reload drops the exclusions, directions and traced graph a test left behind.
    SampleDb.load();
  }

  @Test
  public void routesInOrderAndMore() throws Exception {
    doc = SampleDb.load();
    // With one initial path, only the shortest route is listed before SELECT HERE. The length
    // counts compounds, so the single-reaction route Lac->Ace has length 2.
    PathDoc.initialPathNumber = 1;
    assertEquals("[Length 2 Lac->Ace, SELECT HERE TO COMPUTE MORE PATHWAYS]", search("L-Lactate", "acetate").toString());
    // what selecting SELECT HERE appends to the list
    Method more = PathDoc.class.getDeclaredMethod("getNextPaths");
    // getNextPaths is private, so it is reached by reflection; it returns the next route, the
    // four-compound one through pyruvate.
    more.setAccessible(true);
    assertEquals("[Length 4 Lac->Pyr->Ace->Ace, SELECT HERE TO COMPUTE MORE PATHWAYS]", routes((Object[])more.invoke(doc)).toString());
  }

  @Test
  public void positionsAndUnknownNames() throws Exception {
    doc = SampleDb.load();
    // positions as lactate's MOL file numbers its atoms: 1 its methyl carbon, which both routes carry
    // to acetate; 3 its carboxyl carbon, which both give off as CO2
    assertEquals(3, search("L-Lactate", "acetate", "1").size());
    assertEquals("[SELECT HERE TO COMPUTE MORE PATHWAYS]", search("L-Lactate", "acetate", "3").toString());
    // the candidates searchInDoc returns for a name that is not a compound's
    assertEquals("[C00186: (S)-Lactate (90.0317)]", java.util.Arrays.toString(PathDoc.searchKey("lact", AbstractDoc.compHash)));
  }

  @Test
  public void exclusionsRemoveRoutes() throws Exception {
    doc = SampleDb.load();
    String reaction = "EC 1.13.12.4: (S)-Lactate + Oxygen = Acetate + CO2 + H2O";
    // as ConditionDialog lists a reaction found in the mapping database
    exclude(2, new DataRepository.EnzData(0L, reaction, "", reaction.substring(reaction.indexOf(':')), (short)-1, (short)-1));
    assertEquals("[Length 4 Lac->Pyr->Ace->Ace, SELECT HERE TO COMPUTE MORE PATHWAYS]", search("L-Lactate", "acetate").toString());

    // Reloading clears the reaction exclusion before the compound exclusion is tried on its own.
    doc = SampleDb.load();
    // Kind 3 excludes a compound from inside routes; with pyruvate barred, only the direct route
    // is left.
    exclude(3, AbstractDoc.compHash.get("pyruvate"));
    assertEquals("[Length 2 Lac->Ace, SELECT HERE TO COMPUTE MORE PATHWAYS]", search("L-Lactate", "acetate").toString());
  }

  @Test
  public void inputAndOutputExclusions() throws Exception {
    doc = SampleDb.load();
    // Kind 0 excludes lactate as an input.
    exclude(0, AbstractDoc.compHash.get("l-lactate"));
    // no reaction takes lactate in, but pyruvate still gives it
    assertEquals("[SELECT HERE TO COMPUTE MORE PATHWAYS]", search("L-Lactate", "acetate").toString());
    assertEquals("Length 2 Pyr->Lac", search("pyruvate", "L-Lactate").get(0));
    // lifted, then acetate excluded as an output: no reaction gives it
    doc.setExclusions(0, new Vector<Object>());
    exclude(1, AbstractDoc.compHash.get("acetate"));
    assertEquals("[SELECT HERE TO COMPUTE MORE PATHWAYS]", search("L-Lactate", "acetate").toString());
  }

  @Test
  public void reversibilityChange() throws Exception {
    doc = SampleDb.load();
    assertEquals("Length 2 Ace->Lac", search("acetate", "L-Lactate").get(0));
    // The dialog lists the document's reactions; "=" marks a reversible one and "=>" marks one
    // that runs one way.
    DirectionDialog dialog = new DirectionDialog(doc);
    try {
      JList list = find(dialog.getContentPane(), JList.class, null);
      for (int i = 0; i < list.getModel().getSize(); i++) {
        if (list.getModel().getElementAt(i).toString().endsWith("(S)-Lactate = Acetate")) list.setSelectedIndex(i);
      }
      // Change Direction toggles the selected reaction and keeps it selected, so the next line can
      // read its new text.
      find(dialog.getContentPane(), AbstractButton.class, "Change Direction").doClick();
      assertEquals(true, list.getSelectedValue().toString().endsWith("(S)-Lactate => Acetate"));
      // Apply pushes the change into the graph used by later searches.
      SampleDb.withoutPane(find(dialog.getContentPane(), AbstractButton.class, "Apply")::doClick);
    } finally {
      dialog.dispose();
    }
    // Acetate no longer gives lactate directly, so the shortest route goes round through pyruvate,
    // while the forward route is unchanged.
    assertEquals("Length 4 Ace->Ace->Pyr->Lac", search("acetate", "L-Lactate").get(0));
    assertEquals("Length 2 Lac->Ace", search("L-Lactate", "acetate").get(0));
  }

  @Test
  public void directionFiles() throws Exception {
    doc = SampleDb.load();
    DirectionDialog dialog = new DirectionDialog(doc);
    try {
      for (String name : DirectionDialog.menuNames) {
        // Each menu name, sent as the action command, loads one direction file.
        SampleDb.withoutPane(() -> dialog.actionPerformed(new ActionEvent(dialog, 0, name)));
        // the oxidases and the decarboxylase run one way, the transaminase both ways
        assertEquals(name, "[SELECT HERE TO COMPUTE MORE PATHWAYS]", search("acetate", "L-Lactate").toString());
        assertEquals(name, "Length 2 Pyr->Ala", search("pyruvate", "L-Alanine").get(0));
      }
    } finally {
      dialog.dispose();
    }
  }

  @Test
  public void tracedElement() throws Exception {
    doc = SampleDb.load();
    trace = new TraceButton(doc);
    // One click moves the traced atom from carbon to nitrogen and rebuilds the graph for it.
    SampleDb.withoutPane(() -> trace.doClick(0));
    // nitrogen: only alanine's amino group, which the transaminase hands to 2-oxoglutarate
    assertEquals("[C00025, C00041]", new java.util.TreeSet<String>(AbstractDoc.IDtoNode.keySet()).toString());
    assertEquals("[Length 2 Ala->Glu, SELECT HERE TO COMPUTE MORE PATHWAYS]", search("L-Alanine", "L-Glutamate").toString());
    // sulphur, then carbon again
    SampleDb.withoutPane(() -> trace.doClick(0));
    SampleDb.withoutPane(() -> trace.doClick(0));
    // With carbon traced again, the transaminase links alanine to pyruvate instead of glutamate,
    // and the lactate route is back.
    assertEquals("[SELECT HERE TO COMPUTE MORE PATHWAYS]", search("L-Alanine", "L-Glutamate").toString());
    assertEquals("[Length 2 Ala->Pyr, SELECT HERE TO COMPUTE MORE PATHWAYS]", search("L-Alanine", "pyruvate").toString());
    assertEquals("Length 2 Lac->Ace", search("L-Lactate", "acetate").get(0));
  }

  @Test
  public void conditionDialogKeepsExclusions() throws Exception {
    doc = SampleDb.load();
    exclude(3, AbstractDoc.compHash.get("pyruvate"));
    ConditionDialog dialog = new ConditionDialog(doc);
    try {
      Container c = dialog.getContentPane();
      // The content nests one tabbed pane inside another; the inner one has a tab per exclusion
      // kind, and index 3 holds compounds.
      JTabbedPane tabs = find(find(c, JTabbedPane.class, null), JTabbedPane.class, null);
      JTextField name = find(c, JTextField.class, null);
      // This loads the document's current exclusions into the dialog, so pressing Apply keeps
      // pyruvate instead of clearing it.
      dialog.readExclusionInfo();
      tabs.setSelectedIndex(3);
      // a name searched, and Apply pressed without picking a candidate
      name.setText("lact");
      // postActionEvent fires the field's action, as pressing Enter does, which runs the name
      // search.
      name.postActionEvent();
      SampleDb.withoutPane(find(c, AbstractButton.class, "Apply")::doClick);
      // No candidate was picked, so Apply leaves pyruvate as the only excluded compound.
      assertEquals("[C00022]", SampleDb.ids(doc.getExclusions()[3].toArray()));
      assertEquals("Length 2 Lac->Ace", search("L-Lactate", "acetate").get(0));
      // a blank name searched and cancelled; reopened after the exclusions changed, a tab switched
      name.setText(" ");
      name.postActionEvent();
      find(c, AbstractButton.class, "Cancel").doClick();
      exclude(3, AbstractDoc.compHash.get("acetaldehyde"));
      // The exclusions were changed outside the dialog, so they are read again; Apply then writes
      // acetaldehyde instead of the stale pyruvate, even though another tab is selected.
      dialog.readExclusionInfo();
      tabs.setSelectedIndex(0);
      SampleDb.withoutPane(find(c, AbstractButton.class, "Apply")::doClick);
      assertEquals("[C00084]", SampleDb.ids(doc.getExclusions()[3].toArray()));
    } finally {
      dialog.dispose();
    }
  }

  @Test
  public void newTraceButtonShowsTracedAtom() throws Exception {
    doc = SampleDb.load();
    trace = new TraceButton(doc);
    // The traced atom is the static AbstractDoc.atomToTrace, so a button built later for a new
    // document sees nitrogen.
    SampleDb.withoutPane(() -> trace.doClick(0));
    // the path search chosen again builds a new document and button; nitrogen is still traced
    TraceButton again = new TraceButton(new PathDoc(null));
    // The button gets its preferred size so that paint has an area to draw in.
    again.setSize(again.getPreferredSize());
    BufferedImage img = new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB);
    again.paint(img.getGraphics());
    // inside the circle, near where its gradient starts from the atom's color: magenta, not red
    assertEquals(true, (img.getRGB(6, 9) & 0xff) > 200);
  }
}
