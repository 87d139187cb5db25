/*
 * Compares ArrayList with Vector by running 40 timed trials for each. Each trial fills a new list
 * with 2^20 (1,048,576) random Integers and sorts it. The program then prints both means and the
 * relative difference. One Chrono is restarted before every trial, and its stop value is divided
 * by 1000 before it goes into the average.
 */
package be.ac.garvevex.ir.multithreading;

import be.ac.garvevex.ir.util.Chrono;

import edu.cmu.tetrad.data.LongColumn;

import flanagan.math.Fmath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Vector;

public class VectorVsArrayList {
	
	public static void main(String[] args) {
		
		final int EXPS = 40;
		Random random = new Random();
		Chrono chrono = new Chrono();
		
		// ----------------------- SPEED of ArrayList vs Vector ----------------
		// ---------------------------------------------------------------------
		LongColumn avg = new LongColumn(); 
		for (int e = 0; e < EXPS; e++) {
			chrono.restart(); 

			ArrayList<Integer> arrayList = new ArrayList<Integer>();
			for (int i = 0; i < (1 << 20); i++) {
				arrayList.add(new Integer(random.nextInt()));
			}
			Collections.sort(arrayList);
			
			avg.add(chrono.stop() / 1000);
		}
		
		long totalTimeArrayList = (long) avg.mean();
		System.out.println("Arraylist = " + totalTimeArrayList);

		avg = new LongColumn(); 
		for (int e = 0; e < EXPS; e++) {
			chrono.restart(); 

			Vector<Integer> vector = new Vector<Integer>();
			for (int i = 0; i < (1 << 20); i++) {
				vector.add(new Integer(random.nextInt()));
			}
			Collections.sort(vector);

			avg.add(chrono.stop() / 1000);
		}
		
		long totalTimeVector = (long) avg.mean();
		System.out.println("Vector    = " + totalTimeVector);
		// Gives the difference relative to the ArrayList mean, truncated to one decimal: with
		// means of 500 and 550 it prints 10.0, and a negative result means Vector was faster.
		System.out.println(Fmath.truncate((float) (totalTimeVector - totalTimeArrayList)	/ totalTimeArrayList * 100, 1) + "%");
	}
	
}
