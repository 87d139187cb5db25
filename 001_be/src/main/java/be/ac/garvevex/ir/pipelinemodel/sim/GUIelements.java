/*
 * Builds the Swing control panels of a GPU pipeline-model simulator and holds the chosen
 * instruction graph and GPU device that subclasses act on through the abstract callbacks. There
 * are two layouts: a full one (kernel boxes, GPU parameters, occupancy chart, execution
 * parameters) and a reduced beginner one (examples, demo devices, warp count, scheduler).
 * Combo-box listeners set selectediGraph and currentDevice, copy device figures into the parameter
 * fields, and then call deviceIsChosen, startSimulation, clearSimulations, setScale or repaint.
 * The panel builders assign the shared widget fields that the listeners later read, so a builder
 * must run before those listeners fire. Yellow and orange backgrounds point the user to what is
 * still missing or what changed, and GUI_COLOR restores the normal look.
 */
package be.ac.garvevex.ir.pipelinemodel.sim;

import be.ac.garvevex.ir.graph.GraphPanel;
import be.ac.garvevex.ir.pipelinemodel.ExecutionModel;
import be.ac.garvevex.ir.pipelinemodel.InstructionGraph;
import be.ac.garvevex.ir.pipelinemodel.OccupancyCurveChart;
import be.ac.garvevex.ir.util.GUI;
import be.ac.garvevex.ir.util.IntTextField;
import be.ac.garvevex.ir.util.JJButton;
import be.ac.garvevex.ir.util.JJComboBox;
import be.ac.garvevex.ir.util.JJSlider;
import be.caldelin.Lambdas;
import be.caldelin.LambdasSetPanel;
import be.caldelin.OpenCLDevice;
import be.caldelin.http.GPUPerfDB;
import be.caldelin.uB;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

/**
 * Base for simulator windows; it registers itself as mouse listener on the sliders, but all five
 * handlers at the bottom are empty.
 */
public abstract class GUIelements implements MouseListener {
	public static enum EXPERT_LEVEL {Beginner, Advanced, Expert};
	
	/**
	 * Fixed at construction; chooses defaults such as the initial multiprocessor count and warps
	 * per work group.
	 */
	private EXPERT_LEVEL expertLevel;
	public JPanel GPUpanelDB;
	
	protected JJComboBox<String> vendorCombobox;
	protected JJComboBox<String> devicesCombobox;
	/**
	 * Default panel background, captured by GPUSelectionPanel or exeParamBox; it stays null until
	 * one of them has run and is used to undo yellow or orange highlights.
	 */
	protected Color GUI_COLOR = null;

	/**
	 * The kernel model being simulated; set only through userChoosesNewGraph and checked by
	 * checkGraphAndDevice.
	 */
	protected InstructionGraph selectediGraph = null;
	/**
	 * Device chosen in devicesCombobox; null while the placeholder entry is selected or when a
	 * lookup fails.
	 */
	protected OpenCLDevice currentDevice;
	public JPanel boxGPU;

	/**
	 * Created in gpuParams; setGPUparsTitle dereferences it, so it must not be called before
	 * gpuParams.
	 */
	TitledBorder	panelGPUparsBorder ;
	public IntTextField nbrMPsChooser;
	public IntTextField bwChooser;
	protected IntTextField frequencyField;
	protected JComboBox<Integer> warpSizeBox;
	JJButton				lambdasButton;
	/**
	 * Only enabled when non-null, in the device listener of GPUSelectionPanel.
	 */
	JJButton				alllambdasButton;
	
	protected JCheckBox	showInstructionGraph;
	
	OccupancyCurveChart	occupancyCurveChart;

	public JPanel exepanel;
	public JSlider nbrThreadsChooser ;
	public JSlider nbrConcWGChooser ;
	public IntTextField nbrWorkItemsField ;
	
	public JComboBox<ExecutionModel.SCHEDULER> schedulerBox;
	public JCheckBox oneRunOnlyBox;
	public JJButton simulateButton;

	protected JJComboBox iGraphsBox;
	protected JJComboBox iGraphsBoxExamples;
	protected JJComboBox exampleBox;


	public abstract void deviceIsChosen() ;
	public abstract void paramsHaveChanged() ;
	public abstract List<uB> usedLambdas() ;
	
	protected abstract void startSimulation() ;
	public GUIelements(EXPERT_LEVEL expertLevel) {
		this.expertLevel = expertLevel;
	}
	
	public abstract void clearSimulations();
	public abstract void setScale(float scale);

	public abstract void repaint();
	
	/**
	 * Title is the device name, or "GPU parameters" with no device, followed in parentheses by the
	 * reason there is no database connection if one is set, otherwise by the data source name.
	 */
	protected void setGPUparsTitle() {
		panelGPUparsBorder.setTitle((currentDevice==null?"GPU parameters ": currentDevice.deviceName+" ")
								+"("+(GPUPerfDB.reasonOfNoDBConn!=""? GPUPerfDB.reasonOfNoDBConn: GPUPerfDB.source())+")") ;
	}
	
	/**
	 * Builds the full layout top to bottom: a row of three kernel boxes and a graph button, the
	 * GPU parameter panel, then the occupancy chart beside the simulation controls. Each kernel
	 * box has a text placeholder at index 0 that the listeners ignore.
	 */
	protected JPanel createParameterPanel(		EXPERT_LEVEL expertLevel, boolean DO_NOT_USE_DATABASE,
											InstructionGraph[] iGraphs,
											InstructionGraph[] iGraphsExamples ) {
		JPanel mainpanel=new JPanel() ; mainpanel.setLayout(new BoxLayout(mainpanel,  BoxLayout.Y_AXIS)) ;
		Box boxM=Box.createHorizontalBox() ;
		
		// Only real InstructionGraph entries are passed on, so selecting the inserted placeholder
		// string does nothing.
		iGraphsBox= new JJComboBox(iGraphs) {
			protected void itemSelected(int i, Object o) {
				if(getSelectedItem() instanceof InstructionGraph) {
					userChoosesNewGraph((InstructionGraph)getSelectedItem()) ;
				}
			}
		};
		iGraphsBox.insertItemAt("Choose software model", 0);
		// Shows the placeholder first so no graph is chosen until the user picks one.
		iGraphsBox.setSelectedIndex(0); 

		
		iGraphsBoxExamples = new JJComboBox(iGraphsExamples) {
			protected void itemSelected(int i, Object o) {
				if(getSelectedItem() instanceof InstructionGraph) {
					userChoosesNewGraph((InstructionGraph)getSelectedItem()) ;
				}
			}
		};
		iGraphsBoxExamples.insertItemAt("Choose example software model", 0);
		iGraphsBoxExamples.setSelectedIndex(0); 
		
		
		String[] rodinia_kernels = {
				"Gaussian Elimination: Fan2",
				"Needleman-Wunsch: nw_kernel1", 
				"Kmeans: kmeans_kernel_c",
				"Kmeans: kmeans_swap",
				"LUD Decomposition: lud_perimeter",
				"LUD Decomposition: lud_internal",
				"Hotspot3D: hotspot",
				"SRAD: opt_srad1",
				"SRAD: opt_srad2",
				"Back Propagation: bpnn_layerforward_ocl",
				"Back Propagation: bpnn_adjust_weights_ocl",
				"CFD Solver: compute_step_factor",
				"CFD Solver: time_step",
				"CFD Solver: compute_flux",
		};
		
		
		JJComboBox rodiniaKernelsBox = new JJComboBox(rodinia_kernels) {
			protected void itemSelected(int i, Object o) {
				// Index 0 is the placeholder inserted below. The kernel name is the text after ":
				// ", e.g. "Kmeans: kmeans_swap" has ':' at 6, so substring(8) gives "kmeans_swap",
				// read from "kmeans_swap.txt".
				if(i > 0) {
					String kernelName = (String)o;
					int idx = 0;
					
					idx = kernelName.indexOf(":");
					
					ArrayList<InstructionGraph> graphList;
					String kernel =  kernelName.substring(idx+2);
					
					 // First tries a path relative to the working directory; any exception falls
					 // back to the package resource path. An exception from the second read is not
					 // caught here.
					 try {
						 graphList = InstructionGraph.readJGCFromLocalFile("rodinia\\"+kernel+".txt", false);
					 } catch (Exception e) {
						 graphList = InstructionGraph.readJGCFromLocalFile("/be/ac/garvevex/ir/pipelinemodel/rodinia/"+kernel+".txt", false);
					}

					 // Only the first graph of the loaded list is used.
					 userChoosesNewGraph(graphList.get(0)) ;
				}
			}
		};
		
		rodiniaKernelsBox.insertItemAt("Kernel from Rodinia suite", 0);
		rodiniaKernelsBox.setSelectedIndex(0); 		

		boxM.add(new JLabel("Kernels: " ));
		boxM.add(Box.createHorizontalStrut(5));
		boxM.add(iGraphsBox);
		iGraphsBox.setToolTipText("Software models of certain basic algorithms");
		
		boxM.add(Box.createHorizontalStrut(5));
		boxM.add(new JLabel("Pedagogical kernels: "));
		boxM.add(Box.createHorizontalStrut(5));
		boxM.add(iGraphsBoxExamples);
		
		iGraphsBoxExamples.setToolTipText("Simple software models for demo and pedagogical reasons");
		boxM.add(Box.createHorizontalStrut(5));

		
		
		boxM.add(new JLabel("Rodinia kernels: "));
		boxM.add(Box.createHorizontalStrut(5));
		boxM.add(rodiniaKernelsBox);
		
		rodiniaKernelsBox.setToolTipText("Kernels of the Rodinia benchmark suite");
		boxM.add(Box.createHorizontalStrut(5));

		
	    // Opens the selected graph in its own frame sized to the full screen; nothing happens
	    // while no graph is chosen.
	    JJButton graphbutton=new JJButton("Show graph of kernel", "A kernel is modelled with an instruction graph with a node for each instruction and links for the data dependencies.") {
			protected void buttonClicked() {
				if(selectediGraph!=null){
					GUI.showInFrame(
							new GraphPanel(					
									selectediGraph.arrangeWithinScreenSize(),  
									(int) Toolkit.getDefaultToolkit().getScreenSize().width, 
									(int) Toolkit.getDefaultToolkit().getScreenSize().height),
							"Instruction Dependency Graph of kernel '"+selectediGraph.name()+"'",true).
						setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);;
				}
			}};
	    boxM.add(Box.createHorizontalStrut(5)) ;
	    boxM.add(graphbutton);

	    JPanel kernelpanel=new JPanel() ; ;
	    kernelpanel.add(boxM) ;
	    
	    JPanel chartpanel, simpanel ;
		mainpanel.add(kernelpanel);
		mainpanel.add(Box.createVerticalStrut(5));
		// One-row GPU panel with editable lambdas; it must precede setGPUparsTitle, which uses the
		// border created inside it.
		mainpanel.add(gpuParams(DO_NOT_USE_DATABASE, 1, true));
		setGPUparsTitle (); ;

		Box boxChartsAndSim=Box.createHorizontalBox() ;
		mainpanel.add(Box.createVerticalStrut(5));

		mainpanel.add(boxChartsAndSim);
		boxChartsAndSim.add(chartpanel=new JPanel()) ;
		chartpanel.setBorder(BorderFactory.createTitledBorder("Occupancy curve"));
		// Before drawing, the chart is fed the current graph (with lambdas taken from the device)
		// and the device name; without both chosen it only highlights what is missing.
		occupancyCurveChart = new OccupancyCurveChart(){
			public void showCurves() {
				if(checkGraphAndDevice()) {
					selectediGraph.setLambdas(currentDevice);
					setiGraph(selectediGraph);
					setDevice(currentDevice.deviceName);
					super.showCurves() ;
				}
			}} ;
		chartpanel.add(occupancyCurveChart.parameterPanel) ;

		simpanel=new JPanel() ;
		simpanel.setLayout(new BoxLayout(simpanel, BoxLayout.Y_AXIS)) ; ;
		simpanel.setBorder(BorderFactory.createTitledBorder("Simulation")) ;
		boxChartsAndSim.add(Box.createHorizontalStrut(8));
		boxChartsAndSim.add(simpanel);
		boxChartsAndSim.add(Box.createHorizontalStrut(5));
		
		// exeParamBox assigns nbrThreadsChooser, nbrConcWGChooser, nbrWorkItemsField and
		// schedulerBox, which the subclass reads when simulating.
		simpanel.add(exeParamBox());

	    Box boxSim=Box.createHorizontalBox() ;
	    boxSim.add(Box.createHorizontalStrut(10));

		JJButton simbutton=new JJButton("SIMULATE") {
			protected void buttonClicked() {
				startSimulation();
			}};
	   
	   
	    boxSim.add(simbutton);

	    showInstructionGraph=new JCheckBox( "Show Instruction Graph",false) ;
	    boxSim.add(showInstructionGraph);
	    
	    // Selected by default, so a simulation covers one group of concurrent work groups unless
	    // the user clears it.
	    oneRunOnlyBox=new JCheckBox("Simulate One Run Only") ;
	    oneRunOnlyBox.setSelected(true);
	    oneRunOnlyBox.setToolTipText("Simulates one group of concurrent work groups and stops. Otherwise all the work groups attributed to a multiprocessor");
	    boxSim.add(Box.createHorizontalStrut(10));
	    boxSim.add(oneRunOnlyBox) ;

	    boxSim.add(Box.createHorizontalStrut(10));
	    JJButton clearbutton=new JJButton("Clear simulations") {
			protected void buttonClicked() {
				clearSimulations();
			}};
	    boxSim.add(clearbutton);

	    boxSim.add(Box.createHorizontalStrut(10));
	    boxSim.add(Box.createHorizontalStrut(10));
	    
	    // Add slider to do zoom in and out
	    boxSim.add(new JJSlider("Zoom in and out", 1, 100, 1) {
			// Slider position p gives scale 1/p: position 1 is full size, position 4 gives 0.25.
			protected void positionChanged(int position) {
				setScale(1/(float)(position)) ;
			}
		} );
	    
	    
	    boxSim.add(Box.createHorizontalStrut(10));
	    simpanel.add(boxSim);
		
		return  mainpanel;
	}
	
	/**
	 * Launches a second JVM running the simulator app with the given level as its only argument
	 * and does not wait for it. The child uses the same java binary and class path and shares this
	 * process's console; returns false only if the process cannot be started.
	 */
	public boolean startNewApp(EXPERT_LEVEL level) {
		String javaHome = System.getProperty("java.home");
		String javaBin = javaHome + File.separator + "bin" + File.separator + "java" ;
		String classpath = System.getProperty("java.class.path") ;
		String className = PipelineModelSimulatorApp.class.getCanonicalName() ;
		ProcessBuilder builder = new ProcessBuilder(javaBin, "-cp", classpath, className, level.toString()) ;
		// Inserts this JVM's -D system properties right after the java binary, so they come before
		// -cp as JVM options rather than program arguments.
		builder.command().addAll(1, ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(arg -> arg.startsWith("-D")).toList()) ; // the settings, e.g. gpuperf.*
		builder.inheritIO() ;
		try {
			builder.start() ;
		} catch (IOException e) {
			System.err.println("Error when starting new app: "+e) ;
			return false ;
		}
		return true ;
	}
	
	/**
	 * A preset of graph, device, warp count and scheduler that the beginner layout can apply in
	 * one step; the indices refer to combo-box positions.
	 */
	public class Example		{
		String name, software, device ;
		int nbrThreads, graphIndex = 0, deviceIndex = 0 ;
		ExecutionModel.SCHEDULER scheduler ;

		public Example(String name, String software, String device, int nbrThreads, ExecutionModel.SCHEDULER scheduler) {
			this.name = name ;
			this.software = software ;
			this.device = device ;
			this.nbrThreads = nbrThreads ;
			this.scheduler = scheduler ;
		}
		
		/**
		 * Translates the graph and device names into combo-box indices, matching names without
		 * regard to case. Counting starts at 1 because both target boxes hold a placeholder at
		 * index 0: for graphs [A, B, C] and software "b", graphIndex becomes 2. A missing name is
		 * reported and leaves its index at 0, the placeholder.
		 */
		boolean checkAndSet(InstructionGraph[] iGraphs, String[] devices) {
			// set and check graph
			int idx = 0 ; boolean graphFound = false ;
			for (InstructionGraph iGraph : iGraphs) {
				idx++ ;
				if(iGraph.toString().equalsIgnoreCase(software)) {
					graphFound = true ;
					break ;
				}
			}
			if(graphFound) {
				this.graphIndex = idx ;
			} else {
				System.err.println("Instruction graph "+this.software+" not present in list.") ;
			}
			// set and check device
			boolean found = false ; idx = 0 ;
			// No break here, so if a device name appears twice the last match wins.
			for (String d : devices) { 
				idx++ ;
				if(device.equalsIgnoreCase(d)) {
					found = true ;
					this.deviceIndex = idx ;
				}
			}
			if(!found)
				System.err.println("Device "+device+" not present in device list") ;
			// The result is false when the device is missing or the list is empty; a missing graph
			// does not affect it.
			return idx > 0 && found ;
		}

		/**
		 * Pushes the preset into the widgets, paints orange each widget whose value differs from
		 * lastExample (nothing is orange for the first example), then starts the simulation at
		 * once. The widgets it touches must already exist, so it runs only after the beginner
		 * panel is built.
		 */
		void applyExample() {
			iGraphsBoxExamples.setSelectedIndex(this.graphIndex) ;
			iGraphsBoxExamples.setBackground((lastExample == null || this.graphIndex == lastExample.graphIndex) ? GUI_COLOR : Color.ORANGE);
			devicesCombobox.setSelectedIndex(this.deviceIndex) ;
			devicesCombobox.setBackground((lastExample == null || this.deviceIndex == lastExample.deviceIndex) ? GUI_COLOR : Color.ORANGE);
			nbrThreadsChooser.setValue(this.nbrThreads);
			nbrThreadsChooser.setBackground((lastExample == null || this.nbrThreads == lastExample.nbrThreads) ? GUI_COLOR : Color.ORANGE);
			schedulerBox.setSelectedItem(this.scheduler);
			schedulerBox.setBackground((lastExample == null || this.scheduler == lastExample.scheduler) ? GUI_COLOR : Color.ORANGE);
			startSimulation();
		}
		
		public String toString() {
			return this.name ;
		}
	}

	
	/**
	 * Previously applied example; assigned after applyExample returns, so applyExample compares
	 * against the one before.
	 */
	private Example lastExample = null ;
	
	/**
	 * Builds the beginner layout: optional example box, graph box, demo device box, scheduler and
	 * warp slider, then a row of buttons and zoom. The examples are matched against
	 * demoDummyModels because the device box here is filled from that same list.
	 */
	protected JPanel createParameterPanelBeginner (	InstructionGraph[] iGraphsExamples, Example[] examples) {
		JPanel mainpanel=new JPanel() ; mainpanel.setLayout(new BoxLayout(mainpanel,  BoxLayout.Y_AXIS)) ;
		
		Box boxM=Box.createHorizontalBox() ;
		
		if(examples != null){
			String[] exampleModels = Lambdas.demoDummyModels() ;
			for (Example example : examples) {
				example.checkAndSet(iGraphsExamples, exampleModels);
			}

			boxM.add(Box.createHorizontalStrut(5));
			boxM.add(exampleBox = new JJComboBox(examples) {
				protected void itemSelected(int i, Object o) {
					if(getSelectedItem() instanceof Example) {
						((Example)o).applyExample();
						lastExample = (Example)o ;
						simulateButton.setBackground(GUI_COLOR);
						
					}
				}
			});
			exampleBox.insertItemAt("Choose Example of PhD QRS", 0);
			exampleBox.setSelectedIndex(0); 
			exampleBox.setBackground(Color.YELLOW);
			
			boxM.add(Box.createHorizontalStrut(5));
			boxM.add(new JLabel("Or Choose"));
		}
		
		iGraphsBoxExamples = new JJComboBox(iGraphsExamples ) {
			protected void itemSelected(int i, Object o) {
				if(getSelectedItem() instanceof InstructionGraph) {
					userChoosesNewGraph((InstructionGraph)getSelectedItem()) ;
					// After a graph is picked, the simulate button turns yellow to show the next
					// step.
					simulateButton.setBackground(Color.YELLOW);
					if(exampleBox != null)
						exampleBox.setBackground(GUI_COLOR);
				}
			}
		};
		iGraphsBoxExamples.insertItemAt("Choose software model", 0);
		iGraphsBoxExamples.setSelectedIndex(0); 
		// With no examples, the graph box is the first thing to choose and is highlighted instead.
		if(examples == null)
			iGraphsBoxExamples.setBackground(Color.YELLOW);
		iGraphsBoxExamples.setToolTipText("Simple models for demo and pedagogical reasons");

		boxM.add(Box.createHorizontalStrut(5));
		boxM.add(iGraphsBoxExamples);
		
		boxM.add(Box.createHorizontalStrut(10));

		// Device chooser
		devicesCombobox = new JJComboBox<String>(new String[]{"Select GPU model"}) {
			protected void itemSelected(int i, String device_name) {
				// code to be run Whenever a new device is selected
				if(i==0) {currentDevice=null; return;}

				if(device_name!=null) {
					// A failed lookup leaves currentDevice null; deviceIsChosen is still called.
					currentDevice = GPUPerfDB.getDeviceInfo(device_name) ;
					if(currentDevice==null) {
						System.err.println("GPU "+device_name+" not found in list "+GPUPerfDB.source()) ;
						
					} 
					
					deviceIsChosen() ;
					if(vendorCombobox!=null) vendorCombobox.setBackground(GUI_COLOR);
					devicesCombobox.setBackground(GUI_COLOR) ;
					if(exampleBox!=null) exampleBox.setBackground(GUI_COLOR);
					simulateButton.setBackground(Color.YELLOW);
					repaint() ;	
				}
			}
		};
		// Done before listing devices; argument true is the same flag that createParameterPanel
		// passes through as DO_NOT_USE_DATABASE.
		GPUPerfDB.testSource(true) ;
		for (String gpumodel : Lambdas.demoDummyModels()) {
			devicesCombobox.addItem(gpumodel) ;
		}
		boxM.add(devicesCombobox);
		
		boxM.add(Box.createHorizontalStrut(10));
		boxM.add(exeParamBoxBeginner());

	    JPanel kernelpanel=new JPanel() ; ;
	    kernelpanel.add(boxM) ;
	    mainpanel.add(kernelpanel);
		
	    Box boxC=Box.createHorizontalBox() ;
	    boxC.add(Box.createHorizontalStrut(20));

	    // The simulate button also clears every highlight on the beginner controls.
	    boxC.add(simulateButton=new JJButton("SIMULATE") {
			protected void buttonClicked() {
				startSimulation();
				simulateButton.setBackground(GUI_COLOR);
				if(iGraphsBoxExamples != null) iGraphsBoxExamples.setBackground(GUI_COLOR);
				devicesCombobox.setBackground(GUI_COLOR);
				nbrThreadsChooser.setBackground(GUI_COLOR);
				schedulerBox.setBackground(GUI_COLOR);
			}}) ;
	    
	    // Checked by default in this layout, unlike the full layout.
	    showInstructionGraph=new JCheckBox( "Show Instruction Graph",true) ;
	   	showInstructionGraph.setSelected(true);
	    boxC.add(showInstructionGraph);
	    
	    boxC.add(Box.createHorizontalStrut(10));
	    boxC.add(new JJButton("Clear simulations") {
			protected void buttonClicked() {
				clearSimulations();	
			}});

	    boxC.add(Box.createHorizontalStrut(10));	    
	    boxC.add(new JJButton("Quit"){
			protected void buttonClicked() {
				// EXIT_ON_CLOSE ends the JVM with status 1; HIDE_ON_CLOSE only hides the frame;
				// any other close operation makes the button do nothing.
				switch (GUI.getFrame(this).getDefaultCloseOperation()) {
	              case WindowConstants.EXIT_ON_CLOSE:
	              	  System.exit(1);
	                case WindowConstants.HIDE_ON_CLOSE:
	                	GUI.getFrame(this).setVisible(false);
	                    break;
	            }
			}
	    });

	    boxC.add(Box.createHorizontalStrut(10));	    
	    // Opens the full layout in a separate process; this window stays open.
	    boxC.add(new JJButton("Advanced version") {
			protected void buttonClicked() {
				startNewApp(EXPERT_LEVEL.Advanced);
			}
		});

	    boxC.add(Box.createHorizontalStrut(20));	    
	    
	    // Add slider to do zoom in and out
	    JJSlider zoomslider = null;
	    boxC.add(zoomslider = new JJSlider("Zoom in and out", 1, 100, 1) {
			protected void positionChanged(int position) {
				setScale(1/(float)(position)) ;
			}
		} );
	    
	    // Fixes the zoom slider width so it does not stretch across the row.
	    zoomslider.setPreferredSize(new Dimension(150, 30));
	    zoomslider.setSize(new Dimension(150, 30));
	    
	    
	    boxC.add(Box.createHorizontalStrut(10));

	    mainpanel.add(boxC);

		return mainpanel ;
	}

	/**
	 * Stores and lays out the chosen graph and clears the graph-box highlights. iGraphsBoxExamples
	 * is used without a null check, so one of the two panel builders must have run. The lambdas
	 * button is enabled here only when a device is also set, matching the device listener, which
	 * enables it only when a graph is set.
	 */
	public void userChoosesNewGraph(InstructionGraph iGraph) {
		if(iGraph == null) return ;
		selectediGraph = iGraph; 
		selectediGraph.arrangeLeft2Right(150, 50);
		iGraphsBoxExamples.setBackground(GUI_COLOR);
		if(iGraphsBox != null) iGraphsBox.setBackground(GUI_COLOR);

		if(currentDevice != null && lambdasButton != null) {
			lambdasButton.setEnabled(true);
		}
		// A graph without latencies needs a device to supply them, so the device chooser is
		// highlighted until one is chosen.
		if(!iGraph.haveLatencies && currentDevice == null) {
			if(vendorCombobox != null) vendorCombobox.setBackground(Color.YELLOW);
			devicesCombobox.setBackground(Color.YELLOW) ;
			return ;
		}
		
	}

	/**
	 * Returns true only when both a graph and a device are chosen; otherwise prints a prompt and
	 * paints yellow whichever chooser is still empty.
	 */
	protected boolean checkGraphAndDevice() {

		if(selectediGraph == null || currentDevice == null) {
			System.out.println("Choose a software model") ;
			if(selectediGraph == null) {
				iGraphsBoxExamples.setBackground(Color.YELLOW);
				if(iGraphsBox != null) iGraphsBox.setBackground(Color.YELLOW);
			}
			if(currentDevice == null) {
				System.out.println("Choose a device") ;
				if(vendorCombobox != null) vendorCombobox.setBackground(Color.YELLOW);
				devicesCombobox.setBackground(Color.YELLOW);
			}
			return false ;
		}
		return true ;
	}

	/**
	 * nbrRows selects the layout: with 1, every control sits in one horizontal row; with 2, the
	 * lambdas button gets its own row and the multiprocessor, frequency and warp fields share the
	 * next; with 3 or more, frequency and warp move to a third row. It also creates the border
	 * used by setGPUparsTitle.
	 */
	public JPanel gpuParams ( boolean DO_NOT_USE_DATABASE,  int nbrRows, boolean lambdasEditable ){

		
		boxGPU=new JPanel() ;
		if(nbrRows == 1)
			boxGPU.setLayout(new BoxLayout(boxGPU,  BoxLayout.X_AXIS) ) ;
		else
			boxGPU.setLayout(new BoxLayout(boxGPU,  BoxLayout.Y_AXIS) ) ;



		
	
		
		boxGPU.setToolTipText("Parameters of the GPU, is taken from database but can be changed here.") ;
		
		panelGPUparsBorder= BorderFactory.createTitledBorder("GPUs from "+GPUPerfDB.source()) ;
		boxGPU.setBorder(panelGPUparsBorder);
		

		// Vendor and device boxes are put first, at index 0; this call also sets GUI_COLOR and the
		// two combo-box fields.
		boxGPU.add(GPUSelectionPanel(DO_NOT_USE_DATABASE, false),0) ;
	    
	    bwChooser=new IntTextField(-1, 3) ;
	    
	    // Default multiprocessor count is 1 for beginners and 2 otherwise, until a device
	    // overwrites it.
	    nbrMPsChooser=new IntTextField(expertLevel == EXPERT_LEVEL.Beginner ? 1 : 2, 3) ;
	    
	    JPanel panelGPUpars = null;
	    if(nbrRows == 1) { 	    		
		 	boxGPU.add(Box.createHorizontalStrut(10));
		 	panelGPUpars = boxGPU;
	    } else {
	 		panelGPUpars= new JPanel() ; 
	 		panelGPUpars.setLayout(new BoxLayout(panelGPUpars,  BoxLayout.X_AXIS) ) ;
	 		boxGPU.add(panelGPUpars) ; 
	    }
	    
	    // Shows the lambdas of the current device, either those the subclass reports as used or,
	    // if it returns null, every lambda from the database. It stays disabled until both a graph
	    // and a device are set; any exception while fetching or showing them is only printed.
	    lambdasButton=new JJButton("Lambdas"){
	    	boolean _lambdasEditable;
	    	{
	    		// Instance initializer copies the method parameter into the anonymous class's
	    		// field at construction time.
	    		_lambdasEditable = lambdasEditable;
	    	}
	    	protected void buttonClicked() {
			   if(currentDevice!=null) {
				GUI.showInOneFrame=false ;
				try {
					List<uB> lambdas = usedLambdas () ;
					if(lambdas == null)
						lambdas = GPUPerfDB.getAllLambdas(currentDevice);
					GUI.showInFrame(
						new LambdasSetPanel(lambdas, currentDevice.deviceName, selectediGraph.name(), _lambdasEditable),
						"Performance characteristics",true
					).setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);		
				} catch(Exception e) {
					System.err.println("Error when retrieving lambdas: "+e);
				}
				
			   }
	    	}
	    };
	    lambdasButton.setEnabled(false);
	    
	    // panelGPUpars is boxGPU itself for one row, or the first sub-row otherwise.
	    panelGPUpars.add(lambdasButton);
	    
	    
	    if(nbrRows > 1) {
	    	panelGPUpars = new JPanel() ; ;
	    	panelGPUpars.setLayout(new BoxLayout(panelGPUpars, BoxLayout.X_AXIS));
	    	boxGPU.add(Box.createVerticalStrut(10)); 	   
	    	boxGPU.add(panelGPUpars);
	    } else panelGPUpars.add(Box.createHorizontalStrut(10)); 
	    
	    panelGPUpars.add(new JLabel(" #Multiprocessors ")) ; 
	    panelGPUpars.add(nbrMPsChooser);
        nbrMPsChooser.setToolTipText("Number of multiprocessors (cores) of the GPU") ;


	    if(nbrRows > 2) {
		    panelGPUpars = new JPanel() ; 
		    panelGPUpars.setLayout(new BoxLayout(panelGPUpars, BoxLayout.X_AXIS));
		    boxGPU.add(Box.createVerticalStrut(10)); 	   
		    boxGPU.add(panelGPUpars);
	    }
	    
	   panelGPUpars.add(new JLabel("Frequency (MHz) ")) ; 
	   frequencyField=new IntTextField(1000, 4);
	   panelGPUpars.add(frequencyField);
	   panelGPUpars.add(Box.createHorizontalStrut(10));
	   frequencyField.setToolTipText("Clock frequency") ;
	   
	 
	   panelGPUpars.add(new JLabel("Warp size ")) ;
	   // Only 32 and 64 are offered; a device's warp size picks index 0 for 32 and index 1 for any
	   // other value.
	   warpSizeBox=new JComboBox<Integer>(new Integer[]{32,64});
	   warpSizeBox.setToolTipText("Number of work items that will be executed together (SIMT)") ;
	   warpSizeBox.setPreferredSize(new Dimension(10, 8));
	   panelGPUpars.add(warpSizeBox);
	   
	   return boxGPU;
	}
	
	/**
	 * Data source saved the first time the demo vendor is picked, so choosing a real vendor can
	 * restore it.
	 */
	GPUPerfDB.SOURCE originalSource = null ;
	
	/**
	 * Builds the vendor box and the dependent device box. Vendor index 0 is a placeholder and
	 * index 1 is the inserted demo entry; indices above 1 are vendors from the database. The
	 * vendor choice decides both where the device list comes from and how a device name is turned
	 * into an OpenCLDevice.
	 */
	public JPanel GPUSelectionPanel(boolean DO_NOT_USE_DATABASE, boolean addTitle) {
		GPUpanelDB=new JPanel() ; GPUpanelDB.setLayout(new BoxLayout(GPUpanelDB,  BoxLayout.X_AXIS) );
		GUI_COLOR = GPUpanelDB.getBackground();
		
		GPUPerfDB.testSource(DO_NOT_USE_DATABASE) ;
		
		if(addTitle)
			GPUpanelDB.setBorder(BorderFactory.createTitledBorder("GPUs from "+(GPUPerfDB.db==null?"database benchmarks.example":GPUPerfDB.db.endOfName())));

		vendorCombobox=new JJComboBox<String>(GPUPerfDB.getVendors()) {
			protected void itemSelected(int i, String vendor) {
				// Demo devices come from a built-in list, and the global data source is switched
				// to hard-coded values while they are in use.
				if(i==1) { // Demo Dummy GPUs
					devicesCombobox.removeAllItems();
					devicesCombobox.addItem("Select GPU model"); 
					for (String gpumodel : Lambdas.demoDummyModels()) {
						devicesCombobox.addItem(gpumodel) ;
					}
					if(originalSource == null) originalSource = GPUPerfDB.source;
					GPUPerfDB.source = GPUPerfDB.SOURCE.HARDCODED ;
				} 
				else if(i > 1) {
					devicesCombobox.removeAllItems();
					devicesCombobox.addItem("Select GPU model"); 
					for (String gpumodel : GPUPerfDB.getDevicesFromVendor(vendor)) {
						devicesCombobox.addItem(gpumodel) ;
					}
					// Restores the source saved when the demo entry was first chosen; it stays
					// unchanged if the demo entry was never chosen.
					if(originalSource != null) GPUPerfDB.source = originalSource;
				} else return ;
			}
		}; vendorCombobox.insertItemAt("Choose vendor",0) ;
		vendorCombobox.insertItemAt("DEMO_DUMMY_GPUs", 1);
		// The unknown-vendor entry is removed so it cannot be chosen.
		vendorCombobox.removeItem(OpenCLDevice.VENDOR.UNKNOWN.toString());
		vendorCombobox.setSelectedIndex(0) ;
		GPUpanelDB.add(vendorCombobox);

		devicesCombobox = new JJComboBox<String>(
				new String[] {"GPU model", "First select vendor"}) {
			protected void itemSelected(int i, String device_name) {
				// code to be run Whenever a new device is selected
				if(i==0) return;

				if(device_name!=null) {
					System.out.println("Selected model: "+device_name) ;
					// Demo devices are built directly from their name; others are looked up in the
					// database and may come back null.
					if(vendorCombobox.getSelectedIndex() == 1) currentDevice = new OpenCLDevice(device_name) ;
					else currentDevice=GPUPerfDB.getDeviceInfo(device_name) ;
					if(currentDevice != null) {
						if(selectediGraph != null)
							lambdasButton.setEnabled(true);
						if(alllambdasButton != null) 
							alllambdasButton.setEnabled(true);
									
						// Copies the device's compute units, clock and warp size into the editable
						// fields, overwriting user edits.
						nbrMPsChooser.setValue(currentDevice.NBR_COMPUTE_UNITS);
						frequencyField.setValue(currentDevice.CLOCK_FREQUENCY);
						warpSizeBox.setSelectedIndex(currentDevice.WARP_SIZE==32?0:1) ;
					}
					deviceIsChosen() ;
					if(GUI_COLOR != null){					
						GPUpanelDB.setBackground(GUI_COLOR) ;
						vendorCombobox.setBackground(GUI_COLOR) ;
						devicesCombobox.setBackground(GUI_COLOR) ;						
					}
					// Qualified call: inside the anonymous combo box a bare repaint() would
					// repaint the combo box, not this simulator.
					GUIelements.this.repaint() ;	
				}
			}
		};

		GPUpanelDB.add(Box.createHorizontalStrut(5) );
		GPUpanelDB.add(devicesCombobox);
		
		return GPUpanelDB;
	}

	/**
	 * Beginner execution controls: scheduler box and a warp slider from 1 to 20 starting at 1. It
	 * reassigns the same fields as exeParamBox, so the last builder called owns them.
	 */
	public JComponent exeParamBoxBeginner(){
		
		Box boxT=Box.createHorizontalBox() ;
		schedulerBox=new JComboBox<ExecutionModel.SCHEDULER>(ExecutionModel.SCHEDULER.values());
	    schedulerBox.setToolTipText("Thread and workgroup scheduler being used (RR=round robin)");
	    boxT.add(new JLabel("Scheduler"));
	    boxT.add(Box.createHorizontalStrut(5));
	    boxT.add(schedulerBox);
	    boxT.add(Box.createHorizontalStrut(10));
	    
	    nbrThreadsChooser=new  JSlider(1, 20, 1 ) ;
		nbrThreadsChooser.setMajorTickSpacing(1);
		nbrThreadsChooser.setPaintLabels(true);
		nbrThreadsChooser.setMajorTickSpacing(1);
		nbrThreadsChooser.setPaintLabels(true);
		nbrThreadsChooser.addMouseListener(this) ;
		nbrThreadsChooser.setToolTipText("Number of concurrent hardware threads (called warps by Nvidia)");
		boxT.add(new JLabel("#Threads (warps)" ));
		
		boxT.add(Box.createHorizontalStrut(5));
	    boxT.add(nbrThreadsChooser);
	
		
		return boxT ;
	}
	
	public JPanel exeParamBox(){
	
		exepanel=new JPanel() ;
		GUI_COLOR = exepanel.getBackground();
		
	   	exepanel.setBorder(BorderFactory.createTitledBorder("Execution parameters")) ;
	  
	    Box boxT=Box.createHorizontalBox() ;
	    exepanel.add(boxT) ;
	    
	    // Warps per work group default to 1 for beginners and 4 otherwise; concurrent work groups
	    // range from 1 to 10.
	    nbrThreadsChooser=new  JSlider(1, 20, expertLevel == EXPERT_LEVEL.Beginner ? 1 : 4 ) ;
	    nbrConcWGChooser=new  JSlider(1, 10, 1 ) ;
	    
		nbrThreadsChooser.setMajorTickSpacing(1);
		nbrThreadsChooser.setPaintLabels(true);
	 	nbrThreadsChooser.addMouseListener(this) ;
		nbrConcWGChooser.setMajorTickSpacing(1);
		nbrConcWGChooser.setPaintLabels(true);
	 	nbrConcWGChooser.addMouseListener(this) ;
	 	
	    boxT.add(new JLabel("#Warps/WG")) ; boxT.add(nbrThreadsChooser);
   	    nbrThreadsChooser.setToolTipText("Number of warps in each work group");
   	    
	    boxT.add(new JLabel("#Concurrent WGs")) ; boxT.add(nbrConcWGChooser);
   	    nbrConcWGChooser.setToolTipText("Number of work groups running simultaneously on 1 multiprocessor (depends on resource consumption of work group)");
   	    
   	    boxT.add(new JLabel("Total #Work items ")) ; 
   	    // Defaults to 128 work items in total, with a field width of 7 characters.
   	    nbrWorkItemsField = new IntTextField(128 , 7) ;
   	    nbrWorkItemsField.setToolTipText("Total number of work items that are spawned");
   		boxT.add(nbrWorkItemsField) ;
	    boxT.add(Box.createHorizontalStrut(10));

	  
    schedulerBox=new JComboBox<ExecutionModel.SCHEDULER>(ExecutionModel.SCHEDULER.values());
    schedulerBox.setToolTipText("Thread and workgroup scheduler being used (RR=round robin)");
    boxT.add(Box.createHorizontalStrut(10));
    boxT.add(schedulerBox);
		
	    return exepanel ;
	}


	/**
	 * Empty handlers required by MouseListener; registering this on the sliders has no effect yet.
	 */
	public void	mouseClicked(MouseEvent e) {} ;
	public void	mouseEntered(MouseEvent e) {} ;
	public void	mouseExited(MouseEvent e) {};

	@Override
	public void mousePressed(MouseEvent e) {	}

	@Override
	public void mouseReleased(MouseEvent e) {}

}
