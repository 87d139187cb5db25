/*
 * Adds mean, standard deviation and correlation fields to the base generator and gives each grid
 * cell the unnormalised bivariate normal density, leaving normalisation to the base generate().
 */
package be.ac.garvevex.ir.data.distribution;

import javax.swing.JTextField;

/**
 * Two-dimensional Gaussian (normal) distribution of (x, y), with its means, standard deviations
 * and correlation, cut to [min, max]².
 */
public class DistributionGeneratorGauss3D extends AbstractDistributionGenerator {
	private static final long serialVersionUID = 1L;

	protected final JTextField mMeanX = new JTextField("5", 6), mMeanY = new JTextField("5", 6),
			mStddevX = new JTextField("2", 6), mStddevY = new JTextField("2", 6), mCorrelation = new JTextField("0", 6);

	public DistributionGeneratorGauss3D() {
		addParameter("mean x", mMeanX);
		addParameter("mean y", mMeanY);
		addParameter("stddev x", mStddevX);
		addParameter("stddev y", mStddevY);
		addParameter("correlation (-1..1)", mCorrelation);
		// Field initialisers have run by now, so weights() can read these fields.
		generate();
	}

	@Override
	protected float[] weights(float[] x, float[] y) {
		float mx = parse(mMeanX), my = parse(mMeanY), sx = parse(mStddevX), sy = parse(mStddevY), rho = parse(mCorrelation);
		// The negated tests also reject NaN; these exceptions reach generate(), which shows their
		// message.
		if (!(sx > 0 && sy > 0)) throw new IllegalArgumentException("stddevs must be positive");
		if (!(rho > -1 && rho < 1)) throw new IllegalArgumentException("correlation must lie between -1 and 1");
		float[] w = new float[x.length * y.length];
		for (int i = 0; i < x.length; i++)
			for (int j = 0; j < y.length; j++) {
				double dx = (x[i] - mx) / sx, dy = (y[j] - my) / sy;
				// The constant factor is left out because generate() divides by the sum. With rho
				// 0, the weight is 1 at the mean and exp(-0.5), about 0.61, one stddev away in x.
				w[i * y.length + j] = (float) Math.exp(-(dx * dx - 2 * rho * dx * dy + dy * dy) / (2 * (1 - rho * rho)));
			}
		return w;
	}

	@Override
	public String toString() {
		return "Gauss";
	}
}
