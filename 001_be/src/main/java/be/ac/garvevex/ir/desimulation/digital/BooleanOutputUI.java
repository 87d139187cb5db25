/*
 * Shows a boolean signal as a terminal process with one input connector named "In". Each value
 * that arrives is copied into mState by transferFunction, which writes no outputs. The state is
 * shown twice: draw paints the circle outline red for high and blue for low, and setState updates
 * a JLabel with "1" or "0" in the same colours. The label exists only after initialize(JPanel) has
 * run, so a setState before that changes only the field. Both reset and initialize(GraphModel,
 * JPanel) return the state to low.
 */
package be.ac.garvevex.ir.desimulation.digital;

import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class BooleanOutputUI extends DataProcess<Boolean> {
	private static final String DEFAULT_NAME = "Output";
	private static final String FONT = "Courier";
	private static final String TYPE = "BooleanOutputUI";
	private String mName;
	private boolean mState;
	private JLabel mLabel; // to show the state

	public BooleanOutputUI() {
		this(null, 0, 0, 0, DEFAULT_NAME);
	}

	public BooleanOutputUI(Graph g, int x, int y, int id, String name) {
		super(g, x, y, id, 1, 0, Boolean.valueOf(false)); // input, no delay
		setName(name);
		Connector conn = getConnector(0);
		conn.setCoordinates(0, 0);
		conn.setName("In");
	}

	public void initialize(JPanel panel) {
		mLabel = new JLabel("0");
		mLabel.setFont(new Font(FONT, Font.BOLD, 18));
		mLabel.setLocation(mX0 - 3, mY0 - 12); // -2,-2 inside -2,+2,+2,+2
												// outside
		mLabel.setSize(mLabel.getPreferredSize());
		panel.add(mLabel);
	}

	/**
	 * Every input starts as false, so before any event arrives the stored input and the displayed
	 * state agree as low.
	 */
	protected void initialiseInputStates() {
		for (int i = 0; i < mInputStates.length; i++)
			mInputStates[i] = new SimData<Boolean>(Boolean.valueOf(false));
	}

	public void initialize(GraphModel m, JPanel modelPanel) {
		initialize(modelPanel);
		setState(false);
	}

	/**
	 * Compares squared distances to avoid a square root: with mSz 20 the radius is 5, so an offset
	 * of (3,4) gives 9+16=25 and counts as inside.
	 */
	public boolean contains(int x, int y) {
		int xOffset = x - mX0;
		int yOffset = y - mY0;
		int squareSide = mSz / 4;

		// The selectable area is only a circle of radius mSz/4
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
		// Output area.
		int x = mX0 - mSz / 2;
		int y = mY0 - mSz / 2;
		g.setColor(Color.WHITE);
		g.fillOval(x, y, mSz, mSz);
		g.setColor(mState ? Color.RED : Color.BLUE);
		g.drawOval(x, y, mSz, mSz);
		// Colour attributes.
		g.setColor(color());
		g.drawString(mName, mX0 + 15, mY0);
	}

	public String getType() {
		return TYPE;
	}

	protected void reset() {
		super.reset();
		setState(false);
	}

	public void setName(String name) {
		mName = name;
	}

	public void setState(boolean state) {
		mState = state;

		if (mLabel != null) {
			if (mState) {
				mLabel.setText("1");
				mLabel.setBackground(Color.RED);
				mLabel.setForeground(Color.RED);
			} else {
				mLabel.setText("0");
				mLabel.setBackground(Color.BLUE);
				mLabel.setForeground(Color.BLUE);
			}
		}
	}

	/**
	 * Only input[0] is read, and the output array is left untouched.
	 */
	public void transferFunction(SimData<Boolean>[] input, SimData<Boolean>[] output) {
		setState(input[0].getValue().booleanValue());
	}
}
