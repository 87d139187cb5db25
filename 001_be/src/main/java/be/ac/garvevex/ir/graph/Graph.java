package be.ac.garvevex.ir.graph;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/** Graph of Nodes and Links, with node coordinates.

*/
public class Graph implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	protected String name;


	protected LinkedList<Node> mNodes = new LinkedList<Node>();

	protected LinkedList<Link> mLinks = new LinkedList<Link>();

	protected boolean[][] mAdjacencyMatrix;
	protected ShortestPathDijkstra mDijkstra;

	public Graph()
	{
		super();
	}

	/** Create a  named Graph.
	@param name the name.
	**/
	public Graph( String name)
	{
		super();
		this.name = name;
	}

	/** Create a Graph with nbrNodes and no Links.  The nodes will be arranged in a square.
	@param nbrNodes the number of nodes.
	**/
	public Graph( int nbrNodes)
	{
		int i;

		// Rounds the square root up so all nodes fit on the grid: 10 nodes gives 4 columns and
		// SPACE = 400/5 = 80, so node i sits at x = 40 + 80*(i%4), y = 40 + 80*(i/4). With 9 nodes
		// the result is exactly 3.
		int sqrt = (int) (Math.sqrt(nbrNodes) + 0.999999);
		int SPACE = 400 / (sqrt + 1);

		for  ( i = 0; i < nbrNodes; i++)
		{
			int x = SPACE/2 + SPACE*(i%sqrt);
			int y = SPACE/2 + SPACE*(i/sqrt);
			new Node( this, x, y, i);
		}

	}

	public int nbrNodes()
	{
		return mNodes.size();
	}

	public int nbrLinks()
	{
		return mLinks.size();
	}


	public ListIterator<Node> nodeIterator()
	{
		return mNodes.listIterator();
	}

	public ListIterator<Node> nodeIterator(int i)
	{
		return mNodes.listIterator(i);
	}

	public ListIterator<Link> linkIterator()
	{
		return mLinks.listIterator();
	}


	public LinkedList<Node> nodes()
	{
		return mNodes;
	}

	public Node[] nodeArray()
	{
		Node[] n = new Node[mNodes.size()];
	  int i = 0;
		for ( Node node : mNodes)
		{
			n[i++] = node;
		}
		return n;
	}


	public LinkedList<Link> links()
	{
		return mLinks;
	}

	protected void setNodes( LinkedList<Node> nodes)
	{
		mNodes = nodes;
	}

	/** Sort the nodes in the Graph.
	@param comp the class that defines the comparison between two nodes.
	**/
	public void sortNodes(Comparator<Node> comp)
	{
		Collections.sort( mNodes, comp);
		// reset mID's
		for ( int i = 0; i < mNodes.size(); i++)
			mNodes.get(i).mID = i;
	}


	/** Adds preconstructed Nodes to Nodes in graph.
	@param list a List of Nodes.
	**/
	public void addNodes( List<Node> list)
	{
		mNodes.addAll(list);
	}


	protected void setLinks( LinkedList<Link> links)
	{ mLinks = links;	}

	/** Adds preconstructed Links to Graph.
	@param list the List of Links to be added.
	**/
	public void addLinks( List<Link> list)
	{
		mLinks.addAll(list);
	}


	/** Returns the Node with given index.
	@param index the index.
	**/
	public Node getNode( int index)
	{ return mNodes.get(index); }

	/** Returns the Link with given index.
	@param index the index.
	**/
	public Link getLink( int index)
	{ return mLinks.get(index); }

	/**  Returns Link between  Node n1 and n2.
	@param n1 Node
	@param n2 Node
	@return Link
	**/
	public Link getLink( Node n1, Node n2)
	{
		for ( int i = 0; i < n1.mLinks.size(); i++)
		{
			Link l = n1.mLinks.get(i);
			// Matches the link in either direction and returns the first one found in n1's own
			// link list.
			if ( l.from() == n2 || l.to() == n2)
				return l;
		}
		return null;
	}


	/**  Returns directed link between from-Node n1 and to-Node n2.
	@param nFrom Node
	@param nTo	Node
	@return Link
	**/
	public Link getDirectedLink( Node nFrom, Node nTo)
	{
		for (  int i = 0; i < nFrom.mLinks.size(); i++)
		{
			Link l = nFrom.mLinks.get(i);
			if ( l.from() == nFrom && l.to() == nTo)
				return l;
		}
		return null;
	}



	/** Adds a node to this Graph.
	@param n the Node to be added.
	**/
	public void addNode( Node n)
	{
		mNodes.add(n);
	}


	/** Adds a link to this Graph.
	@param l the Link to be added.
	**/
	public void addLink( Link l)
	{
		mLinks.add(l);
	}


	/** Removes a node and its links from this Graph.
	@param n the Node to be removed.
	**/
	public boolean removeNode( Node n)
	{
		// Always takes index 0. This relies on removeLink taking the link off n's own list;
		// otherwise the loop would not end.
		while ( n.nbrLinks() > 0)
		{
			removeLink(n.getLink(0));
		}
		return mNodes.remove(n);
	}

	/** removes a Link from this Graph.
	@param l the Link to be removed.
	**/
	public boolean removeLink( Link l)
	{
		l.to().removeLink(l);
		l.from().removeLink(l);

		if ( l.fromConnector()!=null)
			l.fromConnector().removeLink(l);
		if ( l.toConnector()!=null)
			l.toConnector().removeLink(l);

		return mLinks.remove(l);
	}

	public String toString()
	{
		return name;
	}
	public String name()
	{
		return name;
	}
	public void setName( String name)
	{
		this.name = name;
	}



	/** removes all Nodes and Links of the Graph.
	**/
	public void reset()
	{
		mNodes = new LinkedList<Node>();
		mLinks = new LinkedList<Link>();
		// Clears the cached matrix so that it is rebuilt for the new, empty lists.
		mAdjacencyMatrix = null;
		mDijkstra = null;
		avgDist = Float.NaN;
		maxDist = Integer.MIN_VALUE;
	}

	public void draw( Graphics2D g)
	{
		// Links are painted first so that nodes cover link ends.
		ListIterator<Link> it = linkIterator();
		while ( it.hasNext())
		{
			it.next().draw(g);
		}

		ListIterator<Node> it2 = nodeIterator();
		while ( it2.hasNext())
		{
			it2.next().draw(g);
		}


	}

	public void drawNodesFirst( Graphics2D g)
	{
		ListIterator<Node> it2 = nodeIterator();
		while ( it2.hasNext())
		{
			it2.next().draw(g);
		}

		ListIterator<Link> it = linkIterator();
		while ( it.hasNext())
		{
			it.next().draw(g);
		}
	}


	/** get the adjacency representation of the Graph; an 2-dimensional
	    array of boolean, index0 being Node id of one node, index1
	    being id of the other node.  The matrix is symmetric.
	@return [][] two dimensional array with rows and columns representing Node-id's.
	**/
	public boolean[][] getAdjacencyMatrix()
	{
		// Built on first call and kept until reset(), so later node or link changes do not show in
		// it.
		if ( mAdjacencyMatrix == null)
			constructAdjacencyMatrix();
		// else took already existing matrix.
		return mAdjacencyMatrix;
	}


	/** make the adjacency matrix for this Graph.
	**/
	private void constructAdjacencyMatrix()
	{
		mAdjacencyMatrix = new boolean[nbrNodes()][nbrNodes()];
		for (int i = 0; i < nbrNodes(); i++)
		{
			for (int j = 0; j < nbrNodes(); j++)
			{
				mAdjacencyMatrix[i][j] = false;
			}
		}

		ListIterator<Link> it = linkIterator();
		while ( it.hasNext())
		{
			Link link = it.next();
			// Direction is ignored, so the matrix is symmetric. Every mID must lie in
			// 0..nbrNodes()-1.
			mAdjacencyMatrix[link.from().mID][link.to().mID] = true;
			mAdjacencyMatrix[link.to().mID][link.from().mID] = true;
		}
	}



	/** get all Nodes that are no 'to' part of a directed Link.
	@return list of Nodes.
	**/
	public List<Node> getRootNodes()
	{
		List<Node> rootNodes = new ArrayList<Node>();
		ListIterator<Node> it = mNodes.listIterator();
		while ( it.hasNext() )
		{
			Node n = it.next();
			boolean is_root = true;

			Iterator<Link> lit = n.getLinkIterator();
			while ( lit.hasNext())
			{
				Link l = lit.next();
				// Only links in the node's own list are checked. A node with no links counts as a
				// root.
				if ( l.to() == n)
				{
					is_root = false;
					break;
				}
			}

			if ( is_root)
				rootNodes.add(n);
		}

		return rootNodes;
	}






	/** Assigns coordinates to nodes of Graph.  Root Nodes will be put at the left,
    		their children further to the right.
	@param height the height of the space to be used for the layouting.
	@param node_interspace the minimum space between two Nodes.
	@return maximum x coordinate of the Graph.
	**/
	public int arrangeLeft2Right(final int height, final int node_interspace )
    {
        int x = node_interspace ;
        int y = height / 2;

        // get all roots, i.e. all Nodes that are not the 'to' part of a directed Link.
        List<Node> roots = getRootNodes();
        if (roots.size() > 0)
        {
            // Roots are spaced height/roots evenly: height 600 and 3 roots puts them at y=200, 400
            // and 600.
            int y_interspace = height / roots.size();

            // place roots evenly spread along height.
            for (int i = 0; i < roots.size(); i++)
            {
                roots.get(i).setCoordinates(x, (i + 1) * y_interspace );
            }

            // put first node in middle.
            mNodes.get(0).setCoordinates(x, y);

            // now set coordinates of all other nodes
            for ( Node n : mNodes )
            {
            	  List<Node> n_parents = n.parents();
                // coordinates of a Node are in the middle of its parent Nodes
                if ( n_parents.size() > 1)
                {
                    int y_avg = 0;
                    int x_max = 0;
                    for ( Node p : n_parents)
                    {
                        y_avg += p.y();
                        if ( p.x() > x_max)
                            x_max = p.x();
                    }

                    y_avg /= n_parents.size();
                    //  rightmost parent determines x position
                    n.setCoordinates( x_max + node_interspace, y_avg);
                }

                List<Node> n_children = n.children();
                if ( n_children.size() == 1)
                {
                    // position child just right of parent
                    n_children.get(0).setCoordinates( n.x() + node_interspace, n.y());
                }
                else {
                    // spread children evenly over the half (or whole) height the parent lies in
                    int y_width = n.y() == (height / 2)  ? height : height/2;
                    int y0 = n.y() > (height / 2) ? height/2 : 0;
                    y_interspace = y_width / (n_children.size() + 1);
                    for (int i = 0; i < n_children.size(); i++) {
                        n_children.get(i).setCoordinates(n.x() + node_interspace, y0 + (i +1) * y_interspace );
                    }
                }
            }

        }

        // determine the maximum x coordinate
        int x_max = 0;
        for (Node n : mNodes)
        {
            if ( n.x() > x_max)
                x_max = n.x() ;
        }
        return x_max;
    }

  /** Arranges the Nodes within the current screen.
  **/
	public Graph arrangeWithinScreenSize()
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		return arrangeWithinSize( screenSize.height, screenSize.width );
	}




	/** Arranges the Nodes within the specified size.
	**/
	public Graph arrangeWithinSize( final int height, final int width)
	{
		final int node_interspace = 10;

		int x_max = arrangeLeft2Right(height, node_interspace);
    // Only x is scaled, leaving 5% margin: width 1000 and x_max 200 gives a factor of 4.75. y
    // stays within the height used for layout.
    float interspace_factor = ((float) width / (float) x_max) * 19.0f / 20.0f;

    for ( Node n : mNodes)
    {
        n.setX( (int) ((float) n.x() * interspace_factor));
    }

		return this;
	}



	/** Determines shortest path between to Nodes.
	@param from the start Node
	@param to the end Node
	**/
	public Path shortestPath( Node from, Node to)
	{
		if  ( mDijkstra==null)
			mDijkstra = new ShortestPathDijkstra(this);
		return mDijkstra.shortestPath(from, to);
	}

	float avgDist = Float.NaN;
	int maxDist = Integer.MIN_VALUE;
	public Node maxDistNode1, maxDistNode2;

	/** Calculates the average distance between Nodes.
	**/
	public float averageDistance()
	{
		// Integer.MIN_VALUE means "not yet computed", so distances are calculated once and then
		// kept.
		if ( maxDist == Integer.MIN_VALUE)
		{
			calcDistances();
		}
		return avgDist;
	}

	/** Calculates the maximum distance between any Nodes.
	**/
	public float maxDistance()
	{
		if ( maxDist == Integer.MIN_VALUE)
		{
			calcDistances();
		}
		return (float) maxDist;
	}


	/** Calculates both max and average distance between Nodes of this
    Graph.
	**/
	protected void calcDistances()
	{
		if ( mDijkstra==null)
			mDijkstra = new ShortestPathDijkstra(this);

		int sum_dist = 0;

		for ( int i = 0; i < mNodes.size(); i++)
		{
			for ( int j = i + 1; j < mNodes.size(); j++)
			{
				int d = mDijkstra.distance( mNodes.get(i), mNodes.get(j));
				sum_dist += d;
				// Strict comparison keeps the first pair that reaches the maximum.
				if ( d > maxDist)
				{
					maxDist = d;
					maxDistNode1 = mNodes.get(i);
					maxDistNode2 = mNodes.get(j);
				}
			}
		}

		// Sums each unordered pair once, so 2*sum/(n*(n-1)) is the mean over pairs: 4 nodes, 6
		// pairs summing to 9 gives 2*9/12 = 1.5. With one node the denominator is 0 and the result
		// is NaN.
		avgDist = 2.0F * (float) sum_dist / (float) (mNodes.size() * (mNodes.size()-1));
	}



	 /** checks whether ``all nodes are connected''.
	@return True if all nodes met.
	**/
	public boolean allNodesConnected()
	{
		Vector<Node> metNode0GeconnecteerdeNodes = new Vector<Node>();
		// Throws IndexOutOfBoundsException on an empty graph. Reachability follows links in both
		// directions.
		addNodeAndNodesLinkedToNode(metNode0GeconnecteerdeNodes, getNode( 0 ));
		return metNode0GeconnecteerdeNodes.size() == nbrNodes();
	}




	/** Makes an independent copy of the Graph.
	 This is done by streaming the existing Graph
	 and reading it in again.
	 * @return copy of the Graph.
	 */
	public Graph getCopy()
	{
	    Graph copy = null;
	    ObjectOutputStream oos = null;
	    ObjectInputStream ois = null;
	    try {
	      // Write object to a ByteArrayOutputStream
	      java.io.ByteArrayOutputStream bos  = new java.io.ByteArrayOutputStream();
	      oos = new ObjectOutputStream( bos );
	      // Every object reachable from this Graph must be Serializable. On failure the error is
	      // printed and null is returned.
	      oos.writeObject( this);
	      oos.flush();
	      // Read object from a ByteArrayInputStream
	      java.io.ByteArrayInputStream bin = new java.io.ByteArrayInputStream( bos.toByteArray());
	      ois = new ObjectInputStream( bin);
	      copy = (Graph) ois.readObject();
	    }
	    catch (Exception e) {
	      System.out.println("Exception in ObjectCloner of Graph getCopy() = " + e);
	      e.printStackTrace();
	    }
	    // Close the streams
	    try {
	      if ( oos != null)
	        oos.close();
	      if ( ois != null)
	        ois.close();
	    } catch ( IOException e) { e.printStackTrace();
	    }

	    return copy;
	}



	/** Performs a shallow copy of the Graph.
	@return copy of Graph.
	**/
	public Graph clone()
	{
		Graph o = null;
		try {
			// Graph implements Cloneable, so super.clone() does not throw here. The lists are new
			// but hold the same Node and Link objects. clone() on the matrix copies only the outer
			// array, so the rows are shared.
			o = (Graph) super.clone();
			o.mNodes = (LinkedList<Node>) mNodes.clone();
			o.mLinks = (LinkedList<Link>) mLinks.clone();
			o.mAdjacencyMatrix = (mAdjacencyMatrix==null) ? null: (boolean[][] ) mAdjacencyMatrix.clone();
			o.mDijkstra = null;
		} catch ( CloneNotSupportedException e) {}

		return o;
	}



	/** get the smallest rectangle containing this Graph.
	**/
	public Rectangle visualArea()
	{
		ListIterator<Node> it = nodeIterator();

		// An empty graph yields Rectangle(0,0,0,0).
		int left = 0, right = 0, top = 0, bottom = 0;
		boolean first = true;

		while ( it.hasNext() )
		{
			Node curr = it.next();

			Rectangle r = curr.visualArea();

			if ( first )
			{
				left = r.x;
				right = r.x + r.width;
				top = r.y;
				bottom = r.y + r.height;
				first = false;
			}
			else {
				if ( r.x < left) left = r.x;
				if ( r.x + r.width > right) right = r.x + r.width;
				if ( r.y < top) top = r.y;
				if ( r.y + r.height > bottom) bottom = r.y + r.height;
			}
		}

		return new Rectangle(left, top, right-left, bottom-top);
	}


	/** determine recursively Nodes linked to the given Node.  Result is
	stored as side-effect in linkedNodes list.
	@param linkedNodes Vector that will contain all connected Nodes.
	@param node Node.
	**/
	protected static void addNodeAndNodesLinkedToNode(Vector<Node> linkedNodes, Node node)
	{
		linkedNodes.add(node);

		Iterator<Link> it = node.getLinkIterator();
		while ( it.hasNext() )
		{
			Link l = it.next();
			Node dest = l.oppositeNode( node);
			// Visits depth first. The contains check on the Vector stops cycles from recursing
			// forever.
			if ( !linkedNodes.contains(dest))
				addNodeAndNodesLinkedToNode( linkedNodes, dest);
		}
	}



}
