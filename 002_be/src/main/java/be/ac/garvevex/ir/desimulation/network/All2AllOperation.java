/*
 * Generates an all-to-all exchange: in every round a node sends a size-1 message to each other
 * node, then expects one message back from each. CommProcess asks for one node's list when it
 * builds its initial events, sends the leading sends at once, and sends a later round only when
 * the head of its list is a send again, after that round's receives are consumed. The static
 * helper runs one experiment if the message count allows it, and main simulates a ring and prints
 * the statistics.
 */
package be.ac.garvevex.ir.desimulation.network;

import be.ac.garvevex.ir.epda.ExpRecorder;

/**
 * <p>Title: DESimulation</p>
 */
public class All2AllOperation implements  CommOperationsGenerator {
    private static final long serialVersionUID = 1L;

    final int mNbrNodes;
    final int mNbrOperations;

    @Override
	public String toString() { return "all2all"; }

    public All2AllOperation(int nbr_nodes) { this(nbr_nodes, 1); }

    public All2AllOperation(int nbr_nodes, int nbr_operations) {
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
	for (int i = 0; i < mNbrOperations; i++) {
	    int msgSz = 1;
	    for (int n = 0; n < mNbrNodes; n++)
		if (n != node_id)
		    cop.addSendOperation(n, 1);
	    for (int n = 0; n < mNbrNodes; n++)
		if (n != node_id)
		    cop.addReceiveOperation(n);
	}
	return cop;
    }

    public static int doForCommOperations(be.ac.garvevex.ir.util.Functor<CommOperationsGenerator> rf,
					  int nbrNodes, ExpRecorder expRec) {
	expRec.setExperimentVariable("commOp", "all2all", "Type of communication (regularity)");
	int i = 0;
	// The loop only tries n = 1, and the guard skips the run once nbrNodes*(nbrNodes-1) messages
	// reach 10000: 100 nodes give 9900 and run, while 101 give 10100 and return 0.
	for (int n = 1; n <= 1; n++)
	    if (nbrNodes*(nbrNodes-1)*n < 10000) {
		expRec.setExperimentVariable("nbrOperations", n, "Number of communication operations");
		rf.execute(new All2AllOperation(nbrNodes, n));
		i++;
	    }
	return i;
    }

    public static void main(String[] args) {
	be.ac.garvevex.ir.graph.Graph g = new be.ac.garvevex.ir.graph.regular.Ring(20, 120);
	All2AllOperation shift = new All2AllOperation(g.nbrNodes(), 4);
	CommStatistics commStatistics = new CommStatistics();
	Graph2Network g2n = new Graph2Network(shift, new be.ac.garvevex.ir.data.ConstantGenerator(0.5), new be.ac.garvevex.ir.data.ConstantGenerator(2.0), commStatistics);
	be.ac.garvevex.ir.desimulation.GraphModel m = (be.ac.garvevex.ir.desimulation.GraphModel) g2n.convert(g);

	be.ac.garvevex.ir.desimulation.QueueSimulator simulator = new be.ac.garvevex.ir.desimulation.QueueSimulator();
	float simtime = simulator.simulateUntilNoMoreEvents(m);
	System.out.println("Simtime=" + simtime);
	commStatistics.print();

    }
}
