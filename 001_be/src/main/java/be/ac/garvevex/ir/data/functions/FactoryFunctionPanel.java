/*
 * Lets the user pick how one variable is modelled from the others and returns the chosen function.
 * With no other variables, a RandomFunction panel is shown at once. Otherwise a combo box is
 * shown, and each selection swaps in a freshly built sub-panel. function() simply delegates to
 * whichever sub-panel is current.
 */
package be.ac.garvevex.ir.data.functions;

import edu.cmu.tetrad.data.Variable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * To show a panel with the available functions for interpolating between two or more variables.
 * 
 */
@SuppressWarnings("rawtypes")
class FactoryFunctionPanel extends FunctionPanel implements ActionListener {

	JComboBox mFunctionsBox;
    FunctionPanel mFunctionPanel; // panel of the selected function
    
    /**
     * @param indepVar
     * @param otherVariables = the list of other variables.
     */
	public FactoryFunctionPanel(Variable indepVar, List otherVariables) {
        super(indepVar, otherVariables);        
        constructGUI();
    }


	@Override
	public LearnableFunction function() {
		// This is null until a selection is made, whenever the combo box path is used.
		if (mFunctionPanel != null) {
			return mFunctionPanel.function();
		}
		return null;
	}


	protected void constructGUI() {        
        // mOtherVariables and mIndepVar must already be set by the superclass constructor, since
        // constructGUI runs right after super().
        if (mOtherVariables.size() == 0) {
            mFunctionPanel = RandomFunction.factoryPanel(mIndepVar);
            add(mFunctionPanel);
        } else {
            Vector<String> v = new Vector<String>();
            v.add("random");
            // "product" is only offered with at least two other variables.
            if (mOtherVariables.size() > 1) {
                v.add("product");
            }
            mFunctionsBox = new JComboBox<String>(v);
            add(mFunctionsBox);
            mFunctionsBox.addActionListener(this);
        }                        	
    }

	
	public void actionPerformed(ActionEvent event) {
        // The old sub-panel is taken off before a new one is built, so only one sub-panel is ever
        // shown. validate() then lays out the added component.
        if (mFunctionPanel != null) {
            remove(mFunctionPanel);
        }	
        
        if (mFunctionsBox.getSelectedItem().equals("random")) {
            mFunctionPanel = RandomFunction.factoryPanel(mIndepVar);
        } else if (mFunctionsBox.getSelectedItem().equals("product")) {
            mFunctionPanel = Product.factoryPanel(mIndepVar, mOtherVariables);
        } else {
            return;
        }
        add(mFunctionPanel);                	            
        validate();        
    }		
	
}
