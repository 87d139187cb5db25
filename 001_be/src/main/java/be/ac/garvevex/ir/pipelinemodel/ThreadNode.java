package be.ac.garvevex.ir.pipelinemodel;

import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.Node;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A Node representing a thread, optionally within a workgroup.
 *
 */
public class ThreadNode extends Node {

  private static final long serialVersionUID = 1L;

  int workgroup_id,thread_id;
  
  /**
   * Constructor.
   * 
   * @param g the Graph to which this node belongs.
   * @param X the X-position.
   * @param Y the Y-position.
   */
  public ThreadNode(Graph g, int X, int Y,int workgroup_id,int thread_id) {
    // A workgroup_id of -1 means no workgroup and the id is thread_id. Otherwise it is the
    // product, for example W2T3 gives 6.
    super(g, X, Y,workgroup_id<0 ? thread_id:thread_id*workgroup_id);
    this.workgroup_id=workgroup_id; this.thread_id=thread_id;
    setColor(COLOR);
    
    // Nodes with a workgroup get a half-wider oval, for example mA 20 becomes 30, to fit the
    // longer "W..T.." label.
    if (workgroup_id>-1) mA=mA*3/2;
    
  }

  final Color COLOR=Color.LIGHT_GRAY;
  
  /**
   * Draws this node.
   */
  public void draw(Graphics2D g) {
    g.setColor(mColor);
    g.fillOval(this.mX0 - mA, mY0 - mB,2 * mA, 2 * mB);
    g.setColor(Color.black);
    g.drawOval(this.mX0 - mA, mY0 - mB,2 * mA, 2 * mB);
    int p_x=mX0,p_y=mY0+5;
    // The label moves further left once mID has two digits.
    if (mID>9)
    	p_x=mX0-6;
    else
    	p_x=mX0-3;
    if (workgroup_id < 0)
	    g.drawString("T"+Integer.toString(thread_id), p_x, p_y);
    else
	    g.drawString("W"+Integer.toString(workgroup_id)+"T"+Integer.toString(thread_id), p_x-12, p_y);
	    // Despite the indentation, this runs after either label form.
	    drawConnectors(g);
  }

    
    /**
     * Returns name of this node.
     */
    public String toString() {
    	return (workgroup_id<0 ? "" : "workgroup "+Integer.toString(workgroup_id)+" ")+"thread "+thread_id;
    }
    

}
