/*
 * Abstract check box that listens to its own action events from every constructor and hands each
 * click to the subclass as checked(isSelected()).
 */
package be.ac.garvevex.ir.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;

public abstract class JJCheckBox extends JCheckBox implements ActionListener {

	public JJCheckBox() {
		super();
		addActionListener(this);
	}

	public JJCheckBox(Icon icon) {
		super(icon);
		addActionListener(this);
	}

	public JJCheckBox(Icon icon, boolean selected) {
		super(icon, selected);
		addActionListener(this);
	}

	public JJCheckBox(String text) {
		super(text);
		addActionListener(this);
	}

	public JJCheckBox(Action a) {
		super(a);
		addActionListener(this);
	}

	public JJCheckBox(String text, boolean selected) {
		super(text, selected);
		addActionListener(this);
	}

	public JJCheckBox(String text, Icon icon) {
		super(text, icon);
		addActionListener(this);
	}

	public JJCheckBox(String text, Icon icon, boolean selected) {
		super(text, icon, selected);
		addActionListener(this);
	}

	/**
	 * Swing updates the selection before firing the action event, so ticking the box passes true
	 * and clearing it passes false; setSelected called from code fires no action event and skips
	 * checked.
	 */
	public void actionPerformed(ActionEvent ev) {
		checked(isSelected());
	}

	protected abstract void checked(boolean selected);

}
