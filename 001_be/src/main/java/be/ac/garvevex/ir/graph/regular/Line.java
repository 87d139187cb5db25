package be.ac.garvevex.ir.graph.regular;

import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.Link;
import be.ac.garvevex.ir.graph.Node;

/** Line: nodes 0..n-1 in a row, node i linked to node i+1. */
public class Line extends Graph
{
	private static final long serialVersionUID = 1L;

	/** Line of nbrNodes nodes on a horizontal line of length 2*size (longer when the nodes
	    would come closer than 50 pixels).
	**/
	public Line(int nbrNodes, int size)
	{
		super("Line of " + nbrNodes + " nodes");
		int space = nbrNodes > 1 ? Math.max( 50, 2 * size / (nbrNodes - 1)) : 0;
		for ( int i = 0; i < nbrNodes; i++)
			new Node( this, 30 + space * i, 30 + size, i);
		for ( int i = 0; i < nbrNodes - 1; i++)
			new Link( this, getNode(i), getNode(i + 1));
	}
}
