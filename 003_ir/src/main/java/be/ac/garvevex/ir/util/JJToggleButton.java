/*
 * Abstract toggle button that listens to its own action events and passes the state after the
 * click to buttonClicked, so true means the click pressed it in.
 */
package be.ac.garvevex.ir.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

public abstract class JJToggleButton extends JToggleButton implements ActionListener {

	public JJToggleButton(){
		addActionListener(this);
	}

	public JJToggleButton(String text){
		super(text);
		addActionListener(this);
	}

	public JJToggleButton(String text, boolean buttonState){
		super(text,buttonState);
		addActionListener(this);
	}

	public void actionPerformed(ActionEvent ev){
		buttonClicked(isSelected());
	}

	protected abstract void buttonClicked(boolean buttonState);

}
