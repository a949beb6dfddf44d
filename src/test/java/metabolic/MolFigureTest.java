/*
 * Exercises the molecule figure features end to end: compounds, enzymes and paths are shown in
 * View.PreviewFrame windows, and their menus, the MolEdit editor and their dialogs are driven with
 * synthetic Swing events. setUp swaps AbstractDoc.compHash for a fresh map, and tearDown restores
 * it, disposes every window opened since, deletes the temp files and resets the atom colours.
 * Helpers write MOL files from SMILES, register compound records, answer modal dialogs from a
 * background thread, and measure drawings by counting pixels of a colour or by finding atom
 * centres through hit tests. Tests that load the mapping database clear it in finally, and lipid
 * tests save and restore CompoundAmountMenu's static compare indices.
 */
package metabolic;

import static org.junit.Assert.*;

import canvas.AbstractComponent;
import canvas.ComboRepository;
import canvas.ComponentGroup;
import canvas.DrawPane;
import canvas.LineRepository;
import canvas.TopMenuOptions;
import canvas.View;

import doctype.AbstractDoc;

import draw2d.Draw2D;
import draw2d.MOLformat;
import draw2d.Reactant;
import draw2d.SmilesFormat;
import draw2d.structure.lipid.DataSelector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The molecule jobs, tried on View.PreviewFrames with data each test makes. */
public class MolFigureTest {

    /**
     * Temporary directory for the MOL, map and drawing files each test writes; tearDown deletes
     * its files, then the directory itself, which only works while it holds no subdirectories.
     */
    private File dir;
    /**
     * The compHash that was in place before the test, put back in tearDown so the static map never
     * keeps this test's records.
     */
    private Map<String, DataRepository.MolData> oldHash;
    /**
     * Windows already open before the test; tearDown and newWindow use it to tell the windows this
     * test opened apart from older ones.
     */
    private List<Window> before;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("molfig").toFile();
        // The old map is kept and a new one assigned, rather than cleared, so the shared map's
        // contents come back unchanged in tearDown.
        oldHash = AbstractDoc.compHash;
        AbstractDoc.compHash = new HashMap<String, DataRepository.MolData>();
        // Snapshot of the window array taken now; windows created later are not in this list.
        before = Arrays.asList(Window.getWindows());
    }

    @After
    public void tearDown() {
        AbstractDoc.compHash = oldHash;
        // Disposes only windows that appeared during the test, including dialogs and editors that
        // menu actions left open.
        for (Window w : Window.getWindows()) if (!before.contains(w)) w.dispose();
        File[] fs = dir.listFiles();
        // listFiles gives null when the directory is gone, hence the null check; the files go
        // first because File.delete fails on a non-empty directory.
        for (int i = 0; fs != null && i < fs.length; i++) fs[i].delete();
        dir.delete();
        // The atom colour table is static and is changed by the colour tests and by setAtomColors,
        // so it is reset for the tests that follow.
        MolFigure.resetAtomColors();
    }

    // helpers ////////////////////////////////////////////////////////////////

    /** MOL text of a SMILES molecule laid out in 2-D */
    private static String mol(String smiles) {
        MOLformat m = new SmilesFormat(smiles).toMOLformat();
        // The Reactant is built on m, so the 2-D layout that drawAutomatically computes is present
        // when m is turned into MOL text.
        Draw2D.drawAutomatically(new Reactant("x", m));
        return m.toString();
    }

    private File write(String name, String text) throws Exception {
        File f = new File(dir, name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /** a compound record whose MOL file lies in dir, entered into compHash as the database does */
    private DataRepository.MolData record(String id, String name, String smiles) throws Exception {
        // The file is named <id>.mol inside dir, and dir's file URL is registered as a MOL index
        // so the record can reach that file.
        write(id + ".mol", mol(smiles));
        // The returned index is passed as both of the record's last two arguments.
        short idx = AbstractDoc.setMolIndex("file:" + dir.getPath() + "/");
        DataRepository.MolData md = new DataRepository.MolData(0, id, name, 0.0, idx, idx);
        // The record is stored under its id and under its lowercased name, so "Acetate" is also
        // found as "acetate"; both keys point to the same object.
        AbstractDoc.compHash.put(id, md);
        AbstractDoc.compHash.put(name.toLowerCase(), md);
        return md;
    }

    /**
     * How many dialogs the latest answer thread has handled; volatile so the test thread sees the
     * count after join.
     */
    private static volatile int answered;

    /**
     * Answers the modal dialogs that show, one value each, from a helper thread: a file for a
     * file chooser, text for an input dialog; null presses OK on a message, if one comes.
     */
    private static Thread answer(final Object... values) {
        // Reset on each call, so the count covers only the thread started here.
        answered = 0;
        Thread t = new Thread(() -> {
            // The dialog just answered is skipped, so the next value waits for a different dialog
            // and does not answer one that is still closing.
            Window last = null;
            for (Object value : values) {
                Window w = null;
                // Polls every 50 ms: up to 200 tries (about 10 s) for a value, but only 20 (about
                // 1 s) for a null, since the message it answers may never come.
                for (int i = 0; i < (value == null ? 20 : 200) && w == null; i++) {
                    for (Window x : Window.getWindows())
                        if (x != last && x instanceof JDialog && ((JDialog)x).isModal() && x.isShowing()) w = x;
                    // An interrupt ends the thread without answering the remaining values.
                    try { Thread.sleep(50); } catch (InterruptedException e) { return; }
                }
                // No dialog came in time: the remaining values are dropped and answered keeps the
                // number handled so far.
                if (w == null) return;
                // Copied to a final local for the lambda and recorded as the last dialog answered.
                final Window d = last = w;
                // Components are changed on the event thread; a modal dialog keeps pumping events
                // while the caller is blocked in it, so this runs while the dialog is up.
                SwingUtilities.invokeLater(() -> {
                    JFileChooser fc = find(d, JFileChooser.class);
                    if (fc != null) {
                        // A file chooser requires the value to be a File; approveSelection closes
                        // it as if Open or Save had been pressed.
                        fc.setSelectedFile((File)value);
                        fc.approveSelection();
                        return;
                    }
                    // Any other dialog is treated as a JOptionPane: a non-null value becomes the
                    // typed input, and setting the value to OK closes it.
                    JOptionPane op = find(d, JOptionPane.class);
                    if (value != null) op.setInputValue(value);
                    op.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
                });
                // Counted when the answer is queued, not when it has run.
                answered++;
            }
        });
        t.start();
        // Returned so a caller can join and then read answered.
        return t;
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(Component c, Class<T> cls) {
        // Depth-first search that returns the first match in component order, starting with c
        // itself.
        if (cls.isInstance(c)) return (T)c;
        // A JMenu keeps its items in its popup menu rather than as children, so the search moves
        // there.
        if (c instanceof JMenu) c = ((JMenu)c).getPopupMenu();
        if (!(c instanceof Container)) return null;
        for (Component k : ((Container)c).getComponents()) {
            T t = find(k, cls);
            if (t != null) return t;
        }
        return null;
    }

    private static AbstractButton button(Component c, String text) {
        // Matches on a text prefix, so "16:0" finds a menu item labelled "16:0" followed by its
        // amount; the search order is the same as in find.
        if (c instanceof AbstractButton && ((AbstractButton)c).getText().startsWith(text)) return (AbstractButton)c;
        if (c instanceof JMenu) c = ((JMenu)c).getPopupMenu();
        if (!(c instanceof Container)) return null;
        for (Component k : ((Container)c).getComponents()) {
            AbstractButton b = button(k, text);
            if (b != null) return b;
        }
        return null;
    }

    /**
     * Searches each top-level menu item and its submenus; the first match is cast to JMenuItem.
     */
    private static JMenuItem item(List<JMenuItem> menus, String text) {
        for (JMenuItem m : menus) {
            AbstractButton b = button(m, text);
            if (b != null) return (JMenuItem)b;
        }
        return null;
    }

    /**
     * Polls every 50 ms for up to 100 tries (about 5 s) for a showing window of cls that was not
     * open before the test; returns null if none appears. A window disposed earlier in the same
     * test is no longer showing, so it is skipped.
     */
    private <T extends Window> T newWindow(Class<T> cls) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (cls.isInstance(w) && w.isShowing() && !before.contains(w)) return cls.cast(w);
            Thread.sleep(50);
        }
        return null;
    }

    private static void flush() throws Exception {
        // An empty task waited on with invokeAndWait returns only after every event queued before
        // it has run, such as work queued by Apply&Exit or Cancel.
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static MolFigure figure(DrawPane d) {
        // The figure read into a preview frame is taken to be the first component of the canvas
        // layer.
        return (MolFigure)d.getLayer().getAll().get(0);
    }

    /** number of pixels of colour c in the figure's drawing */
    private static int pixels(MolFigure mf, Color c) {
        Rectangle2D.Float r = mf.getRectBound();
        // The image spans from the origin to the figure's bound plus a 20-pixel margin, so a
        // figure drawn at its layer coordinates fits inside it.
        BufferedImage img = new BufferedImage((int)(r.x + r.width) + 20, (int)(r.y + r.height) + 20, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        // A white background means every pixel of another colour is ink from the figure.
        g.setColor(Color.white);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        mf.draw(g, false);
        g.dispose();
        int n = 0;
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++)
                if ((img.getRGB(x, y) & 0xffffff) == (c.getRGB() & 0xffffff)) n++;
        return n;
    }

    /** the layer point at the centre of atom pos of mf */
    private static Point2D.Float atomPoint(MolFigure mf, int pos) {
        // Scans the figure's bound in 0.5-unit steps and averages every point whose hit test gives
        // pos, which yields the centre of that atom's hit region; for example, hits from x 10 to
        // 12 average to about 11.
        Rectangle2D.Float r = mf.getRectBound();
        float sx = 0, sy = 0, n = 0;
        for (float x = r.x; x < r.x + r.width; x += 0.5f)
            for (float y = r.y; y < r.y + r.height; y += 0.5f) {
                if (mf.getPositionToHighlight(new Point2D.Float(x, y), true) != pos) continue;
                sx += x;
                sy += y;
                n++;
            }
        // If no point hits pos, n is 0 and both coordinates are NaN. The point is in layer
        // coordinates, and callers that send canvas events multiply it by the zoom.
        return new Point2D.Float(sx/n, sy/n);
    }

    // jobs ///////////////////////////////////////////////////////////////////

    /** a compound shown from its record and MOL file, saved in a drawing and read back */
    @Test
    public void compoundFromRecordIsDrawnSavedAndReadBack() throws Exception {
        // Acetate from this SMILES has four heavy atoms (two C, two O) and three bonds, which the
        // counts below check.
        DataRepository.MolData md = record("C00033", "Acetate", "CC(=O)[O-]");
        View.PreviewFrame f = new View.PreviewFrame();
        f.read(md);
        DrawPane d = f.getCanvas();
        MolFigure mf = figure(d);
        assertEquals(4, mf.react.molF.numberOfNodes);
        assertEquals(3, mf.react.molF.numberOfEdges);
        // Oxygen ink must show, while defaultLinkColor is absent until atom numbering is turned
        // on, so the appearance of that colour is how the numbering is detected.
        assertTrue(pixels(mf, AbstractComponent.defaultOxygenColor) > 0);
        assertEquals(0, pixels(mf, AbstractComponent.defaultLinkColor));
        item(mf.getEditMenus(d), "Atom Numbering").doClick();
        assertTrue(pixels(mf, AbstractComponent.defaultLinkColor) > 0);
        item(mf.getEditMenus(d), "View MOL file").doClick();
        // The MOL viewer's text area must show exactly the figure's MOL text.
        assertEquals(mf.react.molF.toString(), find(newWindow(JDialog.class), JTextArea.class).getText());

        // the MOL text is saved; with a database entry the record gives the data back
        for (int k = 0; k < 2; k++) {
            // The second pass empties compHash, so the figure read back must come from the MOL
            // text saved in the drawing; the first pass reads it with the record present.
            if (k == 1) AbstractDoc.compHash.clear();
            File txt = new File(dir, "map" + k + ".txt");
            d.save(txt.getPath(), "txt");
            // "M  END" closes a MOL block, so finding it shows that the MOL text was written into
            // the saved drawing.
            assertTrue(new String(Files.readAllBytes(txt.toPath())).contains("M  END"));
            // Opening the file replaces the layer, so the figure read back is a new object whose
            // id, MOL text, bound and colours must all match.
            d.open(txt.getPath(), true, true);
            MolFigure back = figure(d);
            assertNotSame(mf, back);
            assertEquals("C00033", back.getData().id());
            assertEquals(mf.react.molF.toString(), back.react.molF.toString());
            assertEquals(mf.getRectBound(), back.getRectBound());
            assertTrue(pixels(back, AbstractComponent.defaultOxygenColor) > 0);
        }
    }

    /** Insert SMILES, MOL file and reaction formula; an invalid SMILES is not drawn */
    @Test
    public void insertSmilesMolFileAndReaction() throws Exception {
        // The answer thread starts before the call, because insertSmiles blocks in its modal input
        // dialog.
        answer("CCO");
        TopMenuOptions.insertSmiles();
        View.PreviewFrame f = newWindow(View.PreviewFrame.class);
        // Ethanol has three heavy atoms.
        assertEquals(3, figure(f.getCanvas()).react.molF.numberOfNodes);
        f.dispose();

        // An unbalanced SMILES; the null answers the message that may follow. The check passes if
        // an IllegalStateException is thrown or if both dialogs were answered.
        Thread t = answer("C1CC(", null);
        boolean thrown = false;
        try {
            TopMenuOptions.insertSmiles();
        } catch (IllegalStateException e) {
            thrown = true;
        }
        // Joined so that answered is final before it is checked.
        t.join();
        assertTrue(thrown || answered == 2);
        // After an invalid SMILES, no new preview frame may be showing.
        for (Window w : Window.getWindows()) assertFalse(w instanceof View.PreviewFrame && w.isShowing() && !before.contains(w));

        File file = write("pyruvate.mol", mol("CC(=O)C(=O)O"));
        answer(file);
        TopMenuOptions.insertMolFile();
        f = newWindow(View.PreviewFrame.class);
        MolFigure mf = figure(f.getCanvas());
        // The figure takes its id from the file name without ".mol"; pyruvate has six heavy atoms.
        assertEquals("pyruvate", mf.getData().id());
        assertEquals(6, mf.react.molF.numberOfNodes);
        f.dispose();

        record("C00186", "Lactate", "CC(O)C(=O)O");
        record("C00022", "Pyruvate", "CC(=O)C(=O)O");
        // The formula names compounds that are registered above under their lowercased names.
        answer("Lactate = Pyruvate");
        TopMenuOptions.insertReaction();
        f = newWindow(View.PreviewFrame.class);
        lactateArrowPyruvate(((EnzFigure)f.getCanvas().getLayer().getAll().get(0)).group);
    }

    /** the group holds lactate and pyruvate, in that order, and one enzyme arrow */
    private static void lactateArrowPyruvate(List<AbstractComponent> group) {
        // Collects the MolFigure ids in group order and counts the enzyme arrows, so both the
        // order and the single arrow are checked.
        List<String> ids = new ArrayList<String>();
        int arrows = 0;
        for (AbstractComponent ac : group) {
            if (ac instanceof MolFigure) ids.add(((MolFigure)ac).getData().id());
            if (ac instanceof LineRepository.EnzArrow) arrows++;
        }
        assertEquals(Arrays.asList("C00186", "C00022"), ids);
        assertEquals(1, arrows);
    }

    /** the molecule editor from the figure's menu */
    @Test
    public void moleculeEditorFromMenu() throws Exception {
        View.PreviewFrame f = new View.PreviewFrame();
        f.read(record("C00186", "Lactate", "CC(O)C(=O)O"));
        DrawPane d = f.getCanvas();
        MolFigure fig = figure(d);
        // The figure's MOL text before editing, which Cancel must leave untouched.
        String original = fig.react.molF.toString();

        // move all atoms by 50 pixels, 2 MOL units at the editor's scale; Cancel leaves the figure
        MolEdit me = openEditor(fig, d);
        // The editor's drawing panel is the view of its scroll pane; mouse events are sent to it
        // directly.
        MolEdit.MolPanel mp = (MolEdit.MolPanel)me.jsp.getViewport().getView();
        // The editor's own figure, read through reflection; moves are checked on it, while fig is
        // checked after Cancel or Apply&Exit.
        MolFigure mf = editorFigure(me);
        me.tp.setSelectedIndex(MolEdit.STRUCT_MODE);
        float x0 = mf.react.molF.tx[0];
        // A drag from (0,0) to (999,999) encloses the whole molecule, so all six lactate heavy
        // atoms (three C, three O) become selected.
        mouse(mp, MouseEvent.MOUSE_PRESSED, 0, 0);
        mouse(mp, MouseEvent.MOUSE_DRAGGED, 999, 999);
        mouse(mp, MouseEvent.MOUSE_RELEASED, 999, 999);
        assertEquals(6, mf.getHighlights().cardinality());
        Point2D.Float p = atomPoint(mf, 0);
        // Pressing on atom 0 and dragging 50 pixels right moves the selection; at 25 pixels per
        // MOL unit, tx[0] grows by 2.
        mouse(mp, MouseEvent.MOUSE_PRESSED, p.x, p.y);
        mouse(mp, MouseEvent.MOUSE_DRAGGED, p.x + 50, p.y);
        mouse(mp, MouseEvent.MOUSE_RELEASED, p.x + 50, p.y);
        assertEquals(x0 + 2, mf.react.molF.tx[0], 0.01);
        // Cancel is clicked and flush lets the queued work finish before fig's text is compared
        // with the original.
        button(me, "Cancel").doClick();
        flush();
        assertEquals(original, fig.react.molF.toString());

        // open a MOL file (alanine with its chirality), turn the chirality, put N first in the
        // atom block, fold the methyl, view the MOL text, Apply&Exit
        me = openEditor(fig, d);
        mp = (MolEdit.MolPanel)me.jsp.getViewport().getView();
        // Alanine written with its chirality; toolbar button 0 opens a file through a chooser,
        // which the thread answers with this file.
        answer(write("alanine.mol", mol("C[C@@H](N)C(=O)O")));
        ((AbstractButton)find(me, javax.swing.JToolBar.class).getComponent(0)).doClick();
        mf = editorFigure(me);
        // Atoms keep the SMILES order, C, C, N, so N is atom 2.
        assertEquals("N", mf.react.molF.atomSymbol[2]);

        me.tp.setSelectedIndex(MolEdit.CHIRAL_MODE);
        // A non-zero parity at atom 1 shows that the file carried the chirality.
        int parity = mf.react.molF.stereoParity3[1];
        assertTrue(parity != 0);
        p = atomPoint(mf, 1);
        mouse(mp, MouseEvent.MOUSE_MOVED, p.x, p.y);
        mouse(mp, MouseEvent.MOUSE_CLICKED, p.x, p.y);
        // A click in chiral mode steps the parity 1→2→3→1, which is parity % 3 + 1: 3 becomes 1,
        // and 1 becomes 2.
        assertEquals(parity % 3 + 1, mf.react.molF.stereoParity3[1]);
        // Commands are sent straight to actionPerformed with MolEdit's command strings instead of
        // clicking the buttons.
        me.actionPerformed(new ActionEvent(me, 0, MolEdit.CHKCHIRAL));

        me.tp.setSelectedIndex(MolEdit.NUMBER_MODE);
        // In numbering mode a click on atom 2, the N, makes it the first atom; SAVEAS writes the
        // result, and both the editor and the file must start with N.
        p = atomPoint(mf, 2);
        mouse(mp, MouseEvent.MOUSE_MOVED, p.x, p.y);
        mouse(mp, MouseEvent.MOUSE_CLICKED, p.x, p.y);
        File saved = new File(dir, "renumbered.mol");
        answer(saved);
        me.actionPerformed(new ActionEvent(me, 0, MolEdit.SAVEAS));
        assertEquals("N", mf.react.molF.atomSymbol[0]);
        MOLformat back = new MOLformat();
        back.read(new String(Files.readAllBytes(saved.toPath())));
        assertEquals("N", back.atomSymbol[0]);

        // A press and release on atom 1 selects it; ABBREV, answered with "Me", folds it, and the
        // label shows up in the MOL trailer lines.
        me.tp.setSelectedIndex(MolEdit.STRUCT_MODE);
        p = atomPoint(mf, 1);
        mouse(mp, MouseEvent.MOUSE_PRESSED, p.x, p.y);
        mouse(mp, MouseEvent.MOUSE_RELEASED, p.x, p.y);
        answer("Me");
        me.actionPerformed(new ActionEvent(me, 0, MolEdit.ABBREV));
        assertTrue(editorFigure(me).react.molF.trailers.contains(" Me"));

        // The editor's MOL viewer must show the editor figure's current text.
        button(me, "View MOL file").doClick();
        JDialog molText = newWindow(JDialog.class);
        assertEquals(editorFigure(me).react.molF.toString(), find(molText, JTextArea.class).getText());

        // Apply&Exit carries the new order, the Me group and the drawing colours over to fig.
        button(me, "Apply&Exit").doClick();
        flush();
        assertEquals("N", fig.react.molF.atomSymbol[0]);
        assertTrue(fig.react.molF.trailers.contains(" Me"));
        assertTrue(pixels(fig, AbstractComponent.defaultNitrogenColor) > 0);
    }

    /** the atom colour table; a colour added or changed is drawn, Default restores */
    @Test
    public void atomColourTable() throws Exception {
        View.PreviewFrame f = new View.PreviewFrame();
        f.read(record("C00227", "Acetyl chloride", "CC(=O)Cl"));
        DrawPane d = f.getCanvas();
        MolFigure mf = figure(d);
        item(mf.getEditMenus(d), "Atom Colors").doClick();
        AtomColorFrame acf = newWindow(AtomColorFrame.class);
        answer("Cl");
        button(acf, "add color").doClick();
        List<ComboRepository.ColorComboBox> boxes = new ArrayList<ComboRepository.ColorComboBox>();
        for (Component c : acf.panel.getComponents())
            if (c instanceof ComboRepository.ColorComboBox) boxes.add((ComboRepository.ColorComboBox)c);
        // Labels and colour boxes alternate in the panel, so the last label is at 2n−2; with three
        // boxes the labels sit at 0, 2 and 4.
        assertEquals("Cl", ((JLabel)acf.panel.getComponent(2*boxes.size() - 2)).getText());
        boxes.get(0).setColor(Color.blue);                      // O
        boxes.get(boxes.size() - 1).setColor(Color.green);      // Cl
        // The button label is chosen by IS_JP, the same flag the window uses for its text.
        button(acf, AbstractComponent.IS_JP ? "反映" : "Apply").doClick();
        // After Apply, Cl is drawn green and O blue, and no default oxygen colour is left.
        assertTrue(pixels(mf, Color.green) > 0);
        assertTrue(pixels(mf, Color.blue) > 0);
        assertEquals(0, pixels(mf, AbstractComponent.defaultOxygenColor));
        // Default puts the table back: the green is gone and the default oxygen colour returns.
        button(acf, AbstractComponent.IS_JP ? "デフォルト" : "Default").doClick();
        assertEquals(0, pixels(mf, Color.green));
        assertTrue(pixels(mf, AbstractComponent.defaultOxygenColor) > 0);
    }

    /** a PC with R at atoms 0 and 20 on a preview frame's canvas */
    private static DrawPane pcFigure() {
        // In SMILES order, atoms 0 and 20 are the methyl carbons of the two acetate ends, and they
        // become R below.
        MOLformat m = new SmilesFormat("CC(=O)OCC(COP(=O)(O)OCC[N+](C)(C)C)OC(C)=O").toMOLformat();
        Draw2D.drawAutomatically(new Reactant("x", m));
        // The symbols are changed after the layout, so the coordinates stay those of the drawn
        // molecule.
        m.atomSymbol[0] = m.atomSymbol[20] = "R";
        View.PreviewFrame f = new View.PreviewFrame();
        // The record is built from the MOLformat in memory, with no MOL file behind it.
        f.read(new DataRepository.MolData(0, "C00157", "Phosphatidylcholine", m));
        return f.getCanvas();
    }

    /** R atoms of a PC instantiated from the amounts menu; DataSelector changes the amounts */
    @Test
    public void lipidAmountsAndDataSet() throws Exception {
        // The static compare indices are saved because choosing a data set changes them, and they
        // are restored in finally.
        int c1 = CompoundAmountMenu.compareIndex1, c2 = CompoundAmountMenu.compareIndex2;
        try {
            DrawPane d = pcFigure();
            MolFigure mf = figure(d);
            // Menu component 1 of the Instantiate menu is R1's submenu; component 0 is Amount
            // ordering.
            JMenu r1 = (JMenu)((JMenu)item(mf.getEditMenus(d), "Instantiate")).getMenuComponent(1);
            // The item's text starts with the acid name and goes on with its amount, so it is kept
            // to compare after the data set changes.
            JMenuItem fa = (JMenuItem)button(button(r1, "acyl"), "16:0");
            String amount = fa.getText();
            // Black ink before the change, so the longer R label can be seen as added ink.
            int ink = pixels(mf, Color.black);
            fa.doClick();
            assertEquals("R=[16:0]", mf.react.molF.atomSymbol[0]);
            assertTrue(pixels(mf, Color.black) > ink);       // the longer label is drawn

            item(mf.getEditMenus(d), "Choose Data Set").doClick();
            DataSelector ds = newWindow(DataSelector.class);
            ((JRadioButton)button(ds, "P27")).doClick();
            r1 = (JMenu)((JMenu)item(mf.getEditMenus(d), "Instantiate")).getMenuComponent(1);
            String after = button(button(r1, "acyl"), "16:0").getText();
            assertTrue(after, after.startsWith("16:0  2020.0"));
            assertFalse(amount.equals(after));
        } finally {
            CompoundAmountMenu.compareIndex1 = c1;
            CompoundAmountMenu.compareIndex2 = c2;
        }
    }

    /** lactate to pyruvate, carbons 0, 1 and 3 mapped, in the graph the path search uses */
    private void loadMapping() throws Exception {
        record("C00186", "Lactate", "CC(O)C(=O)O");
        record("C00022", "Pyruvate", "CC(=O)C(=O)O");
        // One map entry from lactate to pyruvate: the pairs "0 0 ; 1 1 ; 3 3" link those lactate
        // atoms to the same indices in pyruvate, and the enzyme line names the same entry.
        File map = write("map.txt", "<C00022:C00186:0>\nC00186 C00022 0 6 1\n0 0 ; 1 1 ; 3 3 ; \n///\n"
                         + "EC 1.1.1.27: Lactate = Pyruvate\n<C00022:C00186:0>\n///\n///\n");
        // Both databases are emptied, so the graph holds only this map.
        AbstractDoc.mpDB.clear();
        AbstractDoc.syDB.clear();
        AbstractDoc.makeMap(AbstractDoc.mpDB, AbstractDoc.syDB, map.toURI().toURL());
        // Builds metG and its node and edge indexes from mpDB; the path and trace tests read edges
        // from them.
        AbstractDoc.mpDB.toGraph(AbstractDoc.metG, AbstractDoc.IDtoNode, AbstractDoc.MaptoEdge, (short)6);
    }

    private DrawPane pathFigure() throws Exception {
        loadMapping();
        // The first edge from the lactate node to the pyruvate node; it exists only after
        // loadMapping.
        alg.graph.GraphEdge e = AbstractDoc.metG.getEdges(AbstractDoc.IDtoNode.get("C00186"), AbstractDoc.IDtoNode.get("C00022"))[0];
        View.PreviewFrame f = new View.PreviewFrame();
        f.read(new DataRepository.PathData(0, "path", "Lactate to pyruvate", Arrays.asList(e)));
        return f.getCanvas();
    }

    /**
     * Rebuilds the graph from an empty mpDB, so later tests find no edges; syDB is not cleared
     * here.
     */
    private static void clearMapping() {
        AbstractDoc.mpDB.clear();
        AbstractDoc.mpDB.toGraph(AbstractDoc.metG, AbstractDoc.IDtoNode, AbstractDoc.MaptoEdge, (short)6);
    }

    /** an enzyme figure's right-click menus, and a path figure from a path result */
    @Test
    public void enzymeFigureMenusAndPathFigure() throws Exception {
        try {
            loadMapping();
            View.PreviewFrame f = new View.PreviewFrame();
            // Two reactions separated by "; ", a reversible one and one that points back to
            // lactate; each becomes a menu item.
            f.read(new DataRepository.EnzData(0, "EC 1.1.1.27", "L-lactate dehydrogenase",
                                              "Lactate = Pyruvate; Lactate <= Pyruvate", (short)-1, (short)-1));
            DrawPane d = f.getCanvas();
            EnzFigure ef = (EnzFigure)d.getLayer().getAll().get(0);
            List<JMenuItem> menus = ef.getEditMenus(d);
            assertEquals(3, menus.size());
            assertNotNull(item(menus, "Database"));
            item(menus, "Atom Mapping").doClick();
            JDialog maps = newWindow(JDialog.class);
            assertEquals("Mapping Information", maps.getTitle());
            List<MolFigure> mols = new ArrayList<MolFigure>();
            for (AbstractComponent ac : ef.group) if (ac instanceof MolFigure) mols.add((MolFigure)ac);
            assertEquals(2, mols.size());
            // Oxygen is recoloured gray, so any pixel of mapColors[0] must come from the atom-map
            // colouring and not from an oxygen.
            MolFigure.setAtomColors(new Object[][] {{"O", Color.gray}});   // mapColors[0] is the oxygen red
            assertTrue(pixels(mols.get(0), MolFigure.mapColors[0]) > 0);
            Rectangle2D.Float s = mols.get(0).getRectBound(), p = mols.get(1).getRectBound();
            // Lactate starts above pyruvate; after Horizontal Alignment, pyruvate lies to its
            // right.
            assertTrue(p.y > s.y + s.height);
            item(menus, "Horizontal Alignment").doClick();
            s = mols.get(0).getRectBound();
            p = mols.get(1).getRectBound();
            assertTrue(p.x > s.x + s.width);
            // Choosing the backward reaction leaves an arrow that points only at its source end.
            item(menus, "Lactate <= Pyruvate").doClick();
            LineRepository.EnzArrow arrow = null;
            for (AbstractComponent ac : ef.group) if (ac instanceof LineRepository.EnzArrow) arrow = (LineRepository.EnzArrow)ac;
            assertFalse(arrow.isTgtDirected());
            assertTrue(arrow.isSrcDirected());

            // A path figure built from the same edge must hold the same two compounds and the
            // single arrow.
            lactateArrowPyruvate(((ComponentGroup)pathFigure().getLayer().getAll().get(0)).group);
        } finally {
            clearMapping();
        }
    }

    /** an enzyme arrow's menu names the arrow by the chosen reaction; a name's menu swaps its text */
    @Test
    public void enzymeArrowAndNameMenus() throws Exception {
        try {
            DrawPane d = pathFigure();
            // Ungrouping puts the arrow and the name labels on the layer as separate components,
            // so each can be right-clicked.
            d.ungroupSymbols(new ArrayList<AbstractComponent>(d.getLayer().getAll()));
            List<AbstractComponent> L = d.getLayer().getAll();
            AbstractComponent arrow = null;
            canvas.TextRepository.ArmName name = null;
            for (AbstractComponent ac : L) {
                if (ac instanceof LineRepository.EnzArrow) arrow = ac;
                if (ac instanceof canvas.TextRepository.MolName && "Lactate".equals(((canvas.TextRepository.ArmName)ac).getText()))
                    name = (canvas.TextRepository.ArmName)ac;
            }
            int n = L.size();
            // Choosing the reaction adds an EnzName label at the end of the layer, holding the EC
            // number.
            popup(d, arrow, "EC 1.1.1.27: Lactate = Pyruvate").doClick();
            assertEquals(n + 1, L.size());
            assertEquals("EC 1.1.1.27", ((canvas.TextRepository.EnzName)L.get(n)).getText());
            // After the label is moved 40 down and the reaction is chosen again, the label count
            // stays n + 1.
            L.get(n).translateLocation(0, 40);                                  // moved off the arrow, chosen again:
            popup(d, arrow, "EC 1.1.1.27: Lactate = Pyruvate").doClick();     // the same name comes back
            assertEquals(n + 1, L.size());
            // The name's menu offers the compound id; choosing it swaps the label text to that id.
            popup(d, name, "C00186").doClick();
            assertEquals("C00186", name.getText());
        } finally {
            clearMapping();
        }
    }

    /** right-clicks the centre of ac and returns the item of the menu shown */
    private static JMenuItem popup(DrawPane d, AbstractComponent ac, String text) throws Exception {
        // Bounds are in layer coordinates and events in canvas pixels, so the centre is scaled by
        // the zoom.
        Rectangle2D.Float r = ac.getRectBound();
        float z = d.getZoomScale();
        // A right-button press marked as a popup trigger, so the canvas opens its context menu.
        final MouseEvent e = new MouseEvent(d, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                                            Math.round((float)r.getCenterX()*z), Math.round((float)r.getCenterY()*z), 1, true, MouseEvent.BUTTON3);
        SwingUtilities.invokeAndWait(() -> d.dispatchEvent(e));
        // The first element of the menu selection path is the popup just shown; the item is
        // searched for there by text prefix.
        return (JMenuItem)button(javax.swing.MenuSelectionManager.defaultManager().getSelectedPath()[0].getComponent(), text);
    }

    /** a click on an atom in trace mode highlights the mapped atom of the next molecule */
    @Test
    public void traceModeFollowsTheAtomMap() throws Exception {
        try {
            DrawPane d = pathFigure();
            d.ungroupSymbols(new ArrayList<AbstractComponent>(d.getLayer().getAll()));
            // The drawing is saved and opened again first, so tracing works on figures restored
            // from the file.
            File txt = new File(dir, "path.txt");       // traced on the drawing read back
            d.save(txt.getPath(), "txt");
            d.open(txt.getPath(), true, true);
            MolFigure lac = null, pyr = null;
            for (AbstractComponent ac : d.getLayer().getAll()) {
                if (!(ac instanceof MolFigure)) continue;
                // Any molecule that is not lactate is taken as pyruvate, since the path holds only
                // these two.
                if (((MolFigure)ac).getData().id().equals("C00186")) lac = (MolFigure)ac;
                else pyr = (MolFigure)ac;
            }
            d.toggleTraceMode();
            // Lactate atom 3 is mapped to pyruvate atom 3 by the "3 3" pair.
            Point2D.Float p = atomPoint(lac, 3);
            float z = d.getZoomScale();
            mouse(d, MouseEvent.MOUSE_PRESSED, p.x*z, p.y*z);
            mouse(d, MouseEvent.MOUSE_RELEASED, p.x*z, p.y*z);
            // Highlights are a bit set, whose toString gives "{3}"; the mapped atom is lit in both
            // molecules.
            assertEquals("{3}", lac.getHighlights().toString());
            assertEquals("{3}", pyr.getHighlights().toString());
            // In CC(O)C(=O)O atom 2 is the hydroxyl oxygen, which has no pair in the map, so only
            // lactate is lit.
            p = atomPoint(lac, 2);     // an oxygen: not mapped
            mouse(d, MouseEvent.MOUSE_PRESSED, p.x*z, p.y*z);
            assertEquals("{2}", lac.getHighlights().toString());
            assertTrue(pyr.getHighlights().isEmpty());
        } finally {
            clearMapping();
        }
    }

    /** the order picked in MolEdit reaches Apply&Exit and the toolbar's Save As, an N+/O- zwitterion's charges and group atoms with it */
    @Test
    public void editorAtomOrderReachesFigureAndSavedFile() throws Exception {
        DrawPane d = sampleAlanine();
        MolFigure fig = figure(d);
        // alanine as N+ (atom 4) and O- (atom 6), its methyl (atom 1) folded
        File zw = write("zwitterion.mol", AbstractDoc.getMOLString(AbstractDoc.setMolIndex("mol/"), "C00041").replace("M  END",
                "M  CHG  2   4   1   6  -1\nM  STY  1   1 SUP\nM  SAL   1  1   1\nM  SBL   1  1   1\nM  SMT   1 Me\nM  END"));
        MolEdit me = openEditor(fig, d);
        answer(zw);
        ((AbstractButton)find(me, javax.swing.JToolBar.class).getComponent(0)).doClick();
        // Index 5 is MOL atom 6, the O−. After renumbering, the charges read atom 5 +1 and atom 1
        // −1, and the group's atom 1 becomes 2, which the trailer check below expects.
        pickFirst(me, 5);                                   // O- first, the rest in the automatic order
        button(me, "Apply&Exit").doClick();
        flush();
        assertEquals("O", fig.react.molF.atomSymbol[0]);
        assertTrue(fig.react.molF.trailers.startsWith("M  CHG  2   5   1   1  -1\nM  STY  1   1 SUP\nM  SAL   1  1   2\n"));

        me = openEditor(fig, d);
        // After the earlier renumbering, index 4 is the N+; the saved file must list N first and
        // charges 1 +1 and 5 −1.
        pickFirst(me, 4);                                   // now N+ first
        File saved = new File(dir, "saved.mol");
        answer(saved);
        ((AbstractButton)find(me, javax.swing.JToolBar.class).getComponent(2)).doClick();
        MOLformat back = new MOLformat();
        back.read(new String(Files.readAllBytes(saved.toPath())));
        assertEquals("N", back.atomSymbol[0]);
        assertTrue(back.trailers.startsWith("M  CHG  2   1   1   5  -1\n"));
    }

    /** a larger molecule opened in the editor is numbered and saved in full */
    @Test
    public void editorOpensLargerMoleculeAndSavesIt() throws Exception {
        View.PreviewFrame f = new View.PreviewFrame();
        f.read(record("C00186", "Lactate", "CC(O)C(=O)O"));
        MolEdit me = openEditor(figure(f.getCanvas()), f.getCanvas());
        // The path is relative to the working directory, so the test must run from the project
        // root.
        answer(new File("src/main/resources/mol/C00025.mol"));  // glutamate, 10 atoms
        ((AbstractButton)find(me, javax.swing.JToolBar.class).getComponent(0)).doClick();
        // Index 7 is the nitrogen; numbering it first must still leave all ten atoms in the saved
        // file.
        pickFirst(me, 7);                                   // N first
        File saved = new File(dir, "glutamate.mol");
        answer(saved);
        ((AbstractButton)find(me, javax.swing.JToolBar.class).getComponent(2)).doClick();
        MOLformat back = new MOLformat();
        back.read(new String(Files.readAllBytes(saved.toPath())));
        assertEquals(10, back.numberOfNodes);
        assertEquals("N", back.atomSymbol[0]);
    }

    /** MolEdit's close box cancels: the atom moves are undone and the frame is disposed */
    @Test
    public void editorCloseBoxCancels() throws Exception {
        DrawPane d = sampleAlanine();
        MolFigure fig = figure(d);
        String original = fig.react.molF.toString();
        MolEdit me = openEditor(fig, d);
        // While the editor is open, the moves already show in fig's MOL text, so closing the
        // window must undo them.
        moveAtom0(me, true);                                // select all, move them 50 pixels
        assertFalse(original.equals(fig.react.molF.toString()));
        Window w = SwingUtilities.getWindowAncestor(me);
        // WINDOW_CLOSING is dispatched on the event thread, as a click on the close box would send
        // it.
        SwingUtilities.invokeAndWait(() -> w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        flush();
        // A window that is not displayable has been disposed.
        assertFalse(w.isDisplayable());
        assertEquals(original, fig.react.molF.toString());
    }

    /** the sample database's compounds, read as AbstractDoc.accessUrlsOfDataSet reads them; its L-alanine on a preview frame */
    private static DrawPane sampleAlanine() throws Exception {
        AbstractDoc.setMolIndex("mol/");
        // compHash is replaced by the map read from the sample compound list; tearDown still puts
        // back the map saved in setUp.
        AbstractDoc.compHash = new doctype.PathDoc(null).makeCompoundMap(AbstractDoc.getURL("data/compound.txt"));
        View.PreviewFrame f = new View.PreviewFrame();
        f.read(AbstractDoc.compHash.get("C00041"));
        return f.getCanvas();
    }

    /** selects all atoms, or atom 0 alone, in the editor and drags atom 0 50 pixels right */
    private static void moveAtom0(MolEdit me, boolean all) throws Exception {
        // all = true drags a box from (0,0) to (999,999) around every atom, otherwise a 6-pixel
        // box around atom 0; then atom 0 is dragged 50 pixels right.
        MolEdit.MolPanel mp = (MolEdit.MolPanel)me.jsp.getViewport().getView();
        me.tp.setSelectedIndex(MolEdit.STRUCT_MODE);
        Point2D.Float p = atomPoint(editorFigure(me), 0);
        mouse(mp, MouseEvent.MOUSE_PRESSED, all ? 0 : p.x - 3, all ? 0 : p.y - 3);
        mouse(mp, MouseEvent.MOUSE_DRAGGED, all ? 999 : p.x + 3, all ? 999 : p.y + 3);
        mouse(mp, MouseEvent.MOUSE_RELEASED, all ? 999 : p.x + 3, all ? 999 : p.y + 3);
        mouse(mp, MouseEvent.MOUSE_PRESSED, p.x, p.y);
        mouse(mp, MouseEvent.MOUSE_DRAGGED, p.x + 50, p.y);
        mouse(mp, MouseEvent.MOUSE_RELEASED, p.x + 50, p.y);
    }

    /** numbers atom first in the editor's atom order tab */
    private static void pickFirst(MolEdit me, int atom) throws Exception {
        MolEdit.MolPanel mp = (MolEdit.MolPanel)me.jsp.getViewport().getView();
        me.tp.setSelectedIndex(MolEdit.NUMBER_MODE);
        Point2D.Float p = atomPoint(editorFigure(me), atom);
        // The pointer moves onto the atom before the click, as a real pointer would in numbering
        // mode.
        mouse(mp, MouseEvent.MOUSE_MOVED, p.x, p.y);
        mouse(mp, MouseEvent.MOUSE_CLICKED, p.x, p.y);
    }

    private MolEdit openEditor(MolFigure fig, DrawPane d) throws Exception {
        // Polls every 30 ms, up to 100 tries, for a showing window that contains a MolEdit;
        // returns null if none appears.
        item(fig.getEditMenus(d), "Edit Structure").doClick();
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                MolEdit me = find(w, MolEdit.class);
                if (w.isShowing() && me != null) return me;
            }
            Thread.sleep(30);
        }
        return null;
    }

    private static MolFigure editorFigure(MolEdit me) throws Exception {
        // MolEdit's figure is held in the private field mf, read through reflection.
        java.lang.reflect.Field f = MolEdit.class.getDeclaredField("mf");
        f.setAccessible(true);
        return (MolFigure)f.get(me);
    }

    private static void mouse(Component c, int id, float x, float y) throws Exception {
        // Move events carry no button mask, all others the left button; coordinates are rounded to
        // pixels, with a click count of 1 and no popup trigger.
        final MouseEvent e = new MouseEvent(c, id, 0, id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
                                            Math.round(x), Math.round(y), 1, false, MouseEvent.BUTTON1);
        // Dispatched on the event thread and waited for, so the handlers have run when this
        // returns.
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(e));
    }

    /** whether r marks d, or a window or panel holding it, for a repaint */
    private static boolean repaints(DrawPane d, Runnable r) throws Exception {
        // Pending events are flushed first, so repaints queued by earlier work are not counted.
        flush();
        final List<Component> dirty = new java.util.Vector<Component>();
        javax.swing.RepaintManager old = javax.swing.RepaintManager.currentManager(d);
        javax.swing.RepaintManager.setCurrentManager(new javax.swing.RepaintManager() {
                public void addDirtyRegion(javax.swing.JComponent c, int x, int y, int w, int h) { dirty.add(c); }
                public void addDirtyRegion(Window c, int x, int y, int w, int h) { dirty.add(c); }
            });
        try {
            r.run();
            flush();
        } finally {
            javax.swing.RepaintManager.setCurrentManager(old);
        }
        // isDescendingFrom(d, c) is true when c is d or contains it, so a repaint of the canvas,
        // its panel or its window counts.
        for (Component c : dirty) if (SwingUtilities.isDescendingFrom(d, c)) return true;
        return false;
    }

    /** a database compound edited in MolEdit is saved in a drawing and read back as edited, with its record */
    @Test
    public void editedCompoundIsSavedAndReadBackAsEdited() throws Exception {
        DrawPane d = sampleAlanine();
        MolFigure fig = figure(d);
        String original = fig.react.molF.toString();
        MolEdit me = openEditor(fig, d);
        // Only atom 0 is moved, which changes the MOL text and Apply&Exit keeps it.
        moveAtom0(me, false);                               // select atom 0 and move it
        button(me, "Apply&Exit").doClick();
        flush();
        String edited = fig.react.molF.toString();
        assertFalse(edited.equals(original));
        File txt = new File(dir, "edited.txt");
        d.save(txt.getPath(), "txt");
        d.open(txt.getPath(), true, true);
        assertEquals(edited, figure(d).react.molF.toString());
        // The figure read back is attached to the very record in compHash, not to a copy.
        assertSame(AbstractDoc.compHash.get("C00041"), figure(d).getData());
    }

    /** the amounts menu keeps R1's acid when a data set is chosen, and one Amount ordering listener */
    @Test
    public void amountMenuKeepsItsAssignmentsAndOneOrderingListener() throws Exception {
        int c1 = CompoundAmountMenu.compareIndex1, c2 = CompoundAmountMenu.compareIndex2;
        try {
            DrawPane d = pcFigure();
            MolFigure mf = figure(d);
            JMenu r1 = (JMenu)((JMenu)item(mf.getEditMenus(d), "Instantiate")).getMenuComponent(1);
            ((JMenuItem)button(button(r1, "acyl"), "16:0")).doClick();
            JMenuItem order = item(mf.getEditMenus(d), "Amount ordering");
            // Four clicks on Amount ordering must still leave one action listener, so listeners do
            // not pile up as the menu is rebuilt.
            for (int i = 0; i < 4; i++) order.doClick();
            assertEquals(1, order.getActionListeners().length);
            item(mf.getEditMenus(d), "Choose Data Set").doClick();
            ((JRadioButton)button(newWindow(DataSelector.class), "P27")).doClick();
            // After a new data set is chosen, R1 keeps its acid label and the menu keeps the same
            // assignment value.
            assertEquals("R=[16:0]", mf.react.molF.atomSymbol[0]);
            assertEquals(4, ((CompoundAmountMenu)item(mf.getEditMenus(d), "Instantiate")).assignments[0]);
        } finally {
            CompoundAmountMenu.compareIndex1 = c1;
            CompoundAmountMenu.compareIndex2 = c2;
        }
    }

    /** an R instantiation and the Atom Colors window's Apply repaint the canvas */
    @Test
    public void instantiationAndAtomColoursRepaint() throws Exception {
        DrawPane d = pcFigure();
        MolFigure mf = figure(d);
        JMenu r1 = (JMenu)((JMenu)item(mf.getEditMenus(d), "Instantiate")).getMenuComponent(1);
        // The click is passed as a Runnable, so repaints can watch what it marks for repainting.
        assertTrue(repaints(d, ((JMenuItem)button(button(r1, "acyl"), "16:0"))::doClick));
        item(mf.getEditMenus(d), "Atom Colors").doClick();
        AtomColorFrame acf = newWindow(AtomColorFrame.class);
        assertTrue(repaints(d, button(acf, AbstractComponent.IS_JP ? "反映" : "Apply")::doClick));
    }

    /** a lipid with three R atoms gets a menu for each; a label of three words nests two submenus deep */
    @Test
    public void amountMenuForThreeRsAndNestedLabels() throws Exception {
        int c1 = CompoundAmountMenu.compareIndex1, c2 = CompoundAmountMenu.compareIndex2;
        try {
            MOLformat m = new SmilesFormat("CC(=O)OCC(COP(=O)(O)OCC[N+](C)(C)C)OC(C)=O").toMOLformat();
            Draw2D.drawAutomatically(new Reactant("x", m));
            // A third R at atom 15 gives the Instantiate menu Amount ordering plus one submenu per
            // R.
            m.atomSymbol[0] = m.atomSymbol[15] = m.atomSymbol[20] = "R";
            View.PreviewFrame f = new View.PreviewFrame();
            f.read(new DataRepository.MolData(0, "C00157", "Phosphatidylcholine", m));
            DrawPane d = f.getCanvas();
            MolFigure mf = figure(d);
            // One tab-separated line is loaded into data slot 0, and both compare indices are set
            // to 0 so the menu uses it.
            File data = write("P0.txt", "1\t500\t1000\tC00157\tPC P-16:0/18:1\tPC\t1-alkenyl 2-acyl\t16:0\t18:1\tP0\n");
            draw2d.structure.lipid.Constants.readDataFile(data.getPath(), 0);
            CompoundAmountMenu.compareIndex1 = CompoundAmountMenu.compareIndex2 = 0;
            JMenu amounts = (JMenu)item(mf.getEditMenus(d), "Instantiate");
            assertEquals(4, amounts.getMenuComponentCount());      // Amount ordering and three R
            ((JMenuItem)button(button(button(amounts.getMenuComponent(2), "2-acyl"), "16:0"), "18:1")).doClick();
            assertEquals("R=[18:1]", mf.react.molF.atomSymbol[15]);
        } finally {
            CompoundAmountMenu.compareIndex1 = c1;
            CompoundAmountMenu.compareIndex2 = c2;
            // The default data file is loaded back into slot 0 for the tests that follow.
            draw2d.structure.lipid.Constants.readDataFile(draw2d.structure.lipid.Constants.dataFiles[0], 0);
        }
    }

    private static int molFigures(EnzFigure ef) {
        int n = 0;
        for (AbstractComponent ac : ef.group) if (ac instanceof MolFigure) n++;
        return n;
    }

    /** an enzyme whose first reaction is text: its view options, the atom maps of another reaction, coefficients */
    @Test
    public void enzymeFigureWithTextFirstAndCoefficients() throws Exception {
        try {
            loadMapping();
            View.PreviewFrame f = new View.PreviewFrame();
            // The first reaction is plain text; the Atom Mapping dialog's tab 1 must belong to the
            // first real formula.
            f.read(new DataRepository.EnzData(0, "EC 1.1.1.27", "L-lactate dehydrogenase",
                                              "Reaction under review; Lactate = Pyruvate; 2 Lactate = 2 Pyruvate", (short)-1, (short)-1));
            EnzFigure ef = (EnzFigure)f.getCanvas().getLayer().getAll().get(0);
            List<JMenuItem> menus = ef.getEditMenus(f.getCanvas());
            item(menus, "Horizontal Alignment").doClick();
            item(menus, "Atom Mapping").doClick();
            javax.swing.JTabbedPane tabs = find(newWindow(JDialog.class), javax.swing.JTabbedPane.class);
            String map = find(tabs.getComponentAt(1), JTextArea.class).getText();
            assertTrue(map, map.startsWith("Lactate = Pyruvate\n\n"));
            // The reaction with coefficients draws each compound twice, giving four figures;
            // Expand Coefficient brings the count back to two.
            item(menus, "2 Lactate = 2 Pyruvate").doClick();
            assertEquals(4, molFigures(ef));
            item(menus, "Expand Coefficient").doClick();
            assertEquals(2, molFigures(ef));
        } finally {
            clearMapping();
        }
    }
}
