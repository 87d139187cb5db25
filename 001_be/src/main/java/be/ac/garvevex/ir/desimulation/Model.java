package be.ac.garvevex.ir.desimulation;

import java.util.Iterator;

public interface Model {
	public Iterator <ModelEvent> initialEvents();
	/**
	 * simulator may be null.
	 */
	public Iterator <ModelEvent> initialEvents(DESimulator simulator);
	public void reset();
	public void setShowEvents(boolean b);
	public boolean showEvents(); // TODO move this from model to view
}
