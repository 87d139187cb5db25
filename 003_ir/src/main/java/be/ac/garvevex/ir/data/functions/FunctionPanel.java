/*
 * Abstract Swing panel that keeps an independent variable and a list of other variables for its
 * subclasses, which turn the panel's input into a LearnableFunction through function();
 * factoryPanel always hands back a FactoryFunctionPanel built from the same two arguments.
 */
package be.ac.garvevex.ir.data.functions;

import edu.cmu.tetrad.data.Variable;

import java.util.List;

import javax.swing.JPanel;

//////////////////////////////////////////////////////////////////////////////////////////////////////
// Class : FunctionPanel
// make it possible to fill in some value in the panel
//////////////////////////////////////////////////////////////////////////////////////////////////////
public abstract class FunctionPanel extends JPanel {

    protected List mOtherVariables;
    protected Variable mIndepVar;

    public FunctionPanel(Variable indepVar, List otherVariables){
	mOtherVariables = otherVariables;
	mIndepVar = indepVar;
    }
    
    public abstract LearnableFunction function();

    public static FunctionPanel factoryPanel(Variable indepVar, List otherVariables){
	return new FactoryFunctionPanel(indepVar, otherVariables);
    }

}
