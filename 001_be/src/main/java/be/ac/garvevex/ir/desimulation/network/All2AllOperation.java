package be.ac.garvevex.ir.desimulation.network;

import be.ac.garvevex.ir.data.ConstantGenerator;
import be.ac.garvevex.ir.desimulation.Model;
import be.ac.garvevex.ir.desimulation.QueueSimulator;
import be.ac.garvevex.ir.epda.ExpRecorder;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.regular.Ring;
import be.ac.garvevex.ir.util.Functor;

/**
 * Send from n0 to all other nodes, from n1 to all other nodes, etc.
 *
 */
public class All2AllOperation implements CommOperationsGenerator
{
	private static final long serialVersionUID = 1L;
	
	final int mNbrNodes;
	final int mNbrOperations;
	
	
	/**
	 * Constructor for the All2AllOperation class with a single operation. 
	 * 
	 * @param nbrNodes Total number of nodes.
	 */
	public All2AllOperation(int nbrNodes)
	{
		this(nbrNodes, 1);
	}
	
	/**
	 * Constructor for the All2AllOperation class. 
	 * 
	 * @param nbrNodes Total number of nodes.
	 * @param nbrOperations Total number of consecutive operations
	 */
	public All2AllOperation(int nbrNodes, int nbrOperations)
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

		// Within each operation this node first sends to every other node and then receives from
		// every other node. With 20 nodes and 4 operations, each node issues 76 sends and 76
		// receives.
		for (int i=0; i<mNbrOperations; i++) {
				 int msgSz = 1;
				// got to all other nodes
				for (int n=0; n<mNbrNodes; n++) {
					// Sends are listed before receives so that every node can start its first
					// sends as initial events. If the list began with a receive, no node would
					// ever send.
					if (n!=nodeID) cop.addSendOperation(n,msgSz);
				}
				
				// and receive all from all other nodes
				for (int n=0; n<mNbrNodes; n++) {
					if (n!=nodeID) cop.addReceiveOperation(n);
				}				
			}

		return cop;
	}
	
	public String toString() {
		return "all2all";
	}
	
	public static int doForCommOperations(Functor<CommOperationsGenerator> rf, int nbrNodes, ExpRecorder expRec)
	{
		expRec.setExperimentVariable("commOp", "all2all", "Type of communication (regularity)");
		
		int i = 0;
		for (int n=1; n<=1; n++) {
			// limit the total number of messages
			if ( nbrNodes*(nbrNodes-1)*n<10000 )
			{
				expRec.setExperimentVariable("nbrOperations", n, "Number of communication operations");
				rf.execute(new All2AllOperation(nbrNodes,n));
				i++;
			}
		}
		
		// Number of runs executed. This is 0 when the message limit skipped the run.
		return i;
	}
	
	public static void main(String[] args)
	{
		Graph g = new Ring(20, 120);
		All2AllOperation shift = new All2AllOperation(g.nbrNodes(), 4);
		
		CommStatistics commStatistics = new CommStatistics();
		Graph2Network g2n = new Graph2Network(shift, new ConstantGenerator(0.5), new ConstantGenerator(2.0), commStatistics);
		Model m = (Model) g2n.convert(g);
			
		QueueSimulator simulator = new QueueSimulator();
		int simtime = simulator.simulateUntilNoMoreEvents(m);

		System.out.println("Simtime=" + simtime);
		
		commStatistics.print();
	}

}
