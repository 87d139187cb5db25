/*
 * Extends the multivariate contract with single-axis versions of probability lookup, inverse
 * cumulative lookup, range, grid step, sample count and column data.
 */
package be.ac.garvevex.ir.data.distribution;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.FloatColumn;

public interface UniVariateDistribution extends MultiVariateDistribution {

	public float probability1D(float coordinate);
	
	public float accumulatedProbability1D(float probability);
	
	public float min();
	
	public float max();
	
	public ColumnExt coordinates1D();
	
	public FloatColumn probability1D();

	public float step();
	
	public int sampleSize();

}
