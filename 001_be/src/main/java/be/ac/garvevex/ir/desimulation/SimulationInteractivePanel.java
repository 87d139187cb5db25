/*
 * Provides the control bar of a simulation: buttons, a speed slider and real-time and show-events
 * options act on a QueueSimulator and its SimulationTimeDispatcher. Button clicks arrive as action
 * commands equal to the button labels, and the start button changes its label to "Continue" after
 * the first start, so later clicks on it take the Continue branch. As a listener of the dispatcher
 * it receives simulate, real-time, time advance and end-of-events calls, which keep its buttons in
 * step with runs started or stopped elsewhere. noMoreEvents and advanceSimulationTime together
 * restart a stopped run once time moves on again.
 */
package be.ac.garvevex.ir.desimulation;

import be.ac.garvevex.ir.util.GUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SimulationInteractivePanel extends JPanel implements ActionListener, ChangeListener, SimulationTimeListener
{	public JButton startButton;
	public JButton stepByStepButton;
	public JButton stopButton;
	public JButton untilEndButton;
	public JButton mRestartButton;
	public JButton mQuitButton;
	public JLabel mNextEventLabel;
	
	public JLabel mSliderLabel;
	public JSlider mSimulationSpeedSlider;
	
	public JRadioButton mRealTimeRButton;
	public JRadioButton mShowEventsRButton;
	
	QueueSimulator mSimulator;
	Model mModel;
	
	public SimulationInteractivePanel(QueueSimulator simulator, Model m)
	{	this(simulator, m, true);
	}
	public SimulationInteractivePanel(QueueSimulator simulator, Model m, boolean showEvents)
	{	mSimulator=simulator;
		mModel = m;
		// A null model is allowed here, but the show-events and Restart actions use the model
		// without checking.
		if(mModel != null)
			mModel.setShowEvents(showEvents);
		
		mSimulator.simulationTimeDispatcher().addSimulationTimeListener(this);
		
		BoxLayout layout = new BoxLayout(this, BoxLayout.X_AXIS);
		this.setLayout(layout);
		
		Box box1 = Box.createVerticalBox();
		Box box2 = Box.createHorizontalBox();
		startButton = new JButton("Start");
		box2.add(startButton);
		startButton.addActionListener(this);
		startButton.setToolTipText("Start simulation until end or STOP is pressed");
		
		stepByStepButton = new JButton("1 step");
		box2.add(stepByStepButton);
		stepByStepButton.addActionListener(this);
		stepByStepButton.setToolTipText("Perform a one Step event simulation");
		
		stopButton = new JButton("Stop");
		box2.add(stopButton);
		stopButton.addActionListener(this);
		stopButton.setToolTipText("End the continiously simulation");
		// Stop is enabled only while a run is going.
		stopButton.setEnabled(false);
		
		untilEndButton = new JButton("Simulate until end");
		box2.add(untilEndButton);
		untilEndButton.addActionListener(this);
		untilEndButton.setToolTipText("Run the simulation immediately until the end (no more events).");
		
		Box box3 = Box.createHorizontalBox();
		mSliderLabel = new JLabel("Simulation speed:  ");
		box3.add(mSliderLabel);

		int MAX=2000;
		// The slider shows speed as MAX minus the delay: the default delay of 500 starts it at
		// 1500, and moving it to 2000 sets the delay to 0.
		mSimulationSpeedSlider = new JSlider(0 /* JSlider.HORIZONTAL */ ,0, MAX, MAX-mSimulator.mSimulationDelay);
		mSimulationSpeedSlider.setMajorTickSpacing(MAX/4);
		mSimulationSpeedSlider.setPaintTicks(true);
		mSimulationSpeedSlider.addChangeListener(
			new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					mSimulator.mSimulationDelay=MAX-mSimulationSpeedSlider.getValue();
				}
			}
		);	
		box3.add(mSimulationSpeedSlider);
		
		box1.add(Box.createVerticalStrut(5));
		box1.add(box2); 
		box1.add(Box.createVerticalStrut(10));
		box1.add(box3); 
		box1.add(Box.createVerticalStrut(5));
		
		add(Box.createHorizontalStrut(20));
		add(box1);
		add(Box.createHorizontalStrut(20));

		Box box4 = Box.createVerticalBox();
		mRealTimeRButton = new JRadioButton("Real time",true);
		mRealTimeRButton.addChangeListener(this);
		box4.add(mRealTimeRButton);
		mShowEventsRButton = new JRadioButton("Show events",showEvents);
		mShowEventsRButton.addChangeListener(this);
		box4.add(mShowEventsRButton);
		add(box4);
		add(Box.createHorizontalStrut(20));
		
		Box box5 = Box.createVerticalBox();
		mRestartButton = new JButton("Restart");
		box5.add(mRestartButton);
		mRestartButton.addActionListener(this);
		mRestartButton.setToolTipText("Restart the simulation from time 0");
		// Restart stays disabled until something has been simulated.
		mRestartButton.setEnabled(false);
		
		mQuitButton = new JButton("Quit");
		mQuitButton.addActionListener(this);
		mQuitButton.setToolTipText("Quit the simulation");
		box5.add(mQuitButton);
		add(box5);
		add(Box.createHorizontalStrut(20));
	}
	// From ActionListener
	
	public void actionPerformed(ActionEvent e)
	{
 		String cmd=e.getActionCommand();
		actionPerformed(cmd);
	}
	/**
	 * Can also be called directly with a label string; an unknown string does nothing.
	 */
	public void actionPerformed(String cmd) {
		
		if (cmd.equals("Start"))
 		{	mSimulator.startSimulation();
 			stepByStepButton.setEnabled(false);
 			stopButton.setEnabled(true);
 			startButton.setEnabled(false);
 			startButton.setText("Continue");
 			mRestartButton.setEnabled(true);
 			mSimulator.simulationTimeDispatcher().simulate(true,this);
 		}
 		else if (cmd.equals("Stop"))
 		{	mSimulator.stopSimulation();
 			stepByStepButton.setEnabled(true);
 			startButton.setEnabled(true);
 			stopButton.setEnabled(false);
 			mSimulator.simulationTimeDispatcher().simulate(false,this);
 		}
 		else if (cmd.equals("Simulate until end"))
 		{	mSimulator.mSimulationDelay=0;
 			mSimulator.startSimulation();
 			stepByStepButton.setEnabled(false);
 			stopButton.setEnabled(false);
 			startButton.setEnabled(false);
 			mRestartButton.setEnabled(true);
 			mSimulator.simulationTimeDispatcher().simulate(true,this);
 		}
 	
 		else if (cmd.equals("1 step"))
 		{	mSimulator.stepByStepSimulation();
 			mRestartButton.setEnabled(true);
 		}
 		
 		else if (cmd.equals("Continue"))
 		{	mSimulator.startSimulation();
 			stepByStepButton.setEnabled(false);
 			stopButton.setEnabled(true);
 			startButton.setEnabled(false);
 			mSimulator.simulationTimeDispatcher().simulate(true,this);
 		}
 		
 		else if (cmd.equals("Restart"))
 		{	mSimulator.stopSimulation();
 			mModel.reset();
 			Iterator initial_events = mModel.initialEvents(mSimulator);
 			mSimulator.reset(initial_events);
 			
 			stepByStepButton.setEnabled(true);
 			startButton.setText("Start");
 			startButton.setEnabled(true);
 			stopButton.setEnabled(false);
 			untilEndButton.setEnabled(true);
 			mRestartButton.setEnabled(false);
 			// Clears the end-of-events state so advanceSimulationTime no longer restarts the run.
 			stoppedBecauseOfNoMoreEvents=false;
 		}
 		
 		else if (cmd.equals("Quit"))
 		{	switch(GUI.getFrame(this).getDefaultCloseOperation())
 			{	case JFrame.HIDE_ON_CLOSE: 	break;
 				case JFrame.EXIT_ON_CLOSE: 	System.exit(1); break;
 				default: return;
 			}
 			GUI.getFrame(this).setVisible(false);
 		}
	}
	
	// From ChangeListener
	public void stateChanged(ChangeEvent e) 
	{	if(e.getSource() == mRealTimeRButton)
		{	mSimulator.mRealTime = mRealTimeRButton.isSelected();
			mSimulator.simulationTimeDispatcher().setRealTimeSimulation(mRealTimeRButton.isSelected(),this);
		}
		else if(e.getSource() == mShowEventsRButton)
		{	mModel.setShowEvents(mShowEventsRButton.isSelected());		
		}
		 
	}
	
	/**
	 * Re-enables the run controls for a new model; Restart keeps its current state.
	 */
	public void setModel(Model m)
	{	mModel = m;
		stepByStepButton.setEnabled(true);
		startButton.setEnabled(true);
		stopButton.setEnabled(false);
		untilEndButton.setEnabled(true);
	}
	public void noQuitButton()
	{	mQuitButton.setVisible(false);
	}

	// Implements SimulationTimeListener
	
	boolean first_call=true;
	/**
	 * After noMoreEvents the first call is skipped and the second restarts the run and clears the
	 * flag; first_call ends true again, so the same pattern applies the next time the queue
	 * empties.
	 */
	public void advanceSimulationTime(float simulationTime)
	{	

		if(stoppedBecauseOfNoMoreEvents) 
		{ if(first_call)
		  {	first_call=false; 
		  }
		  else
		  {	first_call = true;
			  
 			mSimulator.startSimulation();
 			stepByStepButton.setEnabled(false);
 			startButton.setEnabled(false);
 			
 			stopButton.setEnabled(true);
 			untilEndButton.setEnabled(true);
 			
 			stoppedBecauseOfNoMoreEvents=false;
		  }

		}
	}
	
	/**
	 * Called by the dispatcher when any listener starts or stops the run, so this panel's buttons
	 * follow runs controlled elsewhere.
	 */
	public void simulate(boolean run)
	{	if(run)
	 	{	stopButton.setEnabled(true);
	 		startButton.setEnabled(false);
	 		startButton.setText("Continue");
	 		stepByStepButton.setEnabled(false);
	 	}
	 	else 
	 	{	stepByStepButton.setEnabled(true);
	 		startButton.setEnabled(true);
	 		stopButton.setEnabled(false);    
	 	}
	}
	public void setRealTimeSimulation(boolean realTime)
	{	mRealTimeRButton.setSelected(realTime);
	}
	
	public void setSimulationDelay(int simulationDelay)
	{	// nothing todo
	}
	
	public void setMaster(QueueSimulator simulator)
	{	// nothing todo
	}
	
	boolean stoppedBecauseOfNoMoreEvents=false;
	
	/**
	 * Stopping with restart requested lets the simulator's run loop start again by itself once new
	 * events appear; all run buttons are disabled until then or until Restart.
	 */
	public void noMoreEvents(float simulationTime) 
	{	mSimulator.stopSimulation(true);
		stepByStepButton.setEnabled(false);
		startButton.setEnabled(false);
		stopButton.setEnabled(false);
		untilEndButton.setEnabled(false);
		stoppedBecauseOfNoMoreEvents=true;
	}
	
	
}
