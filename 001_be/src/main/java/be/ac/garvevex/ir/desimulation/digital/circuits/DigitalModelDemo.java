/*
 * Wires a small demo circuit of one user input, a clock, a NOT, an AND and an OR gate that feeds
 * one output display. IN1 goes to both the AND and the OR; the clock passes through the NOT into
 * the AND's second input; the AND's output is the OR's second input, and the OR drives OUT. Every
 * position is computed around the centre of a 550 by 550 area, and main shows the model in a
 * simulation frame.
 */
package be.ac.garvevex.ir.desimulation.digital.circuits;

import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.SimulationFrame;
import be.ac.garvevex.ir.desimulation.digital.BooleanInputUI;
import be.ac.garvevex.ir.desimulation.digital.BooleanOutputUI;
import be.ac.garvevex.ir.desimulation.digital.Clock;
import be.ac.garvevex.ir.desimulation.digital.DataProcess;
import be.ac.garvevex.ir.desimulation.digital.DigitalChannel;
import be.ac.garvevex.ir.desimulation.digital.comp.AndPort;
import be.ac.garvevex.ir.desimulation.digital.comp.NotPort;
import be.ac.garvevex.ir.desimulation.digital.comp.OrPort;

import java.awt.Point;

class DigitalModelDemo
	extends GraphModel
{
	private static final long serialVersionUID = 1L;
	int schermHoogte = 550;
	int schermBreedte = 550;
	/**
	 * With 550 for both width and height, the centre is (275,275).
	 */
	int midSchermX = schermBreedte / 2;
	int midSchermY = schermHoogte / 2;

	int aantalNodes = 6;
	int aantalLinks = 6;

	DataProcess nodes [] = new DataProcess [aantalNodes];
	DigitalChannel     links [] = new DigitalChannel     [aantalLinks];

	/**
	 * my is allocated separately in the constructor; both arrays hold one coordinate per node
	 * index.
	 */
	int[] mx = new int [aantalNodes], my;

	public DigitalModelDemo () {
		super ("Digital model Demo");

		// The two sources sit at x=75, and the gates step rightwards to the output at x=450.
		mx[0] = midSchermX -200;
		mx[1] = midSchermX -200;
		mx[2] = midSchermX -125;
		mx[3] = midSchermX;
		mx[4] = midSchermX +100;
		mx[5] = midSchermX +175;

		my = new int [aantalNodes];
		my[0] = midSchermY - 50;
		my[1] = midSchermY + 50;
		my[2] = midSchermY + 50;
		my[3] = midSchermY;
		my[4] = midSchermY - 25;
		my[5] = midSchermY - 25;

		DataProcess p0 = new BooleanInputUI (this, mx[0], my[0], 0, "IN1");
		DataProcess p1 = new Clock (this, mx[1], my[1], 1, 20);
		DataProcess p2 = new NotPort (this, mx[2], my[2], 2);
		DataProcess p3 = new AndPort (this, mx[3], my[3], 3);
		DataProcess p4 = new OrPort (this, mx[4], my[4], 4);
		DataProcess p5 = new BooleanOutputUI (this, mx[5], my[5], 5, "OUT");

		links[0] = new DigitalChannel (this, p0, "Out", p3, "In1");
		// The IN1 wire runs right to x=225, then down to y=260, ending 15 above the AND gate's
		// centre at y=275.
		links[0].addDrawingPoint (new Point ((int) mx[0] + 150, my[0]));
		links[0].addDrawingPoint (new Point ((int) mx[0] + 150, my[0] + 35));

		links[1] = new DigitalChannel (this, p0, "Out", p4, "In1");
		links[1].addDrawingPoint (new Point ((int) mx[0] + 250, my[0]));
		links[1].addDrawingPoint (new Point ((int) mx[0] + 250, my[0] + 10));

		links[2] = new DigitalChannel (this, p1, "Out", p2, "In");

		links[3] = new DigitalChannel (this, p2, "Out", p3, "In2");
		// The NOT output at (150,325) runs along y=325 to x=225, then up to y=290, 15 below the
		// AND's centre.
		links[3].addDrawingPoint (new Point ((int) mx[2] +25, my[2]));
		links[3].addDrawingPoint (new Point ((int) mx[2] +75, my[2]));
		links[3].addDrawingPoint (new Point ((int) mx[2] +75, my[2] - 35));

		links[4] = new DigitalChannel (this, p3, "Out", p4, "In2");
		// The AND output goes right to x=325 and up 10 to y=265, just below the OR's centre at
		// y=250.
		links[4].addDrawingPoint (new Point ((int) mx[3] + 50, my[3]));
		links[4].addDrawingPoint (new Point ((int) mx[3] + 50, my[3] - 10));

		links[5] = new DigitalChannel (this, p4, "Out", p5, "In");
	}

	public static void main( String[] args) {
		DigitalModelDemo p = new DigitalModelDemo ();
		new SimulationFrame ("Digital Model", p);
	}
}
