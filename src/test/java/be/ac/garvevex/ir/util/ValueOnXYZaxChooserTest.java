package be.ac.garvevex.ir.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/** J21: the axis chooser of ValueOnXYZaxChooser's main reads back the values its sliders start at. */
class ValueOnXYZaxChooserTest {

	@Test
	void slidersStartAtTheirValueOnTheAxes() {
		ValueOnXYZaxChooser v = new ValueOnXYZaxChooser(new Rectangle(0, 0, 200, 200));
		v.setJPanel(new JPanel());
		assertEquals(10, v.sliderValue(0), 1);
		assertEquals(10, v.sliderValue(1), 1);
	}
}
