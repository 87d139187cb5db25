/*
 * Draws one chart of four growth curves over x from 0 to 50000 with y clipped to 0..40, thick
 * lines and no data points. The flag picks between two sets of four functions, and all options
 * must be set before show() is called.
 */
package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.data.Chart;
import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.UniVarFunction;

import java.awt.BasicStroke;

public class FunctionsCharts {
		
	public static void main(String[] args) {
		
		ChartOptions opt = new ChartOptions("4 functies");
		opt.mName = "4 functies";
		opt.mXMin = 0;
		opt.mXMax = 50000;
		opt.mShowCorrelation = false;
		opt.mDrawPoint = false;
		opt.stroke = new BasicStroke(4f);
		// A static field, so it sets the size for every Chart and must be set before show().
		Chart.PREFERRED_SIZE = 800;
		
		// A local constant, so only the first branch runs; flipping it draws the second set.
		boolean FOUR_DIFFERENT_ORDERS = true;
		if (FOUR_DIFFERENT_ORDERS) {
			opt.addFunction(new UniVarFunction() {
				public double f(double x) { 
					// The guard avoids log10 of zero or below (NaN or -Infinity) and pins f1 to 0
					// there; at x = 1000 f1 = 20 + 15*3 = 65, above the y range.
					return 20 + (x > 0 ? 15 * Math.log10(x) : -20); }
			}, "f1");
			SimplePolynomial lineair = new SimplePolynomial(new double[]{10,2});
			opt.addFunction(lineair, "f2");
			opt.addFunction(new UniVarFunction() {
				// At x = 10 this gives 5 + 10*1 = 15.
				public double f(double x) { return 5 + (x > 0 ? x * Math.log10(x) : 0); }
			}, "f3");
			SimplePolynomial quadratic = new SimplePolynomial(new double[]{0,0,0.1});
			opt.addFunction(quadratic, "f4");
		} else {
			opt.addFunction(new UniVarFunction() {
				public double f(double x) { return x > 1 ? x * Math.log10(x) : 0; }
			}, "f1");
			opt.addFunction(new UniVarFunction() {
				public double f(double x) { return x > 1 ? 10 * x * Math.log10(x) : 0; }
			}, "f2");
			opt.addFunction(new SimplePolynomial(new double[] {0, 0, 1d}), "f3");
			opt.addFunction(new SimplePolynomial(new double[] {0, 0, 10d}), "f4");			
		}
		
		opt.mYMax = 40;
		opt.mYMin = 0;
		
		opt.show();
	}

}
