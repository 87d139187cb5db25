/*
 * Models y = lambda * e^(-lambda * x) as a one-parameter learnable function and fits lambda to
 * data. The y values come from the column of mIndepVar and the x values from mDepVar. Fitting runs
 * a flanagan simplex over function(param, x) and stores the fitted coefficient back in mParam. The
 * fit's standard deviation, scaled by yScale, drives error(), and complexity() adds the parameter
 * and operation bits.
 */
package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.util.Numeric;
import be.ac.garvevex.ir.util.OneObjectList;
import be.ac.garvevex.ir.util.StatUtils;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.DataUtils;
import edu.cmu.tetrad.data.Variable;

import flanagan.analysis.Regression;

import java.util.List;

/**
 *
 * y(x) = lambda * e ^ - (lambda * x)
 */
public class Exponential implements UniVarLearnableFunction {

    Variable mIndepVar;
    Variable mDepVar;
    // param[0] = lambda
    double[] mParam;
    double mStdDev;
    /**
     * Stays 1 unless learn(DataSet, ...) sees a column with a nonzero range, so a fit made through
     * learn(double[][], ...) keeps the last value set.
     */
    double yScale = 1;   // scale factor of the range of y, used in the error


    public Exponential() {
        // With no variables, lambda defaults to 0.5.
        this(null, null, 0.5);
    }
    
    public Exponential(double lambda) {
        this(null, null, lambda);
    }
    
    public Exponential(Variable indepVar, Variable depVar) {
        // With variables, lambda defaults to 1.
        this(indepVar, depVar, 1);
    }
    
    public Exponential(Variable indepVar, Variable depVar, double lambda) {
        mDepVar = depVar;
        mIndepVar = indepVar;
        mParam = new double[] {lambda};
    }
    
    public int nbrVariables() {
        return 1;
    }
    
    public Variable getIndepVar() {
        return mIndepVar;
    }    

    /** 8 bits for the operation, 16 more bits for a scaling factor lambda different from 1
     */
    public int nbrOperationBits() {
        int bits = 8;
        // The exact comparison with 1 means any fitted lambda, such as 0.5, costs 8 + 16 = 24
        // bits, while exactly 1 costs 8.
        if (mParam[0] != 1) {
            bits += 16;
        }
        return bits;
    }

    public List getDepVars() {
        return new OneObjectList<Variable>(mDepVar);
    }
    
    /**
     * f(x) = param[0] * exp( - x * param[0])
     */
    public double lambda() {
        return mParam[0];
    }
    public void setLambda(double lambda) {
        mParam[0] = lambda;
    }

    public int nbrParameters() {
        return mParam.length;
    }

    
    public double f(double x) {
        return function(mParam, x);
    }    
    
    public double f(double[] x) {
        return function(mParam, x[0]);
    }    

    public double function(double[] param, double[] x) {
        return function(param, x[0]);
    }    

    public double function(double[] param, double x) {
        return param[0] * Math.exp(-param[0] * x);
    }

    public double stdDev() {
        return mStdDev;
    }
    
    public double error(int dataSize) {
        // Bits per data point are log2(stdDev * yScale + 1), scaled by dataSize; for example,
        // stdDev * yScale = 1 gives log2(2) = 1, so the error equals dataSize.
        return (Math.log(mStdDev * yScale + 1) / Math.log(2)) * dataSize;
    }

    public double complexity(int dataSize) {
        return StatUtils.complexityOfParameters(nbrParameters(), dataSize) + nbrOperationBits();
    }

    public double kolmogorovComplexity(int dataSize) {
        return error(dataSize) + complexity(dataSize);
    }

    
    public double learn(DataSet dataset) {
        return learn(dataset, null);
    }

    public double learn(DataSet dataset, double[] weights) {
        // we rescale the y-axis so that its range corresponds with Curve.RANGE_PRECISION
    	ColumnExt yCol = (ColumnExt) dataset.getColumn(mIndepVar);
    	// A constant column would divide by zero, so yScale then keeps its previous value.
    	if (yCol.max() != yCol.min()) {
	        yScale = Curve.RANGE_PRECISION / (yCol.max() - yCol.min());
    	}
        double[] y = DataUtils.toDoubleArray(yCol);
        double[][] x = DataUtils.toDoubleMatrix(dataset, new OneObjectList<Variable>(mDepVar));
        return learn(x, y, weights);
    }
        
    public double learn(double[][] x, double[] y) {
        return learn(x, y, null);
    }
    
    public double learn(double[][] x, double[] y, double[] weights) {
        
        
        // The simplex starts from lambda 0.1 with step 0.05 whatever mParam held before, so the
        // constructor's lambda does not seed the fit.
        Regression regre = (weights == null) ? new Regression(x, y) : new Regression(x, y, weights);  
        double[] start = {0.1};     
        double[] step  = {0.05};    
        regre.simplex(this, start, step);
        // This overwrites the parameter array, so lambda() and f() use the fitted value from here
        // on.
        mParam = regre.getCoeff();
        double sumOfSquares = regre.getSumOfSquares();

        mStdDev = Math.sqrt(sumOfSquares / y.length);
        return sumOfSquares;
    }


    
    public String type() {
        return "exponential (lambda="+lambda()+")";
    }   
    
    
    public String fString() {
    	return mIndepVar + "=f("+mDepVar+")";
    }
    
    
    public String toString() {
        String str = (mIndepVar == null) ? "y" : mIndepVar.toString();
        str += " = ";        
        // The factor and the parentheses are printed only when lambda is not exactly 1; for
        // example, lambda 0.5 with variables Y and X prints "Y = 0.5 * e ^ - (0.5 * X)".
        if (lambda() != 1) {
            str += Numeric.tr(lambda(), 3)+" * ";            
        }
        str += "e ^ - ";
        if (lambda() != 1) {
            str += "("+Numeric.tr(lambda(), 3)+" * ";            
        }
        str += (mDepVar == null) ? "y" : mDepVar;
        if (lambda() != 1) {
            str += ")";            
        }
        return str;
        
    }
    
    public static void main (String[] args) {
        Exponential exp = new Exponential(0.1);
        ChartOptions opt = new ChartOptions(exp, 0.0, 100.0, 100);
        opt.show();
    }
}
