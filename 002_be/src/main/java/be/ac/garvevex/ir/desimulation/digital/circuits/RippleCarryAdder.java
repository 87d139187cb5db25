/*
 * Lays out a three-bit adder: one half adder for the lowest bit and two full adders. Each stage
 * returns the gate whose output is wired on as the next stage's carry-in. Every stage places its
 * own A and B switches and an S display, and only the stage marked last adds a Cout display fed by
 * its carry gate. The helpers take the stage's horizontal centre as a parameter that hides the
 * midSchermX field, while midSchermY still comes from the field. No probes or chart are built, so
 * reset and addMenuItems only defer to the base model.
 */
package be.ac.garvevex.ir.desimulation.digital.circuits;

import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.SimulationFrame;
import be.ac.garvevex.ir.desimulation.digital.BooleanInputUI;
import be.ac.garvevex.ir.desimulation.digital.BooleanOutputUI;
import be.ac.garvevex.ir.desimulation.digital.DigitalChannel;
import be.ac.garvevex.ir.desimulation.digital.DigitalProcessOneOutput;
import be.ac.garvevex.ir.desimulation.digital.comp.AndPort;
import be.ac.garvevex.ir.desimulation.digital.comp.OrPort;
import be.ac.garvevex.ir.desimulation.digital.comp.XorPort;

import java.awt.Point;

import javax.swing.JMenu;

public class RippleCarryAdder extends GraphModel {

	private static final long serialVersionUID = 1L;

	int schermHoogte = 300;
	int schermBreedte = 500;

	int midSchermX = schermBreedte / 2;
	int midSchermY = schermHoogte / 2;


	public RippleCarryAdder() {
		super("RippleCarryAdder");

		// Stage centres are 150, 450 and 850. The half adder's AND gate feeds the first full
		// adder, and that adder's OR gate feeds the second, which is marked last.
		DigitalProcessOneOutput carry = createHalfAdder(midSchermX - 100);
		carry = createFullAdder(midSchermX + 200, carry, false);
		carry = createFullAdder(midSchermX + 600, carry, true);
	}

	/**
	 * The sum is the XOR of A and B, and the AND of the same pair is returned as the carry. With
	 * centre 150, A sits at (50, 325), B at (75, 375), the XOR at (125, 100) and the AND at (125,
	 * 200).
	 */
	private DigitalProcessOneOutput createHalfAdder(int midSchermX) {

		int x, y;

		// create boolean input ui
		x = midSchermX - 100; y = midSchermY + 175;
		BooleanInputUI input1 = new BooleanInputUI(this, x, y, 1, "A");

		x = midSchermX - 75; y += 50;
		BooleanInputUI input2 = new BooleanInputUI(this, x, y, 2, "B");

		x = midSchermX - 25; y = midSchermY - 50;
		XorPort xor = new XorPort(this, x, y, 3);

		x = midSchermX - 25; y = midSchermY + 50;
		AndPort and = new AndPort(this, x, y, 4);


		// A y of 30 puts every stage's S display on one row above all the gates.
		x = midSchermX + 60; y = 30;
		BooleanOutputUI output1 = new BooleanOutputUI(this, x, y, 7, "S");

		// Each switch fans out to both gates, with the wire running straight up from the switch to
		// the target gate's input row.
		DigitalChannel ch3 = new DigitalChannel(this, input1, "Out", xor, "In1");
		ch3.addDrawingPoint(new Point(input1.x(), xor.y() - 13));
		DigitalChannel ch4 = new DigitalChannel(this, input2, "Out", xor, "In2");
		ch4.addDrawingPoint(new Point(input2.x(), xor.y() + 12));	
		DigitalChannel ch5 = new DigitalChannel(this, input1, "Out", and, "In1");
		ch5.addDrawingPoint(new Point(input1.x(), and.y() - 13));
		ch5.addDrawingPoint(new Point(input1.x(), and.y() - 13));		
		DigitalChannel ch6 = new DigitalChannel(this, input2, "Out", and, "In2");	
		ch6.addDrawingPoint(new Point(input2.x(), and.y() + 12));
		ch6.addDrawingPoint(new Point(input2.x(), and.y() + 12));

		DigitalChannel ch9 = new DigitalChannel(this, xor, "Out", output1, "In");
		ch9.addDrawingPoint(new Point(midSchermX + 60, xor.y()));

		return and;
	}

	/**
	 * Computes the sum as xor2 of (A xor B) and the carry-in, and the carry-out as the OR of (A
	 * and B) with ((A xor B) and carry-in). With centre 450 the gates land at xor1 (375, 100),
	 * and1 (375, 250), xor2 (480, 125), and2 (480, 200) and or (580, 225).
	 */
	private DigitalProcessOneOutput createFullAdder(int midSchermX, DigitalProcessOneOutput carry, boolean last) {
		int x, y;

		// create boolean input ui
		x = midSchermX - 150; y = midSchermY + 175;
		BooleanInputUI input1 = new BooleanInputUI(this, x, y, 1, "A");

		x = midSchermX - 125; y += 50;
		BooleanInputUI input2 = new BooleanInputUI(this, x, y, 2, "B");

		x = midSchermX - 75; y = midSchermY - 50;
		XorPort xor1 = new XorPort(this, x, y, 3);

		y = midSchermY + 100;
		AndPort and1 = new AndPort(this, x, y, 4);


		x = midSchermX + 30; y = midSchermY - 25;
		XorPort xor2 = new XorPort(this, x, y, 3);

		x = midSchermX + 30; y = midSchermY + 50;
		AndPort and2 = new AndPort(this, x, y, 4);

		// The OR gate is centred vertically between the two AND gates it combines, (200 + 250) / 2
		// = 225 for centre 450.
		x = midSchermX + 130; y = (and2.y() + and1.y()) / 2;
		OrPort or = new OrPort(this, x, y, 4);


		x = midSchermX + 120; y = 30;
		BooleanOutputUI output1 = new BooleanOutputUI(this, x, y, 7, "S");

		DigitalChannel ch3 = new DigitalChannel(this, input1, "Out", xor1, "In1");
		ch3.addDrawingPoint(new Point(input1.x(), xor1.y() - 13));
		DigitalChannel ch4 = new DigitalChannel(this, input2, "Out", xor1, "In2");
		ch4.addDrawingPoint(new Point(input2.x(), xor1.y() + 12));	

		DigitalChannel ch2a = new DigitalChannel(this, xor1, "Out", xor2, "In1");
		ch2a.addDrawingPoint(new Point(xor1.x() + 55, xor1.y()));
		ch2a.addDrawingPoint(new Point(xor1.x() + 55, xor2.y() - 13));
		ch2a.addDrawingPoint(new Point(xor1.x() + 55, xor2.y() - 13));

		// The local ch is reused for several channels; each channel gets its own drawing points
		// before the variable is reassigned.
		DigitalChannel ch = new DigitalChannel(this, input1, "Out", and1, "In1");
		ch.addDrawingPoint(new Point(input1.x(), and1.y() - 13));
		ch.addDrawingPoint(new Point(input1.x(), and1.y() - 13));
		ch = new DigitalChannel(this, input2, "Out", and1, "In2");
		ch.addDrawingPoint(new Point(input2.x(), and1.y() + 12));
		ch.addDrawingPoint(new Point(input2.x(), and1.y() + 12));

		DigitalChannel ch5 = new DigitalChannel(this, xor1, "Out", and2, "In1");
		ch5.addDrawingPoint(new Point(xor1.x() + 55, xor1.y()));
		ch5.addDrawingPoint(new Point(xor1.x() + 55, and2.y() - 13));

		// With no carry gate given, a Cin switch is placed 200 left of the stage centre and drives
		// both and2 and xor2 in its place.
		if (carry == null) {
			x = midSchermX - 200; y = midSchermY - 13;
			BooleanInputUI input3 = new BooleanInputUI(this, x, y, 2, "Cin");
			DigitalChannel ch6 = new DigitalChannel(this, input3, "Out", and2, "In2");
			ch6.addDrawingPoint(new Point(input3.x() + 160, input3.y()));
			ch6.addDrawingPoint(new Point(input3.x() + 160, input3.y()));
			ch6.addDrawingPoint(new Point(input3.x() + 160, and2.y() + 12));
			ch4 = new DigitalChannel(this, input3, "Out", xor2, "In2");
		} else {
			// Carry wires start at the previous stage's carry gate, so their bends are offsets
			// from that gate's position rather than from this stage's centre.
			DigitalChannel ch6 = new DigitalChannel(this, carry, "Out", and2, "In2");
			ch6.addDrawingPoint(new Point(carry.x() + 160, carry.y()));
			ch6.addDrawingPoint(new Point(carry.x() + 160, carry.y()));
			ch6.addDrawingPoint(new Point(carry.x() + 160, and2.y() + 12));

			ch4 = new DigitalChannel(this, carry, "Out", xor2, "In2");
			ch4.addDrawingPoint(new Point(carry.x() + 50, carry.y()));
			ch4.addDrawingPoint(new Point(carry.x() + 50, xor2.y() + 12));
		}

		// Both AND outputs bend at the same column, and2.x() + 50, one entering the OR's upper
		// input and the other its lower input.
		ch = new DigitalChannel(this, and2, "Out", or, "In1");
		ch.addDrawingPoint(new Point(and2.x() + 50, and2.y()));
		ch.addDrawingPoint(new Point(and2.x() + 50, or.y() - 13));
		ch = new DigitalChannel(this, and1, "Out", or, "In2");
		ch.addDrawingPoint(new Point(and2.x() + 50, and1.y()));
		ch.addDrawingPoint(new Point(and2.x() + 50, or.y() + 12));

		DigitalChannel ch9 = new DigitalChannel(this, xor2, "Out", output1, "In");
		ch9.addDrawingPoint(new Point(output1.x(), xor2.y()));

		// Only the final stage shows its carry. For centre 850 the Cout display sits at x 1100,
		// level with the OR gate.
		if (last) {
			x = midSchermX + 250; y = or.y();
			BooleanOutputUI output2 = new BooleanOutputUI(this, x, y, 8, "Cout");
			DigitalChannel ch10 = new DigitalChannel(this, or, "Out", output2, "In");
		}

		return or;
	}

	/**
	 * Reset simulation
	 */
	@Override
	public void reset()
	{	
		// Nothing model-specific needs clearing, since this model holds no probes.
		super.reset();
	}	

	/**
	 * Add model specific menu items
	 */
	@Override
	public void addMenuItems(JMenu menuBar)
	{
		// No chart item is added for this model.
		super.addMenuItems(menuBar);
	}	

	@Override
	public String getLegend1()
	{
		return "";
	} 

	@Override
	public String getLegend2()
	{
		return "";
	} 	

	public static void main(String s[])
	{
		/* Create Model Instance */
		RippleCarryAdder rippleCarryAdder = new RippleCarryAdder();

		/* Start Simulation Frame */
		SimulationFrame mSim = new SimulationFrame("Ripple Carry Adder", rippleCarryAdder, false);
	}
}
