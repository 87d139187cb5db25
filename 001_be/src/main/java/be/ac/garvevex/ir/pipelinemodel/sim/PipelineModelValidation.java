/*
 * Compares runtimes predicted by the pipeline-model simulator with runtimes measured on a GPU.
 * main asks for two SQLite files, registers the performance database with GPUPerfDB, opens the
 * experiments database and hands a fixed kernel, GPU and filter to validateExpDatabase. That
 * method reads the kernel's instruction graph, attaches the device's lambdas, takes the first
 * matching experiment, builds an ExecutionModel and runs a QueueSimulator until no events remain.
 * It then turns the simulated cycles into a runtime and prints the relative difference.
 * validateResultFile does the same for each matching row of a semicolon-separated result file,
 * using hard-coded graphs from graphOfKernel, and charts measured against simulated runtimes.
 */
package be.ac.garvevex.ir.pipelinemodel.sim;

import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.XYRawData;
import be.ac.garvevex.ir.desimulation.QueueSimulator;
import be.ac.garvevex.ir.pipelinemodel.ExecutionModel;
import be.ac.garvevex.ir.pipelinemodel.InstructionCompletionEvent;
import be.ac.garvevex.ir.pipelinemodel.InstructionGraph;
import be.ac.garvevex.ir.util.FileReader;
import be.ac.garvevex.ir.util.Numeric;
import be.caldelin.OpenCLDevice;
import be.caldelin.http.GPUPerfDB;

import java.util.List;
import java.util.Vector;

public class PipelineModelValidation {

	/**
	 * Static default device; validateExpDatabase takes warp size, compute units, clock frequency
	 * and the lambdas from the device built from gpuModel.
	 */
	static OpenCLDevice currentDevice = new OpenCLDevice(0, 0);

	static String s_openCLFile = "benchmarks_for_validation.ocl";


	public static void main(String[] args) {
		
		// Global flag, set before any simulation runs, so completed instructions are printed while
		// the simulator works.
		InstructionCompletionEvent.PRINT_INSTRUCTIONS = true;
		
		String perfdbfile = FileReader.chooseFile("Choose performance file", "sqlite", "caldeLinDatabase").getAbsolutePath();
		// Set once, globally, before validateExpDatabase builds the device and reads its lambdas.
		GPUPerfDB.setDatabase(perfdbfile);

		String expsdbfile = FileReader.chooseFile("Choose experiments file", "sqlite", "GPUExperimentsDatabase").getAbsolutePath();
		ExperimentsDatabase expsDB = new ExperimentsDatabase(expsdbfile);

		String kernelName = "atax_kernel1";
		String gpuModel = "Tesla C2050";
		int conc_workgroups = 1;
		int workgroup_size = 32;
		// With the values above this reads "conc_workgroups = 1 AND workgroup_size = 32" and is
		// passed to getExecutionParams as the experiment filter.
		String whereClause = "conc_workgroups = " + conc_workgroups + " AND workgroup_size = " + workgroup_size;
		// When true, the one-run model below is used even for experiments with more than one
		// concurrent workgroup.
		boolean SIMULATE_ONE_RUN = true;
		ExecutionModel.SCHEDULER scheduler = ExecutionModel.SCHEDULER.DOUBLE_RR;
		
		validateExpDatabase(expsDB, kernelName, gpuModel, whereClause, SIMULATE_ONE_RUN, scheduler);
	}

	public static void validateExpDatabase(ExperimentsDatabase expsDB, String kernelName, String gpuModel, String whereClause, boolean SIMULATE_ONE_RUN, ExecutionModel.SCHEDULER scheduler) {
		// Retrieve instruction graph and lambdas for kernel
		String graphText = expsDB.getGraph(kernelName);
		// readFromText splits on spaces and returns a list; only its first graph is simulated.
		InstructionGraph iGraph = (InstructionGraph) InstructionGraph.readFromText(graphText, " ").get(0);
		
		// Retrieve GPU device and lambdas for GPU + kernel
		OpenCLDevice device = new OpenCLDevice(gpuModel);
		try {
			// If the lambdas cannot be read, the method prints the error and returns without
			// simulating.
			iGraph.setLambdas(device);
		} catch (Exception e) {
			System.err.println("Error when retrieving lambdas: " + e);
			System.err.println("We stop validation...");
			return;
		}
		
		// Get exe params for kernel and device
		List<ExperimentsDatabase.ExecutionParams> executionParamsList = expsDB.getExecutionParams(kernelName, gpuModel, whereClause);
		
		// An empty result ends validation; the where clause is only printed when it is not null.
		if (executionParamsList.size() == 0) {
			System.err.println(" == No experiments retrieved for kernel '" + kernelName + "' and device '" + gpuModel + "' " + ((whereClause != null) ? " where '" + whereClause + "'" : "") + " == ");
			System.err.println("Nothing to validate, we quit.");
			return;
		} 
		System.out.println(" == " + executionParamsList.size() + " experiment(s) retrieved for kernel '" + kernelName + "' and device '" + gpuModel + "' " + ((whereClause != null) ? " where '" + whereClause + "'" : "") + " == ");
		// TODO: handle the possibility of more than one result set, to do the validation
		ExperimentsDatabase.ExecutionParams exeParams = executionParamsList.get(0);		
		// Compute simulation parameters
		int nbrWorkItems = (int) (exeParams.globalWorkSize[0] * ((exeParams.globalWorkSize.length < 2) ? 1 : (exeParams.globalWorkSize[1] * ((exeParams.globalWorkSize.length < 3) ? 1 : (exeParams.globalWorkSize[2])))));
		// Like nbrWorkItems above, multiplies up to three dimensions and treats absent ones as 1,
		// so a localWorkSize of {16, 16} gives 256.
		int WGsize = (int) (exeParams.localWorkSize[0] * ((exeParams.localWorkSize.length < 2) ? 1 : (exeParams.localWorkSize[1] * ((exeParams.localWorkSize.length < 3) ? 1 : (exeParams.localWorkSize[2])))));
		int issueLimit = 4;
		
		ExecutionModel executionModel = null;
		
		// The one-run model takes only the concurrent workgroups and the warps per workgroup,
		// ceil(WGsize / WARP_SIZE): 48 items with a warp of 32 give 2 warps. The other model also
		// needs the total work items and the compute units.
		if (exeParams.nbrConcWGs == 1 || SIMULATE_ONE_RUN)
			executionModel = new ExecutionModel(exeParams.nbrConcWGs, (int) Math.ceil((double) WGsize / (double)device.WARP_SIZE), issueLimit, iGraph, false, GUIelements.EXPERT_LEVEL.Expert);
		else
			executionModel = new ExecutionModel(nbrWorkItems, WGsize, device.WARP_SIZE, device.NBR_COMPUTE_UNITS, issueLimit, exeParams.nbrConcWGs, iGraph, false, GUIelements.EXPERT_LEVEL.Expert);
		// The scheduler is set after construction, before the simulator runs the model.
		executionModel.scheduler = scheduler;
		
		System.out.print("Exeparams = " + exeParams + ":");
		
		QueueSimulator simulator = new QueueSimulator();
		
		// The returned time is in cycles, as the "c" in the printout shows.
		float sim_time = simulator.simulateUntilNoMoreEvents(executionModel);
		
		float run_time = executionModel.calculateTotalRuntime(sim_time, device.NBR_COMPUTE_UNITS, device.CLOCK_FREQUENCY, device.WARP_SIZE, nbrWorkItems);
		// executiontime / 1000 gives microseconds, as printed. A prediction of 110 us against 100
		// us measured gives 0.1, which is printed as 10%.
		double rel_diff = (run_time - (exeParams.executiontime / 1000.0)) / (exeParams.executiontime / 1000.0);
		System.out.println(" simtime = " + (int) sim_time + "c (freq = " + device.CLOCK_FREQUENCY + " - " + executionModel.totalNbrWorkgroups() +  "WGs) predicted time = " + (int) run_time + "us <> actual time = " + (int)(exeParams.executiontime / 1000L) + "us (" + Math.round(executionModel.cyclesOfOneRun(exeParams.executiontime / 1000L)) + "c/run) => " + Numeric.tr(rel_diff * 100, 1) + "%");
	}
	
	/**************************************************************************************************************************
	 * 
	 * Validation of pipeline model against a result file
	 */ 
	public static void validateResultFile(String FILTER_GPU, String FILTER_KERNEL) {
		// Each line of the chosen file becomes an array of its semicolon-separated fields.
		Vector<String[]> result_line = FileReader.readFromFileAndSplit("Choose", ";");
		
		XYRawData exp_values = new XYRawData("Experiment", "Runtime (us)");
		exp_values.SetName("Experimental results");
		XYRawData sim_values = new XYRawData("Experiment", "Simulated runtime");
		sim_values.SetName("Pipeline model");
		
		int line_nbr = 1;
		int exp_nbr = 1;
		for (String[] tokens : result_line) {
			// line_nbr counts from 1 and grows for every line, skipped ones too, so error messages
			// give the file line.
			if (line_nbr > 3) {	// Ignore first 3 lines
				// Field 13 is read below, so a row needs at least 14 fields.
				if (tokens.length > 13) {
					try {
						String gpu_model = tokens[0];
						String kernel_name = tokens[2];
						if (gpu_model.equalsIgnoreCase(FILTER_GPU) && kernel_name.equalsIgnoreCase(FILTER_KERNEL)) {
							
							// Work items are the product of the two global sizes, e.g. 1024 x 1024
							// gives 1048576.
							int nbr_work_items = Integer.parseInt(tokens[3]) * Integer.parseInt(tokens[4]);	// Gobal WSX x WSY
							int workgroup_size = Integer.parseInt(tokens[5]) * Integer.parseInt(tokens[6]);
							// Divided by 1000 for microseconds further down; this is integer
							// division, so 1999 becomes 1.
							int exp_runtime = Integer.parseInt(tokens[8]);
							int nbr_conc_WGs = Integer.parseInt(tokens[13]);
	
							int issueLimit = 4;
							OpenCLDevice device = new OpenCLDevice(gpu_model);
							int nbr_threads = (int) Math.ceil((double) workgroup_size / (double)device.WARP_SIZE);
							
							InstructionGraph graph = graphOfKernel(kernel_name);
							try {
								// A lambda failure ends the whole validation, so no chart is
								// shown.
								graph.setLambdas(device);
							} catch (Exception e) {
								System.err.println("Error when retrieving lambdas: " + e);
								System.err.println("We stop validation...");
								return;
							}
	 
							// A failing simulation only skips this row. exp_nbr grows only on
							// success, so the chart's x values stay consecutive.
							try {
								QueueSimulator mSimulator = new QueueSimulator();
								ExecutionModel executionModel = new ExecutionModel(nbr_work_items, workgroup_size, device.WARP_SIZE, device.NBR_COMPUTE_UNITS, issueLimit, nbr_conc_WGs, graph, false, GUIelements.EXPERT_LEVEL.Expert);
								// The model also listens to simulation time from this simulator.
								mSimulator.simulationTimeDispatcher().addSimulationTimeListener(executionModel);
								float simulationTime = mSimulator.simulateUntilNoMoreEvents(executionModel);
								float run_time = executionModel.calculateTotalRuntime(simulationTime, device.NBR_COMPUTE_UNITS, device.CLOCK_FREQUENCY, device.WARP_SIZE, nbr_work_items);
								System.out.println("Simulation time for kernel " + kernel_name + " (" + nbr_work_items + " workitems " + workgroup_size + " WG-size " + nbr_conc_WGs + " conc WGs) on " + gpu_model + " = " + run_time + " <> exp time = " + (exp_runtime / 1000) + "us");
								exp_values.add(exp_nbr, exp_runtime / 1000);	// divide by 1000 to get us
								sim_values.add(exp_nbr, run_time);
								exp_nbr++;
								
							} catch (Exception e) {
								System.err.println("Error with line " + line_nbr + " when simulating kernel " + kernel_name + " (" + nbr_work_items + " workitems " + workgroup_size + " WG-size " + nbr_conc_WGs + " conc WGs) on " + gpu_model + " : " + e);
								e.printStackTrace();
							}
							
						}
					} catch (Exception e) {
						System.err.println("Error reading line " + line_nbr + " (skipping): " + e);
					}
				}
			}
			line_nbr++;
		}
		
		// The chart is shown once, after every row has been read.
		ChartOptions chart = new ChartOptions("Validation of pipeline model with " + FILTER_KERNEL + " on " + FILTER_GPU);
		chart.AddData(exp_values);
		chart.AddData(sim_values);
		chart.mShowCorrelation = false;
		chart.mMinMaxSliders = false;
		chart.mYMin = 0;
		chart.show(800);
	}

	/**
	 * Only two kernel names are known. Any other name throws IllegalArgumentException, which
	 * validateResultFile's outer catch reports as an error reading that line and then skips the
	 * line.
	 */
	public static InstructionGraph graphOfKernel(String kernelName) {
		if (kernelName.equalsIgnoreCase("global_transpose"))	// Transpose in global memory
			return GraphsOfKernels.globalTranspose();
		else if (kernelName.equalsIgnoreCase("shared_transpose"))	// Transpose in shared memory
			return GraphsOfKernels.sharedTranspose();
		else
			throw new IllegalArgumentException("Instruction graph is not known for kernel " + kernelName);
	}
	
}
