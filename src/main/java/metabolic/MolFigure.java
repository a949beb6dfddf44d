/*
 * Draws one molecule on a map canvas from the MOL coordinates in react, scaling MOL units to
 * pixels and offsetting by the figure's location, with bonds, labels, charges, atom-map colours,
 * lipid amount bars, highlights and numbering. A derived cache (ct, charges, extent) is rebuilt
 * from react.molF whenever the MOL object or its atom symbols change, and the figure's bound is
 * fitted to that extent, with updateStructure keeping the old centre. Selection and tracing pick
 * atoms within a radius of the pointer. The drawing-file format writes ID, zoom, flip and the MOL
 * text; reading rebuilds the reactant first and then looks up the database entry.
 */
package metabolic;

import alg.graph.GraphData;
import alg.graph.GraphNode;

import canvas.AbstractComponent;
import canvas.AbstractFigure;
import canvas.DrawPane;
import canvas.IconRepository;
import canvas.Layer;
import canvas.LineRepository;

import doctype.AbstractDoc;

import draw2d.ConnectionTable;
import draw2d.Draw2D;
import draw2d.MOLformat;
import draw2d.Reactant;
import draw2d.structure.lipid.Constants;
import draw2d.structure.lipid.DataSelector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import map.AtomMap;

import util.CustomFileFilter;
import util.MolMass;

/**
 * A component drawing one molecule, react.molF, from its MOL coordinates. A MOL unit is scale
 * pixels; y grows downwards as on the screen, the way MolEdit moves atoms.
 */
public class MolFigure extends AbstractFigure implements MolecularData {

    /**
     * Shared by all figures and created lazily on the first saveMolFile call, so later saves reuse
     * the same chooser.
     */
    public static JFileChooser chooser = null;
    /**
     * Copied into each figure's autoDraw when the figure is created; changing it later leaves
     * existing figures as they are.
     */
    public static boolean AUTO_DRAW = false;
    /**
     * Read only in prepareCoordinates, i.e. when a reactant is first built for a figure.
     */
    public static boolean AUTO_ROTATE = false;
    /** pixels per MOL unit of a molecule placed on a map */
    public static final float DEFSCALE = 15f;
    /** colour of the n-th atom map of a reaction; EnzFigure colours the map texts alike */
    public static final Color[] mapColors = {new Color(221, 0, 0), new Color(0, 0, 221),
                                             new Color(0, 153, 0), new Color(204, 0, 204),
                                             new Color(255, 136, 0), new Color(0, 153, 153)};
    /** lipids whose R atoms are instantiated from the amounts in Constants */
    private static final String[] LIPIDS = {"C00157", "C00350", "C02737"};

    /**
     * One static table for every figure; setAtomColors and resetAtomColors change the colours of
     * all molecules at once.
     */
    private static Object[][] atomColors = defaultAtomColors();

    public Reactant react = null;
    private GraphData gData = null;
    /**
     * Bit i set means atom i (0-based, as in the MOL arrays) is selected or highlighted.
     */
    private BitSet highlights = new BitSet();
    /**
     * initScale is the zoom that setOriginalSize returns to.
     */
    private float scale = DEFSCALE, initScale = DEFSCALE;
    private Font initFont = null;
    private boolean autoDraw = AUTO_DRAW;
    private boolean numbering = false;
    private Color[] atomMapColors = null;   /* colour of each mapped atom, or null */
    private short[] mapNumbers = null;      /* map numbering of each atom, 0 if unmapped */
    private CompoundAmountMenu amountMenu = null;
    /**
     * Written on each mouse press by processMouseEvent and read by tracingProcess.
     */
    private int tracePos = -1;              /* atom under the last mouse press, or -1 */

    /* derived from react.molF by updateStructure */
    private MOLformat ctMol = null;
    /**
     * A copy, so an in-place rename of an atom symbol makes stale() true and forces a rebuild.
     */
    private String[] ctSymbols = null;      /* atom symbols when ct was built; CompoundAmountMenu renames R atoms */
    private ConnectionTable ct = null;
    private int[] charges = null;
    /**
     * Extent of the visible atoms in MOL units, set by updateDerived; all zero when no atom is
     * visible.
     */
    private float minX, maxX, minY, maxY;

    public MolFigure() {
        objectLabel = "MolFigure";
    }

    /**
     * A molecule with no database entry, e.g. a SMILES input; it is laid out when it has no
     * coordinates.
     */
    public MolFigure(DrawPane d, String id, MOLformat molF) {
        this();
        pane = d;
        react = new Reactant(id, molF);
        // Lays out before the data is created, so the data is given the same MOLformat object that
        // has just been laid out.
        prepareCoordinates();
        data = new DataRepository.MolData(-1, id, id, react.molF);
    }

    // atom colour table ////////////////////////////////////////////////////////

    private static Object[][] defaultAtomColors() {
        return new Object[][] {{"O", defaultOxygenColor}, {"N", defaultNitrogenColor},
                               {"S", defaultSulfurColor}, {"P", defaultPhosphorusColor}};
    }

    /** rows of {symbol, Color}; atoms not in the table are drawn in the font colour */
    public static Object[][] getAtomColors() { return atomColors; }

    public static void setAtomColors(Object[][] colors) { atomColors = colors; }

    public static void resetAtomColors() { atomColors = defaultAtomColors(); }

    /**
     * Linear scan; the first row with an equal symbol wins, and null tells callers to fall back to
     * the font colour.
     */
    private static Color atomColor(String sym) {
        for (int i = 0; i < atomColors.length; i++) {
            if (sym.equals(atomColors[i][0])) return (Color)atomColors[i][1];
        }
        return null;
    }

    /**
     * Asks for a file with chooser and writes the MOL text there.
     */
    public static void saveMolFile(MOLformat molF) {
        if (chooser == null) {
            chooser = new JFileChooser(".");
            chooser.addChoosableFileFilter(new CustomFileFilter("mol", "MOL File"));
        }
        // A cancelled or closed dialog returns without writing anything.
        if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) return;

        File file = chooser.getSelectedFile();
        // Example: "glc" becomes "glc.mol"; a name already ending in ".mol" is kept.
        if (!file.getName().endsWith(".mol")) file = new File(file.getPath() + ".mol");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            molF.write(fos);
            fos.close();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, "Cannot write " + file + ": " + e.getMessage());
        }
    }

    // data ///////////////////////////////////////////////////////////////////

    /**
     * Builds the Reactant from the data's MOL text, unless a Reactant is already set.
     */
    public void setData(DataRepository.Base d) {
        data = d;
        // A null data clears the data but leaves react and the tooltip as they were.
        if (d == null) return;
        tooltiptext = d.toString();
        // An existing Reactant, from the constructor or a drawing file, is kept, so its
        // coordinates win over the data's MOL text.
        if (react == null) {
            react = new Reactant(d.id(), d.getInfo());
            prepareCoordinates();
        }
        // Lipid amounts are loaded once, while Constants.PCData[0] is still null.
        if (isLipid() && Constants.PCData[0] == null) Constants.readLipidData();
    }

    public GraphData getGraphData() { return gData; }

    public void setGraphData(GraphData g) { gData = g; }

    /**
     * Lays out a molecule without coordinates, or any molecule when auto drawing is on; then turns
     * its long axis horizontal when AUTO_ROTATE is on.
     */
    private void prepareCoordinates() {
        MOLformat molF = react.molF;
        boolean located = false;
        // located becomes true at the first atom with a non-zero coordinate; all atoms at the
        // origin means the MOL text carries no layout.
        for (int i = 0; i < molF.numberOfNodes && !located; i++) {
            located = molF.tx[i] != 0 || molF.ty[i] != 0;
        }
        // A single unplaced atom is left alone; two or more unplaced atoms, or any molecule with
        // autoDraw, are laid out.
        if (autoDraw || (!located && molF.numberOfNodes > 1)) Draw2D.drawAutomatically(react);
        if (AUTO_ROTATE && molF.numberOfNodes > 1) {
            double mx = 0, my = 0, sxx = 0, syy = 0, sxy = 0;
            for (int i = 0; i < molF.numberOfNodes; i++) {
                mx += molF.tx[i];
                my += molF.ty[i];
            }
            mx /= molF.numberOfNodes;
            my /= molF.numberOfNodes;
            for (int i = 0; i < molF.numberOfNodes; i++) {
                sxx += (molF.tx[i]-mx)*(molF.tx[i]-mx);
                syy += (molF.ty[i]-my)*(molF.ty[i]-my);
                sxy += (molF.tx[i]-mx)*(molF.ty[i]-my);
            }
            // The major axis of the coordinate spread lies at 0.5*atan2(2sxy, sxx-syy); rotating
            // by its negative makes it horizontal. Example: atoms (0,0),(1,1),(2,2) give sxx = syy
            // = sxy = 2, angle π/4, rotation -π/4. The rotation is about the origin, but the
            // extent is later taken from min/max, so the offset does not matter.
            rotateCoordinates(-0.5*Math.atan2(2*sxy, sxx-syy), false);
        }
    }

    /** rotates (after mirroring x when flip) the MOL coordinates about the origin */
    private void rotateCoordinates(double rad, boolean flip) {
        MOLformat molF = react.molF;
        double c = Math.cos(rad), s = Math.sin(rad);
        for (int i = 0; i < molF.numberOfNodes; i++) {
            // With flip, x is negated before rotating, so the mirror is applied first.
            double x = flip ? -molF.tx[i] : molF.tx[i], y = molF.ty[i];
            molF.tx[i] = (float)(x*c - y*s);
            molF.ty[i] = (float)(x*s + y*c);
        }
    }

    /** Lays the molecule out again when b is true. */
    public void setAutoDrawing(boolean b) {
        autoDraw = b;
        if (b && react != null) {
            Draw2D.drawAutomatically(react);
            // boundary is null until initialization, so a figure not yet placed is only laid out,
            // not refitted.
            if (boundary != null) updateStructure();
        }
    }

    private boolean isLipid() {
        for (int i = 0; i < LIPIDS.length; i++) {
            // Matches on data.id(), so callers need a non-null data.
            if (LIPIDS[i].equals(data.id())) return true;
        }
        return false;
    }

    /** positions of the R atoms, instantiated or not */
    private int[] rPositions() {
        MOLformat molF = react.molF;
        int n = 0;
        int[] pos = new int[molF.numberOfNodes];
        for (int i = 0; i < molF.numberOfNodes; i++) {
            // Any symbol beginning with "R" counts, e.g. "R" or "R1".
            if (molF.atomSymbol[i].startsWith("R")) pos[n++] = i;
        }
        int[] ret = new int[n];
        // Trims the scratch array to the number found.
        System.arraycopy(pos, 0, ret, 0, n);
        return ret;
    }

    /**
     * Rebuilds the amounts of the R atoms of a lipid from the data set(s) chosen in DataSelector;
     * the figure draws them beside each R atom.
     */
    public void instantiateChemicalGroups() {
        if (data == null || react == null || !isLipid()) return;
        int[] pos = rPositions();
        // An existing menu is reinitialised rather than replaced; a new one is made only when the
        // lipid has R atoms.
        if (amountMenu != null) amountMenu.init();
        else if (pos.length > 0) amountMenu = new CompoundAmountMenu(pos, this);
    }

    // initialization and geometry ////////////////////////////////////////////

    public void initialization(DrawPane d, Point2D.Float p) {
        initialization(d, p, DEFSCALE);
    }

    public void initialization(DrawPane d, Point2D.Float p, float zoom) {
        pane = d;
        // Sets both values, so setOriginalSize later returns to this zoom.
        scale = initScale = zoom;
        fixedRatio = true;
        if (fontStyle == null) fontStyle = defaultAtomFontStyle;
        initFont = fontStyle;
        setEditing(false);
        if (p != null) setLocation(p.x, p.y);
        setRectBound();
    }

    public void setScale(float s) {
        scale = s;
        // The bound is refitted only once initialization has built a boundary.
        if (boundary != null) setRectBound();
    }

    private float margin() {
        // The margin equals the font size, leaving room for labels of the edge atoms inside the
        // bound.
        return (fontStyle == null ? defaultAtomFontStyle : fontStyle).getSize2D();
    }

    /**
     * (0, 0) fits the bound to the molecule at the current scale; any other size changes the
     * scale to fill it.
     */
    public void setRectBound(float width, float height) {
        // The cache is refreshed first so the extent below matches the current molecule.
        if (react != null && stale()) updateDerived();
        float m = margin();
        if (width != 0 || height != 0) {
            // Width wins when the molecule has an x extent: width 100, margin 12 and extent 4 MOL
            // units give scale (100-24)/4 = 19. Height is used only when there is no x extent or
            // the width is within twice the margin.
            if (maxX > minX && width > 2*m) scale = (width - 2*m)/(maxX - minX);
            else if (maxY > minY && height > 2*m) scale = (height - 2*m)/(maxY - minY);
        }
        // Example: extent 4 by 2 at scale 15 with margin 12 gives a bound of 84 by 54.
        rectBound.width = (maxX - minX)*scale + 2*m;
        rectBound.height = (maxY - minY)*scale + 2*m;
        boundary = makeBoundary(rectBound.width, rectBound.height);
        setCtrlPoints(rectBound.width, rectBound.height, 4);
    }

    private boolean stale() {
        // Compares the MOL object by reference, so a replaced react.molF or a renamed atom
        // triggers a rebuild; moved coordinates alone do not.
        return ctMol != react.molF || !Arrays.equals(ctSymbols, react.molF.atomSymbol);
    }

    /** connection table, charges and extent of the current react.molF */
    private void updateDerived() {
        MOLformat molF = react.molF;
        ctMol = molF;
        ctSymbols = molF.atomSymbol.clone();
        ct = new ConnectionTable(molF, true);
        charges = new int[molF.numberOfNodes];
        // MOL atom-block charge codes: 1, 2 and 3 mean +3, +2, +1; 5, 6 and 7 mean -1, -2, -3; 0
        // and 4 give no charge.
        int[] codes = {0, 3, 2, 1, 0, -1, -2, -3};
        for (int i = 0; i < molF.numberOfNodes; i++) {
            int c = molF.charge2[i];
            // Codes outside 0-7 give charge 0.
            charges[i] = (c >= 0 && c < codes.length) ? codes[c] : 0;
        }
        // "M  CHG" property lines override the atom-block charges. Example: "M  CHG  2   3  -1   7
        // 1" sets atom index 2 to -1 and index 6 to +1, since the file numbers atoms from 1.
        StringTokenizer lines = new StringTokenizer(molF.trailers, "\n");
        while (lines.hasMoreTokens()) {
            String line = lines.nextToken();
            if (!line.startsWith("M  CHG")) continue;
            StringTokenizer st = new StringTokenizer(line.substring(6));
            int n = Integer.parseInt(st.nextToken());
            // Reads at most the declared count of pairs and stops early on a short line.
            for (int k = 0; k < n && st.countTokens() >= 2; k++) {
                int a = Integer.parseInt(st.nextToken()) - 1;
                int v = Integer.parseInt(st.nextToken());
                // Atom numbers outside the molecule are ignored.
                if (a >= 0 && a < charges.length) charges[a] = v;
            }
        }
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
        for (int i = 0; i < molF.numberOfNodes; i++) {
            // Hidden atoms are left out, so the bound fits only what is drawn.
            if (ct.isHiddenNode(i)) continue;
            minX = Math.min(minX, molF.tx[i]);
            maxX = Math.max(maxX, molF.tx[i]);
            minY = Math.min(minY, molF.ty[i]);
            maxY = Math.max(maxY, molF.ty[i]);
        }
        // With no visible atom the minima stay above the maxima, so the extent collapses to a
        // point at zero.
        if (minX > maxX) minX = maxX = minY = maxY = 0;
    }

    /** refits the figure to a changed molecule, keeping its centre */
    private void updateStructure() {
        // The centre is taken before the refit changes the bound's size.
        Point2D.Float c = new Point2D.Float(rectBound.x + rectBound.width/2, rectBound.y + rectBound.height/2);
        updateDerived();
        setRectBound();
        // Puts the new bound back on the old centre. Example: old bound at (0,0) of 100 by 60 has
        // centre (50,30), so a new 80 by 40 bound moves to (10,10).
        setLocation(c.x - rectBound.width/2, c.y - rectBound.height/2);
        setRectBound();
    }

    /**
     * Writes the drawn rotation and flip into the MOL coordinates, so the molecule looks the same
     * with no rotation or flip, and fits the figure to them.
     */
    public void setMolCoordinates() {
        // rotateAngle is in degrees. It is reset together with flipH right after being written
        // into the coordinates, so the drawing is not rotated twice.
        rotateCoordinates(Math.toRadians(rotateAngle), flipH);
        rotateAngle = 0;
        flipH = false;
        updateStructure();
    }

    /** as setMolCoordinates, then back to the scale and font given at initialization */
    public void setOriginalSize() {
        setMolCoordinates();
        // The zoom and font are restored only after the rotation is stored, and the second
        // updateStructure refits at that zoom, keeping the centre.
        scale = initScale;
        if (initFont != null) fontStyle = initFont;
        updateStructure();
    }

    /** the bounds of the drawn atoms with their labels */
    public Rectangle2D.Float getBoundingBox() {
        // With no atoms the plain rectangle bound is the answer.
        if (react == null || react.molF.numberOfNodes == 0) return getRectBound();
        float m = margin();
        Rectangle2D.Float r = null;
        for (int i = 0; i < react.molF.numberOfNodes; i++) {
            if (ct.isHiddenNode(i)) continue;
            Point2D.Float p = atomPosition(i);
            // Each visible atom adds a square of side twice the margin centred on it.
            Rectangle2D.Float a = new Rectangle2D.Float(p.x - m, p.y - m, 2*m, 2*m);
            if (r == null) r = a;
            else r.add(a);
        }
        return r == null ? getRectBound() : r;
    }

    /** position of atom i in the drawing, under scale, flip and rotation */
    private Point2D.Float atomPosition(int i) {
        MOLformat molF = react.molF;
        float m = margin();
        // With flip, x is measured from maxX instead of minX, so the mirror stays in the same box.
        // Example: minX 0, maxX 4, atom at x 1 gives 3*scale + margin.
        float x = (flipH ? maxX - molF.tx[i] : molF.tx[i] - minX)*scale + m;
        // y is not inverted; MOL y grows downwards here as on screen.
        float y = (molF.ty[i] - minY)*scale + m;
        Point2D.Float p = rotatePoint(x, y);
        Point2D.Float loc = getLocation();
        p.x += loc.x;
        p.y += loc.y;
        return p;
    }

    private float pickRadius() {
        // Example: scale 15 gives 4.5 px; below scale 4/0.3 ≈ 13.3 the 4 px floor applies.
        return Math.max(4f, scale*0.3f);
    }

    public Object clone() {
        MolFigure mf = (MolFigure)super.clone();
        // The clone gets its own Reactant and highlight set. amountMenu is dropped, and ctMol is
        // nulled so the cache is rebuilt for the clone's MOL object.
        if (react != null) mf.react = new Reactant(react.id, react.molF.copyCoordinates());
        mf.highlights = (BitSet)highlights.clone();
        mf.amountMenu = null;
        mf.ctMol = null;
        // Recomputes ct, charges and extent for the clone.
        if (mf.react != null) mf.updateDerived();
        return mf;
    }

    protected AbstractComponent createNew() {
        return new MolFigure();
    }

    protected GeneralPath newBoundary(float width, float height) {
        return new GeneralPath(new Rectangle2D.Float(0, 0, width, height));
    }

    // drawing ////////////////////////////////////////////////////////////////

    public void draw(Graphics2D g, boolean inMovement) {
        draw(g, inMovement, false, 0, 0);
    }

    /**
     * Draws the molecule; with moveSelected the highlighted atoms are drawn shifted by (dx, dy).
     * While inMovement only the outline is drawn.
     */
    public void draw(Graphics2D g, boolean inMovement, boolean moveSelected, int dx, int dy) {
        // During movement, or with no reactant, only the boundary is drawn in the line colour.
        if (inMovement || react == null) {
            g.setColor(lineColor != null ? lineColor : defaultBondColor);
            g.draw(boundary);
            return;
        }
        // The molecule may have been edited since the last draw, so the cache is refreshed before
        // any ct lookup.
        if (stale()) updateDerived();
        MOLformat molF = react.molF;
        int n = molF.numberOfNodes;
        Font font = fontStyle != null ? fontStyle : defaultAtomFontStyle;
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics(font);

        // Positions, labels and degrees are computed once per draw and reused by every layer
        // below.
        Point2D.Float[] pos = new Point2D.Float[n];
        String[] labels = new String[n];
        int[] degree = new int[n];
        for (int i = 0; i < n; i++) {
            pos[i] = atomPosition(i);
            // With moveSelected, highlighted atoms are offset, so their bonds stretch to the
            // previewed place.
            if (moveSelected && highlights.get(i)) {
                pos[i].x += dx;
                pos[i].y += dy;
            }
            if (!ct.isHiddenNode(i)) degree[i] = ct.getDegree(i);
        }
        // Labels are made in a second pass, after every degree is known.
        for (int i = 0; i < n; i++) {
            if (!ct.isHiddenNode(i)) labels[i] = atomLabel(i, degree[i]);
        }

        // bonds
        Color bondColor = lineColor != null ? lineColor : defaultBondColor;
        g.setColor(bondColor);
        g.setStroke(lineStroke != null ? lineStroke : defaultLineStroke);
        // Bond ends are pulled back this far from labelled atoms; a 12-pt font gives 7.2 px.
        float gap = font.getSize2D()*0.6f;
        for (int e = 0; e < molF.numberOfEdges; e++) {
            // bondBlock holds 1-based atom numbers, then the bond type and the stereo flag.
            int a = molF.bondBlock[e][0] - 1, b = molF.bondBlock[e][1] - 1;
            if (ct.isHiddenNode(a) || ct.isHiddenNode(b)) continue;
            Point2D.Float p = shorten(pos[a], pos[b], labels[a] != null ? gap : 0);
            Point2D.Float q = shorten(pos[b], pos[a], labels[b] != null ? gap : 0);
            drawBond(g, p, q, molF.bondBlock[e][2], molF.bondBlock[e][3]);
        }

        // mapping colours of unlabelled atoms, then the labels
        for (int i = 0; i < n; i++) {
            if (ct.isHiddenNode(i)) continue;
            Color mc = atomMapColors != null ? atomMapColors[i] : null;
            // An unlabelled atom gets only a dot in its map colour, of radius at least 1.5 px (0.1
            // × scale 15 = 1.5).
            if (labels[i] == null) {
                if (mc != null) {
                    g.setColor(mc);
                    float r = Math.max(1.5f, scale*0.1f);
                    g.fill(new Ellipse2D.Float(pos[i].x - r, pos[i].y - r, 2*r, 2*r));
                }
                // In editing mode a small gray square marks every unlabelled atom position.
                if (isEditing()) {
                    g.setColor(Color.gray);
                    g.drawRect((int)pos[i].x - 1, (int)pos[i].y - 1, 2, 2);
                }
                continue;
            }
            // A map colour takes priority over the element colour, which takes priority over the
            // font colour.
            Color c = mc != null ? mc : atomColor(molF.atomSymbol[i]);
            g.setColor(c != null ? c : (fontColor != null ? fontColor : defaultFontColor));
            // Centres the text on the atom: half the width to the left, and (ascent - descent)/2
            // down to the baseline.
            g.drawString(labels[i], pos[i].x - fm.stringWidth(labels[i])/2f,
                         pos[i].y + (fm.getAscent() - fm.getDescent())/2f);
        }

        // amounts of the R atoms, in bars of chain length 12, 14, ..., 24
        if (amountMenu != null) {
            int[] rpos = rPositions();
            // The k-th R atom in rPositions order gets drawingInfo[k]; extra entries on either
            // side are ignored.
            for (int k = 0; k < rpos.length && k < amountMenu.drawingInfo.length; k++) {
                // The bars start 7 px left of the atom and two font sizes below it.
                float x = pos[rpos[k]].x - 7, y = pos[rpos[k]].y + font.getSize2D()*2;
                for (int j = 0; j < amountMenu.drawingInfo[k].length; j++) {
                    int pc = amountMenu.drawingInfo[k][j];
                    // Bar j is 2 px wide at x + 2j, pc*0.1 px tall above the baseline, and redder
                    // for larger pc. Example: pc 50 gives a 5 px bar with red 155; red is capped
                    // at 255.
                    g.setColor(new Color(Math.min(255, pc*2 + 55), 125, 125));
                    g.fill(new Rectangle2D.Float(x + 2*j, y - pc*0.1f, 2, pc*0.1f));
                }
            }
        }

        // highlighted atoms and atom numbers
        g.setColor(defaultHighlightColor);
        float hr = pickRadius();
        // The i < n check ignores bits left over from a larger molecule.
        for (int i = highlights.nextSetBit(0); i >= 0 && i < n; i = highlights.nextSetBit(i+1)) {
            g.draw(new Ellipse2D.Float(pos[i].x - hr, pos[i].y - hr, 2*hr, 2*hr));
        }
        if (numbering) {
            g.setFont(font.deriveFont(font.getSize2D()*0.8f));
            g.setColor(defaultLinkColor);
            for (int i = 0; i < n; i++) {
                if (ct.isHiddenNode(i)) continue;
                // Mapped atoms show their map number, the others their 1-based index; e.g.
                // unmapped atom 0 shows "1".
                int num = (mapNumbers != null && mapNumbers[i] > 0) ? mapNumbers[i] : i + 1;
                // The number sits up and right of the atom by half the pick radius.
                g.drawString(String.valueOf(num), pos[i].x + hr/2, pos[i].y - hr/2);
            }
        }
    }

    /**
     * The label of a visible atom, or null for a plain carbon: symbol, hydrogens or the rest of a
     * group name, then the charge.
     */
    private String atomLabel(int i, int degree) {
        String sym = react.molF.atomSymbol[i];
        String descrip = ct.getDescrip(i);
        String label;
        // ct.getAtom differs from the MOL symbol when ct has folded a group, and the group text is
        // then shown instead.
        if (!sym.equals(ct.getAtom(i))) label = ct.getAtom(i);     /* folded group */
        else label = sym;
        if (descrip != null) label += descrip;
        String charge = "";
        // Example: -2 becomes "2-" and +1 becomes "+".
        if (charges[i] != 0) {
            charge = (Math.abs(charges[i]) > 1 ? String.valueOf(Math.abs(charges[i])) : "")
                + (charges[i] > 0 ? "+" : "-");
        }
        // A carbon with no charge, at least one bond and either no extra text or only hydrogens
        // (e.g. "H3") is left unlabelled; an isolated carbon keeps its label.
        if (sym.equals("C") && label.startsWith("C") && charge.length() == 0 && degree > 0
            && (descrip == null || descrip.matches("H[0-9]*"))) {
            return null;
        }
        return label + charge;
    }

    private static Point2D.Float shorten(Point2D.Float p, Point2D.Float q, float d) {
        float len = (float)p.distance(q);
        // No shortening when d is 0 or the bond is no longer than 2d; e.g. d 7.2 on a 10 px bond
        // leaves it whole.
        if (d == 0 || len <= 2*d) return p;
        // Moves p d pixels along the bond towards q.
        return new Point2D.Float(p.x + (q.x - p.x)*d/len, p.y + (q.y - p.y)*d/len);
    }

    /**
     * Bond types 1-3 draw that many lines and 4 (aromatic) a line and a dashed one; stereo 1 is a
     * wedge, 6 a hashed wedge and 4 a wavy line, each widening towards the second atom.
     */
    private void drawBond(Graphics2D g, Point2D.Float p, Point2D.Float q, int type, int stereo) {
        float len = (float)p.distance(q);
        if (len == 0) return;
        // Example: p (0,0) and q (10,0) give the normal (0,1).
        float nx = -(q.y - p.y)/len, ny = (q.x - p.x)/len;   /* unit normal */
        // Half-width of wedges and offset of multiple lines; scale 15 gives 1.8 px.
        float w = Math.max(1.5f, scale*0.12f);
        if (type == 1 && stereo == 1) {
            GeneralPath wedge = new GeneralPath();
            wedge.moveTo(p.x, p.y);
            // The wedge has its tip at p and a base 2w wide at q.
            wedge.lineTo(q.x + nx*w, q.y + ny*w);
            wedge.lineTo(q.x - nx*w, q.y - ny*w);
            wedge.closePath();
            g.fill(wedge);
        }
        else if (type == 1 && stereo == 6) {
            // Roughly one hash every 2.5 px, at least 3; each hash length grows with t, giving the
            // widening.
            int steps = Math.max(3, (int)(len/2.5f));
            for (int k = 1; k <= steps; k++) {
                float t = (float)k/steps;
                float cx = p.x + (q.x - p.x)*t, cy = p.y + (q.y - p.y)*t;
                g.draw(new Line2D.Float(cx + nx*w*t, cy + ny*w*t, cx - nx*w*t, cy - ny*w*t));
            }
        }
        else if (type == 1 && stereo == 4) {
            GeneralPath wave = new GeneralPath();
            wave.moveTo(p.x, p.y);
            int steps = Math.max(4, (int)(len/2f));
            for (int k = 1; k <= steps; k++) {
                // Points alternate ±w/2 about the axis, and the last point lies on it, so the wave
                // ends exactly at q.
                float t = (float)k/steps, side = (k == steps) ? 0 : (k % 2 == 0 ? w/2 : -w/2);
                wave.lineTo(p.x + (q.x - p.x)*t + nx*side, p.y + (q.y - p.y)*t + ny*side);
            }
            g.draw(wave);
        }
        else if (type == 2) {
            // A double bond is two lines at ±w/2, with none on the axis itself.
            g.draw(new Line2D.Float(p.x + nx*w/2, p.y + ny*w/2, q.x + nx*w/2, q.y + ny*w/2));
            g.draw(new Line2D.Float(p.x - nx*w/2, p.y - ny*w/2, q.x - nx*w/2, q.y - ny*w/2));
        }
        else if (type == 3) {
            g.draw(new Line2D.Float(p, q));
            // A triple bond is the axis line plus lines at ±w.
            g.draw(new Line2D.Float(p.x + nx*w, p.y + ny*w, q.x + nx*w, q.y + ny*w));
            g.draw(new Line2D.Float(p.x - nx*w, p.y - ny*w, q.x - nx*w, q.y - ny*w));
        }
        else if (type == 4) {
            // An aromatic bond is a solid axis line plus dashes offset by w on one side. Example:
            // a 30 px bond gives 10 segments, dashed at 0, 2, 4, 6 and 8.
            g.draw(new Line2D.Float(p, q));
            int steps = Math.max(2, (int)(len/3f));
            for (int k = 0; k < steps; k += 2) {
                float t0 = (float)k/steps, t1 = (float)(k+1)/steps;
                g.draw(new Line2D.Float(p.x + (q.x - p.x)*t0 + nx*w, p.y + (q.y - p.y)*t0 + ny*w,
                                        p.x + (q.x - p.x)*t1 + nx*w, p.y + (q.y - p.y)*t1 + ny*w));
            }
        }
        else {
            // Every other type or stereo combination, including single bonds with other stereo
            // values, is drawn as one line.
            g.draw(new Line2D.Float(p, q));
        }
    }

    /** draws s beside the atom in the current colour */
    public void drawStringAt(Graphics2D g, int atom, String s) {
        if (atom < 0) return;
        Point2D.Float p = atomPosition(atom);
        g.setFont(fontStyle != null ? fontStyle : defaultAtomFontStyle);
        // Placed like the atom numbers, up and right by half the pick radius.
        g.drawString(s, p.x + pickRadius()/2, p.y - pickRadius()/2);
    }

    /** circles the atom in the current colour and mode; -1 draws nothing */
    public void highlightPosition(Graphics2D g, int pos) {
        // Out-of-range positions and a missing reactant draw nothing.
        if (pos < 0 || react == null || pos >= react.molF.numberOfNodes) return;
        Point2D.Float p = atomPosition(pos);
        float r = pickRadius();
        g.fill(new Ellipse2D.Float(p.x - r, p.y - r, 2*r, 2*r));
    }

    public void setAtomNumbering(boolean b) { numbering = b; }

    /**
     * Colours and numbers the atoms by the atom maps of a reaction: the atoms of the n-th map that
     * involves this compound take mapColors[n]. order is this structure's place among the drawn
     * ones, so when the same compound is drawn twice (a coefficient of 2) each copy takes its own
     * map. show false removes the colours.
     */
    public void setMappingColors(LinkedList maps, int order, boolean show) {
        // Cleared first, so show false or missing input leaves the atoms uncoloured.
        atomMapColors = null;
        mapNumbers = null;
        if (!show || maps == null || react == null || data == null) return;
        int n = react.molF.numberOfNodes;
        atomMapColors = new Color[n];
        mapNumbers = new short[n];
        // The maps of this compound, one per drawn copy; a later copy takes a later map.
        List<Integer> own = new ArrayList<Integer>();
        for (int k = 0; k < maps.size(); k++) {
            AtomMap m = (AtomMap)maps.get(k);
            // own holds the indices of the maps with this compound on either side.
            if (data.id().equals(m.xID) || data.id().equals(m.yID)) own.add(new Integer(k));
        }
        // copies counts this compound's maps among the first order maps.
        int copies = 0;
        for (int k = 0; k < order && k < maps.size(); k++) {
            AtomMap m = (AtomMap)maps.get(k);
            if (data.id().equals(m.xID) || data.id().equals(m.yID)) copies++;
        }
        for (int j = 0; j < own.size(); j++) {
            int k = own.get(j).intValue();
            AtomMap m = (AtomMap)maps.get(k);
            // With several maps for one drawn copy every map colours it; copies of the same
            // compound split the maps between them in order.
            if (own.size() > 1 && copies > 0 && j < copies && j < own.size() - 1) continue;
            // Side 0 when the compound is the map's x; when x and y are both this compound, x
            // wins.
            short side = (short)(data.id().equals(m.xID) ? 0 : 1);
            // Stops at the smaller of the atom count and the map size.
            for (short i = 0; i < n && i < m.mapsize(); i++) {
                // The first map to reach an atom keeps it, because later maps skip coloured atoms.
                if (!m.isMapped(i, side) || atomMapColors[i] != null) continue;
                // Colours repeat every six maps; e.g. map 7 takes mapColors[1].
                atomMapColors[i] = mapColors[k % mapColors.length];
                mapNumbers[i] = m.getMapNumbering(i, side);
            }
        }
    }

    // selection (MolEdit) and highlights (trace) /////////////////////////////

    public BitSet getHighlights() { return highlights; }

    /**
     * Stores the given BitSet itself, so the caller's later changes to it show here.
     */
    public void setHighlights(BitSet bs) { highlights = bs; }

    public void clearHighlights() { highlights.clear(); }

    /** the visible (when visibleOnly) atom nearest to p within the pick radius, or -1 */
    public int getPositionToHighlight(Point2D.Float p, boolean visibleOnly) {
        if (react == null) return -1;
        if (stale()) updateDerived();
        int ret = -1;
        // Searching starts at the pick radius, so only atoms within it qualify; with <=, a tie
        // goes to the later atom.
        double best = pickRadius();
        for (int i = 0; i < react.molF.numberOfNodes; i++) {
            if (visibleOnly && ct.isHiddenNode(i)) continue;
            double d = atomPosition(i).distance(p);
            if (d <= best) {
                best = d;
                ret = i;
            }
        }
        return ret;
    }

    /** selects the atom at p; with add it toggles the atom and keeps the others */
    public void selectPoint(Point p, boolean add) {
        // Without add, the selection is cleared before picking, so a click on empty space
        // deselects everything.
        if (!add) highlights.clear();
        int pos = getPositionToHighlight(new Point2D.Float(p.x, p.y), true);
        if (pos < 0) return;
        // With add, a second click on the same atom deselects it.
        if (add) highlights.flip(pos);
        else highlights.set(pos);
    }

    /** selects the atoms inside the rectangle; with add the others stay selected */
    public void selectRegion(Point from, Point to, boolean add) {
        if (!add) highlights.clear();
        // Normalised so a drag in any direction gives the same rectangle.
        Rectangle2D.Float r = new Rectangle2D.Float(Math.min(from.x, to.x), Math.min(from.y, to.y),
                                                    Math.abs(to.x - from.x), Math.abs(to.y - from.y));
        for (int i = 0; i < react.molF.numberOfNodes; i++) {
            if (!ct.isHiddenNode(i) && r.contains(atomPosition(i))) highlights.set(i);
        }
    }

    /** the one bond joining a selected atom to an unselected one, or -1 */
    public int returnBrokenBondPosition() {
        int ret = -1;
        MOLformat molF = react.molF;
        for (int e = 0; e < molF.numberOfEdges; e++) {
            // A bond is broken when exactly one of its ends is selected.
            if (highlights.get(molF.bondBlock[e][0] - 1) == highlights.get(molF.bondBlock[e][1] - 1))
                continue;
            // A second broken bond gives -1, so only a selection cut off by exactly one bond is
            // reported.
            if (ret >= 0) return -1;
            ret = e;
        }
        return ret;
    }

    public boolean isMouseOnSelected(Point p) {
        // Every selected atom is checked, hidden or not, against the pick radius.
        for (int i = highlights.nextSetBit(0); i >= 0; i = highlights.nextSetBit(i+1)) {
            if (atomPosition(i).distance(p) <= pickRadius()) return true;
        }
        return false;
    }

    /** the enzyme arrows joined to this molecule */
    public List getEnzymes() {
        List<AbstractComponent> ret = new ArrayList<AbstractComponent>();
        // connected is null when nothing is joined, which gives an empty list.
        if (connected == null) return ret;
        for (Iterator<AbstractComponent> I = connected.iterator(); I.hasNext(); ) {
            AbstractComponent ac = I.next();
            if (ac instanceof LineRepository.EnzArrow) ret.add(ac);
        }
        return ret;
    }

    /** remembers the atom under a press for tracingProcess, which follows it in trace mode */
    protected int processMouseEvent(MouseEvent e, Point2D.Float fromPos, Point2D.Float toPos) {
        // Only a press records an atom: the visible atom under toPos, or -1 when there is none.
        if (e.getID() == MouseEvent.MOUSE_PRESSED) tracePos = getPositionToHighlight(toPos, true);
        return super.processMouseEvent(e, fromPos, toPos);
    }

    /**
     * In trace mode a click on an atom starts a new trace from it through the enzyme arrows of
     * the layer; a click elsewhere follows the link, if any.
     */
    protected void tracingProcess() {
        // With no atom under the press, the superclass handles the click.
        if (tracePos < 0) {
            super.tracingProcess();
            return;
        }
        Layer layer = pane.getLayer();
        // Earlier traces on the layer are cleared before tracing from this atom.
        layer.clearTracePositions();
        layer.propagateTracePosition(this, tracePos, true);
    }

    // information and menus //////////////////////////////////////////////////

    /**
     * Tab-separated fields: entry, names, formula, exact mass and SMILES (with its chirality when
     * withChirality); a field that cannot be computed, e.g. the mass of a molecule with R atoms,
     * is left out.
     */
    public String getMolecularInformation(boolean withChirality) {
        StringBuffer sb = new StringBuffer();
        // The database id is preferred; a figure without data uses the reactant id.
        sb.append("ENTRY: ").append(data != null ? data.id() : react.id);
        if (data != null && data.name() != null) sb.append("\tNAME: ").append(data.name());
        String formula = react.toFormula();
        sb.append("\tFORMULA: ").append(formula);
        try {
            sb.append("\tEXACT MASS: ").append(MolMass.molecularMass(formula, true));
        } catch (RuntimeException e) { }
        try {
            // SMILES is made from a new Reactant over copied coordinates rather than from react
            // itself.
            String smiles = new Reactant(react.id, react.molF.copyCoordinates()).toSmiles(withChirality);
            sb.append("\tSMILES: ").append(smiles);
        } catch (RuntimeException e) { }
        return sb.toString();
    }

    /** the MOL text in a dialog */
    public void showMOLformatDialog(JFrame frame) {
        JDialog jd = new JDialog(frame, "MOL format: " + react.id);
        JTextArea jt = new JTextArea(react.molF.toString());
        // A monospaced font keeps the MOL columns aligned.
        jt.setFont(new Font("Monospaced", Font.PLAIN, 12));
        jt.setEditable(false);
        jd.getContentPane().add(new JScrollPane(jt), BorderLayout.CENTER);
        jd.pack();
        jd.setVisible(true);
    }

    protected List<JMenuItem> getEditMenus(final DrawPane d) {
        if (react == null) return null;
        List<JMenuItem> ret = new ArrayList<JMenuItem>();

        // IS_JP chooses between the two label texts of each menu item.
        JMenuItem edit = new JMenuItem(IS_JP ? "構造の編集" : "Edit Structure", IconRepository.EDIT_ICON);
        edit.setMnemonic('e');
        edit.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JFrame frame = new JFrame();
                    // The editor gets this figure's data and the same react object, not a copy.
                    frame.getContentPane().add(new MolEdit(frame, data, react));
                    // The editor shares react; whatever it leaves there is drawn once it closes.
                    frame.addWindowListener(new WindowAdapter() {
                            public void windowClosed(WindowEvent we) {
                                // Refits to whatever the editor left in react, keeping the centre,
                                // and repaints.
                                updateStructure();
                                if (d != null) d.repaint();
                            }
                        });
                    frame.pack();
                    frame.setVisible(true);
                }
            });
        ret.add(edit);

        JMenuItem mol = new JMenuItem(IS_JP ? "MOLファイル表示" : "View MOL file");
        mol.setMnemonic('m');
        mol.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showMOLformatDialog(d != null ? (JFrame)d.getFrame() : null);
                }
            });
        ret.add(mol);

        JMenuItem colors = new JMenuItem(IS_JP ? "原子の色" : "Atom Colors");
        colors.setMnemonic('c');
        colors.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    AtomColorFrame acf = new AtomColorFrame();
                    acf.setTitle(IS_JP ? "原子の色" : "Atom Colors");
                    // The frame grows 30 px for each colour row.
                    acf.setSize(250, 80 + 30*getAtomColors().length);
                    acf.setVisible(true);
                }
            });
        ret.add(colors);

        JCheckBoxMenuItem num = new JCheckBoxMenuItem(IS_JP ? "原子番号" : "Atom Numbering", numbering);
        num.setMnemonic('n');
        num.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Toggles numbering and repaints the pane.
                    setAtomNumbering(!numbering);
                    if (d != null) d.repaint();
                }
            });
        ret.add(num);

        // Only a lipid with R atoms gets the amount menu and the data-set chooser.
        if (data != null && isLipid() && rPositions().length > 0) {
            // The first call creates the menu; later calls reinitialise it from the current data
            // sets.
            if (amountMenu == null) instantiateChemicalGroups();
            else amountMenu.init();
            ret.add(amountMenu);
            JMenuItem sel = new JMenuItem(IS_JP ? "データの選択" : "Choose Data Set");
            sel.setMnemonic('d');
            sel.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        new DataSelector(d, d.getFrame());
                    }
                });
            ret.add(sel);
        }
        return ret;
    }

    // drawing file ///////////////////////////////////////////////////////////

    /**
     * After the common lines: ID, Zoom, Flip, and the MOL text (a line count, then the lines) of
     * the structure drawn; a database entry, if any, gives the names and data when read back.
     */
    protected void bufferDataFormat(StringBuffer sb, Map M) {
        super.bufferDataFormat(sb, M);
        // The database id is written when there is one, and reading looks it up again in compHash.
        String id = data != null ? data.id() : react.id;
        sb.append("ID\t").append(id).append("\n");
        sb.append("Zoom\t").append(scale).append("\n");
        sb.append("Flip\t").append(flipH).append("\n");
        String mol = react.molF.toString();
        String[] lines = mol.split("\n", -1);
        // split with -1 keeps a trailing empty piece, which is dropped when the text ends in a
        // newline. Example: "a\nb\n" gives ["a","b",""] and n = 2.
        int n = mol.endsWith("\n") ? lines.length - 1 : lines.length;
        sb.append("MOL\t").append(n).append("\n");
        // Each line is ended with a newline, so the reader reads exactly n lines.
        for (int i = 0; i < n; i++) sb.append(lines[i]).append("\n");
    }

    protected String processReadLine(BufferedReader br) throws IOException {
        // The superclass reads the common lines and returns the first line it did not use.
        String line = super.processReadLine(br);
        String id = null;
        // Each field is optional, but the fields must come in the order bufferDataFormat writes
        // them.
        if (line.startsWith("ID\t")) {
            id = line.substring(3).trim();
            line = br.readLine();
        }
        if (line.startsWith("Zoom\t")) {
            // The saved zoom becomes both the current and the initial scale.
            scale = initScale = Float.parseFloat(line.substring(5).trim());
            line = br.readLine();
        }
        if (line.startsWith("Flip\t")) {
            flipH = Boolean.valueOf(line.substring(5).trim()).booleanValue();
            line = br.readLine();
        }
        if (line.startsWith("MOL\t")) {
            int n = Integer.parseInt(line.substring(4).trim());
            StringBuffer mol = new StringBuffer();
            // Exactly n lines are read back and rejoined with newlines.
            for (int i = 0; i < n; i++) mol.append(br.readLine()).append("\n");
            MOLformat molF = new MOLformat();
            molF.read(mol.toString());
            // react is set before setData, so setData keeps these stored coordinates instead of
            // building from the database text.
            react = new Reactant(id, molF);
            DataRepository.MolData md = AbstractDoc.compHash != null ? AbstractDoc.compHash.get(id) : null;
            // The database entry is preferred for names and data; without one, a MolData is built
            // over the stored MOL.
            setData(md != null ? md : new DataRepository.MolData(-1, id, id, molF));
            line = br.readLine();
        }
        else if (id != null && AbstractDoc.compHash != null) {
            // Without a MOL section the reactant is built by setData from the database entry; a
            // missing entry gives setData(null), which returns early.
            setData(AbstractDoc.compHash.get(id));
        }
        // The graph node is looked up by id in AbstractDoc.IDtoNode.
        GraphNode gn = id != null ? AbstractDoc.IDtoNode.get(id) : null;
        if (gn != null) gData = gn.inf();
        if (fontStyle == null) fontStyle = defaultAtomFontStyle;
        initFont = fontStyle;
        fixedRatio = true;
        // Returns the next unread line for the caller to continue with.
        return line;
    }
}
