/*
 * Builds the Swing front end of a discrete-event pipeline simulator. The constructor prepares two
 * sets of instruction graphs and one shared QueueSimulator, registers this panel as its time
 * listener, and builds a SimPanel with parameter controls, a scrollable stack of execution
 * profiles, chart buttons and an optional event-queue view. startSimulation clones the chosen
 * graph, builds an ExecutionModel from the chooser values, resets the simulator with that model's
 * initial events and appends a new profile panel. noMoreEvents then records per-run statistics
 * into XYRawData series, which the chart buttons plot, and widens the profile area. runWithoutGUI
 * runs the same simulation headless and returns an extrapolated total time.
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
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;


/**
 * Fields used here but not declared here, such as selectediGraph, currentDevice, the choosers and
 * the combo boxes, come from GUIelements. Any of the optional choosers may be null at a given
 * expert level, so every read of one falls back to a default.
 */
public class SimulationPanel extends GUIelements implements SimulationTimeListener, ChangeListener {
////

    public static final String VERSION = "v1.1";
    /**
     * Not final: the constructor rewrites it to include the expert level, and every instance
     * shares the last value written. main reads it only after construction, so the frame title
     * shows that level.
     */
    public static String TITLE_SUFFIX = " [" + VERSION + " (c) www.pipeline-sim.example]";

    /**
     * Passed to createParameterPanel, and only for the non-Beginner layouts.
     */
    static boolean DO_NOT_USE_DATABASE = false;

    /**
     * Chooses how startSimulation reports an exception: true prints the stack trace to the
     * console, false shows it in a dialog.
     */
    static boolean TESTING = false;

    /**
     * Kernel graphs. instructionGraph(name) and instructionGraph(index) search this array; the
     * example graphs are not searched.
     */
    InstructionGraph[] iGraphs;
    /**
     * Demo graphs. Both parameter panel variants receive them, so they are the only graphs offered
     * at Beginner level.
     */
    InstructionGraph[] iGraphsExamples;
    /**
     * Model of the most recently started GUI run. startSimulation replaces it on each start, and
     * noMoreEvents reads its counters and times when that run ends.
     */
    private ExecutionModel executionModel;
    /**
     * One simulator shared by all GUI runs. It is reset with new initial events on each start
     * rather than recreated, and runWithoutGUI uses its own separate instance.
     */
    private QueueSimulator mSimulator;
    /**
     * Decides the layout SimPanel builds. Beginner gets the reduced parameter panel, and only
     * Expert gets the graph editor, chart buttons and stepper panel.
     */
    final EXPERT_LEVEL expertLevel;



    /**
     * Opens the simulator at Advanced level, which shows the full parameter panel but neither the
     * graph editor nor the South panel of chart buttons and stepper.
     */
    public static void main(String args[]) {

        final boolean SHOW_IN_GUI = true;

        SimulationPanel simulationPanel = new SimulationPanel(GUIelements.EXPERT_LEVEL.Advanced);

        // The preferred size is set on the panel before it is handed to the frame helper.
        simulationPanel.simPanel.setPreferredSize(new Dimension(1200, 700));
        GUI.showInFrame(simulationPanel.simPanel, "Pipeline Model Simulator" + TITLE_SUFFIX, false);

    }

    /**
     * Returns the annotated sample text in the graph file format: a GRAPH line, one line per
     * instruction giving its label, pipeline, issue and completion latencies and then its
     * dependencies, and optional barrier lines. The editor starts with it, and startSimulation
     * shows it instead of toText when the running graph is named "Example model", so the user sees
     * the commented form.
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
     * Linear, case-insensitive search in which the first match wins. Returns null when no kernel
     * graph has that name.
     */
    public InstructionGraph instructionGraph(String name) {  // search in array iGraphs
        for (int i = 0; i < iGraphs.length; i++) {
            if (iGraphs[i].name().equalsIgnoreCase(name)) {
                return iGraphs[i];
            }
        }
        return null;
    }

    /**
     * Out-of-range indices, negative ones included, return null instead of throwing.
     */
    public InstructionGraph instructionGraph(int index) {
        if (index < 0 || index >= iGraphs.length) return null;
        return iGraphs[index];
    }


    /**
     * Stays false unless changed elsewhere. When false, startSimulation starts the simulator right
     * away and the stepper panel is hidden; when true, the run waits for the stepper and the chart
     * buttons are hidden.
     */
    boolean stepByStepSimulation = false; // this canot be set during program IdSet in constructor


    /**
     * Receives the running graph in startSimulation, but only when it is non-null.
     */
    private GraphPanel instructionGraphPanel;
    JJCheckBox stepbystepCheckbox;
    JTextArea graphEditor;
    JPanel GPUpanelDB;
    JJButton runtimeButton, totaltimeButton, performanceButton, efficiencyButton;
    /**
     * Root component of the whole GUI; main puts it in a frame and the simulator gets it as its
     * view.
     */
    public SimPanel simPanel;
    /**
     * Profile panel of the latest run. noMoreEvents uses its id as the x value of every statistics
     * series, and the next panel inherits its scale.
     */
    private ExecutionProfilePanel exePanel = null;
    /**
     * for scaling
     */
    ArrayList<ExecutionProfilePanel> allExePanels = new ArrayList<>();
    GraphPanel igpanel = null;
    /**
     * Viewport of the central scroll pane. clearSimulations swaps its single child for a fresh
     * exeProfilesBox.
     */
    JViewport centerViewport;
    /**
     * Vertical stack holding one ExecutionProfilePanel per run. Its size is set by hand because
     * the scroll pane only scrolls as far as this size allows.
     */
    JPanel exeProfilesBox;
    Box boxGraphButtons;
    /**
     * Stepper controls, created only at Expert level and bound to a model later through setModel.
     */
    private SimulationInteractivePanel buttonPanel;
    private EventQueuePanel mEvQueuePanel;
    ////
    XYRawData graphs;
    XYRawData nbrWarps;
    int _nbrMps, _nbrWorkItems, _workItemsPerWarp, _nbrWorkGroups;
    boolean first, otherParameterChanged;
    XYRawData simtimes;
    XYRawData totaltimes;
    XYRawData cyclesPerComp, cyclesPerComm, compEfficiencies;


    /////////////////////////
    ////
    ////  CONSTRUCTOR
    /////////

    public SimulationPanel(GUIelements.EXPERT_LEVEL expertLevel) {
        // Defaults to showing the event queue panel.
        this(expertLevel, true);
    }

    public SimulationPanel(GUIelements.EXPERT_LEVEL expertLevel, boolean showEventQueue) {
        super(expertLevel);

        this.expertLevel = expertLevel;
        // Rewrites the shared title suffix so frame titles carry the expert level.
        TITLE_SUFFIX = " [" + VERSION + " " + expertLevel + " Modus (c) www.pipeline-sim.example]";

        // Demo graphs handed to the parameter panels. Their order here is their order in the
        // array.
        iGraphsExamples = new InstructionGraph[]{GraphsOfDemos.onlyComputations(3),
                GraphsOfDemos.onlyComputations2Indep(3),
                GraphsOfDemos.computationsAndCommunications(3),
                GraphsOfDemos.compCommIterations(4, 2),
                GraphsOfDemos.linearGraph(false), GraphsOfDemos.compboundGraph(false, 3),
                GraphsOfDemos.linearGraph(true), GraphsOfDemos.compboundGraph(true, 3),
                GraphsOfDemos.exampleModel(),
        };

        // Kernel graphs. The Beginner panel is built without this array, so only non-Beginner
        // levels offer them.
        iGraphs = new InstructionGraph[]{
                GraphsOfKernels.kernelSeparable2(),

                GraphsOfKernels.globalTranspose(),

                GraphsOfKernels.sharedTranspose(),

                GraphsOfKernels.matrixMultiplication_global(32),

                GraphsOfKernels.matrixMultiplication_global(2),
                GraphsOfKernels.matrixMultiplication_global(4),
                GraphsOfDemos.onlyComputations(10),
                GraphsOfDemos.onlyComputations2Indep(10),
        };

        // ********************EXAMPLES**********************
        Example[] examples = null;

        // Created before SimPanel, because SimPanel's stepper and event queue panels take this
        // simulator.
        mSimulator = new QueueSimulator();
        // The stepper panel's real-time button is initialised from this setting.
        mSimulator.setRealTimeSimulation(false);    // to true changes a lot in behavior
        // This registration is how noMoreEvents on this panel learns that a GUI run has ended.
        mSimulator.simulationTimeDispatcher().addSimulationTimeListener(this);
        simPanel = new SimPanel(showEventQueue, iGraphs, iGraphsExamples, examples);
        // The panel is also set as the simulator's view on every start.
        mSimulator.addView(simPanel);

        // Static setting, so it affects every Chart opened afterwards, including those opened by
        // the chart buttons.
        Chart.PREFERRED_SIZE = 600;
        simPanel.setVisible(true);
        ////
        resetStatistics();
    }


    ////////  methods
    public void deviceIsChosen() {
        // Clears the selected graph's haveLatencies flag after a device change. startSimulation
        // and usedLambdas call setLambdas with the current device before using the graph.
        if (selectediGraph != null) {
            selectediGraph.haveLatencies = false;
        }
    }

    public void paramsHaveChanged() {
        // Re-selects the current graph so that GUIelements refreshes with the changed parameters.
        userChoosesNewGraph(selectediGraph);
    }

    @Override
    public void repaint() {
        // Forwards to simPanel, which holds every visible component.
        simPanel.repaint();
    }

    /**
     * Runs one simulation to completion without any GUI and returns its end time in cycles. It
     * works on a copy of the graph, so the caller's graph layout and state stay untouched.
     */
    public float onerunWithoutGUI(InstructionGraph iGraph,
                                  int nbrConcurrentWorkGroups, /* number of warps in work group*/ int nbrThreads) {

        iGraph = (InstructionGraph) iGraph.getCopy();

        // Lays out the copy before the model is built from it.
        iGraph.arrangeLeft2Right(150, 50);

        // This local simulator shadows the field, so a headless run never disturbs the GUI
        // simulator or its listeners.
        QueueSimulator mSimulator = new QueueSimulator();
        // false disables step-by-step mode, so simulateUntilNoMoreEvents can drain all events in
        // one call.
        ExecutionModel executionModel = new ExecutionModel(nbrConcurrentWorkGroups, nbrThreads, iGraph, false, this.expertLevel);
        mSimulator.simulationTimeDispatcher().addSimulationTimeListener(executionModel);
        float end_time = mSimulator.simulateUntilNoMoreEvents(executionModel);

        return end_time;
    }

    /**
     * Simulates one run without GUI and extrapolates the total execution time
     */
    public float runWithoutGUI(InstructionGraph iGraph,
                               int nbrWarpsPerWG, int nbrConcurrentWorkGroups,
                               int nbrMultiprocessors, int nbrWorkItems, int workItemsPerWarp) {

        // The warps-per-work-group count goes in as the thread count of a single run.
        float simulation_time = onerunWithoutGUI(iGraph, nbrConcurrentWorkGroups, nbrWarpsPerWG);

        // extrapolate total execution time from nbr warps

        int nbr_workitems_per_run = workItemsPerWarp * nbrWarpsPerWG * nbrConcurrentWorkGroups;
        // Work items per run are multiplied out and then split over the multiprocessors, and ceil
        // rounds a partial run up. For example 32 items per warp, 4 warps and 2 concurrent groups
        // give 256 items per run; 10000 items on 4 MPs give 10000/256/4 = 9.77, so 10 runs. Double
        // division keeps the fraction until ceil. A product of zero makes the quotient infinite,
        // and the int cast then yields Integer.MAX_VALUE.
        final int nbr_runs = (int) Math.ceil((double) nbrWorkItems / nbr_workitems_per_run / nbrMultiprocessors);
        // With the example above the total is 10 times the simulated time of one run.
        // Multiprocessors only reduce the run count.
        final float total_time = nbr_runs * simulation_time; // TODO: for MP

        return total_time;
    }


    @Override
    protected void startSimulation() {

        // Without both a graph and a device, nothing is simulated: the missing choices are painted
        // yellow and the method returns.
        if (selectediGraph == null||currentDevice == null) {
            System.out.println("Choose a software model");
            if (selectediGraph == null) {
                iGraphsBoxExamples.setBackground(Color.YELLOW); // help user
                if (iGraphsBox != null) {
                    iGraphsBox.setBackground(Color.YELLOW); // help user
                }
            }
            if (currentDevice == null) {
                System.out.println("Choose a device");
                if (vendorCombobox != null) vendorCombobox.setBackground(Color.YELLOW); // help user
                devicesCombobox.setBackground(Color.YELLOW); // help user
            }

        }else {

            // The model gets a clone, so a run cannot change the graph kept in the chooser.
            InstructionGraph iGraph = selectediGraph.clone();
            int _nbrThreads = nbrThreadsChooser.getValue();
            // Defaults for controls this expert level lacks: one concurrent work group, as many
            // work items as warps, one multiprocessor, and a warp size of 32.
            int _nbrConcWG = nbrConcWGChooser == null ? 1 : nbrConcWGChooser.getValue();
            int nbrWorkItems = nbrWorkItemsField == null ? _nbrThreads : nbrWorkItemsField.getValue();
            int nbrMps = nbrMPsChooser == null ? 1 : nbrMPsChooser.getValue();

            int warpSize = warpSizeBox == null ? 32 : (Integer) warpSizeBox.getSelectedItem();
            // Work-group size in work items is warps times warp size; for example 4 warps of 32
            // give 128.
            int WGsize = _nbrThreads * warpSize;// TODO: read actual workgroup size when DB is used

            // Lambdas are set from the chosen device on the selected graph before every run.
            selectediGraph.setLambdas(currentDevice);

            // When the option box is absent, only a single run is simulated.
            final boolean SIMULATE_ONE_RUN = oneRunOnlyBox == null ? true : oneRunOnlyBox.isSelected();

            ExecutionModel new_model = null;
            // The single-run model needs only concurrency and warp count. The full model also
            // receives total work items, group size, warp size and multiprocessors, so it can work
            // out how many runs cover all work items.
            if (SIMULATE_ONE_RUN) {
                new_model = new ExecutionModel(_nbrConcWG, _nbrThreads,
                        iGraph, stepByStepSimulation, expertLevel);
            } else {
                new_model = new ExecutionModel(nbrWorkItems, WGsize, _nbrConcWG,
                        warpSize, nbrMps,
                        iGraph, stepByStepSimulation, expertLevel);
            }
            // Falls back to the DOUBLE_RR scheduler when there is no scheduler box.
            new_model.scheduler = schedulerBox == null ? ExecutionModel.SCHEDULER.DOUBLE_RR
                    : (ExecutionModel.SCHEDULER) schedulerBox.getSelectedItem();


            GUI.setFrameTitle(simPanel, "Pipeline Simulation of <" + iGraph.name() + "> " + TITLE_SUFFIX);


            try {
                // Assigned before the simulator is reset, because noMoreEvents reads this field
                // when the run ends.
                executionModel = new_model;

                mSimulator.mModelView = simPanel;

                // The simulator must be reset with this model's initial events before it starts,
                // or it would replay the previous run's queue.
                mSimulator.reset(executionModel.initialEvents(mSimulator));
                mSimulator.simulationTimeDispatcher().addSimulationTimeListener(executionModel);

                // The editor exists only at Expert level; it is refreshed to show the graph being
                // simulated.
                if (graphEditor != null) {
                    if (executionModel.instructionGraph.name().equalsIgnoreCase("Example model")) {
                        graphEditor.setText(exampleModel2Text());
                    } else {
                        graphEditor.setText(executionModel.instructionGraph.toText());
                    }
                }
                if (instructionGraphPanel != null) {
                    instructionGraphPanel.setGraph(executionModel.instructionGraph);
                }
                if (buttonPanel != null) {
                    buttonPanel.setModel(executionModel);
                }
                ////////

                float scale = exePanel != null ? exePanel.scale : 1;
                // Each run gets a new profile panel stacked below the earlier ones. The previous
                // panel's scale is copied over, so the zoom level survives new runs.
                exePanel = new ExecutionProfilePanel(executionModel);
                allExePanels.add(exePanel);
                exePanel.scale = scale;


                exePanel.setDrawIGraph(showInstructionGraph.isSelected());
                exeProfilesBox.add(exePanel);

                //****** fix size of exeProfilesBox
                int h = exeProfilesBox.getComponentCount() * exePanel.HEIGHT;  // nbr simulations
                // Height is one HEIGHT per stacked panel; for example three runs give 3 * HEIGHT.
                // The width is set to a large maximum so horizontal scrolling has room, and
                // revalidate lets the scroll pane pick up the new size.
                exeProfilesBox.setSize(new Dimension(50000, h)); // set to max
                exeProfilesBox.setPreferredSize(new Dimension(50000, h)); // set to max
                centerViewport.revalidate();

                if (igpanel != null) {
                    System.out.println("Graphpanel dim = " + igpanel.getSize() + " pref size = " + igpanel.getPreferredSize());
                }
                System.out.println("STARTING SIMULATING " + executionModel.nbrRuns + " runs with " + executionModel.nbrThreads + " threads in " + executionModel.nbrConcWorkGroups + " conc WGs out of " + executionModel.totalNbrWorkgroups);
                // In step-by-step mode the run is left for the stepper panel to drive.
                if (!stepByStepSimulation) {
                    mSimulator.setSimulationDelay(0); // required after stepbystep sim
                    mSimulator.startSimulation();
                }

            } catch (Exception e) {
                if (TESTING) {
                    e.printStackTrace();
                } else {
                    // The stack trace is captured into a string so the dialog can show it in a
                    // text area.
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    String message = "Oops, an exception occurred while simulating your model.\n Do not hesitate to send the error to maintainer@pipeline-sim.example to solve the problem.\n It will help improving the simulator!\n ===== Error message == \n" +
                            e.toString() + "\n ===== call stak == \n" + sw.toString();

                    new JJOptionPaneWithTextArea("Error while simulating model", simPanel, message);
                }

            }
        }
    }

    /**
     * Starts every series empty and disables the chart buttons until new data arrives. The buttons
     * are null-checked because only the Expert layout creates them.
     */
    public void resetStatistics() {
        first = true;
        otherParameterChanged = false;
        graphs = new XYRawData("Simulation", "graphs");
        nbrWarps = new XYRawData("Simulation", "#warps");
        simtimes = new XYRawData("Simulation", "Time of 1 run (cycles)");
        totaltimes = new XYRawData("Simulation", "Total Time (cycles)");
        cyclesPerComp = new XYRawData("Simulation", "Cycles");
        cyclesPerComm = new XYRawData("Simulation", "Cycles");
        compEfficiencies = new XYRawData("Simulation", "Efficiency");
        if (runtimeButton != null) runtimeButton.setEnabled(false);
        if (totaltimeButton != null) totaltimeButton.setEnabled(false);
        if (efficiencyButton != null) efficiencyButton.setEnabled(false);
        if (performanceButton != null) performanceButton.setEnabled(false);
    }

    /**
     * Called with the end time of the finished run. It records that run's statistics under the
     * latest profile panel's id and widens the profile area if needed.
     */
    public void noMoreEvents(float simulationTime) {
        System.out.println("Finished simulating");
        mSimulator.stopSimulation(true);


        // Every series uses the same x value, the panel id, so charts from different series line
        // up by run.
        graphs.add(exePanel.id, executionModel.instructionGraph.id);
        nbrWarps.add(exePanel.id, executionModel.nbrThreads);


        // Uses the same defaults as startSimulation, plus a clock frequency of 1000 when there is
        // no frequency field.
        int nbrWorkItems = nbrWorkItemsField == null ? executionModel.nbrThreads : nbrWorkItemsField.getValue();
        int nbrMps = nbrMPsChooser == null ? 1 : nbrMPsChooser.getValue();
        int clockFrequency = frequencyField == null ? 1000 : frequencyField.getValue();
        int warpSize = warpSizeBox == null ? 32 : (Integer) warpSizeBox.getSelectedItem();
        // Fills totalTime, runTime and the other totals, which are read right after, so this call
        // must come first.
        executionModel.calculateTotalRuntime(simulationTime, nbrMps, clockFrequency, warpSize, nbrWorkItems);

        simtimes.add(exePanel.id, simulationTime);
        totaltimes.add(exePanel.id, executionModel.totalTime);
        // total number of compu and mem instructions
        if (executionModel.nbrInstructions > 0) {  // avoid /0 errors
            double cpi = simulationTime / executionModel.nbrInstructions;
            cyclesPerComp.add(exePanel.id, cpi);
        }
        if (executionModel.nbrMemoryTransactions > 0) { // avoid /0 errors
            double cpmemi = simulationTime / executionModel.nbrMemoryTransactions;
            cyclesPerComm.add(exePanel.id, cpmemi);
        }
        // efficiencies
        compEfficiencies.add(exePanel.id, executionModel.totalIssueTime(Instruction.PIPELINE.COMP) / (float) simulationTime);

        // Each button is enabled only once its series holds at least two points, since a line
        // needs two. The button handlers check the same condition.
        if (simtimes.GetNbrData() > 1 && runtimeButton != null) runtimeButton.setEnabled(true);
        if (totaltimes.GetNbrData() > 1 && totaltimeButton != null) totaltimeButton.setEnabled(true);
        if (compEfficiencies.GetNbrData() > 1 && efficiencyButton != null) efficiencyButton.setEnabled(true);
        if (cyclesPerComp.GetNbrData() > 1 && performanceButton != null) performanceButton.setEnabled(true);

        System.out.println("End time of 1 run = " + simulationTime + " - Total runtime = " + executionModel.totalTime + " - nbr runs = " + executionModel.nbrRuns);
        System.out.println("    Runtime = " + (int) executionModel.runTime + " us" + " for <" + executionModel.instructionGraph.name() + ">: "
                + executionModel.nbrThreads + " warps - "
                + executionModel.nbrConcWorkGroups + " conc work groups"
                + (executionModel.totalNbrWorkgroups > executionModel.nbrConcWorkGroups ? (" / " + executionModel.totalNbrWorkgroups) : "WGs")
                + " - time of 1 run = " + (int) executionModel.timeOfOneRun + "c - total runtime = " + (int) executionModel.totalTime + "c - nbr runs = " + executionModel.nbrRuns
                + " - scheduler = " + executionModel.scheduler);


        // width of new exePanel
        Dimension dim = exeProfilesBox.getSize();
        // Needed width is the graph width plus 30 per cycle of total time plus 200, all times the
        // scale. For example 300 + 100 * 30 + 200 = 3500 at scale 1. The box only ever grows here,
        // because smaller widths are ignored.
        int new_width = (int) ((exePanel.widthOfIGraph() + executionModel.totalTime * 30.0F + 200.0F) * exePanel.scale);
        if (new_width > dim.width) {
            dim.width = new_width;
            exeProfilesBox.setSize(dim);
            exeProfilesBox.setPreferredSize(dim);
            System.out.println("New size of exeProfilesBox: " + dim);
            centerViewport.revalidate();
        }


    }
    ////////


    public void stateChanged(ChangeEvent event) {
        // Any change event re-selects the current graph, so dependent settings are recomputed.
        userChoosesNewGraph(selectediGraph);
    }

    public QueueSimulator simulator() {
        return mSimulator;
    }

    /**
     * Delegates to the stepper panel, which SimPanel builds only at Expert level.
     */
    public void noQuitButton() {
        buttonPanel.noQuitButton();
    }


    // callbacks that this panel does not need

    public void setMaster(QueueSimulator simulator) {
    }

    public void advanceSimulationTime(float simulationTime) {
    }


    public void simulate(boolean run) {
    }

    public void setSimulationDelay(int simulationDelay) {
    }

    public void setRealTimeSimulation(boolean realTime) {
    }

    /**
     * Returns null until both a graph and a device are chosen. Otherwise it applies the device's
     * lambdas and returns a new ArrayList, so changes to the returned list do not reach the graph.
     */
    public  List<uB> usedLambdas(){
       if (selectediGraph == null || currentDevice == null) return null;
        selectediGraph.setLambdas(currentDevice);
       ArrayList<uB> us = new ArrayList(selectediGraph.usedLambdas);
       return us; 
    }

    public void clearSimulations() {
        // A fresh box replaces the old one, so the old profile panels drop out of the view in one
        // step.
        exeProfilesBox = new JPanel();
        exeProfilesBox.setLayout(new BoxLayout(exeProfilesBox, BoxLayout.Y_AXIS));
        centerViewport.removeAll();
        centerViewport.add(exeProfilesBox);


        resetStatistics();
        // Resets the panel counter together with the statistics, whose x values are panel ids.
        ExecutionProfilePanel.counter = 0;
    }

    /**
     * Applies the scale to every panel in allExePanels, skipping null entries.
     */
    public void setScale(float scale) {
        for (ExecutionProfilePanel p : allExePanels) {
            if (p != null)
                p.setScale(scale);
        }
    }



///////////////////////////////////////////////////////////////////////:
///////////////////////////////////////////                                 


    class SimPanel extends JPanel {

        /**
         * Lays out parameters and, at Expert level, the graph editor in the North region. The
         * profile scroll pane goes in the Center, the Expert chart buttons and stepper in the
         * South, and the event queue panel, when requested, in the East.
         */
        public SimPanel(boolean showEventQueue, final InstructionGraph[] iGraphs, final InstructionGraph[] iGraphsExamples, Example[] examples
        ) {
            super(new BorderLayout());

            Box topBox = Box.createHorizontalBox();
            {

                // Beginner gets the reduced panel, built from the example graphs only.
                JPanel panel1 = (expertLevel == EXPERT_LEVEL.Beginner)
                        ? createParameterPanelBeginner(iGraphsExamples, examples)
                        : createParameterPanel(expertLevel, DO_NOT_USE_DATABASE, iGraphs, iGraphsExamples);

                // The Beginner parameter panel is made shorter: 100 pixels high instead of 250.
                panel1.setPreferredSize(new Dimension(1150, expertLevel == EXPERT_LEVEL.Beginner ? 100 : 250));

                panel1.setBorder(BorderFactory.createLineBorder(Color.black, 2));
                topBox.add(panel1);

                topBox.add(Box.createHorizontalStrut(8));
                if (expertLevel == EXPERT_LEVEL.Expert) {
                    JPanel editPanel = new JPanel();
                    editPanel.setLayout(new BoxLayout(editPanel, BoxLayout.Y_AXIS));

                    // Inserts the read graphs at the top of the combo box, iterating backwards so
                    // they keep file order. For example, reading A then B inserts B and then A at
                    // index 0, giving A, B. The first one is then selected.
                    editPanel.add(new JJButton("Add Graph from File") {
                        protected void buttonClicked() {
                            Vector<InstructionGraph> iGraphs = InstructionGraph.readFromFile(" ");
                            for (int i = iGraphs.size() - 1; i >= 0; i--) {
                                iGraphsBox.insertItemAt(iGraphs.get(i), 0);
                            }
                            iGraphsBox.setSelectedIndex(0);
                        }
                    });

                    graphEditor = new JTextArea(50, 10);
                    graphEditor.setText(exampleModel2Text());
                    JScrollPane scrollPane1 = new JScrollPane();
                    scrollPane1.setPreferredSize(new Dimension(400, 200));  // cannot be set to large sies?
                    scrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                    scrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                    scrollPane1.getViewport().add(graphEditor);
                    editPanel.add(scrollPane1);

                    Box boxb = Box.createHorizontalBox();

                    boxb.add(new JJButton("Add Edited Graph") {
                        protected void buttonClicked() {
                            // Parse errors are reported through the static errorMessage. Any
                            // graphs that were read are still inserted and selected.
                            Vector<InstructionGraph> iGraphs = InstructionGraph.readFromText(graphEditor.getText(), " ");
                            if (InstructionGraph.errorMessage.length() > 0) {
                                JOptionPane.showMessageDialog(this, InstructionGraph.errorMessage, "Errors reading graph from text file", JOptionPane.ERROR_MESSAGE);
                            }
                            for (int i = iGraphs.size() - 1; i >= 0; i--) {
                                iGraphsBox.insertItemAt(iGraphs.get(i), 0);
                            }
                            iGraphsBox.setSelectedIndex(0);
                        }
                    });
                    boxb.add(Box.createHorizontalStrut(10));
                    boxb.add(new JJButton("Save Edited Graph to File") {
                        protected void buttonClicked() {
                            SaveObjectAction.writeText2File(graphEditor.getText());
                        }
                    });
                    editPanel.add(boxb);

                    editPanel.setBorder(BorderFactory.createLineBorder(Color.black, 2));
                    editPanel.setVisible(true);
                    topBox.add(editPanel);
                }
            }

            add("North", topBox);

            {   // scrollPane with exeProfilesBox in it

                // Its viewport holds exeProfilesBox. The horizontal scroll bar is always present
                // because profiles grow wide with simulated time.
                final JScrollPane scrollPane = new JScrollPane();

                {

                    scrollPane.setPreferredSize(new Dimension(1000, 350));
                    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
                    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                    scrollPane.setBorder(BorderFactory.createLineBorder(Color.black, 2));
                    centerViewport = scrollPane.getViewport();
                    // ADD exeProfilesBox 
                    exeProfilesBox = new JPanel();
                    exeProfilesBox.setLayout(new BoxLayout(exeProfilesBox, BoxLayout.Y_AXIS));
                    // Start size of the box, before any run has set it.
                    exeProfilesBox.setSize((new Dimension(4000, 350))); // scroller cannot function properly when not set to large enough value   
                    exeProfilesBox.setPreferredSize((new Dimension(4000, 350))); // scroller cannot function properly when not set to large enough value   
                    centerViewport.add(exeProfilesBox);
                }
                add("Center", scrollPane);
            }

            if (expertLevel == EXPERT_LEVEL.Expert) {
                Box boxS = Box.createVerticalBox();
                // Display graphs
                {
                    boxGraphButtons = Box.createHorizontalBox();
                    boxGraphButtons.add(Box.createHorizontalStrut(10));
                    // Each chart button opens its own frame that is disposed on close, so closing
                    // a chart leaves the simulator open. showInOneFrame is cleared first so every
                    // chart gets its own window.
                    runtimeButton = new JJButton("Runtime graph") {
                        protected void buttonClicked() {

                            if (simtimes.GetNbrData() > 1) {    // 2 points to show line

                                GUI.showInOneFrame = false;   // for GUI.showInFrame
                                Chart.showInFrame(simtimes).setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                            }
                        }
                    };
                    runtimeButton.setToolTipText("Compare the simulation times of 1 run of your simulations.");
                    runtimeButton.setEnabled(false);
                    boxGraphButtons.add(runtimeButton);
                    boxGraphButtons.add(Box.createHorizontalStrut(10));
                    totaltimeButton = new JJButton("Total time") {
                        protected void buttonClicked() {

                            if (totaltimes.GetNbrData() > 1) {    // 2 points to show line

                                GUI.showInOneFrame = false;   // for GUI.showInFrame
                                Chart.showInFrame(totaltimes).setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                            }
                        }
                    };
                    totaltimeButton.setToolTipText("Compare the total runtimes of your simulations.");
                    totaltimeButton.setEnabled(false);
                    boxGraphButtons.add(totaltimeButton);
                    boxGraphButtons.add(Box.createHorizontalStrut(10));
                    performanceButton = new JJButton("Performance") {
                        protected void buttonClicked() {

                            GUI.showInOneFrame = false;   // for GUI.showInFrame
                            // Both CPI series are shown in one chart, with the y axis starting at
                            // 0 and no correlation or min/max sliders.
                            ChartOptions opt = new ChartOptions("Performance");
                            cyclesPerComp.SetName("Cycles per computational instruction");
                            cyclesPerComm.SetName("Cycles per memory instruction");
                            opt.AddData(cyclesPerComp);
                            opt.AddData(cyclesPerComm);
                            opt.mShowCorrelation = false;
                            opt.mMinMaxSliders = false;
                            opt.mYMin = 0;
                            opt.show().setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                        }
                    };
                    performanceButton.setToolTipText("Compare the effective Cycles Per Instruction (CPI) of your simulations.");
                    performanceButton.setEnabled(false);
                    boxGraphButtons.add(performanceButton);
                    boxGraphButtons.add(Box.createHorizontalStrut(10));
                    efficiencyButton = new JJButton("Efficiency") {
                        protected void buttonClicked() {
                            // The series is named just before display, because resetStatistics
                            // creates it under the generic name "Efficiency".
                            compEfficiencies.SetName("Computational efficiency");
                            GUI.showInOneFrame = false;   // for GUI.showInFrame
                            Chart.showInFrame(compEfficiencies).setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                        }
                    };
                    efficiencyButton.setToolTipText("Compare the efficiency of your simulations.");
                    efficiencyButton.setEnabled(false);
                    boxGraphButtons.add(efficiencyButton);

                    boxGraphButtons.add(Box.createHorizontalStrut(20));
                    // Chart buttons are hidden in step-by-step mode.
                    boxGraphButtons.setVisible(!stepByStepSimulation);
                }


                boxS.add(Box.createVerticalStrut(5));
                boxS.add(boxGraphButtons);
                boxS.add(Box.createVerticalStrut(5));


                // Stepper Panel
                {
                    // No model exists yet at this point; startSimulation supplies each new model
                    // through setModel.
                    buttonPanel = new SimulationInteractivePanel(mSimulator, executionModel, showEventQueue);

                    // The real-time button mirrors the simulator setting, and the restart and
                    // show-events controls appear only in step-by-step mode.
                    buttonPanel.mRealTimeRButton.setSelected(mSimulator.realTimeSimulation());
                    buttonPanel.mRestartButton.setVisible(stepByStepSimulation);
                    buttonPanel.mShowEventsRButton.setVisible(stepByStepSimulation);
                    buttonPanel.setVisible(stepByStepSimulation);

                    buttonPanel.setBorder(BorderFactory.createLineBorder(Color.black, 2));
                    boxS.add(buttonPanel);
                }
                add("South", boxS);
            }


            //////////////////////

            {
                // The event queue view is created hidden and shows the shared simulator's queue.
                if (showEventQueue) {
                    mEvQueuePanel = new EventQueuePanel(mSimulator.eventQueue());
                    mEvQueuePanel.setVisible(false);
                    add("East", mEvQueuePanel);
                }
            }
        }

    } //end simPanel


}// end simulationPanel
