/*
 * A message that travels between Process nodes along Channels and serves as a DiscreteEvent. On
 * creation or forwarding it takes the far end of its channel as its destination and joins that
 * channel's list for that direction. Executing it removes it from the list and hands it to the
 * destination's f, whose returned iterator holds the follow-up events. Hop count, start time and
 * start process describe the current trip and restart in eventHasArrived.
 */
package be.ac.garvevex.ir.desimulation;

import be.ac.garvevex.ir.util.interactiveObject.InteractiveObj;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Iterator;

public class ModelEvent
implements InteractiveObj, Cloneable, DiscreteEvent {
	private static int counter=0;
	int mID;
	public float mTimestamp;
	public float mStartTime;
	Channel mChannel;
	Process source, destination;
	public int mStartProcess;
	public int mNbrHops;
	public boolean mShow = true;
	public boolean mIsNextEvent,mHasArrived,mIsNew;
 	protected int xPos, yPos;
 	protected int SIZE=8;
	/**
	 * The source and channel must be non-null. The id shown on screen is the source's id, and
	 * setDestination already registers the event on the channel.
	 */
	public ModelEvent(float timestamp, Channel channel, Process source) {
		mTimestamp = timestamp;
		mChannel = channel;
		this.source = source;
		mStartTime= mTimestamp;
		mStartProcess=source.id();
		mNbrHops=0;
		setDestination();
		mID=source.id();
		counter++;
	}
	public int id() {
		return mID;
	}
	public float timestamp() {
		return mTimestamp;
	}
	public void increaseTimestamp(float t) {
		if (t>0) mTimestamp+=t;
	}
	public void setNextEvent(boolean isNext) {
		mIsNextEvent = isNext;
	}
	public void resetIsNew() {
		mIsNew  = false;
	}
	public boolean breakPoint() {
		return mChannel.eventBreakpoint;
	}
	public Iterator<ModelEvent> execute(boolean anotherEventWithSameTime) {
		// The direction is decided as in setDestination, by whether the source is the channel's
		// from end, so the removal hits the list the event was added to.
		if (mChannel.from()==source) {
			mChannel.mEventsTowardsTo.remove(this);
		}else{
			mChannel.mEventsTowardsFrom.remove(this);
		}
		Iterator<ModelEvent> outEvents =  (Iterator<ModelEvent>)this.destination().f(this);
		mNbrHops++;
		return outEvents;
	}
	public Process destination() {
		return destination;
	}
	public Process source() {
		return source;
	}
	public Channel channel(){
		return mChannel;
	}
	public void setOutgoingChannel(Channel ch) {
		mChannel=ch;
		// Order matters here: the channel must be replaced before setDestination, which takes the
		// opposite end of the new channel from the process just reached.
		source = destination;
		setDestination();
	}
	protected void calculatePosition() {
		float relativePosInChannel;
		// The fraction is (index+1)/size within the direction list. With four events the first
		// gets 0.25 and the third 0.75, and the point lies 0.7 of that fraction from the
		// destination toward the channel middle: 17.5% and 52.5% of the way.
		if (mChannel.from()==source)
		{relativePosInChannel =(float)(1+mChannel.mEventsTowardsTo.indexOf(this))/mChannel.mEventsTowardsTo.size(); }
		else
		{relativePosInChannel =(float)(1+mChannel.mEventsTowardsFrom.indexOf(this))/mChannel.mEventsTowardsFrom.size();}
	xPos = destination.x() + (int) (0.7f*relativePosInChannel * (mChannel.getMiddleX() - destination.x()));
	yPos = destination.y() + (int) (0.7f*relativePosInChannel * (mChannel.getMiddleY() - destination.y()));
	}
	public void setDestination() {
		destination = (Process) mChannel.oppositeNode(source);
		if (mChannel.from()==source) {
			mChannel.mEventsTowardsTo.addLast(this);
		} else {
			mChannel.mEventsTowardsFrom.addLast(this);
		}
		mHasArrived=false;
	}
	public void forceDestination(Process dest){
		destination = dest;
	}
	protected void setColor(Graphics g) {
		if (mIsNextEvent) {
			g.setColor(Color.red);
		} else if (mIsNew) {
			g.setColor(Color.green);
		} else {
			g.setColor(Color.blue);
		}
	}
	public void show() {
		mShow=true;
	}
	public void hide() {
		mShow = false;
	}
	public boolean doShow() {
		return mShow;
	}
	public void draw(Graphics2D g) {
			if(!mShow||mHasArrived) return ;
			calculatePosition();
			draw(g, xPos, yPos);
	}
	public void draw(Graphics2D g, int x, int y) {
		setColor(g);
		// With SIZE 8 the oval starts at x-8, y-8 and is 20 wide by 16 high; the id text shifts
		// further left for two- and three-digit ids.
		g.fillOval(x - SIZE, y - SIZE, SIZE * 26/10, SIZE * 20/10);
		g.setColor(Color.black);
		g.drawOval(x - SIZE, y - SIZE, SIZE * 26/10, SIZE * 20/10);
		g.setColor(Color.white);
		if (mID < 10) {
			g.drawString(Integer.toString(mID), x - 2, y + 4);
		} else if (mID < 100) {
			g.drawString(Integer.toString(mID), x - 6, y + 4);
		}else{
			g.drawString(Integer.toString(mID), x - 10, y + 4);
		}
		g.setColor(Color.black);
		Font font_original = g.getFont();
		Font font = new Font(font_original.getName(), Font.ITALIC, font_original.getSize() - 2);
		g.setFont(font);
		g.drawString(Integer.toString((int)mTimestamp), x+6,y-10);
		g.setFont(font_original);
	}
	public String toString() {
		return "ev"+mID+" at "+mTimestamp+ " going from " + source + " to "+ destination;
	}
	public boolean contains(int X, int Y) {
	  		double distance = (X - xPos) * (X - xPos) + (Y - yPos) * (Y - yPos);
			// The hit test accepts a squared distance up to 2*8*8 = 128, a radius of about 11.3
			// pixels around the position last computed while drawing.
			if (distance <= 2 * SIZE*SIZE) {
				return true;
			} else {
				return false;
			}
	}
        public void leftMouseClicked() {
	}
	/**
	* See interface InteractiveObj.
	**/
	public void leftMouseDragged(int x, int y) {
	}
	public Object clone() {
		Object obj = null;
		try {
			// This makes a shallow copy that shares the channel and processes, and the copy is not
			// added to any channel list.
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return obj;
	}
	/**
	* See interface InteractiveObj.
	**/
	public void describeAttributes(InteractiveObjListener i) {
		i.Attribute("Timestamp",mTimestamp);
		i.Attribute("From process",source.id());
		i.Attribute("To process",destination.id());
		i.Attribute("StartTime",mStartTime);
		i.Attribute("StartProcess",mStartProcess);
		i.Attribute("Nbr Hops",mNbrHops);
	};
	/**
	* See interface InteractiveObj.
	**/
	public void giveMenuItems(InteractiveObjListener i) {}
	public void eventHasArrived() {
		// Restarts the trip statistics at the destination so the next leg is measured from here;
		// setDestination clears mHasArrived again.
		mHasArrived = true;
		mNbrHops=0;
		mStartTime= mTimestamp;
		mStartProcess=destination.id();
	}
}
