/*
 * Simulates a T flip-flop as a single boxed component with a trigger input, a clock input, and a
 * normal and an inverted output. transferFunction keeps two fields between calls: the stored bit
 * and the clock level from the previous call. It toggles the bit on a falling clock edge while the
 * trigger is high. reset clears both fields. Drawing and hit testing share one WIDTH by HEIGHT
 * rectangle centred on (mX0, mY0).
 */
package be.ac.garvevex.ir.desimulation.digital.circuits;

import be.ac.garvevex.ir.desimulation.digital.DataProcess;
import be.ac.garvevex.ir.desimulation.digital.SimData;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

import java.awt.Color;
import java.awt.Graphics2D;

public class TFlipFlopComponent extends DataProcess<Boolean>
{
    private static final long serialVersionUID = 1L;
    /**
     * The stored bit; output 0 carries it directly and output 1 carries its inverse.
     */
    boolean mState = false;
    /** Clock (input 1) at the previous evaluation, to find its falling edge. */
    boolean mLastClock = false;

    /**
     * The constructor halves these into mA and mB (30 and 50), and draw and contains use the same
     * halves.
     */
    final int WIDTH = 60;
    final int HEIGHT = 100;

    public TFlipFlopComponent()
    {
        this(null, 0, 0, 0);
    }

    public TFlipFlopComponent(Graph g, int x, int y, int id)
    {
        // Two inputs and two outputs: connectors 0 and 1 are the inputs and 2 and 3 the outputs,
        // as the names set below show.
        super(g, x, y, id, 2, 2, Boolean.valueOf(false));
        // Configure the inputs of the TFlipFlop
        getConnector(0).setName("Trigger");
        getConnector(0).setCoordinates(-30, -25);

        getConnector(1).setName("Clock");
        getConnector(1).setCoordinates(-30, 0);

        // Configure the outputs of the TFlipFlop
        getConnector(2).setName("Out");
        getConnector(2).setCoordinates(30, -25);

        // inverted output
        getConnector(3).setName("!Out");
        getConnector(3).setCoordinates(30, 25);

        mA = (int)(WIDTH / 2);
        mB = (int)(HEIGHT / 2);
    }

    /**
     * @see be.ac.garvevex.ir.desimulation.digital.DataProcess#initialiseInputStates()
     */
    @Override
    protected void initialiseInputStates()
    {
        for (int i = 0; i < mInputStates.length; i++)
        {
            // Every input starts as false, so the first transferFunction call has non-null values
            // to read.
            mInputStates[i] = new SimData<Boolean>(Boolean.valueOf(false));
        }
    }

    @Override
    protected void reset()
    {
        super.reset();
        // Both fields are cleared; otherwise a clock that was high before the reset could cause a
        // toggle on the first evaluation after it.
        mState = false;
        mLastClock = false;
    }

    public void setState(boolean booleanValue)
    {
        // Overrides the stored bit; the next transferFunction writes it to the outputs unless that
        // call toggles it.
        mState = booleanValue;
    }

    @Override
    public void transferFunction(SimData<Boolean>[] input, SimData<Boolean>[] output)
    {
        // The state toggles once when Clock (input 1) falls while Trigger (input 0) is high. A
        // second evaluation under the same inputs leaves it alone.
        if (mLastClock && !input[1].getValue().booleanValue() && input[0].getValue().booleanValue())
        {
            mState = !mState;
        }
        // The clock level is stored after the test so the next call compares against this one.
        // Example: previous clock true, now false, trigger true, so the state goes from false to
        // true; a repeat call then sees mLastClock false and leaves the state alone.
        mLastClock = input[1].getValue().booleanValue();
        output[0] = new SimData<Boolean>(Boolean.valueOf(mState));

        // The inverted output is written only when the component has two outputs.
        if (mNbrOutputs == 2)
            output[1] = new SimData<Boolean>(Boolean.valueOf(!mState));

    }

    @Override
    public void draw(Graphics2D g)
    {
        g.setColor(color());
        g.fillRect(mX0 - WIDTH / 2, mY0 - HEIGHT / 2, WIDTH, HEIGHT);
        g.setColor(Color.white);
        g.fillRect(mX0 - WIDTH / 2 + 2, mY0 - HEIGHT / 2 + 2, WIDTH - 4, HEIGHT - 4);
        g.setColor(Color.black);
        g.drawString("Trigger", mX0 - WIDTH / 2 + 4, mY0 - HEIGHT / 4 - 4);
        g.drawString("Klok", mX0 - WIDTH / 2 + 4, mY0 + 4);
        g.drawString("Output", mX0 - 8, mY0 - HEIGHT / 4 + 15);
        drawConnectors(g);
    }

    @Override
    public String getType()
    {
        String type = "TFlipFlop";
        return type;
    }

    /**
     * Whether the point lies inside the rectangle of this component.
     */
    @Override
    public boolean contains(int x, int y)
    {
        // The bounds are inclusive: with mX0 = 100, any x from 70 to 130 matches, and likewise any
        // y from mY0 - 50 to mY0 + 50.
        if (x >= mX0 - (WIDTH / 2) && x <= mX0 + (WIDTH / 2) && y >= mY0 - (HEIGHT / 2) && y <= mY0 + (HEIGHT / 2))
            return true;
        else
            return false;
    }

    /* (non-Javadoc)
     * @see be.ac.garvevex.ir.util.interactiveObject.InteractiveObjAttributable#describeAttributes(be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener)
     */
    @Override
    public void describeAttributes(InteractiveObjListener i)
    {
        super.describeAttributes(i);
        // mDelay is shown under the name Period.
        i.Attribute("Period", mDelay);
        i.Attribute("Output", mState ? "high" : "low");
    }
}
