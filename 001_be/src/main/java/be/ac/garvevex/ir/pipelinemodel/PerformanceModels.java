/*
 * Builds several analytic and simulated GPU performance estimates for one kernel's instruction
 * dependency graph, then plots them or stores them. The constructor makes one pass over the graph
 * nodes, summing issue and completion latencies per pipeline and per instruction type. It then
 * runs one single-warp simulation and derives the shared parameters (lambda, Lambda, CI, MWP, CWP)
 * that the analytic cases of runtime read. It also builds the work-flow-graph and GPUMech helpers,
 * so it must finish before any runtime call. runtime dispatches on MODEL and returns cycles per
 * warp; the chart methods sweep occupancy through it, and fillJGCDatabase writes model runtimes
 * back to kernel_runs.
 */
package be.ac.garvevex.ir.pipelinemodel;

import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.XYRawData;
import be.ac.garvevex.ir.database.StandardDatabase;
import be.ac.garvevex.ir.graph.GraphPanel;
import be.ac.garvevex.ir.graph.Node;
import be.ac.garvevex.ir.util.CounterMap;
import be.ac.garvevex.ir.util.FloatMap;
import be.ac.garvevex.ir.util.GUI;
import be.ac.garvevex.ir.util.Numeric;
import be.ac.garvevex.ir.util.Pair;
import be.ac.garvevex.ir.util.Strings;
import be.caldelin.http.GPUPerfDB;
import be.caldelin.uB;

import edu.cmu.tetrad.data.DoubleColumn;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import javax.swing.WindowConstants;

public class PerformanceModels {

	/**
	 * Graph read by the constructor; the PIPELINE cases simulate it again on every runtime call.
	 */
	InstructionGraph instructionGraph;
	int issueLimit;
	
	/**
	 * Indexed by Instruction.PIPELINE ordinal: per-pipeline node counts and summed issue and
	 * completion latencies, with branch barriers excluded.
	 */
	int [] pipelineCounts;
	float [] sumIssueLats;
	float [] sumComplLats;

	/**
	 * The same sums keyed by the node's type string, used only by printParams.
	 */
	CounterMap<String> instrCounts;
	FloatMap<String> instrIssueLats;
	FloatMap<String> instrComplLats;

	/**
	 * Largest per-pipeline sum of issue latencies, the issue-bound cycles of one warp.
	 */
	float lambdaApp;
	/**
	 * Cycles of a simulated run with one work-group of one warp.
	 */
	float LambdaApp;
	float totalSumComplLats = 0;
	
	/**
	 * Node counts in the compute pipeline and in the memory pipeline with the largest
	 * issue-latency sum.
	 */
	int alphaComp;
	int alphaMem;
	int alphaSync;
	
	/**
	 * Compute instructions per memory instruction.
	 */
	float CI;
	
	/**
	 * Average issue latency (lower case) and completion latency (upper case) per compute
	 * instruction.
	 */
	float lambdaComp;
	float LambdaComp;
	
	/**
	 * Averages for the chosen memory pipeline. BW is the inverse of the memory issue latency, MWP
	 * is how many memory issues fit in one memory completion, and CWP is how many warps compute
	 * while one waits.
	 */
	float lambdaMem;
	float LambdaMem;
	float BW;
	float MWP;
	float CWP;
	
	/**
	 * True when MWP < CWP; memoryBound instead compares raw issue-latency sums.
	 */
	boolean memoryBoundMWPCWP; // using bandwidth
	boolean memoryBound;
	
	BaghsorkiGraph baghsorkiGraph;
	/**
	 * Used by WFG; WFG_CORR uses 0 instead.
	 */
	float lambdaMemInstr = 1;
	
	GPUMech gpuMech;
	
	public enum MODEL { 
		ROOFLINE, 
		VOLKOV, // Volkov: "Better Performance at Lower Occupancy"
		MWPCWP, // Hong & Kim
		MWPCWP_CORR, // with an additional occupancy bound based on LambdaApp
		WFG,  // work flow graph (BaghsorkiGraph)
		WFG_CORR, // work flow graph without memory instruction issue latency
		PIPELINE, // simulation of the instruction graph execution
		PIPELINE_GTO, // same as PIPELINE, but with greedy-then-oldest scheduling
		GPUMech_RR, GPUMech_GTO
		};
	/**
	 * Scheduler for the PIPELINE case. PIPELINE_GTO overwrites it with NO_RR, and that value stays
	 * for later PIPELINE calls on this object.
	 */
	ExecutionModel.SCHEDULER scheduler = ExecutionModel.SCHEDULER.WG_PRECEDENCE;
	
	public PerformanceModels (InstructionGraph instructionGraph, int issueLimit) {
		this.instructionGraph = instructionGraph;
		this.issueLimit = issueLimit;
		
		int NBR_PIPELINES = Instruction.PIPELINE.values().length;
		
		pipelineCounts = new int[NBR_PIPELINES];
		
		sumIssueLats = new float [NBR_PIPELINES];
		sumComplLats = new float [NBR_PIPELINES];

		alphaSync = 0;
		
		instrCounts = new CounterMap<String>();
		instrIssueLats = new FloatMap<String>();
		instrComplLats = new FloatMap<String>();
		
		for (int i = 0; i<NBR_PIPELINES; i++) {
			pipelineCounts[i] = 0;
			sumIssueLats[i] = 0;
			sumComplLats[i] = 0;
		}

		for (Node n : instructionGraph.nodes()) {
			if (n instanceof InstructionNode) {
				InstructionNode in = (InstructionNode)n;

				// Branch barriers are dropped entirely, so they count in no pipeline. Other
				// barriers count both in alphaSync and in their own pipeline.
				if (in instanceof BarrierNode && (((BarrierNode)in).barrierType == BarrierNode.TYPE.BRANCH))
					continue; // ignore barriers introduced by branches

				if (in instanceof BarrierNode)
					alphaSync++;
				
				int pipeline = in.pipeline.ordinal();
				pipelineCounts[pipeline]++;
				sumIssueLats[pipeline] += in.issueLatency();
				sumComplLats[pipeline] += in.completionLatency();
				
				String instr = in.type;
				instrCounts.addOne(instr);
				instrIssueLats.add(instr, in.issueLatency());
				instrComplLats.add(instr, in.completionLatency());
			}
		}

		ExecutionModel.PRINT_INSTRUCTIONS = false;
		
		// One work-group of one warp with DOUBLE_RR gives the unoverlapped runtime that VOLKOV and
		// MWPCWP_CORR divide by occupancy.
		LambdaApp = SimulationPanel.onerunWithoutGUI(instructionGraph, 1, 1, issueLimit, ExecutionModel.SCHEDULER.DOUBLE_RR);

		ExecutionModel.PRINT_INSTRUCTIONS = false;

		float maxIssueLat = 0;
		float maxMemIssueLat = 0;
		int boundingPipeline = 0;
		int boundingMemoryPipeline = 1;
		totalSumComplLats = 0;
		// Strict > keeps the lowest index on ties. Index 0 is treated as the non-memory pipeline:
		// boundingPipeline > 0 marks the kernel memory bound, and the memory search starts at
		// index 1, staying at 1 if no later sum is positive.
		for (int i=0; i<NBR_PIPELINES; i++) {
		
			totalSumComplLats += sumComplLats[i];
			
			if (sumIssueLats[i] > maxIssueLat) {
				maxIssueLat = sumIssueLats[i];
				boundingPipeline = i;
			}

			if (i>0 && sumIssueLats[i] > maxMemIssueLat) {
				maxMemIssueLat = sumIssueLats[i];
				boundingMemoryPipeline = i;
			}
		}
		
		lambdaApp = maxIssueLat;
		this.memoryBound = boundingPipeline > 0;
		
		int memPipeline = boundingMemoryPipeline;
		
		alphaComp = pipelineCounts[Instruction.PIPELINE.COMP.ordinal()];
		alphaMem = pipelineCounts[ memPipeline ];
		// Both counts are cast before dividing, so zero memory nodes give an infinite CI and NaN
		// memory averages rather than an exception. Example: 20 compute and 5 memory nodes give CI
		// = 4.
		CI = (float)alphaComp / alphaMem;

		lambdaComp = sumIssueLats[ Instruction.PIPELINE.COMP.ordinal() ] / alphaComp;
		LambdaComp = sumComplLats[ Instruction.PIPELINE.COMP.ordinal() ] / alphaComp;

		lambdaMem = sumIssueLats[memPipeline] / alphaMem; 
		BW = 1.0f / lambdaMem;
		LambdaMem = sumComplLats[memPipeline] / alphaMem;
		
		// Example: LambdaMem = 400, lambdaMem = 4, lambdaComp = 1 and CI = 4 give MWP = 100 and
		// CWP = 400/4/1 + 1 = 101, so memoryBoundMWPCWP is true.
		MWP = LambdaMem / lambdaMem;
		CWP = LambdaMem / CI / lambdaComp + 1;
		
		memoryBoundMWPCWP = MWP < CWP; // using bandwidth
		
		baghsorkiGraph = new BaghsorkiGraph(instructionGraph);
		
		// The GPUMech constructor prints its interval summary as a side effect.
		gpuMech = new GPUMech(instructionGraph);
		
	}

	/**
	 * Loads the first graph from a JGC file and shows it, applies the hard-coded latency set named
	 * by deviceName, then plots six models.
	 */
	public static void main(String[] args) {
		InstructionGraph igraph = null;
		
		ArrayList<InstructionGraph> igraphs = InstructionGraph.readJGCFromFile(false);
		igraph = igraphs.get(0);
		
		igraph.arrangeLeft2Right(350, 50);
		GUI.showInFrame (
				new GraphPanel(igraph.arrangeWithinScreenSize(), 
						Toolkit.getDefaultToolkit().getScreenSize().width, 
						Toolkit.getDefaultToolkit().getScreenSize().height ),
						"Instruction Dependency Graph of kernel '"+igraph.name()+"'", true);
		
		GPUPerfDB.source = GPUPerfDB.SOURCE.HARDCODED;
		String deviceName = "Latencies_1_and_4_slower_memory";
		
		// Prints each returned uB with the lambdas it carries.
		Set<uB> used_lambdas = igraph.setLambdas(deviceName);
		
		for (uB ub : used_lambdas)
			System.out.println (ub + ": " + ub.lambdas);
		
		int issueLimit = 4;
		
		PerformanceModels perfModel = new PerformanceModels(igraph, issueLimit);
		
		// select set of models
		MODEL [] models = { MODEL.VOLKOV, MODEL.MWPCWP_CORR, MODEL.WFG_CORR, MODEL.PIPELINE, MODEL.GPUMech_RR, MODEL.GPUMech_GTO };
		
		// With maxOccupancy 40, the doubling loop samples occupancies 1, 2, 4, 8, 16 and 32.
		perfModel.occupancyRoofline("Performance of "+igraph.name()+" with "+deviceName, 40, 
				false, models
		);
		
	}

	/**
	 * Prints the per-pipeline table (only pipelines that have nodes), the per-type table in sorted
	 * key order, and every derived parameter.
	 */
	public void printParams() {
		
		int NBR_PIPELINES = Instruction.PIPELINE.values().length;
		
		System.out.println(" Pipeline                count   Issue Lat  Compl Lat");
		for (int i=0; i<NBR_PIPELINES; i++)
			if (pipelineCounts[i] > 0) 
				System.out.println(Strings.padRight(Instruction.PIPELINE.values()[i].toString(),25)+
						" "+Numeric.trf(pipelineCounts[i],5)+
						" "+Numeric.trf( sumIssueLats[i] ,8 )+" "+
						Numeric.trf( sumComplLats[i] ,8 ));

		System.out.println(" Instruction             count   Issue Lat  Compl Lat");
		for (String instr : instrCounts.sortedKeys())
			System.out.println(Strings.padRight(instr,25)+
					" "+Numeric.trf(instrCounts.get(instr),5)+
					" "+Numeric.trf( instrIssueLats.get(instr) ,8 )+" "+
					Numeric.trf( instrComplLats.get(instr) ,8 ));
		
		System.out.println();
		
		System.out.println("Nbr comp = "+alphaComp+" nbr mem = "+alphaMem+" -> CI = "+CI);
		
		System.out.println("lambdaApp = "+lambdaApp+" LambdaApp = "+LambdaApp+" sumComplLats="+totalSumComplLats+". "+(this.memoryBound ? "Memory bound" : "Compute bound"));
		
		System.out.println("lambdaComp = "+lambdaComp + "; LambdaComp = "+LambdaComp);

		System.out.println("lambdaMem = "+lambdaMem+"; LambdaMem = "+LambdaMem+"; BW = "+BW);
		
		System.out.println("MWP = "+MWP + "; CWP = "+CWP+" => "
				+(memoryBoundMWPCWP ? "Memory bound" : "Compute bound"));		

		System.out.println("lambdaMemInstr = "+lambdaMemInstr + " (voor WFG) ");	
		
		System.out.println("gpuMech = "+gpuMech.printParams());
		
		System.out.println("scheduler = "+scheduler);
	}
	
	
	public ChartOptions occupancyRoofline(String title, int maxOccupancy, boolean showCPW) {
		// Plots every MODEL constant.
		return occupancyRoofline (title, maxOccupancy, showCPW, MODEL.values());
	}

	/**
	 * For each occupancy in warp_counts, evaluates each model and converts cycles per warp to a
	 * stored runtime. It writes those runtimes in one UPDATE to the matching kernel_runs row and
	 * charts them beside the empirical and JGC series.
	 */
	public ChartOptions calcAndWriteModeledTimes(String title, 
			StandardDatabase db, int kernel_id, int device_id,
			DoubleColumn warp_counts, DoubleColumn exp_times, DoubleColumn jgc_times,
			MODEL [] models, int nbrWarpsPerWG, double scaleToTime) {
		ChartOptions opt = new ChartOptions(title);
		
		opt.mMinMaxSliders = false;
		opt.mYMin = 0;
		
		XYRawData [] modelTimes = new XYRawData[models.length];
		
		boolean first_occupancy = true;
		
		Iterator it = warp_counts.iterator();
		while (it.hasNext()) {
			// Occupancy arrives as a Double. nbrWgs uses integer division, so with 4 warps per
			// work-group an occupancy of 10 runs as 2 work-groups.
			int occupancy = (int)((Double)(it.next())).doubleValue();
			int nbrWgs = occupancy / nbrWarpsPerWG;
			
			if (occupancy%nbrWarpsPerWG != 0)
				System.err.println("Occupancy not divisible by warps per WG!!!!!!!!!!!!!!!!!");
			
			StringBuffer set_str = new StringBuffer();
			boolean first = true;
			
			int i=0;
			for (MODEL model : models) {
				float cpw = runtime(model, nbrWgs, nbrWarpsPerWG);
				
				
				// The cast truncates: cpw 123.9 with scaleToTime 1.0 stores 123.
				int _runtime = (int)(cpw * scaleToTime);
				
				if (first)
					first = false;
				else
					set_str.append(", ");
				
				// Column names are the lower-cased enum names, so kernel_runs needs one column per
				// model; the clause reads like "wfg = 120, wfg_corr = 95".
				set_str.append(model.toString().toLowerCase());
				set_str.append(" = ");
				set_str.append( _runtime ) ;
				
				// Series are created on the first row only and reused by position i, so the model
				// order must stay the same for every row.
				if (first_occupancy) {
					modelTimes[i] = new XYRawData(model.toString(), "occupancy", "runtime");
					opt.AddData(modelTimes[i]);
				}
				
				modelTimes[i].add(occupancy, _runtime);
				
				i++;
			}
			
			String query = "UPDATE kernel_runs SET "+set_str
				+" WHERE kernel_id = '"+kernel_id
				+"' AND device_id = '"+device_id
				+"' AND warp_count = "+occupancy;

			System.out.println("QUERY: "+query);
			db.queryUpdate(query);
			
			first_occupancy = false;
		}
		
		// The reference series use the unscaled times as read from the database.
		XYRawData jgc = new XYRawData("JGC Model", warp_counts, jgc_times);			
		XYRawData emp = new XYRawData("Empirical", warp_counts, exp_times);
		
		opt.AddData(emp);
		opt.AddData(jgc);		
		
		opt.show();
		
		return opt;
	}
	
	
	/**
	 * Varies occupancy as the warp count of a single work-group, doubling from 1.
	 */
	public ChartOptions occupancyRoofline(String title, int maxOccupancy, boolean showCPW, MODEL [] models) {
		ChartOptions opt = new ChartOptions(title);
		
		opt.mMinMaxSliders = false;
		opt.mYMin = 0;
		
		for (MODEL model : models) {
			
			System.out.println(" *** Model "+model+" ***");
			
			XYRawData data = new XYRawData(model.toString(), "occupancy", (showCPW) ? "CPW" : "WPC");
			
			for (int occupancy = 1; occupancy <= maxOccupancy; occupancy*=2) {				

				float cpw = runtime(model, 1, occupancy);
				// cpw2 is the plotted value: cycles per warp when showCPW is set, otherwise its
				// reciprocal, warps per cycle.
				float cpw2 = (showCPW && cpw > 0) ? cpw : 1/cpw;
				System.out.println(
						((showCPW && cpw > 0) ? ("CPW = "+cpw) : ("WPC = "+(1/cpw)))
						+" for occupancy = "+occupancy);
				
				// Non-positive results, such as the 0 from an unmatched model, are left out. A
				// model with no points gets no series.
				if (cpw > 0)
					data.add(occupancy, cpw2);
				
			}

			if (data.GetNbrData() > 0)
				opt.AddData(data);
		}
		
		// The chart window is disposed when closed.
		opt.show().setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		return opt;
		
	}
	
	/**
	 * Same sweep, but adds whole work-groups from 1 to maxNbrWGs. The x values are therefore
	 * multiples of nbrWarpsPerWG, for example 4, 8, 12 for 4 warps per work-group.
	 */
	public ChartOptions occupancyRoofline(String title, int nbrWarpsPerWG, int maxNbrWGs, boolean showCPW, 
			MODEL [] models) {
		ChartOptions opt = new ChartOptions(title);
		
		opt.mMinMaxSliders = false;
		opt.mYMin = 0;
		
		for (MODEL model : models) {
			
			System.out.println(" *** Model "+model+" ***");
			
			XYRawData data = new XYRawData(model.toString(), "occupancy", (showCPW) ? "CPW" : "WPC");
			
			for (int wg = 1; wg <= maxNbrWGs; wg++) {				

				int occupancy = nbrWarpsPerWG*wg;
				
				float cpw = runtime(model, wg, nbrWarpsPerWG);
				float cpw2 = (showCPW && cpw > 0) ? cpw : 1/cpw;
				System.out.println(
						((showCPW && cpw > 0) ? ("CPW = "+cpw) : ("WPC = "+(1/cpw)))
						+" for occupancy = "+occupancy);
				
				if (cpw > 0)
					data.add(occupancy, cpw2);
				
			}

			if (data.GetNbrData() > 0)
				opt.AddData(data);
		}
		
		opt.show();
		
		return opt;
		
	}

	/**
	 * Steps occupancy by one and records cycles per run, with no filtering of non-positive values.
	 */
	public XYRawData occupancyCPR(int maxOccupancy, MODEL model) {
		XYRawData data = new XYRawData(model.toString(), "occupancy", "CPR");
		
		for (int occupancy = 1; occupancy <= maxOccupancy; occupancy++) {				

			data.add(occupancy, cpr(model, 1, occupancy));
			
		}

		return data;
	}
	
	/**
	 * Total cycles for all resident warps. Example: 25 cycles per warp with 2 work-groups of 4
	 * warps gives 200.
	 */
	public float cpr(MODEL model, int nbrConcWGs, int nbrWarpsPerWG) {
		return runtime(model, nbrConcWGs, nbrWarpsPerWG)*nbrConcWGs*nbrWarpsPerWG;
	}

	public float runtime(MODEL model, int nbrConcWGs, int nbrWarpsPerWG) {
		return runtime(model, nbrConcWGs, nbrWarpsPerWG, false);
	}

	
	/**
	 * Returns cycles per warp. The analytic cases depend only on occupancy = nbrConcWGs *
	 * nbrWarpsPerWG; only the PIPELINE cases use the split.
	 */
	public float runtime(MODEL model, int nbrConcWGs, int nbrWarpsPerWG, boolean debug) {
		int occupancy = nbrConcWGs*nbrWarpsPerWG;
		
		switch (model) {
		
		// Ignores occupancy. lambdaComp*alphaComp equals the compute pipeline's summed issue
		// latency, and lambdaMem*alphaMem equals the memory pipeline's.
		case ROOFLINE:
			return Math.max (
					lambdaComp*alphaComp, // # compute instructions * lambda
					lambdaMem*alphaMem // bandwidth limit
					);
		
		case VOLKOV: 
			// Takes the larger of the issue bound and the latency spread over the warps. With
			// lambdaApp 40 and LambdaApp 800, occupancy 8 gives max(40, 100) = 100 and occupancy
			// 32 gives 40.
			return Math.max( lambdaApp, LambdaApp/occupancy);
		
		case MWPCWP:
			// Below both MWP and CWP, warps overlap freely. With LambdaMem 400, alphaMem 5,
			// lambdaComp 1, alphaComp 20 and CI 4, occupancy 8 gives (2000 + 20 + 28) / 8 = 256.
			if (occupancy <= Math.min(MWP,CWP)) {
				return (LambdaMem*alphaMem + lambdaComp*alphaComp + CI*lambdaComp *(occupancy-1)) / occupancy;
				// -1 as issue can overlap with completion time in serial execution
			}
			else if (MWP < CWP) {
				// Past that limit, a memory-bound kernel pays the full memory issue time; a
				// compute-bound one pays the compute issue time plus one memory latency.
				return lambdaMem*alphaMem + MWP*CI*lambdaComp / occupancy;
			}
			else { 
				return lambdaComp*alphaComp + LambdaMem; 
			}
		
		case MWPCWP_CORR: 
			float nonOccBound = (MWP < CWP) ?
				lambdaMem*alphaMem + MWP * CI * lambdaComp / occupancy
				: lambdaComp*alphaComp + LambdaMem;
				
			// The result is never below LambdaApp spread over the warps plus the other warps'
			// compute issue, so low occupancy cannot beat the simulated single-warp run.
			float occBound = (LambdaApp + (CI*lambdaComp *(occupancy-1))) / occupancy;
			
			return Math.max(nonOccBound, occBound);
			
		case WFG:
			return baghsorkiGraph.calulateCPW(occupancy, lambdaMemInstr, false);
			
		case WFG_CORR:
			return baghsorkiGraph.calulateCPW(occupancy, 0, true, debug);
			
		// Falls through into PIPELINE after switching the field to NO_RR.
		case PIPELINE_GTO:
			scheduler = ExecutionModel.SCHEDULER.NO_RR;
		case PIPELINE:		
			// A full simulation on each call; its total cycles are divided by occupancy to give
			// cycles per warp.
			float one_run = SimulationPanel.onerunWithoutGUI(instructionGraph, 
					nbrConcWGs, nbrWarpsPerWG, issueLimit, scheduler);
			
			return one_run / occupancy;
		
		case GPUMech_RR:
			return gpuMech.calulateCPW(occupancy, ExecutionModel.SCHEDULER.DOUBLE_RR);
			
		case GPUMech_GTO:
			return gpuMech.calulateCPW(occupancy, ExecutionModel.SCHEDULER.NO_RR);
			
		// Reaching here returns 0, which the chart methods skip.
		default: System.err.println("Error in PerformanceModels.runtime: unknown model: "+model);
		}
				
		return 0;
	}
	
	
	// Reads the experimental and JGC-modeled times from the database,
	// then calculates the WFG model runtimes and writes them back
	public static void fillJGCDatabase (StandardDatabase db, int kernel_id, int device_id) {

		XYRawData cpw_exp = null;
		XYRawData cpw_jgc = null;
		
		int issueLimit = 4; // arbitrary

		
		String kernelName = db.queryFirst("SELECT name FROM kernels WHERE id = '"+kernel_id+"'");
		String device     = db.queryFirst("SELECT product FROM devices WHERE id = '"+device_id+"'");
		
		System.out.println("*** KERNEL "+kernelName+" ("+kernel_id+")"+
				" and DEVICE "+device+" ("+device_id+") issueLimit = "+issueLimit+" ***");
		
		// Read Java Grammar Code from the database
		
		InstructionGraph igraph = (InstructionGraph) InstructionGraph.readJGC(db, 
				device, 
				kernelName, kernel_id, device_id , true).get(0);
		
		igraph.setName(kernelName);

		// Each queryFirst call keeps only the first matching row.
		int clock_MHz  = db.queryFirstInteger("SELECT p_clock FROM devices WHERE id = '"+device_id+"'");
		
		int global_0 = db.queryFirstInteger("SELECT global_0 FROM kernel_runs WHERE kernel_id = '"+kernel_id+"' AND device_id = '"+device_id+"'");
		int global_1 = db.queryFirstInteger("SELECT global_1 FROM kernel_runs WHERE kernel_id = '"+kernel_id+"' AND device_id = '"+device_id+"'");
		
		int local_0 = db.queryFirstInteger("SELECT local_0 FROM kernel_runs WHERE kernel_id = '"+kernel_id+"' AND device_id = '"+device_id+"'");
		int local_1 = db.queryFirstInteger("SELECT local_1 FROM kernel_runs WHERE kernel_id = '"+kernel_id+"' AND device_id = '"+device_id+"'");
		
		int local_size =  local_0 * local_1; 
		
		// Work-groups smaller than 32 threads become one warp of that size. For example, local 4x4
		// gives warp_size 16 and nbrWarpsPerWG 1.
		int warp_size = 32;
		if (local_0 * local_1 < 32) {
			warp_size = local_0 * local_1; 
			System.out.println("Using warp smaller than 32: "+warp_size);
		}
		int nbrCU = db.queryFirstInteger("SELECT cu_count FROM devices WHERE id = '"+device_id+"'");
		
		// Example: global 4096x1, warp 32 and 16 CUs give ceil(4096/32/16) = 8 warps per CU. At
		// 1000 MHz this makes scale_factor 1000/1000/8 = 0.125: stored times are multiplied by it
		// for the series, and model cycles are multiplied by 1/0.125 = 8 before being written.
		double nbrWarpsPerCU = Math.ceil((double)(global_0*global_1)/warp_size/nbrCU);
		
		double scale_factor = clock_MHz / 1000.0 / nbrWarpsPerCU;

		int nbrWarpsPerWG = local_size / warp_size;
		if (local_size%warp_size != 0)
			System.err.println("Local size not divisible by warp size!!!!!!!!!!!!!!!!!!");
		
		//------ Read experimental times
		
		String query = "SELECT warp_count, best_time FROM kernel_runs WHERE kernel_id = '"+kernel_id+"'"
			+" AND device_id = '"+device_id+"'" ;
		
		Pair<ArrayList<Integer>, ArrayList<Integer>>
			p = db.queryTwoIntegers(query);

		DoubleColumn warp_counts = new DoubleColumn("occupancy",p.first());
		
		DoubleColumn exp_times = new DoubleColumn("experimental",p.second());
		DoubleColumn exp_times_scaled = new DoubleColumn("experimental");

		for (int i=0; i<exp_times.size(); i++) 
			exp_times_scaled.add(exp_times.at(i)*scale_factor);
		exp_times_scaled.calculateMinMax();

		cpw_exp = new XYRawData("Experimental performance", warp_counts, exp_times_scaled);			
		System.out.println("Experimental performance: "+exp_times_scaled.printData());

		//------ Read JGC modeled times
		
		query = "SELECT warp_count, modeled_time FROM kernel_runs WHERE kernel_id = '"+kernel_id+"'"
			+" AND device_id = '"+device_id+"'" ;

		Pair<ArrayList<Integer>, ArrayList<Integer>>
			p1 = db.queryTwoIntegers(query);

		// warp_counts is replaced by this query's column, and it is these occupancies that
		// calcAndWriteModeledTimes iterates.
		warp_counts = new DoubleColumn("occupancy",p1.first());
		
		DoubleColumn jgc_times = new DoubleColumn("JGC model",p1.second());
		DoubleColumn jgc_times_scaled = new DoubleColumn("JGC model");

		for (int i=0; i<jgc_times.size(); i++) 
			jgc_times_scaled.add(jgc_times.at(i)*scale_factor);
		jgc_times_scaled.calculateMinMax();

		cpw_jgc = new XYRawData("JGC Model performance", warp_counts, jgc_times_scaled);			
		System.out.println("JGC Model performance: "+jgc_times_scaled.printData());
		
		//------ Calculate performance models, based on input igraph
		
		PerformanceModels perfModel = new PerformanceModels(igraph, issueLimit);

		//------ Calc and write for all experimental data

		MODEL [] models = {
				MODEL.WFG, 
				MODEL.WFG_CORR 
		};
		
		// Writes only the WFG and WFG_CORR results, into the columns wfg and wfg_corr.
		perfModel.calcAndWriteModeledTimes("Runtimes of "+igraph.name()+" on "+device,
				db, 
				kernel_id, device_id, warp_counts, exp_times, jgc_times, models,
				nbrWarpsPerWG,
				1.0/scale_factor
				);
	}

	/**
	 * Approximates the GPUMech interval model.
	 */
	class GPUMech {
		
		/**
		 * One interval of a single warp: instructions issued back to back, then cycles stalled on
		 * a memory result.
		 */
		class IntervalProfile {
			
			IntervalProfile(int interval_insts, float stall_cycles, float issue_cycles) {
				this.interval_insts = interval_insts;
				this.stall_cycles = stall_cycles;
				this.issue_cycles = issue_cycles;
			}

			/** Number of instructions in interval */
			int interval_insts; 
			
			/** Stall cycles, trailing after the interval */
			float stall_cycles; 

			/** Issue cycles, starting an interval: == interval_insts (for single-issue GPUs) */
			float issue_cycles; 
			
		}

		
		/**
		 * Filled once by the constructor. The last entry is always the tail after the final
		 * interval break.
		 */
		List<IntervalProfile> intervals = new ArrayList<IntervalProfile>();
		
		float issue_rate = 1; // only for 1-issue GPUs
		/**
		 * Total instructions divided by total issue-plus-stall cycles of one warp. It is at most 1
		 * when any interval has instructions.
		 */
		float issue_prob; // probability that issue rate is achieved (not stalled by lack of warps)
		
		float total_cycles;
		
		/**
		 * Integer quotient of the total instruction count by the interval count.
		 */
		float avg_interval_insts;
		
		int total_interval_insts;
		
		/**
		 * Splits the instruction stream into intervals; an interval ends at the
		 * first node that depends on the last memory instruction.
		 */
		GPUMech (InstructionGraph iGraph) {
			
			int interval_insts = 0;
			float issue_cycle = 0;
			float mem_done_cycle = 0;
			
			// Used only to warn when nodes arrive out of increasing id order, which the comparison
			// with dependent_node_id depends on.
			int lastNodeID = Integer.MIN_VALUE;

			// MAX_VALUE means no memory result is pending, so no interval is closed.
			int dependent_node_id = Integer.MAX_VALUE;
			
			for (ListIterator<Node>it=iGraph.nodeIterator(); it.hasNext(); ) {
				InstructionNode iNode = (InstructionNode) it.next();
				
				if (iNode.id() < lastNodeID) {
					System.err.println("IDs of instruction nodes are not in order (node "+iNode+")");
				}
				
				// Trace for nodes 0 to 4, where node 1 is a memory node with latency 10 and child
				// 3. Node 1 sets mem_done_cycle = 1 + 10 = 11 and dependent_node_id = 3. At node
				// 3, issue_cycle is 3, so the interval (3 instructions, stall 8, 3 issue cycles)
				// is stored and the counters reset. Nodes 3 and 4 then form the tail (2, stall 0,
				// 2).
				if (iNode.id() == dependent_node_id) {
					intervals.add(new IntervalProfile(interval_insts, 
							Math.max(mem_done_cycle - issue_cycle, 0),
							issue_cycle));
					interval_insts = 0;
					
					issue_cycle = 0;
					mem_done_cycle = 0;
				}

				// A later memory node replaces both the pending completion cycle and the dependent
				// id, so only the most recent memory instruction can end an interval.
				if (iNode.isMemory()) {
					mem_done_cycle = issue_cycle + iNode.completionLatency();

					// the dependent node with the lowest id ends the interval
					List<Node> dependentNodes = iNode.children();
					dependent_node_id = Integer.MAX_VALUE;
					for (Node n : dependentNodes) {
						if (n.id() < dependent_node_id) dependent_node_id = n.id();
					}
					
				}
								
				interval_insts++;
				issue_cycle += 1;
				lastNodeID = iNode.id();

			}
			
			// The tail is always added as a last interval, with 0 instructions for an empty graph. It
			// stalls only for a memory instruction whose result is still pending.
			intervals.add(new IntervalProfile(interval_insts, 
					Math.max(mem_done_cycle-issue_cycle, 0),
					issue_cycle));

			// for single warp, issue rate == 1; thus, #cycles = #instructions
			
			total_interval_insts = 0;
			total_cycles = 0;
			float total_sum_interval_stal = 0;
			float issueRate = 1;
			
			// In the trace above, total_interval_insts = 5, total_cycles = 3 + 8 + 2 = 13 and
			// issue_prob = 5/13.
			for (IntervalProfile interval : intervals) {
				total_interval_insts += interval.interval_insts;
				total_cycles += interval.issue_cycles + interval.stall_cycles; // only for single-issue
				
				total_sum_interval_stal += interval.interval_insts/issueRate 
				// may be wrong for multi-issue GPUs
				+ interval.stall_cycles;
			}
			
			// An empty graph gives 0/0 here, a NaN issue_prob.
			issue_prob = total_interval_insts / total_sum_interval_stal;
			
			avg_interval_insts = total_interval_insts/intervals.size();
			
			System.out.println("GPUMech = "+printParams());
		}
		
		/**
		 * Lists each interval as instruction count and stall cycles, then the totals.
		 */
		public String printParams() {
			StringBuffer str = new StringBuffer();
			
			str.append(intervals.size()+" intervals: \n");
			for (IntervalProfile interval : intervals)
				str.append("[#="+interval.interval_insts+", L="+interval.stall_cycles+"], ");
			
			str.append("\nTotal #cycles = "+total_cycles+", Issue probability = "
					+Numeric.tr(issue_prob,3)+", avg #interval inst = "+avg_interval_insts);
			
			return str.toString();
		}
		
		/**
		 * Cycles per warp are CPI times instructions per warp; for example, CPI 0.82 times 5 is
		 * about 4.1.
		 */
		public float calulateCPW (int occupancy, ExecutionModel.SCHEDULER scheduler) {
			float cpi = calulateCPI(occupancy, scheduler, true);
			return cpi*total_interval_insts;
		}
		
		public float calulateCPI (int occupancy, ExecutionModel.SCHEDULER scheduler, boolean debug) {
			float ipc_mt = 0; // multi-threaded IPC
			
			float total_non_overlapped_instr = 0;
			
			// Round-robin: each other warp may slip in once per waiting slot, weighted by
			// issue_prob. In the trace, occupancy 4 adds 5/13 * 3 * ((3-1) + (2-1)) ≈ 3.46
			// instructions.
			if (scheduler == ExecutionModel.SCHEDULER.DOUBLE_RR) {
				for (IntervalProfile interval : intervals) {
					int waiting_slots = interval.interval_insts-1;
					float non_overlapped_instr = issue_prob*(occupancy-1)*waiting_slots; 
					
					total_non_overlapped_instr += non_overlapped_instr;
				}
			} else if (scheduler == ExecutionModel.SCHEDULER.NO_RR) {
				// This is assuming that no instructions are issued during the stall cycles
				// only possible when there are not enough warps in scheduler queue
				// Thus, if issue SLOTS during stall time is larger than the time cycles
				// then the stall time cycles are converted to instructions
				// if not, they are all converted
				
				for (IntervalProfile interval : intervals) {
					// Counts issues by other warps during an interval's stall, with the
					// probability capped at 1. Only what exceeds the stall cycles delays this
					// warp, hence the max with 0.
					float issue_prob_in_stall = Math.min(issue_prob*interval.stall_cycles, 1);
					float issue_warps_in_stall = issue_prob_in_stall * (occupancy-1);
					float issue_insts_in_stall = avg_interval_insts * issue_warps_in_stall;
					
					float non_overlapped_instr = Math.max(issue_insts_in_stall - interval.stall_cycles*issue_rate, 0);
					
					total_non_overlapped_instr += non_overlapped_instr;
				}
			} else	System.err.println("Error in GPUMech.calulateCPI: "
					+"scheduler "+scheduler+" is unknown.");
			
			// In the DOUBLE_RR trace, IPC = 4 * 5 / (13 + 3.46) ≈ 1.22, so CPI ≈ 0.82.
			ipc_mt = occupancy*total_interval_insts/(total_cycles + total_non_overlapped_instr);
			
			if (debug)
				System.out.println("Occ="+occupancy+": non_overl instr = "+total_non_overlapped_instr
						+" => ipc = "+occupancy*total_interval_insts
						+"/"+(total_cycles + total_non_overlapped_instr)
						+"="+ipc_mt);
			
			// Reciprocal of IPC, so an IPC of 0 gives infinity.
			return 1/ipc_mt;
		}
		
		
		
	}

}
