package be.ac.garvevex.ir.graph.regular;

import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.Link;
import be.ac.garvevex.ir.graph.Node;

/** Ring: nodes 0..n-1 on a circle, node i linked to node i+1 and the last one to node 0. */
public class Ring extends Graph
{
	private static final long serialVersionUID = 1L;

	/** Ring of nbrNodes nodes on a circle of radius 150 (larger when the nodes would crowd). */
	public Ring(int nbrNodes)
	{
		this(nbrNodes, 150);
	}

	/** Ring of nbrNodes nodes on a circle of the given radius (larger when the nodes would
	    come closer than 50 pixels).
	**/
	public Ring(int nbrNodes, int radius)
	{
		super("Ring of " + nbrNodes + " nodes");
		int r = Math.max( radius, (int) (50 * nbrNodes / (2 * Math.PI)));
		for ( int i = 0; i < nbrNodes; i++)
		{
			double angle = 2 * Math.PI * i / nbrNodes - Math.PI / 2;
			new Node( this, 30 + r + (int) Math.round( r * Math.cos(angle)), 30 + r + (int) Math.round( r * Math.sin(angle)), i);
		}
		// with 2 nodes the closing link would double the first one
		for ( int i = 0; i < nbrNodes - 1; i++)
			new Link( this, getNode(i), getNode(i + 1));
		if ( nbrNodes > 2)
			new Link( this, getNode(nbrNodes - 1), getNode(0));
	}
}
