package be.ac.garvevex.ir.pipelinemodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.ac.garvevex.ir.desimulation.QueueSimulator;
import be.ac.garvevex.ir.pipelinemodel.sim.GUIelements;

import org.junit.jupiter.api.Test;

/** The model of a whole launch, as the simulator runs it with "Simulate One Run Only" off and the validation does. */
class ExecutionModelTest {

	/**
	 * 1024 work items in WGs of 64 on 2 multiprocessors with warps of 32: 2 warps per WG and 8 WGs per
	 * multiprocessor, 2 of them at a time. All 8 are simulated, so one simulation is the whole runtime.
	 */
	@Test
	void launchModelSimulatesEveryWorkGroupOfAMultiprocessor() {
		InstructionGraph g = InstructionGraph.readFromText("GRAPH g\na COMP/SP/1\nb MEMORY/Global/Float/MainMemory a\nc COMP/SP/1 b").get(0);
		g.setLambdas("Latencies_1_and_4");
		ExecutionModel launch = new ExecutionModel(1024, 64, 32, 2, 4, 2, g, false, GUIelements.EXPERT_LEVEL.Expert);
		assertEquals(2, launch.nbrThreads);
		assertEquals(2, launch.nbrConcWorkGroups);
		assertEquals(8, launch.totalNbrWorkgroups());
		float all = new QueueSimulator().simulateUntilNoMoreEvents(launch);
		launch.calculateTotalRuntime(all, 2, 1000, 32, 1024);
		assertEquals(1, launch.nbrRuns);

		ExecutionModel oneRun = new ExecutionModel(2, 2, 4, g, false, GUIelements.EXPERT_LEVEL.Expert);
		float one = new QueueSimulator().simulateUntilNoMoreEvents(oneRun);
		oneRun.calculateTotalRuntime(one, 2, 1000, 32, 1024);
		// the one-run model counts 4 runs of 2 WGs
		assertEquals(4, oneRun.nbrRuns);
		assertTrue(all > one && all <= 4 * one, all + " vs " + one);
	}

	/** PerformanceExperiments' headless runs: 3 WGs of 2 threads, one at a time, take 3 times one WG. */
	@Test
	void headlessRunOfSeveralWorkGroupsRunsThemInTurn() {
		InstructionGraph g = InstructionGraph.readFromText("GRAPH g\na COMP/SP/1\nb MEMORY/Global/Float/MainMemory a\nc COMP/SP/1 b").get(0);
		g.setLambdas("Latencies_1_and_4");
		float one = SimulationPanel.onerunWithoutGUI(g, 1, 2, 4, ExecutionModel.SCHEDULER.DOUBLE_RR);
		assertEquals(3 * one, SimulationPanel.multipleRunsWithoutGUI(g, 3, 1, 2, 4, ExecutionModel.SCHEDULER.DOUBLE_RR));
	}
}
