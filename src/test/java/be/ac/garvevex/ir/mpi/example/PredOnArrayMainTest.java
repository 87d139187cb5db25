/*
 * Runs PredOnArrayMain as a child JVM through the MPJ runtime starter on the multicore device and
 * reads its merged output. Regexes then pull printed counts out of that output. The first test
 * checks that the parallel prime count equals the sequential one and that the per-slave counts add
 * up to it. The second checks that a single process prints a message instead of failing.
 */
package be.ac.garvevex.ir.mpi.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Runs the program with MPJ Express (Debian libmpj-java), multicore device, as its README line does. */
class PredOnArrayMainTest {

	static final String MPJ_HOME = "/usr/share/mpj";
	static final String LOG4J = "/usr/share/java/log4j-1.2.jar";

	static String run(int processes, String... args) throws Exception {
		// The directory or jar the main class was loaded from becomes the class path of the
		// spawned processes, so they run the same compiled classes as the test.
		String classes = new File(PredOnArrayMain.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// The first class path serves the launcher JVM. Everything after runtime.starter.MPJRun is
		// handed to the starter: the process count, the device, and the class path and main class
		// for the processes.
		List<String> cmd = new ArrayList<>(List.of(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", MPJ_HOME + "/lib/starter.jar:" + LOG4J, "runtime.starter.MPJRun",
				"-np", String.valueOf(processes), "-dev", "multicore",
				"-Xbootclasspath/a:" + LOG4J, "-cp", classes, PredOnArrayMain.class.getName()));
		// Program arguments go after the main class name so that they reach PredOnArrayMain and
		// not the starter.
		cmd.addAll(List.of(args));
		// Merging stderr into stdout lets one read collect everything, including exceptions the
		// assertions look for.
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		pb.environment().put("MPJ_HOME", MPJ_HOME);
		Process p = pb.start();
		// readAllBytes returns only when the child closes its output, so the output is complete
		// before the wait.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), out);
		return out;
	}

	static int count(String out, String regex) {
		Matcher m = Pattern.compile(regex).matcher(out);
		// Asserting the match first makes a missing line fail with the whole output, instead of
		// with an exception from group(1).
		assertTrue(m.find(), out);
		return Integer.parseInt(m.group(1));
	}

	@Test
	void countsPrimesInParallelAsSequentially() throws Exception {
		int processes = 4; // 3 slaves: 2000 integers do not split evenly
		String out = run(processes, "-n", "2000", "-v");
		// With -n 2000 the array holds the first 2000 odd numbers: 1, 3, ..., 2*2000-1 = 3999.
		assertTrue(out.contains("[ 1 3 5 7 9 ") && out.contains(" 3997 3999 ]"), out);
		int parallel = count(out, "parallel found (\\d+) primes in 2000 integers");
		int sequential = count(out, "sequential found (\\d+) primes in 2000 integers");
		assertEquals(549, sequential, out); // the odd primes below 4000
		assertEquals(sequential, parallel, out);
		int slaves = 0, sum = 0;
		Matcher m = Pattern.compile("slave received (\\d+) integers and found (\\d+) primes").matcher(out);
		// Group 2 is each slave's prime count; one matching line is expected per slave.
		while (m.find()) { slaves++; sum += Integer.parseInt(m.group(2)); }
		assertEquals(processes - 1, slaves, out);
		assertEquals(parallel, sum, out);
		assertTrue(out.contains("++++++++++ finished"), out);
	}

	@Test
	void oneProcessHasNoSlaveAndSaysSo() throws Exception {
		String out = run(1, "-n", "100");
		// Rank 0 alone has nobody to send work to; the output must carry the message and no stack
		// trace.
		assertTrue(out.contains("at least 2 MPI processes are required") && !out.contains("Exception"), out);
	}
}
