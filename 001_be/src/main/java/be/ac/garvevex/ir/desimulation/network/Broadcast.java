/*
 * Builds each node's list of communication steps for a broadcast from node 0. For each operation,
 * node 0 queues a size-1 send to every other node, and each other node queues a matching receive
 * from node 0. Node 0's list therefore holds only sends and every other list only receives. The
 * static helper records the pattern and runs the experiment callback once, and main displays a
 * 5-node star.
 */
package be.ac.garvevex.ir.desimulation.network;

import be.ac.garvevex.ir.data.ConstantGenerator;
import be.ac.garvevex.ir.desimulation.Model;
import be.ac.garvevex.ir.desimulation.SimulationFrame;
import be.ac.garvevex.ir.epda.ExpRecorder;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.regular.Star;
import be.ac.garvevex.ir.util.Functor;

/**
 * Send from n0 to all other nodes
 *
 */
public class Broadcast implements CommOperationsGenerator
{
	private static final long serialVersionUID = 1L;
	
	final int mNbrNodes;
	final int mNbrOperations;
	
	
	/**
	 * Constructor for the Broadcast class with a single operation. 
	 * 
	 * @param nbrNodes Total number of nodes.
	 */
	public Broadcast(int nbrNodes)
	{
		this(nbrNodes, 1);
	}
	
	/**
	 * Constructor for the Broadcast class. 
	 * 
	 * @param nbrNodes Total number of nodes.
	 * @param nbrOperations Total number of consecutive operations
	 */
	public Broadcast(int nbrNodes, int nbrOperations)
	{
		if ( nbrNodes < 2 )
		{ throw new IllegalArgumentException( "Error in ShiftOperation constructor: nbr of nodes (here " + nbrNodes + ") should be at least 2" ); }
		if ( nbrOperations < 1 )
		{ throw new IllegalArgumentException( "Error in ShiftOperation constructor: nbr Operations (here " + nbrOperations + ") should be at least 1" ); }
		
		mNbrNodes = nbrNodes;
		mNbrOperations = nbrOperations;
	}

	
	public int nbrNodes() {
		return mNbrNodes;
	}
	
	public CommOperations generateCommOpsList(int nodeID)
	{
		CommOperations cop = new CommOperations();
		
		// Only node 0 sends. Every other node only waits.
		if (nodeID==0) {
			
	
			for (int i=0; i<mNbrOperations; i++) {

				 int msgSz = 1;
				 
				// send to all others
				for (int n=1; n<mNbrNodes; n++) {
					cop.addSendOperation(n,msgSz);
				}				
			}
	    } else {
	    	// One receive per operation keeps each receiver's count equal to the number of
	    	// messages node 0 sends it.
	    	for (int i=0; i<mNbrOperations; i++) {
	    		cop.addReceiveOperation(0);				
			}
	    	
	    }    	
		return cop;
	}
	
	
	public String toString() {
		return "broadcast";
	}
	
	public static int doForCommOperations(Functor<CommOperationsGenerator> rf, int nbrNodes, ExpRecorder expRec)
	{
		expRec.setExperimentVariable("commOp", "broadcast", "Type of communication (regularity)");
		
		int i = 0;
		// The operation count is fixed at 1, so the callback runs exactly once and 1 is returned.
		int n=1;
			expRec.setExperimentVariable("nbrOperations", n, "Number of communication operations");
			rf.execute(new Broadcast(nbrNodes,n));
			i++;
		
		return i;
	}
	
	public static void main(String[] args)
	{
		Graph g = new Star(5, 300);
		Broadcast shift = new Broadcast(g.nbrNodes(), 1);
		
		CommStatistics commStats = new CommStatistics();
		// The statistics object is passed in here, but nothing in main reads or prints it.
		Graph2Network g2n = new Graph2Network(shift, new ConstantGenerator(0.5), new ConstantGenerator(2.0),commStats);
		Model m = (Model) g2n.convert(g);
		
		new SimulationFrame("Ring with Broadcast", m);
		
	
	}

}
