package be.ac.garvevex.ir.desimulation.composite;

import be.ac.garvevex.ir.desimulation.DiscreteEvent;
import be.ac.garvevex.ir.desimulation.ModelEvent;
import be.ac.garvevex.ir.desimulation.QueueSimulator;
import be.ac.garvevex.ir.desimulation.SimulationPanel;

/**
 * Queue simulator that also hands each processed event to the submodel bridge of its destination
 * process, if that process has one.
 */
public final class CompositeQueueSimulator
  extends QueueSimulator
{
  /**
   * Constructs a simulator bound to the given simulation panel.
   */
  public
  CompositeQueueSimulator(SimulationPanel p)
  {
    // Fails at construction rather than on the first forwarded event.
    if(p==null) {
      throw new NullPointerException("A SimulationPanel is required");
    }
    mSimulationPanel = p;
  }

  protected void
  processEvent(DiscreteEvent e, boolean showAnimation)
  {
    // Call to the super-class method should remain, since it does some required work;
    super.processEvent(e,showAnimation);

    // Every event processed here is taken to be a ModelEvent; this cast sits outside the try, so a
    // ClassCastException from it is not caught there.
    ModelEvent ev = (ModelEvent)e;

    try {
      be.ac.garvevex.ir.desimulation.Process pDest = ev.destination();
      if(pDest != null) {
        SubModelBridge bridge = mSimulationPanel.getSubModelBridge(pDest);
        if(bridge != null) {
          // Make a clone since the event is modified by the corresponding
          // bridge.
          bridge.addEvent((ModelEvent)ev.clone(),
                          ev.channel().toConnector().id());
        }
      }
    } catch(Exception ex) {
      // Forwarding errors are only logged, so one failing bridge does not stop the outer
      // simulation.
      System.err.println(new StringBuilder("CompositeQueueSimulator.processEvent: ")
                         .append(ex.toString()).toString());
    }
  }

  public void
  setRealTimeSimulation(boolean realTime)
  {
    // Always perform real time simulation.
    mRealTime = true;
  }

  private SimulationPanel mSimulationPanel;
}
