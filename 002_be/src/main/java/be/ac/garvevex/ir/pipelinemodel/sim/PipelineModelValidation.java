/*
 * Compares the pipeline model's predicted kernel runtimes with measured ones and reports the gap.
 * main asks for the performance and experiments SQLite files, registers the first with GPUPerfDB
 * and passes the second to validateExpDatabase with a fixed kernel, GPU and filter.
 * validateExpDatabase reads the kernel's instruction graph from the database, attaches the device
 * lambdas, builds an ExecutionModel from the first matching experiment, runs a QueueSimulator
 * until no events remain and converts the simulated cycles into a runtime. validateResultFile does
 * the same for each matching row of a semicolon-separated file, taking graphs from graphOfKernel,
 * and plots the measured and simulated series on one chart.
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
	 * Static default device; validateExpDatabase takes warp size, compute-unit count, clock
	 * frequency and the lambdas from the device named by gpuModel.
	 */
	static OpenCLDevice currentDevice = new OpenCLDevice(0, 0);	
	static String s_openCLFile = "benchmarks_for_validation.ocl";


	public static void main(String[] args) {

		// Set before any model is built, so the flag holds for every simulation started from main.
		InstructionCompletionEvent.PRINT_INSTRUCTIONS = true;
		
		String perfdbfile = FileReader.chooseFile("Choose performance file", 
				"sqlite", 
				"caldeLinDatabase").getAbsolutePath();  
		// The performance database is registered globally here, while the experiments database
		// below is an object handed down explicitly.
		GPUPerfDB.setDatabase(perfdbfile);


		String expsdbfile = FileReader.chooseFile("Choose experiments file", 
				"sqlite", 
				"GPUExperimentsDatabase").getAbsolutePath(); 
		ExperimentsDatabase expsDB = new ExperimentsDatabase(expsdbfile);

		String kernelName    = "atax_kernel1";
		String gpuModel      = "Tesla C2050";
		int    conc_workgroups = 1;
		int    workgroup_size = 32;
		// The filter is condition text built from the two values; with the numbers above it reads
		// "conc_workgroups = 1 AND workgroup_size = 32".
		String whereClause = "conc_workgroups = " + conc_workgroups + " AND workgroup_size = " +workgroup_size;

		// With this true, validateExpDatabase builds the single-run model even when an experiment
		// has more than one concurrent workgroup.
		boolean SIMULATE_ONE_RUN = true;
		ExecutionModel.SCHEDULER scheduler = ExecutionModel.SCHEDULER.DOUBLE_RR;
		validateExpDatabase(expsDB, kernelName, gpuModel, whereClause, SIMULATE_ONE_RUN, scheduler);   


	}



	/**
	 * Validates only the first experiment matching the kernel, GPU and filter. It returns early
	 * with a message on stderr when the lambdas cannot be set or no experiment matches.
	 */
	public static void validateExpDatabase(ExperimentsDatabase expsDB, String kernelName,
			String gpuModel, String whereClause,boolean SIMULATE_ONE_RUN, ExecutionModel.SCHEDULER scheduler) {

		String text = expsDB.getGraph(kernelName);
		// The stored graph text is parsed with a single space as separator, and only the first
		// graph it yields is used.
		InstructionGraph iGraph = (InstructionGraph) InstructionGraph.readFromText(text, " ").get(0); 
		OpenCLDevice device = new OpenCLDevice(gpuModel);

		try{
			iGraph.setLambdas(device);
		} catch (Exception e) {
			System.err.println("Error when retrieving lambdas: "+e);
			System.err.println("We stop validation...");
			return;
		}

		List<ExperimentsDatabase.ExecutionParams> executionParamsList = expsDB.getExecutionParams(kernelName, gpuModel, whereClause);
		if(  executionParamsList.size() == 0 ){
			System.err.println(" == No experiments retrieved for kernel '"+kernelName+
					"' and device '"+gpuModel+"' "+( (whereClause!=null)? " where '"+ whereClause+"'":"" )+" == ");
			System.err.println("Nothing to validate, we quit.");
			return;
		}
		System.out.println(" == "+executionParamsList.size()+" experiment(s) retrieved for kernel '"+kernelName+
				"' and device '"+gpuModel+"' "+( (whereClause!=null)? " where '"+ whereClause+"'":"" )+" == ");



		ExperimentsDatabase.ExecutionParams exeParams = executionParamsList.get(0);
		// Multiplies as many dimensions as the array has, up to three; a global size of {1024, 2}
		// gives 2048 work-items and {1024} gives 1024.
		int nbrWorkItems= (int) (exeParams.globalWorkSize[0] * 
				((exeParams.globalWorkSize.length<2)? 1 : (exeParams.globalWorkSize[1]*
						((exeParams.globalWorkSize.length<3)? 1 : (exeParams.globalWorkSize[2]))))
				);

		// Same product for the local size, giving the workgroup size; {16, 16} gives 256.
		int WGsize = (int) (exeParams.localWorkSize[0] * 
				((exeParams.localWorkSize.length<2)? 1 : (exeParams.localWorkSize[1]*
						((exeParams.localWorkSize.length<3)? 1 : (exeParams.localWorkSize[2]))))
				);


		ExecutionModel executionModel = null;

		// The single-run model gets the number of warps per workgroup, rounded up: a workgroup of
		// 48 with a warp size of 32 gives ceil(1.5) = 2. The multi-run model instead gets the raw
		// work-item and workgroup sizes plus the warp size and compute-unit count.
		if( exeParams.nbrConcWGs == 1 || SIMULATE_ONE_RUN ){
			// ONE RUN only.
			executionModel = new ExecutionModel(exeParams.nbrConcWGs, 
					(int) Math.ceil((double)WGsize/(double)device.WARP_SIZE), 
					iGraph, 
					false,
					GUIelements.EXPERT_LEVEL.Expert);
		} 
		else {
			// multiple runs.
			executionModel	= new ExecutionModel(nbrWorkItems, WGsize, device.WARP_SIZE, device.NBR_COMPUTE_UNITS, exeParams.nbrConcWGs, 
					iGraph,
					false,
					GUIelements.EXPERT_LEVEL.Expert);
		} 

		// Set after construction and before the simulator starts, so the chosen scheduler governs
		// the whole run.
		executionModel.scheduler = scheduler;

		// SIMULATE
		System.out.print("Exeparams = "+exeParams+":");

		QueueSimulator simulator = new QueueSimulator();

		// Runs the event queue until it is empty. The returned time is printed in cycles below,
		// and calculateTotalRuntime turns it into a runtime using compute units, clock frequency,
		// warp size and work-item count.
		float sim_time = simulator.simulateUntilNoMoreEvents(executionModel);

		float run_time = executionModel.calculateTotalRuntime(sim_time, 
				device.NBR_COMPUTE_UNITS, 
				device.CLOCK_FREQUENCY, 
				device.WARP_SIZE,
				nbrWorkItems);

		
		// Relative error against the measured time divided by 1000, which is printed as
		// microseconds. A prediction of 110 against an executiontime of 100000 (100) gives 0.1,
		// shown as 10.0%. An executiontime of 0 makes this a double division by zero, so the
		// result is infinite or NaN.
		double rel_diff = (run_time - (double)exeParams.executiontime/1000) /  ((double)exeParams.executiontime/(double)1000);

		System.out.println(" simtime = "+(int)sim_time+"c"+
				" (freq = "+device.CLOCK_FREQUENCY+" - "+executionModel.totalNbrWorkgroups()+"WGs)"+
				" predicted time = "+(int)run_time+"us <>"+
				" actual time = "+(int)(exeParams.executiontime/1000)+"us"+
				" ("+Math.round( executionModel.cyclesOfOneRun(exeParams.executiontime/1000) )+"c/run)"+
				" => "+Numeric.tr(rel_diff*100, 1)+"%");

	}


	/**
	 * Only rows whose GPU and kernel match the filters, ignoring case, are simulated. Unreadable
	 * rows are logged and skipped, a failed simulation is logged with its stack trace, and a
	 * lambda failure ends the method before any chart is shown.
	 */
	public static void validateResultFile(final String FILTER_GPU, final String FILTER_KERNEL) {
		Vector<String[]> result_line = FileReader.readFromFileAndSplit("Choose", ";");


		XYRawData exp_values = new XYRawData("Experiment", "Runtime (us)");
		exp_values.SetName("Experimental results");

		XYRawData sim_values = new XYRawData("Experiment", "Simulated runtime");
		sim_values.SetName("Pipeline model");


		int line_nbr = 1;
		int exp_nbr = 1;
		for(String[] tokens: result_line){

			// The first three lines are treated as headers. At least 14 tokens are required, so
			// that tokens[13] exists.
			if(line_nbr > 3 && tokens.length > 13){

				try {
					
					String gpu_model = tokens[0];
					String kernel_name = tokens[2];

					if(gpu_model.equalsIgnoreCase(FILTER_GPU) && kernel_name.equalsIgnoreCase(FILTER_KERNEL)){
						// Columns 3 and 4 multiply into the work-item count and columns 5 and 6
						// into the workgroup size; 512 and 512 give 262144 work-items.
						int nbr_work_items = Integer.parseInt(tokens[3]) * Integer.parseInt(tokens[4]);
						int workgroup_size = Integer.parseInt(tokens[5]) * Integer.parseInt(tokens[6]);
						int exp_runtime    = Integer.parseInt(tokens[8]);
						int nbr_conc_WGs   = Integer.parseInt(tokens[13]);

						OpenCLDevice device = new OpenCLDevice(gpu_model);

						int nbr_threads = (int) Math.ceil( (double)workgroup_size / (double)device.WARP_SIZE) ;


						// An unknown kernel name throws here and is caught by the outer handler,
						// so that row is skipped.
						InstructionGraph graph = graphOfKernel(kernel_name);
						try{
							graph.setLambdas(device);
						} catch (Exception e) {
							System.err.println("Error when retrieving lambdas: "+e);
							System.err.println("We stop validation...");
							return;
						}

						try{
							QueueSimulator mSimulator = new QueueSimulator();
							ExecutionModel executionModel =
									new ExecutionModel(nbr_work_items, 
											workgroup_size, 
											device.WARP_SIZE, 
											device.NBR_COMPUTE_UNITS, 
											nbr_conc_WGs,
											graph,
											false,
											GUIelements.EXPERT_LEVEL.Expert);

							// Unlike validateExpDatabase, this path registers the model with the
							// simulator's time dispatcher before running.
							mSimulator.simulationTimeDispatcher().addSimulationTimeListener(executionModel);

							float simulationTime = mSimulator.simulateUntilNoMoreEvents(executionModel);

							float run_time = executionModel.calculateTotalRuntime(simulationTime, device.NBR_COMPUTE_UNITS, 
									device.CLOCK_FREQUENCY, device.WARP_SIZE, nbr_work_items);



							System.out.println("Simulation time for kernel "+kernel_name+ " ("
									+nbr_work_items+" workitems " 
									+workgroup_size+" WG-size "
									+nbr_conc_WGs+" conc WGs) on "+
									gpu_model+ " = "+
									run_time+" <> exp time = "+exp_runtime/1000+"us");

							// exp_runtime/1000 is integer division (1500 becomes 1). exp_nbr
							// advances only after a successful simulation, so the x values of both
							// series stay consecutive and paired.
							exp_values.add(exp_nbr, exp_runtime/1000);
							sim_values.add(exp_nbr, run_time);

							exp_nbr++;

						} catch (Exception e){
							System.err.println("Error with line "+line_nbr + " when simulating kernel "+
									kernel_name + " ("
									+nbr_work_items+" workitems " 
									+workgroup_size+" WG-size "
									+nbr_conc_WGs+"" +
									" conc WGs) on "+
									gpu_model+" : "+e);
							e.printStackTrace();
						}
					}




				} catch (Exception e){
					System.err.println("Error reading line "+line_nbr+ " (skipping): "+e);
				}
			}

			line_nbr++;
		}

		ChartOptions chart = new ChartOptions("Validation of pipeline model with "+FILTER_KERNEL+" on "+FILTER_GPU);
		chart.AddData(exp_values);
		chart.AddData(sim_values);
		chart.mShowCorrelation = false;
		chart.mMinMaxSliders = false;
		// Pins the y axis at zero, so the two series are drawn against a common baseline.
		chart.mYMin = 0;
		chart.show(800);
	}

	/**
	 * Matches the name ignoring case and knows only the two transpose kernels; any other name
	 * throws IllegalArgumentException.
	 */
	public static InstructionGraph graphOfKernel(String kernelName)
	{
		if(kernelName.equalsIgnoreCase("global_transpose"))
			return GraphsOfKernels.globalTranspose();
		else if(kernelName.equalsIgnoreCase("shared_transpose"))
			return GraphsOfKernels.sharedTranspose();
		else {
			throw new IllegalArgumentException("Instruction graph is not known for kernel "+kernelName);
		}
	}

}
