package be.ac.garvevex.ir.desimulation.network;

import be.ac.garvevex.ir.desimulation.Channel;
import be.ac.garvevex.ir.desimulation.Process;
import be.ac.garvevex.ir.graph.Graph;

public class CommChannel extends Channel
{
	private static final long serialVersionUID = 1L;

	public static final double DEFAULT_BW 		= 2.0;
	public static final double DEFAULT_LATENCY 	= 0.5;
	
	/**
	 * Latency or "connection time": time for a single message to be put in the stream between
	 * 2 nodes through the channel.
	 */
	protected float mLatency;
	
	/**
	 * Maximal bandwidth of the channel: number of bytes that can be put in the stream per time unit.
	 */
	protected float mBandwidth;
	
	protected int mLastArrivalTime;
	
	
	public CommChannel(Graph g, Process departure, Process arrival, float latency, float bandwidth) {
		super(g, departure, arrival);
		
		mLatency = latency;
		mBandwidth = bandwidth;
	}
	
	
	public float latency() {
		return mLatency;
	}
	
	public float bandwidth() {
		return mBandwidth;
	}
	
	/**
	 * The result is truncated to int. With latency 0.5 and bandwidth 2.0, size 1 gives (int)1.0 =
	 * 1 and size 2 gives (int)1.5 = 1.
	 */
	public int travelTime(int messageSize) {
		return (int)(mLatency + messageSize/mBandwidth);
	}
	
	/**
	 * This gives the arrival time of the event, thereby taking into account the time required
	 * for a packet to go through the pipe and also the fact that the pipe cannot receive 2
	 * simultaneous events (if the incoming <code>currentTime</code> parameter < mLastArrivalTime, the arrival
	 * in this call is delayed.)
	 */
	public int arrivalTime(int currentTime, int messageSize) {
		int arrival_time;
		
		// A packet entering before the previous one has arrived waits behind it. With last arrival
		// 10, current time 7 and travel 1, the result is 11.
		if (currentTime < mLastArrivalTime) {
			arrival_time = mLastArrivalTime + travelTime(messageSize);
		} else {
			arrival_time = currentTime + travelTime(messageSize);
		}	
		
		// Later packets on this channel queue behind this arrival. reset clears this between runs.
		mLastArrivalTime = arrival_time;
		
		return arrival_time;
	}
	
	protected void reset() {
		super.reset();
		mLastArrivalTime = 0;
	}
	

}
