package be.ac.garvevex.ir.data;

import static org.junit.jupiter.api.Assertions.*;

import edu.cmu.tetrad.data.DataSet;

import org.junit.jupiter.api.Test;

/** J25: DataGeneratorPanel generates a column per variable that has a function, of the chosen size. */
class DataGeneratorPanelTest {

	@Test
	void generatesTheRandomColumnOfTheFirstVariable() {
		DataGeneratorPanel panel = new DataGeneratorPanel(null);
		panel.mCentralBox.add(panel.createVariableBox()); // "Add variable": B, no function chosen yet
		DataSet data = panel.generateData();
		assertNotNull(data);
		assertEquals(1, data.size());
		assertEquals("A", data.getVariables().get(0).getName());
		assertEquals(100, data.getMaxRowCount());
		double[] a = edu.cmu.tetrad.data.DataUtils.toDoubleArray(edu.cmu.tetrad.data.DataUtils.toColumnExt(data.getColumn("A")));
		double min = 1, max = 0;
		for (double v : a) {
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		// "random in [0, 1["
		assertTrue(min >= 0 && max < 1 && max - min > 0.5);
	}
}
