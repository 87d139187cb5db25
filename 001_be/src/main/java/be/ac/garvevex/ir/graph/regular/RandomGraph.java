package be.ac.garvevex.ir.graph.regular;

import be.ac.garvevex.ir.epda.ExpRecorder;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.Link;
import be.ac.garvevex.ir.graph.Node;

import be.ac.garvevex.ir.util.Functor;

import java.util.Random;
import java.util.Vector;

/** Random graph: nodes at random places in a square, each pair of nodes linked with a given
    probability. Where that leaves the graph in pieces, each piece is joined to the rest by one
    link to a random node, so every node can reach every other one.
*/
public class RandomGraph extends Graph
{
	private static final long serialVersionUID = 1L;

	/** link probability when none is given. */
	static final float DEFAULT_LINK_PROBABILITY = 0.2f;
	/** side of the square when none is given. */
	static final int DEFAULT_SIZE = 400;

	/** Random graph with nbrNodes nodes in a size x size square, linked with the default
	    probability.
	**/
	public RandomGraph(int nbrNodes, int size)
	{
		this(DEFAULT_LINK_PROBABILITY, nbrNodes, size);
	}

	/** Random graph of nbrNodes nodes, each pair linked with probability linkProbability. */
	public RandomGraph(float linkProbability, int nbrNodes)
	{
		this(linkProbability, nbrNodes, DEFAULT_SIZE);
	}

	/** Random graph of nbrNodes nodes placed at random in a size x size square, each pair
	    linked with probability linkProbability.
	**/
	public RandomGraph(float linkProbability, int nbrNodes, int size)
	{
		super("Random graph (p=" + linkProbability + ", " + nbrNodes + " nodes)");
		Random random = new Random();
		int margin = 20;
		int side = Math.max( 1, size - 2 * margin);
		for ( int i = 0; i < nbrNodes; i++)
			new Node( this, margin + random.nextInt(side), margin + random.nextInt(side), i);

		for ( int i = 0; i < nbrNodes; i++)
			for ( int j = i + 1; j < nbrNodes; j++)
				if ( random.nextFloat() < linkProbability)
					new Link( this, getNode(i), getNode(j));

		connectPieces( this, random);
	}

	/** Joins every piece of g that node 0 cannot reach to the part it can reach, by a link from
	    the lowest node of that piece to a random reached node.
	**/
	static void connectPieces(Graph g, Random random)
	{
		if ( g.nbrNodes() == 0)
			return;
		Vector<Node> reachedNodes = new Vector<Node>();
		addNodeAndNodesLinkedToNode( reachedNodes, g.getNode(0));
		for ( int i = 1; i < g.nbrNodes(); i++)
		{
			if ( !reachedNodes.contains( g.getNode(i)))
			{
				Node other = reachedNodes.get( random.nextInt( reachedNodes.size()));
				new Link( g, other, g.getNode(i));
				addNodeAndNodesLinkedToNode( reachedNodes, g.getNode(i));
			}
		}
	}

	/** Runs gf on random graphs of 10 to 50 nodes with link probabilities 0.1 to 0.9,
	    recording the graph type and link probability in expRec.
	@return the number of graphs.
	**/
	public static int doForAllGraphs(ExpRecorder expRec, Functor<Graph> gf)
	{
		expRec.setExperimentVariable("graphType", "random", "Type of the graph (regularity)");
		int i = 0;
		for ( int nbrNodes = 10; nbrNodes <= 50; nbrNodes += 20)
			for ( float p = 0.1f; p < 1.0f; p += 0.4f)
			{
				expRec.setExperimentVariable("linkProbability", p, "Probability of having a link");
				gf.execute( new RandomGraph( p, nbrNodes));
				i++;
			}
		return i;
	}
}
