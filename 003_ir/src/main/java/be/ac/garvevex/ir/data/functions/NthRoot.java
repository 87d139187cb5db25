/*
 * Shifted, scaled n-th root fitted to one input variable, with n fixed at construction and 2 by
 * default. mParam holds an offset, a factor and a shift, fitted together by a simplex regression
 * that calls back into function; learn stores them with the root-mean-square residual, and the bit
 * scores and toString read whichever values mParam holds at the time.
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

//////////////////////////////////////////////////////////////////////////////////////////////////////
// Class : NthRoot
// fits a function to a dataset
//////////////////////////////////////////////////////////////////////////////////////////////////////
public class NthRoot implements UniVarLearnableFunction{

    ///////////////////////////////////////////////////////////////////////
    // Private members
    //////////////////////////////////////////////////////////////////////
    Variable mIndepVar;
    Variable mDepVar;
    int n;
    /**
     * Layout: [0] added offset, [1] factor on the root, [2] shift added to the input;
     * nbrParameters reports this array's length.
     */
    double[] mParam = new double[]{0, 1, 1};
    double mStdDev;
    double yScale=1;//needed for error


    ///////////////////////////////////////////////////////////////////////
    // Constructor
    // - dependant variable
    ///////////////////////////////////////////////////////////////////////

    public NthRoot (Variable indepVar, Variable depVar){
	this(indepVar,depVar,2);
    }

    public NthRoot (Variable indepVar, Variable depVar, int n){
	mDepVar = depVar;
	mIndepVar = indepVar;
	this.n = n;
    }

    public int nbrVariables(){
	return 1;
    }

    public Variable getIndepVar(){
	return mIndepVar;
    }

    public int nbrOperationBits(){
	// Each parameter that is not at its neutral value adds its cost, and the power is always
	// charged; the initial {0, 1, 1} gives SUM_BITS + POWER_BITS = 12.
	int bits = 0;
	//see function used for computation
	if(mParam[0]!=0) bits+=SUM_BITS;
	if(mParam[1]!=1) bits+=PRODUCT_BITS;
	if(mParam[2]!=0) bits+=SUM_BITS;
	bits+=POWER_BITS;
	return bits;
    }

    public List getDepVars(){
	return new OneObjectList(mDepVar);
    }    

    /**
     * Sets param[1], which function multiplies with the root.
     */
    public void setFactor(double factor){
	mParam[1] = factor;
    }
    
    ///////////////////////////////////////////////////////////////////////
    // Implementation of interface methods
    //////////////////////////////////////////////////////////////////////

    public int nbrParameters(){
	return mParam.length;
    }
	
    public double f(double x){
	return function(mParam,x);
    }
	

    public double f(double[] x){
	return function(mParam,x[0]);
    }

    public double function(double[] param, double[] x){
	return function(param, x[0]);
    }

    /**
     * The cast in 1/(double) n keeps the exponent fractional; integer division would give 0 for n
     * > 1.
     */
    public double function(double[] param, double x){
	// Below the root's domain, where shift plus input is negative, the shift itself is returned;
	// with n = 2 and {1, 2, 3}, x = 6 gives 1 + 2 * 3 = 7, while x = -5 gives 3.
	return 	 (param[2]+x<0)? param[2] : param[0]+param[1]*Math.pow(param[2]+ x,1/(double) n);
    }

    public double stdDev(){
	return mStdDev;
    }
    
    public double error(int dataSize){
	return Math.log(mStdDev*yScale+1)/Math.log(2)*dataSize;
    }
    
    public double complexity(int dataSize){
	return StatUtils.complexityOfParameters(nbrParameters(), dataSize)+nbrOperationBits();
    }

    public double kolmogorovComplexity(int dataSize){
	return error(dataSize)+complexity(dataSize);
    }

    public double learn(DataSet dataset){
	ColumnExt yCol = (ColumnExt)dataset.getColumn(mIndepVar);
	if(yCol.max()!=yCol.min()){
	    // The target column's range sets yScale; a constant column leaves it at 1.
	    yScale=Curve.RANGE_PRECISION/(yCol.max()-yCol.min());
	}
	double[] y = DataUtils.toDoubleArray(yCol);
	double[][] x = DataUtils.toDoubleMatrix(dataset,new OneObjectList(mDepVar));
	return learn(x,y);
    }

    public double learn(double[][] x, double[] y){	
	Regression regre = new Regression(x,y);
	// Fitting starts from offset 0, factor 1 and shift 0, not from the field's initial values,
	// with the largest step on the shift.
	double[] start = new double[]{0,1,0};
	double[] step = new double[]{1,0.5,10};
	regre.simplex(this,start, step);
	mParam = regre.getCoeff();
	double sumOfSquares = regre.getSumOfSquares();
	mStdDev = Math.sqrt(sumOfSquares/y.length); 
	return sumOfSquares;
    }

    public String type(){
	return (n==2)? "square root" : n +"th root";
    }
    
    public String fString(){
	return mIndepVar+"=f("+mDepVar+")";
    }   

    public String toString(){
	String str;
	str = mIndepVar + " = ";
	// Terms at their neutral value are omitted, so parameters {0, 1, 1} print only the shift and
	// the root.
	if(mParam[0]!=0) str+= Fmath.truncate(mParam[0],3) + " + ";
	if(mParam[1]!=1) str+= Fmath.truncate(mParam[1],3) + " * ";
	str+="(";
	if(mParam[2]!=0) str+= Fmath.truncate(mParam[2],3) + " + ";
	str+= mDepVar + ")^1/"+n;	
	return str;
    }


    ///////////////////////////////////////////////////////////////////////
    // Function panel
    ///////////////////////////////////////////////////////////////////////
	
    public static FunctionPanel factoryPanel(Variable indepVar, List otherVariables){
	return new NthRootFunctionPanel(indepVar, otherVariables);
    }    
}
