/*
 * Builds a Product of a factor and the chosen variables; it starts with two variable boxes, and
 * "+" adds one more. function() reads the boxes and the factor anew on each call, so it reflects
 * the current choices.
 */
package be.ac.garvevex.ir.data.functions;

import edu.cmu.tetrad.data.Variable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * panel for defining a product: factor * var1 * var2 * ...; "+" adds a factor variable
 */
class ProductFunctionPanel extends FunctionPanel {
	JTextField mFactorField = new JTextField("1", 5);
	Vector<JComboBox> mVarBoxes = new Vector<JComboBox>();
	JButton mAddButton = new JButton("+");

	public ProductFunctionPanel(Variable indepVar, List otherVariables) {
		super(indepVar, otherVariables);
		add(mFactorField);
		addVarBox();
		addVarBox();
		add(mAddButton);
		mAddButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Removing and re-adding the button keeps it after the new box; revalidate lays
				// the panel out again.
				remove(mAddButton);
				addVarBox();
				add(mAddButton);
				revalidate();
			}
		});
	}

	protected void addVarBox() {
		JComboBox box = new JComboBox(new Vector(mOtherVariables));
		// Preselects the next variable in the list, capped at the last one; with 3 variables,
		// boxes select 0, 1, 2, 2.
		box.setSelectedIndex(Math.min(mVarBoxes.size(), mOtherVariables.size() - 1));
		add(new JLabel("*"));
		add(box);
		mVarBoxes.add(box);
	}

	/** the selected variables */
	protected List<Variable> variables() {
		List<Variable> variables = new ArrayList<Variable>();
		for (JComboBox box : mVarBoxes) variables.add((Variable) box.getSelectedItem());
		return variables;
	}

	/** the factor filled in, 1 when it is no number */
	protected double factor() {
		try {
			return Double.parseDouble(mFactorField.getText().trim());
		} catch (NumberFormatException e) {
			// A non-number falls back to 1, so function() here always returns a Product.
			return 1;
		}
	}

	public LearnableFunction function() {
		return new Product(mIndepVar, variables(), factor());
	}
}
