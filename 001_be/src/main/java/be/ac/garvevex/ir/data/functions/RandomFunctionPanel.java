package be.ac.garvevex.ir.data.functions;

import edu.cmu.tetrad.data.Variable;

import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * panel for defining a random function: a uniformly distributed value in [min, max[
 */
class RandomFunctionPanel extends FunctionPanel {
	JTextField mMinField = new JTextField("0", 5);
	JTextField mMaxField = new JTextField("1", 5);

	public RandomFunctionPanel(Variable indepVar) {
		super(indepVar, new ArrayList());
		add(new JLabel("random in ["));
		add(mMinField);
		add(new JLabel(","));
		add(mMaxField);
		add(new JLabel("["));
	}

	/** the random function with the bounds filled in, or null when they are no numbers */
	public LearnableFunction function() {
		try {
			return new RandomFunction(mIndepVar, Double.parseDouble(mMinField.getText().trim()),
					Double.parseDouble(mMaxField.getText().trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
