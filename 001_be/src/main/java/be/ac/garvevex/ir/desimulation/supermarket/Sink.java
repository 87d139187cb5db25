/*
 * Ends a customer's path by recording the total time spent in the store (current time minus
 * mStartTime) in the shopping probe when one is attached. It then returns null rather than
 * forwarding the event.
 */
package be.ac.garvevex.ir.desimulation.supermarket;

import be.ac.garvevex.ir.data.PlainProbe;
import be.ac.garvevex.ir.desimulation.ModelEvent;
import be.ac.garvevex.ir.graph.Graph;

import java.awt.Graphics2D;
import java.util.Iterator;

public class Sink extends be.ac.garvevex.ir.desimulation.Process {
  PlainProbe mShoppingTProbe;

	public Sink(Graph g, int x, int y, int id) {
		super(g, x, y, id, 1);
	}

	public Iterator f(ModelEvent ev) {
    if (mShoppingTProbe != null)
      mShoppingTProbe.PointAdded(ev.timestamp(), ev.timestamp()-ev.mStartTime);
		return (null);
	}

  public void draw(Graphics2D g) {
    super.draw(g);
    g.drawString("Uitgang", mX0-30, mY0-20);
  }

}
