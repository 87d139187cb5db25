package be.caldelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.eclipsesource.json.JsonObject;

/** J16: single microbenchmarks on the OpenCL device (pocl), in TEST mode to stay short. */
class MicrobenchmarksTest {

	static OpenCLDevice device;

	@BeforeAll
	static void openDevice() {
		device = new OpenCLDevice(0, 0);
		uBRunner.PRINT_DETAILS = false;
		uBRunner.PRINT_RESULTS = false;
	}

	/** uBMem as its main runs it: global float main memory, gives bandwidth, lambdas and the curves */
	@Test
	void memoryBenchmark() {
		uBMem ub = new uBMem(uBMem.MEMORY_TYPE.Global, uBMem.DATA_TYPE.Float, uBMem.MEMORY_LEVEL.MainMemory);
		ub.run(uBRunner.MODE.TEST, device);
		JsonObject r = ub.resultList();
		assertTrue(ub.hasResults());
		assertTrue(r.getDouble("Bandwidth", 0) > 0, r.toString());
		assertTrue(r.getDouble("Bandwith_for_loop", 0) > 0, r.toString());
		assertNotNull(r.get("CPIifoSize"), r.toString());
		assertNotNull(r.get("BWifoConc"), r.toString());
	}

	/**
	 * The cache analysis uBMem does after a FAST or ACCURATE sweep, on curves built point by point
	 * as the runner builds them: 1 level at 100 cycles up to 32 KB, main memory at 400 cycles.
	 */
	@Test
	void cacheAnalysisOfMeasuredCurves() {
		uBMem ub = new uBMem(uBMem.MEMORY_TYPE.Global, uBMem.DATA_TYPE.Float, uBMem.MEMORY_LEVEL.MainMemory);
		ub.curve_min_occupancy = new be.ac.garvevex.ir.data.XYRawData("min", "arraySize (B)", "CPI");
		ub.curve_max_occupancy = new be.ac.garvevex.ir.data.XYRawData("max", "arraySize (B)", "CPI");
		ub.curve_bw_ifo_size = new be.ac.garvevex.ir.data.XYRawData("bw", "arraySize (B)", "BW");
		for (int size = 128; size <= 8 * 1024 * 1024; size *= 2) {
			ub.curve_min_occupancy.add(size, size <= 32768 ? 100 : 400);
			ub.curve_max_occupancy.add(size, size <= 32768 ? 10 : 40);
			ub.curve_bw_ifo_size.add(size, size <= 32768 ? 40 : 10);
		}
		ub.analyze(true);
		assertEquals(2, ub.memory_levels_min.size(), ub.memory_levels_min.toString());
		assertEquals(32768, (int) ub.memory_levels_min.get(0).first());
		assertEquals(8192, ub.lambdas.memorySize); // KB, from the last level
		assertEquals(10, ub.lambdas.peakPerformance, 1e-9); // bandwidth of main memory
	}

	/** uBFeature: vector operations (TEST mode: 1024 work items, with pocl's work-group size set to 1024 as README says), the roofline model and the matrix multiplication give their peak and curves */
	@Test
	void featureBenchmarks() {
		uBFeature vec = new uBFeature(uBFeature.FEATURE.VECTOR_OPERATIONS);
		vec.run(uBRunner.MODE.TEST, device);
		assertTrue(vec.resultList().getDouble("MaximalBandwidth", 0) > 0, vec.resultList().toString());
		assertEquals(4, vec.resultList().get("BWifoVectorSize").asObject().get("series").asArray().size());
		uBFeature roofline = new uBFeature(uBFeature.FEATURE.ROOFLINE_MODEL);
		roofline.run(uBRunner.MODE.TEST, device);
		assertTrue(roofline.resultList().getInt("CIRidgePoint", 0) >= 32, roofline.resultList().toString());
		assertEquals(3, roofline.resultList().get("PerfifoCI").asObject().get("series").asArray().get(0).asObject().get("x").asArray().size());
		// four kernels and the CPU, whose multiplication may take less than the chrono's resolution
		uBFeature mxm = new uBFeature(uBFeature.FEATURE.MATRIX_MULTIPLICATION);
		mxm.run(uBRunner.MODE.TEST, device);
		assertEquals(5, mxm.resultList().get("PerfifoMatrixSize").asObject().get("series").asArray().size());
	}

	/** The mains of KernelConfImp (platform 0, device 1: pocl is asked for two devices) and 002 test.Validation */
	@Test
	void kernelConfImpAndValidationMains(@TempDir Path dir) throws Exception {
		Programs.Run r = Programs.run(dir.toFile(), Collections.singletonMap("POCL_DEVICES", "pthread pthread"), Collections.emptyList(), "be.caldelin.KernelConfImp");
		assertEquals(0, r.exitCode, r.err);
		assertTrue(r.out.contains("Device 1: "), r.out);
		r = Programs.run(dir.toFile(), "be.caldelin.test.Validation");
		assertEquals(0, r.exitCode, r.err);
		assertTrue(r.out.contains("Mode TEST  (1 experiments)"), r.out);
	}

	/** The CPU matrix multiplications: every method gives the product of the straight one, whatever the layout of B */
	@Test
	void matrixMultiplicationMethods() {
		Matrix a = new MatrixRbR(40, 40), b = new MatrixCbC(40, 40);
		a.fillRandomly();
		b.fillRandomly();
		Matrix c = MatrixMultiplication.multiplication(a, b);
		assertEquals(c, MatrixMultiplication.multiplicationBlocksC(a, b));
		assertEquals(c, MatrixMultiplication.multiplicationBlocksC_A_B(a, b));
		int sum = 0;
		for (int k = 0; k < 40; k++) sum += a.get(3, k) * b.get(k, 5);
		assertEquals(sum, c.get(3, 5));
		// sizes 16, 24, 32 give a finite performance (it goes into JSON)
		be.ac.garvevex.ir.data.XYRawData perf = MatrixMultiplication.increasingMatrixSize(false, 16, 40, 1);
		assertEquals(3, perf.GetNbrData());
		for (int i = 0; i < 3; i++) assertTrue(Double.isFinite(perf.yData().at(i)) && perf.yData().at(i) > 0, perf.toString());
		// a run is measured in microseconds, so GOps = 2 N^3 / us / 1000 is the CPU's few GOps
		long wall = System.nanoTime();
		long us = MatrixMultiplication.measure(200, MatrixMultiplication.M_STRUCTURE.CbC, MatrixMultiplication.MxM_APPROACH.STRAIGHT);
		wall = (System.nanoTime() - wall) / 1000;
		assertTrue(us <= wall && us > wall / 10, us + " us of " + wall + " us");
	}
}
