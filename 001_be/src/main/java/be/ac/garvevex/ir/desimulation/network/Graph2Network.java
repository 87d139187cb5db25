/*
 * Converts a plain Graph into a simulation network by overriding GraphConvertor's graph, node and
 * link factories. The graph becomes a GraphModel, each node becomes a CommProcess that receives
 * the shared traffic generator and statistics, and each link becomes a CommChannel whose latency
 * and bandwidth are drawn from the two number generators.
 */
package be.ac.garvevex.ir.desimulation.network;

import be.ac.garvevex.ir.data.NumberGenerator;
import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.GraphConvertor;
import be.ac.garvevex.ir.graph.Link;
import be.ac.garvevex.ir.graph.Node;

public class Graph2Network extends GraphConvertor {

	CommOperationsGenerator mCommOpsGenerator;
	NumberGenerator mLatencyGen;
	NumberGenerator mBandwidthGen;
	
	CommStatistics commStatistics;


	public Graph2Network(CommOperationsGenerator commOpsGenerator, 
			NumberGenerator latency, NumberGenerator bandwidth) {
    // With this constructor no statistics object is passed, so every CommProcess gets null.
    this(commOpsGenerator, latency, bandwidth, null);
  }

  public Graph2Network(CommOperationsGenerator commOpsGenerator, 
			NumberGenerator latency, NumberGenerator bandwidth, CommStatistics commStatistics) {
		super();
		mCommOpsGenerator = commOpsGenerator;
		mLatencyGen = latency;
		mBandwidthGen = bandwidth;
		this.commStatistics = commStatistics;
	}

	protected Graph createGraph() {
		return new GraphModel("Network");
	}
	
	protected Node createNode(Graph gnew, int X, int Y, int id) {
		return new CommProcess(gnew, X, Y, id, mCommOpsGenerator, commStatistics);
	}

	protected Link createLink(Graph gnew, Node from, Node to) {
		// Draws one latency and one bandwidth per link. With ConstantGenerator, as the callers
		// here use, all links get the same values. The casts require both endpoints to be
		// desimulation Process instances.
		float LATENCY = mLatencyGen.nextFloat();
		float BANDWIDTH = mBandwidthGen.nextFloat();
		return new CommChannel(gnew, (be.ac.garvevex.ir.desimulation.Process) from,
				(be.ac.garvevex.ir.desimulation.Process) to, LATENCY, BANDWIDTH);
	}

	}
