package be.ac.garvevex.ir.desimulation.digital;

import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * A simple 2-state output element.
 */
public class FixedOutput extends DigitalProcessOneOutput {

	private static final long serialVersionUID = 1L;
	
	String mName;
	final boolean mState; 

	/**
	 * Custom constructor.
	 */
	public FixedOutput(Graph g, int x, int y, int id, String name, boolean state) {
		super(g, x, y, id, 1);
		mName = name;
		mState = state;
	}
	
	/**
	 * Default constructor: a high output named "High".
	 */
	public FixedOutput() {
		this(null,0,0,0,"High",true);
	}

	public void initialize(JPanel modelPanel) {
	}
	
	protected void reset() {
	}
		
	public Boolean transferFunction(Boolean[] input) {
		return mState;
	}
	
	public void draw(Graphics2D g) {
		g.setColor( mState ? Color.red : Color.blue );
		g.fillOval(mX0-mSz/4, mY0-mSz/4, 2*mSz/4, 2*mSz/4);
		g.setColor(color());
		g.drawString(mName, mX0-14, mY0-20);
	}

	public String getType() {
		String type = "FixedVoltage";
		return type;
	}
	
	public boolean contains(int x, int y) {
		// squared distance, to avoid Math.sqrt
		double distance = (x - mX0) * (x - mX0) + (y - mY0) * (y - mY0);
		if (distance <= (mSz / 4 * mSz / 4) ) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Calls superclass and appends current state to the list.
	 * @param i the inspector wrapper
	 */
	public void describeAttributes(InteractiveObjListener i) {
		super.describeAttributes(i);
		i.Attribute("State", mState ? "high" : "low");
	}
		
}
