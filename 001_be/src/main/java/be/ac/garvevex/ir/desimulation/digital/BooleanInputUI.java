package be.ac.garvevex.ir.desimulation.digital;

import be.ac.garvevex.ir.desimulation.DESimulator;
import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.ModelEvent;
import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.util.StandardGraphics;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This process works just like an input terminal, but generates its output
 * internally. The process contains a radio button that switches between boolean
 * states.
 */
public class BooleanInputUI extends DigitalProcessOneOutput implements ItemListener {
	private static final String DEFAULT_NAME = "Input";
	private static final String TYPE = "BooleanInputUI";
	private DESimulator mSimulator;
	private GraphModel mModel;
	private String mName;
	private boolean mState = false;
	private JRadioButton mRadioButton = null;

	/**
	 * Constructs a BooleanInputUI instance at (0,0) with the default name
	 * {@value BooleanInputUI#DEFAULT_NAME};
	 */
	public BooleanInputUI() {
		this(null, 0, 0, 0, DEFAULT_NAME);
	}

	public BooleanInputUI(Graph g, int x, int y, int id, String name) {
		// A single output connector with no delay.
		super(g, x, y, id, 0); // output, no delay
		setName(name);
		Connector conn = getConnector(0);
		// The connector sits at the process center; its size is mSz/2+5, for example 15 when mSz
		// is 20.
		conn.setCoordinates(0, 0);
		conn.setIsInput(false);
		conn.setSize(mSz / 2 + 5);
	}

	public void initialize(JPanel panel) {
		mRadioButton = new JRadioButton("");
		panel.add(mRadioButton);
		mRadioButton.setLocation(mX0 - 10, mY0 - 10); // -2,-2 inside -2,+2,+2,+2 outside
		mRadioButton.setSize(mRadioButton.getPreferredSize());
		mRadioButton.addItemListener(this);
	}

	public void initialize(GraphModel m, JPanel modelPanel) {
		initialize(modelPanel);
		// mModel being set is what lets itemStateChanged push the new state into the simulation.
		mModel = m;
	}

	public boolean contains(int x, int y) {
		int xOffset = x - mX0;
		int yOffset = y - mY0;
		// With mSz 20 the radius is 5, so a click at offset (3,4) lies on the edge and still
		// counts.
		int squareSide = mSz / 4;

		// The switch area is only its circle, of radius mSz/4
		// around its center.
		if (xOffset * xOffset + yOffset * yOffset <= squareSide * squareSide)
			return true;

		return false;
	}

	public void describeAttributes(InteractiveObjListener i) {
		super.describeAttributes(i);
		i.Attribute("State", mState ? "high" : "low");
	}

	public void draw(Graphics2D g) {
		if (mRadioButton != null) {
			Color color = mState ? Color.RED : Color.BLUE;
			mRadioButton.setBackground(color);
			mRadioButton.setForeground(color);
		}

		int x = mX0 - mSz / 4;
		int y = mY0 - mSz / 4;
		int circleDiameter = mSz / 2;
		int squareSide = circleDiameter + 6;

		// Switch box.
		g.setColor(Color.BLUE);

		g.drawRect(x - 3, y - 3, squareSide, squareSide);

		// Switch.
		g.fillOval(x, y, circleDiameter, circleDiameter);

		// Colour attributes.
		g.setColor(color());
		StandardGraphics.drawStringRightAligned(g, mName, mX0 - 14, mY0 - 2);
	}

	public String getType() {
		return TYPE;
	}

	public ModelEvent[] initialEvents(DESimulator s) {
		mSimulator = s;
		return null;
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() != mRadioButton)
			return;
		// Toggle first so that the channels receive the new state.
		setState(!mState);
		if (mModel != null && mSimulator != null) {
			// Update all output channels so that they produce "mState" at the
			// current time, and schedule an event for the next time step.
			for (int i = 0; i < mLinks.size(); i++) {
				// Every link is taken to be a DigitalChannel.
				DigitalChannel ch = (DigitalChannel) mLinks.get(i);
				// Only channels leaving this process are driven; links arriving here are skipped.
				if (ch.from() == this) {
					SimData<Boolean> st = new SimData<Boolean>(Boolean.valueOf(mState));
					// Needs initialEvents to have stored mSimulator. Time is truncated to int: at
					// 12.7 the channel is set at 12 and the event is due at 13.
					ch.setState((int) mSimulator.simulationTime(), st);
					mSimulator.addEvent(new DataEvent<Boolean>((int) mSimulator.simulationTime() + 1, ch, this, st));
				}
			}
			mSimulator.repaint();
		}
	}

	protected void reset() {
		super.reset();
		setState(false);
	}

	public void setName(String name) {
		mName = name;
	}

	public void setState(boolean value) {
		mState = value;
	}

	public Boolean transferFunction(Boolean[] input) {
		// Each evaluation flips the state and outputs the new value.
		setState(!mState);
		return mState;
	}
}
