package be.ac.garvevex.ir.util;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JTextArea;

/**
 * A frame with a message that disappears by itself: show(ms) shows it and returns when the time
 * is over or close() was called (e.g. from a key listener on the frame), the frame then gone.
 */
public class JJDisappearingFrame extends JFrame {

	private boolean closed = false;

	public JJDisappearingFrame(String title, String message, int width, int height) {
		super(title);
		JTextArea text = new JTextArea(message);
		text.setEditable(false);
		// Keys typed go to the frame, where the caller's key listeners are.
		text.setFocusable(false);
		getContentPane().add(text, BorderLayout.CENTER);
		setSize(width, height);
		setLocationRelativeTo(null);
	}

	/** Shows the frame for at most ms milliseconds. */
	public void show(long ms) {
		setVisible(true);
		requestFocus();
		long end = System.currentTimeMillis() + ms;
		synchronized (this) {
			long left;
			while (!closed && (left = end - System.currentTimeMillis()) > 0) {
				try {
					wait(left);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		dispose();
	}

	/** Makes the frame disappear now. */
	public synchronized void close() {
		closed = true;
		notifyAll();
		setVisible(false);
	}
}
