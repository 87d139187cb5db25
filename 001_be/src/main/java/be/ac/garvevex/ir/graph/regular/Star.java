package be.ac.garvevex.ir.graph.regular;

import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.Link;
import be.ac.garvevex.ir.graph.Node;

/** Star: node 0 in the centre, linked to each of the other nodes, which lie on a circle. */
public class Star extends Graph
{
	private static final long serialVersionUID = 1L;

	/** Star of nbrNodes nodes (centre included) with radius 150. */
	public Star(int nbrNodes)
	{
		this(nbrNodes, 150);
	}

	/** Star of nbrNodes nodes (centre included) with the given radius (larger when the outer
	    nodes would come closer than 50 pixels).
	**/
	public Star(int nbrNodes, int radius)
	{
		super("Star of " + nbrNodes + " nodes");
		int r = Math.max( radius, (int) (50 * (nbrNodes - 1) / (2 * Math.PI)));
		Node centre = new Node( this, 30 + r, 30 + r, 0);
		for ( int i = 1; i < nbrNodes; i++)
		{
			double angle = 2 * Math.PI * (i - 1) / (nbrNodes - 1) - Math.PI / 2;
			Node n = new Node( this, 30 + r + (int) Math.round( r * Math.cos(angle)), 30 + r + (int) Math.round( r * Math.sin(angle)), i);
			new Link( this, centre, n);
		}
	}
}
