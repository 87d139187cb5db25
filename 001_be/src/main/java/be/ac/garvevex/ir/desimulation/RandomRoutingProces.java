/*
 * A graph node that routes events to a random destination by random hops. Its constructor places
 * four connectors at the east, north, west and south edges, offset by mA and mB. initialEvents
 * starts one event with a random destination among nbrProcesses ids, a start time in
 * 0..CHANNEL_DELAY-1 and a random output channel. f either records the event as arrived in the
 * model's travel time and hop probes, when it reaches its destination, or sends it on a random
 * channel other than the one it came in on, CHANNEL_DELAY time units later.
 */
package be.ac.garvevex.ir.desimulation;

import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.graph.Graph;

import java.util.Iterator;
import java.util.Random;

class RandomRoutingProces extends Process 
{		
	private static final long serialVersionUID = 1L;
	Random random= new Random();
	final int nbrProcesses;

	/**
	 * Time units added to an event for each hop.
	 */
	final static int CHANNEL_DELAY=10;

	public RandomRoutingProces(Graph g, int x,int y,int id,int nbrProcesses)
	{	super(g,x,y,id);	
		this.nbrProcesses = nbrProcesses;
		
		new Connector(this,(int) 0,"east",  mA,0, true);
		new Connector(this,(int) 1,"north", 0,	-mB, true);
		new Connector(this,(int) 2,"west", -mA,0, true);
		new Connector(this,(int) 3,"south", 0, mB, true);
	}

	protected ModelEvent[] initialEvents(DESimulator simulator)
	{ int destination = random.nextInt(nbrProcesses);
	  // Example: nextInt(10) gives start times 0 to 9, spreading the first events over one channel
	  // delay.
	  int startTime = random.nextInt(CHANNEL_DELAY);
	  int outputChannel = random.nextInt(nbrChannels());
	  ModelEvent ev=new EventWithDestination(destination,startTime,getChannel(outputChannel),this);
	  
	  ModelEvent[] events = new ModelEvent[1];
	  events[0] = ev;
	 
	  return events;
	}
	public Iterator<ModelEvent> f(ModelEvent e)
	{ 
		EventWithDestination ev = (EventWithDestination)e;
		 // Arrival is recognised by comparing the destination id with this node's own id, so ids
		 // must match the range used for destinations.
		 if(ev.mDestination == mID) 
		 {	 System.out.println("Event "+ ev.id() + " has arrived at destination: "+ mID + " after " + (e.timestamp()-e.mStartTime) + " time and "+e.mNbrHops+" hops!"); 
			// The graph must be a GraphModel, whose probes receive the elapsed time and hop count
			// at the arrival time.
			GraphModel model = (GraphModel) mGraph;
			model.mEventTravelTimeProbe.PointAdded(e.timestamp(), e.timestamp()-e.mStartTime);
			model.mEventNbrHopsProbe.PointAdded(e.timestamp(), e.mNbrHops);
			e.eventHasArrived();
			return null; 
		}
	  
		int output_channel = random.nextInt(nbrChannels());
		// With a single channel the retry loop could never pick a different one, so that case goes
		// back on the incoming channel.
		if (nbrChannels() >1)
		{   while (ev.channel() == getChannel(output_channel)) 
		    output_channel=random.nextInt(nbrChannels());
		}
	  
		e.setOutgoingChannel(getChannel(output_channel));
		e.increaseTimestamp(CHANNEL_DELAY);

		return createOneEventIterator(e);
	}     			
}
