package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.util.OneObjectList;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.ContinuousVariable;
import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.DataUtils;
import edu.cmu.tetrad.data.DoubleColumn;
import edu.cmu.tetrad.data.StatUtils;
import edu.cmu.tetrad.data.Variable;

import flanagan.analysis.Regression;
import flanagan.math.Fmath;

import java.awt.BasicStroke;
import java.util.List;
import java.util.Random;

/**
 * Polynomial
 *
 */
public class Polynomial implements LearnableFunction {
	/** the function applied to the dependent variables, or null */
	LearnableFunction mFunction;    
	/** the maximum degree of the polynomial */
	int mDegree;
	/** the minimum degree of the polynomial */
	int mMinDegree;
	/** the parameters */
	double mParam[];
	/** parameters indicating  wether a parameter is effectice or not */
	boolean mEffectiveParameter[];
	/** the variable x of the polynomial, used when there is no function */
	Variable mDepVar;
	 /** the polynomial is of form mIndepVar = sum (factors*x^i) */
	Variable mIndepVar;
	 /** Standard deviation */
	double mStdDev = -1;
	

	  /**
	   * main
	   *
	   * @param args String[]
	   */
	  public static void main(String[] args) {
	    final int NBR = 100;
	    final double REL_ERROR = 0.3;

	    ContinuousVariable x = new ContinuousVariable("x");
	    ContinuousVariable y = new ContinuousVariable("y");
	    UniVarLearnableFunction givenFunction = new SimplePolynomial(y, x, new double[]{1, 2, 3});
	    System.out.println("Function we want to learn: "+givenFunction);
	    double xs[] = new double[NBR];
	    double ys[] = new double[NBR];
	    Random r = new Random();
	    for (int i = 0; i < NBR; i++) {
	      xs[i] = (double)i;
	      double _x = xs[i] *(1.+REL_ERROR*r.nextDouble() - REL_ERROR/2.);
	      ys[i] = givenFunction.f(new double[]{_x});;
	    }
	    UniVarLearnableFunction learnedFunction = new SimplePolynomial(y,x,2);
	    
	    learnedFunction.learn(new double[][]{xs}, ys);
	    System.out.println("Function learned: "+learnedFunction);
	    ChartOptions opt = new ChartOptions("Regression test",
					new DoubleColumn(x, xs),
					new DoubleColumn(y, ys));
	    opt.addFunction(givenFunction, "given function");
	    opt.addFunction(learnedFunction, "learned function");
	    opt.mShowCorrelation = false;
	    opt.mMinMaxSliders = false;
	    opt.stroke = new BasicStroke(1);
	    opt.mPointSize = 1;
	    opt.show();
	 }

	/**
	 * The polynomial is: indepVar = sum (param[i] * function(x[i])^i)
	 * @param function LearnableFunction
	 */
	public Polynomial(Variable indepVar, LearnableFunction function,
					  double param[]) {
		this(indepVar, function, param, 0);
	}

	/**
	 * The polynomial is: indepVar = sum (param[i] * function(x[i])^(i+minDegree))
	 * @param param double[]
	 */
	public Polynomial(Variable indepVar, LearnableFunction function,
					  double param[], int minDegree) {
		// The parameter count fixes the degree as minDegree + length - 1. For example, three
		// parameters with minDegree 1 cover degrees 1 to 3.
		if (param.length < 1)
			throw new IllegalArgumentException("Polynomial degree " +
					param.length + "must be greater than zero");
		mFunction = function;
		mMinDegree = minDegree;
		mDegree = param.length + mMinDegree - 1;
		mParam = param;
		mIndepVar = indepVar;
		smallestDegree = mMinDegree;
		highestdegree = mDegree;
		// Array constructors mark the effective parameters right away. The degree-only
		// constructors leave mEffectiveParameter null until learn runs, so toString needs a fit
		// first.
		nbrEffectiveParameters();
		
	}

	/**
	 * The polynomial is: indepVar = sum (param[i] * function(x[i])^i)
	 * @param maxDegree int
	 */
	public Polynomial(Variable indepVar, LearnableFunction function,
					  int maxDegree) {
		this(indepVar, function, maxDegree, 0);
	}

	/**
	 * The polynomial is: indepVar = sum (param[i] *
	 * function(x[i])^(i+minDegree))
	 */
	public Polynomial(Variable indepVar, LearnableFunction function,
					  int maxDegree, int minDegree) {
		if (maxDegree < 1)
			throw new IllegalArgumentException("Polynomial degree " +
					maxDegree + "must be greater than zero");
		mFunction = function;
		mMinDegree = minDegree;
		mDegree = maxDegree;
		// Holds one coefficient per degree from minDegree to maxDegree, lowest first.
		mParam = new double[maxDegree - mMinDegree + 1];
		mIndepVar = indepVar;
		smallestDegree = mMinDegree;
		highestdegree = mDegree;

	}

	
	/**
     * The polynomial is: indepVar = sum (param[i] * depVar ^(i+minDegree))
     * @param indepVar Variable
     * @param depVar Variable
     * @param maxDegree int
     * @param minDegree int
     * @throws IllegalArgumentException if maxDegree < 1.
     */
    public Polynomial(Variable indepVar, Variable depVar, int maxDegree,
    		int minDegree) {

        if (maxDegree < 1)
            throw new IllegalArgumentException("Polynomial degree " + maxDegree  + "must be greater than zero");
        mIndepVar = indepVar;
        mDepVar = depVar;
        mMinDegree = minDegree;
        mDegree = maxDegree;
        mParam = new double[mDegree-mMinDegree + 1];
        smallestDegree = mMinDegree;
        highestdegree = mDegree;
    }

	
	
    /**
     * The polynomial is: indepVar = sum (param[i] * depVar ^i)
     * @param indepVar Variable
     * @param depVar Variable
     * @param maxDegree int
     * @throws IllegalArgumentException if maxDegree < 1.
     */
    public Polynomial(Variable indepVar, Variable depVar, int maxDegree) {

        this(indepVar, depVar, maxDegree, 0);
    }

    public Polynomial(Variable indepVar, Variable depVar, double[] param, int minDegree) {
        if (param.length < 1)
            throw new IllegalArgumentException("Polynomial degree " + param.length  + "must be greater than zero");
        mIndepVar = indepVar;
        mDepVar = depVar;
        mMinDegree = minDegree;
        mDegree = param.length + mMinDegree - 1;;
        mParam = param;
        smallestDegree = mMinDegree;
        highestdegree = mDegree;
      	nbrEffectiveParameters();

    }
	
	
	
	public int nbrVariables() {
		return 1;
	}

	/**
	 * getDepVar
	 *
	 * @return Variable
	 */
	public List getDepVars() {
		// With an inner function, its variables are the inputs. Otherwise the single depVar is the
		// input.
		if (mDepVar == null)
			return mFunction.getDepVars();
		else
			return new OneObjectList(mDepVar);
	}

	/**
	 * getIndepVar
	 *
	 * @return Variable
	 */
	public Variable getIndepVar() {
		return mIndepVar;
	}

	 
	/**
	 * Marks which parameters are effective and counts them.
	 *
	 * @return int
	 */
	public int nbrEffectiveParameters(){
		// A parameter counts as effective when its absolute value exceeds the array maximum
		// divided by 100000. For example, a maximum of 2.0 gives a threshold of 2e-5.
		double maxParameter = StatUtils.arrayMax(mParam); 
		int nbr = 0; 
		mEffectiveParameter = new boolean[mParam.length];
		for (int i = 0; i < mParam.length; i++){
			mEffectiveParameter[i] = Math.abs(mParam[i]) > maxParameter / 100000.0;
			if (Math.abs(mParam[i]) > maxParameter / 100000.0){
				nbr++;
			}
		}
		// nbrParameters also counts the inner function's parameters. When fewer entries are
		// effective, the degree range used by type() is recomputed.
		if(nbr < nbrParameters()){
			resize();
		}
		if(nbr == 0)
			System.err.println("Zero effective parameters...");
		return nbr;
	
	}

	int smallestDegree = -1;
	int highestdegree = 0;
	/**
	 * Sets smallestDegree and highestdegree to the degrees of the first and last effective
	 * polynomial coefficients in mParam. With no effective entry, both keep their earlier values.
	 */
	public void resize(){
		double maxParameter = StatUtils.arrayMax(mParam); 
		boolean first = true; 
		for (int i = 0; i < mDegree - mMinDegree + 1; i++){
			if (Math.abs(mParam[i]) > maxParameter / 100000.0){
				if(first){
					smallestDegree = i + mMinDegree;
					first = false; 
				}
				highestdegree = i + mMinDegree;
			}
		}
		 
	}
	
	public int nbrParameters() {
		if (mFunction == null)
			return mDegree + 1 - mMinDegree;
		else
			return mDegree + 1 - mMinDegree + mFunction.nbrParameters();

	}

	public double[] parameters(){
		return mParam;
	}


	/**
	 * getOperationBits
	 *
	 * @return int
	 */
	public int nbrOperationBits() {

		int bits = 0;
		// This call also rewrites mEffectiveParameter, which the loop below reads, so it must come
		// before the indexing.
		if (this.nbrEffectiveParameters() != 1) {      // x^2+3x+6
			if (mMinDegree > 0) {
				bits += 8; // x
				if (mMinDegree > 1)
					bits += 8; // ^
			}
			// Adds 20 bits per effective parameter beyond the first, plus i bits for each
			// effective term of degree i above the minimum. For example, degrees 0 to 2 with all
			// terms effective give 20*2 + 1 + 2 = 43.
			bits += 20 * (this.nbrEffectiveParameters()-1); ;   // parameters
		    for(int i = mMinDegree+1; i<=mDegree; i++)
		        if(mEffectiveParameter[i - mMinDegree])
		        	bits +=i;
		} else {
			bits += 8; // x
			if (mDegree > 1)
				bits += 8; // ^
		}
		if (mFunction != null)
			bits += mFunction.nbrOperationBits() * (mDegree - Math.max(mMinDegree, 1) + 1);
		return bits;
	}

	public double f(double x[]) {
		return function(mParam, x);
	}

   /**
    * Layout of param: the polynomial coefficients come first, lowest degree first, and the inner
    * function's parameters come last. For example, degrees 1 to 3 around a one-variable Linear use
    * {a1, a2, a3, b0, b1}, giving a1*g + a2*g^2 + a3*g^3 with g = b0 + b1*x.
    */
   public double function(double param[], double x[]) {
        double result=0.;
        double power = 1.;
	boolean inner = mFunction != null && param.length >= nbrParameters();
	double fparam[] = new double[inner ? mFunction.nbrParameters() : 1];
	for (int i=0; i<fparam.length; i++)
	    fparam[i] = param[param.length - fparam.length + i];
        double xVal = mFunction == null ? x[0] :
            (inner ? mFunction.function( fparam, x) : mFunction.f(x));
        // Starts power at xVal^mMinDegree so that param[0] multiplies the lowest degree.
        for (int i=0; i<mMinDegree; i++) power *= xVal;
    
        for (int i=0; i<mDegree-mMinDegree+1 ; i++) {
            result += power * param[i];
            power *= xVal;
        }
        
        return result;
    }

	public double stdDev() {
		return mStdDev;
	}

	public double error(int dataSize) {
		return Math.log(mStdDev * yScale + 1) / Math.log(2) * dataSize;
	}
	
	public double complexity(int dataSize) {
		double c = be.ac.garvevex.ir.util.StatUtils.complexityOfParameters(nbrEffectiveParameters(), dataSize);
		c += nbrOperationBits();
	
		if(c< 0.0){
			c = be.ac.garvevex.ir.util.StatUtils.complexityOfParameters(nbrEffectiveParameters(), dataSize);
			c += nbrOperationBits();
		}
		return c; 
	}

	public double kolmogorovComplexity(int dataSize) {
		double err = error(dataSize);
		double compl = complexity(dataSize);
		return err + compl;
	}
	
	double yScale = 1.0;
	public double learn(DataSet dataset, double weights[]) {
		ColumnExt yCol = (ColumnExt)dataset.getColumn(mIndepVar);
		// Same scaling rule as in Linear: a constant column keeps the previous yScale.
		if (yCol.max() != yCol.min())
			yScale = Curve.RANGE_PRECISION / (yCol.max() - yCol.min());
		double y[] = DataUtils.toDoubleArray(yCol);
		double x[][] = DataUtils.toDoubleMatrix(dataset,
					   mFunction == null
					   ? (List)new OneObjectList(mDepVar)
					   : mFunction.getDepVars());
		return learn(x, y, weights);
	}
	
	public double learn(double x[][], double y[]) {
		return learn(x, y, null);
	}

	public double learn(double x[][], double y[],
			double weights[]) {
		Regression regre = weights == null
				? new Regression(x, y)
				: new Regression(x, y, weights);
		// Every parameter, including the inner function's, starts at 1 with step 10. The length
		// must equal nbrParameters so that function() finds the inner parameters at the end.
		double start[] = new double[nbrParameters()];
		double step[] = new double[start.length];
		for (int i=0 ; i<start.length; i++) {
			start[i] = 1.;
			step[i] = 10.;
		}

		// Passes this object as the model, so the fit evaluates function() with trial parameter
		// arrays.
		regre.simplex(this, start, step);
		mParam = regre.getCoeff();
		double sumOfSquares = regre.getSumOfSquares();
		mStdDev = Math.sqrt(sumOfSquares / y.length);
		// Refreshes the effective flags and the degree range, so toString and type reflect the new
		// coefficients.
		nbrEffectiveParameters();
		return sumOfSquares;
	}


	/**
	 * curvePoints
	 *
	 * @param x ColumnExt
	 * @return ColumnExt, always null
	 */
	public ColumnExt curvePoints(ColumnExt x) {
		return null;
	}

	/**
	 * For example, range 0 to 2 gives "2-Polynomial", range 2 to 2 gives "2-Mononomial" and range
	 * 1 to 3 gives "1-3-Polynomial". A highest degree of 1 with a nonzero lowest gives "Linear".
	 */
	public String type() {
		if(smallestDegree == 0)
			return highestdegree + "-Polynomial";
		else if(highestdegree == 1)
			return "Linear";
		else
			if(smallestDegree == highestdegree)
				return highestdegree + "-Mononomial";
			else
		return smallestDegree+"-"+ highestdegree + "-Polynomial";
	}

	public String toString() {
		String str = "";
		boolean first = true;
		for (int i = mMinDegree; i <= mDegree; i++) {
			// Only effective terms are printed. The first is the signed coefficient, followed by
			// the variable unless its degree is 0. Later
			// terms print " + " or " - " followed by the absolute value and the variable.
			if(mEffectiveParameter[i - mMinDegree]){
			if(!first)
				if(mParam[i - mMinDegree] > 0.0)
					str = str +" + ";
				else
					str += " - ";
			if(first){
				str += Fmath.truncate(mParam[i - mMinDegree], 3) + (i == 0 ? "" :
				(mFunction == null ? "x" : " *(" + mFunction.toString() + ")"));
				first = false;
			}
			else{
				str += Math.abs(Fmath.truncate(mParam[i - mMinDegree], 3)) +
				(mFunction == null ? "x" : " *(" + mFunction.toString() + ")");
			}
			// Degrees 0 and 1 get no exponent suffix.
			if (i > 1)
				str += "^" + i;
		
			}
		}
		return str;
	}
	
	public String fString() {
		return mIndepVar + "=f(" +
			(mDepVar == null ?
					mFunction.getDepVars() : mDepVar) + ")";
	}
}
