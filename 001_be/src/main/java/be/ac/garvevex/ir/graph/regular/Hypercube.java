package be.ac.garvevex.ir.graph.regular;

import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.Link;
import be.ac.garvevex.ir.graph.Node;

/** Hypercube: node i linked to every node whose number differs from i in one bit. With a
    number of nodes that is no power of 2, the links to missing nodes are left out.
    Drawing: every bit moves a node along its own vector (even bits mainly to the right, odd
    bits mainly down, each pair 2.4 times longer than the one before and slightly slanted), so
    the cube is drawn as squares of squares with no link running through a node.
*/
public class Hypercube extends Graph
{
	private static final long serialVersionUID = 1L;

	/** Hypercube of nbrNodes nodes drawn within about 2*size pixels (more when the nodes would
	    come closer than 50 pixels).
	**/
	public Hypercube(int nbrNodes, int size)
	{
		super("Hypercube of " + nbrNodes + " nodes");
		int dims = 0;
		while ( (1 << dims) < nbrNodes)
			dims++;
		double[] vx = new double[dims], vy = new double[dims];
		double width = 0;
		for ( int b = 0; b < dims; b++)
		{
			int k = b / 2;
			double w = Math.pow( 2.4, k), skew = (k % 2 == 0 ? 0.22 : -0.3) * w;
			vx[b] = b % 2 == 0 ? w : skew;
			vy[b] = b % 2 == 0 ? skew : w;
			if ( b % 2 == 0)
				width += w;
		}
		double unit = width > 0 ? Math.max( 50, 2 * size / width) : 0;
		double[] x = new double[nbrNodes], y = new double[nbrNodes];
		double minX = 0, minY = 0;
		for ( int i = 0; i < nbrNodes; i++)
		{
			for ( int b = 0; b < dims; b++)
				if ( ((i >> b) & 1) == 1)
				{
					x[i] += vx[b] * unit;
					y[i] += vy[b] * unit;
				}
			minX = Math.min( minX, x[i]);
			minY = Math.min( minY, y[i]);
		}
		for ( int i = 0; i < nbrNodes; i++)
			new Node( this, 30 + (int) Math.round( x[i] - minX), 30 + (int) Math.round( y[i] - minY), i);
		for ( int i = 0; i < nbrNodes; i++)
			for ( int b = 0; b < dims; b++)
			{
				int j = i ^ (1 << b);
				if ( j > i && j < nbrNodes)
					new Link( this, getNode(i), getNode(j));
			}
	}
}
