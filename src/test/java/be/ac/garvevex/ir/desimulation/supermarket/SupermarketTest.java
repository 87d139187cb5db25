package be.ac.garvevex.ir.desimulation.supermarket;

import static org.junit.jupiter.api.Assertions.assertTrue;

import be.ac.garvevex.ir.desimulation.QueueSimulator;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/** J04: the supermarket model, run without a window, and the measurements its charts show. */
class SupermarketTest {

	/** Steps the model's events up to a time, as the simulation window's run loop does. */
	static class Runner extends QueueSimulator {
		void runUntil(Supermarket m, float time) {
			m.initialize(new JPanel(null));
			initialize(m.initialEvents(this));
			m.setEventQueue(eventQueue());
			while (eventQueue().getFirst().timestamp() <= time)
				oneSimStep();
			stop();
		}
	}

	/**
	 * With few customers nobody waits long: the time in the shop stays below what two floors, the
	 * desk and the paths take (at most 38 articles: 380 + 114 + 20), whenever the customer came.
	 */
	@Test
	void shoppingAndDeskTimesStayBoundedOverALongRun() {
		Supermarket m = new Supermarket();
		m.mRateCustomers = 1;
		new Runner().runUntil(m, 30000);
		assertTrue(m.mShoppingTProbe.GetNbrData() > 5, "customers left the shop");
		assertTrue(m.mShoppingTProbe.GetYMax() < 1000, "time in shop " + m.mShoppingTProbe.GetYMax());
		assertTrue(m.mQueueTProbe.GetYMin() >= 0);
		assertTrue(m.mQueueTProbe.GetYMax() < 600, "time at desk " + m.mQueueTProbe.GetYMax());
	}
}
