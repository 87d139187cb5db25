package be.ac.garvevex.ir.desimulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.ac.garvevex.ir.pipelinemodel.Windows;
import be.ac.garvevex.ir.util.GUI;

import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

/** J02: one component on its own, in the tester panel of the applet. */
class ProcessTestPanelTest {

	/** The applet, hosted by AppletFrame with parameter Component=AndPort, shows the tester for that port. */
	@Test
	void processTestAppletShowsTheNamedComponent() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("component", "AndPort");
		AppletFrame frame = new AppletFrame(new ProcessTestApplet(), params);
		try {
			List<ProcessTestPanel> panels = Windows.all(frame.getContentPane(), ProcessTestPanel.class);
			assertEquals(1, panels.size());
			assertEquals("AndPort", panels.get(0).mTestModel.name());
			List<JRadioButton> in = Windows.all(panels.get(0), JRadioButton.class);
			List<JLabel> out = Windows.all(panels.get(0), JLabel.class);
			in.get(0).doClick(0);
			assertEquals("0", out.get(0).getText(), "1 and 0");
			in.get(1).doClick(0);
			assertEquals("1", out.get(0).getText(), "1 and 1");
			assertTrue(frame.isShowing());
		} finally {
			frame.dispose();
		}
	}

	/** TFlipFlopComponent: with Trigger on, Out toggles once when the clock falls, not when Trigger is switched on. */
	@Test
	void tFlipFlopTogglesWhenTheClockFalls() {
		ProcessTestPanel panel = new ProcessTestPanel("TFlipFlopComponent");
		List<JRadioButton> in = Windows.all(panel, JRadioButton.class); // Trigger, Clock
		List<JLabel> out = Windows.all(panel, JLabel.class); // Out, !Out
		in.get(0).doClick(0);
		assertEquals("0", out.get(0).getText(), "Trigger on");
		in.get(1).doClick(0);
		in.get(1).doClick(0);
		assertEquals("1", out.get(0).getText(), "one clock pulse");
	}

	/** SRFlipFlopComponent double-clicked: its gate-level sub-model follows the tester's switches. */
	@Test
	void subModelWindowFollowsTheTestedComponent() {
		ProcessTestPanel panel = new ProcessTestPanel("SRFlipFlopComponent");
		JFrame frame = GUI.showInFrame(panel, "Process Tester");
		SimulationFrame sub = null;
		try {
			// clicks and steps on the event thread, as a user's are
			Windows.onEdt(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, panel.mProcess.x(), panel.mProcess.y(), 2, false)));
			sub = Windows.find(SimulationFrame.class, f -> "SR Flipflop SubModel".equals(f.getTitle()));
			List<JRadioButton> in = Windows.all(panel, JRadioButton.class); // S, R, CLK
			List<JLabel> out = Windows.all(panel, JLabel.class), subOut = subModelOutputs(sub); // Q, !Q
			clickAndStep(sub, in.get(0), in.get(2));
			assertEquals("1 0 1 0", out.get(0).getText() + " " + out.get(1).getText() + " " + subOut.get(0).getText() + " " + subOut.get(1).getText(), "S = 1, CLK = 1: Q, !Q in the tester and the sub-model");
			clickAndStep(sub, in.get(0), in.get(1));
			assertEquals("0 1 0 1", out.get(0).getText() + " " + out.get(1).getText() + " " + subOut.get(0).getText() + " " + subOut.get(1).getText(), "S = 0, R = 1: Q, !Q in the tester and the sub-model");
		} finally {
			if (sub != null) {
				sub.getSimulator().stop();
				sub.dispose();
			}
			frame.dispose();
		}
	}

	/** The sub-model window closed and opened again by a double click still follows the tester's switches. */
	@Test
	void reopenedSubModelWindowFollowsTheTestedComponent() {
		ProcessTestPanel panel = new ProcessTestPanel("SRFlipFlopComponent");
		JFrame frame = GUI.showInFrame(panel, "Process Tester");
		Runnable doubleClick = () -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, panel.mProcess.x(), panel.mProcess.y(), 2, false));
		SimulationFrame sub = null;
		try {
			Windows.onEdt(doubleClick);
			SimulationFrame first = Windows.find(SimulationFrame.class, f -> "SR Flipflop SubModel".equals(f.getTitle()));
			Windows.onEdt(() -> first.dispatchEvent(new WindowEvent(first, WindowEvent.WINDOW_CLOSING)));
			Windows.onEdt(doubleClick);
			sub = Windows.find(SimulationFrame.class, f -> "SR Flipflop SubModel".equals(f.getTitle()));
			List<JRadioButton> in = Windows.all(panel, JRadioButton.class); // S, R, CLK
			List<JLabel> subOut = subModelOutputs(sub); // Q, !Q
			clickAndStep(sub, in.get(0), in.get(2));
			assertEquals("1 0", subOut.get(0).getText() + " " + subOut.get(1).getText(), "S = 1, CLK = 1: Q, !Q in the reopened sub-model");
		} finally {
			if (sub != null) {
				sub.getSimulator().stop();
				sub.dispose();
			}
			frame.dispose();
		}
	}

	/** The Q and !Q labels of a sub-model window: the labels drawn in its model panel. */
	private static List<JLabel> subModelOutputs(SimulationFrame sub) {
		List<JLabel> subOut = new ArrayList<JLabel>();
		for (JLabel l : Windows.all(sub.getContentPane(), JLabel.class))
			if (l.getParent().getLayout() == null) subOut.add(l);
		return subOut;
	}

	/** Clicks two switches and steps the sub-model 30 times, on the event thread as a user's clicks are. */
	private static void clickAndStep(SimulationFrame subModel, JRadioButton a, JRadioButton b) {
		Windows.onEdt(() -> {
			a.doClick(0);
			b.doClick(0);
			for (int i = 0; i < 30; i++) subModel.getSimulator().stepByStepSimulation();
		});
	}
}
