package be.ac.garvevex.ir.desimulation.composite;

import be.ac.garvevex.ir.desimulation.Channel;
import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.ModelEvent;
import be.ac.garvevex.ir.desimulation.ProcessTestPanel;
import be.ac.garvevex.ir.desimulation.SimulationFrame;
import be.ac.garvevex.ir.desimulation.SimulationTimeDispatcher;
import be.ac.garvevex.ir.graph.Connector;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Random;

import javax.swing.WindowConstants;

/**
 * A class of this type is responsible for creating a submodel
 * window from a source submodel object and forwarding events to it.
 */

public final class SubModelBridge
{
  /**
   * One shared generator for the random tint of every bridge's frame.
   */
  private final static Random Random = new Random();

  /**
   * Constructor.
   *
   * @param source the source submodel.
   * @param simulationTimeDispatcher the time dispatcher
   *
   * @exception throws an exception when this bridge cannot
   *            be constructed from the source.
   */

  public
  SubModelBridge(SubModel source, SimulationTimeDispatcher simulationTimeDispatcher)
    throws Exception
  {
    super();

    // A null source fails before any model or frame is built.
    if(source==null) {
      throw new NullPointerException();
    }

    // Each colour channel is in 0..254; alpha 85 of 255 makes the tint about one third opaque.
    mColor = new Color(Random.nextInt(255),
                       Random.nextInt(255),
                       Random.nextInt(255),
                       85);

    String name = source.name();
    // The transceiver and IO processes are added to this new model, not to source.
    mModel = new GraphModel(name);
    mModel.addNodes(source.nodes());
    mModel.addLinks(source.links());

    // Create the transceiver that feeds events into the
    // submodel inputs.

    Rectangle visualArea = null;
    try {
      visualArea = source.visualArea();
    } catch(Exception ex) {
      throw ex;
    }

    try {
      // Placed at x=30, halfway down the visual area; its id is the current node count, so 5
      // copied nodes give id 5.
      mEventTransceiver = new EventTransceiver(mModel,30,visualArea.height/2,
                                               mModel.nodes().toArray().length,
                                               source.getInputConnectors());
    }
    catch(Exception ex) {
      throw ex;
    }

    // Create an IO process for each output connector.
    try {
      Connector[] outConnectors = source.getOutputConnectors();
      // Counting starts after the transceiver was added, so with 5 copied nodes the transceiver is
      // 5 and the IO processes are 6, 7 and so on.
      for(int i=0,_process_ctr=mModel.nodes().toArray().length;
          i<outConnectors.length;
          i++,_process_ctr++) {
        if(outConnectors[i]==null) {
          throw new java.lang.NullPointerException();
        }

        // Each IO process sits kDistance pixels outside the visual area, near its output
        // connector.
        Point p = ProcessTestPanel.calculateOutsidePoint(visualArea,outConnectors[i],kDistance);
        be.ac.garvevex.ir.desimulation.Process processIOProcessUI = ProcessTestPanel.createIOProcess(outConnectors[i],
                                                            p,
                                                            _process_ctr);
        mModel.addNode(processIOProcessUI);
        // Channel runs from the submodel output to the IO process's only connector.
        mModel.addLink(ProcessTestPanel.createChannel(outConnectors[i],
                                            processIOProcessUI.getConnector(0)));
      }
    }
    catch(Exception ex) {
      throw ex;
    }

    mModelFrame = new SimulationFrame(name,mModel,mColor,false,simulationTimeDispatcher);
    // Closing the window only hides it, so toFront can show the same frame and simulation again.
    mModelFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
  }

  /**
   * Reroutes an event that arrived on the composite's input connector fromConnectorID onto the
   * transceiver channel with that id. If there is no such channel or a step throws, the event is
   * logged and dropped.
   */
  public void
  addEvent(ModelEvent e, int fromConnectorID)
  {
    try {
      Channel ch = mEventTransceiver.getChannel(fromConnectorID);
      if(ch==null) {
        System.err.println("SubModelBridge.addEvent: "+e.toString()+
                           ": unable to get event transceiver channel for input #"+fromConnectorID);
      }
      else {
        e.setOutgoingChannel(ch);
        // The event now targets the submodel process at the far end of that channel, not the
        // composite process.
        e.forceDestination(ch.getArrival());
        mModelFrame.getSimulator().addEvent(e);
      }
    }
    catch(Exception ex) {
      System.err.println("SubModelBridge.addEvent: "+e.toString()+
                         ": "+ex.toString());
    }
  }

  public SimulationFrame
  simulationFrame()
  {
    return mModelFrame;
  }

  public Color
  getColor()
  {
    return mColor;
  }

  /**
   * To make the sub model frame visible if necessary and to call toFront() on it.
   *
   */
  public void
  toFront()
  {
    mModelFrame.setVisible(true);
    mModelFrame.toFront();
  }

  private EventTransceiver mEventTransceiver;
  private GraphModel       mModel;
  private SimulationFrame  mModelFrame;
  private Color            mColor;
  private static final int kDistance = 60; // offset from the outside point where the output IO puts its
                                           // process.
}
