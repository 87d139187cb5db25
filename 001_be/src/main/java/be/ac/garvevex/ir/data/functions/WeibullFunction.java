package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.distribution.Distribution1DwFunction;

/**
 * Weibull density with shape beta, location gamma and scale eta.
 */
public class WeibullFunction implements UniVariableFunction {
	protected double beta;
	protected double gamma;
	protected double eta;
	
	public WeibullFunction(double beta, double gamma, double eta) {
		this.beta = beta;
		this.gamma = gamma;
		this.eta = eta;
	}
	
	public double f(double[] x) {
		return f(x[0]);
	}
	public double f(double x) {
		// The density is 0 below gamma. With beta = 1, gamma = 0 and eta = 1 this is exp(-x), so
		// f(1) is about 0.368.
		if (x < gamma) return 0;
		return beta/eta*Math.pow((x-gamma)/eta, beta-1)*Math.exp(-Math.pow((x-gamma)/eta,beta));
	}
    public static void main(String[] args) {
	  // Plots shape 0.5 over [0, 200].
	  WeibullFunction f = new WeibullFunction(0.5, 1,1);
	  ChartOptions opt = new ChartOptions("Weibull", "t", new Distribution1DwFunction(
			(float)0, (float)200, f));
	  opt.show();
    }
}
