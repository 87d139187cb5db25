/*
 * A graph whose nodes are Process objects and whose links are Channels, acting as the simulation
 * model. It gathers initial events from every process and passes initialize and reset on to each
 * node and link. It also holds the event queue, so drawing can overlay pending events on the
 * graph, and it offers chart menu items for two probes. A node or link of any other type makes the
 * casts in these loops fail.
 */
package be.ac.garvevex.ir.desimulation;

import be.ac.garvevex.ir.data.ChartMenuItem;
import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.PlainProbe;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.Node;

import java.awt.Graphics2D;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JPanel;

public class GraphModel extends Graph implements Model {
	String mName = "Simulation";
	protected EventQueue mEventQueue;
	/**
	 * These two probes are charted through addMenuItems. They are created in the name-only
	 * constructor, which the copying constructor also calls.
	 */
	public PlainProbe mEventTravelTimeProbe, mEventNbrHopsProbe;
	public int mNbrEventsProbed;

	public PlainProbe mTimeProbe;
	public boolean mShowEvents = true;

	public GraphModel(String name) {
		super();
		mName = name;
		mEventTravelTimeProbe = new PlainProbe("Event TravelTime");
		mEventNbrHopsProbe = new PlainProbe("Event #Hops");
	}
	public GraphModel(Graph g, String name) {
		this(name);
		this.setNodes(g.nodes());
		this.setLinks(g.links());
	}
	/**
 	* See desimulation.Model.
 	**/
	public Iterator<ModelEvent> initialEvents() {
		// A null simulator is passed here, so each Process must accept null.
		return this.initialEvents(null);
	}

	public Iterator<ModelEvent> initialEvents(DESimulator simulator) {
		Vector<ModelEvent> events = new Vector<ModelEvent>();
		ModelEvent[] ev;
		for (ListIterator<Node> it = this.nodeIterator(); it.hasNext();) {
			ev = ((Process)it.next()).initialEvents(simulator);
			// A process may return null or an array with null slots; both are skipped, and events
			// keep the order of the nodes.
			if (ev == null) continue;
			for (int i=0; i<ev.length; i++) {
				if (ev[i]!=null) events.add(ev[i]);
			}
		}
		return events.iterator();
	}
	public void initialize(JPanel modelPanel) {
		for (ListIterator it = this.nodeIterator(); it.hasNext();) {
			((Process)it.next()).initialize(this, modelPanel);
		}
	}
	public void setEventQueue(EventQueue eventQueue) {
		mEventQueue = eventQueue;
	}
	public EventQueue eventQueue() {
		return mEventQueue;
	}
	public void initializeParameters(JPanel parameterPanel) {
		//do nothing
	}
	public void reset() {
		for (ListIterator it = this.nodeIterator(); it.hasNext();) {
			((Process)it.next()).reset();
		}
		for (ListIterator it = this.linkIterator(); it.hasNext();) {
			((Channel)it.next()).reset();
		}
	}

	public String	name() {
		return mName;
	}

	public String getLegend1() {return "";}
	public String getLegend2() {return "";}
	public void setShowEvents(boolean showEvents) {mShowEvents = showEvents;}
	public boolean showEvents() {return mShowEvents;}
	public void draw(Graphics2D g) {
		super.draw(g);
		// Pending events are drawn after the graph so they appear on top, and only once a queue
		// has been set.
		if ((mShowEvents)&&(mEventQueue) != null) mEventQueue.draw(g);
	}
	public void addMenuItems(JMenu menuBar) {
		ChartOptions chartOpt = new ChartOptions(mEventTravelTimeProbe);
		chartOpt.mXMin = 0;
		menuBar.add(new ChartMenuItem(chartOpt));
		chartOpt = new ChartOptions(mEventNbrHopsProbe);
		chartOpt.mXMin = 0;
		menuBar.add(new ChartMenuItem(chartOpt));
	}
	public Channel channelConnectingProcesses(Process p1, Process p2) {
		return (Channel) this.getLink(p1, p2);
	}
}
