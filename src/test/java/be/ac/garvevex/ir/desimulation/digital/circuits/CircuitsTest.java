package be.ac.garvevex.ir.desimulation.digital.circuits;

import static org.junit.jupiter.api.Assertions.assertEquals;

import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.SimulationFrame;
import be.ac.garvevex.ir.pipelinemodel.Windows;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

/** J01: digital circuits in the simulation window and their truth tables. */
class CircuitsTest {

	/** As AllCircuits.main does it: the chosen circuit in a SimulationFrame, driven by its buttons. */
	@Test
	void allCircuitsOpensHalfAdderAndStepsItInTheWindow() throws Exception {
		GraphModel model = AllCircuits.createGraphModel("HalfAdder", AllCircuits.packages);
		SimulationFrame frame = new SimulationFrame("FullAdder", model, false);
		try {
			List<JRadioButton> inputs = new ArrayList<JRadioButton>();
			List<JLabel> outputs = new ArrayList<JLabel>();
			AbstractButton step = null;
			for (Component c : Windows.all(frame.getContentPane(), Component.class)) {
				if (c instanceof JRadioButton && ((JRadioButton) c).getText().isEmpty()) inputs.add((JRadioButton) c);
				if (c instanceof JLabel && c.getParent().getLayout() == null) outputs.add((JLabel) c);
				if (c instanceof AbstractButton && "1 step".equals(((AbstractButton) c).getText())) step = (AbstractButton) c;
			}
			assertEquals(2, inputs.size());
			inputs.get(0).doClick(0);
			inputs.get(1).doClick(0);
			for (int i = 0; i < 12; i++) step.doClick(0);
			assertEquals("0", outputs.get(0).getText(), "S of 1+1");
			assertEquals("1", outputs.get(1).getText(), "C of 1+1");
		} finally {
			frame.getSimulator().stop();
			frame.dispose();
		}
	}

	@Test
	void fullAdderGivesItsTruthTable() {
		CircuitDriver d = new CircuitDriver(new FullAdder());
		for (int v = 0; v < 8; v++) {
			boolean a = (v & 4) != 0, b = (v & 2) != 0, cin = (v & 1) != 0;
			d.set(0, a);
			d.set(1, b);
			d.set(2, cin);
			d.runFor(100);
			int sum = (a ? 1 : 0) + (b ? 1 : 0) + (cin ? 1 : 0);
			assertEquals(Integer.toString(sum % 2), d.out(0), "S of " + a + "," + b + "," + cin);
			assertEquals(Integer.toString(sum / 2), d.out(1), "Cout of " + a + "," + b + "," + cin);
		}
		d.stop();
	}

	/** Set, then hold, then reset, then hold; the clock (period 100) lets the inputs through. */
	@Test
	void srFlipFlopSetsHoldsAndResets() {
		CircuitDriver d = new CircuitDriver(new SRFlipFlop());
		d.set(0, true);
		d.runFor(400);
		assertEquals("1", d.out(0), "Q after Set");
		assertEquals("0", d.out(1), "!Q after Set");
		d.set(0, false);
		d.runFor(400);
		assertEquals("1", d.out(0), "Q holds");
		d.set(1, true);
		d.runFor(400);
		assertEquals("0", d.out(0), "Q after Reset");
		assertEquals("1", d.out(1), "!Q after Reset");
		d.set(1, false);
		d.runFor(400);
		assertEquals("0", d.out(0), "Q holds after Reset");
		d.stop();
	}

	/** The four-stage ripple counter counts up by one per clock period (40). */
	@Test
	void counterCountsUpOncePerClockPeriod() {
		CircuitDriver d = new CircuitDriver(new Counter());
		d.runFor(60); // past the first clock edge, where every stage settles
		int start = value(d);
		for (int k = 1; k <= 4; k++) {
			d.runFor(40);
			assertEquals((start + k) % 16, value(d), "count after " + k + " periods");
		}
		d.stop();
	}

	private static int value(CircuitDriver d) {
		int v = 0;
		for (int i = 3; i >= 0; i--)
			v = 2 * v + Integer.parseInt(d.out(i));
		return v;
	}

	/** The T flip-flop built from gates: switching its trigger on makes its outputs follow the clock. */
	@Test
	void tFlipFlopOutputsMoveWithTheClockOnceTriggered() {
		CircuitDriver d = new CircuitDriver(new TFlipFlop());
		d.runFor(100);
		d.set(0, true);
		java.util.Set<String> seen = new java.util.HashSet<String>();
		for (int i = 0; i < 6; i++) {
			d.runFor(50);
			seen.add(d.out(1));
		}
		assertEquals(2, seen.size(), "Uitgang takes both values");
		d.stop();
	}
}
