package be.ac.garvevex.ir.graph.regular;

import be.ac.garvevex.ir.graph.Link;

/** Wheel: a Star whose outer nodes 1..n-1 are also linked in a ring. */
public class Wheel extends Star
{
	private static final long serialVersionUID = 1L;

	/** Wheel of nbrNodes nodes (hub included) with the given radius (larger when the rim
	    nodes would come closer than 50 pixels).
	**/
	public Wheel(int nbrNodes, int radius)
	{
		super(nbrNodes, radius);
		setName("Wheel of " + nbrNodes + " nodes");
		int rim = nbrNodes - 1;
		for ( int i = 1; i < rim; i++)
			new Link( this, getNode(i), getNode(i + 1));
		if ( rim > 2)
			new Link( this, getNode(rim), getNode(1));
	}
}
