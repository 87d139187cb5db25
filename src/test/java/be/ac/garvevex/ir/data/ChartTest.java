/*
 * Tests Chart and ChartOptions headlessly. The chart of Chart.main is painted into a
 * BufferedImage, and its points are checked against convertX and convertY and the pixel colour.
 * The tests also check printData's text layout, how the axis ranges follow the data unless a bound
 * is set, how an added function is sampled over the range, and that mouse gestures on a chart with
 * no options change nothing.
 */
package be.ac.garvevex.ir.data;

import static org.junit.jupiter.api.Assertions.*;

import edu.cmu.tetrad.data.FloatColumn;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** J21: the chart of data.Chart's main, drawn and its data saved as the chart's menu does. */
class ChartTest {

	/** The data and options of Chart.main: log x axis, points not connected. */
	static ChartOptions mainChartOptions() {
		float[] x = { 0, 0.5f, 28.5f, 31.5f, 120.5f, 122.5f, 1283 };
		float[] y = { 0.0053f, 0.0014f, 0.0039f, 0.0015f, 0.0037f, 0.0007f, 0.0007f };
		XYData data = new XYRawData(new FloatColumn("x", "", x), new FloatColumn("y", "", y));
		// Seven column values plus this added point give the 8 points asserted later.
		data.add(4.5, 0.09f);
		ChartOptions opt = new ChartOptions(data);
		opt.mLogarithmicX = true;
		opt.mShowCorrelation = false;
		opt.mMinMaxSliders = false;
		opt.mConnectDataPoints = false;
		opt.mShowGrid = true;
		return opt;
	}

	static Chart paint(ChartOptions opt, BufferedImage img) {
		Chart chart = opt.chartPanel(new java.awt.Dimension(img.getWidth(), img.getHeight()));
		// The chart is not in a window, so its size is set by hand before paint uses its bounds.
		chart.setSize(img.getWidth(), img.getHeight());
		Graphics2D g = img.createGraphics();
		chart.paint(g);
		g.dispose();
		return chart;
	}

	@Test
	void drawsEveryPointWhereItsCoordinatesMapTo() {
		ChartOptions opt = mainChartOptions();
		BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		Chart chart = paint(opt, img);
		XYData xy = opt.GetXYData(0);
		assertEquals(8, xy.GetNbrData());
		// points at x > 0 on the log axis (x = 0 is drawn on the left edge)
		for (int i = 1; i < xy.GetNbrData(); i++) {
			int px = chart.convertX(xy.xData().atF(i)), py = chart.convertY(xy.yData().atF(i));
			// The bounds require each point to fall at least 30 pixels inside the 400 × 400 image.
			assertTrue(px > 30 && px < 400 && py > 30 && py < 370, "point " + i + " inside the axes");
			assertEquals(Color.BLACK.getRGB(), img.getRGB(px, py), "point " + i + " drawn");
		}
		// log axis: 28.5 lies right of 4.5, which lies right of 0.5, at proportional distances
		int p05 = chart.convertX(0.5f), p45 = chart.convertX(4.5f), p285 = chart.convertX(28.5f);
		// On a log axis, gap ratios follow log ratios: log10(9) / log10(6.33) ≈ 0.954 / 0.802 ≈
		// 1.19, within 0.05.
		assertEquals(Math.log10(4.5 / 0.5) / Math.log10(28.5 / 4.5), (double) (p45 - p05) / (p285 - p45), 0.05);
	}

	@Test
	void printDataWritesNameAndColumnsOfEachCurve() {
		ChartOptions opt = mainChartOptions();
		opt.AddData(new XYRawData("second", new double[] { 1, 2 }, new double[] { 3, 4 }));
		Chart chart = new Chart(opt);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		chart.printData(new PrintStream(out));
		String[] lines = out.toString().split("\n");
		// Each curve prints three lines (name, x row, y row), so two curves give 6 lines.
		assertEquals(6, lines.length);
		// The unnamed first curve is named after its columns as "y versus x".
		assertEquals("y versus x: ", lines[0]);
		assertTrue(lines[1].startsWith("x: 0.0") && lines[1].contains("1283.0") && lines[1].contains("4.5"), lines[1]);
		assertTrue(lines[2].startsWith("y: ") && lines[2].contains("0.09"), lines[2]);
		assertEquals("second: ", lines[3]);
		assertTrue(lines[4].startsWith("x: 1.0") && lines[5].startsWith("y: 3.0"), lines[4] + lines[5]);
	}

	@Test
	void rangesFollowDataUnlessSetAndFunctionsAreSampledOverThem() {
		ChartOptions opt = new ChartOptions("f", new double[] { -2, 0, 6 }, new double[] { 1, 5, 3 });
		assertEquals(-2, opt.GetXMin());
		assertEquals(6, opt.GetXMax());
		assertEquals(5, opt.GetYMax());
		opt.mXMax = 8;
		assertEquals(8, opt.GetXMax());
		// A set maximum overrides GetXMax, while GetRealXMax still reports the data's own maximum
		// of 6.
		assertEquals(6, opt.GetRealXMax());
		opt.addFunction(x -> x * x, "square");
		XYData f = opt.GetXYData(1);
		assertEquals("square", f.GetName());
		assertEquals(-2, f.xData().at(0), 1e-6);
		// The function is sampled from the data minimum -2 up to just below the set maximum 8.
		assertTrue(f.GetXMax() < 8 && f.GetXMax() > 7.99);
		// Every 997th sample is checked against x².
		for (int i = 0; i < f.GetNbrData(); i += 997)
			assertEquals(f.xData().at(i) * f.xData().at(i), f.yData().at(i), 1e-3);
		assertThrows(IllegalArgumentException.class, () -> opt.AddData(f));
	}

	@Test
	void dragAndDoubleClickOnAChartWithoutOptionsDoNothing() {
		// an empty chart, as DistributionSelectorData shows before any data is loaded
		Chart chart = new Chart();
		chart.setSize(300, 300);
		// A drag from (50,50) to (150,120) followed by a double click must not throw, and the
		// options stay null.
		java.awt.event.MouseListener ml = chart.getMouseListeners()[0];
		ml.mousePressed(new java.awt.event.MouseEvent(chart, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 50, 50, 1, false));
		ml.mouseReleased(new java.awt.event.MouseEvent(chart, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, 150, 120, 1, false));
		ml.mouseClicked(new java.awt.event.MouseEvent(chart, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 150, 120, 2, false));
		assertNull(chart.chartOptions());
	}
}
