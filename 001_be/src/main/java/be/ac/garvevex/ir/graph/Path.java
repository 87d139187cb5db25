package be.ac.garvevex.ir.graph;

import java.awt.Color;
import java.util.Iterator;

/** A path through a Graph from a start Node to an end Node, walked Link by Link: next() gives
    the next Link, currentNode() the Node the walk has reached, reset() starts again at the start.
*/
public abstract class Path implements Iterator<Link>
{
	private final Node mStart, mEnd;

	public Path(Node start, Node end)
	{
		mStart = start;
		mEnd = end;
	}

	public Node startNode()
	{ return mStart; }

	public Node endNode()
	{ return mEnd; }

	/** The Node the walk has reached. */
	public abstract Node currentNode();

	/** Puts the walk back at the start Node. */
	public abstract void reset();

	/** The number of Links of the path. */
	public abstract int length();

	/** Prints the ids of the Nodes of the path, e.g. "Path 0 -> 13: 0 - 7 - 13". The walk is
	    reset before and after.
	**/
	public void print()
	{
		reset();
		StringBuilder sb = new StringBuilder( "Path " + mStart.id() + " -> " + mEnd.id() + ": " + currentNode().id());
		while ( hasNext())
		{
			next();
			sb.append( " - ").append( currentNode().id());
		}
		System.out.println( sb);
		reset();
	}

	/** Marks the path: gives its Links and Nodes the colour c, and its Links a width of at least
	    2 so that they stand out. The walk is reset before and after.
	**/
	public void color(Color c)
	{
		reset();
		currentNode().setColor(c);
		while ( hasNext())
		{
			Link l = next();
			l.setColor(c);
			l.setSize( Math.max( 2, l.size()));
			currentNode().setColor(c);
		}
		reset();
	}
}
