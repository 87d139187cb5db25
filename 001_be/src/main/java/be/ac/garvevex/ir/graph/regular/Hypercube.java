package be.ac.garvevex.ir.graph.regular;

import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.Link;
import be.ac.garvevex.ir.graph.Node;

/** Hypercube: node i linked to every node whose number differs from i in one bit. With a
    number of nodes that is no power of 2, the links to missing nodes are left out. The nodes
    are drawn on a grid: the even bits of the number give the column, the odd bits the row.
*/
public class Hypercube extends Graph
{
	private static final long serialVersionUID = 1L;

	/** Hypercube of nbrNodes nodes drawn within 2*size pixels (more when the nodes would come
	    closer than 50 pixels).
	**/
	public Hypercube(int nbrNodes, int size)
	{
		super("Hypercube of " + nbrNodes + " nodes");
		int dims = 0;
		while ( (1 << dims) < nbrNodes)
			dims++;
		int colBits = (dims + 1) / 2, rowBits = dims / 2;
		int cols = 1 << colBits, rows = 1 << rowBits;
		int dx = cols > 1 ? Math.max( 50, 2 * size / (cols - 1)) : 0;
		int dy = rows > 1 ? Math.max( 50, 2 * size / (rows - 1)) : 0;
		for ( int i = 0; i < nbrNodes; i++)
		{
			int col = 0, row = 0;
			for ( int b = 0; b < dims; b++)
			{
				int bit = (i >> b) & 1;
				if ( b % 2 == 0)
					col |= bit << (b / 2);
				else
					row |= bit << (b / 2);
			}
			// an offset per row keeps links within a column from running through nodes
			new Node( this, 30 + col * dx + row * dx / 5, 30 + row * dy + col * dy / 5, i);
		}
		for ( int i = 0; i < nbrNodes; i++)
			for ( int b = 0; b < dims; b++)
			{
				int j = i ^ (1 << b);
				if ( j > i && j < nbrNodes)
					new Link( this, getNode(i), getNode(j));
			}
	}
}
