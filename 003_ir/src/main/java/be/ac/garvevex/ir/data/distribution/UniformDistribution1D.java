/*
 * Models a continuous uniform density on the closed range [min, max], returning 1/(max-min) inside
 * it and 0 outside. The multivariate methods map onto this single dimension, and any dimension
 * argument is ignored. Several methods have no grid to report, so they return null or 0. Entropies
 * and the discretization props come from the range alone.
 */
package be.ac.garvevex.ir.data.distribution;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.FloatColumn;

import java.util.List;

public class UniformDistribution1D implements UniVariateDistribution {

	float mMin;
	float mMax;
	float mP;
	
	public UniformDistribution1D(float min, float max){
		mMin = min;
		mMax = max;
		// Constant density; min 0 and max 4 give 0.25. Equal bounds make this a float division by
		// zero, giving Infinity.
		mP = 1f/(max-min);
	}
	
	public float probability1D(float coordinate) {
		// Both bounds are inclusive, so the density is also returned at exactly min and at exactly
		// max.
		if ((coordinate>=mMin)&&(coordinate<=mMax)) return mP;
		else return 0f;
	}

	public float accumulatedProbability1D(float probability) {
		// Inverse of the linear cumulative function; with range 0..4 a probability of 0.5 maps to
		// 2. Inputs outside 0..1 land outside the range.
		return mMin + probability*(mMax-mMin);
	}

	public ColumnExt coordinates1D() {
		return null;
	}

	public FloatColumn probability1D() {
		return null;
	}

	public float min() {
		return mMin;
	}

	public float max() {
		return mMax;
	}

	public float probability(float[] coordinates) {
		// Only the first coordinate is read.
		return probability1D(coordinates[0]);
	}

	public FloatColumn probability() {
		return null;
	}

	public List pointCoordinates() {
		return null;
	}

	public float entropy() {
		return 0f;
	}

	public float maxEntropy() {
		return 0f;
	}

	public float differentialEntropy() {
		return 0f;
	}

	public float maxDifferentialEntropy() {
		return 0f;
	}

	public float[] minArray() {
		return new float[]{mMin};
	}

	public float min(int dimension) {
		return mMin;
	}

	public float[] maxArray() {
		return new float[]{mMax};
	}

	public float max(int dimension) {
		return mMax;
	}

	public int dimCount() {
		return 1;
	}

	public float[] accProbabilityPoint(float accProbability) {
		return new float[]{accumulatedProbability1D(accProbability)};
	}

	public float step() {
		return 0;
	}

	public int sampleSize() {
		return 0;
	}

	public DiscretizationProps discretizationProps() {
		return new DiscretizationProps(mMin,mMax);
	}

}
