package be.ac.garvevex.ir.desimulation.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Frame;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import be.ac.garvevex.ir.desimulation.QueueSimulator;
import be.ac.garvevex.ir.desimulation.SimulationFrame;
import be.ac.garvevex.ir.pipelinemodel.Windows;

/**
 * J05: each demo opens its simulation window; "1 step" is pressed until no event is left. With
 * latency 0.5 and bandwidth 2 a hop of a size-1 message takes 1.0.
 */
class AnimatedOperationTest {

	private final Windows windows = new Windows();

	@AfterEach
	void closeWindows() throws InterruptedException {
		for (Frame f : Frame.getFrames())
			if (f instanceof SimulationFrame)
				((SimulationFrame) f).getSimulator().stop();
		windows.close();
	}

	/** Presses "1 step" in the window of that title until the event queue is empty; returns the steps. */
	static int stepToEnd(String title) throws Exception {
		SimulationFrame frame = Windows.find(SimulationFrame.class, f -> title.equals(f.getTitle()));
		assertNotNull(frame, title);
		QueueSimulator sim = frame.getSimulator();
		AbstractButton step = Windows.find(frame.getContentPane(), AbstractButton.class, b -> "1 step".equals(b.getText()));
		assertNotNull(step);
		int steps = 0;
		while (!sim.eventQueue().isEmpty() && steps < 1000) {
			SwingUtilities.invokeAndWait(step::doClick);
			steps++;
		}
		return steps;
	}

	static QueueSimulator simulator(String title) {
		return Windows.find(SimulationFrame.class, f -> title.equals(f.getTitle())).getSimulator();
	}

	@Test
	void shiftOperationMovesThreeRoundsAroundTheRing() throws Exception {
		ShiftOperation.main(new String[0]);
		// ring of 8, shift 1, 3 rounds: 24 one-hop messages, a round per time unit
		assertEquals(24, stepToEnd("Ring with ShiftOperation"));
		assertEquals(3.0f, simulator("Ring with ShiftOperation").simulationTime());
	}

	@Test
	void all2OneGathersAlongBothHalvesOfTheRing() throws Exception {
		All2OneOperation.main(new String[0]);
		// ring of 8 into node 0: 1+2+3+4+3+2+1 = 16 hops; the four messages of one side share
		// the last link, so the last one arrives at 4.0
		assertEquals(16, stepToEnd("Ring with All2OneOperation"));
		assertEquals(4.0f, simulator("Ring with All2OneOperation").simulationTime());
	}

	@Test
	void broadcastReachesEveryLeafOfTheStar() throws Exception {
		Broadcast.main(new String[0]);
		// star of 5 with node 0 in the centre: 4 one-hop messages on 4 links, all at 1.0
		assertEquals(4, stepToEnd("Ring with Broadcast"));
		assertEquals(1.0f, simulator("Ring with Broadcast").simulationTime());
	}
}
