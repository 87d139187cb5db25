/*
 * Wraps a Gaussian with a fixed mean and standard deviation as a one-variable function; f
 * delegates to StatUtils.gaussian, and the array form reads only x[0].
 */
package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.data.UniVarFunction;
import be.ac.garvevex.ir.util.Numeric;
import be.ac.garvevex.ir.util.StatUtils;

/**
 * An UnivarFunction, implementing the 1 dimensional Gaussian function
 */

public class GaussFunction1D implements UniVarFunction 
{
    double mMean;
    double mStd;

    public GaussFunction1D(double mean, double std) {
        mMean = mean; mStd = std; 
    }
    
    public double mean() { return mMean; }
    
    public double stddev() { return mStd; }

    public double f(double x) {
        return (StatUtils.gaussian(x, mMean, mStd));
    }
    
    public double f(double[] x) { return f(x[0]); }
    
    /**
     * Both values are passed to Numeric.tr with 2.
     */
    public String toString() { return "Gauss("+Numeric.tr(mMean,2)+", "+Numeric.tr(mStd,2)+")"; }
}
