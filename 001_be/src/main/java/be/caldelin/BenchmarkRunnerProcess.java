/*
 * Child process that runs microbenchmarks sent one per line on standard input and writes their
 * results to standard output. It opens a log file, redirects standard error to it, and picks the
 * device from the command-line arguments. Lines starting with MODE change the run mode. Other
 * lines are parsed as benchmarks and run, and each is answered with a LAMBDAS: line, or with an
 * ERROR line when parsing, running or serializing fails. The previous benchmark is kept so that a
 * non-main-memory benchmark can take its values from a preceding main-memory run, and the loop
 * ends when standard input closes.
 */
package be.caldelin;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Date;

public class BenchmarkRunnerProcess {
	static PrintStream log_writer = null;


	/** will read:
	 * - a mode (MODE token)
	 * - serialized microbenchmarks (uB serialization)
	 */
	public static void main(String[] args) throws IOException {
		boolean restart_of_process = false;
		// A third argument containing RESTART opens the log in append mode and replaces the header
		// with a restart marker.
		if (args.length > 2 && args[2].contains("RESTART")) restart_of_process=true;

		// redirect logging
		log_writer = new PrintStream(new FileOutputStream("Microbenchmarks log.txt", restart_of_process));
		
		if (!restart_of_process) {
			log_writer.print(new StringBuilder("LOG of Benchmark Measurement Process started on ").append(new Date()).append(" (version ").append(BenchmarkSuite.benchmarksVersion()).append(")\n").toString());
			log_writer.print(
				"This file contains the logging of the microbenchmark runs. The logging might help to resolve errors."
				);
			log_writer.print("Visit www.benchmark-site.example for more information!");
		}
		else log_writer.print(new StringBuilder("\n **** Restarted Benchmark Measurement Process at ").append(new Date()).append(" ****\n").toString());
		
		log_writer.flush();
		// From here on, printStackTrace output from the catch blocks goes to the log file instead
		// of the console.
		System.setErr(log_writer); // redirect error stream to file
		
		OpenCLDevice device = BenchmarkSuite.getOpenCLDevice(args);
		if (!restart_of_process) log_writer.print(new StringBuilder("OpenCL device ").append(device.deviceName).append("\n").toString());
		
		uBRunner.PRINT_DETAILS = false;
		uBRunner.PRINT_RESULTS = false;
		uBRunner.SHOW_CHART = false;
		
		// we will read serialized microbenchmarks from standard-in:
		BufferedReader ios = new BufferedReader(new InputStreamReader(System.in));
		
		uBRunner.MODE mode = uBRunner.MODE.FAST;
		RunnerPhaseListener runnerPhaseListener = new RunnerPhaseListener(mode);
		uB prev_mb = null;
		
		while(true) {
			Object o = null;
			try {
				// read mode and benchmarks until we receive null
				String msg = ios.readLine();
				log_writer.print(new StringBuilder("Message from master: ").append(msg).append("\n").toString());
				// readLine returns null only at end of input, which is the sole way out of the
				// loop.
				if (msg == null)
						break;
	
				if (msg.startsWith("MODE")) { // change in MODE
					// substring(5) drops the MODE keyword and one separator, so "MODE FAST" yields
					// FAST; an unknown name throws and is caught by the outer handler.
					mode = uBRunner.MODE.valueOf(msg.substring(5));
					runnerPhaseListener.mode = mode;
					continue;
				}
	
				/* If the message cannot be parsed, skip it and continue with the next one. */
	
				/* parse benchmark and run it*/
				try {
				    o = uB.parseBenchmark(msg);
				} catch ( Exception e) {
					log_writer.print(new StringBuilder("ERROR in BenchmarkRunnerProcess when parsing benchmark: ").append(e).append(": ").append(e.getStackTrace()[0]).append(": ").append(e.getStackTrace()[1]).append("\n").toString());
					System.out.println(new StringBuilder("ERROR in BenchmarkRunnerProcess when parsing benchmark: ").append(e).append(": ").append(e.getStackTrace()[0]).toString());
					continue;
				}
				uB mb = (uB)o;
	
				// A benchmark line ends with its mode after the last slash, so a line ending in
				// /FAST runs in FAST; this replaces any mode set by an earlier MODE line.
				mode = uBRunner.MODE.valueOf(msg.split("/")[msg.split("/").length-1]); // last part holds mode
	
				Lambdas l = null;
				try {
					log_writer.println(new StringBuilder("Running: ").append(mb).toString());
					log_writer.flush();
					
					// Before running, a non-main-memory benchmark may take lambdas derived from
					// the preceding main-memory run; see copyResultFromOtherMemorylevel.
					if (mb instanceof uBMem && prev_mb!=null && prev_mb instanceof uBMem) copyResultFromOtherMemorylevel((uBMem)mb, (uBMem)prev_mb);
					mb.run(mode, device, runnerPhaseListener);
				} catch (Exception e) {
					log_writer.print(new StringBuilder("ERROR in BenchmarkRunnerProcess: ").append(e).append(": ").append(e.getStackTrace()[0]).append(": ").append(e.getStackTrace()[1]).append("\n").toString());
					System.out.println(new StringBuilder("ERROR in BenchmarkRunnerProcess: ").append(e).append(": ").append(e.getStackTrace()[0]).toString());
					e.printStackTrace();
					// A failed run leaves prev_mb unchanged, so the next benchmark is compared
					// with the last one that got this far.
					continue;
				}
	
				try {
					
					log_writer.print(new StringBuilder("RESULTS:").append(mb.results2NiceString(3)).append("\n").toString());
					// Set after the result log line succeeds but before the reply is built, so a
					// benchmark whose reply fails to serialize still becomes prev_mb.
					prev_mb = mb;
					// return computed lambdas:
					System.out.println(new StringBuilder("LAMBDAS: ").append(mb.resultList2String()).toString());
				} catch (Exception e) {
					log_writer.print(new StringBuilder("Error in BenchmarkRunnerProcess when serializing results: ").append(e).append(": ").append(e.getStackTrace()[0]).toString());
					System.out.println(new StringBuilder("ERROR in BenchmarkRunnerProcess when serializing results: ").append(e).append(": ").append(e.getStackTrace()[0]).toString());
					continue;
				}

			} catch (Exception e1) {
				// This output goes to the log file because standard error was redirected; the loop
				// then reads the next line.
				e1.printStackTrace();
			}
		}
		ios.close();
		
		log_writer.print("FINISHED CHILD");
		log_writer.close();
	}

	private static void copyResultFromOtherMemorylevel(uBMem mb, uBMem prev_mb) {
		// All conditions must hold: same memory type and data type, previous run on main memory,
		// current run on another level, and both cache-boundary arrays present; otherwise mb is
		// left unchanged.
		if (prev_mb.memType == mb.memType &&
			prev_mb.dataType == mb.dataType &&
			prev_mb.memoryLevel == uBMem.MEMORY_LEVEL.MainMemory && // if previous mb was run on DRAM
			mb.memoryLevel!=uBMem.MEMORY_LEVEL.MainMemory && // and the current one not
			prev_mb.memory_levels_min != null && 
			prev_mb.memory_levels_max != null) { // get the cache boundaries out of it
			
			mb.lambdas = uBMem.extractLambdasFromCacheAnalysis(prev_mb.memory_levels_min, prev_mb.memory_levels_max, mb.memoryLevel);
			log_writer.println(new StringBuilder("Transferred results (").append(mb.lambdas).append(") from ").append(prev_mb).append(" to ").append(mb).toString());
		}
	}
}
