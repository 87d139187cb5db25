package be.ac.garvevex.ir.data.functions;

import edu.cmu.tetrad.data.Variable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * panel for defining square functions
 */
class PowerFunctionPanel extends FunctionPanel {
	/**
	 * Holds the combo boxes in the order they were added.
	 */
	Vector mVarBoxes = new Vector();

	/**
	 * create a new Panel
	 */
	public PowerFunctionPanel(Variable indepVar,List otherVariables) {
		super(indepVar,otherVariables);
		constructGUI();
	} // PowerFunctionPanel(Variable,List)

	/** get the selected function */
	public LearnableFunction function() {
		// construct a list with dependent variable for the function
		Iterator it = mVarBoxes.iterator();
		List variables = new ArrayList();
		while(it.hasNext()) {
			variables.add((Variable)((JComboBox)it.next()).getSelectedItem());
		}
		// The built function takes the first box's selection as its variable and always uses power
		// 2.
		return new Power(mIndepVar,(Variable)variables.get(0),2);
	} // function(

	/** construct the Graphical User Interface */
	protected void constructGUI() {
		addVarBox();
		addVarBox();
		add(new JButton("+"));
	} // constructGUI(

	/** add a box for the selection of a dependent variable */
	protected void addVarBox() {
		JComboBox box;
		// Each box gets its own Vector built from mOtherVariables, so the boxes list the same
		// choices.
		box = new JComboBox(new Vector(mOtherVariables));
		add(box);
		add(new JLabel("x"));
		mVarBoxes.add(box);
	} // addVarBox(

} // class PowerFunctionPanel
