package be.ac.garvevex.ir.graph.regular;

import be.ac.garvevex.ir.graph.Link;
import be.ac.garvevex.ir.graph.Node;

import java.awt.geom.Line2D;

/** Random planar graph: a NeighbourGraph where a pair is skipped when its link would cross a
    link already there: nodes at random places, linked shortest pair first until the nodes have
    on average the asked number of links (or no pair is left); then, while the graph is in
    pieces, the shortest non-crossing links between pieces are added. As drawn, no two links
    cross.
*/
public class PlanarGraph extends NeighbourGraph
{
	private static final long serialVersionUID = 1L;

	/** @param nbrNodes the number of nodes
	    @param avgNbrLinksPerNode the average number of links per node asked for (a planar graph
	           has fewer than 6)
	**/
	public PlanarGraph(int nbrNodes, float avgNbrLinksPerNode)
	{
		super("Planar graph (" + nbrNodes + " nodes, " + avgNbrLinksPerNode + " links per node)", nbrNodes, avgNbrLinksPerNode);
	}

	/** Whether the link of pair p would cross a link of the graph (links sharing a node do not
	    cross).
	**/
	protected boolean crosses(int[] p)
	{
		Node a = getNode(p[0]), b = getNode(p[1]);
		for ( Link l : links())
		{
			Node c = l.from(), d = l.to();
			if ( c == a || c == b || d == a || d == b)
				continue;
			if ( Line2D.linesIntersect( a.x(), a.y(), b.x(), b.y(), c.x(), c.y(), d.x(), d.y()))
				return true;
		}
		return false;
	}
}
