/*
 * Convenience wrapper that builds a Linear function over generated variable names, fits it at
 * construction, and then answers intercept, slope and prediction queries from the fitted
 * coefficients. Every constructor ends in the two-dimensional one, so each object is fitted
 * exactly once.
 */
package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.data.XYData;
import be.ac.garvevex.ir.util.OneObjectList;

import edu.cmu.tetrad.data.ContinuousVariable;
import edu.cmu.tetrad.data.DataUtils;
import edu.cmu.tetrad.data.Variable;

import java.util.ArrayList;
import java.util.List;

//////////////////////////////////////////////////////////////////////////////////////////////////////
// Class LinearRegression
// fits a lineair regression to a x-y dataset
//////////////////////////////////////////////////////////////////////////////////////////////////////

public class LinearRegression{

    ///////////////////////////////////////////////////////////////////////
    // Private members
    ///////////////////////////////////////////////////////////////////////

    Linear lin;

    ///////////////////////////////////////////////////////////////////////
    // Constructors
    // - 2 arrays of data, a two dimensional array or an x-Ydata
    ///////////////////////////////////////////////////////////////////////

    public LinearRegression (XYData xy){
	// The XYData series are converted to arrays and fitted as a single input variable.
	this(DataUtils.toDoubleArray(xy.xData()),
	     DataUtils.toDoubleArray(xy.yData()));
    }

    public LinearRegression (double[] x, double[] y){
	this(new double[][]{x},y);
    }

    public LinearRegression (double[][] x, double[] y){
	List<Variable> list;
	// A single input row is named 'x'; several rows are named x0, x1 and so on, one per row, so
	// the Linear parameter count matches x.length + 1.
	if(x.length!=1){
	    list=new ArrayList<Variable>();
	    for(int i=0; i<x.length;++i){
		list.add(new ContinuousVariable("x"+i));
	    }
	}
	else{
	    list = new OneObjectList(new ContinuousVariable("x"));
	}
	lin = new Linear(new ContinuousVariable("y"),list);
	lin.learn(x,y);
    }
	
    ///////////////////////////////////////////////////////////////////////
    // Method which access basic info about the regression
    ///////////////////////////////////////////////////////////////////////
    
    //y = slope*x+interception
    public double interception(){
	return lin.mParam[0];
    }

    //slope of y=slope*x+interception
    public double slope(){
	return lin.mParam[1];
    }

    //slope for a certain variable
    // 0 => intercept
    //1 to x.length => x[var-1]
    public double slope(int var){
	return lin.mParam[var];
    }
    
    public double xToY(double x){
	// Wraps the scalar in a one-element row, which suits only a regression with one input
	// variable.
	return lin.f(new double[]{x});
    }

    public double xToY(double[] x){
	return lin.f(x);
    }

    //y = slope*x+interception
    public double yToX(double y){
	// Inverts the one-variable line: intercept 1 and slope 2 map y = 7 to x = 3; coefficients of
	// any further variables are ignored.
	return (y-lin.mParam[0])/lin.mParam[1];
    }
    
    public String toString(){
	return lin.toString();
    }

    public static void main(String args[]){  
	double x[] = {1.2,1.8,3.2,3.6,5,6.1};
	double y[] = {1,2,3,4,5,6};
	LinearRegression lin = new LinearRegression(x,y);
	System.out.println(lin);
	System.out.println("Slope        = " + lin.slope());
	System.out.println("Interception = " + lin.interception());
    }

}
