/*
 * Measures global memory bandwidth as the stride between the elements read by consecutive work
 * items grows, using the strided_access kernel of the communication kernel file. run builds one
 * kernel configuration and hands it to uBRunner together with a KernelConfIteratorStride, which
 * sets the kernel parameter to each stride in turn. The runner's bandwidth curve becomes the Data
 * result, and its peak becomes the Bandwidth result. resultList and setResults write and read both
 * results as JSON, and hasResults needs a mode and a positive bandwidth.
 */
package be.caldelin;

import be.ac.garvevex.ir.data.XYData;
import be.ac.garvevex.ir.data.XYRawData;
import be.ac.garvevex.ir.util.GUI;
import be.ac.garvevex.ir.util.StatUtils;

import com.eclipsesource.json.JsonObject;

import javax.swing.JFrame;

/**
 * Memory pattern analysis (FEATURE/MEMORY_PATTERNS): the global memory bandwidth in function of
 * the stride between the elements read by consecutive work items. Stride 1 is coalesced access;
 * larger strides spread the accesses of a warp over more memory segments. The bandwidth result is
 * the best bandwidth over all strides.
 */
public class uBMemExps extends uB {

	private static final long serialVersionUID = 1L;

	/**
	 * Both array constants below are read from this kernel file, with the given defaults as
	 * fallback.
	 */
	static String s_openCLFile = "microbenchmarks_comm_kernels.ocl";
	/** number of elements of the array walked by the strided kernel (a power of 2) */
	final static int PATTERN_ARRAY_SIZE = readIntDefinedConstant(s_openCLFile, "PATTERN_ARRAY_SIZE", 1048576);
	/** number of reads of each work item */
	final static int NBR_PATTERN_READS = readIntDefinedConstant(s_openCLFile, "NBR_PATTERN_READS", 64);

	XYRawData curve_bw_ifo_stride = null;
	double bandwidth = 0;

	protected uBMemExps(String name, String description, int expertLevel, String kernelCode, ResultType[] results, int depth, int maxExpertLevel) {
		super(name, description, expertLevel, kernelCode, results, uBMem.DATA_TYPE.Float, depth, maxExpertLevel);
	}

	@Override
	public String toLabel() {
		// Keeps the part after the last '/', so "FEATURE/MEMORY_PATTERNS" gives "MEMORY_PATTERNS";
		// a name without '/' is kept whole.
		return name.substring(name.lastIndexOf('/') + 1);
	}

	@Override
	public JsonObject resultList() {
		JsonObject obj = new JsonObject();
		// A zero bandwidth is left out, so after setResults it reads back as 0 and hasResults
		// stays false.
		if (bandwidth > 0) obj.add(ResultType.Bandwidth.toString(), bandwidth);
		if (curve_bw_ifo_stride != null) obj.add(ResultType.Data.toString(), toJson(curve_bw_ifo_stride.GetName(), true, false, curve_bw_ifo_stride));
		return obj;
	}

	@Override
	public void setResults(uBRunner.MODE mode, JsonObject resultList) {
		this.mode = mode;
		bandwidth = resultList.getDouble(ResultType.Bandwidth.toString(), 0);
		curve_bw_ifo_stride = fromJson(resultList, ResultType.Data, 0);
	}

	@Override
	public boolean hasResults() {
		return mode != null && bandwidth > 0;
	}

	@Override
	public int nbrPhasesPerExperiment(OpenCLDevice device, uBRunner.MODE mode) {
		// One phase per stride: 6 in normal mode (1 to 32), 8 in ACCURATE mode (1 to 128), and 2
		// in TEST mode.
		return new KernelConfIteratorStride(mode).nbrIterations();
	}

	@Override
	protected void run() {
		if (device == null || mode == null) throw new IllegalArgumentException("Device or mode not yet specified in uBMemExps.");
		// This is a static flag, so it stays off for every later run in the same JVM.
		uBRunner.DISPLAY_COMP_PERF = false;
		int workgroupSize = (int) Math.min(256, device.MAX_WORK_GROUP_SIZE);
		int nbrConcWGs = 8;
		// The work-item count is group size × compute units × 8 concurrent groups, e.g. 256 × 16 ×
		// 8 = 32768.
		long nbrWorkItems = (long) workgroupSize * device.NBR_COMPUTE_UNITS * nbrConcWGs;
		KernelConfImp conf = new KernelConfImp(s_openCLFile, "strided_access", nbrWorkItems, workgroupSize, nbrConcWGs,
				PATTERN_ARRAY_SIZE, uBMem.DATA_TYPE.Float, 1, NBR_PATTERN_READS, NBR_PATTERN_READS);
		conf.IGNORE_INCOMPLETE_RUNS = false;
		uBRunner runner = new uBRunner(new KernelConfIteratorStride(mode), conf, device, mode, phaseListener);
		// The curve is read straight after the runner is constructed, with no other call in
		// between.
		curve_bw_ifo_stride = runner.bandwidthCurve;
		// If no stride was measured, the run is logged as an error and bandwidth stays 0.
		if (curve_bw_ifo_stride == null || curve_bw_ifo_stride.GetNbrData() == 0) {
			errorLog += "No measurements for " + name + ";";
			return;
		}
		curve_bw_ifo_stride.SetName("Memory bandwidth in function of the stride");
		bandwidth = curve_bw_ifo_stride.GetYMax();
	}

	@Override
	public void showData(int expertLevel) {
		GUI.centralFrame = null;
		GUI.showInOneFrame = true;
		if (curve_bw_ifo_stride != null) {
			// DISPOSE_ON_CLOSE lets the chart window close without ending the application.
			uBRunner.showDataInChart(curve_bw_ifo_stride.GetName(), new XYData[]{curve_bw_ifo_stride}).show(description).setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		}
	}

	/** Strides 1, 2, 4, ... up to 32 (only 1 and 32 in TEST mode, up to 128 in ACCURATE mode) */
	static class KernelConfIteratorStride implements KernelConfIterator {
		/**
		 * gotoNext advances stride right away, so lastStride holds the stride that was just
		 * configured, and freeParam reports it.
		 */
		int stride, lastStride;
		final int MIN_STRIDE = 1, MAX_STRIDE;
		final uBRunner.MODE mode;

		KernelConfIteratorStride(uBRunner.MODE mode) {
			this.mode = mode;
			MAX_STRIDE = mode == uBRunner.MODE.ACCURATE ? 128 : 32;
			reset();
		}

		@Override public void reset() { stride = MIN_STRIDE; }
		@Override public String freeParamName() { return "stride"; }
		@Override public double freeParam() { return lastStride; }
		@Override public boolean logarithmicScale() { return true; }

		@Override
		public boolean gotoNext(KernelConf conf) {
			if (stride > MAX_STRIDE) return false;
			((KernelConfImp) conf).kernelParameter = stride;
			lastStride = stride;
			// In TEST mode the stride goes 1, then 32, then 1024, which exceeds MAX_STRIDE and
			// stops after two strides. Otherwise it doubles: 1, 2, ..., 32 (or 128), then 64 (or
			// 256) ends the walk.
			stride = (mode == uBRunner.MODE.TEST) ? stride * MAX_STRIDE : stride * 2;
			return true;
		}

		@Override
		public int nbrIterations() {
			// This matches the gotoNext walk: log2(32) + 1 = 6 strides, or log2(128) + 1 = 8.
			return mode == uBRunner.MODE.TEST ? 2 : (int) StatUtils.log2(MAX_STRIDE / MIN_STRIDE) + 1;
		}
	}
}
