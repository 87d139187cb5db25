/*
 * Generates a cyclic shift pattern. Each node sends unit messages to the node nbrShifts positions
 * ahead, modulo the node count, and receives from the node the same distance behind. The
 * constructor rejects node counts below 2, shifts below 1, shifts that are a multiple of the node
 * count, and operation counts below 1. A shift larger than the node count acts like its remainder:
 * 5 shifts on 4 nodes behaves like 1.
 */
package be.ac.garvevex.ir.desimulation.network;

import be.ac.garvevex.ir.data.ConstantGenerator;
import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.SimulationFrame;
import be.ac.garvevex.ir.epda.ExpRecorder;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.regular.Ring;
import be.ac.garvevex.ir.util.Functor;

public class ShiftOperation implements CommOperationsGenerator {

    private static final long serialVersionUID = 1L;

    final int mNbrNodes;
    final int mNbrShifts;
    final int mNbrOperations;

    public ShiftOperation(int nbrNodes, int nbrShifts) {
        this(nbrNodes, nbrShifts, 1);
    }

    public ShiftOperation(int nbrNodes, int nbrShifts, int nbrOperations) {
        super();
        if (nbrNodes<2) {
            throw new IllegalArgumentException(
                    "Error in ShiftOperation constructor: nbr of nodes (here " + nbrNodes +") should be at least 2");
        }
        if (nbrShifts<1) {
            throw new IllegalArgumentException(
                    "Error in ShiftOperation constructor: nbr Shifts (here " + nbrShifts +") should be at least 1");
        }
        // With nbrShifts a multiple of nbrNodes, every node would send to itself.
        if (nbrShifts%nbrNodes==0) {
            throw new IllegalArgumentException(
                    "Error in ShiftOperation constructor: nbr Shifts (" + nbrShifts 
                    +") should be different than nbr of nodes (" + nbrNodes + ")");
        }
        if (nbrOperations<1) {
            throw new IllegalArgumentException(
                    "Error in ShiftOperation constructor: nbr Operations (here " + nbrOperations +") should be at least 1");
        }
        mNbrNodes = nbrNodes;
        mNbrShifts = nbrShifts;
        mNbrOperations = nbrOperations;
    }

    public int nbrNodes() {
        return mNbrNodes;
    }

    /**
     * Each of the mNbrOperations rounds adds one send and one matching receive, so node i's send
     * to i+s pairs with that node's receive from i. Example with 8 nodes and shift 1: node 0 sends
     * to 1 and receives from 7. With 4 nodes and shift 3: node 1 sends to 0 and receives from
     * ((1-3)%4+4)%4 = 2, since Java's % gives -2 there.
     */
    public CommOperations generateCommOpsList(int nodeID) {
        CommOperations cop = new CommOperations();
        for (int i=0; i<mNbrOperations; i++) {
            int msgSz = 1;
            cop.addSendOperation((nodeID+mNbrShifts)%mNbrNodes, msgSz);
            // wrap around so the source index stays within [0, mNbrNodes)
            cop.addReceiveOperation(((nodeID-mNbrShifts)%mNbrNodes + mNbrNodes)%mNbrNodes);
        }
        return cop;
    }

	public String toString() {
		return "nShift";
	}
	
	public static int doForCommOperations(Functor<CommOperationsGenerator> rf, int nbrNodes, ExpRecorder expRec) {
		expRec.setExperimentVariable("commOp", "nShift","Type of communication (regularity)");
		
	    int i = 0;
	    // Tries shifts 1 to 5 with one operation each and skips a shift that is a multiple of nbrNodes. With 4
	    // nodes this runs 4 experiments. The count of runs is returned.
	    for (int s=1; s<=5; s++) {
	        // Every experiment here uses one operation per node, so only the shift count varies
	        // between runs.
	        int n = 1;
	        if (s % nbrNodes != 0){
	        	expRec.setExperimentVariable("nbrOperations", n,"Number of communication operations");
	        	expRec.setExperimentVariable("nbrShifts", s,"Number of shifts in shift operation");
	        	rf.execute(new ShiftOperation(nbrNodes, s, n));
	        	i++;
	        }
	    }
		
	    return i;
		
	}

    /**
     * Builds an 8-node Ring and a shift of 1 with 3 operations per node, converts it with latency
     * 0.5 and bandwidth 2.0, and opens the model in a SimulationFrame.
     */
    public static void main(String s[]) {
        Graph g = new Ring(8, 
                120
        );
        ShiftOperation shift = new ShiftOperation(g.nbrNodes(), 
                1, 
                3
                );
        CommStatistics commStats = new CommStatistics();
        Graph2Network g2n = new Graph2Network(
                shift, 
                new ConstantGenerator(.5), 
                new ConstantGenerator(2.0),
                commStats
        );
        GraphModel m = (GraphModel) g2n.convert(g);
        new SimulationFrame("Ring with ShiftOperation", m);
    }
}
