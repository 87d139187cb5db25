/*
 * Generates a one-to-all pattern: in each operation node 0 sends a size-1 message to every other
 * node, and each other node expects that many messages from node 0. Node 0's list is all sends, so
 * CommProcess turns it into initial packets at once, while the receivers start with none and only
 * consume arrivals. The static helper runs a single experiment with one operation, and main opens
 * a simulation window on a star graph.
 */
package be.ac.garvevex.ir.desimulation.network;

import be.ac.garvevex.ir.epda.ExpRecorder;

/**
 * <p>Title: DESimulation</p>
 *
 * broadcast operation sends from one to all nodes ("all2one" sends from all to one)
 */
public class Broadcast implements  CommOperationsGenerator {
    private static final long serialVersionUID = 1L;

    final int mNbrNodes;
    final int mNbrOperations;

    @Override
	public String toString() { return "broadcast"; }

    public Broadcast(int nbr_nodes) { this(nbr_nodes, 1); }

    public Broadcast(int nbr_nodes, int nbr_operations) {
	if (nbr_nodes < 2)
	    throw new IllegalArgumentException("Error in ShiftOperation constructor: "
				+ "nbr of nodes (here " + nbr_nodes + ") should be at least 2");
	if (nbr_operations < 1)
	    throw new IllegalArgumentException("Error in ShiftOperation constructor: "
				+ "nbr Operations (here " + nbr_operations + ") should be at least 1");
	mNbrNodes = nbr_nodes;
	mNbrOperations = nbr_operations;
    }

    @Override
	public int nbrNodes() {
	return mNbrNodes;
    }

    @Override
	public CommOperations generateCommOpsList(int node_id) {
	CommOperations cop = new CommOperations();
	// Example with 4 nodes and 2 operations: node 0 sends to 1, 2 and 3 twice, 6 sends, and each
	// of nodes 1 to 3 holds 2 receives from node 0.
	if (node_id == 0) {
	    for (int i = 0; i < mNbrOperations; i++) {
		int msgSz = 1;
		for (int n = 1; n < mNbrNodes; n++)
		    cop.addSendOperation(n, 1);
	    }
	    return cop;
	}
	for (int i = 0; i < mNbrOperations; i++) {
	    cop.addReceiveOperation(0);
	}
	return cop;
    }

    public static int doForCommOperations(be.ac.garvevex.ir.util.Functor<CommOperationsGenerator> rf,
					  int nbrNodes, ExpRecorder expRec) {
	expRec.setExperimentVariable("commOp", "broadcast", "Type of communication (regularity)");
	int i = 0;
	final int n =  1;
	expRec.setExperimentVariable("nbrOperations", n, "Number of communication operations");
	rf.execute(new Broadcast(nbrNodes, n));
	i++;
	// Always 1, the number of experiments run.
	return i;
    }

    public static void main(String[] args) {
	be.ac.garvevex.ir.graph.Graph g = new be.ac.garvevex.ir.graph.regular.Star(5, 300);
	Broadcast shift = new Broadcast(g.nbrNodes(), 1);
	CommStatistics commStats = new CommStatistics();
	Graph2Network g2n = new Graph2Network(shift, new be.ac.garvevex.ir.data.ConstantGenerator(0.5), new be.ac.garvevex.ir.data.ConstantGenerator(2.0), commStats);
	be.ac.garvevex.ir.desimulation.GraphModel m = (be.ac.garvevex.ir.desimulation.GraphModel) g2n.convert(g);

	new be.ac.garvevex.ir.desimulation.SimulationFrame("Ring with Broadcast", m);
    }
}
