/*
 * A source block with no inputs whose single output is always false, drawn as a framed square
 * labelled 0.
 */
package be.ac.garvevex.ir.desimulation.digital;

import be.ac.garvevex.ir.graph.Graph;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A component without inputs whose single output is always false.
 */
public class FalseComponent extends DataProcess<Boolean> {

	private static final long serialVersionUID = 1L;
	
	static final int nbrInputs = 0;
	final int WIDTH = 20;
	final int HEIGHT = 20;
	
	/**
	 * @param  x , y  initial position of the component
	 */
	public FalseComponent(Graph g, int x, int y, int id) {
		// With zero inputs, the connector list holds only the output, so index 0 below is that
		// output; it is moved to (0, 10), the bottom centre.
		super(g, x, y, id, nbrInputs,1, false);
		// move the output connector:
		getConnector(0).setCoordinates(0, HEIGHT/2);
		mA = WIDTH/2;
		mB = HEIGHT/2;
	}

	public FalseComponent() {
		this(null,0,0,0);
	}
	
	protected void initialiseInputStates() {
		for (int i=0; i<mInputStates.length; i++)
			mInputStates[i] = new SimData<Boolean>(false);
	}
	
	public String getType() {
		return "FalseComponent";
	}
	
	/**
	 * input is empty. DataProcess sends events only when a value changes and starts with no stored
	 * output, so only the first call sends events.
	 */
	public void transferFunction(SimData<Boolean>[] input, SimData<Boolean>[] output) {
		output[0] = new SimData<Boolean>(false);
	}
	
	public void draw(Graphics2D g) {
		g.setColor(color());
		// Draws a 20x20 square in the process colour, then a white 16x16 square inside it, which
		// leaves a 2-pixel border.
		g.fillRect(mX0- WIDTH/2 , mY0-HEIGHT/2, WIDTH, HEIGHT);
		g.setColor(Color.white);
	    g.fillRect(mX0-WIDTH/2+2, mY0-HEIGHT/2+2, WIDTH-4, HEIGHT-4);
		g.setColor(Color.black);
		g.drawString("0", mX0-3, mY0+3);
		drawConnectors(g);
	}
}
