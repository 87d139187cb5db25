package be.ac.garvevex.ir.data.functions;

import edu.cmu.tetrad.data.Variable;

import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * panel for defining an n-th root of a variable
 */
class NthRootFunctionPanel extends FunctionPanel {
	JTextField mNField = new JTextField("2", 3);
	JComboBox mVarBox;

	public NthRootFunctionPanel(Variable indepVar, List otherVariables) {
		super(indepVar, otherVariables);
		mVarBox = new JComboBox(new Vector(otherVariables));
		add(mNField);
		add(new JLabel("-th root of"));
		add(mVarBox);
	}

	/** the n-th root of the selected variable, or null when n is no whole number */
	public LearnableFunction function() {
		try {
			return new NthRoot(mIndepVar, (Variable) mVarBox.getSelectedItem(),
					Integer.parseInt(mNField.getText().trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
