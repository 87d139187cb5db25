package be.caldelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import gpuperf.GPUperfServer;

/** J14: the command-line benchmark suite on the OpenCL device (pocl), with and without its child process. */
class BenchmarkSuiteTest {

	@TempDir
	Path dir;

	/** COMP/CMP holds two benchmarks: both are measured in a BenchmarkRunnerProcess and written to the device's results file */
	@Test
	void twoBenchmarksInChildProcess() throws Exception {
		Programs.Run r = Programs.run(dir.toFile(), "be.caldelin.BenchmarkSuite", "0", "0", "test", "COMP/CMP");
		assertEquals(0, r.exitCode, r.err);
		assertTrue(r.out.contains("Measuring process started"), r.out);
		assertTrue(r.out.contains("Message from child: LAMBDAS: {\"Performance\""), r.out);
		assertTrue(r.out.contains("Finished all benchmarks"), r.out);
		String results = Programs.fileStartingWith(dir.toFile(), "Microbenchmarks pthread");
		assertTrue(results.contains("COMP/CMP/1 (TEST mode):Computational performance = "), results);
		assertTrue(results.contains("COMP/CMP/2 (TEST mode):Computational performance = "), results);
		assertTrue(new File(dir.toFile(), "Microbenchmarks log.txt").exists());
	}

	@Test
	void twoBenchmarksWithoutChild() throws Exception {
		Programs.Run r = Programs.run(dir.toFile(), "be.caldelin.BenchmarkSuite", "0", "0", "test", "COMP/CMP", "nochild");
		assertEquals(0, r.exitCode, r.err);
		assertTrue(r.out.contains("launching kernel <independent1cmp>"), r.out);
		assertTrue(r.out.contains("launching kernel <independent2cmp>"), r.out);
		assertTrue(r.out.matches("(?s).*- COMP/CMP/1: Computational performance = [0-9.]+ GOps, Issue latency = [0-9.]+ c.*"), r.out);
		assertTrue(r.out.matches("(?s).*- COMP/CMP/2: Computational performance = [0-9.]+ GOps.*"), r.out);
	}

	/** username=NAME with nochild: the results measured in this process are sent to the GPUperf website (stand-in) */
	@Test
	void withoutChildResultsAreSent() throws Exception {
		GPUperfServer server = new GPUperfServer(0);
		try {
			Programs.Run r = Programs.run(dir.toFile(), null, Collections.singletonList("-Dgpuperf.url1=" + server.baseUrl()), "be.caldelin.BenchmarkSuite", "0", "0", "fast", "COMP/CMP/2", "username=tester", "nochild");
			assertEquals(0, r.exitCode, r.err);
			assertTrue(r.out.contains("Results of 1 microbenchmarks for device '"), r.out);
		} finally {
			server.stop();
		}
	}

	@Test
	void unknownBenchmark() throws Exception {
		Programs.Run r = Programs.run(dir.toFile(), "be.caldelin.BenchmarkSuite", "0", "0", "test", "COMP/NOPE", "nochild");
		assertEquals(255, r.exitCode);
		assertTrue(r.err.contains("Unknown microbenchmark when creating list of microbenchmarks: 'NOPE'"), r.err);
		assertTrue(r.err.contains(" - COMP/SP/1: "), r.err);
	}

	/** The child process answers the protocol on its own: a benchmark name with its mode gives a LAMBDAS line, an unknown one an ERROR line */
	@Test
	void runnerProcessProtocol() throws Exception {
		File in = new File(dir.toFile(), "in.txt");
		java.nio.file.Files.write(in.toPath(), "MODE TEST\nCOMP/SP/2/TEST\nCOMP/XX/1/TEST\n".getBytes());
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", Programs.classPath(),
				"be.caldelin.BenchmarkRunnerProcess", "0", "0").directory(dir.toFile()).redirectInput(in);
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		assertTrue(out.contains("LAMBDAS: {\"Performance\""), out);
		assertTrue(out.contains("ERROR"), out);
	}
}
