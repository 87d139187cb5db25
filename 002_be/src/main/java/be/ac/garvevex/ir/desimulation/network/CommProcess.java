package be.ac.garvevex.ir.desimulation.network;

import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.Path;

import java.util.Iterator;
import java.util.Vector;

/**
 * <p>Title: DESimulation</p>
 */
public class CommProcess extends be.ac.garvevex.ir.desimulation.Process {
    private static final long serialVersionUID = 1L;

    final Graph mGraph;
    final CommOperationsGenerator mCommOpsGenerator;
    CommStatistics commStatistics;
    protected CommOperations mCommOps; //CommOperations for this node

    public CommProcess(Graph g, int x, int y, int id, CommOperationsGenerator commOpsGenerator, CommStatistics commStatistics) {
	super(g, x, y, id);
	mGraph = g;
	mCommOpsGenerator = commOpsGenerator;
	this.commStatistics = commStatistics;
	if (mCommOpsGenerator == null)
	    System.err.println("CommProcess is not initialized with its CommOpsGenerator!!");
    }

    //the initial events are *only* the sending packets ...
    // you could expect receive operations as an initial event, but this
    // does not make sense in this model: receiving a message is initiated
    // by a packet that arrives at a process

    //should only be called when assigned to a simulator/structure or to reassign
    // them if they were already executed
    public be.ac.garvevex.ir.desimulation.ModelEvent[] initialEvents(be.ac.garvevex.ir.desimulation.DESimulator s) {
	// The operation list is regenerated on every call, so reassigning the process restarts it from
	// the full list.
	mCommOps = mCommOpsGenerator.generateCommOpsList(id()); //here the CommOperations should be generated!
	// Only the sends before the first receive become initial events. Later sends wait until the
	// receives ahead of them have arrived.
	if (mCommOps.nbrConsecutiveSends() > 0) {
	    // The array is sized to the leading sends. A send to itself is dropped, and the array is
	    // cut to the packets made.
	    be.ac.garvevex.ir.desimulation.ModelEvent[] events = new be.ac.garvevex.ir.desimulation.ModelEvent[mCommOps.nbrConsecutiveSends()];
	    int n = 0;
	    while (mCommOps.nextIsSend()) {
		be.ac.garvevex.ir.desimulation.Process to = (be.ac.garvevex.ir.desimulation.Process)mGraph.getNode(mCommOps.nextNodeID());
		if (to == this) {
		    System.err.println("Events to yourself are forbidden: from " + this + " to " + to);
		    mCommOps.removeOperation();
		}
		else {
		    Path path = mGraph.shortestPath(this, to);
		    if (path == null)
			throw new IllegalArgumentException("Error: no path from " + id() + " to " + to.id() + " in graph");
		    CommPacket p = (new CommPacket(this, to, path, mCommOps.nextMessageSize(), 0));
		    events[n++] = p;
		    mCommOps.removeOperation();
		}
	    }
	    return java.util.Arrays.copyOf(events, n);
	}
	// This returns null when the list is empty or starts with a receive.
	return null;
    }

    public static boolean PRINT_PACKET_ARRIVALS = false;

    /**
     * A packet addressed to this process is consumed. Any other packet is forwarded one hop along
     * its route.
     */
    public Iterator f(be.ac.garvevex.ir.desimulation.ModelEvent e) {
	CommPacket p = (CommPacket)e;
	if (p.receiver() == this) { //process
	    float t = p.timestamp();
	    if (PRINT_PACKET_ARRIVALS)
		System.out.println("Event from " + p.mStartProcess + " arrived at " + mID + " (T=" + (p.timestamp()-p.mStartTime) + ")");
	    //who sended this one?
	    if (commStatistics != null)
		commStatistics.packetHasArrived(p);
	    // This clears the matching receive. Then any sends now at the head fire at the arrival
	    // time t. A receive still pending at the head keeps them waiting.
	    mCommOps.removeReceiveOperation(p.sender().id());

	    //check if there are new operations for sending packets ...
	    //what if these new sends are only receive operations??? There is a
	    //default operation of receiving, so the process should not initiate
	    //that ...
	    if (mCommOps.nextIsSend()) {
		Vector v = new Vector();
		while (mCommOps.nextIsSend()) {
		    be.ac.garvevex.ir.desimulation.Process to = (be.ac.garvevex.ir.desimulation.Process)mGraph.getNode(mCommOps.nextNodeID());
		    if (to == this) {
			System.err.println("Events to yourself are forbidden: from " + this + " to " + to);
			mCommOps.removeOperation();
		    }
		    else {
			Path path = mGraph.shortestPath(this, to);
			CommPacket outp = new CommPacket(this, to, path, mCommOps.nextMessageSize(), t);
			v.add(outp);
			mCommOps.removeOperation();
		    }
		}
		return v.iterator();
	    }
	    // This returns null when no send follows, so no new events are created.
	    return null;
	}
	p.timestamp();
	// This moves the packet onto its next channel and advances its timestamp to that hop's
	// arrival.
	p.proceed();  //updates event time properly
	return new be.ac.garvevex.ir.util.OneObjectIterator(p);
    }
}
