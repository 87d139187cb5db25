/*
 * Generates random point-to-point traffic: each node sends unit-size messages to destinations
 * chosen uniformly from the other nodes. The number of messages per node varies around the
 * requested mean with a Gaussian spread. The lists can be drawn fresh on every request, or
 * computed once in the constructor and then cloned, so that repeated requests give identical
 * traffic.
 */
package be.ac.garvevex.ir.desimulation.network;

import be.ac.garvevex.ir.data.ConstantGenerator;
import be.ac.garvevex.ir.data.FrequencyTable;
import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.QueueSimulator;
import be.ac.garvevex.ir.epda.ExpRecorder;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.regular.RandomGraph;
import be.ac.garvevex.ir.util.Functor;

import java.util.Random;

public class RandomCommOperation implements CommOperationsGenerator {

  private static final long serialVersionUID = 1L;

  final int mNbrNodes;
  final int mNbrMessagesPerNode;
  Random random = new Random();
  CommOperations[] commOps;
  
  public RandomCommOperation(int nbrNodes, int nbrMessagesPerNode) {
    this(nbrNodes, nbrMessagesPerNode, false);
  }

  /**
   * When calcYet is true, one list per node is precomputed. The field is assigned only after the
   * loop, so the calls inside the loop still take the random branch.
   */
  public RandomCommOperation(int nbrNodes, int nbrMessagesPerNode, boolean calcYet) {
    mNbrNodes = nbrNodes;
    mNbrMessagesPerNode = nbrMessagesPerNode;
    if (calcYet) {
	    CommOperations[] commOps = new CommOperations[nbrNodes];
	    for (int i=0; i<mNbrNodes; i++) {
	      commOps[i] = generateCommOpsList(i);
	    }
      this.commOps = commOps;
    }
  }

  public int nbrNodes() {
		return mNbrNodes;
	}
	
  public CommOperations generateCommOpsList(int nodeID) {
    if (commOps != null) {
      // Cloning hands each caller its own copy of the precomputed list.
      return (CommOperations) commOps[nodeID].clone();
    } else {
      CommOperations cop = new CommOperations();
      // For a mean of 100: a Gaussian draw of 0 gives (int)100.5 = 100, a draw of 1 gives
      // (int)150.5 = 150, and a draw of -3 gives (int)-49.5 = -49, so that node sends nothing.
      int nbr_messages = (int) ( mNbrMessagesPerNode + (mNbrMessagesPerNode * random.nextGaussian() / 2 + 0.5) );
      for (int i=0; i<nbr_messages; i++) {
        int destination;
        // Rejects the node itself as destination, which needs at least two nodes to ever end.
        do {
          destination = random.nextInt(mNbrNodes);
        } while (destination == nodeID);
        int msgSz = 1;
        cop.addSendOperation(destination, msgSz);
      }
      return cop;
    }
	}

  public String toString() {
		return "random";
	}
	
	/**
	 * Runs three experiments, each with between 40 and 99 operations drawn at random, recording
	 * that count before each run, and always returns 3.
	 */
	public static int doForCommOperations(Functor<CommOperationsGenerator> rf, int nbrNodes, ExpRecorder expRec) {
		expRec.setExperimentVariable("commOp", "random","Type of communication (regularity)");
		
	  int i = 0;
	  for (int t=0; t<3; t++) {
	  	int n = (int) (40.+60.*Math.random()); 
	  	expRec.setExperimentVariable("nbrOperations", n,"Number of communication operations");
    	rf.execute(new RandomCommOperation(nbrNodes, n));
			i++;
	  }

	  return i;
		
	}

  /**
   * Simulates 200 random graphs, each with a mean of 100 messages per node, and puts every
   * simulated time into a frequency table before showing it and printing its statistics.
   */
  public static void main(String s[]) {
    FrequencyTable freqTable = new FrequencyTable("Simtime", 200, 500, 75);
    for (int n=0; n<200; n++) {
      Graph g = new RandomGraph(.2f, 50, 500);
      RandomCommOperation randomcomm = new RandomCommOperation(g.nbrNodes(), 100);
      CommStatistics commStatistics = new CommStatistics();
      Graph2Network g2n = new Graph2Network(
          randomcomm, 
          new ConstantGenerator(.5), 
          new ConstantGenerator(2.0),
          commStatistics
      );
      GraphModel m = (GraphModel) g2n.convert(g);
      QueueSimulator simulator = new QueueSimulator();
      float simtime = simulator.simulateUntilNoMoreEvents(m);
      freqTable.PointAdded(simtime);
      System.out.println("Simtime="+simtime + ", " 
          + simulator.nbrSimulationSteps() + " events");
    }
    freqTable.show();
    freqTable.printStats();
  }
}
