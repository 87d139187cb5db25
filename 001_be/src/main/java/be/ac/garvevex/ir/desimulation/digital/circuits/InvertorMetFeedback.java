/*
 * Builds two feedback demos for the simulator: a single NOT gate whose output is wired back into
 * its own input, and a pair of NOT gates wired in a ring that an input labelled Set also drives.
 * Each loop's output is shown on a display, and the single gate's output channel records into a
 * probe that a chart plots; the menu offers that chart. initialEvents seeds both loops with false
 * values at time zero on top of the model's own events. reset resets the probe together with the
 * model.
 */
package be.ac.garvevex.ir.desimulation.digital.circuits;

import be.ac.garvevex.ir.data.ChartMenuItem;
import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.PlainProbe;
import be.ac.garvevex.ir.desimulation.DESimulator;
import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.ModelEvent;
import be.ac.garvevex.ir.desimulation.SimulationFrame;
import be.ac.garvevex.ir.desimulation.digital.BooleanInputUI;
import be.ac.garvevex.ir.desimulation.digital.BooleanOutputUI;
import be.ac.garvevex.ir.desimulation.digital.DataEvent;
import be.ac.garvevex.ir.desimulation.digital.DigitalChannel;
import be.ac.garvevex.ir.desimulation.digital.SimData;
import be.ac.garvevex.ir.desimulation.digital.comp.NotPort;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenu;

public class InvertorMetFeedback
extends GraphModel
{
    private static final long serialVersionUID = 1L;

    int schermHoogte = 300;
    int schermBreedte = 500;
    int midSchermX = schermBreedte / 2;
    int midSchermY = schermHoogte / 2;
    /**
     * This probe is attached to ch3, the single gate's output channel, and is the data source of
     * the chart.
     */
    PlainProbe mOutputProbe = new PlainProbe("Output");
    ChartOptions curve;
    DigitalChannel ch1, ch3, ch4, ch5, ch6;
    NotPort notport, notport2, notport3;

    public InvertorMetFeedback () {
        super ("InvertorMetFeedback");

        int x = midSchermX -75, y = midSchermY -75;

        notport = new NotPort (this, x, y, 1);
        notport.mDelay = 20;
        // Out is wired straight back to In; with the gate at (175,75), the bends (225,75),
        // (225,115), (105,115) and (105,75) route the wire round the gate.
        ch1 = new DigitalChannel (this, notport, "Out", notport, "In");
        ch1.addDrawingPoint (new Point (notport.x() + 50, notport.y()));
        ch1.addDrawingPoint (new Point (notport.x() + 50, notport.y()+40));
        ch1.addDrawingPoint (new Point (notport.x() - 70, notport.y()+40));
        ch1.addDrawingPoint (new Point (notport.x() - 70, notport.y()));

        // outputs
        x = midSchermX +200;
        BooleanOutputUI output1 = new BooleanOutputUI (this, x, y, 7, "Uitgang");
        ch3 = new DigitalChannel (this, notport, "Out", output1, "In");
        ch3.setProbe (mOutputProbe);

        x = midSchermX -205; y = midSchermY +75;
        // The Set input sits at (45,225), notport2 at (175,225) and notport3 at (325,225).
        BooleanInputUI input1 = new BooleanInputUI (this, x, y, 1, "Set");

        x = midSchermX -75; 
        notport2 = new NotPort (this, x, y, 2);
        notport2.mDelay = 20;

        x = midSchermX +75; 
        notport3 = new NotPort (this, x, y, 3);
        notport3.mDelay = 20;

        // links
        new DigitalChannel (this, input1, "Out", notport2, "In");
        // notport2 feeds notport3, and ch4 brings notport3 back to notport2's In, so that input
        // has two incoming channels: one from Set and one from the ring.
        ch5=new DigitalChannel (this, notport2, "Out", notport3, "In");
        // The forward link of the ring starts in the true state.
        ch5.setState (0, new SimData<Boolean> (Boolean.valueOf (true)));

        ch4 = new DigitalChannel (this, notport3, "Out", notport2, "In");
        ch4.addDrawingPoint (new Point (notport3.x() + 50, notport3.y()));
        ch4.addDrawingPoint (new Point (notport3.x() + 50, notport3.y()+40));
        ch4.addDrawingPoint (new Point (notport2.x() - 70, notport3.y()+40));
        ch4.addDrawingPoint (new Point (notport2.x() - 70, notport3.y()));

        // outputs
        x = midSchermX +200;
        BooleanOutputUI output2 = new BooleanOutputUI (this, x, y, 7, "Uitgang");
        ch6 = new DigitalChannel (this, notport3, "Out", output2, "In");

        // configure probe
        mTimeProbe = new PlainProbe ("");
        // configure curve and chart
        curve = new ChartOptions (mOutputProbe);
        // The chart plots mOutputProbe in an 800-wide x window starting at 0, joins the points,
        // holds constant values between them and shifts y by 2, without y marks, correlation or
        // min/max sliders.
        curve.mName = "In- & Uitgangen";
        curve.mXMin = 0; curve.mYMin = 0;
        curve.mShowYmarks = false;
        curve.mXWindowSz=800;
        curve.mConnectDataPoints = true;
        curve.mConnectConstant    = true;
        curve.mYOffset = 2;
        curve.mShowCorrelation  = false;
        curve.mMinMaxSliders  = false;
    }

	@Override
	public void reset() {
			super.reset();
			// The probe is reset together with the model, so a new run does not start with old
			// samples in the chart.
			mOutputProbe.Reset ();
	}

	@Override
	public Iterator<ModelEvent> initialEvents (DESimulator sim) {
			List<ModelEvent> events = new ArrayList<ModelEvent> ();
			// Every event the superclass supplies is kept, and the loop seeds are appended after
			// them.
			Iterator<ModelEvent> it = super.initialEvents (sim);
			while (it.hasNext ())
					events.add (it.next ());

			SimData<Boolean> st = new SimData<Boolean> (Boolean.valueOf (false));
			// Both seeds are at time 0 and carry false: one on ch1 with notport, and one on ch4
			// with notport3, giving each loop a starting value.
			DataEvent<Boolean> ev =new DataEvent<Boolean> (0.0f, ch1, notport, st);
			DataEvent<Boolean> ev2 = new DataEvent<Boolean> (0.0f, ch4, notport3, new SimData<Boolean> (Boolean.valueOf (false)));
			new DataEvent<Boolean> (0.0f, ch5, notport2, new SimData<Boolean> (Boolean.valueOf (true)));

			events.add (ev);
			events.add (ev2);
			return events.iterator ();
	}

	@Override
	public void addMenuItems (JMenu menuBar) {
			// Only the chart item is added; the superclass's addMenuItems is not called here.
			menuBar.add(new ChartMenuItem(curve));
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
     * Opens the model in a simulation frame under the title InvertorMetFeedback.
     */
    public static void main( String[] args) {
        InvertorMetFeedback invertorMetFeedback = new InvertorMetFeedback ();
        new SimulationFrame ("InvertorMetFeedback", invertorMetFeedback, false);
    }
}
