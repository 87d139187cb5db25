package be.ac.garvevex.ir.desimulation;

import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.GraphConvertor;
import be.ac.garvevex.ir.graph.Link;
import be.ac.garvevex.ir.graph.Node;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class MyGraphConvertor extends GraphConvertor {

	List<ModelEvent> initialEvents;

	MyGraphConvertor(List<ModelEvent> initialEvents) {
		this.initialEvents = initialEvents;
	}

	@Override
	protected Graph createGraph() {
		return new GraphModel("") {
			@Override
			public Iterator initialEvents(DESimulator simulator) {
				// Every call returns the list given to the constructor followed by the two events,
				// made anew, so each (re)start replays them once. Nodes 1–2 and 3–4 must exist and
				// be linked, or newEvent throws.
				List<ModelEvent> events = new Vector<ModelEvent>(MyGraphConvertor.this.initialEvents);
				events.add(newEvent(this, 10, 1, 2));
				events.add(newEvent(this, 20, 3, 4));
				return events.iterator();
			}
		};
	}

	/**
	 * Throws IllegalArgumentException when either node id is missing or when no link runs from
	 * source to destination.
	 */
	static ModelEvent newEvent(Graph graph, int timestamp, int source, int destination) {
		Process src  = (Process)  graph.getNode(source);
		Process dest = (Process)  graph.getNode(destination);
		if (src == null || dest == null)
			throw new IllegalArgumentException("Cannot find source " + source + " or destination " + destination + ", cannot make an event.");
		Channel ch   = (Channel)  graph.getLink(src, dest);
		if (ch != null)
			return new ModelEvent(timestamp, ch, src);
		throw new IllegalArgumentException("Source " + source + " and destination " + destination + " are not connected, cannot make an event.");
	}

	// proces zonder gedrag: behandelt geen events
	protected Node createNode(Graph gnew, int X, int Y, int id)
	{
		// f always returns null, so these nodes answer no event.
		return new Process(gnew, X, Y, id) {
			protected Iterator<ModelEvent> f(ModelEvent event) {
				return null;
			}
		};
	}

	protected Link createLink(Graph gnew, Node fromNew, Node toNew)
	{
		return new Channel(gnew, (Process)fromNew, (Process) toNew);
	}

}
