/*
 * Swing panel that chooses which factory panel builds a function for the independent variable.
 * With no other variables it shows the random-function panel at once. Otherwise a combo box offers
 * "random", plus "product" when there are at least two other variables, and each selection swaps
 * the shown panel. function() delegates to whichever panel is current.
 */
package be.ac.garvevex.ir.data.functions;

import edu.cmu.tetrad.data.Variable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;

class FactoryFunctionPanel extends FunctionPanel implements ActionListener {
  public FactoryFunctionPanel(Variable indepVar, List otherVariables){
    super(indepVar, otherVariables);
    constructGUI();
  }

  @Override
  public LearnableFunction function(){
    if(mFunctionPanel!=null)
      return mFunctionPanel.function();
    // Null when other variables exist and nothing has been picked in the combo box yet.
    return null;
  }

  protected void constructGUI(){
    if(mOtherVariables.size()==0){
      mFunctionPanel = RandomFunction.factoryPanel(mIndepVar);
      add(mFunctionPanel);
    } else {
      // add a choice between function types
      Vector<String> v = new Vector<String>();
      v.add("random");
      if(mOtherVariables.size()>1)
        v.add("product");
      mFunctionsBox = new JComboBox(v);
      add(mFunctionsBox);
      mFunctionsBox.addActionListener(this);
    }
  }

  public void actionPerformed(ActionEvent event){
    // select the right panel to show
    if(mFunctionPanel!=null)
      remove(mFunctionPanel);

    if(mFunctionsBox.getSelectedItem().equals("random"))
      mFunctionPanel = RandomFunction.factoryPanel(mIndepVar);
    else if(mFunctionsBox.getSelectedItem().equals("product"))
      mFunctionPanel = Product.factoryPanel(mIndepVar, mOtherVariables);
    else
      return;

    add(mFunctionPanel);
    // validate() lays the container out again so the newly added panel appears.
    validate();
  }
  // Data
  JComboBox mFunctionsBox;
  FunctionPanel mFunctionPanel;
}
