/*
 * Interactive Swing version of the same validation. The constructor opens an experiments database
 * and builds a column of controls plus tabs for the graph, its text, execution profiles, a chart
 * and text output. Picking a kernel fills the workgroup choices from the measured values and loads
 * its instruction graph; picking a GPU loads its parameters into currentDevice and the
 * compute-unit and frequency fields. SIMULATE runs startSimulation, then simulate. simulate loops
 * over the matching experiments, runs one QueueSimulator per experiment with this window as time
 * listener, and adds chart points, output lines and profile panels. The combo-box callbacks and
 * simulate share the fields kernel, nbrConcWGs, wgSize, the two free flags, iGraph and exeParams.
 */
package be.ac.garvevex.ir.pipelinemodel.sim;

import be.ac.garvevex.ir.desimulation.QueueSimulator;
import be.ac.garvevex.ir.desimulation.SimulationTimeListener;
import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.XYRawData;
import be.ac.garvevex.ir.graph.GraphPanel;
import be.ac.garvevex.ir.pipelinemodel.ExecutionModel;
import be.ac.garvevex.ir.pipelinemodel.ExecutionProfilePanel;
import be.ac.garvevex.ir.pipelinemodel.InstructionGraph;
import be.ac.garvevex.ir.util.FileReader;
import be.ac.garvevex.ir.util.GUI;
import be.ac.garvevex.ir.util.JJButton;
import be.ac.garvevex.ir.util.JJCheckBox;
import be.ac.garvevex.ir.util.JJComboBox;
import be.ac.garvevex.ir.util.JJSlider;
import be.caldelin.http.GPUPerfDB;
import be.caldelin.uB;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;

public class ValidationApp extends GUIelements implements SimulationTimeListener {

    public static final String VERSION = "v1.3";
    public static final String TITLE_SUFFIX = " [" + VERSION + " (c) www.pipeline-model.example]";

    static boolean TESTING = false;
    /**
     * Passed to gpuParams when the GPU controls are built.
     */
    static boolean DO_NOT_USE_DATABASE = false;

    ExperimentsDatabase expsDB;

    /**
     * Kept as the text shown in the boxes; simulate compares them with String.valueOf of each
     * experiment's values.
     */
    String kernel, nbrConcWGs, wgSize;
    /**
     * Both flags start false, and then both parameters must match. Once a "Free param" box is
     * checked, exactly one of the two is free.
     */
    boolean concWgsIsFree;
    boolean wgSizeIsFree;
    InstructionGraph iGraph;
    /**
     * The experiment being simulated, set in simulate before each run so that noMoreEvents can
     * report it.
     */
    ExperimentsDatabase.ExecutionParams exeParams;

    JTextArea outputArea;
    JPanel kernelpanel;
    JPanel chartPanel;
    JJComboBox<String> concWGsBox;
    JJComboBox<String> WGsizeBox;
    JTextArea graphEditor;
    GraphPanel igpanel;
    /**
     * Its view is a vertical box holding one ExecutionProfilePanel per simulated experiment;
     * clearSimulations swaps in an empty box.
     */
    JViewport exeProfileViewport;
    ExecutionProfilePanel exePanel;
    JCheckBox showExecutionBox;


    /** Main method */
    public static void main(String args[]) {
        new ValidationApp("Validation of the Pipeline Model" + TITLE_SUFFIX);
    }

    /**
     * Asks for the experiments database, then shows the kernel, GPU and simulation controls on the
     * left and the graph, its text, the execution profiles, the chart and the output in tabs.
     */
    public ValidationApp(String frameTitle) {
        super(EXPERT_LEVEL.Expert);
        // The database is opened first because the kernel and GPU combo boxes built next are
        // filled from it.
        expsDB = new ExperimentsDatabase(FileReader.chooseFile("Choose experiments file", "sqlite", "GPUExperimentsDatabase").getAbsolutePath());
        JPanel mainpanel = new JPanel(new BorderLayout());
        Box westBox = Box.createVerticalBox();
        westBox.add(kernelPanel());
        westBox.add(gpuParams(DO_NOT_USE_DATABASE, 3, false));
        westBox.add(showExecutionBox = new JCheckBox("Show execution profiles", true));
        westBox.add(new JJButton("SIMULATE") {
            protected void buttonClicked() {
                startSimulation();
            }
        });
        westBox.add(new JJButton("Clear simulations") {
            protected void buttonClicked() {
                clearSimulations();
            }
        });
        westBox.add(new JJSlider("Zoom in and out", 1, 100, 1) {
            protected void positionChanged(int position) {
                // Slider positions 1 to 100 map to a scale of 1/position: 1 gives 1.0 and 4 gives
                // 0.25.
                setScale(1 / (float) position);
            }
        });
        mainpanel.add(westBox, BorderLayout.WEST);
        JTabbedPane tabs = new JTabbedPane();
        tabs.add("Instruction graph", new JScrollPane(igpanel = new GraphPanel()));
        tabs.add("Graph text", new JScrollPane(graphEditor = new JTextArea()));
        JScrollPane exeScrollPane = new JScrollPane(Box.createVerticalBox());
        exeProfileViewport = exeScrollPane.getViewport();
        tabs.add("Execution profiles", exeScrollPane);
        tabs.add("Simulation versus experiments", chartPanel = new JPanel());
        tabs.add("Output", new JScrollPane(outputArea = new JTextArea()));
        mainpanel.add(tabs, BorderLayout.CENTER);
        mainpanel.setPreferredSize(new Dimension(1400, 800));
        GUI.showInFrame(mainpanel, frameTitle, true);
    }

    public JPanel kernelPanel() {
        kernelpanel = new JPanel();
        kernelpanel.setLayout(new BoxLayout(kernelpanel,BoxLayout.Y_AXIS));
        kernelpanel.setBorder(BorderFactory.createTitledBorder("Execution parameters"));

        // Choose kernel
        JJComboBox<String> kernelBox = new JJComboBox<String>(new Vector(expsDB.getKernels())) {

            @Override
            protected void itemSelected(int i, String kernel) {
                // Index 0 is the "Choose kernel" placeholder inserted below, so selecting it loads
                // nothing.
                if (i == 0)
                    return;
                ValidationApp.this.kernel = kernel;
                // the values measured for this kernel
                concWGsBox.removeAllItems();
                // The workgroup choices are refilled with only the values measured for the
                // selected kernel.
                for (String s : expsDB.getConcWGsValues(kernel))
                    concWGsBox.addItem(s);
                WGsizeBox.removeAllItems();
                for (String s : expsDB.getWGsizeValues(kernel))
                    WGsizeBox.addItem(s);
                // its instruction graph: the first graph of its text
                String igraph_str = expsDB.getGraph(kernel);
                graphEditor.setText(igraph_str);
                // Only the first graph of the text is used; the editor shows the whole text.
                iGraph = InstructionGraph.readFromText(igraph_str).get(0);
                iGraph.arrangeLeft2Right(600, 35);
                igpanel.setGraph(iGraph);
                igpanel.repaint();
                // The background color marks the panel as filled in.
                kernelpanel.setBackground(GUI_COLOR);
            }
            
        };
        kernelBox.insertItemAt("Choose kernel", 0);
        kernelBox.setSelectedIndex(0);
        kernelpanel.add(kernelBox);
        kernelpanel.add(Box.createVerticalStrut(10));
        // Choose number of concurrent workgroups
        kernelpanel.add(new JLabel("# concurrent workgroups"));
        kernelpanel.add(Box.createVerticalStrut(10));
        Box boxH1 = Box.createHorizontalBox();
        kernelpanel.add(boxH1);
        boxH1.add(concWGsBox = new JJComboBox<String>(new String[] { "#Concurrent WGs" }) {

            @Override
            protected void itemSelected(int i, String nbrConcrWGstr) {
                nbrConcWGs = nbrConcrWGstr;
            }
            
        });
        JJCheckBox box1 = null;
        boxH1.add(box1 = new JJCheckBox("Free param", concWgsIsFree) {

            @Override
            protected void checked(boolean isChecked) {
                // Making one parameter free makes the other fixed, so simulate varies only one of
                // them.
                concWgsIsFree = isChecked;
                wgSizeIsFree = !isChecked;
            }            

        });    
        
        kernelpanel.add(Box.createVerticalStrut(10));
        // Choose workgroup size
        kernelpanel.add(new JLabel("Workgroup sizes"));
        kernelpanel.add(Box.createVerticalStrut(10));
        Box boxH2 = Box.createHorizontalBox();
        kernelpanel.add(boxH2);
        boxH2.add(WGsizeBox = new JJComboBox<String>(new String[] { "Workgroup sizes" }) {

            @Override
            protected void itemSelected(int i, String wgSizeStr) {
                wgSize = wgSizeStr;
            }
            
        });
        JJCheckBox box2 = null;
        boxH2.add(box2 = new JJCheckBox("Free param", wgSizeIsFree) {

            @Override
            protected void checked(boolean isChecked) {
                wgSizeIsFree = isChecked;
                concWgsIsFree = !isChecked;
            }            

        });

        // Only one of both parameters can be free
        ButtonGroup gr = new ButtonGroup();
        gr.add(box1);
        gr.add(box2);

        return kernelpanel;
    }

    /**
     * Builds the GPU panel. Device parameters come from the experiments database rather than from
     * GPUPerfDB.
     */
    public JPanel GPUSelectionPanel(boolean DO_NOT_USE_DATABASE, boolean addTitle) {

        GPUpanelDB = new JPanel();
        GPUpanelDB.setLayout(new BoxLayout(GPUpanelDB,BoxLayout.Y_AXIS));
        GPUpanelDB.setBorder(BorderFactory.createTitledBorder("GPU"));

        devicesCombobox = new JJComboBox<String>(expsDB.getGPUs()) {

            @Override
            protected void itemSelected(int i, String gpu) {
                // Index 0 is the "Choose GPU" placeholder. Selecting it clears currentDevice, so
                // startSimulation refuses to run.
                if (i > 0) {
                    // Retrieve device parameters
                    currentDevice = expsDB.getGPUparameters(gpu);
                    if (iGraph != null)
                        iGraph.usedLambdas = null;
                    setGPUparsTitle();
                    lambdasButton.setEnabled(true);
                    // simulate reads compute units and frequency from these fields, so edits made
                    // there override the device's values.
                    nbrMPsChooser.setValue(currentDevice.NBR_COMPUTE_UNITS);
                    frequencyField.setValue(currentDevice.CLOCK_FREQUENCY);
                    GPUpanelDB.setBackground(GUI_COLOR);
                } else {
                    currentDevice = null;
                    if (lambdasButton != null)
                        lambdasButton.setEnabled(false);
                }
            }
            
        };
        devicesCombobox.insertItemAt("Choose GPU", 0);
        devicesCombobox.setSelectedIndex(0);
        GPUpanelDB.add(devicesCombobox);
        GPUpanelDB.add(Box.createVerticalStrut(10));

        GPUpanelDB.add(new JJCheckBox("Hard-coded lambdas", false) { // False to enter real lambdas from the DB
            
                    @Override
                    protected void checked(boolean isChecked) {
                        // Switches GPUPerfDB's lambda source according to the box and refreshes
                        // the title to match.
                        GPUPerfDB.testSource(isChecked);
                        setGPUparsTitle();
                    }
            
                });
 

        return GPUpanelDB;
    }

    /**
     * Simulates the kernel on the GPU for each experiment with the chosen #concurrent WGs and
     * workgroup size (all values of the free one), and charts the predicted against the measured
     * runtimes.
     */
    protected void simulate() {
        // Lambdas are read again for the current device on every run.
        iGraph.setLambdas(currentDevice);
        String xName = concWgsIsFree ? "#Concurrent WGs" : "Workgroup size";
        XYRawData exp_values = new XYRawData(xName, "Runtime (us)");
        exp_values.SetName("Experimental results");
        XYRawData sim_values = new XYRawData(xName, "Runtime (us)");
        sim_values.SetName("Pipeline model");
        int issueLimit = 4;
        // A null where clause fetches every experiment for this kernel and GPU; the loop does the
        // filtering.
        for (ExperimentsDatabase.ExecutionParams params : expsDB.getExecutionParams(kernel, currentDevice.deviceName, null)) {
            // && binds before ||, so a row is skipped if a fixed parameter differs. With the
            // concurrent WGs free, only the workgroup size must match; with neither free, both
            // must match.
            if (!concWgsIsFree && !String.valueOf(params.nbrConcWGs).equals(nbrConcWGs)
                    || !wgSizeIsFree && !String.valueOf(params.WGsize).equals(wgSize))
                continue;
            // Set before the run so that noMoreEvents, called by the simulator, prints this
            // experiment.
            exeParams = params;
            int nbrWorkItems = (int) params.nbrWorkItems;
            int WGsize = (int) params.WGsize;
            // Single-workgroup experiments use the one-run model with ceil(WGsize / WARP_SIZE)
            // warps, e.g. 64 / 32 gives 2. The others use the full model with the compute units
            // taken from the field.
            ExecutionModel executionModel = params.nbrConcWGs == 1 ?
                    new ExecutionModel(params.nbrConcWGs, (int) Math.ceil((double) WGsize / currentDevice.WARP_SIZE), issueLimit, iGraph, false, EXPERT_LEVEL.Expert) :
                    new ExecutionModel(nbrWorkItems, WGsize, currentDevice.WARP_SIZE, nbrMPsChooser.getValue(), issueLimit, params.nbrConcWGs, iGraph, false, EXPERT_LEVEL.Expert);
            QueueSimulator simulator = new QueueSimulator();
            // Registered so that noMoreEvents below prints a line per experiment.
            simulator.simulationTimeDispatcher().addSimulationTimeListener(this);
            float sim_time = simulator.simulateUntilNoMoreEvents(executionModel);
            // Compute units and frequency come from the GUI fields, not from currentDevice.
            float run_time = executionModel.calculateTotalRuntime(sim_time, nbrMPsChooser.getValue(), frequencyField.getValue(), currentDevice.WARP_SIZE, nbrWorkItems);
            // The x axis is whichever parameter is free; with neither free it is the workgroup
            // size.
            double x = concWgsIsFree ? params.nbrConcWGs : params.WGsize;
            exp_values.add(x, params.executiontime / 1000.0);
            sim_values.add(x, run_time);
            outputArea.append(kernel + " on " + currentDevice.deviceName + " with " + params + ": predicted time = "
                    + (int) run_time + "us <> actual time = " + params.executiontime / 1000 + "us\n");
            if (showExecutionBox.isSelected()) {
                exePanel = new ExecutionProfilePanel(executionModel);
                // Width grows with simulated time: widthOfIGraph + 30 per time unit + 200, so a
                // graph 400 wide and a time of 100 give 3600.
                exePanel.setPreferredSize(new Dimension((int) (exePanel.widthOfIGraph() + sim_time * 30 + 200), exePanel.getPreferredSize().height));
                ((JComponent) exeProfileViewport.getView()).add(exePanel);
            }
        }
        ChartOptions chart = new ChartOptions("Validation of " + kernel + " on " + currentDevice.deviceName);
        chart.AddData(exp_values);
        chart.AddData(sim_values);
        chart.mShowCorrelation = false;
        chart.mMinMaxSliders = false;
        chart.mYMin = 0;
        // Each run replaces the previous chart; profiles and output lines accumulate until
        // cleared.
        chartPanel.removeAll();
        chartPanel.add(chart.chartPanel());
        chartPanel.revalidate();
        // The viewport is revalidated so the newly added profile panels are laid out.
        exeProfileViewport.revalidate();
    }

    @Override
    public void paramsHaveChanged() {
    }

    @Override
    public void deviceIsChosen() {
    }

    /**
     * Called when the simulator has finished running one experiment
     */
    @Override
    public void noMoreEvents(float simulationTime) {
        // Relies on exeParams, which simulate set before starting this simulator.
        System.out.println("Finished simulating with " + exeParams);
        System.out.println("Simulation time = " + simulationTime + " <> real time = " + exeParams.executiontime);
    }

    @Override
    public void setMaster(QueueSimulator simulator) {
    }

    @Override
    public void advanceSimulationTime(float simulationTime) {
    }

    @Override
    public void simulate(boolean run) {
    }

    @Override
    public void setSimulationDelay(int simulationDelay) {
    }

    @Override
    public void setRealTimeSimulation(boolean realTime) {
    }

    @Override
    public List<uB> usedLambdas() {
        // Returns null until both a kernel graph and a device are chosen.
        if (iGraph == null || currentDevice == null)
            return null;
        // Lambdas are computed lazily, e.g. after a GPU change has cleared them.
        if (iGraph.usedLambdas == null)
            iGraph.setLambdas(currentDevice);
        // Returns a new list, so callers cannot change the graph's own list.
        return new ArrayList<uB>(iGraph.usedLambdas);
    }

    @Override
    public void repaint() {
    }

    @Override
    protected void startSimulation() {
        // Guards simulate, which needs both a graph and a device.
        if (iGraph == null || currentDevice == null) {
            outputArea.append("Choose a kernel and a GPU\n");
            return;
        }
        simulate();
    }

    @Override
    public void setScale(float f) {
        // The cast holds because simulate adds only ExecutionProfilePanel instances to this view.
        for (Component c : ((JComponent) exeProfileViewport.getView()).getComponents())
            ((ExecutionProfilePanel) c).setScale(f);
    }

    @Override
    public void clearSimulations() {
        // Replacing the view with an empty box drops every profile panel at once.
        exeProfileViewport.setView(Box.createVerticalBox());
        chartPanel.removeAll();
        chartPanel.repaint();
        outputArea.setText("");
    }

}
