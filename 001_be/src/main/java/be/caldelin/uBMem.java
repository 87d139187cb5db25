/*
 * Runs OpenCL memory microbenchmarks for one memory type, and either one element type and memory
 * level or one access pattern. A slash-separated benchmark name such as
 * MEMORY/Global/Float/MainMemory fixes those choices through the static parsers. run needs device
 * and mode to be set first. It sweeps array sizes with an array-walk kernel at minimal and maximal
 * occupancy, then has analyze turn the CPI and bandwidth curves into Lambdas for this level and
 * for the sibling benchmarks under the same parent. measureBandwidthAndRidgePoint then sweeps
 * concurrency to set the peak bandwidth and ridge point. Results go to and from JSON, and can also
 * be rebuilt from a database, from embedded JSON or from inline arrays so that showData can chart
 * them.
 */
package be.caldelin;

import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.StatUtilsExt;
import be.ac.garvevex.ir.data.XYData;
import be.ac.garvevex.ir.data.XYRawData;
import be.ac.garvevex.ir.database.StandardDatabase;
import be.ac.garvevex.ir.util.GUI;
import be.ac.garvevex.ir.util.Numeric;
import be.ac.garvevex.ir.util.Pair;
import be.ac.garvevex.ir.util.StatUtils;
import be.ac.garvevex.ir.util.Strings;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import edu.cmu.tetrad.data.ColumnExt;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Memory microbenchmark: measures CPI and bandwidth curves in function of the array size and of the concurrency.
 */
public class uBMem extends uB {

	private static final long serialVersionUID = 1L;

	/**
	 * Indexed by DATA_TYPE ordinal, so the entries must stay in the same order as the constants of
	 * DATA_TYPE; reordering either one silently changes the byte sizes reported for every data
	 * type.
	 */
	static int[] ELEMENT_SIZE = {1,2,4,4,8,8,16}; //for char,char2,float,int,float2,double,float4
	/**
	 * Maps a data type to its size in bytes through its ordinal, e.g. Float has ordinal 2 and
	 * gives 4; freeParam uses it to turn an element count into a byte count.
	 */
	static int elementSize(DATA_TYPE dataType) {return ELEMENT_SIZE[dataType.ordinal()];}

	/**
	 * Picks the kernel family in KernelConfArrayWalk and the size limits in
	 * KernelConfIteratorArraySize; it is the second token of a benchmark name.
	 */
	public enum MEMORY_TYPE {Global, Local, Constant, Private};
	/**
	 * Parsed from the third token of a name; run only produces results for Float and returns early
	 * for every other value.
	 */
	public enum DATA_TYPE {Char,Char2,Float,Int,Float2,Double,Float4};
	/**
	 * When the third token of a name is one of these instead of a DATA_TYPE, the data type falls
	 * back to Float and the memory level to MainMemory; Normal is only chosen when the third token
	 * is a data type.
	 */
	public enum ACCESS_TYPE {Normal, Uncoalesced, BankConflicts, All2All, All2AllUncoalesced};
	/**
	 * extractLambdasFromRange only has size ranges for MainMemory and CacheLevel1,
	 * extractLambdasFromCacheAnalysis handles MainMemory, CacheLevel1 and CacheLevel2, and
	 * CacheLevel3 gets all-zero lambdas from cache analysis and none from the range method.
	 */
	public enum MEMORY_LEVEL {MainMemory,CacheLevel3,CacheLevel2,CacheLevel1};

	/**
	 * Set once by the full constructor and compared field by field in equals; toLabel and the
	 * super name are also built from them.
	 */
	MEMORY_TYPE memType;
	DATA_TYPE elType;
	MEMORY_LEVEL memoryLevel;
	ACCESS_TYPE accessType;

	/**
	 * CPI-versus-size curves from the one-warp and the sixteen-warp, eight-workgroup walks; the
	 * bandwidth-versus-size curve is taken from the same runner as the maximal-occupancy curve, so
	 * its points line up index by index with that curve.
	 */
	XYRawData curve_bw_ifo_size = null, curve_min_occupancy=null, curve_max_occupancy=null;
	/**
	 * Counterparts of the curves above measured with random instead of strided walks, filled only
	 * in FAST mode; setResults keeps an existing curve when the JSON lacks one.
	 */
	XYRawData curve_bw_ifo_size_rw = null, curve_min_occupancy_rw =null, curve_max_occupancy_rw=null;
	/**
	 * Filled by measureBandwidthAndRidgePoint from the concurrency sweep at half the detected
	 * memory size.
	 */
	XYRawData curve_bw_ifo_conc = null, curve_CPIifoConc = null;
    /**
     * Lists of (size in bytes, CPI) per detected level from identifyCaches, set only when analyze
     * is told the whole size range was measured; showData draws them as step curves.
     */
    ArrayList<Pair<Integer,Double>> memory_levels_min, memory_levels_max;
    /**
     * Bandwidth of the FOR copy kernel, measured only for MainMemory; a value of 0 means not
     * measured, and resultList then leaves its key out.
     */
    double bandwidth_measured_with_for = 0;

	/**
	 * Upper bound on size for the CacheLevel1 range, used both to shorten the TEST sweep in run
	 * and to select points in extractLambdasFromRange.
	 */
	private static int CACHE1_MAX = 8192;
	/**
	 * Lower bound on size for the MainMemory range, used the same way as CACHE1_MAX but from
	 * below.
	 */
	private static int MAIN_MEM_MIN = 1024*8192;//up to 8 MB

    /**
     * Public switch for console tracing in identifyCaches, the lambda extractors and run; main
     * turns it on.
     */
    public static boolean PRINT_CACHE_ANALYSIS_DETAILS = false;
    /**
     * When true, showData adds difference curves and splits the minimal and maximal occupancy
     * curves into separate charts, and it no longer pins the y axis at 0.
     */
    static boolean DIFF_CURVE_MIN_MAX_OCC = false;

    /**
     * Kernel source file named as openCLFile by every KernelConf here, and the file the constants
     * below are read from by name, each with the fallback value given as the last argument.
     */
    static String s_openCLFile = "microbenchmarks_comm_kernels.ocl";
    final static int NBR_MEM_READS = readIntDefinedConstant(s_openCLFile,"NBR_MEM_READS",256);
    final static int NBR_MEM_READS_BW = readIntDefinedConstant(s_openCLFile,"NBR_MEM_READS_BW",1000);
    final static int NBR_MEM_READS_OVERLAP = readIntDefinedConstant(s_openCLFile,"NBR_MEM_READS_OVERLAP",16);
    /**
     * Number of memory instructions reported by the arraywalkFixedIterations kernel, whatever the
     * array size; KernelConfArrayWalk requires it to be a multiple of 8.
     */
    final static int NBR_ITERATIONS_WALK = readIntDefinedConstant(s_openCLFile,"NBR_ITERATIONS_WALK",65536);
    /**
     * Passes over the array for Global walks; KernelConfArrayWalk rejects values that are not
     * multiples of 8.
     */
    final static int NBR_PASSES = readIntDefinedConstant(s_openCLFile,"NBR_PASSES",8);
    /**
     * Passes for every non-Global walk; KernelConfArrayWalk rejects values that are not multiples
     * of 16.
     */
    final static int NBR_PASSES_LOCAL = readIntDefinedConstant(s_openCLFile,"NBR_PASSES_LOCAL",2000);
    /**
     * Largest Constant-memory array, used both as the sweep maximum and as a hard limit in
     * KernelConfArrayWalk.
     */
    final static int CONSTANT_ARRAY_SIZE = readIntDefinedConstant(s_openCLFile,"CONSTANT_ARRAY_SIZE",4096);


	/**
	 * Defaults to Global memory, which then chains to Float, MainMemory and Normal access.
	 */
	uBMem() {
		this(MEMORY_TYPE.Global);
	}

	/**
	 * Parses each part of the name separately: MEMORY/Global/Float/MainMemory gives Global, Float,
	 * MainMemory and Normal, while MEMORY/Local/BankConflicts gives Local, Float (fallback),
	 * MainMemory (fallback) and BankConflicts. The first token is never read.
	 */
	uBMem(String name) {
		this(memType(name),dataType(name),memoryLevel(name),accessType(name));
	}

	uBMem(MEMORY_TYPE memType) {
		this(memType,DATA_TYPE.Float,MEMORY_LEVEL.MainMemory);
	}

	uBMem(MEMORY_TYPE memType, ACCESS_TYPE accessType) {
		this(memType,DATA_TYPE.Float,MEMORY_LEVEL.MainMemory,accessType);
	}

	uBMem(MEMORY_TYPE memType, DATA_TYPE elType, MEMORY_LEVEL memoryLevel) {
		this(memType,elType,memoryLevel,ACCESS_TYPE.Normal);
	}


	/**
	 * Fills the remaining super-constructor arguments with an empty description and kernel code,
	 * expert level 0, no result types, depth 1 and a maximal expert level of 1000.
	 */
	uBMem(MEMORY_TYPE memType, DATA_TYPE elType, MEMORY_LEVEL memoryLevel, ACCESS_TYPE accessType) {
        this(memType,elType,memoryLevel,accessType,"", 0,"",null,1,1000);
	}

	protected uBMem(String name, String description, int expertLevel, String kernelCode, ResultType[] results, int depth, int maxExpertLevel) {
		this(memType(name),dataType(name),memoryLevel(name),accessType(name), description,expertLevel,kernelCode,results,depth,maxExpertLevel);
	}

	/**
	 * Every other constructor ends here, so the four enum fields are always set together.
	 */
	protected uBMem(MEMORY_TYPE memType, DATA_TYPE elType, MEMORY_LEVEL memoryLevel, ACCESS_TYPE accessType, String description, int expertLevel, String kernelCode, ResultType[] results, int depth, int maxExpertLevel) {
		// Builds the same name format the static parsers read, so passing the name back through
		// the String constructor gives an equal benchmark. For non-Normal access the name drops
		// element type and level, which only round-trips because the parsers then fall back to
		// Float and MainMemory.
		super("MEMORY/"+memType.toString()+"/"+(accessType==ACCESS_TYPE.Normal?elType.toString()+"/"+memoryLevel.toString() : accessType.toString()), description, expertLevel, kernelCode, results, elType, depth, maxExpertLevel);
		this.memType = memType;
		this.elType = elType;
		this.memoryLevel = memoryLevel;
		this.accessType = accessType;
	}

	/**
	 * Reads the second slash-separated token; any failure of valueOf becomes an
	 * IllegalArgumentException that quotes the whole name.
	 */
	static MEMORY_TYPE memType(String str) {
		String tokens[] = str.split("/");
		MEMORY_TYPE memtype = null;
		try {
			memtype = MEMORY_TYPE.valueOf(tokens[1]);
		} catch (Exception e) {
			throw new IllegalArgumentException("Incorrect memory type "+tokens[1]+ " in benchmark description: "+str);
		}
		return memtype;
	}

	/**
	 * Normal whenever the third token parses as a DATA_TYPE; otherwise that token must name an
	 * ACCESS_TYPE or the call fails.
	 */
	static ACCESS_TYPE accessType(String str) {
		if (isDataType(str)) return ACCESS_TYPE.Normal;
		String tokens[] = str.split("/");
		ACCESS_TYPE access_type = null;
		try {
			access_type = ACCESS_TYPE.valueOf(tokens[2]);
		} catch (Exception e) {
			throw new IllegalArgumentException("Incorrect accesstype "+tokens[2]+ " in benchmark description: "+str);
		}
		return access_type;
	}

	/**
	 * Returns false both when the third token is not an ACCESS_TYPE and when the name has fewer
	 * than three tokens, because the index error is caught as well.
	 */
	static boolean isAccessType(String str) {
		String tokens[] = str.split("/");
		try {
			ACCESS_TYPE.valueOf(tokens[2]);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Third token as element type. Names whose third token is an access type fall back to Float,
	 * with Uncoalesced handled first so it skips the error print, and any other unknown token is
	 * rejected.
	 */
	static DATA_TYPE dataType(String str) {
		String tokens[] = str.split("/");
		if (tokens[2].equals("Uncoalesced")) return DATA_TYPE.Float;
		DATA_TYPE data_type = null;
		try {
			data_type = DATA_TYPE.valueOf(tokens[2]);
		} catch (Exception e) {
			//we found not a datatype. We guess it's an accesstype, in which case we set the datatype to the default (i.e. float)
			System.err.println("Is no DATA_TYPE: "+tokens[2]+ " in uBMem");
			if (isAccessType(str)) {
				return DATA_TYPE.Float;
			} else {
				throw new IllegalArgumentException("Incorrect datatype "+tokens[2]+ " in benchmark description: "+str);
			}			
		}
		return data_type;
	}

	/**
	 * Also prints to stderr for every non-data-type token except Uncoalesced, so parsing an
	 * access-type name through the String constructor produces such messages.
	 */
	static boolean isDataType(String str) {
		String tokens[] = str.split("/");
		if (tokens[2].equals("Uncoalesced")) return false;
		try {
			DATA_TYPE.valueOf(tokens[2]);
		} catch (Exception e) {
			System.err.println("Is no DATA_TYPE: "+tokens[2]+ " in uBMem");
			return false;
		}
		return true;
	}

	/**
	 * A fourth token is required unless the third token is an access type, in which case the level
	 * defaults to MainMemory.
	 */
	static MEMORY_LEVEL memoryLevel(String str) {
		String tokens[] = str.split("/");
		if (tokens.length < 4) {
			if (isAccessType(str)) {
				return MEMORY_LEVEL.MainMemory;
			} else {
				throw new IllegalArgumentException("Expecting memory level as third token in benchmark description: "+str);
			}
		}
		MEMORY_LEVEL memoryLevel = null;
		try {
			memoryLevel = MEMORY_LEVEL.valueOf(tokens[3]);
		} catch (Exception e) {
			throw new IllegalArgumentException("Incorrect memory level "+tokens[3]+ " in benchmark description: "+str);			
		}
		return memoryLevel;
	}

    MEMORY_TYPE memType() {
		return memType;
	}

    @Override
    public String toLabel() {
        // Same text as the name given to the super constructor, without its leading MEMORY/ token.
        String str = memType.toString()+"/"+(accessType==ACCESS_TYPE.Normal?elType.toString()+"/"+memoryLevel.toString() : accessType.toString());
        return str;
    }


    /**
     * Equality depends only on the four enum fields; device, mode, description and measured curves
     * are ignored.
     */
    @Override
	public boolean equals(Object obj) {
		if (obj instanceof uBMem) {
			uBMem ub = (uBMem) obj;
			if ((ub.memType == memType) && (ub.elType == elType) && (ub.memoryLevel == memoryLevel) && (ub.accessType == accessType)) return true;
		}
		return false;
	}

	@Override
	public JsonObject resultList() {
		JsonObject obj = new JsonObject();
        if (lambdas != null) {
            obj.add(ResultType.Bandwidth.toString(), lambdas.peakPerformance);
            obj.add(ResultType.SmallLambda.toString(), lambdas.smallLambda);
            obj.add(ResultType.BigLambda.toString(), lambdas.bigLambda);
            obj.add(ResultType.RidgePoint.toString(), lambdas.ridgepoint);
            obj.add(ResultType.MemorySize.toString(), lambdas.memorySize);
        }
        // The key keeps this exact spelling because setResults looks it up under the same string.
        if (bandwidth_measured_with_for>0) obj.add("Bandwith_for_loop", bandwidth_measured_with_for);
		if (curve_bw_ifo_size!=null) obj.add(ResultType.BWifoSize.toString(), toJson(curve_bw_ifo_size.GetName(), false, false, curve_bw_ifo_size));
		if ((curve_min_occupancy!=null) || (curve_max_occupancy!=null)) obj.add(ResultType.CPIifoSize.toString(), toJson(ResultType.CPIifoSize.label, true, false, curve_min_occupancy,curve_max_occupancy));
        if (curve_CPIifoConc!=null) obj.add(ResultType.CPIifoConc.toString(), toJson(curve_CPIifoConc.GetName(), false, false, curve_CPIifoConc));
        if (curve_bw_ifo_conc!=null) obj.add(ResultType.BWifoConc.toString(), toJson(curve_bw_ifo_conc.GetName(), false, false, curve_bw_ifo_conc));
		if (curve_bw_ifo_size_rw!=null) obj.add(ResultType.BWifoSizeRW.toString(), toJson(curve_bw_ifo_size_rw.GetName(), false, false, curve_bw_ifo_size_rw));
		if ((curve_min_occupancy_rw !=null) || (curve_max_occupancy_rw!=null)) obj.add(ResultType.CPIifoSizeRW.toString(), toJson(ResultType.CPIifoSizeRW.label, true, false, curve_min_occupancy_rw,curve_max_occupancy_rw));

		return obj;
	}

	@Override
    public void setResults(uBRunner.MODE mode, JsonObject resultList) {
		this.mode = mode;
        lambdas = be.caldelin.http.GPUPerfDB.json2lambdas(resultList);
        bandwidth_measured_with_for = resultList.getDouble(("Bandwith_for_loop"),0);
		curve_bw_ifo_size = fromJson(resultList, ResultType.BWifoSize,0);
		curve_min_occupancy = fromJson(resultList, ResultType.CPIifoSize,0, ResultType.CPIifoSizeMinOcc);
		curve_max_occupancy = fromJson(resultList, ResultType.CPIifoSize,1, ResultType.CPIifoSizeMaxOcc);
        curve_CPIifoConc = fromJson(resultList, ResultType.CPIifoConc,0);
        curve_bw_ifo_conc = fromJson(resultList, ResultType.BWifoConc,0);
		// The three curves from random walks are only overwritten when present, so loading a
		// result without them keeps curves already held.
		XYRawData xy = fromJson(resultList, ResultType.BWifoSizeRW,0);
		if (xy!=null) curve_bw_ifo_size_rw = xy;
		xy = fromJson(resultList, ResultType.CPIifoSizeRW,0);
		if (xy!=null) curve_min_occupancy_rw = xy;
		xy = fromJson(resultList, ResultType.CPIifoSizeRW,1);
		if (xy!=null) curve_max_occupancy_rw = xy;
	}

	/**
	 * Phase count is a factor times 2 times the number of array sizes, plus the number of
	 * concurrency points, with the factor 3.5 in FAST and 1 otherwise; e.g. 17 sizes and 26
	 * concurrency points give (int)(3.5*2*17+26)=145 in FAST and 60 in other modes.
	 */
	@Override
	public int nbrPhasesPerExperiment(OpenCLDevice device, uBRunner.MODE mode) {
		return (int) (((mode==uBRunner.MODE.FAST?3.5:1)*2*new KernelConfIteratorArraySize(device).nbrIterations()) + new KernelConcurrencyIterator(device, mode).nbrIterations());
	}

	/**
	 * Curves alone do not count as results; lambdas must also exist, so data from
	 * fromHardCodedData reports false.
	 */
	@Override
	public boolean hasResults() {
		return mode!=null && lambdas != null;
	}


	/**
	 * Measures the CPI and bandwidth curves in function of the array size and derives the lambdas from them.
	 */
	@Override
	public void run() {
		// Clears a static flag of uBRunner, which affects every other runner in the process as
		// well.
		uBRunner.DISPLAY_COMP_PERF = false;
		if (device==null || mode==null) throw new IllegalArgumentException("Device or mode not yet specified in uBMem.");
		// Returns without touching any curve or lambda, so such benchmarks keep hasResults false.
		if (elType != DATA_TYPE.Float) {
			System.err.println("Other than float/int (4 bytes) is not supported yet as datatype (here"+elType+")...");
			return;
		}
		// Eight concurrent workgroups of the FOR copy kernel give the extra bandwidth value stored
		// for MainMemory only.
		if (memoryLevel==MEMORY_LEVEL.MainMemory) {
			uBRunner runner = new uBRunner(device, new KernelConfMemAccess(MEM_ACCESS_TYPE.FOR, 8), mode, null);
			bandwidth_measured_with_for = runner.bandwidth();
		}
        // A bound of 0 means unbounded, both here and inside KernelConfIteratorArraySize.
        int range_array_size_min=0, range_array_size_max=0;
        // In TEST mode only MainMemory levels and Global CacheLevel1 are measured, and every other
        // combination returns before any sweep. Global CacheLevel1 gets an upper size bound and
        // Global MainMemory a lower one, while non-Global MainMemory keeps the full range.
        if (mode==uBRunner.MODE.TEST) {
            if ((memoryLevel==MEMORY_LEVEL.MainMemory) || ((memType == MEMORY_TYPE.Global) && (memoryLevel==MEMORY_LEVEL.CacheLevel1))) {
                if (memType == MEMORY_TYPE.Global) {
                    if (memoryLevel==MEMORY_LEVEL.CacheLevel1) range_array_size_max = CACHE1_MAX;
                    else range_array_size_min = MAIN_MEM_MIN;
                }
            } else return;
        }
		// Skipped when lambdas already exist, which happens for a sibling whose lambdas were
		// filled by another benchmark's analyze; such a run goes straight to the concurrency
		// measurement below.
		if (lambdas==null) {
		    //minimal occupancy
            uBRunner runner_min_occupancy = new uBRunner(new KernelConfIteratorArraySize(device,range_array_size_min,range_array_size_max), new KernelConfArrayWalk(device, 1, 1, 1, 2048, false), device, mode, phaseListener);
            curve_min_occupancy = runner_min_occupancy.cpimemCurve;
            setNames(curve_min_occupancy, ResultType.CPIifoSizeMinOcc);
            //max occupancy
            uBRunner runner_max_occupancy = new uBRunner(new KernelConfIteratorArraySize(device,range_array_size_min,range_array_size_max), new KernelConfArrayWalk(device, 16, 8, 1, 2048, false), device, mode, phaseListener);
            curve_max_occupancy = runner_max_occupancy.cpimemCurve;
            setNames(curve_max_occupancy, ResultType.CPIifoSizeMaxOcc);
            //bandwidth curve (defined to be equal to runner_max_occupancy.bandwidth curve
            curve_bw_ifo_size = runner_max_occupancy.bandwidthCurve;
            curve_bw_ifo_size.SetName(ResultType.BWifoSize.label);

            //deduct additional information
            analyze(mode!=uBRunner.MODE.TEST);

            // Random-walk curves are measured in FAST mode only, capped at 4096*1024 elements. A
            // failure is appended to errorLog instead of thrown, and the strided curves and
            // lambdas computed above are kept.
            if (mode==uBRunner.MODE.FAST) {
                try {
                    range_array_size_max = 4096 * 1024;
                    //minimal occupancy
                    uBRunner runner_min_occupancy_rw = new uBRunner(new KernelConfIteratorArraySize(device,range_array_size_min,range_array_size_max), new KernelConfArrayWalk(device, 1, 1, 1, 2048, true), device, mode, phaseListener);
                    curve_min_occupancy_rw = runner_min_occupancy_rw.cpimemCurve;
                    curve_min_occupancy_rw.SetName("minimal occupancy (1 warp)");
                    //max occupancy
                    uBRunner runner_max_occupancy_rw = new uBRunner(new KernelConfIteratorArraySize(device,range_array_size_min,range_array_size_max), new KernelConfArrayWalk(device, 16, 8, 1, 2048, true), device, mode, phaseListener);
                    curve_max_occupancy_rw = runner_max_occupancy_rw.cpimemCurve;
                    curve_max_occupancy_rw.SetName("maximal occupancy");
                    //bandwidth curve (defined to be equal to runner_max_occupancy.bandwidth curve
                    curve_bw_ifo_size_rw = runner_max_occupancy_rw.bandwidthCurve;
                    curve_bw_ifo_size_rw.SetName(ResultType.BWifoSizeRW.label);
                } catch (Exception e) {
                    errorLog += "Random walk crashed with "+e+";";
                }
            }
        }

        // memorySize is in KB, so the concurrency sweep uses half the detected level size, e.g.
        // 65536 KB is measured at 32768 KB.
        if (lambdas!=null) {
            if (lambdas.memorySize>0) {
                measureBandwidthAndRidgePoint(lambdas.memorySize / 2);
                if (PRINT_CACHE_ANALYSIS_DETAILS) System.out.println("Lambdas for "+memoryLevel+" :"+lambdas+" (with BW measurement at "+lambdas.memorySize/2+"KB)");
                if (memoryLevel == MEMORY_LEVEL.MainMemory) {
                    // Reset after the measurement so that MainMemory results report a memory size
                    // of 0.
                    lambdas.memorySize = 0;
                }

            }
        }
	}

    /**
     * Extracts lambdas from the measured curves (within the ranges of memory size given in code) and,
     * if the whole range was measured, from the identified memory levels. Also fills in the lambdas of the other memory levels of the parent.
     * @param measuredWholeRange
     */
    public void analyze(boolean measuredWholeRange) {

        // Range-based lambdas are computed first; cache-level results below only replace their
        // ridge point and memory size, or stand in for them when no range applies to this level.
        lambdas = extractLambdasFromRange(curve_bw_ifo_size,curve_min_occupancy,curve_max_occupancy,memoryLevel);
        Lambdas lambdas_from_cache_analysis = null;
        // Both occupancy curves go through identifyCaches, and more than three levels for either
        // curve only adds a note to errorLog without stopping the analysis.
        if (measuredWholeRange) {
            if (PRINT_CACHE_ANALYSIS_DETAILS) System.out.println("memory_levels_min:");
            double data_min[] = (double []) curve_min_occupancy.xData().getRawData();
            memory_levels_min = identifyCaches(data_min, (double []) curve_min_occupancy.yData().getRawData());
            if (memory_levels_min.size()>3) errorLog += "More than 3 identified memory levels for minimal occupancy curve... ";
            if (PRINT_CACHE_ANALYSIS_DETAILS) System.out.println("memory_levels_max:");
            double data_max[] = (double []) curve_max_occupancy.xData().getRawData();
            memory_levels_max = identifyCaches(data_max, (double []) curve_max_occupancy.yData().getRawData());
            if (memory_levels_max.size()>3) errorLog += "More than 3 identified memory levels for maximal occupancy curve... ";

            lambdas_from_cache_analysis = extractLambdasFromCacheAnalysis(memory_levels_min,memory_levels_max,memoryLevel);
        } else {
            //we are at least able to fill in the memory size
            if ((lambdas!=null) && (curve_min_occupancy!=null)) lambdas.memorySize = (int) curve_min_occupancy.GetXMax()/1024;
        }

        // Every ridge point built by extractLambdasFromCacheAnalysis is 0, so after this merge the
        // ridge point is only meaningful once measureBandwidthAndRidgePoint has run.
        if (lambdas==null) lambdas = lambdas_from_cache_analysis;
        else {
            if (lambdas_from_cache_analysis!=null) {
                lambdas.ridgepoint = lambdas_from_cache_analysis.ridgepoint;
                lambdas.memorySize = lambdas_from_cache_analysis.memorySize;
            }
        }

        //also process the other memory levels of the parent
        if (parent != null && parent.children!=null) {
	        for (uBType child : parent.children) {
	        if (child != this) {
                uBMem mem_child = (uBMem) child;
                Lambdas l = extractLambdasFromRange(curve_bw_ifo_size, curve_min_occupancy, curve_max_occupancy, mem_child.memoryLevel);
                Lambdas l2 = measuredWholeRange ?extractLambdasFromCacheAnalysis(memory_levels_min, memory_levels_max, mem_child.memoryLevel) :null;
                if (l==null) l = l2;
                else {
                    if (l2!=null) {
                        l.ridgepoint = l2.ridgepoint;
                        l.memorySize = l2.memorySize;
                    }
                }
                mem_child.lambdas = l;
            }
        }
        }
    }


    public static Lambdas extractLambdasFromRange(XYRawData curve_bw_ifo_size, XYRawData curve_min_occupancy, XYRawData curve_max_occupancy, MEMORY_LEVEL memoryLevel) {
        // Returns null without a bandwidth curve and also for CacheLevel2 and CacheLevel3, where
        // no size range is defined.
        if (curve_bw_ifo_size==null) return null;
        int range_array_size_min=0, range_array_size_max=0;
        if (memoryLevel==MEMORY_LEVEL.MainMemory || memoryLevel==MEMORY_LEVEL.CacheLevel1) {
            if (memoryLevel==MEMORY_LEVEL.CacheLevel1) {
                range_array_size_max = CACHE1_MAX;
            }
            else range_array_size_min = MAIN_MEM_MIN;
        } else return null;
        ColumnExt xCol = curve_bw_ifo_size.xData();
        ColumnExt yCol = curve_bw_ifo_size.yData();
        double bw_max = 0;
        double bw_2ndmax = 0;
        int bw_2ndmax_idx = -1;
        int bw_max_idx = -1;
        //Determine the maximal bandwidth for the levels between range_array_size_min and range_array_size_max
        for (int i=0; i<xCol.size(); i++) {
            double size = xCol.at(i);
            if ((range_array_size_min==0)||(size>=range_array_size_min)) {
                if ((range_array_size_max==0)||(size<=range_array_size_max)) {
                    // A new maximum pushes the old one down to second place; an equal value goes
                    // to the else branch and can become the second maximum.
                    if (yCol.at(i)>bw_max) {
                        bw_2ndmax = bw_max;
                        bw_2ndmax_idx = bw_max_idx;
                        bw_max = yCol.at(i);
                        bw_max_idx = i;
                    } else {
                        if (yCol.at(i)>bw_2ndmax) {
                            bw_2ndmax_idx = i;
                            bw_2ndmax = yCol.at(i);
                        }
                    }
                }
            }
        }
        // The second-highest point is used and the single top value is ignored. CPI values are
        // read at the same index, so both occupancy curves must share the bandwidth curve's x
        // points. For example, range bandwidths 251, 242, 236, 233 select 242, with its CPI values
        // at that index.
        if (bw_2ndmax_idx>0) {
            int best_size = (int) xCol.atI(bw_2ndmax_idx); //we take the second max BW value (i.e. not theoretical max)
            double bandwidth = yCol.at(bw_2ndmax_idx);
            double small_lambda = curve_max_occupancy==null?0:curve_max_occupancy.yData().at(bw_2ndmax_idx);
            double big_lambda = curve_min_occupancy==null?0:curve_min_occupancy.yData().at(bw_2ndmax_idx);
            Lambdas lambdas = new Lambdas(small_lambda, big_lambda, bandwidth, 0, 0);
            if (PRINT_CACHE_ANALYSIS_DETAILS) System.out.println("Lambdas for "+memoryLevel+" and size "+best_size +": "+lambdas+" (taken from range)");
            return lambdas;
        } else {
            // With no second maximum at an index above 0, only the top bandwidth is kept and both
            // lambdas stay 0.
            return new Lambdas(0, 0, bw_max, 0, 0);
        }
    }


	/**
	 * 
	 * @param x (i.e. size)
	 * @param y (i.e. CPI)
	 * @return for each identified memory level a pair of its size and its CPI
	 */
	public static ArrayList<Pair<Integer,Double>> identifyCaches(double x[], double y[]) {
        // Rejects x values that repeat or decrease; sizes must be strictly increasing.
        for (int i = 1; i < x.length; i++) {
       		if (x[i]<=x[i-1]) throw new IllegalArgumentException("X-values are expected to be monotically increasing (not the case in point "+i);
        }
        ArrayList<Pair<Integer, Double>> caches = new ArrayList<Pair<Integer, Double>>();
        if (x.length == 0) return caches;
        // One or two points give a single level at the last size, with a CPI of y[0] or the mean
        // of the first two values.
        if (x.length < 3) {
            caches.add(new Pair<Integer, Double>((int) x[x.length - 1], y.length == 1 ? y[0] : (y[0] + y[1]) / 2d));
            return caches;
        }
        // Sized n+1 with zero sentinels at both ends, so the scan below can read rel_diffs[t+1]
        // for every t up to n-1.
        double rel_diffs[] = new double[x.length + 1];
        rel_diffs[0] = 0;
        //1. Determine the relative differences
        double y_min = y[0];
        for (int i = 1; i < x.length; i++) {
            // Relative CPI change from the previous point, e.g. 110 to 205 gives 0.86; y_min is
            // the lowest CPI on the whole curve.
            rel_diffs[i] = (y[i] - y[i - 1]) / y[i - 1];
            if (y[i]<y_min) y_min = y[i];
        }
        rel_diffs[x.length] = 0;
        int cache_level = 0;
        double prev_cache = y_min;
        int nbr_cache = 0;
        // Each pass scans ahead to the next jump and records one level ending just before it. If
        // the scan reaches the end without a jump, the last point becomes the final level. For
        // example, y = 100 five times and then 200 three times gives levels (x[4], 100) and (x[7],
        // 200).
        for (int t = 1; t < x.length; t++) {
            nbr_cache = 0;
            //we skip elements until a number of conditions are fulfilled, indicating a cache beginning
            while ((t < x.length) && !((rel_diffs[t] > 0.05) && (rel_diffs[t - 1] < 0.05) && (rel_diffs[t] > rel_diffs[t - 1]) && (rel_diffs[t + 1] >= 0) && (nbr_cache > 2))) {
                t++;
                nbr_cache++;
            }
            // When the new level's CPI is less than 1.5 times the previous level's, the previous
            // level is dropped, so the two plateaus merge into the later one.
            if ((cache_level > 0) && (y[t - 1] / prev_cache < 1.5)) {
                if (PRINT_CACHE_ANALYSIS_DETAILS) System.out.println("level switch is not x 1.5!! => we remove previous level");
                caches.remove(caches.size()-1);
                prev_cache = y_min;
                cache_level--;
            }
            cache_level++;
            //once we are out this loop, we should have found the begin point of a level
            double cacheSize = x[t - 1];
            double lambda = t > 2 ? (y[t - 1] + y[t - 2] + y[t - 3]) / 3d : (y[t - 1] + y[t - 2]) / 2d;
            if (PRINT_CACHE_ANALYSIS_DETAILS) System.out.println("MEMORY LEVEL " + cache_level + ": " + (int) cacheSize + "B L=" + Numeric.truncate(lambda, 1) + "c");
            caches.add(new Pair<Integer, Double>((int) cacheSize, lambda));
            prev_cache = lambda;
        }
        return caches;
    }


	
	/**
	 * Tries to find lambda values based on memory levels
	 * 
	 * @param memory_levels_min
	 * @param memory_levels_max
	 * @param memoryLevel
	 * @return the lambdas for the given memory level
	 */
	public static Lambdas extractLambdasFromCacheAnalysis(ArrayList<Pair<Integer, Double>> memory_levels_min, ArrayList<Pair<Integer, Double>> memory_levels_max, MEMORY_LEVEL memoryLevel) {
		// All-zero lambdas are returned when the lists have too few levels for the requested
		// memory level.
		Lambdas lambdas = new Lambdas(0, 0, 0, 0, 0);
        int nbr_levels_min = memory_levels_min.size();
        int nbr_levels_max = memory_levels_max.size();
        // Ties go to the minimal-occupancy list. Sizes are taken from the list with more levels,
        // and the fallback CPI mapping below reads the shorter list.
        ArrayList<Pair<Integer, Double>> pairs_most_levels = nbr_levels_min >= nbr_levels_max ? memory_levels_min : memory_levels_max;
        ArrayList<Pair<Integer, Double>> pairs_least_levels = nbr_levels_min >= nbr_levels_max ? memory_levels_max : memory_levels_min;
        int nbr_levels = pairs_most_levels.size();
        switch (memoryLevel) {
            // Main memory is the last detected level: its size in bytes becomes KB, big lambda
            // comes from the last minimal-occupancy level and small lambda from the last
            // maximal-occupancy level.
            case MainMemory:
                if (nbr_levels > 0) {
                    int memory_size = pairs_most_levels.get(nbr_levels-1).first();
                    double big_lambda = nbr_levels_min > 0 ? memory_levels_min.get(nbr_levels_min-1).second() : 0;
                    double small_lambda = nbr_levels_max > 0 ? memory_levels_max.get(nbr_levels_max-1).second() : 0;
                    lambdas = new Lambdas(small_lambda, big_lambda, 0, 0, memory_size/1024);
                }
                break;
            // Needs at least three levels in the longer list and takes index 1. A list with no
            // more than two levels instead gets its CPI from secondCacheLevelCPI, which reads the
            // shorter list.
            case CacheLevel2:
                if (nbr_levels > 2) {
                    int memory_size = pairs_most_levels.get(1).first();
                    double big_lambda = nbr_levels_min > 2 ? memory_levels_min.get(1).second() : secondCacheLevelCPI(pairs_least_levels, pairs_most_levels);
                    double small_lambda = nbr_levels_max > 2 ? memory_levels_max.get(1).second() : secondCacheLevelCPI(pairs_least_levels, pairs_most_levels);
                    int ridge_point = 0;
                    double peak_performance = 0;
                    lambdas = new Lambdas(small_lambda, big_lambda, peak_performance, ridge_point, memory_size / 1024);
                }
                break;
            // Needs at least two levels in the longer list; index 0 of both lists supplies the CPI
            // values, so each list must hold at least one level.
            case CacheLevel1:
                if (nbr_levels > 1) {
                    int memory_size = pairs_most_levels.get(0).first();
                    double big_lambda = memory_levels_min.get(0).second();
                    double small_lambda = memory_levels_max.get(0).second();
                    int ridge_point = 0;
                    double peak_performance = 0;
                    lambdas = new Lambdas(small_lambda, big_lambda, peak_performance, ridge_point, memory_size / 1024);
                }
                break;
            default:
                break;
        }
        if (PRINT_CACHE_ANALYSIS_DETAILS) System.out.println("Lambdas for " + memoryLevel + ": " + lambdas+" (based on cache analysis)");
        return lambdas;
	}

	/**
	 * Decides which entry of the shorter level list stands for the second cache level. An empty
	 * list gives 0 and a single entry gives its own CPI.
	 */
	private static double secondCacheLevelCPI(ArrayList<Pair<Integer, Double>> pairs_least_levels,
								    ArrayList<Pair<Integer, Double>> pairs_most_levels) {
        if (pairs_least_levels.size() < 2) return pairs_least_levels.isEmpty() ? 0 : pairs_least_levels.get(0).second();
        int level_to_be_mapped = pairs_least_levels.get(0).first();
        //so we map this level to the first or second level in pairs_most_levels
        int first_level = pairs_most_levels.get(0).first();
        int second_level = pairs_most_levels.get(1).first();
        // Maps the shorter list's first level to whichever of the longer list's first two sizes is
        // nearer. For example, 65536 against 16384 and 2097152 is nearer the first, so the shorter
        // list's second entry is used.
        if (level_to_be_mapped - first_level < second_level - level_to_be_mapped) {
            return (pairs_least_levels.get(1).second());
        }
        return pairs_least_levels.get(0).second();
    }


    /**
     * memorySize is in KB. A one-warp, one-workgroup walk over half that size is swept over
     * concurrency, and the resulting curves give the peak bandwidth and the ridge point, which are
     * merged into lambdas.
     */
    public Lambdas measureBandwidthAndRidgePoint(int memorySize) {
		// Half of memorySize counted in 4-byte elements: 32768 KB gives 33554432 bytes, 8388608
		// elements, and a middle of 4194304.
		int middle = (memorySize*1024/4)/2; //we take the middle, and devide memorySize to get it expressed in amount of integers
        // A memorySize of 0 gives 0 here, and the method then returns null without measuring.
        if (middle==0) {
            System.err.println("Warning: trying to measure memory BW for size 0... (memorySize="+memorySize+"KB)");
            return null;
        }
        KernelConf kernelConf = new KernelConfArrayWalk(device,1, 1, 1, middle,false);
		KernelConfIterator kernelConfIterator = new KernelConcurrencyIterator(device,mode);
		uBRunner ubrunner = new uBRunner(kernelConfIterator,kernelConf,device, mode,phaseListener);
		curve_CPIifoConc = ubrunner.cpimemCurve;
        // Label for the curve names: 32768 KB gives 16777216 bytes, above 5000000, so it reads "16
        // MB"; values above 5000 but not above 5000000 are shown in KB.
        int nbrBytes = memorySize*1024/2;
        String bytes_str = (nbrBytes) +" B";
        if (nbrBytes>5000000) bytes_str = (nbrBytes/1048576)+" MB";
        else if (nbrBytes>5000) bytes_str = (nbrBytes/1024)+" KB";
        setNames(curve_CPIifoConc,ResultType.CPIifoConc,"(data size = "+bytes_str+")");
        curve_bw_ifo_conc = ubrunner.bandwidthCurve;
        setNames(curve_bw_ifo_conc,ResultType.BWifoConc,"(data size = "+bytes_str+")");

		//calculate ridge point
		double convergenceValue = StatUtilsExt.convergenceValue(curve_CPIifoConc, true, 0);
		//calculate peak performance
        double peak_performance = StatUtilsExt.yMaxWithoutOutliers(curve_bw_ifo_conc);
        // Without earlier lambdas only bandwidth and ridge point are filled in, and both lambdas
        // and the memory size stay 0.
        if (lambdas==null) {
            lambdas = new Lambdas(0,0,peak_performance,(int)Math.ceil(convergenceValue),0);
        } else {
            if (lambdas.peakPerformance==0) lambdas.setPeakPerformance(peak_performance);
            else lambdas.peakPerformance = Math.min(lambdas.peakPerformance,peak_performance);
            lambdas.ridgepoint = (int)Math.ceil(convergenceValue);
        }
        return lambdas;
	}

	@Override
	public void showData(int expertLevel) {
		// Clears the shared central frame and makes later charts in this process go into one
		// frame.
		GUI.centralFrame = null;
		GUI.showInOneFrame = true;
		// Each chart appears only when the requested expert level reaches that result type's level
		// and the curve exists.
		if ((expertLevel >= ResultType.BWifoSize.expertLevel) && (curve_bw_ifo_size != null)) {
			ChartOptions chart = uBRunner.showDataInChart(curve_bw_ifo_size.GetName(), new XYData[]{curve_bw_ifo_size});
			chart.mLogarithmicX = true;
			chart.show(description).setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        }
        if ((expertLevel>=ResultType.BWifoConc.expertLevel) && (curve_bw_ifo_conc!=null)) {
		    uBRunner.showDataInChart(curve_bw_ifo_conc.GetName(),new XYData[]{curve_bw_ifo_conc}).show(description).setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        }
        if ((expertLevel>=ResultType.CPIifoConc.expertLevel) && (curve_CPIifoConc!=null)) {
		    uBRunner.showDataInChart(curve_CPIifoConc.GetName(),new XYData[]{curve_CPIifoConc}).show(description).setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        }
        // The cache chart needs more than two points on the minimal-occupancy curve;
        // curve_max_occupancy is added later without a null check, so both curves are expected
        // together.
        if ((expertLevel >= ResultType.CPIifoSize.expertLevel) && (curve_min_occupancy != null) && (curve_min_occupancy.GetNbrData() > 2)) {
            ChartOptions opt = new ChartOptions("Memory cache analysis");
            opt.mShowCorrelation = false;
            opt.mMinMaxSliders = false;
            opt.mLogarithmicX = true;
            if (!DIFF_CURVE_MIN_MAX_OCC) opt.mYMin = 0;
            opt.AddData(curve_min_occupancy);
            // Draws each level as a horizontal step from the previous level's size to its own. For
            // example, first x 128 and levels (8192, 110) and (2097152, 205) give the points
            // (128,110), (8192,110), (8192,205) and (2097152,205).
            if (memory_levels_min != null) {
                XYRawData memories_curve_min = new XYRawData("x", "y");
                memories_curve_min.SetName("Memory levels min ");
                int prev_mem = (int) curve_min_occupancy.xData().at(0);
                for (Pair<Integer, Double> p : memory_levels_min) {
                    memories_curve_min.add(prev_mem, p.second());
                    memories_curve_min.add(p.first(), p.second());
                    prev_mem = p.first();
                }
                opt.AddData(memories_curve_min);
            }
            // In difference mode the minimal-occupancy chart is shown on its own, and a new chart
            // titled with the device name is started for the maximal-occupancy curve.
            if (DIFF_CURVE_MIN_MAX_OCC) {
                XYData diffs = StatUtilsExt.differenceCurve(curve_min_occupancy);
                opt.AddData(diffs);
                //we have to start a new chart
                opt.show().setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                opt = new ChartOptions("Memory analysis of " + device.deviceName);
                opt.mShowCorrelation = false;
                opt.mMinMaxSliders = false;
                opt.mLogarithmicX = true;
            }
            opt.AddData(curve_max_occupancy);
            if (memory_levels_max != null) {
                XYRawData memories_curve_max = new XYRawData("x", "y");
                memories_curve_max.SetName("Memory levels max ");
                int prev_mem = (int) curve_max_occupancy.xData().at(0);
                for (Pair<Integer, Double> p : memory_levels_max) {
                    memories_curve_max.add(prev_mem, p.second());
                    memories_curve_max.add(p.first(), p.second());
                    prev_mem = p.first();
                }
                opt.AddData(memories_curve_max);
            }
            if (DIFF_CURVE_MIN_MAX_OCC) {
                XYData diffs = StatUtilsExt.differenceCurve(curve_max_occupancy);
                opt.AddData(diffs);
            }

            opt.show().setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        }
			// The random-walk charts ignore expertLevel and appear whenever their curves exist.
			if ((curve_bw_ifo_size_rw != null)) {
				ChartOptions chart = uBRunner.showDataInChart(curve_bw_ifo_size_rw.GetName(), new XYData[]{curve_bw_ifo_size_rw});
				chart.mLogarithmicX = true;
				chart.show(description).setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            }

			if ((curve_min_occupancy_rw != null) && (curve_min_occupancy_rw.GetNbrData() > 2)) {
				ChartOptions opt;
				opt = new ChartOptions("Memory cache analysis with random walk");
				opt.mShowCorrelation = false;
				opt.mMinMaxSliders = false;
				opt.mLogarithmicX = true;
                if (!DIFF_CURVE_MIN_MAX_OCC) opt.mYMin = 0;
				opt.AddData(curve_min_occupancy_rw);
				opt.AddData(curve_max_occupancy_rw);
				opt.show().setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			}
	}


    /**
     * Sets uBRunner's print flags, runs one Global/Float/MainMemory benchmark in FAST mode on
     * OpenCLDevice(0,0), prints the result JSON and shows every chart allowed at expert level 3.
     */
    public static void main(String[] args) {
        OpenCLDevice device = new OpenCLDevice(0,0);
        uBRunner.MODE mode = uBRunner.MODE.FAST;
        uBRunner.PRINT_DETAILS = true;
        uBRunner.PRINT_RESULTS = false;
        uBRunner.DISPLAY_COMP_PERF = false;
        System.out.println(" = = = = = = = =   Mode "+mode+"  ("+uBRunner.NBR_EXPS(mode)+" experiments) = = = = = = = = = = = ");
        uBMem ubMem = new uBMem(MEMORY_TYPE.Global, DATA_TYPE.Float, MEMORY_LEVEL.MainMemory);
        PRINT_CACHE_ANALYSIS_DETAILS = true;
        ubMem.run(mode,device);
        System.out.println("ResultList: "+ubMem.resultList());
        ubMem.showData(3);
    }


    /**
     * Random walk where each warp reads consecutive elements, the warp blocks being randomly permuted.
     */
    public static int[] setRandomWalkWarpArray(int arraySize, int warpSize) {
        // Each block of warpSize consecutive elements is moved as a whole. Shuffling block numbers
        // by always swapping with a strictly later position (Sattolo's method) makes them one
        // cycle, so following the table as next indices visits every block before returning. For
        // example, size 8 and warp 4 always give [4,5,6,7,0,1,2,3].
        if (arraySize % warpSize != 0) throw new IllegalArgumentException("ArraySize ("+arraySize+") must be a multiple of the warpsize ("+warpSize+") in KernelLauncherComm.setRandomWalkWarpArray.");
        int arr1Size = arraySize / warpSize;
        int[] arr1 = new int[arr1Size];
        for (int i = 0; i < arr1Size; i++) arr1[i] = i;
        Random r = new Random();
        for (int index = 0; index < arr1Size - 1; index++) {
            // The bound arr1Size-index-1 is at least 1 inside this loop, so nextInt always gets a
            // positive argument; with a single block the loop does not run and every element
            // points to itself.
            int swap_pos = index+1+r.nextInt(arr1Size-index-1);
            int swap_val = arr1[index];
            arr1[index] = arr1[swap_pos];
            arr1[swap_pos] = swap_val;
        }
        int[] arr = new int[arraySize];
        for (int index = 0; index < arr1Size; index++) {
            for (int j = 0; j < warpSize; j++) {
                arr[index * warpSize + j] = arr1[index] * warpSize + j;
            }
        }
        return arr;
    }

    /**
     * Each element holds the index stride positions ahead, wrapping around, e.g. size 8 and stride
     * 3 give [3,4,5,6,7,0,1,2]; a stride that is a multiple of the size makes each element point
     * to itself.
     */
    public static int[] setStridedWalkArray(int arraySize, int stride) {
        int[] srcArrayA = new int[arraySize];
        for (int i = 0; i < arraySize; i++) srcArrayA[i] = (i + stride) % arraySize;
        return srcArrayA;
    }

    /**
     * Connects with parameters from system properties or built-in fallbacks, lists stored
     * Global/Float/MainMemory results newest first as a numbered table, and builds a benchmark
     * from row number CHOSEN_EXP. It returns null when no row has that number, and a failure to
     * read connection metadata ends the JVM.
     */
    public static uBMem fromDatabase(int CHOSEN_EXP) {
        StandardDatabase db = new StandardDatabase(System.getProperty("ubmem.db.user", "gpgpu"), System.getProperty("ubmem.db.password", "DB_USER"), "DB_PASSWORD", System.getProperty("ubmem.db.server", "203.0.113.10"));
        try {
            System.out.println("Connected to database with '"+db.mConnection.getMetaData().getURL()+"'");
        } catch (Exception ex) {
            System.err.println("Error: "+ex);
            System.exit(-1);
        }
        String query = "SELECT user.username, opencl_device.name, microbenchmark_result.created_at,microbenchmark_result.FK_mb_name,microbenchmark_result.mb_version,microbenchmark_result.mode, microbenchmark_result.results_array FROM `microbenchmark_result`, user, opencl_device, experiment WHERE microbenchmark_result.FK_mb_name LIKE 'MEMORY/Global/Float/MainMemory' and experiment.id_exp = microbenchmark_result.FK_exp and experiment.fk_user = user.id_user and microbenchmark_result.fk_device = opencl_device.id_device and mode <> 'null' ORDER BY `microbenchmark_result`.`created_at` DESC";
        Vector<String[]> data;
        // The connection is closed in finally, so it is released even when the query throws; a
        // close failure is only printed.
        try {
            data = db.queryStringArrays(query);
        } finally {
            try {
                db.mConnection.close();
            } catch (Exception ex) {
                System.err.println("Error: "+ex);
            }
        }
        int i = 0;
        uBMem ub = null;
        for (String[] row : data) {
            System.out.println(Strings.padRight(""+i, 3)+Strings.padRight(row[0], 12)+" "+Strings.padRight(row[2], 22)+" "+Strings.padRight(row[1], 38)+" "+Strings.padRight(row[5], 8));
            // Row columns follow the SELECT order: 1 is the device name, 3 the benchmark name
            // parsed by the String constructor, 5 the mode and 6 the result JSON.
            if (i == CHOSEN_EXP) {
                ub = new uBMem(row[3]);
                ub.device = new OpenCLDevice(row[1], OpenCLDevice.VENDOR.UNKNOWN, "Unknown", OpenCLDevice.DEVICE_TYPE.GPU, 0L, 0, 0L, 0, 0);
                ub.setResults(uBRunner.MODE.valueOf(row[5]), Json.parse(row[6]).asObject());
                ub.description = row[1]+": "+row[3];
            }
            i++;
        }
        return ub;
    }

    /**
     * Rebuilds a benchmark from JSON held in the code, chosen by id. Ids 0 to 5 use the current
     * layout; 100 and up use the older layout with separate minimal and maximal occupancy keys,
     * and 105 and 106 are Local memory. Every result is loaded as ACCURATE mode, and an unknown id
     * throws.
     */
    public static uBMem fromjsonData(int whichOne) {
        String device_name = "";
        String json_string = "";
        MEMORY_TYPE memType = MEMORY_TYPE.Global;
        DATA_TYPE elType = DATA_TYPE.Float;
        MEMORY_LEVEL memoryLevel = MEMORY_LEVEL.MainMemory;
        switch (whichOne) {
            case 0:
                device_name = "GeForce GTX 1080";
                memoryLevel = MEMORY_LEVEL.MainMemory;
                json_string = "{\"Bandwidth\":393,\"SmallLambda\":19,\"BigLambda\":205,\"RidgePoint\":128,\"MemorySize\":0,\"BWifoSize\":{\"title\":\"Memory bandwidth (full occupancy)\",\"xlog\":false,\"ylog\":false,\"series\":[{\"id\":1,\"name\":\"Memory bandwidth (full occupancy)\",\"x\":[128,256,512,1024,2048,4096,8192,16384,32768,65536,131072,262144,524288,1048576,2097152,4194304,8388608,16777216,33554432,67108864],\"y\":[115,114,229,228,457,904,1150,1190,1190,1200,1190,1200,1190,1190,1180,503,251,242,236,233],\"conf\":[0.413,1.49,2.46,2.08,3.45,8.28,3.86,6.47,6.67,7.21,11.5,6.97,6.09,4.89,4.23,10.3,1.24,1.9,0.647,0.643]}]},\"CPIifoSize\":{\"title\":\"CPI in function of array size\",\"xlog\":true,\"ylog\":false,\"series\":[{\"id\":1,\"name\":\"minimal occupancy (1 warp)\",\"x\":[128,256,512,1024,2048,4096,8192,16384,32768,65536,131072,262144,524288,1048576,2097152,4194304,8388608,16777216,33554432,67108864],\"y\":[126,118,114,112,112,110,111,111,110,110,110,111,110,111,118,205,206,206,206,205],\"conf\":[0.808,0.957,0.289,0.475,0.397,0.484,0.0511,0.0492,0.211,0.27,0.278,1.06,0.256,1.66,0.866,1.87,1.47,1.33,0.92,0.243]},{\"id\":2,\"name\":\"maximal occupancy\",\"x\":[128,256,512,1024,2048,4096,8192,16384,32768,65536,131072,262144,524288,1048576,2097152,4194304,8388608,16777216,33554432,67108864],\"y\":[38.6,38.8,19.4,19.4,9.71,4.91,3.85,3.72,3.71,3.71,3.71,3.71,3.71,3.72,3.76,8.82,17.7,18.3,18.8,19],\"conf\":[0.135,0.504,0.209,0.175,0.0735,0.0454,0.0125,0.0171,0.0145,0.0196,0.0331,0.0169,0.0138,0.0147,0.0134,0.182,0.082,0.149,0.0513,0.0614]}]},\"CPIifoConc\":{\"title\":\"CPI ifo concurrency (data size = 16 MB)\",\"xlog\":false,\"ylog\":false,\"series\":[{\"id\":1,\"name\":\"CPI ifo concurrency (data size = 16 MB)\",\"x\":[2,3,4,6,8,12,16,24,32,48,64,96,128,160,192,224,256,288,320,352,384,416,448,480,512,544],\"y\":[206,105,70.9,53.4,38,28.7,24,18.4,14.5,11.3,13.5,15.6,11.4,18.4,11.1,15.8,11.3,17.9,11.4,15.7,11.3,18.4,11.3,15.9,11.5,8.41],\"conf\":[1.1,1.01,0.0903,0.285,0.352,0.63,0.561,0.939,0.941,0.417,1.16,0.294,0.296,0.0368,0.183,0.142,0.106,0.0731,0.35,0.167,0.247,0.0551,0.168,0.189,0.245,0.22]}]},\"BWifoConc\":{\"title\":\"Memory bandwidth (data size = 16 MB)\",\"xlog\":false,\"ylog\":false,\"series\":[{\"id\":1,\"name\":\"Memory bandwidth (data size = 16 MB)\",\"x\":[2,3,4,6,8,12,16,24,32,48,64,96,128,160,192,224,256,288,320,352,384,416,448,480,512,544],\"y\":[21.5,42.4,62.6,83,117,154,185,241,307,391,330,285,389,241,401,281,394,247,391,282,393,240,393,279,385,528],\"conf\":[0.112,0.391,0.0721,0.433,1.12,3.29,4.33,11.7,18.8,14.3,26.1,5.26,10.1,0.451,6.55,2.51,3.4,0.773,11.5,2.99,8.42,0.622,5.79,3.36,8.07,14]}]}}";
                break;
            case 1:
                device_name = "GeForce GTX 1080";
                memoryLevel = MEMORY_LEVEL.CacheLevel2;
                json_string = "{\"Bandwidth\":233,\"SmallLambda\":19,\"BigLambda\":207,\"RidgePoint\":0,\"MemorySize\":0,\"BWifoSize\":{\"title\":\"Memory bandwidth (full occupancy)\",\"xlog\":false,\"ylog\":false,\"series\":[{\"id\":1,\"name\":\"Memory bandwidth (full occupancy)\",\"x\":[128,256,512,1024,2048,4096,8192,16384,32768,65536,131072,262144,524288,1048576,2097152,4194304,8388608,16777216,33554432,67108864],\"y\":[114,113,226,225,453,892,1120,1170,1170,1170,1170,1170,1170,1170,1150,493,249,240,236,233],\"conf\":[0.37,1.35,2.61,2.92,2.62,2.13,13.7,4.14,1.16,8.54,12.8,3.15,0.915,2.9,7.48,16.5,1.1,1.81,0.616,0.564]}]},\"CPIifoSize\":{\"title\":\"CPI in function of array size\",\"xlog\":true,\"ylog\":false,\"series\":[{\"id\":1,\"name\":\"minimal occupancy (1 warp)\",\"x\":[128,256,512,1024,2048,4096,8192,16384,32768,65536,131072,262144,524288,1048576,2097152,4194304,8388608,16777216,33554432,67108864],\"y\":[126,122,116,115,114,114,114,113,112,113,112,112,113,114,120,206,208,208,208,207],\"conf\":[1.48,0.32,0.379,0.416,0.12,0.421,1.15,0.434,0.366,1.5,0.192,1.1,1.62,1.97,1.67,0.311,1.49,1.35,1.11,0.519]},{\"id\":2,\"name\":\"maximal occupancy\",\"x\":[128,256,512,1024,2048,4096,8192,16384,32768,65536,131072,262144,524288,1048576,2097152,4194304,8388608,16777216,33554432,67108864],\"y\":[39,39.3,19.7,19.7,9.8,4.98,3.95,3.79,3.79,3.8,3.81,3.79,3.79,3.8,3.85,9,17.8,18.5,18.8,19],\"conf\":[0.0445,0.471,0.227,0.263,0.0575,0.0129,0.0496,0.0134,0.00498,0.0275,0.0395,0.0103,0.00405,0.00156,0.0236,0.315,0.0739,0.141,0.0484,0.0619]}]}}";
                break;
            case 2:
                device_name = "GeForce GTX 1080";
                memoryLevel = MEMORY_LEVEL.CacheLevel1;
                json_string = "{\"Bandwidth\":1170,\"SmallLambda\":3.73,\"BigLambda\":111,\"RidgePoint\":48,\"MemorySize\":1024,\"CPIifoConc\":{\"title\":\"CPI ifo concurrency (data size = 256 KB)\",\"xlog\":false,\"ylog\":false,\"series\":[{\"id\":1,\"name\":\"CPI ifo concurrency (data size = 256 KB)\",\"x\":[2,3,4,6,8,12,16,24,32,48,64,96,128,160,192,224,256,288,320,352,384,416,448,480,512,544],\"y\":[112,56.5,37.6,28.5,19,14.2,9.46,7.15,4.88,3.81,4.9,3.79,3.82,3.8,3.82,3.79,3.95,3.86,3.83,3.81,3.84,3.8,3.8,3.78,3.8,3.79],\"conf\":[0.259,0.652,0.0284,0.419,0.254,0.11,0.00905,0.079,0.0527,0.0246,0.0503,0.0273,0.0262,0.0274,0.0101,0.0227,0.0837,0.0732,0.0218,0.0206,0.047,0.0474,0.0182,0.0326,0.0324,0.0505]}]},\"BWifoConc\":{\"title\":\"Memory bandwidth (data size = 256 KB)\",\"xlog\":false,\"ylog\":false,\"series\":[{\"id\":1,\"name\":\"Memory bandwidth (data size = 256 KB)\",\"x\":[2,3,4,6,8,12,16,24,32,48,64,96,128,160,192,224,256,288,320,352,384,416,448,480,512,544],\"y\":[39.5,78.6,118,156,234,313,469,621,910,1160,906,1170,1160,1170,1160,1170,1120,1150,1160,1170,1160,1170,1170,1170,1170,1170],\"conf\":[0.0545,0.877,0.0863,2.25,3.08,2.22,0.436,6.65,9.5,8.89,9.19,8.31,7.95,8.5,3.63,6.82,24.4,21.6,6.55,7.37,14.2,14.5,5.86,10.5,9.76,15.4]}]}}";
                break;
            case 3:
                device_name = "GeForce GTX 1060 6GB";
                memoryLevel = MEMORY_LEVEL.MainMemory;
                json_string = "{\"Bandwidth\":203,\"SmallLambda\":14.1,\"BigLambda\":208,\"RidgePoint\":48,\"MemorySize\":0,\"BWifoSize\":{\"title\":\"Memory bandwidth (full occupancy)\",\"xlog\":false,\"ylog\":false,\"series\":[{\"id\":1,\"name\":\"Memory bandwidth (full occupancy)\",\"x\":[128,256,512,1024,2048,4096,8192,16384,32768,65536,131072,262144,524288,1048576,2097152,4194304,8388608,16777216,33554432,67108864],\"y\":[112,112,224,222,442,574,581,581,566,582,582,591,590,586,541,159,157,156,155,155],\"conf\":[0.432,0.0887,0.125,2.57,4.59,5.91,3.17,0.966,22.1,1.22,0.453,0.339,0.221,0.308,2.84,0.22,0.48,0.114,0.244,0.437]}]},\"CPIifoSize\":{\"title\":\"CPI in function of array size\",\"xlog\":true,\"ylog\":false,\"series\":[{\"id\":1,\"name\":\"minimal occupancy (1 warp)\",\"x\":[128,256,512,1024,2048,4096,8192,16384,32768,65536,131072,262144,524288,1048576,2097152,4194304,8388608,16777216,33554432,67108864],\"y\":[124,119,116,116,115,114,114,114,113,113,114,114,114,113,198,207,209,209,208,208],\"conf\":[0.631,0.26,0.358,0.412,0.191,0.309,0.934,1.4,0.762,0.905,1.88,1.73,1.84,0.0356,2.66,1.81,1.73,1.52,0.931,0.292]},{\"id\":2,\"name\":\"maximal occupancy\",\"x\":[128,256,512,1024,2048,4096,8192,16384,32768,65536,131072,262144,524288,1048576,2097152,4194304,8388608,16777216,33554432,67108864],\"y\":[19.6,19.5,9.76,9.85,4.95,3.81,3.76,3.77,3.87,3.75,3.75,3.7,3.71,3.73,4.04,13.7,13.9,14,14.1,14.1],\"conf\":[0.0155,0.035,0.00544,0.114,0.0524,0.0393,0.0204,0.0067,0.159,0.0081,0.00439,0.00278,0.00456,0.00254,0.0214,0.0442,0.0197,0.0186,0.0187,0.0438]}]},\"CPIifoConc\":{\"title\":\"CPI ifo concurrency (data size = 16 MB)\",\"xlog\":false,\"ylog\":false,\"series\":[{\"id\":1,\"name\":\"CPI ifo concurrency (data size = 16 MB)\",\"x\":[2,3,4,6,8,12,16,24,32,48,64,96,128,160,192,224,256,288,320,352,384,416,448,480,512,544],\"y\":[209,107,75.7,57.6,38,29,21.2,16.3,14.6,11.6,13.5,12.5,10.8,13.9,10.6,12.4,10.9,13.7,10.8,12.5,10.9,13.9,10.7,12.4,11.2,13.6],\"conf\":[1.38,0.637,9.6,7.27,0.35,0.232,0.217,0.491,0.256,0.67,0.681,0.22,0.478,0.0323,0.228,0.105,0.403,0.045,0.171,0.186,0.386,0.0482,0.123,0.168,0.542,0.0336]}]},\"BWifoConc\":{\"title\":\"Memory bandwidth (data size = 16 MB)\",\"xlog\":false,\"ylog\":false,\"series\":[{\"id\":1,\"name\":\"Memory bandwidth (data size = 16 MB)\",\"x\":[2,3,4,6,8,12,16,24,32,48,64,96,128,160,192,224,256,288,320,352,384,416,448,480,512,544],\"y\":[10.4,20.4,29.2,38.4,57.6,75.5,103,134,150,190,163,175,203,158,206,176,200,159,203,175,200,157,205,176,196,161],\"conf\":[0.0751,0.123,2.68,3.52,0.515,0.591,1.01,3.88,2.66,11.5,8.04,3.03,9.01,0.564,4.39,1.42,7.17,0.0734,3.23,2.58,6.81,0.29,2.21,2.26,8.56,0.303]}]}}";
                break;
            case 4:
                device_name = "GeForce GTX 1060 6GB";
                memoryLevel = MEMORY_LEVEL.CacheLevel2;
                json_string = "{\"Bandwidth\":155,\"SmallLambda\":14.1,\"BigLambda\":212,\"RidgePoint\":0,\"MemorySize\":0,\"BWifoSize\":{\"title\":\"Memory bandwidth (full occupancy)\",\"xlog\":false,\"ylog\":false,\"series\":[{\"id\":1,\"name\":\"Memory bandwidth (full occupancy)\",\"x\":[128,256,512,1024,2048,4096,8192,16384,32768,65536,131072,262144,524288,1048576,2097152,4194304,8388608,16777216,33554432,67108864],\"y\":[109,110,219,219,433,559,565,566,544,571,570,578,577,573,530,159,157,156,155,155],\"conf\":[0.432,0.238,0.453,1.32,5.34,7.96,5.87,2.67,25,0.342,0.245,0.48,0.349,0.447,2.44,0.286,0.355,0.144,0.247,0.459]}]},\"CPIifoSize\":{\"title\":\"CPI in function of array size\",\"xlog\":true,\"ylog\":false,\"series\":[{\"id\":1,\"name\":\"minimal occupancy (1 warp)\",\"x\":[128,256,512,1024,2048,4096,8192,16384,32768,65536,131072,262144,524288,1048576,2097152,4194304,8388608,16777216,33554432,67108864],\"y\":[122,118,120,119,118,117,116,117,116,117,117,118,117,116,203,209,213,213,213,212],\"conf\":[0.623,0.41,0.279,0.308,0.484,0.0353,0.253,0.563,0.853,2.31,2.22,3.31,2.73,1.37,0.748,1.71,1.53,2.14,2.05,0.229]},{\"id\":2,\"name\":\"maximal occupancy\",\"x\":[128,256,512,1024,2048,4096,8192,16384,32768,65536,131072,262144,524288,1048576,2097152,4194304,8388608,16777216,33554432,67108864],\"y\":[20,19.9,9.96,9.97,5.05,3.91,3.87,3.86,4.03,3.83,3.84,3.78,3.79,3.81,4.12,13.8,13.9,14,14.1,14.1],\"conf\":[0.0283,0.0195,0.00734,0.0601,0.0646,0.056,0.04,0.018,0.188,0.00272,0.0045,0.00258,0.00291,0.00355,0.0195,0.0425,0.015,0.0245,0.0199,0.0462]}]}}";
                break;
            case 5:
                device_name = "GeForce GTX 1060 6GB";
                memoryLevel = MEMORY_LEVEL.CacheLevel1;
                json_string = "{\"Bandwidth\":577,\"SmallLambda\":3.71,\"BigLambda\":114,\"RidgePoint\":48,\"MemorySize\":1024,\"CPIifoConc\":{\"title\":\"CPI ifo concurrency (data size = 256 KB)\",\"xlog\":false,\"ylog\":false,\"series\":[{\"id\":1,\"name\":\"CPI ifo concurrency (data size = 256 KB)\",\"x\":[2,3,4,6,8,12,16,24,32,48,64,96,128,160,192,224,256,288,320,352,384,416,448,480,512,544],\"y\":[115,57.8,38.9,29.3,19.4,14.6,9.74,7.27,4.91,3.81,4.92,3.81,3.82,3.8,3.83,3.85,3.88,3.88,3.83,3.84,3.82,3.79,3.78,3.76,3.77,3.81],\"conf\":[0.947,0.119,0.706,0.671,0.156,0.255,0.223,0.0019,0.00375,0.0221,0.0358,0.0307,0.0347,0.0349,0.0322,0.0819,0.0607,0.0688,0.0433,0.0396,0.0564,0.0246,0.00864,0.00132,0.0461,0.0408]}]},\"BWifoConc\":{\"title\":\"Memory bandwidth (data size = 256 KB)\",\"xlog\":false,\"ylog\":false,\"series\":[{\"id\":1,\"name\":\"Memory bandwidth (data size = 256 KB)\",\"x\":[2,3,4,6,8,12,16,24,32,48,64,96,128,160,192,224,256,288,320,352,384,416,448,480,512,544],\"y\":[18.9,37.8,56.2,74.6,113,150,225,301,445,574,445,574,572,576,571,568,564,564,571,570,572,577,579,582,580,573],\"conf\":[0.141,0.0885,0.981,1.65,0.859,2.51,4.97,0.342,0.199,3.3,3.17,4.51,5.02,5.14,4.73,11.7,8.59,9.76,6.38,5.81,8.21,3.71,1.38,0.432,6.84,6.04]}]}}";
                break;
            case 100:
                device_name = "GeForce GTX 960";
                json_string = "{\"Bandwidth\":298,\"SmallLambda\":15.3,\"BigLambda\":195,\"RidgePoint\":544,\"MemorySize\":67108864,\"CPIifoSizeMinOcc\":{\"x\":[128,256,512,1024,2048,4096,8192,16384,32768,65536,131072,262144,524288,1048576,2097152,4194304,8388608,16777216,33554432,67108864],\"y\":[127,120,116,114,112,112,111,112,112,111,111,111,111,112,117,195,195,195,195,195],\"conf\":[1.58,0.47,0.311,0.221,0.295,0.555,0.252,0.363,0.475,0.385,0.351,0.366,0.381,0.113,0.432,0.441,0.484,0.45,0.453,0.434]},\"CPIifoSizeMaxOcc\":{\"x\":[128,256,512,1024,2048,4096,8192,16384,32768,65536,131072,262144,524288,1048576,2097152,4194304,8388608,16777216,33554432,67108864],\"y\":[34.2,34.2,17.1,17.1,8.55,4.3,4.3,4.3,4.3,4.3,4.3,4.29,4.3,4.49,4.5,4.56,5.08,15.2,15.3,15.3],\"conf\":[0.0166,0.0346,0.0194,0.0304,0.00398,0.00367,0.00403,0.00365,0.00523,0.00512,0.00505,0.00466,0.00578,0.00569,0.00426,0.00426,0.0229,0.0487,0.0283,0.0158]},\"CPIifoConc\":{\"x\":[2,3,4,6,8,12,16,24,32,48,64,96,128,160,192,224,256,288,320,352,384,416,448,480,512,544],\"y\":[195,97.6,66.7,50.6,34.2,26.3,19.4,17.1,14.5,15.3,15.7,15.3,15.4,15.2,15.3,15.3,15.4,5.22,15.3,15.3,15.3,15.2,15.3,15.3,15.3,4.56],\"conf\":[0.446,0.0918,0.077,0.0658,0.0311,0.0261,0.0447,0.0737,0.544,0.0155,0.0264,0.0246,0.0333,0.0407,0.0396,0.00898,0.0464,0.0356,0.0353,0.00374,0.0119,0.0415,0.012,0.0373,0.011,0.00918]},\"BWifoConc\":{\"x\":[2,3,4,6,8,12,16,24,32,48,64,96,128,160,192,224,256,288,320,352,384,416,448,480,512,544],\"y\":[6.99,13.9,20.4,26.9,39.8,51.7,70.1,79.7,94.3,89,86.8,89.1,88.6,89.3,88.7,89,88.6,261,88.7,88.9,89,89.3,89,89.2,89,298],\"conf\":[0.0122,0.0489,0.0244,0.0326,0.0422,0.0691,0.145,0.319,3.51,0.102,0.132,0.0442,0.0712,0.0149,0.0378,0.0235,0.0458,1.82,0.0534,0.0485,0.0281,0.0188,0.0223,0.0375,0.0168,0.622]}}";
                break;
            case 101:
                device_name = "GeForce GTX 960";
                memoryLevel = MEMORY_LEVEL.CacheLevel1;
                json_string = "{\"Bandwidth\":314,\"SmallLambda\":4.52,\"BigLambda\":195,\"RidgePoint\":48,\"MemorySize\":4194304,\"CPIifoConc\":{\"x\":[2,3,4,6,8,12,16,24,32,48,64,96,128,160,192,224,256,288,320,352,384,416,448,480,512,544],\"y\":[112,56.2,38.1,28.1,19.4,14.1,10.1,7.3,5.83,4.63,5.3,4.55,4.62,4.52,4.61,4.55,4.62,4.34,4.63,4.55,4.62,4.52,4.61,4.55,4.62,4.34],\"conf\":[0.388,0.0279,0.0631,0.017,0.0439,0.0459,0.0323,0.00654,0.026,0.0044,0.00415,0.00495,0.00556,0.00342,0.0026,0.00308,0.00376,0.000316,0.00421,0.00384,0.00302,0.00231,0.00534,0.00258,0.00268,0.000372]},\"BWifoConc\":{\"x\":[2,3,4,6,8,12,16,24,32,48,64,96,128,160,192,224,256,288,320,352,384,416,448,480,512,544],\"y\":[12.1,24.2,35.8,48.4,70,96.8,135,187,233,294,257,299,295,301,295,299,295,314,294,299,295,301,295,299,295,314],\"conf\":[0.00937,0.0257,0.0659,0.0238,0.0612,0.0441,0.428,0.494,1.07,0.26,0.36,0.37,0.411,0.198,0.267,0.265,0.247,0.443,0.21,0.342,0.401,0.213,0.185,0.24,0.409,0.408]}}";
                break;
            case 102:
                device_name = "GeForce GTX 980 Ti";
                json_string = "{\"Bandwidth\":457,\"SmallLambda\":11.7,\"BigLambda\":193,\"RidgePoint\":128,\"MemorySize\":67108864,\"CPIifoSizeMinOcc\":{\"x\":[128,256,512,1024,2048,4096,8192,16384,32768,65536,131072,262144,524288,1048576,2097152,4194304,8388608,16777216,33554432,67108864],\"y\":[130,125,124,121,118,117,117,117,116,116,116,116,116,115,116,187,193,192,193,193],\"conf\":[2.84,2.55,1.83,0.878,0.388,0.321,0.194,0.35,0.491,0.423,0.392,0.373,0.346,0.409,1,2.85,1.95,0.442,0.96,0.789]},\"CPIifoSizeMaxOcc\":{\"x\":[128,256,512,1024,2048,4096,8192,16384,32768,65536,131072,262144,524288,1048576,2097152,4194304,8388608,16777216,33554432,67108864],\"y\":[92.9,93.8,47,46.5,23.2,11.7,5.89,5.94,6.02,4.73,4.71,4.63,4.68,4.77,4.85,9.65,10.3,10.8,11.7,12.5],\"conf\":[1.27,0.8,0.498,0.343,0.131,0.0552,0.0674,0.0823,0.164,0.123,0.039,0.104,0.0494,0.0482,0.0652,0.123,0.17,0.283,0.405,0.21]},\"CPIifoConc\":{\"x\":[2,3,4,6,8,12,16,24,32,48,64,96,128,160,192,224,256,288,320,352,384,416,448,480,512,544],\"y\":[194,97.4,65.9,50.1,34.5,26.4,19,15,10.7,8.43,9.82,8.66,7.94,10.6,7.97,8.37,7.57,13,8.19,8.64,8.05,10.6,8.03,8.62,7.93,12.7],\"conf\":[2.17,1.12,0.786,0.615,0.353,0.19,0.0779,0.195,0.259,0.17,0.195,0.199,0.361,0.159,0.156,0.21,0.335,0.0537,0.507,0.299,0.284,0.0979,0.743,0.232,0.631,0.0342]},\"BWifoConc\":{\"x\":[2,3,4,6,8,12,16,24,32,48,64,96,128,160,192,224,256,288,320,352,384,416,448,480,512,544],\"y\":[17.9,35.5,52.5,69,100,131,182,231,322,411,352,399,436,327,434,414,457,266,424,401,430,326,434,401,438,272],\"conf\":[0.199,0.402,0.624,0.842,1.02,0.934,0.744,2.96,7.64,8.32,6.97,9.06,18.3,4.77,8.34,10,20.3,1.09,24.4,13.3,15.1,3.03,38.8,10.7,32.2,0.684]}}";
                break;
            case 103:
                device_name = "GeForce GTX 1060 6GB";
                json_string = "{\"Bandwidth\":197,\"SmallLambda\":15,\"BigLambda\":232,\"RidgePoint\":48,\"MemorySize\":67108864,\"CPIifoSizeMinOcc\":{\"x\":[128,256,512,1024,2048,4096,8192,16384,32768,65536,131072,262144,524288,1048576,2097152,4194304,8388608,16777216,33554432,67108864],\"y\":[140,133,129,128,128,128,128,128,127,128,127,128,128,127,226,253,234,234,231,230],\"conf\":[14.9,12.6,12.4,12.4,12.9,12.9,12.7,12.9,12.8,14,13,13.7,13.8,12.5,13.2,45.1,15.2,13.6,14.9,14.1]},\"CPIifoSizeMaxOcc\":{\"x\":[128,256,512,1024,2048,4096,8192,16384,32768,65536,131072,262144,524288,1048576,2097152,4194304,8388608,16777216,33554432,67108864],\"y\":[23.6,23.6,11.9,12,6.14,4.73,4.7,4.71,4.82,4.69,4.69,4.62,4.63,4.66,5,14.7,14.9,15,15,15.1],\"conf\":[0.0506,0.0492,0.0493,0.183,0.0364,0.0387,0.0198,0.00158,0.153,0.00373,0.00187,0.00142,0.00214,0.00448,0.0185,0.0249,0.0379,0.0375,0.0264,0.0482]},\"CPIifoConc\":{\"x\":[2,3,4,6,8,12,16,24,32,48,64,96,128,160,192,224,256,288,320,352,384,416,448,480,512,544],\"y\":[244,122,82.4,63.2,43.9,33.1,24.2,18.3,15.7,12.8,15,13.4,12,14.8,11.7,13.6,12.1,14.7,11.8,13.7,12,14.9,11.9,13.5,12.3,14.5],\"conf\":[2.68,1.43,0.558,0.502,0.432,0.0584,0.205,0.568,0.266,0.765,0.647,0.185,0.662,0.0379,0.719,0.179,0.41,0.0483,0.247,0.227,0.183,0.0802,0.172,0.0578,0.41,0.0508]},\"BWifoConc\":{\"x\":[2,3,4,6,8,12,16,24,32,48,64,96,128,160,192,224,256,288,320,352,384,416,448,480,512,544],\"y\":[9.43,18.8,27.9,36.4,52.4,69.4,95.1,126,146,180,154,171,192,155,197,169,190,157,195,168,192,154,193,170,187,159],\"conf\":[0.102,0.222,0.185,0.282,0.506,0.0742,0.794,3.71,2.48,10.5,6.4,2.33,11.4,0.339,13.9,2.2,6.33,0.267,4.11,2.74,2.91,0.698,2.74,0.723,5.83,0.264]}}";
                break;
            case 104:
                device_name = "GeForce GTX 660";
                json_string = "{\"Bandwidth\":101,\"SmallLambda\":7.56,\"BigLambda\":318,\"RidgePoint\":96,\"MemorySize\":67108864,\"CPIifoSizeMinOcc\":{\"x\":[128,256,512,1024,2048,4096,8192,16384,32768,65536,131072,262144,524288,1048576,2097152,4194304,8388608,16777216,33554432,67108864],\"y\":[213,202,193,191,190,189,188,188,188,188,188,188,310,316,317,318,318,318,318,318],\"conf\":[13.1,6.67,3.25,1.63,0.868,0.4,0.217,0.34,0.419,0.25,0.429,0.16,1.79,0.178,0.372,0.184,0.207,0.193,0.227,0.199]},\"CPIifoSizeMaxOcc\":{\"x\":[128,256,512,1024,2048,4096,8192,16384,32768,65536,131072,262144,524288,1048576,2097152,4194304,8388608,16777216,33554432,67108864],\"y\":[19.7,9.83,4.94,3.92,3.92,3.91,3.91,3.91,3.91,3.91,3.91,3.91,3.91,6.89,7.1,7.31,7.44,7.53,7.56,7.58],\"conf\":[0.0917,0.0366,0.0196,0.0105,0.00546,0.00287,0.00106,0.00173,0.00236,0.00128,0.000752,0.00183,0.000295,0.00913,0.0074,0.00614,0.00657,0.00704,0.00702,0.00709]},\"CPIifoConc\":{\"x\":[2,3,4,6,8,12,16,24,32,48,64,96,128,160,192,224,256,288,320,352,384,416,448,480,512,544],\"y\":[318,159,107,80.3,53.9,40.8,27.7,21.4,14.8,11.5,8.76,7.26,7.34,7.52,7.16,7.33,7.25,7.51,7.21,7.4,6.97,7.51,7.24,7.38,7.08,7.44],\"conf\":[0.203,0.496,0.28,0.0865,0.0571,0.0601,0.022,0.0408,0.0385,0.0474,0.0172,0.077,0.0483,0.00749,0.058,0.0363,0.0227,0.00366,0.0312,0.0211,0.125,0.00251,0.0296,0.0165,0.0936,0.00512]},\"BWifoConc\":{\"x\":[2,3,4,6,8,12,16,24,32,48,64,96,128,160,192,224,256,288,320,352,384,416,448,480,512,544],\"y\":[2.21,4.4,6.58,8.74,13,17.2,25.4,32.8,47.5,61,80.2,96.7,95.6,93.3,98,95.7,96.8,93.5,97.4,94.8,101,93.5,97,95.1,99.2,94.3],\"conf\":[0.00254,0.00441,0.00489,0.0105,0.0295,0.0254,0.0507,0.0671,0.0929,0.255,0.159,1.02,0.628,0.0864,0.792,0.47,0.306,0.0453,0.424,0.269,1.85,0.043,0.399,0.212,1.3,0.0294]}}";
                break;
            case 105:
                device_name = "GeForce GTX 960";
                memType = MEMORY_TYPE.Local;
                json_string = "{\"Bandwidth\":1400,\"SmallLambda\":0.987,\"BigLambda\":17.1,\"RidgePoint\":32,\"MemorySize\":16384,\"CPIifoSizeMinOcc\":{\"x\":[128,256,512,1024,2048,4096,8192,16384],\"y\":[18.8,18,17.5,17.3,17.2,17.2,17.1,17.1],\"conf\":[0.542,0.508,0.483,0.505,0.493,0.496,0.492,0.315]},\"CPIifoSizeMaxOcc\":{\"x\":[128,256,512,1024,2048,4096],\"y\":[1.01,0.996,0.991,0.988,0.987,0.986],\"conf\":[0.00177,0.000813,0.00054,0.000273,0.000232,0.000173]},\"CPIifoConc\":{\"x\":[2,3,4,6,8,12,16,24,32,48,64,96,128,160,192,224,256,288,320,352,384,416,512],\"y\":[17,8.45,5.61,4.21,2.9,2.24,1.56,1.22,0.975,0.973,0.973,0.972,0.971,0.971,0.971,0.971,0.971,0.971,0.971,0.971,0.971,0.97,0.97],\"conf\":[0.0095,0.011,0.0048,0.00513,0.00533,0.00456,0.00135,0.00285,0.00041,0.000413,0.000201,0.000496,0.000169,0.000157,0.000241,0.000282,0.000319,0.000348,0.000414,0.00044,0.000466,0.00051,0.00049]},\"BWifoConc\":{\"x\":[2,3,4,6,8,12,16,24,32,48,64,96,128,160,192,224,256,288,320,352,384,416,512],\"y\":[80,161,243,324,470,609,873,1120,1400,1400,1400,1400,1400,1400,1400,1400,1400,1400,1400,1400,1400,1400,1400],\"conf\":[0.0493,0.201,0.371,0.537,0.392,0.415,0.276,2.02,3.79,0.834,1.17,0.812,1.4,1.71,1.85,1.92,1.97,2.02,2.13,2.16,2.2,2.27,2.29]}}";
                break;
            case 106:
                device_name = "GeForce GTX 960";
                memType = MEMORY_TYPE.Local;
                json_string = "{\"Bandwidth\":716,\"SmallLambda\":1.07,\"BigLambda\":32.8,\"RidgePoint\":64,\"MemorySize\":16384,\"CPIifoSizeMinOcc\":{\"x\":[128,256,512,1024,2048,4096,8192,16384],\"y\":[34.2,33.5,33.1,33,32.9,32.8,32.8,32.8],\"conf\":[0.449,0.0649,0.0563,0.0387,0.02,0.0496,0.0279,0.0159]},\"CPIifoSizeMaxOcc\":{\"x\":[128,256,512,1024,2048,4096],\"y\":[1.09,1.09,1.08,1.07,1.07,1.07],\"conf\":[0.0143,0.0129,0.0157,0.0113,0.00826,0.0121]},\"CPIifoConc\":{\"x\":[2,3,4,6,8,12,16,24,32,48,64,96,128,160,192,224,256,288,320,352,384,416,512],\"y\":[32.8,16.5,11,8.26,5.53,4.14,2.84,2.17,1.51,1.2,1.09,1.07,1.06,1.06,1.05,1.05,1.05,1.05,1.05,1.05,1.05,1.05,1.05],\"conf\":[0.0451,0.0232,0.016,0.0127,0.0052,0.00342,0.00212,0.00346,0.00176,0.00489,0.00359,0.00425,0.00064,0.00384,0.00423,0.00295,0.00231,0.00268,0.00307,0.00278,0.00148,0.00239,0.00113]},\"BWifoConc\":{\"x\":[2,3,4,6,8,12,16,24,32,48,64,96,128,160,192,224,256,288,320,352,384,416,512],\"y\":[22.9,45.6,68.4,91.1,136,182,265,346,499,625,688,706,710,713,714,715,715,715,715,715,716,716,716],\"conf\":[0.0153,0.0674,0.0851,0.143,0.207,0.334,0.191,0.454,0.24,0.351,0.299,0.272,0.464,0.417,0.299,0.358,0.241,0.801,1.12,0.922,0.452,1.16,0.367]}}";
                break;
            default:
                throw new IllegalArgumentException("Unknown data id "+whichOne);
        }
        // Element type is always Float and access Normal; only memory type and level change
        // between cases.
        uBMem ub = new uBMem(memType, elType, memoryLevel);
        ub.device = new OpenCLDevice(device_name, OpenCLDevice.VENDOR.UNKNOWN, "Unknown", OpenCLDevice.DEVICE_TYPE.GPU, 0L, 0, 0L, 0, 0);
        ub.setResults(uBRunner.MODE.ACCURATE, Json.parse(json_string).asObject());
        ub.description = device_name+": "+memType.toString()+"/"+elType+"/"+memoryLevel;
        return ub;
    }


    /**
     * Inner class, so it reads the outer memType and mode. It configures one array walk whose size
     * the iterator changes through setArraySize, choosing the kernel and reporting the instruction
     * counts used for CPI.
     */
    public class KernelConfArrayWalk extends KernelConf {
		OpenCLDevice device;
		int nbrWarpsInWG;
		int nbrIndepInstr;
		boolean random;
        /**
         * Global walks with a single independent instruction over more than this many elements
         * switch to the fixed-iteration kernel.
         */
        final static int GOTO_FIXED_ITERATIONS = 8192;

		KernelConfArrayWalk(OpenCLDevice currentDevice, int nbrWarpsInWG, int nbrConcWorkgroups, int nbrIndepInstr, int arraySize, boolean random) {
			// More than one independent instruction is only accepted for Global and Local memory.
			if (nbrIndepInstr>1 && memType!=MEMORY_TYPE.Global && memType!=MEMORY_TYPE.Local) {
				throw new IllegalArgumentException("More than 1 indep instr ("+nbrIndepInstr+") for non-global memory not supported yet");
			}
			this.openCLFile = s_openCLFile;
			this.device = currentDevice;
			// Rejects the kernel-file constants when they are not multiples of 8, 8 and 16
			// respectively.
			if ((NBR_PASSES) % 8 != 0) throw new IllegalArgumentException("We expect NBR_PASSES to be a multiple of 8 ("+NBR_PASSES+")");
			if ((NBR_ITERATIONS_WALK) % 8 != 0) throw new IllegalArgumentException("We expect NBR_ITERATIONS_WALK to be a multiple of 8 ("+NBR_ITERATIONS_WALK+")");
			if ((NBR_PASSES_LOCAL) % 16 != 0) throw new IllegalArgumentException("We expect NBR_PASSES_LOCAL to be a multiple of 16 ("+NBR_PASSES_LOCAL+")");
			if (memType==MEMORY_TYPE.Constant && arraySize > CONSTANT_ARRAY_SIZE) {
				throw new IllegalArgumentException("For constant memory, array size ("+arraySize+") has to be lower than "+ CONSTANT_ARRAY_SIZE);
			}
			//limit the workgroup size to the maximum of the device
			if (currentDevice.WARP_SIZE * nbrWarpsInWG > currentDevice.MAX_WORK_GROUP_SIZE) {
				nbrWarpsInWG = (int)(currentDevice.MAX_WORK_GROUP_SIZE / currentDevice.WARP_SIZE);
			}
			// Concurrent workgroups are capped only when the device reports a positive limit.
			if ((currentDevice.MAX_NBR_CONCURRENT_WORKGROUPS > 0) && (nbrConcWorkgroups>currentDevice.MAX_NBR_CONCURRENT_WORKGROUPS)) nbrConcWorkgroups = currentDevice.MAX_NBR_CONCURRENT_WORKGROUPS;
			this.nbrConcWorkgroups = nbrConcWorkgroups;
			this.nbrWarpsInWG = nbrWarpsInWG;
			this.arraySize = arraySize;
			this.random = random;
			this.nbrIndepInstr = nbrIndepInstr;
			// Fewer than one warp gives a workgroup of one item.
			long _workgroupSize = (nbrWarpsInWG < 1 ? 1 : currentDevice.WARP_SIZE * nbrWarpsInWG);
			// Total items are workgroup size times compute units times concurrent workgroups,
			// times 4 in ACCURATE mode. For example, 512 items, 20 units and 8 workgroups give
			// 81920, or 327680 in ACCURATE.
			long _nbrWorkItems = _workgroupSize * currentDevice.NBR_COMPUTE_UNITS * nbrConcWorkgroups * (mode==uBRunner.MODE.ACCURATE?4:1);
			workgroupSize = new long[]{_workgroupSize};
			nbrWorkItems = new long[]{_nbrWorkItems};
			switch (memType) {
				case Global:
					kernelName = (nbrIndepInstr==1? (arraySize> GOTO_FIXED_ITERATIONS ? "arraywalkFixedIterations" : "arraywalk") : "arraywalk"+nbrIndepInstr+"Indep");
					break;
				case Local:
					kernelName = (nbrIndepInstr==1? "arraywalk_local" : "arraywalk_local"+nbrIndepInstr+"Indep");
					// Local walks reserve 4 bytes per element, and the constructor fails when that
					// exceeds the device's local memory.
					minimalLocalMem = arraySize*4; //we set it always to the array size
					if (minimalLocalMem>currentDevice.MAXLOCALMEM) {
						throw new IllegalArgumentException("KernelConfArrayWalk not possible for local memory: array size ("+arraySize+") does not fit");
					}
					break;
				case Constant:
					kernelName = "randomwalk_constant";
					break;
				case Private:
					// Private walks use a separate kernel per array size, so the name is rebuilt
					// whenever the size changes.
					kernelName = "randomwalk_private" + arraySize;
					break;
				default:
					throw new IllegalArgumentException("Unsupported memory type in KernelConfArrayWalk: "+memType);
			}
		}

		/**
		 * Keeps the kernel choice in step with the size the iterator sets, e.g. 8192 elements keep
		 * arraywalk and 16384 switch to arraywalkFixedIterations. For Local memory the check runs
		 * again and can throw partway through a sweep.
		 */
		@Override
		public void setArraySize(int arraySize) {
			if (memType == MEMORY_TYPE.Private) kernelName = "randomwalk_private" + arraySize;
            if ((memType == MEMORY_TYPE.Global) && (nbrIndepInstr==1)) kernelName = (arraySize> GOTO_FIXED_ITERATIONS ? "arraywalkFixedIterations" : "arraywalk");
			if (memType == MEMORY_TYPE.Local) {
				minimalLocalMem = arraySize * 4; //we set it always to the array size
				if (minimalLocalMem > device.MAXLOCALMEM) {
					throw new IllegalArgumentException("KernelConfArrayWalk not possible for local memory: array size (" + arraySize + ") does not fit");
				}
			}
			this.arraySize = arraySize;
		}

		/**
		 * Random walks shuffle warp blocks, or single elements when there are fewer than one warp
		 * per workgroup; strided walks step by the total work-item count, so each item moves past
		 * the elements covered by all the others.
		 */
		@Override
		void initArray(KernelLauncher cb) {
			int srcArray[];
			if (random) {
				if (nbrWarpsInWG < 1) srcArray = setRandomWalkArray(arraySize);
				else srcArray = uBMem.setRandomWalkWarpArray(arraySize, device.WARP_SIZE);
			} else {
				srcArray = uBMem.setStridedWalkArray(arraySize, (int)nbrWorkItems[0]);
			}
			cb.setArray(srcArray);
		}

		/**
		 * Swapping only with strictly later positions makes the permutation one cycle over all
		 * elements, so size 2 always gives [1,0]; size 1 gives [0] and size 0 an empty array.
		 */
		public int[] setRandomWalkArray(int arraySize) {
			int[] srcArrayA = new int[arraySize];
			for (int i = 0; i < arraySize; i++) srcArrayA[i] = i;
			//shuffles the array by swapping each element with a later one
			Random r = new Random();
			for (int index = 0; index < arraySize - 1; index++) {
				//a number between index+1 and arraySize-1 will be chosen uniformly
				int swap_pos = index+1+r.nextInt(arraySize-index-1);
				int swap_val = srcArrayA[index];
				srcArrayA[index] = srcArrayA[swap_pos];
				srcArrayA[swap_pos] = swap_val;
			}
			return srcArrayA;
		}

		@Override
		int kernelparameter() {
			return arraySize;
		}

		@Override
		double nbrCompInstr() {
			return nbrMemInstr();
		}

		/**
		 * The fixed-iteration kernel counts NBR_ITERATIONS_WALK per independent instruction
		 * whatever the size. Otherwise the count is size times passes times instructions, e.g.
		 * 4096 elements with 8 passes and one instruction give 32768.
		 */
		@Override
		int nbrMemInstr() {
            if (kernelName.equals("arraywalkFixedIterations")) return NBR_ITERATIONS_WALK* nbrIndepInstr;
			return arraySize * nbrPasses() * nbrIndepInstr;
		}

		/**
		 * Global uses NBR_PASSES; every other memory type, not only Local, uses NBR_PASSES_LOCAL.
		 */
		private int nbrPasses() {
			return memType==MEMORY_TYPE.Global? NBR_PASSES :NBR_PASSES_LOCAL;
		}

	}

	/**
	 * Iterates over different array sizes
	 *
	 */
	public class KernelConfIteratorArraySize implements KernelConfIterator {
		/**
		 * arraySize is the next size to apply and lastArraySize the one applied last; the size
		 * bounds are in elements.
		 */
		int arraySize;
		int lastArraySize;
		int MIN_ARRAY_SIZE;
		int MAX_ARRAY_SIZE;

		public KernelConfIteratorArraySize(OpenCLDevice currentDevice) {
            this(currentDevice,0,0);
        }

		/**
		 * The upper bound depends on memory type and device. Global allows 4096*1024 elements,
		 * doubled in ACCURATE mode and again for one vendor value. Local allows
		 * (MAXLOCALMEM-128)/8, quartered for another vendor value, so 49152 bytes give 6128 or
		 * 1532. Constant is capped by CONSTANT_ARRAY_SIZE and Private by 128 or 2048.
		 */
		public KernelConfIteratorArraySize(OpenCLDevice currentDevice, int range_array_size_min, int range_array_size_max) {
			switch (memType) {
				case Global:
					MAX_ARRAY_SIZE = 4096 * (mode==uBRunner.MODE.ACCURATE?2048:1024) * (currentDevice.vendor== OpenCLDevice.VENDOR.AMD?2:1);
					break;
				case Local:
					MAX_ARRAY_SIZE = (int)((currentDevice.MAXLOCALMEM- 128)/8);
					if (currentDevice.vendor== OpenCLDevice.VENDOR.NVIDIA) MAX_ARRAY_SIZE /=4;
					break;
				case Constant:
					MAX_ARRAY_SIZE = CONSTANT_ARRAY_SIZE;
					break;
				case Private:
					MAX_ARRAY_SIZE = currentDevice.vendor== OpenCLDevice.VENDOR.NVIDIA?128:2048;
					break;
				default:
					throw new IllegalArgumentException("Uspported memory type in randomwalk: "+memType);
			}
			if (range_array_size_max>0) MAX_ARRAY_SIZE = Math.min(MAX_ARRAY_SIZE,range_array_size_max);
			// The lower bound starts at 2048 in TEST mode, or at the maximum for Private so that
			// only one size runs, and at the warp size otherwise. It is then raised to at least
			// the warp size and 16, and to any range minimum, and clamped so it never exceeds the
			// maximum.
			MIN_ARRAY_SIZE = mode==uBRunner.MODE.TEST?(memType==MEMORY_TYPE.Private?MAX_ARRAY_SIZE:2048):currentDevice.WARP_SIZE;
			MIN_ARRAY_SIZE = Math.max(MIN_ARRAY_SIZE,Math.max(currentDevice.WARP_SIZE,16));
			if (range_array_size_min>0) MIN_ARRAY_SIZE = Math.max(MIN_ARRAY_SIZE,range_array_size_min);
            if (MIN_ARRAY_SIZE>MAX_ARRAY_SIZE) MIN_ARRAY_SIZE = MAX_ARRAY_SIZE;
			reset();
		}

		/**
		 * Only the next size is rewound, so a finished iterator must be reset before it is reused.
		 */
		@Override
		public void reset() {
			arraySize = MIN_ARRAY_SIZE;
		}

		@Override
		public String freeParamName() {
			return "arraySize (B)";
		}

		/**
		 * Last applied size in bytes, e.g. 4096 Float elements give 16384.
		 */
		@Override
		public double freeParam() {
			return lastArraySize*elementSize(elType);
		}

		/**
		 * Applies the current size to the configuration and doubles it, so the sizes run MIN,
		 * 2*MIN and so on up to MAX, and the call returns false once the doubled size passes MAX.
		 */
		@Override
		public boolean gotoNext(KernelConf conf) {
			if (arraySize > MAX_ARRAY_SIZE) return false;
			conf.setArraySize(arraySize);
			lastArraySize = arraySize;
			arraySize *= 2;
			return true;
		}

		@Override
		public boolean logarithmicScale() {
			return true;
		}

		/**
		 * With a power-of-two ratio this matches the number of sizes gotoNext produces, e.g. 32 to
		 * 4194304 gives log2(131072)+1 = 18.
		 */
		@Override
		public int nbrIterations() {
			return MAX_ARRAY_SIZE==MIN_ARRAY_SIZE ? 1 : (int) StatUtils.log2(MAX_ARRAY_SIZE/MIN_ARRAY_SIZE) + 1;
		}

	}


	/**
	 * Inner class that configures the copy kernels used to measure bandwidth; it needs no input
	 * array, and the runtime correction and kernel parameter are both 0.
	 */
	public class KernelConfMemAccess extends KernelConf {
		int nbr_mem_reads;

		public KernelConfMemAccess(MEM_ACCESS_TYPE type, int nbrConcWorkGroups) {
			// Non-Global memory accepts only Float elements.
			if (memType!=MEMORY_TYPE.Global && elType!=DATA_TYPE.Float) throw new IllegalArgumentException("Only float datatype is supported for non-global memory, not "+elType+" for memory "+memType);
			this.dataType = elType;
			this.openCLFile = s_openCLFile;
			this.nbrConcWorkgroups = nbrConcWorkGroups;
			long _workgroupSize = 0;
			switch (type) {
				case SINGLE:
					this.kernelName = "singleRead";
					_workgroupSize = 32;
					nbr_mem_reads = 1;
					break;
				case FOR:
					// Non-Global FOR copies use one kernel per memory type with NBR_MEM_READS_BW
					// reads. Global uses the kernel unrolled over 256 reads for the element type.
					if (memType!=MEMORY_TYPE.Global) {
						this.kernelName = "copyWithFor" + memType;
						nbr_mem_reads = NBR_MEM_READS_BW;
					} else {
						nbr_mem_reads = 256;
						this.kernelName = "copyWith" + nbr_mem_reads + "IterationsUnrolled" + elType;
					}
					_workgroupSize = 512;
					if (memType==MEMORY_TYPE.Local) this.minimalLocalMem = (int)(_workgroupSize*4);
					break;
				case OVERLAP:
					this.kernelName = "copyWithForGlobalOverlap";
					_workgroupSize = 512;
					nbr_mem_reads = NBR_MEM_READS_OVERLAP;
					break;
			}
			// Capped by the outer benchmark's device, so that device must be set before this
			// configuration is built.
			_workgroupSize = Math.min(_workgroupSize,device.MAX_WORK_GROUP_SIZE);
			long _nbrWorkItems = (int)(_workgroupSize * device.NBR_COMPUTE_UNITS * nbrConcWorkGroups * (mode==uBRunner.MODE.ACCURATE?4:1));
			this.nbrWorkItems = new long[]{_nbrWorkItems};
			this.workgroupSize = new long[]{_workgroupSize};
			// Global arrays cover every item's reads, e.g. 81920 items times 256 reads is 20971520
			// elements; Local uses 256 elements and the other types one per item.
			this.arraySize = (int)(memType==MEMORY_TYPE.Global?_nbrWorkItems * nbr_mem_reads : memType == MEMORY_TYPE.Local? 256 : _nbrWorkItems);
        }

		@Override
		void initArray(KernelLauncher cb) {
			//not necessary
		}

		@Override
		int kernelparameter() {
			return 0;
		}

		@Override
		double nbrCompInstr() {
			return nbr_mem_reads;
		}

		@Override
		int nbrMemInstr() {
			return nbr_mem_reads;
		}

		@Override
		long runtimeCorrectionFactor() {
			return 0;
		}
	}


	/**
	 * Chooses the kernel family, workgroup size and read count in KernelConfMemAccess.
	 */
	enum MEM_ACCESS_TYPE {SINGLE,FOR,OVERLAP}

    /**
     * Builds a Global/Float/MainMemory benchmark holding only two inline CPI-versus-size curves,
     * taken from alternating size and CPI arrays. Without lambdas or mode, hasResults stays false,
     * so the result is only useful for showData; an unknown id throws.
     */
    @SuppressWarnings("Duplicates")
	public static uBMem fromHardCodedData(int whichOne) {
		String title = "";
		double data1[] = null, data2[] = null;
		switch (whichOne) {
			case 0:
				title = "GeForce GTX 650 Ti";
				data1 = new double[]{
						128,203.578125,
						256,199.6728515625,
						512,194.44482421875,
						1024,193.195556640625,
						2048,191.6785888671875,
						4096,192.12213134765625,
						8192,192.19432067871094,
						16384,192.10047912597656,
						32768,191.99549865722656,
						65536,192.0735626220703,
						131072,192.0775146484375,
						262144,192.18511962890625,
						524288,194.03802490234375,
						1048576,279.2742919921875,
						2097152,331.429931640625,
						4194304,331.4430236816406,
						8388608,331.4600524902344,
						16777216,331.5046691894531,
						33554432,331.5926208496094,
						67108864,331.580810546875
				};
				data2 = new double[]{
						128,16.054794311523438,
						256,8.029693603515625,
						512,4.032234191894531,
						1024,4.015010833740234,
						2048,4.008777618408203,
						4096,4.005537509918213,
						8192,4.0035080909729,
						16384,4.002513885498047,
						32768,4.002116680145264,
						65536,4.003508567810059,
						131072,4.003385066986084,
						262144,4.003538608551025,
						524288,4.003743648529053,
						1048576,4.0040106773376465,
						2097152,4.187398433685303,
						4194304,7.117029666900635,
						8388608,7.2712082862854,
						16777216,7.315713882446289,
						33554432,7.371257781982422,
						67108864,7.384115219116211
				};
				break;
			case 1:
				title = "TESLA C2050";
				data1 = new double[]{
						128,82.888671875,
							256,78.96826171875,
							512,77.008056640625,
							1024,76.0279541015625,
							2048,75.53790283203125,
							4096,75.31037139892578,
							8192,75.2228775024414,
							16384,75.16015625,
							32768,75.1309814453125,
							65536,75.2782974243164,
							131072,77.15245056152344,
							262144,353.3196716308594,
							524288,353.9891357421875,
							1048576,562.9288940429688,
							2097152,568.1268920898438,
							4194304,568.841552734375,
							8388608,572.5111694335938,
							16777216,572.5067749023438,
							33554432,572.5082397460938,
							67108864,572.546142578125
				};
				data2 = new double[]{
						128,4.244194030761719,
							256,4.159237384796143,
							512,4.118582248687744,
							1024,4.0988922119140625,
							2048,4.089913368225098,
							4096,4.085104942321777,
							8192,4.082757949829102,
							16384,4.081573009490967,
							32768,4.081026554107666,
							65536,4.032634258270264,
							131072,4.03261137008667,
							262144,4.032668590545654,
							524288,5.387760639190674,
							1048576,9.954610824584961,
							2097152,22.151939392089844,
							4194304,22.843843460083008,
							8388608,22.943580627441406,
							16777216,23.046960830688477,
							33554432,23.129661560058594,
							67108864,23.153451919555664
				};
				break;
			case 2:
				title = "TONGA";
				data1 = new double[]{
						256,146.5519256591797,
							512,143.5929412841797,
							1024,141.9490509033203,
							2048,141.40965270996094,
							4096,140.82147216796875,
							8192,140.77394104003906,
							16384,140.6808319091797,
							32768,140.67601013183594,
							65536,145.0377655029297,
							131072,144.85667419433594,
							262144,178.027099609375,
							524288,216.1561279296875,
							1048576,328.4395446777344,
							2097152,358.4159851074219,
							4194304,380.8934631347656,
							8388608,381.6434631347656,
							16777216,382.384521484375,
							33554432,383.1191711425781,
							67108864,384.2133483886719,
							134217728,387.5537414550781,
							268435456,392.8385925292969,
							536870912,401.7026672363281
				};
				data2 = new double[]{
						256,12.348365783691406,
							512,12.088298797607422,
							1024,13.772953987121582,
							2048,11.896941184997559,
							4096,12.031310081481934,
							8192,12.005663871765137,
							16384,11.96147632598877,
							32768,11.962679862976074,
							65536,11.879081726074219,
							131072,11.737008094787598,
							262144,11.757758140563965,
							524288,14.110159873962402,
							1048576,21.247472763061523,
							2097152,34.572174072265625,
							4194304,38.84309387207031,
							8388608,40.54058837890625,
							16777216,41.52936553955078,
							33554432,41.81953811645508,
							67108864,41.94358444213867,
							134217728,42.02401351928711,
							268435456,42.15922546386719,
							536870912,42.28544998168945
				};
				break;
			case 3:
				title = "Tahiti";
				data1 = new double[]{
						256,87.890625,
							512,86.3525390625,
							1024,85.58349609375,
							2048,85.235595703125,
							4096,85.05477905273438,
							8192,84.95979309082031,
							16384,84.91344451904297,
							32768,84.88483428955078,
							65536,85.11085510253906,
							131072,85.14060974121094,
							262144,120.4616470336914,
							524288,139.9028778076172,
							1048576,204.0458526611328,
							2097152,208.6383819580078,
							4194304,208.9141845703125,
							8388608,209.3696746826172,
							16777216,209.6168670654297,
							33554432,211.70196533203125,
							67108864,212.7731170654297,
							134217728,215.0367889404297,
							268435456,219.2252960205078,
							536870912,226.2531280517578
				};
				data2 = new double[]{
						256,5.1418304443359375,
							512,5.076026916503906,
							1024,5.0571441650390625,
							2048,5.042266845703125,
							4096,5.036115646362305,
							8192,5.035006999969482,
							16384,5.051619052886963,
							32768,5.036384105682373,
							65536,5.034757137298584,
							131072,5.045878887176514,
							262144,9.597480773925781,
							524288,12.368701934814453,
							1048576,16.556169509887695,
							2097152,22.529876708984375,
							4194304,26.3684024810791,
							8388608,27.617599487304688,
							16777216,29.62006378173828,
							33554432,30.39604377746582,
							67108864,31.303457260131836,
							134217728,31.06398582458496,
							268435456,30.916677474975586,
							536870912,30.80803108215332
				};
				break;
			case 4:
				title = "Intel(R) HD Graphics";
				data1 = new double[]{
						128,1400.2603759765625,
							256,1283.5205078125,
							512,1295.81298828125,
							1024,1259.63134765625,
							2048,1244.3284912109375,
							4096,1240.1973876953125,
							8192,1232.1871337890625,
							16384,1232.7506103515625,
							32768,1230.032958984375,
							65536,1239.23095703125,
							131072,1230.9935302734375,
							262144,1239.604248046875,
							524288,1344.586669921875,
							1048576,2077.024658203125,
							2097152,2468.000732421875,
							4194304,2466.182861328125,
							8388608,2481.711181640625,
							16777216,2474.74365234375,
							33554432,2477.810546875,
							67108864,2459.096435546875
				};
				data2 = new double[]{
						128,12.253825187683105,
							256,12.349255561828613,
							512,10.5532808303833,
							1024,10.565510749816895,
							2048,10.373517036437988,
							4096,10.17761516571045,
							8192,10.08232593536377,
							16384,10.04204273223877,
							32768,10.012709617614746,
							65536,9.986639976501465,
							131072,9.968963623046875,
							262144,10.0015230178833,
							524288,10.028079986572266,
							1048576,13.657450675964355,
							2097152,16.24448585510254,
							4194304,18.345733642578125,
							8388608,21.077381134033203,
							16777216,22.247156143188477,
							33554432,23.465089797973633,
							67108864,26.0203914642334
				};
				break;
			case 5:
				title = "Intel(R) Core(TM) i7-5600U";
				data1 = new double[]{
						128,35.97005081176758,
						256,21.47623634338379,
						512,14.546711921691895,
						1024,13.144938468933105,
						2048,9.971110343933105,
						4096,8.999125480651855,
						8192,8.2122802734375,
						16384,6.7840576171875,
						32768,7.964324951171875,
						65536,17.31719970703125,
						131072,8.119709968566895,
						262144,8.62884521484375,
						524288,12.34156322479248,
						1048576,10.8306884765625,
						2097152,16.33860206604004,
						4194304,18.385061264038086,
						8388608,11.2274169921875,
						16777216,18.662771224975586,
						33554432,11.03235912322998,
						67108864,11.42247486114502
				};
				data2 = new double[]{
						128,2.0398457050323486,
						256,1.7885843515396118,
						512,1.6526222229003906,
						1024,1.4978567361831665,
						2048,1.4713048934936523,
						4096,1.4379342794418335,
						8192,1.4297466278076172,
						16384,1.413190484046936,
						32768,1.4402717351913452,
						65536,1.6965309381484985,
						131072,2.3357133865356445,
						262144,2.6051061153411865,
						524288,5.996618270874023,
						1048576,5.898082256317139,
						2097152,5.9372124671936035,
						4194304,6.789300918579102,
						8388608,14.39806842803955,
						16777216,24.998184204101562,
						33554432,32.53181457519531,
						67108864,33.57741165161133
				};
				break;
			default:
				throw new IllegalArgumentException("Unknown data id "+whichOne);
		}
		uBMem ub  =new uBMem(MEMORY_TYPE.Global,DATA_TYPE.Float,MEMORY_LEVEL.MainMemory);
		// The title only names the device; nothing else about it is set.
		ub.device = new OpenCLDevice(title);
		ub.curve_min_occupancy = singleArray2Data("B","CPI","curve_min_occupancy", data1); ub.curve_min_occupancy.SetName("CPI for minimal occupancy");
		ub.curve_max_occupancy = singleArray2Data("B","CPI","curve_max_occupancy", data2);  ub.curve_max_occupancy.SetName("CPI for maximal occupancy");
        return ub;
	}

    /**
     * Converts an array of alternating x and y values to a curve.
     */
    public static XYRawData singleArray2Data(String xName, String yName, String name, double[] data) {
        // Pairs are read in order, so [128, 203.5, 256, 199.6] gives x [128, 256] and y [203.5,
        // 199.6]; an odd trailing value is dropped by the integer division.
        int SIZE = data.length / 2;
        double[] x = new double[SIZE];
        double[] y = new double[SIZE];
        double[] diff = new double[SIZE];
        for (int i = 0; i < SIZE; i++) {
            x[i] = data[i * 2];
            y[i] = data[i * 2 + 1];
        }
        XYRawData xy = new XYRawData(xName, x, yName, y);
        xy.SetName(name);
        return xy;
    }

}
