/*
 * Shows a panel for picking one of three 3D distribution generators and forwards every query to
 * whichever one is picked. The three generators live in one shared array that also backs the combo
 * box, so the listener can find the picked one by identity. All generators are stacked in the
 * panel but only the picked one is visible. The constructor shows the first one. The data getters
 * all read the combo box's current selection, so their results change as soon as the user picks
 * another entry.
 */
package be.ac.garvevex.ir.data.distribution;

import edu.cmu.tetrad.data.DataSet;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/** a panel which shows different ways for producing a 3D distribution */
public class DistributionSelector3D extends AbstractDistributionSelector {

	/**
	 * Shared by the combo box and the visibility loop; the listener finds the selected panel by
	 * comparing against these exact instances.
	 */
	private AbstractDistributionGenerator[] generator ={new DistributionGeneratorCustom3D(), new DistributionGeneratorGauss3D(), new DistributionGeneratorUniform3D()}; 
	private JComboBox selectorBox = new JComboBox(generator);
	
	public DistributionSelector3D(){
		super();
		selectorBox.setMaximumSize( new Dimension(150, 25));

		selectorBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				// Hides every generator except the selected one, so only one generator panel is
				// visible at a time.
				for (int i = 0; i < generator.length; i++) {
					if (selectorBox.getSelectedItem() == generator[i]){
						generator[i].setVisible(true);
					}
					else {
						generator[i].setVisible(false);
					}
				}

			}
		});

		Box selectorBoxBox = Box.createHorizontalBox();
		selectorBoxBox.add(Box.createHorizontalStrut(5));
		selectorBoxBox.add(selectorBox);
		selectorBoxBox.add(Box.createHorizontalGlue());
		this.add(selectorBoxBox);

		this.setBorder(new TitledBorder("select distribution"));	

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// Every generator is added once and hidden, then the first is shown so it matches the
		// combo box's initial selection of index 0.
		for(int i=0; i<generator.length; i++){
			this.add(generator[i]);
			generator[i].setVisible(false);
		}
		generator[0].setVisible(true);
	}
	
	public void showResultOnly(boolean handle) {
		// The combo box is hidden whatever the value of handle, so the user can no longer switch
		// generators after this call.
		selectorBox.setVisible(false);
		((AbstractDistributionGenerator)selectorBox.getSelectedItem()).showResultOnly(handle);
	}
	
	public int nbrPoints() {
		
		// Delegates to the selected generator; the cast holds because the combo box only contains
		// the generators from the array.
		return ((AbstractDistributionGenerator)selectorBox.getSelectedItem()).nbrPoints();
	}

	
	public int dimensions() {
		
		return ((AbstractDistributionGenerator)selectorBox.getSelectedItem()).dimensions();
	}
	
	public DataSet histData() {
		return ((AbstractDistributionGenerator)selectorBox.getSelectedItem()).histData();
	}

	public DiscretizedDistribution distribution() {
		
		return ((AbstractDistributionGenerator)selectorBox.getSelectedItem()).distribution();
	}
	
	public String toString(){
		
		return "3D";
	}
	
	
	
	// -- -- TEST METHOD -- --
	public static void main(String[] args){
		JPanel generatorTest = new DistributionSelector3D();
		JFrame test = new JFrame("distribution generator test");
		test.add(generatorTest);
		test.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		test.setVisible(true);
		test.setSize(750, 550);
	}
	// -- -- -- -- -- -- -- -- -- -- 
}
