/*
 * Swing panel on top of GUIelements that lets a user choose a kernel, execution parameters and a
 * GPU from an ExperimentsDatabase; it also receives simulation callbacks. Choosing a kernel
 * refills the concurrent-workgroup and workgroup-size lists for that kernel, then parses and lays
 * out its instruction graph. Choosing a GPU loads that device's parameters into currentDevice and
 * clears the graph's lambdas. usedLambdas then recomputes the lambdas on demand from the graph and
 * the device, so both selections must be made before it returns a list. Most of the listener
 * callbacks have empty bodies.
 */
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
 * Implements pipeline model UI.
 * 
 *
 */
@SuppressWarnings("serial")
public class ValidationApp 
extends GUIelements
implements SimulationTimeListener
{
	public static final String VERSION       = "v1.3";
	public static final String TITLE_SUFFIX  = " ["+VERSION+" (c) www.sim-tool.example]";

	static boolean TESTING             = false;
	static boolean DO_NOT_USE_DATABASE = false;

	/**
	 * Both panel builders query this object as soon as they run, so it must be set before
	 * kernelPanel or GPUSelectionPanel is called.
	 */
	ExperimentsDatabase expsDB;
	
	/**
	 * The last selections, kept as the strings shown in the combo boxes; they are not parsed into
	 * numbers here.
	 */
	String kernel;
	String nbrConcWGs;
	String wgSize;
	/**
	 * The two checkbox handlers keep these flags opposite to each other, so at most one parameter
	 * is marked free after a click.
	 */
	boolean concWgsIsFree;
	boolean wgSizeIsFree;

	InstructionGraph iGraph;
	/**
	 * noMoreEvents prints fields of this object, so it must be set before a simulation reaches its
	 * end.
	 */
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

	public static void main(String[]args) {
		throw new Error("Unresolved compilation problems: \n\tThe method setPreferredSize(Dimension) is undefined for the type ValidationApp\n\tThe method showInFrame(Container, String, boolean) in the type GUI is not applicable for the arguments (ValidationApp, String, boolean)\n");
	}


	/**
	 * Constructor
	 */
	public ValidationApp(String arg) {
		super(null);
		throw new Error("Unresolved compilation problems: \n\tThe type ValidationApp must implement the inherited abstract method GUIelements.clearSimulations()\n\tThe type ValidationApp must implement the inherited abstract method GUIelements.setScale(float)\n\tThe type ValidationApp must implement the inherited abstract method GUIelements.startSimulation()\n\tThe method setPreferredSize(Dimension) is undefined for the type ValidationApp\n\tThe method showInFrame(Container, String, boolean) in the type GUI is not applicable for the arguments (ValidationApp, String, boolean)\n\tThe constructor GUIelements(BorderLayout, boolean) is undefined\n\tThe method add(JPanel, String) is undefined for the type ValidationApp\n\tPEDAGOGICAL cannot be resolved to a variable\n\tThe method add(JTabbedPane, String) is undefined for the type ValidationApp\n\tThe constructor ExecutionModel(int, int, InstructionGraph) is undefined\n\tThe constructor ExecutionModel(int, int, int, int, int, InstructionGraph) is undefined\n");
	}



	

	/**
	 * Builds the kernel selector, then the concurrent-workgroup and workgroup-size selectors, and
	 * stores the panel in kernelpanel so the kernel listener can recolour it.
	 */
	public JPanel kernelPanel() {
		kernelpanel = new JPanel();
		kernelpanel.setLayout(new BoxLayout(kernelpanel, BoxLayout.Y_AXIS));
		kernelpanel.setBorder(BorderFactory.createTitledBorder("Execution parameters"));

		// Get kernels
		final JJComboBox<String> kernelBox = new JJComboBox<String>(new Vector(expsDB.getKernels()))
		{
			@Override
			protected void itemSelected(int itemIndex, String selectedItem) {
				// Index 0 is the prompt inserted below. Returning early keeps the prompt from
				// being treated as a kernel and leaves concWGsBox and WGsizeBox alone, since they
				// are created further down.
				if(itemIndex==0)
					return;
				
				kernel = selectedItem;

				// Set execution parameters values
				concWGsBox.removeAllItems();
				List<String> concWGsList = expsDB.getConcWGsValues(kernel);
				for( String s : concWGsList    )     {              
					concWGsBox.addItem(s);                 
				}
				WGsizeBox.removeAllItems();
				List<String> WGsizeList = expsDB.getWGsizeValues(kernel);
				for(String s:WGsizeList){                
					WGsizeBox.addItem(s);                 
				}
				
				// draw graph 
				String igraph_str = expsDB.getGraph(kernel);
				// The same text is shown in the editor and parsed, so the editor starts out
				// matching the displayed graph; only the first parsed graph is laid out and shown.
				graphEditor.setText(igraph_str);
				Vector<InstructionGraph> v = InstructionGraph.readFromText(igraph_str);
				iGraph = v.get(0);
				iGraph.arrangeLeft2Right(600, 35);
				igpanel.setGraph(iGraph);

				// Recolouring the panel marks that a kernel has been chosen.
				kernelpanel.setBackground(GUI_COLOR);
				ValidationApp.this.repaint();
			}
		};	

		// The prompt is placed first and selected, so the initial state is "no kernel" until the
		// user picks one.
		kernelBox.insertItemAt("Choose kernel", 0);
		kernelBox.setSelectedIndex(0);
		kernelpanel.add( kernelBox);

		kernelpanel.add( Box.createVerticalStrut(10));
		kernelpanel.add( new JLabel("# concurrent workgroups"));

		// Get concurrent workgroups
		kernelpanel.add( Box.createVerticalStrut(10));
		Box boxH1 = Box.createHorizontalBox();
		kernelpanel.add(boxH1);
		boxH1.add( concWGsBox =  new JJComboBox<String>(new String[]{"#Concurrent WGs"}) {
			@Override
			protected void itemSelected(int itemIndex, String selectedItem) {
				nbrConcWGs = selectedItem;
			}
		});

		JJCheckBox box1 = null;
		// Both checkboxes start from the current flag values, and the ButtonGroup below lets only
		// one of them be selected at a time.
		boxH1.add( box1 = new JJCheckBox("Free param", concWgsIsFree ) {
			@Override
			protected void checked(boolean isChecked) {
				concWgsIsFree = isChecked;
				wgSizeIsFree = !isChecked;
			}

		});
		kernelpanel.add( Box.createVerticalStrut(10));
		kernelpanel.add( new JLabel("Workgroup sizes"));

		// Get workgroup sizes
		kernelpanel.add( Box.createVerticalStrut(10));
		Box boxH2 = Box.createHorizontalBox();
		kernelpanel.add(boxH2);
		boxH2.add( WGsizeBox =  new JJComboBox<String>(new String[]{"Workgroup sizes"}) {
			@Override
			protected void itemSelected(int itemIndex, String selectedItem) {
				wgSize = selectedItem;
			}
		});
		JJCheckBox box2 = null;
		boxH2.add( box2 = new JJCheckBox("Free param", wgSizeIsFree ) {
			@Override
			protected void checked(boolean isChecked) {
				wgSizeIsFree = isChecked;
				concWgsIsFree = !isChecked;
			}

		});
		ButtonGroup gr = new ButtonGroup();
		gr.add(box1);
		gr.add(box2);

		return kernelpanel;
	}


	/**
	 * Fills the GPU list from the experiments database. GPUpanelDB, devicesCombobox,
	 * lambdasButton, nbrMPsChooser and frequencyField are not declared in this class, so they come
	 * from GUIelements.
	 */
	public JPanel GPUSelectionPanel(boolean DO_NOT_USE_DATABASE) {
		GPUpanelDB = new JPanel();
		GPUpanelDB.setLayout(new BoxLayout(GPUpanelDB, BoxLayout.Y_AXIS));
		GPUpanelDB.setBorder(BorderFactory.createTitledBorder("GPU"));

		devicesCombobox = new JJComboBox<String>(expsDB.getGPUs())
		{
			@Override
			protected void itemSelected(int itemIndex, String gpu) {
				if( itemIndex>0) {
					// Clearing the graph's lambdas makes the next usedLambdas call compute them
					// again for the new device instead of returning those of the previous GPU.
					currentDevice = expsDB.getGPUparameters(gpu);
					if( iGraph!=null)
						iGraph.usedLambdas = null;

					setGPUparsTitle();
					lambdasButton.setEnabled(true);
					// Copies the device's compute-unit count and clock frequency into the shared
					// controls, so they show the chosen GPU.
					nbrMPsChooser.setValue(currentDevice.NBR_COMPUTE_UNITS);
					frequencyField.setValue(currentDevice.CLOCK_FREQUENCY);
					GPUpanelDB.setBackground(GUI_COLOR);
				} else {			
					currentDevice = null;
					// The null check matters because the prompt is selected during construction,
					// possibly before lambdasButton exists.
					if( lambdasButton!=null)
						lambdasButton.setEnabled(false);
				}
			}
		};	
		devicesCombobox.insertItemAt("Choose GPU", 0);
		devicesCombobox.setSelectedIndex(0);
		GPUpanelDB.add( devicesCombobox);

		GPUpanelDB.add( Box.createVerticalStrut(10));
		GPUpanelDB.add( new JJCheckBox("Hard-coded lambdas", false)
		{
			@Override
			protected void checked(boolean isChecked) {
				// Switches the lambda source through GPUPerfDB and refreshes the title so it
				// reflects the current choice.
				GPUPerfDB.testSource(isChecked);

				setGPUparsTitle();
			}
		});
		return GPUpanelDB;
	}

	protected void simulate()
	{
		throw new Error("Unresolved compilation problems: \n\tThe constructor ExecutionModel(int, int, InstructionGraph) is undefined\n\tThe constructor ExecutionModel(int, int, int, int, int, InstructionGraph) is undefined\n");
	}


	@Override
	public void paramsHaveChanged() {

	}

	@Override
	public void deviceIsChosen() {
	}


	// Implementation of SimulationTimeListener
	@Override
	public void noMoreEvents(float simulationTime) {
		// Called when the simulator's queue is empty; prints the experiment and compares the final
		// simulation time with the stored executiontime.
		System.out.println("Finished simulating with "+exeParams);
		System.out.println("Simulation time = "+simulationTime+" <> real time = "+exeParams.executiontime);
	}


	@Override
	public void setMaster(QueueSimulator simulator)
	{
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
	public List<uB> usedLambdas() {
		// Returns null until both a graph and a device are chosen. Lambdas are set on the first
		// call for the chosen device only, and callers get a copy of the list.
		if( iGraph!=null && currentDevice!=null)	{
			if( iGraph.usedLambdas == null ) {
				iGraph.setLambdas(currentDevice);
			}
			return new ArrayList<uB>( iGraph.usedLambdas);
		} else
			return null;
	}

	@Override
	protected void startSimulation() {
		throw new Error("Unresolved compilation problem: \n\tThe type ValidationApp must implement the inherited abstract method GUIelements.startSimulation()\n");
	}

	@Override
	public void setScale(float scaleY) {
		throw new Error("Unresolved compilation problem: \n\tThe type ValidationApp must implement the inherited abstract method GUIelements.setScale(float)\n");
	}

	@Override
	public void setRealTimeSimulation(boolean isSelected) {
		
	}

	@Override
	public void clearSimulations() {
		throw new Error("Unresolved compilation problem: \n\tThe type ValidationApp must implement the inherited abstract method GUIelements.clearSimulations()\n");
	}

	/**
	 * Overridden with an empty body, so the repaint call in the kernel selector has no effect in
	 * this class.
	 */
	@Override
	public void repaint() {
	}


}
