/*
 * Builds a Swing panel that finds the OpenCL devices on this machine, lets the user pick one, runs
 * the microbenchmarks on it, shows the results, saves them to a text file and sends them to a
 * results database. The constructor reads earlier results from that file into
 * device2microbenchmarks and builds the controls. It then selects the device saved in user
 * preferences. Picking a device in the combobox swaps in that device's benchmark list and a new
 * BenchmarksInspectionPanel. Once startMeasuring is true, picking a device also starts measuring,
 * either on testThread through run() or inline through runWithCurrentProcess(). stopMeasuring()
 * raises the suite's finish flag, joins testThread and rewrites the results file; the stop button,
 * both rerun buttons, Quit and window closing all call it.
 */
package be.caldelin;

import be.ac.garvevex.ir.util.File2String;
import be.ac.garvevex.ir.util.GUI;
import be.ac.garvevex.ir.util.JJButton;
import be.ac.garvevex.ir.util.JJComboBox;
import be.ac.garvevex.ir.util.Quintuple;
import be.ac.garvevex.ir.util.UserPreferences;
import be.caldelin.http.GPUPerfDB;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jocl.CLException;

/**
 * The panel serves as both the Runnable that testThread runs and the listener of its own frame.
 */
public class BenchmarkApp extends JPanel implements Runnable, WindowListener{
	
	/**
	 * When true, measuring goes through a new Thread running run(). When false,
	 * runWithCurrentProcess() runs on the caller's thread, which is the Swing event thread when it
	 * is started from a control.
	 */
	boolean RUN_IN_CHILD_PROCESS = true;
	/**
	 * When true, devices read from the results file but absent from this machine become selectable
	 * with platform and device index -1. The platformIndex > -1 checks then keep them from being
	 * measured.
	 */
	boolean LOAD_ALL_DEVICES_FROM_RESULT_FILE = false;
	/**
	 * Combobox entry i corresponds to allDevices.get(i-1), because entry 0 is the prompt text.
	 */
	List<OpenCLDevice> allDevices;

	/**
	 * Turns off uBRunner console output and puts the panel in a frame. The panel is registered as
	 * the frame's window listener, so closing the window saves the results before EXIT_ON_CLOSE
	 * ends the process.
	 */
	public static void main(String[] args)
	{
		uBRunner.PRINT_DETAILS = false;
		uBRunner.PRINT_RESULTS = false;
		BenchmarkApp app = new BenchmarkApp();
		JFrame f = GUI.showInFrame(app, "Microbenchmarks caldelin v" + BenchmarkSuite.benchmarksVersion() + ": measure your GPU", false);
		f.addWindowListener(app);
		f.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
	
	
	// VARIABLES
	OpenCLDevice currentDevice = null;

	/**
	 * Ranges over 1..3, always equal to the expert-level combobox index plus one. Below 3, run()
	 * ends in FAST mode; at 3 it ends in ACCURATE mode.
	 */
	int expertLevel = 1;
	/**
	 * A TreeMap without a comparator, so the ordering of OpenCLDevice decides both key lookup and
	 * the order in which devices are written to the file and sent to the database.
	 */
	Map<OpenCLDevice, List<uB>> device2microbenchmarks = new TreeMap<OpenCLDevice,List<uB>>();
	/**
	 * After a device is selected, this is the same list object that is stored for that device in
	 * device2microbenchmarks.
	 */
	public List<uB> microbenchmarks = new ArrayList<uB>();
	Thread testThread = null;
	File results_file;
	BufferedWriter results_writer = null;

	
	// GUI vars
	JLabel l_comment, l_comment2, l_deviceInfo, l_inetStatus;

	JJComboBox<String> openCLDevicesCombobox;
	JJComboBox expertlevelBox;
	JScrollPane centralBox = new JScrollPane();

	BenchmarksInspectionPanel benchmarksPanel;
	
	JProgressBar progressBar;
	JJButton stopMeasuringButton, clearButton, clearSelectedButton;
	/**
	 * Stays false while the constructor selects the preferred device, so startup only shows that
	 * device. It is set true at the end of the constructor, so later selections start measuring.
	 */
	boolean startMeasuring = false;
	JTextField tfUser;
	JButton database_button;
	Font titleFont = new Font("times", Font.BOLD, 14);
	
	
	public BenchmarkApp() {
		
    	setLayout(new BorderLayout());
    	
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    	
    	// detect all devices
		Vector<Quintuple<Integer, Integer, String, String, String>> quintuples = OpenCLDevice
				.allDevices();
		// deviceStrings comes from the same quintuples in the same order, so combobox positions
		// stay aligned with allDevices.
		allDevices = OpenCLDevice.devices(quintuples);
		Vector<String> deviceStrings = OpenCLDevice.deviceStrings(quintuples);
		
		// read results file
	    File results_file = new File("Microbenchmarks all results.txt");
		// Only lines that start with "{" are parsed, each as a JSON object with "gpu" and
		// "results". The header lines written by writeAllToResultsFile() are skipped this way.
		if (results_file.exists()) {
				ArrayList<String> result_lines = File2String.readFile(results_file);
				int i = 0;
				for (String result_line : result_lines) {
					if (result_line.startsWith("{")) {
						try{
							JsonObject o = Json.parse(result_line).asObject();
							JsonObject json_dev = (JsonObject) o.get("gpu");
							OpenCLDevice device = GPUPerfDB.json2device(json_dev);
							
							// set device to device on computer
							int idx = allDevices.indexOf(device);
							if (idx >= 0){
								OpenCLDevice device_on_system = allDevices.get(idx);
								device = device_on_system;
							}
							else if (LOAD_ALL_DEVICES_FROM_RESULT_FILE) {
								device.platformIndex = -1;
								device.deviceIndex = -1;
								allDevices.add(device);
								deviceStrings.add(device.deviceName);
							}
							
							// The results are stored under the device whether or not it is on this
							// machine. Results of absent devices are therefore written back to the
							// file and included when sending to the database, even if they cannot
							// be selected.
							JsonValue json_results = o.get("results");
							GPUPerfDB.json2microbenchmarks((JsonArray) json_results, device, true);
							List<uB> ubs = device.mbList;
							
							device2microbenchmarks.put(device, ubs);
							o.getFloat("version", 2.301f);
							
						}catch(Exception e) {
							// i counts every line, header lines included, starting at zero.
							System.err.println("Parse error on line " + i + " of results file: " + e + ": " + e.getStackTrace()[0] + " in " + e.getStackTrace()[1] + "(" + result_line + ")");
							e.printStackTrace();
						}
					}
					i++;
				}
		}
		
    	Box box0 = Box.createVerticalBox();
    	// Choose OpenCL Device
    	Box box1 = Box.createHorizontalBox();
    	box1.add(Box.createHorizontalStrut(10));
    	// Inserting the prompt at index 0 shifts every device entry up by one, which is why
    	// itemSelected subtracts 1.
    	deviceStrings.add(0, "Choose an OpenCL device");
		openCLDevicesCombobox = new JJComboBox<String>(deviceStrings)
			{
				
			
			@Override
			protected void itemSelected(int i, String o) {
				if (i > 0){
					// select another device
					if (allDevices.get(i-1) != currentDevice) {
						
						// Check-box states carry over only when there was no current device
						// before: at first selection, or after Clear & rerun. After Clear & rerun,
						// microbenchmarks is null, so there is nothing to copy.
						boolean copyCheckBoxes = currentDevice == null;
						List<uB> currentList = microbenchmarks;
						currentDevice = allDevices.get(i-1);
						UserPreferences.saveUserPreference("caldelinCurrentDevice",  currentDevice.deviceName);
						
						l_deviceInfo.setText(currentDevice.deviceType + " " + currentDevice.deviceName + ": " + currentDevice.NBR_COMPUTE_UNITS + " CUs " + currentDevice.CLOCK_FREQUENCY + "MHz " + currentDevice.MAXLOCALMEM + "B  WarpSize = " + currentDevice.WARP_SIZE);
						
						// take the stored list of the device, or create one
						microbenchmarks = device2microbenchmarks.get(currentDevice);
						// With no stored list, the first selection adopts the existing (initially
						// empty) list; every other case starts an empty one. The new list is
						// registered in the map so results accumulate there.
						if (microbenchmarks == null){
							if (copyCheckBoxes && currentList != null) microbenchmarks = currentList; 
							else microbenchmarks = new ArrayList<uB>();
							device2microbenchmarks.put(currentDevice, microbenchmarks);
						}
						// copy check values
						if (copyCheckBoxes && currentList !=  null){
							for(uB ub_current: currentList){
								// indexOf relies on uB equality to find the same benchmark in the
								// other device's list, then copies only its doMeasure flag.
								int idx = microbenchmarks.indexOf(ub_current);
								if (idx >= 0){
									uB ub = microbenchmarks.get(idx);
									ub.doMeasure = ub_current.doMeasure;
								}
							}
						}
						    
						// show microbenchmarks
						centralBox.getViewport().setView(benchmarksPanel = new BenchmarksInspectionPanel(expertLevel, microbenchmarks, false));
						
						BenchmarkApp.this.repaint();
					}
					// This also runs when the same device is chosen again. Devices loaded only
					// from the file (platformIndex -1) show their results but are never measured
					// from here.
					if (startMeasuring && currentDevice.platformIndex > -1) {
						l_comment.setText("Starting tests for device " + o);
						stopMeasuringButton.setText("Stop measuring");
						stopMeasuringButton.setEnabled(true);
						openCLDevicesCombobox.setEnabled(false);
						expertlevelBox.setEnabled(false);

						// START MEASURE THREAD
						if (RUN_IN_CHILD_PROCESS) {
							testThread = new Thread(BenchmarkApp.this);
							testThread.start();
						}
						else runWithCurrentProcess();
					}
				}
			}
		};
		box1.add(openCLDevicesCombobox);
		box1.add(Box.createHorizontalStrut(10));
		box0.add(Box.createVerticalStrut(10));
		box0.add(box1);
		box0.add(Box.createVerticalStrut(10));

		// EXPERT LEVEL
		Box box2 = Box.createHorizontalBox();
		box2.add(Box.createHorizontalStrut(10));
		box2.add(new JLabel("Expert level:  "));
		expertlevelBox = new JJComboBox(new String[] {"Beginner (1)", "Advanced (2)", "Expert (3)"}) {
			@Override
			protected void itemSelected(int i, Object o) {
				// i is zero-based. Choosing the level already in force does nothing, so the panel
				// is rebuilt and the preference saved only on a real change.
				if (expertLevel != i + 1) {
					expertLevel = i + 1;
					// show microbenchmarks adapted to the experience level
					centralBox.getViewport().setView(benchmarksPanel = new BenchmarksInspectionPanel(expertLevel, microbenchmarks, false));
					UserPreferences.saveUserPreference("caldelinExpertlevel",  Integer.toString(expertLevel));
					BenchmarkApp.this.repaint();
				}
			}
		};
		box2.add(expertlevelBox);
		box2.add(Box.createHorizontalStrut(10));
		box0.add(box2);
	
		l_deviceInfo = new JLabel("Choose one of the OpenCL devices found on your computer.");
	    l_deviceInfo.setFont(titleFont);
	    box0.add(l_deviceInfo);
	    
	    box0.add(Box.createVerticalStrut(10));

		add(box0, BorderLayout.NORTH);

		// central box
		centralBox.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		centralBox.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	    // For example, a 1920x1080 screen gives a maximum of 1870x830 and a preferred size of
	    // 750x680.
	    centralBox.setMaximumSize(new Dimension(screenSize.width - 50,screenSize.height - 250));
		centralBox.setPreferredSize(new Dimension(Math.min(750,screenSize.width),screenSize.height - 400));
		add(centralBox, BorderLayout.CENTER);
		
    	Box boxSouth = Box.createVerticalBox();
    	boxSouth.add(Box.createVerticalStrut(8));
    	l_comment = new JLabel("Welcome to the gpu performance microbenchmarks. Choose an OpenCl device to start benchmarking.", SwingConstants.CENTER);
        l_comment.setFont(titleFont);
        Box box_c = Box.createHorizontalBox();
        box_c.add(Box.createHorizontalStrut(10));
        box_c.add(l_comment);
        boxSouth.add(box_c);
        // Counts only devices whose list is non-null. For example, lists of 30 and 12 give "42
        // previous measurements of the 2 OpenCL devices".
        int nbr_dev = 0;
        int nbr_mbs = 0;
        for(OpenCLDevice dev: device2microbenchmarks.keySet()) {
        	List<uB> mbs = device2microbenchmarks.get(dev);
        	if (mbs != null) {
        		nbr_mbs += mbs.size();
        		nbr_dev ++;
        	}
        }
        String s = nbr_mbs > 0 ? "Loaded the results of " + nbr_mbs + " previous measurements of " + (nbr_dev > 1 ? "the " + nbr_dev + " OpenCL devices" : "the OpenCL device") + " found on this computer." : "";
        this.l_comment2 = new JLabel(s, SwingConstants.CENTER);
        l_comment2.setFont(titleFont);
        box_c = Box.createHorizontalBox();
        box_c.add(Box.createHorizontalStrut(10));
        box_c.add(l_comment2);
        boxSouth.add(box_c);
        boxSouth.add(Box.createVerticalStrut(8));
        progressBar = new JProgressBar(0, 100);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        boxSouth.add(progressBar);
        boxSouth.add(Box.createVerticalStrut(8));
        
        
    	Box db_box = Box.createHorizontalBox();
    	stopMeasuringButton = new JJButton("Stop measuring")  {
    		@Override
        	protected void buttonClicked() {
        		// The button toggles on its own label. "Stop…" stops the run and relabels the
        		// button; any other label restarts measuring on currentDevice.
        		if (stopMeasuringButton.getText().startsWith("Stop")){
	        		stopMeasuring();
	        		stopMeasuringButton.setText("Continue measuring");
        		}
        		else {
        			l_comment.setText("Continue tests for device " + currentDevice);
        			openCLDevicesCombobox.setEnabled(false);
        			expertlevelBox.setEnabled(false);

        			// START MEASURE THREAD
        			if (RUN_IN_CHILD_PROCESS && currentDevice.platformIndex > -1) {
        				testThread = new Thread(BenchmarkApp.this);
        				testThread.start();
        			}
        			else runWithCurrentProcess();

	        		stopMeasuringButton.setText("Stop measuring");
	                stopMeasuringButton.setEnabled(true);
        		}
        	}
        };
    	db_box.add(Box.createHorizontalStrut(7));
    	db_box.add(stopMeasuringButton);
    	db_box.add(Box.createHorizontalStrut(7));
    	
    	// USER NAME TEXTFIELD
    	String user_name = UserPreferences.getUserPreference("caldelinUser");
    	// "Username" acts as the placeholder, and the send action treats exactly that text as no
    	// name given.
    	if (user_name == null || user_name.length() < 3) user_name = "Username";
    	tfUser = new JTextField(user_name, 8);
    	tfUser.setToolTipText("Please provide a user name for the database.");
    	// Stays disabled until testDatabaseConnection() finds the database reachable.
    	tfUser.setEnabled(false);
    	db_box.add(tfUser);
    	
    	db_box.add(Box.createHorizontalStrut(7));
    	
    	database_button = new JButton("Send to Database");
    	database_button.setEnabled(false);
    	database_button.setToolTipText("Click this button to send results to www.benchmark-db.example");
    	database_button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String username = tfUser.getText();
				// The name must differ from the placeholder and be 3 to 32 characters long. For
				// example, "ab" is rejected and "abc" is accepted.
				if (username.compareTo("Username") != 0) {
					if(username.length() <= 32 && username.length() >= 3) {
						int ctr = 0;
						int ctr_not_sent = 0;
						boolean first = true;
						boolean already_error = false;
						StringBuffer details = new StringBuffer();

						// Each device's list is sent in map order. addExp returns how many results
						// were sent, and the static GPUPerfDB.ctr_not_sent_to_db is added up after
						// each call as the count skipped for that device.
						for(OpenCLDevice dev: device2microbenchmarks.keySet()) {
							try{
								int ctr_dev = GPUPerfDB.addExp(device2microbenchmarks.get(dev), dev, username, 2.301f);
								if (ctr_dev > 0) details.append(" - " + dev.deviceName + ": " + ctr_dev + "\n");
								ctr += ctr_dev;
								ctr_not_sent += GPUPerfDB.ctr_not_sent_to_db;
							} catch(Exception ex) {
								// Only the first failure writes an error log and shows a dialog.
								// Later failing devices are passed over silently while the loop
								// goes on with the rest.
								if (!already_error) {
									String dev_name = dev.deviceName.replaceAll("[^A-Za-z0-9 ]",  "");
									// Colons are replaced because some file systems reject them in
									// file names. The device name is reduced to letters, digits
									// and spaces for the same reason.
									String date_str = (new Date()).toString().replaceAll(":", ".");
									File error_file = new File("Microbenchmarks error log " + dev_name + " on " + date_str + ".txt");
									try {
										PrintStream error_writer = new PrintStream(new FileOutputStream(error_file));
										error_writer.print("Error when sending microbenchmarks of " + dev + " to the database:" + ex);
										System.err.println("Error when sending microbenchmarks of " + dev + " to the database:" + ex);
										ex.printStackTrace(error_writer);
										error_writer.close();
									} catch (FileNotFoundException e1) {
										System.err.println("Error when writing to error file: " + e1);
									}
									JOptionPane.showMessageDialog(GUI.getTopComponent(BenchmarkApp.this), "Sorry, there was an error when sending microbenchmarks to the database.\n" + 
											"Please inform benchmark-support@mail.example about this by sending him the error log file '" + error_file.getName() + "'.\n"
											+ " Thank you!");
									already_error = true;
								}
							}
						}
						// If anything was sent, a summary is shown. If everything was already in
						// the database, a message says so. Otherwise, and only without an earlier
						// error, the user is told to measure first. For example, ctr=0 and
						// ctr_not_sent=5 gives the "already sent previously" message.
						if (ctr > 0) {
							JOptionPane.showMessageDialog(GUI.getTopComponent(BenchmarkApp.this), "Results of " + ctr + " microbenchmarks were sent to the database:\n" + details.toString() + 
									(ctr_not_sent > 0 ? " - " + ctr_not_sent + " unchanged results were not sent (already in database)\n" : "") + 
									"Consult the database freely at www.benchmark-db.example. Thank you!");
							
						}
						else if (ctr_not_sent > 0){
							JOptionPane.showMessageDialog(GUI.getTopComponent(BenchmarkApp.this), "Nothing was sent to the database (the present " + ctr_not_sent + " measurements were already sent previously).");
						}
						else if (!already_error) {
							JOptionPane.showMessageDialog(GUI.getTopComponent(BenchmarkApp.this), "No results to sent, start measurements first.");
						}
						// Disabled after every attempt; the next testDatabaseConnection() call, at
						// the end of run(), enables it again.
						database_button.setEnabled(false);
						
						// save user name for next run
						UserPreferences.saveUserPreference("caldelinUser", username);
					}
					else{
						JOptionPane.showMessageDialog(GUI.getTopComponent(BenchmarkApp.this), "Give a username of at least 3 characters but not more than 32.");
					}
				}
				else{
					JOptionPane.showMessageDialog(GUI.getTopComponent(BenchmarkApp.this), "Give a username for sending the data to the database.");
				}
			}
		});
    	db_box.add(database_button);
    	clearButton = new JJButton("Clear & rerun")  {
    		@Override
        	public void buttonClicked() {
    			// A running measurement is stopped first. The device's stored results are then
    			// dropped, and currentDevice and microbenchmarks are cleared. Any call to
    			// itemSelected for this entry then finds no stored list and nothing to copy, so it
    			// makes an empty list. The results file keeps the old data until stopMeasuring()
    			// rewrites it.
    			if (currentDevice == null) return;
    			int t = JOptionPane.showConfirmDialog(BenchmarkApp.this, "This will erase all results of the current device.\nAre you sure?", "Rerun benchmarks of " + currentDevice.deviceName, JOptionPane.OK_CANCEL_OPTION);
    			if (t == JOptionPane.YES_OPTION){
    				if (testThread != null && testThread.isAlive()) stopMeasuring();
    				device2microbenchmarks.remove(currentDevice);
    				currentDevice = null;
    				microbenchmarks = null;
    				openCLDevicesCombobox.setSelectedIndex(openCLDevicesCombobox.getSelectedIndex());
    			}    			
        	}
        };
    	db_box.add(Box.createHorizontalStrut(7));
    	db_box.add(clearButton);
    	clearSelectedButton = new JJButton("Rerun selected")  {
    		@Override
        	protected void buttonClicked() {
   				// Does nothing until a device and its panel exist. A running measurement is
   				// stopped before the panel resets its selected benchmarks.
   				if (benchmarksPanel == null || currentDevice == null) return;
   				if (testThread != null && testThread.isAlive()) stopMeasuring();
   				benchmarksPanel.resetSelected();
        		stopMeasuringButton.setText("Continue measuring");
        		BenchmarkApp.this.repaint();
                // The label is set first so that, when the action reaches buttonClicked, it takes
                // the restart branch rather than the stop branch.
                stopMeasuringButton.actionPerformed(null);
        	}
        };
    	db_box.add(Box.createHorizontalStrut(7));
    	db_box.add(clearSelectedButton);
    	db_box.add(Box.createHorizontalStrut(10));
    	boxSouth.add(db_box);
    	boxSouth.add(Box.createVerticalStrut(10));
        JJButton inspectbutton = new JJButton("Inspect database") {
        	@Override
        	protected void buttonClicked() {
        		// The inspection frame is static and shared: it is opened once and afterwards
        		// brought to the front, and nothing happens while BUSY_LOADING is set.
        		if (!BenchmarksInspectionPanel.BUSY_LOADING) {
					if (BenchmarksInspectionPanel.GUI_Selection_frame == null) 
						BenchmarksInspectionPanel.BenchmarksInspectionApp(expertLevel, 2);
					else {
						BenchmarksInspectionPanel.GUI_Selection_frame.toFront();
						BenchmarksInspectionPanel.GUI_Selection_frame.repaint();
					}
        		}
			}
		};
		inspectbutton.setAlignmentX(CENTER_ALIGNMENT);
		
        JJButton quit_button = new JJButton("Quit") {
        	@Override
        	protected void buttonClicked() {
        		// stopMeasuring() writes the results file before the process exits.
        		stopMeasuring();
        		System.exit(0);
			}
		};
		quit_button.setAlignmentX(CENTER_ALIGNMENT);
		
		JPanel quit_box = new JPanel(new FlowLayout());
		quit_box.add(Box.createHorizontalGlue());
		quit_box.add(inspectbutton);
		quit_box.add(Box.createHorizontalStrut(20));
		quit_box.add(quit_button);
		quit_box.add(Box.createHorizontalGlue());
		boxSouth.add(quit_box);
		boxSouth.add(Box.createVerticalStrut(10));
        add(boxSouth, BorderLayout.SOUTH);
        
        // set expertlevel and device from preferences
        expertLevel = 1;
        // A missing preference makes parseInt throw, and the catch leaves the level at 1. A saved
        // value outside 1..item count (1..3) is ignored in the same way.
        try {
        	String str = UserPreferences.getUserPreference("caldelinExpertlevel");
			int _expertLevel = Integer.parseInt(str);
			if (_expertLevel > 0 && _expertLevel <= expertlevelBox.getItemCount())
				expertLevel = _expertLevel;
		} catch (Exception e) {
		}
    	expertlevelBox.setSelectedIndex(expertLevel - 1);

        int selected_device_idx = 0;
		String device_name = UserPreferences.getUserPreference("caldelinCurrentDevice");

		if (device_name != null && !device_name.isEmpty()) {
			// Matches by substring from entry 1 onward. If several entries contain the saved name,
			// the last one wins.
			for (int i = 1; i < openCLDevicesCombobox.getItemCount(); i++) {
				String device_str = openCLDevicesCombobox.getItemAt(i);
				if (device_str.contains(device_name)) {
					selected_device_idx = i;
					// With a device restored, the first click on this button restarts measuring
					// instead of trying to stop it.
					stopMeasuringButton.setText("Continue measuring");
				}
			}
		}
		openCLDevicesCombobox.setSelectedIndex(selected_device_idx);
		// With no device chosen there is nothing to stop or continue.
		if (selected_device_idx == 0) {
			stopMeasuringButton.setEnabled(false);
		}
        
    	startMeasuring = true;
    	// The database check runs on its own thread so that the window appears without waiting for
    	// the network.
    	new Thread() {
			public void run() {
				testDatabaseConnection();
			}
		}.start();
	}


	// test DB connection
	void testDatabaseConnection() {
		// Sets the user-name field and the send button according to whether GPUPerfDB reaches the
		// database. When it does not, the field shows a status text.
		boolean connected_to_db = GPUPerfDB.hasDBConnection();
		if (!connected_to_db) {
			System.err.println("No connection to the database (" + (GPUPerfDB.testInternet() ? "internet OK" : "internet NOK") + ")");
			if (!GPUPerfDB.testInternet()) tfUser.setText("No internet connection...");
			else tfUser.setText("No connection to the database (internet OK)...");
			tfUser.setEnabled(false);
			tfUser.setEditable(false);
			database_button.setEnabled(false);
		} else {
			tfUser.setEnabled(true);
			tfUser.setEditable(true);

			// restore the saved user name
			String user_name = UserPreferences.getUserPreference("caldelinUser");
			// Uses the same placeholder rule as the constructor, so a saved name shorter than 3
			// characters is not restored.
			if (user_name == null || user_name.length() < 3) {
				user_name = "Username";
			}
			tfUser.setText(user_name);
			database_button.setEnabled(true);
		}
	}
	


	/**
	 * Replaced by every run(). stopMeasuring() signals only when it is non-null, that is, after at
	 * least one run has started.
	 */
	BenchmarkSuite benchmarkSuite = null;
	boolean stopped_by_user = false;
	@Override
	public void run() {
		
		uBRunner.PRINT_DETAILS = false;
		uBRunner.PRINT_RESULTS = false;
		uBRunner.SHOW_CHART = false;

        stopped_by_user = false;
		benchmarkSuite = new BenchmarkSuite(currentDevice) {
        	@Override
        	protected void updateResults(uB microBenchmark, uBRunner.MODE mode, JsonObject resultList, String error_string) {
				super.updateResults(microBenchmark, mode, resultList, error_string);
				benchmarksPanel.updateResults(microBenchmark, resultList, error_string);
        		}
        		
        		@Override
        		protected void startingNewMode(uBRunner.MODE mode) {
					if (mode == uBRunner.MODE.TEST)
						l_comment.setText(" Microbenchmarks are run in TEST MODE... ");
					else
						if (mode == uBRunner.MODE.FAST){
							l_comment.setText(" Parameters are now being measured in FAST MODE... ");
						}
						else{
							l_comment.setText(" Parameters are now being remeasured in ACCURATE BUT SLOW MODE...");
							l_comment2.setText("Doubleclick to see the details of the measurement.");
						}
				}
				@Override
				protected void progress(float pctDone) {
					// The value is clamped and then truncated. For example, 104.7 shows 100 and
					// 56.9 shows 56.
					progressBar.setValue((int) Math.min(pctDone, 100));
				}
        };

		// The list comes from the panel and, at the end, becomes microbenchmarks.
		List<uB> microBenchmarks = benchmarksPanel.microBenchmarks();
		uBRunner.MODE end_mode = expertLevel < 3 ? uBRunner.MODE.FAST : uBRunner.MODE.ACCURATE;
		boolean child_failed = false;
		// Only an IOException counts as a failed child process. A CloneNotSupportedException is
		// printed, and the run is still reported as finished.
		try {
			benchmarkSuite.runBenchmarksInChildProcess(microBenchmarks, end_mode, expertLevel);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			child_failed = true;
		}
		// Refreshes the database state, which enables the send button again when the database is
		// reachable.
		testDatabaseConnection();
		if (child_failed) {
			l_comment.setText(" Measuring stopped: the measuring process failed in " + benchmarkSuite.currentMode + " mode.");
			l_comment2.setText("  See the error output for details.");
		} else {
			l_comment.setText( " Finished measuring in " + benchmarkSuite.currentMode + " mode:");
			l_comment2.setText("  send results to database or double click on measured parameters to inspect the experimental data.");
		}
		// After a user stop, the button stays enabled so the same run can be continued.
		if (!stopped_by_user) stopMeasuringButton.setEnabled(false);
		openCLDevicesCombobox.setEnabled(true);
		expertlevelBox.setEnabled(true);
		tfUser.setEnabled(true);
		microbenchmarks = microBenchmarks;
	}
	
	
	
	

	// writes all results to 'Microbenchmarks all results.txt':
	// a few header lines, then one JSON line per device with its experiments
	public void writeAllToResultsFile() {
		// Overwrites the file completely. None of the three header lines starts with "{", so the
		// constructor skips them. After them comes one JSON line per device in map order, built
		// with an empty user name.
		try {
			results_file = new File("Microbenchmarks all results.txt");
			results_writer = new BufferedWriter(new FileWriter(results_file));
			results_writer.write("Results of benchmark-db.example Microbenchmarks v" + BenchmarkSuite.benchmarksVersion() + ": " + new Date() + "\n");
			results_writer.write("This file contains all your measurements. This file is used to reload previous measurements when running the app again.\n");
			results_writer.write("Remove this file to rerun all the microbenchmarks.\n");
			results_writer.flush();
			for(OpenCLDevice dev: device2microbenchmarks.keySet()) {
				List<uB> mbs = device2microbenchmarks.get(dev);
				JsonObject map = GPUPerfDB.results2jsonobject(mbs, dev, "", 2.301f, false);
				results_writer.write(map.toString() + "\n");
			}
			results_writer.close();
		} catch (IOException e) {
			System.err.println("IO problem with writing results-file: "
					+ e);
		}
	}


	/**
	 * Joining testThread waits until run() has returned, so the file holds every result gathered
	 * so far. Without a suite, it only re-enables the controls and rewrites the file from the map.
	 */
	public void stopMeasuring() {
		// Stop measuring is done during measuring by making finish_measuring=true
		if (benchmarkSuite != null) {
			benchmarkSuite.finish_measuring = true;
			stopped_by_user = true;
			try {
				testThread.join();
			} catch (InterruptedException e) {
			}
		}
		openCLDevicesCombobox.setEnabled(true);
		expertlevelBox.setEnabled(true);
		writeAllToResultsFile();
	}
	


	/**
	 * Measures in two passes on the caller's thread. First a FAST pass over the benchmarks marked
	 * doMeasure (yellow while running, light gray when done, red with "nope" on failure), then an
	 * ACCURATE pass over every benchmark, marked white when done.
	 */
	public void runWithCurrentProcess() {
		uBRunner.PRINT_DETAILS = true;
		uBRunner.PRINT_RESULTS = true;
		uBRunner.SHOW_CHART = false;
		uBRunner.MODE mode = uBRunner.MODE.FAST;
		GUI.showInOneFrame = false;
		for(uB microBenchmark: benchmarksPanel.microBenchmarks()) {
			try{
				if (microBenchmark.doMeasure) {
					benchmarksPanel.setColor(microBenchmark, Color.YELLOW);
					microBenchmark.run(mode, currentDevice);
					benchmarksPanel.updateResults(microBenchmark, microBenchmark.resultList(), null);
					benchmarksPanel.setColor(microBenchmark, Color.LIGHT_GRAY);
				}
			}
			catch(CLException e){
				CLException e_cl = e;
				// The code reports status -46 as an unknown kernel and prints no stack trace. Any
				// other CL error is printed in full; both cases skip the test.
				if (e_cl.getStatus() == -46){
					System.err.println("Unknown kernel");
				}
				else{
					System.err.println("BenchmarkApp thread-run: CLException when running test '"
						+ microBenchmark + "': " + e);
					e.printStackTrace();
				}
				System.err.println("Skipping test");
				benchmarksPanel.setColor(microBenchmark, Color.RED);
				benchmarksPanel.setText(microBenchmark, "nope");
			}
			catch(uBException e){
				// could not run test
				// restart device of next measurements:
				if (e.type == uBException.TYPE.COMMAND_QUEUE_PROBLEM){
					try {
						Thread.sleep(20000);
					} catch (InterruptedException e1) {}
					System.out.println("Trying to restart Device");
					try {
						currentDevice = new OpenCLDevice(currentDevice.platformIndex, currentDevice.deviceIndex);
					}
					catch (Exception exc){
						System.err.println("Failed to restart Device (error=" + exc + ").\nWe stop benchmarking.");
						return;
					}
				}
				else{
					System.err.println("BenchmarkApp thread-run: Exception when running test '"
						+ microBenchmark + "': " + e);
				e.printStackTrace();
				System.err.println("Skipping test");
				benchmarksPanel.setColor(microBenchmark, Color.RED);
				benchmarksPanel.setText(microBenchmark, "nope");
				}
			}
			catch(Exception e){
				// could not run test
				System.err.println("BenchmarkApp thread-run: Exception when running test '"
						+ microBenchmark + "': " + e);
				e.printStackTrace();
				System.err.println("Skipping test");
				benchmarksPanel.setColor(microBenchmark, Color.RED);
				benchmarksPanel.setText(microBenchmark, "nope");
			}
			l_comment.setText( " Parameters are now being measured iN FAST MODE... ");
			l_comment2.setText(" Doubleclick to see the details of the measurement.");
		}
		l_comment.setText(" Parameters are now being measured iN ACCURATE BUT SLOW MODE...");
		l_comment2.setText(" Doubleclick to see the details of the measurement.");
		mode = uBRunner.MODE.ACCURATE;

		// REMEASURE ALL TO GET ACCURATE RESULTS
		benchmarksPanel.microBenchmarks();
		// Unlike the first pass, this one ignores doMeasure, and failures are only printed.
		for(uB microBenchmark: benchmarksPanel.microBenchmarks()) {
			try{
					microBenchmark.run(mode, currentDevice);
					benchmarksPanel.updateResults(microBenchmark, microBenchmark.resultList(), null);
					benchmarksPanel.setColor(microBenchmark, Color.WHITE);
			}
			catch(Exception e){
				// could not run test
				System.err.println("BenchmarkApp thread-run: error when running test '"
						+ microBenchmark + "': " + e);
				e.printStackTrace();
				System.err.println("Skipping test");
			}
		}
		l_comment.setText(" Finished measuring... Doubleclick to see the details of the measurement.");
	}
	
	
	
	@Override
	public void windowActivated(WindowEvent e) {
	}
	@Override
	public void windowClosed(WindowEvent e) {		
	}
	/**
	 * Closing the window stops any measurement and saves the results file before the frame exits
	 * the process.
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		stopMeasuring();
	}
	@Override
	public void windowDeactivated(WindowEvent e) {
	}
	@Override
	public void windowDeiconified(WindowEvent e) {
	}
	@Override
	public void windowIconified(WindowEvent e) {
	}
	@Override
	public void windowOpened(WindowEvent e) {
	}
}
