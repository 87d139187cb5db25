package be.ac.garvevex.ir.data.distribution;

import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.functions.GaussFunction1D;
import be.ac.garvevex.ir.data.functions.UniVariableFunction;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.FloatColumn;
import edu.cmu.tetrad.data.InterpolationUtil;

import java.util.List;

import javax.swing.JFrame;

/**
 * Distribution based on a analytical expression.
 * @see be.ac.garvevex.ir.data.functions.UniVariableFunction
 *
 */
public class Distribution1DwFunction implements UniVariateDistribution {
	
	/** left limit of independent variable x (inclusive) */
	float mMin;
	/** right limit of independent variable x (inclusive) */
	float mMax;
	/** function defined for x coordinate */
	UniVariableFunction mFun;
	/** accumulated probability array */
	float[] mAccProbabilityArray;
	/** number of data points */
	final int N = 100;
	/** step between values */
	float mStep; 
	/** normalization factor */
	float mNorm;
	
	/**
	 * Constructor
	 * @param min
	 * @param max
	 * @param fun
	 */
	public Distribution1DwFunction(float min, float max, UniVariableFunction fun) {
		mMin = min;
		mMax = max;
		mFun = fun;
		
		// The N samples start at min, so the last one is max - step and max itself is never
		// sampled.
		mStep = (max - min) / N;
		// mNorm is 1 during the first pass so that probability1D returns the raw function values.
		mNorm = 1F;
		
		int i;
		float sum = 0F;
		float v = min;
		for (i=0; i<N; i++) {
			sum += (float) probability1D(v);
			v += mStep;
		}
		
		// Makes the N sample values sum to 1, which is a discrete sum and not an integral. For
		// example, raw samples summing to 20 give a norm of 0.05. A zero sum gives an infinite
		// norm.
		mNorm = 1F / sum;
		
		mAccProbabilityArray = new float[N];
		v = min;
		sum = 0F;
		
		for (i=0; i<N; i++) {
			// These values are already normalized, so the last entry is about 1.
			sum += (float) probability1D(v);
			mAccProbabilityArray[i] = sum;
			v += mStep;
		}
		
	}
    
	/**
	 * Calculate probability for the given x value
	 * @param x
	 * @return probability
	 */
	public float probability1D(float x) {
		// Outside [min, max] the probability is 0 whatever the function gives.
		if (x >= mMin && x <= mMax) return (float) mFun.f(x) * mNorm;
		return 0F;
	}
	
	/**
	 * Accumulated probability till the given probability
	 * @param p accumulated probability to be reached
	 * @return x independent variable
	 * @see InterpolationUtil#accProbabilityIndex(float p, float[] mAccProbabilityArray)
	 */
	public float accumulatedProbability1D(float p) {
		int idx = InterpolationUtil.accProbabilityIndex(p, mAccProbabilityArray);		
		// Returns the grid point of the found index; there is no interpolation between samples.
		return mMin + idx * mStep;
	}
	
	/**
	 * coordinates X
	 */
	public ColumnExt coordinates1D() {
		float[] coord = new float[N];
		float v = mMin;
		// Positions come from repeated addition, whereas probability(int) computes min + step × i
		// directly.
		for (int i=0; i<N; i++) {
			coord[i] = v;
			v += mStep;
		}
		return new FloatColumn("X", "", coord);
	}
	
	/**
	 * probability P(X = x)
	 */
	public FloatColumn probability1D() {
		float[] p = new float[N];
		float v = mMin;
		float checksum = 0F;
		for (int i=0; i<N; i++) {
			p[i] = probability1D(v);
			checksum += p[i]; 
			v += mStep;
		}
		// The checksum is printed on every call.
		System.out.println("Checksum of Distribution1DwFunction gives " + checksum + " (should be ~1)");
		return new FloatColumn("P(X)", "", p);
	}

	/**
	 * minArray
	 * @return mMin 
	 */
	public float min() {
		return mMin;
	}
	
    /**
     * maxArray
     * @return mMax
     */
	public float max() {
		return mMax;
	}
	
	/**
	 * number of data elements
	 * @return N
	 */
	public int sampleSize() {
		return N;
	} 
	
	/**
	 * 
	 * let p = [p1, p2, ..., pn]
	 * only the first element is used
	 * @see Distribution1DwFunction#probability1D(float x)
	 * @param p
	 * @return function value at p[0]
	 */
	public float probability(float[] p) {
		// Only p[0] is read; any further entries are ignored.
		return probability1D(p[0]);
	}

	public FloatColumn probability() {
		return null;
	}
	
	public List pointCoordinates() {
		return null;
	}
	/**
	 * 
	 * @see Distribution1DwFunction#probability1D(float x)
	 * @param i sample index
	 * @return function value at min + i * step
	 */
	public float probability(int i) {
		return probability1D(mMin + mStep * i);
	}
	
	/**
	 * not yet calculated
	 */
	public float entropy() {
		return 0F;
	}
	
	/**
	 * not yet calculated
	 */
	public float maxEntropy() {
		return 0F;
	}

	/**
	 * not yet calculated
	 */
	public float differentialEntropy() {
		return 0F;
	}
	
	/**
	 * not yet calculated
	 */
	public float maxDifferentialEntropy() {
		return 0F;
	}
	
	
	public float[] minArray() {
		return new float[] {mMin};
	}

	public float min(int i) {
		return mMin;
	}

	public float[] maxArray() {
		return new float[] {mMax};
	}
	
	public float max(int i) {
		return mMax;
	}

	public int dimCount() {
		return 1;
	}
	
	public float[] accProbabilityPoint(float p) {
		float[] fArray = new float[1];
		fArray[0] = accumulatedProbability1D(p);
		return fArray;
	}
	
	public float step() {
		return mStep;
		
	}
	
	public DiscretizationProps discretizationProps() {
		// A new object is built on each call from min, step and N.
		return new DiscretizationProps(mMin, mStep, N);
	}
	
    /////////////////////////////////////////////////////////////////////////////
    ///								MAIN									  ///
    /////////////////////////////////////////////////////////////////////////////
    public static void main(String[] args) {
    	float x;
    	
    	UniVariableFunction gauss = 
    		new GaussFunction1D(50.0, 10.0);
    	
    	float min = 0F;
    	float max = 100F;
    	Distribution1DwFunction dist = 
    		new Distribution1DwFunction(min, max, gauss);

    	// 0.5 is exactly representable in float, so x reaches each half-step exactly and the loop
    	// stops before 52.
    	for (x=48F; x<52F; x+=.5) {
    		System.out.print("P(" + x + ")=" + (float) dist.probability1D(x) + ";");
    	}
    	System.out.println();
    	for (x=48F; x<52F; x+=.5) {
    		float p = (x - min) / (max - min);
    		System.out.print("accP(" + p + ")=" + (float) dist.accumulatedProbability1D(p) + ";");
    	}
    	System.out.println();
    	
    	ChartOptions chartopt = new ChartOptions("Gauss", "x", dist);
		chartopt.show().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    	
    }
}
