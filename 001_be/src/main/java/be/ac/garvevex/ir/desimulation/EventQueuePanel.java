/*
 * A white Swing panel that draws the queued events as a vertical stack, with the head of the queue
 * at the bottom.
 */
package be.ac.garvevex.ir.desimulation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ConcurrentModificationException;
import java.util.ListIterator;

import javax.swing.JPanel;

public class EventQueuePanel extends JPanel {
	EventQueue mEvQueue;
	public EventQueuePanel(EventQueue evQueue) {
		super();
		this.setEventQueue(evQueue);
		this.setPreferredSize(new Dimension(50,200));
		this.setBackground(Color.white);
	}
	public void setEventQueue(EventQueue evQueue) {
		mEvQueue = evQueue;
	}
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Events are centred horizontally, starting 12 pixels above the bottom edge and rising 25
		// pixels each: at a height of 200 they sit at y 188, 163, 138 and so on.
		int _Y_INTERVAL = 8 + 17;
		int _x, _y;
		_x = super.getWidth() / 2;
		_y = super.getHeight() - 12;

		DiscreteEvent e;
		ListIterator<DiscreteEvent> events = mEvQueue.listIterator();
 		try {
			while (events.hasNext()) {
				e = (DiscreteEvent) events.next();
				e.draw((Graphics2D)g, _x, _y);
				_y -= _Y_INTERVAL;
			}
		} catch (ConcurrentModificationException ex){
			//toevallig, niet goeie oplossing 
		}

	}
}
