package be.ac.garvevex.ir.pipelinemodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.caldelin.http.GPUPerfDB;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J12: the analytic models and occupancy curves of a graph file, and the Baghsorki work-flow graph. */
class PerformanceModelsTest {

	@TempDir
	Path dir;

	File graph;
	GPUPerfDB.SOURCE source;

	/** A load, an add on it and a store on that, in the graph-file form PerformanceModels reads */
	@BeforeEach
	void graphFile() throws Exception {
		source = GPUPerfDB.source;
		graph = Files.writeString(dir.resolve("g.jgc"), String.join("\n", "LOOP 1", "0 MEM 2 6 1 ; ld.global|s32",
				"1 ALU 1 4 2 ; add|f32", "2 MEM 2 6 , ; st.global|s32", "END")).toFile();
	}

	@AfterEach
	void restore() {
		GPUPerfDB.source = source;
	}

	/** The WPC values the occupancy roofline prints for one model, occupancy 1, 2, 4, ..., 32 */
	static List<Float> wpc(String out, String model) {
		List<Float> l = new ArrayList<>();
		String[] lines = out.substring(out.indexOf(" *** Model " + model + " ***")).split("\n");
		for (int i = 1; i < lines.length && lines[i].contains("WPC = ") || i < lines.length && lines[i].startsWith("Occ="); i++)
			if (lines[i].startsWith("WPC = "))
				l.add(Float.parseFloat(lines[i].substring(6, lines[i].indexOf(" for"))));
		return l;
	}

	/**
	 * PerformanceModels on the chosen file: the graph window and the curves. One warp needs 16 cycles (1/16 WPC);
	 * VOLKOV saturates at its issue bound (4 instructions of issue latency 4 per warp: 0.25), the pipeline model
	 * approaches it from below.
	 */
	@Test
	void performanceModelsChartsTheModelsOfTheChosenGraph() throws Exception {
		try (Windows w = new Windows()) {
			w.answerChoosers(graph);
			PerformanceModels.main(new String[0]);
			w.frame("Instruction Dependency Graph of kernel 'g.jgc'");
			w.frame("Performance of g.jgc with Latencies_1_and_4_slower_memory");
			String out = w.out();
			assertEquals(List.of(0.0625f, 0.125f, 0.25f, 0.25f, 0.25f, 0.25f), wpc(out, "VOLKOV"));
			List<Float> pipeline = wpc(out, "PIPELINE");
			assertEquals(6, pipeline.size(), out);
			assertEquals(0.0625f, pipeline.get(0));
			for (int i = 1; i < 6; i++) {
				assertTrue(pipeline.get(i) > pipeline.get(i - 1), out);
				assertTrue(pipeline.get(i) <= 0.25f, out);
			}
		}
	}

	/**
	 * A load and two adds in a chain: GPUMech's second interval, after the load's result is used, has nothing to wait
	 * for, so one warp takes the 4 instructions plus the load's wait (9 cycles); WFG gives the same after WFG_CORR ran,
	 * as when fillJGCDatabase computes both per occupancy.
	 */
	@Test
	void modelsDoNotCarryOverWhatAnEarlierIntervalOrModelUsed() {
		GPUPerfDB.source = GPUPerfDB.SOURCE.HARDCODED;
		InstructionGraph g = InstructionGraph.readFromText("GRAPH g\na COMP/SP/1\nb MEMORY/Global/Float/MainMemory a\nc COMP/SP/1 b\nd COMP/SP/1 c").get(0);
		g.setLambdas("Latencies_1_and_4_slower_memory");
		PerformanceModels models = new PerformanceModels(g, 4);
		assertEquals(9f, models.runtime(PerformanceModels.MODEL.GPUMech_RR, 1, 1));
		float wfg = models.runtime(PerformanceModels.MODEL.WFG, 1, 2);
		models.runtime(PerformanceModels.MODEL.WFG_CORR, 1, 2);
		assertEquals(wfg, models.runtime(PerformanceModels.MODEL.WFG, 1, 2));
	}

	/** OccupancyCurveChart: the Curves button plots the preselected models for the chosen file. */
	@Test
	void occupancyCurveChartPlotsPreselectedModels() throws Exception {
		try (Windows w = new Windows()) {
			w.answerChoosers(graph);
			OccupancyCurveChart.main(new String[0]);
			w.frame("Occupancy curves");
			w.click("Curves");
			w.awaitNew(be.ac.garvevex.ir.data.Chart.class);
			String out = w.out();
			assertEquals(List.of(" *** Model ROOFLINE ***", " *** Model VOLKOV ***", " *** Model PIPELINE ***"),
					out.lines().filter(l -> l.startsWith(" *** Model")).collect(java.util.stream.Collectors.toList()));
		}
	}

	/** BaghsorkiGraph: cycles per warp fall with occupancy to the issue bound of 10, CPR = CPW x occupancy. */
	@Test
	void baghsorkiGraphPrintsCyclesPerWarp() throws Exception {
		try (Windows w = new Windows()) {
			BaghsorkiGraph.main(new String[0]);
			w.frame("Test Baghsorki graph");
			assertTrue(w.out().contains("CPW = 10.0 for occupancy = 16 => CPR = 160.0"), w.out());
		}
	}
}
