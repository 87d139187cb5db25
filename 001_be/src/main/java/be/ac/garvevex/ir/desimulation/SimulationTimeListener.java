/*
 * Callbacks a SimulationTimeDispatcher forwards to each registered view or simulator, letting one
 * master drive the time, run state and pacing of the others.
 */
package be.ac.garvevex.ir.desimulation;

public interface SimulationTimeListener {
	public void setMaster(QueueSimulator simulator);

	public void advanceSimulationTime(float simulationTime);

	public void simulate(boolean run);

	public void setSimulationDelay(int simulationDelay);
	
	public void setRealTimeSimulation(boolean realTime);

	public void noMoreEvents(float simulationTime);

}
