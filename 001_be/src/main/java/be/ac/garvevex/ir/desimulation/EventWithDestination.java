package be.ac.garvevex.ir.desimulation;

/**
 * This class provides a virtual subclass of ModelEvent, with a destination
 * field. This makes it possible to use more complex routing mechanisms.
  **/
class EventWithDestination extends ModelEvent {
	final int mDestination;
	public EventWithDestination(int destination, int timestamp, Channel ch, Process source) {
		super(timestamp, ch, source);
		mDestination = destination;
		// Overrides the source id set by ModelEvent, so the drawn label shows the destination.
		mID = destination;
	}
}
