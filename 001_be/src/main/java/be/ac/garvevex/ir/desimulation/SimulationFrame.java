/*
 * Shows a GraphModel in a centered window holding a SimulationPanel and a menu filled by the
 * model. The constructors chain down to the five-argument one, filling in a title from the model
 * name, a shown event queue, a white background and no dispatcher. Gaining window focus makes this
 * frame's simulator the master of its dispatcher and stops the simulation, so the focused window
 * drives the shared clock. setModel swaps the model into the panel only when it differs.
 */
package be.ac.garvevex.ir.desimulation;

import be.ac.garvevex.ir.desimulation.composite.CompositeProcess;
import be.ac.garvevex.ir.graph.Node;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class SimulationFrame extends JFrame
{	protected SimulationPanel mSimulationPanel;
	protected GraphModel mModel;
	
	public SimulationFrame(GraphModel m)
	{	this("Simulation of " + m.name(),m);
	}
	public SimulationFrame(String title, GraphModel m)
	{	this(title, m, true);
	}
	public SimulationFrame(String title, GraphModel m, boolean showEventQueue)
	{	this(title,m,Color.white, showEventQueue);
	}
	
	public SimulationFrame(String title, GraphModel m, Color wndColor, boolean showEventQueue)
	{
		this(title, m, wndColor, showEventQueue, null);
	}
	public SimulationFrame(String title, GraphModel m, Color wndColor, SimulationTimeDispatcher dispatcher)
	{	
		this(title, m, wndColor, true,dispatcher);
	}
	
	public SimulationFrame(String title, GraphModel m, Color wndColor, boolean showEventQueue, SimulationTimeDispatcher dispatcher)
	{	super(title);
		// The window is at least 600 by 500 and otherwise covers the model's visual area plus a
		// margin; a visual area at x 50 with width 700 gives a width of max(600, 850) = 850.
		int schermBreedte =  Math.max(600,m.visualArea().width+m.visualArea().x+100);
		int schermHoogte = Math.max(500,m.visualArea().height+m.visualArea().y+200);
		this.setSize(schermBreedte, schermHoogte);
		Dimension frameSize = this.getSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Half the screen minus half the frame puts the frame's center at the screen's center.
		setLocation(screenSize.width/2 - frameSize.width/2,
          screenSize.height/2 - frameSize.height/2);

		mModel = m; 
		// The panel is told whether the model contains composite processes, found by scanning the
		// nodes.
		mSimulationPanel = new SimulationPanel( mModel,wndColor, hasCompositeProcesses(), showEventQueue, dispatcher);
		this.addWindowFocusListener(new WindowFocusListener()
		{

			public void windowGainedFocus(WindowEvent e) {
				 // Stopping after taking over means a window coming to the front never continues a
				 // run started elsewhere without a new start.
				 getSimulator().simulationTimeDispatcher().setMaster(getSimulator(), null);
				 getSimulator().simulationTimeDispatcher().simulate(false, null);
			}

			public void windowLostFocus(WindowEvent e) {
			}	
		});
		
		setContentPane(mSimulationPanel);
		// Closing this window ends the whole program.
		this.setDefaultCloseOperation(EXIT_ON_CLOSE);
		

		JMenuBar menuBar = new JMenuBar();
		JMenu chartmenu = new JMenu("Metingen");
		menuBar.add(chartmenu);
		m.addMenuItems(chartmenu);
		setJMenuBar(menuBar);
		
		// The window is shown only after the panel and menu are in place.
		setVisible(true);
	}
	
	public QueueSimulator getSimulator() { return mSimulationPanel.simulator();}
	
	public void startSimulation()
	{	mSimulationPanel.startSimulation();
	}
	
	public void hideInteractivePanel() { 
	}
	
	/**
	 * Returns true at the first node that is a CompositeProcess, false when none is.
	 */
	private boolean hasCompositeProcesses()
	{	Iterator iterator = mModel.nodes().iterator();
		while(iterator.hasNext())
		{	Node n = (Node) iterator.next();
			if( (n instanceof Process) && (n instanceof CompositeProcess) ) return true;
		}
		return false;
	}
	
	public void setModel(GraphModel m)
	{	if(m != mModel)
		{	mModel = m;
			mSimulationPanel.setModel(mModel);
		}
	}
}
