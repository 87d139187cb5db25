package be.ac.garvevex.ir.desimulation.digital;

import be.ac.garvevex.ir.graph.Graph;

/**
 * A simple DigitalProcess with one output and n boolean inputs.
 * This makes it easier to read compared to the general DigitalProcess with arrays...
 * 
 */
public abstract class DigitalProcessOneOutput extends DataProcess<Boolean> {

	public DigitalProcessOneOutput(Graph g, int x, int y, int id, int nbrInputs) {
		super(g, x, y, id, nbrInputs, 1, false);
	}

	/**
	 * Used for manual/type-specific behaviour of class. 
	 * @param input the current input values
	 */
	public abstract Boolean transferFunction(Boolean[] input);

	protected void initialiseInputStates() {
		for (int i=0; i<mInputStates.length; i++)
			mInputStates[i] = new SimData<Boolean>(false);
	}

	public void transferFunction(SimData<Boolean>[] input, SimData<Boolean>[] output) {
		Boolean[] in = new Boolean[input.length];
		for (int i=0; i<input.length; i++)
			in[i] = input[i].getValue();
		Boolean res = transferFunction(in);
		for (int i=0; i<output.length; i++)
			output[i] = new SimData<Boolean>(res);
	}
	
}
