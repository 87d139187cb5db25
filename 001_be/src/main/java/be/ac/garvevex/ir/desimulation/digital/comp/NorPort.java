package be.ac.garvevex.ir.desimulation.digital.comp;

import be.ac.garvevex.ir.desimulation.digital.DigitalProcessOneOutput;
import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.graph.Graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

public class NorPort extends DigitalProcessOneOutput
{
    private static final long serialVersionUID = 1L;
    /*** the default nbr of Inputs for a NorPort */
    static final int DEFAULT_NBR_INPUTS = 2;

    /**
     * Create a Nor port.
     * 
     * @param g
     *            the graph this port will be drawn in
     * @param x
     *            the X position of the port
     * @param y
     *            the y position of the port
     * @param id
     *            the Identifier for this port.
     * @param nbrInputs
     *            the number of input lines for the NOR port
     */
    public NorPort(Graph g, int x, int y, int id, int nbrInputs)
    {
        super(g, x, y, id, nbrInputs);

        // Y dimension should be as large as mSz
        mB = mSz;
    }

    public NorPort(Graph g, int x, int y, int id)
    {
        this(g, x, y, id, DEFAULT_NBR_INPUTS);
    }

    /**
     * Create a NorPort with default values<br>
     * Used to create an NorPort instance inside the ComponentFactory.
     */
    public NorPort()
    {
        this(null, 0, 0, 0, DEFAULT_NBR_INPUTS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Boolean transferFunction(Boolean[] input)
    {
        // NOR is the negated OR. Every input is unboxed, and at least one is required.
        boolean result = input[0];
        for (int i = 1; i < input.length; i++)
        {
            result = result || input[i];
        }
        return !result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void draw(Graphics2D g)
    {
        Font f;

        drawConnectors(g);

        int x = mX0;
        int y = mY0;

        // The gate is drawn 10 px to the left and 4 px narrower than mA, which leaves room for the
        // bubble at the front.
        OrPort.drawOrGate(g, x - 10, y, mA - 4, mB);

        // now place a circle behind these lines!
        g.setColor(Color.black);
        // Bubble diameter is mSz / 2, placed at x + mSz - 20 so that it touches the shifted gate.
        g.fillOval(x + mSz - 20, y - (int)(mSz / 4), (int)(mSz / 2), (int)(mSz / 2));

        // Connectors are drawn again after the gate and bubble, so they end up on top of those
        // shapes.
        drawConnectors(g);

        // make nice black lines to connect the inputs!
        for (Connector c : mConnectors)
        {
            if (c.getName().startsWith("In"))
            {
                g.setColor(c.color());
                g.setStroke(new BasicStroke(2));
                // Each input gets a 17 px lead in its connector colour, bridging from the
                // connector to the curved back.
                g.drawLine(mX0 + c.mX0 - 17, mY0 + c.mY0, mX0 + c.mX0, mY0 + c.mY0);
            }
        }

        // draw the text
        f = new Font("Arial", Font.BOLD, 14);
        g.setColor(Color.blue);
        g.setFont(f);
        g.drawString("NOR", x - 20, y + 5);
    }

    /**
     * @return Which type this object is: we need this when we save the graph and load it up again
     */
    @Override
    public String getType()
    {
        String type = "NorPort";
        return type;
    }
}
