package be.ac.garvevex.ir.pipelinemodel.sim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.ac.garvevex.ir.pipelinemodel.AppletSimulator;
import be.ac.garvevex.ir.pipelinemodel.ExecutionModel;
import be.ac.garvevex.ir.pipelinemodel.InstructionGraph;
import be.ac.garvevex.ir.pipelinemodel.SimulationPanel;
import be.ac.garvevex.ir.pipelinemodel.Windows;
import be.caldelin.http.GPUPerfDB;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J10: the simulator window at each level, the applet, and the headless run it rests on. */
class PipelineModelSimulatorAppTest {

	private GPUPerfDB.SOURCE source;
	private final java.util.Properties properties = (java.util.Properties) System.getProperties().clone();

	/** No network: the GPUperf probe goes to a closed local port, so the window falls back to its built-in GPUs. */
	@BeforeEach
	void offline() throws Exception {
		source = GPUPerfDB.source;
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		System.setProperty("gpuperf.probe.host", "127.0.0.1");
		System.setProperty("gpuperf.probe.port", "" + closed);
		System.setProperty("gpuperf.url1", "http://127.0.0.1:" + closed + "/GPUperf/");
		System.setProperty("gpuperf.url2", "http://127.0.0.1:" + closed + "/GPUperf/");
	}

	@AfterEach
	void restore() {
		GPUPerfDB.source = source;
		System.setProperties(properties);
	}

	/** Beginner: an example sets graph, GPU and #warps and simulates at once (PhD graph 1.1, 2 warps: 13 cycles). */
	@Test
	void beginnerExampleSimulatesItsGraph() throws Exception {
		try (Windows w = new Windows()) {
			PipelineModelSimulatorApp.main(new String[] { "Beginner" });
			w.frame("Beginner Modus");
			w.choose("PhD JGC p. 5-6 (2)");
			w.awaitOut("time of 1 run = 13c");
			assertTrue(w.out().contains("<PhD JGC Figure 1.1>: 2 warps"), w.out());
		}
	}

	/** An unknown level is reported and gives the Advanced window; there a Rodinia kernel runs on a demo GPU. */
	@Test
	void unknownLevelGivesAdvancedWindowThatSimulatesRodiniaKernel() throws Exception {
		try (Windows w = new Windows()) {
			PipelineModelSimulatorApp.main(new String[] { "Guru" });
			assertTrue(w.err().contains("Unknown expert level: Guru"), w.err());
			w.frame("Advanced Modus");
			w.choose("Gaussian Elimination: Fan2");
			w.choose("DEMO_DUMMY_GPUs");
			w.choose("Latencies_1_and_4");
			w.click("SIMULATE");
			w.awaitOut("for <Fan2>: 4 warps - 1 conc work groups");
		}
	}

	/** Expert: a graph file is added to the kernels and simulated on a demo GPU. */
	@Test
	void expertSimulatesGraphFromFile(@TempDir Path dir) throws Exception {
		File file = Files.writeString(dir.resolve("mini.txt"), String.join("\n", "GRAPH mini", "a COMP/SP/1",
				"b MEMORY/Global/Float/MainMemory a", "c COMP/MADD/1 b")).toFile();
		try (Windows w = new Windows()) {
			PipelineModelSimulatorApp.main(new String[] { "Expert" });
			w.frame("Expert Modus");
			w.answerChoosers(file);
			w.click("Add Graph from File");
			w.choose("DEMO_DUMMY_GPUs");
			w.choose("Latencies_1_and_4");
			w.click("SIMULATE");
			w.awaitOut("for <mini>: 4 warps - 1 conc work groups");
		}
	}

	/** The applet opens the Beginner simulator in its own frame. */
	@Test
	void appletOpensBeginnerSimulator() throws Exception {
		try (Windows w = new Windows()) {
			Windows.onEdt(() -> new AppletSimulator().init());
			w.frame("GPU Simulator based on Pipeline Model");
			w.choose("PhD JGC p. 7 and 10 (4)");
			w.awaitOut("<PhD JGC Figure 1.3>: 4 warps");
		}
	}

	/**
	 * The headless run of a graph with latencies: the memory access after the barrier waits on all three computations
	 * it is added with, so it ends later than when it waits on the first one only.
	 */
	@Test
	void headlessRunWaitsForEveryDependency() {
		InstructionGraph g = PipelineModelSimulatorApp.simpleTestModel();
		// 0 comp, 1 and 2 comp on 0, 3 comm on 1; barrier 4; 5, 6, 7 comp; 8 comm on 5, 6 and 7
		assertEquals(3, g.getNode(8).parents().size());
		float all3 = SimulationPanel.onerunWithoutGUI(g, 1, 1, 4, ExecutionModel.SCHEDULER.DOUBLE_RR);
		assertEquals(26.5f, all3, 1e-3);

		InstructionGraph first = new InstructionGraph("on the first only");
		int a = first.addComp(1, 3.5f);
		first.addComm(2, 7, first.addComp(1, 3.5f, a));
		first.addComp(1, 3.5f, a);
		first.barrier();
		int d = first.addComp(1, 3.5f);
		first.addComp(1, 3.5f);
		first.addComp(1, 3.5f);
		first.addComm(2, 7, d);
		assertTrue(SimulationPanel.onerunWithoutGUI(first, 1, 1, 4, ExecutionModel.SCHEDULER.DOUBLE_RR) < all3);
	}
}
