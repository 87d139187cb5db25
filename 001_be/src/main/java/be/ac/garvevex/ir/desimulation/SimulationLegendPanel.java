/*
 * Shows the simulation clock as a label reading "Master" or "Slave" followed by the time,
 * refreshed on every time update from the dispatcher; the other listener callbacks do nothing.
 */
package be.ac.garvevex.ir.desimulation;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SimulationLegendPanel extends JPanel implements
		SimulationTimeListener {
	public JLabel mTitleLabel;

	public JLabel mTimeLabel;

	public JLabel mLegendLabel;

	public JLabel mLegend2Label;

	float currentTimer;

	boolean slave;

	QueueSimulator simulator;

	public SimulationLegendPanel(QueueSimulator simulator) {
		this.simulator = simulator;
		this.currentTimer = simulator.mSimulationTime;
		this.slave = simulator.mSlaveMode;
		mTimeLabel = new JLabel((this.slave ? "Slave" : "Master") + " Tijd = 0");
		mTimeLabel.setToolTipText("Current time of simulation");
		add(mTimeLabel);
	}

	public void advanceSimulationTime(float simulationTime) {
		currentTimer = simulationTime;
		mTimeLabel.setText((this.slave ? "Slave" : "Master") + " Tijd = "
				+ currentTimer);
	}

	public void setMaster(QueueSimulator simulator) {
		// The panel becomes a slave whenever the announced master is a different simulator
		// instance, but the label only shows the new role at the next time update.
		this.slave = (simulator != this.simulator);
	}

	public void simulate(boolean run) {

	}

	public void setSimulationDelay(int simulationDelay) {

	}

	public void setRealTimeSimulation(boolean realTime) {

	}

	public void noMoreEvents(float simulationTime) {

	}

}
