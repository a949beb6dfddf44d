/*
 * Computes means, root-sum-of-squares spreads, Pearson correlations between float arrays, and
 * per-column z-scores of a matrix; the Pearson overloads and the matrix form share precomputed
 * means.
 */
package alg.stat;

public class Correlation {

	public static float getAverage(float[] x) {
		if (x == null || x.length == 0)
			return 0;
		float ret = 0;
		for (int i = 0; i < x.length; i++)
			ret += x[i];
		return ret / (float) x.length;
	}

	/**
	 * Square root of the summed squared deviations, not divided by the length: {1,3} with average
	 * 2 gives sqrt(2). Null or empty input gives 0.
	 */
	public static float getSD(float[] x, float average) {
		if (x == null || x.length == 0)
			return 0;
		float ret = 0;
		for (int i = 0; i < x.length; i++) {
			ret += (x[i] - average) * (x[i] - average);
		}
		return (float) Math.sqrt(ret);

	}
	
	/*
	 * MutualDeviation/ (X's SD) * (Y's SD)
	 */
	public static float PearsonCorrelation(float[] x, float[] y, float xavg, float yavg) {			

		float mutDev = 0;
		for (int i = 0; i < x.length; i++) {			
			mutDev += ((x[i] - xavg) * (y[i] - yavg));
		}

		// The division by n that getSD leaves out cancels here, so this is the usual Pearson
		// ratio; y must be at least as long as x.
		return mutDev / (getSD(x, xavg) * getSD(y, yavg));

	}	

	public static float PearsonCorrelation(float[] x, float[] y) {

		float xavg = getAverage(x);
		float yavg = getAverage(y);
		return PearsonCorrelation(x, y, xavg, yavg);
	}
	
	/*
	 * ZscoreNormalize input matrix 
	 */
	public static void ZscoreNormalize(float[][] x) {
		
		// Needs at least one row and rows of equal length; columns go into xT so each can be
		// handled as one array, then are copied back into x.
		int row = x.length;
		int col = x[0].length;
		float[][] xT = new float[col][row];
		
		for (int i = 0; i < col; i++)
			for (int j = 0; j < row; j++)
				xT[i][j] =x[j][i];
		
		for (int i = 0; i < col; i++) {
			float[] y = xT[i];
			float yAvg = getAverage(y);
			// Dividing by sqrt(row) gives the population SD: column {1,3} gives sqrt(2)/sqrt(2) =
			// 1, so its values become -1 and 1.
			float ySD = getSD(y, yAvg) / (float) Math.sqrt(row);
			
			if (ySD != 0) {
				for (int j = 0; j < row; j++) {
					y[j] = (y[j] - yAvg)/ySD;
				}
			} else {
				// A constant column becomes all zeros instead of being divided by zero.
				for (int j = 0; j < row; j++) {
					y[j] = 0;
				}				
			}
		}

		for (int i = 0; i < col; i++)
			for (int j = 0; j < row; j++)
				x[j][i] =xT[i][j];
	}


	public static float[][] PearsonCorrelationMatrix(float[][] x) {
		
		int size = x.length;
		float[] xavgs = new float[size];
		float[][] ret=new float[size][size];
		for (int i=0;i<size;i++){
			ret[i][i]=1;
			xavgs[i]=getAverage(x[i]);
		}
		
		// Only the upper triangle is filled, so the entries below the diagonal stay 0.
		for (int i=0;i<size;i++){					
			for (int j=i+1;j<size;j++){						
				ret[i][j] = PearsonCorrelation(x[i], x[j], xavgs[i], xavgs[j]);
			}
		}
		
		return ret;
		
	}


}
