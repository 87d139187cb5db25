/*
 * Models one checkout as a single-server queue. Service time is the customer's articles times the
 * per-article time, and a customer who arrives while the desk is still busy starts only when the
 * previous one leaves. mPrevCustomerTime holds that departure time, and PayDeskChooser also reads
 * it to send customers to the desk that frees up first. A toggle button opens or closes the desk,
 * and reset reopens it.
 */
package be.ac.garvevex.ir.desimulation.supermarket;

import be.ac.garvevex.ir.data.PlainProbe;
import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.ModelEvent;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PayDesk extends be.ac.garvevex.ir.desimulation.Process implements
    ChangeListener {
  Supermarket mSupermarket;
  int mPrevCustomerTime;
  boolean mIsOpen;
  JToggleButton mIsOpenTButton;
  PlainProbe mQueueTProbe;

  public PayDesk(Graph g, int x, int y, int id) {
    super(g, x, y, id, 2);
    final int SIZE = 16;
    setSize(SIZE);

    getConnector(0).setName("in");
    getConnector(1).setName("out");

    // The in connector sits to the right, and out sits to the left at the small circle that draw
    // places 3×mSz left of centre.
    getConnector(0).setX(2 * mSz);
    getConnector(1).setX(-3 * mSz);

    // reset sets mIsOpen to true before initialize copies it into the button. The button is still
    // null at this point, which reset checks.
    reset();
  }

  public void initialize(GraphModel m, JPanel modelPanel) {
    super.initialize(m, modelPanel);
    mSupermarket = (Supermarket) m;

    mIsOpenTButton = new JToggleButton("");
    modelPanel.add(mIsOpenTButton);
    mIsOpenTButton.setLocation(mX0 - 10, mY0 - 10);
    mIsOpenTButton.setSize(mIsOpenTButton.getPreferredSize());
    mIsOpenTButton.setSelected(mIsOpen);
    mIsOpenTButton.addChangeListener(this);
  }

  protected void reset() {
    super.reset();
    mPrevCustomerTime = 0;
    mIsOpen = true;
    if (mIsOpenTButton != null)
      mIsOpenTButton.setSelected(mIsOpen);
  }

  public Iterator f(ModelEvent e) {
    int paydesk_time, event_arrival_time;
    if (!mIsOpen)
      System.out.println("Error: customer us entering, while paydesk is closed");
    Customer ev = (Customer) e;
    paydesk_time = ev.mNbrArticles * mSupermarket.mPayDeskTimePerArticle;
    int buffer_time;
    // Example: 10 articles at 3 each gives 30. Arriving at 500 with the desk busy until 520 ends
    // at 550, while arriving at 600 ends at 630.
    if (e.timestamp() > mPrevCustomerTime) {
      event_arrival_time = (int) ev.timestamp() + paydesk_time;
      buffer_time = 0;
    } else {
      event_arrival_time = mPrevCustomerTime + paydesk_time;
      buffer_time = mPrevCustomerTime - (int) e.timestamp();
    }
    // The recorded value is departure minus arrival, so it includes the service time as well as
    // any wait.
    if (mQueueTProbe != null) {
      mQueueTProbe.PointAdded(ev.timestamp(), event_arrival_time
          - ev.timestamp());
    }
    ev.increaseTimestamp(event_arrival_time - ev.timestamp());
    mPrevCustomerTime = event_arrival_time;
    ev.setOutgoingChannel(getOutputChannel(0));
    return (this.createOneEventIterator(ev));
  }

  public void stateChanged(ChangeEvent e) {
    mIsOpen = mIsOpenTButton.isSelected();
  }

  public void draw(Graphics2D g) {
    if (mIsOpen)
      g.setColor(Color.black);
    else
      g.setColor(Color.red);
    g.drawLine(mX0 - 2 * mSz, mY0 - mSz / 2, mX0 + 2 * mSz, mY0 - mSz / 2);
    g.drawLine(mX0 - 2 * mSz, mY0 - mSz / 2, mX0 - 2 * mSz, mY0 + mSz / 2);
    g.drawLine(mX0 - 2 * mSz, mY0 + mSz / 2, mX0 + 2 * mSz, mY0 + mSz / 2);
    g.drawOval(mX0 - 3 * mSz, mY0 - mSz / 2, mSz, mSz);
  }

  public void describeAttributes(InteractiveObjListener i) {
  }

}
