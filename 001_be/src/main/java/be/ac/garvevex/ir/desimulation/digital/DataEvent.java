package be.ac.garvevex.ir.desimulation.digital;

import be.ac.garvevex.ir.desimulation.Channel;
import be.ac.garvevex.ir.desimulation.ModelEvent;
import be.ac.garvevex.ir.desimulation.Process;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

import java.util.Iterator;

/**
 * typed Event overriding the execute method.
 */

public class DataEvent<Type> extends ModelEvent {

	private SimData<Type> mState;

	public DataEvent(float timestamp, Channel channel, Process source, SimData<Type> value) {
		super(timestamp, channel, source);
		mState = value;
	}
	
	/**
	 * Calls superclass and appends current state to the list.
	 * @param i the inspector wrapper
	 */
	public void describeAttributes(InteractiveObjListener i) {
		super.describeAttributes(i);
			i.Attribute("State", mState.toString());
	}

	public Iterator execute(boolean anotherEventWithSameTime) {

		DataChannel ch = (DataChannel)channel();

		try {
			/* type of state is dependent on channel in overall simulatable object! */
			ch.setState((int)timestamp(), mState);
		} catch (Exception e) {
			System.err.println("error with event <" + this + "> and channel <" + ch + ">:" + e);
			// TODO: this should display the warning and then stop the simulation or ask for some action.
		}

		return super.execute(anotherEventWithSameTime);
		
	}
	
	public SimData<Type> getState() {
		return mState;
	}
	
	public String toString() {
		return super.toString() + " state " + mState;
	}
	
}
