/*
 * Builds a Swing form for generating a synthetic dataset: each row adds a continuous variable
 * named by the next letter, with a FunctionPanel that defines it, and a combo box picks the
 * dataset class. generateData evaluates the rows in creation order, feeding each function the
 * columns already produced, and appends one column per variable. createVariableBox appends to
 * mVariables and mFunctionPanels together, which keeps the two lists index-aligned.
 */
package be.ac.garvevex.ir.data;

import be.ac.garvevex.ir.data.functions.FunctionPanel;
import be.ac.garvevex.ir.data.functions.LearnableFunction;
import be.ac.garvevex.ir.util.IntTextField;
import be.ac.garvevex.ir.util.JJButton;
import be.ac.garvevex.ir.util.StringTextField;

import edu.cmu.tetrad.data.ContinuousDataSet;
import edu.cmu.tetrad.data.ContinuousVariable;
import edu.cmu.tetrad.data.DataSavers;
import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.DataUtils;
import edu.cmu.tetrad.data.DiscreteDataSet;
import edu.cmu.tetrad.data.DoubleColumn;
import edu.cmu.tetrad.data.MixedDataSet;
import edu.cmu.tetrad.data.Variable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DataGeneratorPanel extends JPanel {
	DataSet mDataSet;
	int mDataSize = 100;
	char mNextVarName = 'A';
	
	List mVariables = new ArrayList();
	List mFunctionPanels = new ArrayList();
	
	JFrame mFrame;
	
	JComboBox mDataSetType;
	StringTextField mNameField;
	Box mCentralBox;
	
	public DataGeneratorPanel(JFrame frame) {
		super(new BorderLayout());
		mFrame = frame;
		
		construct();
	}
	
	/**
	 * Generates on the first call only. Later calls return the cached set, which is replaced
	 * whenever generateData runs again.
	 */
	public DataSet dataSet() {
		if (mDataSet == null) {
			mDataSet = generateData();
		}
		return mDataSet;
	}
	
	public DataSet generateData() {
		try {
			// A new empty instance of the chosen class is made on each run, so columns from an
			// earlier run are not carried over.
			mDataSet = (DataSet) ((Class) mDataSetType.getSelectedItem()).newInstance();
		}
		catch (Exception e) {
		}
		mDataSet.setName("blabla");

		for (int i = 0; i < mVariables.size(); i++) {
			ContinuousVariable var = (ContinuousVariable) mVariables.get(i);
			LearnableFunction fun = ((FunctionPanel) mFunctionPanels.get(i)).function();
			// A row whose panel has no function yet is skipped, and its column is left out of the
			// dataset.
			if (fun == null) continue;
			
			double[][] rows = null;
			List depVars = fun.getDepVars();

			if (depVars.size() > 0) {
				try {
					// Dependencies can only be earlier rows, and their columns were added in
					// earlier iterations. rows[j] then holds the dependency values for data row j.
					rows = DataUtils.selectRowsFromDataSet(mDataSet, depVars);
				}
				catch (IllegalArgumentException e) {
					// les variabeles konnen niet gevonden worden wegens
					// variabele waarvan de functie niet is gedefineerd.
					// vind deze variabele
					String msg = e.getMessage();
					int idx = msg.indexOf("variable");
					// The missing variable's name is taken from the exception text, starting nine
					// characters after the first "variable": past that word and one separator
					// character.
					String varName = msg.substring(idx + 9, msg.length());
					System.out.println("The function of variable " + varName + " is not completed, but needed by " + var + ". Dataset is not generated");
					return null;
				}
			}

			double[] xdata = new double[mDataSize];
			
			for (int j = 0; j < mDataSize; j++) {
				if (rows == null) {
					// A function without dependencies gets null and is sampled mDataSize times.
					xdata[j] = fun.f(null);
				}
				else {
					xdata[j] = fun.f(rows[j]);
				}
			}
			mDataSet.addColumn(new DoubleColumn(var, xdata));
		}
		return mDataSet;
	}
	
	protected void construct() {
		// top of central panel contains some settings
		Box topBox = Box.createHorizontalBox();

		mDataSetType = new JComboBox(new Class[] {MixedDataSet.class, ContinuousDataSet.class, DiscreteDataSet.class});
		topBox.add(mDataSetType);
		
		topBox.add(new JLabel("datasize: "));
		// Overriding setValue keeps mDataSize in step each time a value is set on the field.
		topBox.add(new IntTextField(mDataSize, 4) {
			public void setValue(int val) {
				super.setValue(val);
				mDataSize = val;
			}
		});
		
		add(topBox, BorderLayout.NORTH);
		
		// middle part of the central panel is the panel with the variables
		mCentralBox = Box.createVerticalBox();
		mCentralBox.add(createVariableBox());
		mCentralBox.add(new JJButton("Add variable") {
			protected void buttonClicked() {
				// New rows are appended to the end of the box, so they appear below this button.
				// pack resizes the window to fit them.
				mCentralBox.add(createVariableBox());
				mFrame.pack();
				repaint();
			}
		});
		
		add(mCentralBox, BorderLayout.CENTER);
		
		JButton saveButton = new JJButton("Save dataset to file") {
			protected void buttonClicked() {
				DataSet dataset = generateData();
				if (dataset != null) {
					if (DataSavers.saveDataSetToFile(dataset)) {
						System.out.println("Dataset generated and written to file.");							
					}
				}
			}
		};
		add(saveButton, BorderLayout.SOUTH);
	}

	protected JComponent createVariableBox() {
		JPanel variableBox = new JPanel();
		Variable var = new ContinuousVariable(mNextVarName + "");
		JTextField varField = new JTextField(var.getName(), 5);
		varField.setEnabled(false);
		mNextVarName++;
		variableBox.add(varField);
	
		variableBox.add(new JLabel(" = "));
		
		// The panel gets a copy of the variables made so far, taken before this one is added. Its
		// function can therefore reference only earlier variables, never itself.
		FunctionPanel functionPanel = FunctionPanel.factoryPanel(var, new ArrayList(mVariables));
		mFunctionPanels.add(functionPanel);
		variableBox.add(functionPanel);
		
		mVariables.add(var);
		return variableBox;
	}
	
	public static void main(String[] args) {
		JFrame frame = new JFrame("Data Generator Panel");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(new DataGeneratorPanel(frame));
		frame.pack();
		frame.setVisible(true);
	}
}
