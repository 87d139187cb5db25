package be.ac.garvevex.ir.graph.regular;

import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.Link;
import be.ac.garvevex.ir.graph.Node;

import java.util.Random;
import java.util.Vector;

/** Random bipartite graph: the nodes are split into two groups, drawn as two columns; each
    pair of nodes from different groups is linked with a given probability, and no two nodes
    of the same group are linked. A node left without a path to node 0 gets a link to a random
    node of the other group that has one.
*/
public class RandomBipartiteGraph extends Graph
{
	private static final long serialVersionUID = 1L;

	/** @param nbrNodes the number of nodes
	    @param fractionFirstGroup the part of the nodes in the first group (nodes 0..)
	    @param linkProbability the probability of a link between two nodes of different groups
	**/
	public RandomBipartiteGraph(int nbrNodes, float fractionFirstGroup, float linkProbability)
	{
		super("Random bipartite graph (" + nbrNodes + " nodes, p=" + linkProbability + ")");
		int n1 = Math.max( 1, Math.min( nbrNodes - 1, Math.round( nbrNodes * fractionFirstGroup)));
		if ( nbrNodes < 2)
			n1 = nbrNodes;
		final int SPACE = 50, WIDTH = 250;
		for ( int i = 0; i < nbrNodes; i++)
		{
			boolean first = i < n1;
			int row = first ? i : i - n1;
			new Node( this, first ? 30 : 30 + WIDTH, 30 + row * SPACE, i);
		}
		Random random = new Random();
		for ( int i = 0; i < n1; i++)
			for ( int j = n1; j < nbrNodes; j++)
				if ( random.nextFloat() < linkProbability)
					new Link( this, getNode(i), getNode(j));

		// join the pieces: grow the part node 0 reaches, adding a link to the other group for
		// each node that is still outside it
		Vector<Node> reached = new Vector<Node>();
		if ( nbrNodes > 0)
			addNodeAndNodesLinkedToNode( reached, getNode(0));
		for ( int i = 1; i < nbrNodes; i++)
		{
			if ( reached.contains( getNode(i)))
				continue;
			boolean first = i < n1;
			int from = first ? n1 : 0, to = first ? nbrNodes : n1;
			int count = 0;
			for ( int j = from; j < to; j++)
				if ( reached.contains( getNode(j))) count++;
			if ( count == 0)
				continue; // the other group is not reached yet: this node gets its turn later
			int pick = random.nextInt(count);
			for ( int j = from; j < to; j++)
				if ( reached.contains( getNode(j)) && pick-- == 0)
				{
					new Link( this, getNode(i), getNode(j));
					break;
				}
			addNodeAndNodesLinkedToNode( reached, getNode(i));
			i = 0; // nodes skipped before may now find a reached partner
		}
	}
}
