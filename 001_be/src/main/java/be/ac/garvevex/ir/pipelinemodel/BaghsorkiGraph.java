/*
 * Models one warp's execution as a chain of COMP, MEM and BARRIER nodes joined by transition arcs
 * that end in a single END node, plus data dependence arcs from each MEM node to the node that
 * first needs its data, and computes cycles per warp from it. Nodes are added from the program's
 * end back to its start, either by hand through addComp, addMem and addBarrier or by the
 * InstructionGraph constructor, so the last one added becomes rootNode. calulateCPW first stores
 * graph-wide parameters in fields that the arcs' calcLatency methods read, then walks the chain
 * taking the latest arrival time at each node. arrange lays out the same chain for drawing.
 */
package be.ac.garvevex.ir.pipelinemodel;

import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.XYData;
import be.ac.garvevex.ir.data.XYRawData;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.GraphPanel;
import be.ac.garvevex.ir.graph.Link;
import be.ac.garvevex.ir.graph.Node;
import be.ac.garvevex.ir.util.GUI;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class BaghsorkiGraph extends Graph {

	enum NODE_TYPE {COMP, MEM, BARRIER, END};
	
	
	/**
	 * MAIN for testing
	 */
	public static void main( String args[] ) {
		BaghsorkiGraph bgr = null;
		boolean CORRECTED_EQUATIONS = false;
		int LAMBDA_MEM_INSTR = 1;

		float NBCavg, CI;
		float lambdaComp, LambdaComp, ilp, lambdaMem, LambdaMem;
		
		// Example with each individual warp input separately
		NBCavg=(float) 2.0; CI=(float) 2.0;
		lambdaComp = (float) 1.0; LambdaComp = (float) 4.0; ilp = (float) 1.5;
		lambdaMem = (float) 2.0; LambdaMem = (float) 6.0; bgr = new BaghsorkiGraph("Test graph"); 
		// Built back to front: each call names the node made just before it as its successor, so
		// n1 ends up as rootNode and both of n4's arcs end at endNode.
		BaghsorkiNode n4 = bgr.addMem		(4, null, null, lambdaMem, LambdaMem);
		BaghsorkiNode n3 = bgr.addComp		(3, n4, 2, lambdaComp, LambdaComp, 1);
		BaghsorkiNode n2 = bgr.addMem		(2, n3, n3, lambdaMem, LambdaMem);
		bgr.addComp		(1, n2, 6, lambdaComp, LambdaComp, ilp);
		
		// arrange nodes for drawing
		bgr.arrange(800, 500);
		GUI.showInFrame(new GraphPanel(bgr, 800, 500), "Test Baghsorki graph", true);



		// Plot CPW and CPR vs occupancy
		XYData data = new XYRawData("occupancy", "CPW");
		XYData data2 = new XYRawData("occupancy", "CPR");
		// CPR is CPW times occupancy; at occupancy 1 this graph gives CPW = CPR = 36.
		for (int occupancy=1; occupancy < 17; occupancy++) {
			String str = " *** occupancy = "+occupancy+" ***";
			System.out.println(str);
			float cpw = bgr.calulateCPW(occupancy, (float) LAMBDA_MEM_INSTR, CORRECTED_EQUATIONS, true);
			float cpr = cpw * occupancy;
			str = "CPW = "+cpw+" for occupancy = "+occupancy+" => CPR = "+cpr;
			System.out.println(str);
			
			data.add(occupancy, cpw);
			data2.add(occupancy, cpr);
		}
		
		ChartOptions opt = new ChartOptions(data);
		opt.AddData(data2);
		opt.mMinMaxSliders = false;
		opt.mYMin = 0;
		opt.show();

	}
	
	
	/**
	 * latency holds the value last computed by calcLatency, and totalLatency is the arrival time
	 * at the arc's target written by the walk in calulateCPW; both keep their values between
	 * calls.
	 */
	abstract class BaghsorkiLink extends Link {
		float 	latency = (float) 0.0, totalLatency = (float) 0.0;
		float 	LambdaComp, LambdaMem, NBC_avg;

		protected BaghsorkiLink(BaghsorkiNode from, BaghsorkiNode to) {
			this(from, to, (float) 0.0);
		}
		protected BaghsorkiLink(BaghsorkiNode from, BaghsorkiNode to, float latency) {
			super(BaghsorkiGraph.this, from, to);
			this.latency = latency;
		}
		/**
		 * The result is cached in latency, which calulateCPW's walk reads. Subclasses read the
		 * graph fields CI, NBCavg, lambdaMemInstr and correctedEquation, so this should run only
		 * after calulateCPW has set them.
		 */
		public float latency(int occupancy, float avglambdaTransComp) {
			latency = calcLatency(occupancy, avglambdaTransComp);
			return latency;
		}
		protected abstract float calcLatency(int occupancy, float avglambdaTransComp);
	}
	
	
	/**
	 * The initializer of nbrInst is always overwritten: the two-argument constructor passes 0, so
	 * BARRIER and END nodes get 0, while addMem passes 1.
	 */
	class BaghsorkiNode extends Node {
		NODE_TYPE type = null;
		int				nbrInst = 1;
		
		public BaghsorkiNode(int nodeID, NODE_TYPE type) {
			this(nodeID, type, 0);
		}
		
		public BaghsorkiNode(int nodeID, NODE_TYPE type, int nbrInst) {
			super(BaghsorkiGraph.this, 0, 0, nodeID);
			this.type = type;
			this.nbrInst = nbrInst;
		}
		
		
		/**
		 * Filters the node's mLinks by target, so the result holds both transition and data
		 * dependence arcs ending here.
		 */
		public ArrayList<BaghsorkiLink> incomingLinks() {
			ArrayList<BaghsorkiLink> links = new ArrayList<BaghsorkiLink>();
			for(Link l : mLinks) {
				if (l.to() == this)
					links.add((BaghsorkiLink) l);
			}
			return links;
		}

		
		public ArrayList<BaghsorkiLink> outgoingLinks() {
			ArrayList<BaghsorkiLink> links = new ArrayList<BaghsorkiLink>();
			for(Link l : mLinks) {
				if (l.from() == this)
					links.add((BaghsorkiLink) l);
			}
			return links;
		}

		
		/**
		 * Only transition arcs count here. A node should have at most one in each direction; extra
		 * ones are reported on stderr and the first one found is returned. The result is null when
		 * there is none, as for rootNode incoming or endNode outgoing.
		 */
		public BaghsorkiLink incomingTransArc() {
			BaghsorkiLink arc = null;
			for(Link l : mLinks) {
				if (l.to() == this && (l instanceof CompTransitionArc || l instanceof MemTransitionArc)) {
					if (arc == null)
						arc = (BaghsorkiLink) l;
					else
						System.err.println("INCONSISTENCY in BaghsorkiArc: more than 1 incoming transistion arc...");
				}
			}
			return arc;
		}
		
		
		public BaghsorkiLink outgoingTransArc() {
			BaghsorkiLink arc = null;
			for(Link l : mLinks) {
				if (l.from() == this && (l instanceof CompTransitionArc || l instanceof MemTransitionArc)) {
					if (arc == null)
						arc = (BaghsorkiLink) l;
					else
						System.err.println("INCONSISTENCY in BaghsorkiArc: more than 1 outgoing transistion arc...");
				}
			}
			return arc;
		}
		
	}
	
	
	class CompTransitionArc extends BaghsorkiLink {
		float lambdaComp;
		float LambdaComp;
		float ilp;
		int nbrInst;
		
		public CompTransitionArc(BaghsorkiNode from, BaghsorkiNode to, float lambdaComp, float LambdaComp, int nbrInst, float ilp) {
			super(from, to);
			this.lambdaComp = lambdaComp;
			this.LambdaComp = LambdaComp;
			this.nbrInst = nbrInst;
			this.ilp = ilp;
		}
		
		@Override
		public float calcLatency(int occupancy, float avglambdaTransComp) {
			// A zero lambdaComp, as addBarrier gives, yields 0. Otherwise the result is nbrInst
			// times the larger of lambdaComp and LambdaComp/occupancy/lambdaComp/ilp. For example,
			// 6 instructions with lambdaComp 1, LambdaComp 4 and ilp 1.5 give 6 × max(1, 2.67) =
			// 16 at occupancy 1, and 6 × max(1, 0.67) = 6 at occupancy 4. avglambdaTransComp is
			// not used.
			return lambdaComp == 0 ? 0 : nbrInst * Math.max(lambdaComp, ((LambdaComp/occupancy)/lambdaComp)/ilp );
		}
		
		@Override
		public void draw(Graphics2D g) {
			super.draw(g);
			// print label
			String str = "#"+nbrInst+" l="+lambdaComp+" L="+LambdaComp+" ILP="+ilp;
			// The label sits midway between the two endpoints, 10 pixels above the source node.
			g.drawString(str, ((from().x() + to().x()) / 2) - 30 , from().y() - 10);
		}
	}
	
	
	class MemTransitionArc extends BaghsorkiLink {
		float lambdaMem;
		
		public MemTransitionArc(BaghsorkiNode from, BaghsorkiNode to, float lambdaMem) {
			super(from, to);
			this.lambdaMem = lambdaMem; 
		}
		
		@Override
		public float calcLatency(int occupancy, float avglambdaTransComp) {
			// The result is lambdaMem minus avglambdaTransComp × CI, floored at lambdaMemInstr.
			// With lambdaMem 2, avglambdaTransComp 3 and CI 4, the floor of 1 wins.
			return Math.max(lambdaMemInstr, lambdaMem - (avglambdaTransComp * CI) );
		}
		@Override
		public void draw(Graphics2D g) {
			super.draw(g);
			// print label
			String str = "l="+lambdaMem;
			g.drawString(str, ((from().x() + to().x()) / 2) - 10 , from().y() - 10);
		}
	}
	
	
	class DataDependenceArc extends BaghsorkiLink {
		float LambdaMem;
		
		public DataDependenceArc(BaghsorkiNode from, BaghsorkiNode to, float LambdaMem) {
			super(from, to);
			this.LambdaMem = LambdaMem; 
		}
		
		@Override
		public float calcLatency(int occupancy, float avglambdaTransComp) {
			float latency;
			// The corrected form spreads LambdaMem over occupancy warps and subtracts (occupancy −
			// 1)·NBCavg/occupancy less the work of the COMP arc feeding the source node, with that
			// subtracted amount kept at least 0.
			if (correctedEquation) {
				// compArc is replaced only when the source node's incoming transition arc is a
				// CompTransitionArc; otherwise it keeps its value from an earlier call, and while
				// it is null the COMP term is 0.
				if (((BaghsorkiNode) from()).incomingTransArc() instanceof CompTransitionArc)
					compArc = (CompTransitionArc) ((BaghsorkiNode) from()).incomingTransArc();
				latency = (LambdaMem / occupancy) - Math.max(0, ((((occupancy - 1) * NBCavg) / occupancy) - ((compArc == null ? 0 : (compArc.nbrInst * compArc.LambdaComp) / compArc.ilp) / occupancy)) );
			}
			else
				latency = LambdaMem - (occupancy - 1) * NBCavg;
			return latency;
		}
		CompTransitionArc compArc = null;
		
		@Override
		public void draw(Graphics2D g) {
			super.draw(g);
			// print label
			String str = "L="+LambdaMem;
			// Uses the bend points added by arrange, so arrange must run before this arc is drawn.
			g.drawString(str, ((drawingPoint(0).x + drawingPoint(1).x) / 2) - 10 , drawingPoint(0).y - 10);
		}
	}
	
	
	/**
	 * This is the most recently added node, which is the program's first because nodes are added
	 * back to front; both calulateCPW and arrange start their walks here.
	 */
	BaghsorkiNode rootNode;
	// Single end node to which all otherwise dangling arcs are attached
	BaghsorkiNode endNode = new BaghsorkiNode(1000, NODE_TYPE.END);
	
	
	public BaghsorkiGraph(String name) {
		super(name);
	}
	
	
	/*
	 * Constructor wrapping an instruction graph, using the issue and completion latency for both 
	 * MEM and COMP nodes. Computational instruction blocks are fused together into one node.
	 */
	public BaghsorkiGraph(InstructionGraph iGraph) {
		this(iGraph.name());

		Map<InstructionNode, BaghsorkiNode> nodeMapping = new HashMap<InstructionNode, BaghsorkiNode>();
		BaghsorkiNode lastNode = null;
		int nbrCompInstr = 0;
		int lastNodeID = Integer.MAX_VALUE;
		float sumlambdaComp=0, sumLambdaComp=0;
		List<InstructionNode> compNodes = new ArrayList<InstructionNode>();
		
		// Walks the instruction nodes from last to first, so each new node's successor is the node
		// built in the step before, and IDs should fall; a rise is only reported on stderr.
		for (ListIterator<Node> it = iGraph.nodeIterator(iGraph.nbrNodes()); it.hasPrevious();) {
			InstructionNode iNode = (InstructionNode) it.previous();
			
			// do some checks on the instruction graph
			if (iNode.id() > lastNodeID)
				System.err.println("IDs of instruction nodes are not in order (node "+iNode+")");
			
			// BarrierNode also runs in the COMP pipeline, so the instanceof test keeps barriers
			// out of computational groups. Consecutive COMP instructions are collected with summed
			// issue and completion latencies.
			if (iNode.pipeline == Instruction.PIPELINE.COMP && !(iNode instanceof BarrierNode)) {
				// add this node to a list and postpone until a MEM node
				compNodes.add(iNode);
				sumlambdaComp += iNode.issueLatency();
				sumLambdaComp += iNode.completionLatency();
				nbrCompInstr++;
			}
			else {
				// A MEM or barrier instruction closes the pending COMP group. The group becomes
				// one node with its average latencies, takes lastNodeID (the lowest ID in the
				// group) and is linked to the node after it.
				if (nbrCompInstr > 0) {
					lastNode = addComp(lastNodeID, lastNode, nbrCompInstr, sumlambdaComp/nbrCompInstr, sumLambdaComp/nbrCompInstr, ilpWithinRegion(compNodes));
					for(InstructionNode compNode : compNodes)
						nodeMapping.put(compNode, lastNode);
					compNodes.clear();
					nbrCompInstr = 0;
					sumlambdaComp = 0; sumLambdaComp = 0;
				}
				if (!(iNode instanceof BarrierNode)) {
					// find out which WAR is the closest (lowest id)
					InstructionNode depINode = null;
					// Among this instruction's outgoing links, the target with the lowest ID is
					// the nearest later consumer; it is already in nodeMapping because later nodes
					// were built first.
					for (Iterator<Link> link_iterator = iNode.getLinkIterator(); link_iterator.hasNext();) {
						Link link = link_iterator.next();
						if (link.from() == iNode && (depINode == null || link.to().id() < depINode.id()) )
							depINode = (InstructionNode) link.to();
					}
					// this is possibly a MEM node that has only COMP nodes following (data not used in future)
					BaghsorkiNode depBNode = depINode == null ? (compNodes.size() > 0 ? lastNode : null) : nodeMapping.get(depINode);

					// When depBNode is null, addMem ties the dependence arc to endNode.
					lastNode = addMem(iNode.id(), lastNode, depBNode, iNode.issueLatency(), iNode.completionLatency());
					nodeMapping.put(iNode, lastNode);
				}
				else {
					lastNode = addBarrier(iNode.id(), lastNode);
					nodeMapping.put(iNode, lastNode);
				}
			}
			lastNodeID = iNode.id();
		}
		// A COMP group at the very start of the program is flushed here and becomes rootNode.
		if (nbrCompInstr > 0)
			lastNode = addComp(lastNodeID, lastNode, nbrCompInstr, sumlambdaComp/nbrCompInstr, sumLambdaComp/nbrCompInstr, ilpWithinRegion(compNodes));
	}
	
	
	/**
	 * Creates the node and a transition arc to toNode, or to endNode when toNode is null, then
	 * makes the node rootNode. The arc is not kept in a variable; calulateCPW and arrange reach it
	 * through the link lists.
	 */
	public BaghsorkiNode addComp(int nodeID, BaghsorkiNode toNode, int nbrInstr, float lambdaComp, float LambdaComp, float ilp) {
		BaghsorkiNode node = new BaghsorkiNode(nodeID, NODE_TYPE.COMP, nbrInstr);
		new CompTransitionArc(node, toNode == null ? endNode : toNode, lambdaComp, LambdaComp, nbrInstr, ilp);
		rootNode = node;
		return node;
	}
	
	
	public BaghsorkiNode addBarrier(int nodeID, BaghsorkiNode toNode) {
		BaghsorkiNode node = new BaghsorkiNode(nodeID, NODE_TYPE.BARRIER);
		// A lambdaComp of 0 makes this arc's latency 0, and nbrInst 0 keeps barriers out of the
		// instruction count used for CI.
		new CompTransitionArc(node, toNode == null ? endNode : toNode, 0, 0, 0, 1);
		rootNode = node;
		return node;
	}
	
	
	/**
	 * issueLatency becomes the transition arc's lambdaMem and LambdaMem the dependence arc's; a
	 * null depNode ties the dependence arc to endNode.
	 */
	public BaghsorkiNode addMem(int nodeID, BaghsorkiNode toNode, BaghsorkiNode depNode, float issueLatency, float LambdaMem) {
		BaghsorkiNode node = new BaghsorkiNode(nodeID, NODE_TYPE.MEM, 1);
		new MemTransitionArc(node, toNode == null ? endNode : toNode, issueLatency);
		new DataDependenceArc(node, depNode==null ? endNode : depNode, LambdaMem);
		rootNode = node;
		return node;
	}
	
	public float calulateCPW(int occupancy, float lambdaMemInstr, boolean correctedEquation) {
		return calulateCPW(occupancy, lambdaMemInstr, correctedEquation, false);
	}
	
	
	// walks the transition arcs from the root node to the end node, accumulating the latencies
	public float calulateCPW(int occupancy, float lambdaMemInstr, boolean correctedEquation, boolean debug) {
		// These fields must be set before any calcLatency runs, because the MEM and dependence
		// arcs read them.
		this.lambdaMemInstr = lambdaMemInstr;
		this.correctedEquation = correctedEquation;
		
		////////////////////////////////////////////////
		// Parameters
		////////////////////////////////////////////////
		float	cyc_compute_comp=0, cyc_compute_mem=0;
		int		nbrComp=0, nbrMem=0, nbrSync=0;
		
		// Determine CI and cyc_compute_x
		for (Link l : mLinks) {
			if (l instanceof CompTransitionArc) {
				cyc_compute_comp += ((CompTransitionArc) l).latency(occupancy, -1);
				nbrComp += ((CompTransitionArc) l).nbrInst;
			}
			if (l instanceof MemTransitionArc) {
				cyc_compute_mem += lambdaMemInstr;
				nbrMem += 1;
			}
		}
		for (Node n : mNodes) {
			if (((BaghsorkiNode) n).type == NODE_TYPE.BARRIER)
				nbrSync++;
		}

		// In that example CI = 8/2 = 4 and avglambdaTransComp = 24/8 = 3. With no MEM arcs or no
		// computational instructions, these float divisions give infinity or NaN rather than an
		// exception.
		CI = (float) nbrComp / nbrMem;
		float cyc_compute = cyc_compute_comp + cyc_compute_mem;
		float avglambdaTransComp = cyc_compute_comp / nbrComp;
		
		// Compute cycles are divided over nbrMem + nbrSync + 1 sections, giving 26/3 ≈ 8.67 in the
		// example.
		NBCavg = cyc_compute / (nbrMem + nbrSync + 1);
		
		if (debug)
			System.out.println("CI = "+CI+"; cyc_compute = "+cyc_compute+"; avglambdaTransComp = "+avglambdaTransComp+"; NBCavg = "+NBCavg);
		
		// now set the latency for each link
		// totalLatency of the node obtained on the incoming transition arc
		for (Link l : mLinks)
			((BaghsorkiLink) l).latency(occupancy, avglambdaTransComp);
		
		float totalLatency = (float) 0.0;
		// Each node's arrival time is the largest totalLatency among its incoming arcs, all of
		// which were set earlier in this walk because dependence arcs point forward. The running
		// value is never lowered. The loop breaks at endNode, the only node without outgoing arcs,
		// before the update step would touch its null transition arc. In the example the arrival
		// times are 0, 16, max(17, 22) = 22, 30 and max(31, 36) = 36.
		for (BaghsorkiNode node = rootNode; true; node = (BaghsorkiNode) ((BaghsorkiLink) node.outgoingTransArc()).to()) {
			for (BaghsorkiLink incoming_link : node.incomingLinks())
				if (incoming_link.totalLatency > totalLatency)
					totalLatency = incoming_link.totalLatency;
			if (debug)
				System.out.println("Node "+node.id()+": "+totalLatency+"c");
			List<BaghsorkiLink> outgoing = node.outgoingLinks();
			if (outgoing.size() == 0)
				break;
			for (BaghsorkiLink outgoing_link : node.outgoingLinks())
				outgoing_link.totalLatency = totalLatency + outgoing_link.latency;
		}
		
		return totalLatency;

	}
	int maxPathLength = 0;
	/**
	 * Depth-first search that records the longest chain in maxPathLength. A path stops at a node
	 * without children or at a child whose ID exceeds lastNodeID, and every path below the node is
	 * explored.
	 */
	private void traverseUntilEnd(Node node, int length, int lastNodeID) {
		List<Node> children = node.children();
		if (children.size() == 0)
			if (maxPathLength < length)
				maxPathLength = length;
		for (Node child : children)
			if (child.id() > lastNodeID) {
				if (maxPathLength < length)
					maxPathLength = length;
				continue;
			}
			else
				traverseUntilEnd(child, length + 1, lastNodeID);
	}
	/**
	 * Returns the instruction count over the longest dependence chain. compNodes arrives in
	 * falling ID order and must not be empty. Start nodes have no parent at or after the region's
	 * first ID. Two independent chains of 3 give 6/3 = 2, while one chain of 6 gives 1.
	 */
	protected float ilpWithinRegion(List<InstructionNode> compNodes) {
		int nbrNodes = compNodes.size();
		int firstNodeID = compNodes.get(nbrNodes-1).id();
		int lastNodeID = compNodes.get(0).id();
		
		// find the start nodes of the DFG (i.e. nodes that don't have parents in the compNodes)
		List<InstructionNode> startNodes = new ArrayList<InstructionNode>();
		for (InstructionNode iNode : compNodes) {
			if (iNode.id() < firstNodeID)
				firstNodeID = iNode.id();
			if (iNode.id() > lastNodeID)
				lastNodeID = iNode.id();
			boolean isStartNode = true;
			for (Node p : iNode.parents())
				if (p.id() >= firstNodeID) {
					isStartNode = false;
					break;
				}
			if (isStartNode)
				startNodes.add(iNode);
		}
		
		// maxPathLength is a shared field, so it is reset for each region; 1 covers a single
		// instruction.
		maxPathLength = 1;
		// find the longest path for each start node
		for (InstructionNode iNode : startNodes) {
			traverseUntilEnd(iNode, 1, lastNodeID);
		}
		
		return (float)nbrNodes/(maxPathLength);
	}

	
	boolean correctedEquation;
	float lambdaMemInstr;
	
	float NBCavg, CI;

	
	/////////////////////////////////////////////////////////////////////////////
	// ---------- procedures for graph drawing and pre-positioning -------------
	/////////////////////////////////////////////////////////////////////////////

	public void arrange(int width, int height) {
		// Nodes are spaced evenly along the middle line in transition order: width 800 with 5
		// nodes gives x_space 133 and x = 66, 199, 332, 465, 598.
		int x_space = (width / (nbrNodes()+1)),
			y_middle = height / 2,
			y_upper = height / 4,
			y_lower = (height*3) / 4;

		int ctr=0;
		for (BaghsorkiNode node = rootNode; true; node = (BaghsorkiNode) ((BaghsorkiLink) node.outgoingTransArc()).to(), ctr++) {
			node.setX(x_space / 2 + x_space * ctr);
			node.setY(y_middle);
			node.setColor(	node.type == NODE_TYPE.MEM ? InstructionNode.MEMORY_COLOR :
							(node.type == NODE_TYPE.COMP ? InstructionNode.COMP_COLOR :
							BarrierNode.BARRIER_COLOR));
			// Bend points are added only on reaching endNode, once every node has its x. Each
			// dependence arc gets corners at one and two thirds of its span, alternating between
			// height/4 and 3·height/4.
			if (node.type == NODE_TYPE.END) {
				node.setColor(Color.BLACK);
				boolean upper = true;
				for (ListIterator<Link> it = linkIterator(); it.hasNext(); ) {
					Link l = it.next();
					if (l instanceof DataDependenceArc) {
						int x_one_third_of_arc = l.from().x() + (l.to().x() - l.from().x()) /3;
						int x_two_third_of_arc = l.from().x() + ((l.to().x() - l.from().x()) * 2) /3;
						int _y = upper ? y_upper : y_lower;
						upper = !upper;
						l.addDrawingPoint(new Point(x_one_third_of_arc, _y));
						l.addDrawingPoint(new Point(x_two_third_of_arc, _y));
					}
				}
				return;
			}
		}
	}

}
