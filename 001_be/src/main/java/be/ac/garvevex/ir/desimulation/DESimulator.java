/*
 * Contract for a discrete-event simulator: seed it with initial events, feed it more events singly
 * or in bulk, read the step count and simulated time, and attach a view to repaint.
 */
package be.ac.garvevex.ir.desimulation;

import java.awt.Component;
import java.awt.Graphics2D;
import java.util.Iterator;

public interface DESimulator {
	public void initialize(Iterator<DiscreteEvent> initialEvents);
	public int nbrSimulationSteps();
	public abstract float simulationTime();
	public abstract void addEvent(DiscreteEvent event);
	public abstract void addEvents(DiscreteEvent[] events);
	public abstract void addView(Component view);
	public abstract void repaint();
	public abstract void draw(Graphics2D g);
}
