/*
 * Step function of one input: a lower level below a boundary and an upper level at or above it.
 * learn fits the three values by a simplex regression that calls this object back as its
 * regression function, then keeps the coefficients in mParam and the root-mean-square residual in
 * mStdDev for the error and complexity scores. f(double[]) relies on mFunction, which only learn
 * assigns.
 */
package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.util.OneObjectList;
import be.ac.garvevex.ir.util.StatUtils;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.DataUtils;
import edu.cmu.tetrad.data.Variable;

import flanagan.analysis.MaximumIterationsReachedException;
import flanagan.analysis.Regression;
import flanagan.math.Fmath;

import java.util.List;

//////////////////////////////////////////////////////////////////////////////////////////////////////
// Class JumpFunction
// A function discontinues in one point
//////////////////////////////////////////////////////////////////////////////////////////////////////
public class JumpFunction implements UniVarLearnableFunction{

    ///////////////////////////////////////////////////////////////////////
    // Private members
    ///////////////////////////////////////////////////////////////////////

    Variable mDepVar;
    Variable mIndepVar;
    /**
     * Layout: [0] value below the boundary, [1] boundary, [2] value at or above it.
     */
    double[] mParam = new double[3];
    LearnableFunction mFunction;
    double mStdDev;
    /**
     * Set by learn(DataSet) to RANGE_PRECISION over the range of the mIndepVar column; it stays 1
     * when that column is constant or when only learn(double[][], double[]) is used.
     */
    double yScale=1;

    ///////////////////////////////////////////////////////////////////////
    // Constructor
    // - dependant variable
    ///////////////////////////////////////////////////////////////////////

    public JumpFunction (Variable indepVar, Variable depVar){
	mDepVar = depVar;
	mIndepVar = indepVar;
    }

    public int nbrVariables(){
	return 2;
    }

    public int nbrOperationBits(){
	return CONDITION_BITS;
    }

    public List getDepVars(){
	return new OneObjectList(mDepVar);
    }    

    public Variable getIndepVar(){
	return mIndepVar;
    }
    
    ///////////////////////////////////////////////////////////////////////
    // Implementation of interface methods
    ///////////////////////////////////////////////////////////////////////

    public int nbrParameters(){
	return 3;
    }
	
    //xBoundry, yVal if smaller, yVal is larger
    public double f(double[] x){
	return function(mParam,x);
    }

    //faster when only 1 array
    public double f(double x){
	return (x < mParam[1])? mParam[0]: mParam[2];
    }

    public double function(double[] param, double[] x){
	return (mFunction.f(x) < param[1])? param[0]:param[2];
    }

    public double stdDev(){
	return mStdDev;
    }
    
    public double error(int dataSize){
	// Bits per point are log2 of the scaled deviation plus one, times the point count: stdDev 0.5
	// with yScale 2 gives log2(2) = 1 bit, so 100 points cost 100 bits.
	return Math.log(mStdDev*yScale+1)/Math.log(2)*dataSize;
    }
    
    public double complexity(int dataSize){
	return StatUtils.complexityOfParameters(nbrParameters(), dataSize) + nbrOperationBits();
    }

    public double kolmogorovComplexity(int dataSize){
	return error(dataSize) + complexity(dataSize);
    }

    public double learn(DataSet dataset){
	// The mIndepVar column supplies the fitted targets y, and the mDepVar column supplies the
	// inputs x.
	ColumnExt yCol = (ColumnExt) dataset.getColumn(mIndepVar);
	if(yCol.max()!=yCol.min()){
	    yScale=Curve.RANGE_PRECISION/(yCol.max()-yCol.min());
	}
	double[] y = DataUtils.toDoubleArray(yCol.getRawData(), yCol.size());
	mFunction = new ValueFunction(0);
	ColumnExt xcol = (ColumnExt) dataset.getColumn(mDepVar);
	double[] x = DataUtils.toDoubleArray(xcol.getRawData(), xcol.size());
	
	Regression regre = new Regression(x,y);
	double[] start = new double[3];
	// Start levels are averages of y over the lowest and highest tenth of the x range, and the
	// boundary starts at mid-range; for x in 0..10 that means the points with x < 1, those with x
	// > 9, and boundary 5 with step 1.
	start[0] = ySmallX(xcol, yCol);
	start[1] = (xcol.max()+xcol.min())/2;
	start[2] = yBigX(xcol, yCol);
	double[] step = new double[3];
	//a zero step is replaced by a small value
	step[0] = 0.01*Math.abs(start[2]-start[0]);
	// A zero step would give the simplex no extent along that parameter; this happens when both
	// start levels are equal or when x is constant.
	if(step[0]==0) step[0] = 0.000001;
	step[1] = 0.1*(xcol.max()-xcol.min());
	if(step[1]==0) step[1] = 0.000001;
	step[2] = step[0];
	try {
	    // Reaching the iteration limit is not treated as a failure: the exception is dropped and
	    // the coefficients are read as they stand.
	    regre.simplex(this,start, step);
	}catch(MaximumIterationsReachedException e){
	}
	mParam = regre.getCoeff();
	double sumOfSquares = regre.getSumOfSquares();
	mStdDev = Math.sqrt(sumOfSquares/y.length); 
	return sumOfSquares;
    }
    
    public double learn(double[][] x, double[] y){
	mFunction = new ValueFunction(0);
	Regression regre = new Regression(x,y);
	double[] start = new double[3];
	start[0] = 0;
	start[1] = 0;
	start[2] = 1;
	double[] step = new double[3];
	step[0] = 0.1;
	step[1] = 2;
	step[2] = 3;
	regre.simplex(this,start, step);
	mParam = regre.getCoeff();
	double sumOfSquares = regre.getSumOfSquares();
	mStdDev = Math.sqrt(sumOfSquares/y.length); 
	return sumOfSquares;
    }

    public String type(){
	return "JumpFunction";
    }
    
    public String toString(){
	return mIndepVar+" = " + mDepVar + " < "+ Fmath.truncate(mParam[1],3)+" ? "+ 
	    Fmath.truncate(mParam[0],3) +" : "+ Fmath.truncate(mParam[2],3) ;
    }

    public String fString(){
	return mIndepVar+"=f("+mDepVar+")";
    } 
	
    public static final double ySmallX(ColumnExt xcol, ColumnExt ycol){
	double xTr = xcol.min()+0.1*(xcol.max()-xcol.min());
	double avgY = 0;
	int nbrY = 0;
	for(int i=0; i<ycol.size();++i){
	    if(xcol.at(i) < xTr){
		++nbrY;
		avgY+=ycol.at(i);
	    }
	}
	avgY/= nbrY;
	return avgY;
    }

    public static final double yBigX(ColumnExt xcol, ColumnExt ycol){
	double xTr = xcol.max()-0.1*(xcol.max()-xcol.min());
	double avgY =0;
	int nbrY = 0;
	for(int i=0; i<ycol.size();++i){
	    if(xcol.at(i) > xTr){
		++nbrY;
		avgY+=ycol.at(i);
	    }
	}
	avgY/= nbrY;
	return avgY;
    }
}
