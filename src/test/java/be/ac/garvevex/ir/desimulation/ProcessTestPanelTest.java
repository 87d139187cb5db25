package be.ac.garvevex.ir.desimulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
}
