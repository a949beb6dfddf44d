/*
 * Shows one drawing component's settings in a modal Swing dialog with five tabs (colours, lines
 * and arrows; size, location and scale; font; text; link) and pushes every edit back to the owning
 * DrawPane. The caller loads values with setComponentProperties, setComponentTextProperty and
 * setComponentArrowProperty, and switches tabs on or off with enableTab and enableArrowOptions.
 * Almost every control routes into actionPerformed. While the dialog is visible, actionPerformed
 * calls draw.applyPropertyChanges(this), and DrawPane then reads the current values back through
 * the getters. OK applies and closes, and Cancel asks DrawPane to restore and closes. The size
 * listeners depend on the baseline height, width and angle that setComponentProperties records, so
 * it must run before the user edits those fields.
 */
package canvas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 各コンポーネントのプロパティを表示・編集するダイアログ
 */
public class PropertiesDialog extends JDialog
                              implements ActionListener {
    /** 言語表示選択用 */
    private static boolean IS_JP = AbstractComponent.IS_JP;


    /** タブの読み取り用定数 */
    public static final int COLORTAB=0;
    /**
     * These indices follow the order in which the constructor calls addTab (colour, size, font,
     * text, link), so enableTab and isEnabled can pass them straight to the JTabbedPane.
     */
    public static final int SIZETAB =1;
    public static final int FONTTAB =2;
    public static final int TEXTTAB =3;
    public static final int LINKTAB =4;

    /** 文字列定数 */
    private static final String okString = IS_JP ? "了解": "OK";
    private static final String cancelString = IS_JP ? "キャンセル": "Cancel";

    /** 表示の上限 */
    private static final int HEIGHT_MAX = 2000;
    /**
     * A typed height or width above its cap is clamped to the cap, while a scale percentage that
     * would exceed it is reset to 100 instead.
     */
    private static final int WIDTH_MAX  = 3000;

    /** このダイアログの親 */
    private DrawPane draw = null;

    /** 長さを入力するボックス */
    private final JTextField  heightField = new JTextField();
    private final JTextField   widthField = new JTextField();
    /** 角度を入力するボックス */
    private final JTextField   angleField = new JTextField();
    /** 縮尺を入力するボックス */
    private final JTextField heightScaleField = new JTextField();
    private final JTextField  widthScaleField = new JTextField();
    /** 位置を入力するボックス */
    private final JTextField   positionXField = new JTextField();
    private final JTextField   positionYField = new JTextField();
    /** リンクを入力するボックス */
    private final JTextField   linkField      = new JTextField(20);


    /** 色を選択するコンボボックス */
    private final ComboRepository.ColorComboBox fillColorBox = new ComboRepository.ColorComboBox();
    private final ComboRepository.ColorComboBox lineColorBox = new ComboRepository.ColorComboBox();
    private final ComboRepository.ColorComboBox fontColorBox = new ComboRepository.ColorComboBox();

    /** 線種を選択するコンボボックス */
    private final ComboRepository.PatternComboBox linePatternBox = new ComboRepository.PatternComboBox();
    private final ComboRepository.WidthComboBox   lineWidthBox   = new ComboRepository.WidthComboBox();

    /** 矢印を選択するコンボボックス */
    private final ComboRepository.ArrowComboBox sourceArrowBox = new ComboRepository.ArrowComboBox();
    private final ComboRepository.ArrowComboBox targetArrowBox = new ComboRepository.ArrowComboBox();
    private final String[] arrowSize = {IS_JP? "普通": "normal",
                                  IS_JP? "とても小さい": "very small",
                                  IS_JP? "小さい": "small",
                                  IS_JP? "大きい": "large",
                                  IS_JP? "とても大きい": "very large"};
    private final JComboBox  sourceSizeBox  = new JComboBox(arrowSize);
    private final JComboBox  targetSizeBox  = new JComboBox(arrowSize);

    /** 文字種を選択するコンボボックス */
    private final JComboBox    fontFamilyBox=
        new JComboBox(new String[]{"Serif", "SansSerif", "Dialog",
                                   "DialogInput", "Monospaced"});
    private final JComboBox    fontSizeBox = new JComboBox();

    /** 文字スタイルを選択するラジオボタン */
    private ButtonGroup fontStyleButton = null;

    /** 文字の寄せ位置を選択するボタン */
    private JToggleButton alignButtons[] = null;

    /** テキスト入力エリア */
    private JTextArea textArea = null;

    /** 元の大きさ・位置・角度 */
    private int height = 0;
    /**
     * Baseline values captured by setComponentProperties. The size listeners fall back to them on
     * unparsable or non-positive input and compute percentages against them, and getFigureHeight
     * and getFigureWidth multiply them by the scale fields.
     */
    private int width = 0;
    private int posX = 0;
    private int posY = 0;
    private int angle = 0;

    /** 比率固定ボタン */
    private final JCheckBox fixedRatio = new JCheckBox();

    /** 次からも同じ値にするかのチェックボックス */
    private final JCheckBox defaultCB  = new JCheckBox(IS_JP ?
                                                 "これらの値を規定値に設定":
                  "Set these values as default.",false);

    /**
     * Holds the five panels below; tab indices come from the order they are added in the
     * constructor.
     */
    JTabbedPane  tpane    = new JTabbedPane();
    private JPanel colorPanel = new JPanel(false);
    private JPanel sizePanel  = new JPanel(false);
    private JPanel fontPanel  = new JPanel(false);
    private JPanel textPanel  = new JPanel(false);
    private JPanel linkPanel  = new JPanel(false);


    /**
     * 行の追加（選択コンボボックス）
     */
    private void addRow(JComponent p, String label, JComboBox c){
        // Every combo box row registers this dialog as its listener, so any selection change
        // reaches actionPerformed and is applied to the drawing at once.
        p.add(new JLabel(label));
        p.add(c);
        c.addActionListener(this);
    }

    /**
     * 行の追加（真偽値ボタン）
     */
    private void addRow(JComponent p, String label, AbstractButton c){
        p.add(new JLabel(label));
        p.add(c);
        c.addActionListener(this);
    }

    /**
     * 行の追加（二つの選択コンボボックス）
     */
    private void addRow(JComponent p, String label, JComboBox c, JComboBox d){
        // Two boxes share one grid cell so that an arrow type and its size sit side by side on a
        // single labelled row.
        p.add(new JLabel(label));
        JPanel q = new JPanel(false);
        q.setLayout(new GridLayout(1,2));
        q.add(c);
        q.add(d);
        p.add(q);
        c.addActionListener(this);
        d.addActionListener(this);
    }

    /**
     * 行の追加（数値入力）
     */
    private void addRow(JComponent p, String label, JTextField tf,
                         ActionListener al){
        // Text fields take their own listener because each numeric field needs its own validation
        // before applying; numbers are right-aligned.
        p.add(new JLabel(label));
        p.add(tf);
        tf.setHorizontalAlignment(JTextField.TRAILING);
        tf.addActionListener(al);
    }

    public PropertiesDialog(Frame p, DrawPane d){
        super(p);
        draw = d;
        setTitle(IS_JP ? "プロパティ": "Properties");
        // Modal, so the caller blocks until OK or Cancel disposes the dialog.
        setModal(true);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tpane, BorderLayout.CENTER);

        /** 下端のボタンパネル */
        JPanel bPanel = new JPanel(false);
        bPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        bPanel.add(defaultCB);
        bPanel.add(Box.createHorizontalGlue());
        // Ticking the box pushes the dialog's current colours, stroke and font as defaults for new
        // components; unticking clears those defaults by passing nulls for all five.
        defaultCB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                JCheckBox c = (JCheckBox) e.getSource();
                if (c.isSelected())
                    AbstractComponent.setDefaultTo
                        (getFillColor(), getLineColor(), getMyStroke(),
                         getFontColor(), getFont());
                else
                    AbstractComponent.setDefaultTo
                        (null, null, null, null, null);
            }
          });
        JButton okButton = new JButton(okString);
        JButton cancelButton = new JButton(cancelString);
        // actionPerformed tells OK and Cancel apart from all other controls by these command
        // strings.
        okButton.setActionCommand(okString);
        okButton.addActionListener(this);
        okButton.setMnemonic('o');
        cancelButton.setActionCommand(cancelString);
        cancelButton.addActionListener(this);
        cancelButton.setMnemonic('c');
        bPanel.add(okButton);
        bPanel.add(cancelButton);

        getContentPane().add(bPanel, BorderLayout.SOUTH);

        tpane.addTab(IS_JP ? "色と線種": "Color and Line", colorPanel);
        colorPanel.setLayout(new BoxLayout(colorPanel, BoxLayout.Y_AXIS));

        JPanel row = new JPanel(false);
        row.setLayout(new GridLayout(0,2));
        row.setBorder(new TitledBorder(IS_JP ? "背景": "Background"));
        colorPanel.add(row);
        addRow(row, IS_JP ? "色:": "Color:", fillColorBox);

        row = new JPanel(false);
        row.setLayout(new GridLayout(3,2));
        row.setBorder(new TitledBorder(IS_JP ? "線": "Line"));
        colorPanel.add(row);
        addRow(row, IS_JP ? "色:": "Color:", lineColorBox);
        addRow(row, IS_JP ? "パターン": "Pattern:", linePatternBox);
        addRow(row, IS_JP ? "線幅": "Width:", lineWidthBox);

        row = new JPanel(false);
        row.setLayout(new GridLayout(2,2));
        row.setBorder(new TitledBorder(IS_JP ? "矢印": "Arrow"));
        colorPanel.add(row);
        addRow(row, IS_JP ? "出発点": "source:", sourceArrowBox, sourceSizeBox);
        addRow(row, IS_JP ? "到達点": "target:", targetArrowBox, targetSizeBox);
        // Arrow controls start disabled and stay so until enableArrowOptions(true) is called,
        // presumably for components that have ends.
        sourceArrowBox.setEnabled(false);
        targetArrowBox.setEnabled(false);
        sourceSizeBox.setEnabled(false);
        targetSizeBox.setEnabled(false);

        colorPanel.add(Box.createVerticalGlue());

        tpane.addTab(IS_JP ? "大きさ": "Size", sizePanel);
        sizePanel.setLayout(new BoxLayout(sizePanel, BoxLayout.Y_AXIS));

        row = new JPanel(false);
        row.setLayout(new GridLayout(2,4));
        row.setBorder(new TitledBorder(IS_JP ? "大きさと角度": "Size and Angle"));
        sizePanel.add(row);
        addRow(row, IS_JP ? " 高さ：": "Height:", heightField, new ActionListener(){
            public void actionPerformed(ActionEvent e){
                String input = heightField.getText();
                // Starts from the baseline height so that a parse failure, zero or a negative
                // value leaves the original height in the field.
                int siz = height;
                try {
                    // Parsing as float accepts decimals and then truncates, so "150.7" becomes
                    // 150.
                    siz = (int) Float.parseFloat(input);
                    if (siz <= 0) siz = height;
                    else if (siz > HEIGHT_MAX) siz = HEIGHT_MAX;
                } catch (NumberFormatException ne) {
                    siz = height;
                }
                heightField.setText(String.valueOf(siz));
                // With height 100 and width 200, entering 150 gives scale 150, and with the ratio
                // fixed the width becomes 150*200/100 = 300.
                heightScaleField.setText(String.valueOf((100*siz)/height));
                if (fixedRatio.isSelected()) {
                    widthField.setText(String.valueOf((siz*width)/height));
                    widthScaleField.setText(String.valueOf((100*siz)/height));
                }
                // Passing null makes actionPerformed apply the change without unticking the
                // defaults checkbox.
                PropertiesDialog.this.actionPerformed(null);
            }
        });
        addRow(row, IS_JP ? " 幅：": " Width:",  widthField, new ActionListener(){
            public void actionPerformed(ActionEvent e){
                String input = widthField.getText();
                // Mirrors the height listener with width as the baseline and WIDTH_MAX as the cap,
                // deriving height from width when the ratio is fixed.
                int siz = width;
                try {
                    siz = (int) Float.parseFloat(input);
                    if (siz <= 0) siz = width;
                    else if (siz > WIDTH_MAX) siz = WIDTH_MAX;
                } catch (NumberFormatException ne) {
                    siz = width;
                }
                widthField.setText(String.valueOf(siz));
                widthScaleField.setText(String.valueOf((100*siz)/width));
                if (fixedRatio.isSelected()) {
                    heightField.setText(String.valueOf((siz*height)/width));
                    heightScaleField.setText(String.valueOf((100*siz)/width));
                }
                PropertiesDialog.this.actionPerformed(null);
            }
        });
        addRow(row, IS_JP ? " 角度：": " Angle:", angleField, new ActionListener(){
            public void actionPerformed(ActionEvent e){
                String input = angleField.getText();
                // Unlike size, the angle has no range check; bad input falls back to the stored
                // angle.
                int deg = angle;
                try {
                    deg = (int) Float.parseFloat(input);
                } catch (NumberFormatException ne) {
                    deg = angle;
                }
                // Java's % keeps the sign, so 400 becomes 40 and -30 stays -30.
                angleField.setText(String.valueOf(deg%360));
                PropertiesDialog.this.actionPerformed(null);
            }
        });
        row.add(Box.createHorizontalGlue());

        row = new JPanel(false);
        row.setLayout(new GridLayout(1,4));
        row.setBorder(new TitledBorder(IS_JP ? "位置": "Location"));
        sizePanel.add(row);
        // Position fields use this dialog directly, so pressing Enter goes through actionPerformed
        // and applies the new location.
        addRow(row, IS_JP ? " Ｘ座標：": "  X:", positionXField, this);
        addRow(row, IS_JP ? " Ｙ座標：": "  Y:", positionYField, this);

        row = new JPanel(false);
        row.setLayout(new GridLayout(2,4));
        row.setBorder(new TitledBorder(IS_JP ? "縮尺": "Scale"));
        sizePanel.add(row);
        addRow(row, IS_JP ? " 高さ（％）": " Height(%):", heightScaleField,
               new ActionListener(){
            public void actionPerformed(ActionEvent e){
                String input = heightScaleField.getText();
                // The scale is a percentage of the baseline height, not of the last value typed.
                float scale = 0;
                try {
                    // With height 100, a scale of 2500 would give 2500 pixels, over HEIGHT_MAX, so
                    // the field falls back to 100 rather than clamping.
                    scale = Float.parseFloat(input);
                    if (scale <= 0) scale = 100;
                    else if (scale*height > HEIGHT_MAX*100f) scale = 100;
                } catch (NumberFormatException ne) {
                    scale = 100;
                }
                // String.valueOf on a float writes "250.0", and getFigureHeight parses that text
                // back.
                heightScaleField.setText(String.valueOf(scale));
                // The pixel field is refreshed from the same scale, truncated, so 33.3% of 100
                // shows 33.
                heightField.setText(String.valueOf((int)(height*scale/100)));
                if (fixedRatio.isSelected()) {
                    widthScaleField.setText(String.valueOf(scale));
                    widthField.setText(String.valueOf((int)(width*scale/100)));
                }
                PropertiesDialog.this.actionPerformed(null);
            }
        });
        addRow(row, IS_JP ? " 幅（％）": " Width(%):", widthScaleField,
               new ActionListener(){
            public void actionPerformed(ActionEvent e){
                String input = widthScaleField.getText();
                // Mirrors the height-scale listener, using width and WIDTH_MAX.
                float scale = 0;
                try {
                    scale = Float.parseFloat(input);
                    if (scale <= 0) scale = 100;
                    else if (scale*width > WIDTH_MAX*100f) scale = 100;
                } catch (NumberFormatException ne) {
                    scale = 100;
                }
                widthScaleField.setText(String.valueOf(scale));
                widthField.setText(String.valueOf((int)(width*scale/100)));
                if (fixedRatio.isSelected()) {
                    heightScaleField.setText(String.valueOf(scale));
                    heightField.setText(String.valueOf((int)(height*scale/100)));
                }
                PropertiesDialog.this.actionPerformed(null);
            }
        });
        addRow(row, IS_JP? " 比率を固定": "Fix ratio", fixedRatio);
        row.add(Box.createHorizontalGlue());
        // When the ratio is fixed, the width inputs are greyed out so that height alone drives
        // both dimensions through the listeners above.
        fixedRatio.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent ce){
                boolean b = ((JCheckBox)ce.getSource()).isSelected();
                widthField.setEnabled(!b);
                widthScaleField.setEnabled(!b);
            }
        });

        sizePanel.add(Box.createVerticalGlue());

        tpane.addTab(IS_JP ? "フォント": "Font", fontPanel);
        fontPanel.setLayout(new BoxLayout(fontPanel, BoxLayout.Y_AXIS));
        row = new JPanel(false);
        fontPanel.add(row);
        row.setLayout(new GridLayout(3,2));
        row.setBorder(new TitledBorder(IS_JP ? "フォント": "Font"));
        // Item i is Integer i, so a selected index equals the point size; setComponentProperties
        // relies on this by selecting index style.getSize().
        for (int i=0; i<70; i++)
            fontSizeBox.addItem(new Integer(i));

        addRow(row, IS_JP ? "種類：": "Family:", fontFamilyBox);
        addRow(row, IS_JP ? "大きさ：": "Size:", fontSizeBox);
        addRow(row, IS_JP ? "色：": "Color:", fontColorBox);
        JRadioButton plainB = new JRadioButton(IS_JP? "通常": "plain");
        // Each style's action command is its Font constant as text, and getFont parses it back
        // into the style argument.
        plainB.setActionCommand(String.valueOf(Font.PLAIN));
        plainB.setSelected(true);
        plainB.addActionListener(this);
        JRadioButton boldB = new JRadioButton(IS_JP? "ボールド": "bold");
        boldB.setActionCommand(String.valueOf(Font.BOLD));
        boldB.addActionListener(this);
        JRadioButton italicB = new JRadioButton(IS_JP? "イタリック": "italic");
        italicB.setActionCommand(String.valueOf(Font.ITALIC));
        italicB.addActionListener(this);
        fontStyleButton = new ButtonGroup();
        fontStyleButton.add(plainB);
        fontStyleButton.add(boldB);
        fontStyleButton.add(italicB);
        JPanel radioPanel = new JPanel(false);
        radioPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        radioPanel.add(plainB);
        radioPanel.add(boldB);
        radioPanel.add(italicB);
        fontPanel.add(radioPanel);

        fontPanel.add(Box.createVerticalGlue());

        tpane.addTab(IS_JP ? "テキスト" : "Text", textPanel);
        textPanel.setLayout(new BorderLayout());
        row = new JPanel(false);
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.setBorder(new TitledBorder(IS_JP ? "位置揃え" : "Alignment"));
        textPanel.add(row, BorderLayout.NORTH);

        JPanel column = new JPanel(false);
        column.setLayout(new GridLayout(2,1));
        column.add(new JLabel(IS_JP ? "Ｘ方向" : "X direction "));
        column.add(new JLabel(IS_JP ? "Ｙ方向" : "Y direction "));
        row.add(column);
        row.add(Box.createHorizontalGlue());
        column = new JPanel(false);
        column.setLayout(new GridLayout(2,3));
        row.add(column);

        // 0-2: 横方向（左・中央・右）、3-5: 縦方向（上・中・下）
        alignButtons = new JToggleButton[6];
        // Separate groups keep one horizontal and one vertical alignment selected independently of
        // each other.
        ButtonGroup textHalign = new ButtonGroup();

        JToggleButton toggleB =
            new JToggleButton(IS_JP ? "左" : "Left", IconRepository.ALIGNL_ICON);
        toggleB.addActionListener(this);
        textHalign.add(toggleB);
        column.add(toggleB);
        alignButtons[0] = toggleB;

        toggleB = new JToggleButton(IS_JP ? "中央" : "Center", IconRepository.ALIGNC_ICON);
        toggleB.addActionListener(this);
        textHalign.add(toggleB);
        column.add(toggleB);
        alignButtons[1] = toggleB;

        toggleB = new JToggleButton(IS_JP ? "右"  : "Right",  IconRepository.ALIGNR_ICON);
        toggleB.addActionListener(this);
        textHalign.add(toggleB);
        column.add(toggleB);
        alignButtons[2] = toggleB;

        ButtonGroup textValign = new ButtonGroup();
        toggleB = new JToggleButton(IS_JP ? "上" : "Top",    IconRepository.ALIGNVT_ICON);
        toggleB.addActionListener(this);
        textValign.add(toggleB);
        column.add(toggleB);
        alignButtons[3] = toggleB;

        toggleB = new JToggleButton(IS_JP ? "中" : "Center", IconRepository.ALIGNVC_ICON);
        toggleB.addActionListener(this);
        textValign.add(toggleB);
        column.add(toggleB);
        alignButtons[4] = toggleB;

        toggleB = new JToggleButton(IS_JP ? "下" : "Bottom", IconRepository.ALIGNVB_ICON);
        toggleB.addActionListener(this);
        textValign.add(toggleB);
        column.add(toggleB);
        alignButtons[5] = toggleB;

        // Text edits are not applied as they are typed; the Apply button below sends them through
        // actionPerformed.
        textArea = new JTextArea();
        textArea.setBorder(new TitledBorder(IS_JP ? "テキスト" : "Text"));
        textPanel.add(new JScrollPane(textArea), BorderLayout.CENTER);
        row = new JPanel(false);
        row.setLayout(new FlowLayout(FlowLayout.RIGHT));
        JButton applyB = new JButton(IS_JP ? "テキスト編集を反映" : "Apply text edit");
        // This button fires actionPerformed with its label as command, which falls through to the
        // live-apply branch.
        applyB.addActionListener(this);
        row.add(applyB);
        textPanel.add(row, BorderLayout.SOUTH);

        tpane.addTab(IS_JP ? "リンク" : "Link", linkPanel);
        linkPanel.setLayout(new BoxLayout(linkPanel, BoxLayout.Y_AXIS));
        linkField.setHorizontalAlignment(JTextField.LEADING);
        row = new JPanel(false);
        // Enter in the link field applies the link immediately through actionPerformed.
        addRow(row, IS_JP ? "ＨＴＴＰまたはマップのアドレス" : "http or map address", linkField, this);
        row.setBorder(new TitledBorder(IS_JP ? "" : "Link"));
        linkPanel.add(row);


    }

    public Color getFillColor(){
        return fillColorBox.getColor();
    }

    public Color getLineColor(){
        return lineColorBox.getColor();
    }

    public Color getFontColor(){
        return fontColorBox.getColor();
    }

    /**
     * Reads the Integer items of the width and pattern boxes and lets LineStroke build the stroke
     * from them.
     */
    public LineStroke getMyStroke(){
        int width   = ((Integer) lineWidthBox.getSelectedItem()).intValue();
        int pattern = ((Integer) linePatternBox.getSelectedItem()).intValue();
        return LineStroke.getStroke(width, pattern);
    }

    @Override
    public Font getFont(){
        // Combines the chosen family, the size from the combo box and the style from the selected
        // radio button's command.
        int size = ((Integer) fontSizeBox.getSelectedItem()).intValue();
        int fontStyle = Integer.parseInt(fontStyleButton.getSelection().getActionCommand());
        String str = (String) fontFamilyBox.getSelectedItem();
        Font font = new Font(str, fontStyle, size);
        return font;
    }

    public int getAngle(){
        // An unparsable angle field yields 0 rather than the baseline angle.
        try {
            return (int) Float.parseFloat(angleField.getText());
        } catch(Exception e){
            return 0;
        }
    }

    public Point2D.Float getObjectLocation(){
        try {
            // Returns null if either coordinate fails to parse, so callers must handle a missing
            // location.
            return new Point2D.Float
                (Float.parseFloat(positionXField.getText()),
                 Float.parseFloat(positionYField.getText()));
        } catch(Exception e) {
            return null;
        }
    }

    public Point2D.Float getObjectSize(){
        try {
            // Uses Integer.parseInt, so a decimal such as "12.5" makes this return null; the size
            // listeners always write whole numbers back.
            return new Point2D.Float
                (Integer.parseInt(widthField.getText()),
                 Integer.parseInt(heightField.getText()));
        } catch(Exception e) {
            return null;
        }
    }

    public void setFixedRatio(boolean b){
        fixedRatio.setSelected(b);
    }

    public boolean getFixedRatio(){
        return fixedRatio.isSelected();
    }

    /**
     * Derived from the scale field and the baseline, not from the pixel field, so a scale of
     * "150.0" on height 80 gives 120.0; an unparsable scale counts as 100%.
     */
    public float getFigureHeight(){
        float ratio = 0;
        try {
            ratio = Float.parseFloat(heightScaleField.getText())/100f;
        } catch (NumberFormatException ne) {
            ratio = 1f;
        }
        return (height * ratio);
    }

    /**
     * Same as getFigureHeight, using the width scale field and the baseline width.
     */
    public float getFigureWidth(){
        float ratio = 0;
        try {
            ratio = Float.parseFloat(widthScaleField.getText())/100f;
        } catch (NumberFormatException ne) {
            ratio = 1f;
        }
        return (width * ratio);
    }

    public String getLink(){
        String text = linkField.getText();
        // An empty field is reported as null, so no link is set.
        if (text != null && text.length() > 0)
            return text;
        else
            return null;
    }


    public void setComponentProperties(Color fillC, Color lineC, Color fontC,
                                       LineStroke stroke, Font style, int rotateAngle,
                                       Rectangle2D.Float bound,
                                       boolean fixratio, String link){
        // Resets the dialog to a component's current state and records the baselines that the size
        // listeners and scale getters depend on.
        lineColorBox.setColor(lineC);
        fillColorBox.setColor(fillC);
        fontColorBox.setColor(fontC);
        if (stroke != null) {
            // Stroke and font selections are set by index; a null stroke or font leaves the boxes
            // as they were.
            lineWidthBox.setSelectedIndex(stroke.getWidthIndex());
            linePatternBox.setSelectedIndex(stroke.getPatternIndex());
        }
        if (style != null) {
            fontFamilyBox.setSelectedItem(style.getName());
            // Selecting by index works only because the size box's index equals the point size (0
            // to 69).
            fontSizeBox.setSelectedIndex(style.getSize());
        }
        angle = rotateAngle;
        angleField.setText(String.valueOf(rotateAngle));
        // Bounds are truncated to int, and both scale fields restart at 100 so that the pixel and
        // percentage fields agree.
        height = (int)bound.height;
        heightField.setText(String.valueOf(height));
        heightScaleField.setText("100");
        width = (int)bound.width;
        widthField.setText(String.valueOf(width));
        widthScaleField.setText("100");
        posX = (int)bound.x;
        positionXField.setText(String.valueOf(posX));
        posY = (int)bound.y;
        positionYField.setText(String.valueOf(posY));
        fixedRatio.setSelected(fixratio);
        linkField.setText(link);
    }

    public String getText(){
        return textArea.getText();
    }

    public float[] getTextAlignments(){
        // Maps the selected button in each group to 0, 0.5 or 1; if no button in a group is
        // selected, that entry stays 0.
        float[] ret = new float[2];
        for(int i=0; i<3; i++)
            if(alignButtons[i].isSelected())
                ret[0] = 0.5f*i;
        for(int i=3; i<6; i++)
            if(alignButtons[i].isSelected())
                ret[1] = 0.5f*(i-3);
        return ret;
    }

    public void setComponentTextProperty(String txt, float alignX, float alignY){
        textArea.setText(txt);
        // Reverses getTextAlignments: alignX 0.5 rounds to index 1 (horizontal centre), and alignY
        // 1.0 rounds to 2, plus 3, giving index 5 (bottom).
        alignButtons[Math.round(alignX/0.5f)].setSelected(true);
        alignButtons[Math.round(alignY/0.5f)+3].setSelected(true);
    }

    public int[] getArrowProperties(){
        int [] ret = new int[4];
        // Order is source type, target type, source size, target size, matching
        // setComponentArrowProperty's arguments.
        ret[0] = sourceArrowBox.getSelectedIndex();
        ret[1] = targetArrowBox.getSelectedIndex();
        ret[2] = sourceSizeBox.getSelectedIndex();
        ret[3] = targetSizeBox.getSelectedIndex();
        return ret;
    }

    public void setComponentArrowProperty(int srcType, int tgtType, int srcScale, int tgtScale){
        sourceArrowBox.setSelectedIndex(srcType);
        targetArrowBox.setSelectedIndex(tgtType);
        sourceSizeBox.setSelectedIndex(srcScale);
        targetSizeBox.setSelectedIndex(tgtScale);
    }

    public void enableArrowOptions(boolean b){
        sourceArrowBox.setEnabled(b);
        sourceSizeBox.setEnabled(b);
        targetArrowBox.setEnabled(b);
        targetSizeBox.setEnabled(b);
    }

    /**
     * For the size tab the height field's enabled state is reported instead of the tab's, since
     * enableTab toggles those fields together with the tab.
     */
    public boolean isEnabled(int tab){
        switch (tab){
        case COLORTAB:
            return tpane.isEnabledAt(COLORTAB);
        case SIZETAB:
            return heightField.isEnabled();
        case FONTTAB:
            return tpane.isEnabledAt(FONTTAB);
        case TEXTTAB:
            return tpane.isEnabledAt(TEXTTAB);
        case LINKTAB:
            return tpane.isEnabledAt(LINKTAB);
        default:
            return false;
        }
    }

    public void enableTab(int tab, boolean b){
        // Enabling a tab also brings it to the front, so the last tab enabled in a sequence ends
        // up selected.
        if (tab < tpane.getTabCount()) {
            tpane.setEnabledAt(tab, b);
            if (b) tpane.setSelectedIndex(tab);
        }
        if (tab == SIZETAB) {
            // Only the pixel, angle and position fields follow the tab; the scale fields and the
            // ratio checkbox are left as they are.
            heightField.setEnabled(b);
            widthField.setEnabled(b);
            angleField.setEnabled(b);
            positionXField.setEnabled(b);
            positionYField.setEnabled(b);
        }
    }

    public void actionPerformed(ActionEvent e){
        // A null event comes from the size and angle listeners and applies changes without
        // touching the defaults checkbox.
        if (e == null) {
            draw.applyPropertyChanges(this);
            return;
        }
        // Any real edit unticks the defaults checkbox, so defaults are only those values present
        // when it was last ticked.
        defaultCB.setSelected(false);
        String comm = e.getActionCommand();
        if (comm == okString) {
            draw.applyPropertyChanges(this);
            dispose();
        } else if (comm == cancelString) {
            // Cancel asks DrawPane to undo the live changes already applied during editing before
            // closing.
            draw.restorePropertyChanges();
            dispose();
        } else if (isVisible()){
            draw.applyPropertyChanges(this);
        }
    }

}
