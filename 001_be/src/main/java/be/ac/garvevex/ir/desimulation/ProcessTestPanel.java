/*
 * Builds and runs a test bench for one Process given by its simple class name. createProces loads
 * the class by reflection from a package list. createOneProcesTestModel places the process, puts
 * an input or output component a fixed wire length beyond each connector, and joins each pair with
 * a channel chosen from the componenten table. It then starts a CompositeInstantSimulator on the
 * model's initial events. Double-clicking a composite process opens a SubModelBridge window once
 * and reuses it later; while the simulator's bridge is set, events for the tested process are
 * mirrored into that window, and closing the window clears it.
 */
package be.ac.garvevex.ir.desimulation;

import be.ac.garvevex.ir.desimulation.composite.CompositeProcess;
import be.ac.garvevex.ir.desimulation.composite.SubModelBridge;
import be.ac.garvevex.ir.desimulation.digital.DataConnector;
import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.util.GUI;
import be.ac.garvevex.ir.util.StandardGraphics;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * <p>Title: DEsimulation</p>
 * <p>Description: Panel om één Proces uit te testen</p>
 */
  
public class ProcessTestPanel extends JPanel implements WindowListener{
	
	/**
	 * Choices for main's dialog; the entries made of dashes are headings, and choosing one ends in
	 * createObject finding no class and exiting.
	 */
	public static final String[] components = {"-----Basic components----",
		"AndPort","OrPort","NotPort","NandPort","XorPort",
		"-----Circuits----",
		"SRFlipFlopComponent",
		"TFlipFlopComponent"
																						};
	/**
	 * Searched in this order; the first package in which the class loads is used.
	 */
	public static final String packages[] = {"be.ac.garvevex.ir.desimulation.digital",
        "be.ac.garvevex.ir.desimulation.digital.comp",
				"be.ac.garvevex.ir.desimulation.digital.circuits",
        "be.ac.garvevex.ir.desimulation.bytebased",
			};
	/**
	 * Rows are keyed by the simple name of the connector class, or of a DataConnector's data type;
	 * column 1 is the input component, column 2 the output component, column 3 the channel class.
	 */
	public static final String[][] componenten =
	{
		//datatype,input comp,output comp,channel
			{"Boolean","BooleanInputUI","BooleanOutputUI","DigitalChannel"},
			{"Byte",   "ByteInputUI","ByteOutputUI","ByteChannel"},
		  {"Object", "","","DataChannel"}
		  };
	
	public boolean showGrid = false;
	public boolean showNodeInfo = false;

  /**
   * Distance between a connector and the input or output component placed for it; it also enlarges
   * the centre and panel size.
   */
  public static int DRAADJESLENGTE = 150;
	/**
	 * Initial values only; the constructor and createOneProcesTestModel overwrite both.
	 */
	int CENTER_X = 500;
	int CENTER_Y = 500;

	Process mProcess;
	GraphModel mTestModel;
	InteractiveObjListener mIntObjListener;
  CompositeInstantSimulator mSimulator;

  public static void main(String argv[]) {
  	String choice = (String)
  		JOptionPane.showInputDialog(
  		null,
    	"Choose a component",
    	"Digital Circuit Simulation",
    	JOptionPane.QUESTION_MESSAGE,
    	null,
    	components,
    	components[0]
  		);
    // Cancelling the dialog gives null and ends main without building a panel.
    if (choice == null)
    	return;
  	ProcessTestPanel processTestPanel = new ProcessTestPanel(choice, packages, 200);
  	processTestPanel.showGrid = false;
  	processTestPanel.showNodeInfo = false;
  	GUI.showInFrame(processTestPanel, "Process Tester");
  }
  public static Object createObject(String className) {
    return createObject(className,packages);
    }
  /**
   * Tries each package in turn until Class.forName succeeds. If the class is missing everywhere,
   * or cannot be instantiated, it prints a message and calls System.exit(-1), so a caller only
   * gets an object back when it was actually created.
   */
  public static Object createObject(String className, String[] packages) {
    // de component ophalen
  	boolean found = false;
    Class _class = null;
    for (int i=0; !found && i < packages.length; i++) {
      try {
      	String s = packages[i] + "." + className;
        _class = Class.forName(s);
      	found = true;
      } catch (ClassNotFoundException e)
      {
      	found = false;
      }
    }
    if (!found)
    {
			System.err.println("In constructing ProcessTestPanel: class '" + className +
			                    "' does not exists");
			System.err.println("Or cannot be found. Add package names to list.");
			System.exit(-1);
    }
		Object _object = null;
		try {
      // newInstance needs an accessible no-argument constructor, so every component listed here
      // must have one.
      _object = _class.newInstance();
    }
    catch (InstantiationException e) {
			System.err.println("In constructing ProcessTestPanel: class '" + className +
			                    "' cannot be instantiated");
			System.err.println("Does the class have a default constructor??");
      System.exit(-1);
    }
    catch (Exception e) {
			System.err.println("Error in constructing ProcessTestPanel: class '" + className +
			                    "' cannot be instantiated");
			e.printStackTrace();
			System.exit(-1);
    }
    return _object;
    }
  
  public static Process createProces(String className) {
    return createProces(className,packages);
    }
  /**
   * Like createObject, but also exits when the created object is not a Process.
   */
  public static Process createProces(String className, String[] packages) {
    Object _object = createObject(className,packages);
    if (!(_object instanceof Process))
    {
			System.err.println("In constructing ProcessTestPanel: '" + className +
			                    "' is not a Proces");
      System.exit(-1);
    }
    Process _proc = (Process) _object;
    return _proc;
    }
  public static Channel createChannel(String className) {
    Object _object = createObject(className);
    if (!(_object instanceof Channel))
    {
			System.err.println("In constructing ProcessTestPanel: '" + className +
			                    "' is not a Channel");
      System.exit(-1);
    }
    Channel _channel = (Channel) _object;
    return _channel;
    }
	/**
	 * Returns the component that fits a connector: column 1 for an input connector, column 2 for
	 * an output one. For example, an input DataConnector with data type Boolean gives
	 * "BooleanInputUI". It prints a message and returns null when no row matches.
	 */
	public static String searchInOutputComponent(Connector conn)
	{
		String connClass;
		if (conn instanceof DataConnector)
			connClass = ((DataConnector) conn).dataType().getSimpleName();
		else
			connClass = conn.getClass().getSimpleName();
		for (int i = 0; i < componenten.length; i++)
		{
			if (componenten[i][0].equals(connClass))
				return componenten[i][conn.isInput() ? 1 : 2];
		}
		if (conn instanceof DataConnector)
			System.err.println("Cannot find in/output component for DataConnector with dataType '" +
		                        connClass + "' in creating testmodel.");
		else
			System.err.println("Cannot find in/output component for connector '" + connClass + "' in creating testmodel.");

		System.err.println("Add class to 'components' array in ProcessTestPanel.");
		return null;
	}

	/**
	 * Same key as searchInOutputComponent, but returns column 3; a Byte data type, for example,
	 * gives "ByteChannel".
	 */
	public static String searchChannel(Connector conn)
	{
		String connClass;
		if (conn instanceof DataConnector)
			connClass = ((DataConnector) conn).dataType().getSimpleName();
		else
			connClass = conn.getClass().getSimpleName();
		for (int i = 0; i < componenten.length; i++)
		{
			if (componenten[i][0].equals(connClass))
				return componenten[i][3];
		}
		if (conn instanceof DataConnector)
			System.err.println("Cannot find channel for  DataConnector with dataType '" +
		                        connClass + "' in creating testmodel.");
		else
			System.err.println("Cannot find channel for connector '" + connClass + "' in creating testmodel.");
		System.err.println("Add class to 'components' array in ProcessTestPanel.");
		return null;
	}

	/**
	 * Returns null when the connector has no component mapping; an unloadable class name ends the
	 * program inside createProces.
	 */
	public static Process createIOProcess(Connector conn, Point coord , int id)
	{
		String s = searchInOutputComponent(conn);
		if (s == null)
			return null;
		Process pr = createProces(s);
		if (pr!= null)
		{
			pr.setCoordinates(coord);
			pr.setID(id);
			}
		return pr;
	}

	public static Channel createChannel(Connector fromConnector, Connector toConnector)
	{
		return createChannel(fromConnector, toConnector, false);
	}
	/**
	 * The channel class comes from the from-connector unless useToConnector is set. The channel is
	 * built with its no-argument constructor, and only then are both connectors attached.
	 */
	public static Channel createChannel(Connector fromConnector, Connector toConnector, boolean useToConnector)
	{
		String s = searchChannel(useToConnector ? toConnector : fromConnector);
		if (s == null)
			return null;
		Channel ch = createChannel(s);
		if (ch != null) {
			ch.setFromConnector(fromConnector);
			ch.setToConnector(toConnector);
		}
		return ch;
	}
	//-- zoek een punt buiten de rectangle op een afstand l van de connector
	//-- rekening houdend met de vorm v/d rechthoek
	//-- gebruik de bissectrice
	public static Point calculateOutsidePoint(Rectangle rect, Connector conn, int l)
	{
		// connX and connY are the connector's offset from the rectangle's centre. The connector
		// counts as horizontal when |connY| <= |connX|*height/width, i.e. between the rectangle's
		// diagonals. Example: for rect (0,0,40,20) with centre (20,10), a connector at (40,12)
		// gives offset (20,2); since 2 <= 10 it is horizontal and right, so the result is
		// (40+l,12). A connector at (25,0) gives (5,-10); it fails the test, so it is vertical and
		// up, giving (25,-l). A connector exactly at the centre passes the test and goes left.
		int connX = conn.x() - rect.x - rect.width/2; 
		int connY = conn.y() - rect.y - rect.height/2;
		int inpX; int inpY;
		// bissectrice ratio:
		float bissectriceRatio = (float) rect.height / (float) rect.width;

		// y < bissectriceRatio * X
		// y < -bissectrideRatio * X
		if  (  (-1 * Math.abs(connX)*bissectriceRatio <= connY) &&
		       (connY <= Math.abs(connX)*bissectriceRatio) )
		{
			// de connector is horizontaal georienteerd
			if (connX > 0)
			{
				inpX = conn.x() + l;
				inpY = conn.y();
			} else
			{
				inpX = conn.x() - l;
				inpY = conn.y();
			}
		}
		else
		{
			// de connector is vertical georienteerd
			if (connY > 0)
			{
				inpX = conn.x();
				inpY = conn.y() + l;
			}
			else
			{
				inpX = conn.x();
				inpY = conn.y() - l;
			}
		}
		return new Point(inpX, inpY);
	}

	//-- probeer via reflectie setName(String) van het proces aan te roepen
	public static boolean tryToSetName(Process p, String name)
	{
		// getMethod finds only a public setName(String), inherited ones included; any failure,
		// including an exception thrown by the setter, gives false.
		Class<?> c = p.getClass();
		try
		{
			Method m = c.getMethod("setName", new Class[]{String.class});
			m.invoke(p, new Object[]{name});
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	 /**
	  * Position of the previous click; -1 means there has been no click yet, so the first click
	  * prints no difference.
	  */
	 int prevX = -1;
	 int prevY = -1;
	 
	 /**
	  * Sub-model window per process; only mProcess is ever used as a key.
	  */
	 private Hashtable<Process, SubModelBridge> mWindows = new Hashtable<Process, SubModelBridge>();

  public ProcessTestPanel(String Proces) {
    this(Proces, packages);
	}
  public ProcessTestPanel(String process, int size) {
    this(process, packages, size);
    }

  public ProcessTestPanel(String Proces, String[] packages)
  {
  		this(Proces, packages, 220);
  }

  /**
   * size sets the preferred size and centre, but createOneProcesTestModel then recomputes both
   * from the process's visual area.
   */
  public ProcessTestPanel(String Proces, String[] packages, int size)
  {
  	super(null);
  	setPreferredSize(new Dimension(size,size));


  	CENTER_X = size;
  	CENTER_Y = size;

    mProcess = createProces(Proces, packages);
    createOneProcesTestModel(mProcess, Proces);
    addMouseListener(new MouseAdapter()
    										{
    											@Override
    											public void mouseClicked(MouseEvent ev)
    											{
													 System.out.print("Coordinaat: (" + ev.getX() + ", " + ev.getY() + "). ");
													 if (prevX != -1)
													 	System.out.print("Verschil met vorig punt: (" + (ev.getX()-prevX) + ", " + (ev.getY()-prevY) + "). ");
													 System.out.println();
													 prevX = ev.getX(); prevY = ev.getY();
													 // Only a multi-click inside a CompositeProcess opens
													 // or raises its sub-model window.
													 if (ev.getClickCount() > 1)
													 {
													 	if (mProcess instanceof CompositeProcess)
													 		if (mProcess.contains(ev.getX(), ev.getY()))
													 		{
     															if (mWindows.containsKey(mProcess))
     															{	mWindows.get(mProcess).toFront();
     																// A closed window was only hidden: mirror the events again.
     																mSimulator.bridge = mWindows.get(mProcess);
     															}
  												 				else {
  												 					try
  												 					{
     																	// The bridge shares the simulator's time dispatcher.
     																	// If construction throws, nothing is stored in
     																	// mWindows, so the next double-click tries again.
     																	SubModelBridge bridge = new SubModelBridge(((CompositeProcess) mProcess).getSubModel(), ProcessTestPanel.this.simulator().simulationTimeDispatcher());
     																	// Lets windowClosing on this panel detach the bridge
     																	// when the user closes the window.
     																	bridge.simulationFrame().addWindowListener(ProcessTestPanel.this);
     																	mWindows.put(mProcess, bridge);
  														 				// From here on, the simulator mirrors every event
  														 				// to the tested process into this window.
  														 				mSimulator.bridge = bridge;
  												 					}
  												 					catch (Exception e)
  												 					{
  												 						e.printStackTrace();
  												 						JOptionPane.showMessageDialog(ProcessTestPanel.this, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
  												 					}
  												 				}
													 		}
													 }
    											}
    										}
    );
  }

  /**
   * Calls JPanel's default constructor, so unlike the other constructors this panel keeps the
   * default layout and gets no mouse listener.
   */
  public ProcessTestPanel(Process ByteProces, String Proces)
	{
   	mProcess = ByteProces;
   	createOneProcesTestModel(ByteProces, Proces);
  }

	/** maakt een testmodel voor process process
	 * Daarbij worden alle connectoren van process geeant met een, met 'Proces' meegegeven component, dat
	 * zinvol is.
	 */
  public void createOneProcesTestModel(Process process, String proces) {

    // Geometry and connectors come from mProcess, not from the process parameter, so mProcess must
    // already hold the same process; both constructors set it first. Example: a 60 by 40 visual
    // area gives CENTER_X 260 and CENTER_Y 240, places the process at (260,120) and sets a
    // preferred size of (490,240).
    Rectangle rect = mProcess.visualArea();
    CENTER_X = rect.width + 50 + DRAADJESLENGTE;
    CENTER_Y = rect.height + 50 + DRAADJESLENGTE;
    mProcess.setCoordinates(CENTER_X, CENTER_Y/2);

	  setPreferredSize(new Dimension((CENTER_X*2)-30,CENTER_Y));

    mTestModel = new GraphModel(proces);
    mTestModel.addNode(process);
		Iterator<Connector> it = mProcess.getConnectorIterator();
  	// The counter goes up twice per placed component, so the components get ids 1, 3, 5 and so on.
  	int _Proces_ctr = 1;
  	while(it.hasNext())
  	{
  		Connector conn = it.next();
  		Point point = calculateOutsidePoint(mProcess.visualArea(), conn, DRAADJESLENGTE);
			Process IOprocess = createIOProcess(conn, point, _Proces_ctr);
			// Connectors without a component mapping get no node and no link.
			if (IOprocess != null)
			{
  			_Proces_ctr++;
  			mTestModel.addNode(IOprocess);
  			//-- see if we can set the name!!
  			tryToSetName(IOprocess, conn.getName());
  			IOprocess.initialize(mTestModel, this);
  			// An input connector is fed from the component's "Out" connector; an output connector
  			// drives the component's "In".
  			mTestModel.addLink(
  				conn.isInput() ?
  						createChannel(IOprocess.getConnector("Out"), conn)
					  :
  						createChannel(conn, IOprocess.getConnector("In"))
  			  );
  			_Proces_ctr++;
  		}
  	}

    mIntObjListener = new InteractiveObjListener(this);
    mIntObjListener.AddIntObjectCollection(mTestModel.nodes());
    mIntObjListener.AddIntObjectCollection(mTestModel.links());
    // The tested process is initialized last, after all surrounding components and channels are in
    // the model.
    process.initialize(mTestModel, this);


    // A new simulator is made for each model; the model's initial events are collected with it
    // before initialize is called.
    mSimulator = new CompositeInstantSimulator();
    Iterator initial_events = mTestModel.initialEvents(mSimulator);
    mSimulator.initialize(initial_events);
    mSimulator.addView(this);
    this.setVisible(true);
  	}

  public InstantSimulator simulator() {
    return mSimulator;
    }

  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    Graphics2D g2=(Graphics2D)g;
    mTestModel.draw(g2);
    if (showGrid)
    	StandardGraphics.drawGrid(g2, 0, 0, super.getWidth(), super.getHeight(), 50,CENTER_X,CENTER_Y);
    if (showNodeInfo)
    	{
    	//-- teken nodeinfo, zoals nodewidth, connectoren, en geeft interactionid
    	g.setColor(Color.BLACK);
    	g2.setStroke(new BasicStroke(2));
    	// Draws an 8-pixel cross on the process position, then outlines its visual area and puts a
    	// 4-pixel magenta dot on each connector.
    	int CROSS_SIZE = 4;
    	g.drawLine(mProcess.x()-CROSS_SIZE, mProcess.y()-CROSS_SIZE, mProcess.x()+CROSS_SIZE, mProcess.y()+CROSS_SIZE);
      g2.setStroke(new BasicStroke((float) 2.2));
    	g.drawLine(mProcess.x()-CROSS_SIZE, mProcess.y()+CROSS_SIZE, mProcess.x()+CROSS_SIZE, mProcess.y()-CROSS_SIZE);
    	g.setColor(Color.DARK_GRAY);
    	g2.setStroke(new BasicStroke((float) 1.2));
    	Rectangle r = mProcess.visualArea();
    	g.drawRect(r.x, r.y, r.width, r.height);
    	g.setColor(Color.MAGENTA);
    	Iterator it2 = mProcess.getConnectorIterator();
    	while(it2.hasNext())
    	{
    		Connector c = (Connector) it2.next();
    		g.fillOval((c.x() -2),(c.y() -2),4,4);
    	}
    	
    	}
  	}
  
  /*
   * methods from window listener
   */
  
	public void windowActivated(WindowEvent e)
	{
	}
	public void windowClosed(WindowEvent e)
	{
	}
	public void windowClosing(WindowEvent e)
	{
		// Only stops mirroring; the window stays in mWindows, so a later double-click raises it
		// and sets the bridge again.
		mSimulator.bridge = null;
	}
	
	public void windowDeactivated(WindowEvent e)
	{
	}
	public void windowDeiconified(WindowEvent e)
	{
	}
	public void windowIconified(WindowEvent e)
	{
	}
	public void windowOpened(WindowEvent e)
	{
	}
  
  /**
   * Queues every event as usual and also forwards the events to the tested process to the open
   * sub-model window. Every event must be a ModelEvent, or the cast throws.
   */
  class CompositeInstantSimulator extends InstantSimulator
	{
  	/**
  	 * Null means no mirroring; the mouse handler sets it and windowClosing clears it.
  	 */
  	public SubModelBridge bridge;
  	
		@Override
		public void addEvent(DiscreteEvent event)
		{
			// The event is always queued normally first. Only events whose destination is mProcess
			// are mirrored, as a clone, to the bridge, indexed by the id of the channel's target
			// connector on the tested process.
			super.addEvent(event);
			ModelEvent e = (ModelEvent) event;
			if (bridge != null && e.destination() == mProcess)
			{
				bridge.addEvent((ModelEvent) e.clone(), e.channel().toConnector().id());
			}
		}
	}
}
