/*
 * A graph link between two Process nodes that also tracks, for each direction, the ModelEvents
 * travelling on it. ModelEvent adds itself to one list when it picks its destination, removes
 * itself when executed, and reads its place in that list to find where to draw. A popup-menu
 * toggle sets a breakpoint flag, which events on this channel report through breakPoint.
 */
package be.ac.garvevex.ir.desimulation;

import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.Link;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JMenuItem;

public class Channel
extends Link {

	/**
	 * Events heading toward the to() end, in the order they entered the channel; the list below
	 * holds events heading toward from().
	 */
	protected LinkedList<ModelEvent> mEventsTowardsTo = new LinkedList<ModelEvent>();
	protected LinkedList<ModelEvent> mEventsTowardsFrom = new LinkedList<ModelEvent>();
	boolean eventBreakpoint = false;

	public Channel() {
	
	}
	public Channel(Graph g, Process departure, Process arrival) {
		super(g, departure, arrival);
	}
	public Channel(Graph g, Process departure, int departureConnector, Process arrival, int arrivalConnector) {
		super(g, departure, departureConnector, arrival, arrivalConnector);
	}
	public Channel(Graph g, Process departure, String departureConnector, Process arrival, String arrivalConnector) {
		super(g, departure, departureConnector, arrival, arrivalConnector);
	}
	public Channel(Graph g, Connector fromConn,Connector toConn) {
		super(g, fromConn, toConn);
	}
	public Process getDeparture() {
		return (Process) super.from();
	}
	public Process getArrival() {
		return (Process) super.to();
	}
	public void giveMenuItems(InteractiveObjListener listener) {
		super.giveMenuItems(listener);
		final JMenuItem item = new JMenuItem();
		// The label shows the flag's state at the moment the menu is built, and a click then
		// inverts the flag.
		item.setText(((eventBreakpoint)?"deactivate":"activate")+" breakpoint on this channel");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				Channel.this.eventBreakpoint = !Channel.this.eventBreakpoint;
			}

	      });
		 listener.AddMenuItem(item);
	}
	protected void reset() {
		
	}
}
