package be.ac.garvevex.ir.multithreading;

import static org.junit.jupiter.api.Assertions.*;

import be.ac.garvevex.ir.util.Chrono;

import edu.cmu.tetrad.data.LongColumn;

import flanagan.math.Fmath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * J28, third part. VectorVsArrayList.main runs 2 x 40 sorts of a million numbers (about 45 s), so
 * this drives its classes the way main does, on smaller lists.
 */
class VectorVsArrayListTest {

	static long meanMillis(boolean vector) {
		Random random = new Random(1);
		Chrono chrono = new Chrono();
		LongColumn avg = new LongColumn();
		for (int e = 0; e < 3; e++) {
			chrono.restart();
			java.util.List<Integer> list = vector ? new Vector<Integer>() : new ArrayList<Integer>();
			for (int i = 0; i < (1 << 17); i++) list.add(random.nextInt());
			Collections.sort(list);
			avg.add(chrono.stop() / 1000);
		}
		assertEquals(3, avg.size());
		return (long) avg.mean();
	}

	@Test
	void meanTimesAndTheirDifferenceInPercent() {
		long arrayList = meanMillis(false), vector = meanMillis(true);
		assertTrue(arrayList >= 0 && arrayList < 5000 && vector >= 0 && vector < 5000, arrayList + " " + vector);
		// the last line of main, for means of 200 and 230 ms
		assertEquals("15.0%", Fmath.truncate((float) (230L - 200L) / 200L * 100, 1) + "%");
		assertEquals("-23.2%", Fmath.truncate((float) (481L - 626L) / 626L * 100, 1) + "%");
	}
}
