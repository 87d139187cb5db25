/*
 * Builds a four-stage ripple counter from one clock and, per stage, a toggle flip-flop, a
 * constant-true source and an output display, all placed and wired with digital channels in the
 * constructor. The clock drives the first flip-flop's Clock input, and each later flip-flop is
 * clocked by the previous flip-flop's Out, so the stages form a chain. The constant sources keep
 * every Trigger input true. main shows the model in a simulation frame.
 */
package be.ac.garvevex.ir.desimulation.digital.circuits;

import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.ModelEvent;
import be.ac.garvevex.ir.desimulation.SimulationFrame;
import be.ac.garvevex.ir.desimulation.digital.BooleanOutputUI;
import be.ac.garvevex.ir.desimulation.digital.Clock;
import be.ac.garvevex.ir.desimulation.digital.DataProcess;
import be.ac.garvevex.ir.desimulation.digital.DigitalChannel;
import be.ac.garvevex.ir.desimulation.digital.FixedOutput;

import java.awt.Point;

/**
 * Four-stage ripple counter.
 *
 */
public class Counter
extends GraphModel
{
	private static final long serialVersionUID = 1L;
	final int NBR_STAGES = 4;
	final int A = 20;
	final int MID = 150;
	int schermHoogte = 300;
	int schermBreedte = 500;
	int midSchermX = schermBreedte / 2;
	int midSchermY = schermHoogte / 2;

	/**
	 * 13 nodes are one clock plus three per stage for four stages; 13 links are the clock's own
	 * feedback link plus three per stage, so every slot from 0 to 12 is filled.
	 */
	final int aantalNodes = 13;
	final int aantalLinks = 13;
	final int aantalEvents = 1;

	DataProcess nodes [] = new DataProcess [aantalNodes];
	DigitalChannel     links [] = new DigitalChannel     [aantalLinks];
	ModelEvent         events [] ;

	int[] mx = new int [aantalNodes], my = new int [aantalNodes];

	/**
	 * Constructor.
	 */
	public Counter () {
		super ("Counter");
		nodes = new DataProcess     [aantalNodes]; 
		links = new DigitalChannel  [aantalLinks];

		mx[0] = A; my [0] = MID;
		nodes[0] = new Clock (this, mx [0], my[0], 0, A);
		// The clock's FbOut is wired back into its own FbIn.
		links[0] = new DigitalChannel (this, nodes[0], "FbOut", nodes[0], "FbIn");

		for (int i = 0; i < NBR_STAGES ; i ++) {
			// tflipflop
			int j = i * 3;
			// Stage i uses node and link slots 1+j to 3+j with j = 3*i; for example i=2 gives j=6,
			// flip-flop node 7 at x=330, source node 8 at (280,125) and display node 9 at
			// (380,50).
			mx [1 + j] = (int) 90 + i * 120; my [1 + j] = MID;
			nodes [1 + j] = new TFlipFlopComponent (this, mx[1 + j], my[1 + j], 1 + j);

			// fixedsource die op true staat.
			mx [2 + j] = (int) 40 + i * 120; my [2 + j] = MID - 25;  
			nodes [2 + j] = new FixedOutput (this, mx[2 + j], my[2 + j], 2 + j, "", true);

			// show output
			mx [3 + j] = (int) 140 + i * 120 ; my [3 + j] = MID - 100;
			nodes [3 + j] = new BooleanOutputUI (this, mx[3 + j], my[3 + j], 3 + j, "Uit "+ i);

			// verbind fixed true source with trigger
			links[2 + j] = new DigitalChannel (this, nodes[2 + j], "Out", nodes[1 +j], "Trigger");
			// State 0 of the trigger link is preset to true to match the constant-true source.
			links[2 + j].setState (0, Boolean.valueOf (true));

			// verbind clock/vorige flipflop met tflipflop
			if (i == 0)
				links[1 + j] = new DigitalChannel (this, nodes[0], "Out", nodes[1 +j], "Clock");
			else {
				// Stage i is clocked by the previous flip-flop (node 1+j-3); the bends at
				// x=140+(i-1)*120 take the wire from the previous stage's output column down to
				// this stage's clock input at y=150.
				links[1 + j] = new DigitalChannel (this, nodes[1 + j - 3], "Out", nodes[1 +j], "Clock");
				links[1 + j].addDrawingPoint (new Point ((int) 140 + (i-1)*120, (int) MID - 25));
				links[1 + j].addDrawingPoint (new Point ((int) 140 + (i-1)*120, (int) MID));
			}
			// verbind tflipflop output met output
			links[3 + j] = new DigitalChannel (this, nodes[1 +j], "Out", nodes[3+j], "In");
			// The output wire bends at this stage's column (y=125) before going up to the display
			// at y=50.
			links[3 + j].addDrawingPoint (new Point ((int) 140 + i * 120, (int) MID - 25));
		}

	}

	@Override
	public String getLegend1() {
		return "";
	}

	@Override
	public String getLegend2() {
		return "";
	}

	/**
	 * Main Routine.
	 */
	public static void main( String[] args) {
		new SimulationFrame ("Digital Counter", new Counter ());
	}
}
