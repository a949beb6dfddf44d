package doctype;

import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

import searchPane.BasePane;

public class EnzDoc extends AbstractDoc {

    public EnzDoc(BasePane pane) {
        super();
        throw new Error("コンパイル問題が未解決です。 \n" +
            "	インポートされた map は見つかりません。\n" +
            "	インポートされた map は見つかりません。\n" +
            "	インポートされた metabolic は見つかりません。\n" +
            "	インポートされた metabolic は見つかりません。\n" +
            "	インポートされた util は見つかりません。\n" +
            "	canvas.InsertOptions を解決できません。\n" +
            "	EnzData を型に解決できません。\n" +
            "	構文エラー。パラメーター化された型はソース・レベルが 5.0 の場合にのみ使用可能です。\n" +
            "	EnzData を型に解決できません。\n" +
            "	構文エラー。パラメーター化された型はソース・レベルが 5.0 の場合にのみ使用可能です。\n" +
            "	メソッド getKeys(String, Vector, Vector) は型 EnzDoc で未定義です。\n" +
            "	FileUtils を解決できません。\n" +
            "	FileUtils を解決できません。\n" +
            "	FileUtils を解決できません。\n" +
            "	DataRepository を型に解決できません。\n" +
            "	DataRepository を型に解決できません。\n" +
            "	FileUtils を解決できません。\n" +
            "	EnzMaps を型に解決できません。\n" +
            "	EnzMaps を型に解決できません。\n" +
            "	compHash を解決できません。\n" +
            "	EnzMaps を型に解決できません。\n" +
            "	EnzMaps を型に解決できません。\n" +
            "	DataRepository を型に解決できません。\n" +
            "	DataRepository を解決できません。\n" +
            "	compHash を解決できません。\n" +
            "	AtomMap を型に解決できません。\n" +
            "	AtomMap を型に解決できません。\n" +
            "	型 TreeSet は総称ではありません。引数 <String> でパラメーター化できません。\n" +
            "	構文エラー。パラメーター化された型はソース・レベルが 5.0 の場合にのみ使用可能です。\n" +
            "	型 TreeSet は総称ではありません。引数 <String> でパラメーター化できません。\n" +
            "	構文エラー。パラメーター化された型はソース・レベルが 5.0 の場合にのみ使用可能です。\n" +
            "	urlList を解決できません。\n");
    }

    public Object[] searchInDoc(final String[] keyword,
                                final String[] keyname,
                                final boolean keymatch)
        throws IOException {
        throw new Error("コンパイル問題が未解決です。 \n" +
            "	EnzData を型に解決できません。\n" +
            "	構文エラー。パラメーター化された型はソース・レベルが 5.0 の場合にのみ使用可能です。\n" +
            "	EnzData を型に解決できません。\n" +
            "	構文エラー。パラメーター化された型はソース・レベルが 5.0 の場合にのみ使用可能です。\n" +
            "	メソッド getKeys(String, Vector, Vector) は型 EnzDoc で未定義です。\n" +
            "	FileUtils を解決できません。\n" +
            "	FileUtils を解決できません。\n" +
            "	FileUtils を解決できません。\n" +
            "	DataRepository を型に解決できません。\n" +
            "	DataRepository を型に解決できません。\n" +
            "	FileUtils を解決できません。\n");
    }

    public void makeOptionPanel(final JComponent panel) {
        throw new Error("コンパイル問題が未解決です。 \n");
    }

    void checkBalances() {
        throw new Error("コンパイル問題が未解決です。 \n" +
            "	EnzMaps を型に解決できません。\n" +
            "	EnzMaps を型に解決できません。\n" +
            "	compHash を解決できません。\n");
    }

    void outputData() {
        throw new Error("コンパイル問題が未解決です。 \n" +
            "	EnzMaps を型に解決できません。\n" +
            "	EnzMaps を型に解決できません。\n" +
            "	DataRepository を型に解決できません。\n" +
            "	DataRepository を解決できません。\n" +
            "	compHash を解決できません。\n" +
            "	AtomMap を型に解決できません。\n" +
            "	AtomMap を型に解決できません。\n" +
            "	型 TreeSet は総称ではありません。引数 <String> でパラメーター化できません。\n" +
            "	構文エラー。パラメーター化された型はソース・レベルが 5.0 の場合にのみ使用可能です。\n" +
            "	型 TreeSet は総称ではありません。引数 <String> でパラメーター化できません。\n" +
            "	構文エラー。パラメーター化された型はソース・レベルが 5.0 の場合にのみ使用可能です。\n");
    }

    //============================instance============================


    JFileChooser chooser;


    public String getName() {
        throw new Error("コンパイル問題が未解決です。 \n" +
            "	urlList を解決できません。\n");
    }
}
