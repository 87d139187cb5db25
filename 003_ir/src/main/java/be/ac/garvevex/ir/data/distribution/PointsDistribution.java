/*
 * Holds a distribution given as explicit points plus a parallel column of probabilities.
 * Subclasses fill the two protected fields, since the constructor sets nothing. Only probability()
 * and pointCoordinates() return that stored state; every other query returns a fixed 0, null or a
 * one-element array.
 */
package be.ac.garvevex.ir.data.distribution;

import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.FloatColumn;

import java.util.List;

public class PointsDistribution implements MultiVariateDistribution {
	
	/** coordinates of points in a multi dimensional space, one column per dimension */
	protected DataSet mPoints;
	/** list of probabilities belonging to above points */
	protected FloatColumn mProbabilities;

	/**
	 * Protected and empty, so only subclasses create instances, and they must assign mPoints and
	 * mProbabilities themselves.
	 */
	protected PointsDistribution() {
		
	}


	public float probability(float[] coordinates) {
		return 0;
	}

	public float probability(int[] indices) {
		return 0;
	}

	public float probability(int totIndex) {
		return 0;
	}

	/**
	 * Returns the stored column itself, not a copy.
	 */
	public FloatColumn probability() {
		return mProbabilities;
	}

	/**
	 * The DataSet is handed back directly as the List, one column per dimension.
	 */
	public List pointCoordinates() {
		return mPoints;
	}

	public float[][] coordinates() {
		return null;
	}

	public float coordinates(int totIndex, int dimension) {
		return 0;
	}

	public float entropy() {
		return 0;
	}

	public float maxEntropy() {
		return 0;
	}

	public float differentialEntropy() {
		return 0;
	}

	public float maxDifferentialEntropy() {
		return 0;
	}

	public float[] minArray() {
		return null;
	}

	public float min(int dimension) {
		return 0;
	}

	public float[] maxArray() {
		return null;
	}

	public float max(int dimension) {
		return 0;
	}

	public float[] stepArray() {
		return null;
	}

	public float step(int dimension) {
		return 0;
	}

	public int[] sampleSizeArray() {
		return null;
	}

	public int sampleSize(int dimension) {
		return 0;
	}

	public int dimCount() {
		return 0;
	}

	public float[] accProbabilityPoint(float accProbability) {
		return new float[1];
	}

	public DiscretizationProps discretizationProps() {
		return null;
	}
	
}
