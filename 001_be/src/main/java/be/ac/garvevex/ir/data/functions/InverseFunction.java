/*
 * Models the column mIndepVar as constant + factor / x, with x taken from the single column
 * mDepVar. learn fits both parameters with the regression's simplex, starting from the data's
 * extremes, then keeps the residual standard deviation. error, complexity and kolmogorovComplexity
 * turn that fit into a bit count for comparing models.
 */
package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.util.OneObjectList;
import be.ac.garvevex.ir.util.StatUtils;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.DataUtils;
import edu.cmu.tetrad.data.Variable;

import flanagan.analysis.Regression;
import flanagan.math.Fmath;

import java.util.List;

public class InverseFunction implements UniVarLearnableFunction 
{
    Variable mDepVar;
    Variable mIndepVar;
    /**
     * mParam[0] is the constant and mParam[1] the factor; the defaults {0,1} give f(x) = 1/x.
     */
    double[] mParam = new double[] {0,1}; // formula = C + a / depVar
    double mStdDev;
    /**
     * Stays 1 if the target column has zero range, so error then uses the raw standard deviation.
     */
    double yScale = 1;
     
    public InverseFunction(Variable indepVar, Variable depVars) {
        this(indepVar,depVars,0,1);
    }
    
    /**
     * Function calculating the formula indepVar = constant + factor / depVar
     * @param indepVar
     * @param depVars
     */
    public InverseFunction(Variable indepVar, Variable depVars,
    		double constant, double factor) 
    {
        mDepVar = depVars;
        mIndepVar = indepVar;
        mParam = new double[] {constant, factor};
    }

    public int nbrVariables() { return 1; }
    
    public Variable getIndepVar() { return mIndepVar; }
    
    /**
     * Only non-default parameters cost bits: {0,1} costs 0, {3,1} costs 4, {3,2} costs 12.
     */
    public int nbrOperationBits() { 
    	int bits = 0;
    	if (mParam[0] != 0) bits += 4;
    	if (mParam[1] != 1) bits += 8;	
    	return bits; 
    }
    
    public List getDepVars() {
    	return new OneObjectList<Variable>(mDepVar); 
    }
        
    public void setFactor(double factor) {
        mParam[1] = factor;
    }
    
    public int nbrParameters() { return 2; }
    
    /**
     * x = 0 follows double division, giving an infinite or NaN result rather than an exception.
     */
    public double f(double x) { return (mParam[0] + mParam[1] / x); }
    
    public double f(double[] x) { return function(mParam,x); }
    
    public double function(double[] param, double[] x) { return param[0] + param[1] / x[0]; }
    
    public double stdDev() { return mStdDev; }

    public double error(int dataSize) { 
    	// log2(stdDev*yScale + 1) bits per point: stdDev 3, yScale 1 and 10 points give log2(4)*10
    	// = 20.
    	return Math.log(mStdDev * yScale + 1) / Math.log(2) * dataSize; 
    }

    public double complexity(int dataSize) {
		return StatUtils.complexityOfParameters(nbrParameters(),dataSize) + nbrOperationBits();
	}

	public double kolmogorovComplexity(int dataSize) { 
		return error(dataSize) + complexity(dataSize);
	}

    public double learn(DataSet dataset) {
        return learn(dataset, null);
    }

    public double learn(DataSet dataset, double[] weights) {
    	ColumnExt yCol = (ColumnExt) dataset.getColumn(mIndepVar);
    	// Rescales residuals to the target's range so errors of differently scaled columns
    	// compare.
    	if (yCol.max() != yCol.min())
    		yScale = Curve.RANGE_PRECISION / (yCol.max() - yCol.min());
        double[] y = DataUtils.toDoubleArray(yCol);
        double[][] x = DataUtils.toDoubleMatrix(dataset, new OneObjectList<Variable>(mDepVar));
        return learn(x, y, weights);
    }

    public double learn(double[][] x, double[] y) { return learn(x, y, null); }
    
    public double learn(double[][] x, double[] y, double[] weights) {
        Regression regre = weights == null ? new Regression(x, y) : new Regression(x, y, weights);
        // x is indexed [variable][sample], so xs holds every sample of the single input.
        double[] xs = x[0];
        // find min and max of y
        double min = y[0], max = y[0];
        int min_idx = 0, max_idx = 0;
        for (int i = 1; i<y.length; i++) {
        	// Strict comparisons keep the first index on ties.
        	if (y[i] < min) {
        		min_idx = i;
        		min = y[i];
        	}
        	if (y[i] > max) {
        		max_idx = i;
        		max = y[i];
        	}
        }
        // start values: extremes      
        double[] start = new double[]{y[min_idx], xs[max_idx] * (y[max_idx] - y[min_idx])};
        // start is the smallest y as constant and x at the max-y sample times the y spread as
        // factor: min 2, max 12 at x 0.5 gives {2, 5} and steps {-0.067, -0.05}. Steps are floored
        // so a zero start still moves: start {0,0} gives steps 1e-4 and 1e-5.
        double[] step = new double[]{-start[0]/30, -start[1]/100};
        if (Math.abs(step[0]) < 1e-4) step[0] = 1e-4;
        if (Math.abs(step[1]) < 1e-5) step[1] = 1e-5;
        // simplex calls back function(param, x) on this object for each trial parameter pair.
        regre.simplex(this,start,step);
        mParam = regre.getCoeff();
        double sumOfSquares = regre.getSumOfSquares();
        // Divides by the sample count, not by count minus parameters.
        mStdDev = Math.sqrt(sumOfSquares / y.length);
        return sumOfSquares;
    }

    public String type() { return "Inverse"; }
    
    public String fString() { return mIndepVar + "=f" + mDepVar; }
    
    public String toString() {
        String text = mIndepVar+" = ";
        if (mParam[0] != 0)
            text += Fmath.truncate(mParam[0],3)+" + ";
        // A zero constant is left out, and a factor of exactly 1 prints as "1".
        text += (mParam[1] != 1 ? ""+Fmath.truncate(mParam[1],3) : "1")
             + " / " + mDepVar;
        return text;
    }
    
    public static FunctionPanel factoryPanel(Variable indepVar, List otherVariables) {
        throw new UnsupportedOperationException("factoryPanel not implemented yet for InverseFunction");
    }
}
