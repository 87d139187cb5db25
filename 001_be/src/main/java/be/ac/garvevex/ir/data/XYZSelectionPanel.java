package be.ac.garvevex.ir.data;

import edu.cmu.tetrad.data.Variable;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Three combo boxes to choose the variables on the X, Y and (optional) Z axis. Each change of
 * choice calls setSelection(x, y, z); z is null when no Z variable is chosen ("none").
 */
public abstract class XYZSelectionPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	protected final JComboBox<Object> mXBox = new JComboBox<Object>(), mYBox = new JComboBox<Object>(),
			mZBox = new JComboBox<Object>();

	public XYZSelectionPanel(List variables, String title) {
		super(new GridLayout(3, 2, 4, 4));
		setBorder(new TitledBorder(title));
		mZBox.addItem(null);
		mZBox.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
				return super.getListCellRendererComponent(list, value == null ? "none" : value, index, selected, focus);
			}
		});
		for (Object v : variables) {
			mXBox.addItem(v);
			mYBox.addItem(v);
			mZBox.addItem(v);
		}
		if (variables.size() > 1)
			mYBox.setSelectedIndex(1);
		add(new JLabel("X:"));
		add(mXBox);
		add(new JLabel("Y:"));
		add(mYBox);
		add(new JLabel("Z (colour):"));
		add(mZBox);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSelection((Variable) mXBox.getSelectedItem(), (Variable) mYBox.getSelectedItem(), mZBox.getSelectedItem());
			}
		};
		mXBox.addActionListener(l);
		mYBox.addActionListener(l);
		mZBox.addActionListener(l);
	}

	/** Called with the chosen variables each time the choice changes. */
	protected abstract void setSelection(Variable x, Variable y, Object z);
}
