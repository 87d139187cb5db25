/*
 * A COMP-pipeline instruction node with zero issue and completion latency that marks either a
 * synchronization barrier or a branch. Its type sets both its color and its toString label.
 * Constructors without coordinates place it at 0,0 and take the next NodeCounter value as its ID.
 */
package be.ac.garvevex.ir.pipelinemodel;

import be.ac.garvevex.ir.graph.Graph;

import java.awt.Color;

public class BarrierNode extends InstructionNode {

	private static final long serialVersionUID = 1L;

	public enum TYPE {SYNCHRONIZATION, BRANCH};
	
	public 	static final Color BARRIER_COLOR = Color.YELLOW;
	public 	static final Color BRANCH_COLOR = Color.LIGHT_GRAY;

	public TYPE 		barrierType;

	public BarrierNode(Graph g) {
		this(g, 0, 0, NodeCounter++, TYPE.SYNCHRONIZATION);
	}

	public BarrierNode(Graph g, TYPE type) {
		this(g, 0, 0, NodeCounter++, type);
	}
	
	public BarrierNode(Graph g, int X, int Y, int id, TYPE type) {
		super(g, X, Y, id, Instruction.PIPELINE.COMP, (float) 0.0, (float) 0.0);
		
		setBarrierType(type);
	}
	
	
	/**
	 * Keeps the color in step with the type, which assigning barrierType directly would not do.
	 */
	public void setBarrierType(TYPE type) {
		barrierType = type;
		setColor(type == TYPE.SYNCHRONIZATION ? BARRIER_COLOR : BRANCH_COLOR);
	}


	public boolean synchronization() {
		if (barrierType == TYPE.SYNCHRONIZATION)
			return true;
		return false;
	}

	
	public String toString() {
		return (barrierType == TYPE.SYNCHRONIZATION ? "barrier " : "branch ") + mID;
	}
	
}
