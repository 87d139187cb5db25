/*
 * Applet entry point: init builds a beginner-level simulation panel, sizes it to 1200 by 800
 * pixels and shows it through GUI.showInFrame instead of adding it to the applet's own content
 * pane.
 */
package be.ac.garvevex.ir.pipelinemodel;

import be.ac.garvevex.ir.pipelinemodel.sim.GUIelements;
import be.ac.garvevex.ir.util.GUI;

import java.awt.Dimension;
import java.awt.HeadlessException;

import javax.swing.JApplet;

public class AppletSimulator extends JApplet {

	public AppletSimulator() throws HeadlessException {
	}

	
	@Override
	public void init() {
		SimulationPanel simulationPanel = new SimulationPanel(GUIelements.EXPERT_LEVEL.Beginner, true); 
		
		simulationPanel.simPanel.setPreferredSize(new Dimension(1200, 800));
		GUI.showInFrame(simulationPanel.simPanel, "GPU Simulator based on Pipeline Model", false);
	}


}
