package be.ac.garvevex.ir.desimulation.digital.comp;

import be.ac.garvevex.ir.desimulation.digital.DigitalProcessOneOutput;
import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.graph.Graph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class NandPort extends DigitalProcessOneOutput
{
    private static final long serialVersionUID = 1L;
    /*** the default nbr of Inputs for a NandPort */
    static final int DEFAULT_NBR_INPUTS = 2;

    /**
     * @param g
     *            the graph this port will be drawn in
     * @param x
     *            the X position of the port
     * @param y
     *            the y position of the port
     * @param id
     *            the Identifier for this port.
     * @param nbrInputs
     *            the number of input lines for the NAND port
     */
    public NandPort(Graph g, int x, int y, int id, int nbrInputs)
    {
        super(g, x, y, id, nbrInputs);

        // Place the output at a better location (from the circle,
        // notfrom
        // the origin)
        // At (mSz + 1 + mSz / 2)
        getConnector("Out").setCoordinates(mSz + 1 + (int)(mSz / 2), 0);

        // We also have to modify mA & mB
        // Y dimension should be as large as mSz
        mB = mSz;
        mSz = 25;

        // We only need to adapt the output connector, as the calling
        // constructor could
        // not know about this Graphics editing.
        for (Connector c : mConnectors)
        {
            // This moves the "Out" connector 8 px further left after setCoordinates above. If mSz
            // were 25, that gives 38 - 8 = 30.
            if (c.getName().startsWith("Out"))
                c.mX0 = c.mX0 - 8;
        }
    }

    /**
     * @param g
     *            the graph this port will be drawn in
     * @param x
     *            the X position of the port
     * @param y
     *            the y position of the port
     * @param nodeCount
     *            the Identifier for this port.
     */
    public NandPort(Graph g, int x, int y, int nodeCount)
    {
        this(g, x, y, nodeCount, DEFAULT_NBR_INPUTS);
    }

    /**
     * Create a NandPort with default values<br>
     * Used to create a NandPort instance inside the ComponentFactory.
     */
    public NandPort()
    {
        this(null, 0, 0, 0, DEFAULT_NBR_INPUTS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Boolean transferFunction(Boolean[] input)
    {
        // NAND is the negated AND. At least one input is needed, and a false input stops the
        // reading of later inputs.
        Boolean result = input[0];
        for (int i = 1; i < input.length; i++)
            result = result && input[i];

        return !result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void draw(Graphics2D g)
    {
        int x, y;

        x = mX0;
        y = mY0;

        // fill the border in the port colour
        g.setColor(color());
        // With mSz = 25 the border rectangle spans x - 27 to x + 7 and is 54 high, 2 px around the
        // 30 by 50 body.
        g.fillRect(x - (mSz + 2), y - (mSz + 2), 34, (mSz + 2) * 2);
        g.fillOval(x - (mSz - (int)(mSz / 2) + 1), y - (mSz + 2), 40, (mSz + 2) * 2);
        // draw the rectangle with the body

        g.setColor(Color.yellow);
        g.fillRect(x - mSz, y - mSz, 30, mSz * 2);
        g.fillOval(x - mSz + 10, y - mSz, 40, mSz * 2);

        // Draw output circle

        g.setColor(Color.black);

        // The inversion bubble: with mSz = 25 it is a 12 px circle at (x + 25, y - 6), just in
        // front of the body.
        g.fillOval(x + mSz, y - (int)(mSz / 4), (int)(mSz / 2), (int)(mSz / 2));

        // draw the connectors that belong to this program
        drawConnectors(g);

        // draw the text
        g.setColor(Color.blue);
        g.drawString("NAND", x - 23, y + 5);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Rectangle visualArea()
    {
        // The area is 10 px wider than 2 * mA, so the inversion bubble lies inside it.
        return new Rectangle(mX0 - mA, mY0 - mB, 2 * mA + 10, 2 * mB);
    }

    /**
     * @return Which type this object is: we need this when we save the graph and load it up again
     */
    @Override
    public String getType()
    {
        String type = "NandPort";
        return type;
    }
}
