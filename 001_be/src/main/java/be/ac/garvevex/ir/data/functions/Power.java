package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.util.OneObjectList;
import be.ac.garvevex.ir.util.StatUtils;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.ContinuousVariable;
import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.DataUtils;
import edu.cmu.tetrad.data.DoubleColumn;
import edu.cmu.tetrad.data.Variable;

import flanagan.analysis.Regression;
import flanagan.math.Fmath;

import java.awt.BasicStroke;
import java.util.List;
import java.util.Random;

/**
 * A single-variable power function. The power of the variable is denoted
 * as a real constant n. The function takes the following form :
 * <pre>
 * f(x) = constant + factor * x^n
 * </pre>
 */
public class Power implements UniVarLearnableFunction {
	Variable mIndepVar,mDepVar;
	double n;

	/** test */
	public static void main(String[] argv) {
		// create two variables
		final ContinuousVariable x = new ContinuousVariable("x");
		final ContinuousVariable y = new ContinuousVariable("y");

		// create a function to be learned
		final UniVarLearnableFunction givenFunction = new Power(y,x,1.5,
						new double[] {1, 2});
		System.out.println("Function we want to learn: "+givenFunction);

		// generate some example data according to the given function
		final int NBR = 100;
		final double REL_ERROR = 0.30;
		final double[] xs = new double[100];
		final double[] ys = new double[100];
		Random r = new Random();
		for (int i=0;i<xs.length;i++) {
			xs[i] = i;
			double _x = xs[i];
			_x *= 1 + REL_ERROR * r.nextDouble() - REL_ERROR / 2;
			ys[i] = givenFunction.f(new double[]{_x});
		}

		// learn the data
		UniVarLearnableFunction learnedFunction = new Power(y,x,1.5);
		learnedFunction.learn(new double[][] {xs},ys);
		System.out.println("Function learned: "+learnedFunction
			+" (K="+(int)learnedFunction.kolmogorovComplexity(NBR)
			+" stddev = "+(int)learnedFunction.stdDev()+")");

		// also learn it with a power of 2
		UniVarLearnableFunction learnedFunction2 = new Power(y,x,2);
		learnedFunction2.learn(new double[][] {xs},ys);
		System.out.println("Function2 learned: "+learnedFunction2
			+" (K="+(int)learnedFunction2.kolmogorovComplexity(NBR)
			+" stddev = "+(int)learnedFunction2.stdDev()+")");

		// learn with a curve
		Curve curve = new Curve(ys,xs);
		Curve.onlyPolynomials = true;
		UniVarLearnableFunction bestPolynomial = 
			(UniVarLearnableFunction)curve.regression();
		System.out.println("Best fitting poynomial: "+bestPolynomial
			+" (K="+(int)bestPolynomial.kolmogorovComplexity(NBR)
			+" stddev = "+(int)bestPolynomial.stdDev()+")");

		// graph the results
		ChartOptions opt = new ChartOptions("data",
			new DoubleColumn(x,xs), new DoubleColumn(y,ys));
		opt.mName = "Regression test";
		opt.addFunction(givenFunction,"given function");
		opt.addFunction(learnedFunction, "learned function (K="
			+(int)learnedFunction.kolmogorovComplexity(NBR)+")");
		opt.addFunction(learnedFunction2, "learned function2 (K="
			+(int)learnedFunction2.kolmogorovComplexity(NBR)+")");
		opt.addFunction(bestPolynomial, "best polynomial (K="
			+(int)bestPolynomial.kolmogorovComplexity(NBR)+")");
		opt.mShowCorrelation = false;
		opt.mMinMaxSliders = false;
		opt.stroke = new BasicStroke(1);
		opt.mPointSize = 1;
		opt.show();
	} // main(String[]

	/** constant and factor */
	double[] mParam = new double[]{0,1};

	/** standard deviation of the residuals */
	double mStdDev;

	/**
	 * scaling factor for the y axis to be able to map the y values
	 * in the range [0,RANGE_PRECISION] (for an error measure)
	 */
	double yScale = 1;
	
	/** 
	 * creates a new power function with constant 0 and factor 1
	 * @param indepVar	the independent variable
	 * @param depVar		the dependent variable
	 * @param n				the power
	 */
	public Power(Variable indepVar,Variable depVar, double n) {
		mDepVar = depVar;
		mIndepVar = indepVar;
		this.n = n;
	} // Power(Variable,Variable,double)
	
	public Power(Variable indepVar,Variable depVar, double n, double[] param) {
		mDepVar = depVar;
		mIndepVar = indepVar;
		this.n = n;
		mParam = param;
	} // Power(Variable,Variable,double,double[])

	/** get the number of variables */
	public int nbrVariables() {
		return 1;
	} // nbrVariables(

	public Variable getIndepVar() {
		return mIndepVar;
	} // getIndepVar(

	/**
	 * get the number of bits required to represent this function and
	 * the way of combining the variables
	 */
	public int nbrOperationBits() {
		// Each non-default parameter adds bits, and the power adds 8 plus n. For example, param
		// {1,2} with n=1.5 gives 4+8+8 = 20, then 21.5, which += stores as 21 because it narrows
		// to int.
		int bits = 0;

		// addition of constants?
		if (mParam[0] != 0) bits += 4;

		// multiplication with a factor?
		if (mParam[1] != 1) bits += 8;

		// power
		bits += 8;
		bits += n;

		return bits;
	} // nbrOperationBits(

	/** get the dependent variables that occur in this function */
	public List getDepVars() {
		return new OneObjectList(mDepVar);
	} // getDepVars(

	public void setFactor(double factor) {
		mParam[1] = factor;
	} // setFactor(double)

	/**
	 * get the number of parameters in this function
	 */
	public int nbrParameters() {
		return mParam.length;
	} // nbrParameters(

	/**
	 * calculate the value of this function
	 * @param x value of the variable filled in
	 */
	public double f(double x) {
		return function(mParam,x);
	} // f(double)

	public double f(double[] x) {
		return function(mParam,x[0]);
	} // f(double[])

	/**
	 * calculate the value of a function with specific parameters. Usefull
	 * for learning, e.g. by a Simplex algorithm
	 */
	public double function(double[] param, double[] x) {
		return function(param,x[0]);
	} // function(double[],double[])
	public double function(double[] param, double x) {
		// Math.pow returns NaN for a negative x with a non-integer n, and Infinity for x = 0 with
		// a negative n. That value then reaches the fit and the residuals.
		return param[0] + param[1] * Math.pow(x,n);
	} // function(double[],double)

	public double stdDev() {
		return mStdDev;
	} // stdDev(

	/**
	 * Gives log2(mStdDev*yScale + 1) bits per point. The +1 makes a perfect fit cost 0 bits. For
	 * example, mStdDev*yScale = 3 gives 2 bits per point, so 200 bits for 100 points.
	 */
	public double error(int dataSize) {
		// number of bits to encode the scaled residuals
		return Math.log(mStdDev*yScale+1)/Math.log(2) * dataSize;
	}

	public double complexity(int dataSize) {
		return StatUtils.complexityOfParameters(nbrParameters(),dataSize)
					+ nbrOperationBits();
	}

	/**
	 * This is the sum of the residual cost and the model cost. A lower value means a better
	 * trade-off between fit and size.
	 */
	public double kolmogorovComplexity(int dataSize) {
		final double err = error(dataSize);
		final double compl = complexity(dataSize);
		return err + compl;
	}

	public double learn(DataSet dataset) {
		return learn(dataset, null);
	}

	/**
	 * The column of mIndepVar is the target y, and mDepVar supplies the single x row.
	 */
	public double learn(DataSet dataset,double[] weights) {
		ColumnExt yCol = (ColumnExt) dataset.getColumn(mIndepVar);
		// A constant column leaves yScale at its previous value (1 at first), which avoids
		// dividing by a zero range.
		if (yCol.max() != yCol.min())
			yScale = Curve.RANGE_PRECISION / (yCol.max() - yCol.min());
		double[] y = DataUtils.toDoubleArray(yCol);
		double[][] x = DataUtils.toDoubleMatrix(dataset,new OneObjectList(mDepVar));
		return learn(x,y,weights);
	} // learn(DataSet,double[])

	public double learn(double[][] x,double[] y) {
		return learn(x,y,null);
	} // learn(double[][],double[])
	/**
	 * x holds one row per variable, so x[0] is every sample of the single variable. x[0] and y
	 * must be non-empty and of equal length, or the scan below fails.
	 */
	public double learn(double[][] x,double[] y,double[] weights) {
		// perform the regression
		Regression regre = (weights == null ) ? new Regression(x,y)
																					: new Regression(x,y,weights);

		// estimate start & step parameters
		double[] xs = x[0];
		// The strict comparisons keep the first point when several share the same minimum or
		// maximum x.
		double x_max = xs[0], x_min = xs[0];
		double y_with_max = y[0], y_with_min = y[0];
		for (int i=1;i<xs.length;i++) {
			if (xs[i] > x_max) {
				x_max = xs[i];
				y_with_max = y[i];
			}
			if (xs[i] < x_min) {
				x_min = xs[i];
				y_with_min = y[i];
			}
		}
		// factor from the point with the largest x, constant from the
		// point with the smallest x
		double _factor = (x_max==0) ? 1 : y_with_max / Math.pow(x_max,n);
		// _factor falls back to 1 when x_max is 0, so it never divides by 0^n. For example, with
		// n=2 and points (0,1) and (4,17): factor = 17/16 = 1.0625, constant = 1 - 1.0625*0 = 1.
		double _constant = y_with_min - _factor * Math.pow(x_min,n);
		// The order {constant, factor} must match param[0] and param[1] in
		// function(double[],double). Each step is a tenth of its start value, but 0.0001 when that
		// value is near zero, so no step is zero.
		double[] start = new double[]{_constant,_factor};
		// try the steps somehow proportional to the start values
		double[] step = new double[] {
			(Math.abs(_constant) < 0.0001) ? 0.0001 : _constant/10,
			(Math.abs(_factor) < 0.0001) ? 0.0001 : _factor/10
		};

		regre.simplex(this,start,step);
		// The fitted coefficients replace mParam, so toString and f use the learned values from
		// here on.
		mParam = regre.getCoeff();
		double sumOfSquares = regre.getSumOfSquares();
		// The sum of squares is divided by the number of points, not by the degrees of freedom.
		// For example, 400 over 100 points gives 2.
		mStdDev = Math.sqrt(sumOfSquares / y.length);

		return sumOfSquares;
	} // learn(double[][],double[],double[]

	public String type() {
		// n is printed as a double, so 1.5 gives "1.5th power" and 3 gives "3.0th power".
		return n==2.0 ? "quadratic" : n+"th power";
	} 

	public String fString() {
		return mIndepVar + "=f(" + mDepVar + ")";
	} // fString(

	public String toString() {
		String str = mIndepVar + " = ";
		// A constant of 0 and a factor of 1 are left out. For example, {0,1} with n=2 prints "y =
		// x^2".
		if (mParam[0] != 0) str += Fmath.truncate(mParam[0],3) + " + ";
		if (mParam[1] != 1) str += Fmath.truncate(mParam[1],3) + " * ";
		str += mDepVar+"^"+n;
		return str;
	} // toString(

	public static FunctionPanel factoryPanel(Variable indepVar,List otherVariables) {
		return new PowerFunctionPanel(indepVar,otherVariables);
	} // factoryPanel(Variable,List
} // class Power
