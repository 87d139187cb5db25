package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.util.StatUtils;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.DataUtils;
import edu.cmu.tetrad.data.Variable;

import flanagan.analysis.Regression;
import flanagan.math.Fmath;

import java.util.Iterator;
import java.util.List;

/**
 * A homogeneous multi-variable function
 */
public class Quotient implements LearnableFunction {
	List mFunctions;
	List mDepVars;
	Variable mIndepVar;
	double[] mParam;

	/** standard deviation of the residuals */
	double mStdDev;

	/**
	 * scaling factor for the y axis to be able to map the y values
	 * in the range [0,RANGE_PRECISION] (for an error measure)
	 */
	double yScale = 1;
	
	/** 
	 * creates a new homogeneous multi-variable function without
	 * constants
	 * @param indepVar	the independent variable
	 * @param depVars		the dependent variables
	 */
	public Quotient(Variable indepVar,List depVars) {
		this(indepVar,depVars,1);
	} // Quotient(Variable,List)
	
	public Quotient(Variable indepVar,List depVars,double factor) {
		this(indepVar,depVars,factor,null);
	} // Quotient(Variable,List,double)

	/**
	 * create a homogeneous multi-variable function with an external
	 * function (=power or sinus, for example) per variable
	 * @param indepVar	the independent variable
	 * @param depVars		the dependent variables
	 * @param functions	one learnable function (or null) per variable
	 */
	public Quotient(Variable indepVar,List depVars,double factor,List functions) {
		// mParam holds only the factor here. Any parameters of mFunctions follow it when
		// function() is evaluated.
		mDepVars = depVars;
		mIndepVar = indepVar;
		mParam = new double[1]; // {factor}
		mParam[0] = factor;
		mFunctions = functions;
		// Only the sizes are checked. Each entry of mFunctions is later cast to LearnableFunction.
		if ((mFunctions != null) && (mFunctions.size() != depVars.size()))
			throw new IllegalArgumentException("number of functions must match" +
							" number of variables");
	} // Quotient(Variable,List,double,List)

	/** get the number of variables */
	public int nbrVariables() {
		return mDepVars.size();
	} // nbrVariables(

	public Variable getIndepVar() {
		return mIndepVar;
	} // getIndepVar(

	/**
	 * get the number of bits required to represent this function and
	 * the way of combining the variables
	 */
	public int nbrOperationBits() {
		// Two variables with no functions and a factor of 1 give 0*8 + 1*8 = 8 bits. Each extra
		// variable adds 8 for its "/".
		int bits = 0;

		// number of bits to represent the external functions taken
		// over all variables specified for this object
		if (mFunctions != null) {
			for (Iterator it=mFunctions.iterator();it.hasNext();) {
				LearnableFunction f = (LearnableFunction)it.next();
				bits += f.nbrOperationBits();
			}
		}

		// constants for divisions of the variables by each other
		// and optionally with a factor ('non-homogeneous')
		bits += nbrParameters() * 8 		// constants+factor
						+ (mDepVars.size()-1)*8	// division sign "/"
						;
		return bits;
	} // nbrOperationBits(

	/** get the dependent variables that occur in this function */
	public List getDepVars() {
		return mDepVars;
	} // getDepVars(

	public void setFactor(double factor) {
		mParam[0] = factor;
	} // setFactor(double)

	/**
	 * get the number of parameters in this function
	 */
	public int nbrParameters() {
		// The factor counts as a parameter only when it differs from 1. Each external function
		// adds its own count.
		int param = (mParam[0] != 1) ? 1 : 0; 
		if (mFunctions != null) {
			for (Iterator it=mFunctions.iterator();it.hasNext();) {
				LearnableFunction f = (LearnableFunction)it.next();
				param += f.nbrParameters();
			}
			return param;
		}
		else
			return param;
	} // nbrParameters(

	/**
	 * calculate the value of this function
	 * @param x values of the variables filled in
	 */
	public double f(double[] x) {
		return function(mParam,x);
	} // f(double[])

	/**
	 * calculate the value of a function with specific parameters. Usefull
	 * for learning, e.g. by a Simplex algorithm
	 * @param param	an array of factor and constants
	 * @param x			array of variable values
	 */
	public double function(double[] param,double[] x) {
		// The first value multiplies the factor and every later value divides it, left to right.
		// For example, factor 2 and x={12,3,2} give 2*12/3/2 = 4.
		double quotient = (param.length>0) ? param[0] : 1;
		if (mFunctions != null) {
			// param is laid out as {factor, params of function 1, ...}, and function k receives
			// only x[k], so mFunctions must follow the order of mDepVars.
			int index = 0, pindex=0; // index in the x-array and param-array
			for (Iterator it=mFunctions.iterator();it.hasNext();) {
				LearnableFunction f = (LearnableFunction)it.next();
				int fparams = f.nbrParameters(); // number of params to take
				double[] fparam = new double[fparams];
				for (int i=0;i<fparams;i++) {
					fparam[i] = param[i+pindex+1];
				}
				pindex += fparams;
				// A zero divisor gives Infinity, or NaN for 0/0, following double arithmetic
				// rather than throwing.
				if (index == 0)
					quotient *= f.function(fparam,new double[]{x[index]});
				else // divide by the following function values
					quotient /= f.function(fparam,new double[]{x[index]});
				index++;
			}
			return quotient;
		}
		else {
			// The length comes from x. An empty x returns just the factor, and a single value
			// returns factor*x[0].
			for (int i=0;i<x.length;i++) {
				if (i == 0)
					quotient *= x[i];
				else // divide by the following variables
					quotient /= x[i];
			}
			return quotient;
		}
	} // function(double[],double[])

	public double stdDev() {
		return mStdDev;
	} // stdDev(

	/**
	 * Gives log2(mStdDev*yScale + 1) bits per point, which is 0 for a perfect fit.
	 */
	public double error(int dataSize) {
		// number of bits to encode the scaled residuals
		return Math.log(mStdDev*yScale+1)/Math.log(2) * dataSize;
	}

	public double complexity(int dataSize) {
		return StatUtils.complexityOfParameters(nbrParameters(),dataSize)
					+ nbrOperationBits();
	}

	public double kolmogorovComplexity(int dataSize) {
		return error(dataSize) + complexity(dataSize);
	}

	public double learn(DataSet dataset,double[] weights) {
		// The column of mIndepVar is the target y. The x rows follow mDepVars in order, and the
		// first row is the numerator.
		ColumnExt yCol = (ColumnExt) dataset.getColumn(mIndepVar);
		if (yCol.max() != yCol.min())
			yScale = Curve.RANGE_PRECISION / (yCol.max() - yCol.min());
		double[] y = DataUtils.toDoubleArray(yCol);
		double[][] x = DataUtils.toDoubleMatrix(dataset,mDepVars);
		return learn(x,y,weights);
	} // learn(DataSet,double[])

	public double learn(double[][] x,double[] y) {
		return learn(x,y,null);
	} // learn(double[][],double[])
	/**
	 * x holds one row per variable, and y holds one value per sample.
	 */
	public double learn(double[][] x,double[] y,double[] weights) {
		// perform the regression
		Regression regre = (weights == null ) ? new Regression(x,y)
																					: new Regression(x,y,weights);

		// the factor and the parameters of the external functions are estimated by the simplex
		int nbrParam = nbrParameters() + (mParam[0] != 1 ? 0 : 1);
		double[] start = new double[nbrParam];
		double[] step = new double[nbrParam];
		for (int i=0;i<nbrParam;i++) {
			start[i] = 1;
			step[i] = 10;
		}

		regre.simplex(this,start,step);
		// The fitted coefficients replace mParam, and with it the factor set in the constructor.
		mParam = regre.getCoeff();
		double sumOfSquares = regre.getSumOfSquares();
		// The sum of squares is divided by the number of points, not by the degrees of freedom.
		mStdDev = Math.sqrt(sumOfSquares / y.length);

		return sumOfSquares;
	} // learn(double[][],double[],double[]

	public String type() {
		return "Quotient";
	} 

	public String fString() {
		return mIndepVar + "=f" + mDepVars;
	} // fString(

	public String toString() {
		String str = mIndepVar + " = ";
		// A factor of 1 is left out. For example, factor 2 with a, b and c prints "y = 2.0 * a / b
		// / c", read left to right like function().
		if (mParam[0] != 1) str += Fmath.truncate(mParam[0],3) + " * ";
		if (mFunctions == null) {
			for (int i=0;i<mDepVars.size();i++) {
				str += mDepVars.get(i);
				str += (i<mDepVars.size()-1) ? " / " : "";
			}
			return str;
		}
		else {
			int i = 0;
			for (Iterator it=mFunctions.iterator();it.hasNext();i++) {
				LearnableFunction f = (LearnableFunction)it.next();
				str += f.toString();
				str += it.hasNext() ? " / " : "";
			}
			return str;
		}
	} // toString(

	/**
	 * factory panel method
	 */
	public static FunctionPanel factoryPanel(Variable indepVar,List otherVariables) {
		return new QuotientFunctionPanel(indepVar,otherVariables);
	} // factoryPanel(Variable,List)

} // class Quotient
