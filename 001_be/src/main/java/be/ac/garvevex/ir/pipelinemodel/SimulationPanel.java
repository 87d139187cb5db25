/*
 * Drives an interactive Swing front end for a discrete-event simulation of instruction graphs
 * running on a pipelined device. The constructor builds the graph lists and creates the
 * QueueSimulator, with this object as its time listener. It then builds the SimPanel layout, which
 * fills the shared fields (profile box, viewport, chart buttons, step controls) that later calls
 * depend on. startSimulation reads the parameter widgets inherited from GUIelements, builds an
 * ExecutionModel, resets the simulator with that model's initial events and appends a new
 * ExecutionProfilePanel row. When the event queue empties, noMoreEvents stores the run's timings
 * in the XYRawData series that the chart buttons plot, while static helpers run a model to
 * completion without any widgets.
 */
package be.ac.garvevex.ir.pipelinemodel;

import be.ac.garvevex.ir.data.Chart;
import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.XYRawData;
import be.ac.garvevex.ir.desimulation.EventQueuePanel;
import be.ac.garvevex.ir.desimulation.QueueSimulator;
import be.ac.garvevex.ir.desimulation.SimulationInteractivePanel;
import be.ac.garvevex.ir.desimulation.SimulationTimeListener;
import be.ac.garvevex.ir.graph.GraphPanel;
import be.ac.garvevex.ir.pipelinemodel.ExecutionModel.SCHEDULER;
import be.ac.garvevex.ir.pipelinemodel.sim.GUIelements;
import be.ac.garvevex.ir.pipelinemodel.sim.GraphsOfDemos;
import be.ac.garvevex.ir.pipelinemodel.sim.GraphsOfKernels;
import be.ac.garvevex.ir.util.GUI;
import be.ac.garvevex.ir.util.JJButton;
import be.ac.garvevex.ir.util.JJCheckBox;
import be.ac.garvevex.ir.util.JJOptionPaneWithTextArea;
import be.ac.garvevex.ir.util.SaveObjectAction;
import be.caldelin.uB;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Extends GUIelements for the parameter widgets and the selected graph, listens to simulation time
 * so the simulator can report the end of a run, and listens to change events that re-apply the
 * graph choice.
 */
@SuppressWarnings("serial")
public class SimulationPanel extends GUIelements implements SimulationTimeListener, ChangeListener {
	public static final String VERSION = "v1.3";
	/**
	 * Appended to frame titles; not final, so the constructor replaces it with a text that also
	 * names the expert level.
	 */
	public static String TITLE_SUFFIX = " ["+VERSION+" (c) www.simulator.example]";

	/**
	 * Passed on to createParameterPanel for every level except Beginner.
	 */
	static boolean DO_NOT_USE_DATABASE = false;
	/**
	 * When true, startSimulation prints the stack trace of a caught exception instead of showing
	 * it in a dialog.
	 */
	static boolean TESTING = false; 
				// true: no try/catch will be around simulation function -> easier to debug
	
	InstructionGraph[] iGraphs;
	/**
	 * iGraphs holds the graphs that both instructionGraph lookups search; iGraphsExamples holds
	 * demo graphs that are only handed to the parameter panels.
	 */
	InstructionGraph[] iGraphsExamples;
	
	/**
	 * Model of the most recent run; replaced by each startSimulation and read by noMoreEvents when
	 * that run ends.
	 */
	private ExecutionModel executionModel;
	/**
	 * One simulator reused across all runs; startSimulation resets it with each new model's
	 * initial events.
	 */
	private QueueSimulator mSimulator;
	final EXPERT_LEVEL expertLevel;
	
	/**
	 * Opens the Advanced-level panel in a frame at 1200 by 700 pixels.
	 */
	public static void main(String[] s) {
		boolean SHOW_IN_GUI = true;
		SimulationPanel simulationPanel = new SimulationPanel(EXPERT_LEVEL.Advanced);
		simulationPanel.simPanel.setPreferredSize(new Dimension(1200, 700));
		GUI.showInFrame(simulationPanel.simPanel, "Pipeline Model Simulator"+TITLE_SUFFIX, false);
		GUI.centralFrame = null;
	}

	/**
	 * Builds the commented sample graph shown in the editor: each node line gives a label, comp or
	 * mem, issue and completion latencies, then the labels it depends on, and a barrier line
	 * splits the work group into phases.
	 */
	static String exampleModel2Text() {
		StringBuffer buf = new StringBuffer();
		buf.append("// This example shows how to describe the instruction graph. File format is the same.\n");
		buf.append("GRAPH example model // start a new graph with the GRAPH keyword and the name of the graph\n");
		buf.append("0 comp 1.0 3.5 // <label> comp or mem <issue latency> <completion latency>\n");
		buf.append("1 comp 1.0 3.5 0 // add the labels of the dependent instructions at the end\n");
		buf.append("2 comp 1.0 3.5 0 // independent of previous computation\n");
		buf.append("3 mem 2.0 7.0 1 \n");
		buf.append("barrier // barrier for whole work group\n");
		buf.append("5 comp 1.0 3.5 // no need to mention dependency on barrier\n");
		buf.append("6 comp 1.0 3.5\n");
		buf.append("7 comp 1.0 3.5 \n");
		buf.append("8 mem 2.0 7.0 5 6 7 // dependent on all previous computations\n");
		buf.append("// other graphs can be added. Just start with a new 'GRAPH <name>' line.");
		return buf.toString();
	}
	
	/**
	 * Case-insensitive search over iGraphs only, not the examples; returns the first match, or
	 * null when no name matches.
	 */
	public InstructionGraph instructionGraph(String name) {
		for(int i=0; i<iGraphs.length; i++)
			if(iGraphs[i].name().equalsIgnoreCase(name))
				return iGraphs[i];
		return null;
	}
	/**
	 * Returns null instead of throwing for an index outside 0 to length-1.
	 */
	public InstructionGraph instructionGraph(int index) {
		if(index>=0 && index<iGraphs.length)
			return iGraphs[index];
		else return null;
	}
	

	/**
	 * When true, startSimulation prepares the model but leaves the stepping to the interactive
	 * button panel instead of running to the end.
	 */
	boolean stepByStepSimulation = false;
	
	private GraphPanel instructionGraphPanel;

	JJCheckBox stepbystepCheckbox;
	JTextArea graphEditor;
	JJButton runtimeButton;
	JJButton totaltimeButton;
	JJButton performanceButton;
	JJButton efficiencyButton;
	
	/**
	 * Root component that callers place in a frame; built in the constructor.
	 */
	public SimPanel simPanel;
	/**
	 * Profile of the latest run; its scale is copied to the next profile so the zoom carries over.
	 */
	private ExecutionProfilePanel exePanel = null;
	/**
	 * Keeps every profile panel created, so that setScale can rescale all of them together.
	 */
	ArrayList<ExecutionProfilePanel> allExePanels = new ArrayList<ExecutionProfilePanel>();
	GraphPanel igpanel = null;

	/**
	 * Viewport of the central scroll pane; clearSimulations swaps exeProfilesBox inside it.
	 */
	JViewport centerViewport;
	/**
	 * Vertical stack with one profile panel per run; its size is set by hand so the scroll pane
	 * can scroll across long profiles.
	 */
	JPanel exeProfilesBox;
	Box boxGraphButtons;

	private SimulationInteractivePanel buttonPanel;
	private EventQueuePanel mEvQueuePanel;
	
	public SimulationPanel(EXPERT_LEVEL expertLevel) {
		this(expertLevel, true);
	}
	/**
	 * showEventQueue decides whether an event-queue panel is built on the east side, and it is
	 * passed on to the step controls.
	 */
	public SimulationPanel(EXPERT_LEVEL expertLevel, boolean showEventQueue) {
		super(expertLevel);
		this.expertLevel = expertLevel;
		// Rewrites the shared static suffix, so the most recently constructed panel decides the
		// title text for every frame.
		TITLE_SUFFIX = " ["+VERSION+" "+expertLevel+" Modus (c) www.simulator.example]";
		iGraphsExamples = new InstructionGraph[] {
				GraphsOfDemos.journalPaperExampleModel(),
				GraphsOfDemos.journalPaperExampleModelHong(),
				GraphsOfDemos.jgcModel1(), GraphsOfDemos.jgcModel2(),
				GraphsOfDemos.jgcModel3(),
				GraphsOfDemos.oneCompMemIteration(),
				GraphsOfDemos.compMemIterations(2), GraphsOfDemos.compMemIterations(3),
				GraphsOfDemos.jgcBaghsorkiModel(),
				GraphsOfDemos.gpuMechExample(),
				GraphsOfDemos.onlyComputations(3),
				GraphsOfDemos.onlyComputations2Indep(3),
				GraphsOfDemos.computationsAndCommunications(3),
				GraphsOfDemos.compCommIterations(4,2),
				GraphsOfDemos.compCommIterations(1,6),
				GraphsOfDemos.compCommIterations(8,6),
				
				GraphsOfDemos.compCommIterations(1,2), 
				GraphsOfDemos.compCommIterations(8,2),
				GraphsOfDemos.linearGraph(false),
				GraphsOfDemos.compboundGraph(false, 3),
				GraphsOfDemos.linearGraph(true),
				GraphsOfDemos.compboundGraph(true, 3),
				
				GraphsOfDemos.exampleModel(),
				GraphsOfDemos.testBarrier(),
				GraphsOfDemos.testGlobalAndLocal(),
		};
		iGraphs = new InstructionGraph[] {
				GraphsOfKernels.kernelSeparable2(),
				
				GraphsOfKernels.globalTranspose(),
				GraphsOfKernels.sharedTranspose(),
				GraphsOfKernels.matrixMultiplication_global(32),
				GraphsOfKernels.matrixMultiplication_global(2),
				GraphsOfKernels.matrixMultiplication_global(4),

				GraphsOfDemos.onlyComputations(10),
				GraphsOfDemos.onlyComputations2Indep(10),
		};
		// Preset cases that are handed only to the beginner parameter panel; every entry here uses
		// the DOUBLE_RR scheduler.
		Example[] examples = {
				new Example("PhD JGC p. 5-6 (1)", 			"PhD JGC Figure 1.1",	"Latencies_1_and_4", 	1, SCHEDULER.DOUBLE_RR),
				new Example("PhD JGC p. 5-6 (2)", 			"PhD JGC Figure 1.1",	"Latencies_1_and_4", 	2, SCHEDULER.DOUBLE_RR),
				new Example("PhD JGC p. 5-6 (4)", 			"PhD JGC Figure 1.1",	"Latencies_1_and_4", 	4, SCHEDULER.DOUBLE_RR),
				new Example("PhD JGC p. 5-6 (6)", 			"PhD JGC Figure 1.1",	"Latencies_1_and_4", 	6, SCHEDULER.DOUBLE_RR),
				
				new Example("PhD JGC p. 7 and 10 (1)", 		"PhD JGC Figure 1.3",	"Latencies_1_and_4",	1, SCHEDULER.DOUBLE_RR),
				new Example("PhD JGC p. 7 and 10 (4)", 		"PhD JGC Figure 1.3",	"Latencies_1_and_4",	4, SCHEDULER.DOUBLE_RR),
				new Example("PhD JGC p. 7 and 10 (8)", 		"PhD JGC Figure 1.3",	"Latencies_1_and_4",	8, SCHEDULER.DOUBLE_RR),
				new Example("PhD JGC p. 7 and 10 (8)", 		"PhD JGC Figure 1.3",	"Latencies_1_and_4",	8, SCHEDULER.DOUBLE_RR),
				
				new Example("PhD JGC p.93 5.3.1 Hong model (Fig. 5.3a)", "1 comp-mem iteration", 	"MWP = 2, CWP = 4", 8, SCHEDULER.DOUBLE_RR),
				new Example("PhD JGC p.93 5.3.1 Hong model (Fig. 5.3b)", "2 comp-mem iterations", 	"MWP = 2, CWP = 4", 4, SCHEDULER.DOUBLE_RR),
				new Example("PhD JGC p.93 5.3.1 Hong model (Fig. 5.4a)", "1 comp-mem iteration", 	"MWP = 8, CWP = 4", 8, SCHEDULER.DOUBLE_RR),
				new Example("PhD JGC p.93 5.3.1 Hong model (Fig. 5.4b)", "2 comp-mem iterations", 	"MWP = 8, CWP = 4", 4, SCHEDULER.DOUBLE_RR),
				new Example("PhD JGC p.95 5.3.2 Baghsorki (Fig. 5.5)",	 "JGC Baghsorki WFG", 		"Baghsorki model", 16, SCHEDULER.DOUBLE_RR),

		};
		// The simulator has to exist before SimPanel is built, because SimPanel hands it to the
		// step controls and to the event-queue panel.
		mSimulator = new QueueSimulator();
		// Runs as fast as possible rather than being paced to wall-clock time.
		mSimulator.setRealTimeSimulation(false);
		// Registers this panel so that noMoreEvents is called when a run ends.
		mSimulator.simulationTimeDispatcher().addSimulationTimeListener(this);
		simPanel = new SimPanel(showEventQueue, iGraphs, iGraphsExamples, examples);
		mSimulator.addView(simPanel);
		// Static setting, so it affects every Chart created afterwards.
		Chart.PREFERRED_SIZE = 600;
		simPanel.setVisible(true);
		// Starts with empty series and disabled chart buttons; at Expert level the buttons already
		// exist here, because SimPanel created them.
		resetStatistics();
	}

	@Override
	public void deviceIsChosen() {
		// Clears the haveLatencies flag of the selected graph after a device choice; does nothing
		// when no graph is selected.
		if(selectediGraph!=null)
			selectediGraph.haveLatencies=false;
	}

	@Override
	public void paramsHaveChanged() {
		// Re-applies the current graph choice so the panel follows the new parameters.
		userChoosesNewGraph(selectediGraph);
	}
	
	@Override
	public void repaint() {
		// Delegates to the inner panel, which holds all visible content.
		simPanel.repaint();
	}
	
	/**
	 * Runs a model given a total work-group count to completion on a fresh simulator and returns
	 * the simulated end time; no widget or field of this class is touched.
	 */
	public static float multipleRunsWithoutGUI(InstructionGraph iGraph, int nbrWorkGroups, int nbrConcurrentWorkGroups, int nbrThreadsPerWG, int issueLimit, SCHEDULER scheduler) {
		QueueSimulator mSimulator = new QueueSimulator();
		ExecutionModel executionModel = new ExecutionModel(nbrConcurrentWorkGroups, nbrWorkGroups, nbrThreadsPerWG, issueLimit, iGraph, false, EXPERT_LEVEL.Expert);
		executionModel.scheduler = scheduler;
		// The model must follow simulation time on its own simulator, because no panel takes part
		// here.
		mSimulator.simulationTimeDispatcher().addSimulationTimeListener(executionModel);
		float end_time = mSimulator.simulateUntilNoMoreEvents(executionModel);
		return end_time;
	}
	
	/**
	 * Same as multipleRunsWithoutGUI, but uses the model constructor that takes no total
	 * work-group count.
	 */
	public static float onerunWithoutGUI(InstructionGraph iGraph, int nbrConcurrentWorkGroups, int nbrThreadsPerWG, int issueLimit, SCHEDULER scheduler) {
		QueueSimulator mSimulator = new QueueSimulator();
		ExecutionModel executionModel = new ExecutionModel(nbrConcurrentWorkGroups, nbrThreadsPerWG, issueLimit, iGraph, false, EXPERT_LEVEL.Expert);
		executionModel.scheduler = scheduler;
		mSimulator.simulationTimeDispatcher().addSimulationTimeListener(executionModel);
		float end_time = mSimulator.simulateUntilNoMoreEvents(executionModel);
		return end_time;
	}
		
	/**
	 * Scales one simulated run up to a whole workload: the run is simulated once and then
	 * multiplied by the number of such runs each multiprocessor needs.
	 */
	public float runWithoutGUI(InstructionGraph iGraph, int nbrWarpsPerWG, int nbrConcurrentWorkGroups, int nbrMultiprocessors, int nbrWorkItems, int workItemsPerWarp, int issueLimit, SCHEDULER scheduler) {
		// nbrWarpsPerWG is passed in the threads-per-work-group position.
		float simulation_time = onerunWithoutGUI(iGraph, nbrConcurrentWorkGroups, nbrWarpsPerWG, issueLimit, scheduler);
		int nbr_workitems_per_run = workItemsPerWarp * nbrWarpsPerWG * nbrConcurrentWorkGroups;
		// The division is done in double before ceil, so a partial run counts as a full one. For
		// example, 32 items per warp, 4 warps and 2 concurrent groups give 256 items per run, and
		// 10000 items on 2 multiprocessors give 10000/256/2 = 19.53, so 20 runs.
		int nbr_runs = (int) Math.ceil((double) nbrWorkItems / nbr_workitems_per_run / nbrMultiprocessors);
		float total_time = nbr_runs * simulation_time;
		return total_time;
	}

	
	@Override
	protected void startSimulation() {
		// Returns without touching the simulator or the layout when checkGraphAndDevice reports
		// false.
		if(!checkGraphAndDevice())
			return;

		// The model is given a clone rather than the selected graph itself.
		InstructionGraph iGraph = selectediGraph.clone();
		
		// Several widgets do not exist at every expert level; a null widget falls back to a fixed
		// default (1 concurrent group, 1 multiprocessor, warp size 32, the DOUBLE_RR scheduler).
		int _nbrThreads = nbrThreadsChooser.getValue();
		int _nbrConcWG = nbrConcWGChooser == null ? 1 : nbrConcWGChooser.getValue();
		// Fixed issue limit that no widget changes.
		int issueLimit = 4;
		
		// Without a work-item field, the thread count is used as the number of work items.
		int nbrWorkItems = nbrWorkItemsField == null ? _nbrThreads : nbrWorkItemsField.getValue();
		// -1 marks a missing bandwidth widget; only positive values are applied below.
		int bandwidth = bwChooser == null ? -1 : bwChooser.getValue();
		int nbrMps = nbrMPsChooser == null ? 1 : nbrMPsChooser.getValue();
		
		int warpSize = warpSizeBox == null ? 32 : (Integer)warpSizeBox.getSelectedItem();
		// Work-group size in work items, e.g. 8 warps of 32 give 256.
		int WGsize = _nbrThreads*warpSize;
		
		selectediGraph.setLambdas(currentDevice);
		
		// A missing box means one run only, which uses the shorter constructor; otherwise the
		// model also receives the work-item count, group size, warp size and multiprocessor count.
		boolean SIMULATE_ONE_RUN = oneRunOnlyBox == null ? true : oneRunOnlyBox.isSelected();
		ExecutionModel new_model = SIMULATE_ONE_RUN ? 
				new ExecutionModel(_nbrConcWG, _nbrThreads, issueLimit, iGraph, stepByStepSimulation, expertLevel) :
				new ExecutionModel(nbrWorkItems, WGsize, warpSize, nbrMps, issueLimit, _nbrConcWG, iGraph, stepByStepSimulation, expertLevel);
				
		new_model.scheduler = schedulerBox == null ? SCHEDULER.DOUBLE_RR : (SCHEDULER) schedulerBox.getSelectedItem();
		
		// The same bandwidth limit is put on the memory, global and local pipelines.
		if(bandwidth>0) {
	    	 new_model.setBandwidth(Instruction.PIPELINE.MEMORY, bandwidth);
	    	 new_model.setBandwidth(Instruction.PIPELINE.GLOBAL, bandwidth);
	    	 new_model.setBandwidth(Instruction.PIPELINE.LOCAL, bandwidth);
		}
		
		GUI.setFrameTitle(simPanel, "Pipeline Simulation of <"+iGraph.name()+"> "+TITLE_SUFFIX);
		
		try{
			// The field is set first because noMoreEvents reads it when this run ends; the
			// simulator is then reset with the events that initialEvents creates for the new
			// model.
			executionModel = new_model;
			mSimulator.mModelView = simPanel;
			mSimulator.reset(executionModel.initialEvents(mSimulator));
			mSimulator.simulationTimeDispatcher().addSimulationTimeListener(executionModel);
			
			if(graphEditor!=null) {
				// The example graph shows the commented sample text; any other graph is shown in
				// its own text form.
				if(executionModel.instructionGraph.name().equalsIgnoreCase("Example model"))
					graphEditor.setText(exampleModel2Text());
				else
					graphEditor.setText(executionModel.instructionGraph.toText());
			}
			if(instructionGraphPanel!=null)
				instructionGraphPanel.setGraph(executionModel.instructionGraph);
			
			if(buttonPanel!=null) {
				// The step controls were built with a null model, so each run hands them the new
				// one.
				buttonPanel.setModel(executionModel);
			}

			
			// Keeps the zoom of the previous profile, or 1 on the first run.
			float scale = exePanel == null ? 1 : exePanel.scale;
			
			exePanel = new ExecutionProfilePanel(executionModel);
			allExePanels.add(exePanel);
			exePanel.scale = scale;
			exePanel.setDrawIGraph(showInstructionGraph.isSelected());
			exeProfilesBox.add(exePanel);

			// The height grows with the number of stacked profiles, e.g. three profiles give 3
			// times HEIGHT; the width is fixed and large, and noMoreEvents widens it further when
			// needed.
			int h = exeProfilesBox.getComponentCount() * exePanel.HEIGHT;
			
			exeProfilesBox.setSize(new Dimension(50000,h));
			exeProfilesBox.setPreferredSize(new Dimension(50000,h));
			// Makes the scroll pane pick up the new size.
			centerViewport.revalidate();
			
			if(igpanel!=null) {
				System.out.println("Graphpanel dim = " + igpanel.getSize()+ " pref size = " + igpanel.getPreferredSize());
			}

			System.out.println("STARTING SIMULATING "+executionModel.nbrRuns+" runs with "+executionModel.nbrThreads+" threads in "
					+executionModel.nbrConcWorkGroups+" conc WGs out of "+executionModel.totalNbrWorkgroups);
			// In step mode the simulator is left waiting for the step controls; otherwise a zero
			// delay runs it to the end, which then calls noMoreEvents.
			if(! stepByStepSimulation) {
				mSimulator.setSimulationDelay(0);
				mSimulator.startSimulation();
			}
		}
		catch(Exception e) {
			// Any exception from building or starting the run lands here; by then the model field
			// may already point to the new model.
			if(TESTING)
				e.printStackTrace();
			else {
				// Collects the stack trace into a string so the dialog can show it in full after
				// the exception text.
				java.io.StringWriter sw = new java.io.StringWriter();
				java.io.PrintWriter pw = new java.io.PrintWriter(sw);
				e.printStackTrace(pw);
				String message = "Oops, an exception occurred while simulating your model.\n Do not hesitate to send the error to support@simulator.example to solve the problem.\n It will help improving the simulator!\n ===== Error message == \n"+e.toString()+"\n ===== call stak == \n"+sw.toString();
				new JJOptionPaneWithTextArea("Error while simulating model", simPanel, message);
			}
		}
	}
	
	boolean first, otherParameterChanged;

	/**
	 * Series keyed by run: x is the id of the run's ExecutionProfilePanel and y is that run's
	 * value.
	 */
	XYRawData graphs, nbrWarps; // to keep track of choice -> for charts
	XYRawData simtimes, totaltimes, cyclesPerComp, cyclesPerComm, compEfficiencies;
	
	int _nbrMps, _nbrWorkItems, _workItemsPerWarp, _nbrWorkGroups;

	/**
	 * Replaces every series with an empty one and disables each chart button; null buttons are
	 * skipped, since only the Expert level builds them.
	 */
	public void resetStatistics() {
		graphs = new XYRawData("Simulation","graphs");
		nbrWarps = new XYRawData("Simulation", "#warps");
		simtimes = new XYRawData("Simulation", "Time of 1 run (cycles)");
		totaltimes = new XYRawData("Simulation", "Total Time (cycles)");
		cyclesPerComp = new XYRawData("Simulation", "Cycles");
		cyclesPerComm = new XYRawData("Simulation", "Cycles");
		compEfficiencies = new XYRawData("Simulation", "Efficiency");
		
		first = true;
		otherParameterChanged = false;
		if(runtimeButton!=null)
			runtimeButton.setEnabled(false);
		if(totaltimeButton!=null)
			totaltimeButton.setEnabled(false);
		if(efficiencyButton!=null)
			efficiencyButton.setEnabled(false);
		if(performanceButton!=null)
			performanceButton.setEnabled(false);
	}
	
	// called when the simulation has no more events
	@Override
	public void noMoreEvents(float simulationTime) {
		// Runs once per finished simulation and reads executionModel and exePanel, so it depends
		// on startSimulation having set both for the run that just ended.
		System.out.println("Finished simulating");
		mSimulator.stopSimulation(true);
		graphs.add(exePanel.id, executionModel.instructionGraph.id);
		nbrWarps.add(exePanel.id, executionModel.nbrThreads);
		
		// Uses the same fallbacks as startSimulation, plus a clock frequency of 1000 when that
		// field is missing.
		int nbrWorkItems = nbrWorkItemsField == null ? executionModel.nbrThreads : nbrWorkItemsField.getValue();
		int nbrMps = nbrMPsChooser == null ? 1 : nbrMPsChooser.getValue();
		int clockFrequency = frequencyField == null ? 1000 : frequencyField.getValue();
		
		int warpSize = warpSizeBox == null ? 32 : (Integer)warpSizeBox.getSelectedItem();

		// Fills totalTime, runTime, timeOfOneRun and nbrRuns of the model from the time of one
		// run; the lines below read those values.
		executionModel.calculateTotalRuntime(simulationTime, nbrMps, clockFrequency, warpSize, nbrWorkItems);
		simtimes.add(exePanel.id, simulationTime);
		totaltimes.add(exePanel.id, executionModel.totalTime);
		// A zero count skips the point, which avoids dividing by zero; e.g. 1000 cycles over 250
		// instructions give 4 cycles per instruction.
		if(executionModel.nbrInstructions>0) {
			double cpi = simulationTime / executionModel.nbrInstructions;
			cyclesPerComp.add(exePanel.id, cpi);
		}
		if(executionModel.nbrMemoryTransactions>0) {
			double cpmemi = simulationTime / executionModel.nbrMemoryTransactions;
			cyclesPerComm.add(exePanel.id, cpmemi);
		}
		// Fraction of the run that the computation pipeline spent issuing, e.g. 600 issue cycles
		// in a 1000-cycle run give 0.6.
		compEfficiencies.add(exePanel.id, executionModel.totalIssueTime(Instruction.PIPELINE.COMP)/simulationTime);
		
		// A comparison needs at least two runs, so each button is enabled only from the second
		// data point on.
		if(simtimes.GetNbrData()>1 && runtimeButton!=null)
			runtimeButton.setEnabled(true);
		if(totaltimes.GetNbrData()>1 && totaltimeButton!=null)
			totaltimeButton.setEnabled(true);
		if(compEfficiencies.GetNbrData()>1 && efficiencyButton!=null)
			efficiencyButton.setEnabled(true);
		if(cyclesPerComp.GetNbrData()>1 && performanceButton!=null)
			performanceButton.setEnabled(true);
		
		System.out.println("End time of 1 run = "+simulationTime+" - Total runtime = "+executionModel.totalTime+" - nbr runs = "+executionModel.nbrRuns);
		System.out.println("    Runtime = "+((int)executionModel.runTime)+" us for <"+executionModel.instructionGraph.name()+">: "+
				executionModel.nbrThreads+" warps - "
				+executionModel.nbrConcWorkGroups+" conc work groups"+
				(executionModel.totalNbrWorkgroups>executionModel.nbrConcWorkGroups? " / "+executionModel.totalNbrWorkgroups : "WGs") +
				" - time of 1 run = "+((int)executionModel.timeOfOneRun)+"c - total runtime = "+(int)executionModel.totalTime+"c - nbr runs = "+executionModel.nbrRuns+" - scheduler = "+executionModel.scheduler);
		
		// widen the profiles box so that the whole profile can be scrolled into view
		Dimension dim = exeProfilesBox.getSize();
		// The width is the graph drawing plus 30 pixels per cycle of total time plus a margin, all
		// times the zoom; e.g. 300 + 1000*30 + 200 = 30500, which gives 15250 at scale 0.5. The
		// box only ever grows here.
		int new_width = (int) ((exePanel.widthOfIGraph()+ executionModel.totalTime * 30f + 200)*exePanel.scale);
		if(new_width > dim.width)
		{
			dim.width = new_width;
			exeProfilesBox.setSize(dim);
			exeProfilesBox.setPreferredSize(dim);
			System.out.println("New size of exeProfilesBox: "+dim);
			centerViewport.revalidate();
		}
	}
	
	@Override
	public void stateChanged(ChangeEvent arg0) {
		// Any change event re-applies the current graph choice.
		userChoosesNewGraph(selectediGraph);
	}
	
	public QueueSimulator simulator() {
		return mSimulator;
	}
	
	public void noQuitButton() {
		// Hides the quit control of the step controls, which are built only at Expert level.
		buttonPanel.noQuitButton();
	}
	
	/**
	 * Left empty: this panel takes no action on these simulator calls.
	 */
	@Override
	public void setMaster(QueueSimulator master) {
	}

	@Override
	public void advanceSimulationTime(float newTime) {
	}

	@Override
	public void simulate(boolean singleStep) {
	}

	@Override
	public void setSimulationDelay(int delay) {
	}

	@Override
	public void setRealTimeSimulation(boolean ifTrue) {
	}

	@Override
	public List<uB> usedLambdas() {
		// Lambdas are set for the current device before they are copied, so the returned list
		// matches that device; returns null when either the graph or the device is missing.
		if(selectediGraph!=null && currentDevice != null) {
			selectediGraph.setLambdas(currentDevice);
			return new ArrayList<uB>(selectediGraph.usedLambdas);
		}
		else return null;
	}
	
	@Override
	public void clearSimulations() {
		// A new box replaces the old one in the viewport, dropping all stacked profiles and the
		// width they built up; the series are emptied and the static ExecutionProfilePanel counter
		// restarts at 0.
		exeProfilesBox = new JPanel();
		exeProfilesBox.setLayout(new BoxLayout(exeProfilesBox, BoxLayout.Y_AXIS));
		centerViewport.removeAll();
		centerViewport.add(exeProfilesBox);
		resetStatistics();
		ExecutionProfilePanel.counter = 0;
	}
	
	@Override
	public void setScale(float scale) {
		// Null entries are skipped.
		for(ExecutionProfilePanel p : allExePanels) {
			if(p!=null)
				p.setScale(scale);
		}
	}
	
	
	/**
	 * Lays out the parameters and the Expert graph editor on top, the scrolling stack of profiles
	 * in the center, chart buttons and run controls below, and an optional event-queue panel on
	 * the right. Its constructor also fills several fields of the outer class that later methods
	 * use.
	 */
	class SimPanel extends JPanel {
		public SimPanel(boolean showEventQueue, InstructionGraph[] iGraphs, InstructionGraph[] iGraphsExamples, Example[] examples) {
			super(new BorderLayout());
			Box topBox = Box.createHorizontalBox();
			
			// The Beginner level gets the preset examples; every other level gets the full
			// parameter panel with both graph lists.
			JPanel panel1 = expertLevel==EXPERT_LEVEL.Beginner ?
				createParameterPanelBeginner(iGraphsExamples, examples) :
					createParameterPanel(expertLevel, DO_NOT_USE_DATABASE, iGraphs, iGraphsExamples); 
					
			panel1.setPreferredSize(new Dimension(1150, expertLevel==EXPERT_LEVEL.Beginner ? 100 : 250) );
			panel1.setBorder(BorderFactory.createLineBorder(Color.black, 2));
			topBox.add(panel1);
			topBox.add(Box.createHorizontalStrut(8));
			
			// The text editor for reading, editing and saving graphs exists only at Expert level.
			if(expertLevel == EXPERT_LEVEL.Expert) {
				// panel for reading, editing and saving graphs
				JPanel editPanel = new JPanel();
				editPanel.setLayout(new BoxLayout(editPanel, BoxLayout.Y_AXIS));
				editPanel.add(new JJButton("Add Graph from File") {
					@Override
					protected void buttonClicked() {
						// Graphs are inserted at index 0 from last to first so they keep their
						// file order at the top: reading A, B, C inserts C, then B, then A, which
						// leaves A, B, C.
						ArrayList<InstructionGraph> iGraphs = InstructionGraph.readFromFile(" "); // s = separator
						for(int i=iGraphs.size()-1; i>=0; i--)
							iGraphsBox.insertItemAt(iGraphs.get(i), 0);
						iGraphsBox.setSelectedIndex(0);
					}});
				graphEditor = new JTextArea(50,10);
				graphEditor.setText(exampleModel2Text());
				JScrollPane scrollPane1 = new JScrollPane();
				scrollPane1.setPreferredSize(new Dimension(400, 200));
				scrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				scrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
				
				scrollPane1.getViewport().add(graphEditor);
				editPanel.add(scrollPane1);
				Box boxb = Box.createHorizontalBox();
				boxb.add(new JJButton("Add Edited Graph") {
					@Override
					protected void buttonClicked() {
						// Read errors are reported, but whatever graphs were parsed are still
						// added.
						ArrayList<InstructionGraph> iGraphs = InstructionGraph.readFromText(graphEditor.getText(), " "); // s = separator
						if(InstructionGraph.errorMessage.length()>0)
							JOptionPane.showMessageDialog(this, InstructionGraph.errorMessage, "Errors reading graph from text file", JOptionPane.ERROR_MESSAGE);
						for(int i=iGraphs.size()-1; i>=0; i--)
							iGraphsBox.insertItemAt(iGraphs.get(i), 0);
						iGraphsBox.setSelectedIndex(0);
					}});
				boxb.add(Box.createHorizontalStrut(10));
				boxb.add(new JJButton("Save Edited Graph to File") {
					@Override
					protected void buttonClicked() {
						SaveObjectAction.writeText2File(graphEditor.getText());
					}});
				editPanel.add(boxb);
				editPanel.setBorder(BorderFactory.createLineBorder(Color.black, 2));
				editPanel.setVisible(true);
				topBox.add(editPanel);
			}
			
			add(BorderLayout.NORTH, topBox);

			// The horizontal scroll bar is always shown, since profiles grow far wider than the
			// window.
			JScrollPane scrollPane1 = new JScrollPane();
			scrollPane1.setPreferredSize(new Dimension(1000, 350));
			scrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
			scrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane1.setBorder(BorderFactory.createLineBorder(Color.black, 2));

			centerViewport = scrollPane1.getViewport();
			exeProfilesBox = new JPanel();
			exeProfilesBox.setLayout(new BoxLayout(exeProfilesBox, BoxLayout.Y_AXIS));
			// Starting size before any run; startSimulation and noMoreEvents resize the box later.
			exeProfilesBox.setSize(new Dimension(4000, 350));
			exeProfilesBox.setPreferredSize(new Dimension(4000, 350));
			centerViewport.add(exeProfilesBox);

			add(BorderLayout.CENTER, scrollPane1);
			Box boxS = Box.createVerticalBox();
			add(BorderLayout.SOUTH, boxS);
			// Chart buttons, step controls and a quit button exist only at Expert level; Advanced
			// gets a quit button alone, and Beginner gets none of these.
			if(expertLevel == EXPERT_LEVEL.Expert) {
				boxGraphButtons = Box.createHorizontalBox();
				boxGraphButtons.add(Box.createHorizontalStrut(10));
				runtimeButton = new JJButton("Runtime graph") {
					@Override
					protected void buttonClicked() {
						// Each chart opens in its own frame, which is disposed on close, so
						// closing a chart leaves the simulator open.
						if(simtimes.GetNbrData()>1) {
							GUI.showInOneFrame = false;
							Chart.showInFrame(simtimes).setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
						}
					}};
				runtimeButton.setToolTipText("Compare the simulation times of 1 run of your simulations.");
				runtimeButton.setEnabled(false);
				boxGraphButtons.add(runtimeButton);
				boxGraphButtons.add(Box.createHorizontalStrut(10));
				totaltimeButton = new JJButton("Total time") {
					@Override
					protected void buttonClicked() {
						if(totaltimes.GetNbrData()>1) {
							GUI.showInOneFrame = false;
							Chart.showInFrame(totaltimes).setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
						}
					}};
				totaltimeButton.setToolTipText("Compare the total runtimes of your simulations.");
				totaltimeButton.setEnabled(false);
				boxGraphButtons.add(totaltimeButton);
				boxGraphButtons.add(Box.createHorizontalStrut(10));
				
				performanceButton = new JJButton("Performance") {
					@Override
					protected void buttonClicked() {
							// Both CPI series go into one chart, with the y axis starting at 0;
							// there is no two-point check here because the button is enabled only
							// after the second run.
							GUI.showInOneFrame = false;
							ChartOptions opt = new ChartOptions("Performance");
							cyclesPerComp.SetName("Cycles per computational instruction");
							cyclesPerComm.SetName("Cycles per memory instruction");
							opt.AddData(cyclesPerComp);
							opt.AddData(cyclesPerComm);
							opt.mShowCorrelation = false;
							opt.mMinMaxSliders = false;
							opt.mYMin = (float) 0;
							opt.show().setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
					}};
				performanceButton.setToolTipText("Compare the effective Cycles Per Instruction (CPI) of your simulations.");
				performanceButton.setEnabled(false);
				boxGraphButtons.add(performanceButton);
				boxGraphButtons.add(Box.createHorizontalStrut(10));
				
				efficiencyButton = new JJButton("Efficiency") {
					@Override
					protected void buttonClicked() {
						// Names the series before it is charted.
						compEfficiencies.SetName("Computational efficiency");
							GUI.showInOneFrame = false;
							Chart.showInFrame(compEfficiencies).setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
					}};
				efficiencyButton.setToolTipText("Compare the efficiency of your simulations.");
				efficiencyButton.setEnabled(false);
				boxGraphButtons.add(efficiencyButton);
				boxGraphButtons.add(Box.createHorizontalStrut(20));
				

				// Chart buttons are shown only for full runs; in step mode the step controls are
				// shown instead.
				boxGraphButtons.setVisible(! stepByStepSimulation);
				boxS.add(Box.createVerticalStrut(5));
				boxS.add(boxGraphButtons);
				boxS.add(Box.createVerticalStrut(5));

				// executionModel is still null here; startSimulation passes each new model in
				// through setModel.
				buttonPanel = new SimulationInteractivePanel(mSimulator, executionModel, showEventQueue);
				buttonPanel.mRealTimeRButton.setSelected(mSimulator.realTimeSimulation());
				buttonPanel.mRestartButton.setVisible(stepByStepSimulation);
				buttonPanel.mShowEventsRButton.setVisible(stepByStepSimulation);
				buttonPanel.setVisible(stepByStepSimulation);
				buttonPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK, 2));
				boxS.add(buttonPanel);
				boxS.add(Box.createVerticalStrut(5));
				boxS.add(new JJButton("Quit") {
					@Override
					protected void buttonClicked() {
						// Exits for an exit-on-close frame and hides a hide-on-close frame; the
						// first case needs no break because System.exit does not return, and any
						// other close operation leaves the button without effect.
						switch (GUI.getFrame(this).getDefaultCloseOperation()) {
						case JFrame.EXIT_ON_CLOSE:
							System.exit(1);
						case JFrame.HIDE_ON_CLOSE:
							GUI.getFrame(this).setVisible(false);
						}
					}});
			}
			else if(expertLevel == EXPERT_LEVEL.Advanced) {
				Box boxSH = Box.createHorizontalBox();
				boxS.add(boxSH);
				boxSH.add(new JJButton("Quit") {
					@Override
					protected void buttonClicked() {
						switch (GUI.getFrame(this).getDefaultCloseOperation()) {
						case JFrame.EXIT_ON_CLOSE:
							System.exit(1);
						case JFrame.HIDE_ON_CLOSE:
							GUI.getFrame(this).setVisible(false);
						}
					}});
				boxSH.add(Box.createHorizontalStrut(20));			
			}
			
			
			// The event-queue panel is added hidden, and nothing in this file makes it visible.
			if(showEventQueue) {
				mEvQueuePanel = new EventQueuePanel(mSimulator.eventQueue());
				mEvQueuePanel.setVisible(false);
				add(BorderLayout.EAST, mEvQueuePanel);
			}
		}
		
	}


}
