package be.caldelin;

import be.ac.garvevex.ir.data.StatUtilsExt;
import be.ac.garvevex.ir.data.XYData;
import be.ac.garvevex.ir.data.XYRawData;
import be.ac.garvevex.ir.util.GUI;
import be.caldelin.http.GPUPerfDB;

import com.eclipsesource.json.JsonObject;

import javax.swing.JFrame;

/**
 * Computational microbenchmark: measures the performance and the CPI of one instruction type in
 * function of the number of concurrent warps, and derives the lambdas from them.
 * Names have the form COMP/&lt;instruction type&gt;/&lt;number of independent instructions&gt; (e.g.
 * COMP/SP/1) or COMP/SPECIAL/&lt;special instruction&gt; (e.g. COMP/SPECIAL/GLOBALID).
 */
public class uBComp extends uB {

	private static final long serialVersionUID = 1L;

	/**
	 * The instruction types of the COMP branch of the uBType tree; the constant names are the node
	 * names. KERNEL, GLOBALID, LOCALID and GLOBALLOCAL_ID are the special instructions (kernel
	 * overhead, get_global_id, get_local_id and both together).
	 */
	public enum INSTRUCTION_TYPE { SP, MADD, INT, IMADD, DIV, DP, SF, SFSOFT, ATAN, CMP, AND, MOV, LDST, KERNEL, GLOBALID, LOCALID, GLOBALLOCAL_ID };

	static String s_openCLFile = "microbenchmarks_comp_kernels.ocl";
	/** loop iterations of a kernel, passed as its integer parameter */
	final static int NBR_ITERATIONS = readIntDefinedConstant(s_openCLFile, "NBR_ITERATIONS", 64);
	/** instructions of the measured type executed per loop iteration (over all independent chains) */
	final static int NBR_INSTR_PER_ITERATION = readIntDefinedConstant(s_openCLFile, "NBR_INSTR_PER_ITERATION", 16);

	INSTRUCTION_TYPE instrType;
	int nbrIndepInstr;

	XYRawData curve_perf_ifo_conc = null, curve_CPIifoConc = null;

	protected uBComp(String name, String description, int expertLevel, String kernelCode, ResultType[] results, int depth, int maxExpertLevel) {
		super(name, description, expertLevel, kernelCode, results, dataType(instructionType(name)), depth, maxExpertLevel);
		this.instrType = instructionType(name);
		this.nbrIndepInstr = nbrIndepInstr(name);
	}

	static boolean isSpecial(INSTRUCTION_TYPE t) {
		return t == INSTRUCTION_TYPE.KERNEL || t == INSTRUCTION_TYPE.GLOBALID || t == INSTRUCTION_TYPE.LOCALID || t == INSTRUCTION_TYPE.GLOBALLOCAL_ID;
	}

	/** COMP/SP/2 gives SP, COMP/SPECIAL/GLOBALID gives GLOBALID */
	static INSTRUCTION_TYPE instructionType(String name) {
		String[] tokens = name.split("/");
		String t = tokens.length > 2 && tokens[1].equals(uBType.UB.SPECIAL.toString()) ? tokens[2] : (tokens.length > 1 ? tokens[1] : "");
		try {
			return INSTRUCTION_TYPE.valueOf(t);
		} catch (Exception e) {
			throw new IllegalArgumentException("Incorrect instruction type " + t + " in benchmark description: " + name);
		}
	}

	/** COMP/SP/4 gives 4; special instructions have 1 */
	static int nbrIndepInstr(String name) {
		String[] tokens = name.split("/");
		if (tokens.length > 2 && tokens[1].equals(uBType.UB.SPECIAL.toString())) return 1;
		try {
			return Integer.parseInt(tokens[2]);
		} catch (Exception e) {
			throw new IllegalArgumentException("Incorrect number of independent instructions in benchmark description: " + name);
		}
	}

	/** Name of the kernel in microbenchmarks_comp_kernels.ocl: independent2sp, special_globalid, ... */
	String kernelName() {
		if (isSpecial(instrType)) return "special_" + instrType.toString().toLowerCase();
		return "independent" + nbrIndepInstr + instrType.toString().toLowerCase();
	}

	@Override
	public String toLabel() {
		return instrType.toString() + (isSpecial(instrType) ? "" : "/" + nbrIndepInstr);
	}

	@Override
	public JsonObject resultList() {
		JsonObject obj = new JsonObject();
		if (lambdas != null) {
			obj.add(ResultType.Performance.toString(), lambdas.peakPerformance);
			obj.add(ResultType.SmallLambda.toString(), lambdas.smallLambda);
			obj.add(ResultType.BigLambda.toString(), lambdas.bigLambda);
			obj.add(ResultType.RidgePoint.toString(), lambdas.ridgepoint);
		}
		if (curve_perf_ifo_conc != null) obj.add(ResultType.PerfifoConc.toString(), toJson(curve_perf_ifo_conc.GetName(), false, false, curve_perf_ifo_conc));
		if (curve_CPIifoConc != null) obj.add(ResultType.CPIifoConc.toString(), toJson(curve_CPIifoConc.GetName(), false, false, curve_CPIifoConc));
		return obj;
	}

	@Override
	public void setResults(uBRunner.MODE mode, JsonObject resultList) {
		this.mode = mode;
		lambdas = GPUPerfDB.json2lambdas(resultList);
		curve_perf_ifo_conc = fromJson(resultList, ResultType.PerfifoConc, 0);
		curve_CPIifoConc = fromJson(resultList, ResultType.CPIifoConc, 0);
	}

	@Override
	public boolean hasResults() {
		return mode != null && lambdas != null;
	}

	@Override
	public int nbrPhasesPerExperiment(OpenCLDevice device, uBRunner.MODE mode) {
		return new KernelConcurrencyIterator(device, mode).nbrIterations();
	}

	/**
	 * Runs the kernel of this instruction type over the concurrencies of KernelConcurrencyIterator.
	 * The CPI at the lowest concurrency is the completion latency (L), the lowest CPI the issue
	 * latency (l), the concurrency where the CPI converges the ridge point.
	 */
	@Override
	protected void run() {
		if (device == null || mode == null) throw new IllegalArgumentException("Device or mode not yet specified in uBComp.");
		uBRunner.DISPLAY_COMP_PERF = true;
		boolean kernelOverhead = instrType == INSTRUCTION_TYPE.KERNEL;
		int param = kernelOverhead ? 1 : NBR_ITERATIONS;
		double nbrCompInstr = kernelOverhead ? 1 : (double) NBR_ITERATIONS * NBR_INSTR_PER_ITERATION;
		long workgroupSize = device.WARP_SIZE;
		KernelConfImp conf = new KernelConfImp(s_openCLFile, kernelName(), workgroupSize * device.NBR_COMPUTE_UNITS, workgroupSize, 1,
				(int) (device.MAX_WORK_GROUP_SIZE * device.NBR_COMPUTE_UNITS * 16 * (mode == uBRunner.MODE.ACCURATE ? 4 : 1)),
				dataType, param, nbrCompInstr, 1);
		uBRunner runner = new uBRunner(new KernelConcurrencyIterator(device, mode), conf, device, mode, phaseListener);
		curve_perf_ifo_conc = runner.perfCurve;
		curve_CPIifoConc = runner.cpiCurve;
		if (curve_perf_ifo_conc == null || curve_perf_ifo_conc.GetNbrData() == 0) {
			errorLog += "No measurements for " + name + ";";
			return;
		}
		setNames(curve_perf_ifo_conc, ResultType.PerfifoConc);
		setNames(curve_CPIifoConc, ResultType.CPIifoConc);
		double peak = StatUtilsExt.yMaxWithoutOutliers(curve_perf_ifo_conc);
		double bigLambda = curve_CPIifoConc.yData().at(0);
		double smallLambda = curve_CPIifoConc.GetYMin();
		int ridge = (int) Math.ceil(StatUtilsExt.convergenceValue(curve_CPIifoConc, true, 0));
		lambdas = new Lambdas(smallLambda, bigLambda, peak, ridge);
		if (phaseListener != null) phaseListener.subresult(this, lambdas.toString());
	}

	@Override
	public void showData(int expertLevel) {
		GUI.centralFrame = null;
		GUI.showInOneFrame = true;
		if ((expertLevel >= ResultType.PerfifoConc.expertLevel) && (curve_perf_ifo_conc != null))
			uBRunner.showDataInChart(curve_perf_ifo_conc.GetName(), new XYData[]{curve_perf_ifo_conc}).show(description).setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		if ((expertLevel >= ResultType.CPIifoConc.expertLevel) && (curve_CPIifoConc != null))
			uBRunner.showDataInChart(curve_CPIifoConc.GetName(), new XYData[]{curve_CPIifoConc}).show(description).setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}
}
