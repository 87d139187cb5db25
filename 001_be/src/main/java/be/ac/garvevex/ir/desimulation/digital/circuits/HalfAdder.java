/*
 * Lays out a half adder in which inputs A and B drive an XOR, shown as S, and an AND, shown as C.
 * Every position derives from the centre (250,150) of a 500 by 300 area, and the two wires into
 * the AND get bends that route them down to that gate. The overridden reset and menu methods only
 * delegate to GraphModel, and both legends are empty.
 */
package be.ac.garvevex.ir.desimulation.digital.circuits;

import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.SimulationFrame;
import be.ac.garvevex.ir.desimulation.digital.BooleanInputUI;
import be.ac.garvevex.ir.desimulation.digital.BooleanOutputUI;
import be.ac.garvevex.ir.desimulation.digital.DigitalChannel;
import be.ac.garvevex.ir.desimulation.digital.comp.AndPort;
import be.ac.garvevex.ir.desimulation.digital.comp.XorPort;

import java.awt.Point;

import javax.swing.JMenu;

public class HalfAdder
extends GraphModel
{
    private static final long serialVersionUID = 1L;

    int schermHoogte = 300;
    int schermBreedte = 500;
    int midSchermX = schermBreedte / 2;
    int midSchermY = schermHoogte / 2;

    public HalfAdder () {
        super ("Halfadder");

        int x = midSchermX -200;
        int y = midSchermY;

        // inputs
        x = midSchermX -200; y = midSchermY - 50 - 13;
        // A sits at (50,87) and B at (50,112); the XOR at (225,100) and the AND at (225,200) lie
        // to their right.
        BooleanInputUI input1 = new BooleanInputUI (this, x, y, 1, "A");
        x = midSchermX -200; y += 25;
        BooleanInputUI input2 = new BooleanInputUI (this, x, y, 2, "B");

        // XOR and AND
        x = midSchermX -25; y = midSchermY - 50;
        XorPort xor = new XorPort (this, x, y, 3);
        x = midSchermX -25; y = midSchermY + 50;
        AndPort and  = new AndPort (this, x, y, 4);

        // outputs
        x = midSchermX +100; y = midSchermY -50;
        // The outputs sit at x=350, each level with the gate that drives it: S at y=100 and C at
        // y=200.
        BooleanOutputUI output1 = new BooleanOutputUI (this, x, y, 7, "S");
        x = midSchermX +100; y = midSchermY +50;
        BooleanOutputUI output2 = new BooleanOutputUI (this, x, y, 8, "C");

        // links
        new DigitalChannel (this, input1, "Out", xor, "In1");
        new DigitalChannel (this, input2, "Out", xor, "In2");

        // A's branch to the AND runs to x=150, then down to y=187, 13 above the AND's centre; B's
        // branch uses x=125 and ends at y=212, 12 below, so the two vertical runs never share a
        // column.
        DigitalChannel ch5 = new DigitalChannel (this, input1, "Out", and, "In1");
        ch5.addDrawingPoint (new Point (input1.x() + 100, input1.y()));
        ch5.addDrawingPoint (new Point (input1.x() + 100, input1.y()));
        ch5.addDrawingPoint (new Point (input1.x() + 100, and.y() - 13));

        DigitalChannel ch6 = new DigitalChannel (this, input2, "Out", and, "In2");
        ch6.addDrawingPoint (new Point (input2.x() + 75,input2.y()));
        ch6.addDrawingPoint (new Point (input2.x() + 75,input2.y()));
        ch6.addDrawingPoint (new Point (input2.x() + 75, and.y() + 12));

        new DigitalChannel (this, xor, "Out", output1, "In");
        new DigitalChannel (this, and, "Out", output2, "In");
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
     * Opens the half adder in a simulation frame under the title Halfadder.
     */
    public static void main( String[] args) {
        HalfAdder halfadder = new HalfAdder ();
        new SimulationFrame ("Halfadder", halfadder, false);
    }
}
