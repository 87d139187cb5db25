/*
 * Routes each customer to the open paydesk whose previous customer leaves earliest, adding mDelay.
 * It uses the output channel with the same index as the chosen desk, which matches how Supermarket
 * wires them.
 */
package be.ac.garvevex.ir.desimulation.supermarket;

import be.ac.garvevex.ir.desimulation.ModelEvent;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

import java.awt.Graphics2D;
import java.util.Iterator;

public class PayDeskChooser extends be.ac.garvevex.ir.desimulation.Process {
  PayDesk[] mPayDesks;
  int mNbrPayDesks;
  int mDelay = 10;

  public PayDeskChooser(Graph g, int x, int y, int id, PayDesk[] payDesks) {
    // One input connector plus one output per desk, with all outputs placed just right of the
    // node.
    super(g, x, y, id, 1 + payDesks.length);
    mNbrPayDesks = payDesks.length;
    mPayDesks = payDesks;
    for (int i = 0; i < mNbrPayDesks; i++)
      getConnector(1 + i).setX(mSz + 1);
  }
  
  public Iterator f(ModelEvent ev) {
    Customer e = (Customer) ev;
    int min_time = 10000000, choice = -1;

    for (int i = 0; i < mNbrPayDesks; i++) {
      // The strict comparison breaks ties in favour of the lowest index. A desk whose departure
      // time is at or beyond 10000000 is never picked.
      if (mPayDesks[i].mIsOpen && mPayDesks[i].mPrevCustomerTime < min_time) {
        min_time = mPayDesks[i].mPrevCustomerTime;
        choice = i;
      }
    }
    if (choice == -1)
      System.out.println("Error: all paydesks are closed");
    else {
      ev.increaseTimestamp(mDelay);
      ev.setOutgoingChannel(getOutputChannel(choice));
    }
    return (this.createOneEventIterator(ev));
  }

  public void describeAttributes(InteractiveObjListener i) {
  }
  
  public void draw(Graphics2D g) {
    super.draw(g);
    g.drawString("Kassa's", mX0, mY0-20);

  }

}
