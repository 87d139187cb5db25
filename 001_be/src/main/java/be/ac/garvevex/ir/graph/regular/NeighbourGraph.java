package be.ac.garvevex.ir.graph.regular;

import be.ac.garvevex.ir.epda.ExpRecorder;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.Link;
import be.ac.garvevex.ir.graph.Node;
import be.ac.garvevex.ir.util.Functor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** Neighbour graph: nodes at random places, where nodes near each other are linked: the
    closest pairs are linked first until the nodes have on average the asked number of links.
    Then, while the graph is in pieces, the shortest link between two pieces is added.
*/
public class NeighbourGraph extends Graph
{
	private static final long serialVersionUID = 1L;

	/** @param nbrNodes the number of nodes
	    @param avgNbrLinksPerNode the average number of links per node asked for
	**/
	public NeighbourGraph(int nbrNodes, float avgNbrLinksPerNode)
	{
		this("Neighbour graph (" + nbrNodes + " nodes, " + avgNbrLinksPerNode + " links per node)", nbrNodes, avgNbrLinksPerNode);
	}

	/** Links the closest pairs first, skipping a pair whose link crosses(), until the nodes have
	    on average the asked number of links; then, while the graph is in pieces, adds the
	    shortest links between pieces that do not cross.
	**/
	protected NeighbourGraph(String name, int nbrNodes, float avgNbrLinksPerNode)
	{
		super(name);
		Random random = new Random();
		int side = Math.max( 300, (int) (70 * Math.sqrt( nbrNodes)));
		for ( int i = 0; i < nbrNodes; i++)
			new Node( this, 30 + random.nextInt(side), 30 + random.nextInt(side), i);

		List<int[]> pairs = new ArrayList<int[]>();
		for ( int i = 0; i < nbrNodes; i++)
			for ( int j = i + 1; j < nbrNodes; j++)
			{
				int dx = getNode(i).x() - getNode(j).x(), dy = getNode(i).y() - getNode(j).y();
				pairs.add( new int[] { i, j, dx * dx + dy * dy });
			}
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

	/** Whether the link of pair p may not be added because it crosses others; here never. */
	protected boolean crosses(int[] p)
	{
		return false;
	}

	/** Runs gf on neighbour graphs of 10 to 50 nodes with 2 to 6 links per node on average,
	    recording the graph type, links per node asked for and the built graph's link probability in expRec.
	@return the number of graphs.
	**/
	public static int doForAllGraphs(ExpRecorder expRec, Functor<Graph> gf)
	{
		expRec.setExperimentVariable("graphType", "neighbour", "Type of the graph (regularity)");
		int i = 0;
		for ( int nbrNodes = 10; nbrNodes <= 50; nbrNodes += 20)
			for ( int links = 2; links <= 6; links += 2)
			{
				expRec.setExperimentVariable("avgLinksPerNodeAsked", links, "Average number of links per node asked for");
				NeighbourGraph graph = new NeighbourGraph( nbrNodes, links);
				expRec.setExperimentVariable("linkProbability", 2f * graph.nbrLinks() / (nbrNodes * (nbrNodes - 1)), "Probability of having a link");
				gf.execute( graph);
				i++;
			}
		return i;
	}
}
