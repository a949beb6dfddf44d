/*
 * Gives the user an editor for one molecule's 2D layout, atom order, chirality marks and group
 * abbreviations, and hands the result back to the Reactant it was opened on. The constructor saves
 * a copy of the coordinates and builds MolPanel, whose init creates the MolFigure mf that every
 * handler shares. The selected tab index acts as the edit mode: painting and the mouse handlers
 * branch on it, and the tab buttons and toolbar actions call MolPanel methods that change
 * mf.react.molF in place or replace it. exitAction is the single exit point: it keeps or restores
 * the coordinates, writes mf.react.molF into the edited Reactant and disposes the window.
 */
package metabolic;

import canvas.AbstractComponent;
import canvas.IconRepository;

import draw2d.ConnectionTable;
import draw2d.Draw2D;
import draw2d.MOLformat;
import draw2d.Reactant;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.BitSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import react.ReactantGraph;

import util.CustomFileFilter;

/**
* MOLフォーマットの編集ツール．
* 本体となるpaintComponentはMolPanelクラス内にある．
* (MouseListenerも)
*/
public class MolEdit extends JPanel implements ActionListener {
	/**
	 * Ten spaces, the source of formString's left padding, so the padding can be at most ten
	 * characters wide.
	 */
	static final String space = "          ";

	JScrollPane jsp = new JScrollPane();
	JTabbedPane tp = null;

	//モード
	static final int INFO_MODE = 3;
	/**
	 * Each mode value equals the index of its tab in tp, because the handlers compare
	 * tp.getSelectedIndex() with these constants; adding or reordering tabs shifts the modes.
	 */
	static final int CHIRAL_MODE = 2;
	static final int NUMBER_MODE = 1;
	static final int STRUCT_MODE = 0;

	//アクションコマンド
	static final String CHKCHIRAL = "Check chirality:<HTML>Mouse-click chiral carbon to<BR>change its chirality. This button <BR>highlights incorrect positions.</HTML>";
	/**
	 * Tab button commands use the form "label:tooltip"; makeButtonPanel splits them at the first
	 * colon, and actionPerformed matches the constant object itself with ==.
	 */
	static final String AUTO = "Order automatically:<HTML>Mouse-click atoms to specify your<BR>own order. When done, press this<BR>button to order the rest.<HTML>";
	static final String RESETNUM = "Clear numberings:Clear current numbering.";
	static final String UNDONUM = "Undo numberings:Undo one step.";
	static final String SAVE = "Save";
	static final String SAVEAS = "Save As";
	static final String HYDRO = "Remove hydrogens:<HTML>Delete explicitly written hydrogens,<BR>if exist.</HTML>";

	static final String ABBREV = "Fold selected group:<HTML>First mouse-select a region,<BR>then press this button to abbreviate it.</HTML>";
	static final String RESETABB = "Unfold all groups:Cancel all abbreviations.";

	static final String APPLY = "Apply changes";
	static final String CANCEL = "Cancel all";
	static final String REDO = "Redo coordinate change";
	static final String UNDO = "Undo coordinate change";
	static final String COLOR = "Intensity color";

	/**
	 * File chooser limited by the constructor to MOL files; replace opens it.
	 */
	private final JFileChooser	jfc = new JFileChooser(".");
	private JFrame parent = null;

	//メインとなるMolFigure
	private MolFigure mf = null;
	private MolPanel molPanel = null;
	/**
	 * Coordinate copy taken at construction; Cancel and exitAction(false) install this object as
	 * molF.
	 */
	private MOLformat orig = null;
	//編集を依頼した側のReactant．終了時に結果を受け取る
	private Reactant edited = null;

	//描画スケール
	private float zoomScale = 25f;

	/**
	* 整数のnを長さlenの文字列にして返す（必要なら左側をスペースで充填）
	*/
	private static String formString(int n, int len) {
		String tmp = new Integer(n).toString();
		if (tmp.length() < len) {
			// The missing width is taken from space; for example formString(42, 5) gives "   42",
			// and a number already len digits or longer is returned unchanged.
			tmp = space.substring(0,len - tmp.length()) + tmp;
		}
		return tmp;
	}

	PropFrame propFrame = new PropFrame();

	///////////////////////////////////////////////////

	/**
	* コンストラクタ.
	*/
	public MolEdit(JFrame parent, DataRepository.Base data, Reactant r) {
		this.parent = parent;

		//原子座標の退避
		orig = r.molF.copyCoordinates();
		// Reactant that receives the final molF in exitAction, whether the edit is applied or
		// cancelled.
		edited = r;

		// 本体MolPanel
		molPanel = new MolPanel(data, r);
		jsp.setViewportView(molPanel);

		parent.setTitle("MOL-format Editor");
		//閉じるボックスはキャンセル
		parent.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// With the default close action disabled, the close box goes through exitAction(false), so
		// closing the window discards edits like Cancel.
		parent.addWindowListener(new WindowAdapter(){public void windowClosing(WindowEvent e){exitAction(false);}});
		setLayout(new BorderLayout());

		//MOLファイル表示ボタン
		JButton jb = new JButton(AbstractComponent.IS_JP ? "MOLファイル表示" : "View MOL file");
		// mf is read at click time, so the dialog shows the molecule mf holds then, including one
		// opened or rebuilt during editing.
		jb.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent ae) {mf.showMOLformatDialog(MolEdit.this.parent);}});

		//適用ボタンとキャンセルボタン
		JButton okB = new JButton(AbstractComponent.IS_JP ? "変更を反映" : "Apply&Exit");
		okB.addActionListener( new ActionListener(){public void actionPerformed(ActionEvent e){exitAction(true);}});

		JButton cancelB = new JButton(AbstractComponent.IS_JP ? "キャンセル" : "Cancel");
		cancelB.addActionListener( new ActionListener(){public void actionPerformed(ActionEvent e){exitAction(false);}});

		JPanel mb = new JPanel(false);
		mb.setLayout(new GridLayout(1,0));
		mb.add(jb);
		mb.add(okB);
		mb.add(cancelB);
		add(mb, BorderLayout.SOUTH);

		// The order of this array is the order of the toolbar buttons.
		Action[] L = {new FileOpen(), new Exit(),  new FileSaveAs(),
			new ZoomIn(), new ZoomOut(),  new FlipV(), new FlipH(),
			new Rotate(), new RotateB(),  new FontL(), new FontS()};

		JToolBar jtb = constructToolBar(L);
		add(jtb, BorderLayout.NORTH);

		//右側のタブ：メイン
		tp = new JTabbedPane();
		tp.setTabPlacement(JTabbedPane.EAST);
		add(tp,BorderLayout.EAST);

		//タブの中身
		JPanel jp;
		// Tabs are added in STRUCT, NUMBER, CHIRAL, INFO order to match the mode constants.
		jp = new JPanel(false);
		String[] labels = {ABBREV , RESETABB};
		makeButtonPanel(labels, jp);
		tp.addTab(AbstractComponent.IS_JP ? "XY座標の編集" : "Edit XY coordinate", jp);

		jp = new JPanel(false);
		labels = new String[] { AUTO, RESETNUM, UNDONUM, HYDRO};
		makeButtonPanel(labels, jp);
		tp.addTab(AbstractComponent.IS_JP ? "原子並び順の変更" : "Reorder atom block", jp);

		jp = new JPanel(false);
		makeButtonPanel(new String[]{CHKCHIRAL}, jp);
		tp.addTab(AbstractComponent.IS_JP ? "不斉情報の記入" : "Edit chirality", jp);

		JTextArea jta = new JTextArea();
		// mf exists here only because the MolPanel constructor has already run init; the text is
		// filled once, with tabs turned into line breaks.
		jta.setText(mf.getMolecularInformation(true).replace('\t', '\n'));
		jta.setEditable(false);
		tp.addTab(AbstractComponent.IS_JP ? "分子情報" : "Molecular information", new JScrollPane(jta));
		// Opening on the information tab draws without edit marks, and none of the mouse handlers
		// edits anything until another tab is chosen.
		tp.setSelectedIndex(INFO_MODE);

		//メインのMolPanelを収めるJSPと右側のタブを左右に分けている。
		JSplitPane jsl = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, jsp,tp);
		add(jsl, BorderLayout.CENTER);

		//ファイル形式の設定
		jfc.setFileFilter(new CustomFileFilter("mol", "MOL File"));
	}

	//	ボタンパネルの作成。各ラベルは「ボタン名:ツールチップ」の形式。
	private void makeButtonPanel(String[] labels, JPanel p) {
		p.setLayout(new BoxLayout(p,BoxLayout.Y_AXIS));
		for (int i = 0; i < labels.length; i++) {
			// n > 0 needs a colon after the first character; "Undo numberings:Undo one step."
			// gives the button "Undo numberings" and the tooltip "Undo one step.", while a label
			// with no colon keeps its whole text and gets no tooltip.
			int n = labels[i].indexOf(":");
			String label = (n > 0) ? labels[i].substring(0, n) : labels[i];

			JButton b = new JButton(label);
			// The full constant is kept as the command so the identity checks in actionPerformed
			// match.
			b.setActionCommand(labels[i]);
			b.addActionListener(this);
			b.setAlignmentX(Component.CENTER_ALIGNMENT);
			if (n > 0) {
				b.setToolTipText(labels[i].substring(n + 1));
			}

			// A fixed 20 by 10 gap goes before every button, stacking them with space between.
			p.add(Box.createRigidArea(new Dimension(20, 10)));
			p.add(b);
		}
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();

		// Comparison is by reference, so only events carrying these exact constant objects are
		// handled; an equal string built elsewhere matches nothing.
		if (command == UNDONUM){ //アトム並び順の変更を取り消し
			molPanel.undoNumbering(false);
		}else if(command == RESETNUM){ //アトム並び順の変更をすべて取り消し
			molPanel.undoNumbering(true);
		}else if(command == AUTO){ //アトム並び順の自動設定
			molPanel.numberAutomatically();
		}else if(command == HYDRO){ //水素原子の削除
			System.out.println("DELETED FUNCTION");
		}else if(command == SAVEAS){
			// The atom order is rewritten first, filling any positions the user left open, so the
			// saved file carries the new numbering.
			molPanel.rewriteMOLformat();
			MolFigure.saveMolFile(mf.react.molF);
		}else if(command == CHKCHIRAL){ //不斉炭素のチェック（ハイライト）
			Reactant react = mf.react;
			// assignChirality fills the set with one bit per atom, and the set becomes the
			// highlighted atoms on the next repaint.
			BitSet bs = new BitSet(react.molF.numberOfNodes);
			react.assignChirality(bs);
			mf.setHighlights(bs);
			molPanel.repaint();
		}else if(command == UNDO) {
			molPanel.undo();
		}else if(command == REDO) {
			molPanel.redo();
		}else if(command == APPLY){
			mf.setMolCoordinates();
		}else if(command == CANCEL){ //キャンセル．原子座標の退避先からコピー
			// The saved copy object itself becomes molF, so later edits change orig as well.
			mf.react.molF = orig;
		}else if(command == ABBREV){ //化学構造の縮約
			molPanel.foldSelectedGroup();
		}else if(command == RESETABB) { //化学構造の縮約をすべて取り消し
			molPanel.unfoldAllGroups();
		}
	}

	///////////////////////////////////////////////
	///////////////////////////////////////////////
	class MolPanel extends JPanel implements MouseListener, MouseMotionListener{
		//採番に関する変数（ステップ数，実際の場所の順番）
		int stepCount = 0;
		/**
		 * stepPos[k] is the old atom index chosen for new position k; only the first stepCount
		 * entries count, and the array is sized to the atom count in init.
		 */
		int[] stepPos = null;

		/**
		 * Bond index reported after the last selection, or -1; folding and replace do nothing
		 * while it is -1.
		 */
		private int selectedEdge = -1;
		private boolean isDragged = false;
		/**
		 * Set when a press lands on an already selected item, so the drag moves the selection
		 * instead of drawing a selection box.
		 */
		private boolean onSelected = false;
		private java.awt.Point editFromPos = new java.awt.Point(0, 0);
		private java.awt.Point editToPos = new java.awt.Point(0, 0);

		//NUMBER_MODE, CHIRAL_MODEで利用するハイライト位置
		private int highlightPos = -1;
		private Point2D.Float point = new Point2D.Float();
		/**
		 * Size of the ring buffer of coordinate snapshots used by store, undo and redo.
		 */
		private static final int STACKSIZE = 20;

		MolPanel(DataRepository.Base data, Reactant r) {
			init(data, r);
			setBackground(Color.white);
			setPreferredSize(new Dimension(400, 400));
			addMouseListener(this);
			addMouseMotionListener(this);
		}

		//molPanel内の本体MolFigureの初期化メソッド
		void init(DataRepository.Base data, Reactant r) {
			// Every call makes a fresh MolFigure and resets the numbering, so opening a file drops
			// the previous figure, selections and order.
			mf = new MolFigure();
			mf.react = r;

			mf.setData(data);
			mf.initialization(null, null);
			mf.setEditing(true);
			mf.setScale(zoomScale);
			mf.changeFont(1.5f, -1);
			stepCount = 0;
			stepPos = new int[mf.react.molF.numberOfNodes];

			//サイズと移動位置をリセット
			resizeAndRelocate();
		}

		//サイズと移動位置のリセット
		void resizeAndRelocate() {
			// Bounds are computed, the figure is shifted so its box's top-left corner sits at the
			// origin, and bounds are computed again; a box starting at (-3, 2) is moved by (3,
			// -2).
			mf.setRectBound();
			Rectangle2D.Float rect = mf.getBoundingBox();
			mf.translateLocation( -rect.x, -rect.y);
			mf.setRectBound();
			repaint();
		}


		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			if( mf == null ) { return; }

			int mode = tp.getSelectedIndex();

			if( mode == INFO_MODE ) {
				// Editing marks are turned off only for this draw and restored, so the other modes
				// still draw in editing style.
				mf.setEditing(false);
				mf.draw((Graphics2D)g, false);
				mf.setEditing(true);
			}else if( mode == NUMBER_MODE || mode == CHIRAL_MODE ) {
				mf.draw((Graphics2D)g, false);
				//以下，採番を描く．
				for( int i=0; i < stepCount; i++ ){
					g.setColor(Color.green);
					mf.drawStringAt((Graphics2D)g, stepPos[i], String.valueOf(i+1));
				}
			}else if( mode == STRUCT_MODE ) {
				// While a selection is dragged, the drawing is offset by the drag distance without
				// changing coordinates; they are written only on release.
				mf.draw((Graphics2D)g, false,
						isDragged && onSelected, editToPos.x-editFromPos.x, editToPos.y-editFromPos.y);

				// The box uses min and abs so a drag in any direction gives a rectangle with
				// positive width and height.
				if (isDragged && !onSelected) {
					g.setColor(Color.orange);
					g.drawRect(Math.min(editFromPos.x, editToPos.x),
							   Math.min(editFromPos.y, editToPos.y),
							   Math.abs(editToPos.x - editFromPos.x),
							   Math.abs(editToPos.y - editFromPos.y));
				}
			}
		}


		//領域選択メソッド
		private void selectRegion(boolean isShiftDown) {
			Point fromP, toP;
			// The corners are normalized; equal corners mean a click rather than a drag, so a
			// single point is selected.
			fromP = new Point(Math.min(editFromPos.x, editToPos.x), Math.min(editFromPos.y, editToPos.y));
			toP = new Point(Math.max(editFromPos.x, editToPos.x), Math.max(editFromPos.y, editToPos.y));

			if(fromP.equals(toP)) {
				mf.selectPoint(fromP, isShiftDown);
			} else {
				mf.selectRegion(fromP, toP, isShiftDown);
			}

			// Read after every selection, so foldSelectedGroup uses the bond from the most recent
			// selection.
			selectedEdge = mf.returnBrokenBondPosition();
		}

		//採番の取り消し（allなら全部，そうでなければ一段階）
		void undoNumbering(boolean all) {
				// Only the counter changes; entries beyond stepCount stay in stepPos but are
				// ignored, and one-step undo stops at zero.
				if(all) {
					stepCount = 0;
				}else if(stepCount>0)
					stepCount--;

				molPanel.repaint();

				return;
		}


		//C, N, Sを優先した自動採番
		void numberAutomatically() {

			// The atoms already chosen are marked first; unnumbered C, N and S atoms follow in
			// index order, then every other atom. With atom 4 chosen and atoms 0 to 4 being C, O,
			// N, H, C, stepPos becomes 4, 0, 2, 1, 3 and stepCount equals the atom count.
			Reactant react = mf.react;
			BitSet S = new BitSet();
			for(int i=0; i<stepCount; i++) S.set(stepPos[i]);
			String atom = null;

			for( int i = 0; i < react.molF.numberOfNodes; i++ ) {
				atom = react.molF.atomSymbol[i];
				if( ! S.get(i) && (atom.equals("C") || atom.equals("N") || atom.equals("S"))) {
					stepPos[stepCount++] = i;
					S.set(i);
				}
			}
			for( int i = 0; i < react.molF.numberOfNodes; i++ ) {
				atom = react.molF.atomSymbol[i];
				if( ! S.get(i)) {
					stepPos[stepCount++] = i;
				}
			}

			molPanel.repaint();
		}


		//MOLフォーマットの並び替えと書き換え
		public void rewriteMOLformat() {

			// Makes stepPos a complete permutation before any array is copied.
			numberAutomatically();
			MOLformat molF = mf.react.molF;
			MOLformat molN = new MOLformat();

			// Header fields and counts are taken over as they are; only per-atom and bond data is
			// reordered.
			molN.numberOfNodes = molF.numberOfNodes;
			molN.numberOfEdges = molF.numberOfEdges;
			molN.comm1 = molF.comm1;
			molN.comm2 = molF.comm2;
			molN.comm3 = molF.comm3;
			molN.countLine = molF.countLine;
			molN.chiralFlag = molF.chiralFlag;

			molN.tx = new float[molF.numberOfNodes];
			molN.ty = new float[molF.numberOfNodes];
			molN.tz = new float[molF.numberOfNodes];
			molN.atomSymbol = new String[molF.numberOfNodes];
			molN.massDiff1 = new short[molF.numberOfNodes];
			molN.charge2 = new short[molF.numberOfNodes];
			molN.stereoParity3 = new short[molF.numberOfNodes];
			molN.hydrogen4 = new short[molF.numberOfNodes];

			// New atom i receives every per-atom value of old atom stepPos[i], coordinates
			// included, so the drawing does not move.
			for( int i = 0; i < molN.numberOfNodes; i++ ) {
				molN.tx[i] = molF.tx[stepPos[i]];
				molN.ty[i] = molF.ty[stepPos[i]];
				molN.tz[i] = molF.tz[stepPos[i]];
				molN.atomSymbol[i] = molF.atomSymbol[stepPos[i]];
				molN.massDiff1[i] = molF.massDiff1[stepPos[i]];
				molN.charge2[i] = molF.charge2[stepPos[i]];
				molN.stereoParity3[i] = molF.stereoParity3[stepPos[i]];
				molN.hydrogen4[i] = molF.hydrogen4[stepPos[i]];
			}

			//上の対応表を使って，結合リストもすべて調整する．
			int[] molF2N = new int[molF.numberOfNodes];
			// Inverse map from old to new index; for stepPos 4, 0, 2, 1, 3 it gives molF2N[4]=0,
			// [0]=1, [2]=2, [1]=3, [3]=4.
			for( int i=0; i < molF.numberOfNodes; i++){
				molF2N[stepPos[i]] = i;
			}
			molN.trailers = molF.renumberTrailers(molF2N);
			// Bond rows hold 1-based atom numbers in columns 0 and 1, so each is lowered by one,
			// mapped and raised again; with the map above, bond 1-5 becomes 2-1. Columns 2 and 3
			// are copied and the others stay zero as allocated.
			molN.bondBlock = new short[molF.numberOfEdges][7];
			for( int i=0; i < molF.numberOfEdges; i++ ) { //構造図の行数
				for ( int j = 0; j < 2; j++) {
					molN.bondBlock[i][j] = (short)(molF2N[molF.bondBlock[i][j]-1]+1);
				}
				for ( int j = 2; j < 4; j++) {
					molN.bondBlock[i][j] = molF.bondBlock[i][j];
				}
			}

			//ここから不斉情報の調整（隣接原子の並び順が変わると回転方向が反転する）
			ConnectionTable ctF = new ConnectionTable(mf.react.molF, true);
			// Both tables are built before molF is replaced, so the old neighbour order can still
			// be read.
			ConnectionTable ctN = new ConnectionTable(molN, true);

			for( int i=0; i < molN.numberOfNodes; i++ ) {
				// For atoms with parity 1 or 2, the winding of their neighbours in the new order
				// is compared with the winding in the old order around the same point; the
				// neighbour count comes from the new table.
				if(molN.stereoParity3[i] != 0 && molN.stereoParity3[i] != 3) {
					Point2D.Double px = new Point2D.Double(molN.tx[i], molN.ty[i]);
					int degree = ctN.getDegree(i);
					int[] adjs = ctN.getAdjs(i);

					Point2D.Double[] adjPsN = new Point2D.Double[degree];
					for(int j=0; j<degree; j++) {
						int adj = adjs[j];
						adjPsN[j] = new Point2D.Double(molN.tx[adj], molN.ty[adj]);
					}

					boolean clockDirN = Draw2D.isClockwise(px, adjPsN);

					adjs = ctF.getAdjs(stepPos[i]);
					Point2D.Double[] adjPsF = new Point2D.Double[degree];
					for(int j=0; j<degree; j++) {
						int adj = adjs[j];
						adjPsF[j] = new Point2D.Double(molF.tx[adj], molF.ty[adj]);
					}
					boolean clockDirF = Draw2D.isClockwise(px, adjPsF);

					// A change in winding means the parity now reads the other way, so 1 and 2 are
					// swapped; other values are left as they are.
					if(clockDirN != clockDirF) {
						switch(molN.stereoParity3[i]) {
							case 1:														molN.stereoParity3[i] = 2;break;
							case 2:														molN.stereoParity3[i] = 1;break;
						}
					}
				}
			}
			mf.react.molF = molN;

			Draw2D.assignEdgeChirality(mf.react);

			// The molecule is now in the chosen order, so the numbering becomes the identity with
			// stepCount left at the atom count.
			int[] newPos = new int[mf.react.molF.numberOfNodes];
			for( int i = 0; i < mf.react.molF.numberOfNodes; i++ ) newPos[i] = i;
			stepPos = newPos;
		}

		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		public void mouseDragged(MouseEvent evt) {
			if( tp.getSelectedIndex() == MolEdit.STRUCT_MODE ) {
				isDragged = true;
				editToPos = evt.getPoint();

				//5ピクセル単位に丸める
				editToPos.x = Math.round(editToPos.x/5f)*5;
				editToPos.y = Math.round(editToPos.y/5f)*5;

				molPanel.repaint();
			}
		}

		public void mousePressed(MouseEvent evt) {
			if( tp.getSelectedIndex() == STRUCT_MODE ) {
				editFromPos = evt.getPoint();
				// onSelected is only set here and is cleared in mouseReleased after a press on the
				// selection.
				if(mf.isMouseOnSelected(editFromPos)) onSelected = true;
			}
		}

		public void mouseReleased(MouseEvent evt) {
			if( tp.getSelectedIndex() == STRUCT_MODE ) {
				editToPos = evt.getPoint();
				if(!onSelected) {
					// A press off the selection ends as a selection, with shift passed on for the
					// selection mode.
					selectRegion(evt.isShiftDown());

					molPanel.repaint();
				}else {
					MOLformat molF = mf.react.molF;
					BitSet nodeSelect = mf.getHighlights();

					if(isDragged) {
						// Both ends are first mapped back through the figure's rotation; the move
						// is added in scaled units, with x reversed when the figure is flipped,
						// and divided by zoomScale again.
						Point2D.Float toP = mf.rotateBackPoint(editToPos.x, editToPos.y);
						Point2D.Float fromP = mf.rotateBackPoint(editFromPos.x, editFromPos.y);

						for(int i=0; i<molF.numberOfNodes; i++) {
							float Tmpx = molF.tx[i]*zoomScale;
							float Tmpy = molF.ty[i]*zoomScale;

							if(nodeSelect.get(i)) {
								Tmpx += (toP.x-fromP.x)*(mf.isFlipped() ? -1 : 1);
								Tmpy += toP.y-fromP.y;
							}

							molF.tx[i] = Tmpx/zoomScale;
							molF.ty[i] = Tmpy/zoomScale;
						}
						// A coordinate snapshot is stored after each move so undo and redo can
						// step through moves.
						store();
						setPreferredSize(getPreferredSize());
					}
					onSelected = false;
					parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
				// Cleared in both branches so the next press starts with no drag.
				isDragged = false;
			}
		}

		//主にNumber_Mode, CHIRAL_MODEのハイライト処理
		public void mouseMoved(MouseEvent evt) {
			if(mf == null) return;
			int mode = tp.getSelectedIndex();

			if( mode == NUMBER_MODE || mode == CHIRAL_MODE ) {
				//位置
				point.x = evt.getX();
				point.y = evt.getY();

				// Returns the atom under the pointer or -1; the drawing runs only when that result
				// changes.
				int pos = mf.getPositionToHighlight(point, true);
				if(pos != highlightPos) {

					Graphics2D g2 = (Graphics2D)getGraphics();
					// In XOR mode, drawing the same highlight a second time restores the pixels,
					// which is how the old highlight is erased when the pointer leaves an atom.
					g2.setXORMode(Color.white); //消すために再描画の意味

					if( mode == NUMBER_MODE ) g2.setColor(Color.red);
					else if( mode == CHIRAL_MODE ) g2.setColor(Color.blue);

					if(pos == -1) mf.highlightPosition(g2, highlightPos);
					else mf.highlightPosition(g2, pos);
					g2.setPaintMode();
					highlightPos = pos;
				}

			}else if( mode == STRUCT_MODE) {
				// Press position is updated as the pointer moves, and the cursor shows a move
				// cursor over selected items.
				editFromPos = evt.getPoint();
				parent.setCursor(Cursor.getPredefinedCursor(mf.isMouseOnSelected(editFromPos) ? Cursor.MOVE_CURSOR : Cursor.DEFAULT_CURSOR));
			}
		}

		//主にNumber_Mode, CHIRAL_MODEの採番処理
		public void mouseClicked(MouseEvent evt) {
			int mode = tp.getSelectedIndex();

			//NUMBER_MODE, CHIRAL_MODE
			if( mode == NUMBER_MODE || mode == CHIRAL_MODE ) {
				// Clicks act only on an atom that mouseMoved highlighted.
				if(highlightPos == -1) return;

				if(mode == NUMBER_MODE){ //number_mode
					// An atom already in the order is ignored, so it cannot take two positions.
					for( int i=0; i < stepCount; i++ )
						if( stepPos[i] == highlightPos ) return;
					stepPos[stepCount++] = highlightPos;
				}else if( mode == CHIRAL_MODE ){ //chiral_mode
					Reactant react = mf.react;
					int chiral = react.molF.stereoParity3[highlightPos];

					if(chiral != 0) {
						// Non-zero parity cycles 1 to 2, 2 to 3 and 3 to 1; atoms with parity 0
						// cannot be changed here.
						react.molF.stereoParity3[highlightPos] = (short)(chiral%3 + 1);
						Draw2D.assignEdgeChirality(react);
					}
				}

				// The highlight is cleared so the next mouse move draws it afresh over the
				// repainted figure.
				highlightPos = -1;
				molPanel.repaint();
			}
		}

		//選択部分の縮約化
		void foldSelectedGroup() {
			//切断される結合がなければ何もしない
			if(selectedEdge == -1) return;

			String inputValue =
				JOptionPane.showInputDialog("Input abbreviated name.");
			// null means the name dialog was cancelled, and nothing is folded.
			if(inputValue == null)return;

			BitSet nodeSelect = mf.getHighlights();
			MOLformat molF = mf.react.molF;
			// Bond atoms are 1-based; they are swapped if needed so src is not in the selection
			// and tgt is.
			int src = molF.bondBlock[selectedEdge][0] - 1;
			int tgt = molF.bondBlock[selectedEdge][1] - 1;
			if(nodeSelect.get(src)) {
				int tmp = src;
				src = tgt;
				tgt = tmp;
			}
			// The list holds src, then tgt, then the other selected atoms; it has room for src
			// plus every selected atom, because tgt is written once at index 1 and skipped in the
			// loop.
			int[] list = new int[nodeSelect.cardinality()+1];
			list[0] = src; list[1] = tgt;
			int p = 2;
			for(int i=nodeSelect.nextSetBit(0); i>=0; i=nodeSelect.nextSetBit(i+1)) {
				if(i != tgt) list[p++] = i;
			}
			Vector<int[]> V = new Vector<int[]>();
			V.add(list);

			molF.foldChemicalGroup(V, inputValue);

			// A new Reactant is built around the changed molF and its coordinates are set again
			// before repainting.
			mf.react = new Reactant(mf.react.id, mf.react.molF);
			mf.setMolCoordinates();

			molPanel.repaint();
		}

		void unfoldAllGroups() {
			// Unfolds through the MOL data and rebuilds the Reactant and its coordinates as
			// folding does.
			mf.react.molF.unfoldChemicalGroup(null);

			mf.react = new Reactant(mf.react.id, mf.react.molF);
			mf.setMolCoordinates();
			molPanel.repaint();
		}

		void replace() {
			// Goes on only with a bond from the last selection and an approved file choice.
			if(selectedEdge == -1) return;

			if( jfc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION ) {
				return;
			}

			BitSet nodeSelect = mf.getHighlights();
			MOLformat molF = mf.react.molF;
			ReactantGraph rg = new ReactantGraph();
		}

		///////////////////////////////////////

		//原子座標の記録用変数
		private MOLformat[] mols = new MOLformat[STACKSIZE];
		/**
		 * currentIndex marks the latest snapshot; store advances it before writing and wraps from
		 * 19 to 0, undo steps back modulo STACKSIZE (from 0 to 19) and redo steps forward, and
		 * both stop at an empty slot.
		 */
		private int currentIndex = 0;

		void store()
		{
			if( ++currentIndex == STACKSIZE) currentIndex = 0;
			mols[currentIndex] = mf.react.molF.copyCoordinates();
		}

		void undo()
		{
			int index = (STACKSIZE+currentIndex-1)%STACKSIZE;
			if(mols[index] == null) return;
			// The stored snapshot object becomes molF, and bounds are recomputed before
			// repainting.
			mf.react.molF = mols[index];
			currentIndex = index;
			mf.setRectBound();
			molPanel.repaint();
		}

		void redo()
		{
			int index = (currentIndex+1)%STACKSIZE;
			if(mols[index] == null) return;
			mf.react.molF = mols[index];
			currentIndex = index;
			mf.setRectBound();
			molPanel.repaint();
		}
	}
	///////////////////////////////////////
	///////////////////////////////////////
	class PropFrame extends JFrame{
		JTextField src = new JTextField(10);
		JTextField tgt = new JTextField(10);

		/**
		 * Two labelled text fields above OK and Cancel, both of which only hide the frame; pack
		 * sizes it to its contents.
		 */
		PropFrame() {
			JPanel propP = new JPanel(false);
			propP.setLayout(new GridLayout(2,0));
			propP.add(new JLabel("Source Directory"));
			propP.add(src);
			propP.add(new JLabel("Target Directory"));
			propP.add(tgt);
			JPanel buttonP = new JPanel(false);
			JButton okB = new JButton("OK");
			JButton cancelB = new JButton("Cancel");
			buttonP.add(okB);
			buttonP.add(cancelB);

			okB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {PropFrame.this.setVisible(false);}});
			cancelB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {PropFrame.this.setVisible(false);}});

			Container c = getContentPane();
			c.setLayout(new BorderLayout());
			c.add(propP, BorderLayout.CENTER);
			c.add(buttonP, BorderLayout.SOUTH);
			setResizable(false);

			pack();
		}
	}
	///////////////////////////////////////
	///////////////////////////////////////
	//ニーモニックとツールチップを持つアクション
	abstract class Action extends AbstractAction {
		/**
		 * Kept so constructToolBar can give the generated button this mnemonic and tooltip.
		 */
		protected char mnemonic;
		protected String toolTipText;

		public Action(String name, ImageIcon icon, char mnemonic, String toolTipText) {
			super(name, icon);
			this.mnemonic = mnemonic;
			this.toolTipText = toolTipText;
		}

		char getMnemonic() {
			return mnemonic;
		}

		String getToolTipText() {
			return toolTipText;
		}
	}

	//tb.add(a)の返り値はJButton。
	protected JToolBar constructToolBar(Action[] actionList) {
		JToolBar tb = new JToolBar();
		tb.setRollover(true);
		for(int i=0; i<actionList.length; i++) {
			// JToolBar.add(Action) builds and returns the button, which gets zero margins, the
			// mnemonic and the tooltip.
			JButton b = tb.add(actionList[i]);
			b.setMargin(new Insets(0,0,0,0));
			b.setMnemonic(actionList[i].getMnemonic());
			b.setToolTipText(actionList[i].getToolTipText());
		}
		return tb;
	}
	///////////////////////////////////////////////////////////
	class FileOpen extends Action {
		public FileOpen() {
			super("Open", IconRepository.OPEN_ICON, 'o', "Open MOL file");
		}

		public void actionPerformed(ActionEvent event) {
			// The chooser is shared through a static field on MolFigure and is created with the
			// MOL filter on first use.
			if(MolFigure.chooser == null) {
				MolFigure.chooser = new JFileChooser(".");
				MolFigure.chooser.addChoosableFileFilter(new CustomFileFilter("mol", "MOL File"));
			}

			if( MolFigure.chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION ) {
				return;
			}

			try {
				File file = MolFigure.chooser.getSelectedFile();
				BufferedReader br = new BufferedReader(new FileReader(file));
				MOLformat molF = new MOLformat();
				molF.read(br);

				Reactant react = new Reactant(file.getName(), molF);
				// Groups are abbreviated and the layout drawn before init, so the new figure
				// starts laid out; init receives no data object.
				react.abbreviateGroups();
				Draw2D.drawAutomatically(react);
				molPanel.init(null,react);
				br.close();
			}catch(Exception ex) {
				// A read error is only printed, and the editor keeps its current molecule.
				System.out.println(ex);
			}
		}
	}

	class FileSave extends Action {
		public FileSave() {
			super("Save", IconRepository.SAVE_ICON, 's', "Save MOL file");
		}

		public void actionPerformed(ActionEvent e) {
		}
	}

	class FileSaveAs extends Action {
		public FileSaveAs() {
			super("Save As", IconRepository.SAVEAS_ICON, 'a', "Save as another MOL file");
		}

		public void actionPerformed(ActionEvent e) {
			// Goes through the same SAVEAS path as actionPerformed, so the atom order is rewritten
			// before saving.
			MolEdit.this.actionPerformed(new ActionEvent(this, 0, SAVEAS));
		}
	}

	class Exit extends Action {
		public Exit() {
			super("Exit", IconRepository.EXIT_ICON, 'x', "Exit");
		}

		public void actionPerformed(ActionEvent e) {
			// Exit from the toolbar applies changes, unlike the close box.
			exitAction(true);
		}
	}

	////////////////////////////////////////
	public void exitAction(boolean doApply) {
		if(doApply){
			// Apply keeps the edited coordinates. Cancel in the else branch restores the snapshot
			// taken in the constructor. An atom order chosen in the editor is written first.
			if(molPanel.stepCount > 0) molPanel.rewriteMOLformat();
			mf.setOriginalSize();
		}else{
			mf.react.molF = orig;
		}
		// mf.react may have been replaced (a fold, an opened file), so the result is handed back.
		edited.molF = mf.react.molF;
		// Editing style is turned off on the shared figure before the enclosing window is found
		// and disposed.
		mf.setEditing(false);
		Window win = (Window)SwingUtilities.getAncestorOfClass(Window.class,this);
		win.dispose();
	}

	///////////////////////////////////////////////////////
	class ZoomIn extends Action {
		public ZoomIn() {
			super("Zoom in", IconRepository.ZOOMIN_ICON, '+', "Zoom in");
		}

		public void actionPerformed(ActionEvent e) {
			// Scale moves in steps of 5 and is capped at 40: starting from 25 it goes 30, 35, 40,
			// then stays at 40.
			zoomScale += 5f;
			if(zoomScale > 40) zoomScale = 40;

			mf.setScale(zoomScale);
			molPanel.resizeAndRelocate();
		}
	}

	class ZoomOut extends Action {
		public ZoomOut() {
			super("Zoom out", IconRepository.ZOOMOUT_ICON, '-', "Zoom out");
		}

		public void actionPerformed(ActionEvent e) {
			zoomScale -= 5f;
			// The lower cap of 5 keeps the scale positive.
			if(zoomScale < 5) zoomScale = 5;

			mf.setScale(zoomScale);
			molPanel.resizeAndRelocate();
		}
	}

	class FlipH extends Action {
		public FlipH() {
			super("Flip Horizontal", IconRepository.FLIPH_ICON, 'h', "Flip Horizontal");
		}

		public void actionPerformed(ActionEvent e) {
			// Only the view is flipped and redrawn; the figure is not moved back to the origin.
			mf.flip();
			molPanel.repaint();
		}
	}

	//左右反転して180度回転すると上下反転になる。
	class FlipV extends Action {
		public FlipV() {
			super("Flip Vertical", IconRepository.FLIPV_ICON, 'v', "Flip Vertical");
		}

		public void actionPerformed(ActionEvent e) {
			mf.flip();
			mf.addAngle(180);
			molPanel.repaint();
		}
	}

	//回転角は15度ずつ
	class Rotate extends Action {
		public Rotate() {
			super("Rotate Clockwise", IconRepository.ROTATEC_ICON, 'r', "Rotate Clockwise");
		}

		public void actionPerformed(ActionEvent e) {
			mf.addAngle(15);
			// Rotation changes the bounding box, so the figure is shifted back to the origin.
			molPanel.resizeAndRelocate();
		}
	}

	class RotateB extends Action {
		public RotateB() {
			super("Rotate Anticlockwise", IconRepository.ROTATEAC_ICON, 't', "Rotate Anticlockwise");
		}

		public void actionPerformed(ActionEvent e) {
			mf.addAngle(-15);
			molPanel.resizeAndRelocate();
		}
	}

	class FontL extends Action {
		public FontL() {
			super("Font Larger", IconRepository.FONTL_ICON, 'l', "Enlarge Font");
		}

		public void actionPerformed(ActionEvent e) {
			// The factor goes to changeFont with -1 as its second argument, the same form the init
			// call uses with 1.5.
			mf.changeFont(1.2f, -1);
			molPanel.repaint();
		}
	}

	class FontS extends Action {
		public FontS() {
			super("Font Smaller", IconRepository.FONTS_ICON, 's', "Ensmall Font");
		}

		public void actionPerformed(ActionEvent e) {
			// Passes 0.8 the same way that FontL passes 1.2.
			mf.changeFont(0.8f, -1);
			molPanel.repaint();
		}
	}

	class Edit extends Action {
		public Edit() {
			super("Edit Structure", IconRepository.EDIT_ICON, 'e', "Edit Structure");
		}

		public void actionPerformed(ActionEvent e) {
		}
	}

	////////////////////////////////////////////////
	JSpinner spinner = null;

	/**
	 * Every call replaces the spinner field with a new one that uses the given value, bounds and
	 * step and shows whole numbers.
	 */
	void setSpinner(int cur, int min, int max, int step) {
		SpinnerNumberModel snm = new SpinnerNumberModel(cur, min, max, step);
		spinner = new JSpinner(snm);
		spinner.setMaximumSize(new Dimension(50, 25));
		JSpinner.NumberEditor sne = new JSpinner.NumberEditor(spinner, "###");
		spinner.setEditor(sne);
		spinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				int nv = ((Integer)spinner.getValue()).intValue();
			}
		});

		spinner.setToolTipText("Amount Radius");
	}
}
