/*
 * Holds a reaction type string and a label, copied between instances and exchanged as text:
 * write_data prints them tab-separated and read_data takes them from a tokenizer.
 */
package map;

import java.io.PrintStream;
import java.util.StringTokenizer;

//
// Data related to atom mapping
//

public class MapData {

    public static final String dehydString = "dehydration";
    public static final String oxidaString = "oxidation";
    public static final String dioxiString = "dioxidation";
    public static final String esterString = "esterification"; 
    public static final String acylaString = "acylation"; 
    public static final String phospString = "phosphorylation"; 
    public static final String methyString = "methylation"; 
    public static final String decarString = "decarboxylation";
    public static final String carboString = "carboxylation";
    public static final String aldolString = "aldolation";
    public static final String hydraString = "hydration";
    public static final String deamiString = "deamination";
    public static final String isomeString = "isomelation";

    private String type = new String();     // string representing reac_name
    public String label = new String();    // label reaction id

    public void copy_data(MapData x) {
	type = x.type;
	label = x.label;
    }

    public void write_data(PrintStream pout) {
	pout.print(type); pout.print('\t');
	pout.print(label);
    }

    /**
     * The type token is required; the label is read only when another token remains, otherwise the
     * previous label is kept.
     */
    public void read_data(StringTokenizer st) {
	type = st.nextToken();
	if (st.hasMoreTokens())label = st.nextToken();
    }

}
