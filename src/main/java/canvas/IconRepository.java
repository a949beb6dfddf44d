/*
 * Holds the drawing and search window's toolbar and menu images as shared constants, each built by
 * one call to BasePane.getImageIcon with an image file name and a label string. Most labels pair a
 * Japanese caption and an English caption split by a colon, such as "追加:Add". A few labels have
 * only English ("Back"), an empty Japanese half (":Hand"), or are empty (the blank icon).
 * Interface fields are implicitly public, static and final, so classes can read them as
 * IconRepository.ADD_ICON, or by bare name if they implement the interface.
 */
package canvas;

import javax.swing.ImageIcon;

import searchPane.BasePane;

/**
 * Every field here is a static final reference that the JVM assigns once, when the interface is
 * initialized. That happens the first time any of these fields is read, and it runs all the
 * getImageIcon calls in declaration order, not just the one for the field that was read.
 * Implementing the interface does not by itself start this work, because the interface has no
 * default methods. If getImageIcon throws during this step, the first read fails with
 * ExceptionInInitializerError, and later reads fail with NoClassDefFoundError. Each constant is
 * one shared ImageIcon, so any change made to it through one reference, such as a new description,
 * shows for every user. MOLECULE_ICON and MOLECULE_ICON2 load the same molecule.gif but pass
 * different labels, so they are separate objects.
 */
public interface IconRepository {

	/**************
	 * ICONS
	 **************/
	/**
	 * ブランクアイコン
	 */
	ImageIcon BLANK_ICON = BasePane.getImageIcon("blank.gif","");
	/**
	 * 追加
	 */
	ImageIcon ADD_ICON = BasePane.getImageIcon("add.gif","追加:Add");
	/**
	 * 文字下段揃え
	 */
	ImageIcon ALIGNVB_ICON = BasePane.getImageIcon("textalignVB.gif","下段揃え:Align bottom");
	/**
	 * 文字中段揃え
	 */
	ImageIcon ALIGNVC_ICON = BasePane.getImageIcon("textalignVC.gif","中段揃え:Align center");
	/**
	 * 文字上段揃え
	 */
	ImageIcon ALIGNVT_ICON = BasePane.getImageIcon("textalignVT.gif","上段揃え:Align top");
	/**
	 * 文字中列揃え
	 */
	ImageIcon ALIGNC_ICON = BasePane.getImageIcon("textalignC.gif","中央列揃え:Align center");
	/**
	 * 文字左列揃え
	 */
	ImageIcon ALIGNL_ICON = BasePane.getImageIcon("textalignL.gif","左列揃え:Align left");
	/**
	 * 文字右列揃え
	 */
	ImageIcon ALIGNR_ICON = BasePane.getImageIcon("textalignR.gif","右列揃え:Align right");

	/**
	 * 切り取るアイコン
	 */
	ImageIcon CUT_ICON = BasePane.getImageIcon("cut.gif","切り取り:Cut");
	/**
	 * コピーアイコン
	 */
	ImageIcon COPY_ICON = BasePane.getImageIcon("copy.gif","コピー:Copy");
	/**
	 * 削除アイコン
	 */
	ImageIcon DELETE_ICON = BasePane.getImageIcon("delete.gif","消去:Delete");
	/**
	 * グループ化
	 */
	ImageIcon GROUP_ICON = BasePane.getImageIcon("group.gif","グループ化:Group");
	/**
	 * ヘルプアイコン
	 */
	ImageIcon HELP_ICON = BasePane.getImageIcon("help.gif","ヘルプ:Help");
	/**
	 * 情報アイコン
	 */
	ImageIcon INFO_ICON = BasePane.getImageIcon("information.gif","情報:Information");
	/**
	 * Ｅメールアイコン
	 */
	ImageIcon MAIL_ICON = BasePane.getImageIcon("mail.gif","Ｅメール:Send E-mail");
	/**
	 * 新規作成アイコン
	 */
	ImageIcon NEW_ICON = BasePane.getImageIcon("new.gif","新規作成:New");
	/**
	 * 開くアイコン
	 */
	ImageIcon OPEN_ICON = BasePane.getImageIcon("open.gif","開く:Open");
	/**
	 * 閉じるアイコン
	 */
	ImageIcon CLOSE_ICON = BasePane.getImageIcon("blank.gif","閉じる:Close");
	/**
	 * オプションアイコン
	 */
	ImageIcon OPTIONS_ICON = BasePane.getImageIcon("preferences.gif","ユーザー設定:Preferences");
	/**
	 * 貼り付けアイコン
	 */
	ImageIcon PASTE_ICON = BasePane.getImageIcon("paste.gif","貼り付け:Paste");
	/**
	 * プリントアイコン
	 */
	ImageIcon PRINT_ICON = BasePane.getImageIcon("print.gif","印刷:Print");
	/**
	 * プロパティアイコン
	 */
	ImageIcon PROPERTIES_ICON = BasePane.getImageIcon("properties.gif","オプション:Properties");
	/**
	 * やり直しアイコン
	 */
	ImageIcon REDO_ICON = BasePane.getImageIcon("redo.gif","繰り返し:Redo");
	/**
	 * 保存アイコン
	 */
	ImageIcon SAVE_ICON = BasePane.getImageIcon("save.gif","保存:Save");
	/**
	 * 別名保存
	 */
	ImageIcon SAVEAS_ICON = BasePane.getImageIcon("saveas.gif","名前をつけて保存:Save as..");
	/**
	 * 取り消すアイコン
	 */
	ImageIcon UNDO_ICON = BasePane.getImageIcon("undo.gif","元に戻す:Undo");
	/**
	 * グループ解除
	 */
	ImageIcon UNGROUP_ICON = BasePane.getImageIcon("ungroup.gif","グループ解除:Ungroup");
	/**
	 * 前面に移動
	 */
	ImageIcon BRINGFORW_ICON = BasePane.getImageIcon("bringforward.gif","前面に移動:Bring forward");
	/**
	 * 最前面に移動
	 */
	ImageIcon BRINGFRONT_ICON = BasePane.getImageIcon("bringfront.gif","最前面に移動:Bring to front");
	/**
	 * 最背面に移動
	 */
	ImageIcon SENDBACK_ICON = BasePane.getImageIcon("sendback.gif","最背面に移動:Send to back");
	/**
	 * 背面に移動
	 */
	ImageIcon SENDBACKW_ICON = BasePane.getImageIcon("sendbackward.gif","背面に移動:Send backward");
	/**
	 * 水平:flipH
	 */
	ImageIcon  FLIPH_ICON = BasePane.getImageIcon("flipH.gif","左右反転:Flip horizontal");
	/**
	 * 垂直:flipV
	 */
	ImageIcon  FLIPV_ICON = BasePane.getImageIcon("flipV.gif","上下反転:Flip vertical");
	/**
	 * 時計方向に回転:rotate
	 */
	ImageIcon ROTATEC_ICON = BasePane.getImageIcon("rotate.gif","時計回りに回転:Rotate clockwise");
	/**
	 * 反時計方向に回転:rotate
	 */
	ImageIcon ROTATEAC_ICON = BasePane.getImageIcon("rotateback.gif","反時計回りに回転:Rotate anticlockwise");

	/**
	 * 外形の上揃え
	 */
	ImageIcon ALIGNTOP_ICON = BasePane.getImageIcon("alignTop.gif","上揃え:Align top");
	/**
	 * 外形の下揃え
	 */
	ImageIcon ALIGNBOTTOM_ICON = BasePane.getImageIcon("alignBottom.gif","下揃え:Align bottom");
	/**
	 * 外形の左揃え
	 */
	ImageIcon ALIGNLEFT_ICON = BasePane.getImageIcon("alignLeft.gif","左揃え:Align left");
	/**
	 * 外形の右揃え
	 */
	ImageIcon ALIGNRIGHT_ICON = BasePane.getImageIcon("alignRight.gif","右揃え:Align right");
	/**
	 * 中心の上下揃え
	 */
	ImageIcon ALIGNVERTICAL_ICON = BasePane.getImageIcon("alignVertical.gif" , "中央揃え:Align center vertically");
	/**
	 * 中心の水平揃え
	 */
	ImageIcon ALIGNHORIZONTAL_ICON = BasePane.getImageIcon("alignHorizontal.gif" , "中央揃え:Align center horizontally");
	/**
	 * 線分を描く
	 */
	ImageIcon LINE_ICON = BasePane.getImageIcon("line.gif", "直線:Line");
	/**
	 * 矢印を描く。
	 */
	ImageIcon ARROW_ICON = BasePane.getImageIcon("arrow.gif", "矢印:Arrow" );
	/**
	 * Poly-lineを描く。
	 */
	ImageIcon POLYLINE_ICON = BasePane.getImageIcon("polyline.gif", "折れ線:Poly-line");
	/**
	 * Connectorを描く。
	 */
	ImageIcon CONNECT_ICON = BasePane.getImageIcon("connector.gif", "コネクタ:Connector");
	/**
	 * 四角形を描く。
	 */
	ImageIcon RECT_ICON = BasePane.getImageIcon("rectangle.gif", "四角:Rectangle");
	/**
	 * 角丸四角形を描く。
	 */
	ImageIcon RRECT_ICON = BasePane.getImageIcon("roundrect.gif", "かどマル四角:Round Rect");
	/**
	 * 楕円を描く。
	 */
	ImageIcon OVAL_ICON = BasePane.getImageIcon("oval.gif", "楕円:Oval");
	/**
	 * テキストを描く。
	 */
	ImageIcon TEXT_ICON = BasePane.getImageIcon("text.gif", "テキスト:Text box");
	/**
	 * 編集モード
	 */
	ImageIcon DEFAULT_ICON = BasePane.getImageIcon("default.gif", "編集モード:Edit Map");
	/**
	 * 移動ボタン
	 */
	ImageIcon HAND_ICON = BasePane.getImageIcon("hand.gif", ":Hand");

	/**
	 * 拡大ボタン
	 */
	ImageIcon ZOOMIN_ICON = BasePane.getImageIcon("zoomin.gif", "拡大:Zoom in");
	/**
	 * 縮小ボタン
	 */
	ImageIcon ZOOMOUT_ICON = BasePane.getImageIcon("zoomout.gif", "縮小:Zoom out");
	/**
	 * キーワード検索ボタン
	 */
	ImageIcon FIND_ICON = BasePane.getImageIcon("find.gif", "キーワード検索:Keyword search");
	/**
	 * 繰り返す探すボタン
	 */
	ImageIcon FINDA_ICON = BasePane.getImageIcon("findAgain.gif", "キーワード再検索:Search keywords again");
	/**
	 * 拡大縮小ボタン
	 */
	ImageIcon VIEW_ICON = BasePane.getImageIcon("view.gif", "オーバービュー:Summary view");

	/**
	 * フォントを大きく
	 */
	ImageIcon FONTL_ICON = BasePane.getImageIcon("fontlarge.gif", "フォントを大きく:Font larger");
	/**
	 * フォントを小さく
	 */
	ImageIcon FONTS_ICON = BasePane.getImageIcon("fontsmall.gif", "フォントを小さく:Font smaller");
	/**
	 * ノーマル
	 */
	ImageIcon NORMAL_ICON = BasePane.getImageIcon("normal.gif", "標準:Normal");
	/**
	 * ボルド
	 */
	ImageIcon BOLD_ICON = BasePane.getImageIcon("bold.gif", "ボールド:Bold");
	/**
	 * イタリック
	 */
	ImageIcon ITALIC_ICON = BasePane.getImageIcon("italic.gif", "イタリック:Italic");
	/**
	 * トレース
	 */
	ImageIcon TRACE_ICON = BasePane.getImageIcon("trace.gif","モード変更:edit/trace");
	/**
	 * グラフ
	 */
	ImageIcon GRAPH_ICON = BasePane.getImageIcon("graph.gif","量をトレース:Trace Amount");
	/**
	 * 位置の固定
	 */
	ImageIcon LOCK_ICON = BasePane.getImageIcon("lock.gif","位置をロック:Lock");
	/**
	 * 固定解除
	 */
	ImageIcon UNLOCK_ICON = BasePane.getImageIcon("key.gif","ロック解除:Unlock all");
	/**
	 * 終了
	 */
	ImageIcon EXIT_ICON = BasePane.getImageIcon("exit.gif","終了:Exit");
	/**
	 * 編集
	 */
	ImageIcon EDIT_ICON = BasePane.getImageIcon("edit.gif","分子構造の編集:Edit Structure");
	/**
	 * 背景色塗る
	 */
	ImageIcon PAINT_ICON = BasePane.getImageIcon("paint.gif","色:Paint");
	/**
	 * もどる
	 */
	ImageIcon BACK_ICON = BasePane.getImageIcon("back.gif","Back");
	/**
	 * すすむ
	 */
	ImageIcon FORWARD_ICON = BasePane.getImageIcon("forward.gif","Forward");
	/**
	 * MOL形式
	 */
	ImageIcon MOLECULE_ICON = BasePane.getImageIcon("molecule.gif","MOL形式:MOL format");
	/**
	 * 質量計算
	 */
	ImageIcon MOLECULE_ICON2 = BasePane.getImageIcon("molecule.gif","質量計算:Mass calculator");
	/**
	 * SMILES形式
	 */
	ImageIcon SMILE_ICON = BasePane.getImageIcon("smile.gif","Smiles形式:Smiles format");
	/**
	 * 酵素反応式
	 */
	ImageIcon ENZYME_ICON = BasePane.getImageIcon("enzyme.gif","酵素反応式:Reaction formula");
	/**
	 * 代謝経路
	 */
	ImageIcon NETWORK_ICON = BasePane.getImageIcon("network.gif","代謝経路:Pathway");
	/**
	 * データベース選択
	 */
	ImageIcon DATABASE_ICON = BasePane.getImageIcon("database.gif","データベース選択:Select Database");

	/**
	 * チェックマーク
	 */
	ImageIcon CHECK_ICON = BasePane.getImageIcon("check.gif","この結果を取り置き:Keep This Set");
	/**
	 * 上向きの矢印
	 */
	ImageIcon UPARROW_ICON = BasePane.getImageIcon("up2.gif","行を減らす:Decrease Rows");
	/**
	 * 下向きの矢印
	 */
	ImageIcon DOWNARROW_ICON = BasePane.getImageIcon("down2.gif","行を増やす:Add Rows");


}
