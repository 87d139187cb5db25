/*
 * Starts the pipeline simulator GUI: main reads an optional expert level, builds a SimulationPanel
 * and shows its panel in a window. Two helper builders make small test graphs whose nodes get
 * explicit float issue and completion latencies instead of instruction types. Both builders call
 * barrier() partway through, so their nodes form two phases.
 */
package be.ac.garvevex.ir.pipelinemodel.sim;

import be.ac.garvevex.ir.pipelinemodel.InstructionGraph;
import be.ac.garvevex.ir.pipelinemodel.SimulationPanel;
import be.ac.garvevex.ir.pipelinemodel.sim.GUIelements.EXPERT_LEVEL;
import be.ac.garvevex.ir.util.GUI;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * An application that runs the latest simulation panel, i.e. {@link SimulationPanel}, inside a {@link JFrame}.
 */
public class PipelineModelSimulatorApp {
	/**
	 * Runs the latest {@link SimulationPanel} inside a {@link JFrame}.
	 * @param args optional expert level as first argument: Beginner, Advanced or Expert
	 */
	public static void main(String[] args) {
		boolean SHOW_IN_GUI = true;
		// Advanced is the default when no argument is given.
		EXPERT_LEVEL expertLevel = EXPERT_LEVEL.Advanced;
		if (args.length > 0){
			if (args[0].equalsIgnoreCase("Advanced")){
				expertLevel = EXPERT_LEVEL.Advanced;
			} else if (args[0].equalsIgnoreCase("Expert")){
				expertLevel = EXPERT_LEVEL.Expert;
			} else if (args[0].equalsIgnoreCase("Beginner")){
				expertLevel = EXPERT_LEVEL.Beginner;
			} else {
				// An unknown first argument only prints this message, and the app still starts at
				// the default level.
				System.err.println("Unknown expert level: "+args[0]+" as first argument of main of PipelineModelSimulatorApp.");
			}
		}
		// Only the simPanel field of the new SimulationPanel is kept and shown.
		JPanel simPanel = new SimulationPanel(expertLevel).simPanel;
		simPanel.setPreferredSize(new Dimension(1400, 800));
	    GUI.showInFrame(simPanel, "Pipeline Model Simulation"+SimulationPanel.TITLE_SUFFIX, false);
	}

	static InstructionGraph simpleTestModel(){
		InstructionGraph graph = new InstructionGraph("simple Test model");
		final float ISSUE_LATENCY_COMP = 1;
		final float ISSUE_LATENCY_COMM = 2;
		final float COMPLETION_LATENCY_COMP = (float) 3.5;
		final float COMPLETION_LATENCY_COMM = 7;

		// Latencies come first, then predecessors: b and c both depend on a, and the first memory
		// node depends only on b.
		int a = graph.addComp( ISSUE_LATENCY_COMP , COMPLETION_LATENCY_COMP );
		int b = graph.addComp( ISSUE_LATENCY_COMP , COMPLETION_LATENCY_COMP, a);
		int c = graph.addComp( ISSUE_LATENCY_COMP , COMPLETION_LATENCY_COMP, a);
		graph.addComm( ISSUE_LATENCY_COMM , COMPLETION_LATENCY_COMM, b);
		graph.barrier();
		// d, e and f have no predecessors, and the closing memory node waits on all three.
		int d = graph.addComp( ISSUE_LATENCY_COMP , COMPLETION_LATENCY_COMP);
		int e = graph.addComp( ISSUE_LATENCY_COMP , COMPLETION_LATENCY_COMP);
		int f = graph.addComp( ISSUE_LATENCY_COMP , COMPLETION_LATENCY_COMP);
		graph.addComm( ISSUE_LATENCY_COMM , COMPLETION_LATENCY_COMM, d, e, f);

		return graph;
	}
	/**
	 * A graph that is a line of instruction with alternating {@link INSTRUCTION_GRAPH_NODE_CATEGORY#COMPUTATION} and {@link INSTRUCTION_GRAPH_NODE_CATEGORY#COMMUNICATION}.
	 */
	static InstructionGraph linearGraph(){
		InstructionGraph graph = new InstructionGraph("Linear graph");
		final float ISSUE_LATENCY_COMP = 1;
		final float ISSUE_LATENCY_COMM = 2;
		final float COMPLETION_LATENCY_COMP = 3;
		final float COMPLETION_LATENCY_COMM = 4;

		// Each call passes the previous j, so every node depends on the one before it, and after
		// the barrier the chain restarts with no predecessor.
		int j = graph.addComp( ISSUE_LATENCY_COMP , COMPLETION_LATENCY_COMP);
		j = graph.addComm( ISSUE_LATENCY_COMM , COMPLETION_LATENCY_COMM, j);
		j = graph.addComp( ISSUE_LATENCY_COMP , COMPLETION_LATENCY_COMP, j);
		j = graph.addComm( ISSUE_LATENCY_COMM , COMPLETION_LATENCY_COMM, j);
		graph.barrier();
		j = graph.addComp( ISSUE_LATENCY_COMP , COMPLETION_LATENCY_COMP);
		j = graph.addComm( ISSUE_LATENCY_COMM , COMPLETION_LATENCY_COMM, j);
		return graph;
	}

}
