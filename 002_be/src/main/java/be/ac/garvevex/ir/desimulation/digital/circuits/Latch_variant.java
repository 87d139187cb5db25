/*
 * Builds a two-gate feedback circuit that mixes gate types: an OrPort held in nand2a on top, fed
 * by Set, and a NandPort held in nand2b below, fed by Reset. Each gate's output goes into the
 * other gate's free input, and also to the Out1 and Out2 displays. Probes on the switch channels
 * and on nand2a's output channel are plotted in a chart offered through the menu. reset clears
 * those probes after the base reset. The model is registered under the name Latch.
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
import be.ac.garvevex.ir.desimulation.digital.comp.NandPort;
import be.ac.garvevex.ir.desimulation.digital.comp.OrPort;

import java.awt.Point;

import javax.swing.JMenu;

public class Latch_variant extends GraphModel {

	private static final long serialVersionUID = 1L;

	int schermHoogte = 300;
	int schermBreedte = 500;

	/**
	 * These read the width and height above, so they must stay declared after them; they evaluate
	 * to 250 and 150.
	 */
	int midSchermX = schermBreedte / 2;
	int midSchermY = schermHoogte / 2;

	PlainProbe mClockProbe = new PlainProbe("Clock");
	PlainProbe mInput1Probe = new PlainProbe("Set");
	PlainProbe mInput2Probe = new PlainProbe("Reset");
	PlainProbe mOutputProbe = new PlainProbe("Output");

	ChartOptions curve;

	public Latch_variant() {
		super("Latch");

		int x, y;

		// create boolean input ui
		x = midSchermX - 200; y = midSchermY;

		// Switches sit at x 200, Set at y 75 and Reset at y 225.
		x = midSchermX - 50; y = midSchermY - 75;
		BooleanInputUI input1 = new BooleanInputUI(this, x, y, 1, "Set");

		y = midSchermY + 75;
		BooleanInputUI input2 = new BooleanInputUI(this, x, y, 2, "Reset");

		// nand2a holds an OrPort, while nand2b below holds a NandPort; both sit at x 325, on rows
		// 87 and 213.
		x = midSchermX + 75; y = midSchermY - 75 + 12;
		OrPort nand2a = new OrPort(this, x, y, 5);

		x = midSchermX + 75; y = midSchermY + 75 - 12;
		NandPort nand2b = new NandPort(this, x, y, 6);

		x = midSchermX + 200; y = midSchermY - 75 + 12;
		BooleanOutputUI output1 = new BooleanOutputUI(this, x, y, 7, "Out1");

		x = midSchermX + 200; y = midSchermY + 75 - 12;
		BooleanOutputUI output2 = new BooleanOutputUI(this, x, y, 8, "Out2");

		DigitalChannel ch5 = new DigitalChannel(this, input1, "Out", nand2a, "In1");
		ch5.setProbe(mInput1Probe);	

		DigitalChannel ch6 = new DigitalChannel(this, input2, "Out", nand2b, "In2");
		ch6.setProbe(mInput2Probe);	

		// nand2b's output returns to the OrPort's second input. The crossing row is 213/3 + 174/3
		// = 129 for gates at y 87 and 213.
		DigitalChannel ch7 = new DigitalChannel(this, nand2b, "Out", nand2a, "In2");
		ch7.addDrawingPoint(new Point(nand2b.x() + 50, nand2b.y()));
		ch7.addDrawingPoint(new Point(nand2b.x() + 50, (nand2b.y() / 3) + ((2 * nand2a.y()) / 3)));
		ch7.addDrawingPoint(new Point(nand2b.x() - 50, (nand2b.y() / 3) + ((2 * nand2a.y()) / 3)));
		ch7.addDrawingPoint(new Point(nand2b.x() - 50, nand2a.y() + 12));

		// The OrPort's output returns to the NandPort's first input. It crosses at 29 + 142 = 171
		// with a wider offset of 70, keeping the two return wires apart.
		DigitalChannel ch8 = new DigitalChannel(this, nand2a, "Out", nand2b, "In1");
		ch8.addDrawingPoint(new Point(nand2a.x() + 70, nand2a.y()));
		ch8.addDrawingPoint(new Point(nand2a.x() + 70, (nand2a.y() / 3) + ((2 * nand2b.y()) / 3)));
		ch8.addDrawingPoint(new Point(nand2a.x() - 50, (nand2a.y() / 3) + ((2 * nand2b.y()) / 3)));
		ch8.addDrawingPoint(new Point(nand2a.x() - 50, nand2b.y() - 12));

		// Only this output channel carries a probe; the Out2 channel below is drawn but not
		// charted.
		DigitalChannel ch9 = new DigitalChannel(this, nand2a, "Out", output1, "In");
		ch9.setProbe(mOutputProbe);	

		DigitalChannel ch10 = new DigitalChannel(this, nand2b, "Out", output2, "In");

		// The inherited time probe is assigned before ChartOptions is built from it.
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
		// The base model resets first, then this model's own probes.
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
		// The chart item lands after whatever the base model adds.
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
		Latch_variant latch = new Latch_variant();

		/* Start Simulation Frame */
		SimulationFrame mSim = new SimulationFrame("Latch", latch);
	}
}
