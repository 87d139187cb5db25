package be.ac.garvevex.ir.desimulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.ac.garvevex.ir.util.GUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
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

	private static List<Component> all(Container c, List<Component> list) {
		for (Component child : c.getComponents()) {
			list.add(child);
			if (child instanceof Container) all((Container) child, list);
		}
		return list;
	}

	private static <T> List<T> of(Class<T> type, Container c) {
		List<T> list = new ArrayList<T>();
		for (Component x : all(c, new ArrayList<Component>()))
			if (type.isInstance(x)) list.add(type.cast(x));
		return list;
	}

	/** The applet, hosted by AppletFrame with parameter Component=AndPort, shows the tester for that port. */
	@Test
	void processTestAppletShowsTheNamedComponent() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("component", "AndPort");
		AppletFrame frame = new AppletFrame(new ProcessTestApplet(), params);
		try {
			List<ProcessTestPanel> panels = of(ProcessTestPanel.class, frame.getContentPane());
			assertEquals(1, panels.size());
			assertEquals("AndPort", panels.get(0).mTestModel.name());
			List<JRadioButton> in = of(JRadioButton.class, panels.get(0));
			List<JLabel> out = of(JLabel.class, panels.get(0));
			in.get(0).doClick(0);
			assertEquals("0", out.get(0).getText(), "1 and 0");
			in.get(1).doClick(0);
			assertEquals("1", out.get(0).getText(), "1 and 1");
			assertTrue(frame.isShowing());
		} finally {
			frame.dispose();
		}
	}

	/** SRFlipFlopComponent double-clicked: its gate-level sub-model follows the tester's switches. */
	@Test
	void subModelWindowFollowsTheTestedComponent() {
		ProcessTestPanel panel = new ProcessTestPanel("SRFlipFlopComponent");
		JFrame frame = GUI.showInFrame(panel, "Process Tester");
		SimulationFrame sub = null;
		try {
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, panel.mProcess.x(), panel.mProcess.y(), 2, false));
			for (Frame f : Frame.getFrames())
				if (f.isDisplayable() && f instanceof SimulationFrame && "SR Flipflop SubModel".equals(f.getTitle()))
					sub = (SimulationFrame) f;
			List<JRadioButton> in = of(JRadioButton.class, panel); // S, R, CLK
			List<JLabel> out = of(JLabel.class, panel), subOut = new ArrayList<JLabel>(); // Q, !Q
			for (JLabel l : of(JLabel.class, sub.getContentPane()))
				if (l.getParent().getLayout() == null) subOut.add(l);
			in.get(0).doClick(0);
			in.get(2).doClick(0);
			for (int i = 0; i < 30; i++) sub.getSimulator().stepByStepSimulation();
			assertEquals("1 0 1 0", out.get(0).getText() + " " + out.get(1).getText() + " " + subOut.get(0).getText() + " " + subOut.get(1).getText(), "S = 1, CLK = 1: Q, !Q in the tester and the sub-model");
			in.get(0).doClick(0);
			in.get(1).doClick(0);
			for (int i = 0; i < 30; i++) sub.getSimulator().stepByStepSimulation();
			assertEquals("0 1 0 1", out.get(0).getText() + " " + out.get(1).getText() + " " + subOut.get(0).getText() + " " + subOut.get(1).getText(), "S = 0, R = 1: Q, !Q in the tester and the sub-model");
		} finally {
			if (sub != null) {
				sub.getSimulator().stop();
				sub.dispose();
			}
			frame.dispose();
		}
	}
}
