package be.ac.garvevex.ir.data;

import static org.junit.jupiter.api.Assertions.*;

import be.ac.garvevex.ir.data.functions.FunctionUtils;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/** J22: IetsMetFunctie2's bisection and the chart data it collects. */
class IetsMetFunctie2Test {

	static final Function F = new Function() {
		public double valueAt(double x) {
			return -x * x * x / 8 + x * x + 20 * (x - 3);
		}
	};

	@Test
	void bisectionFindsTheRootAndKeepsEveryVisitedPoint() {
		int before = IetsMetFunctie2.xy.GetNbrData();
		double xx = IetsMetFunctie2.vindXX(-10, 10, F);
		assertTrue(Math.abs(F.valueAt(xx)) <= 0.01);
		assertEquals(2.7515, xx, 1e-3);
		XYData xy = IetsMetFunctie2.xy;
		// the two start points and the 12 midpoints tried before the last
		assertEquals(before + 14, xy.GetNbrData());
		assertEquals(-10, xy.xData().at(before), 0);
		assertEquals(F.valueAt(10), xy.yData().at(before + 1), 1e-3);

		// as main charts it: the function is curve 0, connected; the visited points are not
		ChartOptions opt = new ChartOptions("iets met functie");
		opt.mXMin = -10;
		opt.mXMax = 10;
		opt.addFunction(F::valueAt);
		opt.AddData(xy);
		assertEquals(2, opt.GetNbrCurves());
		assertEquals(F.valueAt(0), opt.GetXYData(0).yData().at(5000), 1e-3);
	}

	@Test
	void bisectionOfAStepEndsWhereTheIntervalCannotBeHalved() {
		// |f| stays 1 up to the root, so only the width of [a, b] can end the search
		double x = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> IetsMetFunctie2.vindXX(-10, 10, v -> v < 0.3 ? -1 : 1));
		assertEquals(0.3, x, 1e-9);
		x = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> FunctionUtils.vindNulpunt(-10, 10, v -> v < 0.3 ? -1 : 1));
		assertEquals(0.3, x, 1e-9);
	}

	@Test
	void rejectsStartPointsWithoutSignChangeFromNegativeToPositive() {
		assertThrows(IllegalArgumentException.class, () -> IetsMetFunctie2.vindXX(10, -10, F));
		assertThrows(IllegalArgumentException.class, () -> IetsMetFunctie2.vindXX(5, 10, F));
	}
}
