package be.ac.garvevex.ir.data.distribution;

/**
 * Thrown when a distribution does not hold (e.g. its probabilities don't sum to 1).
 */
public class IllegalDistributionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public IllegalDistributionException(String message) {
		super(message);
	}
}
