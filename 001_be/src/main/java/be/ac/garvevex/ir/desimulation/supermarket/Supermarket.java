/*
 * Builds and wires the supermarket model. Customers go from the Source through two Floor aisles to
 * the PayDeskChooser, then to one of five PayDesks, through the Multiplexer and out at the Sink,
 * while the Source also feeds its own self-loop to schedule arrivals. The processes read the int
 * parameter fields whenever they handle a customer, and the sliders write straight into those
 * fields, so a change applies to later customers during a run. Two probes collect queue time per
 * desk visit and total shopping time, and the menu items chart them.
 */
package be.ac.garvevex.ir.desimulation.supermarket;

import be.ac.garvevex.ir.data.ChartMenuItem;
import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.PlainProbe;
import be.ac.garvevex.ir.desimulation.Channel;
import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.SimulationFrame;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Supermarket extends GraphModel {
  final int mNbrPaydesks = 5;
  
  /**
   * mKoopwoede bounds the articles picked per aisle, and mRateCustomers sets the arrival spacing
   * in Source. mPayDeskTimePerArticle and mArtSelectT are the per-article times at checkout and in
   * the aisles.
   */
  int mKoopwoede = 20, mRateCustomers = 100, mPayDeskTimePerArticle = 3,
      mArtSelectT = 10, mFileSize = 1000, mSearchTime = 100;

  JSlider mKoopwoedeSlider, mRateCustomersSlider, mTimePerArticleSlider,
      mArtSelectTSlider;
  
  public int mAantalProcesses;
  public int mAantalChannels;
  public int mAantalEvents;
  
  /**
   * The 11 slots hold the source at 0, the aisles at 1 and 2, the chooser at 3, the desks at 4 to
   * 8, the multiplexer at 9 and the sink at 10. The fixed indices 9 and 10, and channels 13 and
   * 14, line up with the loops only while mNbrPaydesks is 5.
   */
  be.ac.garvevex.ir.desimulation.Process[] processes = new be.ac.garvevex.ir.desimulation.Process[mNbrPaydesks + 6];

  PayDesk[] mPayDesks = new PayDesk[mNbrPaydesks];
  
  /**
   * The 15 channels are 0 to 2 fixed, then a pair per desk at 3+2i and 4+2i, then 13 and 14.
   */
  Channel[] channels = new Channel[2 * mNbrPaydesks + 5];
  
  Customer[] events = new Customer[2];
  
  PlainProbe mShoppingTProbe = new PlainProbe("Tijd in winkel");
  PlainProbe mQueueTProbe = new PlainProbe("Wachttijd aan kassa");
  ChartOptions curve;
  ChartOptions curve2;
  
  public Supermarket() {
    super("Supermarket");
    processes[0] = new Source(this, 50, 50, 0);

    processes[1] = new Floor(this, 200, 50, 1);
    processes[2] = new Floor(this, 300, 120, 2);

    for (int i = 0; i < mNbrPaydesks; i++) {
      // Desks are stacked 50 apart from y 200 to 400, and each one shares the single queue probe.
      mPayDesks[i] = new PayDesk(this, 240, 300 + i * 50 - 100, 4 + i);
      mPayDesks[i].mQueueTProbe = mQueueTProbe;
      processes[4 + i] = mPayDesks[i];
    }
    // Created after the loop so the array it keeps already holds every desk.
    processes[3] = new PayDeskChooser(this, 360, 300, 3, mPayDesks);
    processes[9] = new Multiplexer(this, 120, 300, 9, 10, mNbrPaydesks);

    Sink s = new Sink(this, 50, 300, 10);
    processes[10] = s;
    s.mShoppingTProbe = mShoppingTProbe;

    // source.
    channels[0] = new Channel(this, processes[0], 0, processes[0], 0);
    // Source output 1 feeds the first aisle, while its output 0 (channel 0) loops back to itself
    // to carry the next arrival.
    channels[1] = new Channel(this, processes[0], 1, processes[1], 0);
    channels[2] = new Channel(this, processes[2], 0, processes[3], 0);

    for (int i = 0; i < mNbrPaydesks; i++) {
      // Chooser output i goes to desk i's input 0, and desk i's output 1 goes to multiplexer input
      // i, matching the index PayDeskChooser uses.
      channels[3 + 2 * i] = new Channel(this, processes[3], i, processes[4 + i],
          0);
      channels[3 + 2 * i + 1] = new Channel(this, processes[4 + i], 1,
          processes[9], i);
    }

    channels[13] = new Channel(this, processes[9], 0, processes[10], 0);
    // Links the two aisles, so articles and selection time accumulate over both.
    channels[14] = new Channel(this, processes[1], 0, processes[2], 0);
    
    curve = new ChartOptions(mShoppingTProbe);
    // Both charts start at 0 on each axis, draw points and show a 1000-unit time window.
    curve.mXMin = 0;
    curve.mYMin = 0;
    curve.mDrawPoint = true;
    curve.mXWindowSz = 1000.0f;
    curve2 = new ChartOptions(mQueueTProbe);
    curve2.mXMin = 0;
    curve2.mYMin = 0;
    curve2.mDrawPoint = true;
    curve2.mXWindowSz = 1000.0f;
    
    System.out.println("The supermarket has been created, the fun has begun ...");
  }

  public void initializeParameters(JPanel parameterPanel) {
    parameterPanel.setPreferredSize(new Dimension(200, 500));
    Box box1 = Box.createVerticalBox();
    int width = 200;
    int height = 40;
    // The range is 0 to 60, and Floor handles 0 separately.
    mKoopwoedeSlider = new JSlider(JSlider.VERTICAL, 0, 60, mKoopwoede);
    mKoopwoedeSlider.setMajorTickSpacing(20);
    mKoopwoedeSlider.setPaintLabels(true);
    mKoopwoedeSlider.setPaintTicks(true);
    mKoopwoedeSlider.setBackground(Color.white);
    mKoopwoedeSlider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        mKoopwoede = mKoopwoedeSlider.getValue();
      }
    });
    box1.add(mKoopwoedeSlider);
    JLabel label1 = new JLabel("Koopwoede");
    label1.setPreferredSize(new Dimension(60, 10));
    label1.setSize(new Dimension(60, 10));
    label1.setToolTipText("Gemiddeld aantal artikels die elke klant aankoopt");
    label1.setAlignmentX(0.0f);
    box1.add(label1);
    parameterPanel.add(box1);

    Box box2 = Box.createVerticalBox();
    // The range is 0 to 600, and Source turns 0 into 1.
    mRateCustomersSlider = new JSlider(JSlider.VERTICAL, 0, 600, mRateCustomers);
    mRateCustomersSlider.setMajorTickSpacing(200);
    mRateCustomersSlider.setPaintLabels(true);
    mRateCustomersSlider.setPaintTicks(true);
    mRateCustomersSlider.setBackground(Color.white);
    mRateCustomersSlider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        mRateCustomers = mRateCustomersSlider.getValue();
      }
    });
    box2.add(mRateCustomersSlider);
    JLabel label2 = new JLabel("Bezoekers");
    label2.setToolTipText("Aantal bezoekers per 1000 seconden");
    box2.add(label2);
    parameterPanel.add(box2);

    Box box3 = Box.createVerticalBox();
    mTimePerArticleSlider = new JSlider(JSlider.VERTICAL, 0, 30, mPayDeskTimePerArticle);
    mTimePerArticleSlider.setMajorTickSpacing(5);
    mTimePerArticleSlider.setPaintLabels(true);
    mTimePerArticleSlider.setPaintTicks(true);
    mTimePerArticleSlider.setBackground(Color.white);
    mTimePerArticleSlider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        mPayDeskTimePerArticle = mTimePerArticleSlider.getValue();
      }
    });
    box3.add(mTimePerArticleSlider);
    JLabel label3 = new JLabel("Kassa tijd ");
    box3.add(label3);
    JLabel label4 = new JLabel("per artikel");
    box3.add(label4);
    parameterPanel.add(box3);

    Box box4 = Box.createVerticalBox();
    JLabel label5 = new JLabel("Tijd voor");
    mArtSelectTSlider = new JSlider(JSlider.VERTICAL, 0, 50, mArtSelectT);
    mArtSelectTSlider.setMajorTickSpacing(10);
    mArtSelectTSlider.setPaintLabels(true);
    mArtSelectTSlider.setPaintTicks(true);
    mArtSelectTSlider.setBackground(Color.white);
    mArtSelectTSlider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        mArtSelectT = mArtSelectTSlider.getValue();
      }
    });
    box4.add(mArtSelectTSlider);
    box4.add(label5);
    JLabel label6 = new JLabel("artikelaankoop");
    box4.add(label6);
    parameterPanel.add(box4);
  }

  public static void main(String[] args){
    Supermarket superMarket = new Supermarket();
    new SimulationFrame("SuperMarket", superMarket);
  }
  
  public void reset() {
    super.reset();
    // Clears both probes as well, so the charts restart with the run.
    mShoppingTProbe.Reset();
    mQueueTProbe.Reset();
  }
  
  public void addMenuItems(JMenu menuBar) {
    super.addMenuItems(menuBar);
    // One chart entry per probe.
    menuBar.add(new ChartMenuItem(curve));
    menuBar.add(new ChartMenuItem(curve2));
  }
};
