/*
 * Counts how many elements of a random int array equal 3, once sequentially and then in five
 * parallel ways, and main times each parallel run against the sequential one to print a speedup.
 * Every parallel method resets the shared count field, gives each thread one contiguous slice of
 * the array, starts all threads, joins them all and only then returns count. The variants differ
 * only in how a thread's hits reach count: a direct increment per hit, a synchronized increment
 * per hit, or one synchronized addition of a per-thread tally. That tally is kept either in a
 * field of the thread object or in a slot of a shared array.
 */
package be.ac.garvevex.ir.multithreading;

import be.ac.garvevex.ir.time.ChronoInterface;
import be.ac.garvevex.ir.time.SystemChrono;

import flanagan.math.Fmath;

public class Counting3s {
	int[] array;
	volatile int count;
	
	/**
	 * Each element is Math.random() * oneEveryX truncated, so it lies in 0..oneEveryX-1. With
	 * oneEveryX = 10 about one element in ten is a 3, and with oneEveryX of 3 or less no element
	 * can be 3.
	 */
	Counting3s(int length, int oneEveryX) {
		array = new int[length];
		for (int i=0;i<length; i++) {
			array[i] = (int) (Math.random() * oneEveryX);
		}
	}
	
	/**
	 * Gives the reference total for the parallel variants; it uses a local counter and never
	 * touches the shared count field.
	 */
	int seqCounting() {
		int count = 0;
		for (int i=0; i < array.length; i++) {
			if (array[i] == 3) {
				count++;
			}
		}
		return count;
	}
	
	int parCounting1(int nbrThreads) {
		// The reset is needed because every variant shares count, which would otherwise still hold
		// the previous run's total.
		count = 0;
		final int NBR_THREADS = nbrThreads;
		Thread[] threads = new Thread[nbrThreads];
		for (int t=0; t < nbrThreads; t++) {
			final int T = t;
			threads[t] = new Thread() {
				public void run() {
					// Calculation for the T'th thread
					int length_per_thread = array.length / NBR_THREADS;
					int start = T * length_per_thread;
					for (int i=start; i< (T == NBR_THREADS - 1 ? array.length : start + length_per_thread); i++) {
						if (array[i] == 3) {
							// Each hit increments the shared volatile field directly, without
							// taking any lock.
							count++;
						}
					}
				}
			};
			threads[t].start();
		}
		// Reading count only after every join makes the result include every thread's additions;
		// with nbrThreads of 0 no thread is created and 0 is returned.
		for (int t=0; t < nbrThreads; t++) {
			try {
				threads[t].join();
			} catch (InterruptedException e) {
			}
		}
		return count;
	}
	
	/**
	 * Locks this Counting3s instance, which is the same monitor addCount uses, so increments from
	 * different threads are serialized.
	 */
	synchronized void addOne() {
		count++;
	}
	
	int parCounting2(int nbrThreads) {
		count = 0;
		final int NBR_THREADS = nbrThreads;
		Thread[] threads = new Thread[nbrThreads];
		for (int t=0; t < nbrThreads; t++) {
			final int T = t;
			threads[t] = new Thread() {
				public void run() {
					// Calculation for the T'th thread
					int length_per_thread = array.length / NBR_THREADS;
					int start = T * length_per_thread;
					for (int i=start; i< (T == NBR_THREADS - 1 ? array.length : start + length_per_thread); i++) {
						if (array[i] == 3) {
							// Takes the lock once per 3 found, so the number of synchronized calls
							// grows with the number of hits.
							addOne();
						}
					}
				}
			};
			threads[t].start();
		}
		for (int t=0; t < nbrThreads; t++) {
			try {
				threads[t].join();
			} catch (InterruptedException e) {
			}
		}
		return count;
	}
	
	/**
	 * Adds a whole partial total under the same monitor as addOne.
	 */
	synchronized void addCount(int n) {
		count += n;
		
	}

	int parCounting3(int nbrThreads) {
		count = 0;
		final int NBR_THREADS = nbrThreads;
		Thread[] threads = new Thread[nbrThreads];
		for (int t=0; t < nbrThreads; t++) {
			final int T = t;
			threads[t] = new Thread() {
				// Each thread object owns this counter, so the loop needs no lock, and the lock is
				// taken once per thread when the tally is added.
				int private_count = 0;
				public void run() {
					// Calculation for the T'th thread
					int length_per_thread = array.length / NBR_THREADS;
					int start = T * length_per_thread;
					for (int i=start; i< (T == NBR_THREADS - 1 ? array.length : start + length_per_thread); i++) {
						if (array[i] == 3) {
							private_count++;
						}
					}
					addCount(private_count);
				}
			};
			threads[t].start();
		}
		for (int t=0; t < nbrThreads; t++) {
			try {
				threads[t].join();
			} catch (InterruptedException e) {
			}
		}
		return count;
	}
	
	int parCounting4(int nbrThreads) {
		count = 0;
		final int NBR_THREADS = nbrThreads;
		Thread[] threads = new Thread[nbrThreads];
		for (int t=0; t < nbrThreads; t++) {
			final int T = t;
			// Uses the same counting scheme as parCounting3; only the fields declared on the
			// thread object differ.
			threads[t] = new Thread() {
				int private_count = 0;
				int p1;
				int p2;
				int p3;
				int p4;
				int p5;
				int p6;
				int p7;
				int p8;
				int p9;
				int p10;
				int p11;
				int p12;
				int p13;
				int p14;
				int p15;
				public void run() {
					// Calculation for the T'th thread
					int length_per_thread = array.length / NBR_THREADS;
					int start = T * length_per_thread;
					for (int i=start; i< (T == NBR_THREADS - 1 ? array.length : start + length_per_thread); i++) {
						if (array[i] == 3) {
							private_count++;
						}
					}
					addCount(private_count);
				}
			};
			threads[t].start();
		}
		for (int t=0; t < nbrThreads; t++) {
			try {
				threads[t].join();
			} catch (InterruptedException e) {
			}
		}
		return count;
	}

	/**
	 * Holds one slot per thread and is reallocated by each parCounting5 call; thread T writes only
	 * slot T.
	 */
	int[] private_counts;
	int parCounting5(int nbrThreads) {
		count = 0;
		final int NBR_THREADS = nbrThreads;
		Thread[] threads = new Thread[nbrThreads];
		private_counts = new int[nbrThreads];
		for (int t=0; t < nbrThreads; t++) {
			final int T = t;
			private_counts[t] = 0;
			threads[t] = new Thread() {
				public void run() {
					// Calculation for the T'th thread
					int length_per_thread = array.length / NBR_THREADS;
					int start = T * length_per_thread;
					for (int i=start; i< (T == NBR_THREADS - 1 ? array.length : start + length_per_thread); i++) {
						if (array[i] == 3) {
							// Threads increment neighbouring elements of one shared array without
							// a lock, each one confined to its own index.
							private_counts[T]++;
						}
					}
					addCount(private_counts[T]);
				}
			};
			threads[t].start();
		}
		for (int t=0; t < nbrThreads; t++) {
			try {
				threads[t].join();
			} catch (InterruptedException e) {
			}
		}
		return count;
	}

	/**
	 * The 6,000,000-element array is built once and reused, so every method counts the same data.
	 * Speedup is the sequential time divided by the parallel time, truncated to two decimals; for
	 * example, 40 over 25 prints 1.6.
	 */
	public static void main(String[] args) {
		final int N = 6000000;
		final int T = 2;
		final int A_3_ONE_EVERY_X = 10;
		Counting3s c = new Counting3s(N, A_3_ONE_EVERY_X);
		ChronoInterface chrono = new SystemChrono();
		int nbr = c.seqCounting();
		System.out.println("Counting 3s in an array of " + N + " elements and " + T + " threads:");
		// seqtime covers the sequential count and the header print, and it is the numerator of
		// every speedup below.
		long seqtime = chrono.stop();
		System.out.println(" * Seq  : counted " + nbr + " 3s in " + chrono.toString());
		
		// Method 1
		chrono.restart();
		nbr = c.parCounting1(T);
		long partime = chrono.stop();
		System.out.println(" * Par 1: counted " + nbr + " 3s in " + chrono.toString() + " => Speedup = " + Fmath.truncate((float)seqtime / partime, 2));

		// Method 2
		chrono.restart();
		nbr = c.parCounting2(T);
		partime = chrono.stop();
		System.out.println(" * Par 2: counted " + nbr + " 3s in " + chrono.toString() + " => Speedup = " + Fmath.truncate((float)seqtime / partime, 2));

		// Method 3
		chrono.restart();
		nbr = c.parCounting3(T);
		partime = chrono.stop();
		System.out.println(" * Par 3: counted " + nbr + " 3s in " + chrono.toString() + " => Speedup = " + Fmath.truncate((float)seqtime / partime, 2));

		// Method 4
		chrono.restart();
		nbr = c.parCounting4(T);
		partime = chrono.stop();
		System.out.println(" * Par 4: counted " + nbr + " 3s in " + chrono.toString() + " => Speedup = " + Fmath.truncate((float)seqtime / partime, 2));

		// Method 5
		chrono.restart();
		nbr = c.parCounting5(T);
		partime = chrono.stop();
		System.out.println(" * Par 5: counted " + nbr + " 3s in " + chrono.toString() + " => Speedup = " + Fmath.truncate((float)seqtime / partime, 2));
	}


}
