package be.ac.garvevex.ir.graph;

import be.ac.garvevex.ir.util.interactiveObject.InteractiveObj;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A Link from one Node to another, optionally between a Connector of each; drawn as a line
    from the from-end to the to-end through its drawing points.
*/
public class Link implements InteractiveObj, Serializable
{
	private static final long serialVersionUID = 1L;

	protected Node mFrom, mTo;
	protected Connector mFromConnector, mToConnector;
	protected Color mColor = Color.BLACK;
	/** width of the drawn line. */
	protected int mSize = 1;
	/** intermediate points the drawn line passes through, from the from-end on. */
	protected List<Point> mDrawingPoints = new ArrayList<Point>();

	/** Creates a Link that is not attached to anything yet. */
	public Link()
	{	}

	/** Creates a Link from Node from to Node to and adds it to Graph g (if not null). A loop
	    Link (from == to) is recorded once in its Node. At a Node that checks in- and outputs,
	    the Link is attached to a Connector: it leaves by the first output Connector without
	    Links (else the first output Connector) and arrives at the first input Connector without
	    Links (else the first input Connector).
	**/
	public Link(Graph g, Node from, Node to)
	{
		this(g, from, from.mCheckInAndOutput ? freeConnector( from, false) : null,
				to, to.mCheckInAndOutput ? freeConnector( to, true) : null, false);
	}

	/** Creates a Link from Connector fromConnector of from to Connector toConnector of to. At
	    a Node that checks in- and outputs, the from index counts its output Connectors and the
	    to index its input Connectors; otherwise the index counts all its Connectors.
	**/
	public Link(Graph g, Node from, int fromConnector, Node to, int toConnector)
	{
		this(g, from, connector( from, fromConnector, false), to, connector( to, toConnector, true), true);
	}

	/** Creates a Link between the Connectors with the given names. */
	public Link(Graph g, Node from, String fromConnector, Node to, String toConnector)
	{
		this(g, from, from.getConnector(fromConnector), to, to.getConnector(toConnector), true);
	}

	/** Creates a Link between two Connectors, from the Node of fromConn to the Node of toConn. */
	public Link(Graph g, Connector fromConn, Connector toConn)
	{
		this(g, fromConn.node(), fromConn, toConn.node(), toConn, true);
	}

	private Link(Graph g, Node from, Connector fromConn, Node to, Connector toConn, boolean connectorsAsked)
	{
		if ( connectorsAsked && (fromConn == null || toConn == null))
			throw new IllegalArgumentException("No such connector for link from " + from + " to " + to);
		mFrom = from;
		mTo = to;
		mFromConnector = fromConn;
		mToConnector = toConn;
		checkInAndOutput();
		attachToNodes();
		if ( fromConn != null)
			fromConn.addLink(this);
		if ( toConn != null)
			toConn.addLink(this);
		if ( g != null)
			g.addLink(this);
	}

	/** The index-th Connector of n; at a Node that checks in- and outputs the index-th of its
	    input (or output) Connectors.
	**/
	private static Connector connector(Node n, int index, boolean input)
	{
		if ( !n.mCheckInAndOutput)
			return n.getConnector(index);
		for ( Connector c : n.mConnectors)
			if ( c.isInput() == input && index-- == 0)
				return c;
		return null;
	}

	/** The first input (or output) Connector of n without Links, else the first one, or null. */
	private static Connector freeConnector(Node n, boolean input)
	{
		Connector first = null;
		for ( Connector c : n.mConnectors)
			if ( c.isInput() == input)
			{
				if ( c.nbrLinks() == 0)
					return c;
				if ( first == null)
					first = c;
			}
		return first;
	}

	private void attachToNodes()
	{
		if ( mFrom == null || mTo == null)
			return;
		mFrom.addLink(this);
		mTo.addLink(this);
	}

	/** A Node that checks in- and outputs only accepts Links that leave by an output Connector
	    and arrive at an input Connector.
	**/
	private void checkInAndOutput()
	{
		if ( mFrom != null && mFrom.mCheckInAndOutput && mFromConnector != null && mFromConnector.isInput())
			System.err.println("Link from " + mFrom + " leaves by input connector " + mFromConnector.getName());
		if ( mTo != null && mTo.mCheckInAndOutput && mToConnector != null && mToConnector.isOutput())
			System.err.println("Link to " + mTo + " arrives at output connector " + mToConnector.getName());
	}

	public Node from()
	{ return mFrom; }

	public Node to()
	{ return mTo; }

	public Connector fromConnector()
	{ return mFromConnector; }

	public Connector toConnector()
	{ return mToConnector; }

	/** Makes n the from-Node of this Link (without a Connector). */
	public void setFrom( Node n)
	{
		if ( mFrom != null && mFrom != mTo)
			mFrom.removeLink(this);
		if ( mFromConnector != null)
			mFromConnector.removeLink(this);
		mFromConnector = null;
		mFrom = n;
		attachToNodes();
	}

	/** Makes n the to-Node of this Link (without a Connector). */
	public void setTo( Node n)
	{
		if ( mTo != null && mTo != mFrom)
			mTo.removeLink(this);
		if ( mToConnector != null)
			mToConnector.removeLink(this);
		mToConnector = null;
		mTo = n;
		attachToNodes();
	}

	/** Makes this Link leave by Connector c (and so from its Node). */
	public void setFromConnector( Connector c)
	{
		setFrom( c.node());
		mFromConnector = c;
		c.addLink(this);
		checkInAndOutput();
	}

	/** Makes this Link arrive at Connector c (and so at its Node). */
	public void setToConnector( Connector c)
	{
		setTo( c.node());
		mToConnector = c;
		c.addLink(this);
		checkInAndOutput();
	}

	/** The Node at the other end of this Link than n. */
	public Node oppositeNode( Node n)
	{ return n == mFrom ? mTo : mFrom; }

	public void setColor( Color c)
	{ mColor = c; }

	public int size()
	{ return mSize; }

	public void setSize( int size)
	{ mSize = size; }

	/** Adds a point the drawn line passes through, after the points added before. */
	public void addDrawingPoint( Point p)
	{ mDrawingPoints.add(p); }

	/** The i-th drawing point. */
	public Point drawingPoint( int i)
	{ return mDrawingPoints.get(i); }

	/* ---- geometry: (x1,y1) is the from-end, (x2,y2) the to-end ---- */

	public int x1()
	{ return mFromConnector != null ? mFromConnector.x() : mFrom.x(); }

	public int y1()
	{ return mFromConnector != null ? mFromConnector.y() : mFrom.y(); }

	public int x2()
	{ return mToConnector != null ? mToConnector.x() : mTo.x(); }

	public int y2()
	{ return mToConnector != null ? mToConnector.y() : mTo.y(); }

	/** The points of the drawn line, from the from-end to the to-end. */
	private List<Point> points()
	{
		List<Point> pts = new ArrayList<Point>();
		pts.add( new Point( x1(), y1()));
		pts.addAll( mDrawingPoints);
		pts.add( new Point( x2(), y2()));
		return pts;
	}

	/** x coordinate of the middle of the drawn line. */
	public int getMiddleX()
	{ return middle().x; }

	/** y coordinate of the middle of the drawn line. */
	public int getMiddleY()
	{ return middle().y; }

	/** The point halfway along the drawn line. */
	private Point middle()
	{
		List<Point> pts = points();
		double total = 0;
		for ( int i = 1; i < pts.size(); i++)
			total += pts.get(i - 1).distance( pts.get(i));
		double half = total / 2;
		for ( int i = 1; i < pts.size(); i++)
		{
			Point a = pts.get(i - 1), b = pts.get(i);
			double d = a.distance(b);
			if ( half <= d && d > 0)
				return new Point( (int) Math.round( a.x + (b.x - a.x) * half / d), (int) Math.round( a.y + (b.y - a.y) * half / d));
			half -= d;
		}
		return pts.get(0);
	}

	public void draw( Graphics2D g)
	{
		if ( mFrom == null || mTo == null)
			return;
		Stroke old = g.getStroke();
		g.setStroke( new BasicStroke( mSize));
		g.setColor( mColor);
		List<Point> pts = points();
		if ( pts.size() == 2 && mFrom == mTo && mFromConnector == mToConnector)
		{
			// a loop at one point: a small circle beside it
			g.drawOval( pts.get(0).x, pts.get(0).y - 16, 16, 16);
		}
		else
			for ( int i = 1; i < pts.size(); i++)
				g.drawLine( pts.get(i - 1).x, pts.get(i - 1).y, pts.get(i).x, pts.get(i).y);
		g.setStroke( old);
	}

	/** Whether (x,y) lies within a few pixels of the drawn line. */
	public boolean contains( int x, int y)
	{
		if ( mFrom == null || mTo == null)
			return false;
		double tolerance = Math.max( 3, mSize);
		List<Point> pts = points();
		for ( int i = 1; i < pts.size(); i++)
		{
			java.awt.geom.Line2D seg = new java.awt.geom.Line2D.Float( pts.get(i - 1), pts.get(i));
			if ( seg.ptSegDist( x, y) <= tolerance)
				return true;
		}
		return false;
	}

	/* ---- interaction ---- */

	public void leftMouseClicked()
	{	}

	public void leftMouseDragged( int x, int y)
	{	}

	public void describeAttributes( InteractiveObjListener listener)
	{
		listener.Attribute( "Link", toString());
	}

	public void giveMenuItems( InteractiveObjListener listener)
	{	}

	public String toString()
	{ return (mFrom == null ? "?" : "" + mFrom.id()) + " - " + (mTo == null ? "?" : "" + mTo.id()); }
}
