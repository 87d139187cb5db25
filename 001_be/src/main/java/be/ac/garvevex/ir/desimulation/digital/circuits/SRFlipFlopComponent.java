/*
 * Models a clocked SR flip-flop as a single block whose outputs come from a stored state rather
 * than from gates. The constructor names and places five connectors (S, R and CLK in; Q and !Q
 * out), and draw paints a bordered box. transferFunction updates the stored pair {Q, !Q} from the
 * inputs on each call. getSubModel supplies SRFlipFlopSubModel as the gate-level inner model. main
 * wires the block to inputs, a clock and two displays for a quick test.
 */
package be.ac.garvevex.ir.desimulation.digital.circuits;

import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.SimulationFrame;
import be.ac.garvevex.ir.desimulation.composite.CompositeProcess;
import be.ac.garvevex.ir.desimulation.composite.SubModel;
import be.ac.garvevex.ir.desimulation.digital.BooleanInputUI;
import be.ac.garvevex.ir.desimulation.digital.BooleanOutputUI;
import be.ac.garvevex.ir.desimulation.digital.Clock;
import be.ac.garvevex.ir.desimulation.digital.DataProcess;
import be.ac.garvevex.ir.desimulation.digital.DigitalChannel;
import be.ac.garvevex.ir.desimulation.digital.SimData;
import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.graph.Graph;

import java.awt.Color;
import java.awt.Graphics2D;

/** This class implements an SR-type flipflop with a clock input. */ 
public final class SRFlipFlopComponent extends DataProcess<Boolean> implements CompositeProcess {
	private static final long serialVersionUID = 1L;
	
	private static final String TYPE = "SRFlipFlop";
	
	public static void main(String [] args) {
		// Simple test with three input nodes and one SRFlipFlopComponent IC:
		GraphModel testModel = new GraphModel("SRFlipFlop");
		// The test canvas is 250 by 150, with the block at its centre (125, 75).
		int height = 150;
		int width = 250;
		int mX = (int)(.5*width);
		int mY = (int)(.5*height);
		SRFlipFlopComponent ff = new SRFlipFlopComponent(testModel, mX, mY, 0);
		BooleanInputUI inSet = new BooleanInputUI(testModel, mX-50, mY-10, 1, "Set");
		BooleanInputUI inReset = new BooleanInputUI(testModel, mX-70, mY+10, 2, "Reset");
		Clock clock = new Clock(testModel, mX-29, mY+50, 3, 5);
		BooleanOutputUI outQ = new BooleanOutputUI(testModel, mX+50, mY-10, 4, "Q");
		BooleanOutputUI outQInv = new BooleanOutputUI(testModel, mX+70, mY+10, 5, "!Q");
		// Connector names must match those set in the constructor: S, R, CLK, Q and !Q.
		new DigitalChannel(testModel, inSet, "Out", ff, "S");
		new DigitalChannel(testModel, inReset, "Out", ff, "R");
		new DigitalChannel(testModel, clock, "Out", ff, "CLK");
		new DigitalChannel(testModel, ff, "Q", outQ, "In");
		new DigitalChannel(testModel, ff, "!Q", outQInv, "In");
		new SimulationFrame("SRFlipFlop",testModel, false);
	} // main
	
	/**
	 * Last output pair {Q, !Q}. Both start low, and the array is replaced on change, never edited
	 * in place.
	 */
	private Boolean[] mLastState = {false, false};
	/**
	 * Becomes true at the first clocked Set-only or Reset-only input and is never cleared, which
	 * ends the start-up toggling.
	 */
	private boolean mInitialSet = false;
	/**
	 * True at start-up and after a clocked Set and Reset together; while true, a low clock can
	 * keep inverting the outputs.
	 */
	private boolean mOsc = true;
	

	public SRFlipFlopComponent() {
		this(null, 0, 0, 0);
	}
	
	public SRFlipFlopComponent(Graph g, int x, int y, int id) {
		// Three inputs, then two outputs, so connector indices 0-2 are inputs and 3-4 are outputs;
		// the name array follows that order.
		super(g, x, y, id, 3, 2, false); // # inputs, # outputs
		int width = 60;
		int height = 40;
		String [] connectorNames = {"S", "R", "CLK", "Q", "!Q"};
		// Half-width 30 and half-height 20; connector coordinates are relative to the block
		// centre.
		mA = width / 2;
		mB = height / 2;
		for(int i = 0; i < connectorNames.length; i++) {
			Connector conn = getConnector(i);
			conn.setName(connectorNames[i]);
			if (i < 2) { 
				// S goes to (-30, -10) and R to (-30, 10) on the left edge. CLK goes to (-15, 20)
				// on the bottom. Q goes to (30, -10) and !Q to (30, 10) on the right, since
				// (i-3.5) keeps the outputs symmetric as (i-.5) does for the inputs.
				conn.setCoordinates(-mA, (int) ((i-.5)*mB));
			} else if (i == 2) {
				conn.setCoordinates(-mA/2, mB);
			} else {
				conn.setCoordinates(mA, (int) ((i-3.5)*mB));
			}
		}
	}

	protected void initialiseInputStates() {
		// Inputs start low, so the first transferFunction call reads a defined value on each one.
		for (int i = 0; i < mInputStates.length; i++)
			mInputStates[i] = new SimData<Boolean>(false);
	}
	
	public void draw(Graphics2D g) {
		g.setColor(color());
		// A coloured 60 by 40 box, then a white box 2 pixels inside it, leaving a 2-pixel border.
		g.fillRect(mX0 - mA, mY0 - mB, 2 * mA, 2 * mB);
		g.setColor(Color.WHITE);
		g.fillRect(mX0 - mA + 2, mY0 - mB + 2, 2 * mA - 4, 2 * mB - 4);
	}

	public String getType() {
		return TYPE;
	}
	
	public void transferFunction(SimData<Boolean> [] input, SimData<Boolean> [] output) {
		// input[2] is CLK. While it is high, the inputs decide: Set and Reset together give {true,
		// true} and turn oscillation on, Set alone gives {true, false}, Reset alone gives {false,
		// true}, and neither keeps the state.
		if(input[2].getValue()) {
			if(input[0].getValue()) {
				if(input[1].getValue()) {
					mLastState = new Boolean[] {true, true};//niet toelaten
					mOsc = true;
				} else {
					mInitialSet = true;
					mLastState = new Boolean[] {true, false};//q=hoog,!q=laag
					mOsc = false;
				}
			} else {
				if(input[1].getValue()) {
					mInitialSet = true;
					mLastState = new Boolean[] {false, true};//q=laag,!q=hoog	
				} 
				// Reached with Set low, for Reset alone or no input. Oscillation stops here only
				// once a Set or Reset has happened; before that, a clocked idle input leaves mOsc
				// true.
				if(mInitialSet) {
					mOsc = false;
				}
			}	
		} else {
			// Clock low: before any Set or Reset, the pair inverts on every call, e.g.
			// {false,false} → {true,true} → {false,false}. After that, it inverts only while
			// oscillation is on and Set and Reset both stay high.
			if (!mInitialSet && mOsc) {
				mLastState = new Boolean[] {!mLastState[0],!mLastState[1]};
			} else if (mOsc && input[0].getValue() && input[1].getValue()) {
				mLastState = new Boolean[] {!mLastState[0],!mLastState[1]};
			}
		}
		// New SimData objects are created on each call, with Q on output 0 and !Q on output 1.
		output[0] = new SimData<Boolean>(mLastState[0]);
		output[1] = new SimData<Boolean>(mLastState[1]);
	}

	public SubModel getSubModel() {
		// A new sub-model is built on every call.
		return new SRFlipFlopSubModel();
	}
	
}
