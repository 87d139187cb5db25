/*
 * Holds the state carried over one link between processes. A DataEvent applies its value by
 * calling setState, and getState, dataType and the inspector read the stored SimData. Each wiring
 * constructor lets Channel attach the link, then calls initialize, which sets the drawn size to 2
 * and colours both end connectors with calculateColor. Subclasses override calculateColor,
 * initialize and setState to add typed colouring, connector updates and probing.
 */
package be.ac.garvevex.ir.desimulation.digital;

import be.ac.garvevex.ir.data.PlainProbe;
import be.ac.garvevex.ir.desimulation.Channel;
import be.ac.garvevex.ir.desimulation.Process;
import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * When a process must execute, it writes its new state to the channels (via DataEvents).
 */
public class DataChannel<Type> extends Channel {

	/* a DataChannel's state can be an object of arbitrary type. */
	protected SimData<Type> mState;

	/**
	 * Only stored here by setProbe; the DigitalChannel override of setState reports points to it.
	 */
	protected PlainProbe mProbe = null;
	
	// **** public interface ****

	public DataChannel() {
	}
	
	public DataChannel(Graph g, Connector fromConn, Connector toConn) {
		super(g, fromConn, toConn);
		initialize();
	}
	
	public DataChannel(Graph g, Process departure, Process arrival) {
		super(g, departure, arrival);
		initialize();
	}

	public DataChannel(Graph g, Process departure, int departureConnector, Process arrival, int arrivalConnector) {
		super(g, departure, departureConnector, arrival, arrivalConnector);
		initialize();
	}

	public DataChannel(Graph g, Process departure, String departureConnector, Process arrival, String arrivalConnector) {
		super(g, departure, departureConnector, arrival, arrivalConnector);
		initialize();
	}
	
	/**
	 * Dereferences both end connectors, so it runs only after Channel's constructor has attached
	 * them; the no-argument constructor skips it.
	 */
	protected void initialize() {
		Color color = calculateColor();
		setSize(2);
		fromConnector().setColor(color);
		toConnector().setColor(color);
	}

	protected void reset() {
		super.reset();
	}

	protected Color calculateColor() {
		return Color.DARK_GRAY;
	}
	
	/**
	 * Calls superclass and appends current state to the list.
	 * @param i the inspector wrapper
	 */
	public void describeAttributes(InteractiveObjListener i) {
		super.describeAttributes(i);
		i.Attribute("State", String.valueOf(mState));
	}

	public void draw(Graphics2D g) {
		super.draw(g);
	}
	
	public SimData<Type> getState() {
		return mState;
	}
	
	public Class dataType() {
		if (mState != null) return mState.getClass();
		else return Object.class;
	}
	public void setState(int time, Type state) {
		setState(time, new SimData<Type>(state));
	}

	/**
	 * Stores the given reference as is and ignores time, so everyone sharing that SimData sees
	 * later in-place changes.
	 */
	public void setState(int time, SimData<Type> state) {
		mState = state;
	}

	public void setProbe(PlainProbe p) {
		mProbe = p;
	}
	
}
