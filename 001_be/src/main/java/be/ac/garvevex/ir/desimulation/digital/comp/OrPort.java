package be.ac.garvevex.ir.desimulation.digital.comp;

import be.ac.garvevex.ir.desimulation.digital.DigitalProcessOneOutput;
import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.graph.Graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * Handles the OR port
 * 
 */
public class OrPort extends DigitalProcessOneOutput
{
    private static final long serialVersionUID = 1L;
    /*** the default nbr of Inputs for an OrPort */
    static final int DEFAULT_NBR_INPUTS = 2;

    /**
     * Create an OR port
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
     *            the number of input lines for the OR port
     */
    public OrPort(Graph g, int x, int y, int id, int nbrInputs)
    {
        super(g, x, y, id, nbrInputs);

        // Y dimension should be as large as mSz
        mB = mSz;

        for (Connector c : mConnectors)
        {
            // Input connectors are moved 10 px right onto the curved back. The 18 px leads drawn
            // in draw() cover the gap.
            if (c.getName().startsWith("In"))
                c.mX0 = c.mX0 + 10;
        }
    }

    public OrPort(Graph g, int x, int y, int id)
    {
        this(g, x, y, id, DEFAULT_NBR_INPUTS);
    }

    /**
     * Create an OrPort with default values<br>
     * Used to create an OrPort instance inside the ComponentFactory.
     */
    public OrPort()
    {
        this(null, 0, 0, 0, DEFAULT_NBR_INPUTS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Boolean transferFunction(Boolean[] input)
    {
        // At least one input is needed. Every input is unboxed.
        boolean result = input[0];
        for (int i = 1; i < input.length; i++)
        {
            result = result || input[i];
        }
        return result;
    }

    /**
     * Draw the OR gate
     * 
     * @param g
     *            the Graphics component
     * @param x
     *            the X reference position
     * @param y
     *            the vertical centre position
     * @param mA
     *            the X dimension
     * @param mB
     *            the Y dimension
     */
    public static void drawOrGate(Graphics2D g, int x, int y, int mA, int mB)
    {
        // 3 arcs
        g.setColor(Color.black);
        // Outer body as the upper and lower quarters of an ellipse 9mA/2 wide and 2mB high. Its
        // left edge is at x - 7mA/2, so its right tip is at x + mA. The multiplications happen
        // before the integer division.
        g.fillArc(x - 7 * mA / 2, y - mB, 9 * mA / 2, 2 * mB, 0, 90);
        g.fillArc(x - 7 * mA / 2, y - mB, 9 * mA / 2, 2 * mB, 0, -90);

        g.setColor(Color.yellow);
        // The yellow fill uses the same ellipse inset by 1 to 2 px, so a black rim stays visible.
        g.fillArc(x - 7 * mA / 2 - 1, y - mB + 2, 9 * mA / 2 - 2, 2 * mB - 3, 0, 90);
        g.fillArc(x - 7 * mA / 2 - 1, y - mB + 1, 9 * mA / 2 - 2, 2 * mB - 3, 0, -90);

        g.setColor(Color.white);
        // A white ellipse 2mA wide, spanning x - 5mA/2 to x - mA/2, cuts the concave back out of
        // the body.
        g.fillArc(x - 5 * mA / 2, y - mB, 2 * mA, 2 * mB, 0, 78);
        g.fillArc(x - 5 * mA / 2, y - mB, 2 * mA, 2 * mB, 0, -78);

        g.setColor(Color.black);
        g.setStroke(new BasicStroke(3));
        // The back outline has a 3 px stroke. Its 72 degree sweep is shorter than the 78 degree
        // white cut-out, so the line ends inside the white area.
        g.drawArc(x - 5 * mA / 2, y - mB, 2 * mA, 2 * mB, 0, 72);
        g.drawArc(x - 5 * mA / 2, y - mB, 2 * mA, 2 * mB, 0, -72);
    }

    @Override
    public void draw(Graphics2D g)
    {
        Font f;

        int x = mX0;
        int y = mY0;

        // The gate is drawn 4 px narrower than mA.
        drawOrGate(g, x, y, mA - 4, mB);
        drawConnectors(g);

        // make nice black lines to connect the inputs!
        for (Connector c : mConnectors)
        {
            if (c.getName().startsWith("In"))
            {
                // set color of Connector
                g.setColor(c.color());
                g.setStroke(new BasicStroke(2));
                g.drawLine(mX0 + c.mX0 - 18, mY0 + c.mY0, mX0 + c.mX0, mY0 + c.mY0);
            }
        }

        // draw the text
        g.setColor(Color.blue);
        f = new Font("Arial", Font.BOLD, 16);
        g.setFont(f);
        g.drawString("OR", x - 10, y + 5);
    }

    /**
     * @return Which type this object is: we need this when we save the graph and load it up again
     */
    @Override
    public String getType()
    {
        String type = "OrPort";
        return type;
    }

}
