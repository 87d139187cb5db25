/*
 * Base for simulator events. Each event holds a timestamp, the ExecutionModel it belongs to and
 * the Instruction it concerns, and exposes that instruction's pipeline, workgroup and thread ids.
 * Subclasses supply the label through toString. The event draws itself as a filled ellipse holding
 * that label, with the timestamp above; the fill is red when setNextEvent flagged the event and
 * blue otherwise.
 */
package be.ac.garvevex.ir.pipelinemodel;

import be.ac.garvevex.ir.desimulation.DiscreteEvent;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

public abstract class PipelineEvent implements DiscreteEvent {

	 /**
	  * The label drawn inside the ellipse comes from this.
	  */
	 public abstract String toString();
	  int mID;
	  protected int xPos;
	  protected int yPos;
	  protected int WIDTH=20;
	  protected int HEIGHT=8;
	  float timestamp;
	  ExecutionModel executionModel;
	  Instruction instruction;
	  public boolean mIsNextEvent;

	  public PipelineEvent(float timestamp,ExecutionModel executionModel,Instruction instruction) {
		  this.timestamp=timestamp;
		  this.executionModel=executionModel;
		  this.instruction=instruction;
	  }

	  @Override
	  public float timestamp() {
	  	return timestamp;
	  }

	  Instruction instruction() {
		  return instruction;
	  }

	  Instruction.PIPELINE pipeline() {
		  return instruction.pipeline();
	  }

	  int workgroup() {
	  	return instruction.workgroup_id;
	  }

	  int thread() {
	  	return instruction.thread_id;
	  }

	  public void setNextEvent(boolean isNext) {
		  mIsNextEvent=isNext;
	  }

	  @Override
	  public void resetIsNew() {
	  }

	  @Override
	  public boolean breakPoint() {
		return false;
	}

	  @Override
	public void draw(Graphics2D g) {
		// Draws at the origin, because the two-argument form takes the position explicitly.
		draw(g, 0, 0);
	  }

	  @Override
	  public void draw(Graphics2D g,int x,int y) {

	        setColor(g);
	    	// With the defaults this gives a 52 by 16 ellipse whose left edge lies WIDTH to the
	    	// left of x.
	    	g.fillOval(x-WIDTH, y-HEIGHT,WIDTH*26/10, HEIGHT*20/10);
	        g.setColor(Color.black);
	        g.drawOval(x-WIDTH, y-HEIGHT,WIDTH*26/10, HEIGHT*20/10);
	        g.setColor(Color.white);
	        g.drawString(toString(),x-10,y+4);
	        g.setColor(Color.black);
	    	Font font_original = g.getFont();
	    	// A smaller italic variant of the current font, used for the timestamp.
	    	Font font = new Font(font_original.getName(),Font.ITALIC,font_original.getSize()-2);
	    	g.setFont(font);
	    	// The timestamp is truncated toward zero for display, so 12.9 shows as 12.
	    	g.drawString(Integer.toString((int)timestamp),x+6,y-10);
	        // The original font is restored so that later drawing is not affected.
	        g.setFont(font_original);
	  }


	  protected void setColor(Graphics g) {
		  if (mIsNextEvent) {
			  g.setColor(Color.red);
	      } else
			  g.setColor(Color.blue);
	  }
}
