package be.ac.garvevex.ir.graph;

import java.util.HashMap;
import java.util.Map;

/** Converts a Graph into a new Graph of the same shape, whose Graph, Nodes and Links are made
    by the subclass: createGraph() gives the new Graph, createNode() a Node for every Node (same
    coordinates and id), createLink() a Link for every Link between the new Nodes.
*/
public abstract class GraphConvertor
{
	/** The new, empty Graph. */
	protected abstract Graph createGraph();

	/** A new Node of gnew at (X,Y) with the given id (convert adds it to gnew if it did not). */
	protected abstract Node createNode(Graph gnew, int X, int Y, int id);

	/** A new Link of gnew between two new Nodes (convert adds it to gnew if it did not). */
	protected abstract Link createLink(Graph gnew, Node fromNew, Node toNew);

	/** Makes the new Graph with a new Node for every Node of g, in the same order, and a new
	    Link for every Link of g.
	**/
	public Graph convert(Graph g)
	{
		Graph gnew = createGraph();
		Map<Node, Node> map = new HashMap<Node, Node>();
		for ( Node n : g.nodes())
		{
			Node nNew = createNode( gnew, n.x(), n.y(), n.id());
			if ( gnew.nodes().isEmpty() || gnew.nodes().getLast() != nNew)
				gnew.addNode(nNew);
			map.put( n, nNew);
		}
		for ( Link l : g.links())
		{
			Link lNew = createLink( gnew, map.get( l.from()), map.get( l.to()));
			if ( gnew.links().isEmpty() || gnew.links().getLast() != lNew)
				gnew.addLink(lNew);
		}
		return gnew;
	}
}
