package be.ac.garvevex.ir.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * Subclasses put their selection handling in itemSelected, which gets the selected index and
 * item each time an item is selected.
 */
public abstract class JJComboBox<E> extends JComboBox<E> {

	public JJComboBox(E[] items) {
		super(items);
		listen();
	}

	public JJComboBox(List<E> items) {
		super(items instanceof Vector ? (Vector<E>) items : new Vector<E>(items));
		listen();
	}

	private void listen() {
		addActionListener(new ActionListener() {
			@SuppressWarnings("unchecked")
			public void actionPerformed(ActionEvent e) {
				itemSelected(getSelectedIndex(), (E) getSelectedItem());
			}
		});
	}

	protected abstract void itemSelected(int i, E o);
}
