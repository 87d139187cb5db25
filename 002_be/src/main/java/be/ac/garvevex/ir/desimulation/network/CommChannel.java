package be.ac.garvevex.ir.desimulation.network;

import be.ac.garvevex.ir.desimulation.Channel;
import be.ac.garvevex.ir.graph.Graph;

/**
 * <p>Title: DESimulation</p>
 *
 * This models a channel that has a non-instantaneous behavior.
 * A channel has two properties: latency and bandwidth. The latency
 * is in relative time units, the bandwidth is expressed in "bits"/time unit .
 * Messages cannot pass each other on a channel: a message sent before the
 * previous one has arrived only starts its travel when the previous one arrives.
 */
public class CommChannel extends Channel {
    private static final long serialVersionUID = 1L;

    public static final double DEFAULT_LATENCY = 0.5;  /// default latency for a CommChannel
    public static final double DEFAULT_BW = 2;  /// default bandwidth for a CommChannel
    protected float mLatency;
    protected float mBandwidth;

    protected float mLastArrivalTime; //to avoid passing of messages not allowed (see doc above)

    public CommChannel(Graph graph, be.ac.garvevex.ir.desimulation.Process departure, be.ac.garvevex.ir.desimulation.Process arrival, float latency, float bandwidth) {
	super(graph, departure, arrival);
	mLatency = latency;
	mBandwidth = bandwidth;
    }

    public float latency() { return mLatency; }
    public float bandwidth() { return mBandwidth; }

    /**
     * Latency plus transmission time. With the defaults 0.5 and 2, a size-1 message takes 0.5 +
     * 1/2 = 1.0.
     */
    public float travelTime(int messageSize) {
	//normally only with arrivalTiming (see below)
	return mLatency + messageSize / mBandwidth;
    }
    /**
     * A message sent while the channel is still busy starts when the previous one arrives. With a
     * last arrival of 3.0, a current time of 2.0 and travel 1.0, it arrives at 4.0. This updates
     * channel state, so call it exactly once per message per hop.
     */
    public float arrivalTime(float currentTime, int messageSize) {
	float arrival_time;
	//allow only for "non-passing" of messages
	if (currentTime < mLastArrivalTime)
	    arrival_time = mLastArrivalTime + travelTime(messageSize);
	else
	    arrival_time = currentTime + travelTime(messageSize);
	mLastArrivalTime = arrival_time;
	return arrival_time;
    }

    /**
     * Clearing the last arrival lets a rerun start with a free channel.
     */
    protected void reset() {super.reset(); mLastArrivalTime = 0;}

}
