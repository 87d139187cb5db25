/*
 * Lets a user pick a GPU from a database and browse its stored benchmark results in a grid. main
 * picks a local SQLite file and calls the static loader. The loader runs a background thread
 * behind a modal "Busy" dialog to fetch vendor and device lists and build a selection frame.
 * Choosing a device in that frame repeats the same dialog-plus-thread pattern to build a
 * BenchmarksInspectionPanel inside a scroll pane. The panel lays out rows from the benchmark
 * hierarchy tree and keeps one Test2GUI per result row, found by benchmark, through which result
 * updates, colors and texts are routed.
 */
package be.caldelin;

import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.util.FileReader;
import be.ac.garvevex.ir.util.GUI;
import be.ac.garvevex.ir.util.JJCheckBox;
import be.ac.garvevex.ir.util.JJComboBox;
import be.caldelin.http.GPUPerfDB;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

public class BenchmarksInspectionPanel extends JPanel
{

	public static void main(String[] args)
	{
		// Passed through to both the database query and the tree layout; nodes and result labels
		// with a higher expertLevel are hidden.
		int expert_level = 2;

		// When true, no file is chosen and the loader's own connection checks decide whether the
		// selection frame is built.
		boolean USE_GPU_PERFORMANCE_ORG = false;

		// use a local SQLite database file
		if(!USE_GPU_PERFORMANCE_ORG)
		{
			// The chosen file's absolute path is handed to GPUPerfDB before any query runs.
			String dbfile = FileReader.lastFileOrAnotherOne("Choose sqlite", "sqlite", "caldeLinDatabase").getAbsolutePath();
			GPUPerfDB.setDatabase(dbfile);
		}

		// EXIT_ON_CLOSE is applied to the selection frame only; device windows use
		// DISPOSE_ON_CLOSE, so closing them leaves the program running.
		BenchmarksInspectionApp(expert_level, JFrame.EXIT_ON_CLOSE);
	}



	/**
	 * True from before the busy dialog is shown until the worker thread has been joined.
	 */
	public static boolean BUSY_LOADING = false;
	/**
	 * Holds the last selection frame built; it keeps its previous value if a later load finds no
	 * connection or fails.
	 */
	public static JFrame GUI_Selection_frame = null;

	/**
	 * Blocks the caller until loading ends, because setVisible on the modal JOptionPane dialog
	 * returns only once the worker disposes it; synchronized keeps two loads from overlapping.
	 */
	public static synchronized void BenchmarksInspectionApp(final int expertLevel, final int closeOperation)
	{
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		final int EXPERT_LEVEL = expertLevel;

		BUSY_LOADING = true;

		// The empty options array gives the pane no buttons, so the worker's dispose is what ends
		// it.
		final JOptionPane opt = new JOptionPane("Data loading from database...", JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[]{});
		final JDialog dlg = opt.createDialog("Busy");
		// x is 300 px, y a third of the screen height minus 40, e.g. 1080 / 3 - 40 = 320 on a
		// 1080-pixel-high screen.
		dlg.setLocation(300, (int) ((screenSize.getHeight() / 3) - 40));
		final Thread t = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					try
					{
						// A non-null GPUPerfDB.db counts as connected and skips the network
						// checks.
						boolean connected_to_database = (GPUPerfDB.db != null);

						if(!connected_to_database)
						{
							boolean have_internet = false;
							boolean have_db_connection = false;

							have_internet = GPUPerfDB.testInternet();
							have_db_connection = GPUPerfDB.hasDBConnection();
							// Both checks must pass; otherwise nothing is built and the dialog
							// just closes.
							connected_to_database = have_internet && have_db_connection;
						}

						if (connected_to_database)
						{
							List<String> vendors = GPUPerfDB.getVendors();
							// Devices of all vendors are joined in vendor order into one flat list
							// for the combo box; 100 is only the initial capacity.
							List<String> devices = new ArrayList<>(100);
							for(String vendor : vendors)
								for (String gpumodel : GPUPerfDB.getDevicesFromVendor(vendor))
									devices.add(gpumodel);

							// Calls the two-argument overload, so the frame is built and shown
							// from this worker thread.
							GUI_Selection_frame = BenchmarksInspectionApp(EXPERT_LEVEL, devices);
							GUI_Selection_frame.setDefaultCloseOperation(closeOperation);
						}

					} catch (Exception e)
					{
						System.err.println("Error when loading results: " + e + ": " + e.getStackTrace()[0]);
					}
					// Must run on every path of the inner try; otherwise the caller's modal
					// setVisible never returns and join is never reached.
					dlg.dispose();
					if (GUI_Selection_frame != null)
					{
						GUI_Selection_frame.toFront();
						GUI_Selection_frame.repaint();
					}
				} catch (Throwable e)
				{

				}
			}
		};
		// Starting the thread only once the dialog has opened means dispose cannot run before the
		// dialog is shown, which would leave a modal dialog with nothing to close it.
		dlg.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{
				t.start();
			}
		});
		dlg.setVisible(true);
		try
		{
			// The dialog is already disposed here; join waits for the remaining toFront and
			// repaint, so the busy flag is cleared only after the thread ends.
			t.join();
		} catch (InterruptedException e1)
		{
		}
		BUSY_LOADING = false;
	}

	/**
	 * Builds and returns the small device selection frame without blocking; each selection opens
	 * its own inspect window.
	 */
	public static JFrame BenchmarksInspectionApp(final int expertLevel, List<String> devices)
	{
		final int EXPERT_LEVEL = expertLevel;

		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		JJComboBox<String> typeCombobox = new JJComboBox<String>(devices)
		{
			@Override
			protected void itemSelected(int i, final String deviceName)
			{
				this.repaint();


				final JOptionPane opt = new JOptionPane("Data loading from database...", JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[]{});
				final JDialog dlg = opt.createDialog("Busy");
				dlg.setLocation(300, (int) ((screenSize.getHeight() / 3) - 40));
				final Thread worker = new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							JFrame f = null;

							try
							{
								// The device's benchmark tree is flattened into a list, and the
								// panel is built with showOnlyWithResults true, so benchmarks
								// without results get no row.
								uBType root = GPUPerfDB.getAllMicrobenchmarks(deviceName, EXPERT_LEVEL);

								ArrayList<uB> microbenchmarks = root.toListOfMicrobenchmarks();
								BenchmarksInspectionPanel benchmarksPanel = new BenchmarksInspectionPanel(EXPERT_LEVEL, microbenchmarks, true);//true: hide tests without results

								JScrollPane centralBox = new JScrollPane();
								// Without horizontal scrolling, the panel width follows the scroll
								// pane and rows scroll vertically only.
								centralBox.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
								centralBox.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
								centralBox.getViewport().setView(benchmarksPanel);


								// GUI.showInOneFrame is a shared static flag, so it is set to
								// false again right before each showInFrame call.
								GUI.showInOneFrame = false;
								f = GUI.showInFrame(centralBox, "Inspect " + deviceName, true);
								f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

							} catch (Exception e)
							{
								System.err.println("Error when loading results: " + e + ": " + e.getStackTrace()[0]);
							}
							dlg.dispose();
							if(f != null)
							{
								f.toFront();
								f.repaint();
							}
						} catch (Throwable e)
						{

						}
					}
				};
				dlg.addWindowListener(new WindowAdapter()
				{
					@Override
					public void windowOpened(WindowEvent e)
					{
						worker.start();
					}
				});
				dlg.setVisible(true);
			}

		};

		GUI.showInOneFrame = false;
		JPanel p = new JPanel();
		p.add(Box.createHorizontalStrut(20));
		p.add(new JLabel("Choose GPU:"));
		p.add(Box.createHorizontalStrut(2));
		p.add(typeCombobox);
		p.add(Box.createHorizontalStrut(20));

		JFrame f = GUI.showInFrame(p, "Inspect caldelin.org", true);

		// The frame sits 200 px from the left and a third of the way down; the busy dialogs appear
		// at x 300, 40 px higher.
		f.setLocation(200, (int) screenSize.getHeight() / 3);

		return f;
	}

	/**
	 * allTests keeps result rows in layout order, and benchmark2GUI finds a row by benchmark
	 * object through its equals and hashCode; the constructor replaces both.
	 */
	Vector<Test2GUI> allTests = new Vector<Test2GUI>();
	Map<uB, Test2GUI> benchmark2GUI = new HashMap<>();

	Font titleFont = new Font("times", Font.BOLD, 14);


	/**
	 * Background colors for result cells by benchmark mode: TEST is the darker gray and FAST the
	 * lighter one.
	 */
	static final Color TEST_RESULTS_COLOR = new Color(150, 150, 150);
	static final Color FAST_RESULTS_COLOR = new Color(207, 207, 207);


	/**
	 * Only benchmarks that got a result row are listed, so those hidden by showOnlyWithResults or
	 * expertLevel are absent.
	 */
	List<uB> microBenchmarks()
	{
		List<uB> microBenchmarks = new ArrayList<>();
		for (Test2GUI test : allTests)
			microBenchmarks.add(test.microBenchmark);

		return microBenchmarks;
	}

	/**
	 * The benchmark must have a row in this panel; this and the two setters below look it up in
	 * benchmark2GUI.
	 */
	void updateResults(uB microBenchmark, JsonObject resultList, String error_string)
	{
		Test2GUI test = benchmark2GUI.get(microBenchmark);
		test.updateResults(resultList, error_string);
	}

	void setColor(uB microBenchmark, Color color)
	{
		benchmark2GUI.get(microBenchmark).setColor(color);
	}

	void setText(uB microBenchmark, String text)
	{
		benchmark2GUI.get(microBenchmark).setText(text);
	}

	/**
	 * Clearing mode makes updateResults paint those cells dark gray on their next update.
	 */
	void resetSelected()
	{
		for (Test2GUI test : allTests)
			if (test.checkbox.isSelected())
				test.microBenchmark.mode = null;
	}


	/**
	 * Walks the hierarchy tree in pre-order and gives each visible node grid rows. Depth-2 nodes
	 * get a bordered title row plus a header row with a "measure all" checkbox and column names.
	 * Other uB nodes get a checkbox and one cell per scalar label. Tree nodes not found in
	 * microbenchmarksOfDevice are appended to it.
	 */
	BenchmarksInspectionPanel(int expertLevel, List<uB> microbenchmarksOfDevice, boolean showOnlyWithResults)
	{
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		allTests = new Vector<>();
		benchmark2GUI = new HashMap<>();

		uBType root = uBType.createHierarchyTree(expertLevel);
		List<uBType> uBs = root.toListInPreOrder();


		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0;
		c.gridwidth = 6;
		// gridy starts at 0 and is incremented before each node, so the first node lands on row 1.
		c.gridy = 0;

		for (uBType node : uBs)
		{
			if (node.expertLevel > expertLevel)
				continue;

			c.gridy++;

			// case 2 handles group headers; the default branch serves every other depth but builds
			// a row only for uB instances.
			switch (node.depth)
			{
				default:

					if (node instanceof uB)
					{
						uB ub = (uB) node;

						// To reuse objects already defined by another object's parents
						int idx = microbenchmarksOfDevice.indexOf(ub);
						if (idx >= 0)
							ub = microbenchmarksOfDevice.get(idx);
						else
							microbenchmarksOfDevice.add(ub);

						// The check comes after the append, so hidden benchmarks are still added
						// to microbenchmarksOfDevice.
						if (showOnlyWithResults && !ub.hasResults())
							continue;

						c.gridwidth = 1;
						c.gridx = 0;
						JCheckBox checkbox = new JCheckBox(ub.toLabel());
						checkbox.setSelected(ub.doMeasure);
						checkbox.setToolTipText(ub.description);
						add(checkbox, c);

						// uBMem and uBComp cells stay one column wide so values line up under the
						// header columns; other types get five-column cells whose text carries the
						// label name and unit.
						if (!(ub instanceof uBMem) && !(ub instanceof uBComp))
							c.gridwidth = 5;

						List<OneCellLabel> oneCellLabels = new ArrayList<>();

						// ARRAY-typed and higher-level labels are skipped here as in the header
						// loop, keeping row cells aligned with header columns.
						for (int i = 0; i < ub.labels.length; i++)
						{
							if (ub.labels[i].expertLevel > expertLevel)
								continue;
							if (ub.labels[i].valueType == ResultType.TYPE.ARRAY)
								continue;

							// Incremented before add, so the first cell lands at gridx 1, right of
							// the checkbox at 0.
							c.gridx++;
							OneCellLabel l = new OneCellLabel("...", ub.labels[i]);
							oneCellLabels.add(l);
							add(l, c);
						}
						// The Test2GUI constructor immediately fills the cells with the
						// benchmark's current results.
						Test2GUI test = new Test2GUI(ub, checkbox, oneCellLabels);

						allTests.add(test);
						benchmark2GUI.put(ub, test);
					}

					break;

				case 2:
					c.gridx = 0;
					c.gridwidth = 6;
					JLabel l = new JLabel(node.description, SwingConstants.CENTER);
					l.setBorder(BorderFactory.createLineBorder(Color.BLACK, 2));
					l.setFont(titleFont);
					add(l, c);
					c.gridy++;

					// use 'node.defaultChild' as representative of the box
					uBType leave = node.defaultChild;
					while (leave != null && !(leave instanceof uB))
						leave = leave.defaultChild;
					if (leave == null)
					{
						System.err.println("Expecting a leave at default branch of microbenchmark " + node);
						// A group with no uB on that chain gets only its title row.
						continue;
					}
					uB ub = (uB) leave;

					// To reuse objects already defined by another object's parents
					int idx = microbenchmarksOfDevice.indexOf(ub);
					if (idx >= 0)
						ub = microbenchmarksOfDevice.get(idx);
					else
						microbenchmarksOfDevice.add(ub);

					c.ipady = 0;
					c.weightx = 0;
					c.gridwidth = 1;
					c.gridx = 0;
					final String typename = node.name;
					final uB checkedUb = ub;
					JCheckBox ch = new JJCheckBox("measure all")
					{
						final String name = typename;
						final uB ub_ch = checkedUb;

						@Override
						protected void checked(boolean isChecked)
						{
							// Runs at click time, so rows added after this header are included
							// too. Names are matched by prefix, so any benchmark whose name starts
							// with the group name is toggled.
							for (Test2GUI t2g : allTests)
							{
								if (t2g.microBenchmark.name.startsWith(name))
								{
									t2g.checkbox.setSelected(isChecked);
									t2g.microBenchmark.doMeasure = isChecked;
								}
								// Sits inside the loop, so the representative's flag changes only
								// if allTests has at least one row.
								ub_ch.doMeasure = isChecked;
							}
						}
					};
					ch.setSelected(ub.doMeasure);
					add(ch, c);

					c.gridx = 1;
					// The FEATURE group gets a single five-column "Estimated parameter" header
					// instead of per-label columns; continue skips the label loop.
					if (node.name.equals("FEATURE"))
					{
						c.gridwidth = 5;
						OneCellLabel oneCellLabel = new OneCellLabel("Estimated parameter", null);
						add(oneCellLabel, c);
						continue;
					}

					for (int i = 0; i < ub.labels.length; i++)
					{
						if (ub.labels[i].expertLevel > expertLevel)
							continue;
						if (ub.labels[i].valueType == ResultType.TYPE.ARRAY)
							continue;
						// A label with labelShort X and unit Y gives the header text "X (Y)".
						String s = ub.labels[i].labelShort + " (" + ub.labels[i].unit + ")";
						OneCellLabel oneCellLabel = new OneCellLabel(s, ub.labels[i]);
						oneCellLabel.setToolTipText(ub.labels[i].label + ": " + ub.labels[i].description);
						add(oneCellLabel, c);
						// Incremented after add, so header columns also start at gridx 1, matching
						// the rows.
						c.gridx++;
					}

					continue;

			}

		}
	}

	/**
	 * One grid cell. label is null for the FEATURE header, and test is set only for result cells
	 * via Test2GUI, so header cells ignore double clicks.
	 */
	class OneCellLabel extends JLabel implements MouseListener
	{
		String text;
		ResultType label;
		Test2GUI test = null;

		public OneCellLabel(String text, ResultType label)
		{
			// Two leading spaces pad the shown text; the text field keeps it unpadded.
			super("  " + text);
			this.text = text;
			this.label = label;
			// Every cell prefers 120 x 25 px, with 10 px of empty padding inside a 1 px black
			// line.
			setPreferredSize(new Dimension(120, 25));
			Border paddingBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
			Border border = BorderFactory.createLineBorder(Color.BLACK, 1);
			setBorder(BorderFactory.createCompoundBorder(border, paddingBorder));
			setOpaque(true);
			addMouseListener(this);
		}

		public void setTest2GUI(Test2GUI test)
		{
			this.test = test;
		}

		@Override
		public void mouseClicked(MouseEvent ev)
		{
			// Only double clicks on result cells act; single clicks are ignored.
			if (ev.getClickCount() != 2 || test == null)
				return;

			GUI.showInOneFrame = false;
			test.microBenchmark.showData(100);
		}

		@Override
		public void mouseEntered(MouseEvent e)
		{
		}

		@Override
		public void mouseExited(MouseEvent e)
		{
		}

		@Override
		public void mousePressed(MouseEvent e)
		{
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
		}

	}

	/**
	 * Ties one benchmark to its row checkbox and result cells; the checkbox writes doMeasure back
	 * to the benchmark.
	 */
	class Test2GUI implements ActionListener
	{
		uB microBenchmark;
		JCheckBox checkbox;
		ChartOptions chart = null;

		List<OneCellLabel> labels;

		Test2GUI(uB microBenchmark, JCheckBox checkbox, List<OneCellLabel> labels)
		{
			this.microBenchmark = microBenchmark;
			this.checkbox = checkbox;
			this.labels = labels;
			for (OneCellLabel l : labels)
				l.setTest2GUI(this);

			updateResults(microBenchmark.resultList(), null);

			checkbox.addActionListener(this);
		}

		void updateResults(JsonObject results, String error_string)
		{
			for (OneCellLabel l : labels)
			{
				// Each cell reads its own key, label.toString(), from the JSON; a missing or zero
				// value shows as "-".
				if (results != null && !results.isEmpty())
				{
					JsonValue v = results.get(l.label.toString());
					String value_string = "-";

					if (v != null && v.asFloat() != 0)
						value_string = v.toString();

					// Wide cells of other types read "label = value unit".
					if (!(microBenchmark instanceof uBMem) && !(microBenchmark instanceof uBComp))
					{
						value_string = l.label.label + " = " + value_string + " " + l.label.unit;
					}

					l.setText(value_string);
					if (microBenchmark.mode == null)
						l.setBackground(Color.DARK_GRAY);
					else if (microBenchmark.mode == uBRunner.MODE.TEST)
						l.setBackground(TEST_RESULTS_COLOR);
					else if (microBenchmark.mode == uBRunner.MODE.FAST)
						l.setBackground(FAST_RESULTS_COLOR);
					else
					{
						l.setBackground(Color.WHITE);
					}
				} else
				{
					// With no results, the cell text is left unchanged; only the background shows
					// red when there is an error string, or dark gray otherwise.
					if (error_string != null && !error_string.isEmpty())
						l.setBackground(Color.RED);
					else
						l.setBackground(Color.DARK_GRAY);
				}
			}
		}

		void setColor(Color color)
		{
			for (OneCellLabel l : labels)
				l.setBackground(color);
		}

		/**
		 * Colors only cells whose text is empty or does not start with a digit, e.g. "-" or "label
		 * = ...".
		 */
		void setColorIfNoNumber(Color color)
		{
			for (OneCellLabel l : labels)
			{
				if (l.getText().length() == 0 || !Character.isDigit(l.getText().charAt(0)))
					l.setBackground(color);
			}
		}

		void setText(String text)
		{
			for (OneCellLabel l : labels)
				l.setText(text);
		}


		@Override
		public void actionPerformed(ActionEvent arg0)
		{
			// Programmatic setSelected from "measure all" fires no ActionEvent, which is why that
			// code sets doMeasure itself.
			microBenchmark.doMeasure = checkbox.isSelected();
		}
	}

}
