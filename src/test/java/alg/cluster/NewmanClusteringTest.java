/*
 * Runs NewmanClustering.main on an edge-list file in a temporary folder and checks its output. The
 * non-empty output lines are the clusters, one per line with tab-separated node ids, and two dense
 * groups joined by one edge must come out as two clusters in node order.
 */
package alg.cluster;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NewmanClusteringTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void twoDenseGroupsJoinedByOneEdgeGiveTwoClusters() throws Exception {
        // nodes 1-4 and 5-8 are complete graphs, joined by the edge 5-4
        StringBuilder sb = new StringBuilder("edges\n8\ni j\n");
        // g takes 0 and 4; in each group i from g+2 to g+4 pairs with every j from g+1 below it,
        // six edges per group, e.g. 2 1, 3 1, 3 2, 4 1, 4 2, 4 3.
        for (int g = 0; g <= 4; g += 4)
            for (int i = g + 2; i <= g + 4; i++)
                for (int j = g + 1; j < i; j++) sb.append(i).append(' ').append(j).append('\n');
        sb.append("5 4\n");
        File in = tmp.newFile("in.txt"), out = new File(tmp.getRoot(), "out.txt");
        Files.write(in.toPath(), sb.toString().getBytes());

        NewmanClustering.main(new String[]{in.getPath(), out.getPath()});

        List<String> clusters = new ArrayList<String>();
        for (String line : Files.readAllLines(out.toPath()))
            if (!line.isEmpty()) clusters.add(line);
        assertEquals(2, clusters.size());
        assertEquals("1\t2\t3\t4", sorted(clusters.get(0)));
        assertEquals("5\t6\t7\t8", sorted(clusters.get(1)));
    }

    /**
     * Sorts ids as strings, which agrees with numeric order only because every id here has one
     * digit.
     */
    private static String sorted(String line) {
        String[] ids = line.split("\t");
        java.util.Arrays.sort(ids);
        return String.join("\t", ids);
    }
}
