/*
 * Tests FrequencyTable's bin counts and its mean and deviation on the sums of two dice, and checks
 * that normalize makes the bins sum to 1 without changing the mean. It also checks that values
 * below the range widen the range but keep the number of bins, and that each value lands in the
 * bin whose bounds contain it.
 */
package be.ac.garvevex.ir.data;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** J21: FrequencyTable's main (sums of two dice, second die below 4) and its statistics. */
class FrequencyTableTest {

	static FrequencyTable dice() {
		// 12 bins of width 1 from 0.5, so a sum s falls in bin s - 1.
		FrequencyTable freqT = new FrequencyTable("test", 0.5F, 12.5F, 12);
		// 3 × 6 = 18 sums between 2 and 9, e.g. sum 5 occurs for (1,4), (2,3) and (3,2).
		for (int i = 1; i < 4; i++)
			for (int j = 1; j < 7; j++)
				freqT.PointAdded(i + j);
		return freqT;
	}

	@Test
	void diceHistogramCountsAndStatistics() {
		FrequencyTable freqT = dice();
		assertEquals(18, freqT.nbrPointsAdded());
		int[] expected = { 0, 1, 2, 3, 3, 3, 3, 2, 1, 0, 0, 0 };
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], freqT.yValue(i), 0, "bin " + i);
		// the sums are 2..9 with mean 99/18 and population deviation sqrt(3.583)
		assertEquals(5.5, freqT.avg(), 1e-5);
		assertEquals(1.8929694, freqT.stdDev(), 1e-5);
		assertEquals(9, freqT.maxValue(), 0);
		assertEquals(8.5, freqT.maxXPct(0.05f), 0);
		assertEquals(5.5, freqT.maxXPct(0.5f), 0);
	}

	@Test
	void averageStaysExactAfterNormalizeAndForValuesAwayFromBinEdges() {
		FrequencyTable freqT = dice();
		freqT.normalize();
		float sum = 0;
		for (int i = 0; i < 12; i++)
			sum += freqT.yValue(i);
		assertEquals(1, sum, 1e-5);
		assertEquals(5.5, freqT.avg(), 1e-4);

		// These values lie away from the bin centres, so the mean must come from the raw values:
		// 4.3 sits in the bin centred on 4.5.
		FrequencyTable t = new FrequencyTable("t", 0, 10, 10);
		t.PointsAdded(new float[] { 4.3f, 4.3f, 7.9f });
		assertEquals((4.3 + 4.3 + 7.9) / 3, t.avg(), 1e-4);
		// The deviations from 5.5 are -1.2, -1.2 and 2.4, whose squares sum to 1.44 + 1.44 + 5.76
		// = 8.64, divided by n = 3.
		assertEquals(Math.sqrt(8.64 / 3), t.stdDev(), 1e-4);
	}

	@Test
	void outOfRangeValuesWidenTheRangeAndKeepTheAverage() {
		// FrequencyTable's TEST 2: values below the range make it grow to the left, twice
		FrequencyTable t = new FrequencyTable("test", 12, 20, 8);
		float[] values = { 12f, 13, 14, 14, 14, 14, 15, 16, 17, 18, 18, 18, 18, 19, 19, 19, 19 };
		t.PointsAdded(values);
		t.PointAdded(10);
		t.PointAdded(7);
		assertTrue(t.minValueRange() <= 7 && t.maxValueRange() > 19);
		// Widening keeps the 8 bins instead of adding more.
		assertEquals(8, t.numberOfRanges());
		// The 17 values plus 10 and 7 make 19.
		assertEquals(19, t.nbrPointsAdded());
		float sum = 10 + 7;
		for (float v : values)
			sum += v;
		assertEquals(sum / 19, t.avg(), 1e-4);
	}

	@Test
	void valuesBelowTheRangeLandInTheBinsThatContainThem() {
		// [0,5) in 5 bins opened to the negatives, and a range below zero widened further down
		float[][] cases = { { 0, 5, 5, 0.3f, 1.7f, 3.2f, 4.9f, -1.5f }, { -10, -5, 5, -9.5f, -7.2f, -20.3f } };
		for (float[] c : cases) {
			FrequencyTable t = new FrequencyTable("t", c[0], c[1], (int) c[2]);
			for (int k = 3; k < c.length; k++)
				t.PointAdded(c[k]);
			assertEquals(c.length - 3, t.nbrPointsAdded());
			for (int i = 0; i < t.numberOfRanges(); i++) {
				int n = 0;
				for (int k = 3; k < c.length; k++)
					if (c[k] >= t.xValue(i) && c[k] < t.xValue(i + 1)) n++;
				assertEquals(n, t.yValue(i), 0, "bin " + i + " from " + t.xValue(i));
			}
		}
	}
}
