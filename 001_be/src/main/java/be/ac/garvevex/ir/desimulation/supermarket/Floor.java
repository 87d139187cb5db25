/*
 * Models a shopping aisle. Each customer passing through picks a random number of articles, and
 * its timestamp is pushed forward by that count times the per-article selection time read from the
 * Supermarket model. initialize stores that model reference and must run before f.
 */
package be.ac.garvevex.ir.desimulation.supermarket;

import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.ModelEvent;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Iterator;
import java.util.Random;

import javax.swing.JPanel;

public class Floor extends be.ac.garvevex.ir.desimulation.Process {
  Supermarket mSupermarket;
  Random mRandom = new Random();

  public Floor(Graph g, int x, int y, int id) {
    super(g, x, y, id, 2);

    SetCoordinates(x, y);
    mSz = 30;
  }

  public void initialize(GraphModel m, JPanel modelPanel) {
    super.initialize(m, modelPanel);
    mSupermarket = (Supermarket) m;
  }

  public void SetCoordinates(int x, int y) {
    mX0 = x;
    mY0 = y;
  }

  protected void reset() {
    super.reset();
  }

  public Iterator f(ModelEvent ev) {
    Customer e = (Customer) ev;
    // pick a random number of articles and spend the selection time on them
    int n = mSupermarket.mKoopwoede > 0 ? mRandom.nextInt(mSupermarket.mKoopwoede) : 0;
    e.mNbrArticles += n;
    e.setOutgoingChannel(getOutputChannel(0));
    ev.increaseTimestamp(n * mSupermarket.mArtSelectT);
    return (this.createOneEventIterator(e));
  }

  public void draw(Graphics2D g) {
    g.setColor(Color.black);
    // Draws a black box 4×mSz by 2×mSz centred on the position, then a white box 2 pixels inside
    // it, leaving a thin border.
    g.fillRect(mX0 - (mSz / 2) * 4, mY0 - (mSz * 4 / 4), mSz * 4, mSz * 4 / 2);
    g.setColor(Color.white);
    g.fillRect(mX0 - (mSz * 4 / 2) + 2, mY0 - (mSz * 4 / 4) + 2, mSz * 4 - 4,
        mSz * 4 / 2 - 4);
    
    g.setColor(Color.black);
    g.drawString("Rekken", mX0 - 10*2, mY0);

  }
  
  public void describeAttributes(InteractiveObjListener i) {
  }

}
