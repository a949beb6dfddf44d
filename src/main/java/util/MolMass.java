/*
 * Holds element mass and isotope data as string tables, builds lookup maps from them when the
 * class loads, and computes molecular masses from formula strings. init fills atomicTable (symbol
 * to number, standard mass, average mass and charge) and isotopicTable (symbol to isotope pairs
 * ordered by composition); overwriteAtomicTable can then replace or add atomicTable entries from a
 * text resource. parseFormula reduces a formula to per-symbol counts, and molecularMass sums each
 * count times the chosen mass column from atomicTable. The static lookup methods read the same
 * shared atomicTable, and a lazily created Swing dialog shows both tables and calculates standard
 * and average mass for a typed formula.
 */
package util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Provides methods for calculating molecule masses.
 */

public class MolMass {
    
    /**
     * Shown read-only in the calculator dialog below the formula input. The ethyl and chlorine
     * substitutions it mentions match the R and X rows of atomicInformation, and the ( )n rule
     * matches parseFormula ignoring a multiplier after a closing bracket.
     */
    static final String NOTE_STR =
      "Calc. Notes:\n   R = CH3CH2.\n   X = Cl.\n   ( )n = ( )1.";

    /**
     * Displayed as a label in the dialog's bottom row, left of the Dismiss button.
     */
    static final String REF_STR = 
      "Ref. NIST Atomic Weights Information:   http://physics.nist.gov/PhysRefData/Compositions/";
    
    
    /**
     * Column headings for the Mass Table tab. Their order matches the five columns of each
     * atomicInformation row, which init turns into the four-slot record in atomicTable by dropping
     * the symbol.
     */
    static final String[] atomicLabels = new String[] {
        "Element", "Number", "Standard Mass", "Average Mass", "Charge"
    };
    
    
    /**
     * One row per symbol: symbol, atomic number, standard (exact) mass, average mass, and charge
     * as a string or null when none is given. init parses every field, so any non-null number
     * string must be valid for Integer or Double. R, R1 and R2 all carry number 100 and the mass
     * of CH3CH2 (2 × 12.0 + 5 × 1.007825032 = 29.03912516 standard), and X reuses the chlorine
     * masses, matching NOTE_STR.
     */
    static final String[][] atomicInformation  = new String[][] {
   {"H",   "1",  "1.007825032",  "1.00794",      "1"},
{"He",   "2",  "4.002603250",  "4.002602",    null},   
{"Li",   "3",  "7.0160040",    "6.941",       "1"},
{"Be",   "4",  "9.0121821",    "9.012182",    "2"},
{"B",    "5",  "11.0093055",   "10.811",      "3"},
{"C",    "6",  "12.0",         "12.0107",     "4"},
{"N",    "7",  "14.003074005", "14.00674",    "-3"},
{"O",    "8",  "15.994914622", "15.9994",     "-2"},

{"F",    "9",  "18.99840320",  "18.9984032",  "-1"},
{"Ne",   "10", "19.992440176", "20.1797",     null},
{"Na",   "11", "22.98976967",  "22.98977",    "1"},
{"Mg",   "12", "23.98504190",  "24.305",      "2"},
{"Al",   "13", "26.98153844",  "26.981538",   "3"},
{"Si",   "14", "27.976926533", "28.0855",     "4"},
{"P",    "15", "30.97376151",  "30.973761",   "5"},
{"S",    "16", "31.97207069",  "32.066",      "-2"},

{"Cl",   "17", "34.96885271",  "35.4527",     "-1"},
{"Ar",   "18", "39.962383123", "39.948",      null},
{"K",    "19", "38.9637069",   "39.0983",     "1"},
{"Ca",   "20", "39.9625912",   "40.078",      "2"},
{"Sc",   "21", "44.9559102",   "44.95591",    null},
{"Ti",   "22", "47.9479471",   "47.867",      null},
{"V",    "23", "50.9439637",   "50.9415",     null},
{"Cr",   "24", "51.9405119",   "51.9961",     "3"},

{"Mn",   "25", "54.9380496",   "54.938049",   "2"},
{"Fe",   "26", "55.9349421",   "55.845",      "2"},
{"Co",   "27", "58.9332001",   "58.9332",     "2"},
{"Ni",   "28", "57.9353479",   "58.6934",     "2"},
{"Cu",   "29", "62.9296011",   "63.546",      "2"},
{"Zn",   "30", "63.9291466",   "65.409",      "2"},
{"Ga",   "31", "68.925581",    "69.723",      null},
{"Ge",   "32", "73.9211782",   "72.61",       null},

{"As",   "33", "74.9215964",   "74.9216",     "-3"},
{"Se",   "34", "79.9165218",   "78.96",       "-2"},
{"Br",   "35", "78.9183376",   "79.904",      "-1"},
{"Kr",   "36", "83.911507",    "83.798",      null},
{"Rb",   "37", "84.9117893",   "85.4678",     null},
{"Sr",   "38", "87.9056143",   "87.62",       null},
{"Y",    "39", "88.9058479",   "88.90585",    null},
{"Zr",   "40", "89.9047037",   "91.224",      null},

{"Nb",   "41", "92.9063775",   "92.90638",    null},
{"Mo",   "42", "97.9054078",   "95.94",       "2"},
{"Tc",   "43", "97.907216",    "98.0",        null},
{"Ru",   "44", "101.9043495",  "101.07",      null},
{"Rh",   "45", "102.905504",   "102.9055",    null},
{"Pd",   "46", "105.903483",   "106.42",      null},
{"Ag",   "47", "106.905093",   "107.8682",    null},
{"Cd",   "48", "113.9033581",   "112.411",      "2"},

{"In",   "49", "114.903878",    "114.818",     null},
{"Sn",   "50", "119.9021966",   "118.71",      "2"},
{"Sb",   "51", "120.9038180",   "121.76",      null},
{"Te",   "52", "129.9062228",   "127.6",       "-2"},
{"I",    "53", "126.904468",    "126.90477",   "-1"},
{"Xe",   "54", "131.9041545",   "131.29",      null},
{"Cs",   "55", "132.905447",    "132.90545",   null},
{"Ba",   "56", "137.905241",    "137.327",     null},

{"La",   "57", "138.906348",    "138.9055",    null},
{"Ce",   "58", "139.905434",      "140.116",   null},
{"Pr",   "59", "140.907648",   "140.90765",    null},
{"Nd",   "60", "141.907719",   "144.24",       null},
{"Pm",   "61", "144.912744",   "145",          null},
{"Sm",   "62", "151.919728",   "150.36",       null},
{"Eu",   "63", "152.921226",   "151.964",      null},
{"Gd",   "64", "157.924101",    "157.25",      null},

{"Tb",   "65", "158.925343",    "158.925343",  null},
{"Dy",   "66", "163.929171",   "162.5",        null},
{"Ho", "67",  "164.930319", "164.93032", null},
{"Er", "68",  "165.930290", "167.26", null},
{"Tm", "69",  "168.934211", "168.93421", null},
{"Yb", "70",  "173.9388581", "173.04", null},
{"Lu", "71",  "174.9407679", "174.967", null},
{"Hf", "72",  "177.9436977", "178.49", null},

{"Ta", "73",  "180.947996", "180.9479", null},
{"W", "74",  "183.9509326", "183.84",    "2"},
{"Re", "75",  "186.9557508", "186.207", null},

{"Os", "76",  "191.961479", "190.23", null},
{"Ir", "77",  "192.962924", "192.217", null},
{"Pt", "78",  "194.964774", "195.078", null},
{"Au", "79",  "196.966552",    "196.96655", null},

{"Hg", "80",  "201.970626", "200.59",   "2"},
{"Tl", "81",  "204.974412", "204.3833", null},
{"Pb", "82",  "207.976636", "207.2",    "2"},
{"Bi", "83",  "208.980383", "208.98038", null},

{"Po", "84",  "208.982416", "0", null},
{"At", "85",  "209.987131", "0", null},
{"Rn", "86",  "222.0175705", "0", null},

{"Fr", "87",  "223.0197307", "0", null},
{"Ra", "88",  "226.0254026", "0", null},

{"Ac", "89",  "227.0277470", "0", null},
{"Th", "90",  "232.0380504", "0", null},
{"Pa", "91",  "231.0358789", "0", null},
{"U", "92",  "238.0507826", "238.02891", null},

{"R", "100", "29.03912516", "29.0611", "1"},
{"R1", "100", "29.03912516", "29.0611", "1"},
{"R2", "100", "29.03912516", "29.0611", "1"},

{"X", "103", "34.96885271", "35.4527", "-1"},
{"Bs", "104", "0", "0", "1"}
};
    
        /**
         * Column headings for the Isotope Table tab. The tab shows every column, but init reads
         * only the isotopic mass and composition columns.
         */
        static final String[] isotopicLabels = new String[] {
        "Element", "Name", "Number", "Isotopic Mass", "Composition", "Avg Mass"
    };
    /**
     * Rows are grouped by element: a row with a non-empty first column starts a group, and the
     * following rows with an empty first column add further isotopes of that element. Column 3 is
     * the isotopic mass and column 4 the relative composition, where the most common isotope is
     * usually given as 100. Name, number and average mass appear only in header rows and are only
     * displayed. A group may list at most ten isotopes because init collects them in a twenty-slot
     * buffer, and the tin group uses all ten.
     */
    static final String[][] isotopicInformation = new String[][] {

       {"H", "Hydrogen", "1", "1.007825", "100", "1.00795"},
       {"", "", "", "2.014101", "0.0115"},      
       {"He", "Helium\t", "2", "3.016029", "0.000137", "4.002602"},
       {"", "", "", "4.002603", "100",""},
       {"Li", "Lithium", "3", "6.015122", "8.21", "6.941",},
       {"", "", "", "7.016004", "100", ""},
       {"Be", "Beryllium", "4", "9.012182", "100", "9.012182"},
       
       {"B", "Boron", "5", "10.012937", "24.8", "10.812"},
       {"", "", "", "11.009306", "100", ""},
       {"C", "Carbon", "6", "12.000000", "100", "12.0108"},
       {"", "", "", "13.003355", "1.08", ""},
       {"N", "Nitrogen", "7", "14.003070", "100", "14.00675"},
       {"", "", "", "15.000109", "0.369", ""},
       {"O", "Oxygen", "8", "15.994915", "100", "15.9994"},
       {"", "", "", "16.999132", "0.038", ""},
       {"", "", "", "17.999116", "0.205", ""},
       {"F", "Fluorine", "9", "18.998403", "100", "18.998403"},
       {"Ne", "Neon", "10", "19.992402", "100", "20.1798"},
       {"", "", "", "20.993847", "0.3", ""},
       {"", "", "", "21.991386", "10.22", ""},
       
       
       {"Na", "Sodium", "11", "22.989769", "100", "22.989769"},
       {"Mg", "Magnesium", "12", "23.985042", "100", "24.3051"},
       {"", "", "", "24.985837", "12.66", ""},
       {"", "", "", "25.982593", "13.94", ""},
       {"Al", "Aluminium", "13",  "26.981538", "100", "26.981538"},
       {"Si", "Silicon", "14", "27.976927", "100", "28.0855"},
       {"", "", "", "28.976495", "5.0778", ""},
       {"", "", "", "29.973770", "3.3473", ""},
       {"P", "Phosphorus", "15", "30.973762", "100", "30.973762"},
       {"S", "Sulfur", "16", "31.972071", "100", "32.067"},
       {"", "", "", "32.971459", "0.80", ""},
       {"", "", "", "33.967867", "4.52", ""},
       {"", "", "", "35.967081", "0.02", ""},
       {"Cl", "Chlorine", "17", "34.968853", "100", "35.4528"},
       {"", "", "", "36.965903", "31.96", ""},
       
       {"Ar", "Argon", "18", "35.967546", "0.3379", "39.948"},
       {"", "", "", "37.962776", "0.0635", ""},
       {"", "", "", "39.962383", "100", ""},
       
       
       {"K", "Potassium", "19", "38.963706", "100", "39.0983"},
       {"", "", "", "39.963999", "0.0125", ""},
       {"", "", "", "40.961826", "7.2167", ""},
       
       
       {"Ca", "Calcium", "20", "39.962591", "100", "40.078"},
       {"", "", "", "41.958618", "0.667", ""},
       {"", "", "", "42.958769", "0.139", ""},
       {"", "", "", "43.955481", "2.152", ""},
       {"", "", "", "45.953693", "0.004", ""},
       {"", "", "", "47.952534", "0.193", ""},
       
       
       {"Sc", "Scandium", "21", "44.955910", "100", "44.955910 "},
       {"Ti", "Titanium", "22", "45.952629", "11.19", "47.867"},
       {"", "", "", "46.951764", "10.09", ""},
       {"", "", "", "47.947947", "100", ""},
       {"", "", "", "48.947871", "7.34", ""},
       {"", "", "", "49.944792", "7.03", ""},
       
       
       {"V", "Vanadium", "23", "49.947163", "0.250", "50.9415"},
       {"", "", "", "50.943964", "100", ""},
       {"Cr", "Chromium", "24", "49.946050", "5.187", "51.9962"},
       {"", "", "", "51.940512", "100", ""},
       {"", "", "", "52.940654", "11.339", ""},
       {"", "", "", "53.938885", "2.823", ""},
       
       
       {"Mn", "Manganese", "25", "54.938050", "100", "54.938050 "},
       {"Fe", "Iron", "26", "53.939615", "6.37", "55.845"},
       {"", "", "", "55.934942", "100", ""},
       {"", "", "", "56.935399", "2.309", ""},
       {"", "", "", "57.933280", "0.307", ""},
       
       
       {"Co", "Cobalt", "27", "58.933200", "100", "58.933200 "},
       {"Ni", "Nickel", "28", "57.935348", "100", "58.6934"},
       {"", "", "", "59.930791", "38.5198", ""},
       {"", "", "", "60.931060", "1.6744", ""},
       {"", "", "", "61.928349", "5.3388", ""},
       {"", "", "", "63.927970", "1.3596", ""},
       
       
       {"Cu", "Copper", "29", "62.929601", "100", "63.546"},
       {"", "", "", "64.927794", "44.57", ""},
       {"Zn", "Zinc", "30", "63.929147", "100", "65.39"},
       {"", "", "", "65.926037", "57.37", ""},
       {"", "", "", "66.927131", "8.43", ""},
       {"", "", "", "67.924848", "38.56", ""},
       {"", "", "", "69.925325", "1.27", ""},
       
       
       
       {"Ga", "Gallium", "31", "68.925581", "100", "69.723"},
       {"", "", "", "70.924705", "66.367", ""},
       {"Ge", "Germanium", "32", "69.924250", "56.44", "72.61"},
       {"", "", "", "71.922076", "75.91", ""},
       {"", "", "", "72.923459", "21.31", ""},
       {"", "", "", "73.921178", "100", ""},
       {"", "", "", "75.921403", "20.98", ""},
       
       
       {"As", "Arsenic", "33", "74.921596", "100", "74.921596"},
       {"Se", "Selenium", "34", "73.922477", "1.79", "78.96"},
       {"", "", "", "75.919214", "18.89", ""},
       {"", "", "", "76.919915", "15.38", ""},
       {"", "", "", "77.917310", "47.91", ""},
       {"", "", "", "79.916522", "100", ""},
       {"", "", "", "81.916700", "17.60", ""},
       
       
       {"Br", "Bromine", "35", "78.918338", "100", "79.904"},
       {"", "", "", "80.916291", "97.28", ""},
       
       
       {"Kr", "Krypton", "36", "77.920387", "0.61", "83.80 "},
       {"", "", "", "79.916378", "4.00", ""},
       {"", "", "", "81.913485", "20.32", ""},
       {"", "", "", "82.914136", "20.16", ""},
       {"", "", "", "83.911507", "100", ""},
       {"", "", "", "85.910610", "30.35", ""},
       
       
       
       
       {"Rb", "Rubidium", "37", "84.911789", "100", "85.4678"},
       {"", "", "", "86.909183", "38.56", ""},
       
       
       
       
       {"Sr", "Strontium", "38", "83.913425", "0.68", "87.62"},
       {"", "", "", "85.909262", "11.94", ""},
       {"", "", "", "86.908879", "8.48", ""},
       {"", "", "", "87.905614", "100", ""},
       
       
       {"Y", "Yttrium", "39", "88.905848", "100", "88.90585"},
       
       
       {"Zr", "Zirconium", "40", "89.904704", "100", "91.224"},
       {"", "", "", "90.905645", "21.81", ""},
       {"", "", "", "91.905040", "33.33", ""},
       {"", "", "", "93.906316", "33.78", ""},
       {"", "", "", "95.908276", "5.44", ""},
       
       {"Nb", "Niobium", "41", "92.906378", "100", "92.906378"},
       {"Mo", "Molybdenum", "42", "91.906810", "61.5", "95.94"},
       {"", "", "", "93.905088", "38.33", ""},
       {"", "", "", "94.905841", "65.98", ""},
       {"", "", "", "95.904679", "69.13", ""},
       {"", "", "", "96.906021", "39.58", ""},
       {"", "", "", "97.905408", "100", ""},
       {"", "", "", "99.907478", "39.91", ""},
       
       
       
       
       
       {"Ru", "Ruthenium", "44", "95.907599", "17.56", "101.07"},
       {"", "", "", "97.905288", "5.93", ""},
       {"", "", "", "98.905939", "40.44", ""},
       {"", "", "", "99.904229", "39.94", ""},
       {"", "", "", "100.905582", "54.07", ""},
       {"", "", "", "101.904350", "100", ""},
       {"", "", "", "103.905430", "59.02", ""},
       
       
       {"Rh", "Rhodium", "45", "102.905504", "100", "102.905504 "},
       
       {"Pd", "Palladium", "46", "101.905608", "3.73", "106.42"},
       {"", "", "", "103.904036", "40.76", ""},
       {"", "", "", "104.905084", "81.71", ""},
       {"", "", "", "105.903484", "100", ""},
       {"", "", "", "107.903894", "96.82", ""},
       {"", "", "", "109.905151", "42.88", ""},
       
       {"Ag", "Silver", "47", "106.905094", "100", "107.8682"},
       {"", "", "", "108.904756", "92.90", ""},
       {"Cd", "Cadmium", "48", "105.906459", "4.35", "112.412"},
       {"", "", "", "107.904184", "3.10", ""},
       {"", "", "", "109.903006", "43.47", ""},
       {"", "", "", "110.904182", "44.55", ""},
       {"", "", "", "111.902757", "83.99", ""},
       {"", "", "", "112.904401", "42.53", ""},
       {"", "", "", "113.903358", "100", ""},
       {"", "", "", "115.904755", "26.07", ""},
       
       {"In", "Indium", "49", "112.904061", "4.48", "114.818"},
       {"", "", "", "114.903879", "100", ""},
       {"Sn", "Tin", "50", "111.904822", "2.98", "118.711"},
       {"", "", "", "113.902782", "2.03", ""},
       {"", "", "", "114.903346", "1.04", ""},
       {"", "", "", "115.901744", "44.63", ""},
       {"", "", "", "116.902954", "23.57", ""},
       {"", "", "", "117.901606", "74.34", ""},
       {"", "", "", "118.903309", "26.37", ""},
       {"", "", "", "119.902197", "100", ""},
       {"", "", "", "121.903440", "14.21", ""},
       {"", "", "", "123.905275", "17.77", ""},
       
       
       {"Sb", "Antimony", "51", "120.903818", "100", "121.760 "},
       {"", "", "", "122.904216", "74.79", ""},
       {"Te", "Tellurium", "52", "119.904021", "0.26", "127.60 "},
       {"", "", "", "121.903047", "7.48", ""},
       {"", "", "", "122.904273", "2.61", ""},
       {"", "", "", "123.902819", "13.91", ""},
       {"", "", "", "124.904425", "20.75", ""},
       {"", "", "", "125.903306", "55.28", ""},
       {"", "", "", "127.904461", "93.13", ""},
       {"", "", "", "129.906223", "100", ""},
       
       {"I", "Iodine", "53", "126.904468", "100", "126.904468"},
       {"Xe", "Xenon", "54", "123.905896", "0.33", "131.29"},
       {"", "", "", "125.904270", "0.33", ""},
       {"", "", "", "127.903530", "7.14", ""},
       {"", "", "", "128.904779", "98.33", ""},
       {"", "", "", "129.903508", "15.17", ""},
       {"", "", "", "130.905082", "78.77", ""},
       {"", "", "", "131.904154", "100", ""},
       {"", "", "", "133.905395", "38.82", ""},
       {"", "", "", "135.907221", "32.99", ""},
       
       {"Cs", "Caesium", "55", "132.905447", "100", "132.905447"},
       {"Ba", "Barium", "56", "129.906311", "0.148", "137.328"},
       {"", "", "", "131.905056", "0.141", ""},
       {"", "", "", "133.904503", "3.371", ""},
       {"", "", "", "134.905683", "9.194", ""},
       {"", "", "", "135.904570", "10.954", ""},
       {"", "", "", "136.905821", "15.666", ""},
       {"", "", "", "137.905241", "100", ""},
       {"La", "Lanthanum", "57", "137.907107", "0.090", "138.9055"},
       {"", "", "", "138.906348", "100", ""},
       
       {"Ce", "Cerium", "58", "135.907145", "0.209", "140.116"},
       {"", "", "", "137.905991", "0.284", ""},
       {"", "", "", "139.905434", "100", ""},
       {"", "", "", "141.909240", "12.565", ""},
       {"Pr", "Praseodymium", "59", "140.907648", "100", "140.907648"},
       {"Nd", "Neodymium", "60", "141.907719", "100", "144.24"},
       {"", "", "", "142.909810", "44.9", ""},
       {"", "", "", "143.910083", "87.5", ""},
       {"", "", "", "144.912569", "30.5", ""},
       {"", "", "", "145.913112", "63.2", ""},
       {"", "", "", "147.916889", "21.0", ""},
       {"", "", "", "149.920887", "20.6", ""},
       {"Sm", "Samarium", "62", "143.911995", "11.48", "150.36"},
       {"", "", "", "146.914893", "56.04", ""},
       {"", "", "", "147.914818", "42.02", ""},
       {"", "", "", "148.917180", "51.66", ""},
       {"", "", "", "149.917271", "27.59", ""},
       {"", "", "", "151.919728", "100", ""},
       {"", "", "", "153.922205", "85.05", ""},
       {"Eu", "Europium", "63", "150.919846", "91.61", "151.964"},
       {"", "", "", "152.921226", "100", ""},
       {"Gd", "Gadolinium", "64", "151.919788", "0.81", "157.25"},
       {"", "", "", "153.920862", "8.78", ""},
       {"", "", "", "154.922619", "59.58", ""},
       {"", "", "", "155.922120", "82.41", ""},
       {"", "", "", "156.923957", "63.00", ""},
       {"", "", "", "157.924101", "100", ""},
       {"", "", "", "159.927051", "88.00", ""},
       {"Tb", "Terbium", "65", "158.925343", "100", "158.925343"},
       {"Dy", "Dysprosium", "66", "155.924279", "0.21", "162.50 "},
       {"", "", "", "157.924405", "0.35", ""},
       {"", "", "", "159.925194", "8.30", ""},
       {"", "", "", "160.926930", "67.10", ""},
       {"", "", "", "161.926795", "90.53", ""},
       {"", "", "", "162.928728", "88.36", ""},
       {"", "", "", "163.929171", "100", ""},
       {"Ho", "Holmium", "67", "164.930319", "100", "164.930319 "},
       {"Er", "Erbium", "68", "161.928775", "0.42", "167.26"},
       {"", "", "", "163.929197", "4.79", ""},
       {"", "", "", "165.930290", "100", ""},
       {"", "", "", "166.932045", "68.22", ""},
       {"", "", "", "167.932368", "79.69", ""},
       {"", "", "", "169.935460", "44.42", ""},
       {"Tm", "Thulium", "69", "168.934211", "100", "168.934211"},
       
       {"Yb", "Ytterbium", "70", "167.933894", "0.41", "173.04"},
       {"", "", "", "169.934759", "9.55", ""},
       {"", "", "", "170.936322", "44.86", ""},
       {"", "", "", "171.936378", "68.58", ""},
       {"", "", "", "172.938207", "50.68", ""},
       {"", "", "", "173.938858", "100", ""},
       {"", "", "", "175.942568", "40.09", ""},
       
       
       {"Lu", "Lutetium", "71", "174.940768", "100", "174.967"},
       {"", "", "", "175.942682", "2.66", ""},
       {"Hf", "Hafnium", "72", "173.940040", "0.46", "178.49"},
       {"", "", "", "175.941402", "14.99", ""},
       {"", "", "", "176.943220", "53.02", ""},
       {"", "", "", "177.943698", "77.77", ""},
       {"", "", "", "178.944815", "38.83", ""},
       {"", "", "", "179.946549", "100", ""},
       {"Ta", "Tantalum", "73", "179.947466", "0.012", "180.9479"},
       {"", "", "", "180.947996", "100", ""},
       
       {"W", "Tungsten", "74", "179.946707", "0.40", "183.84"},
       {"", "", "", "181.948206", "86.49", ""},
       {"", "", "", "182.950224", "46.70", ""},
       {"", "", "", "183.950933", "100", ""},
       {"", "", "", "185.954362", "93.79", ""},
       {"Re", "Rhenium", "75", "184.952956", "59.74", "186.207"},
       {"", "", "", "186.955751", "100", ""},
       {"Os", "Osmium", "76", "183.952491", "0.05", "190.23"},
       {"", "", "", "185.953838", "3.90", ""},
       {"", "", "", "186.955748", "4.81", ""},
       {"", "", "", "187.955836", "32.47", ""},
       {"", "", "", "188.958145", "39.60", ""},
       {"", "", "", "189.958445", "64.39", ""},
       {"", "", "", "191.961479", "100", ""},
       {"Ir", "Iridium", "77", "190.960591", "59.49", "192.217"},
       {"", "", "", "192.962924", "100", ""},
       {"Pt", "Platinum", "78", "189.959931", "0.041", "195.078"},
       {"", "", "", "191.961035", "2.311", ""},
       {"", "", "", "193.962664", "97.443", ""},
       {"", "", "", "194.964774", "100", ""},
       {"", "", "", "195.964935", "74.610", ""},
       {"", "", "", "197.967876", "21.172", ""},
       {"Au", "Gold", "79", "196.966552", "100", "196.966552 "},
       
       
       {"Hg", "Mercury", "80", "195.965815", "0.50", "200.59"},
       {"", "", "", "197.966752", "33.39", ""},
       {"", "", "", "198.968262", "56.50", ""},
       {"", "", "", "199.968309", "77.36", ""},
       {"", "", "", "200.970285", "44.14", ""},
       {"", "", "", "201.970626", "100", ""},
       {"", "", "", "203.973476", "23.00", ""},
       {"Tl", "Thallium", "81", "202.972329", "41.892", "204.3833"},
       {"", "", "", "204.974412", "100", ""},
       {"Pb", "Lead", "82", "203.973029", "2.7", "207.2"},
       {"", "", "", "205.974449", "46.0", ""},
       
       {"", "", "", "206.975881", "42.2", ""},
       {"", "", "", "207.976636", "100", ""},
       {"Bi", "Bismuth", "83", "208.980383", "100", "208.980383"},
       {"Th", "Thorium", "90", "232.038050", "100", "232.038050 "},
       {"U", "Uranium", "92", "234.040946", "0.0055", "238.0289"},
       {"", "", "", "235.043923", "0.73", ""},
       {"", "", "", "238.050783", "100", ""}
    };
    /**
     * Maps each symbol to a four-slot record: Integer atomic number, Double standard mass, Double
     * average mass, and Integer charge or null. It is filled by init, amended by
     * overwriteAtomicTable and read by every lookup method, so all of them see the latest
     * overwrite until init runs again.
     */
    private static HashMap<String,Object[]> atomicTable = new HashMap<String,Object[]>();
    /**
     * Maps each element symbol to a flat array of (composition, mass) pairs in descending
     * composition order, so index 0 holds the largest composition and index 1 its mass.
     */
    private static HashMap<String,Double[]> isotopicTable = new HashMap<String,Double[]>();

    /**
     * Formats masses with at least one integer digit and exactly five decimals, so 180.063388116
     * is shown as 180.06339.
     */
    private static DecimalFormat massFormat = new DecimalFormat("#0.00000;-#");
    
    static {
        // Runs once when the class loads, so both maps are ready before any lookup or dialog use.
        init();
    }


    /**
     *  Initialize the atomic mass table.
     */
    public static void init() {
        // Clearing first makes a repeated call rebuild from the built-in rows alone, which
        // discards entries added or replaced by overwriteAtomicTable.
        atomicTable.clear();
        for (int i=0; i < atomicInformation.length; i++) {
            String[] s = atomicInformation[i];
            String atom = s[0];
            // Every row has five columns, so the record has four slots and the symbol is kept only
            // as the map key.
            Object[] dat = new Object[s.length-1];
            dat[0] = new Integer(s[1]);
            dat[1] = new Double(s[2]);
            dat[2] = new Double(s[3]);
            // The charge slot stays null when the row has none, and atomicValence then reports 0.
            if (s[4] != null)
                dat[3] = new Integer(s[4]);
            // A later row with the same symbol would replace the earlier one; the built-in rows
            // use distinct symbols.
            atomicTable.put(atom, dat);
        }
        
        // Scratch buffer reused for every element group, holding mass and composition alternately.
        // p counts the filled slots and is reset for each group, so stale values past p are never
        // read.
        Double[] tmp = new Double[20];
        
        isotopicTable.clear();
        int i = 0;
        // Each pass handles one element group. The inner loop stops on the next header row and
        // leaves i there, so the outer loop needs no increment of its own.
        while (i < isotopicInformation.length) {
            
            String[] s = isotopicInformation[i];
            String atom = s[0];
            
            // Indexes tmp; after a header and k continuation rows it equals 2 × (k + 1).
            int p = 0;
            
            // Reads only columns 3 and 4 (mass, then composition). The header's name, number and
            // average mass never reach isotopicTable, and continuation rows, which have no
            // average-mass value, still parse.
            for (int j=3; j < 5; j++)
                tmp[p++] = new Double(s[j]);
            
            // loop to get subsequent lines
            i++;
            for (; i < isotopicInformation.length; i++) {
                // A non-empty first column marks the next element's header row, which ends this
                // group.
                if (!isotopicInformation[i][0].equals(""))
                    break;
                s = isotopicInformation[i];
                for (int j=3; j < 5; j++)
                    tmp[p++] = new Double(s[j]);        
            }
            
            // sort the (mass, composition) pairs by descending composition
            boolean sorted = false;
            // Bubble sort over whole pairs: each swap moves a mass and its composition together,
            // and passes repeat until one pass makes no swap. Equal compositions are not swapped,
            // so they keep their original order.
            while (!sorted) {
                sorted = true;
                // The bound p-3 stops at the last pair that still has a right neighbour. For
                // carbon p is 4, so only j = 0 runs, comparing 100 with 1.08, and no swap happens.
                // A single-isotope element has p = 2 and skips the loop entirely.
                for (int j=0; j < p-3; j+= 2) {
                    if (tmp[j+1] < tmp[j+3]) {
                        sorted = false;
                        Double t1 = tmp[j];
                        Double t2 = tmp[j+1];
                        tmp[j] = tmp[j+2];
                        tmp[j+1] = tmp[j+3];
                        tmp[j+2] = t1;
                        tmp[j+3] = t2;
                    }
                }
            }
            
            Double[] rec = new Double[p];
            // Reverses each pair while copying, so the stored order is composition, then mass;
            // carbon becomes [100, 12.0, 1.08, 13.003355].
            for (int j=0; j < p; j+=2) {
                rec[j] = tmp[j+1];
                rec[j+1] = tmp[j];
            }
            // Keyed by the header row's symbol. The copy is sized to p, so the shared buffer can
            // be reused for the next group without affecting stored arrays.
            isotopicTable.put(atom, rec);
        }
    }
    
    
    /**
     *  Overwrite atomic masses with custom values.
     */
    public static void overwriteAtomicTable(URL url) {
        // Each line is expected to hold a symbol, atomic number, standard mass, average mass and
        // an optional charge, separated by whitespace. Lines take effect one by one as they are
        // read.
        try {
            String ln;
            
            // InputStreamReader without a charset decodes with the platform default charset.
            BufferedReader br = new BufferedReader
                (new InputStreamReader(url.openStream()));
        
            while ((ln = br.readLine()) != null) {
                    // Lines whose first non-blank characters are // are skipped as comments.
                    if (ln.trim().startsWith("//")) continue;
                StringTokenizer st = new StringTokenizer(ln);
                // Blank or whitespace-only lines yield no tokens and are skipped.
                if (!st.hasMoreTokens()) continue;
                String atom = st.nextToken();
                Object[] dat = new Object[4];
                // A line with fewer than four tokens throws NoSuchElementException here or on the
                // next two lines, and a malformed number throws NumberFormatException. Either one
                // ends the reading through the catch below.
                dat[0] = new Integer(st.nextToken());
                dat[1] = new Double(st.nextToken());
                dat[2] = new Double(st.nextToken());
                // With no fifth token the charge is left null, so atomicValence returns 0 for that
                // symbol.
                if (st.hasMoreTokens())
                    dat[3] = new Integer(st.nextToken());
                // Replaces the whole record of an existing symbol, including its charge, or adds a
                // new symbol that parseFormula and molecularMass will then accept.
                atomicTable.put(atom, dat);
            }
            br.close();
        }
        catch (Exception ioe) {
            // Any failure, including a URL that cannot be opened, is only reported on standard
            // error. Lines applied before the failure stay in atomicTable, and the method returns
            // normally.
            System.err.println("Atomic Table:");
            ioe.printStackTrace();
        }
    }
    
    
    /**
     *  Parses molecular formula into atom counts.
     */
    public static TreeMap<String,Integer> parseFormula(String str) {
        // TreeMap keeps the symbols sorted, so callers iterate them in alphabetical order, for
        // example C, H, O.
        TreeMap<String,Integer> counts = new TreeMap<String,Integer>();
        
        boolean negation = false;
        
        int i=0; 
        // Each pass either skips one or two characters or reads a symbol and its count. Digits are
        // consumed as a count only when they directly follow a symbol.
        while (i < str.length()) {
            
            char c = str.charAt(i);
            
            // A digit reached here does not follow a symbol and is ignored, as with the leading 2
            // in "2H2O". That formula therefore counts H 2 and O 1.
            if (Character.isDigit(c)) {
                i++;
                continue;
            }
                        
            // Separators, brackets, sign characters and quotes are skipped without effect. "C6 H12
            // O6" and "C6H12O6" parse the same, and charges written with + or - are ignored.
            switch(c) {
                case '.':
                case '(':
                case '[':
                case '+':
                case '-':
                case ' ':
                case '!':
                case '"':
                    i++;
                    continue;
                // A closing bracket ends a group without multiplying it. One following lowercase
                // letter or digit is dropped here, and any further digits are dropped by the digit
                // check above, so "(CH2)12" counts C 1 and H 2.
                case ')':
                case ']':
                    i++;
                    // skip a following multiplier (lowercase letter or digit)
                    if (i < str.length()) {
                        c = str.charAt(i);
                        if (Character.isLowerCase(c) || Character.isDigit(c)) i++;
                    }
                    continue;
            }
            
            // extract symbol
            String sym = null;
            // Any other character starts a symbol, and one directly following lowercase letter
            // joins it, so "Co" is cobalt while "CO" is carbon then oxygen. The first character is
            // not checked, so a stray lowercase letter or punctuation mark becomes its own key,
            // which molecularMass rejects unless atomicTable has it.
            if (i+1 < str.length() && Character.isLowerCase(str.charAt(i+1))) {
                sym = str.substring(i, i+2);
                i += 2;
            }
            else {
                sym = str.substring(i, i+1);
                i++;
            }
            
            // extract number
            int num   = 0;
            // Builds a decimal count from consecutive digits, so "H12" gives 12.
            while (i < str.length() && Character.isDigit(str.charAt(i)))
                num = num*10 + (str.charAt(i++) - '0');
            
            // A missing count means one atom; an explicit 0, as in "C0", also counts as one.
            if (num == 0) num = 1;
                        
            // add number to symbol
            Integer count = counts.get(sym);
            // Repeated symbols add up, so "CH3CH2" yields C 2 and H 5.
            if (count == null)
                counts.put(sym, new Integer(num));
            else {
                count = new Integer(num+count.intValue());
                counts.put(sym, count);
            }
        }
        
        return counts;
    }
    
    
    /**
        Calculate the standard molecular weight of a molecular formula.
     */
    public static double molecularMass(final String str) throws NumberFormatException {
       // Uses the standard (exact) mass column. An unknown symbol throws NumberFormatException.
       return molecularMass(str, true);
    }
    
    
    /**
        Calculate the molecular weight of a molecular formula.
     */
    public static double molecularMass(final String str, final boolean useExactMass)
        throws NumberFormatException {
        // An empty or separator-only formula yields no counts and a mass of 0.
        double mass = 0;
        TreeMap<String,Integer> counts = parseFormula(str);
        
        for (Iterator<String> it = counts.keySet().iterator(); it.hasNext(); ) {
            String sym = it.next();
            
            // Index 1 is the standard (exact) mass and index 2 the average mass. A symbol not in
            // atomicTable throws NumberFormatException. Rows whose average mass is "0" add
            // nothing to the average total.
            Object[] dat = atomicTable.get(sym);
            if (dat == null) throw new NumberFormatException("Atom "+sym+" not found.");
            Double ms = (Double)(dat[useExactMass ? 1 : 2]);
            // For "C6 H12 O6" with exact masses this sums 6 × 12.0 + 12 × 1.007825032 + 6 ×
            // 15.994914622 = 180.063388116. With average masses it gives 72.0642 + 12.09528 +
            // 95.9964 = 180.15588.
            mass += counts.get(sym).intValue()*ms;
        }
        
        return mass;
    }


    /**
     * Returns whether a symbol is a standard atom.
     */
    public static boolean isStandardAtom(String sym) {
        // Checks only whether the symbol is in atomicTable. R, X and any symbol added by
        // overwriteAtomicTable therefore also count as standard atoms.
        if (atomicTable.get(sym) != null) return true;
        return false;
    }


    /**
     *  Returns the atomic number of an atom type.
     */
    public static int atomicNumber(String sym) {
        // An unknown symbol prints a message to standard error and returns -1 rather than
        // throwing, so callers must check for it; "Fe" gives 26.
        Object[] dat = atomicTable.get(sym);
        Integer number = dat == null ? null : (Integer)dat[0];
        if (number == null) {
            System.err.println("Atom "+sym+" not found.");
            return -1;
        }
        return number.intValue();
    }


    /**
     *  Returns the standard mass of an atom type.
     */
    public static double atomicMass(String sym) { 
        Object[] dat = atomicTable.get(sym);
        // Returns the standard (exact) mass, not the average: "Cl" gives 34.96885271. An unknown
        // symbol gives -1 after a message on standard error.
        Double mass = dat == null ? null : (Double)dat[1];
        if (mass == null) {
            System.err.println("Atom "+sym+" not found.");
            return -1;
        }
        return mass.doubleValue();
    }


    /**
     * Returns the valence (charge) of an atom type, or 0 if unknown.
     */
    public static int atomicValence(String sym) {
        Object[] dat = atomicTable.get(sym);
        // A known symbol without a charge, such as "He", and an unknown symbol both return 0, so 0
        // cannot tell them apart; "O" returns -2.
        Integer valence = dat == null ? null : (Integer)dat[3];
        if (valence == null) {
            System.err.println("Valence for "+sym+" not found.");
            return 0;
        }
        return valence.intValue();
    }
    
    /**
     * Dialog that shows both data tables in tabs beside a formula field. Pressing Enter in the
     * field or clicking the Calculate button runs the mass calculation.
     */
    static class massPanel extends javax.swing.JDialog implements ActionListener {
        
        /**
         * Read again on each calculation, so edits take effect on the next Enter or Calculate.
         */
        private JTextField input = new JTextField(10);
        private JLabel stdOutput = new JLabel("  ");
        /**
         * Reset to two spaces after an invalid formula, while stdOutput carries the error message.
         */
        private JLabel avgOutput = new JLabel("  ");
        
        public massPanel() {
            setTitle("Molecular Mass Calculator");
            
            
            // Both tabs build their table models from the static string arrays, and this override
            // makes every cell read-only.
            DefaultTableModel dtm = new DefaultTableModel(atomicInformation,atomicLabels) {
                public boolean isCellEditable(int rowIndex, int colIndex) {
                    return false;
                }
            };
            
            JTabbedPane jtp = new JTabbedPane();
            
            JTable jt = new JTable(dtm);
            jtp.addTab("Mass Table", new JScrollPane(jt));
            
            // The isotope model uses the same read-only override. Header and continuation rows
            // appear as they are, with the continuation rows' first columns blank.
            dtm = new DefaultTableModel(isotopicInformation,isotopicLabels) {
                public boolean isCellEditable(int rowIndex, int colIndex) {
                    return false;
                }
            };
            
            jt = new JTable(dtm);
            jtp.addTab("Isotope Table", new JScrollPane(jt));
            
            
            JPanel tp = new JPanel(false);
            tp.setLayout(new GridLayout(3,2));
            tp.add(new JLabel("Formula"));
            tp.add(input);
            // Pressing Enter in the field fires actionPerformed, the same handler the Calculate
            // button uses.
            input.addActionListener(this);
            // Fills in an example formula; no result is shown until a calculation is triggered.
            input.setText("C6 H12 O6");
            tp.add(new JLabel("Standard Mass = "));
                tp.add(stdOutput);
            // Only the standard result is shown in red, and that colour also applies to the
            // invalid-formula message.
            stdOutput.setForeground(Color.red);
            tp.add(new JLabel("Average  Mass = "));
            tp.add(avgOutput);
            
            JPanel c = new JPanel(false);
            c.setLayout(new javax.swing.BoxLayout(c, javax.swing.BoxLayout.Y_AXIS));
            c.add(tp);
            
            JPanel bp = new JPanel(false);
            bp.setLayout(new GridLayout(1,0));
            // Shares actionPerformed with the input field; setMnemonic below lets Alt+C trigger
            // it.
            JButton calcButton = new JButton("Calculate");
            calcButton.addActionListener(this);
            calcButton.setMnemonic(KeyEvent.VK_C);
            bp.add(Box.createRigidArea(new Dimension(5,0)));
            bp.add(calcButton);
            c.add(bp);
            
            c.add(Box.createRigidArea(new Dimension(0, 10)));
            
            JTextArea ta = new JTextArea();
            ta.setEditable(false);
                    ta.setBackground(Color.lightGray);
            ta.setText(NOTE_STR);
                
            c.add(ta);
            
            JPanel inputp = new JPanel(false);
            inputp.add(c);
            
            JPanel buttonPane = new JPanel();
            buttonPane.setLayout(new javax.swing.BoxLayout(buttonPane, javax.swing.BoxLayout.X_AXIS));
            
            JButton dismiss = new JButton("Dismiss");
            // Dismiss only hides the dialog, so the same instance keeps its input and results for
            // the next showPanel.
            dismiss.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                     setVisible(false);
                }
            });
            
            buttonPane.add(new JLabel(REF_STR));
            buttonPane.add(javax.swing.Box.createHorizontalGlue());
            buttonPane.add(dismiss);
            
            // The tables fill the centre, the input column sits to the east, and the reference row
            // runs along the bottom.
            JPanel cp = new JPanel(false);
            cp.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));            cp.setLayout(new BorderLayout());
            cp.add(jtp, BorderLayout.CENTER);
            cp.add(inputp, BorderLayout.EAST);
            cp.add(buttonPane, BorderLayout.SOUTH);
            
            getContentPane().add(cp);
            
            // Sizes the dialog once to its contents' preferred sizes; showPanel makes it visible.
            pack();            
        }
        
        /**
         * Computes both masses from the same text. A NumberFormatException from either call, such
         * as one for an unknown symbol, replaces the standard result with an error message and
         * clears the average.
         */
        public void actionPerformed(ActionEvent e) {
            try {
                String str  = input.getText();
                String mass = massFormat.format(molecularMass(str, true));
                stdOutput.setText(mass);
                mass = massFormat.format(molecularMass(str, false));
                avgOutput.setText(mass);
            }
            catch (NumberFormatException f) {
                stdOutput.setText("Invalid formula.");
                avgOutput.setText("  ");
            }
            
            // Returns focus to the formula field after every calculation, successful or not, so
            // the formula can be edited and Enter pressed again.
            input.grabFocus();
        }
    }
    
    /**
     * Created on the first showPanel call and reused for every later call.
     */
    private static massPanel dialog = null;

    public static void showPanel() {
        // The dialog is built only on first use; later calls reshow the same hidden instance with
        // its previous state.
        if (dialog == null)
            dialog = new massPanel();
        dialog.setVisible(true);
    }
}
