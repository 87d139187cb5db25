/*
 * Keeps pending DiscreteEvents in a linked list sorted by ascending timestamp, so the head is the
 * next one due. Events come in through addEvent, either singly or from an array or an iterator,
 * and leave through removeFirst. The list and iterators over it are handed out directly to views
 * that draw or walk the queue.
 */
package be.ac.garvevex.ir.desimulation;

import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class EventQueue implements Serializable {
	private static final long serialVersionUID = 1L;
	private LinkedList<DiscreteEvent> mLinkedList = new LinkedList<DiscreteEvent>();
	/**
	 * Schedule a new event, putting it in the queue at the right position.
	 * @param event the event to schedule
	 **/
	public void addEvent(DiscreteEvent event) {
		// An event goes before the first entry with a strictly later time, so equal times keep
		// arrival order: with times 1,3,3,5 a new 3 lands between the second 3 and the 5, and if
		// no entry is later it is appended.
		boolean eventInList = false;
		float t = event.timestamp();
		ListIterator<DiscreteEvent> events = mLinkedList.listIterator();
		while (events.hasNext()) {
			if (t < events.next().timestamp()) {
				eventInList = true;
				// After next() has returned the element at index i, previousIndex() is i, so the
				// insert lands just before that element; the break stops iteration over the list
				// that was just changed.
				mLinkedList.add(events.previousIndex(), event);
				break;
			}
		}
		if (eventInList == false) mLinkedList.addLast(event);
	}
	public void addEvents(DiscreteEvent[] events) {
		if (events==null) return;
		for (int i=0; i<events.length; i++) {
			if (events[i] != null) this.addEvent(events[i]);
		}
	}
	/**
	  * @return The number of events added to the queue.
	 **/
	public int addEvents(Iterator<DiscreteEvent> eventIterator) {
		int nbr = 0;
		if (eventIterator == null) return nbr;
		while (eventIterator.hasNext()) {
			DiscreteEvent e = (DiscreteEvent) eventIterator.next();
			this.addEvent(e);
			nbr++;
		}
		return nbr;
	}
	public boolean isEmpty() {
		if (mLinkedList.size()==0) return true;
		else return false;
	}
	public DiscreteEvent getFirst() {
		return (this.mLinkedList.size()==0)? null : (DiscreteEvent) mLinkedList.getFirst();
	}
	public DiscreteEvent removeFirst() {
		// On an empty queue this throws NoSuchElementException, whereas getFirst returns null.
		DiscreteEvent event = (DiscreteEvent) mLinkedList.removeFirst();
		return event;
	}
	public void draw(Graphics2D g) {
		DiscreteEvent e;
		ListIterator<DiscreteEvent> events = mLinkedList.listIterator();
 		try {
			while (events.hasNext()) {
				e = (DiscreteEvent) events.next();
				e.draw(g);
			}
		} catch (ConcurrentModificationException ex){
			//toevallig, niet goeie oplossing TODO
		}
	}
	void reset() {
		// The list is replaced rather than cleared, so a list already returned by getLinkedList,
		// or an iterator over it, keeps the old events.
		this.mLinkedList = new LinkedList<DiscreteEvent>();
	}
	public LinkedList<DiscreteEvent> getLinkedList() {
		return mLinkedList;
	}
	public ListIterator<DiscreteEvent> listIterator(int index) {
		return mLinkedList.listIterator(index);
	}
        public ListIterator<DiscreteEvent> listIterator() {
		return mLinkedList.listIterator();
	}
	public void resetNewFlag() {
		ListIterator<DiscreteEvent> events = mLinkedList.listIterator();
		while (events.hasNext()) {
			( events.next()).resetIsNew();
		}
	}
	public int nbrEvents() {
		return mLinkedList.size();
	}
}
