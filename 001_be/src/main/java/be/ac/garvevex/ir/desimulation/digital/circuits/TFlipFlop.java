/*
 * Builds a fixed T flip-flop circuit from a clock, a trigger input, two outputs and four NAND
 * gates, placed around the centre of a 500 by 300 canvas. The constructor creates the nodes first,
 * then wires them with channels, so each channel can refer to existing nodes and their positions.
 * Three of the channels carry probes, and those probes feed a chart offered through the menu.
 * Calling reset clears the model and these probes together. main opens the circuit in a
 * SimulationFrame.
 */
package be.ac.garvevex.ir.desimulation.digital.circuits;

import be.ac.garvevex.ir.data.ChartMenuItem;
import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.PlainProbe;
import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.ModelEvent;
import be.ac.garvevex.ir.desimulation.SimulationFrame;
import be.ac.garvevex.ir.desimulation.digital.BooleanInputUI;
import be.ac.garvevex.ir.desimulation.digital.BooleanOutputUI;
import be.ac.garvevex.ir.desimulation.digital.Clock;
import be.ac.garvevex.ir.desimulation.digital.DataProcess;
import be.ac.garvevex.ir.desimulation.digital.DigitalChannel;
import be.ac.garvevex.ir.desimulation.digital.comp.NandPort;

import java.awt.Point;

import javax.swing.JMenu;

/**
 * The model of a T flipflop built from NAND ports.
 * 
 */
public class TFlipFlop extends GraphModel
{
    private static final long serialVersionUID = 1L;
    /**
     * Canvas size; the centre (250, 150) computed from it is the reference that every node
     * position below is offset from.
     */
    int schermHoogte = 300;
    int schermBreedte = 500;
    int midSchermX = schermBreedte / 2;
    int midSchermY = schermHoogte / 2;
    /**
     * The array sizes must cover the highest indexes used in the constructor, nodes[7] and
     * links[10], or the assignments there throw ArrayIndexOutOfBoundsException.
     */
    int aantalNodes = 8;
    int aantalLinks = 11;
    int aantalEvents = 1;

    DataProcess<?>[] nodes = new DataProcess[aantalNodes];
    DigitalChannel[] links = new DigitalChannel[aantalLinks];
    ModelEvent[] events;
    /**
     * Node positions are kept in mx and my so the wire waypoints below can be computed from them.
     */
    int mx[];
    int my[];

    PlainProbe mClockProbe = new PlainProbe("Clock");
    PlainProbe mInputProbe = new PlainProbe("Input");
    PlainProbe mOutputProbe = new PlainProbe("Output");

    ChartOptions curve;

    public TFlipFlop()
    {
        super("T Flipflop");
        mx = new int[aantalNodes];
        my = new int[aantalNodes];
        nodes = new DataProcess[aantalNodes];

        // voeg toe aan de mx en my een waarde
        // clock, trigger, outputs en vier nand ports
        mx[0] = midSchermX - 200;
        // With the centre at (250, 150), the clock sits at (50, 150) and the trigger at (50, 63).
        // NAND 3 and NAND 4 sit at x 175, NAND 5 and NAND 6 at x 325 with y 87 and 213, and the
        // outputs at x 450.
        my[0] = midSchermY;
        nodes[0] = new Clock(this, mx[0], my[0], 0, 50);
        mx[1] = midSchermX - 200;
        my[1] = midSchermY - 75 - 12;
        nodes[1] = new BooleanInputUI(this, mx[1], my[1], 1, "Trigger");
        mx[2] = midSchermX + 200;
        my[2] = midSchermY + 75 - 12;
        nodes[2] = new BooleanOutputUI(this, mx[2], my[2], 2, "Omgekeerd");
        mx[3] = midSchermX - 75;
        my[3] = midSchermY - 75;
        nodes[3] = new NandPort(this, mx[3], my[3], 3);
        mx[4] = midSchermX - 75;
        my[4] = midSchermY + 75;
        nodes[4] = new NandPort(this, mx[4], my[4], 4);
        mx[5] = midSchermX + 75;
        my[5] = midSchermY - 75 + 12;
        nodes[5] = new NandPort(this, mx[5], my[5], 5);
        mx[6] = midSchermX + 75;
        my[6] = midSchermY + 75 - 12;
        nodes[6] = new NandPort(this, mx[6], my[6], 6);
        mx[7] = midSchermX + 200;
        my[7] = midSchermY - 75 + 12;
        nodes[7] = new BooleanOutputUI(this, mx[7], my[7], 7, "Uitgang");

        links = new DigitalChannel[aantalLinks];
        links[0] = new DigitalChannel(this, nodes[0], nodes[0]);
        // Clock output 0 goes to input 1 of NAND 3. The wire runs 50 pixels right, then vertically
        // to y = my[3] + 12.
        links[1] = new DigitalChannel(this, nodes[0], 0, nodes[3], 1);

        links[1].addDrawingPoint(new Point(mx[0] + 50, my[0]));
        links[1].addDrawingPoint(new Point(mx[0] + 50, my[3] + 12));

        links[1].setProbe(mClockProbe);
        // Clock also feeds NAND 4 and shares the first bend at x = mx[0] + 50, so the two wires
        // overlap until they split.
        links[2] = new DigitalChannel(this, nodes[0], nodes[4]);
        links[2].addDrawingPoint(new Point(mx[0] + 50, my[0]));
        links[2].addDrawingPoint(new Point(mx[0] + 50, my[4] - 12));

        // Trigger reaches both front gates: NAND 3 through this channel, and input 1 of NAND 4
        // through links[4].
        links[3] = new DigitalChannel(this, nodes[1], nodes[3]);
        links[3].setProbe(mInputProbe);

        links[4] = new DigitalChannel(this, nodes[1], 0, nodes[4], 1);
        links[4].addDrawingPoint(new Point(mx[1] + 30, my[1]));
        links[4].addDrawingPoint(new Point(mx[1] + 30, my[4] + 12));

        // The front gates feed the cross-coupled pair: NAND 3 drives input 0 of NAND 5, and NAND 4
        // drives input 1 of NAND 6.
        links[5] = new DigitalChannel(this, nodes[3], 0, nodes[5], 0);

        links[6] = new DigitalChannel(this, nodes[4], 0, nodes[6], 1);

        // terugkoppeling tussen de twee uitgangspoorten
        links[7] = new DigitalChannel(this, nodes[6], 0, nodes[5], 1);
        // Each back gate's output returns to the other's free input, so the pair keeps its value
        // between pulses. The horizontal runs sit at one third and two thirds of the way between
        // the gates: 213/3 + 174/3 = 71 + 58 = 129 here, and 29 + 142 = 171 for links[8], so the
        // two feedback wires do not overlap.
        links[7].addDrawingPoint(new Point(mx[6] + 50, my[6]));
        links[7].addDrawingPoint(new Point(mx[6] + 50, my[6] / 3 + my[5] * 2
                / 3));
        links[7].addDrawingPoint(new Point(mx[6] - 50, my[6] / 3 + my[5] * 2
                / 3));
        links[7].addDrawingPoint(new Point(mx[6] - 50, my[5] + 12));

        links[8] = new DigitalChannel(this, nodes[5], 0, nodes[6], 0);
        links[8].addDrawingPoint(new Point(mx[5] + 70, my[5]));
        links[8].addDrawingPoint(new Point(mx[5] + 70, my[5] / 3 + my[6] * 2
                / 3));
        links[8].addDrawingPoint(new Point(mx[5] - 50, my[5] / 3 + my[6] * 2
                / 3));
        links[8].addDrawingPoint(new Point(mx[5] - 50, my[6] - 12));

        // NAND 5 drives node 7 and NAND 6 drives node 2; only the first of these channels is
        // probed.
        links[9] = new DigitalChannel(this, nodes[5], nodes[7]);
        links[9].setProbe(mOutputProbe);
        // 2e outputs

        links[10] = new DigitalChannel(this, nodes[6], nodes[2]);

        // Create the chart curve
        mTimeProbe = new PlainProbe("");
        // The chart is built on mTimeProbe, with the output, input and clock probes added as
        // curves. These are the same probe objects set on links 9, 3 and 1.
        curve = new ChartOptions(mTimeProbe);
        curve.AddData(mOutputProbe);
        curve.AddData(mInputProbe);
        curve.AddData(mClockProbe);
        curve.mName = "In- & Uitgangen";
        curve.mXMin = 0;
        curve.mYMin = 0;
        curve.mShowYmarks = false;
        curve.mXWindowSz = 500;
        curve.mConnectDataPoints = true;
        curve.mConnectConstant = true;
        curve.mYOffset = 2;
    }

    /**
     * Reset the model and clear the probes.
     */
    @Override
	public void reset()
    {
        // The model is reset first, then the three probes, so the chart starts empty along with
        // the new run.
        super.reset();
        mOutputProbe.Reset();
        mInputProbe.Reset();
        mClockProbe.Reset();
    }

    /**
     * Add the charting items to the menu
     */
    @Override
	public void addMenuItems(JMenu menuBar)
    {
        super.addMenuItems(menuBar);
        // Adds one menu entry built from the chart options made in the constructor.
        menuBar.add(new ChartMenuItem(curve));
    }

    /*
     * (non-Javadoc)
     * 
     * @see be.ac.garvevex.ir.desimulation.GraphModel#getLegend1()
     */
    @Override
	public String getLegend1()
    {
        // This circuit shows no legend text.
        return "";
    }

    /*
     * (non-Javadoc)
     * 
     * @see be.ac.garvevex.ir.desimulation.GraphModel#getLegend2()
     */
    @Override
	public String getLegend2()
    {
        return "";
    }

    /**
     * Run this Model in a frame.
     */
    public static void main(String[] s)
    {
        // Builds the circuit and shows it in a SimulationFrame titled TFlipFlop.
        TFlipFlop flipflop = new TFlipFlop();
        new SimulationFrame("TFlipFlop", flipflop);
    }
}
