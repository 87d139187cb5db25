/*
 * Draws a GraphModel on a white panel that has no layout manager. It can also draw a thick frame
 * in a window colour and outline rectangles registered per SubModelBridge, each in its own colour.
 * setModel registers the model's nodes and links with a new InteractiveObjListener, and both
 * constructors call it. setEvents adds an event queue's list to that listener, so it only works
 * after setModel. paintComponent draws the model first, then paints the frame and the rectangles
 * over it.
 */
package be.ac.garvevex.ir.desimulation;

import be.ac.garvevex.ir.desimulation.composite.SubModelBridge;
import be.ac.garvevex.ir.util.ColoredRectangle;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Hashtable;

import javax.swing.JPanel;

/**
 * <p>Title: DEsimulation</p>
 * <p>Description: Panel voor DEModel</p>
 */
public class ModelPanel extends JPanel{

	/**
	 * Stroke width used for both the window frame and the coloured rectangles.
	 */
	private static final int BORDER_THICKNESS = 5;

	private Color			mWndColor;
  private GraphModel mModel;
  private InteractiveObjListener mIntObjListener;
	/**
	 * Holds one highlight rectangle per bridge; adding for the same bridge again replaces the
	 * earlier one.
	 */
	private Hashtable<SubModelBridge, ColoredRectangle>	mRects = new Hashtable<SubModelBridge, ColoredRectangle>();

  public ModelPanel(GraphModel model) {
    super(null);
    setBackground(Color.white);
    setModel(model);
   }
	public ModelPanel(GraphModel model, Color wndColor) {
		super(null);
    setBackground(Color.white);
    setModel(model);
		mWndColor = wndColor;
		}

	public void addColorRect(SubModelBridge bridge, Rectangle rect, Color color) {
		// Grows the caller's own Rectangle by one pixel on each side, e.g. (10,10,20,20) becomes
		// (9,9,22,22); unlike removeColorRect, this does not call repaint.
		rect.setBounds(rect.x-1, rect.y-1, rect.width+2, rect.height+2);
		mRects.put(bridge, new ColoredRectangle(rect, color));
		}
	
	public void removeColorRect(SubModelBridge bridge)
		{
		mRects.remove(bridge);
		repaint();
		}  
	
  public void paintComponent(Graphics g){
    super.paintComponent(g);
    Graphics2D g2=(Graphics2D)g;
    mModel.draw(g2);
		g2.setStroke(new BasicStroke(BORDER_THICKNESS));
		if (mWndColor != null) {
			// Subtracting 2 keeps the frame's right and bottom edges inside the panel.
			int width = getWidth() -2;
			int height = getHeight() -2;
			g2.setColor(mWndColor);
			g2.drawRect(0, 0, width, height);
			g2.draw3DRect(0, 0, width, height, true);
			}
    for (ColoredRectangle crect : mRects.values()) {
    	g2.setColor(crect.getColor());
    	g2.drawRect(crect.x, crect.y, crect.width, crect.height);
    	g2.draw3DRect(crect.x, crect.y, crect.width, crect.height, true);
    }
  }
  public void setModel(GraphModel m)
  {
    mModel = m;
    // Each call makes a new listener, so collections added earlier through setEvents must be added
    // again after changing the model.
    mIntObjListener = new InteractiveObjListener(this);
    mIntObjListener.AddIntObjectCollection(mModel.nodes());
    mIntObjListener.AddIntObjectCollection(mModel.links());

    }
  public void setEvents(EventQueue q)
  {
    mIntObjListener.AddIntObjectCollection(q.getLinkedList());
    }


}
