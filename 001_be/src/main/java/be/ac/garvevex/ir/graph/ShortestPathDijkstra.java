/*
 * Computes hop-count shortest paths in a Graph, each link counting as one step, by building for a
 * target node a table that maps every reachable node to a RoutePoint chain leading back toward
 * that target. getNodeMap builds the table once per target through CreateNodeMap and expandNode,
 * then caches it in mNodeMaps, and the cached table is never rebuilt. shortestPath and distance
 * both read that table. PathIterator walks the chain from the start node, returning one link per
 * step.
 */
package be.ac.garvevex.ir.graph;

import be.ac.garvevex.ir.graph.regular.RandomGraph;
import be.ac.garvevex.ir.util.Chrono;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ShortestPathDijkstra {
	
	private Graph mGraph;
	/**
	 * Keyed by target node; each inner map gives, for every node that can reach that target, the
	 * first step of its route.
	 */
	private Map<Node, Map<Node, RoutePoint>> mNodeMaps;
	
	/**
	 * A shortest path iterator 
	 */
	class PathIterator extends Path {
		Map<Node, RoutePoint> mNodeMap;
		/**
		 * Null once the walk is over. It starts as null for a path from a node to itself, so such
		 * a path yields no links.
		 */
		RoutePoint mPointer;
		
		PathIterator(Map<Node, RoutePoint> nodeMap, Node from, Node to) {
    		super(from, to);
			mNodeMap = nodeMap;
    		if (from != to)
    			mPointer = mNodeMap.get(from);
    		else mPointer = null;
    	}
		
		@Override
		public boolean hasNext() {
			if (mPointer != null)
				return true;
			return false;
		}
		@Override
		public Link next() {
			// Each RoutePoint's link joins its node to the next node on the route toward the
			// target, so the walk follows mPrevious until it reaches null.
			Link l = mPointer.mLink;
			mPointer = mPointer.mPrevious;
			return l;
		}		
		@Override
		public Node currentNode() {
			if (mPointer == null)
				return endNode();
			return mPointer.mNode;
		}
		@Override
		public void reset() {
			// As in the constructor: a path from a node to itself has no links.
			if (startNode() != endNode())
				mPointer = mNodeMap.get(startNode());
			else mPointer = null;
		}
		@Override
		public void remove() {
			System.out.println("DO NOT USE remove of Path! Forbidden");
		}
		@Override
		public int length() {
			// Reads the stored hop count of the start node, which is 0 when start and target are
			// the same node.
			return mNodeMap.get(startNode()).mDistance;
		}
	}
	
    /**
     * Creates a new instance of ShortestPathDijkstra 
     */
    public ShortestPathDijkstra(Graph g) {
        mGraph = g;
        mNodeMaps = new HashMap<Node, Map<Node, RoutePoint>>();
    }

    
    public Graph getGraph() {
    	return mGraph;
    }
    
    /**
     * Get the shortest path from node <from> to node <to> in a given graph
     */
    public Path shortestPath(Node from, Node to) {
    	if (from == null)
    		throw new IllegalArgumentException("from node is null!?");
    	
    	Map<Node, RoutePoint> nodeMap = getNodeMap(to);
        // A missing entry means the start node cannot reach the target.
        if (nodeMap.get(from) == null) {
            return null;
        }
        else  {
        	return new PathIterator(nodeMap, from, to);
        }
    }

    /**
     * Return the distance of a shortest path between two nodes in a graph
     */
    public int distance(Node from, Node to) {
    	if (from == null)
    		throw new IllegalArgumentException("from node is null!?");    	
    	if (from == to)
    		return 0;
    	
    	int d = 0;
    	RoutePoint pointer = getNodeMap(to).get(from);
        if (pointer == null) {
            return Integer.MAX_VALUE;
        }
        // Counts RoutePoints along the chain, one per link. A direct neighbour of the target has a
        // null mPrevious, so it gives d = 1.
        while (pointer != null) {
           pointer = pointer.mPrevious; 
           d++;
        }
        return d;
    }

    /**
     * Return the node map of a shortest path table from a given node <to> 
     */
    Map<Node, RoutePoint> getNodeMap(Node to) {
    	if (to == null)
    		throw new IllegalArgumentException("to node is null!?");
    	
    	Map<Node, RoutePoint> nodeMap = mNodeMaps.get(to);
        if (nodeMap == null) {
            nodeMap = CreateNodeMap(to);
            mNodeMaps.put(to, nodeMap);
        }
        return nodeMap;
    }
    
    /**
     * an auxiliary class for the shortest path table 
     */
    class RoutePoint {
        Node mNode;
        Link mLink;
        /**
         * Next step toward the table's root node, or null for the root's direct neighbours.
         */
        RoutePoint mPrevious;
        int mDistance;

        RoutePoint(Node n, Link l, RoutePoint prev, int distance) {
            mNode = n;
            mLink = l;
            mPrevious = prev;
            mDistance = distance;
        }
    }
    
    /**
     * Create a shortest path table from a given node <n> 
     */
    public Map<Node, RoutePoint> CreateNodeMap(Node n) {
        Map<Node, RoutePoint> map = new HashMap<Node, RoutePoint>();
        // The root entry makes from == to resolve to a non-null, zero-length path.
        map.put(n, new RoutePoint(n, null, null, 0));
        // Passing a null prevRP makes the root's neighbours end their chains, instead of adding a
        // link-less root step.
        expandNode(map, n, 0, null, null);
        return map;
    }
    
    /**
     * Auxiliary (recursive) method to expand one node 
     */
    private void expandNode(Map<Node, RoutePoint> map, Node n, int distance, RoutePoint prevRP, Link arrivingLink) {
        for(Iterator<Link> linkIt = n.getLinkIterator() ; linkIt.hasNext() ; ) {
            Link l = linkIt.next();
            // Skipping the link just used stops the search from stepping straight back.
            if (l != arrivingLink) {
                Node nextNode = l.oppositeNode(n);
                int newDistance = distance + 1;
                RoutePoint rp = map.get(nextNode);
                boolean expand = false;
                if (rp == null) {
                    rp = new RoutePoint(nextNode, l, prevRP, newDistance);
                    map.put(nextNode, rp);
                    expand = true;
                }
                else if (rp.mDistance > newDistance) {
                    rp.mDistance = newDistance;
                    rp.mNode = nextNode;
                    rp.mLink = l;
                    rp.mPrevious = prevRP;
                    expand = true;
                }
                // Only new or improved nodes are expanded further, which ends the recursion once
                // no distance can drop.
                if (expand)
                    expandNode(map, nextNode, newDistance, rp, l);
            }
        }
    }
    
    public static void main(String[] args) {
    	RandomGraph g = new RandomGraph(0.1f, 100, 1000);
    	ShortestPathDijkstra dijkstra = new ShortestPathDijkstra(g);
    	
    	Node start = g.getNode(0);
    	Node end = g.getNode(13);
    	
    	Chrono chrono = new Chrono("");
    	
    	Path path = dijkstra.shortestPath(start, end);
    	
    	chrono.stop();
    	System.out.println("Dijkstra calculation time = " + chrono);
    	
    	if (path == null) {
    		System.out.println("There is no path");
    	}
    	else {
    		path.print();
    		System.out.println("Length of path: " + dijkstra.distance(start, end));
    		System.out.println("Graph avg distance=" + g.averageDistance() + ", max distance=" +
    				g.maxDistance());
    		
    		path.color(Color.RED);		
    	}
    	
    	GraphPanel p = new GraphPanel(g);
    	p.showInWindow();
    }
    
}
