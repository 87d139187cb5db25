/*
 * Measures single OpenCL device features with micro benchmarks: warp size, roofline ridge point,
 * vector-operation bandwidth and matrix multiplication performance. run() sets up a KernelConfImp
 * with starting sizes for the chosen kernel and passes it, with one of the inner iterator classes,
 * to a new uBRunner. It then reads that runner's curve fields, derives a peak or a single value
 * from them, and stores both in the JSON results. The iterators read the enclosing benchmark's
 * mode, so mode must be set before they are built. setResults rebuilds the cached curves from such
 * a JSON object, and showData charts them.
 */
package be.caldelin;

import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.StatUtilsExt;
import be.ac.garvevex.ir.data.XYData;
import be.ac.garvevex.ir.data.XYRawData;
import be.ac.garvevex.ir.util.GUI;
import be.ac.garvevex.ir.util.StatUtils;

import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

import javax.swing.WindowConstants;

public class uBFeature extends uB {

	private static final long serialVersionUID = 1L;

	/** features that can be detected by micro benchmarks */
	public enum FEATURE { WARPSIZE, ROOFLINE_MODEL, MATRIX_MULTIPLICATION, VECTOR_OPERATIONS, NBR_BANKS, ILP };

	/**
	 * The measured feature; it picks the branch in run, setResults and showData and is the only
	 * state compared by equals.
	 */
	FEATURE feature;
	
	// RESULTS	
	JsonObject results;
	/**
	 * Curves cached for showData; only MATRIX_MULTIPLICATION fills all five, while WARPSIZE and
	 * ROOFLINE_MODEL use perfCurve alone.
	 */
	XYRawData perfCurve, perfCurveGlobal, perfCurve2Elements, perfCurve4Elements, perfCurveCPU;
	
   /**
    * Kernel source from which the static constant N below is read.
    */
   static String defaultCompOpenCLFile = "microbenchmarks_special_kernels.ocl";
   
   static final int N = readIntDefinedConstant(defaultCompOpenCLFile, "N", 256); // loop trip count

	/**
	 * The no-argument form defaults to the warp size benchmark.
	 */
	public uBFeature() { this(FEATURE.WARPSIZE); }
	public uBFeature(FEATURE feature) { 
		// Delegates with an empty description and kernel, expert level 0, no result types, depth 1
		// and maximum expert level 1000.
		this(feature, "", 0, "", null, 1, 1000); this.feature=feature;
	}

	/** Creates a feature micro benchmark based on its type */
	public uBFeature(String name) {
		// The name must have the feature as its second slash-separated token, as in
		// "FEATURE/ROOFLINE_MODEL".
		this(featureType(name), "", 0, "", null, 1, 1000); 
	}

	protected uBFeature(String name, String description, int expertLevel, String kernelCode, ResultType[] results, int depth, int maxExpertLevel) {
		this(featureType(name), description, expertLevel, kernelCode, results, depth, maxExpertLevel); 
	}

	/** Creates a feature micro benchmark */
	protected uBFeature(FEATURE feature, String description, int expertLevel, 
			String kernelCode, ResultType[] results, int depth, int maxExpertLevel) { 
		// The benchmark name is built as "FEATURE/" plus the enum name, so featureType can parse
		// it back; every feature benchmark uses Float data.
		super("FEATURE/"+feature.toString(), description, expertLevel, kernelCode, results, uBMem.DATA_TYPE.Float, 
		      depth, maxExpertLevel); 
		this.feature=feature;
	}
	
	/** Returns the feature type corresponding to the benchmark's description */
	static FEATURE featureType(String benchmark) { 
		// Token 1 follows the "FEATURE" prefix; "FEATURE/ILP" splits into ["FEATURE", "ILP"] and
		// yields ILP.
		String[] tokens = benchmark.split("/"); int idx_instr=1; FEATURE itype=null;
		try {
			 itype = FEATURE.valueOf(tokens[idx_instr]);
		} catch (Exception e) {
			throw new IllegalArgumentException("Incorrect feature type "+(tokens.length>idx_instr ? tokens[idx_instr] : "")+" in benchmark description: "+benchmark);
		}
		return itype;
	}
	
	FEATURE feature() { return feature; }

	/** @return A label that identifies this feature's type */
	@Override
	public String toLabel() {
		return this.feature.toString();
	}

	/** @return true if this micro benchmark and the given micro benchmark check the same feature */ 
	@Override
	public boolean equals(Object obj) {
		// Equality depends only on the feature type, so two instances with different results or
		// modes for the same feature compare equal.
		if(obj instanceof uBFeature) { uBFeature ub = (uBFeature)obj; 
		   if(ub.feature == this.feature) return true;
		}
		return false;
	}
	
	@Override
	public JsonObject resultList() { return results==null ? new JsonObject() : results; }
	
	@Override
	public void setResults(uBRunner.MODE mode, JsonObject resultList) {
		// The mode is stored together with the results because hasResults checks the mode.
		results = resultList;
      this.mode = mode;
      // set plot data (kind of cache thing)
		switch(this.feature) {
		// Vector results are not cached as curves; showData reads them straight from results.
		case VECTOR_OPERATIONS:
			break;
		case WARPSIZE:
			perfCurve = fromJson(resultList, ResultType.PerfifoConvergence,0);		
			break;
		case ROOFLINE_MODEL:
			perfCurve = fromJson(resultList, ResultType.PerfifoCI,0);			
			break;
			
		case MATRIX_MULTIPLICATION:
			perfCurve = fromJson(resultList, ResultType.PerfifoMatrixSize,0);			
			// Indices 0 to 4 follow the argument order of toJson in run: local memory, global
			// memory, two elements, four elements, CPU.
			perfCurveGlobal = fromJson(resultList, ResultType.PerfifoMatrixSize,1);
			perfCurve2Elements = fromJson(resultList, ResultType.PerfifoMatrixSize,2);
			perfCurve4Elements = fromJson(resultList, ResultType.PerfifoMatrixSize,3);
			perfCurveCPU = fromJson(resultList, ResultType.PerfifoMatrixSize,4);
			break;
		}
	}	
	     
   @Override
   public int nbrPhasesPerExperiment(OpenCLDevice device, uBRunner.MODE mode) { return 1; }

	/** @return True if the mode is set and a result list is available */
	@Override
	public boolean hasResults() {
		// resultList never returns null, since it substitutes an empty object, so in practice this
		// depends on mode being set.
		return mode!=null && resultList()!=null;
	}
	
	/** Show the results of this micro benchmark in graphic format */
	@Override
	public void showData(int expertLevel) {
		GUI.centralFrame = null;
		GUI.showInOneFrame = true;
		switch(feature) {
		case VECTOR_OPERATIONS :
	      // The vector chart is rebuilt from the BWifoVectorSize entry of results rather than from
	      // cached curves.
	      ChartOptions opt = getDataSeries(results,ResultType.BWifoVectorSize);		
	      opt.show().setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			break;
		case ROOFLINE_MODEL : 
		// Both features produce a single curve and share the same chart path; nothing is shown if
		// the curve was never set.
		case WARPSIZE:
			// Show performance values in ChartFrame
			if(perfCurve!=null) 
			uBRunner.showDataInChart("Computational performance", new XYData[]{perfCurve}).show(description).setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			break;
		case MATRIX_MULTIPLICATION : 
			ChartOptions opt2 = new ChartOptions("Matrix multiplication performance");
			// A logarithmic x axis suits the matrix sweep, whose sizes grow by factors between 4/3
			// and 2.
			opt2.mShowCorrelation=false; opt2.mMinMaxSliders = false; opt2.mLogarithmicX = true; 
			opt2.mXMin=0; opt2.mYMin=0;	
			opt2.AddData(perfCurve); opt2.AddData(perfCurveGlobal); opt2.AddData(perfCurve2Elements);
			opt2.AddData(perfCurve4Elements); opt2.AddData(perfCurveCPU);
			opt2.show().setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			break;
		}
	}
	
	/** Main method to run this microbenchmark (assumes that device is already set) */
	@Override
	public void run() {
		// A missing device is rejected by the else branch at the end; features without a case
		// here, NBR_BANKS and ILP, reach the default branch and throw.
		if(device!=null) {
		  switch(feature) { 
			case VECTOR_OPERATIONS : {
				uBRunner.DISPLAY_COMP_PERF=false;
				// This micro benchmark determines the peak memory bandwidth of a device 
				// based on vector operations. The microbenchmark consists of a series of experiments executing different GPU kernels.
				int workgroup_size = (int)device.MAX_WORK_GROUP_SIZE/2;
				int nbr_conc_WGS = 8;
				int nbr_workItems = 65536;
				// Two floats per work item: 65536 work items give an array of 131072.
				int array_size = nbr_workItems * 2;
				
		      KernelConfImp kernelConf = new KernelConfImp("microbenchmarks_app_kernels.ocl", "vector_elementwise_multiplication_float",
		                  nbr_workItems, workgroup_size, nbr_conc_WGS, array_size,/*arrayType*/uBMem.DATA_TYPE.Float, /*kernel parameter*/ 1, 
		                  1.0 /*computational instructions*/, 3 /*memory instructions*/);
		      kernelConf.IGNORE_INCOMPLETE_RUNS=false;
		      KernelConfIteratorVectorSize kernelConfIterator = new KernelConfIteratorVectorSize(device);
		      uBRunner ubrunner = new uBRunner(kernelConfIterator, kernelConf, device, mode, phaseListener);
		      XYRawData xy1 = ubrunner.bandwidthCurve; xy1.SetName("Element-wise product");		
		      // The peak is the running maximum of the four kernels' bandwidth curves.
		      double peak = ubrunner.bandwidthCurve.GetYMax();
		      
		      kernelConf = new KernelConfImp("microbenchmarks_app_kernels.ocl", "vector_addition_float",
              nbr_workItems, workgroup_size, nbr_conc_WGS, array_size,/*arrayType*/uBMem.DATA_TYPE.Float, /*kernel parameter*/ 1, 
              1.0 /*computational instructions*/, 3 /*memory instructions*/);
		      kernelConf.IGNORE_INCOMPLETE_RUNS=false;
		      // The same iterator is reused for each kernel, so it must be reset; otherwise its
		      // size is already past the maximum and gotoNext would end the sweep at once.
		      kernelConfIterator.reset();
		      ubrunner = new uBRunner(kernelConfIterator, kernelConf, device, mode, phaseListener);
		      XYRawData xy2 = ubrunner.bandwidthCurve; xy2.SetName("Vector addition");
		      peak = Math.max(peak, ubrunner.bandwidthCurve.GetYMax());
		      
		      kernelConf = new KernelConfImp("microbenchmarks_app_kernels.ocl", "vector_multiplication_with_factor_float",
              nbr_workItems, workgroup_size, nbr_conc_WGS, array_size,/*arrayType*/uBMem.DATA_TYPE.Float, /*kernel parameter*/ 1, 
              1.0 /*computational instructions*/, 2 /*memory instructions*/);
		      kernelConf.IGNORE_INCOMPLETE_RUNS=false;
		      kernelConfIterator.reset();
		      ubrunner = new uBRunner(kernelConfIterator, kernelConf, device, mode, phaseListener);
		      XYRawData xy3 = ubrunner.bandwidthCurve; xy3.SetName("Vector multiplication with constant");
            peak = Math.max(peak, ubrunner.bandwidthCurve.GetYMax());

            kernelConf = new KernelConfImp("microbenchmarks_app_kernels.ocl", "vector_addition_with_factor_float",
              nbr_workItems, workgroup_size, nbr_conc_WGS, array_size,/*arrayType*/uBMem.DATA_TYPE.Float, /*kernel parameter*/ 1, 
              1.0 /*computational instructions*/, 2 /*memory instructions*/);
		      kernelConf.IGNORE_INCOMPLETE_RUNS=false;
		      kernelConfIterator.reset();
		      ubrunner = new uBRunner(kernelConfIterator, kernelConf, device, mode, phaseListener);
		      XYRawData xy4 = ubrunner.bandwidthCurve; xy4.SetName("Vector addition with constant");
            peak = Math.max(peak, ubrunner.bandwidthCurve.GetYMax());

		      // Two entries are stored: the overall peak bandwidth and the four named curves for
		      // charting.
		      results=new JsonObject();
		      results.add(ResultType.MaximalBandwidth.toString(), peak);
		      results.add(ResultType.BWifoVectorSize.toString(), toJson("Performance of vector operations", true, false, xy1,xy2,xy3,xy4));
		      
				break;
			}
				
			case MATRIX_MULTIPLICATION : {
				final int TILE_SIZE = 16;
				// Each work group covers a 16x16 tile; the variants below narrow the first
				// dimension as each work item handles more elements.
				long[] workgroup_size = new long[] {TILE_SIZE, TILE_SIZE};
				int nbr_conc_WGS = device.MAX_NBR_CONCURRENT_WORKGROUPS;
				// Placeholder size; the matrix size iterator resets the work items, kernel
				// parameter, array size and instruction counts for each matrix size.
				int matrix_size = 16; // dummy
				int nbrElPerWI = 1;
				int array_size = 2 * matrix_size * matrix_size * nbrElPerWI;
				long[] nbr_workItems = new long[] { matrix_size/nbrElPerWI, matrix_size };

		      KernelConfImp kernelConf = new KernelConfImp("microbenchmarks_app_kernels.ocl", "multiplication_float_global",
              nbr_workItems, workgroup_size, nbr_conc_WGS, array_size,/*arrayType*/uBMem.DATA_TYPE.Float, /*kernel parameter*/ matrix_size, 
              matrix_size*2*nbrElPerWI /*computational instructions*/, matrix_size*nbrElPerWI /*memory instructions*/);
		      kernelConf.IGNORE_INCOMPLETE_RUNS=false;
            // Each variant gets its own iterator because nbrElPerWI fixes how the work item count
            // is divided per size.
            KernelConfIteratorMatrixSize kernelConfIterator = new KernelConfIteratorMatrixSize(device, nbrElPerWI);
            uBRunner ubrunner = new uBRunner(kernelConfIterator, kernelConf, device, mode, phaseListener);
            perfCurveGlobal = ubrunner.perfCurve;	perfCurveGlobal.SetName("not using local memory");
            
            KernelConfImp kernelConf2 = new KernelConfImp("microbenchmarks_app_kernels.ocl", "multiplication_float_local1",
                    nbr_workItems, workgroup_size, nbr_conc_WGS, array_size,/*arrayType*/uBMem.DATA_TYPE.Float, /*kernel parameter*/ matrix_size, 
                    matrix_size*2*nbrElPerWI /*computational instructions*/, matrix_size*nbrElPerWI /*memory instructions*/);
            kernelConf2.IGNORE_INCOMPLETE_RUNS=false;
            KernelConfIteratorMatrixSize kernelConfIterator2 = new KernelConfIteratorMatrixSize(device, nbrElPerWI);
            uBRunner ubrunner2 = new uBRunner(kernelConfIterator2, kernelConf2, device, mode, phaseListener);
            perfCurve = ubrunner2.perfCurve;	perfCurve.SetName("using local memory");

            // 2 elements per thread
            nbrElPerWI =2;
            // With 2 elements per work item the group becomes {8, 16}, so a work group still spans
            // 16 columns of the tile.
            workgroup_size = new long[] {TILE_SIZE/nbrElPerWI, TILE_SIZE};
            nbr_workItems = new long[] { matrix_size/nbrElPerWI, matrix_size };
            KernelConfImp kernelConf3 = new KernelConfImp("microbenchmarks_app_kernels.ocl", "multiplication_float_local2",
                nbr_workItems, workgroup_size, nbr_conc_WGS, array_size,/*arrayType*/uBMem.DATA_TYPE.Float, /*kernel parameter*/ matrix_size, 
                matrix_size*2*nbrElPerWI /*computational instructions*/, matrix_size*nbrElPerWI /*memory instructions*/);
            kernelConf3.IGNORE_INCOMPLETE_RUNS=false;
            KernelConfIteratorMatrixSize kernelConfIterator3 = new KernelConfIteratorMatrixSize(device, nbrElPerWI);
            uBRunner ubrunner3 = new uBRunner(kernelConfIterator3, kernelConf3, device, mode, phaseListener);
            perfCurve2Elements = ubrunner3.perfCurve;	perfCurve2Elements.SetName("2 elements per work item");

            // 4 elements per thread
            nbrElPerWI =4;
            // With 4 elements per work item the group becomes {4, 16}.
            workgroup_size = new long[] {TILE_SIZE/nbrElPerWI, TILE_SIZE};
            nbr_workItems = new long[] { matrix_size/nbrElPerWI, matrix_size };
            KernelConfImp kernelConf4 = new KernelConfImp("microbenchmarks_app_kernels.ocl", "multiplication_float_local4",
                nbr_workItems, workgroup_size, nbr_conc_WGS, array_size,/*arrayType*/uBMem.DATA_TYPE.Float, /*kernel parameter*/ matrix_size, 
                matrix_size*2*nbrElPerWI /*computational instructions*/, matrix_size*nbrElPerWI /*memory instructions*/);
            kernelConf4.IGNORE_INCOMPLETE_RUNS=false;
            KernelConfIteratorMatrixSize kernelConfIterator4 = new KernelConfIteratorMatrixSize(device, nbrElPerWI);
            uBRunner ubrunner4 = new uBRunner(kernelConfIterator4, kernelConf4, device, mode, phaseListener);
            perfCurve4Elements = ubrunner4.perfCurve;	perfCurve4Elements.SetName("4 elements per work item");
            
         // 5th curve: performance on CPU
            perfCurveCPU = MatrixMultiplication.increasingMatrixSize(false, kernelConfIterator4.MIN_MATRIX_SIZE, kernelConfIterator4.MAX_MATRIX_SIZE,ubrunner4.NBR_EXPS());
            perfCurveCPU.SetName("on CPU");
			   
            // The peak covers the four GPU curves only; the CPU curve is stored but not counted.
            double peak = Math.max(Math.max(perfCurve.GetYMax(), perfCurveGlobal.GetYMax()), Math.max(perfCurve2Elements.GetYMax(), perfCurve4Elements.GetYMax()));

            results=new JsonObject();
            results.add(ResultType.MaximalPerformance.toString(), peak);
			   // The argument order fixes the indices that setResults uses to read the curves
			   // back.
			   results.add(ResultType.PerfifoMatrixSize.toString(), toJson("Performance of Matrix Multiplication", false, false, perfCurve, perfCurveGlobal, perfCurve2Elements, perfCurve4Elements, perfCurveCPU));
            break;
			}

			case WARPSIZE : {
				// This micro benchmark determines the warp size of a device based on intra-warp divergence. 
				// The microbenchmark consists of a series of experiments executing different GPU kernels.
				int workgroup_size = (int)device.MAX_WORK_GROUP_SIZE; // start with maximal work group size
				int nbr_conc_WGS = /*numberOfConcurrentWorkgroups*/ 8;
				// For example, a maximum group of 256, 20 compute units and 8 groups gives 40960
				// work items, or 327680 in ACCURATE mode.
				int nbr_workItems = workgroup_size * device.NBR_COMPUTE_UNITS * nbr_conc_WGS * (mode==uBRunner.MODE.ACCURATE ? 8 : 1);
				int array_size = nbr_workItems; // dummy
				
		      KernelConfImp kernelConf = new KernelConfImp("microbenchmarks_special_kernels.ocl", "independent1sp_divergence",
		                  nbr_workItems, workgroup_size, nbr_conc_WGS, array_size,/*arrayType*/uBMem.DATA_TYPE.Float, /*kernel parameter*/ 1, 
		                  2*N /*computational instructions*/, N /*memory instructions*/);
		      KernelConfIteratorDivSize kernelConfIterator = new KernelConfIteratorDivSize(device);
		      uBRunner ubrunner = new uBRunner(kernelConfIterator, kernelConf, device, mode, phaseListener);
		      perfCurve = ubrunner.perfCurve;	perfCurve.SetName("Performance versus convergence");

            // The warp size is the value StatUtilsExt.convergenceValue derives from the divergence
            // curve, truncated to int.
            int warp_size = (int)StatUtilsExt.convergenceValue(perfCurve, true, 0.0/*minRatio*/);		      

            results=new JsonObject();
            results.add(ResultType.WarpSize.toString(), warp_size);
            results.add(ResultType.PerfifoConvergence.toString(), toJson("Performance versus convergence", false, false, perfCurve));
			   
		      break;
			}
		  
			case ROOFLINE_MODEL : {
				int workgroup_size = (int)device.MAX_WORK_GROUP_SIZE; // start with maximal work group size
				int nbr_conc_WGS = /*numberOfConcurrentWorkgroups*/ 8;
				int nbr_workItems = workgroup_size * device.NBR_COMPUTE_UNITS * nbr_conc_WGS * (mode==uBRunner.MODE.ACCURATE ? 8 : 1);
				// Two floats per work item; the roofline iterator changes only the kernel
				// parameter and the instruction counts.
				int array_size = nbr_workItems *2; // dummy
				
		      KernelConfImp kernelConf = new KernelConfImp("microbenchmarks_special_kernels.ocl", "rooflinesp",
		                  nbr_workItems, workgroup_size, nbr_conc_WGS, array_size,/*arrayType*/uBMem.DATA_TYPE.Float, /*kernel parameter*/ 1, 
		                  2.0 /*computational instructions*/, 3/*memory instructions*/);
		      KernelConfIteratorCI kernelConfIterator = new KernelConfIteratorCI(device);
		      uBRunner ubrunner = new uBRunner(kernelConfIterator, kernelConf, device, mode, phaseListener);
		      perfCurve = ubrunner.perfCurve;	perfCurve.SetName("Performance versus computational intensity");

            // The ridge point comes from the same convergence routine, applied to the
            // computational intensity curve.
            int ridge_point = (int)StatUtilsExt.convergenceValue(perfCurve, true, 0.0/*minRatio*/);		      
				
		      results=new JsonObject();
		      results.add(ResultType.CIRidgePoint.toString(), ridge_point);
            results.add(ResultType.PerfifoCI.toString(), toJson("Performance versus computational intensity", false, false, perfCurve));
		      
				break;
			}
				
			// NBR_BANKS and ILP land here.
			default : throw new IllegalArgumentException("Feature "+feature+" not implemented yet in uBFeature.run()");
			}
		}		
		else throw new IllegalArgumentException("Device not yet specified in uBFeature while trying to run microbenchmark.");
	}
	
	/** Iterator for kernel configurations that explores different computational intensities (ci) */
	public class KernelConfIteratorCI implements KernelConfIterator {
		/**
		 * lastCiSize keeps the value just applied, because gotoNext has already doubled ciSize
		 * when freeParam is read.
		 */
		int ciSize, lastCiSize; // current and last ci value (in loop iterations)
		int MIN_CI_SIZE, MAX_CI_SIZE;
		public KernelConfIteratorCI(OpenCLDevice currentDevice) {
			// TEST starts at 32 and ACCURATE runs up to 2056; FAST sweeps 2, 4, ..., 128.
			MIN_CI_SIZE = mode==uBRunner.MODE.TEST ? 32 : 2;
			MAX_CI_SIZE = mode==uBRunner.MODE.ACCURATE ? 2056 : 128;
			reset();
		}
		@Override public void reset() { ciSize = MIN_CI_SIZE; }
		@Override public String freeParamName() { return "computational intensity"; }
		@Override public double freeParam() { return lastCiSize; }
		@Override
      public boolean gotoNext(KernelConf conf) {
			if(ciSize>MAX_CI_SIZE) return false;
			KernelConfImp _conf = (KernelConfImp)conf;
			_conf.kernelParameter=ciSize;
			// Two computational instructions per loop iteration at a fixed 3 memory instructions,
			// so intensity grows with the kernel parameter.
			_conf.nbrCompInstr=ciSize*2;
			_conf.nbrMemInstr=3;
			
			lastCiSize=ciSize; ciSize*=2; // double the ci value
			
			return true;
		}
		@Override public boolean logarithmicScale() { return false; }
		/**
		 * FAST: 128/2 = 64, log2 gives 6, plus 1 is 7 steps (2 to 128). ACCURATE: 2056/2 = 1028,
		 * whose log2 truncates to 10, giving 11 steps, the last being 2048.
		 */
		@Override public int nbrIterations() { return (int)StatUtils.log2(MAX_CI_SIZE/MIN_CI_SIZE)+1; }		
	}

	/** Iterator for kernel configurations that explores different size of intra-warp divergence */
	public class KernelConfIteratorDivSize implements KernelConfIterator {
		int divSize, lastDivSize; // current and last divergence size
		int MIN_DIV_SIZE, MAX_DIV_SIZE;
		public KernelConfIteratorDivSize(OpenCLDevice currentDevice) {
			// TEST starts at the device's reported warp size; other modes start at 1.
			MIN_DIV_SIZE = mode==uBRunner.MODE.TEST ? currentDevice.WARP_SIZE : 1;
			MAX_DIV_SIZE = mode==uBRunner.MODE.ACCURATE ? (int)currentDevice.MAX_WORK_GROUP_SIZE : 128;
			reset();
		}
		@Override public void reset() { divSize = MIN_DIV_SIZE; }
		@Override public String freeParamName() { return "div size"; }
		@Override public double freeParam() { return lastDivSize; }
		@Override
      public boolean gotoNext(KernelConf conf) {
			if(divSize>MAX_DIV_SIZE) return false;
			KernelConfImp _conf = (KernelConfImp)conf;
			_conf.kernelParameter=divSize;			
			// The size grows by 2, so a start of 1 gives only odd sizes: 1, 3, ..., 127 in FAST
			// mode.
			lastDivSize=divSize; divSize+=2; // step to the next divergence size
			return true;
		}
		@Override public boolean logarithmicScale() { return false; }
		/**
		 * Matches the stepping: (128 - 1) / 2 + 1 = 64 sizes for FAST mode.
		 */
		@Override public int nbrIterations() { return (MAX_DIV_SIZE-MIN_DIV_SIZE)/2+1; }		
	}

   /** Iterator for kernel configurations that explores different matrix sizes */
   public class KernelConfIteratorMatrixSize implements KernelConfIterator {
      int matrixSize, lastMatrixSize, nbrElPerWI; // current and last matrix size (matrix dimension), elements per work item
      int MIN_MATRIX_SIZE, MAX_MATRIX_SIZE; 
      
      public KernelConfIteratorMatrixSize(OpenCLDevice currentDevice, int nbrElPerWI) {
         this.nbrElPerWI = nbrElPerWI;
         MIN_MATRIX_SIZE=16;
         // Outside TEST the limit is compute units (divided by 4 for Intel, with integer division
         // first) times concurrent work groups times 16 in ACCURATE or 8 otherwise; for example,
         // 20 units and 8 groups in FAST mode give 1280.
         MAX_MATRIX_SIZE = mode==uBRunner.MODE.TEST ? MIN_MATRIX_SIZE : 
        		currentDevice.NBR_COMPUTE_UNITS / (currentDevice.vendor==OpenCLDevice.VENDOR.INTEL ? 4 : 1) * currentDevice.MAX_NBR_CONCURRENT_WORKGROUPS * (mode==uBRunner.MODE.TEST ? 1 : ((mode==uBRunner.MODE.ACCURATE) ? 16 : 8));
         reset();
      }
      @Override public void reset() { matrixSize = MIN_MATRIX_SIZE; }
      @Override public String freeParamName() { return "matrix size"; }
      /**
       * The free parameter is the element count, so size 48 is reported as 2304.
       */
      @Override public double freeParam() { return lastMatrixSize*lastMatrixSize; }
      @Override
      public boolean gotoNext(KernelConf conf) {
         if(matrixSize>MAX_MATRIX_SIZE) return false;
         
         int nbrMatrixElements = matrixSize;
         // Two square float matrices: size 48 gives an array of 4608.
         int array_size = 2*nbrMatrixElements*nbrMatrixElements;
         // Each work item handles nbrElPerWI columns: size 48 with 4 elements per work item gives
         // {12, 48}.
         long[] nbr_workItems = new long[] { matrixSize/nbrElPerWI, matrixSize };
         
         // Set specific parameters for Matrix Multiplication
         KernelConfImp _conf = (KernelConfImp)conf;
         _conf.nbrWorkItems = nbr_workItems;  
         _conf.kernelParameter=matrixSize;
         _conf.arraySize=array_size;
         // Each work item runs one multiply and one add per inner-loop step for each of its
         // elements.
         _conf.nbrCompInstr = matrixSize*2*nbrElPerWI; // (2 flops, multiply + add)
         _conf.nbrMemInstr = matrixSize*nbrElPerWI;
         
         lastMatrixSize=matrixSize; 
         // The first step always doubles (16 to 32); after that the multiplier alternates between
         // 3/2 and 4/3, giving 48, 64, 96, 128, 192, 256, and so on.
         if(mode==uBRunner.MODE.TEST || MIN_MATRIX_SIZE==matrixSize) matrixSize*=2; else { // increase 
        	 if((int)(matrixSize%3)==0) matrixSize = matrixSize*4/3; else
        	    if((int)(matrixSize%2)==0) matrixSize = matrixSize*3/2; else 
        		matrixSize*=2;
         }
         return true;
      }
      @Override public boolean logarithmicScale() { return true; }
      @Override public int nbrIterations() {
         int n=0;
         // The same stepping rule as gotoNext is replayed to count the sizes up to the limit, so
         // both must change together.
         for(int s=MIN_MATRIX_SIZE; s<=MAX_MATRIX_SIZE; n++) {
            if(mode==uBRunner.MODE.TEST || MIN_MATRIX_SIZE==s) s*=2; else
               if(s%3==0) s = s*4/3; else
                  if(s%2==0) s = s*3/2; else
                     s*=2;
         }
         return n;
      }		
   }   
   
	/** Iterator for kernel configurations that explores different vector sizes */
	public class KernelConfIteratorVectorSize implements KernelConfIterator {
		int vectorSize, lastVectorSize; // current and last vector size (in number of elements)
		int MIN_VECTOR_SIZE, MAX_VECTOR_SIZE;
		
		public KernelConfIteratorVectorSize(OpenCLDevice currentDevice) {
			// Reads the enclosing benchmark's device rather than the constructor argument; a
			// maximum group of 1024 starts the sweep at 512.
			MIN_VECTOR_SIZE = mode==uBRunner.MODE.TEST ? 1024 : (int)device.MAX_WORK_GROUP_SIZE/2;
			// TEST runs a single size of 1024, since minimum and maximum are equal.
			MAX_VECTOR_SIZE = mode==uBRunner.MODE.TEST ? MIN_VECTOR_SIZE : 
				((mode==uBRunner.MODE.ACCURATE) ? 4096*1024 : 1024*1024);
			reset();
		}
		@Override public void reset() { vectorSize = MIN_VECTOR_SIZE; }
		@Override public String freeParamName() { return "vector size"; }
		@Override public double freeParam() { return lastVectorSize; }
		
		@Override
      public boolean gotoNext(KernelConf conf) {
			if(vectorSize>MAX_VECTOR_SIZE) return false;			
			// Set specific parameters for measuring bandwidth, using a vector of size vectorSize
			KernelConfImp _conf = (KernelConfImp)conf;
			// One work item per vector element, and an array of two vectors.
			long[] nbrWI={vectorSize};
			_conf.nbrWorkItems=nbrWI;  
			_conf.kernelParameter=vectorSize;
			_conf.arraySize=2*vectorSize;
			
			lastVectorSize=vectorSize; vectorSize*=2; // double the vector size
			
			return true;
		}
		@Override public boolean logarithmicScale() { return true; }
		/**
		 * For example, 1048576/512 = 2048, log2 gives 11, plus 1 is 12 sizes from 512 to 1048576.
		 */
		@Override public int nbrIterations() { return (int)StatUtils.log2(MAX_VECTOR_SIZE/MIN_VECTOR_SIZE)+1; }				
	}
      
	public static void main(String[] args) throws uBException {
	  // Computes a feature specific micro benchmark. Available benchmarks are:
	  // - Determine the warp or wavefront size of a device.
	  // - Determine the peak memory bandwidth based on vector operations
	  // - Determine the peak computational performance of a device based a roofline model.
	  // - Determine the performance of matrix multiplication.
	 
	  OpenCLDevice device = new OpenCLDevice(0, 0);
	  // FAST mode keeps each sweep short, with the small bounds chosen by the iterators.
	  uBRunner.MODE mode = uBRunner.MODE.FAST;

	  uBRunner.PRINT_DETAILS=true; uBRunner.PRINT_RESULTS=false; uBRunner.SHOW_CHART=false;  
	  System.out.println(" = = = = = = = =   Mode "+mode+"  ("+uBRunner.NBR_EXPS(mode)+" experiments) = = = = = = = = = = = ");
	  uBRunner.DEBUG_OUTPUT = false; // debugging

	  // do not read the OpenCL code from the .java file
	  KernelLauncher.READ_OPENCL_FROM_JAVA_FILE = false;
	  
	  // Only the matrix multiplication benchmark is run here; the other features need a different
	  // enum value.
	  uBFeature ubcomp = new uBFeature(FEATURE.MATRIX_MULTIPLICATION);

	  // Run the micro benchmark
	  PhaseListener dummyPhaseListener = new PhaseListener() {
		// The listener ignores phase and subresult callbacks, so progress is shown only through
		// the PRINT_DETAILS output.
		@Override public void endOfPhase(KernelLauncher.PHASE phase) {}
		@Override public void startOfPhase(KernelLauncher.PHASE phase) {}
		@Override public void subresult(uB microbenchmark, String theResult) {}
  	 };
	  ubcomp.run(mode, device, dummyPhaseListener);
		
	  // Print results as Json
	  JsonObject jsonObject = ubcomp.resultList();
	  // Lists the JSON keys, such as MaximalPerformance and PerfifoMatrixSize, for the matrix
	  // benchmark.
	  List<String> json_fields = jsonObject.names();
	  System.out.println("Fields of resultList: "+json_fields);
	  System.out.println("ResultList: "+jsonObject);
	  
	  // Show GPU performance curves
	  ubcomp.showData(/*maxExpertLevel*/10);
		  
	  List<uB> set = new ArrayList<uB>();
	}
}
