package edu.cmu.tetrad.data;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LongColumnTest {

	@Test
	void statisticsOfMeasuredTimes() {
		LongColumn col = new LongColumn("times");
		for (long t : new long[] {4_000_000_002L, 4_000_000_004L, 4_000_000_009L}) col.add(t);
		assertEquals(4_000_000_005.0, col.mean(), 1e-6);
		// sample standard deviation: sqrt((9 + 1 + 16) / 2)
		assertEquals(Math.sqrt(13), col.stddev(), 1e-6);
		assertEquals(4_000_000_002.0, col.min());
		assertEquals(4_000_000_009.0, col.max());
		col.remove(0);
		assertEquals(4_000_000_004.0, col.min());
		assertEquals("times: [4000000004, 4000000009]", col.toString());
	}

	@Test
	void writingPastTheEndFillsTheGapWithMissingValues() {
		LongColumn col = new LongColumn();
		col.add(7L);
		col.add(3, 5L);
		assertEquals("7, -99, -99, 5", col.printData());
		assertEquals(5.0, col.min());
		col.add(0, 1L);
		assertEquals("1, 7, -99, -99, 5", col.printData());
	}
}
