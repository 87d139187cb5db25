/*
 * A network node that runs its list of sends and receives within the discrete-event simulation.
 * initialEvents builds the list and starts a packet for each send at its head. f handles each
 * packet that reaches this node. If the node is the destination, f records statistics, uses up the
 * matching receive and releases any sends now at the head. Otherwise f forwards the packet along
 * its route. Because mCommOps is first set in initialEvents, it must run before f.
 */
package be.ac.garvevex.ir.desimulation.network;

import be.ac.garvevex.ir.desimulation.DESimulator;
import be.ac.garvevex.ir.desimulation.ModelEvent;
import be.ac.garvevex.ir.desimulation.Process;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.Path;
import be.ac.garvevex.ir.util.OneObjectIterator;

import java.util.Iterator;
import java.util.Vector;

public class CommProcess extends Process
{
	private static final long serialVersionUID = 1L;

	final Graph mGraph;
	final CommOperationsGenerator mCommOpsGenerator;
	CommStatistics commStatistics;
	
	/**
	 * The remaining sends and receives for this node, used up in order as packets leave and
	 * arrive.
	 */
	protected CommOperations mCommOps;
	
	
	/**
	 * Constructor for a process
	 * @param	g		graph that encapsulates the process (for later reference)
	 * @param	x,y		position at which to draw the process in the <code>DrawPanel</code>
	 * @param 	id		ID of this process
	 */
	public CommProcess(Graph g, int x, int y, int id, CommOperationsGenerator commOpsGenerator, CommStatistics commStatistics)
	{
		super(g, x, y, id);
		
		mGraph = g;
		mCommOpsGenerator = commOpsGenerator;
		this.commStatistics=commStatistics;
		
		if (mCommOpsGenerator==null) {
			System.err.println("CommProcess is not initialized with its CommOpsGenerator!!");
		}
	}


	public ModelEvent[] initialEvents(DESimulator s)
	{
		mCommOps = mCommOpsGenerator.generateCommOpsList(id());

		if (mCommOps.nbrConsecutiveSends() > 0 ) {
	  		ModelEvent[] events = new ModelEvent[mCommOps.nbrConsecutiveSends()];
	  		
	  		int n=0;
	  		// Sends are taken until a receive or the end of the list is reached. Later sends wait
	  		// in f for receives to be met.
	  		while ( mCommOps.nextIsSend() ) {
	  			Process to = (Process) mGraph.getNode( mCommOps.nextNodeID());
	  			// A send to itself is dropped without an event, so the array can end up larger
	  			// than the count of packets made.
	  			if (to == this) {
	  				System.err.println("Events to yourself are forbidden: from "+this+" to "+to);
	  				mCommOps.removeOperation();
	  			} else {
		  		
	
		  			Path path = mGraph.shortestPath(this, to);
		  			// A missing route would leave the packet without a first channel, so this case
		  			// fails at once.
		  			if ( path == null )
		  			{ throw new IllegalArgumentException("Error: no path from " + id() + " to " + to.id() + " in graph"); }
		  			
		  			CommPacket p = new CommPacket(this, to, path, mCommOps.nextMessageSize(), 0);
		  			
		  			events[n++] = p;
		  			mCommOps.removeOperation();
	  			}
	  			

	  		}
			  		
			// The array is cut down to the packets actually made, so no null slots are returned.
			if (n < events.length) {
				ModelEvent[] trimmed = new ModelEvent[n];
				System.arraycopy(events, 0, trimmed, 0, n);
				events = trimmed;
			}
			return events;
	    }


	// Returns null when the list is empty or begins with a receive, so the node starts idle.
	return null;
	}
	
	public static boolean PRINT_PACKET_ARRIVALS = false;

	public Iterator f(ModelEvent event)
	{
		CommPacket p = (CommPacket)event;

		if (p.receiver() == this) {
			
			if ( PRINT_PACKET_ARRIVALS )
			{ System.out.println("Event from " + p.mStartProcess+ " arrived at " + mID + " (T=" + (p.timestamp() - p.mStartTime) + ")"); }
			
			if (commStatistics!=null) commStatistics.packetHasArrived(p);
			
			// The sender's id tells which pending receive this arrival uses up.
			mCommOps.removeReceiveOperation(p.sender().id());
			
	
      		// Sends blocked behind receives are released only once a send is at the head of the
      		// list.
      		if( mCommOps.nextIsSend() ) {
      			Vector v = new Vector();
      			while( mCommOps.nextIsSend() ) {
      				Process to = (Process) mGraph.getNode( mCommOps.nextNodeID());
      	  			if (to == this) {
      	  				System.err.println("Events to yourself are forbidden: from "+this+" to "+to);
      	  				mCommOps.removeOperation();
      	  			} else {
      	      			Path path = mGraph.shortestPath(this, to);
      	      			
      	       			// New packets start at this packet's arrival time, so the replies follow
      	       			// the receive in simulated time.
      	       			CommPacket outp = new CommPacket(this, to, path, mCommOps.nextMessageSize(), p.timestamp());
      	       			v.add(outp);
      	       			
      	       			mCommOps.removeOperation();
      	  			}
      			}
      			return v.iterator();
      		}
      			
      			return null;
      		
		}

		p.timestamp();
		
		// not yet at the receiver: forward to the next channel of the route
		p.proceed();
		return new OneObjectIterator(p);
	}
	

}
