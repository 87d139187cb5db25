/*
 * Fits y = c + b1*x1 + ... + bk*xk by the regression's linear least squares, with x indexed
 * [variable][sample] in mDepVars order. The DataSet form pulls the target column mIndepVar and
 * each input column, then delegates to the array form. That form stores the coefficients and the
 * residual standard deviation, which error and complexity turn into bits. mParam is null until
 * learn runs, so f, toString and the accessors need a prior learn.
 */
package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.util.OneObjectList;
import be.ac.garvevex.ir.util.StatUtils;

import edu.cmu.tetrad.data.Column;
import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.ContinuousVariable;
import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.DataUtils;
import edu.cmu.tetrad.data.Variable;

import flanagan.analysis.Regression;
import flanagan.math.Fmath;

import java.util.List;

public class Linear implements LearnableFunction
{
	List mDepVars;
	Variable mIndepVar;
	double[] mParam;
	double mStdDev;	
	double yScale = 1;
		
	public Linear(Variable indepVar, Variable depVar)
	{
		this(indepVar,new OneObjectList(depVar));
	}
	
	public Linear(Variable indepVar, List depVars) {
        mDepVars = depVars;
        mIndepVar = indepVar;
	}
	
	/** returns nbr complexity bits attached with this operation */
	public int nbrOperationBits() { return CONDITION_BITS * mDepVars.size(); }

	/** returns the number of dependent variables */
	public int nbrVariables() { return mDepVars.size(); }
    
	/** the dependent variables */
	public List getDepVars() { return mDepVars; }
	
    public Variable getIndepVar() { return mIndepVar; }
    
	/**
	 * One intercept plus one slope per input: two inputs give 3.
	 */
	public int nbrParameters() { return mDepVars.size() + 1; }

	public double f(double[] x) { return function(mParam,x); }
   
	/**
	 * param {1,2,3} with x {4,5} gives 1 + 4*2 + 5*3 = 24.
	 */
	public double function(double[] param, double[] x) {
		double result = param[0];
		for (int i = 0; i < x.length; i++)
			result += x[i] * param[i + 1];
		return result;
	}
	
    // @return the standard deviation of the residuals (for error estimate)
    public double stdDev() { return mStdDev; }
        
	// 2logaritm of precision (number of details of the approximation f(xi) for the
	// data xi: E(xi) = log2(model.stddev+1) for each data point, f(xi) = yi
	public double error(int dataSize) {
		// Bits per point are log2 of the range-scaled residual deviation plus 1, times the point
		// count.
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
	
	public double learn(DataSet dataset) {
		return learn(dataset, null);
	}

	public double learn(DataSet dataset, double[] weights) {
		ColumnExt yCol = (ColumnExt) dataset.getColumn(mIndepVar);
		// Fails early when the target column is absent from the dataset.
		if (yCol == null) 
			throw new IllegalArgumentException("Dataset doesnot contain variable"+mIndepVar);
		if (yCol.max() != yCol.min()) 
			yScale = Curve.RANGE_PRECISION / (yCol.max() - yCol.min());
		double[] y = DataUtils.toDoubleArray(yCol.getRawData(),yCol.size());
		// Rows follow mDepVars order, which fixes which coefficient belongs to which input.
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
		regre.linear();
		mParam = regre.getCoeff();
		double sumOfSquares = regre.getSumOfSquares();
		// The root mean square residual, dividing by the sample count.
		mStdDev = Math.sqrt(sumOfSquares / y.length);
		return sumOfSquares;
	}

	public double constant() {
		return mParam[0];
	}

	public double slope() {
		// The coefficient of the first input only.
		return mParam[1];
	}

	/**
	 * Index 0 is the intercept; inputs start at 1.
	 */
	public double parameter(int i) {
		return mParam[i];
	}

	/**
	 * i is the 0-based input index, so the value is multiplied by mParam[i + 1].
	 */
	public double weight(double v, int i) {
		return v * mParam[i + 1];
	}

	public String type() {
		return "Lineair";
	}

	public String toString() {
		String text = mIndepVar + " = " + Fmath.truncate(mParam[0],3);
		for (int i = 0; i < mDepVars.size(); i++)
			text += " + " + Fmath.truncate(mParam[i + 1],3) + " " + mDepVars.get(i);
		return text;
	}

	public String fString() { return mIndepVar + "=f" + mDepVars; }
	
	/**
	 * Identical x and y data, so an exact fit has constant 0 and slope 1.
	 */
	public static void main(String[] args) {
		double[] x = new double[] {1, 2, 3, 4, 5, 6};
		double[] y = new double[] {1, 2, 3, 4, 5, 6};
		double[][] xs = new double[][] {x};
		Linear lin = new Linear(new ContinuousVariable("x"),new OneObjectList(new ContinuousVariable("y")));
		lin.learn(xs, y);
		System.out.println(lin);
	}
}
