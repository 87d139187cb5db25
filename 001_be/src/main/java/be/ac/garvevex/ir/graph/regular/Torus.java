package be.ac.garvevex.ir.graph.regular;

import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.Link;
import be.ac.garvevex.ir.graph.Node;

/** Torus: a grid of rows x columns nodes (node r*columns+c in row r, column c), each linked to
    its neighbours to the right and below, the last column wrapping round to the first and the
    last row to the first. A wrap that would give a link to the node itself or a second link
    between the same nodes is left out.
*/
public class Torus extends Graph
{
	private static final long serialVersionUID = 1L;

	static final int SPACE = 60;

	public Torus(int nbrRows, int nbrColumns)
	{
		super("Torus " + nbrRows + "x" + nbrColumns);
		for ( int r = 0; r < nbrRows; r++)
			for ( int c = 0; c < nbrColumns; c++)
				new Node( this, 40 + c * SPACE, 40 + r * SPACE, r * nbrColumns + c);
		for ( int r = 0; r < nbrRows; r++)
			for ( int c = 0; c < nbrColumns; c++)
			{
				Node n = getNode( r * nbrColumns + c);
				link( n, getNode( r * nbrColumns + (c + 1) % nbrColumns));
				link( n, getNode( ((r + 1) % nbrRows) * nbrColumns + c));
			}
		// the wrap-around links are drawn as bows outside the grid
		for ( Link l : links())
		{
			Node a = l.from(), b = l.to();
			if ( a.y() == b.y() && Math.abs( a.x() - b.x()) > SPACE)
			{
				int yOut = a.y() - SPACE / 3;
				l.addDrawingPoint( new java.awt.Point( a.x() + SPACE / 3, yOut));
				l.addDrawingPoint( new java.awt.Point( b.x() - SPACE / 3, yOut));
			}
			else if ( a.x() == b.x() && Math.abs( a.y() - b.y()) > SPACE)
			{
				int xOut = a.x() - SPACE / 3;
				l.addDrawingPoint( new java.awt.Point( xOut, a.y() + SPACE / 3));
				l.addDrawingPoint( new java.awt.Point( xOut, b.y() - SPACE / 3));
			}
		}
	}

	private void link(Node a, Node b)
	{
		if ( a != b && getLink( a, b) == null)
			new Link( this, a, b);
	}
}
