package be.ac.garvevex.ir.graph.regular;

import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.Link;
import be.ac.garvevex.ir.graph.Node;

/** Complete graph: nodes on a circle, every pair of nodes linked. */
public class CompleteGraph extends Graph
{
	private static final long serialVersionUID = 1L;

	/** Complete graph of nbrNodes nodes on a circle of the given radius (larger when the nodes
	    would come closer than 50 pixels).
	**/
	public CompleteGraph(int nbrNodes, int radius)
	{
		super("Complete graph of " + nbrNodes + " nodes");
		int r = Math.max( radius, (int) (50 * nbrNodes / (2 * Math.PI)));
		for ( int i = 0; i < nbrNodes; i++)
		{
			double angle = 2 * Math.PI * i / nbrNodes - Math.PI / 2;
			new Node( this, 30 + r + (int) Math.round( r * Math.cos(angle)), 30 + r + (int) Math.round( r * Math.sin(angle)), i);
		}
		for ( int i = 0; i < nbrNodes; i++)
			for ( int j = i + 1; j < nbrNodes; j++)
				new Link( this, getNode(i), getNode(j));
	}
}
