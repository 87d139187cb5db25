/*
 * Builds the gate-level inside of the SR flip-flop block: two gating NANDs and two cross-coupled
 * NANDs, laid out as in the stand-alone circuit but without switches or displays. Only the clock
 * gets a ConnectorNode; Set and Reset attach straight to free inputs of the gating NANDs. The
 * getters expose those free inputs and the two latch outputs so an enclosing component can connect
 * to them. main opens the model on its own in SubModelTester.
 */
package be.ac.garvevex.ir.desimulation.digital.circuits;

import be.ac.garvevex.ir.desimulation.composite.SubModel;
import be.ac.garvevex.ir.desimulation.composite.SubModelTester;
import be.ac.garvevex.ir.desimulation.digital.ConnectorNode;
import be.ac.garvevex.ir.desimulation.digital.DigitalChannel;
import be.ac.garvevex.ir.desimulation.digital.comp.NandPort;
import be.ac.garvevex.ir.graph.Connector;

import java.awt.Point;

public final class SRFlipFlopSubModel extends SubModel {
	
	public static void main(String [] args) {
		new SubModelTester(new SRFlipFlopSubModel(), "SRFlipFlop SubModel");
	} // main
	
	/**
	 * Kept as fields because the connector getters read them after construction.
	 */
	private ConnectorNode clkIn;
	private NandPort nand1a;
	private NandPort nand1b;
	private NandPort nand2a;
	private NandPort nand2b;

	public SRFlipFlopSubModel() {
		super("SR Flipflop SubModel");

		// Canvas breedte/hoogte
		int height = 300;
		int width = 500;
		int mX = (int)(.5*width);
		int mY = (int)(.5*height);
		
		// p serves as a moving cursor: it marks the clock node, then each gate, and is set back
		// before wiring.
		Point p = new Point(mX-200,mY);

		// Inputs
		clkIn = new ConnectorNode(this, p.x, p.y, 0); 

		// make Nand ports
		p.setLocation(mX - 75, mY-75);
		// Gates at (175, 75), (175, 225), (325, 87) and (325, 213).
		nand1a = new NandPort(this, p.x, p.y, 3);
		p.y = mY + 75;
		nand1b = new NandPort(this, p.x, p.y, 4);

		p.setLocation(mX + 75, mY - 75 + 12); 
		nand2a = new NandPort(this, p.x, p.y, 5);
		p.y = mY + 75 - 12;
		nand2b = new NandPort(this, p.x, p.y, 6);
		
		// "p" terug op de positie van de klokingang zetten
		p.setLocation(mX-200,mY);

		//Clock: 1x naar beide nandpoortjes
		DigitalChannel ch = new DigitalChannel(this, clkIn, "Out", nand1a, "In2");
		ch.addDrawingPoint(new Point(p.x+50, p.y));
		ch.addDrawingPoint(new Point(p.x+50, nand1a.y()+12));
		// The second branch reuses ch and shares the first bend point.
		ch = new DigitalChannel(this, clkIn, "Out", nand1b, "In1");
		ch.addDrawingPoint(new Point(p.x+50, p.y));
		ch.addDrawingPoint(new Point(p.x+50, nand1b.y()-12));

		// NandPoort 1 met NandPoort 2 verbinden (dwz: uitgang Nand 1 naar ingang Nand 2				
		new DigitalChannel(this, nand1a, "Out", nand2a, "In1");
		new DigitalChannel(this, nand1b, "Out", nand2b, "In2");

		// De uitgangen van de Nandpoorten 2 kruiselings verbinden met de ingangen van de Nandpoorten 2
		ch = new DigitalChannel(this, nand2b, "Out", nand2a, "In2");
		ch.addDrawingPoint(new Point(nand2b.x()+50, nand2b.y()));
		ch.addDrawingPoint(new Point(nand2b.x()+50, nand2b.y()/3 + nand2a.y()*2/3));
		ch.addDrawingPoint(new Point(nand2b.x()-50, nand2b.y()/3 + nand2a.y()*2/3));
		ch.addDrawingPoint(new Point(nand2b.x()-50, nand2a.y()+12));

		ch = new DigitalChannel(this, nand2a, "Out", nand2b, "In1");
		ch.addDrawingPoint(new Point(nand2a.x()+70, nand2a.y()));
		ch.addDrawingPoint(new Point(nand2a.x()+70, nand2a.y()/3 + nand2b.y()*2/3));
		ch.addDrawingPoint(new Point(nand2a.x()-50, nand2a.y()/3 + nand2b.y()*2/3));
		ch.addDrawingPoint(new Point(nand2a.x()-50, nand2b.y()-12));
	}

	/** Return the input connectors: set, reset and the clock input. */
	public Connector[] getInputConnectors() {
		// The order S, R, CLK must match the component's input connectors. nand1a In1 takes Set
		// and nand1b In2 takes Reset. The clock is exposed at the node's In, while its wires leave
		// from Out.
		return new Connector[] {nand1a.getConnector("In1"),
								nand1b.getConnector("In2"),
								clkIn.getConnector("In")};
	}
	
	/** Return the output connectors. */
	public Connector[] getOutputConnectors() {
		// Q first, then !Q, matching output indices 0 and 1 of the component.
		return new Connector[] {nand2a.getConnector("Out"),
								nand2b.getConnector("Out")};
	}
	
}
