/*
 * Builds a two-gate circuit from NorPort instances on a fixed 500 by 300 layout. A Reset switch on
 * top feeds gate nand2a and a Set switch below feeds nand2b. Each gate's output is wired back into
 * the other gate's free input, and also drives an output display. Probes on the switch channels
 * and on nand2a's output channel feed a chart offered through the menu. reset clears them after
 * the base reset, and main opens the model in a SimulationFrame.
 */
package be.ac.garvevex.ir.desimulation.digital.circuits;

import be.ac.garvevex.ir.data.ChartMenuItem;
import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.PlainProbe;
import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.SimulationFrame;
import be.ac.garvevex.ir.desimulation.digital.BooleanInputUI;
import be.ac.garvevex.ir.desimulation.digital.BooleanOutputUI;
import be.ac.garvevex.ir.desimulation.digital.DigitalChannel;
import be.ac.garvevex.ir.desimulation.digital.comp.NorPort;

import java.awt.Point;

import javax.swing.JMenu;

public class Latch_NOR extends GraphModel {

	private static final long serialVersionUID = 1L;

	int schermHoogte = 300;
	int schermBreedte = 500;

	/**
	 * Field initializers run in textual order, so these must follow the width and height; they
	 * evaluate to 250 and 150.
	 */
	int midSchermX = schermBreedte / 2;
	int midSchermY = schermHoogte / 2;

	PlainProbe mClockProbe = new PlainProbe("Clock");
	/**
	 * input1 carries Reset in this layout, so the first input probe is named Reset and the second
	 * Set to match the switches.
	 */
	PlainProbe mInput1Probe = new PlainProbe("Reset");
	PlainProbe mInput2Probe = new PlainProbe("Set");
	PlainProbe mOutputProbe = new PlainProbe("Output");

	ChartOptions curve;

	public Latch_NOR() {
		super("Latch_NOR");

		int x, y;

		// create boolean input ui
		x = midSchermX - 200; y = midSchermY;

		// Switches sit at x 200, with Reset at y 75 and Set at y 225.
		x = midSchermX - 50; y = midSchermY - 75;
		BooleanInputUI input1 = new BooleanInputUI(this, x, y, 1, "Reset");

		y = midSchermY + 75;
		BooleanInputUI input2 = new BooleanInputUI(this, x, y, 2, "Set");


		// Both gates here are NorPort instances, placed at x 325 on rows 87 and 213.
		x = midSchermX + 75; y = midSchermY - 75 + 12;
		NorPort nand2a = new NorPort(this, x, y, 5);

		x = midSchermX + 75; y = midSchermY + 75 - 12;
		NorPort nand2b = new NorPort(this, x, y, 6);


		x = midSchermX + 200; y = midSchermY - 75 + 12;
		BooleanOutputUI output1 = new BooleanOutputUI(this, x, y, 7, "Uitgang");

		x = midSchermX + 200; y = midSchermY + 75 - 12;
		BooleanOutputUI output2 = new BooleanOutputUI(this, x, y, 8, "Omgekeerd");

		DigitalChannel ch5 = new DigitalChannel(this, input1, "Out", nand2a, "In1");
		ch5.setProbe(mInput1Probe);	

		DigitalChannel ch6 = new DigitalChannel(this, input2, "Out", nand2b, "In2");
		ch6.setProbe(mInput2Probe);	

		// Feedback from nand2b into nand2a's second input. The crossing row is 213/3 + 174/3 = 129
		// when the gates sit at y 87 and 213.
		DigitalChannel ch7 = new DigitalChannel(this, nand2b, "Out", nand2a, "In2");
		ch7.addDrawingPoint(new Point(nand2b.x() + 50, nand2b.y()));
		ch7.addDrawingPoint(new Point(nand2b.x() + 50, (nand2b.y() / 3) + ((2 * nand2a.y()) / 3)));
		ch7.addDrawingPoint(new Point(nand2b.x() - 50, (nand2b.y() / 3) + ((2 * nand2a.y()) / 3)));
		ch7.addDrawingPoint(new Point(nand2b.x() - 50, nand2a.y() + 12));

		// The opposite feedback bends at offset 70 and crosses at 29 + 142 = 171, so it never
		// shares a segment with the other return wire.
		DigitalChannel ch8 = new DigitalChannel(this, nand2a, "Out", nand2b, "In1");
		ch8.addDrawingPoint(new Point(nand2a.x() + 70, nand2a.y()));
		ch8.addDrawingPoint(new Point(nand2a.x() + 70, (nand2a.y() / 3) + ((2 * nand2b.y()) / 3)));
		ch8.addDrawingPoint(new Point(nand2a.x() - 50, (nand2a.y() / 3) + ((2 * nand2b.y()) / 3)));
		ch8.addDrawingPoint(new Point(nand2a.x() - 50, nand2b.y() - 12));

		DigitalChannel ch9 = new DigitalChannel(this, nand2a, "Out", output1, "In");
		ch9.setProbe(mOutputProbe);	

		DigitalChannel ch10 = new DigitalChannel(this, nand2b, "Out", output2, "In");

		// The inherited time probe must exist before the ChartOptions curve is constructed around
		// it.
		mTimeProbe = new PlainProbe(""); 
		// create and add curve
		curve = new ChartOptions(mTimeProbe);

		curve.AddData(mOutputProbe);
		curve.AddData(mInput1Probe);		
		curve.AddData(mInput2Probe);		
		curve.AddData(mClockProbe);			

		curve.mName = "In- & Uitgangen";
		curve.mXMin = 0.0f;
		curve.mYMin = 0;
		curve.mShowYmarks = false;		
		curve.mXWindowSz = 500;			
		curve.mConnectDataPoints = true;
		curve.mConnectConstant = true;

		curve.mYOffset = 2.0f;

	}

	/**
	 * Reset simulation
	 */
	@Override
	public void reset()
	{	
		// Base state is cleared first, then the four probes held by this model.
		super.reset();

		// also reset local probes
		mOutputProbe.Reset();
		mInput1Probe.Reset();	
		mInput2Probe.Reset();	
		mClockProbe.Reset();					
	}	

	/**
	 * Add model specific menu items
	 */
	@Override
	public void addMenuItems(JMenu menuBar)
	{
		// The chart item is appended after the base model's menu entries.
		super.addMenuItems(menuBar);

		// create a chart
		menuBar.add(new ChartMenuItem(curve));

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
		Latch_NOR latch = new Latch_NOR();

		/* Start Simulation Frame */
		SimulationFrame mSim = new SimulationFrame("Latch", latch);
	}
}
