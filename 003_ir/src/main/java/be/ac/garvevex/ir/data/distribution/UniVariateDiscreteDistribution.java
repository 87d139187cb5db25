/*
 * Stores a 1D discretized distribution as an array of probability values on an evenly spaced grid
 * starting at min. It fills the inherited fields and computes entropies at construction. The
 * univariate accessors read the dimension-0 entries of the inherited arrays. The cumulative lookup
 * rebuilds its running sums on every call.
 */
package be.ac.garvevex.ir.data.distribution;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.FloatColumn;

public class UniVariateDiscreteDistribution extends DiscretizedDistribution implements UniVariateDistribution {

	private static final long serialVersionUID = -4882495399303848160L;

	/**
	 * The probability array is kept by reference; entropies are computed once here, so later
	 * changes to the array do not update them.
	 */
	public UniVariateDiscreteDistribution(float min, float step, float[] probabilityArray, int sampleSize) {
		mNbrDimensions = 1;
		mNbrProbabilities = probabilityArray.length;
		mProbabilityArray = probabilityArray;
		mDiscr = new DiscretizationProps(min, step, sampleSize);
		calculateEntropies();
	}
	
	public UniVariateDiscreteDistribution(DiscretizedDistribution dist){
		// Reads the dimension-0 entries before the dimension check, because this(...) must be the
		// first statement; for a source with more dimensions it copies all of its probabilities,
		// then throws.
		this(dist.mDiscr.mMinArray[0], dist.mDiscr.mStepArray[0], dist.mProbabilityArray, dist.mDiscr.mSampleSizeArray[0]);
		if (dist.dimCount()>1) throw new IllegalArgumentException("Only 1-dimensional array can be used");
	}
	
	

	/* (non-Javadoc)
	 * @see be.ac.garvevex.ir.data.distribution.UniVariateDistribution#probability1D(float)
	 */
	public float probability1D(float coordinate) {
		float tf[] = new float[1];
		tf[0] = coordinate;
		return probability(tf);
	}

	/* (non-Javadoc)
	 * @see be.ac.garvevex.ir.data.distribution.UniVariateDistribution#accumulatedProbability1D(float)
	 */
	public float accumulatedProbability1D(float probability) {
		// Running sums of probability times step, so the values act as densities; for example
		// densities [0.5, 0.5] with step 1 give [0.5, 1.0].
		float[] accProbabilityArray = new float[mProbabilityArray.length];
		accProbabilityArray[0] = mProbabilityArray[0]*mDiscr.mStepArray[0];
		for	( int i = 1; i<mProbabilityArray.length; i++) {
			accProbabilityArray[i] = accProbabilityArray[i-1]+ mProbabilityArray[i]*mDiscr.mStepArray[0];
		}
		int index = 0;
		// Stops at the first sum that reaches the target, or at the last index; with sums [0.5,
		// 1.0] and target 0.7 the index is 1, so the result is min + step. Targets above the total
		// give the last grid point.
		while (index < accProbabilityArray.length - 1 && accProbabilityArray[index] < probability) {
			index++;
		}
		
		return (mDiscr.mMinArray[0] + mDiscr.mStepArray[0]*index);
	}

	/* (non-Javadoc)
	 * @see be.ac.garvevex.ir.data.distribution.UniVariateDistribution#coordinates1D()
	 */
	public ColumnExt coordinates1D() {
		float[] coordinate = new float[mDiscr.mSampleSizeArray[0]];
		// The column holds the first row of coordinates(), that is, the grid points of dimension
		// 0.
		coordinate = coordinates()[0];
		ColumnExt coordinates1D = new FloatColumn("coordinates", "", coordinate, coordinate.length);
		return coordinates1D;
	}

	/* (non-Javadoc)
	 * @see be.ac.garvevex.ir.data.distribution.UniVariateDistribution#probability1D()
	 */
	public FloatColumn probability1D() {
		return probability();
	}

	/* (non-Javadoc)
	 * @see be.ac.garvevex.ir.data.distribution.UniVariateDistribution#min()
	 */
	public float min() {
		return minArray()[0];
	}

	/* (non-Javadoc)
	 * @see be.ac.garvevex.ir.data.distribution.UniVariateDistribution#max()
	 */
	public float max() {
		return maxArray()[0];
	}

	/* (non-Javadoc)
	 * @see be.ac.garvevex.ir.data.distribution.UniVariateDistribution#step()
	 */
	public float step() {
		return stepArray()[0];
	}

	/* (non-Javadoc)
	 * @see be.ac.garvevex.ir.data.distribution.UniVariateDistribution#sampleSize()
	 */
	public int sampleSize() {
		return sampleSize(0);
	}
	
}
