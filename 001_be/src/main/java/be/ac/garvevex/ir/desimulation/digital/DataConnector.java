package be.ac.garvevex.ir.desimulation.digital;

import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.graph.Node;

import java.awt.Color;

/**
 * A DataConnector is a Connector with some state. 
 * 
 *
 * Object coupling: 
 * - DataProcess is the creator of DataConnector
 * - DataChannel sets the states of its DataConnectors
 */
public class DataConnector<Type> extends Connector {

	private SimData<Type> mState = null;
	
	public DataConnector(Node n, int id, boolean isInput) {
		super(n, id, isInput);
	}

	public DataConnector(int id, String name, int deltaX, int deltaY, boolean isInput, Type val) {
		super(null, id, name, deltaX, deltaY, isInput);
		mState = new SimData<Type>(val);
	}

	public final void setState(SimData<Type> state) {
		mState = state;
	}
	
	public void setState(SimData<Type> state, Color color) {
		setState(state);
		setColor(color);
	}

	/**
	 * The class of the held value, or Object when there is no value.
	 */
	public Class<?> dataType() {
		if (mState == null || mState.getValue() == null) return Object.class;
		return mState.getValue().getClass();
	}
	
	public SimData<Type> getState() {
		return mState;
	}
}
