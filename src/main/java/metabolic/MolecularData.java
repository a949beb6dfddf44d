/*
 * Accessors for a figure's repository entry and its optional graph data.
 */
package metabolic;

import alg.graph.GraphData;

public interface MolecularData {
    DataRepository.Base getData();
    void setData(DataRepository.Base data);
    void setGraphData(GraphData graphData);
    GraphData getGraphData();
}
