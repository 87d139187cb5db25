package be.ac.garvevex.ir.desimulation.digital.circuits;

import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.QueueSimulator;
import be.ac.garvevex.ir.pipelinemodel.Windows;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Drives a circuit model through a QueueSimulator without a window, as SimulationPanel sets it up:
 * the model puts its input switches and output labels on a panel, the user clicks the switches.
 */
class CircuitDriver extends QueueSimulator {
	final JPanel panel = new JPanel(null);
	final List<JRadioButton> inputs;
	final List<JLabel> outputs;

	CircuitDriver(GraphModel model) {
		model.initialize(panel);
		initialize(model.initialEvents(this));
		model.setEventQueue(eventQueue());
		inputs = Windows.all(panel, JRadioButton.class);
		outputs = Windows.all(panel, JLabel.class);
	}

	/** Sets input i (in the order the model made them) by clicking its switch if needed. */
	void set(int i, boolean value) {
		if (inputs.get(i).isSelected() != value) inputs.get(i).doClick(0);
	}

	/** Handles every event due up to the given time. */
	void runUntil(float time) {
		while (!eventQueue().isEmpty() && eventQueue().getFirst().timestamp() <= time)
			oneSimStep();
	}

	void runFor(float duration) {
		runUntil(Math.max(simulationTime(), 0) + duration);
	}

	/** The shown value of output i: "0" or "1". */
	String out(int i) {
		return outputs.get(i).getText();
	}
}
