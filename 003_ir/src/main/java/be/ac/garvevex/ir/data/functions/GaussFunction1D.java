/*
 * Holds a fixed mean and standard deviation and evaluates them through StatUtils.gaussian; the
 * array form of f uses only the first element, which suits callers that pass one-variable rows.
 */
package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.util.StatUtils;

public class GaussFunction1D implements UniVariableFunction {
    
    ///////////////////////////////////////////////////////////////////////
    // Private members
    //////////////////////////////////////////////////////////////////////

    double mMean;
    double mStd;

    ///////////////////////////////////////////////////////////////////////
    // Constructor
    //////////////////////////////////////////////////////////////////////

    public GaussFunction1D(double mean, double std){
	mMean = mean;
	mStd = std;
    }

    ///////////////////////////////////////////////////////////////////////
    // Methods which access basic information
    //////////////////////////////////////////////////////////////////////

    public double mean(){
	return mMean;
    }

    public double stddev(){
	return mStd;
    }
    
    ///////////////////////////////////////////////////////////////////////
    // Implementation of interface methods
    //////////////////////////////////////////////////////////////////////

    //slightly more efficient
    public double f(double x){ 
	// Arguments go to StatUtils.gaussian in the order value, mean, standard deviation; nothing is
	// fitted, and both fields stay as constructed.
	return StatUtils.gaussian(x,mMean,mStd);
    }
    
    public double f(double[] x){
	return f(x[0]);
    }
}
