package be.ac.garvevex.ir.graph;

import be.ac.garvevex.ir.util.GUI;
import be.ac.garvevex.ir.util.JJRadioButtonMenuItem;
import be.ac.garvevex.ir.util.StandardGraphics;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

import flanagan.math.Fmath;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;
import java.util.ListIterator;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/* Class GraphPanel encapsulates a graph display area.
*/
public class GraphPanel extends JPanel implements MouseListener, MouseMotionListener
{
	protected Graph mGraph = null;
	public Rectangle visualArea = null;

	public boolean showGrid = false;

	public boolean showNodeInfo = false;

	public boolean automaticResize = true;


	public GraphPanel()
	{
		super();

		setPreferredSize( new Dimension(1000, 1000));
		setSize( new Dimension(600, 600));
		setBackground(Color.WHITE);

		addMouseListener( this);
		addMouseMotionListener( this);
	}

	public GraphPanel( Graph myGr)
	{
		this();
		setGraph( myGr);
	}

	public GraphPanel( Graph myGr, float scale)
	{
		this();
		setGraph( myGr);
		this.scale = scale;
	}

	public GraphPanel( Graph myGr, int width, int height)
	{
		this();
		setGraph( myGr);
		// Set after setGraph, so it overrides the preferred size that automaticResize derived from
		// the graph.
		setPreferredSize( new Dimension( width, height));
	}


	public Graph graph()
	{
		return mGraph;
	}

	public void setGraph( Graph myGr)
	{
		mGraph = myGr;
		// nu ook visualArea berekenen
		if ( myGr != null)
		{
			visualArea = myGr.visualArea();
			if ( automaticResize)
  			{
				// The panel reaches from the origin to the graph's far corner plus a 50-pixel
				// margin.
				Dimension dim = new Dimension( visualArea.x + visualArea.width + 50, visualArea.y + visualArea.height + 50);
				setPreferredSize( dim);
				setSize( dim);
  			}

			// register the nodes and links as interactive objects of this panel
			InteractiveObjListener mIntObjListener = new InteractiveObjListener(this);
			mIntObjListener.AddIntObjectCollection(mGraph.nodes());
			mIntObjListener.AddIntObjectCollection(mGraph.links());
		}
	}

	/** make sure the grid is drawn.
	**/
	public void showGrid()
	{
		showGrid = true;
	}


	/** make sure no tips are ever printed after running.
	**/
	public void doNotShowTips()
	{
		tipCount = 1000;
	}


	/** set the scale of the Graph window.
	@param scale the scale.
	**/
	public void setScale( float scale)
	{
		this.scale = scale;
		repaint();
	}

	private float scale = 1.0F;
	private int tipCount;
	/** popup menu to choose the way graph is shown.
	**/
	JPopupMenu menu;



	public void doNotPrintMoveText()
	{
		tipCount = 1000;
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;

		// Drawing is scaled. The mouse handlers divide the event coordinates by the same scale.
		g2.scale(scale, scale);


		if ( showGrid)
		{
			StandardGraphics.drawGrid( g2, 0, 0, super.getWidth(), super.getHeight(), 50);
		}

		if ( mGraph != null)
			mGraph.draw(g2);
		
		// draw string of idle node (region around node under mouse)
		if ( activeNode!=null && selectedNode==null)
			StandardGraphics.drawStringInRectangle(g2, activeNode.toString(), currentX, currentY, Color.LIGHT_GRAY);

		// draw Node/Link info

		if ( showNodeInfo && mGraph != null)
		{
			Iterator<Node> it = mGraph.nodeIterator();
			while ( it.hasNext())
			{
				Node node =  it.next();
				g.setColor( Color.BLACK);

				// g2 is the same object as g, so this stroke also applies to the g.drawLine calls.
				g2.setStroke( new BasicStroke( 2.0F));
				int CROSS_SIZE = 4;
				g.drawLine( node.x() - CROSS_SIZE, node.y() - CROSS_SIZE, node.x() + CROSS_SIZE, node.y() + CROSS_SIZE);
				g2.setStroke( new BasicStroke( 2.2F));
				g.drawLine( node.x() - CROSS_SIZE, node.y() + CROSS_SIZE, node.x() + CROSS_SIZE, node.y() - CROSS_SIZE);

				g.setColor( Color.DARK_GRAY);
				g2.setStroke( new BasicStroke( 1.2F));

				Rectangle r = node.visualArea();
				g.drawRect( r.x, r.y, r.width, r.height);

				g.setColor( Color.MAGENTA);
				Iterator<Connector> it2 = node.getConnectorIterator();
				while ( it2!=null && it2.hasNext() )
				{
					Connector c = it2.next();
					g.fillOval( c.x()-2, c.y()-2, 4, 4);
				}


			}
			g.setColor( Color.BLACK);
			// dashed rectangle around the whole graph
			g2.setStroke( new BasicStroke( 1.0F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 3.0F, new float[] { 16 }, 0.0F));
			Rectangle r = mGraph.visualArea();
			// Drawn 2 pixels outside the graph's area so that it does not overlap node outlines.
			g.drawRect( r.x-2, r.y-2, r.width+4, r.height+4);
		}
		// Counts paints: the tips show while tipCount is below 50. Setting it to 1000 hides them.
		tipCount++;
		if ( tipCount < 50)
		{
			g.drawString("You can move nodes by dragging them.", 20, 15);
			g.drawString("Click with right mouse button to get the menu.", 20, 30);
		}
	}


	public JFrame showInWindow()
	{
			// print out some graph statistics
			System.out.println( "Graph '" + mGraph + "' with " + mGraph.nbrNodes() + " nodes and " + mGraph.nbrLinks() + " links (" + Fmath.truncate( 2*mGraph.nbrLinks()/(float) mGraph.nbrNodes(), 2) + " links per node)");

			return GUI.showInFrame(this,"Graph Visualization", true);
	}

	public void createMenu()
	{
		menu = new JPopupMenu();
		menu.add( new JJRadioButtonMenuItem( "Show grid", showGrid)
			{ protected void checked( boolean isChecked)
				{
					GraphPanel.this.showGrid = isChecked;
					GraphPanel.this.repaint();
				}
			}
		);
		menu.add( new JJRadioButtonMenuItem( "Show Node Info", showNodeInfo)
			{ protected void checked( boolean isChecked)
				{
					GraphPanel.this.showNodeInfo = isChecked;
					GraphPanel.this.repaint();
				}
			});

	}

	protected Node selectedNode = null;
	protected Node activeNode = null;
	int currentX, currentY;
	int prevX = -1, prevY = -1;


  	/** Prints the clicked coordinate and the node or link under it.
	**/
	public void mouseClicked(MouseEvent ev)
	{
		System.out.print("Coordinaat: (" + ev.getX() + ", " + ev.getY() + "). ");
		// -1 marks that there was no earlier click.
		if (prevX != -1)
			System.out.print("Difference with previous point: (" + (ev.getX()-prevX) + ", " + (ev.getY()-prevY) + "). ");
		System.out.println();
		prevX = ev.getX(); prevY = ev.getY();

		int x = (int) (ev.getX() / scale);
		int y = (int) (ev.getY() / scale);

		// zoek node met gegeven coordinaat
		Node node = findNode(x,y);
		if (node!=null)
			System.out.println("Clicked on node " + node.id());

		// zoek link met gegeven coordinaat
		Link link = findLink(x,y);
		if (link!=null)
			System.out.println("Clicked on Link " + link.from().id() + " - " + link.to().id());
	}

	public void mouseEntered(MouseEvent e)
	{	}

	public void mouseExited(MouseEvent e)
	{	}


	/** Detects when mouse button pressed by a user.
	**/
	public void mousePressed( MouseEvent e)
	{
		int x = (int) (e.getX() / scale), y = (int) (e.getY() / scale);
		Node node = findNode(x,y);

		// A press on a node selects it for dragging. Otherwise the menu is created on first need
		// and shown only for the right button.
		if ( node!=null) // user clicked on node
		{
			selectedNode = node;
		}
		else {
			
			if ( menu==null)
				createMenu();

			if ( e.getButton()==MouseEvent.BUTTON3)
				menu.show( e.getComponent(), e.getX(), e.getY());
		}
	}

	/** Detects when mouse button released by a user.
	**/
	public void mouseReleased(MouseEvent e)
	{
		selectedNode = null;
	}


	/** Detects when mouse moved over screen with pressed button.
	**/
	public void mouseDragged(MouseEvent e)
	{
		// x is oostverplaatsing, waarbij 0 links van muls af en positieve waarden gaan naar rechts
		// y is neerwaartse verplaatsing, waarbij 0 boven in muls is en positieve waarden naar beneden
		currentX = (int) (e.getX() / scale);
		currentY = (int) (e.getY() / scale);

		if ( selectedNode != null)
		{
			// The node is placed at the pointer position itself, not moved by the drag offset.
			selectedNode.setCoordinates( currentX, currentY);
			repaint();
		}
	}

	public void mouseMoved(MouseEvent e)
	{

		if ( mGraph != null)
		{
			currentX = (int) (e.getX() / scale);
			currentY = (int) (e.getY() / scale);

			Node n = findNode( currentX, currentY);
			// Repaints only when the node under the pointer changes.
			if ( n != activeNode)
			{
				activeNode = n;
				repaint();
			}
		}
	}

	public Node findNode( int x, int y)
	{
		if ( mGraph==null)
			return null;

		ListIterator<Node> it = mGraph.nodeIterator();

		while( it.hasNext())
		{
			Node node = it.next();
			// Where node areas overlap, the first node in list order wins.
			if ( node.contains(x,y) )
			{
				return node;
			}
		}
		return null;
	}


	public Link findLink( int x, int y)
	{
		if ( mGraph==null)
			return null;

		ListIterator<Link> it2 = mGraph.linkIterator();
		while ( it2.hasNext())
		{
			Link link = (Link) it2.next();
			if ( link.contains(x,y))
				return link;
		}
		return null;
	}



}
