package be.ac.garvevex.ir.desimulation;

import be.ac.garvevex.ir.data.ChartMenuItem;
import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.PlainProbe;
import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.Node;
import be.ac.garvevex.ir.util.OneObjectIterator;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

public abstract class Process extends Node
{
	private static final long serialVersionUID = 1L;
	
	PlainProbe mEventArrivals = new PlainProbe("Event Arrivals");
  PlainProbe mEventsPassingBy = new PlainProbe("Events Passing by");

  public Process(Graph g, int x, int y, int id) {
    super(g,x,y,id);
    // Doubles mA and mB after the Node constructor has set them. All three constructors repeat
    // this.
    mA *= 2;
    mB *= 2;
    mAllowLoopLinks = false;
    }
  public Process(Graph g, int x, int y, int id, int nbrConnectors) {
    super(g,x,y,id, nbrConnectors);
    mA *= 2;
    mB *= 2;
    mAllowLoopLinks = false;
    }
  public Process(Graph g, int x, int y, int id, Vector<Connector> connectors) {
    super(g,x,y,id, connectors);
    mA *= 2;
    mB *= 2;
    mAllowLoopLinks = false;
    }
  public void initialize(JPanel modelPanel){}
  public void initialize(GraphModel m, JPanel modelPanel){}

  protected ModelEvent[] initialEvents(DESimulator s){return null;}
  //-- reset het object
  protected void reset(){
    }
  //-- behandle het event
  //-- geeft door aan controller op welke link het event wordt teruggestuurd
  //-- als null: geen event meer
  protected abstract Iterator<ModelEvent> f(ModelEvent event);

  /**
   * Wraps a single event so that f can return it as an Iterator.
   */
  protected static Iterator<ModelEvent> createOneEventIterator(ModelEvent e) {
    return new OneObjectIterator<ModelEvent>(e);
    }
	/**
	 * geef het kanaal nummer of -1 als het kanaal niet bestaat
	 * @param channel
	 */
	public int getChannelNbr(Channel channel)
		{
		// Compares by identity and keeps the last match. Returns -1 when the channel is not linked
		// here.
		int nbr = -1;
		for (int i=0; i < mLinks.size(); ++i)
			{
			if (channel == mLinks.get(i))
				nbr = i;
			}
		return nbr;
		}
	/**
	 * Geef het kanaal met index nbr
	 *
	 */
	public Channel getChannel(int nbr)
		{
		// Only indices at or past the end give null, so nbr must not be negative.
		if (nbr >= mLinks.size())
			return null;
		return (Channel) mLinks.get(nbr);
		}
	
	/**
	 * Geeft het nbr-de output kanaal
	 * dus: bij 3 inputs en 2 outputs met nbr 0 wordt het eerste output kanaal gegeven
	 * output channels moeten niet noodzakelijk na input connectors geplaatst worden, maar
	 * dit wordt wel aangeraden!
	 * 
	 */
	public Channel getOutputChannel(int nbr)
		{
		int n = -1;
		for (int i=0; i < mLinks.size(); ++i)
			{
			Channel ch = (Channel) mLinks.get(i);
			// Short-circuit evaluation means n only counts links leaving this process. With links
			// [in, out, in, out], nbr 1 returns the fourth link.
			if ((ch.from() == this) && (nbr == ++n))
				return ch;
			}
		return null;
		}

	/**
	 * Geeft het totaal aantal kanalen
	 */
	public int nbrChannels()
		{
		return mLinks.size();
		}

/*** Interactie met de buitenwereld verzorgen ***/
  public void giveMenuItems(InteractiveObjListener i){
    super.giveMenuItems(i);
    // Both charts depend on this one check. mEventsPassingBy is not checked on its own.
    if (mEventArrivals!=null){
      ChartOptions curveEvArr = new ChartOptions(mEventArrivals);
      // The x axis of both charts starts at 0.
      curveEvArr.mXMin = 0;
      i.AddMenuItem(new ChartMenuItem(curveEvArr));

      ChartOptions curveEvPass = new ChartOptions(mEventsPassingBy);
      curveEvPass.mXMin = 0;
      i.AddMenuItem(new ChartMenuItem(curveEvPass));
      }

    }

}
