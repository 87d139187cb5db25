package be.ac.garvevex.ir.data.distribution;

import be.ac.garvevex.ir.data.FloatIterator;
import be.ac.garvevex.ir.data.XYData;
import be.ac.garvevex.ir.data.XYRawData;
import be.ac.garvevex.ir.util.StatUtils;

import edu.cmu.tetrad.data.FloatColumn;
import edu.cmu.tetrad.data.InterpolationUtil;

import flanagan.math.Fmath;

import java.util.ArrayList;
import java.util.List;

/**
 * d-dimensional discretized probability distribution p(x1, ..., xd)
 */
public class DiscretizedDistribution implements MultiVariateDistribution {
	
	/** number of dimensions */
	protected int mNbrDimensions;
	
	/** number of probabilities */
	protected int mNbrProbabilities;
	
	/** probabilities `function` of the probability density function */
	protected float[] mProbabilityArray;
	
	/** Discretization properties of the distribution */
	protected DiscretizationProps mDiscr;
	
	/** Sum of probabilities (should be equal to 1.0) */ 
	public float mSum;
	
	/** discrete entropy H(X) */
	protected float discreteEntropy;
	
	/** differential entropy h(X) */
	protected float differentialEntropy;
		
	/**
	 * Running sum of probability × norm in index order, so the last entry is the total mass. It is
	 * allocated on first use and reused afterwards.
	 */
	protected float[] mAccProbabilityArray = null;
	
	/** normalization factor */
	protected float mNormalizationFactor;
	
	// ************************** Constructors **************************+
	
	/**
	 * Constructor from DiscretizationProps object with uniform distribution
	 */
	public DiscretizedDistribution(DiscretizationProps discrProps)
	{
		// Each of the n cells gets 1 / (n × norm), so the n cells times norm sum to 1. For a 5 × 5
		// grid, n = 25.
		this(Fmath.newArray(calculateNbrProbabilities(discrProps.mSampleSizeArray), 1F / (calculateNbrProbabilities(discrProps.mSampleSizeArray) * discrProps.mNorm)),
				discrProps);
	}
	
	/**
	 * Constructor with complete set of discretized probabilities
	 * @param probabilityarray full set of probabilities
	 * @param discrProps discretization properties
	 */
	public DiscretizedDistribution(float[] probabilityarray, DiscretizationProps discrProps) {
		mDiscr = discrProps;
		mNbrDimensions = mDiscr.mNbrDimensions;
		int i;
		int n = 1;
		// The expected length is the product of the sample sizes. Index arithmetic through
		// mBlockArray relies on this match.
		for(i = 0 ; i < mNbrDimensions ; i++) n *= mDiscr.mSampleSizeArray[i];
		if (n != probabilityarray.length) throw new IllegalArgumentException("Size of probabilityarray doesnot correspond with samplesizearray");
		
		// The caller's array is kept as given, so later writes to it change this distribution but
		// not the cached entropies or accumulated array.
		mProbabilityArray = probabilityarray;
		mNbrProbabilities = probabilityarray.length;
		
		// The constructor fills the cached entropies, mSum and the accumulated array once. Any
		// later change to mProbabilityArray needs these recomputed.
		calculateEntropies();
		calculateAccumulatedProb();
	}
	
	/**
	 * Leaves every field unset; a subclass using it must fill the arrays and caches itself.
	 */
	protected DiscretizedDistribution() {
		
	}

	public float sum() {
		return mSum;
	}
	/**
	 * @return normalization factor with respect to original distribution
	 */
	public float normalizationFactor() {
		return mNormalizationFactor;							 
	}
	
	/**
	 * Normalize if discrete summation is not 1.0
	 */
	protected void normalize() {
		// mSum is the mass, the sum of probability × norm. For example, raw values summing to 2.5
		// with norm 0.5 give mSum 1.25 and factor 0.8. An all-zero array gives an infinite factor
		// and non-finite entries.
		mSum = 0F;
		int i;		
		for (i=0; i<mNbrProbabilities; i++) {
			mSum += mProbabilityArray[i] * mDiscr.mNorm;
		}
		mNormalizationFactor = 1F / mSum;
		// Entropies and the accumulated array are not refreshed here; callers recompute them after
		// normalizing.
		for (i=0; i<mNbrProbabilities; i++)
			mProbabilityArray[i] *= mNormalizationFactor;
	}
	
	/**
	 * Calculate the accumulated probability function Pacc(x) : this will enable calculation of 
	 * accumulated probability point with InterpolationUtil.accProbabilityIndex method : the 
	 * returned index can be converted to a multi-dimensional point by the convertToCoordinates(int index)
	 * method.
	 */
	protected void calculateAccumulatedProb() {
		if (mAccProbabilityArray == null) mAccProbabilityArray = new float[mNbrProbabilities];
		int i;
		
		// The first entry is set outside the loop because it has no predecessor. An empty
		// distribution fails here with an index exception.
		mAccProbabilityArray[0] = mProbabilityArray[0] * mDiscr.mNorm;
		for (i=1; i<mNbrProbabilities; i++) {
			mAccProbabilityArray[i] = mProbabilityArray[i] * mDiscr.mNorm + mAccProbabilityArray[i-1];
		}
		// Only a warning is printed; the array is kept even when the mass is far from 1.
		if (mAccProbabilityArray[mNbrProbabilities-1] < 0.99 || mAccProbabilityArray[mNbrProbabilities-1] > 1.01)
			System.err.println("Sum of distribution should be ~1 : " + mAccProbabilityArray[mNbrProbabilities-1]);

	}
	
	///////////////////////////////////////////////////////////////////////////////++
	// PUBLIC 
	///////////////////////////////////////////////////////////////////////////////++
	
	/**
	 * @return discretization properties
	 */
	public DiscretizationProps discretizationProps() {
		return mDiscr;
	}
	
	/**
	 * Normalization factor that needs to be applied to each probability to 
	 * have a summation of 1.0
	 * @return normalization factor of the discretized distribution
	 */
	public float norm() {
		return mDiscr.mNorm;
	}
	
	/**
	 * Get probability p(x1, x2, ..., xd)
	 * @param coordinates float array of coordinates where d coordinates (equal to dimension) must be described
	 * @return discretized probability p(x1, x2, ..., xd)
	 */
	public float probability(float[] coordinates) {
		if (mNbrDimensions != coordinates.length) throw new IllegalArgumentException("Number of coordinates doesnot correspond to the dimensions of the probability distribution");
		int index = 0;
		int d;
		for (int j=0; j<coordinates.length; j++) 
		{
			// The cast truncates toward zero, so a value less than one step below the minimum
			// still lands in cell 0. This binning truncates, whereas valueToCoordinates rounds to
			// the nearest sample.
			d = (int) ((coordinates[j] - mDiscr.mMinArray[j]) / mDiscr.mStepArray[j]);
			if (d < 0) return 0F;
			if (d >= mDiscr.mSampleSizeArray[j]) return 0F;
			index += d * mDiscr.mBlockArray[j];
		}
		
		return mProbabilityArray[index];
	}
	
	/**
	 * Get probability p(x1, x2, ..., xd)
	 * @param indexArray int array of coordinates where d coordinates (equal to dimension) must be described
	 * Each index goes from 0 to samplesize-1.
	 * @return discretized probability p(x1, x2, ..., xd)
	 */
	public float probability(int[] indexArray) {
		int index = 0;
		// The indices are not checked; each must lie in [0, sampleSize - 1] and there must be one
		// per dimension.
		for (int j=0; j<indexArray.length; j++) index += indexArray[j] * mDiscr.mBlockArray[j];
		return mProbabilityArray[index];
	}
	
	/**
	 * 
	 * @return number of probabilities (equals the multiplication of each sample size)
	 */
	public int nbrProbabilities() {
		return mNbrProbabilities;
	}
	
	/**
	 * Discretized probability function p(x1, x2, ..., xd). The index i can be
	 * converted to coordinates by convertToCoordinates(i) method. Conversely the
	 * index can be determined from coordinates with convertToIndex(int[]) method.
	 * @param i index
	 * @return p(x1, x2, ..., xd)
	 */
	public float probability(int i) {
		// Stored values are densities; multiply by norm() to get the mass of the cell.
		return mProbabilityArray[i];
	}
	/**
	 * Array of probabilities. The index in this array can be converted to 
	 * x1, x2, ..., xd coordinates with convertToCoordinates(i) method.
	 * Conversely the index can be determined from coordinates with convertToIndex(int[]) method.
	 * @return probability array 
	 */
	public float[] probabilityArray() {
		// This is the internal array itself, so writes through it bypass the cached entropies and
		// accumulated sums.
		return mProbabilityArray;
	}
	
	/**
	 * 
	 * Get value of probability function at each coordinate point.
	 * @return column "P(X)"
	 */
	public FloatColumn probability() {
		return new FloatColumn("P(X)", "", mProbabilityArray);
	}
	
	/**
	 * 
	 * The method returns for all the points of the x and y sample a List of 
	 * FloatColumns. The order is as follows: for each X value all points along Y,
	 * then the same for the next X value. 
	 * @return List of FloatColumn objects where first column is X, second column is Y
	 */
	public List pointCoordinates() {
		if (dimCount() > 2) throw new RuntimeException("method not implemented yet");
		if (dimCount() == 1) throw new RuntimeException("Use method of univariate distribution");
		
		List mPoints = new ArrayList();		
		float[] xData = new float[sampleSize(0) * sampleSize(1)];
		float[] yData = new float[sampleSize(0) * sampleSize(1)];
		int i, j, k;
		k = 0;
		// X is the outer loop and Y the inner one, which matches the order documented above.
		for(i = 0 ; i < sampleSize(0) ; i++)
		{
			for (j = 0 ; j < sampleSize(1) ; j++)
			{
				xData[k] = coordinates(0, i);
				yData[k] = coordinates(1, j);
				k++;
			}
		}				
		mPoints.add(new FloatColumn("X", "", xData));
		mPoints.add(new FloatColumn("Y", "", yData));
		return mPoints;
	}
	
	
	
	/**
	 * The coordinate values of each dimension: row i holds the values of dimension i,
	 * padded up to the largest sample size.
	 */
	public float[][] coordinates()
	{
		float[][] mCoordinatesMatrix;
		int max = 0;
		int i, j;
		for(i = 0 ; i < mNbrDimensions ; i++) { if (mDiscr.mSampleSizeArray[i] > max) max = mDiscr.mSampleSizeArray[i]; }
		// Rows of dimensions with fewer samples than the largest keep 0 in their unused tail.
		mCoordinatesMatrix = new float[mNbrDimensions][max];		
		for(i = 0 ; i < mNbrDimensions ; i++)
			for(j = 0 ; j < mDiscr.mSampleSizeArray[i] ; j++)
				mCoordinatesMatrix[i][j] = coordinatesToValue(i,j);
		return mCoordinatesMatrix;
	}
	
	/**
	 * Returns the value at a given index of the sample size
	 * @param sample size index from 0 until sample size -1
	 * @return value at index sample 
	 */
	public float coordinates(int dim, int sample) {
		float f = (float) (mDiscr.mMinArray[dim] + sample * mDiscr.mStepArray[dim]);	
		return f;
	}
	
	/**
	 * 
	 * @param i dimension index, from 0 until dimension of distribution -1
	 * @return min value of the i-th dimension
	 */
	public float min(int i) {
		return mDiscr.mMinArray[i];
	}
	
	/**
	 * Minimum values of the coordinates
	 * @return min array
	 */
	public float[] minArray() {
		return mDiscr.mMinArray;
	}
	
	/**
	 * 
	 * @param i dimension index, from 0 until dimension of distribution -1
	 * @return max value of the i-th dimension
	 */
	public float max(int i) {
		return mDiscr.mMaxArray[i];		
	}
	/**
	 * Maximum values of the coordinates
	 * @return max array
	 */
	public float[] maxArray() {
		return mDiscr.mMaxArray;
	}
	
	/**
	 * @return H(X) discrete entropy function
	 */
	public float entropy() {
		return discreteEntropy;
	}

	/**
	 * @return h(X) differential entropy function
	 */
	public float differentialEntropy() {
		// Both entropy sums hold the same value; only this log2(norm) term separates them. For
		// example, norm 0.25 subtracts 2.
		return differentialEntropy + (float) (Math.log(mDiscr.mNorm) / Math.log(2.0));
	}
	
	/**
	 * Set discreteEntropy H, differentialEntropy h and the sum of the probabilities
	 */
	protected void calculateEntropies() {
		int i;
		discreteEntropy = 0F;
		differentialEntropy = 0F;
		mSum = 0F;
		for (i=0; i<mNbrProbabilities; i++) {
			discreteEntropy += StatUtils.pLogp(mProbabilityArray[i] * mDiscr.mNorm);
			differentialEntropy += StatUtils.pLogp(mProbabilityArray[i] * mDiscr.mNorm);	
			// mSum is the mass as stored, before any normalization.
			mSum += mProbabilityArray[i] * mDiscr.mNorm;
		}
		
	}
	

	/**
	 *  H_max = log(# blocks)/log(2)
	 * Can be used to create a probability distribution of uncertainty as a comparison.
	 * @return maximum discrete entropy
	 */
	public float maxEntropy() {
		// The maximum is the log2 of the cell count; 25 cells give about 4.64.
		float f = (float) (Math.log(mNbrProbabilities) / Math.log(2.0));
		return f;
	}
	
	/**
	 * h_max = log(# blocks)/log(2)*norm
	 * @return maximum differential entropy 
	 */
	public float maxDifferentialEntropy() {
		float f = (float) ((Math.log(mNbrProbabilities) / Math.log(2.0) ) * mDiscr.mNorm);
		return f;
	}
	
	
	/**
	 * 
	 * Calculation of mutual information I(X; Y) where X and Y are the axes of two-dimensional distribution
	 * @return H(X) + H(Y) - H(X, Y)
	 * @throws UnsupportedOperationException if the distribution has a dimension that isn't 2
	 */
	public float mutualInformation() {
		if (mNbrDimensions != 2) throw new UnsupportedOperationException("mutualInformation() calculation from distribution is only available for 2-dimensional distributions (here " + mNbrDimensions + "D)");
		// Both marginals are rebuilt on every call, and each one throws
		// IllegalDistributionException if its mass is below 0.95.
		return marginalDistribution(0).entropy() + marginalDistribution(1).entropy() - entropy();
	}
	/**
	 * 
	 * Calculates entropy H(X) of fixed dimension (slice of multivariate distribution)
	 * @param dimension : X, Y, Z, ...
	 * @param value value at which the calculation is made
	 * @return H(dimension = value) value
	 */
	public float entropy(int dimension, float value) {
		FloatIterator it;
		float e, P, sum = 0F; 
		
		// The value is snapped to the nearest sample through valueToCoordinates. The first pass
		// sums the slice so that the second pass can renormalize it to 1.
		it = iteratorFixedValue(dimension, value);

		while(it.hasNext()) sum += it.next();
		
		it = iteratorFixedValue(dimension, value);
		e = 0F;
		// A slice summing to zero gives an infinite factor here.
		float norm = 1F / sum;
		while(it.hasNext()) {
			P = it.next() * norm;
			e += StatUtils.pLogp(P);
		}
		return e;
		
	}
	
	/**
	 * 
	 * @param dim dimension, from 0 until numbers of dims
	 * @return XYData of which the x-coordinates are the values at index dim of the distribution and
	 * the y-values are the entropies of the slices at that x-coordinate
	 * @throws IllegalArgumentException if dim is higher or equal to the number of dimensions
	 */
	public XYData entropyFunction(int dim) {
		if (dim >= mNbrDimensions) throw new IllegalArgumentException("Invalid dimension");
		float[] values = new float[mDiscr.mSampleSizeArray[dim]];
		float[] entropies = new float[mDiscr.mSampleSizeArray[dim]];
		for (int i=0; i<mDiscr.mSampleSizeArray[dim]; i++) {
			// Each sample's exact grid value is used, so the slice found is that sample and not a
			// neighbour.
			values[i] = coordinatesToValue(dim, i);
			entropies[i] = entropy(dim, values[i]);
		}
		return new XYRawData("X" + dim, "", values, "H(X" + dim + ")", "", entropies);
	}
	
	
	public float[] stepArray() {
		return mDiscr.mStepArray;
	}
	
	public float step(int i) {
		return mDiscr.mStepArray[i];
	}
			
	/**
	 * 
	 * @return array of number of samples for each dimension
	 */
	public int[] sampleSizeArray() {
		return mDiscr.mSampleSizeArray;
	}
	/**
	 * 
	 * Returns the number of data points in the i-th dimension
	 * @param i dimension : X = 0, Y = 1 and so on
	 */
	public int sampleSize(int i) {
		return mDiscr.mSampleSizeArray[i];
	}
	/**
	 * 
	 * @return number of dimensions
	 */
	public int dimCount() {
		return mNbrDimensions;
	}
	/**
	 * 
	 * @param dimension : dimension of distribution
	 * @param value : value that needs to be fixed
	 * @return iterator of the distribution with fixed-dimension
	 */
	public FloatIterator iteratorFixedValue(int dimension, float value) {
		return new IteratorFixedValue(dimension, value);
	}
	
	/**
	 * Iterates over all probabilities where the given dimension is fixed at the
	 * sample nearest to the given value; ends when the next value is NaN.
	 */
	class IteratorFixedValue implements FloatIterator 
	{
		/**
		 * Fixed dimension; it is never advanced.
		 */
		final int mDimension;
		int mCurrentIndex;
		int[] mCurrentCoordinates;
		float mLastValue;
		
		IteratorFixedValue(int dimension, float value)
		{
			int i;
			mDimension = dimension;
			mCurrentCoordinates = new int[mNbrDimensions];
			for(i = 0 ; i < mNbrDimensions ; i++)
			{
				if (i == dimension)
				{
					// All free dimensions start at 0, and the fixed one is set to the sample
					// nearest the value.
					mCurrentCoordinates[i] = valueToCoordinates(dimension, value);
				}
				else
				{
					mCurrentCoordinates[i] = 0;
				}
			}
			mCurrentIndex = convertToIndex(mCurrentCoordinates);
			// The value is read ahead so hasNext can test it. A NaN probability in the data
			// therefore also ends the iteration.
			mLastValue = mProbabilityArray[mCurrentIndex];
		}
		
		public boolean hasNext() 
		{
			return ! Float.isNaN(mLastValue);
		}
		public float next()
		{ 
			float f = mLastValue;
			gotoNext();
			return f;
		}
		void gotoNext()
		{
			int dim;
			// Odometer over the free dimensions, with the lowest dimension index advancing fastest
			// and wrapping to 0 before the next one carries.
			for(dim = 0 ; dim < mNbrDimensions ; dim++)
			{
				if (dim != mDimension)
				{
					mCurrentCoordinates[dim]++;
					if (mCurrentCoordinates[dim] == mDiscr.mSampleSizeArray[dim])
						mCurrentCoordinates[dim] = 0;
					else break;
				}
			}
			// dim reaches the dimension count only after every free dimension has wrapped; NaN
			// then marks the end. A 1-dimensional distribution has no free dimension, so it yields
			// exactly one value.
			if (dim < mNbrDimensions)
			{
				mCurrentIndex = convertToIndex(mCurrentCoordinates);
				mLastValue = mProbabilityArray[mCurrentIndex];
			}
			else
			{
				mLastValue = Float.NaN;
			}
		}
		public void remove()
		{
			throw new UnsupportedOperationException("IteratorFixedValue.remove()");
		}
	}
	
	/**
	 * 
	 * Extracts a slice from a (d>=2)-dimensional distribution function
	 * @param dim dimension of the distribution function to be removed
	 * @param x index of the coordinate array, use min() and max() to calculate the coordinates
	 * @return slice of d-1 dimension of the distribution 
	 */
	public DiscretizedDistribution slice(int dim, int x) {
		return calculateSlice(dim, x);
	}
	
	/**
	 * 
	 * Slice of the distribution where the d-dimension is fixed at f
	 * @param dim
	 * @param f
	 * @return DiscretizedDistribution (d-1 dims)
	 */
	public DiscretizedDistribution slice(int dim, float f) {
		int i = valueToCoordinates(dim, f);
		return calculateSlice(dim, i);
	}
	
	/**
	 * 
	 * @param dim dimension that is fixed
	 * @param index sample index along that dimension
	 * @return normalized (d-1)-dimensional slice of the distribution
	 */
	protected DiscretizedDistribution calculateSlice(int dim, int index) {
		if (dim > mNbrDimensions) throw new IllegalArgumentException("Dimension " + dim + " is higher than dimension of distribution");
		if (mNbrDimensions < 2) throw new IllegalArgumentException("Dimension " + dim + " of distribution is too small, must at least be a 2-dimensionale distribution");
		
		// The slice grid is the original with the fixed dimension's min, step and sample size
		// removed.
		DiscretizationProps discr = new DiscretizationProps(Fmath.removeElement(mDiscr.mMinArray, dim), Fmath.removeElement(mDiscr.mStepArray, dim), Fmath.removeElement(mDiscr.mSampleSizeArray, dim));
		DiscretizedDistribution dist = new DiscretizedDistribution(discr);
		
		int i, t = 0;
		t = 0;
		int indexArray[] = new int[mNbrDimensions];
		// Cells are copied in increasing index order. Dropping one coordinate keeps the remaining
		// ones in the same relative order, so t walks the slice's own index order.
		for (i=0; i<mNbrProbabilities; i++) {
			convertToCoordinates(i, indexArray);
			if (indexArray[dim] == index) {
				dist.mProbabilityArray[t] = mProbabilityArray[i];
				t++;
			}
		}
		// The constructor computed its caches from the uniform values, so they are rebuilt after
		// the copied cells are normalized.
		dist.normalize();
		dist.calculateEntropies();
		dist.calculateAccumulatedProb();
		return dist;
	}
	
	/**
	 * 
	 * Sums the distribution over the given dimension
	 * @param dim dimension of the distribution function to be removed
	 * @return (d-1)-dimensional distribution; a UniVariateDiscreteDistribution if d is 2
	 */
	public DiscretizedDistribution collapsedDistribution(int dim) {
		if (dim > mNbrDimensions) throw new IllegalArgumentException("Dimension " + dim + " is higher than dimension of distribution");
		if (mNbrDimensions < 2) throw new IllegalArgumentException("Dimension " + dim + " of distribution is too small, must at least be a 2-dimensionale distribution");
		
		DiscretizationProps discr = new DiscretizationProps(Fmath.removeElement(mDiscr.mMinArray, dim), Fmath.removeElement(mDiscr.mStepArray, dim), Fmath.removeElement(mDiscr.mSampleSizeArray, dim));
		DiscretizedDistribution dist = new DiscretizedDistribution(discr);
				
		int idx[] = new int[mNbrDimensions];
		float p;
		// Each target cell sums this many source cells.
		int dimSampleSize = mDiscr.mSampleSizeArray[dim];
		
		for (int i=0; i<dist.nbrProbabilities(); i++) {
			dist.convertToCoordinates(i, idx);
			// make room for the collapsed dimension in the coordinate array
			for (int k=mNbrDimensions-1; k>dim; k--) idx[k] = idx[k-1];
			p = 0F;
			for (int j=0; j<dimSampleSize; j++) {
				idx[dim] = j;
				p += probability(convertToIndex(idx));
			}
			// The sum of stored values over dim, scaled by the removed step.
			dist.mProbabilityArray[i] = p * mDiscr.mStepArray[dim];
		}
		dist.calculateEntropies();
		dist.calculateAccumulatedProb();
		
		// A 2-dimensional source collapses to one dimension and is wrapped as a univariate
		// distribution.
		if (mNbrDimensions == 2) return new UniVariateDiscreteDistribution(dist);
		else return dist;
	}
	
	public float[] accProbabilityPoint(float accProbability) {
		// The index is found on the cumulative mass array and returned as the grid point of that
		// cell.
		int idx = InterpolationUtil.accProbabilityIndex(accProbability, mAccProbabilityArray);
		return indexToPoint(convertToCoordinates(idx));
	}
	
	/**
	 * Marginal distribution of the distribution
	 * @param dim dimension
	 * @return 1-dimensional marginal distribution along the given dimension
	 */
	public UniVariateDiscreteDistribution marginalDistribution(int dim) {
		if (dim > mNbrDimensions) throw new IllegalArgumentException("Dimension " + dim + " is higher than dimension of distribution");
		int i;
		float min = min(dim);
		float step = step(dim);
		float new_norm = step;
		int sampleSize = sampleSize(dim);
		float[] probabilityArray = new float[sampleSize];
		float value, sum = 0F, p;
		FloatIterator it1;
		
		for (i=0; i<sampleSize; i++) {
			value = min + i * step;
			it1 = iteratorFixedValue(dim, value);
			p = 0F;
			while (it1.hasNext()) {
				p += it1.next();
			}
			// p × norm is the mass of this slice. Dividing by step makes it a density on a
			// 1-dimensional grid whose norm is step. For example, p 2, norm 0.25 and step 0.5 give
			// mass 0.5 and stored value 1.0.
			probabilityArray[i] = p * mDiscr.mNorm / new_norm;
			sum += p * mDiscr.mNorm;
		}
		
		// Only too little mass is rejected; there is no upper bound check.
		if (sum < 0.95) throw new IllegalDistributionException("Sum marginal distribution = " + sum + "; norm original: " + mDiscr.mNorm + ", norm marginal " + step);
		
		return new UniVariateDiscreteDistribution(min, step, probabilityArray, sampleSize);
	}
	/**
	 * 
	 * @param indexArray
	 * @return index from coordinates (each coordinate of x1, x2, ... can go from 0 to sample size -1)
	 * @throws IllegalArgumentException if the sizeof(indexArray) doesn't correspond with the number of dimensions
	 */
	public int convertToIndex(int indexArray[]) {
		if (indexArray.length != mNbrDimensions) throw new IllegalArgumentException("Size of indexArray doesnot correspond with number of dimensions of distribution");
		int index = 0;
		int j;
		// Example with block array [4, 1]: coordinates (2, 3) give index 2 × 4 + 3 = 11.
		for (j=0; j<indexArray.length; j++) index += indexArray[j] * mDiscr.mBlockArray[j];
		return index;
	}
	
	/**
	 * 
	 * @param index int index of probability array [0, 1, 2, ..., x1, x2, ..., mNbrProbabilities-1]
	 * @return coordinate array (index from 0 to sample size -1)
	 */
	public int[] convertToCoordinates(int index) {
		int[] indexArray = new int[mNbrDimensions];
		convertToCoordinates(index, indexArray);
		return indexArray;
	}
	
	/**
	 * 
	 * @param index int index of probability array [0, 1, 2, ..., x1, x2, ..., mNbrProbabilities-1]
	 * @param indexArray receives the coordinates (index from 0 to sample size -1), for performance reasons
	 */
	public void convertToCoordinates(int index, int indexArray[]) {
		int j;
		for (j=0; j<mNbrDimensions; j++) {
			// Inverse of convertToIndex by repeated division from the first dimension on. Index 11
			// with blocks [4, 1] gives 2, then 3. indexArray must have at least one entry per
			// dimension.
			indexArray[j] = index / mDiscr.mBlockArray[j];
			index -= indexArray[j] * mDiscr.mBlockArray[j];
		}
	}
	/**
	 * 
	 * @param f : values of each coordinate of the sample
	 * @return sample indices of corresponding array element
	 * @throws IllegalArgumentException if the sizeof(f) doesn't correspond with the number of dimensions
	 */
	public int[] floatToIndex(float f[]) {
		if (f.length != mNbrDimensions) throw new IllegalArgumentException("Size of f array doesnot correspond with number of dimensions of distribution");
		int[] index = new int[f.length];
		int j;
		// Each value is snapped to its nearest sample index and clamped to the grid.
		for (j=0; j<f.length; j++) index[j] = valueToCoordinates(j, f[j]);
		return index;	
	}
	
	public float[] indexToPoint(int indexArray[]) {
		if (indexArray.length != mNbrDimensions) throw new IllegalArgumentException("Size of indexArray doesnot correspond with number of dimensions of distribution");
		float p[] = new float[mNbrDimensions];
		for (int d=0; d<mNbrDimensions; d++) {
			p[d] = coordinatesToValue(d, indexArray[d]);
		}
		return p;
	}
	
	public float coordinatesToValue(int dim, int sample) {
		return mDiscr.mMinArray[dim] + sample * mDiscr.mStepArray[dim];
	}
	
	public int valueToCoordinates(int dim, float value) {
		// Values outside [min, max] clamp to the first or last sample. A NaN value fails both
		// tests and is cast to 0.
		if (value <= mDiscr.mMinArray[dim]) return 0;
		if (value >= mDiscr.mMaxArray[dim]) return mDiscr.mSampleSizeArray[dim]-1;
		// Adding 0.49999 rounds to the nearest sample, with exact halves going down. With min 0
		// and step 1, 2.5 gives 2 and 2.6 gives 3.
		return (int) ((value - mDiscr.mMinArray[dim]) / mDiscr.mStepArray[dim] + 0.49999);
	}
	
	
	public static int calculateNbrProbabilities(int sampleSizeArray[]) {
		int nbrProbabilities = 1;
		for (int m=0; m<sampleSizeArray.length; m++) {
			// An empty array gives 1. The int product is not checked for overflow.
			nbrProbabilities *= sampleSizeArray[m];
		}
		return nbrProbabilities;
	}
	

		
	public static void main(String[] args) {
		// TEST is fixed at 2, so only that branch runs: a 5 × 5 grid with every cell at 0.04.
		int TEST = 2;
		DiscretizationProps discr;
				
		if (TEST == 2) {
			discr = new DiscretizationProps(2, 0F, 1F, 5); 
			float probabilityarray[] = {0.04F, 0.04F, 0.04F, 0.04F, 0.04F,
					0.04F, 0.04F, 0.04F, 0.04F, 0.04F,
					0.04F, 0.04F, 0.04F, 0.04F, 0.04F, 
					0.04F, 0.04F, 0.04F, 0.04F, 0.04F, 
					0.04F, 0.04F, 0.04F, 0.04F, 0.04F
					};
			DiscretizedDistribution dist = new DiscretizedDistribution(probabilityarray, discr);
			float p = 0.75F;
			float[] point = dist.accProbabilityPoint(p);
			System.out.println("Point where Pacc = " + p + ": (" + point[0] + ", " + point[1] + ")");
		}
		
	}
	
}
