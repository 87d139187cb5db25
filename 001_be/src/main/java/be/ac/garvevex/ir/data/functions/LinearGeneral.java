/*
 * Models the target as a weighted sum w1*g1(x) + ... + wn*gn(x) of component LearnableFunctions
 * that each see the full input array. All parameters share one array: the n weights first, then
 * each component's own parameters in list order. learn fits the whole array at once with the
 * regression's simplex, and the complexity terms add component bit counts to those of the sum
 * itself.
 */
package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.util.StatUtils;

import edu.cmu.tetrad.data.Column;
import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.DataUtils;
import edu.cmu.tetrad.data.Variable;

import flanagan.analysis.Regression;
import flanagan.math.Fmath;

import java.util.Iterator;
import java.util.List;

public class LinearGeneral implements LearnableFunction
{
	List mDepVars;
    List mFunctions;
	Variable mIndepVar;
	double[] mParam;
	double mStdDev;
	double yScale = 1;
		
	public LinearGeneral(Variable indepVar, List depVars, List functions) {
        mDepVars = depVars;
        mIndepVar = indepVar;
        mFunctions = functions;
	}
	
	/** returns nbr complexity bits attached with this operation */
	public int nbrOperationBits() { 
		int sum = 0;
		Iterator it = mFunctions.iterator();
		while (it.hasNext()) sum += ((LearnableFunction)it.next()).nbrOperationBits();
		int n = mFunctions.size();
		// One product per component and n - 1 additions: three components with own bits 0, 8 and 4
		// give 3*8 + 2*4 + 12 = 44.
		return n * PRODUCT_BITS + (n - 1) * SUM_BITS + sum; 
	}

	/** returns the number of dependent variables */
	public int nbrVariables() { return mDepVars.size(); }
    
	/** the dependent variables */
	public List getDepVars() { return mDepVars; }
	
    public Variable getIndepVar() { return mIndepVar; }
    
	public int nbrParameters() { 
		// One weight per component plus each component's parameters: two components of 2
		// parameters each give 2 + 4 = 6.
		int pars = mFunctions.size();
		Iterator it = mFunctions.iterator();
		while (it.hasNext()) pars += ((LearnableFunction)it.next()).nbrParameters(); 
		return pars;
	}

	public double f(double[] x) { return function(mParam,x); }
   
	/**
	 * With components of 2 and 1 parameters, param is [w0, w1, a0, a1, b0]; the first gets {a0,
	 * a1} and the second {b0}.
	 */
	public double function(double[] param, double[] x) {
		double result = 0;
		int index = 0;
		int pindex = mFunctions.size();
		Iterator it = mFunctions.iterator();
		while (it.hasNext()) {
			LearnableFunction f = (LearnableFunction)it.next();
			int fparams = f.nbrParameters();
			// Copies this component's slice of param, since component functions expect their own
			// array starting at 0.
			double[] fparam = new double[fparams];
			for (int i = 0; i < fparams; i++)
				fparam[i] = param[i + pindex];
			pindex += fparams;
			// index picks the weight while pindex walks the parameter slices, so both must advance
			// once per component.
			result += param[index] * f.function(fparam, x);
			index++;
		}
		return result;
	}
	
    // @return the standard deviation of the residuals (for error estimate)
    public double stdDev() { return mStdDev; }
        
	// 2logaritm of precision (number of details of the approximation f(xi) for the
	// data xi: E(xi) = log2(model.stddev+1) for each data point, f(xi) = yi
	public double error(int dataSize) {
		return Math.log(mStdDev * yScale + 1) / Math.log(2) * dataSize;
	}
		
	// C complexity of function of k parameter to represent N data points
	public double complexity(int dataSize) {
		return StatUtils.complexityOfParameters(nbrParameters(), dataSize)
				+ nbrOperationBits();
	}
	
	// Kolmogorov complexity: Ceval = Ck + Ce = complexity + error
	public double kolmogorovComplexity(int dataSize) {
		return error(dataSize) + complexity(dataSize);
	}
	
	public double learn(DataSet dataset, double[] weights) {
		ColumnExt yCol = (ColumnExt) dataset.getColumn(mIndepVar);
		// Fails early when the target column is absent from the dataset.
		if (yCol == null) 
			throw new IllegalArgumentException("Dataset doesnot contain variable"+mIndepVar);
		if (yCol.max() != yCol.min()) 
			yScale = Curve.RANGE_PRECISION / (yCol.max() - yCol.min());
		double[] y = DataUtils.toDoubleArray(yCol.getRawData(),yCol.size());
		double[][] x = new double[mDepVars.size()][];
		for (int i = 0; i < mDepVars.size(); i++) {
			Column xcol = dataset.getColumn((Variable)mDepVars.get(i));
			x[i] = DataUtils.toDoubleArray(xcol.getRawData(),xcol.size());
		}
		return learn(x, y, weights);
	}
	
	public double learn(double[][] x, double[] y) {
		return learn(x, y, null);
	}

	public double learn(double[][] x, double[] y, double[] weights) {
		Regression regre = weights == null ? new Regression(x, y)
				: new Regression(x, y, weights);
		// do a simplex minimizing mean square error
		double[] start = new double[nbrParameters()];
		double[] step = new double[start.length];
		for (int i = 0; i < start.length; i++) { 
			start[i] = 1; step[i] = 10; 
		}	
		regre.simplex(this,start,step);
		mParam = regre.getCoeff();
		double sumOfSquares = regre.getSumOfSquares();
		// Divides by the sample count, not by count minus parameters.
		mStdDev = Math.sqrt(sumOfSquares / y.length);
		return sumOfSquares;
	}

	public String type() {
		return new StringBuilder("Lineair ").append(mFunctions.size()).append(" Sum").toString();
	}

	public String toString() {
		String text = mIndepVar + " = ";
		for (int i = 0; i < mFunctions.size(); i++) {
			// A weight of exactly 1 is shown without a factor, and each component prints through
			// its own toString.
			text += (mParam[i] == 1 ? "" : Fmath.truncate(mParam[i],3)+"*")
				+ mFunctions.get(i);
			if (i < mFunctions.size() - 1) 
				text += " + ";
		}
		return text;
	}

	public String fString() { return mIndepVar + "=f" + mDepVars; }
}
