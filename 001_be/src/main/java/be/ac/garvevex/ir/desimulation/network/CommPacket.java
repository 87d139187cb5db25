/*
 * A simulation event for one message that travels channel by channel along a precomputed route
 * from sender to receiver. The constructor takes the route's first channel and at once moves the
 * timestamp to the arrival time at that channel's end. Each later call to proceed takes the next
 * channel and does the same. Travel time and queueing delay are added up over the hops.
 */
package be.ac.garvevex.ir.desimulation.network;

import be.ac.garvevex.ir.desimulation.Channel;
import be.ac.garvevex.ir.desimulation.ModelEvent;
import be.ac.garvevex.ir.desimulation.Process;
import be.ac.garvevex.ir.graph.Path;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

public class CommPacket extends ModelEvent
{
	protected final int mSize; // size in bytes
	protected final Process mSender, mReceiver;
	protected final Path mRoute;
	
	protected int totalTravelTime;
	protected int totalQueueTime;

	public CommPacket(Process sender, Process receiver, Path route, int size, int mTimestamp) {
		// route.next() uses up the first channel, so the route must hold at least one channel.
		// Later hops come from proceed.
		super(mTimestamp, (Channel)route.next(), sender); 
		mReceiver = receiver;
		mSender = sender;
		mSize = size;
		mRoute = route;

		// here, we immediately proceed
		CommChannel ch = (CommChannel)channel();
		// Assume latency 0.5, bandwidth 2.0, size 1 and a channel busy until time 5. A packet
		// stamped 3 then arrives at 5 + (int)(0.5 + 0.5) = 6, so travelTime is 3.
		int travelTime = ch.arrivalTime(timestamp(), mSize)-timestamp();
		totalTravelTime += travelTime;
		// Queue time is the delay beyond the channel's own travel time. In the example above it is
		// 3 - 1 = 2.
		totalQueueTime += travelTime-ch.travelTime(mSize);

		increaseTimestamp(travelTime);
	}

	public Process receiver() {
		return mReceiver;
	}

	public Process sender() {
		return mSender;
	}

	public int size() {
		return mSize;
	}

	public int nbrHops() {
		return mRoute.length();
	}

	public int totalTravelTime() {
		return totalTravelTime;
	}

	public int totalQueueTime() {
		return totalQueueTime;
	}

	public void proceed() {
		// Once the route is used up, the timestamp and channel stay as they were.
		if (!mRoute.hasNext()) {
			System.out.println("Route of CommPacket is finished: channel should have been arrived at process "+mReceiver);
			return;
		}

		// The next hop's channel becomes the outgoing channel that carries this packet on.
		CommChannel ch = (CommChannel)mRoute.next();
		setOutgoingChannel(ch);

		int travelTime = ch.arrivalTime(timestamp(), mSize)-timestamp();
		totalTravelTime += travelTime;
		totalQueueTime += travelTime-ch.travelTime(mSize);

		increaseTimestamp(travelTime);
	}

	@Override
	public void describeAttributes(InteractiveObjListener listener) {
		listener.Attribute("Sender",mSender.id());
		listener.Attribute("Receiver",mReceiver.id());
		listener.Attribute("Msg size",mSize);
		super.describeAttributes(listener);
	}

	public String toString() {
		return "CommPacket #"+id()+" "+mSender.id()+" -> "+mReceiver.id()+" ("+mSize+"B, out "+channel()+")";
	}
}
