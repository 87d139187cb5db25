/*
 * Builds the Swing control panels of the pipeline simulator and routes the user's choices to
 * abstract callbacks that a subclass implements. Two panel layouts exist: a full one (software
 * models, GPU database selection, GPU and execution parameters) and a Beginner one (prepared
 * examples, demo models, demo GPUs, scheduler and thread count). Selections are stored in shared
 * fields (selectediGraph, currentDevice and the parameter widgets), which the subclass reads when
 * startSimulation runs. Yellow backgrounds mark the control the user should set next, and
 * GUI_COLOR restores the normal look once it is set. GPUSelectionPanel and gpuParams must run
 * before any listener that uses devicesCombobox, lambdasButton or the parameter fields.
 */
package be.ac.garvevex.ir.pipelinemodel.sim;

import be.ac.garvevex.ir.pipelinemodel.ExecutionModel;
import be.ac.garvevex.ir.pipelinemodel.InstructionGraph;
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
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
import javax.swing.border.TitledBorder;

public abstract class GUIelements implements MouseListener {


	/**
	 * Fixed at construction; picks the defaults for the multiprocessor field and the warps slider.
	 */
	private EXPERT_LEVEL expertLevel;
	public enum EXPERT_LEVEL {Beginner,Advanced,Expert};

	public JPanel GPUpanelDB;
	protected JJComboBox<String> vendorCombobox;
	protected JJComboBox<String>devicesCombobox;
	/**
	 * Normal background colour used to clear highlights. It stays null until GUISelectionPanel or
	 * exeParamBox reads a fresh panel's background, and Swing treats a null background as
	 * inherited from the parent.
	 */
	protected Color GUI_COLOR = null;

	public GUIelements(EXPERT_LEVEL level){
		expertLevel = level;
	}

	/**
	 * Called after every device selection, even when the database lookup gave a null
	 * currentDevice.
	 */
	public abstract void deviceIsChosen();
	public abstract void paramsHaveChanged();
	/**
	 * Returning null makes the Lambdas button fall back to every lambda that GPUPerfDB holds for
	 * the current device.
	 */
	public abstract List<uB> usedLambdas();
	/**
	 * Triggered by the SIMULATE buttons and by applying an Example.
	 */
	protected abstract void startSimulation();
	public abstract void clearSimulations();
	public abstract void setScale(float scale);
	public abstract void repaint();

	/**
	 * Set only through userChoosesNewGraph, so it stays null until a real graph (not a prompt
	 * entry) is picked.
	 */
	protected InstructionGraph selectediGraph = null;
	protected OpenCLDevice currentDevice;

	public JPanel boxGPU;
	TitledBorder panelGPUparsBorder;
	public IntTextField nbrMPsChooser;
	protected IntTextField frequencyField;
	protected JComboBox<Integer> warpSizeBox;
	JJButton lambdasButton;
	JJButton alllambdasButton;
	protected JCheckBox showInstructionGraph;
	public JPanel exepanel;
	public JSlider nbrThreadsChooser;
	public JSlider nbrConcWGChooser;
	public IntTextField nbrWorkItemsField;
	public JComboBox<ExecutionModel.SCHEDULER> schedulerBox;
	public JCheckBox oneRunOnlyBox;
	public JJButton simulateButton;

	protected JJComboBox iGraphsBox;	
	protected JJComboBox iGraphsBoxExamples;
	protected JJComboBox exampleBox;

	/**
	 * Needs panelGPUparsBorder, so gpuParams must have run first. With a device the title reads
	 * "<deviceName> (<source>)", and without one it reads "GPU parameters (<source>)".
	 */
	protected void setGPUparsTitle(){
		panelGPUparsBorder.setTitle((currentDevice==null?"GPU parameters ":currentDevice.deviceName+" ") + "(" + GPUPerfDB.source() + ")");
	}

	/** Creates a panel with the parameters that can be set for the simulation. */
	protected JPanel createParameterPanel(EXPERT_LEVEL expertlevel, boolean DO_NOT_USE_DATABASE, InstructionGraph[] iGraphs, InstructionGraph[] iGraphsExamples){
		JPanel mainpanel = new JPanel();
		mainpanel.setLayout(new BoxLayout(mainpanel, BoxLayout.Y_AXIS));

		// Index 0 of both graph boxes holds a prompt string. The instanceof test keeps the prompt
		// from being passed on as a graph.
		iGraphsBox = new JJComboBox(iGraphs){
			protected void itemSelected(int i, Object item) {
				if (getSelectedItem() instanceof InstructionGraph) userChoosesNewGraph((InstructionGraph)getSelectedItem());
			}};
			iGraphsBox.insertItemAt("Choose software model", 0);
			iGraphsBox.setSelectedIndex(0);

		iGraphsBoxExamples = new JJComboBox(iGraphsExamples){ 
			protected void itemSelected(int i, Object item) {
				if (getSelectedItem() instanceof InstructionGraph) userChoosesNewGraph((InstructionGraph)getSelectedItem());
			}};
			iGraphsBoxExamples.insertItemAt("Choose example software model", 0);
			iGraphsBoxExamples.setSelectedIndex(0);

		Box boxM = Box.createHorizontalBox();
		boxM.add(new JLabel("Software model: "));
		boxM.add(Box.createHorizontalStrut(5));
		boxM.add(iGraphsBox);
		iGraphsBox.setToolTipText("Software models of certain basic algorithms");
		boxM.add(Box.createHorizontalStrut(10));
		boxM.add(new JLabel("Pedagogical model: "));
		boxM.add(Box.createHorizontalStrut(5));
		boxM.add(iGraphsBoxExamples);
		iGraphsBoxExamples.setToolTipText("Simple software models for demo and pedagogical reasons");

		JPanel kernelpanel = new JPanel();
		kernelpanel.add(boxM);

		mainpanel.add(kernelpanel);
		mainpanel.add(Box.createVerticalStrut(5));

		boolean showIndividualRatios = true;
		mainpanel.add(gpuParams(DO_NOT_USE_DATABASE,1,showIndividualRatios));
		// Placed after gpuParams because that call creates the border this method retitles.
		setGPUparsTitle();
		mainpanel.add(Box.createVerticalStrut(5));

		mainpanel.add(exeParamBox());

		Box boxC = Box.createHorizontalBox();
		boxC.add(Box.createHorizontalStrut(10));
		boxC.add(new JJButton("SIMULATE"){
			protected void buttonClicked() {
				startSimulation();
			}});

		showInstructionGraph = new JCheckBox("Show Instruction Graph", true);
		showInstructionGraph.setSelected(true);
		boxC.add(showInstructionGraph);
		oneRunOnlyBox = new JCheckBox("Simulate One Run Only");
		oneRunOnlyBox.setSelected(true);
		oneRunOnlyBox.setToolTipText("Simulates one group of concurrent work groups and stops. Otherwise all the work groups attributed to a multiprocessor");
		boxC.add(Box.createHorizontalStrut(10));

		boxC.add(oneRunOnlyBox);
		boxC.add(Box.createHorizontalStrut(10));
		boxC.add(new JJButton("Clear simulations"){
			protected void buttonClicked() {
				clearSimulations();
			}});
		boxC.add(Box.createHorizontalStrut(10));

		boxC.add(new JJButton("Quit"){
			protected void buttonClicked() {
				// The action depends on the frame's close policy: EXIT_ON_CLOSE ends the JVM,
				// HIDE_ON_CLOSE only hides the frame, and other policies do nothing.
				switch (GUI.getFrame(this).getDefaultCloseOperation()) {
				case JFrame.EXIT_ON_CLOSE:{
					System.exit(1);
				}//$FALL-THROUGH$
				case JFrame.HIDE_ON_CLOSE:{
					GUI.getFrame(this).setVisible(false);
					break;
				}
				}
			}});

		// Only the Advanced level offers the Expert button. An Expert panel gets no further
		// upgrade button.
		if(expertlevel == EXPERT_LEVEL.Advanced){
			boxC.add(Box.createHorizontalStrut(10));
			boxC.add(new JJButton("Expert version"){
				protected void buttonClicked() {
					startNewApp(EXPERT_LEVEL.Expert);
				}});
		}

		boxC.add(Box.createHorizontalStrut(10));
		// The slider position is turned into a reciprocal scale: position 1 gives 1.0, 4 gives
		// 0.25 and 100 gives 0.01. Moving right therefore zooms out.
		boxC.add(new JJSlider("Zoom in and out",1,100,1){
			protected void positionChanged(int position) {
				setScale(1f/position);
			}});
		boxC.add(Box.createHorizontalStrut(10));
		mainpanel.add(boxC);
		return mainpanel;
	}

	/** Starts a new instance of PipelineModelSimulatorApp with the given expert level. */
	boolean startNewApp(EXPERT_LEVEL level){
		// Starts a separate JVM that uses the same java binary and classpath as this process. The
		// level is passed as the argument to the main class, for example "Expert". With inheritIO
		// the child writes to this console. This window stays open; the method returns false only
		// if the process cannot be started.
		String javabin = System.getProperty("java.home") + File.separator+"bin"+File.separator+"java";
		String classpath = System.getProperty("java.class.path");
		String classname = PipelineModelSimulatorApp.class.getCanonicalName();
		ProcessBuilder builder = new ProcessBuilder(javabin,"-cp",classpath,classname,level.toString());
		builder.inheritIO();
		try {
			builder.start();
			return true;
		} catch (IOException e) {
			System.err.println("Error when starting new app: "+e);
			return false;
		}
	}

	/**
	 * One prepared Beginner scenario, named by strings that checkAndSet turns into combo-box
	 * indices before applyExample uses them.
	 */
	public class Example{
		String name;
		String software;
		String device;
		int nbrThreads;
		int graphIndex = 0;
		int deviceIndex = 0;
		ExecutionModel.SCHEDULER scheduler;
		public Example(String n, String sm, String dev, int nbrT, ExecutionModel.SCHEDULER sched){
			name=n;software=sm;device=dev;nbrThreads=nbrT;scheduler=sched;
		}
		// indices start at 1 because index 0 of the combo boxes holds a prompt
		boolean checkAndSet(InstructionGraph[] iGraphs, String[] devices){
			// The graph loop breaks at the first case-insensitive match, so idx is its position
			// plus one, which is its combo index behind the prompt. Example: with graphs [A,B,C]
			// and software "b", idx becomes 2 and iGraphs[1] matches, so graphIndex=2. When
			// nothing matches, idx ends at the array length, the final check fails, and graphIndex
			// keeps 0 (the prompt).
			int idx = 0;
			for (InstructionGraph iGraph:iGraphs) {
				idx++;
				if(iGraph.toString().equalsIgnoreCase(software)) break;
			}
			if(idx>0&&iGraphs[idx-1].toString().equalsIgnoreCase(software)) graphIndex=idx;
			else System.err.println("Instruction graph "+software+" not present in list.");
			boolean found=false;
			idx = 0;
			// This loop does not break, so with duplicate names the last match sets deviceIndex.
			// The method returns true only when a device was found, whatever the graph result.
			for (String dev:devices) {
				idx++;
				if(device.equalsIgnoreCase(dev)){
					found=true;
					deviceIndex=idx;
				}
			}
			if(!found) System.err.println("Device "+device+" not present in device list");
			if(idx>0&&found) return true;
			else return false;
		}
		/**
		 * Each control turns orange when its value differs from the previously applied example.
		 * lastExample is still the earlier one here, because the caller updates it only after this
		 * method returns. On the first example nothing is highlighted. The simulation then starts
		 * straight away.
		 */
		void applyExample(){
			iGraphsBoxExamples.setSelectedIndex(graphIndex);
			iGraphsBoxExamples.setBackground(lastExample!=null&&graphIndex!=lastExample.graphIndex ? Color.ORANGE : GUI_COLOR);
			devicesCombobox.setSelectedIndex(deviceIndex);
			devicesCombobox.setBackground(lastExample!=null&&deviceIndex!=lastExample.deviceIndex ? Color.ORANGE : GUI_COLOR);
			nbrThreadsChooser.setValue(nbrThreads);
			nbrThreadsChooser.setBackground(lastExample!=null&&nbrThreads!=lastExample.nbrThreads ? Color.ORANGE : GUI_COLOR);
			schedulerBox.setSelectedItem(scheduler);
			schedulerBox.setBackground(lastExample!=null&&scheduler!=lastExample.scheduler ? Color.ORANGE : GUI_COLOR);
			startSimulation();
		}
		@Override
		public String toString(){
			return name;
		}
	}

	private Example lastExample = null;

	protected JPanel createParameterPanelBeginner(InstructionGraph[] iGraphsExamples, Example[]examples){
		JPanel mainpanel = new JPanel();
		mainpanel.setLayout(new BoxLayout(mainpanel, BoxLayout.Y_AXIS));

		Box boxM = Box.createHorizontalBox();
		// Examples are checked against Lambdas.demoDummyModels(), the same list that fills
		// devicesCombobox below behind its prompt. The computed deviceIndex therefore lines up
		// with the combo entries.
		if(examples!=null){
			String[] exampleModels = Lambdas.demoDummyModels();
			for(Example ex:examples) ex.checkAndSet(iGraphsExamples,exampleModels);
			boxM.add(Box.createHorizontalStrut(5));
			boxM.add(exampleBox = new JJComboBox(examples){
				protected void itemSelected(int i, Object item) {
					// Selecting the prompt at index 0 (also during the setSelectedIndex(0) below)
					// fails this test. For that reason simulateButton, created later, is never
					// touched before it exists.
					if(getSelectedItem() instanceof Example){
						((Example)item).applyExample();
						lastExample = (Example)item;
						simulateButton.setBackground(GUI_COLOR);
				}}});
				exampleBox.insertItemAt("Choose Example of PhD KLM",0);
				exampleBox.setSelectedIndex(0);
				exampleBox.setBackground(Color.YELLOW);
				boxM.add(Box.createHorizontalStrut(5));
				boxM.add(new JLabel("Or Choose"));
		}

		iGraphsBoxExamples = new JJComboBox(iGraphsExamples){ 
			protected void itemSelected(int i, Object item) {
				if (getSelectedItem() instanceof InstructionGraph) {
					userChoosesNewGraph((InstructionGraph)getSelectedItem());
					simulateButton.setBackground(Color.YELLOW);
					// Choosing a graph by hand clears the example highlight and moves the yellow
					// prompt to SIMULATE.
					if(exampleBox!=null) exampleBox.setBackground(GUI_COLOR);
				}
			}};
			iGraphsBoxExamples.insertItemAt("Choose software model", 0);
			iGraphsBoxExamples.setSelectedIndex(0);
			if(examples==null) iGraphsBoxExamples.setBackground(Color.YELLOW);
			iGraphsBoxExamples.setToolTipText("Simple models for demo and pedagogical reasons");
			boxM.add(Box.createHorizontalStrut(5));
			boxM.add(iGraphsBoxExamples);
			boxM.add(Box.createHorizontalStrut(10));

			devicesCombobox = new JJComboBox<String>(new String[] {"Select GPU model"}) {
				protected void itemSelected(int i, String device_name) {
					// The prompt entry at index 0 clears the current device instead of looking one
					// up.
					if(i==0) {
						currentDevice = null;
						return;
					}
					if (device_name!=null) {
						// A failed lookup leaves currentDevice null and only logs the fact.
						// deviceIsChosen is still called.
						currentDevice=GPUPerfDB.getDeviceInfo(device_name);
						if(currentDevice==null) System.err.println("GPU "+device_name+" not found in list "+GPUPerfDB.source());
						deviceIsChosen();
						if(vendorCombobox!=null) vendorCombobox.setBackground(GUI_COLOR);
						devicesCombobox.setBackground(GUI_COLOR);
						if(exampleBox!=null) exampleBox.setBackground(GUI_COLOR);
						simulateButton.setBackground(Color.YELLOW);
						repaint();
					}
				}
			};

			// Runs before any getDeviceInfo call that this combo triggers.
			GPUPerfDB.testSource(true);
			for(String gpumodel:Lambdas.demoDummyModels()) devicesCombobox.addItem(gpumodel);

			boxM.add(devicesCombobox);
			boxM.add(Box.createHorizontalStrut(10));

			boxM.add(exeParamBoxBeginner());

			JPanel kernelpanel = new JPanel();
			kernelpanel.add(boxM);

			mainpanel.add(kernelpanel);

			Box boxC = Box.createHorizontalBox();
			boxC.add(Box.createHorizontalStrut(20));
			boxC.add(simulateButton = new JJButton("SIMULATE"){
				protected void buttonClicked() {
					startSimulation();
					simulateButton.setBackground(GUI_COLOR);
				}});

			showInstructionGraph = new JCheckBox("Show Instruction Graph", true);
			showInstructionGraph.setSelected(true);
			boxC.add(showInstructionGraph);
			boxC.add(Box.createHorizontalStrut(10));

			boxC.add(new JJButton("Clear simulations"){
				protected void buttonClicked() {
					clearSimulations();
				}});
			boxC.add(Box.createHorizontalStrut(10));
			boxC.add(new JJButton("Quit"){
				protected void buttonClicked() {
					switch (GUI.getFrame(this).getDefaultCloseOperation()) {
					case JFrame.EXIT_ON_CLOSE:{
						System.exit(1);
					}//$FALL-THROUGH$
					case JFrame.HIDE_ON_CLOSE:{
						GUI.getFrame(this).setVisible(false);
						break;
					}
					}
				}});

			boxC.add(Box.createHorizontalStrut(10));
			boxC.add(new JJButton("Advanced version"){
				protected void buttonClicked() {
					startNewApp(EXPERT_LEVEL.Advanced);
				}});

			boxC.add(Box.createHorizontalStrut(20));
			JJSlider zoomslider = null;
			boxC.add(zoomslider = new JJSlider("Zoom in and out",1,100,1){
				protected void positionChanged(int position) {
					setScale(1f/position);
				}});
			// Both the preferred size and the actual size are set so the slider stays about 150 by
			// 30 pixels inside the box.
			zoomslider.setPreferredSize(new Dimension(150,30));
			zoomslider.setSize(new Dimension(150,30));
			boxC.add(Box.createHorizontalStrut(10));
			mainpanel.add(boxC);
			return mainpanel;
	}

	public void userChoosesNewGraph(InstructionGraph iGraph){
		// Null is ignored, so a null pick leaves the earlier graph and highlights unchanged.
		if(iGraph==null) return;
		selectediGraph=iGraph;
		// Lays out the graph nodes before display, using the offsets 150 and 50.
		selectediGraph.arrangeLeft2Right(150,50);
		iGraphsBoxExamples.setBackground(GUI_COLOR);
		if(iGraphsBox!=null) iGraphsBoxExamples.setBackground(GUI_COLOR);
		// The Lambdas button needs both a graph and a device. The device combo enables it when a
		// graph already exists, and this line handles the reverse order.
		if(currentDevice!=null&&lambdasButton!=null) lambdasButton.setEnabled(true);
		// A graph without its own latencies needs a GPU's figures, so the device selectors are
		// turned yellow when none is chosen yet.
		if(!iGraph.haveLatencies&&currentDevice==null){
			if(vendorCombobox!=null) vendorCombobox.setBackground(Color.YELLOW);
			devicesCombobox.setBackground(Color.YELLOW);
		}
	}

	/** Creates the GPU panel: GPU selection, lambdas button and the GPU parameters, spread over nbrRows rows. */
	public JPanel gpuParams(boolean DO_NOT_USE_DATABASE, int nbrRows, boolean lambdasEditable){
		boxGPU = new JPanel();
		// With nbrRows==1 everything sits in one horizontal row. Otherwise the rows stack
		// vertically: the selection panel, a row with the Lambdas button, a row with
		// #Multiprocessors, and, only when nbrRows>2, a separate row for frequency and warp size.
		if(nbrRows==1) boxGPU.setLayout(new BoxLayout(boxGPU, BoxLayout.X_AXIS));
		else boxGPU.setLayout(new BoxLayout(boxGPU, BoxLayout.Y_AXIS));
		boxGPU.setToolTipText("Parameters of the GPU, is taken from database but can be changed here.");
		panelGPUparsBorder = BorderFactory.createTitledBorder("GPUs from "+GPUPerfDB.source());
		boxGPU.setBorder(panelGPUparsBorder);
		// Index 0 keeps the GPU selection first in the box. This call also sets GUI_COLOR,
		// vendorCombobox and devicesCombobox.
		boxGPU.add(GPUSelectionPanel(DO_NOT_USE_DATABASE,false),0);

		// Passes 1 for Beginner and 2 for other levels, with 3 as the second argument.
		nbrMPsChooser=new IntTextField(expertLevel==EXPERT_LEVEL.Beginner?1:2,3);

		JPanel panelGPUpars = null;
		if(nbrRows==1){
			boxGPU.add(Box.createHorizontalStrut(10));
			panelGPUpars = boxGPU;
		} else {
			panelGPUpars = new JPanel();
			panelGPUpars.setLayout(new BoxLayout(panelGPUpars,BoxLayout.X_AXIS));
			boxGPU.add(panelGPUpars);
		}

		lambdasButton = new JJButton("Lambdas"){ // this button is activated when GPU is selected
			// The instance initializer copies the effectively final parameter into the button so
			// the click handler can read it.
			boolean editable;
			{editable=lambdasEditable;}
			protected void buttonClicked(){
				// Does nothing until a device is chosen.
				if(currentDevice==null) return;
				GUI.showInOneFrame = false;
				try {
					List<uB> lambdas = usedLambdas();
					if(lambdas==null) lambdas = GPUPerfDB.getAllLambdas(currentDevice);
					GUI.showInFrame(new LambdasSetPanel(lambdas,currentDevice.deviceName,selectediGraph.name(),editable),
							"Performance characteristics",true).setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
				} catch (Exception e) {
					System.err.println("Error when retrieving lambdas: "+e);
				}
			}
		};
		// Starts disabled. The device combo or userChoosesNewGraph enables it once both a device
		// and a graph exist.
		lambdasButton.setEnabled(false);
		panelGPUpars.add(lambdasButton);

		if(nbrRows>1){
			panelGPUpars = new JPanel();
			panelGPUpars.setLayout(new BoxLayout(panelGPUpars,BoxLayout.X_AXIS));
			boxGPU.add(Box.createVerticalStrut(10));
			boxGPU.add(panelGPUpars);
		} else panelGPUpars.add(Box.createHorizontalStrut(10));

		panelGPUpars.add(new JLabel("#Multiprocessors"));
		panelGPUpars.add(nbrMPsChooser);
		nbrMPsChooser.setToolTipText("Number of multiprocessors (cores) of the GPU");

		if(nbrRows>2){
			panelGPUpars = new JPanel();
			panelGPUpars.setLayout(new BoxLayout(panelGPUpars,BoxLayout.X_AXIS));
			boxGPU.add(Box.createVerticalStrut(10));
			boxGPU.add(panelGPUpars);
		}

		panelGPUpars.add(new JLabel("Frequency (MHz) "));
		frequencyField=new IntTextField(1000,7);
		panelGPUpars.add(frequencyField);
		panelGPUpars.add(Box.createHorizontalStrut(10));

		frequencyField.setToolTipText("Clock frequency");
		panelGPUpars.add(new JLabel("Warp size"));
		// Index 0 is 32 and index 1 is 64. The device combo depends on this order when it copies a
		// device's warp size.
		warpSizeBox = new JComboBox<Integer>(new Integer[] {32,64});
		warpSizeBox.setToolTipText("Number of work items that will be executed together (SIMT)");
		warpSizeBox.setPreferredSize(new Dimension(10,10));
		panelGPUpars.add(warpSizeBox);
		return boxGPU;
	}

	public JPanel GPUSelectionPanel(boolean DO_NOT_USE_DATABASE, boolean addTitle) {
		GPUpanelDB = new JPanel();
		GPUpanelDB.setLayout(new BoxLayout(GPUpanelDB, BoxLayout.X_AXIS));

		// The fresh panel's default background becomes the colour used to clear every yellow or
		// orange highlight.
		GUI_COLOR = GPUpanelDB.getBackground();
		// Runs before getVendors so the vendor list comes from the source chosen by this flag.
		GPUPerfDB.testSource(DO_NOT_USE_DATABASE);
		if(addTitle) GPUpanelDB.setBorder(BorderFactory.createTitledBorder("GPUs from "+(GPUPerfDB.db==null?"database www.simdb.example":GPUPerfDB.db.endOfName()))); 

		vendorCombobox = new JJComboBox<String>(GPUPerfDB.getVendors()) {
			protected void itemSelected(int i, String str) {
				// Index 1 is the DEMO_DUMMY_GPUs entry inserted below. Index 0 (the prompt) leaves
				// the device list as it is, and any higher index loads that vendor's models from
				// the database.
				if(i==1) { // DEMO_DUMMY_GPUs
					devicesCombobox.removeAllItems();
					devicesCombobox.addItem("Select GPU model");
					for(String gpumodel:Lambdas.demoDummyModels()) devicesCombobox.addItem(gpumodel);
				} else if(i>1){ // Other vendors
					devicesCombobox.removeAllItems();
					devicesCombobox.addItem("Select GPU model");
					for(String gpumodel:GPUPerfDB.getDevicesFromVendor(str)) devicesCombobox.addItem(gpumodel);
				} 
			}
		};
		// The two fixed entries go to indices 0 and 1 before UNKNOWN is removed. The database
		// vendors therefore start at index 2, which the listener above relies on.
		vendorCombobox.insertItemAt("Choose vendor", 0);
		vendorCombobox.insertItemAt("DEMO_DUMMY_GPUs",1);
		vendorCombobox.removeItem(OpenCLDevice.VENDOR.UNKNOWN.toString());
		vendorCombobox.setSelectedIndex(0);
		GPUpanelDB.add(vendorCombobox);

		devicesCombobox = new JJComboBox<String>(new String[] {"GPU model","First select vendor"}) {
			protected void itemSelected(int i, String device_name) {
				if(i==0) return;
				if (device_name!=null) {
					System.out.println("Selected model: "+device_name);
					if(vendorCombobox.getSelectedIndex()==1){
						// Demo GPUs are built directly from their name. Any other vendor's device
						// is looked up in GPUPerfDB and may come back null.
						currentDevice = new OpenCLDevice(device_name);
					} else currentDevice=GPUPerfDB.getDeviceInfo(device_name);
					if(currentDevice!=null) { 
						if(selectediGraph!=null) lambdasButton.setEnabled(true); // this button is activated when GPU is selected
						if(alllambdasButton!=null) alllambdasButton.setEnabled(true); 
						// Copies the device's compute units and clock into the editable fields. A
						// warp size of 32 selects index 0, and any other value selects index 1
						// (64). When the lookup failed, the fields keep their previous values.
						nbrMPsChooser.setValue(currentDevice.NBR_COMPUTE_UNITS);
						frequencyField.setValue(currentDevice.CLOCK_FREQUENCY);
						warpSizeBox.setSelectedIndex(currentDevice.WARP_SIZE==32?0:1);
					}
					deviceIsChosen();
					if(GUI_COLOR!=null){
						GPUpanelDB.setBackground(GUI_COLOR);
						vendorCombobox.setBackground(GUI_COLOR);
						devicesCombobox.setBackground(GUI_COLOR);
					}
					// The outer class is named here because an unqualified repaint() inside this
					// anonymous combo box would call the combo's own repaint.
					GUIelements.this.repaint();
				}
			}
		};
		GPUpanelDB.add(Box.createHorizontalStrut(5));
		GPUpanelDB.add(devicesCombobox);

		return GPUpanelDB;
	}

	public JComponent exeParamBoxBeginner(){
		Box boxT = Box.createHorizontalBox();
		schedulerBox = new JComboBox<ExecutionModel.SCHEDULER>(ExecutionModel.SCHEDULER.values());
		schedulerBox.setToolTipText("Thread and workgroup scheduler being used (RR=round robin)");
		boxT.add(new JLabel("Scheduler"));
		boxT.add(Box.createHorizontalStrut(5));
		boxT.add(schedulerBox);
		boxT.add(Box.createHorizontalStrut(10));

		// The slider runs from 1 to 16 and starts at 1, with a labelled tick for every value.
		nbrThreadsChooser = new JSlider(1,16,1);
		nbrThreadsChooser.setMajorTickSpacing(1);
		nbrThreadsChooser.setPaintLabels(true);
		nbrThreadsChooser.setMajorTickSpacing(1);
		nbrThreadsChooser.setPaintLabels(true);
		// Mouse events go to this object's MouseListener methods, which a subclass can override to
		// react when the slider is released.
		nbrThreadsChooser.addMouseListener(this);
		nbrThreadsChooser.setToolTipText("Number of concurrent hardware threads (called warps by Nvidia)");
		boxT.add(new JLabel("#Threads (warps)"));
		boxT.add(Box.createHorizontalStrut(5));
		boxT.add(nbrThreadsChooser);

		return boxT;
	}

	/** Panel for the execution parameters: warps per work group, concurrent work groups, total work items and scheduler. */
	public JPanel exeParamBox(){
		exepanel = new JPanel();
		// Sets GUI_COLOR as well, so a panel built without GUISelectionPanel still has a reset
		// colour.
		GUI_COLOR = exepanel.getBackground();
		exepanel.setBorder(BorderFactory.createTitledBorder("Execution parameters"));

		Box boxT = Box.createHorizontalBox();
		exepanel.add(boxT);

		// The warps per work group slider runs from 1 to 16 and starts at 1 for Beginner and 4
		// otherwise. The concurrent work group slider runs from 1 to 10. Both report mouse events
		// to this object.
		nbrThreadsChooser = new JSlider(1,16,expertLevel==EXPERT_LEVEL.Beginner?1:4);
		nbrConcWGChooser = new JSlider(1,10,1);
		nbrThreadsChooser.setMajorTickSpacing(1);
		nbrThreadsChooser.setPaintLabels(true);
		nbrThreadsChooser.addMouseListener(this);
		nbrConcWGChooser.setMajorTickSpacing(1);
		nbrConcWGChooser.setPaintLabels(true);
		nbrConcWGChooser.addMouseListener(this);

		boxT.add(new JLabel("#Warps/WG"));
		boxT.add(nbrThreadsChooser);
		nbrThreadsChooser.setToolTipText("Number of warps in each work group");
		boxT.add(new JLabel("#Concurrent WGs"));
		boxT.add(nbrConcWGChooser);
		nbrConcWGChooser.setToolTipText("Number of work groups running simultaneously on 1 multiprocessor (depends on resource consumption of work group)");

		boxT.add(new JLabel("Total #Work items "));
		nbrWorkItemsField = new IntTextField(128,7);
		nbrWorkItemsField.setToolTipText("Total number of work items that are spawned");
		boxT.add(nbrWorkItemsField);

		boxT.add(Box.createHorizontalStrut(10));
		// Shares the schedulerBox field with exeParamBoxBeginner. Whichever of the two is built
		// last owns the field.
		schedulerBox = new JComboBox<ExecutionModel.SCHEDULER>(ExecutionModel.SCHEDULER.values());
		schedulerBox.setToolTipText("Thread and workgroup scheduler being used (RR=round robin)");

		boxT.add(Box.createHorizontalStrut(10));
		boxT.add(schedulerBox);

		return exepanel;
	}

	/**
	 * The five MouseListener methods do nothing here. The sliders register this object, so a
	 * subclass only overrides the events it needs.
	 */
	@Override
	public void mouseClicked(MouseEvent arg0) {

	}

	@Override
	public void mouseEntered(MouseEvent arg0) {

	}

	@Override
	public void mouseExited(MouseEvent arg0) {

	}

	@Override
	public void mousePressed(MouseEvent arg0) {

	}

	@Override
	public void mouseReleased(MouseEvent arg0) {

	}
}
