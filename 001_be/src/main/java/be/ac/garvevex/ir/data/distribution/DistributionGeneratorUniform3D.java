/*
 * Gives every grid cell weight 1, so after normalisation each cell of [min, max]² gets equal
 * probability.
 */
package be.ac.garvevex.ir.data.distribution;

import java.util.Arrays;

/**
 * Uniform distribution of (x, y) on [min, max]².
 */
public class DistributionGeneratorUniform3D extends AbstractDistributionGenerator {
	private static final long serialVersionUID = 1L;

	public DistributionGeneratorUniform3D() {
		generate();
	}

	@Override
	protected float[] weights(float[] x, float[] y) {
		float[] w = new float[x.length * y.length];
		Arrays.fill(w, 1f);
		return w;
	}

	@Override
	public String toString() {
		return "Uniform";
	}
}
