/*
 * Starts a simulation inside an applet: init reads the "Model" parameter as a class name,
 * createModel builds it through its no-argument constructor, and setComponents puts a simulation
 * panel and the model's menu items into the applet. Each failure in createModel prints a message
 * and returns null, and init then leaves the applet empty.
 */
package be.ac.garvevex.ir.desimulation;

import java.awt.Color;

import javax.swing.JApplet;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class SimulationApplet extends JApplet 
{	protected SimulationPanel mSimulationPanel;
	protected ModelPanel modelPanel;

	public void setComponents(GraphModel m)
	{	
		mSimulationPanel = new SimulationPanel( m, Color.white, false, false);
		setContentPane(mSimulationPanel);
		JMenuBar menuBar = new JMenuBar();
		JMenu chartmenu = new JMenu("Metingen");
		menuBar.add(chartmenu);
		m.addMenuItems(chartmenu);
		setJMenuBar(menuBar);

	}
	/**
	 * Returns null when the class is missing, cannot be instantiated with the default constructor,
	 * or is not a GraphModel.
	 */
	public static GraphModel createModel(String model){
		Class clazz = null;
		Object object = null;
		try {
			clazz = Class.forName(model);
		} catch (ClassNotFoundException e) {
			System.err.println("In constructing model: class "+model+" does not exists");
			return null;
		}
		try {
			object = clazz.newInstance();
		} catch (Exception e) {
			System.err.println("In constructing model: class "+model+" cannot be instantiated with the default constructor");
			return null;
		}
		if (! (object instanceof GraphModel)) {
			System.err.println("In constructing SimulationApplet: "+model+" is not a Model class");
			return null;
		}
		else {
			return (GraphModel) object;
		}
	}
	public void init() 
	{	System.out.println("applet init start...");
		String model= getParameter("Model");
		GraphModel m = createModel(model);
		if (m != null){
			setComponents(m);
		}
		System.out.println("applet init finished");
		
	}
}
