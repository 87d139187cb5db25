package be.ac.garvevex.ir.util;

/**
 * Statistics helpers on plain arrays.
 */
public class StatUtils {

	private static final double LN2 = Math.log(2);

	/** Logarithm in base 2. */
	public static double log2(double x) {
		return Math.log(x) / LN2;
	}

	/** The term -p*log2(p) of an entropy sum (in bits); 0 for p = 0. */
	public static float pLogp(float p) {
		if (p <= 0)
			return 0f;
		return (float) (-p * log2(p));
	}

	/**
	 * Bits needed to describe k parameters learnt from N data points: k/2 * log2(N) (minimum
	 * description length).
	 */
	public static double complexityOfParameters(int nbrParameters, int dataSize) {
		return nbrParameters / 2.0 * log2(dataSize);
	}

	/** Density of the normal distribution with the given mean and standard deviation in x. */
	public static double gaussian(double x, double mean, double std) {
		double z = (x - mean) / std;
		return Math.exp(-0.5 * z * z) / (std * Math.sqrt(2 * Math.PI));
	}

	public static double mean(double[] x) {
		double sum = 0;
		for (double v : x)
			sum += v;
		return sum / x.length;
	}

	public static double mean(int[] x) {
		double sum = 0;
		for (int v : x)
			sum += v;
		return sum / x.length;
	}

	/** Sum of the squared deviations from the mean. */
	public static double SSX(double[] x) {
		double mean = mean(x);
		double ss = 0;
		for (double v : x)
			ss += (v - mean) * (v - mean);
		return ss;
	}

	/** Sample standard deviation (divides by n-1). */
	public static double standardDeviation(float[] x) {
		double[] d = new double[x.length];
		for (int i = 0; i < x.length; i++)
			d[i] = x[i];
		return Math.sqrt(SSX(d) / (x.length - 1));
	}

	/** Pearson correlation coefficient of x and y. */
	public static double rXY(double[] x, double[] y) {
		double mx = mean(x), my = mean(y);
		double sxy = 0, sxx = 0, syy = 0;
		for (int i = 0; i < x.length; i++) {
			sxy += (x[i] - mx) * (y[i] - my);
			sxx += (x[i] - mx) * (x[i] - mx);
			syy += (y[i] - my) * (y[i] - my);
		}
		return sxy / Math.sqrt(sxx * syy);
	}
}
