/*
 * Merges the paydesk outputs back into one stream. Every customer arriving on any of its nbrInputs
 * inputs is delayed by mDelay and sent out on output channel 0.
 */
package be.ac.garvevex.ir.desimulation.supermarket;

import be.ac.garvevex.ir.desimulation.ModelEvent;
import be.ac.garvevex.ir.graph.Graph;

import java.util.Iterator;

public class Multiplexer extends be.ac.garvevex.ir.desimulation.Process {
  int mNbrInputs;
  int mDelay = 10;

 public Multiplexer(Graph g, int x, int y, int id, 
      int delay, int nbrInputs) {
    // One connector per input plus one more.
    super(g, x, y, id, nbrInputs + 1);
    mDelay = delay;
    mNbrInputs = nbrInputs;
    this.SetCoordinates(x, y);
  }

  public void SetCoordinates(int x, int y) {
    mX0 = x;
    mY0 = y;
  }

  public Iterator f(ModelEvent ev) {
    ev.increaseTimestamp(mDelay);
    ev.setOutgoingChannel(getOutputChannel(0));
    return (this.createOneEventIterator(ev));
  }
}
