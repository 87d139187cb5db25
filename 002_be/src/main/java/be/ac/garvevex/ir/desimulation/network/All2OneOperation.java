/*
 * Generates an all-to-one gather in which node 0 only receives and every other node only sends
 * size-1 messages to node 0. A sender's list holds nothing but sends, so CommProcess sends all of
 * them as initial events, while node 0 has no leading send and starts with no events. The static
 * helper runs experiments with several operation counts, and main opens a simulation window on an
 * 8-node ring.
 */
package be.ac.garvevex.ir.desimulation.network;

import be.ac.garvevex.ir.epda.ExpRecorder;

/**
 * <p>Title: DESimulation</p>
 */
public class All2OneOperation implements  CommOperationsGenerator {
    private static final long serialVersionUID = 1L;

    final int mNbrNodes;
    final int mNbrOperations;

    @Override
	public String toString() { return "all2one"; }

    public All2OneOperation(int nbr_nodes) { this(nbr_nodes, 1); }

    public All2OneOperation(int nbr_nodes, int nbr_operations) {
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
	// Node 0 expects one message from each of nodes 1..N-1 per operation, so 5 nodes and 2
	// operations give 8 receives.
	if (node_id == 0) {
	    for (int i = 0; i < mNbrOperations; i++) {
		for (int n = 1; n < mNbrNodes; n++)
		    cop.addReceiveOperation(n);
	    }
	    return cop;
	}
	for (int i = 0; i < mNbrOperations; i++) {
	    int msgSz = 1;
	    cop.addSendOperation(0, 1);
	}
	return cop;
    }

    public static int doForCommOperations(be.ac.garvevex.ir.util.Functor<CommOperationsGenerator> rf,
					  int nbrNodes, ExpRecorder expRec) {
	expRec.setExperimentVariable("commOp", "all2one", "Type of communication (regularity)");
	int i = 0;
	// n takes 1, 4, 7 and 10, so rf.execute is called four times and 4 is returned.
	for (int n = 1; n <= 10; n+=3) {
	    expRec.setExperimentVariable("nbrOperations", n, "Number of communication operations");
	    rf.execute(new All2OneOperation(nbrNodes, n));
	    i++;
	}
	return i;
    }

    public static void main(String[] args) {
	be.ac.garvevex.ir.graph.Graph g = new be.ac.garvevex.ir.graph.regular.Ring(8, 120);
	All2OneOperation shift = new All2OneOperation(g.nbrNodes(), 1);
	Graph2Network g2n = new Graph2Network(shift, new be.ac.garvevex.ir.data.ConstantGenerator(0.5), new be.ac.garvevex.ir.data.ConstantGenerator(2.0));
	be.ac.garvevex.ir.desimulation.GraphModel m = (be.ac.garvevex.ir.desimulation.GraphModel) g2n.convert(g);

	new be.ac.garvevex.ir.desimulation.SimulationFrame("Ring with All2OneOperation", m);
    }
}
