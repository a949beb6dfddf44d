/*
 * Defines the records that the application lists, draws and drags: Base holds id, name, info and
 * source position indexes. The MolData, EnzData and PathData subclasses each build their own
 * figure and name components for a DrawPane and supply their info text. MolData loads its MOL text
 * lazily. Base is Transferable with one object flavour, so a dragged record is the record itself.
 * EnzData can also scan an enzyme flat file, whose records end with "///", for a single entry.
 */
package metabolic;

import alg.graph.GraphData;
import alg.graph.GraphEdge;
import alg.graph.GraphNode;

import canvas.AbstractComponent;
import canvas.DrawPane;
import canvas.TextRepository;

import doctype.AbstractDoc;
import doctype.MolDoc;

import draw2d.MOLformat;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import map.EnzMaps;

import util.DNDList;
import util.FileUtils;

public interface DataRepository {
    /**
     * Records are ordered by source and file position but are equal by id alone. Two records with
     * the same id at different positions are therefore equal yet compare as non-zero.
     */
    abstract class Base implements Comparable, Transferable {
        /**
         * A single mapper is shared by all records and is used by EnzData.getMapping.
         */
        protected static EnzMaps EM = new EnzMaps();
        /**
         * urlIndex and molIndex are indexes passed to AbstractDoc.getURL, -1 when unset. fIndex is
         * the record's line index in its source file.
         */
        public short urlIndex = -1;
        public short molIndex = -1;
        public long fIndex = -1;
        public GraphData gData = null;
        protected String id = null;
        protected String name = null;
        protected String info = null;

        public Base(long idx, String entry, String names) {
            fIndex = idx;
            id = entry;
            name = names;
        }

        public Base(String entry) {
            id = entry;
        }

        public String id() {
            return id;
        }

        public String name() {
            return name;
        }

        public void setId(String s) {
            id = s;
        }

        public void setName(String n) {
            name = n;
        }

        /**
         * Returns the text before the first ';', so "A;B" gives "A". If there is no ';', or it
         * comes first, the whole name is returned. name must be non-null.
         */
        public String firstName() {
            int p = name.indexOf(';');
            return p > 0 ? name.substring(0, p) : name;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(id);
            sb.append(": ");
            sb.append(firstName());
            return sb.toString();
        }

        public int compareTo(Object o) {
            Base d = (Base)o;
            // The source index dominates while fIndex stays below ten million. For example,
            // urlIndex 2 with fIndex 150 gives 20000150.
            long xid = urlIndex * 10000000 + fIndex;
            long yid = d.urlIndex * 10000000 + d.fIndex;
            if (xid > yid) {
                return 1;
            } else if (xid == yid) {
                return 0;
            } else {
                return -1;
            }
        }

        /**
         * Equality uses only id, with a cast, so o must be a Base and id non-null. hashCode
         * matches this.
         */
        public boolean equals(Object o) {
            return id().equals(((Base)o).id());
        }

        public int hashCode() {
            return id.hashCode();
        }

        public abstract String getInfo();

        public void setInfo(String inf) {
            info = inf;
        }

        /**
         * Writes one record block with fixed-width keys, closed by "///".
         */
        public void write(PrintWriter pw) throws IOException {
            pw.print("URL         ");
            pw.println(AbstractDoc.getURL(urlIndex));
            pw.print("MOLDIR      ");
            pw.println(AbstractDoc.getURL(molIndex));
            pw.print("ENTRY       ");
            pw.println(id);
            pw.print("NAME        ");
            pw.println(name);
            pw.println("///");
        }

        /**
         * Returns the record itself, whatever flavour is requested.
         */
        public Object getTransferData(DataFlavor f) {
            return this;
        }
        public DataFlavor[] getTransferDataFlavors() {
            DataFlavor[] f = new DataFlavor[1];
            f[0] = DNDList.objFlavor;
            return f;
        }
        /**
         * Support is decided only by the flavour's presentable name being "Object".
         */
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return flavor.getHumanPresentableName().equals("Object");
        }
        public abstract AbstractComponent getFigureComponent(DrawPane d);
        public abstract TextRepository.ArmName getTextComponent(DrawPane d);
    }
    /** molecule data */
    class MolData extends Base {
        /**
         * Prints mass with four decimals, so 180.06339 prints as "180.0634".
         */
        private static DecimalFormat massFormat = new DecimalFormat("#0.0000;-#");
        private double mass;

        public MolData(long idx, String entry, String names, double mass, short url, short mol) {
            super(idx, entry, names);
            this.mass = mass;
            urlIndex = url;
            molIndex = mol;
        }

        /**
         * This constructor leaves mass at 0 and the indexes at -1, and presets info so getInfo
         * never fetches.
         */
        public MolData(long idx, String entry, String names, MOLformat mf) {
            super(idx, entry, names);
            info = mf.toString();
        }

        /**
         * The MOL text is fetched on the first call and cached in info.
         */
        public String getInfo() {
            if (info == null) {
                info = AbstractDoc.getMOLString(molIndex, id);
            }
            return info;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(id);
            sb.append(": ");
            sb.append(firstName());
            sb.append(" (");
            sb.append(massFormat.format(mass));
            sb.append(")");
            return sb.toString();
        }

        /**
         * With MolDoc.massOrder set, masses are scaled by 1e5 and truncated, so 180.06339 becomes
         * 18006339. Masses within 0.00001 of each other can then compare equal.
         */
        public int compareTo(Object o) {
            MolData d = (MolData)o;
            long xid; 
            long yid; 
            if (MolDoc.massOrder) {
                xid = (long)(mass*1e5); 
                yid = (long)(d.mass*1e5);
            }
            else {
                xid = urlIndex * 10000000 + fIndex; 
                yid = d.urlIndex * 10000000 + d.fIndex;
            }
            if (xid > yid) {
                return 1;
            } else if (xid == yid) {
                return 0;
            } else {
                return -1;
            }
        }

        public AbstractComponent getFigureComponent(DrawPane d) {
            MolFigure f = new MolFigure();
            f.setData(this);
            // The figure gets graph info only when this id has a node in IDtoNode.
            GraphNode gn = AbstractDoc.IDtoNode.get(id);
            if (gn != null) {
                f.setGraphData(gn.inf());
            }
            return f;
        }

        public TextRepository.ArmName getTextComponent(DrawPane d) {
            TextRepository.MolName n = new TextRepository.MolName();
            n.setData(this);
            return n;
        }
    }

    /** enzyme data */
    class EnzData extends Base {
        private String reactions = null;

        /**
         * This constructor wraps graph data only, with null id and name and fIndex -1.
         */
        public EnzData(GraphData gd) {
            super(-1, null, null);
            gData = gd;
        }

        public EnzData(long idx, String entry, String names, String react,
                       short url, short mol) {
            super(idx, entry, names);
            // For enzymes, info holds the reaction text.
            info = react;
            urlIndex = url;
            molIndex = mol;
        }

        public String getInfo() {
            return info;
        }

        public LinkedList getMapping(String reaction) {
            return EM.mapping(id, reaction, AbstractDoc.compHash, false);
        }

        /**
         * The name is lowercased before lookup, so compHash keys are expected in lower case.
         */
        public MolData getMolData(String name) {
            return AbstractDoc.compHash.get(name.toLowerCase());
        }

        public AbstractComponent getFigureComponent(DrawPane d) {
            EnzFigure f = new EnzFigure();
            f.setData(this);
            return f;
        }

        public TextRepository.ArmName getTextComponent(DrawPane d) {
            TextRepository.EnzName n = new TextRepository.EnzName();
            n.setData(this);
            return n;
        }

        /**
         * Reads the enzyme file, gunzipping it when its path ends in ".gz". Only the first line of
         * each record is tested: it must end with entry when exact, or contain it otherwise. Other
         * records are skipped to their separator. Returns null at end of stream, when the URL is
         * null or on an IOException. fIndex is set to the matched line's index.
         */
        public static EnzData searchEnzymeEntry(String entry, boolean exact) {
            try {
                URL url = AbstractDoc.getEnzURL();
                if (url == null) {
                    System.out.println("Cannot access " + url);
                    return null;
                } else {
                    System.out.println("Access " + url);
                }
                BufferedReader br = new BufferedReader(new InputStreamReader
                                                           (url.getFile().endsWith(".gz") ?
                                                            new GZIPInputStream(url.openStream()) :
                                                            url.openStream()));
                FileUtils.lineCount = 0;
                long lineIndex = -1;
                String name = null;
                String reaction = null;
                String line = null;
                while (true) {
                    lineIndex = FileUtils.lineCount++;
                    line = br.readLine();
                    if (line == null) {	// end of stream
                        return null;
                    }
                    line = line.trim();
                    if ((exact && line.endsWith(entry)) ||
                        (!exact && line.indexOf(entry) >= 0)) {
                        // matching entry found
                        name = FileUtils.readField("", " ", br);
                        // Tabs are turned into spaces only to find the first whitespace, and the
                        // key word before it is dropped. For example, "KEY\tvalue" gives "value".
                        name = name.substring(name.replace('\t', ' ').indexOf(" ")).trim();
                        reaction = FileUtils.readField("", " ", br);
                        reaction = reaction.substring(reaction.replace('\t', ' ').indexOf(" ")).trim();
                        EnzData ez = new EnzData(lineIndex, line.substring(line.replace('\t', ' ').indexOf(" ")).trim(), name, reaction, (short)-1, (short)-1);
                        br.close();
                        return ez;
                    }
                    // skip until "///"
                    FileUtils.skipUntilSeparator(br);
                }
            } catch (IOException ie) {
                return null;
            }
        }
    }

    /** data for path figure */
    class PathData extends Base {
        /**
         * Keeps the list passed in as is.
         */
        private List<GraphEdge> paths = null;

        public PathData(long idx, String entry, String names, List<GraphEdge> path) {
            super(idx, entry, names);
            paths = path;
        }

        public List<GraphEdge> path() {
            return paths;
        }

        public void setPath(List<GraphEdge> l) {
            paths = l;
        }

        /**
         * Path records have no info text and no name component, only a figure.
         */
        public String getInfo() {
            return null;
        }

        public TextRepository.ArmName getTextComponent(DrawPane d) {
            return null;
        }

        public AbstractComponent getFigureComponent(DrawPane d) {
            PathFigure f = new PathFigure(d);
            f.setData(this);
            return f;
        }
    }
}
