/*
 * Builds the main simulation view around one QueueSimulator created from the given model: the
 * model drawing goes in the centre, the clock legend at the top, the control buttons at the
 * bottom, an optional event-queue list on the right and the model's parameters on the left.
 * Double-clicking a composite process opens a child simulation window through a SubModelBridge,
 * which is kept in a table keyed by the process. Closing such a window also closes its own
 * children, recursively. It then stops the child's simulator and detaches it from the shared time
 * dispatcher.
 */
package be.ac.garvevex.ir.desimulation;

import be.ac.garvevex.ir.desimulation.composite.CompositeProcess;
import be.ac.garvevex.ir.desimulation.composite.CompositeQueueSimulator;
import be.ac.garvevex.ir.desimulation.composite.SubModelBridge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SimulationPanel extends JPanel implements MouseListener,
		WindowListener {
	private QueueSimulator mSimulator;

	private GraphModel mModel;

	private ModelPanel modelPanel;

	private SimulationInteractivePanel buttonPanel;

	private SimulationLegendPanel mLegendPanel;

	private EventQueuePanel mEvQueuePanel;

	private JPanel mParameterPanel;

	/**
	 * Holds one open child window per composite process, so a second double-click raises the
	 * existing window and a closing window can be matched back to its bridge.
	 */
	private Hashtable<Process, SubModelBridge> mWindows = new Hashtable<Process, SubModelBridge>();

	public SimulationPanel(GraphModel m) {
		this(m, null, false, true);
	}

	public SimulationPanel(GraphModel m, Color wndColor) {
		this(m, wndColor, false, true);
	}

	public SimulationPanel(GraphModel m, Color wndColor,
			boolean useCompositeSimulator) {
		this(m, wndColor, useCompositeSimulator, true);
	}

	public SimulationPanel(GraphModel m, Color wndColor,
			boolean useCompositeSimulator, boolean showEventQueue) {
		this(m, wndColor, useCompositeSimulator, showEventQueue, null);
	}

	public SimulationPanel(GraphModel m, Color wndColor,
			boolean useCompositeSimulator, SimulationTimeDispatcher dispatcher) {
		this(m, wndColor, useCompositeSimulator, true, dispatcher);
	}

	/**
	 * The model is initialised with the drawing panel before the simulator is built, because the
	 * simulator's initial events come from the model; the legend registers on whatever dispatcher
	 * the simulator has at that point, and a non-null dispatcher is only set afterwards.
	 */
	public SimulationPanel(GraphModel m, Color wndColor,
			boolean useCompositeSimulator, boolean showEventQueue,
			SimulationTimeDispatcher dispatcher) {
		super(new BorderLayout());

		modelPanel = new ModelPanel(m, wndColor);
		add("Center", modelPanel);

		mModel = m;
		mModel.initialize(modelPanel);

		mSimulator = (useCompositeSimulator ? (QueueSimulator) new CompositeQueueSimulator(
				this)
				: new QueueSimulator());
		mSimulator.initialize(mModel.initialEvents(mSimulator));
		mModel.setEventQueue(mSimulator.eventQueue());

		modelPanel.addMouseListener(this);
		modelPanel.setEvents(mSimulator.eventQueue());

		mLegendPanel = new SimulationLegendPanel(mSimulator);
		add("North", mLegendPanel);
		mSimulator.mSimulationTimeDispatcher
				.addSimulationTimeListener(mLegendPanel);

		buttonPanel = new SimulationInteractivePanel(mSimulator, mModel,
				showEventQueue);
		add("South", buttonPanel);

		if (showEventQueue) {
			mEvQueuePanel = new EventQueuePanel(mSimulator.mEventQueue);

			add("East", mEvQueuePanel);
		}

		mParameterPanel = new JPanel();
		add("West", mParameterPanel);
		mSimulator.addView(this);

		mModel.initializeParameters(mParameterPanel);

		if (dispatcher != null)
			mSimulator.setSimulationTimeDispatcher(dispatcher);

		setVisible(true);
	}

	public SubModelBridge getSubModelBridge(Process p) {
		return mWindows.get(p);
	}

	/**
	 * Passing the current model again does nothing; otherwise the existing simulator is reset with
	 * the new model's initial events rather than replaced, so every sub-panel keeps the same
	 * simulator.
	 */
	public void setModel(GraphModel m) {
		if (m != mModel) {
			mModel = m;
			mSimulator.mModelView = this;
			mModel.initialize(modelPanel);
			Iterator initial_events = mModel.initialEvents(mSimulator);
			mSimulator.reset(initial_events);
			mModel.setEventQueue(mSimulator.eventQueue());
			buttonPanel.setModel(m);
			modelPanel.setModel(m);
		}
	}

	public QueueSimulator simulator() {
		return mSimulator;
	}

	public void noQuitButton() {
		buttonPanel.noQuitButton();
	}

	public void startSimulation() {
		// Behaves as if the Start button had been pressed.
		buttonPanel.actionPerformed("Start");
	}

	public void mouseClicked(MouseEvent ev) {
		// Only double-clicks or more are handled; the first composite process under the cursor is
		// used, and the method returns after it whether or not a window opened.
		if (ev.getClickCount() > 1) {
			int x = ev.getX();
			int y = ev.getY();
			for (Iterator i = mModel.nodes().iterator(); i.hasNext();) {
				Object obj;
				if ((obj = i.next()) != null && obj instanceof Process
						&& obj instanceof CompositeProcess
						&& ((Process) obj).contains(x, y)) {
					if (mWindows.containsKey(obj))
						mWindows.get(obj).toFront();
					else {
						try {
							Process proc = (Process) obj;

							// The child shares this simulator's time dispatcher so both windows
							// follow one clock, and the process area is outlined in the bridge's
							// colour.
							SubModelBridge bridge = new SubModelBridge(
									((CompositeProcess) obj).getSubModel(),
									simulator().simulationTimeDispatcher());
							bridge.simulationFrame().addWindowListener(this);
							mWindows.put(proc, bridge);
							modelPanel.addColorRect(bridge, proc.visualArea(),
									bridge.getColor());
						} catch (Exception _ex) {
							_ex.printStackTrace();
							JOptionPane.showMessageDialog(this, _ex.toString(),
									"Error", 0);
						}
					}
					return;
				}
			}

		}
	}

	public void mouseEntered(MouseEvent mouseevent) {
	}

	public void mouseExited(MouseEvent mouseevent) {
	}

	public void mousePressed(MouseEvent mouseevent) {
	}

	public void mouseReleased(MouseEvent mouseevent) {
	}

	/**
	 * Runs both when the AWT closes a child frame and when this method recurses. It finds the
	 * entry whose frame is the closing window and removes it. It then closes that child's own
	 * children before detaching the child's simulator.
	 */
	public void windowClosing(WindowEvent windowevent) {
		Window w = windowevent.getWindow();
		Iterator iterator = mWindows.keySet().iterator();
		do {
			if (!iterator.hasNext())
				break;
			Process p = (Process) iterator.next();
			SubModelBridge bridge = mWindows.get(p);
			if (bridge.simulationFrame().equals(w)) {
				mWindows.remove(p);
				Hashtable<Process, SubModelBridge> childWindows = bridge.simulationFrame().mSimulationPanel.mWindows;
				// closing a child removes it from childWindows, so walk over a copy of the keys
				for (Process childprocess : new ArrayList<Process>(childWindows.keySet())) {
					SimulationFrame childFrame = childWindows.get(childprocess)
							.simulationFrame();
					bridge.simulationFrame().mSimulationPanel
							.windowClosing(new WindowEvent(childFrame,
									WindowEvent.WINDOW_CLOSING));
					childFrame.dispose();
				}

				QueueSimulator qsim = bridge.simulationFrame().getSimulator();
				// If the closed window's simulator was the master, mastership returns to this
				// panel's simulator and is broadcast to every listener, since the sender is null.
				if (!qsim.mSlaveMode)
					mSimulator.simulationTimeDispatcher().setMaster(mSimulator,
							null);
				mSimulator.simulationTimeDispatcher()
						.removeSimulationTimeListener(qsim);
				qsim.stop();
				modelPanel.removeColorRect(bridge);
				// Only one entry can match, and the table has just been modified, so iteration
				// must stop here.
				break;
			}
		} while (true);
	}

	public void windowClosed(WindowEvent windowevent) {
	}

	public void windowActivated(WindowEvent windowevent) {
	}

	public void windowDeactivated(WindowEvent windowevent) {
	}

	public void windowDeiconified(WindowEvent windowevent) {
	}

	public void windowIconified(WindowEvent windowevent) {
	}

	public void windowOpened(WindowEvent windowevent) {
	}

}
