package be.ac.garvevex.ir.data.functions;

import edu.cmu.tetrad.data.Variable;

import java.util.List;

import javax.swing.JLabel;

/**
 * panel for defining a quotient: factor * var1 / var2 / ...
 */
class QuotientFunctionPanel extends ProductFunctionPanel {

	public QuotientFunctionPanel(Variable indepVar, List otherVariables) {
		super(indepVar, otherVariables);
	}

	protected void addVarBox() {
		super.addVarBox();
		// the operator in front of every variable after the first is a division
		if (mVarBoxes.size() > 1) {
			java.awt.Component c = getComponent(getComponentCount() - 2);
			if (c instanceof JLabel) ((JLabel) c).setText("/");
		}
	}

	public LearnableFunction function() {
		return new Quotient(mIndepVar, variables(), factor());
	}
}
