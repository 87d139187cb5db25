/*
 * Runs OpenCL micro-benchmark kernels through the inherited KernelLauncher and gathers
 * performance, CPI, bandwidth and memory CPI per run. One constructor repeats a single KernelConf
 * a mode-dependent number of times and keeps the results in columns. The other replays a
 * KernelConfIterator over a free parameter on each repetition, rebuilding or resizing the kernel
 * when the configuration changes, and builds curves of each metric against that parameter. Both
 * drop warmup runs and read perf, CPI_CU_warp, bandwidth and CPmemI_CU_warp, which
 * calculatePerformance leaves in inherited state. Static helpers put data in ChartOptions,
 * optionally adding to one shared chart or fitting an inverse function.
 */
package be.caldelin;

import javax.swing.JFrame;

import be.ac.garvevex.ir.data.Chart;
import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.ExpData;
import be.ac.garvevex.ir.data.XYData;
import be.ac.garvevex.ir.data.XYRawData;
import be.ac.garvevex.ir.data.functions.Curve;
import be.ac.garvevex.ir.data.functions.InverseFunction;
import be.ac.garvevex.ir.data.functions.LearnableFunction;
import be.ac.garvevex.ir.data.functions.Linear;
import be.ac.garvevex.ir.data.functions.UniVarLearnableFunction;
import be.ac.garvevex.ir.util.Chrono;
import be.ac.garvevex.ir.util.Numeric;
import be.ac.garvevex.ir.util.OneObjectList;
import be.ac.garvevex.ir.util.Pair;

import com.eclipsesource.json.JsonObject;

import edu.cmu.tetrad.data.ContinuousDataSet;
import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.DoubleColumn;
import edu.cmu.tetrad.data.StatUtils;

import org.jocl.CLException;

// Class using a KernelConfIterator in order to run an
// experiment with the different (free) parameter values.
public class uBRunner extends KernelLauncher{

	/**
	 * Chooses how many runs are made: see the two static NBR_EXPS methods below.
	 */
	public enum MODE { TEST, FAST, ACCURATE };
	/**
	 * Gates opening a window for the charts built by showDataInChart and showRawDataInChart.
	 */
	static boolean SHOW_CHART = false;
	static boolean DO_CURVE_FITTING = false;
	static boolean DEBUG_OUTPUT = false;
	public static boolean PRINT_DETAILS = true;
	public static boolean PRINT_RESULTS = true;
	public static boolean DISPLAY_COMP_PERF = true;
	static int NBR_EXPS_INSIDE_LAUNCH=1;

	/**
	 * Read by the instance NBR_EXPS methods, so constructors assign it before asking for run
	 * counts.
	 */
	MODE mode ;
	public void setPhaseListener(PhaseListener phaseListener) {
		this.phaseListener = phaseListener;
	}

	public void setMode(MODE mode) {
		this.mode = mode;
	}
	
	public int NBR_EXPS_WARMUP(){
		return NBR_EXPS_WARMUP(mode);
	}
	
	public int NBR_EXPS(){
		return NBR_EXPS(mode);
	}

	/**
	 * ACCURATE gets 3 discarded warmup runs; FAST and TEST get none.
	 */
	public static int NBR_EXPS_WARMUP(MODE mode){
		return mode==MODE.ACCURATE?3:0;
	}
	
	/**
	 * ACCURATE gives 12 measured runs, FAST 3, anything else 1, so ACCURATE launches 3+12=15 times
	 * in all.
	 */
	public static int NBR_EXPS(MODE mode){
		return mode==MODE.ACCURATE?12:(mode==MODE.FAST?3:1);
	}
	
	
	public static void main(String [] args){
	}

	/**
	 * Uses TEST mode and no listener: one launch, no warmup.
	 */
	public uBRunner(OpenCLDevice device, KernelConf conf){
		this(device,conf,MODE.TEST,null);
	}

	
	// Runs a single configuration several times and collects its performance results.
	public uBRunner(OpenCLDevice device, KernelConf conf, MODE mode, PhaseListener phaseListener) {
		super(device,conf.openCLFile,phaseListener);
		// Set after the super call and before NBR_EXPS is read, so the counts follow the given
		// mode rather than the field's null default.
		this.mode = mode;
		int nbr_warmup=NBR_EXPS_WARMUP(); // Avoid system delays.
		int nbr_iter=NBR_EXPS();

		// Internal local memory greatly influences the local_mem_size available to the kernel, but unknown at run-time.
		int local_mem_size = Math.max(conf.minimalLocalMem, (int)(device.MAXLOCALMEM-100)/conf.nbrConcWorkgroups-conf.internalLocalMem);

		// The local memory size is the device maximum less 100, split over the concurrent
		// workgroups, less internal use, floored at minimalLocalMem; e.g. 49152 bytes and 4
		// workgroups with no internal use give (49152-100)/4 = 12263.
		setKernel(local_mem_size,conf.arraySize,conf.kernelName,conf.dataType);
		conf.initArray(this);
		// Only post-warmup runs are added, so each column holds NBR_EXPS entries when no launch
		// fails.
		perf_values = new DoubleColumn("Performance");
		cpi_values = new DoubleColumn("CPI");
		bandwidth_values = new DoubleColumn("bandwidth");
		cpiMem_values = new DoubleColumn("CPImem");

		// exp counts every launch; the first nbr_warmup runs are still computed but their values
		// are not stored.
		for (int exp=0; exp<nbr_iter+nbr_warmup; exp++){
			Chrono chrono = new Chrono();
			try {
				launchKernel(conf.nbrWorkItems,conf.workgroupSize,conf.kernelparameter());
			} catch(CLException e){
				chrono.stop();
				// Any launch failure finalizes and returns early, leaving the columns with only
				// the earlier runs; -36 is reported as a time-out.
				if ( e.getStatus()==-36 ) // CL_INVALID_COMMAND_QUEUE
					System.err.println("Benchmark ran out of time: " + chrono);
				else {
					System.err.println("Error when running kernel " + conf + ": " + e + " (status = " + e.getStatus() + ") runtime=" + chrono);
					e.printStackTrace(); 
				}
				finalize();
				return;
			}

			try {
				endOfExperiment(exp);
				// The correction factor must be set before calculatePerformance so it applies to
				// this run's figures.
				RUNTIME_CORRECTION_FACTOR = conf.runtimeCorrectionFactor();
				calculatePerformance(conf.nbrCompInstr(),conf.nbrMemInstr(),uBMem.elementSize(conf.dataType));
			} catch(RuntimeException e){
				// finalize runs before the exception is rethrown so the launcher is released on
				// failure too.
				finalize();
				throw e;
			}
			// With ACCURATE, runs 0 to 2 are skipped and runs 3 to 14 are kept, giving 12 values.
			if (exp>=nbr_warmup){
				perf_values.add(perf);
				cpi_values.add(CPI_CU_warp);
				bandwidth_values.add(bandwidth);
				cpiMem_values.add(CPmemI_CU_warp);
			}
		}
		if (PRINT_RESULTS) { 
			// Prints the mean together with the minimum of the chosen metric.
			if (DISPLAY_COMP_PERF)
				System.out.println("Kernel " + conf.kernelName + " on "+ device.deviceName + ": perf = " + Numeric.tr(performance(),1) + "Gop/s (min=" + Numeric.tr(perf_values.min(),1) + "Gop/s)");
			else
				System.out.println("Kernel " + conf.kernelName + " on "+ device.deviceName + ": BW = " + Numeric.tr(bandwidth(),1) + "GB/s (min=" + Numeric.tr(bandwidth_values.min(),1) + "GB/s)");
		}
		finalize();
	}
	
	// Return the average performance (GFLOPS) over the different
	// experiments.
	public double performance() {
		// Mean of the stored runs; if the first measured launch failed the column is empty.
		return StatUtils.mean(perf_values);
	}

	// Return the average cpi over the different
	// experiments.
	public double cpi() {
		return StatUtils.mean(cpi_values);
	}

	// Return the average bandwidth (GB/s) over the different
	// experiments.
	public double bandwidth() {
		return StatUtils.mean(bandwidth_values);
	}

	// Return the average cpi_mem over the different
	// experiments.
	public double cpiMem() {
		return StatUtils.mean(cpiMem_values);
	}

	public JsonObject performance2json(){
		return performance2json(kernelName);
	}

	/**
	 * The keys depend on DISPLAY_COMP_PERF: either performance and cpi, or bandwidth and cpiMem.
	 */
	public JsonObject performance2json(String experimentName){
		JsonObject obj = new JsonObject();
		obj.add("experiment", experimentName);
		if (DISPLAY_COMP_PERF) {
			obj.add(ResultType.Performance.toString(), performance());
			obj.add("cpi", cpi());
		} else {
			obj.add(ResultType.Bandwidth.toString(), bandwidth());
			obj.add("cpiMem",cpiMem());			
		}
		return obj;
	}

	DoubleColumn perf_values;
	DoubleColumn cpi_values;
	DoubleColumn bandwidth_values;
	DoubleColumn cpiMem_values;

	/**
	 * Called after every launch with its index, warmups included; empty here, but subclasses may
	 * override it.
	 */
	public void endOfExperiment(int i){}

	// Class iterating over the configurations
	// and collecting the performance results
	public uBRunner(KernelConfIterator confIterator, KernelConf conf, OpenCLDevice device, MODE mode) {
		this(confIterator,conf,device,mode,null);
	}
	
	public uBRunner(KernelConfIterator confIterator, KernelConf conf, OpenCLDevice device, MODE mode, PhaseListener phaseListener) {
		super(device,conf.openCLFile, phaseListener);
		this.mode = mode;
		int nbr_warmup=NBR_EXPS_WARMUP(); // Avoid system delays.
		int nbr_iter=NBR_EXPS();

		// Internal local memory greatly influences the local_mem_size available to the kernel, but unknown at run-time.
		int local_mem_size = Math.max(conf.minimalLocalMem, (int)(device.MAXLOCALMEM-100)/conf.nbrConcWorkgroups-conf.internalLocalMem);

		setKernel(local_mem_size,conf.arraySize,conf.kernelName,conf.dataType);
		
		// Remember the configuration the kernel was last set up for, so the loop rebuilds only
		// when it changes.
		int prev_conc_WGs=conf.nbrConcWorkgroups;
		String prev_kernelname=conf.kernelName;
		int prev_array_size = conf.arraySize;

		// One ExpData per metric collects repeated samples per free-parameter value, nbr_iter
		// samples each.
		ExpData cpi_curve = new ExpData(conf.kernelName,confIterator.freeParamName(),"CPI (c)",nbr_iter,true);
		ExpData cpimem_curve = new ExpData(conf.kernelName,confIterator.freeParamName(),"CPmemI (c)",nbr_iter,true);
		ExpData perf_curve = new ExpData(conf.kernelName,confIterator.freeParamName(),"Perf (Gops)",nbr_iter,false);
		ExpData bandwidth_curve = new ExpData(conf.kernelName,confIterator.freeParamName(),"BW (GB/s)",nbr_iter,true);

		for (int x=nbr_iter+nbr_warmup, exp=0; exp<nbr_iter+nbr_warmup; exp++){
			// Each repetition replays the whole iterator from the start, so warmup repetitions
			// sweep all configurations too.
			confIterator.reset();
			// gotoNext writes the next configuration into conf and returns false when the sweep is
			// done.
			while(confIterator.gotoNext(conf)){

				//==================================================================================
				// Kernel code changes at runtime.
				if ( prev_kernelname != conf.kernelName || prev_array_size != conf.arraySize ) 
				{
					// A new kernel name or array size needs a full setKernel; the prev_ fields
					// then follow conf.
					local_mem_size = Math.max(conf.minimalLocalMem, (int)(device.MAXLOCALMEM-100)/conf.nbrConcWorkgroups-conf.internalLocalMem);
					setKernel(local_mem_size,conf.arraySize,conf.kernelName,conf.dataType);
					prev_conc_WGs = conf.nbrConcWorkgroups;
					prev_kernelname = conf.kernelName;
					prev_array_size = conf.arraySize;
				}
				else
				{
					// Only the concurrency changed, so recomputing and setting the local memory
					// size is enough.
					if (prev_conc_WGs != conf.nbrConcWorkgroups) 
					{
						local_mem_size = Math.max(conf.minimalLocalMem, (int)(device.MAXLOCALMEM-100)/conf.nbrConcWorkgroups-conf.internalLocalMem);
						setLocalMemSize(local_mem_size);
						prev_conc_WGs = conf.nbrConcWorkgroups;
					}
				}
				//==================================================================================

				try {
					conf.initArray(this);
				} catch(CLException e){
					// Allocation failure skips only this configuration; any other CLException
					// returns before the curve fields are set, so they stay null.
					if (e.getStatus()==-4) // CL_MEM_OBJECT_ALLOCATION_FAILURE: skip this configuration
						continue;
				finalize();
				return;
				}

				Chrono chrono = new Chrono();

				try {
					launchKernel(conf.nbrWorkItems,conf.workgroupSize,conf.kernelparameter());
				} catch(CLException e){
					chrono.stop();
					// Invalid work-group/work-item sizes (-54, -55) are skipped; a timeout (-36) is only tolerated for large run-times
					if ( e.getStatus()!=-54 && 
							e.getStatus()!=-55 &&
							(e.getStatus()!=-36 || chrono.stop()<=1000000))
					{
						System.err.println("Error in runMB when running kernel " + conf + ": " + e + " (status = " + e.getStatus() + ") runtime=" + chrono);														
						System.err.println("We stop with this benchmark.");
						finalize(); 
						throw new uBException(e);
					} 
					if ( e.getStatus()==-36 )  
						System.err.println("Benchmark ran out of time: " + chrono);
					// Skipped configurations add nothing this repetition, so some parameter values
					// may get fewer samples.
					continue;
				}
				chrono.stop();
				RUNTIME_CORRECTION_FACTOR = conf.runtimeCorrectionFactor();
				try {
					calculatePerformance(conf.nbrCompInstr(),conf.nbrMemInstr(),uBMem.elementSize(conf.dataType));
				}
				catch (uBException e) {
					// A uBException drops only this configuration's result and the sweep goes on.
					System.err.println("Problem detected when calculating performance: " + e + " (runtime=" + chrono + "). We exclude this result.");
					System.err.println("");
					continue;
				}

				// If everything is ok, then we keep that result
				if (exp>=nbr_warmup && (!conf.IGNORE_INCOMPLETE_RUNS || complete_runs)){
					double param = confIterator.freeParam();
					perf_curve.add(param,perf);
					bandwidth_curve.add(param,bandwidth);
					cpi_curve.add(param,CPI_CU_warp);
					cpimem_curve.add(param,CPmemI_CU_warp);
				}
			}
		}
		// Turns the samples per parameter value into mean curves stored in the instance fields.
		cpiCurve = cpi_curve.calcMeanAndStddev(true);
		cpimemCurve = cpimem_curve.calcMeanAndStddev(true);
		perfCurve = perf_curve.calcMeanAndStddev(true);
		bandwidthCurve = bandwidth_curve.calcMeanAndStddev(true);
		// A chart is built only when there is more than one data point.
		if (PRINT_RESULTS && cpi_curve.nbrDataPoints()>1) { 
			if (DISPLAY_COMP_PERF) {
				showDataInChart(conf.kernelName + " on "+ device.deviceName, confIterator.logarithmicScale(), perfCurve);
				showDataInChart(conf.kernelName + " on "+ device.deviceName, confIterator.logarithmicScale(), cpiCurve);
			}
			else {
				showDataInChart(conf.kernelName + " on "+ device.deviceName, confIterator.logarithmicScale(), bandwidthCurve);
				showDataInChart(conf.kernelName + " on "+ device.deviceName, confIterator.logarithmicScale(), cpimemCurve);
			}
		}		
		finalize();
	}

	// Fits a line through the mean values; returns (constant, slope).
	public static Pair<Double,Double> lineairRegression( ExpData t ) {
		// Returns null for a null or empty ExpData instead of fitting.
		if (t == null || t.nbrDataPoints()==0)
			return null;

		t.calcMeanAndStddev(true);
		XYData means = t.meanValues();
		DataSet dataset = new ContinuousDataSet();
		dataset.addColumn(means.xData());
		dataset.addColumn(means.yData());
		Linear lin = new Linear(means.yData().getVariable(),means.xData().getVariable());
		lin.learn(dataset,null);
		// The pair holds the fitted line's constant first, then its slope, over the mean values.
		return new Pair<Double, Double>(lin.constant(),lin.slope());
	}

	public static ChartOptions showDataInChart(String title, XYData ... data) {
		ChartOptions chart = new ChartOptions(title);
		// Only AddData is inside the loop; the options after it are set once.
		for ( XYData t : data )
			chart.AddData(t);        
			chart.mShowCorrelation = false;
			chart.mMinMaxSliders = false;
			chart.mShowGrid = true;
			chart.mXMin = 0f;
			chart.mYMin = 0f;
			return chart;    		
	}

	// set to true to collect the data of subsequent calls in one chart.
	public static boolean WAIT_FOR_NEXT_DATA=false;
	public static ChartOptions globalChart=null;

	public static String curveTitle=null;
	public static ChartOptions showDataInChart(String title, boolean logarithmicScale, XYRawData ... data) {    	
		// With WAIT_FOR_NEXT_DATA set and a chart kept from an earlier call, curves are added to
		// that chart instead of a new one.
		ChartOptions chart = (WAIT_FOR_NEXT_DATA && globalChart!=null)?globalChart:new ChartOptions(title);
		for ( XYRawData t : data ) {
			// Null or empty series are skipped, though NBR_COLORS below still counts them through
			// data.length.
			if ( t==null || t.GetNbrData()==0 )
				continue;
			if ( !DO_CURVE_FITTING ) {
				// When set, curveTitle renames every series added here.
				if ( curveTitle!=null )
					t.SetName(curveTitle);
				chart.AddData(t);
			}			
			if ( DO_CURVE_FITTING ) {
				DataSet dataset = new ContinuousDataSet();
				chart.AddData(t);
				dataset.addColumn(t.xData());
				dataset.addColumn(t.yData());
				System.out.println(title + ": " + dataset.toString());				
				System.out.println(title + ": " + t.GetName());
				Curve curve = new Curve(t.yData().getVariable(),t.xData().getVariable(),dataset);			
				// Regression is run over a list of one candidate, an InverseFunction of y on x.
				LearnableFunction bestfit = curve.regression(new OneObjectList<UniVarLearnableFunction>( new InverseFunction(t.yData().getVariable(), t.xData().getVariable()) ));
				curve.printFunctions();
				System.out.println("Best fit    : " + bestfit + " (" + bestfit.type() + ")");
				System.out.println("  error     : " + bestfit.error(dataset.size()));
				System.out.println("  complexity: " + bestfit.complexity(dataset.size()));
				// Only a univariate fit can be drawn, so other results are only printed.
				if ( bestfit instanceof UniVarLearnableFunction ) {
					chart.addFunction( (UniVarLearnableFunction) bestfit);
					System.out.println("added to plot...");
				}
			}
		}
		chart.mLogarithmicX = logarithmicScale;
		chart.mShowCorrelation = false;
		chart.mMinMaxSliders = false;
		chart.mShowGrid = true;
		chart.mXMin = 0f;
		chart.mYMin = 0f;
		chart.mPointSize = 8;
		chart.mBlackToWhiteColors = true;
		chart.NBR_COLORS=data.length;
		chart.initializeColors();
		chart.mDrawColorsAsForms = true;
		Chart.PREFERRED_SIZE=700;
		// A window opens only if there are curves, SHOW_CHART is on and no further data is
		// awaited; closing it exits the JVM.
		if ( chart.GetNbrCurves() > 0 && SHOW_CHART && !WAIT_FOR_NEXT_DATA ) 
			chart.show().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Keep the chart so the next call adds its data to it.
		if (WAIT_FOR_NEXT_DATA ) globalChart=chart;
		return chart;    		
	}


	/**
	 * Plots every raw sample as an unconnected point.
	 */
	public static ChartOptions showRawDataInChart(String title, ExpData data){
		ChartOptions chart = new ChartOptions(title);
		chart.AddData(data.convertToRawData());
		chart.mConnectDataPoints = false;
		chart.mShowCorrelation = false; // not needed, since we have only one curve.
		chart.mMinMaxSliders = false;
		chart.mShowGrid = true;
		chart.mXMin = 0f;
		chart.mYMin = 0f;
		if ( SHOW_CHART )
			chart.show().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		return chart;    		
	}

	
	/**
	 * Builds a chart from fixed series: y2 and y3 divide each y1 value by a constant; it opens a
	 * window whatever SHOW_CHART holds.
	 */
	public static void showDataJCInChart() {    	
        String title = "Computational performance on GeForce GT 640";
		ChartOptions chart = new ChartOptions(title);
        double[] wi = {32,64,128,256,512,1024};
        double[] y1 = {12,38,77,153,307,409};
        double[] y2 = {12/2.1,38/1.9,77/2,153/1.8,307/1.9,409/2};
        double[] y3 = {12/12.0,38/12.666666666666666,77/12.1,153/11.7,307/12.28,409/11.7};
		XYRawData d1 = new XYRawData("workItems",wi,"Gops",y1); d1.SetName("SP Multiply-Add");
		XYRawData d2 = new XYRawData("workItems",wi,"Gops",y2); d2.SetName("Integer instructions");
		XYRawData d3 = new XYRawData("workItems",wi,"Gops",y3); d3.SetName("SF instructions");
		
		chart.AddData(d1);
		chart.AddData(d2);
		chart.AddData(d3);
		
		chart.mShowCorrelation = false;
		chart.mMinMaxSliders = false;
		chart.mShowGrid = true;
		chart.mXMin = 0f;
		chart.mYMin = 0f;
		chart.mPointSize = 8;
		chart.mBlackToWhiteColors = true;
		chart.NBR_COLORS=wi.length;
		chart.initializeColors();
		chart.mDrawColorsAsForms = true;

		chart.show().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
	
    /**
     * Set only by the iterator constructor, after a sweep that ran to the end.
     */
    XYRawData cpiCurve;
    XYRawData cpimemCurve;
    XYRawData perfCurve;
	XYRawData bandwidthCurve;

    /**
     * Rounds size up to a multiple of divisor: 100 and 32 give 4 remainder, so 128; 96 stays 96; a
     * zero divisor throws ArithmeticException.
     */
    public static int closestMultiple(int size, int divisor){
		int remainder = size % divisor;
		return remainder==0?size:(size-remainder+divisor);
	}
}
