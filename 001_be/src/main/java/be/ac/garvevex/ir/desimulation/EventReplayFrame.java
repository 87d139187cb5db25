/*
 * Opens a simulation frame over a given graph, seeded with given events, after turning the graph
 * into a GraphModel.
 */
package be.ac.garvevex.ir.desimulation;

import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.regular.Ring;

import java.util.List;
import java.util.Vector;

/**
  * Viewing and replaying of given events.
  **/
public class EventReplayFrame extends SimulationFrame {
	private static final long serialVersionUID = 1L;
	
	public EventReplayFrame(Graph graph, List<ModelEvent> eventsToShow) {
		super(convertToModel(graph,eventsToShow));
	}
	public static void main(String[] args) {
		Graph g = new Ring(10);
		List<ModelEvent> events=new Vector<ModelEvent>();
		new EventReplayFrame(g,events);
	}
	/**
	 * Builds a ModelEvent from node indices. Both nodes must exist and be linked, or an
	 * IllegalArgumentException is thrown. The event starts at the source, on the connecting
	 * channel, heading to the opposite end.
	 */
	public static ModelEvent newEvent(Graph g,int timestamp,int source,int destination){
		Process s=(Process)g.getNode(source),d=(Process)g.getNode(destination);
		if (s==null||d==null) {
			throw new  IllegalArgumentException("Cannot find source "+source+" or destination "+destination+", cannot make an event.");
		}
		Channel ch=((Channel)g.getLink(s,d));
		if(ch==null) {
			throw new  IllegalArgumentException("Source "+source+" and destination "+ destination+ " are not connected, cannot make an event.");
		}
		return new ModelEvent(timestamp,ch,s); 
	}
	/**
	 * The events are given to MyGraphConvertor before conversion, and the result of convert must
	 * be a GraphModel or the cast fails.
	 */
	public static GraphModel convertToModel(Graph g, List<ModelEvent> initialEvents) {
		MyGraphConvertor gmc = new MyGraphConvertor(initialEvents);
		GraphModel root = (GraphModel) (gmc.convert(g));
		return root;
	}
}
