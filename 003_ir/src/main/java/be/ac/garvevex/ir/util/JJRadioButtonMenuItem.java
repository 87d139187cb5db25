/*
 * Abstract radio menu item that registers itself as its own action listener in every constructor
 * and reports each activation to the subclass through checked, with the selection as it stands
 * after the click.
 */
package be.ac.garvevex.ir.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButtonMenuItem;

public abstract class JJRadioButtonMenuItem extends JRadioButtonMenuItem
		implements ActionListener {

	public JJRadioButtonMenuItem() {
		super();
		addActionListener(this);
	}

	public JJRadioButtonMenuItem(Icon icon) {
		super(icon);
		addActionListener(this);
	}

	public JJRadioButtonMenuItem(String text) {
		super(text);
		addActionListener(this);
	}

	public JJRadioButtonMenuItem(Action a) {
		super(a);
		addActionListener(this);
	}

	public JJRadioButtonMenuItem(String text, Icon icon) {
		super(text, icon);
		addActionListener(this);
	}

	public JJRadioButtonMenuItem(String text, boolean selected) {
		super(text, selected);
		addActionListener(this);
	}

	public JJRadioButtonMenuItem(Icon icon, boolean selected) {
		super(icon, selected);
		addActionListener(this);
	}

	public JJRadioButtonMenuItem(String text, Icon icon, boolean selected) {
		super(text, icon, selected);
		addActionListener(this);
	}

	/**
	 * Only user activation or doClick fires this; an item switched off because another item in the
	 * same ButtonGroup was chosen gets no action event, so checked(false) is never reached that
	 * way.
	 */
	public void actionPerformed(ActionEvent ev) {
		checked(isSelected());
	}

	protected abstract void checked(boolean selected);

}
