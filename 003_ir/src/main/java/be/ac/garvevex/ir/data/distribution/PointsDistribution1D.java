/*
 * Adds the univariate view on top of PointsDistribution by reading the inherited fields. The
 * coordinate column is the first column of mPoints, and the probability column is the shared
 * mProbabilities.
 */
package be.ac.garvevex.ir.data.distribution;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.FloatColumn;

public class PointsDistribution1D extends PointsDistribution implements UniVariateDistribution {

	/**
	 * Both coordinate-based lookups throw a RuntimeException, so callers must not use them on this
	 * type.
	 */
	public float probability1D(float coordinate) {
		throw new RuntimeException("method not implemented yet");
	}

	public float accumulatedProbability1D(float probability) {
		throw new RuntimeException("method not implemented yet");
	}

	public ColumnExt coordinates1D() {
		// Casts the first point column, so mPoints needs at least one column and that column must
		// be a ColumnExt.
		return (ColumnExt)mPoints.get(0);
	}

	public float coordinates1D(int pointIndex) {
		return 0;
	}

	public FloatColumn probability1D() {
		return mProbabilities;
	}

	public float probability1D(int pointIndex) {
		return 0;
	}

	public float min() {
		return 0;
	}

	public float max() {
		return 0;
	}

	public float step() {
		return 0;
	}

	public int sampleSize() {
		return 0;
	}

}
