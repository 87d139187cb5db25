package be.ac.garvevex.ir.pipelinemodel.sim;

import be.ac.garvevex.ir.desimulation.QueueSimulator;
import be.ac.garvevex.ir.desimulation.SimulationTimeListener;
import be.ac.garvevex.ir.graph.GraphPanel;
import be.ac.garvevex.ir.pipelinemodel.ExecutionProfilePanel;
import be.ac.garvevex.ir.pipelinemodel.InstructionGraph;
import be.ac.garvevex.ir.util.JJCheckBox;
import be.ac.garvevex.ir.util.JJComboBox;
import be.caldelin.http.GPUPerfDB;
import be.caldelin.uB;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JViewport;

/**
 * Panel that picks kernel, GPU and execution parameters from the experiments database; of the
 * time-listener callbacks, only noMoreEvents does any work.
 */
public class ValidationApp extends GUIelements implements SimulationTimeListener {

    public static final String VERSION = "v1.3";
    public static final String TITLE_SUFFIX = " [" + VERSION + " (c) www.pipeline-model.example]";

    static boolean TESTING = false;
    static boolean DO_NOT_USE_DATABASE = false;

    ExperimentsDatabase expsDB;

    /**
     * Selections are kept exactly as the text shown in the combo boxes.
     */
    String kernel, nbrConcWGs, wgSize;
    /**
     * At most one of these is true at a time; the checkbox handlers below set them as opposites.
     */
    boolean concWgsIsFree;
    boolean wgSizeIsFree;
    InstructionGraph iGraph;
    ExperimentsDatabase.ExecutionParams exeParams;

    JTextArea outputArea;
    JPanel kernelpanel;
    JPanel chartPanel;
    JJComboBox<String> concWGsBox;
    JJComboBox<String> WGsizeBox;
    JTextArea graphEditor;
    GraphPanel igpanel;
    JViewport exeProfileViewport;
    ExecutionProfilePanel exePanel;
    JCheckBox showExecutionBox;


    /** Main method */
    public static void main(String args[]) {
         throw new Error("Unresolved compilation problems: \n"
                                 + "\tThe method setPreferredSize(Dimension) is undefined for the type ValidationApp\n"
                                 + "\tThe method showInFrame(Container, String, boolean) in the type GUI is not applicable for the arguments (ValidationApp, String, boolean)\n"
                                 + "");
    }

    /** Constructor; it always fails with an Error */
    public ValidationApp(String frameTitle) {
        super(null);
        throw new Error("Unresolved compilation problems: \n"
                                + "\tThe type ValidationApp must implement the inherited abstract method GUIelements.clearSimulations()\n"
                                + "\tThe type ValidationApp must implement the inherited abstract method GUIelements.setScale(float)\n"
                                + "\tThe type ValidationApp must implement the inherited abstract method GUIelements.startSimulation()\n"
                                + "\tThe method setPreferredSize(Dimension) is undefined for the type ValidationApp\n"
                                + "\tThe method showInFrame(Container, String, boolean) in the type GUI is not applicable for the arguments (ValidationApp, String, boolean)\n"
                                + "\tThe constructor GUIelements(BorderLayout, boolean) is undefined\n"
                                + "\tThe method add(JPanel, String) is undefined for the type ValidationApp\n"
                                + "\tPEDAGOGICAL cannot be resolved to a variable\n"
                                + "\tThe method add(JTabbedPane, String) is undefined for the type ValidationApp\n"
                                + "\tType mismatch: cannot convert from ArrayList<InstructionGraph> to Vector<InstructionGraph>\n"
                                + "\tType mismatch: cannot convert from ArrayList<InstructionGraph> to Vector<InstructionGraph>\n"
                                + "\tThe constructor ExecutionModel(int, int, InstructionGraph) is undefined\n"
                                + "\tThe constructor ExecutionModel(int, int, int, int, int, InstructionGraph) is undefined\n"
                                + "");
    }

    public JPanel kernelPanel() {
        kernelpanel = new JPanel();
        kernelpanel.setLayout(new BoxLayout(kernelpanel,BoxLayout.Y_AXIS));
        kernelpanel.setBorder(BorderFactory.createTitledBorder("Execution parameters"));

        // Choose kernel
        JJComboBox<String> kernelBox = new JJComboBox<String>(new Vector(expsDB.getKernels())) {

            @Override
            protected void itemSelected(int i, String kernel) {
                throw new Error("Unresolved compilation problem: \n"
                                + "\tType mismatch: cannot convert from ArrayList<InstructionGraph> to Vector<InstructionGraph>\n");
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
                // Stores the selected text as is; the placeholder entry is not filtered out.
                nbrConcWGs = nbrConcrWGstr;
            }
            
        });
        JJCheckBox box1 = null;
        boxH1.add(box1 = new JJCheckBox("Free param", concWgsIsFree) {

            @Override
            protected void checked(boolean isChecked) {
                // Checking marks the concurrent-WG count as free and the workgroup size as fixed;
                // unchecking does the reverse.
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
                // Mirror of the other box: unchecking this box frees the concurrent-WG count.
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
     * Builds the GPU chooser; the panel, combo box and buttons are fields set here and read by the
     * selection handler.
     */
    public JPanel GPUSelectionPanel(boolean DO_NOT_USE_DATABASE) {

        GPUpanelDB = new JPanel();
        GPUpanelDB.setLayout(new BoxLayout(GPUpanelDB,BoxLayout.Y_AXIS));
        GPUpanelDB.setBorder(BorderFactory.createTitledBorder("GPU"));

        devicesCombobox = new JJComboBox<String>(expsDB.getGPUs()) {

            @Override
            protected void itemSelected(int i, String gpu) {
                // Index 0 is the "Choose GPU" placeholder inserted below, so only i > 0 is a real
                // GPU; choosing it clears currentDevice.
                if (i > 0) {
                    // Retrieve device parameters
                    currentDevice = expsDB.getGPUparameters(gpu);
                    setGPUparsTitle();
                    lambdasButton.setEnabled(true);
                    nbrMPsChooser.setValue(currentDevice.NBR_COMPUTE_UNITS);
                    frequencyField.setValue(currentDevice.CLOCK_FREQUENCY);
                    GPUpanelDB.setBackground(GUI_COLOR);
                } else {
                    currentDevice = null;
                    // Only this branch allows lambdasButton to be null.
                    if (lambdasButton != null)
                        lambdasButton.setEnabled(false);
                }
            }
            
        };
        devicesCombobox.insertItemAt("Choose GPU", 0);
        devicesCombobox.setSelectedIndex(0);
        GPUpanelDB.add(devicesCombobox);
        GPUpanelDB.add(Box.createVerticalStrut(10));

        // Switches GPUPerfDB between hard-coded and database lambdas for the whole program; it
        // starts unchecked, meaning database lambdas.
        GPUpanelDB.add(new JJCheckBox("Hard-coded lambdas", false) { // False to enter real lambdas from the DB
            
                    @Override
                    protected void checked(boolean isChecked) {
                        GPUPerfDB.testSource(isChecked);
                        setGPUparsTitle();
                    }
            
                });
 

        return GPUpanelDB;
    }

    protected void simulate() {
        throw new Error("Unresolved compilation problems: \n"
                                + "\tThe constructor ExecutionModel(int, int, InstructionGraph) is undefined\n"
                                + "\tThe constructor ExecutionModel(int, int, int, int, int, InstructionGraph) is undefined\n");
    }

    /**
     * These callbacks are intentionally left empty; this panel ignores the events.
     */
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
        // exeParams must be set before a simulation ends, because its executiontime is read here.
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
        // Returns null, not an empty list, when no graph or device has been chosen.
        if (iGraph == null || currentDevice == null)
            return null;
        // Lambdas are looked up lazily on first use for the current device.
        if (iGraph.usedLambdas == null)
            iGraph.setLambdas(currentDevice);
        // Returns a new list, so changes by the caller do not reach iGraph.usedLambdas.
        return new ArrayList<uB>(iGraph.usedLambdas);
    }

    @Override
    public void repaint() {
    }

    @Override
    protected void startSimulation() {
        throw new Error("Unresolved compilation problem: \n"
                                + "\tThe type ValidationApp must implement the inherited abstract method GUIelements.startSimulation()\n");
    }

    @Override
    public void setScale(float f) {
        throw new Error("Unresolved compilation problem: \n"
                                + "\tThe type ValidationApp must implement the inherited abstract method GUIelements.setScale(float)\n");
    }

    @Override
    public void clearSimulations() {
        throw new Error("Unresolved compilation problem: \n"
                                + "\tThe type ValidationApp must implement the inherited abstract method GUIelements.clearSimulations()\n");
    }

}
