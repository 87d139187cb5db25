package be.ac.garvevex.ir.data.distribution;

import edu.cmu.tetrad.data.FloatColumn;

import java.util.List;

/**
 * A probability distribution over one or more dimensions, sampled on a grid.
 */
public interface MultiVariateDistribution {

	/** Probability (density) at the point with the given coordinates, one per dimension. */
	float probability(float[] coordinates);

	/** Probability of every grid point, in the order of pointCoordinates(). */
	FloatColumn probability();

	/** For each dimension a column with the coordinate of every grid point. */
	List pointCoordinates();

	float entropy();

	float maxEntropy();

	float differentialEntropy();

	float maxDifferentialEntropy();

	float[] minArray();

	float min(int dimension);

	float[] maxArray();

	float max(int dimension);

	/** Number of dimensions. */
	int dimCount();

	/** The point where the accumulated probability reaches accProbability. */
	float[] accProbabilityPoint(float accProbability);

	DiscretizationProps discretizationProps();
}
