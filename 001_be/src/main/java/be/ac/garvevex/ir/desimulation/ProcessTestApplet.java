/*
 * Applet that reads its "Component" parameter and shows a 150-pixel ProcessTestPanel for that
 * class as its content pane.
 */
package be.ac.garvevex.ir.desimulation;

import javax.swing.JApplet;
import javax.swing.JPanel;

public class ProcessTestApplet extends JApplet
	{
	public void init()
		{
		System.out.println("applet init start...");
		String component = getParameter("Component");
		JPanel processPanel = new ProcessTestPanel(component, 150);
		setContentPane(processPanel);
		System.out.println("applet init finished");
		}
	}
