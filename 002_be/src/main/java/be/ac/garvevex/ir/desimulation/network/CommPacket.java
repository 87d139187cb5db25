package be.ac.garvevex.ir.desimulation.network;

import be.ac.garvevex.ir.desimulation.Channel;
import be.ac.garvevex.ir.desimulation.ModelEvent;
import be.ac.garvevex.ir.graph.Path;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

/**
 * <p>Title: DESimulation</p>
 *
 * Represents a communication packet.
 */
public class CommPacket extends ModelEvent {
    //__ instance variables __

    protected final int mSize;
    protected final be.ac.garvevex.ir.desimulation.Process mSender;
    protected final be.ac.garvevex.ir.desimulation.Process mReceiver;
    protected final Path mRoute;
    protected int totalTravelTime;
    protected int totalQueueTime;
    private float mTravelTimeSum;
    private float mQueueTimeSum;

    /**
     * The first channel is taken from the route here. The timestamp then moves to the arrival at
     * the end of that hop.
     */
    public CommPacket(be.ac.garvevex.ir.desimulation.Process sender, be.ac.garvevex.ir.desimulation.Process receiver, Path route, int size, float mTimestamp) {
	super(mTimestamp, (Channel)route.next(), sender);
	mReceiver = receiver;
	mSender = sender;
	mSize = size;
	mRoute = route;
	CommChannel ch = (CommChannel)channel();
	// Travel time includes waiting behind earlier messages on the channel. The queue time is that
	// minus the pure channel time. Both are summed as float; the int totals are rounded from those sums.
	float travelTime = ch.arrivalTime(timestamp(), mSize) - timestamp();
	mTravelTimeSum += travelTime;
	mQueueTimeSum += (travelTime - ch.travelTime(mSize));
	totalTravelTime = Math.round(mTravelTimeSum);
	totalQueueTime = Math.round(mQueueTimeSum);
	increaseTimestamp(travelTime);
    }

    public be.ac.garvevex.ir.desimulation.Process receiver() { return mReceiver;}
    public be.ac.garvevex.ir.desimulation.Process sender() { return mSender;}
    public int size() { return mSize; }
    public int nbrHops() { return mRoute.length(); }
    public int totalTravelTime() { return totalTravelTime; }
    public int totalQueueTime() { return totalQueueTime; }


    /**
     * public void proceed()
     *
     * will update the packet through the assigned route
     * i.e. change the current channel to the next one.
     * and update totalTravelTime and totalQueueTime
     *
     */

    public void proceed() {
	// When the route is exhausted, this only prints, and the packet keeps its channel and time.
	if (!mRoute.hasNext()) {
	    System.out.println("Route of CommPacket is finished: channel should have been arrived at process " + mReceiver);
	    return;
	}
	CommChannel ch = (CommChannel)mRoute.next();
	setOutgoingChannel(ch);
	float travelTime = ch.arrivalTime(timestamp(), mSize) - timestamp();
	mTravelTimeSum += travelTime;
	mQueueTimeSum += (travelTime - ch.travelTime(mSize));
	totalTravelTime = Math.round(mTravelTimeSum);
	totalQueueTime = Math.round(mQueueTimeSum);
	increaseTimestamp(travelTime);
    }

    public void describeAttributes(InteractiveObjListener i) {
	i.Attribute("Sender", mSender.id());
	i.Attribute("Receiver", mReceiver.id());
	i.Attribute("Msg size", mSize);
	super.describeAttributes(i);
    }
    public String toString() {
	return "CommPacket #"+id()+" "+mSender.id()+" -> "+mReceiver.id()+" ("+mSize+"B, out "+channel()+")";
    }

}
