package be.ac.garvevex.ir.graph.regular;

import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.Link;
import be.ac.garvevex.ir.graph.Node;

/** Mesh of a number of dimensions: the nodes are the points of a grid with k points along
    each dimension (k the smallest number with k^dimensions &gt;= the number of nodes), node i
    at the point whose coordinates are the digits of i in base k; nodes one step apart along a
    dimension are linked. When the number of nodes fills no whole grid, the last points are
    left out. Dimensions beyond the second are drawn as oblique shifts.
*/
public class Mesh extends Graph
{
	private static final long serialVersionUID = 1L;

	/** Mesh of nbrNodes nodes in nbrDimensions dimensions, drawn within about 2*size pixels
	    (more when the nodes would come closer than 50 pixels).
	**/
	public Mesh(int nbrDimensions, int nbrNodes, int size)
	{
		super(nbrDimensions + "D mesh of " + nbrNodes + " nodes");
		int k = 1;
		while ( pow( k, nbrDimensions) < nbrNodes)
			k++;
		int space = k > 1 ? Math.max( 50, 2 * size / (k - 1)) : 0;
		for ( int i = 0; i < nbrNodes; i++)
		{
			int x = 30, y = 30, rest = i;
			for ( int d = 0; d < nbrDimensions; d++)
			{
				int c = rest % k;
				rest /= k;
				if ( d == 0)
					x += c * space;
				else if ( d == 1)
					y += c * space;
				else
				{
					// each further dimension shifts down and to the right by a fraction of a step
					int shift = space * c / (k * (d - 1) + 1);
					x += shift;
					y += shift / 2;
				}
			}
			new Node( this, x, y, i);
		}
		for ( int i = 0; i < nbrNodes; i++)
		{
			int step = 1, rest = i;
			for ( int d = 0; d < nbrDimensions; d++)
			{
				int c = rest % k;
				rest /= k;
				if ( c < k - 1 && i + step < nbrNodes)
					new Link( this, getNode(i), getNode(i + step));
				step *= k;
			}
		}
	}

	private static int pow(int k, int n)
	{
		int p = 1;
		for ( int i = 0; i < n; i++)
			p *= k;
		return p;
	}
}
