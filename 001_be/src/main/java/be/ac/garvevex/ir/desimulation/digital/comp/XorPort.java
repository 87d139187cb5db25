package be.ac.garvevex.ir.desimulation.digital.comp;

import be.ac.garvevex.ir.desimulation.digital.DigitalProcessOneOutput;
import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.graph.Graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

public class XorPort extends DigitalProcessOneOutput
{
	private static final long serialVersionUID = 1L;
	/*** the default nbr of Inputs for an XorPort */
	static final int DEFAULT_NBR_INPUTS = 2;

	/**
	 * Create an EXOR port
	 * @param g the graph this port will be drawn in
	 * @param x the X position of the port
	 * @param y the y position of the port
	 * @param nodeCount the Identifier for this port.
	 * @param nbrInputs the number of input lines for the XOR port
	 */
	public XorPort( Graph g, int x, int y, int nodeCount , int nbrInputs)
	{
		super(g, x, y ,nodeCount, nbrInputs);
		
		// Y dimension should be as large as mSz
		mB = mSz ;
	}
	
	public XorPort( Graph g, int x, int y, int nodeCount)
	{
		this (g,x,y,nodeCount, DEFAULT_NBR_INPUTS);
	}
	
	/**
	 * Create an XorPort with default values<br>
	 * Used to create an XorPort instance inside the ComponentFactory.
	 */
	public XorPort( )
	{
		this (null, 0,0, 0, DEFAULT_NBR_INPUTS);
	}

	/**
      * {@inheritDoc}
	 */
	@Override
	public Boolean transferFunction(Boolean[] input)
	{
		// This is the parity of the inputs: true when an odd number of them are true. For example,
		// three true inputs give true.
		boolean result = input[ 0];
		for( int i = 1; i < input.length; i++)
			result = result ^ input[i];
			
		return result;
	}

	/**
      * {@inheritDoc}
	 */
	@Override
	public void draw(Graphics2D g)
	{
		int x = mX0;
		int y = mY0;
		
		// The XOR shape is the OR shape plus a second back line drawn below.
		OrPort.drawOrGate(g, x, y, mA - 4, mB);
		
		// Extra black lines for the XOR-gate
		g.setColor(Color.black);
		
		g.setStroke(new BasicStroke(3));
				
		// Just two lines to be drawn in a different color/width
		// and the rest is ok!
		
		int D = 6; 
		g.drawArc(x - 5 * mA / 2 - D , y - mB + 2, 2 * mA , 2 * mB - 4, 0, 70);
		g.drawArc(x - 5 * mA / 2 - D, y - mB + 2, 2 * mA, 2 * mB  - 4, 0, -70);

		// Put the connectors
		drawConnectors(g);
		
		// make nice black lines to connect the inputs!
		for (Connector c: mConnectors)
		{
			if (c.getName().startsWith("In"))
			{
				// set color of Connector
				g.setColor(c.color());
				g.setStroke(new BasicStroke(2));
				// The leads are only 7 px, because this class does not shift its input connectors
				// the way OrPort does.
				g.drawLine(mX0 + c.mX0 - 7, mY0+ c.mY0, mX0 +c.mX0, mY0 +c.mY0 );
			}				
		}
		
		// write the text
		Font f = new Font("Arial", Font.BOLD, 14);
		g.setColor(Color.blue);
		g.setFont(f);
		g.drawString("XOR", x - 10, y + 5);
		
	}

	/**
	 * @return Which type this object is: we need this when we save the graph and load it up again
	 */
	@Override
	public String getType()
	{
		String type = "XorPort";
		return type;
	}
}
