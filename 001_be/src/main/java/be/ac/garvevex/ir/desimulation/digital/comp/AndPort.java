package be.ac.garvevex.ir.desimulation.digital.comp;

import be.ac.garvevex.ir.desimulation.digital.DigitalProcessOneOutput;
import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.graph.Graph;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * The output is true only when every input is true. Any number of inputs of at least one is
 * allowed.
 */
public class AndPort extends DigitalProcessOneOutput
{
    private static final long serialVersionUID = 1L;
    /*** the default nbr of Inputs for an AndPort */
    static final int DEFAULT_NBR_INPUTS = 2;

    /**
     * Create an AND port.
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
     *            the number of input lines for the AND port
     */
    public AndPort(Graph g, int x, int y, int id, int nbrInputs)
    {
        super(g, x, y, id, nbrInputs);

        // a black border behind
        setColor(Color.black);
        // Y dimension should be as large as mSz
        mB = mSz;

        // Only connectors whose names start with "Out" are moved, 4 px to the right, onto the
        // rounded front of the body.
        for (Connector c : mConnectors)
        {
            if (c.getName().startsWith("Out"))
                c.mX0 = c.mX0 + 4;
        }
    }

    public AndPort(Graph g, int x, int y, int nodeCount)
    {
        this(g, x, y, nodeCount, DEFAULT_NBR_INPUTS);
    }

    /**
     * Create an AndPort with default values<br>
     * Used to create an AndPort instance inside the ComponentFactory.
     */
    public AndPort()
    {
        this(null, 0, 0, 0, DEFAULT_NBR_INPUTS);
    }

    /**
     * @param input
     *            boolean inputs
     * @return the output boolean value
     * @see be.ac.garvevex.ir.desimulation.digital.DigitalProcessOneOutput#transferFunction(Boolean[])
     */
    @Override
    public Boolean transferFunction(Boolean[] input)
    {
        // At least one input is needed. With a single input the output equals that input.
        boolean result = input[0];
        for (int i = 1; i < input.length; i++)
        {
            // Once result is false, the remaining inputs are neither read nor unboxed.
            result = result && input[i];
        }
        return result;
    }

    /**
     * @param g
     *            the Graphics2D used for drawing
     * @see be.ac.garvevex.ir.desimulation.digital.DigitalProcessOneOutput#draw(java.awt.Graphics2D)
     */
    @Override
    public void draw(Graphics2D g)
    {
        int x1 = mX0;
        int y1 = mY0;

        // fill the border in the port colour
        g.setColor(color());
        // The border shapes are 2 px larger on each side than the body: 34 by 54 against 30 by 50,
        // and an oval 54 high against 50.
        g.fillRect(x1 - 27, y1 - 27, 34, 54);
        g.fillOval(x1 - 25 + 12, y1 - 27, 40, 54);

        // draw the rectangle with the body
        g.setColor(Color.yellow);
        g.fillRect(x1 - 25, y1 - 25, 30, 50);
        g.fillOval(x1 - 25 + 10, y1 - 25, 40, 50);

        g.setColor(Color.blue);
        // draw the connectors that belong to this program
        drawConnectors(g);
        // draw the text
        Font f = new Font("Arial", Font.BOLD, 16);
        g.setFont(f);
        g.drawString("AND", x1 - 20, y1 + 5);
    }

    /**
     * @return Which type this object is: we need this when we save the graph and load it up again
     */
    @Override
    public String getType()
    {
        String type = "AndPort";
        return type;
    }
}
