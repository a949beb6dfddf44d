/*
 * Draws one enzyme reaction as a group of structure figures, name labels and an arrow, and offers
 * menus to switch reactions, layouts and atom-mapping views. The entry's reaction text is split on
 * ';'. placeData shows the first reaction, and placeComponents parses it with
 * MolNameUtils.parseFormula, builds substrates and products through generateMolecules and
 * positions them through alignMolecules. The lists subsL and prodL, the heights subs_Hmax and
 * prod_Hmax, the arrow and the cbMenuValue flags are shared between these steps, so layout-only
 * calls reuse what the last parse built. Menu actions land in actionPerformed, which rebuilds or
 * re-lays out the figure and then recomputes the bounds. Saving and loading write and read ID,
 * Zoom and Prop lines in that order.
 */
package metabolic;

import alg.graph.GraphData;

import canvas.AbstractComponent;
import canvas.ComponentGroup;
import canvas.DrawPane;
import canvas.LineRepository;
import canvas.TextRepository;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import map.AtomMap;

import util.WebBrowser;

/*** A component representing an enzyme reaction. */

public class EnzFigure extends ComponentGroup
    implements ActionListener, MolecularData {

    /**
     * Enzyme entry whose getInfo text holds the reactions separated by ';'; placeData and
     * getEditMenus dereference it without a null check, so it must be set before either runs.
     */
    private DataRepository.EnzData data = null;
    /**
     * Atom maps for the drawn reaction, fetched with the prefix before ':' removed and handed to
     * each structure; reset to null on every rebuild.
     */
    private LinkedList maps = null;
    /**
     * Created only when a reaction containing '=' is drawn; while it is still null, a layout-only
     * call returns without placing anything.
     */
    private LineRepository.LineBase arrow = null;
    /**
     * Kept so that toggling coefficient expansion can parse the same reaction again.
     */
    private String shown = null;    /* the reaction text drawn */

    /**
     * Components in display order; each structure is directly followed by its name label, which
     * alignMolecules relies on when it pairs them.
     */
    private ArrayList<AbstractComponent> subsL = null;      /* substrate list */
    private ArrayList<AbstractComponent> prodL = null;      /* product list */
    /**
     * Tallest substrate entry plus FILLSPACE; used to centre entries vertically and to place the
     * arrow.
     */
    private float subs_Hmax = 0f;   /* height of substrate group */
    private float prod_Hmax = 0f;   /* height of product group */

    private static final int STRUCTURE_WIDTH = 120;         /* width of a text box without structure */
    /**
     * Gap in pixels between entries and around the arrow; also the height given to name labels.
     */
    private static final int FILLSPACE = 20;
    /**
     * Indices into cbMenuNames, cbMenuKey and cbMenuValue.
     */
    private static final int ALIGNMENT = 0;
    private static final int COEFFICIENT = 1;
    private static final String cbMenuNames[] = {"Horizontal Alignment",
                                                 "Expand Coefficient"};
    /**
     * Mnemonic keys for the check-box items, in the same order as cbMenuNames.
     */
    private static final int cbMenuKey[] = {'h', 'e'};
    /**
     * Per-instance flag states; alignment starts false, which selects the vertical layout.
     */
    private boolean[] cbMenuValue = new boolean[cbMenuNames.length];


    public EnzFigure() {
        // With expansion on, a coefficient such as "2 " makes the molecule appear twice instead of
        // once with the coefficient in its label.
        cbMenuValue[COEFFICIENT] = true;        /* default */
        objectLabel = "EnzFigure";
    }

    @Override
    public void setData(DataRepository.Base d) {
        data = (DataRepository.EnzData) d;
    }

    @Override
    public DataRepository.Base getData() {
        return data;
    }

    /**
     * Enzyme figures carry no graph; setGraphData ignores its argument.
     */
    @Override
    public GraphData getGraphData() {
        return null;
    }

    @Override
    public void setGraphData(GraphData graphData) {}

    @Override
    public void initialization(DrawPane drawPane, Point2D.Float loc) {
        pane = drawPane;
        // The scale is set before placeData because generateMolecules passes zoomScale to each
        // structure it creates.
        zoomScale = MolFigure.DEFSCALE;
        fixedRatio = true;          /* fixed ratio resizing */

        placeData();
        setEditing(false);                 /* non-editable */
        setLocation( loc.x, loc.y );
    }

    /**
     * Shows only the first reaction of the list; the others stay reachable through the Reaction
     * menu, which the tooltip points to. A null info string yields a single text box instead.
     */
    private void placeData() {
        group.clear();
        String reactions = data.getInfo();
        if (reactions == null) {
            TextRepository.TextBox ac = new TextRepository.TextBox();
            ac.setText("No reaction data.");
            ac.initialization(pane, null);
            ac.setRectBound();
            group.add(ac);
            return;
        }

        StringTokenizer st = new StringTokenizer(reactions, ";");
        placeComponents(st.nextToken().trim());

        tooltiptext = (st.hasMoreTokens()) ?
            "Mouse right-click to check other reactions."
            : "The only reaction for this EC number.";
    }

    /**
     * Rebuilds the figure for a reaction string. With null it keeps the current components and
     * only lays them out again, as after the alignment changes.
     */
    private void placeComponents(String reaction) {
        if (reaction != null) {
            shown = reaction;
            group.clear();
            maps = null;
            subsL = new ArrayList<AbstractComponent>();
            prodL = new ArrayList<AbstractComponent>();    /* initialization */
            prod_Hmax = Float.MIN_VALUE;
            subs_Hmax = Float.MIN_VALUE;

            // Text without '=' is treated as a message rather than a formula: it is shown in a
            // fixed 200x100 box, and the early return skips the layout.
            if (reaction.indexOf('=') < 0) {  /* error message */
                TextRepository.TextBox tb = new TextRepository.TextBox();
                tb.setText(reaction);
                tb.initialization(pane, null);
                tb.setRectBound(200f, 100f);
                add(tb);
                return;
            }

            // A prefix up to ':' is removed; a ':' at index 0 is left in place because ecpos must
            // be positive.
            int ecpos = reaction.indexOf(':');                 /* EC */
            if (ecpos > 0) {
                reaction = reaction.substring(ecpos + 1);
            }

            // Returns names in order: substrates, one separator token, then products. With
            // expansion off, coefficient prefixes stay in the names.
            LinkedList<Comparable> mols
                = MolNameUtils.parseFormula( reaction, null, cbMenuValue[COEFFICIENT] );
            maps = data.getMapping(reaction);
            // One iterator is shared: the first generateMolecules call stops at the separator, and
            // the second continues from there to the end for the products.
            Iterator<Comparable> iter = mols.listIterator();

            subs_Hmax =  generateMolecules(iter, subsL);
            prod_Hmax =  generateMolecules(iter, prodL);

            arrow = new LineRepository.EnzArrow();
            arrow.initialization(pane, new Point2D.Float(0,0));
            add(arrow);
            // " = " gets heads at both ends, " <= " only at the start, and anything else, such as
            // " => ", only at the end.
            if ( reaction.indexOf(" = ") > 0 ) {
                arrow.setArrowHeadTypes(LineRepository.LineBase.TRIANGLE, LineRepository.LineBase.TRIANGLE);
            }
            else if ( reaction.indexOf(" <= ") > 0 ) {
                arrow.setArrowHeadTypes(LineRepository.LineBase.TRIANGLE, LineRepository.LineBase.NONE);
            }
            else {
                arrow.setArrowHeadTypes(LineRepository.LineBase.NONE, LineRepository.LineBase.TRIANGLE);
            }

            // The entry id minus its first three characters keys the intensity lookup, and
            // maxValueOf reduces the result to one number.
            int[] intensities = ((LineRepository.EnzArrow)arrow).getGeneIntensities( data.id().substring(3) );
            int intensity = 0;
            if ( intensities != null ) {
                intensity = maxValueOf(intensities);
            }

            // Zero keeps the default colour and width 5. Otherwise green drops by two per unit, so
            // 100 gives Color(255, 55, 0) and width 100/20 = 5; Color accepts only components from
            // 0 to 255, so the intensity must stay between 0 and 127.
            if ( intensity != 0 ) {
                arrow.setLineColor( new Color(255, 255-2*intensity, 0) );
                arrow.setLineProperty( intensity/20, 0 );
            }
            else {
                arrow.setLineProperty( 5, 0 );
            }
        } // if
        if (arrow == null) {    /* only text drawn so far: no layout */
            return;
        }

        // Layout starts at the current location once bounds exist, or at (0,0) on the first build.
        // alignMolecules advances origin.x past each entry, so after the substrate call it marks
        // the right edge of the substrates.
        Point2D.Float origin = ( rectBound == null ) ? new Point2D.Float( 0, 0 ) : getLocation();
        float initx = origin.x;
        float inity = origin.y;

        // Substrates, arrow and products share one row: the 40-long arrow sits at the substrates'
        // right edge, centred at half the taller side's height, and products start 60 past that
        // edge.
        if ( cbMenuValue[ALIGNMENT] ) {                     /* horizontal alignment */
            alignMolecules(subsL, origin, subs_Hmax);
            arrow.setAlignment(0.5f, 0.5f);
            arrow.resizePosition( new Point2D.Float(40, 0), new Point2D.Float(0, 0), 5, null);
            arrow.setLocation( origin.x, inity + Math.max(subs_Hmax, prod_Hmax)/2 );

            origin.x += 60;
            origin.y = inity;
            alignMolecules(prodL, origin, prod_Hmax);
        }
        else {                                  /* vertical alignment is default */
            alignMolecules(subsL, origin, subs_Hmax);
            arrow.setAlignment(0.0f, 0.5f);
            arrow.resizePosition( new Point2D.Float(0, 40), new Point2D.Float(0, 0), 5, null);
            arrow.setLocation( (initx + origin.x)/2, inity + subs_Hmax + FILLSPACE );

            origin.x = initx;
            origin.y += subs_Hmax + FILLSPACE*3;  
            alignMolecules(prodL, origin, prod_Hmax);
        }
        
    }

    /**
     * Builds one side of the reaction from the shared iterator, adding each entry to both the
     * group and list, and returns the tallest entry height plus FILLSPACE. Molecules with
     * repository data get a structure followed by a name label; the others get a text box marked
     * as having no structure.
     */
    private float generateMolecules(Iterator<Comparable> iter, ArrayList<AbstractComponent> list) {
        // Float.MIN_VALUE is the smallest positive float, so a side with no molecules reports a
        // height of practically zero.
        float maxHeight = Float.MIN_VALUE;
        String name;
        int count = 0;
        while (iter.hasNext()) {
            name = (String)iter.next();
            String mol = null;
            if (MolNameUtils.isReactionSeparator(name)) {
                break;
            }
            // A one-digit coefficient and a space, as in "2 H2O", are dropped for the data lookup,
            // while the label keeps the full name.
            if ( Character.isDigit(name.charAt(0))
                 && Character.isSpaceChar(name.charAt(1)) ) {
                mol = name.substring(2);
            }
            else {
                mol = name;
            }
            DataRepository.MolData dat = data.getMolData(mol);

            Rectangle2D.Float bound = null;
            if (dat != null) {
                MolFigure mf = new MolFigure();
                mf.setData(dat);
                mf.initialization(pane, new Point2D.Float(0, 0), zoomScale);
                mf.setRectBound();
                // count is the index passed with maps; it counts only molecules with structures
                // and restarts at zero for the products, because each call has its own counter.
                mf.setMappingColors(maps, count++, true); /* mapping */
                add(mf);
                list.add(mf);
                bound = mf.getRectBound();
                
                TextRepository.ArmName txt = new TextRepository.MolName();
                txt.setData(dat);
                // The label starts at the structure's height and is given the structure's width
                // plus FILLSPACE.
                txt.initialization(pane, new Point2D.Float(0, bound.height));
                txt.setText(name);
                txt.setRectBound(bound.width + FILLSPACE, FILLSPACE);
                add(txt);
                list.add(txt);
            }
            else {
                TextRepository.TextBox txt = new TextRepository.TextBox();
                txt.setText(mol + "\n(no structure)");
                txt.initialization(pane, null);
                txt.setRectBound(STRUCTURE_WIDTH, FILLSPACE);
                bound = txt.getRectBound();
                add(txt);
                list.add(txt);
            }
            // E.g. a structure 80 high gives 100; a text box uses its own bound height.
            maxHeight = Math.max( maxHeight, bound.height + FILLSPACE );
        }

        return maxHeight;
    }

    /**
     * Places entries left to right from origin, centring each within maxHeight, and leaves
     * origin.x past the last entry plus FILLSPACE; callers use that position for the arrow.
     */
    private void alignMolecules(ArrayList<AbstractComponent> list, Point2D.Float origin,
                                float maxHeight) {

        Iterator<AbstractComponent> iter = list.iterator();
        while ( iter.hasNext() ) {
            AbstractComponent mf = iter.next();
            Rectangle2D.Float bound = mf.getRectBound();
            mf.setLocation( origin.x, origin.y + (maxHeight - bound.height)/2 );
            // Anything that is not a TextBox is taken to be a structure, so the next element, its
            // label, is placed under it at its preferred height and chained to it.
            if (!(mf instanceof TextRepository.TextBox)) {
                /* a structure is followed by its name label */
                AbstractComponent txt = iter.next();
                txt.setLocation(origin.x, origin.y + (maxHeight - bound.height)/2 + mf.getPreferredSize().height);
                mf.setChain(txt);
            }
            // Only the structure's width advances x; e.g. widths 100 and 60 from x=0 place entries
            // at 0 and 120 and leave x at 200.
            origin.x += bound.width + FILLSPACE;
        }
    }

    /**
     * Returns no menus when there is no reaction text. Otherwise builds Information with database
     * links and atom mapping, Reaction with one item per reaction, and View with the check boxes;
     * the items' action commands are what actionPerformed compares.
     */
    protected List<JMenuItem> getEditMenus(DrawPane d) {
        if ( data.getInfo() == null ) {
            return null;
        }

        List<JMenuItem> ret = new ArrayList<JMenuItem>();

        JMenu infoMenu = new JMenu( (IS_JP) ? "情報" : "Information" );
        infoMenu.setMnemonic(KeyEvent.VK_I);
        ret.add(infoMenu);
        JMenu dataMenu = new JMenu( (IS_JP) ? "データベース" : "Database" );
        infoMenu.add(dataMenu);
        // Each link appends the entry id minus its first three characters to the query.
        dataMenu.add(WebBrowser.urlMenuItem
                     ("ENZYME", 'e',
                      "http://www.expasy.org/cgi-bin/get-enzyme-entry?"
                      + data.id().substring(3)));
        dataMenu.add(WebBrowser.urlMenuItem
                     ("BRENDA", 'b',
                      "http://www.brenda.uni-koeln.de/php/result_flat.php4?ecno="
                      + data.id().substring(3)));
        dataMenu.add(WebBrowser.urlMenuItem
                     ("KEGG", 'k',
                      "http://www.genome.jp/dbget-bin/www_bget?ec:"
                      + data.id().substring(3)));

        JMenuItem mapMenu = new JMenuItem( (IS_JP) ? "原子マップ" : "Atom Mapping" );
        mapMenu.setMnemonic('m');
        // Turns on atom numbering for every structure on both sides before opening the mapping
        // dialog.
        mapMenu.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        Iterator<AbstractComponent> iter = subsL.iterator();
                        while (iter.hasNext()) {
                            Object o = iter.next();
                            if (o instanceof MolFigure) {
                                ((MolFigure)o).setAtomNumbering(true);
                            }
                        }
                        iter = prodL.iterator();
                        while (iter.hasNext()) {
                            Object o = iter.next();
                            if (o instanceof MolFigure) {
                                ((MolFigure)o).setAtomNumbering(true);
                            }
                        }
                        outputMapping();
                    }
                } );
        infoMenu.add(mapMenu);

        JMenu reactMenu = new JMenu( (IS_JP) ? "反応式" : "Reaction" );
        reactMenu.setMnemonic('r');
        StringTokenizer st = new StringTokenizer(data.getInfo(), ";");
        while (st.hasMoreTokens()) {
            String str = st.nextToken().trim();
            JMenuItem item = new JMenuItem(str);
            // The action command is the reaction text, which actionPerformed passes straight to
            // placeComponents.
            item.setActionCommand(str);
            item.addActionListener(this);
            reactMenu.add(item);
        }
        ret.add(reactMenu);

        JMenu viewMenu = new JMenu( (IS_JP) ? "表示" : "View" );
        viewMenu.setMnemonic('v');
        for (int i=0; i<cbMenuNames.length; i++) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem( cbMenuNames[i],
                                                            cbMenuValue[i] );
            item.setMnemonic(cbMenuKey[i]);
            // The command is the same String object as in cbMenuNames, so the identity comparisons
            // in actionPerformed match it.
            item.setActionCommand( cbMenuNames[i] );
            item.addActionListener(this);
            viewMenu.add(item);
        }
        ret.add(viewMenu);

        return ret;
    }

    /**
     * Opens a modeless dialog listing atom maps: one tab per reaction, capped at 30, when there
     * are several, otherwise a single panel.
     */
    public void outputMapping() {
        JDialog jd = new JDialog((Frame)null, "Mapping Information");
        Container c = jd.getContentPane();
        c.setLayout(new BorderLayout());

        StringTokenizer st = new StringTokenizer(data.getInfo(), ";");
        if (st.countTokens() > 1) {
            JTabbedPane tPane = new JTabbedPane();
            tPane.setBorder(null);
            // Reactions without '=' get a plain message tab labelled "text"; the others are
            // labelled with an abbreviated, rarely repeated compound name.
            for (int i = 0; st.hasMoreTokens() && i < 30; i++) {
                String react = st.nextToken().trim();
                String tabName = MolNameUtils.abbrevCompoundName(
                                     chooseTabName(data, react) );
                if (react.indexOf('=') >= 0) {
                    tPane.addTab( tabName, makeMapPane(react) );
                }
                else {
                    tPane.addTab("text", makeMessagePanel(react));
                }
            }
            c.add(tPane, BorderLayout.CENTER);
            // Tokens left after 30 tabs are only reported; the notice appears before the dialog,
            // because showMessageDialog blocks.
            if ( st.hasMoreTokens() ) {
                JOptionPane.showMessageDialog( null, "There are more than 30 reactions. (We skip the rest.)" );
            }
        }
        else {
            // With one reaction, the panel goes straight into the dialog without tabs.
            String react = st.nextToken().trim();
            if (react.indexOf('=') >= 0) {
                c.add(makeMapPane(react), BorderLayout.CENTER);
            }
            else {
                c.add(makeMessagePanel(react), BorderLayout.CENTER);
            }
        }
        jd.pack();
        jd.setVisible(true);
    }

    /**
     * Stacks one read-only text area per atom map of the reaction, each showing the full reaction
     * text and the map, coloured from MolFigure.mapColors in order.
     */
    private JPanel makeMapPane(String react) {
        JPanel ret = new JPanel(false);
        ret.setLayout(new BoxLayout(ret, BoxLayout.Y_AXIS));

        int count = 0;
        int ecpos = react.indexOf(':');                 /* EC */
        // The lookup uses the formula without its prefix, as placeComponents does, but the text
        // shows the reaction as given.
        for (Iterator iter = data.getMapping( (ecpos > 0) ? react.substring(ecpos + 1) : react ).iterator(); iter.hasNext(); ) {
            AtomMap m = (AtomMap)iter.next();
            JTextArea jt = new JTextArea();
            jt.setEditable(false); /* non-editable */
            jt.setForeground(MolFigure.mapColors[count]);
            jt.setText(react + "\n\n" + m.toString());
            ret.add(jt);
            // Colours wrap around: with three colours, the fourth map reuses the first.
            count = (count + 1) % MolFigure.mapColors.length;
        }
        return ret;
    }

    /**
     * Picks the compound of react that occurs least often in the whole reaction text; ties keep
     * the earliest compound.
     */
    private String chooseTabName(DataRepository.EnzData data, String react) {
        String ret = null;
        int idx = react.indexOf(':');   /* for reaction with EC number */
        if (idx > 0) {
            react = react.substring(idx + 1);
        }
        // Expansion is off here, so names may still carry a coefficient prefix, which is stripped
        // below.
        LinkedList<Comparable> list = MolNameUtils.parseFormula(react, null, false);
        Iterator<Comparable> iter = list.listIterator();
        while ( iter.hasNext() ) {
            String s = (String)iter.next();
            if (s.indexOf('=') >= 0) {
                continue;
            }
            if ( Character.isDigit(s.charAt(0))
                 && Character.isSpaceChar(s.charAt(1)) ) {
                s = s.substring(2);
            }
            int occ = occurrence(data.getInfo(), s);
            // idx first holds the ':' position, but it is only compared once ret is set, and from
            // then on it holds the lowest count seen. E.g. counts 3, 1, 1 choose the second
            // compound.
            if ( (ret != null) && (occ >= idx) ) {
                continue;
            }
            ret = s;
            idx = occ;
        }
        return ret;
    }

    /**
     * Counts matches of pat in txt, overlapping ones included, because the search resumes one
     * character after each hit: "aa" in "aaa" counts 2.
     */
    private static int occurrence(String txt, String pat) {
        int ret = 0;
        int pos = 0;
        while ( (pos = txt.indexOf(pat, pos)) >= 0 ) {
            ret++;
            pos++;
        }
        return ret;
    }
	

    /**
     * Wrapped text area with a 20-pixel margin and a preferred size of 300x100, in the figure's
     * font or the default one.
     */
    private Component makeMessagePanel(String str) {
        JTextArea panel = new JTextArea();
        panel.setFont( fontStyle != null ? fontStyle : defaultFontStyle );
        panel.setLineWrap(true);
        panel.setBorder( BorderFactory.createEmptyBorder(20, 20, 20, 20) );
        panel.setPreferredSize( new Dimension(300, 100) );
        panel.setText(str);
        return panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String str = e.getActionCommand();

        // Check-box commands are matched by identity with cbMenuNames; any other command is a
        // reaction text from the Reaction menu.
        if (  str == ( cbMenuNames[ALIGNMENT] )
              || str == ( cbMenuNames[COEFFICIENT] ) ) {
            if ( str == cbMenuNames[ALIGNMENT] ) {
                cbMenuValue[ALIGNMENT] = !cbMenuValue[ALIGNMENT];
            }
            else if ( str == cbMenuNames[COEFFICIENT] ) {
                cbMenuValue[COEFFICIENT] = !cbMenuValue[COEFFICIENT];
            }
            // A new coefficient flag parses the drawn reaction again; null lays out the existing
            // components again with the new alignment.
            placeComponents( (str == cbMenuNames[COEFFICIENT]) ? shown : null );
            // Bounds are recomputed after every rebuild or re-layout, since positions and sizes
            // have changed.
            setRectBound();
            return;
        }
			
        placeComponents( str );
        setRectBound();                         /* when replacing reaction formula */
    }

    @Override
    public AbstractComponent createNew() {
        return new EnzFigure();
    }

    /**
     * Appends ID, Zoom and Prop lines after the base data, in the order processReadLine expects.
     * Prop holds the flags in cbMenuValue order, e.g. "false true ".
     */
    @Override
    protected void bufferDataFormat(StringBuffer sb, Map map) {
        super.bufferDataFormat(sb, map);

        sb.append( "ID\t" );              /* ID line */
        sb.append( data.id() );
        sb.append( "\n" );

        sb.append( "Zoom\t" );
        sb.append( zoomScale );
        sb.append( "\n" );

        sb.append( "Prop\t" );
        for ( int i=0; i<cbMenuValue.length; i++ ) {   /* property */
            sb.append(cbMenuValue[i]);
            sb.append(" ");
        }
        sb.append( "\n" );
    }

    /**
     * Reads the lines that bufferDataFormat writes; each is optional and handled only if its tag
     * begins the current line. Prop triggers the rebuild, so ID must come before it for placeData
     * to have data.
     */
    @Override
    protected String processReadLine(BufferedReader br)
        throws IOException {
        String line = super.processReadLine(br);

        if ( line.startsWith("ID\t") ) {
            String id = line.substring(3).trim();
            data = DataRepository.EnzData.searchEnzymeEntry(id, true);
            line = br.readLine();
        }

        if ( line.startsWith("Zoom\t") ) {
            StringTokenizer st = new StringTokenizer(line);
            st.nextToken();
            zoomScale = Float.valueOf( st.nextToken() );
            line = br.readLine();
        }

        if ( line.startsWith("Prop\t") ) {
            StringTokenizer st = new StringTokenizer( line );
            st.nextToken();
            // Missing tokens leave their flags unchanged; any token other than "true", ignoring
            // case, reads as false.
            for ( int i=0; i<cbMenuValue.length && st.hasMoreTokens(); i++ ) {
                cbMenuValue[i] = Boolean.valueOf(st.nextToken()).booleanValue();
            }
            placeData();                          /* rebuild reaction display */
            line = br.readLine();
        }
        return line;
    }

} // end of class EnzFigure
