package be.ac.garvevex.ir.util;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * JTextField for inputting integers, right-aligned. The value typed is taken with setValue when
 * enter is pressed or the field loses the focus; subclasses override setValue to act on it.
 * Text that is no integer brings back the last value.
 */
public class IntTextField extends JTextField {

	private int value;

	public IntTextField(int value, int size) {
		super(size);
		this.value = value;
		setText("" + value);
		setHorizontalAlignment(RIGHT);

		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if (isEditable())
					selectAll();
			}

			public void focusLost(FocusEvent e) {
				takeText(getText());
			}
		});
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				takeText(e.getActionCommand());
			}
		});
	}

	private void takeText(String text) {
		try {
			setValue(Integer.parseInt(text.trim()));
		} catch (NumberFormatException e) {
			setText("" + value);
		}
	}

	public void setValue(int value) {
		this.value = value;
		setText("" + value);
	}

	public int getValue() {
		return value;
	}

	/** Maximum size equals preferred size, so layouts do not stretch the field. */
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}
}
