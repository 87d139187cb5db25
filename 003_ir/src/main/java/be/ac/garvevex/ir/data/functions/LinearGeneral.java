/*
 * Weighted sum of other learnable functions, each evaluated on the same input row and multiplied
 * by its own weight. All weights and the parameters of every inner function sit in one array that
 * a simplex regression fits together, with this object as the regression function; function does
 * not use the inner functions' own stored parameters. learn must run before f or toString, since
 * mParam is assigned only there.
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

//////////////////////////////////////////////////////////////////////////////////////////////////////
// Class LinearGeneral
// fits a lineair function to a dataset
//////////////////////////////////////////////////////////////////////////////////////////////////////
public class LinearGeneral implements LearnableFunction{

    ///////////////////////////////////////////////////////////////////////
    // Private Members
    ///////////////////////////////////////////////////////////////////////

    List mFunctions;
    List mDepVars;
    Variable mIndepVar;
    double mParam[];
    double mStdDev;
    double yScale=1;//needed for error

    ///////////////////////////////////////////////////////////////////////
    // Constructor
    // - indep variable, dependant variables
    ///////////////////////////////////////////////////////////////////////

    public LinearGeneral (Variable indepVar, List depVars, List functions){
	mDepVars = depVars;
	mIndepVar = indepVar;
	mFunctions = functions;
    }

    public int nbrOperationBits(){
	//each function adds its own operation bits
	//each function is multiplied PRODUCT_BITS
	//all functions are summed
	int sum = 0;
	for(Iterator it = mFunctions.iterator(); it.hasNext();){
	    LearnableFunction f = (LearnableFunction) it.next();
	    sum+=f.nbrOperationBits();
	}
	int n = mFunctions.size();
	// Inner bits plus one product per function and one sum between each pair: two functions
	// costing 12 and 24 give 36 + 2*8 + 1*4 = 56.
	return sum+n*PRODUCT_BITS + (n-1)*SUM_BITS;
    }


    public int nbrVariables(){
	return mDepVars.size();
    }
    
    public List getDepVars(){
	return mDepVars;
    }

    public Variable getIndepVar(){
	return mIndepVar;
    }

    ///////////////////////////////////////////////////////////////////////
    // Implementation of interface methods
    ///////////////////////////////////////////////////////////////////////

    public int nbrParameters(){
	// One weight per function plus each function's own parameter count: functions with 3 and 2
	// parameters give 2 + 3 + 2 = 7.
	int pars = mFunctions.size();
	for(Iterator it = mFunctions.iterator(); it.hasNext();){
	    LearnableFunction f = (LearnableFunction) it.next();
	    pars+=f.nbrParameters();
	}
	return pars;
    }
	
    public double f(double[] x){
	return function(mParam,x);
    }
    
    public double function(double[] param, double[] x){
	double result = 0;
	int index=0;
	// param starts with the weights, followed by each function's parameters in list order; in the
	// 3- and 2-parameter example, the first function gets weight param[0] and parameters
	// param[2..4], the second gets weight param[1] and parameters param[5..6].
	int pindex=mFunctions.size();
	for(Iterator it = mFunctions.iterator(); it.hasNext();){
	    LearnableFunction f = (LearnableFunction) it.next();
	    int fparams = f.nbrParameters();
	    // A fresh slice is copied for every function on every call, so each inner function sees
	    // its parameters from index 0.
	    double[] fparam = new double[fparams];
	    for(int i=0;i<fparams;++i){
		fparam[i] = param[i+pindex];
	    }
	    pindex+=fparams;
	    result+=param[index]*f.function(fparam,x);
	    ++index;
	}
	return result;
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
	ColumnExt yCol = (ColumnExt) dataset.getColumn(mIndepVar);
	if(yCol==null) throw new IllegalArgumentException("Dataset doesnot contain variable" + 
							  mIndepVar);
	if(yCol.max()!=yCol.min()){
	    yScale=Curve.RANGE_PRECISION/(yCol.max()-yCol.min());
	}
	double[] y = DataUtils.toDoubleArray(yCol.getRawData(), yCol.size());
	double[][] x = new double[mDepVars.size()][];
	for(int i=0; i<mDepVars.size(); ++i){
	    Column xcol = dataset.getColumn((Variable) mDepVars.get(i));
	    x[i] = DataUtils.toDoubleArray(xcol.getRawData(), xcol.size());
	}
	return learn(x,y);
    }

    public double learn(double[][] x, double[] y){	
	Regression regre = new Regression(x,y);
	//nbr parameter
	double[] start = new double[nbrParameters()];
	double[] step = new double[start.length];
	for(int i=0; i<start.length; ++i){
	    start[i] = 1.0;
	    step[i] = 10;
	}
	//try to learn function
	regre.simplex(this,start, step);
	mParam = regre.getCoeff();
	double sumOfSquares = regre.getSumOfSquares();
	mStdDev = Math.sqrt(sumOfSquares/y.length);
	return sumOfSquares;
    }

    public String type(){
	return "Lineair "+ mFunctions.size() + " Sum";
    }

    public String toString(){
	String str = mIndepVar + " = ";
	for(int i=0;i<mFunctions.size();++i){
	    // A weight of exactly 1 is left out of the text; otherwise it is truncated to three
	    // decimals and followed by '*'.
	    str+=(mParam[i]==1)? "" : Fmath.truncate(mParam[i],3)+"*";
	    str+=(LearnableFunction) mFunctions.get(i);
	    if(i<mFunctions.size()-1) str+= " + ";
	}
	return str;
    }

    public String fString(){
	return mIndepVar+"=f"+mDepVars;
    }

}
