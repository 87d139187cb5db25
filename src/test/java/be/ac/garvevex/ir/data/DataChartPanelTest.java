/*
 * Writes tab-separated text with a header row to a temporary directory, loads it through
 * DataLoaders, and wraps it in a DataChartPanel. The tests check that two continuous columns give
 * an unconnected scatter chart, and that setPlot with a third column switches to ZChartOptions
 * coloured by that column. They also check that the fit-curve menu of a z-coloured chart lists
 * just the one curve, and that integer columns are counted in the discrete chart.
 */
package be.ac.garvevex.ir.data;

import static org.junit.jupiter.api.Assertions.*;

import be.ac.garvevex.ir.pipelinemodel.Windows;

import edu.cmu.tetrad.data.DataLoaders;
import edu.cmu.tetrad.data.DataSet;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenu;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J24: a tab-separated file with a header row, shown in a DataChartPanel as its main does. */
class DataChartPanelTest {

	/**
	 * JUnit provides a fresh directory for each test.
	 */
	@TempDir
	File dir;

	DataChartPanel load(String text) throws Exception {
		File f = new File(dir, "data.txt");
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		DataSet data = DataLoaders.loadDataFromFile(f);
		assertNotNull(data);
		return new DataChartPanel(data, true, 400);
	}

	@Test
	void continuousColumnsGiveAScatterChartColouredByZWhenChosen() throws Exception {
		DataChartPanel p = load("x\ty\tz\n1.5\t2.0\t0.1\n2.5\t3.1\t0.5\n3.5\t3.9\t0.9\n");
		// the first two variables are shown at start
		XYData xy = p.chartOptions().GetXYData(0);
		assertEquals("x", xy.GetXName());
		assertEquals("y", xy.GetYName());
		assertEquals(3, xy.GetNbrData());
		assertEquals(3.9, xy.yData().at(2), 1e-6);
		assertFalse(p.chartOptions().mConnectDataPoints);
		assertFalse(p.chartOptions() instanceof ZChartOptions);

		// The first argument goes on the x axis, as the later check of GetXName shows.
		p.setPlot("y", "x", "z");
		assertTrue(p.chartOptions() instanceof ZChartOptions);
		ZChartOptions z = (ZChartOptions) p.chartOptions();
		assertTrue(z.GetLegendName(0).startsWith("z "), z.GetLegendName(0));
		assertEquals("y", z.GetXYData(0).GetXName());
		// The points with z = 0.1 and z = 0.9 must get different colours.
		assertNotEquals(z.GetColor(0, 0, 0, 0), z.GetColor(0, 2, 0, 0));
	}

	@Test
	void fitCurveOnAChartColouredByZOffersItsCurveNotTheColourLevels() throws Exception {
		DataChartPanel p = load("x\ty\tz\n1.5\t2.0\t0.1\n2.5\t3.1\t0.5\n3.5\t3.9\t0.9\n");
		try (Windows w = new Windows()) {
			// Swing components are created and changed on the event dispatch thread.
			Windows.onEdt(() -> {
				p.showInFrame();
				p.setPlot("x", "y", "z");
			});
			Chart chart = w.awaitNew(Chart.class);
			// a right-click on the chart opens its menu
			Windows.onEdt(() -> chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_PRESSED, 0, 0, 50, 50, 1, true, MouseEvent.BUTTON3)));
			JMenu fit = w.await(() -> Windows.find(JMenu.class, m -> "fit curve".equals(m.getText())), "the fit curve menu");
			// There is one entry, for the single data curve, rather than one entry per colour
			// level.
			assertEquals(1, fit.getItemCount());
			assertEquals(p.chartOptions().GetXYData(0).GetName(), fit.getItem(0).getText());
		}
	}

	@Test
	void integerColumnsGoToTheDiscreteChart() throws Exception {
		DataChartPanel p = load("eqXpoints\tnbrProcessors\tdataComm\n100\t2\t210\n200\t2\t390\n400\t4\t420\n");
		assertTrue(p.discreteChart.isVisible());
		// eqXpoints has 3 distinct values (100, 200, 400) and nbrProcessors has 2 (2, 4). Each
		// pair occurs once, so the largest count is 1.
		assertEquals(3, p.discreteChart.mXValues.size());
		assertEquals(2, p.discreteChart.mYValues.size());
		assertEquals(1, p.discreteChart.mMaxCount);
	}
}
