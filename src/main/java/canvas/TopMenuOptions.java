/*
 * Static handlers for top-menu commands that open a preview window. Each handler gets input from a
 * SMILES prompt, a MOL file chooser or a typed reaction formula, builds the matching data object,
 * and opens a new PreviewFrame with it. Static fields keep the previous reaction text and the file
 * chooser between calls, so later dialogs start from the earlier state.
 */
package canvas;

import doctype.AbstractDoc;

import draw2d.SmilesFormat;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import metabolic.DataRepository;
import metabolic.MolFigure;

import util.CustomFileFilter;

public class TopMenuOptions {
    /**
     * Offered as the initial value in the SMILES prompt.
     */
    private static String smilesInput = "C1=CC=CC=C1O";
    /**
     * Holds the last reaction entered, so the next prompt is pre-filled with it.
     */
    private static String reaction = "";
    /**
     * Created on first use and then reused, so later dialogs reopen in the last folder visited.
     */
    public static JFileChooser chooser = null;

    public static void insertSmiles() {
        String str = (String)JOptionPane.showInputDialog(null,
          AbstractComponent.IS_JP ? "ＳＭＩＬＥＳフォーマットを入力：　（例　C1=CC=CC=C1O　）" :
                                    "Input SMILES Format: (e.g. C1=CC=CC=C1O )",
          "Smiles Input", JOptionPane.QUESTION_MESSAGE, null, null, smilesInput);
        // A cancelled dialog returns null and nothing is shown.
        if (str == null) { return; }

        // The SMILES text is converted to MOL format, and the figure is laid out automatically
        // because no coordinates come with it.
        SmilesFormat sf = new SmilesFormat(str);
        MolFigure mf = new MolFigure(null, "user input", sf.toMOLformat());
        mf.setAutoDrawing(true);
        View.PreviewFrame frame = new View.PreviewFrame();
        frame.read(AbstractComponent.IS_JP ? "ＳＭＩＬＥＳ入力" : "SMILES input", mf);
        frame.pack();
        frame.setVisible(true);
    }

    public static void insertMolFile() {
        if (chooser == null) {
            chooser = new JFileChooser(".");
            chooser.setFileFilter(new CustomFileFilter("mol", "MOL File"));
        }
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        try {
            File file = chooser.getSelectedFile();
            // Each MOL file's folder is registered once in the shared URL list as a file URL. Its
            // index is then stored in the record. For example, with two entries already listed, a
            // new folder is added at index 2.
            String moldir = "file:///" + file.getParent() + "/";
            short idx = (short)AbstractDoc.urlList.indexOf(moldir);
            if (idx < 0) {
                AbstractDoc.urlList.add(moldir);
                idx = (short)(AbstractDoc.urlList.size()-1);
            }

            String fname = file.getName();
            // A name like "benzene.mol" becomes "benzene", which serves as both the id and the
            // name of the record.
            if (fname.endsWith(".mol")) {
                fname = fname.substring(0, fname.length()-4);
            }
            DataRepository.Base molData =
                new metabolic.DataRepository.MolData(-1,
                    fname, fname, 0.0, idx, idx);

            View.PreviewFrame frame = new View.PreviewFrame();
            frame.read(molData);
            frame.pack(); frame.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void insertReaction() {  // insert arbitrary reaction formula and show enzyme
        String str = (String)JOptionPane.showInputDialog(null,
          AbstractComponent.IS_JP ? "\u9175\u7d20\u53cd\u5fdc\u5f0f\u3092\u5165\u529b\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000" :
                                    "Input Reaction Formula:                                                                                ",
          AbstractComponent.IS_JP ? "酵素反応式を入力" : "Input Reaction",
          JOptionPane.QUESTION_MESSAGE, null, null, reaction);
        if (str == null) { return; }
        reaction = str;
        // A formula without '=' is rejected with an error dialog. The text is still kept in
        // reaction, so it is offered again the next time.
        if (reaction.indexOf('=') < 0) {
          JOptionPane.showMessageDialog(null,
          AbstractComponent.IS_JP ? "反応式は\"A + B = C + D\"のように書いてください" :
                                    "Write reaction as \"A + B = C + D\".",
          "Error", JOptionPane.ERROR_MESSAGE);
          return;
        }

        // The enzyme record is filled with placeholder labels in the chosen language, and the
        // typed formula is its only real content.
        DataRepository.EnzData data = new DataRepository.EnzData(0,
          AbstractComponent.IS_JP ? "不明" : "unknown",
          AbstractComponent.IS_JP ? "不明" : "unknown",
          reaction, (short)-1, (short)-1);

        View.PreviewFrame frame = new View.PreviewFrame();
        frame.read(data);
        frame.pack();
        frame.setVisible(true);
    }
}
