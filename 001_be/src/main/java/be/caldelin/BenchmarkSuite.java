package be.caldelin;

import be.ac.garvevex.ir.util.Numeric;
import be.caldelin.KernelLauncher.PHASE;
import be.caldelin.http.GPUPerfDB;
import be.caldelin.uBRunner.MODE;

import com.eclipsesource.json.JsonObject;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class BenchmarkSuite {
	public static final float BENCHMARKS_VERSION = 2.301f;
	
	public static String benchmarksVersion () {
		float betaMargin = 0.001000084f;
		// betaMargin is a positive constant, so the BETA suffix is always appended.
		return Numeric.tr(BENCHMARKS_VERSION,1)+(betaMargin > 0 ? "BETA" : "");
	}

	/**
	 * OpenCL device on which the microbenchmark suite will be run
	 */
	OpenCLDevice device;

	/**
	 * Microbenchmarks that we are running
	 */
	List<uB> microBenchmarks;

	/**
	 * Mode up to which the microbenchmarks are run
	 */
	MODE endMode;

	/**
	 * Keeps track what mode it currently is
	 */
	MODE currentMode;
	
	/**
	 * Level of detail used when printing the results
	 */
	int expertLevel;
	
	File lambdas_file; // File where to log the results

	/**
	 * Constructor
	 * @param device    OpenCL device on which to run the microbenchmark
	 */
	BenchmarkSuite (OpenCLDevice device) {
		this.device = device;

		String device_name = device.deviceName;
		// One results file per device name. FileWriter truncates any file left by an earlier run.
		lambdas_file = new File ("Microbenchmarks "+device_name+".txt");
		try {			
			// If opening fails, lambdas_writer stays null and updateResults writes nothing.
			lambdas_writer = new BufferedWriter(new FileWriter(lambdas_file));
			lambdas_writer.write("Microbenchmarks of device '"+device_name+"' written on "+(new Date())+" (version "+benchmarksVersion()+")\n");
			lambdas_writer.write("This file contains the results of the microbenchmark runs in readable format.\n");
			lambdas_writer.write("Visit www.caldelin.org for more information!\n");
			lambdas_writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the results file. main also calls this directly at the end.
	 */
	@Override
	public void finalize () {
		try {
			if (lambdas_writer != null)
				lambdas_writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Run the microbenchmark suite
	 * @param args     All info related to order of mode etc. is in the command line options
	 * @throws          CloneNotSupportedException
	 * @throws          IOException
	 */
	public static void main (String[] args) throws CloneNotSupportedException, IOException {
		// Prints usage and the available devices when platform and device ids are missing.
		if (args.length < 2) {
			System.out.println("Microbenchmarks suite v"+benchmarksVersion()+". Visit caldelin.org.");
			System.out.println("usage: platform-id device-id "
					+"[mode:test, fast (default) or accurate] "
					+"[all (default) or specific benchmark e.g. COMP/INT/2 or MEMORY/Global/Float2] "
					+"[username=xxx (send results to database)] "
					+"[nochild (without child process - shows details)]");
			System.out.println("The following OpenCL devices are available:");
			OpenCLDevice.showAllDevices ();
			System.exit(-1);
		}
		OpenCLDevice device = getOpenCLDevice(args);


		BenchmarkSuite benchmarkSuite = new BenchmarkSuite(device);
		MODE end_mode = MODE.FAST;
		String benchmark_string = null;
		boolean send_to_db = false;
		boolean no_child = false; 
		String username = "";
		int expertLevel = 3;

		// Parsing arguments
		if (args.length>2) {
			for (int i=2; i<args.length; i++) {

				// Only arguments of the form username=... are matched on the part before '='. The
				// other options match by prefix on the whole argument.
				StringTokenizer strToken = new StringTokenizer(args[i],"=");

				if (strToken.nextToken().startsWith("username")) {  // username for uploading results to website

					username = strToken.nextToken();

					boolean connected_to_db = GPUPerfDB.hasDBConnection();

					if (connected_to_db) {
						send_to_db = true; 
						System.out.println("Results will be sent to database with user name = "+username+". Thank you!!");
					} else {
						System.out.println("Results cannot be sent to database because of "
								+( GPUPerfDB.testInternet() ? "no database connection." : "no internet connection."));
					}

				} else if (args[i].startsWith("all")||args[i].startsWith("ALL") 
						|| args[i].startsWith("comp")||args[i].startsWith("COMP")
						|| args[i].startsWith("memory")||args[i].startsWith("MEMORY")
						|| args[i].startsWith("feature")||args[i].startsWith("FEATURE")) {

					benchmark_string = args[i];

				} else if (args[i].startsWith("nochild") || args[i].startsWith("NOCHILD")
						|| args[i].startsWith("debug") || args[i].startsWith("DEBUG")) {

					no_child = true;

				} else {
					// Any other argument must name a MODE, case-insensitively. Otherwise the
					// program exits.
					try {
						String modeName = args[i].toUpperCase();
						end_mode = MODE.valueOf(modeName);
					} catch (Exception e) {
						System.err.println("Parse error with argument "+(i+1)+" : "+args[i]);
						System.exit(-1);
					}
				}						
			}
		}

		// From command line we extracted to study only a given microbenchmark or benchmark class, so we won't run all microbenchmarks
		uBType tree = null;		
		// 'all' passes in either case. Other names must be upper-case; a lower-case benchmark string
		// accepted by the argument parser ends in the parse error below.
		if (benchmark_string != null && !benchmark_string.toUpperCase().startsWith("ALL")) {
			if (benchmark_string.startsWith("COMP")||benchmark_string.startsWith("MEMORY")||benchmark_string.startsWith("FEATURE")) {
				try {
					tree = uBType.createSubTree(benchmark_string, 3);				
				} catch (IllegalArgumentException e) {
					System.err.println(e.getMessage()+" within given parameter '"+benchmark_string+"'");
					System.err.println("Use one of the following (or parts of it): ");
					uBType ub_t = null;
					// A bad FEATURE path also falls back to listing the MEMORY benchmarks.
					if (benchmark_string.startsWith("COMP")) {
						ub_t = uBType.createSubTree("COMP", 3);
						tree = ub_t;
					} else {
						ub_t = uBType.createSubTree("MEMORY", 3);
						tree = ub_t;						
					} 
					List<uB> uBenchmarks = ub_t.toListOfMicrobenchmarks();
					for (uBType ub_type : uBenchmarks) 
						System.err.println(" - "+ub_type+": "+ub_type.description);
					System.exit(-1);
				}
			} else { 
				System.err.println("Parse error with argument 4 ("+benchmark_string+"). Should be 'all', 'comp' or 'mem' "
						+"with optionally further detailing the specific benchmark class.");
				System.exit(-1);
			}
		} else 
			tree = uBType.createHierarchyTree();

		List<uB> uBenchmarks = tree.toListOfMicrobenchmarks();
		System.out.println("The following microbenchmarks will be tested: ");
		for (uBType ub_type : uBenchmarks)
			System.out.println(" - "+ub_type+": "+ub_type.description);



		// Runs in this process with details and results printed, so a crash or hang stops the
		// whole program.
		if (no_child) {	// Actually running the microbenchmarks in the main process
			uBRunner.PRINT_DETAILS = true;
			uBRunner.PRINT_RESULTS = true;
			benchmarkSuite.microBenchmarks = uBenchmarks;
			benchmarkSuite.runBenchmarks(uBenchmarks, end_mode);
			System.out.println("\nResults of the microbenchmarks: ");
			for (uB ub : uBenchmarks) 
				System.out.println(" - "+ub+": "+ub.results2NiceString(expertLevel));

		} else { // Running in a child process - standard operation
			benchmarkSuite.runBenchmarksInChildProcess(uBenchmarks, end_mode, expertLevel);
		}

		if (send_to_db)
			GPUPerfDB.addExp(benchmarkSuite.microBenchmarks, device, username, BENCHMARKS_VERSION);
		// Called explicitly so the results file is closed at the end of the run.
		benchmarkSuite.finalize();
	}

	/**
	 * Get the OpenCL device based on the command line arguments
	 * @param args         Command line arguments: platform-id device-id [other arguments]
	 * @return             The OpenCL device on which to run the microbenchmarks
	 */
	public static OpenCLDevice getOpenCLDevice(String[] args) {
		if (args.length < 2) {
			System.out.println("Please select a platform/device: ");
			OpenCLDevice.showAllDevices();
			System.exit(-1);
		}

		int platform_id=0;
		try {
			platform_id = Integer.parseInt(args[0].trim());
		} catch (NumberFormatException e) {
			System.err.println("First argument for specifying platform is not a valid integer : "+args[0]);
			System.exit(-1);
		}

		int device_id=0;
		try {
			device_id = Integer.parseInt(args[1].trim());
		} catch (NumberFormatException e) {
			System.err.println("Second argument for specifying device is not a valid integer : "+args[1]);
			System.exit(-1);
		}


		//====== Getting the platform and device in correct format
		String deviceName="";
		try { 
			// Used only to check that the platform/device pair exists; an unknown pair exits.
			deviceName=OpenCLDevice.deviceName(platform_id, device_id);
		} catch (IllegalArgumentException e) {
			System.err.println("Please select a valid platform/device ("+platform_id+"/"+device_id+" is not available): "+args[0]);
			OpenCLDevice.showAllDevices();
			System.exit(-1);
		}
		return new OpenCLDevice (platform_id, device_id);
	}


	/**
	 * Run all microbenchmarks in a given mode
	 * @param microBenchmarks     List of microbenchmarks to do
	 * @param endMode             Mode to run it in (test? accurate?)
	 */
	public void runBenchmarks (List<uB> microBenchmarks, MODE endMode) {
		for (uB ub : microBenchmarks) 
			ub.run(endMode, device);
	}


	// =============================================================================
	// Running benchmarks in a child process
	// =============================================================================

	/** 
	 * Child process
	 */
	Process child_process = null;

	/**
	 * Output from the child process (when the process crashes, this channel will be closed)
	 */
	NonblockingBufferedReader child_out;

	BufferedWriter lambdas_writer = null; // Writer for the results file

	
	/**
	 * Start a child process to run the benchmarks to not hang or crash the main process
	 * @param microBenchmarks     List of microbenchmarks to execute
	 * @param endMode             Until what mode to run them?
	 * @throws                    IOException
	 * @throws                    CloneNotSupportedException 
	 */
	public void runBenchmarksInChildProcess (List<uB> microBenchmarks, MODE endMode, int expertLevel) throws CloneNotSupportedException, IOException {

		this.microBenchmarks = microBenchmarks;
		this.endMode = endMode;
		this.expertLevel = expertLevel;

		// Will run from TEST to endMode
		currentMode = MODE.TEST;

		// Was there an error when running this benchmark with no restart? (false if all runs went correctly)
		boolean benchmark_status[] = new boolean[microBenchmarks.size()];
		for (int j=0; j<benchmark_status.length; j++) 
			benchmark_status[j] = true;

		// Is there at least 1 benchmark to measure?
		int i; 
		// Finds the first benchmark to measure. i then serves as the current benchmark index
		// throughout the main loop below.
		for (i=0; i<microBenchmarks.size() && !microBenchmarks.get(i).doMeasure; i++)
			{}
		// Returns before any child process is started when nothing is to be measured.
		if (i == microBenchmarks.size()) {
			System.out.println("Finished. No benchmarks selected to measure...");
			return;
		}

		// Writing the results that are already available
		for (uB ub: microBenchmarks) {
			// Results the benchmarks already hold are logged before any child is started.
			if (ub.hasResults() && lambdas_writer != null)
				lambdas_writer.write(ub+" ("+ub.mode+" mode):"+ub.results2NiceString(expertLevel)+" ("+ub.description+")\n");
		}
		if (lambdas_writer != null)
			lambdas_writer.flush();

		// Main benchmark sending loop
		boolean done = false, first = true;
		while (!done) {

			/* Initialize the process */
			String javaHome = System.getProperty("java.home");
			String javaBin = javaHome + File.separator + "bin" + File.separator + "java";
			String classpath = System.getProperty("java.class.path");
			String className = BenchmarkRunnerProcess.class.getCanonicalName();
			// Platform and device indices are passed with a leading space. RESTART is added only
			// from the second launch on.
			ProcessBuilder builder = new ProcessBuilder(javaBin, "-cp", classpath, className," "+device.platformIndex," "+device.deviceIndex,(first?"":" RESTART"));

			/* The program that the CHILD process will run on */
			child_process = builder.start();
			System.out.println("Measuring process "+( first ? "started": "restarted"));

			first = false;

			// Waiting a little bit to get message from child process whether it has started up
			try { Thread.sleep(500); } catch (InterruptedException e) {}			

			// PrintStream for sending commands to the child process
			PrintStream toChild = new PrintStream(new BufferedOutputStream(child_process.getOutputStream()));

			// Getting InputStream for receiving messages back from child process
			InputStream child_process_out = child_process.getInputStream();
			child_out = new NonblockingBufferedReader (new BufferedReader(new InputStreamReader(child_process_out)));

			String msg0;
			int MAX_WAIT_TIME0=2000;

			// Wait for process to get started up 
			do {
				try { Thread.sleep(200); } catch (InterruptedException e) {}
				MAX_WAIT_TIME0-=200;
				while ( (msg0 = child_out.readLine()) != null ) {
					System.out.println("Message from child: "+msg0);
				}
			} while (childProcessIsAlive(child_process) && msg0 == null && MAX_WAIT_TIME0 > 0 );

			boolean isAlive = childProcessIsAlive(child_process);
			if (!isAlive) // Check whether process is still alive
				System.err.println("Child process is not alive anymore before we can start sending benchmark instructions");


			// ================================================================================================================
			// Send up microbenchmarks to be done to child process and wait for results
			// ================================================================================================================
			PHASE current_phase = PHASE.OTHER;

			// The child is told the mode before the first benchmark. Later mode changes are sent
			// where the index wraps.
			toChild.println("MODE "+currentMode); 
			while (isAlive && !done) { 

				// Send next microbenchmark to child process (at the right time and with right settings)
				uB microBenchmark = microBenchmarks.get(i);				
				// Only benchmarks with no mode yet, or a recorded mode lower than currentMode, are
				// sent. Results already held for this mode or a higher one are kept.
				if (microBenchmark.mode == null || microBenchmark.mode.compareTo(currentMode) < 0) {

					progress(0);	

					microBenchmark.setDevice(device);

					try {
						System.out.println("Launching benchmark "+microBenchmark+" in "+currentMode+" mode");
						toChild.println(microBenchmark.toString()+"/"+currentMode); 
						toChild.flush();
					} catch (Exception e) {
						System.err.println("Exception when sending benchmark: "+e);
						// i is unchanged here, so the loop comes back to the same benchmark.
						continue;
					}

					int MAX_WAIT_TIME = microBenchmark.maxWaitingTimeSeconds()*1000; 
					int wait_time = MAX_WAIT_TIME; // Maximum time to wait for a reply on one microbenchmark, otherwise something weird is going on (e.g. hanging)

					String msg = null;
					boolean benchmark_ended = false;
					boolean printed_dot = false;
					int dot_counter = 1, progress_counter=0;

					do {	// Wait for termination or crash of process.... message from process will cut in on this loop								

						try { Thread.sleep(200); } catch (InterruptedException e) {}
						wait_time -= 200;

						while ( !benchmark_ended && (msg = child_out.readLine()) != null) {	 /* Get a message from the process */

							if (checkWhetherTerminate()) 
								return;

							if (!msg.startsWith("PHASE")) {
								if (printed_dot) {
									// Finishes the line of progress dots before printing the
									// child's message.
									System.out.println(" "+progress_counter+"/"+uBRunner.NBR_EXPS(currentMode)
												*microBenchmark.nbrPhasesPerExperiment(device, currentMode));
									printed_dot = false;
								}
								System.out.println("Message from child: "+msg);
							}

							
							// Lambdas of the run (return values of microbenchmark)
							if (msg.startsWith("LAMBDA")||msg.startsWith("SUBRESULT")) {

								// Only LAMBDA ends the benchmark. SUBRESULT updates results while
								// the child keeps running.
								if (msg.startsWith("LAMBDA"))
									benchmark_ended = true;

								// Any message containing "null" counts as a failed test.
								if (msg.contains("null"))
									updateResults(microBenchmark, currentMode, null, "test failed");

								else {

									JsonObject resultList = null;
									try {
										// Skips the tag plus two separator characters: "LAMBDA" is
										// 6 characters, so the payload starts at index 8;
										// "SUBRESULT" is 9, so it starts at 11.
										String resultList_string = msg.startsWith("LAMBDA") ? msg.substring(8) : msg.substring(11);
										resultList = microBenchmark.string2ResultList(resultList_string);
									} catch (Exception e) {
										System.err.println("Parse error with message received from child process '"+msg+"': "+e);
										resultList = null;
									}

									if (resultList != null) {
										try {
											microBenchmark.setResults(currentMode, resultList);
											microBenchmark.resultsInDatabase = false; // No results yet in database
										} catch (Exception e) {
											System.err.println("Error when setting result '"+resultList.toString().substring(0,Math.min(50,resultList.toString().length()))+"...' for benchmark "
													+microBenchmark+": "+e+": "+e.getStackTrace()[0]+" in "+e.getStackTrace()[1]);
											resultList = null;
										}

										if (benchmark_ended) {
											try {
												updateResults(microBenchmark, currentMode, resultList,"");
											} catch (Exception e) {
												System.err.println("Error after receiving results from child process with method output(): "+e);
												e.printStackTrace();
											}
										}
									}
								}	
								// Each message resets wait_time, so MAX_WAIT_TIME limits the
								// silence between messages, not the total run time of a benchmark.
								wait_time = MAX_WAIT_TIME; // We are alive, and can wait again for some time

							// Messages during the run (start and end stages)
							} else if (msg.startsWith("PHASE")) {
								if (--dot_counter == 0) { 
									System.out.print(".");
									printed_dot = true;
									// Prints about three dots per run of experiments. For example,
									// NBR_EXPS = 9 gives a dot every 4 PHASE messages.
									dot_counter = 1 + uBRunner.NBR_EXPS(currentMode) / 3 ; // print 3 dots
								} 
								progress_counter++;
								// Integer percentage of PHASE messages seen out of NBR_EXPS times
								// the phases per experiment. For example, 5*100/10/2 = 25.
								progress(progress_counter*100 /uBRunner.NBR_EXPS(currentMode) 
										/ microBenchmark.nbrPhasesPerExperiment(device, currentMode));								

								if (msg.contains("start")) {
									try {
										// Takes the text after "of" and one space as the PHASE
										// name. An unknown name falls back to OTHER.
										current_phase = PHASE.valueOf(msg.substring(msg.indexOf("of")+3));
									} catch (Exception e) {
										current_phase = PHASE.OTHER;
									}
								} else if (msg.contains("end")) {
									current_phase = PHASE.OTHER;
								}
								wait_time = MAX_WAIT_TIME; // We are alive, and can wait again for some time

							// Error has occured (typically OpenCL error)
							} else if (msg.startsWith("ERROR")) {
								benchmark_ended = true;
								// Skips the colon and one following space to get the error text.
								String error_string = msg.substring(msg.indexOf(":")+2);
								updateResults(microBenchmark, currentMode, null, "test failed in phase "+current_phase+": "+error_string); // test failed (e.g. OpenCL error)
								// Marks the benchmark as failed so it is skipped in all later
								// modes of this run.
								benchmark_status[i] = false;
								
								// Have we to restart now the process from a given point? Can we skip the benchmark? (e.g. ran out of memory?)
								if (error_string.trim().startsWith("COMMAND_QUEUE_PROBLEM") || error_string.trim().contains("OUT_OF_RESOURCES")) {
									System.out.println("We have to restart GPU... ");
									
									stopChild();
									isAlive = false;
									break;
								} else {
									System.out.println("Not restarting, error = "+error_string);
									wait_time = MAX_WAIT_TIME; // We are alive, and can wait again for some time
								}
								
							// Any other message
							} else {
								wait_time = MAX_WAIT_TIME; // We are alive, and can wait again for some time
							}

						} // Reading child output loop 
						if (lambdas_writer != null)
							lambdas_writer.flush();

					} while (isAlive &&									/* Child process should be alive */
							childProcessIsAlive(child_process) &&			/* Process should still be alive */
							!benchmark_ended &&								/* Process should not have been closed */
							wait_time>0);									/* Do not wait for too long for a result */

					// Finishes the progress dots with a count of phases seen out of phases
					// expected.
					if (printed_dot) System.out.println(" "+progress_counter+"/"+uBRunner.NBR_EXPS(currentMode)*microBenchmark.nbrPhasesPerExperiment(device, currentMode));

					// Child process has crashed? (nothing received, even termination message is missing) 
					if (!childProcessIsAlive(child_process)) { 
						System.out.println("Child process crashed...");
						updateResults(microBenchmark, currentMode, null, "test failed, crashed during phase "+current_phase); // test failed, crashed
						benchmark_status[i] = false;
						
						isAlive = false;

					// Process took too long to send results?
					} else if (!benchmark_ended) {
						System.out.println("Child process busy for too long ("+(MAX_WAIT_TIME / 1000)+" seconds "
								+"at phase "+current_phase+"), we have to restart the process...");
	  					 
						updateResults(microBenchmark,currentMode, null, "test failed, hangs at phase "+current_phase); 
						benchmark_status[i] = false;
						
						
						// Stops a child that stayed silent too long. The outer loop then launches
						// a new one.
						child_out.close(); 
						child_process.destroy();
						isAlive = false;
					}
					progress(100);

				}  // End of running/reading microbenchmark 

				// Find the next microbenchmark that has not failed and should be measured
				do {
					// Finding when we should go to next mode
					i++; 
					// Reaching the end of the list wraps i to 0 and moves to the next mode in MODE
					// declaration order. The run ends only after a full pass in endMode, so
					// endMode must be reachable by stepping forward from TEST.
					if (i == microBenchmarks.size()) {
						i=0;
						if (currentMode == endMode)
							done = true;
						else {								
							currentMode = MODE.values()[currentMode.ordinal()+1];
							startingNewMode(currentMode);
							toChild.println("MODE "+currentMode); // Tell child process its time to go to next mode
						}
					}
				
				} while (!done && !(benchmark_status[i] && microBenchmarks.get(i).doMeasure) );

			} // Main loop over all microbenchmarks

			// Closing the current input connection
			child_out.close();

		}
		System.out.println("Finished all benchmarks. Results are written to "+lambdas_file.getName());
	}


	// =============================================================================
	// GUI dependent methods (to be overriden from method in class extending this one)
	// =============================================================================

	protected void startingNewMode (MODE mode) {};

	/**
	 * A null resultList logs a failure. A non-null one with an error string logs partial results
	 * plus the error. Otherwise the results are logged with the description.
	 */
	protected void updateResults(uB microBenchmark, MODE mode, JsonObject resultList, String error_string) {

		if (lambdas_writer != null) {
			try {
				if (resultList != null) {
					if (error_string != null && error_string.length()>0) {
						microBenchmark.errorLog = microBenchmark.errorLog+mode.toString()+" mode:"+error_string+".";
						// The error is also appended to the benchmark's errorLog, tagged with the
						// mode.
						lambdas_writer.write(microBenchmark+" ("+mode+" mode):"+microBenchmark.results2NiceString(expertLevel)+" but the rest of the benchmark failed: "+error_string+"\n"); 
					} else 					
						lambdas_writer.write(microBenchmark+" ("+mode+" mode):"+microBenchmark.results2NiceString(expertLevel)+" ("+microBenchmark.description+")\n");
				} else {
					lambdas_writer.write(microBenchmark+" ("+mode+" mode): "+error_string+"\n");
					microBenchmark.errorLog = microBenchmark.errorLog+mode.toString()+" mode:"+error_string+".";						
				}
				lambdas_writer.flush();
			} catch (IOException e) {
				System.err.println("Error while writing output to benchmark file: "+e);
			}
		}

	};

	protected void progress (float pctDone) {
	}
	
	/*
	 * When set, measuring is stopped at the next message from the child process
	 */
	public boolean finish_measuring = false;
	
	public boolean checkWhetherTerminate () {
		if (finish_measuring) {
			stopChild();
			finish_measuring = true;
			return true;
		} else
			return false;
	}

	/**
	 * Does nothing until a child's output reader exists.
	 */
	private void stopChild () {
		if (child_out != null) {
			child_out.close();
			child_process.destroy();
		}		
	}

	/**
	 * Java version as major.minor number (e.g. 1.8)
	 */
	static double getVersion () {
		// "1.8.0_201" gives 1.8 and "17.0.2" gives 17.0. "21" has no dot, so the whole string is
		// parsed, giving 21.
		String version = System.getProperty("java.version");
		int pos = version.indexOf('.');
		pos = version.indexOf('.', pos+1);
		if (pos < 0)
			pos = version.length();
		return Double.parseDouble (version.substring (0, pos));
	}


	private static boolean childProcessIsAlive(Process child_process) {
		if (getVersion() >= 1.8)
			return true;
		else
			return true;
	}



}
