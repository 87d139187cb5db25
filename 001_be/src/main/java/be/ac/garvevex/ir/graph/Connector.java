package be.ac.garvevex.ir.graph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/** A Connector is a point on the border of a Node where Links are attached; it lies at
    (mX0, mY0) from the centre of its Node, and is an input or an output of the Node.
*/
public class Connector implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected Node mNode;
	protected int mID;
	protected String mName;
	/** position relative to the centre of the Node. */
	public int mX0, mY0;
	protected boolean mIsInput;
	/** radius of the drawn dot. */
	protected int mSize = 3;
	protected Color mColor = Color.BLACK;

	/** the Links attached to this Connector. */
	protected Vector<Link> mLinks = new Vector<Link>();

	/** Creates a Connector of Node n at the centre of the Node, named "In"/"Out" followed by its
	    id. It is not added to the Connectors of n: the caller does that.
	**/
	public Connector(Node n, int id, boolean isInput)
	{
		mNode = n;
		mID = id;
		mIsInput = isInput;
		mName = (isInput ? "In" : "Out") + id;
	}

	/** Creates a Connector at (deltaX, deltaY) from the centre of Node n and adds it to the
	    Connectors of n (if n is not null).
	**/
	public Connector(Node n, int id, String name, int deltaX, int deltaY, boolean isInput)
	{
		mID = id;
		mName = name;
		mX0 = deltaX;
		mY0 = deltaY;
		mIsInput = isInput;
		if ( n != null)
			n.addConnector(this);
	}

	public Node node()
	{ return mNode; }

	public void setNode( Node n)
	{ mNode = n; }

	public int id()
	{ return mID; }

	public String getName()
	{ return mName; }

	public void setName( String name)
	{ mName = name; }

	public boolean isInput()
	{ return mIsInput; }

	public boolean isOutput()
	{ return !mIsInput; }

	/** absolute x coordinate. */
	public int x()
	{ return (mNode == null ? 0 : mNode.x()) + mX0; }

	/** absolute y coordinate. */
	public int y()
	{ return (mNode == null ? 0 : mNode.y()) + mY0; }

	/** sets the x position relative to the centre of the Node. */
	public void setX( int deltaX)
	{ mX0 = deltaX; }

	/** sets the y position relative to the centre of the Node. */
	public void setY( int deltaY)
	{ mY0 = deltaY; }

	/** sets the position relative to the centre of the Node. */
	public void setCoordinates( int deltaX, int deltaY)
	{
		mX0 = deltaX;
		mY0 = deltaY;
	}

	/** sets the position relative to the centre of the Node. */
	public void setCoordinates( Point p)
	{ setCoordinates( p.x, p.y); }

	public void setIsInput( boolean isInput)
	{ mIsInput = isInput; }

	public Color color()
	{ return mColor; }

	public void setColor( Color c)
	{ mColor = c; }

	public void setSize( int size)
	{ mSize = size; }

	/* ---- links ---- */

	public void addLink( Link l)
	{
		if ( !mLinks.contains(l))
			mLinks.add(l);
	}

	public boolean removeLink( Link l)
	{ return mLinks.remove(l); }

	public int nbrLinks()
	{ return mLinks.size(); }

	public Link getLink( int i)
	{ return mLinks.get(i); }

	public Iterator<Link> getLinkIterator()
	{ return mLinks.iterator(); }

	/* ---- drawing ---- */

	public void draw( Graphics2D g)
	{
		if ( mSize <= 0)
			return;
		g.setColor( mColor);
		g.fillOval( x() - mSize, y() - mSize, 2 * mSize, 2 * mSize);
	}

	public Rectangle visualArea()
	{ return new Rectangle( x() - mSize, y() - mSize, 2 * mSize, 2 * mSize); }
}
