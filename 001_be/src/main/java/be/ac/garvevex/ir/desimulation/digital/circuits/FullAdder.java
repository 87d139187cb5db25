/*
 * Lays out a one-bit full adder from three user inputs A, B and Cin, and shows the sum S and the
 * carry Cout. The first XOR combines A and B, and the second XOR combines that result with Cin to
 * give S. One AND takes A and B, another takes the first XOR's output and Cin, and an OR of the
 * two AND outputs gives Cout. The constructor places every component relative to the centre
 * (250,150) of a 500 by 300 area and adds wire bends only for drawing.
 */
package be.ac.garvevex.ir.desimulation.digital.circuits;

import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.SimulationFrame;
import be.ac.garvevex.ir.desimulation.digital.BooleanInputUI;
import be.ac.garvevex.ir.desimulation.digital.BooleanOutputUI;
import be.ac.garvevex.ir.desimulation.digital.DigitalChannel;
import be.ac.garvevex.ir.desimulation.digital.comp.AndPort;
import be.ac.garvevex.ir.desimulation.digital.comp.OrPort;
import be.ac.garvevex.ir.desimulation.digital.comp.XorPort;

import java.awt.Point;

import javax.swing.JMenu;

public class FullAdder
extends GraphModel
{
    private static final long serialVersionUID = 1L;

    int schermHoogte = 300;
    int schermBreedte = 500;
    int midSchermX = schermBreedte / 2;
    int midSchermY = schermHoogte / 2;

    public FullAdder () {
        super ("Fulladder");

        int x = midSchermX -200;
        int y = midSchermY;

        // inputs
        x = midSchermX -200; y = midSchermY - 50 - 13;
        // The inputs stack 25 apart at x=50: A at y=87, B at y=112 and Cin at y=137.
        BooleanInputUI input1 = new BooleanInputUI (this, x, y, 1, "A");
        x = midSchermX -200; y += 25;
        BooleanInputUI input2 = new BooleanInputUI (this, x, y, 2, "B");
        x = midSchermX -200; y += 25;
        BooleanInputUI input3 = new BooleanInputUI (this, x, y, 2, "Cin");

        // XORs and ANDs
        x = midSchermX -75; y = midSchermY - 50;
        // xor1 at (175,100) and and1 at (175,250) take A and B directly.
        XorPort xor1 = new XorPort (this, x, y, 3);
        y = midSchermY + 100;
        AndPort and1  = new AndPort (this, x, y , 4);

        x = midSchermX + 50; y = midSchermY - 25;
        // xor2 at (300,125) and and2 at (300,200) take xor1's output together with Cin.
        XorPort xor2 = new XorPort (this, x, y, 3);
        x = midSchermX + 50; y = midSchermY +50;
        AndPort and2  = new AndPort (this, x, y, 4);

        // The OR is centred between the two ANDs: (200+250)/2 = 225.
        x = midSchermX + 160; y =   (and2.y() + and1.y()) / 2;
        OrPort or  = new OrPort (this, x, y, 4);


        // outputs
        x = midSchermX +250; y = xor2.y();
        // Both outputs sit at x=500, each level with the gate that drives it.
        BooleanOutputUI output1 = new BooleanOutputUI (this, x, y, 7, "S");
        x = midSchermX +250; y = or.y();
        BooleanOutputUI output2 = new BooleanOutputUI (this, x, y, 8, "Cout");



        // links
        new DigitalChannel (this, input1, "Out", xor1, "In1");
        new DigitalChannel (this, input2, "Out", xor1, "In2");
        // xor1 feeds both xor2 and and2; this wire drops at x=250 to y=112, which is 13 above
        // xor2's centre at 125.
        DigitalChannel ch2a = new DigitalChannel (this, xor1, "Out", xor2, "In1");
        ch2a.addDrawingPoint (new Point (xor1.x() + 75, xor1.y()));
        ch2a.addDrawingPoint (new Point (xor1.x() + 75,xor2.y() - 13));
        ch2a.addDrawingPoint (new Point (xor1.x() + 75,xor2.y() - 13));
        new DigitalChannel (this, input3, "Out", xor2, "In2");

        // A's branch to and1 runs along y=87 to x=125, then down to y=237, 13 above and1's centre.
        DigitalChannel ch = new DigitalChannel (this, input1, "Out", and1, "In1");
        ch.addDrawingPoint (new Point (input1.x() + 75, input1.y()));
        ch.addDrawingPoint (new Point (input1.x() + 75, input1.y()));
        ch.addDrawingPoint (new Point (input1.x() + 75, and1.y() - 13));
        // B's branch turns at x=100 and ends at y=262, 12 below and1's centre, so its vertical run
        // stays clear of A's.
        ch = new DigitalChannel (this, input2, "Out", and1, "In2");
        ch.addDrawingPoint (new Point (input2.x() + 50, input2.y()));
        ch.addDrawingPoint (new Point (input2.x() + 50, input2.y()));
        ch.addDrawingPoint (new Point (input2.x() + 50, and1.y() + 12));

        DigitalChannel ch5 = new DigitalChannel (this, xor1, "Out", and2, "In1");
        ch5.addDrawingPoint (new Point (xor1.x() + 75,xor1.y()));
        ch5.addDrawingPoint (new Point (xor1.x() + 75, and2.y() - 13));

        // Cin's branch turns at x=225 and goes down to y=212, 12 below and2's centre at 200.
        DigitalChannel ch6 = new DigitalChannel (this, input3, "Out", and2, "In2");
        ch6.addDrawingPoint (new Point (input3.x() + 175,input3.y()));
        ch6.addDrawingPoint (new Point (input3.x() + 175,input3.y()));
        ch6.addDrawingPoint (new Point (input3.x() + 175, and2.y() + 12));

        // and2 feeds the OR's In1 and and1 feeds its In2; both bend at x=350 and land 13 above and
        // 12 below the OR's centre at 225.
        ch = new DigitalChannel (this, and2, "Out", or, "In1");
        ch.addDrawingPoint (new Point (and2.x() + 50,and2.y()));
        ch.addDrawingPoint (new Point (and2.x() + 50, or.y() - 13));
        ch = new DigitalChannel (this, and1, "Out", or, "In2");
        ch.addDrawingPoint (new Point (and1.x() + 175,and1.y()));
        ch.addDrawingPoint (new Point (and1.x() + 175, or.y() + 12));
        new DigitalChannel (this, xor2, "Out", output1, "In");
        new DigitalChannel (this, or, "Out", output2, "In");

    }

	@Override
	public void reset() {
			super.reset();
	}

	@Override
	public void addMenuItems(JMenu menuBar) {
			super.addMenuItems(menuBar);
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
     * Opens the adder in a simulation frame under the title FullAdder.
     */
    public static void main( String[] args) {
        FullAdder fulladder = new FullAdder ();
        new SimulationFrame ("FullAdder", fulladder, false);
    }
}
