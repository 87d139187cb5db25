/*
 * Builds a clocked SR latch out of four NAND gates on a 500 by 300 canvas and charts its signals
 * over time. The constructor places a clock, the Set and Reset inputs, two gating NANDs, two
 * cross-coupled NANDs and two outputs, then wires them with channels. Four of those channels carry
 * probes that also feed one chart. reset resets the probes after the base model, and addMenuItems
 * exposes the chart through a menu entry.
 */
package be.ac.garvevex.ir.desimulation.digital.circuits;

import be.ac.garvevex.ir.data.ChartMenuItem;
import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.PlainProbe;
import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.SimulationFrame;
import be.ac.garvevex.ir.desimulation.digital.BooleanInputUI;
import be.ac.garvevex.ir.desimulation.digital.BooleanOutputUI;
import be.ac.garvevex.ir.desimulation.digital.Clock;
import be.ac.garvevex.ir.desimulation.digital.DigitalChannel;
import be.ac.garvevex.ir.desimulation.digital.comp.NandPort;

import java.awt.Point;

import javax.swing.JMenu;

public class SRFlipFlop extends GraphModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Canvas size; every component position below is an offset from the centre derived from it,
	 * here (250, 150).
	 */
	int schermHoogte = 300;
	int schermBreedte = 500;
	int midSchermX = schermBreedte/2;
	int midSchermY = schermHoogte/2;

	/**
	 * Each probe is attached to one channel below and also added to the chart, so the chart's
	 * traces come from these four wires.
	 */
	PlainProbe mClockProbe = new PlainProbe("Clock");
	PlainProbe mInput1Probe = new PlainProbe("Set");
	PlainProbe mInput2Probe = new PlainProbe("Reset");
	PlainProbe mOutputProbe = new PlainProbe("Output");
	ChartOptions curve;

	public SRFlipFlop() {
		super("SR Flipflop");
		// Components
		int x = midSchermX - 200; int y = midSchermY;
		// The clock sits at (50, 150), level with the centre, so its wire can branch up and down
		// to both gating NANDs.
		Clock clock = new Clock(this, x, y, 0, 100);

		// SR Latch
		x = midSchermX - 200; y = midSchermY - 75 - 12;
		// Set at (50, 63) and Reset at (50, 237), 12 pixels beyond the gating NANDs' rows at y 75
		// and 225.
		BooleanInputUI input1 = new BooleanInputUI(this, x, y, 1, "Set");		
		x = midSchermX - 200; y = midSchermY + 75 + 12;
		BooleanInputUI input2 = new BooleanInputUI(this, x, y, 2, "Reset");		

		x = midSchermX - 75; y = midSchermY - 75;
		// First stage: nand1a combines Set with the clock and nand1b combines Reset with the
		// clock. While the clock is low, both outputs stay high and the latch holds.
		NandPort nand1a = new NandPort(this, x, y, 3);
		x = midSchermX - 75; y = midSchermY + 75;
		NandPort nand1b = new NandPort(this, x, y, 4);

		x = midSchermX + 75; y = midSchermY - 75 + 12; 
		// Latch NANDs at (325, 87) and (325, 213), 12 pixels nearer the centre than the first
		// stage.
		NandPort nand2a = new NandPort(this, x, y, 5);
		x = midSchermX + 75; y = midSchermY + 75 - 12;
		NandPort nand2b = new NandPort(this, x, y, 6);

		// Output
		x = midSchermX + 200; y = midSchermY - 75 + 12;
		// Outputs share the y of the latch NANDs, so their wires run straight.
		BooleanOutputUI output1 = new BooleanOutputUI(this, x, y, 7, "Uitgang");
		x = midSchermX + 200; y = midSchermY + 75 - 12;
		BooleanOutputUI output2 = new BooleanOutputUI(this, x, y, 8, "Omgekeerd");

		// Channels

		// Clock aansluiten: 2x naar beide nandpoortjes
		DigitalChannel ch1 = new DigitalChannel(this, clock, "Out", nand1a, "In2");
		// The wire bends at (100, 150), then ends at nand1a.y()+12 = 87, the row used for In2.
		ch1.addDrawingPoint(new Point(clock.x()+50, clock.y()));
		ch1.addDrawingPoint(new Point(clock.x()+50, nand1a.y()+12));
		// Only one clock branch carries the probe; both branches carry the same signal.
		ch1.setProbe(mClockProbe);
		// This branch shares the first bend point and ends at nand1b.y()-12 = 213 for In1.
		DigitalChannel ch2 = new DigitalChannel(this, clock, "Out", nand1b, "In1");
		ch2.addDrawingPoint(new Point(clock.x()+50, clock.y()));
		ch2.addDrawingPoint(new Point(clock.x()+50, nand1b.y()-12));

		//Input1 met NandPort 1 verbinden
		DigitalChannel ch3 = new DigitalChannel(this, input1, "Out", nand1a, "In1");
		ch3.setProbe(mInput1Probe);
		DigitalChannel ch4 = new DigitalChannel(this, input2, "Out", nand1b, "In2");
		ch4.setProbe(mInput2Probe);

		// NandPoort 1 met NandPoort 2 verbinden (dwz: uitgang Nand 1 naar ingang Nand 2				
		new DigitalChannel(this, nand1a, "Out", nand2a, "In1");
		new DigitalChannel(this, nand1b, "Out", nand2b, "In2");

		// De uitgangen van de Nandpoorten 2 kruiselings verbinden met de ingangen van de Nandpoorten 2
		DigitalChannel ch7 = new DigitalChannel(this, nand2b, "Out", nand2a, "In2");
		ch7.addDrawingPoint(new Point(nand2b.x()+50, nand2b.y()));
		ch7.addDrawingPoint(new Point(nand2b.x()+50, nand2b.y()/3 + nand2a.y()*2/3));
		ch7.addDrawingPoint(new Point(nand2b.x()-50, nand2b.y()/3 + nand2a.y()*2/3));
		ch7.addDrawingPoint(new Point(nand2b.x()-50, nand2a.y()+12));

		// The mirror route uses x +70 (395) and y = 87/3 + 213*2/3 = 29 + 142 = 171, so its runs
		// never lie on the other feedback wire's runs at x 375 and y 129.
		DigitalChannel ch8 = new DigitalChannel(this, nand2a, "Out", nand2b, "In1");
		ch8.addDrawingPoint(new Point(nand2a.x()+70, nand2a.y()));
		ch8.addDrawingPoint(new Point(nand2a.x()+70, nand2a.y()/3 + nand2b.y()*2/3));
		ch8.addDrawingPoint(new Point(nand2a.x()-50, nand2a.y()/3 + nand2b.y()*2/3));
		ch8.addDrawingPoint(new Point(nand2a.x()-50, nand2b.y()-12));

		// De uitgangen van de Nandpoorten 2 verbinden met de outputwel/niet
		DigitalChannel ch9 = new DigitalChannel(this, nand2a, "Out", output1, "In");
		ch9.setProbe(mOutputProbe);
		new DigitalChannel(this, nand2b, "Out", output2, "In");

		// Timeframe
		mTimeProbe = new PlainProbe("");
		curve = new ChartOptions(mTimeProbe);
		curve.AddData(mOutputProbe);
		curve.AddData(mInput1Probe);
		curve.AddData(mInput2Probe);
		curve.AddData(mClockProbe);
		curve.mName = "In- & Uitgangen";
		curve.mXMin = 0;
		curve.mYMin = 0;
		curve.mShowYmarks = false;
		curve.mXWindowSz = 500;
		curve.mConnectDataPoints = true;
		curve.mConnectConstant = true;
		curve.mYOffset = 2;
		curve.mShowCorrelation = false;
		curve.mMinMaxSliders = false;

	}

	@Override
	public void reset() {
		super.reset();
		// Call reset() of all probes you need to reset
		mOutputProbe.Reset();
		mInput1Probe.Reset();
		mInput2Probe.Reset();
		mClockProbe.Reset();
	}

	public void addMenuItems(JMenu menuBar) {
		super.addMenuItems(menuBar);
		// The chart is reachable only through this entry, which is added after the base model's
		// items.
		menuBar.add(new ChartMenuItem(curve));
	}

	/**
	 * Both legends are empty strings.
	 */
	public String getLegend1() {
		return "";
	}

	public String getLegend2() {
		return "";
	}

	/** Main method to run simulation. */
	public static void main(String [] args) {
		// Builds the model and hands it to SimulationFrame; no other setup is needed.
		SRFlipFlop flipflop = new SRFlipFlop();
		new SimulationFrame("SRFlipFlop", flipflop);
	}

}
