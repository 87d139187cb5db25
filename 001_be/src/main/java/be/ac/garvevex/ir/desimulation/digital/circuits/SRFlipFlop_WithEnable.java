/*
 * Builds the same four-NAND SR latch as the clocked circuit, but the gate signal comes from a
 * hand-set Enable switch instead of a clock, so the latch is opened and closed by the user. The
 * constructor places the switches, gates and displays, wires them, and attaches probes to four
 * channels that feed a single chart. reset resets the probes after the base model, and
 * addMenuItems makes the chart reachable from the menu.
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

import java.awt.Point;

import javax.swing.JMenu;

public class SRFlipFlop_WithEnable extends GraphModel{

	private static final long serialVersionUID = 1L;

	/**
	 * The centre works out to (250, 150); every position below is offset from it.
	 */
	int schermHoogte = 300;
	int schermBreedte = 500;
	int midSchermX = schermBreedte/2;
	int midSchermY = schermHoogte/2;

	/**
	 * mClockProbe keeps its Clock label but records the Enable wire in this model.
	 */
	PlainProbe mClockProbe = new PlainProbe("Clock");
	PlainProbe mInput1Probe = new PlainProbe("Set");
	PlainProbe mInput2Probe = new PlainProbe("Reset");
	PlainProbe mOutputProbe = new PlainProbe("Output");
	ChartOptions curve;

	public SRFlipFlop_WithEnable() {
		super("SR Flipflop with enable");
		// Components
		int x = midSchermX - 200; int y = midSchermY;
		// The variable is still called clock, but it is a BooleanInputUI with id 0 at (50, 150),
		// so the gate level changes only when the user toggles it.
		BooleanInputUI clock = new BooleanInputUI(this, x, y, 0, "Enable");

		// SR Latch
		x = midSchermX - 200; y = midSchermY - 75 - 12;
		// Set and Reset sit 12 pixels outside the gating NANDs' rows, at y 63 and 237.
		BooleanInputUI input1 = new BooleanInputUI(this, x, y, 1, "Set");		
		x = midSchermX - 200; y = midSchermY + 75 + 12;
		BooleanInputUI input2 = new BooleanInputUI(this, x, y, 2, "Reset");		

		x = midSchermX - 75; y = midSchermY - 75;
		// While Enable is low, the gating NANDs hold both latch inputs high, so Set and Reset have
		// no effect.
		NandPort nand1a = new NandPort(this, x, y, 3);
		x = midSchermX - 75; y = midSchermY + 75;
		NandPort nand1b = new NandPort(this, x, y, 4);

		x = midSchermX + 75; y = midSchermY - 75 + 12; 
		// Latch NANDs at y 87 and 213, 12 pixels inward of the gating pair.
		NandPort nand2a = new NandPort(this, x, y, 5);
		x = midSchermX + 75; y = midSchermY + 75 - 12;
		NandPort nand2b = new NandPort(this, x, y, 6);
		// Output
		x = midSchermX + 200; y = midSchermY - 75 + 12;
		// The Uitgang and Omgekeerd displays show the nand2a and nand2b outputs.
		BooleanOutputUI output1 = new BooleanOutputUI(this, x, y, 7, "Uitgang");
		x = midSchermX + 200; y = midSchermY + 75 - 12;
		BooleanOutputUI output2 = new BooleanOutputUI(this, x, y, 8, "Omgekeerd");

		// Channels

		// Enable aansluiten: 2x naar beide nandpoortjes
		DigitalChannel ch1 = new DigitalChannel(this, clock, "Out", nand1a, "In2");
		// The Enable wire bends at (100, 150) and ends at y 87, nand1a's In2 row. The second
		// branch shares that bend and ends at y 213.
		ch1.addDrawingPoint(new Point(clock.x()+50, clock.y()));
		ch1.addDrawingPoint(new Point(clock.x()+50, nand1a.y()+12));
		// Only this branch is probed; the other carries the same level.
		ch1.setProbe(mClockProbe);
		DigitalChannel ch2 = new DigitalChannel(this, clock, "Out", nand1b, "In1");
		ch2.addDrawingPoint(new Point(clock.x()+50, clock.y()));
		ch2.addDrawingPoint(new Point(clock.x()+50, nand1b.y()-12));

		//Input1 met NandPort 1 verbinden
		DigitalChannel ch3 = new DigitalChannel(this, input1, "Out", nand1a, "In1");
		// The probes sit on the Set and Reset wires, so the chart shows the switch levels, not the
		// gated values.
		ch3.setProbe(mInput1Probe);
		DigitalChannel ch4 = new DigitalChannel(this, input2, "Out", nand1b, "In2");
		ch4.setProbe(mInput2Probe);




		// NandPoort 1 met NandPoort 2 verbinden (dwz: uitgang Nand 1 naar ingang Nand 2				
		new DigitalChannel(this, nand1a, "Out", nand2a, "In1");
		// nand1a feeds nand2a In1 and nand1b feeds nand2b In2; neither gating NAND reaches the
		// other side of the latch.
		new DigitalChannel(this, nand1b, "Out", nand2b, "In2");

		// De uitgangen van de Nandpoorten verbinden met de ingangen
		DigitalChannel ch7 = new DigitalChannel(this, nand2b, "Out", nand2a, "In2");
		// The feedback from nand2b runs right to x 375, to y 213/3 + 87*2/3 = 129, left to x 275,
		// and up to y 99, nand2a's In2 row.
		ch7.addDrawingPoint(new Point(nand2b.x()+50, nand2b.y()));
		ch7.addDrawingPoint(new Point(nand2b.x()+50, nand2b.y()/3 + nand2a.y()*2/3));
		ch7.addDrawingPoint(new Point(nand2b.x()-50, nand2b.y()/3 + nand2a.y()*2/3));
		ch7.addDrawingPoint(new Point(nand2b.x()-50, nand2a.y()+12));

		DigitalChannel ch8 = new DigitalChannel(this, nand2a, "Out", nand2b, "In1");
		// The opposite feedback goes out to x 395 and crosses at y 87/3 + 213*2/3 = 171, so the
		// two loops do not overlap.
		ch8.addDrawingPoint(new Point(nand2a.x()+70, nand2a.y()));
		ch8.addDrawingPoint(new Point(nand2a.x()+70, nand2a.y()/3 + nand2b.y()*2/3));
		ch8.addDrawingPoint(new Point(nand2a.x()-50, nand2a.y()/3 + nand2b.y()*2/3));
		ch8.addDrawingPoint(new Point(nand2a.x()-50, nand2b.y()-12));

		DigitalChannel ch9 = new DigitalChannel(this, nand2a, "Out", output1, "In");
		// Only the true output is probed.
		ch9.setProbe(mOutputProbe);
		new DigitalChannel(this, nand2b, "Out", output2, "In");

		// Timeframe
		mTimeProbe = new PlainProbe("");
		// The time probe is assigned to the inherited mTimeProbe and given to ChartOptions first.
		// The traces follow as Output, Set, Reset and then the Enable level under the Clock name.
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
		// Each probe is reset after the base model; any new probe must be added here.
		mOutputProbe.Reset();
		mInput1Probe.Reset();
		mInput2Probe.Reset();
		mClockProbe.Reset();
	}

	public void addMenuItems(JMenu menuBar) {
		super.addMenuItems(menuBar);
		// The chart entry follows the base menu items.
		menuBar.add(new ChartMenuItem(curve));
	}

	public String getLegend1() {
		return "";
	}

	public String getLegend2() {
		return "";
	}

	/** Main method to run simulation. */
	public static void main(String [] args) {
		// Builds the model and opens it in a SimulationFrame with its own title.
		SRFlipFlop_WithEnable flipflop = new SRFlipFlop_WithEnable();
		new SimulationFrame("SRFlipFlop With Enable", flipflop);
	}

}
