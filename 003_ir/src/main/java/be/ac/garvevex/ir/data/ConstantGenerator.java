/*
 * Serves a single fixed value from every method, converted to the requested type, so callers
 * expecting varied numbers always get the same one.
 */
package be.ac.garvevex.ir.data;

/**
 * A 'random' generator that always returns the same value.
 * @see NumberGenerator
 */
public class ConstantGenerator implements NumberGenerator {
 final double mConstant;
	
	public ConstantGenerator(double constant) {
		mConstant = constant;
	}

	public ConstantGenerator(int constant) {
		mConstant = constant;
	}

	/**
	 * Any nonzero constant gives true; only 0.0 gives false.
	 */
	public boolean nextBoolean() {
		if (mConstant != 0.0)
			return true;
		else
			return false;
	}

	/**
	 * The cast truncates toward zero, so 2.7 gives 2 and -2.7 gives -2.
	 */
	public int nextInt() {
		return (int) mConstant;
	}

	public long nextLong() {
		return (long) mConstant;
	}

	public float nextFloat() {
		return (float) mConstant;
	}

	public double nextDouble() {
		return mConstant;
	}

}
