/*
 * Runs each event the moment it is added, with no queue. Executing an event yields follow-up
 * events, and each of those is added, and so executed, recursively and depth-first before its next
 * sibling. Simulation time is the highest timestamp seen so far, because events need not arrive in
 * time order.
 */
package be.ac.garvevex.ir.desimulation;

import java.awt.Component;
import java.awt.Graphics2D;
import java.util.Iterator;

/**
 * Simulator that executes events in 0 seconds.
 **/
public class InstantSimulator
implements DESimulator, SimulationTimeListener {
	public Component mModelView;
	/**
	 * It starts at -1 so that the first executed event, even one at time 0, sets it.
	 */
	protected float mSimulationTime = -1.0f;
	protected int mNbrSimSteps;
	protected SimulationTimeDispatcher mSimulationTimeDispatcher = new SimulationTimeDispatcher(this);
	public void initialize(Iterator<DiscreteEvent> initialEvents) {
		if (initialEvents == null) return;
		while (initialEvents.hasNext()) {
			this.addEvent( (DiscreteEvent) initialEvents.next());
		}
	}
	public int nbrSimulationSteps() {
		return mNbrSimSteps;
	}
	public float simulationTime() {
		return mSimulationTime;
	}

int n=0;
	public void addEvent(DiscreteEvent event) {
		n++;
		// The call counter is never reset, so after 10000 calls over this instance's life every
		// further event is dropped without running, together with its descendants.
		if (n >10000) return; //TODO: remove this ugly loop protector
		// This call always reports that no other event shares the same time.
		Iterator outEvents = event.execute(false);
		repaint();
		this.mNbrSimSteps++;
		if (mSimulationTime < event.timestamp() ) {
			mSimulationTime = event.timestamp();
		}
		if (outEvents == null) return;
		while (outEvents.hasNext()) {
			DiscreteEvent outEvent = (DiscreteEvent) outEvents.next();
			this.addEvent(outEvent);
		} // endwhile adding outEvents
	}
	public void addEvents(DiscreteEvent[] events) {
		if (events == null) return;
		for (int i=0; i<events.length; i++) {
			this.addEvent(events[i]);
		}
	}
	public void addView(Component view) {
		mModelView = view;
	}
	public void repaint() {
		if (mModelView != null) mModelView.repaint();
	}
	public void draw(Graphics2D g) {
	}
	// to comply with SimulationTimeListener TODO check this
	public void advanceSimulationTime(float simulationTime) {
	}
	public void setMaster(QueueSimulator simulator) {
	}
	public void setRealTimeSimulation(boolean realTime) {
	}
	public void setSimulationDelay(int simulationDelay) {
	}
	public SimulationTimeDispatcher simulationTimeDispatcher() {
		return mSimulationTimeDispatcher;
	}
	public void simulate(boolean run) {
	}
	public void noMoreEvents(float simulationTime) {
	}
}
