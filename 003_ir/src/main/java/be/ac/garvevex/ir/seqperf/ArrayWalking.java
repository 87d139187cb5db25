/*
 * Measures how the time of walking an int array by data-dependent jumps varies with the array's
 * size. process follows a chain of indices read from the array, and process2 mixes each element
 * with its neighbours to pick the next index. main warms up once, then times process2 on 20 fresh
 * arrays per size, for sizes growing by a factor of 1.25, and prints the mean and standard
 * deviation before plotting the means.
 */
package be.ac.garvevex.ir.seqperf;

import be.ac.garvevex.ir.data.Chart;
import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.XYRawData;
import be.ac.garvevex.ir.util.Chrono;

import edu.cmu.tetrad.data.LongColumn;

public class ArrayWalking {
	final static int NBR_ITERATIONS = 50000000;
	int[] data;
	
	ArrayWalking(int size) {
		data = new int[size];
		for (int i=0; i< size; i++) {
			// Each value lies in 0..size-1, so every element is a valid index into data.
			data[i] = (int)(size * Math.random());
		}
	}
	
	long process() {
		final Chrono chrono = new Chrono();
		int idx = (int)(data.length * Math.random());
		for (int i=0; i<NBR_ITERATIONS; i++) {
			// Each read supplies the next index, so every step has to wait for the previous load.
			idx = data[idx];
		}
		return chrono.stop();
	}
	
	long process2() {
		final Chrono chrono = new Chrono();
		int idx = (int)(data.length * Math.random());
		for (int i=0; i<NBR_ITERATIONS; i++) {
			// Neighbours missing at either end count as 0. The sum stays below 3*size, which for
			// sizes under 14,000,000 is below 42,000,000 and fits an int, so the modulo gives a
			// valid index.
			int newidx = (idx > 0? data[idx-1] : 0) + data[idx] + (idx < data.length-1? data[idx+1] : 0);
			idx = newidx % data.length;
		}
		return chrono.stop();
	}

	public static void main(String[] args) {
		final int NBR_EXPERIMENTS = 20;
		System.out.println("  == " + NBR_ITERATIONS + " iterations " + NBR_EXPERIMENTS + " exps == ");
		
		// warm up
		ArrayWalking walker = new ArrayWalking(100000); walker.process();
		
		XYRawData data = new XYRawData("size", "#", "compT", "us");
		// Truncation to int gives the sizes 10, 12, 15, 18, 22, 27 and so on.
		for (int l = 10; l < 14000000; l = (int)(l * 1.25)) {
			LongColumn avg = new LongColumn();
			for (int i=0; i< NBR_EXPERIMENTS; i++) {
				ArrayWalking walker1 = new ArrayWalking(l);
				avg.add(walker1.process2());
			}
			System.out.println("Time for " + l + ": " + (int) avg.mean() + "us " + " (stddev=" + (int) avg.stddev() + "us)");
			data.add(l, (float) avg.mean());
		}
		Chart graph = new Chart(new ChartOptions(data));
		graph.showInFrame().setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
	}

}
