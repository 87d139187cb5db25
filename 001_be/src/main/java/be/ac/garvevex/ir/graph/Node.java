package be.ac.garvevex.ir.graph;

import be.ac.garvevex.ir.util.interactiveObject.InteractiveObj;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** A Node of a Graph: drawn as an oval with half axes mA and mB around its centre (mX0, mY0),
    with the Links that end in it and optionally Connectors, the points on its border where Links
    are attached.
*/
public class Node implements InteractiveObj, Serializable
{
	private static final long serialVersionUID = 1L;

	/** the Graph the Node belongs to (may be null). */
	protected Graph mGraph;
	/** the identification; the index of the Node in its Graph when that builds its Nodes. */
	protected int mID;
	/** coordinates of the centre. */
	protected int mX0, mY0;
	/** half width and half height of the drawn oval. */
	protected int mA = 10, mB = 10;
	/** size measure used by subclasses that draw a figure of their own. */
	protected int mSz = 20;
	protected Color mColor = Color.YELLOW;

	/** the Links that start or end in this Node, in the order they were added. */
	protected Vector<Link> mLinks = new Vector<Link>();
	/** the Connectors of this Node, in the order of their id. */
	protected Vector<Connector> mConnectors = new Vector<Connector>();

	/** whether a Link may start and end in this Node; set by subclasses for their own use,
	    Link itself accepts loop links. */
	protected boolean mAllowLoopLinks = true;
	/** whether a Link must leave by an output Connector and arrive at an input Connector. */
	protected boolean mCheckInAndOutput = false;

	/** Creates a Node and adds it to Graph g (if not null).
	@param g the Graph.
	@param x x coordinate of the centre.
	@param y y coordinate of the centre.
	@param id the identification.
	**/
	public Node(Graph g, int x, int y, int id)
	{
		mGraph = g;
		mX0 = x;
		mY0 = y;
		mID = id;
		if ( g != null)
			g.addNode(this);
	}

	/** Creates a Node with nbrConnectors Connectors spread evenly over its border: the first
	    half (rounded up) inputs on the left, the others outputs on the right.
	**/
	public Node(Graph g, int x, int y, int id, int nbrConnectors)
	{
		this(g, x, y, id);
		int nbrInputs = (nbrConnectors + 1) / 2;
		for ( int i = 0; i < nbrConnectors; i++)
		{
			boolean isInput = i < nbrInputs;
			new Connector(this, i, isInput ? "In" + i : "Out" + i, 0, 0, isInput);
		}
		placeConnectors();
	}

	/** Creates a Node with the given Connectors, which become the Connectors of this Node.
	**/
	public Node(Graph g, int x, int y, int id, Vector<Connector> connectors)
	{
		this(g, x, y, id);
		if ( connectors != null)
			for ( Connector c : connectors)
				addConnector(c);
	}

	/** Puts the Connectors on the border of the oval: inputs at the left, outputs at the right. */
	private void placeConnectors()
	{
		int nbrIn = 0, nbrOut = 0;
		for ( Connector c : mConnectors)
			if ( c.isInput()) nbrIn++; else nbrOut++;
		int in = 0, out = 0;
		for ( Connector c : mConnectors)
		{
			int n = c.isInput() ? nbrIn : nbrOut;
			int k = c.isInput() ? in++ : out++;
			double angle = Math.PI * (k + 1) / (n + 1) - Math.PI / 2;
			int dx = (int) Math.round( mA * Math.cos(angle));
			c.setX( c.isInput() ? -dx : dx);
			c.setY( (int) Math.round( mB * Math.sin(angle)));
		}
	}

	public int id()
	{ return mID; }

	public void setID( int id)
	{ mID = id; }

	public int x()
	{ return mX0; }

	public int y()
	{ return mY0; }

	public void setX( int x)
	{ mX0 = x; }

	public void setY( int y)
	{ mY0 = y; }

	public void setCoordinates( int x, int y)
	{
		mX0 = x;
		mY0 = y;
	}

	public void setCoordinates( Point p)
	{ setCoordinates( p.x, p.y); }

	/** size measure of the Node (mSz). */
	public int size()
	{ return mSz; }

	/** sets the size measure of the Node (mSz). */
	public void setSize( int size)
	{ mSz = size; }

	/** width of the drawn oval. */
	public int width()
	{ return 2 * mA; }

	/** height of the drawn oval. */
	public int height()
	{ return 2 * mB; }

	/** sets the width of the drawn oval. */
	public void setWidth( int width)
	{ mA = width / 2; }

	/** sets the height of the drawn oval. */
	public void setLength( int length)
	{ mB = length / 2; }

	public Color color()
	{ return mColor; }

	public void setColor( Color c)
	{ mColor = c; }

	/* ---- links ---- */

	/** Adds a Link to the Links of this Node (once). */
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

	/** The Nodes with a Link that arrives in this Node. */
	public List<Node> parents()
	{
		List<Node> list = new ArrayList<Node>();
		for ( Link l : mLinks)
			if ( l.to() == this && l.from() != this && !list.contains(l.from()))
				list.add(l.from());
		return list;
	}

	/** The Nodes reached by a Link that leaves this Node. */
	public List<Node> children()
	{
		List<Node> list = new ArrayList<Node>();
		for ( Link l : mLinks)
			if ( l.from() == this && l.to() != this && !list.contains(l.to()))
				list.add(l.to());
		return list;
	}

	/* ---- connectors ---- */

	/** Makes c a Connector of this Node. */
	public void addConnector( Connector c)
	{
		c.setNode(this);
		if ( !mConnectors.contains(c))
			mConnectors.add(c);
	}

	/** The Connector with index i, or null if there is none. */
	public Connector getConnector( int i)
	{
		if ( i < 0 || i >= mConnectors.size())
			return null;
		return mConnectors.get(i);
	}

	/** The first Connector with the given name, or null. */
	public Connector getConnector( String name)
	{
		for ( Connector c : mConnectors)
			if ( name.equals( c.getName()))
				return c;
		return null;
	}

	public Iterator<Connector> getConnectorIterator()
	{ return mConnectors.iterator(); }

	/* ---- drawing ---- */

	public void draw( Graphics2D g)
	{
		g.setColor( mColor);
		g.fillOval( mX0 - mA, mY0 - mB, 2 * mA, 2 * mB);
		g.setColor( Color.BLACK);
		g.drawOval( mX0 - mA, mY0 - mB, 2 * mA, 2 * mB);
		// the id in white on a dark node
		if ( mColor != null && mColor.getRed() * 299 + mColor.getGreen() * 587 + mColor.getBlue() * 114 < 80000)
			g.setColor( Color.WHITE);
		String s = Integer.toString(mID);
		int w = g.getFontMetrics().stringWidth(s);
		g.drawString( s, mX0 - w / 2, mY0 + g.getFontMetrics().getAscent() / 2 - 1);
		drawConnectors(g);
	}

	public void drawConnectors( Graphics2D g)
	{
		for ( Connector c : mConnectors)
			c.draw(g);
	}

	/** The smallest rectangle holding the drawn Node and its Connectors. */
	public Rectangle visualArea()
	{
		Rectangle r = new Rectangle( mX0 - mA, mY0 - mB, 2 * mA, 2 * mB);
		for ( Connector c : mConnectors)
			r.add( c.visualArea());
		return r;
	}

	/** Whether (x,y) lies within the oval of this Node. */
	public boolean contains( int x, int y)
	{
		if ( mA <= 0 || mB <= 0)
			return false;
		double dx = (double) (x - mX0) / mA, dy = (double) (y - mY0) / mB;
		return dx * dx + dy * dy <= 1.0;
	}

	/* ---- interaction ---- */

	public void leftMouseClicked()
	{	}

	public void leftMouseDragged( int x, int y)
	{ setCoordinates( x, y); }

	public void describeAttributes( InteractiveObjListener listener)
	{
		listener.Attribute( "Node", toString());
		listener.Attribute( "ID", mID);
		listener.Attribute( "Links", mLinks.size());
	}

	public void giveMenuItems( InteractiveObjListener listener)
	{	}

	public String toString()
	{ return "Node " + mID; }
}
