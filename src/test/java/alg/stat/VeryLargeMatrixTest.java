/*
 * Reads tab-separated matrices whose first row holds a corner cell and then the column labels, and
 * whose rows each start with a label. It checks sizes, values and labels, the .dat copy written
 * while reading, transposition, and two Correlation helpers.
 */
package alg.stat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VeryLargeMatrixTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsTextMatrixWithLabelsAndCorrelatesRows() throws Exception {
        File f = tmp.newFile("m.txt");
        // The corner cell id is no label, so there are three columns; the labels differ in length.
        Files.write(f.toPath(), ("id\tcolA\tcolumnB\tc\n"
                + "gene1\t1\t2\t3\n"
                + "g2\t2\t4\t6\n"
                + "longgene3\t3\t\t1\n").getBytes());
        VeryLargeMatrix m = new VeryLargeMatrix();
        m.readFormat(f.getPath());

        assertEquals(3, m.rowSize);
        assertEquals(3, m.colSize);
        assertArrayEquals(new float[]{2, 4, 6}, m.getRow(1), 0f);
        // The empty cell between two tabs in row 2 reads as 0.
        assertEquals(0f, m.getElement(2, 1), 0f);
        Vector<Integer> all = new Vector<Integer>(Arrays.asList(0, 1, 2));
        assertEquals(Arrays.asList("gene1", "g2", "longgene3"), m.getRowLabels(all));
        assertEquals(Arrays.asList("colA", "columnB", "c"), m.getColLabels(all));
        // Row 1 is twice row 0, so their Pearson correlation is 1.
        assertEquals(1f, Correlation.PearsonCorrelation(m.getRow(0), m.getRow(1)), 1e-5f);

        // the .dat file written on the way reads back as it is
        VeryLargeMatrix d = new VeryLargeMatrix();
        // The copy is at the input path plus .dat and gives the same sizes and values.
        d.readFormat(f.getPath() + ".dat");
        assertEquals(3, d.rowSize);
        assertEquals(3f, d.getElement(0, 2), 0f);
    }

    @Test
    public void transposeSwapsRowsColumnsAndLabels() throws Exception {
        // a matrix in a folder gets its TP_ file beside it
        File f = new File(tmp.newFolder("sub"), "m.txt");
        Files.write(f.toPath(), "x\ta\tb\tc\nr1\t1\t2\t3\nr2\t4\t5\t6\n".getBytes());
        VeryLargeMatrix m = new VeryLargeMatrix();
        m.readFormat(f.getPath());
        m.transpose();
        assertEquals(3, m.rowSize);
        assertEquals(2, m.colSize);
        // After transposing, row 1 is the old column 1: 2 from r1 and 5 from r2.
        assertArrayEquals(new float[]{2, 5}, m.getRow(1), 0f);
        assertEquals(Arrays.asList("a", "b", "c"), m.getRowLabels(new Vector<Integer>(Arrays.asList(0, 1, 2))));
        assertEquals(Arrays.asList("r1", "r2"), m.getColLabels(new Vector<Integer>(Arrays.asList(0, 1))));
    }

    @Test
    public void zscoresHaveUnitDeviation() {
        // Mean 2; -1 and 1 come out only with the deviation over n, sqrt(((1-2)² + (3-2)²)/2) = 1,
        // and with the two rows normalized together, since a single value has no spread.
        float[][] x = {{1}, {3}};
        Correlation.ZscoreNormalize(x);
        assertEquals(-1f, x[0][0], 1e-6f);
        assertEquals(1f, x[1][0], 1e-6f);
    }
}
