/*
 * Builds the enzyme view of a search pane. Searches read the enzyme file and turn each record into
 * an EnzData, sorted before it is returned. The option panel adds two buttons. One checks the atom
 * balance of every reaction, and the other saves atom mappings to a file. Both actions first
 * collect all reactions through allReactions, then pass each to EnzMaps with the shared compHash.
 */
package doctype;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import map.EnzMaps;

import metabolic.DataRepository;

import searchPane.BasePane;

public class EnzDoc extends AbstractDoc {

    public EnzDoc(BasePane pane) {
        super();
        this.panel = pane;
    }

    /**
     * Searches the enzyme file the way MolDoc searches the compound file. As in
     * EnzData.searchEnzymeEntry, the first field gives the id, the second the names and the third
     * the reactions.
     */
    public Object[] searchInDoc(final String[] labels,
                                final String[] keys,
                                final boolean exact)
        throws IOException {
        Vector<DataRepository.EnzData> v = new Vector<DataRepository.EnzData>();
        // MolDoc.search is asked for three fields per record. found[0] holds the record's Long id,
        // and found[1] holds the field pairs in order, with the value at index 1 of each pair.
        for (Object[] found : MolDoc.search(getEnzURL(), labels, keys, exact, 3)) {
            Vector<String[]> record = (Vector<String[]>)found[1];
            v.add(new DataRepository.EnzData((Long)found[0], record.get(0)[1], record.get(1)[1], record.get(2)[1], enzIndex, molIndex));
        }
        // The order comes from EnzData's natural ordering, so callers get a stable sequence rather
        // than file order.
        Collections.sort(v);
        return v.toArray();
    }

    public void makeOptionPanel(final JComponent panel) {
        makeCommonOption(panel);
        JButton balanceB = new JButton(IS_JP ? "実行" : "Check");
        balanceB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    checkBalances();
                }
            });
        JPanel balanceP = new JPanel(false);
        balanceP.add(new JLabel(IS_JP ? "反応式の原子の釣り合いを調べる" : "Check atom balances of reactions"));
        balanceP.add(balanceB);
        panel.add(balanceP);

        JButton outputB = new JButton(IS_JP ? "保存" : "Save");
        outputB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    outputData();
                }
            });
        JPanel outputP = new JPanel(false);
        outputP.add(new JLabel(IS_JP ? "原子マッピングを出力" : "Output atom mappings"));
        outputP.add(outputB);
        panel.add(outputP);
    }

    /**
     * The reactions of every enzyme, "id: reaction", split at ';' as EnzFigure splits them.
     */
    private Vector<String[]> allReactions() {
        Vector<String[]> reactions = new Vector<String[]>();
        try {
            Object[] enzymes = searchInDoc(new String[0], new String[0], false);
            for (int i = 0; i < enzymes.length; i++) {
                DataRepository.EnzData d = (DataRepository.EnzData)enzymes[i];
                StringTokenizer st = new StringTokenizer(d.getInfo(), ";");
                while (st.hasMoreTokens()) {
                    String r = st.nextToken().trim();
                    // Only tokens with an '=' after their first character are treated as
                    // reactions. For example, "A + B = C" is kept, while "=C" or a note without
                    // '=' is dropped.
                    if (r.indexOf('=') > 0) reactions.add(new String[] {d.id(), r});
                }
            }
        } catch (IOException e) {
            // On a read failure the reactions gathered so far are still returned, possibly none.
            e.printStackTrace();
        }
        return reactions;
    }

    /**
     * Reports the reactions whose two sides do not balance: EnzMaps maps no atom of such a
     * reaction and writes the atoms left over on each side to the error stream.
     */
    void checkBalances() {
        EnzMaps em = new EnzMaps();
        Vector<String[]> reactions = allReactions();
        int count = 0;
        for (String[] r : reactions) {
            // A non-empty mapping result means the reaction balanced, so only empty results are
            // counted and printed.
            if (em.mapping(r[0], r[1], compHash, false).size() > 0) continue;
            System.out.println("Not balanced: " + r[0] + ": " + r[1]);
            count++;
        }
        // For example, 3 unbalanced reactions out of 40 shows "3 of 40 reactions not balanced."
        panel.setMessage(count + " of " + reactions.size() + " reactions not balanced.");
    }

    /**
     * Computes the atom maps of every reaction and writes them with EnzMaps.writeMDB, in the
     * format AbstractDoc.makeMap reads back, to a file chosen with the chooser.
     */
    void outputData() {
        // The chooser is made once, starting in the working directory, and kept in the field so
        // later saves reuse it.
        if (chooser == null) chooser = new JFileChooser(new File("."));
        // Cancelling the dialog leaves the EnzMaps tables untouched, because the reset comes after
        // this check.
        if (chooser.showSaveDialog(panel) != JFileChooser.APPROVE_OPTION) return;
        // EnzMaps' tables are static: start them again so no earlier database's maps are written.
        EnzMaps.setupMappingHints();
        EnzMaps em = new EnzMaps();
        Vector<String[]> reactions = allReactions();
        // The returned maps are ignored here; writeMDB writes what these calls stored in EnzMaps.
        for (String[] r : reactions) em.mapping(r[0], r[1], compHash, false);
        try {
            FileOutputStream os = new FileOutputStream(chooser.getSelectedFile());
            em.writeMDB(os);
            os.close();
            panel.setMessage("Atom mappings of " + reactions.size() + " reactions written.");
        } catch (IOException e) {
            // The message names the chosen file; nothing else reports the failure.
            panel.setMessage("Cannot write " + chooser.getSelectedFile());
        }
    }

    //============================instance============================


    JFileChooser chooser;


    public String getName() {
        // The name is the URL entry at enzIndex, the same index passed to every EnzData.
        return urlList.get(enzIndex);
    }
}
