package be.ac.garvevex.ir.graph.regular;

import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.Link;
import be.ac.garvevex.ir.graph.Node;

/** Wheel: a Star whose outer nodes 1..n-1 are also linked in a ring. */
public class Wheel extends Graph
{
	private static final long serialVersionUID = 1L;

	/** Wheel of nbrNodes nodes (hub included) with the given radius (larger when the rim
	    nodes would come closer than 50 pixels).
	**/
	public Wheel(int nbrNodes, int radius)
	{
		super("Wheel of " + nbrNodes + " nodes");
		int r = Math.max( radius, (int) (50 * (nbrNodes - 1) / (2 * Math.PI)));
		Node hub = new Node( this, 30 + r, 30 + r, 0);
		int rim = nbrNodes - 1;
		for ( int i = 1; i < nbrNodes; i++)
		{
			double angle = 2 * Math.PI * (i - 1) / rim - Math.PI / 2;
			Node n = new Node( this, 30 + r + (int) Math.round( r * Math.cos(angle)), 30 + r + (int) Math.round( r * Math.sin(angle)), i);
			new Link( this, hub, n);
		}
		for ( int i = 1; i < rim; i++)
			new Link( this, getNode(i), getNode(i + 1));
		if ( rim > 2)
			new Link( this, getNode(rim), getNode(1));
	}
}
