/*
 * Counts primes among the first 100,000 odd numbers by trial division, once on one thread and once
 * spread over several threads, and prints both times. parallel gives each thread a contiguous
 * index range, and each thread counts its range with countNbrPrimes and adds the result once
 * through the synchronized addToNbr. The total is printed after all threads are joined. main
 * repeats both runs for 2 to 7 threads and prints each speedup.
 */
package be.ac.garvevex.ir.multithreading;

import be.ac.garvevex.ir.mpi.example.Chrono;

/**
 * Example of a problem solvable with multithreading.
 * Finds the number of primes among numbers in an array of int, from start to stop
 *
 */
public class MultiThreadingExample {
	final int SIZE = 100000;
	int[] arr;

	public MultiThreadingExample() {
		// arr holds 1, 3, 5, ..., 199999, with value 1 + 2i at index i.
		arr = new int[SIZE];
		for (int i = 0; i < SIZE; i++)
			arr[i] = 1 + i * 2;
	}

	public long sequential() {
		Chrono ch = new Chrono();
		int nbr = countNbrPrimes(0, SIZE);
		ch.stop();
		System.out.println(nbr + " primes among the " + SIZE
				+ " elements. Calculation time = " + ch.getTime() + "ms.");
		return ch.getTime();
	}

	int totalNbr = 0;

	synchronized void addToNbr(int nbr) {
		totalNbr += nbr;
	}

	public long parallel(final int nbrThreads) {
		Chrono ch = new Chrono();
		final int NBR_THREADS = nbrThreads;
		Thread[] t = new Thread[nbrThreads];
		// The reset is needed because main reuses one instance across its loop, and totalNbr would
		// otherwise accumulate.
		totalNbr = 0;
		for (int i = 0; i < nbrThreads; i++) {
			final int I = i; // Needed as "effectively final" variable
			t[i] = new Thread() {
				@Override
				public void run() {
					int nbr = countNbrPrimes(I * SIZE / NBR_THREADS, (I + 1)
							* SIZE / NBR_THREADS);			
					addToNbr(nbr);
				}			
			};
			t[i].start();
		}
		// Now, wait for all threads to end
		for (int i = 0; i < nbrThreads; i++) {
			try {
				t[i].join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		ch.stop();
		System.out
				.println(totalNbr + " primes among the " + SIZE + " elements."
						+ " Calculation time = " + ch.getTime() + "ms with "
						+ nbrThreads + " threads.");
		return ch.getTime();
	}

	public int countNbrPrimes(int start, int stop) {
		int nbr = 0;
		for (int i = start; i < stop; i++) {
			if (isPrime(arr[i])) {
				nbr++;
			}
		}
		return nbr;
	}

	public static boolean isPrime(int value) {
		if (value < 2) {
			return false;
		}
		// Tries every divisor from 2 to value-1, so the cost grows with the value, and later
		// slices of arr take longer than earlier ones.
		for (int j = 2; j < value; j++) {
			if (value % j == 0) {
				return false;
			}
		}
		return true;
	}

	public static void main(String[] args) {
		MultiThreadingExample mt = new MultiThreadingExample();
		for (int t = 2; t < 8; t++) {
			long seq = mt.sequential();
			long parallel = mt.parallel(t);
			System.out.println(" => Speedup for " + t + " threads = "
					+ ((float) seq / parallel));
		}
	}
}
