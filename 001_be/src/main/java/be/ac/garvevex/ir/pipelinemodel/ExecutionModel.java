package be.ac.garvevex.ir.pipelinemodel;

import be.ac.garvevex.ir.desimulation.DESimulator;
import be.ac.garvevex.ir.desimulation.Model;
import be.ac.garvevex.ir.desimulation.QueueSimulator;
import be.ac.garvevex.ir.desimulation.SimulationTimeListener;
import be.ac.garvevex.ir.pipelinemodel.Instruction.PIPELINE;
import be.ac.garvevex.ir.pipelinemodel.sim.GUIelements;
import be.ac.garvevex.ir.util.Numeric;
import be.ac.garvevex.ir.util.OneObjectIterator;
import be.ac.garvevex.ir.util.Strings;
import be.ac.garvevex.ir.util.TwoObjectList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ExecutionModel implements Model, SimulationTimeListener {
	
	public enum IDLE_OVH {
		NO_OVH,
		DRAIN,
		DEP_PIPELINE_FILL_DRAIN,
		BARRIER,
		INSUFFICIENT_PARALLELISM_SAME_PIPELINE,
		INSUFFICIENT_PARALLELISM_DIFF_PIPELINE,
		LESS_WORK;
	}
	
	public static boolean ANALYZE_IDLE_TIME = false;
	public static boolean PRINT_INSTRUCTIONS = false;
	
	public enum SCHEDULER {
		/** First fill pipeline with information from 1st WG, then from 2nd, etc. */
		DOUBLE_RR, 
		/** Same as double round robin for single WG, more efficient for multiple WG.  */
		NO_RR,
			/** Same as double round robin for single WG, but warps from WG1 have precedence in issuing over all other WG's, 
		 * e.g. in this case WG2 warp3 would not get precedence over WG1 warp 1 */ 
		WG_PRECEDENCE
	}
	
	protected InstructionGraph instructionGraph;
	protected int WorkItemsPerWarp;

	/** There is one ExecutionModel object per simulation run. However, a simulation run
	 * can simulate more workgroups than nbrConcWorkGroups. In that case there are multiple
	 * runs to compute the total runtime (see nbrRuns).
	 */
	protected int  nbrThreads, nbrWorkItems, nbrConcWorkGroups, totalNbrWorkgroups, nbrRuns, nbrMps, clockFrequency;
	public SCHEDULER scheduler = SCHEDULER.DOUBLE_RR; 
	private boolean SIMULATE_ONE_RUN = true; // if there is only one run of the GPU needed (i.e. nbrOfLaunchedWGs <= nbrConcurrentWorkGroups)
	GUIelements.EXPERT_LEVEL expertLevel;
	
	/** The time of one run of the GPU, once calculateTotalRuntime has been called this is available. */
	float timeOfOneRun = -1, totalTime = 0, runTime = 0; 
	int nbrInstructions;
	int nbrMemoryTransactions;

	LinkedList<ExecutionThread> executionThreads = new LinkedList<ExecutionThread>();
	List<ExecutionThread> allThreads = new ArrayList<ExecutionThread>();

	/** Current 'time' in the simulation, using the simulators time unit us.. 
	 * Initially it is 0, so we are initially lagging with -1 behind the reality in cycles, 
	 * staring to count in cycles 0,1,2,3,... after the timestamp is increased in the first time tick */
	float timestamp = 0;
	int nbrOfLaunchedWGs;
	
	/**
	 * Caps how many instructions may be issued per time unit across all pipelines and all threads
	 * of this model.
	 */
	class IssueLimitHandler {
		int issueLimit;
		float[] timeStamps;
		int ptr = 0;
		float issue_loss = 0;
		
		IssueLimitHandler(int issueLimit) {
			this.issueLimit = issueLimit;
			timeStamps = new float[issueLimit];
			for (int i=0; i<issueLimit; i++) timeStamps[i] = -1;
		}
		
		/**
		 * Sliding window over the last issueLimit issue times: an issue may happen no earlier than
		 * 1 time unit after the issue made issueLimit issues ago. With issueLimit 2 and three
		 * requests at time 0, the first two go at 0 and the third at 1, adding 1 to issue_loss.
		 * The initial -1 entries let the first issueLimit issues go at any time >= 0. issueLimit
		 * must be at least 1, or the array access throws.
		 */
		float timeNextIssue(float timeStamp) {
			float time_by_limit = timeStamps[ptr] + 1; // earliest time for issuing the next instruction according to the issue limit.
			float time_actual = Float.max(timeStamp, time_by_limit);
			timeStamps[ptr] = time_actual;
			ptr = (ptr+1) % issueLimit; // this timestamp, if reused, will define the next issue time
			issue_loss += time_actual - timeStamp;
			return time_actual;
		}
	}
	IssueLimitHandler issueLimitHandler;
	
	/** each group is split up in 1 warp per thread (if local memory)
	 * or 1 warp per (simultan) memory instruction in group otherwise 
	 * This array keeps track of how many have arrived at the barrier of each group
	 */
	int[] nbrAtBarrier;
	boolean[][] threadAtBarrier; 
	
	/** Workgroup finishes when the instructions up to this time are finished. set to -1 until known. */
	float[] timeWGfinished;

	public ExecutionModel(int nbrWorkItems, int workgroupSize, int warpSize, 
			int nbrMPs, int issueLimit, int nbrConcWorkgroups, 
			InstructionGraph instructionGraph, boolean showThreads, GUIelements.EXPERT_LEVEL expertLevel) 
	{
		this(nbrConcWorkgroups, 
			 (int) Math.ceil((float)nbrWorkItems/(warpSize * Math.ceil((double)workgroupSize / warpSize) * nbrMPs)), 
			 (int) Math.ceil((double)workgroupSize / warpSize), 
			 issueLimit, instructionGraph, showThreads, expertLevel);
		this.nbrWorkItems = nbrWorkItems;
		this.WorkItemsPerWarp = warpSize;
		this.nbrMps = nbrMPs;
		// Set after delegation, because the delegated constructor may have left SIMULATE_ONE_RUN
		// true.
		SIMULATE_ONE_RUN = false; // we're simulating multiple runs, every run will simulate nbrConcurrentWorkgroups.
		
		// Replaces the handler built by the delegated constructor, so the limit is taken from
		// issueLimit.
		this.issueLimitHandler = new IssueLimitHandler(issueLimit);
	}

	public ExecutionModel(int nbrConcurrentWorkGroups, int nbrThreadsPerWG, int issueLimit,
			InstructionGraph instructionGraph, boolean showThreads, GUIelements.EXPERT_LEVEL expertLevel) 
	{
		// Total equals concurrent workgroups, so SIMULATE_ONE_RUN stays true and no workgroup is
		// ever relaunched.
		this(nbrConcurrentWorkGroups, nbrConcurrentWorkGroups, nbrThreadsPerWG, issueLimit, instructionGraph, showThreads, expertLevel);
	}

	/**
	 * 
	 * @param nbrConcurrentWorkGroups number of workgroups running concurrently on the GPU
	 * @param instructionGraph a graph representing the instruction sequence per work-item
	 */
	public ExecutionModel(int nbrConcurrentWorkGroups, int totalNbrWorkgroups, int nbrThreads, int issueLimit, 
			InstructionGraph instructionGraph, boolean showThreads, GUIelements.EXPERT_LEVEL expertLevel) 
	{
		this.nbrConcWorkGroups = nbrConcurrentWorkGroups;
		this.totalNbrWorkgroups = totalNbrWorkgroups;
		if (totalNbrWorkgroups > nbrConcurrentWorkGroups) SIMULATE_ONE_RUN = false;
		this.nbrThreads = nbrThreads;
		this.instructionGraph = instructionGraph;
		this.expertLevel = expertLevel;
		this.issueLimitHandler = new IssueLimitHandler(issueLimit);
		
		// These arrays and roundRobins_wg_thread must exist before initWorkGroup runs, because it
		// writes into all of them.
		nbrAtBarrier = new int[this.nbrConcWorkGroups];
		timeWGfinished = new float[this.nbrConcWorkGroups];
		threadAtBarrier = new boolean[this.nbrConcWorkGroups][this.nbrThreads];
		if (showThreads)
			this.instructionGraph.setThreads(nbrConcurrentWorkGroups, nbrThreads);
		
		// Java cannot create an array of a generic type, so a raw EnumMap array is cast, which is
		// unchecked.
		roundRobins_wg_thread = (EnumMap<PIPELINE, Integer>[])new EnumMap[nbrConcurrentWorkGroups];
		for (int w=0; w<nbrConcurrentWorkGroups; w++) initWorkGroup(w);

		nbrOfLaunchedWGs = nbrConcurrentWorkGroups; 

		/* Initialize all external execution units */
		for (Instruction.PIPELINE p : Instruction.PIPELINE.values()) {
			isBusy.put(p, false);
			nbrPresent.put(p, 0);
			// No bandwidth cap until setBandwidth lowers it.
			MAX_PRESENT.put(p, Integer.MAX_VALUE);
			roundRobins_workgroup.put(p, 0);
			roundRobins_thread.put(p, 0);
		}
		
		if (ANALYZE_IDLE_TIME) initIdleTimeAnalysis();
		
		initPerformanceAnalysis();
		
		if (PRINT_INSTRUCTIONS) {
			System.out.println("     TIME   END TIME WG  THREAD  INSTR  PIPELINE  INSTRUCTION TYPE   ISSUE  COMPLETION           ");
			System.out.println("     ====   ======== ==  ======  =====  ========  ================   =====  ==========         ");
		}
	}
	
	/**
	 * Caps how many instructions of pipeline p may be in flight. executeNextInstruction skips p
	 * while nbrPresent has reached this value.
	 */
	public void setBandwidth(PIPELINE p, int maxPresent) {
		MAX_PRESENT.put(p, maxPresent);
	}
	
	private void initWorkGroup(int w) {
		nbrAtBarrier[w] = 0;
		timeWGfinished[w] = -1;
		for (int t=0; t<nbrThreads; t++) {
			// With a single workgroup, threads get workgroup id -1. Readers map -1 back to index
			// 0.
			ExecutionThread hwT = new ExecutionThread(instructionGraph, nbrConcWorkGroups==1?-1:w, t, nbrThreads);
			// executionThreads holds only live threads and is appended to. allThreads keeps every
			// thread ever created, including replaced ones, for drawing.
			executionThreads.add(hwT);
			allThreads.add(hwT);
			threadAtBarrier[w][t] = false;
		}
		
		roundRobins_wg_thread[w] = new EnumMap<Instruction.PIPELINE, Integer>(Instruction.PIPELINE.class);
		for (Instruction.PIPELINE p : Instruction.PIPELINE.values()) 
			roundRobins_wg_thread[w].put(p, 0);
	}
	
	public int totalNbrWorkgroups() {
		return totalNbrWorkgroups;
	}

	Map<Instruction.PIPELINE, Boolean> isBusy = new EnumMap<Instruction.PIPELINE, Boolean>(Instruction.PIPELINE.class);
	Map<Instruction.PIPELINE, Integer> nbrPresent = new EnumMap<Instruction.PIPELINE, Integer>(Instruction.PIPELINE.class);
	Map<Instruction.PIPELINE, Integer> MAX_PRESENT = new EnumMap<Instruction.PIPELINE, Integer>(Instruction.PIPELINE.class);

	Map<Instruction.PIPELINE, Integer> roundRobins_workgroup = new EnumMap<Instruction.PIPELINE, Integer>(Instruction.PIPELINE.class);
	Map<Instruction.PIPELINE, Integer> roundRobins_thread = new EnumMap<Instruction.PIPELINE, Integer>(Instruction.PIPELINE.class);
	Map<Instruction.PIPELINE, Integer>[] roundRobins_wg_thread; // roundrobins for workgroup-thread scheduler
	
	/**
	 * Called when the pipeline may accept a new issue; executeNextInstruction sets isBusy back to
	 * true on each issue.
	 */
	public void freePipeline(PipelineEvent originEvent, Instruction.PIPELINE pipeline) {
		isBusy.put(pipeline, false);
	}	
	
	/**
	 * Counterpart of the increment made at issue time; together they keep nbrPresent equal to the
	 * instructions in flight.
	 */
	public void oneOutOfPipeline(PipelineEvent originEvent, Instruction.PIPELINE pipeline) {
		nbrPresent.put(pipeline, nbrPresent.get(pipeline)-1);
	}
	
	public static boolean PRE_2021_VERSION = false;
	
	public List<PipelineEvent> executeNextInstruction(PipelineEvent originEvent) {
		List<PipelineEvent> all = new ArrayList<PipelineEvent>();
		timestamp = originEvent.timestamp();
		
		// The old path handles the barrier of the triggering thread before any pipeline is
		// scheduled.
		if (PRE_2021_VERSION) // first handle barriers!
			executeBarrierInstruction(originEvent);
		
		// Pipelines are tried in enum declaration order. Each free pipeline below its cap gets at
		// most one issue per event.
		for (Instruction.PIPELINE p : Instruction.PIPELINE.values()) {
			if (!isBusy.get(p) && nbrPresent.get(p) < MAX_PRESENT.get(p)) {
				List<PipelineEvent> list = executeNextInstruction(originEvent, p);
				if (list != null) all.addAll(list);
			}
		}
		return all;
	}
	
	/**
	 * Scans warps starting at the scheduler's saved position and issues at most one instruction on
	 * this pipeline. DOUBLE_RR resumes after the last issuing warp across workgroups. NO_RR always
	 * starts at workgroup 0, warp 0. WG_PRECEDENCE always starts at workgroup 0, at that
	 * workgroup's saved warp.
	 */
	public List<PipelineEvent> executeNextInstruction(PipelineEvent originEvent, Instruction.PIPELINE pipeline) {
		// Reset because a previous pipeline's issue may have moved timestamp forward under the
		// issue limit.
		timestamp = originEvent.timestamp();
		TwoObjectList<PipelineEvent> returnList = null;
		
		// double round robin over workgroup & thread
		int roundRobin_start_w = (scheduler == SCHEDULER.NO_RR || scheduler == SCHEDULER.WG_PRECEDENCE) ? 0 : roundRobins_workgroup.get(pipeline);
		int roundRobin_start_t = (scheduler == SCHEDULER.NO_RR) ? 0 : 
			(scheduler == SCHEDULER.WG_PRECEDENCE? roundRobins_wg_thread[roundRobin_start_w].get(pipeline) : roundRobins_thread.get(pipeline));
		
		int next_w = roundRobin_start_w;
		int next_t = roundRobin_start_t;
		
		do {
			// Warps waiting at a barrier are skipped until the whole workgroup has arrived.
			if (!threadAtBarrier[next_w][next_t]) {
				ExecutionThread thread = liveThread(next_w, next_t);
				Instruction instr = ((PRE_2021_VERSION) ?
						thread.issueInstruction(pipeline, false, timestamp) // <<== old stuff
						: thread.issueInstruction2021(pipeline, timestamp));
				
				if (instr != null) {
					// The issue limit may delay this issue; both events are then scheduled from
					// the delayed time.
					float new_timestamp = issueLimitHandler.timeNextIssue(timestamp);
					if (new_timestamp > timestamp) {
						if (PRINT_INSTRUCTIONS) System.out.println("****** ISSUE LIMIT reached: " + timestamp + " => " + new_timestamp);
						timestamp = new_timestamp;
					}
					
					instr.setOriginEvent(originEvent);
					instr.timestamp = timestamp;
					
					// when calculating issue/completionlatency, we get a new "scale" or dynamic completion latency to use!
					instr.dy_compl_latency = ExecutionThread.next_dy_completion_latency(instr.pipeline());
					
					if (ANALYZE_IDLE_TIME) analyzeIdleTime_instructionIssue(instr, originEvent);
					
					// record for performance analysis:
					addToPerformance(instr.pipeline(), instr.issueLatency());
					
					// Issue and completion are separate events: the issue event comes after
					// issueLatency, completion after completionLatency, both from the same
					// timestamp.
					InstructionIssueEvent issueEvent = new InstructionIssueEvent(timestamp + instr.issueLatency(), this, instr);
					InstructionCompletionEvent completionEvent = new InstructionCompletionEvent(timestamp + instr.completionLatency(), this, thread, instr);
					
					returnList = new TwoObjectList<PipelineEvent>(issueEvent, completionEvent);
					
					// Marks the pipeline as occupied until freePipeline is called, and counts one
					// more instruction in flight until oneOutOfPipeline is called.
					isBusy.put(pipeline, true);
					nbrPresent.put(pipeline, nbrPresent.get(pipeline)+1);
				}
			}
			
			next_t++;
			if (next_t == nbrThreads) { // end of warps/threads in this wg reached
				// With one workgroup, next_w stays 0 and only the warp index wraps.
				if (nbrConcWorkGroups == 1) next_t = 0; 
				else {
					// Under WG_PRECEDENCE, a workgroup whose warps were all scanned restarts at
					// warp 0 next time.
					if (scheduler == SCHEDULER.WG_PRECEDENCE) roundRobins_wg_thread[next_w].put(pipeline, 0);
					
					next_w++; // go to next workgroup
					if (next_w == nbrConcWorkGroups) next_w = 0; // Beginning of workgroups reached
					// On returning to the start workgroup, the scan begins at warp 0. It then
					// covers warps below roundRobin_start_t before the loop condition stops it.
					if (scheduler == SCHEDULER.WG_PRECEDENCE && next_w != roundRobin_start_w) 
						next_t = roundRobins_wg_thread[next_w].get(pipeline);
					else
						next_t = 0;
				}
			}
		} while ((next_w != roundRobin_start_w || next_t != roundRobin_start_t) && returnList == null);
		// means we went over all the warps/threads in the wg, and nothing to execute 
		
		if (scheduler == SCHEDULER.DOUBLE_RR) {
			roundRobins_workgroup.put(pipeline, next_w);
			roundRobins_thread.put(pipeline, next_t);
		}
		
		if (scheduler == SCHEDULER.WG_PRECEDENCE) {
			roundRobins_wg_thread[next_w].put(pipeline, next_t);
		}
		
		// Checked after every scan. A relaunch only matters when nothing was issued: all pipelines
		// are then retried, so the fresh warps can issue at this same time. The recursion ends
		// because launches are bounded by totalNbrWorkgroups.
		if (checkIfWGHasFinished(timestamp)) {
			if (returnList == null) 
				return executeNextInstruction(originEvent);
		}
		
		return returnList;
	}
	
	/** 
	 * Issues the barrier instruction of the thread that caused originEvent, if there is one.
	 */
	public void executeBarrierInstruction(PipelineEvent originEvent) {
		// Null for the initial event from initialEvents, which carries no instruction.
		if (originEvent == null || originEvent.instruction == null) return;
		
		timestamp = originEvent.timestamp();
		
		int next_t = originEvent.thread();
		int next_w = originEvent.workgroup();

		// Workgroup id -1 (single workgroup) indexes from 0.
		ExecutionThread thread = liveThread(next_w < 0 ? 0 : next_w, next_t);
		
		Instruction instr = thread.issueInstruction(Instruction.PIPELINE.COMP, true, timestamp);
		
		if (instr != null) {
			instr.setOriginEvent(originEvent);
			instr.timestamp = timestamp;
			
			// when calculating issue/completionlatency, we get a new "scale" or dynamic completion latency to use!
			instr.dy_compl_latency = ExecutionThread.next_dy_completion_latency(instr.pipeline());
			
			if (ANALYZE_IDLE_TIME) analyzeIdleTime_instructionIssue(instr, originEvent);
			
			//Make the barrier instruction immediately completed, so it can be used as an dependency for all other threads.
			instr.setCompleted();

			if (instr.synchronization()) {
				threadAtBarrier(instr);
			}
		}
	}

	/** Returns the live thread t of workgroup slot w (id -1 counts as slot 0). */
	private ExecutionThread liveThread(int w, int t) {
		for (ExecutionThread thread : executionThreads)
			if ((thread.workgroup_id == w || (thread.workgroup_id == -1 && w == 0)) && thread.thread_id == t) return thread;
		return null;
	}

	/** Marks the thread of instr as waiting at the barrier; once all threads of the workgroup arrived, the barrier is released. */
	public void threadAtBarrier(Instruction instr) {
		int work_group = (instr.workgroup_id < 0 ? 0 : instr.workgroup_id);
		
		this.threadAtBarrier[work_group][instr.thread_id] = true;
		nbrAtBarrier[work_group]++;
		if (nbrAtBarrier[work_group] == 1) {instr.startOfBarrier = true;}
		
		if (nbrAtBarrier[work_group] == nbrThreads) {
			
			nbrAtBarrier[work_group] = 0;
			
			for (int i = 0;  i < this.nbrThreads; i++) {
				this.threadAtBarrier[work_group][i] = false;
			}
			instr.endOfBarrier = true;
		} 
	}

	/**
	 * Sums over live threads only; threads of workgroups that were replaced are not counted.
	 */
	public float totalIssueTime(PIPELINE pipeline) {
		float total_time = 0f;
		for (ExecutionThread thread : this.executionThreads)
			total_time += thread.totalIssueTime(pipeline);
		return total_time;
	}
		
	/**
	 * To be called regularly, i.e. after every issued instruction, to check if some workgroup has finished.
	 * Then it should load the next workgroup from queue (if we are actually simulating the whole job).
	 * @param time
	 * @return true if a workgroup was (re)started 
	 */
	private boolean checkIfWGHasFinished(float time) {
		boolean WGhasBeenLaunched = false;
		
		// A workgroup's finish time is the latest terminationTime of its threads. Threads with
		// terminationTime -1 are still running.
		int[] nbrThreadsFinished = new int[nbrConcWorkGroups];
		float[] termininationTimes = new float[nbrConcWorkGroups];
		for (int i=0; i<nbrConcWorkGroups; i++) nbrThreadsFinished[i] = 0;
		for (ExecutionThread t : executionThreads) {
			if (t.terminationTime > -1) {
				int wg = (t.workgroup_id == -1) ? 0: t.workgroup_id; // -val means only one workgroup anyway
				nbrThreadsFinished[wg]++;
				if (t.terminationTime > termininationTimes[wg]) 
					termininationTimes[wg] = t.terminationTime;
			}
		}
		
		boolean wg_finished = false;
		int nbr_wg_finished = 0; // check for if more than one WG finishes at the same time = not according to what is expected! (then for loop below goes horribly wrong)
		for (int wg=0; wg<nbrConcWorkGroups; wg++) {
			// timeWGfinished < 0 reports each workgroup once; initWorkGroup resets it to -1 when
			// the slot is reused.
			if (timeWGfinished[wg] < 0 && nbrThreadsFinished[wg] == nbrThreads) {
				timeWGfinished[wg] = termininationTimes[wg];
				wg_finished = true;
				nbr_wg_finished++;
				// A finished slot is refilled only when simulating several runs and workgroups
				// remain to launch.
				if (!SIMULATE_ONE_RUN && totalNbrWorkgroups > nbrOfLaunchedWGs) {
					startNewWorkGroup(wg);
					WGhasBeenLaunched = true;
					nbrOfLaunchedWGs++;
				}
			}
		}
		if (nbr_wg_finished > 1) {
			System.err.println("WARNING in checkIfWGHasFinished at time " 
					+ time + " more than 1 WG ended together: " + nbr_wg_finished + ", that's not what we expect!!! Scheduler might ntot work.");
		}
		
		// True only when a new workgroup was launched, not merely when one finished.
		return WGhasBeenLaunched;
	}
	
	/**
	 * Removes the live threads of slot w (id -1 counts as slot 0) through the iterator, so the
	 * list can be changed while iterating, then creates fresh threads for the slot.
	 */
	private void startNewWorkGroup(int w) {
		Iterator<ExecutionThread> it = executionThreads.iterator();
		while (it.hasNext()) {
			ExecutionThread t = it.next();
			if (t.workgroup_id == w || (t.workgroup_id == -1 && w == 0)) {
				it.remove();
			}
		}
		this.initWorkGroup(w);
	}
	
	public void draw(Graphics2D g, float scale) {
		// 30 pixels per time unit: timestamp 10 gives a 300 pixel bar.
		final int TIME_WIDTH = (int) (timestamp * 30);
		
		g.setColor(Color.lightGray);
		g.fillRect(0, 40, TIME_WIDTH, 20); 
		g.fillRect(0, 110, TIME_WIDTH, 20);
		if (instructionGraph.usingLocalMemory()) g.fillRect(0, 170, TIME_WIDTH, 20);
		
		g.setColor(Color.black);
		g.drawRect(0, 40, TIME_WIDTH, 20);
		g.drawRect(0, 110, TIME_WIDTH, 20);
		if (instructionGraph.usingLocalMemory()) g.drawRect(0, 170, TIME_WIDTH, 20);
		
		// Axis
		g.setColor(Color.lightGray);
		g.fillRect(0, 74, TIME_WIDTH, 15); 
		g.fillRect(0, 144, TIME_WIDTH, 15); 
		if (instructionGraph.usingLocalMemory()) g.fillRect(0, 204, TIME_WIDTH, 15);
		g.setColor(Color.black);
		g.drawRect(0, 74, TIME_WIDTH, 15); 
		g.drawRect(0, 144, TIME_WIDTH, 15); 
		if (instructionGraph.usingLocalMemory()) g.drawRect(0, 204, TIME_WIDTH, 15);
		
		g.setColor(Color.WHITE);
		g.fillRect(4, 23, 180, 15); 
		g.fillRect(4, 93, 180, 16);
		if (instructionGraph.usingLocalMemory()) g.fillRect(4, 153, 180, 16);

		g.setColor(Color.BLACK);
		g.setFont(new Font("Times", Font.BOLD, 14));
		g.drawString("Computational pipeline", 4, 35);
		g.setColor(Color.BLACK);
		g.drawString("Global memory pipeline", 4, 105);
		if (instructionGraph.usingLocalMemory()) g.drawString("Local Memory pipeline", 4, 170);
		
		ExecutionThread first_thread = null;
		for (ExecutionThread thread : allThreads) {
			// workgroup_id < 1 matches both workgroup 0 and the single-workgroup id -1. This
			// thread is drawn last so it ends up on top.
			if (thread.thread_id == 0 && thread.workgroup_id < 1)
				first_thread = thread;
			else
				thread.draw(g, scale);
		}
		
		first_thread.draw(g, scale);
		
		// The translation stays on g for the rest of this method, including the idle periods drawn
		// below, and after it returns.
		g.translate(-33, 0);
		g.drawString("IN", 18,  55);
		g.drawString("OUT", 2, 87);
		g.drawString("IN", 18, 125);
		g.drawString("OUT", 2, 157);
		
		if (instructionGraph.usingLocalMemory()) {
			g.drawString("IN", 18, 185);
			g.drawString("OUT", 2, 217);
		}
		
		if (ANALYZE_IDLE_TIME) {
			g.setStroke(new BasicStroke(1.0f));
			
			for (IdlingPeriod p : idlingPeriods) {
				p.draw(g);
			}
			
			// LEGEND:
			int i=0;
			g.setFont(new Font("Times", Font.BOLD, 10));
			for (IDLE_OVH ovh : IDLE_OVH.values()) {
				// The legend leaves out NO_OVH (ordinal 0). Entry i is drawn at x = 10 +
				// 140*(i-1), and entry 5 has its label lowered by 10 pixels.
				if (i>0) {
					IdlingPeriod p = new IdlingPeriod(ovh);
					int x = 10 + 140* (i-1);
					int y = 210;
					p.draw(g, x, y, 90, 20);
					
					int dy = 0;
					if (i==5) dy = 10;
					g.drawString(ovh.toString(), x, y+20+8+dy);
				}
				i++;
			}
		}
	} // draw
	
	
	// =====
	// From ExecutionModel to Simulator interface:
	// ==== 

	public Iterator initialEvents() {
		// A completion event at time 0 without thread or instruction starts the first scheduling
		// round.
		return new OneObjectIterator(new InstructionCompletionEvent(0, this, null, null));
	}
	
	public Iterator initialEvents(DESimulator s) {
		return initialEvents();
	}
	
	public void reset() {
		System.err.println("Reset/restart Not implemented yet for our simulator.");
	}
	public void setShowEvents(boolean showEvents) {};
	public boolean showEvents() {return false;}
	
	public float calculateTotalRuntime(float simulationTime, int nbrMps, int clockFrequency, int workItemsPerWarp, int nbrWorkItems) {
		this.nbrMps = nbrMps;
		this.nbrWorkItems = nbrWorkItems;
		this.clockFrequency = clockFrequency;
		this.WorkItemsPerWarp = workItemsPerWarp;
		// Example: 8192 work items, 32 per warp, 4 warps per workgroup, 8 MPs give 8 workgroups
		// per MP. With totalNbrWorkgroups 2 that is 4 runs. 1000 simulated cycles then give 4000
		// cycles, divided by clockFrequency.
		int nbrWGsPerMP = (int) Math.ceil((float)nbrWorkItems / (WorkItemsPerWarp * nbrThreads * nbrMps));
		this.nbrRuns = (int) Math.ceil((float)nbrWGsPerMP / this.totalNbrWorkgroups);
		this.timeOfOneRun = simulationTime;
		this.totalTime = this.nbrRuns * simulationTime; // in clock cycles
		this.runTime = this.totalTime / clockFrequency;
		// Counts cover only the workgroups of one simulated run, not all nbrRuns.
		nbrInstructions = this.nbrThreads * this.nbrConcWorkGroups * instructionGraph.nbrCompInstructions();
		nbrMemoryTransactions = this.nbrThreads * this.nbrConcWorkGroups * instructionGraph.nbrCommInstructions();
		return this.runTime;
	}
	
	/**
	 * Inverse of calculateTotalRuntime, which must have run first to set clockFrequency and
	 * nbrRuns. Example: 4 us at clockFrequency 1000 over 4 runs gives 1000 cycles.
	 */
	public float cyclesOfOneRun(float simulationTimeInUs) {
		return simulationTimeInUs * clockFrequency / this.nbrRuns;
	}
	
	// =======
	//	 PERFORMANCE ANALYSIS
	// ======
	float[] performance = new float[PIPELINE.values().length]; // measured in cycles

	void initPerformanceAnalysis() {
		for (int i=0; i<performance.length; i++) performance[i] = 0;
	}
	
	/**
	 * Sums issue latencies, i.e. the cycles each pipeline spent issuing.
	 */
	void addToPerformance(PIPELINE pipeline, float issueLatency) {
		performance[pipeline.ordinal()] += issueLatency;
	}
	
	public void printPerformance(float simulationTimeInCycles) {
		for (PIPELINE pipeline: PIPELINE.values()) {
			if (performance[pipeline.ordinal()] > 0) {
				float cycles = this.performance[pipeline.ordinal()];
				float ideal_runtime = (cycles * nbrRuns / clockFrequency);
				// Example: 250 busy cycles over a 1000-cycle simulation prints 25.0%.
				System.out.println(" - Pipeline " + pipeline + ": " + Numeric.tr(this.performance[pipeline.ordinal()] * 100/simulationTimeInCycles, 1) 
					+ "% (" + Numeric.tr(cycles,1) + "c) => ideal runtime = " + Numeric.roundSignificant(ideal_runtime, 3) + "us");
			}
		}
	}
	
	// =======
	//	 IDLE TIME ANALYSIS
	// ======
		
	class IdlingPeriod {
		PIPELINE pipeline;
		float startTime, endTime;
		IDLE_OVH type;
		/**
		 * Indexed by IDLE_OVH ordinal. A new IDLE_OVH value needs a colour here and a text in
		 * DEF_OVH.
		 */
		public final Color[] IDLE_OVH_COLORS = {new Color(255, 255, 255), new Color(50, 50, 50), new Color(75, 75, 75), new Color(100,100,100), new Color(125, 125, 125), new Color(150, 150, 150), new Color(175,175,175)};
		/** Can be used to display legend for the different types (not an actual IdlingPeriod!) */
		IdlingPeriod(IDLE_OVH type) {
			pipeline = PIPELINE.COMP; 
			startTime = 0;
			endTime = 0;
			this.type = type;
		}
		IdlingPeriod(PIPELINE pipeline, float startTime, float endTime, IDLE_OVH type) {
			this.pipeline = pipeline; this.startTime = startTime; this.endTime = endTime;
			this.type = type;
		}
		void draw(Graphics2D g) {
			int start = (int) (this.startTime * 30);
			// Only two rows: COMP at y 40, every other pipeline on the memory row at y 110.
			int y = pipeline == PIPELINE.COMP ? 40 : 110;
			int length = (int) ((endTime - startTime) * 30);
			draw(g, start, y, length, 20);
		}
		void draw(Graphics2D g, int x, int y, int length, int width) {
			g.setColor(IDLE_OVH_COLORS[this.type.ordinal()]);
			g.fillRect(x, y, length, width);
			g.setColor(Color.black);
			// ordinal % 3 picks the hatching: 1 horizontal lines, 2 vertical lines, 0 both, 4
			// pixels apart.
			int rest = this.type.ordinal() % 3;
			if (rest == 1 || rest == 0)
				for (int dy=0; dy<width; dy+=4) g.drawLine(x, y+dy, x+length, y+dy);
			if (rest == 2 || rest == 0)
			for (int dx=0; dx<length; dx+=4) g.drawLine(x+dx, y, x+dx, y+width);
			g.drawRect(x, y, length, width);
		}
		public String toString() {return this.pipeline+"@"+startTime + ":" + this.type;}
	}
	List<IdlingPeriod> idlingPeriods = new ArrayList<IdlingPeriod>(100);

	/**
	 * Indexed by IDLE_OVH ordinal, so the order must follow the enum.
	 */
	public static String[] DEF_OVH = {
		"NO_OVH",
		"DRAIN of last pipeline",
		"Fill/drain time because of both pipelines forming a global pipeline.",
		"additional runtime due to barrier",
		"INSUFFICIENT_PARALLELISM_SAME_PIPELINE",
		"INSUFFICIENT_PARALLELISM_DIFF_PIPELINE (dependency)",
		"LESS_WORK, so pipeline stalls"
	};

	/**
	 * First index is a pipeline ordinal, so this analysis only handles pipelines with ordinal 0 or
	 * 1; another pipeline would index out of bounds.
	 */
	float[][] overhead = new float[2][IDLE_OVH.values().length];
	float[] useful_work = new float[2];
	boolean[][] barrierPassed; // first for each wg
	float[][] lastBarrierOverhead; // first dim: wg, second dim: pipeline

	/** First pipeline 0 until time x, then from x to ?? pipeline 1 */
	float[] pipelineIdle = {0,0};
	
	/**
	 * Both flags start true, so the first barrier of each workgroup counts as initiating.
	 */
	void initIdleTimeAnalysis() {
		barrierPassed = new boolean[nbrConcWorkGroups][2];
		
		lastBarrierOverhead = new float[nbrConcWorkGroups][2];
		for (int w=0; w<nbrConcWorkGroups; w++) {
			barrierPassed[w][0] = true;
			barrierPassed[w][1] = true;
		}
	}

	/** At instruction issue, check if the issue triggered an idle time ovh and analyze this! 
	 * Called during instruction issue (executeNextInstruction and executeBarrierInstruction).
	 * - idle time ovh is not really dependent on instruction type, but 
	 * - 'useful work' is oversimplified where at a barrier we wait for global termination, e.g.: read + 100c comp + additional write costs more than calc splitted over two barriers.
	 */
	void analyzeIdleTime_instructionIssue(Instruction instr, PipelineEvent originEvent) {
		
		int pipeline = instr.pipeline().ordinal(); // 0 = computational pipeline, 1 = memory pipeline (only one communication different, others don't matter)
		int workgroup = (instr.workgroupID()==-1) ? 0 : instr.workgroupID();
		// Idle time is the gap between the end of this pipeline's previous issue and this issue.
		float idle_start = pipelineIdle[pipeline];
		float idle_time = timestamp - idle_start;
		
		// 1. Determine delay and delay type
		
		IDLE_OVH idle_ovh_type = IDLE_OVH.NO_OVH;
		
		// Only an event without origin at time 0 is expected.
		if (originEvent == null) {idle_ovh_type = IDLE_OVH.NO_OVH; if (timestamp>0) System.err.println("No originEvent for instruction " + instr + " at time " + timestamp);}
			
		else if (instr.barrier()) {
			// (1) nbr of barriers issued = 2:
			// a barrier terminates when this barrier starts at the next wg.
			// check if the PREVIOUS barrier is passed i.e. the current one can be issued
			boolean initiating_barrier = barrierPassed[workgroup][0] && barrierPassed[workgroup][1] ; 
			barrierPassed[workgroup][0] = false;
			barrierPassed[workgroup][1] = false;
			// A non-initiating barrier returns before the bookkeeping below, so pipelineIdle and
			// overhead stay unchanged.
			if (!initiating_barrier) return; // terminates barrier
			// (2) as barrier must wait for the other pipeline, make sure the entire idle time is stored in global pipeline.
			if (instr.pipeline() == originEvent.pipeline())
				idle_ovh_type = IDLE_OVH.INSUFFICIENT_PARALLELISM_SAME_PIPELINE;
			else
				idle_ovh_type = IDLE_OVH.INSUFFICIENT_PARALLELISM_DIFF_PIPELINE;
		}
		
		else if (originEvent instanceof InstructionCompletionEvent) {
			// barrier normal instruction (dependent on other instruction in same or other pipeline)
			if (originEvent.instruction() == null) {
				// probably just a barrier.... 
			} else if (instr.workgroup_id != originEvent.workgroup()) {
				System.err.println("Expecting the same work group for " + instr + " and origin event " + originEvent);
			} 
			// some wg reached a barrier - SO FAR for this wg, still normal instructions, just waiting for completion.
                    
			else if (!barrierPassed[workgroup][pipeline]) {
				idle_ovh_type = IDLE_OVH.BARRIER;
				
				lastBarrierOverhead[workgroup][pipeline] = idle_time;
				idlingPeriods.add(new IdlingPeriod(instr.pipeline(), idle_start, idle_start + idle_time, IDLE_OVH.BARRIER));
                // This type of instruction (normal) is waiting for a barrier.
				barrierPassed[workgroup][pipeline] = true;
                // (2) check if instr (completion) == last instruction, or if the other pipeline is still running and thus still delays termination of barrier. 
				if (barrierPassed[workgroup][0] == barrierPassed[workgroup][1]) {
					int other_pipeline = (pipeline==0) ? 1 : 0; // the other pipeline
					// Barrier terminates!!!
					// store the time of the previous barrier, we want to  check which pipeline waits for the other:
					float idle_time_other_pipeline = lastBarrierOverhead[workgroup][other_pipeline];
					if (idle_time_other_pipeline > idle_time) {
						float less_work = idle_time_other_pipeline - idle_time; // idle time of me
						System.out.println("Less work in other pipeline " + other_pipeline + " for barrier: " + less_work);
                        // overhead, less work added to the other pipeline without less work.
						overhead[other_pipeline][IDLE_OVH.BARRIER.ordinal()] -= less_work;
						overhead[other_pipeline][IDLE_OVH.LESS_WORK.ordinal()] += less_work;
							// size()-2 because the entry just added at the BARRIER step is this
							// pipeline's own period.
							IdlingPeriod last_p = idlingPeriods.get(idlingPeriods.size()-2);
							if (!(last_p.type == IDLE_OVH.BARRIER && last_p.pipeline == (other_pipeline==0 ? PIPELINE.COMP : PIPELINE.MEMORY))) {
								System.err.println("Error: expected barrier in pipeline " + other_pipeline + "...");
							}
							float last_p_started = last_p.startTime;
							last_p.startTime += less_work;
							idlingPeriods.add(new IdlingPeriod((other_pipeline==0 ? PIPELINE.COMP : PIPELINE.MEMORY), last_p_started, last_p_started + less_work, IDLE_OVH.LESS_WORK));
					} else if (idle_time > idle_time_other_pipeline) {
						float less_work = idle_time - idle_time_other_pipeline; // idle time of me
						System.out.println("Less work in pipeline " + pipeline + " for barrier");
                        // overhead, less work added to the other pipeline without less work.
						overhead[pipeline][IDLE_OVH.LESS_WORK.ordinal()] += less_work;
						idlingPeriods.add(new IdlingPeriod(instr.pipeline(), idle_start, idle_start + less_work, IDLE_OVH.LESS_WORK));
						idle_time = idle_time_other_pipeline; // modify, we only add the little extra that is there....
						idle_start += less_work; // modify, only take remaining part
					}
					// reset!
					lastBarrierOverhead[workgroup][0] = 0;
					lastBarrierOverhead[workgroup][1] = 0;
				}
			} 
			
			// normal instruction (dependent on other instruction in same or other pipeline) delays not due to a barrier!
			else if (instr.thread_id == originEvent.thread()) {
				if (instr.pipeline() == originEvent.pipeline())
					idle_ovh_type = IDLE_OVH.INSUFFICIENT_PARALLELISM_SAME_PIPELINE;
				else {
					// pipelineIdle stays 0 until this pipeline's first issue.
					if (pipelineIdle[pipeline] == 0) // first usage of this pipeline:
						idle_ovh_type = IDLE_OVH.DEP_PIPELINE_FILL_DRAIN;
					else { // distribute over pipelines!
						// Find for which pipeline we have less work overall.
						float idle_time_other_pipeline = originEvent.instruction.idleTime; // previous instruction of same thread in other pipeline
						if (idle_time_other_pipeline > idle_time) {
							float less_work = idle_time_other_pipeline - idle_time;
							System.out.println("Less work in other pipeline (" + originEvent.pipeline().ordinal() +"): " + less_work);
							
							overhead[originEvent.pipeline().ordinal()][IDLE_OVH.INSUFFICIENT_PARALLELISM_DIFF_PIPELINE.ordinal()] -= less_work;
							overhead[originEvent.pipeline().ordinal()][IDLE_OVH.LESS_WORK.ordinal()] += less_work;
						} else {
							float less_work = idle_time - idle_time_other_pipeline;
							System.out.println("Less work in pipeline");
							// previous instruction took so long that I'd be busy during this time. In this time the overlapping workload must have already been done in the other pipeline. 
							// overhead LESS_WORK type!
							overhead[pipeline][IDLE_OVH.LESS_WORK.ordinal()] += less_work;
							idlingPeriods.add(new IdlingPeriod(instr.pipeline(), idle_start, idle_start + less_work, IDLE_OVH.LESS_WORK));
							idle_time = idle_time_other_pipeline;
							idle_start += less_work;
						}
						
						idle_ovh_type = IDLE_OVH.INSUFFICIENT_PARALLELISM_DIFF_PIPELINE;
					}
				}
			} 
			else {
				System.err.println("Origin event (" + originEvent + ") from different thread as " + instr + " but not from a barrier!");
			}
		} 
		
		else if (!(originEvent instanceof InstructionIssueEvent))
			throw new IllegalArgumentException("Expected issue event, got " + originEvent);
		
		System.out.println("instr " + instr + ": " + instr.issueLatency() + " (P" + pipeline + ") " + idle_ovh_type + "=" + idle_time);
		
		// Records where the next idle gap of this pipeline starts, and keeps this instruction's
		// idle time for later comparison.
		pipelineIdle [pipeline] = instr.timestamp + instr.issueLatency();
		useful_work[pipeline] += instr.issueLatency();
		overhead [pipeline][idle_ovh_type.ordinal()] += idle_time;
		instr.idleTime = idle_time;
		if (idle_time > 0) {
			IdlingPeriod period = new IdlingPeriod(instr.pipeline(), idle_start, idle_start + idle_time, idle_ovh_type);
			idlingPeriods.add(period);
			System.out.println(period);
		}
	}

	/** After the last instruction, we search for the last running pipeline and we account for 
	 * the time between its last instruction and the end as drain.
	 * Furthermore, both pipelines will benefit from this drain!       
	 * - Remaining time: add this first to the last pipeline, then for each other pipeline add what is necessary
	 *   if we would distribute this time: add m*(last - pipelineIdle) to last and to other pipelines where 'm' = remaniing time / #pipelines
	 * - Calculate difference between another pipeline and the last and add to that a drain equal to the total remaining time minus the drain  
	 */
	void idleTimeAtTheEnd(float simulationTime) {
		// 1. find pipeline that is still running!
		int more; int less;
		// pipelineIdle[more] is the pipeline that stopped issuing first; pipelineIdle[less] is the
		// one that stopped last.
		if (pipelineIdle[0] < pipelineIdle[1]) { more = 0; less = 1;} else {more = 1; less = 0;} 

		// 1. Add watis until the end to last pipeline
		float drain_time = simulationTime - pipelineIdle[less];  // simulationTime == total me
		
		overhead[less][IDLE_OVH.DRAIN.ordinal()] += drain_time;
		
		overhead[more][IDLE_OVH.DRAIN.ordinal()] += drain_time;
		// Example: pipelineIdle {80, 95} and simulationTime 100 give drain 5 on both pipelines and
		// 15 fill/drain on pipeline 0. Pipeline 0's idle total, 20, equals 100 - 80.
		float dep_pipeline_fill_drain = simulationTime - pipelineIdle[more] - drain_time; //  minus the drain
		overhead[more][IDLE_OVH.DEP_PIPELINE_FILL_DRAIN.ordinal()] += dep_pipeline_fill_drain;
		
		idlingPeriods.add(new IdlingPeriod(PIPELINE.COMP, pipelineIdle[less], simulationTime, IDLE_OVH.DRAIN));
		idlingPeriods.add(new IdlingPeriod(PIPELINE.MEMORY, pipelineIdle[less], simulationTime, IDLE_OVH.DRAIN));
		idlingPeriods.add(new IdlingPeriod((more==0 ? PIPELINE.COMP : PIPELINE.MEMORY), pipelineIdle[more], simulationTime - drain_time, IDLE_OVH.DEP_PIPELINE_FILL_DRAIN));
		
		float[] total = {useful_work[0], useful_work[1]};
		System.out.println(Strings.padRight("Overhead", 40) + "   comp\t comm");
		System.out.println(Strings.padRight("Useful work", 40) + "   " + useful_work[0] + "\t " + useful_work[1]);
		
		for (IDLE_OVH type : IDLE_OVH.values()) {
			System.out.println(Strings.padRight(type.toString(), 40) + "   " + overhead[0][type.ordinal()] + "   " + overhead[1][type.ordinal()] + "   (" + DEF_OVH[type.ordinal()] + ")");
			total[0] += overhead[0][type.ordinal()];
			total[1] += overhead[1][type.ordinal()];
		}
		System.out.println(Strings.padRight("Total", 40)+ "  " + total[0] + "\t" + total[1]);
	}
	
	
	// =========================================
	// ==========================    Simulator interface
	// =========================================
	
	public void noMoreEvents(float simulationTime) {
		// The idle-time summary must run before the performance printout of the same run.
		if (ANALYZE_IDLE_TIME) idleTimeAtTheEnd(simulationTime);
		printPerformance(simulationTime);
	}
	
	@Override
	public void setMaster(QueueSimulator simulator) {
	}
	
	@Override
	public void advanceSimulationTime(float simulationTime) {}

	public void simulate(boolean run) {}

	public void setSimulationDelay(int simulationDelay) {}
	public void setRealTimeSimulation(boolean realTime) {}

	
}
