/*
 * Multiple linear function with parameter 0 as intercept plus one coefficient per dependent
 * variable, fitted by linear regression through the flanagan Regression class. learn(DataSet)
 * pulls the target and input columns out of the dataset and hands them to learn(double[][],
 * double[]), which stores the coefficients and the root-mean-square residual; f, toString and the
 * bit scores read those stored results, so learn must run first.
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

//////////////////////////////////////////////////////////////////////////////////////////////////////
// Class Linear
// fits a lineair function to a dataset
//////////////////////////////////////////////////////////////////////////////////////////////////////
public class Linear implements LearnableFunction{

    ///////////////////////////////////////////////////////////////////////
    // Private Members
    ///////////////////////////////////////////////////////////////////////

    List mDepVars;
    Variable mIndepVar;
    double mParam[];
    double mStdDev;
    double yScale=1;//needed for error

    ///////////////////////////////////////////////////////////////////////
    // Constructor
    // - indep variable, dependant variables
    ///////////////////////////////////////////////////////////////////////

    public Linear (Variable indepVar, List depVars){
	mDepVars = depVars;
	mIndepVar = indepVar;
    }

    public int nbrOperationBits(){
	// Each dependent variable costs one product and one sum: two variables give (4 + 8) * 2 = 24
	// bits.
	return (SUM_BITS+PRODUCT_BITS)*mDepVars.size();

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
	return mDepVars.size()+1;
    }
	
    public double f(double[] x){
	return function(mParam,x);
    }
    
    public double function(double[] param, double[] x){
	// Intercept first, then x[i] times param[i+1]: param {1, 2, 3} and x {4, 5} give 1 + 8 + 15 =
	// 24.
	double result = param[0];
	for(int i=0;i<x.length;++i){
	    result+=x[i]*param[i+1];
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
	    // yScale is left at 1 for a constant target column, which avoids a division by zero.
	    yScale=Curve.RANGE_PRECISION/(yCol.max()-yCol.min());
	}
	double[] y = DataUtils.toDoubleArray(yCol.getRawData(), yCol.size());
	// x is indexed by variable, then by row, in the order of mDepVars; that order fixes the order
	// of the fitted coefficients.
	double[][] x = new double[mDepVars.size()][];
	for(int i=0; i<mDepVars.size(); ++i){
	    Column xcol = dataset.getColumn((Variable) mDepVars.get(i));
	    x[i] = DataUtils.toDoubleArray(xcol.getRawData(), xcol.size());
	}
	return learn(x,y);
    }

    public double learn(double[][] x, double[] y){
	Regression regre = new Regression(x,y);
	regre.linear();
	mParam = regre.getCoeff();
	double sumOfSquares = regre.getSumOfSquares();
	// Square root of the mean squared residual over all points; learn returns the raw sum of
	// squares instead.
	mStdDev = Math.sqrt(sumOfSquares/y.length);
	return sumOfSquares;
    }

    public String type(){
	return "Lineair";
    }

    public String toString(){
	// Each coefficient is printed truncated to three decimals, followed by the name of its
	// variable.
	String str = mIndepVar + " = "+ Fmath.truncate(mParam[0],3);
	for(int i=0;i<mDepVars.size();++i){
	    str+=" + "+Fmath.truncate(mParam[i+1],3)+" "+mDepVars.get(i);
	}
	return str;
    }

    public String fString(){
	return mIndepVar+"=f"+mDepVars;
    }

    /**
     * With y equal to x, the least-squares fit is intercept 0 and slope 1.
     */
    public static void main(String args[]){  
	double x[] = {1,2,3,4,5,6};
	double y[] = {1,2,3,4,5,6};
	double xs[][] = {x};
	Linear lin = new Linear(new ContinuousVariable("x"),
				new OneObjectList(new ContinuousVariable("y")));
	lin.learn(xs,y);
	System.out.println(lin);
    }

}
