/*
 * Generates arrivals with a self-scheduling loop. initialEvents seeds one customer at time 0 on
 * the channel linked to connector 0, which Supermarket wires back to this source. Each time f
 * handles a customer, it sends that customer on output 1 towards the floor and creates the next
 * customer on output 0 at a random later time.
 */
package be.ac.garvevex.ir.desimulation.supermarket;

import be.ac.garvevex.ir.desimulation.Channel;
import be.ac.garvevex.ir.desimulation.DESimulator;
import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.ModelEvent;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

import java.awt.Graphics2D;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import javax.swing.JPanel;

public class Source extends be.ac.garvevex.ir.desimulation.Process {
  Supermarket mSupermarket;

  Random mRandom = new Random();
  
  public Source(Graph g, int x, int y, int id) {
    super(g, x, y, id, 2);
  }

  public void initialize(GraphModel m, JPanel modelPanel) {
    this.mSupermarket = (Supermarket)m;
  }

  protected void reset() {
    super.reset();
  }
  
  @Override
  public ModelEvent[] initialEvents(DESimulator simulator) {
    ModelEvent[] events = new ModelEvent[1];
    events[0] = new Customer(0, (Channel) getConnector(0).getLink(0), this);
    return (events);
  }

  public void draw(Graphics2D g) {
    super.draw(g);
    g.drawString("Ingang", mX0-30, mY0-20);
}
  
  public Iterator f(ModelEvent ev) {
    ev.setOutgoingChannel(getOutputChannel(1));
    // A rate of 0 would divide by zero, so it is raised to 1 in the shared model field.
    if (mSupermarket.mRateCustomers == 0)
      mSupermarket.mRateCustomers = 1;
    // The gap is uniform from 0 to 2000/rate minus 1. Rate 100 gives 0 to 19, with a mean near 10,
    // so roughly 100 customers per 1000 time units. The slider's maximum of 600 keeps the bound at
    // least 3.
    int new_time = (int)ev.timestamp() + mRandom.nextInt(2000/mSupermarket.mRateCustomers);
    ModelEvent new_event = new Customer(new_time, getOutputChannel(0), this);
    Vector out = new Vector();
    out.add(ev);
    out.add(new_event);

    return (out.iterator());
  }

  public void describeAttributes(InteractiveObjListener i) {
  }
}
