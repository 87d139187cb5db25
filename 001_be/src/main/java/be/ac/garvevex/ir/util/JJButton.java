/*
 * Abstract button that registers itself as its own action listener in every constructor, so each
 * click calls buttonClicked; subclasses, like the Quit and Finished buttons in GUI, only implement
 * that method.
 */
package be.ac.garvevex.ir.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public abstract class JJButton extends JButton implements ActionListener
{
	public JJButton()
	{
		addActionListener(this);
	}

	public JJButton(Icon icon)
	{
		super(icon);
		addActionListener(this);
	}

	public JJButton(String text)
	{
		super(text);
		addActionListener(this);
	}

	public JJButton(String text, String tooltipText)
	{
		super(text);
		addActionListener(this);
		setToolTipText(tooltipText);
	}

	/**
	 * The given Action is also attached as a listener, so a click runs it as well as
	 * buttonClicked.
	 */
	public JJButton(Action action)
	{
		super(action);
		addActionListener(this);
	}

	public JJButton(String text, Icon icon)
	{
		super(text, icon);
		addActionListener(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		buttonClicked();
	}

	protected abstract void buttonClicked();
}
