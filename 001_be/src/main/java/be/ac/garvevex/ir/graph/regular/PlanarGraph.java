package be.ac.garvevex.ir.graph.regular;

import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.Link;
import be.ac.garvevex.ir.graph.Node;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** Random planar graph: nodes at random places, linked shortest pair first, a pair being
    skipped when its link would cross a link already there, until the nodes have on average
    the asked number of links (or no pair is left). Then, while the graph is in pieces, the
    shortest non-crossing links between pieces are added. As drawn, no two links cross.
*/
public class PlanarGraph extends Graph
{
	private static final long serialVersionUID = 1L;

	/** @param nbrNodes the number of nodes
	    @param avgNbrLinksPerNode the average number of links per node asked for (a planar graph
	           has fewer than 6)
	**/
	public PlanarGraph(int nbrNodes, float avgNbrLinksPerNode)
	{
		super("Planar graph (" + nbrNodes + " nodes, " + avgNbrLinksPerNode + " links per node)");
		Random random = new Random();
		int side = Math.max( 300, (int) (70 * Math.sqrt( nbrNodes)));
		for ( int i = 0; i < nbrNodes; i++)
			new Node( this, 30 + random.nextInt(side), 30 + random.nextInt(side), i);

		List<int[]> pairs = new ArrayList<int[]>();
		for ( int i = 0; i < nbrNodes; i++)
			for ( int j = i + 1; j < nbrNodes; j++)
				pairs.add( new int[] { i, j, dist2( getNode(i), getNode(j)) });
		Collections.sort( pairs, (a, b) -> Integer.compare( a[2], b[2]));

		int wanted = Math.round( avgNbrLinksPerNode * nbrNodes / 2);
		int[] piece = new int[nbrNodes];
		for ( int i = 0; i < nbrNodes; i++)
			piece[i] = i;
		int nbrPieces = nbrNodes;
		List<int[]> skipped = new ArrayList<int[]>();
		for ( int[] p : pairs)
		{
			if ( nbrLinks() >= wanted)
				skipped.add(p);
			else if ( !crosses( p))
				nbrPieces -= join( p, piece);
		}
		for ( int[] p : skipped)
		{
			if ( nbrPieces <= 1)
				break;
			if ( piece[p[0]] != piece[p[1]] && !crosses( p))
				nbrPieces -= join( p, piece);
		}
	}

	/** Adds the link of pair p; returns 1 if it joins two pieces, else 0. */
	private int join(int[] p, int[] piece)
	{
		new Link( this, getNode(p[0]), getNode(p[1]));
		int a = piece[p[0]], b = piece[p[1]];
		if ( a == b)
			return 0;
		for ( int i = 0; i < piece.length; i++)
			if ( piece[i] == b)
				piece[i] = a;
		return 1;
	}

	/** Whether the link of pair p would cross a link of the graph (links sharing a node do not
	    cross).
	**/
	private boolean crosses(int[] p)
	{
		Node a = getNode(p[0]), b = getNode(p[1]);
		for ( Link l : links())
		{
			Node c = l.from(), d = l.to();
			if ( c == a || c == b || d == a || d == b)
				continue;
			if ( Line2D.linesIntersect( a.x(), a.y(), b.x(), b.y(), c.x(), c.y(), d.x(), d.y()))
				return true;
		}
		return false;
	}

	private static int dist2(Node a, Node b)
	{
		int dx = a.x() - b.x(), dy = a.y() - b.y();
		return dx * dx + dy * dy;
	}
}
