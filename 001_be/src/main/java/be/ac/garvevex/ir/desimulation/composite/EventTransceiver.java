package be.ac.garvevex.ir.desimulation.composite;

import be.ac.garvevex.ir.desimulation.ModelEvent;
import be.ac.garvevex.ir.desimulation.ProcessTestPanel;
import be.ac.garvevex.ir.desimulation.digital.DataConnector;
import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.graph.Graph;

import java.awt.Graphics2D;
import java.util.Iterator;
import java.util.Vector;

/**
 * The event transceiver acts as a <i>sender</i> for the submodel bridge.
 * It is placed in the submodel bridge's process graph with one output
 * connector for each submodel input, each connected to that input, in
 * order to send messages to the appropriate model process inputs.
 */

public final class EventTransceiver
  extends be.ac.garvevex.ir.desimulation.Process
{
  /**
   * Returned by getType().
   */
  private final static String TYPE = "EventTransceiver";

  /**
   * Constructor.
   *
   * @param g the graph.
   * @param x1 the x coordinate for the process body.
   * @param y1 the y coordinate for the process body.
   * @param id the id of the process.
   * @param subModelInputs the input connectors of the composite process'
   *                       submodel.
   * @exception throws an exception if unable to construct the transceiver.
   */

  public
  EventTransceiver(Graph g, int x1, int y1, int id,
                   Connector[] subModelInputs)
    throws Exception
  {
    super(g,x1,y1,id);

    g.addNode(this);

    // Output connector i is created with id i, matching submodel input i; SubModelBridge.addEvent
    // picks the channel by that id.
    mConnectors = new Vector<Connector>(subModelInputs.length);

    for(int i=0;i<subModelInputs.length;i++) {
      // A null submodel input aborts construction with nothing logged.
      if(subModelInputs[i]==null) {
        throw new java.lang.NullPointerException();
      }

      // First create an output connector of the same kind as the
      // submodel input, so that it can be connected to that input.
      Connector conn = null;
      // Data inputs get a Boolean data connector and any other input gets a plain connector, so
      // the channel joins matching kinds.
      try {
        if(subModelInputs[i] instanceof DataConnector) {
          conn = new DataConnector<Boolean>(this,i,false);
        }
        else {
          conn = new Connector(this,i,false);
        }
        mConnectors.add(conn);
      }
      catch (Exception e) {
        System.err.println("Error: unable to construct EventTransceiver: failed to mimic input connector types.");
        // Rethrown after logging so the bridge construction fails as well.
        throw e;
      }

      // Now connect this output to the submodel input.
      g.addLink(ProcessTestPanel.createChannel(conn, subModelInputs[i], true));
    }
  }

  /**
   * Draw the event transceiver.
   */

  public void
  draw(Graphics2D g)
  {
    super.draw(g);
  }

  public String
  getType()
  {
    return TYPE;
  }

  /**
   * Events are not processed here.
   *
   * @param event the model event to process
   * @return always returns null
   */

  protected Iterator<ModelEvent>
  f(ModelEvent event)
  {
    // The transceiver produces no events itself; events reach its outputs only through
    // SubModelBridge.addEvent.
    return null;
  }
}
