package be.ac.garvevex.ir.mpi.example;

/**
 * Predicates tested on the elements of an integer array.
 */
public class PredicateFunctions {

	private static boolean isPrime(int n) {
		if (n < 2)
			return false;
		if (n % 2 == 0)
			return n == 2;
		for (int d = 3; (long) d * d <= n; d += 2) {
			if (n % d == 0)
				return false;
		}
		return true;
	}

	/** The number of primes in the array. */
	public static int countPrimes(int[] array) {
		int count = 0;
		for (int value : array) {
			if (isPrime(value))
				count++;
		}
		return count;
	}
}
