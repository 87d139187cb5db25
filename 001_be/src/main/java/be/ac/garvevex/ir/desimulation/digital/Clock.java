/*
 * Generates a square wave by feeding its own output back into itself. initialize links connector 1
 * (FbOut) to connector 0 (FbIn) with a DigitalChannel, and initialEvents then puts one true event
 * on that loop at time 0. initialize must therefore run first, because initialEvents reads link 0
 * of connector 0. Each call of transferFunction flips mState and sends it on every output, both
 * the feedback and connector 2 ("Out"), with the period held in mDelay. mTicks counts the calls
 * that turn the state low, and reset clears it.
 */
package be.ac.garvevex.ir.desimulation.digital;

import be.ac.garvevex.ir.desimulation.DESimulator;
import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.ModelEvent;
import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.JPanel;

public class Clock extends DataProcess<Boolean> {
	private static final String TYPE = "Clock";
	private static final int DEFAULT_PERIOD = 40;
	private static final int SIZE = 22;
	private long mTicks = 0L;
	/**
	 * Starts high, but reset sets it low.
	 */
	private boolean mState = true;

	/**
	 * Constructs a clock at coordinate (0,0) with a default period
	 * {@value Clock#DEFAULT_PERIOD}
	 */
	public Clock() {
		this(null, 0, 0, 0, DEFAULT_PERIOD);
	}

	public Clock(Graph g, int x, int y, int id, int period) {
		super(g, x, y, id, 1, 2, Boolean.valueOf(false));

		Connector conn;
		conn = getConnector(0);
		// feedback in.
		conn.setName("FbIn");
		conn.setSize(0);
		conn.setCoordinates(0, 0);
		conn = getConnector(1);
		// feedback out.
		conn.setName("FbOut");
		conn.setSize(0);
		conn.setIsInput(false);
		conn.setCoordinates(0, 0);
		conn = getConnector(2);
		// clock out
		conn.setName("Out");
		conn.setSize(SIZE);
		conn.setIsInput(false);
		conn.setCoordinates(14, 0);
		mDelay = period;
		// Set the minimum extent for selection/redraw purposes.
		setSize(SIZE);
	}

	protected void initialiseInputStates() {
		for (int i = 0; i < mInputStates.length; i++)
			mInputStates[i] = new SimData<Boolean>(Boolean.valueOf(false));
	}

	public void initialize(GraphModel m, JPanel modelPanel) {
		// This check stops a second call from adding another feedback channel.
		if (getConnector(0).nbrLinks() == 0)
			new DigitalChannel(m, this, "FbOut", this, "FbIn");
	}

	public boolean contains(int x, int y) {
		int xOffset = x - mX0;
		int yOffset = y - mY0;
		// The test compares the squared distance with 2*mSz*mSz: with mSz 22 the limit is 968, so
		// an offset of (22,21), giving 484+441=925, still counts as inside.
		int squareSide = mSz;

		// The clock area is a circle of radius mSz*sqrt(2) around its center.
		if (xOffset * xOffset + yOffset * yOffset <= squareSide * squareSide * 2)
			return true;

		return false;
	}

	public void describeAttributes(InteractiveObjListener i) {
		super.describeAttributes(i);
		i.Attribute("Period", mDelay);
		i.Attribute("State", mState ? "high" : "low");
	}

	public long getClockTick() {
		return mTicks;
	}

	public void draw(Graphics2D g) {
		BasicStroke newStroke = new BasicStroke(2.0f);
		Stroke oldStroke = g.getStroke();
		int x = mX0 - mSz / 2;
		int y = mY0 - mSz / 2;
		// Clock.
		g.setStroke(newStroke);
		g.setColor(Color.white);
		g.fillOval(x, y, mSz, mSz);
		// The colours are the reverse of BooleanOutputUI: blue when high, red when low.
		g.setColor(mState ? Color.BLUE : Color.RED);
		g.drawOval(x, y, mSz, mSz);
		g.drawLine(mX0, mY0, mX0, y + 2);
		g.drawLine(mX0, mY0, mX0 + mSz / 4, mY0);
		g.setColor(color());
		g.drawString("Clock", mX0 - 20, mY0 - 20);
		// Restoring the stroke keeps the 2-pixel width from affecting later drawing.
		g.setStroke(oldStroke);
	}

	public long getTicks() {
		return mTicks;
	}

	public String getType() {
		return TYPE;
	}

	public ModelEvent[] initialEvents(DESimulator s) {
		return new ModelEvent[] { new DataEvent<Boolean>(0f, (DigitalChannel) getConnector(0).getLink(0), this,
				new SimData<Boolean>(Boolean.valueOf(true))) };
	}

	protected void reset() {
		super.reset();
		mTicks = 0;
		setState(false);
	}

	public void setState(boolean value) {
		mState = value;
	}

	public void transferFunction(SimData<Boolean>[] input, SimData<Boolean>[] output) {
		setState(!mState);
		for (int i = 0; i < output.length; i++)
			output[i] = new SimData<Boolean>(Boolean.valueOf(mState));
		// Starting from low, one call makes the state high with no tick, and the next makes it low
		// and raises mTicks to 1, so there is one tick per high-then-low cycle.
		if (!mState)
			mTicks++;
	}
}
