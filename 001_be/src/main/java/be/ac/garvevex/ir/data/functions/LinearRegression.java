package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.data.XYData;
import be.ac.garvevex.ir.util.OneObjectList;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.ContinuousVariable;
import edu.cmu.tetrad.data.DataUtils;
import edu.cmu.tetrad.data.Variable;

import java.util.ArrayList;
import java.util.List;

public class LinearRegression 
{
	Linear lin;
	
	public LinearRegression(XYData xy) {
		this(xy.xData(),xy.yData());
	}
	
	public LinearRegression(ColumnExt x, ColumnExt y) {
		this(DataUtils.toDoubleArray(x),DataUtils.toDoubleArray(y));
	}
	 
	public LinearRegression(double[] x, double[] y) {
		this(new double[][]{x}, y);
	}
	
	/**
	 * A single predictor is named x, and several are named x0, x1, and so on. The fit runs here,
	 * so every accessor reflects the data given to the constructor.
	 */
	public LinearRegression(double[][] x, double[] y) {
		List<Variable> list;
		if (x.length != 1) {
			list = new ArrayList<Variable>();
			for (int i = 0; i < x.length; i++)
				list.add(new ContinuousVariable("x"+i));
		} else list = new OneObjectList<Variable>(new ContinuousVariable("x"));
		
		lin = new Linear(new ContinuousVariable("y"),list);
		lin.learn(x, y);
	}
	
	public Linear function() { return lin; }
	
	/**
	 * @return the interception (position of the function where it intercepts y-axis)
	 */
	public double interception() { return lin.mParam[0]; }

	/**
	 * @return the slope of the regression line
	 */
	public double slope() { return lin.mParam[1]; }
	
	/**
	 * @return the slope for independent variable number var (starting with 1)
	 */
	public double slope(int var) { return lin.mParam[var]; }
	
	/**
	 *@return the standard deviation of the function values around the regression line
	 */
	public double stdDev() { return lin.stdDev(); }

    /**
     * This wraps x as a single-variable input, matching the one-predictor case.
     */
    public double xToY(double x) { return lin.f(new double[]{x}); }
    
    public double xToY(double[] x) { return lin.f(x); }
    
	/** calculates x of the point on regression line with y-value y
	 * @param y
	 * @return the x-value
	 */
	public double yToX(double y) {
		// This inverts y = c + s·x using the first slope; a zero slope gives an infinite or NaN
		// result.
		return (y - lin.mParam[0]) / lin.mParam[1];
	}
	
    public String toString() { return lin.toString(); }
	
	public static void main(String[] args) {
		double[] y = new double[]{67,67,67,66,66,65,65,65,65,65,65,66,66,66,66,66,66,66,66,66};
		double[] x = new double[]{24,25,26,26,27,27,28,29,30,31,32,32,33,34,35,36,37,38,39,40};
		LinearRegression lin = new LinearRegression(x,y);
		System.out.println(lin);
		System.out.println("Slope        = " + lin.slope());
		System.out.println("Interception = " + lin.interception());
		System.out.println("std dev      = " + lin.stdDev());
	}
}
