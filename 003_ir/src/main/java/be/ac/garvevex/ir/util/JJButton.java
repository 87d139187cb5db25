/*
 * Abstract Swing button whose every constructor registers the button as its own action listener,
 * so each click runs actionPerformed, which drops the event and calls the subclass's no-argument
 * buttonClicked hook.
 */
package be.ac.garvevex.ir.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public abstract class JJButton extends JButton implements ActionListener {

	public JJButton() {
		super();
		addActionListener(this);
	}

	public JJButton(Icon icon) {
		super(icon);
		addActionListener(this);
	}

	public JJButton(String text) {
		super(text);
		addActionListener(this);
	}

	public JJButton(Action a) {
		super(a);
		addActionListener(this);
	}

	public JJButton(String text, Icon icon) {
		super(text, icon);
		addActionListener(this);
	}

	public void actionPerformed(ActionEvent ev) {
		buttonClicked();
	}

	protected abstract void buttonClicked();

}
