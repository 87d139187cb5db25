package be.ac.garvevex.ir.pipelinemodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.ac.garvevex.ir.graph.Node;
import be.ac.garvevex.ir.pipelinemodel.sim.GraphsOfDemos;
import be.ac.garvevex.ir.pipelinemodel.sim.GraphsOfKernels;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** J11: instruction graphs built in code, printed and read back as text, and read from the shipped Rodinia graphs. */
class InstructionGraphTest {

	/** The kernels of the simulator's "Kernel from Rodinia suite" box */
	static final String[] RODINIA = { "Fan2", "nw_kernel1", "kmeans_kernel_c", "kmeans_swap", "lud_perimeter",
			"lud_internal", "hotspot", "opt_srad1", "opt_srad2", "bpnn_layerforward_ocl", "bpnn_adjust_weights_ocl",
			"compute_step_factor", "time_step", "compute_flux" };

	private static List<Integer> parents(InstructionGraph g, int id) {
		return g.getNode(id).parents().stream().map(Node::id).sorted().collect(Collectors.toList());
	}

	/** GraphsOfKernels prints the matrix multiplication graph; the text reads back into the same graph. */
	@Test
	void graphsOfKernelsPrintsTextThatReadsBackToTheSameGraph() throws Exception {
		String text;
		try (Windows w = new Windows()) {
			GraphsOfKernels.main(new String[0]);
			text = w.out();
		}
		assertTrue(text.startsWith("GRAPH matrixMultiplication_global 3 iterations\n"), text);
		// the final store waits on the output address, the last sum and the last loop compare
		assertTrue(text.contains("\n27 MEMORY/Global/Float/MainMemory 26 23 25 \n"), text);
		ArrayList<InstructionGraph> read = InstructionGraph.readFromText(text.trim());
		// no line is dropped or reported: the special instructions (COMP/SPECIAL/GLOBALID) are in the type tree
		assertFalse(InstructionGraph.errorMessage.contains("Error"), InstructionGraph.errorMessage);
		assertEquals(1, read.size());
		InstructionGraph g = read.get(0);
		assertEquals("matrixMultiplication_global 3 iterations", g.name());
		assertEquals(28, g.nbrNodes());
		assertEquals(List.of(23, 25, 26), parents(g, 27));
		assertEquals(text.trim(), g.toText().trim());
		// the demo's access after the barrier is added with three dependencies too
		assertEquals(List.of(5, 6, 7), parents(GraphsOfDemos.exampleModel(), 8));
	}

	/** Faulty lines are reported and skipped, the rest of the graph is kept. */
	@Test
	void textReaderReportsAndSkipsFaultyLines() {
		InstructionGraph g = InstructionGraph.readFromText(String.join("\n",
				"GRAPH faulty",
				"a COMP/SP/1",
				"b MEMORY/Global/Float/MainMemory a x",
				"a COMP/SP/1",
				"c COMP/SP/1 a/b",
				"BARRIER",
				"d COMP/MADD/1 a b",
				"LOOP 2",
				"e COMP/SP/1 d/e",
				"END",
				"LOOP 3",
				"f COMP/SP/1")).get(0);
		String errors = InstructionGraph.errorMessage;
		assertTrue(errors.contains("Error at line 3: dependent instruction with label x cannot be found"), errors);
		assertTrue(errors.contains("Error at line 4: instruction label <COMP/SP/1> already exists"), errors);
		assertTrue(errors.contains("Error at line 5: only use '/' to seperate dependent instructions within loops"), errors);
		assertTrue(errors.contains("Missing an END terminating a LOOP"), errors);
		// a, b, c, barrier, d, e twice, f
		assertEquals(8, g.nbrNodes());
		assertEquals(List.of(0), parents(g, 1));
		// dependencies from before the barrier are replaced by the barrier
		assertEquals(List.of(3), parents(g, 4));
		// in a loop, the first pass uses the part before '/', the next ones the part after it
		assertEquals(List.of(4), parents(g, 5));
		assertEquals(List.of(5), parents(g, 6));
	}

	/** A second graph may use the labels of the first one; its links stay within the second graph. */
	/**
	 * The graphs with latencies of the simulator's editor read: its example (comp and mem), and the text of a graph after
	 * setLambdas, with each node's pipeline and latencies, back into the same graph.
	 */
	@Test
	void textOfAGraphWithLatenciesReadsBackToTheSameGraph() {
		InstructionGraph example = InstructionGraph.readFromText(SimulationPanel.exampleModel2Text(), " ").get(0);
		assertEquals("", InstructionGraph.errorMessage);
		assertEquals(9, example.nbrNodes());
		assertEquals(List.of(5, 6, 7), parents(example, 8));
		InstructionGraph g = InstructionGraph.readFromText("GRAPH g\na COMP/SP/1\nb MEMORY/Global/Float/MainMemory a\nc COMP/SP/1 b").get(0);
		g.setLambdas("Latencies_1_and_4");
		String text = g.toText();
		assertTrue(text.contains("\n1 global 1.0 4.0 0 \n"), text);
		InstructionGraph read = InstructionGraph.readFromText(text).get(0);
		assertEquals("", InstructionGraph.errorMessage);
		assertEquals(text, read.toText());
	}

	@Test
	void secondGraphMayUseTheLabelsOfTheFirst() {
		ArrayList<InstructionGraph> l = InstructionGraph.readFromText("GRAPH one\na COMP/SP/1\nb COMP/SP/1\nGRAPH two\nb COMP/SP/1\na COMP/SP/1 b");
		assertFalse(InstructionGraph.errorMessage.contains("Error"), InstructionGraph.errorMessage);
		assertEquals(2, l.get(1).nbrNodes());
		assertEquals(List.of(0), parents(l.get(1), 1));
	}

	/** A loop of 0 iterations does not make reading jump back for ever. */
	@Test
	void loopOfZeroIterationsEndsReading() {
		ArrayList<InstructionGraph> l = assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> InstructionGraph.readFromText("GRAPH z\na COMP/SP/1\nLOOP 0\nb COMP/SP/1 a\nEND\nc COMP/SP/1 a"));
		assertEquals(List.of(0), parents(l.get(0), l.get(0).nbrNodes() - 1));
	}

	/** Each Rodinia graph of the simulator's box reads without errors, with computations and memory accesses. */
	@Test
	void rodiniaKernelsOfTheSimulatorRead() throws Exception {
		try (Windows w = new Windows()) {
			for (String k : RODINIA) {
				List<InstructionGraph> l = InstructionGraph.readJGCFromLocalFile("/be/ac/garvevex/ir/pipelinemodel/rodinia/" + k + ".txt", false);
				assertEquals(1, l.size(), k);
				InstructionGraph g = l.get(0);
				assertEquals(k, g.name());
				assertTrue(g.nbrCompInstructions() > 0 && g.nbrInstructionsOfSubsystem(Instruction.PIPELINE.GLOBAL) + g.nbrInstructionsOfSubsystem(Instruction.PIPELINE.LOCAL) > 0, k);
				assertFalse(g.haveLatencies, k);
			}
			assertTrue(InstructionGraph.readJGCFromLocalFile("/be/ac/garvevex/ir/pipelinemodel/rodinia/nw_kernel1.txt", false).get(0).usingLocalMemory());
			String err = w.err();
			for (String fault : new String[] { "Unknown", "Cannot find", "Error", "Exception", "Expected" })
				assertFalse(err.contains(fault), err);
		}
	}

	/** The InstructionGraph and GraphsOfDemos mains show their graphs. */
	@Test
	void mainsShowTheirGraphs() throws Exception {
		try (Windows w = new Windows()) {
			InstructionGraph.main(new String[0]);
			w.frame("Instruction Dependency Graph of kernel 'nw_kernel1'");
			assertTrue(w.out().contains("IGraph nw_kernel1: "), w.out());
			GraphsOfDemos.main(new String[0]);
			w.frame("Instruction graph");
		}
	}
}
