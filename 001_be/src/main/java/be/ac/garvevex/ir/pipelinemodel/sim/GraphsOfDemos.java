/*
 * Builds small InstructionGraph models for demos and experiments, each a static factory that
 * returns a fresh, named graph. Every addComp or addComm call returns an int that later calls pass
 * as dependencies, so the order of calls and the ints passed in define the graph's edges; a call
 * with no ints adds a node without a dependency. Loops chain nodes by carrying the last returned
 * int forward, and barrier calls split a graph into parts. main builds one model, sets its
 * lambdas, lays it out and shows it in a window.
 */
package be.ac.garvevex.ir.pipelinemodel.sim;

import be.ac.garvevex.ir.graph.GraphPanel;
import be.ac.garvevex.ir.pipelinemodel.InstructionGraph;
import be.ac.garvevex.ir.util.GUI;
import be.caldelin.uBComp;
import be.caldelin.uBMem;

public class GraphsOfDemos {

	public static void main(String[] args) { 
		InstructionGraph igr = jgcModel1();	
		igr.setLambdas("Latencies_1_and_4");
		igr.arrangeLeft2Right(250, 50);
		GUI.showInFrame(new GraphPanel(igr, 800, 500), "Instruction graph", true);
	}
		
	/**
	 * Two computations both depend on e0, one load hangs off e1, and after the barrier three
	 * independent computations feed one global access.
	 */
	public static InstructionGraph exampleModel() {
		InstructionGraph graph = new InstructionGraph("example model");
		int e0 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT);
		int e1 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT, e0);
		int e2 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT, e0);
		graph.addComm(uBMem.MEMORY_TYPE.Global, e1);
		graph.barrier();
		int e3 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT);
		int e4 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT);
		int e5 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT);
		graph.addComm(uBMem.MEMORY_TYPE.Global, e3, e4, e5);
		return graph;
	}
	
	public static InstructionGraph onlyComputations(int nbrLoops) {
		return onlyComputations(nbrLoops, uBComp.INSTRUCTION_TYPE.INT);
	}

	/**
	 * Builds a single dependency chain of nbrLoops computations: with 3, nodes a→b→c. A value of 1
	 * or less still adds the first node, giving a one-node graph.
	 */
	public static InstructionGraph onlyComputations(int nbrLoops, 
			uBComp.INSTRUCTION_TYPE iType) {
		InstructionGraph graph = new InstructionGraph(nbrLoops+" computations (all dependent)");
		int prev = graph.addComp(iType);
		for (int i = 1; i < nbrLoops; i++) {
			int curr = graph.addComp(iType, prev);
			prev = curr;			
		}
		return graph;
	}

	/**
	 * Two separate chains grow side by side, so nbrLoops=3 gives 6 nodes in two chains of 3 with
	 * no edge between them.
	 */
	public static InstructionGraph onlyComputations2Indep(int nbrLoops) {
		InstructionGraph graph = new InstructionGraph(nbrLoops+" computations (two independent)");
		int prev1 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT);
		int prev2 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT);
		for (int i = 1; i < nbrLoops; i++) {
			int curr1 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT, prev1);
			int curr2 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT, prev2);
			prev1 = curr1;
			prev2 = curr2;
		}
		return graph;
	}

	/**
	 * Alternates computation and global access, each computation depending on the previous access:
	 * nbrLoops=2 gives comp→comm→comp→comm.
	 */
	public static InstructionGraph computationsAndCommunications(int nbrLoops) {
		InstructionGraph graph = new InstructionGraph(nbrLoops+" computations and memory");
		int curr = graph.addComp(uBComp.INSTRUCTION_TYPE.INT);		
		int lastcurr = graph.addComm(uBMem.MEMORY_TYPE.Global, curr);
		for (int i = 1; i < nbrLoops; i++) {
			curr = graph.addComp(uBComp.INSTRUCTION_TYPE.INT, lastcurr);			
			lastcurr = graph.addComm(uBMem.MEMORY_TYPE.Global, curr);
		}
		return graph;
	}

	public static InstructionGraph oneCompMemIteration() {
		InstructionGraph graph = new InstructionGraph("1 comp-mem iteration");
		int curr = graph.addComp(uBComp.INSTRUCTION_TYPE.INT);		
		graph.addComm(uBMem.MEMORY_TYPE.Global, curr);
		return graph;
	}

	public static InstructionGraph compMemIterations(int nbrIterations) {
		InstructionGraph graph = new InstructionGraph(nbrIterations+" comp-mem iterations");
		// prev = -1 marks that nothing exists yet, so the first INT has no dependency; this relies
		// on returned ints being non-negative.
		int prev = -1;
		for (int i = 0; i < nbrIterations; i++) {
			if (prev < 0)
				prev = graph.addComp(uBComp.INSTRUCTION_TYPE.INT);
			else
				prev = graph.addComp(uBComp.INSTRUCTION_TYPE.INT, prev);
			// Each iteration adds three nodes, INT then LDST then a global access, so 2 iterations
			// make a chain of 6; zero iterations leave the graph empty.
			prev = graph.addComp(uBComp.INSTRUCTION_TYPE.LDST, prev);
			prev = graph.addComm(uBMem.MEMORY_TYPE.Global, prev);
		}
		return graph;
	}

	/**
	 * Each iteration chains compPerComm computations and then one global access on the last of
	 * them; 2 iterations with 3 per access give a chain of 8 nodes.
	 */
	public static InstructionGraph compCommIterations(int nbrIterations, int compPerComm) {
		InstructionGraph graph = new InstructionGraph(nbrIterations+" comp-mem its ("+compPerComm+" comp per mem)");
		int prev = -1;
		for (int i = 0; i < nbrIterations; i++) {
			for (int j = 0; j < compPerComm; j++) {
				if (prev < 0)
					prev = graph.addComp(uBComp.INSTRUCTION_TYPE.INT);
				else
					prev = graph.addComp(uBComp.INSTRUCTION_TYPE.INT, prev);
			}
			prev = graph.addComm(uBMem.MEMORY_TYPE.Global, prev);
		}
		return graph;
	}

	
	public static InstructionGraph linearGraph(boolean barrier) {
		String name = "balanced graph";
		if (barrier) name += " with barrier";
		InstructionGraph graph = new InstructionGraph(name);
		int e0 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT);
		int e1 = graph.addComm(uBMem.MEMORY_TYPE.Global, e0);
		int e2;
		// With a barrier the second computation takes no dependency and is separated only by the
		// barrier; without it, it depends on the first global access.
		if (barrier) {
			graph.barrier();
			e2 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT);
		}
		else
			e2 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT, e1);
		e1 = graph.addComm(uBMem.MEMORY_TYPE.Global, e2);
		return graph;
	}
	
	public static InstructionGraph compboundGraph(boolean barrier, int instrPerComm) {
		String name = "computation-bound graph";
		if (barrier) name += " with barrier";
		InstructionGraph graph = new InstructionGraph(name);
		int e0 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT);
		int e1 = graph.addComm(uBMem.MEMORY_TYPE.Global, e0);
		int e2;
		if (barrier) {
			graph.barrier();
			e2 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT);
		}
		else
			e2 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT, e1);
		// The loop starts at 1 because one computation already exists, so instrPerComm=4 yields
		// four chained computations before the final access; values of 1 or less leave one.
		for (int i=1;i<instrPerComm;i++) {
			e2 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT, e2);
		}
			
		e1 = graph.addComm(uBMem.MEMORY_TYPE.Global, e2);
		return graph;
	}
	/**
	 * Same chain of comp and global-access pairs as computationsAndCommunications, under a
	 * different name.
	 */
	public static InstructionGraph computationsAndCommunications2(int nbrLoops) {
		InstructionGraph graph = new InstructionGraph(nbrLoops+" computations and communications (all dependent)");
		int before = graph.addComp(uBComp.INSTRUCTION_TYPE.INT);
		int after = graph.addComm(uBMem.MEMORY_TYPE.Global, before);
		for (int i = 1; i < nbrLoops; i++) {
			before = graph.addComp(uBComp.INSTRUCTION_TYPE.INT, after);
			after = graph.addComm(uBMem.MEMORY_TYPE.Global, before);
		}
		return graph;
	}

	
	/**
	 * e0 fans out to one global and one local access, and the final computation joins both.
	 */
	public static InstructionGraph testGlobalAndLocal() {
		InstructionGraph graph = new InstructionGraph("Test Global and Local");
		int e0 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT);
		int e1 = graph.addComm(uBMem.MEMORY_TYPE.Global, e0);
		int e2 = graph.addComm(uBMem.MEMORY_TYPE.Local, e0);
		graph.addComp(uBComp.INSTRUCTION_TYPE.INT, e1, e2);
		return graph;
	}


	
	public static InstructionGraph gpuMechExample() {
		InstructionGraph graph = new InstructionGraph("GPUMech paper example");
		int e0 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT);
		int e1 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT, e0);
		int e2 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT, e1);
		graph.addComm(uBMem.MEMORY_TYPE.Global, e2);
		return graph;
	}

	public static InstructionGraph testBarrier() {
		InstructionGraph graph = new InstructionGraph("Test branch barrier");
		int e0 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT);
		graph.barrier(true);//barrier with branch
		int e3 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT);
		return graph;
	}

	
	/**
	 * The graph starts with a global access that has no dependency, followed by one computation
	 * and a second access.
	 */
	public static InstructionGraph jgcModel1() {
		InstructionGraph graph = new InstructionGraph("PhD JGC Listing 1.1");
		int e0 = graph.addComm(uBMem.MEMORY_TYPE.Global);
		int e1 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT, e0);
		graph.addComm(uBMem.MEMORY_TYPE.Global, e1);
		return graph;
	}

	
	public static InstructionGraph jgcModel2() {
		// Reuses the three-node chain from onlyComputations and only renames it.
		InstructionGraph graph = onlyComputations(3);
		graph.setName("PhD JGC Figure 1.1");
		return graph;
	}

	public static InstructionGraph jgcModel3() {
		InstructionGraph graph = new InstructionGraph("PhD JGC Figure 1.3");
		int e0 = graph.addComp(uBComp.INSTRUCTION_TYPE.GLOBALID);
		int e1 = graph.addComm(uBMem.MEMORY_TYPE.Global, e0);
		int e2 = graph.addComm(uBMem.MEMORY_TYPE.Global, e0);
		
		int e3 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT, e1, e2);
		graph.addComm(uBMem.MEMORY_TYPE.Global, e3);

		//Communication requests from e1..e2 can be executed in **parallel**; at a 
		//later point in time, the computation instruction e3 is executed.
		return graph;
	}

	
	/**
	 * After the global access, two SP computations run side by side and are joined by e3 before
	 * the last access.
	 */
	public static InstructionGraph journalPaperExampleModel() {
		InstructionGraph graph = new InstructionGraph("JPDC paper 2022");
		int e0 = graph.addComp(uBComp.INSTRUCTION_TYPE.SP);
		int e1 = graph.addComm(uBMem.MEMORY_TYPE.Global, e0);
		int e2a = graph.addComp(uBComp.INSTRUCTION_TYPE.SP, e1);
		int e2b = graph.addComp(uBComp.INSTRUCTION_TYPE.SP, e1);
		int e3 = graph.addComp(uBComp.INSTRUCTION_TYPE.SP, e2a, e2b);
		graph.addComm(uBMem.MEMORY_TYPE.Global, e3);
		return graph;
	}

	
	public static InstructionGraph journalPaperExampleModelBis() {
		InstructionGraph graph = new InstructionGraph("JPDC paper 2022 bis");
		int e0 = graph.addComp(uBComp.INSTRUCTION_TYPE.SP);
		// Variable names do not follow creation order: two two-step branches from e0 join at e7,
		// and only then are e1, e4, e8 and the final access chained.
		int e2 = graph.addComp(uBComp.INSTRUCTION_TYPE.SP, e0);
		int e3 = graph.addComp(uBComp.INSTRUCTION_TYPE.SP, e2);
		int e5 = graph.addComp(uBComp.INSTRUCTION_TYPE.SP, e0);
		int e6 = graph.addComp(uBComp.INSTRUCTION_TYPE.SP, e5);
		int e7 = graph.addComp(uBComp.INSTRUCTION_TYPE.SP, e3, e6);
		
		int e1 = graph.addComm(uBMem.MEMORY_TYPE.Global, e7);
		int e4 = graph.addComp(uBComp.INSTRUCTION_TYPE.SP, e1);
		int e8 = graph.addComp(uBComp.INSTRUCTION_TYPE.SP, e4);
		graph.addComm(uBMem.MEMORY_TYPE.Global, e8);
		return graph;
	}

	
	/**
	 * Two comp and global-access pairs in one chain: SP, access, SP, access.
	 */
	public static InstructionGraph journalPaperExampleModelHong() {
		InstructionGraph graph = new InstructionGraph("JPDC paper 2022 (Hong)");
		int e0 = graph.addComp(uBComp.INSTRUCTION_TYPE.SP);
		int e1a = graph.addComm(uBMem.MEMORY_TYPE.Global, e0);
		int e1b = graph.addComp(uBComp.INSTRUCTION_TYPE.SP, e1a);
		graph.addComm(uBMem.MEMORY_TYPE.Global, e1b);
		return graph;
	}
	
	/**
	 * Two chained computations, a global access, then one computation that depends on it.
	 */
	public static InstructionGraph jgcBaghsorkiModel() {
		InstructionGraph graph = new InstructionGraph("JGC Baghsorki WFG");
		int e0 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT);
		int e1 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT, e0);
		int e2 = graph.addComm(uBMem.MEMORY_TYPE.Global, e1);
		int e3 = graph.addComp(uBComp.INSTRUCTION_TYPE.INT, e2);
		return graph;
	}

	/**
	 * One SFSOFT node followed by a chain of beta SF nodes, so beta=3 gives 4 nodes; beta of 0 or
	 * less leaves only the SFSOFT node.
	 */
	public static InstructionGraph instructionMix(int beta) {
		InstructionGraph graph = new InstructionGraph("JGC Instruction Mix (beta="+beta+")");
		int e0 = graph.addComp(uBComp.INSTRUCTION_TYPE.SFSOFT);
		int prev = e0;
		for (int i = 0; i < beta; i++) {
			int curr = graph.addComp(uBComp.INSTRUCTION_TYPE.SF, prev);
			prev = curr;			
		}
		return graph;
	}
	
}
