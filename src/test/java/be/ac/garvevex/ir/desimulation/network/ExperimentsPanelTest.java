package be.ac.garvevex.ir.desimulation.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J07: the experiments window; a topology and an operation are picked, then Simulate. */
class ExperimentsPanelTest {

	@AfterEach
	void closeWindows() {
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	static <T> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
				return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	@Test
	void simulatesTheChosenOperationOnTheChosenNetwork() throws Exception {
		ExperimentsPanel.main(new String[0]);
		Frame frame = null;
		for (Frame f : Frame.getFrames())
			if ("Network Simulation Experiments".equals(f.getTitle()))
				frame = f;
		assertNotNull(frame);
		ExperimentsPanel panel = find(frame, ExperimentsPanel.class, null);
		AbstractButton simulate = find(frame, AbstractButton.class, "Simulate");
		assertNotNull(panel);
		assertNotNull(simulate);

		SwingUtilities.invokeAndWait(() -> {
			// 4 nodes (the default), one operation, parameter 1
			panel.mNetworkSelector.setSelectedItem("Ring");
			panel.mCommOpSelector.setSelectedItem("nShift");
			simulate.doClick();
			panel.mNetworkSelector.setSelectedItem("Line");
			panel.mCommOpSelector.setSelectedItem("All2One");
			simulate.doClick();
		});
		// shift by 1 on a ring: 4 one-hop messages, each 0.5 + 1/2 = 1.0.
		// all-to-one on the line 0-1-2-3: 1, 2 and 3 hops, all over link 0-1, one after the other.
		assertEquals("Simulation Results:\n"
				+ "nShift CS on Ring (4) => 1.0T, 4\n"
				+ "All2One CS on Line (4) => 3.0T, 6\n", panel.mTextArea.getText());
		assertEquals(4, panel.mGraphPanel.graph().nbrNodes());
	}
}
