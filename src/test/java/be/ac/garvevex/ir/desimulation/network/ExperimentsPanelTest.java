package be.ac.garvevex.ir.desimulation.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import be.ac.garvevex.ir.pipelinemodel.Windows;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** J07: the experiments window; a topology and an operation are picked, then Simulate. */
class ExperimentsPanelTest {

	@Test
	void simulatesTheChosenOperationOnTheChosenNetwork() throws Exception {
		try (Windows w = new Windows()) {
			ExperimentsPanel.main(new String[0]);
			w.frame("Network Simulation Experiments");
			ExperimentsPanel panel = w.awaitNew(ExperimentsPanel.class);
			AbstractButton simulate = Windows.find(AbstractButton.class, b -> "Simulate".equals(b.getText()));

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
}
