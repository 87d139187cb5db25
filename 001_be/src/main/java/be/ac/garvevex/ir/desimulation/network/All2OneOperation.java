/*
 * Builds each node's list of communication steps for a pattern where every node except node 0
 * sends to node 0. Node 0 gets one receive for each other node, repeated for each operation. Every
 * other node gets one size-1 send to node 0 per operation and no receives. The static helper runs
 * an experiment callback over several operation counts, and main displays an 8-node ring running
 * this pattern.
 */
package be.ac.garvevex.ir.desimulation.network;

import be.ac.garvevex.ir.data.ConstantGenerator;
import be.ac.garvevex.ir.desimulation.Model;
import be.ac.garvevex.ir.desimulation.SimulationFrame;
import be.ac.garvevex.ir.epda.ExpRecorder;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.regular.Ring;
import be.ac.garvevex.ir.util.Functor;

/**
 * Send from all other nodes to n0.
 *
 */
public class All2OneOperation implements CommOperationsGenerator
{
	private static final long serialVersionUID = 1L;
	
	final int mNbrNodes;
	final int mNbrOperations;
	
	
	/**
	 * Constructor for the All2OneOperation class with a single operation. 
	 * 
	 * @param nbrNodes Total number of nodes.
	 */
	public All2OneOperation(int nbrNodes)
	{
		this(nbrNodes, 1);
	}
	
	/**
	 * Constructor for the All2OneOperation class. 
	 * 
	 * @param nbrNodes Total number of nodes.
	 * @param nbrOperations Total number of consecutive operations
	 */
	public All2OneOperation(int nbrNodes, int nbrOperations)
	{
		// The node count must be at least 2 so node 0 has at least one sender, and the operation
		// count must be at least 1.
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
		
		// Node 0 is the single collecting node, so only its list holds receives.
		if (nodeID==0) {
			
	
			for (int i=0; i<mNbrOperations; i++) {
				// receive from all other
				for (int n=1; n<mNbrNodes; n++) {
					cop.addReceiveOperation(n);
				}				
			}
	    } else {
	
			for (int i=0; i<mNbrOperations; i++) {
				 int msgSz = 1;
				 
				// Each message has size 1, so 3 operations give three back-to-back sends to node
				// 0.
				cop.addSendOperation(0,msgSz);

			}
	    }    	
		return cop;
	}
	
	
	public String toString() {
		return "all2one";
	}
	
	public static int doForCommOperations(Functor<CommOperationsGenerator> rf, int nbrNodes, ExpRecorder expRec)
	{
		expRec.setExperimentVariable("commOp", "all2one", "Type of communication (regularity)");
		
		int i = 0;
		// n takes the values 1, 4, 7 and 10, so the callback runs four times and 4 is returned.
		// The recorded variable is set before each run so it matches that run.
		for (int n=1; n<=10; n+= 3) {
			expRec.setExperimentVariable("nbrOperations", n, "Number of communication operations");
			rf.execute(new All2OneOperation(nbrNodes,n));
			i++;
		}
		
		return i;
	}
	
	public static void main(String[] args)
	{
		Graph g = new Ring(8, 120);
		All2OneOperation shift = new All2OneOperation(g.nbrNodes(), 1);
		
		// This uses the three-argument Graph2Network constructor, with no CommStatistics object,
		// and only displays the model.
		Graph2Network g2n = new Graph2Network(shift, new ConstantGenerator(0.5), new ConstantGenerator(2.0));
		Model m = (Model) g2n.convert(g);
		
		new SimulationFrame("Ring with All2OneOperation", m);
		
	
	}

}
