package be.ac.garvevex.ir.util;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A message dialog that shows a long (multi-line) message in a scrollable text area, so it can be
 * read and copied. Constructing it shows the dialog and returns when it is closed.
 */
public class JJOptionPaneWithTextArea extends JOptionPane {

	public JJOptionPaneWithTextArea(String title, Component parent, String message) {
		super(scroll(message), JOptionPane.PLAIN_MESSAGE);
		createDialog(parent, title).setVisible(true);
	}

	private static JScrollPane scroll(String message) {
		JTextArea text = new JTextArea(message);
		text.setEditable(false);
		JScrollPane pane = new JScrollPane(text);
		pane.setPreferredSize(new Dimension(600, 300));
		return pane;
	}
}
