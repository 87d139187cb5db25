/*
 * Specialises the data channel for Boolean signals. Each state change is pushed into both end
 * connectors along with a colour, red for true and blue for false, and is recorded on an attached
 * probe as 1 or 0. The state starts false and resets to false.
 */
package be.ac.garvevex.ir.desimulation.digital;

import be.ac.garvevex.ir.desimulation.Process;
import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.graph.Graph;

import java.awt.Color;

/**
 * Channels carry digital signals, and change to colour blue (low) or red (high)
 * according to their state.
 */
public class DigitalChannel extends DataChannel<Boolean> {

	public DigitalChannel() {
		super();
	}
	public DigitalChannel(Graph g, Connector fromConn, Connector toConn) {
		super(g, fromConn, toConn);
		initialize();
	}
	
	public DigitalChannel(Graph g, Process departure, Process arrival) {
		super(g, departure, arrival);
		initialize();
	}

	public DigitalChannel(Graph g, Process departure, int departureConnector, Process arrival, int arrivalConnector) {
		super(g, departure, departureConnector, arrival, arrivalConnector);
		initialize();
	}
	
	public DigitalChannel(Graph g, Process departure, String departureConnector, Process arrival, String arrivalConnector) {
		super(g, departure, departureConnector, arrival, arrivalConnector);
		initialize();
	}

	/**
	 * The superclass constructor already dispatches to this override, and each constructor here
	 * calls it again; every run sets a fresh false state, so the connectors start blue. The null
	 * checks cover ends that are not attached yet.
	 */
	protected void initialize() {
		mState = new SimData<Boolean>(false);
		Color color = calculateColor();
		setSize(2);
		if (fromConnector() != null)
			fromConnector().setColor(color);
		if (toConnector() != null)
			toConnector().setColor(color);
	}

	/**
	 * Also sets the channel's own colour as a side effect, so each caller recolours the line as
	 * well as getting the connector colour.
	 */
	protected Color calculateColor() {
		Color color;
		if (mState != null) {
			if (mState.getValue()  == true) color = Color.RED;
			else color = Color.BLUE;
		}
		/* channels which have no state yet are drawn as low */
		else color = Color.BLUE;
		setColor(color);
		return color;
	}
	
	public Class dataType() { 
		return Boolean.class;
	}
	
	/**
	 * Sets the current SimData to false in place rather than replacing it, so connectors still
	 * holding that same object also read false.
	 */
	protected void reset() {
		super.reset();
		mState.setValue(false);
	}
	
	public void setState(int time, SimData<Boolean> state) {
		// Compares references, not values: a new SimData holding an equal value still recolours
		// the connectors and adds a probe point.
		if (mState != state) {
			mState = state;		
			Color color = calculateColor();
			try { ((DataConnector<Boolean>)fromConnector()).setState(state, color); }
			catch (ClassCastException e) { System.err.println("Error: invalid connection detected; input connector \"" + 
					fromConnector().getName() +	"\" is not a BooleanConnector on DigitalChannel; unable to change state."); }
			try {
				((DataConnector<Boolean>)toConnector()).setState(state, color); }
			catch (ClassCastException e) { System.err.println("Error: invalid connection detected; output connector \"" + 
					toConnector().getName() +	"\" is not a BooleanConnector on DigitalChannel; unable to change state."); }
			if (mProbe != null)
				mProbe.PointAdded(time, mState.getValue() ? 1 : 0);
		}
	}	

}
