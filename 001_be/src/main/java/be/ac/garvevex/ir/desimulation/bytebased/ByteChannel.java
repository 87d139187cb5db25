/*
 * A wire between data connectors carrying a byte state that starts at 0. When setState receives a
 * different state object, it recolours the wire from blue (-128) to red (127) and pushes the state
 * and colour to both end connectors. It also records a zero/non-zero point on an attached probe.
 * The draw method writes the value as text before drawing the line.
 */
package be.ac.garvevex.ir.desimulation.bytebased;

import be.ac.garvevex.ir.desimulation.Process;
import be.ac.garvevex.ir.desimulation.digital.DataChannel;
import be.ac.garvevex.ir.desimulation.digital.DataConnector;
import be.ac.garvevex.ir.desimulation.digital.SimData;
import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.graph.Graph;

import java.awt.Color;
import java.awt.Graphics2D;

public class ByteChannel extends DataChannel<Byte> {

	public ByteChannel() {
		super();
	}
	
	public ByteChannel(Graph g, Connector fromConn, Connector toConn) {
		super(g, fromConn, toConn);
		initialize();
	}

	public ByteChannel(Graph g, Process departure, Process arrival) {
		super(g, departure, arrival);
		initialize();	
	}

	public ByteChannel(Graph g, Process departure,
			int departureConnector, Process arrival, int arrivalConnector) {
		super(g, departure, departureConnector, arrival, arrivalConnector);
		initialize();
	}

	public ByteChannel(Graph g,	Process departure, String departureConnector,
			Process arrival, String arrivalConnector) {
		super(g, departure, departureConnector, arrival, arrivalConnector);
		initialize();
	}

	@SuppressWarnings("unchecked")
	protected void initialize() {
		super.initialize();

		mState = new SimData<Byte>((byte)0);
	}
	
	protected Color calculateColor() {
		Color color;
		if(mState != null){
			// Subtracting Byte.MIN_VALUE maps -128..127 onto 0..255; for example, value 0 gives
			// Color(128, 0, 127).
			int i = ((mState == null ? (byte)0 : mState.getValue())) - Byte.MIN_VALUE; 
			color = new Color(i, 0, 255 - i);
		}
		else {
			color = new Color(0, 0, 255);
		}
		setColor(color);

		return color;
	}

	public void draw(Graphics2D g) {
		String ByteValue = mState != null ? mState.toString() : "";
		
		g.drawString(ByteValue, x1() - ByteValue.length() / 2, y1());
		super.draw(g);
	}
	
	/**
	 * Sets the value inside the existing state object to 0 instead of replacing the object.
	 */
	protected void reset() {
		super.reset();
		mState.setValue((byte)0);
	}
	@Override
	public Class dataType() {
		return Byte.class;
	}

	@Override
	public void setState(int time, SimData<Byte> state) {
		// The comparison is by reference, so an equal value in a new object still triggers an
		// update.
		if(mState != state){
			mState = state;
			Color color = calculateColor();
			try {
				((DataConnector)fromConnector()).setState(state, color);
			} catch(ClassCastException ce) {
				System.err.println("Error: invalid connection detected; input connector \"" + fromConnector().getName() + "\" is not a ByteConnector on ByteChannel; unable to change state.");
			}
			try {
				((DataConnector)toConnector()).setState(state, color);
			} catch(ClassCastException ce) {
				System.err.println("Error: invalid connection detected; output connector \"" + toConnector().getName() + "\" is not a ByteConnector on ByteChannel; unable to change state.");
			}
			// The probe only records whether the byte is zero.
			if(mProbe != null)mProbe.PointAdded(time, mState.getValue() == 0 ? 0 : 1);
		}
	}
}
