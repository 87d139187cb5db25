package be.ac.garvevex.ir.desimulation.digital.comp;

import be.ac.garvevex.ir.desimulation.digital.DigitalProcessOneOutput;
import be.ac.garvevex.ir.graph.Graph;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;

public class NotPort extends DigitalProcessOneOutput
{
    private static final long serialVersionUID = 1L;

    /**
     * Create a NotPort
     * 
     * @param g
     *            the graph this port will be drawn in
     * @param x
     *            the X position of the port
     * @param y
     *            the y position of the port
     * @param nodeCount
     *            the Identifier for this port.
     */
    public NotPort(Graph g, int x, int y, int nodeCount)
    {
        // A NOT port always has exactly one input.
        super(g, x, y, nodeCount, 1);

        // Place the output at a better location (behind the circle,
        // not from
        // the origin)
        getConnector("Out").setCoordinates(mSz + 1 + (int)(20), 0);

        // We also have to modify mA
        mA = mA + 15;
        // Y dimension should be as large as mSz
        mB = mSz;

    }

    public NotPort()
    {
        this(null, 0, 0, 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Boolean transferFunction(Boolean[] input)
    {
        boolean result = !input[0];
        return result;
    }

    @Override
    public void draw(Graphics2D g)
    {
        int[] x_coord, y_coord;
        int x, y;

        drawConnectors(g);

        x = mX0;
        y = mY0;

        x_coord = new int[5];
        y_coord = new int[5];
        // The body triangle is 50 by 50, from the left edge at x - 25 to the tip at (x + 25, y).
        // Only the first three points are used.
        x_coord[0] = x - 25;
        y_coord[0] = y - 25;
        x_coord[1] = x - 25;
        y_coord[1] = y + 25;
        x_coord[2] = x - 25 + 50;
        y_coord[2] = y;

        // fill the border triangle and circle in the port colour
        int[] x1 = {x - 27, x - 27, x - 25 + 54};
        int[] y1 = {y - 27, y + 27, y};
        g.setColor(color());
        Polygon driehoek_bg = new Polygon(x1, y1, 3);
        g.fillPolygon(driehoek_bg);
        // The 24 px border circle at x + 23 surrounds the 20 px bubble at x + 25.
        g.fillOval(x - 25 + 48, y - 12, 24, 24);

        Font f = new Font("Arial", Font.BOLD, 16);
        g.setColor(Color.yellow);
        Polygon driehoek = new Polygon(x_coord, y_coord, 3);
        g.fillPolygon(driehoek);
        g.fillOval(x - 25 + 50, y - 10, 20, 20);

        // draw the text
        g.setColor(Color.blue);
        g.setFont(f);
        g.drawString("NOT", x - 22, y + 5);
    }

    @Override
    public Rectangle visualArea()
    {
        // Width 72 covers x - 25 to x + 47, the right edge of the border circle.
        return new Rectangle(mX0 - 25, mY0 - 25, 50 + 22, 50);
    }

    /**
     * @return Which type this object is: we need this when we save the graph and load it up again
     */
    @Override
    public String getType()
    {
        String type = "NotPort";
        return type;
    }
}
