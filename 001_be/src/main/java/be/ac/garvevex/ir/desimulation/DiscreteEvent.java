/*
 * Contract for a schedulable event: its time, an execute that returns follow-up events, display
 * flags, a breakpoint check and drawing.
 */
package be.ac.garvevex.ir.desimulation;

import java.awt.Graphics2D;
import java.util.Iterator;

public interface DiscreteEvent {

	float timestamp();
	Iterator execute(boolean anotherEventWithSameTime);
	void setNextEvent(boolean isNext);
	void resetIsNew();
	boolean breakPoint();
	void draw(Graphics2D g);
	void draw(Graphics2D g, int x, int y);
}
