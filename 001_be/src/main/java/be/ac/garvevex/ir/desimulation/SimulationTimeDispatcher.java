/*
 * Forwards simulation-control events to every registered listener in registration order: master
 * change, time advance, run/stop, delay, real-time mode and end of events. The listener passed as
 * sender is skipped, so the originator does not receive its own broadcast. Several simulators can
 * share one dispatcher to run in lockstep, as the test main shows.
 */
package be.ac.garvevex.ir.desimulation;

import be.ac.garvevex.ir.desimulation.digital.circuits.SRFlipFlop;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SimulationTimeDispatcher {
	
	/**
	 * Duplicate registrations are allowed, and removal drops only the first occurrence.
	 */
	protected List<SimulationTimeListener> listenerList = new ArrayList<SimulationTimeListener>();
	
	public SimulationTimeDispatcher() {
	}
	
	public SimulationTimeDispatcher(SimulationTimeListener listener) {
		listenerList.add(listener);
	}

	public void addSimulationTimeListener(SimulationTimeListener listener) {
		listenerList.add(listener);
	}
	
	public Iterator<SimulationTimeListener> simulationTimeListenerIterator() {
		return listenerList.iterator();
	}

	public void removeSimulationTimeListener(SimulationTimeListener listener) {
	    listenerList.remove(listener);
	}

	/**
	 * A null sender means every listener is notified.
	 */
	public void setMaster(QueueSimulator simulator, SimulationTimeListener sender) {
		for (SimulationTimeListener listener : listenerList) {
			if (listener != sender) // do normal dispatch
				listener.setMaster(simulator);
		}
	}
	
	public void advanceSimulationTime(float simulationTime, SimulationTimeListener sender) {
		for (SimulationTimeListener listener : listenerList) {
			if (listener != sender) // do normal dispatch
				listener.advanceSimulationTime(simulationTime);
		}
	}
	
	public void simulate(boolean run, SimulationTimeListener sender) {
		for (SimulationTimeListener listener : listenerList) {
			if (listener != sender) // do normal dispatch
				listener.simulate(run);
		}
	}
	
	public void setSimulationDelay(int simulationDelay, SimulationTimeListener sender) {
		for (SimulationTimeListener listener : listenerList) {
			if (listener != sender) // do normal dispatch
				listener.setSimulationDelay(simulationDelay);
		}

	}

	public void setRealTimeSimulation(boolean realTime, SimulationTimeListener sender) {
		for (SimulationTimeListener listener : listenerList) {
			if (listener != sender) // do normal dispatch
				listener.setRealTimeSimulation(realTime);
		}
	}

	public void noMoreEvents(float simulationTime, SimulationTimeListener sender) {
		for (SimulationTimeListener listener : listenerList) {
			if (listener != sender) // do normal dispatch
				listener.noMoreEvents(simulationTime);
		}
	}
	
	/* testing shared simulationTimeDispatchers */
	public static void main(String[] args) { 
		// Two independent flip-flop windows share the first one's dispatcher, and the first
		// simulator is then declared master so the second follows its clock.
		SimulationFrame modelFrame = new SimulationFrame("SRFlipFlop 1", new SRFlipFlop(), false);
		SimulationFrame modelFrame2 = new SimulationFrame("SRFlipFlop 2", new SRFlipFlop(), false);
		
		SimulationTimeDispatcher disp = modelFrame.getSimulator().simulationTimeDispatcher();
		modelFrame2.getSimulator().setSimulationTimeDispatcher(disp);
		
		disp.setMaster(modelFrame.getSimulator(), null);
	}

	
}
