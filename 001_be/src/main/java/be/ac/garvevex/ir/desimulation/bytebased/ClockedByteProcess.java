package be.ac.garvevex.ir.desimulation.bytebased;

import be.ac.garvevex.ir.desimulation.digital.DataProcess;
import be.ac.garvevex.ir.desimulation.digital.SimData;
import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.graph.Graph;

import java.util.Vector;

/**
 * Byte process that calls handleIO on each rising edge of the boolean
 * clock at input 0.
 *
 */

public abstract class ClockedByteProcess extends DataProcess<Object> {

	protected int clockTicks;
	private boolean lastClockState = false;

	public ClockedByteProcess(Graph g, int x, int y, int id, int nbrInputs,
			int nbrOutputs) {
		super(g, x, y, id, nbrInputs, nbrOutputs, Byte.valueOf((byte) 0));
		clockTicks = 0;
	}

	public ClockedByteProcess(Graph g, int x, int y, int id,
			Vector<Connector> connectors, int nbrInputs, int nbrOutputs) {
		super(g, x, y, id, connectors, nbrInputs, nbrOutputs);
		clockTicks = 0;
	}

	public int clockTicks() {
		return clockTicks;
	}

	@Override
	public abstract String getType();

	public abstract void handleIO(Byte[] inputs, Byte[] outputs);

	@Override
	public void transferFunction(SimData<Object>[] input, SimData<Object>[] output)
	{
            // A clock value that is not Boolean is reported and counted as high.
            boolean clockState = true;
		
            if (input[0].getValue() instanceof Boolean)
              clockState = (Boolean) input[0].getValue();
            else {
              System.err.println("Boolean input expected in transferFunction of ClockedByteProcess, received "
                      + input[0].getValue());
            }

            // handleIO runs only on a rising edge, meaning high now and low on the previous call;
            // lastClockState is updated on every call.
            if (clockState && clockState != lastClockState) {
                    Byte[] in = new Byte[input.length];
                    // Inverted clock; 0 whenever handleIO is reached with a Boolean clock.
                    in[0] = clockState == false ? (byte)1 : (byte)0; //inverted clock
                    for (int i = 1; i < input.length; i++)
                            in[i] = (Byte) input[i].getValue();
                    Byte[] out = new Byte[output.length];
                    for (int i = 0; i < output.length; i++)
                            out[i] = mOutputStates[i] == null ? null : (Byte) mOutputStates[i].getValue();
                    handleIO(in, out);
                    for (int i = 0; i < output.length; i++)
                            if (out[i] != null) output[i] = new SimData<Object>(out[i]);
                    // Counts rising edges that were handled.
                    clockTicks++;
            }
            lastClockState = clockState;
	}

	/**
	 * Returns the default byte-connector flags: the first connector (the
	 * clock) is not a byte connector, all others are.
	 * 
	 * @param nbrInputs
	 *            number of inputs
	 * @param nbrOutputs
	 *            number of outputs
	 * @return one flag per connector, true for byte connectors
	 */
	protected static boolean[] getDefaultConnectorIsByteArray(int nbrInputs,
			int nbrOutputs) {
		// Needs at least one connector, otherwise setting index 0 throws
		// ArrayIndexOutOfBoundsException.
		boolean[] isByteArr = new boolean[nbrInputs + nbrOutputs];
		isByteArr[0] = false;
		for (int i = 1; i < isByteArr.length; i++)
			isByteArr[i] = true;
		return isByteArr;
	}
}
