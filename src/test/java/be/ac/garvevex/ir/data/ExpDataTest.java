package be.ac.garvevex.ir.data;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The repeated-run curves of the benchmarks (ExpData) and the statistics taken from them. */
class ExpDataTest {

	@Test
	void meanAndStddevPerParameterValue() {
		ExpData d = new ExpData("k", "size", "Perf", 3, true);
		d.add(4, 10);
		d.add(2, 1);
		d.add(4, 14);
		d.add(2, 3);
		d.add(4, 12);
		assertEquals(2, d.nbrDataPoints());
		XYRawData means = d.calcMeanAndStddev(true);
		assertEquals(2, means.xData().at(0), 0);
		assertEquals(2, means.yData().at(0), 1e-9);
		assertEquals(12, means.yData().at(1), 1e-9);
		assertEquals(Math.sqrt(2), means.mStddevs.at(0), 1e-9);
		assertEquals(2, means.mStddevs.at(1), 1e-9);
		assertEquals("Perf", means.GetYName());
		assertEquals(5, d.convertToRawData().GetNbrData());
		assertSame(means, d.meanValues());
	}

	@Test
	void convergenceAtTheKneeOfACurve() {
		// rises with slope 10 up to x = 32, flat after
		XYRawData perf = new XYRawData("x", "y");
		for (int x = 4; x <= 96; x += 4)
			perf.add(x, Math.min(x, 32) * 10);
		assertEquals(32, StatUtilsExt.convergenceValue(perf, true, 0), 0);
		// flat, then rising: the knee where it starts to rise
		XYRawData cpi = new XYRawData("x", "y");
		for (int x = 1; x <= 20; x++)
			cpi.add(x, x <= 8 ? 100 : 100 + 25 * (x - 8));
		assertEquals(8, StatUtilsExt.convergenceValue(cpi, true, 0), 0);
		// a straight line has no knee worth the name
		XYRawData line = new XYRawData("x", "y");
		for (int x = 1; x <= 10; x++)
			line.add(x, 3 * x);
		assertEquals(10, StatUtilsExt.convergenceValue(line, true, 0.5), 0);
	}

	@Test
	void maximumWithoutOutliersAndDifferences() {
		XYRawData bw = new XYRawData("x", "y");
		double[] y = { 10, 11, 12, 12, 13, 12, 11, 90 };
		for (int i = 0; i < y.length; i++)
			bw.add(i, y[i]);
		assertEquals(13, StatUtilsExt.yMaxWithoutOutliers(bw), 0);
		XYData diffs = StatUtilsExt.differenceCurve(bw);
		assertEquals(7, diffs.GetNbrData());
		assertEquals(1, diffs.xData().at(0), 0);
		assertEquals(1, diffs.yData().at(0), 0);
		assertEquals(79, diffs.yData().at(6), 0);
	}
}
