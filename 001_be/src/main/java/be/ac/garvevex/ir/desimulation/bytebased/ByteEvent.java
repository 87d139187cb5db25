/*
 * A deprecated model event for a channel and source process at a timestamp, which also carries a
 * byte state.
 */
package be.ac.garvevex.ir.desimulation.bytebased;

import be.ac.garvevex.ir.desimulation.Channel;
import be.ac.garvevex.ir.desimulation.ModelEvent;
import be.ac.garvevex.ir.desimulation.Process;

@Deprecated
public class ByteEvent extends ModelEvent {
	private byte mState;
	
	public ByteEvent(int timestamp, Channel channel, Process source, byte state) {
		super(timestamp, channel, source);
		
		mState = state;
	}
}
