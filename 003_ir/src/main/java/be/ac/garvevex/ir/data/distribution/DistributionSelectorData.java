/*
 * Lets the user load a serialized DiscretizedDistribution from a .dst file, then plots it and
 * keeps it as table data. Loading happens in loadCustomData, which replaces the distribution field
 * and, for 1D and 2D domains, rebuilds histData and the chart. The getters then report on whatever
 * was loaded last. nbrPoints and dimensions dereference the distribution field, so they need a
 * successful load first.
 */
package be.ac.garvevex.ir.data.distribution;

import be.ac.garvevex.ir.data.Chart;
import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.XYData;
import be.ac.garvevex.ir.data.XYRawData;
import be.ac.garvevex.ir.data.ZChartOptions;
import be.ac.garvevex.ir.util.LoadObjectAction;
import be.ac.garvevex.ir.util.SaveObjectAction;
import be.ac.garvevex.ir.util.UserPreferences;

import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.FloatColumn;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class DistributionSelectorData extends AbstractDistributionSelector {

	/** the file extension of a distribution file */
	public static final String FileExtension = "dst";
	/** the file description of a distribution file */
	public static final String FileDescription = "Distribution Files (*." + FileExtension + ")";


	/**
	 * Holds the load button, the status label and the chart, stacked vertically.
	 */
	private JPanel displayPanel; 

		private Chart displayChart;
		private JLabel errorText;

	/**
	 * Filled by loadCustomData: columns x and probability for 1D, or x, y and probability for 2D.
	 */
	private DataSet histData = null;
	private DiscretizedDistribution distribution = null;

	public DistributionSelectorData(){

		JButton loadDataButton = new JButton("Load Distribution");	
		loadDataButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				loadCustomData();
			}
		});
		Box loadDataBox = Box.createHorizontalBox();
		loadDataBox.add(loadDataButton);

		Box errorTextBox = Box.createHorizontalBox();
		errorText = new JLabel("");
		errorTextBox.add(errorText);
		errorTextBox.setVisible(true);

		displayChart = new Chart();
		displayChart.setVisible(true);

		displayPanel = new JPanel();
		displayPanel.setLayout(new BoxLayout(displayPanel, BoxLayout.Y_AXIS));
		displayPanel.setBorder(new TitledBorder("display"));
		displayPanel.add(loadDataBox);
		displayPanel.add(errorTextBox);
		displayPanel.add(displayChart);
		displayPanel.setVisible(true);

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(displayPanel);
		this.setVisible(true);
	}
	
	
	public String toString(){
		return "from File";
	}
	
	public DataSet histData(){
		return histData;
	} 

	public DiscretizedDistribution distribution(){
		return distribution;
	}
	
	public void showResultOnly(boolean handle) {
		// do nothing
	}
	
	public int nbrPoints() {
		// Points per axis, as the root of the total sample count by the number of dimensions; for
		// example 2500 probabilities over 2 dimensions give 2500^(1/2) = 50. The int cast
		// truncates.
		return (int)Math.pow(distribution.probability().size(), 1./distribution.dimCount());
	}

	public int dimensions() {
		// Counts the domain dimensions plus one more for the probability axis, so a 2D domain
		// reports 3.
		return distribution.dimCount()+1;
	}
	
	
	
	
	private void loadCustomData(){
		JFileChooser chooser = SaveObjectAction.getJFileChooser();

		// filter for the FileChooser: only .dst extension
		chooser.addChoosableFileFilter(SaveObjectAction.getFileFilter(FileExtension, FileDescription));

		// Only an approved choice loads anything; if the user cancels, all state is left as it
		// was.
		int r = chooser.showOpenDialog(null);
		if (r == JFileChooser.APPROVE_OPTION) {
			File f = chooser.getSelectedFile();

			// Cleared first so that a failed deserialization leaves null, and the check below then
			// skips the success path.
			distribution = null;
			// load the distribution from file
			try {
				distribution = (DiscretizedDistribution) LoadObjectAction.deserializeFromFile(f);
			}
			catch (Exception e){
				errorText.setText("File is not a correct Distribution file");
				errorText.setForeground(Color.RED);
			}

			// only if loading the distribution was succesful we remember the dir
			if (distribution != null){
				UserPreferences.saveFileSaveLocation(f.getParent());

				// say the Distrubition was loaded succesfull
				errorText.setText("Distribution Loaded Succesfully");
				errorText.setForeground(Color.BLACK);


				
				// depending on what kind of distribution we have, we do other things
				
				if (distribution instanceof UniVariateDistribution){
					histData = new DataSet();
					
					FloatColumn yData = distribution.probability();
					float[] xHist = new float[yData.size()];
					for (int i=0; i<xHist.length; i++)
						xHist[i] = distribution.min(0) + distribution.step(0) * i; 

					FloatColumn xData = new FloatColumn("x", "", xHist);
					XYData xyHistData = new XYRawData(xData, yData);

					displayChart.setChartOptions(new ChartOptions(xyHistData));
					
					histData.addColumn(xData);
					histData.addColumn(yData);
				}
				else if (distribution.dimCount() + 1  == 3){
					histData = new DataSet();

					FloatColumn zData = distribution.probability();
					int elements = zData.size();
					// Side length of the grid; 2500 values give 50 points per axis. The loop needs
					// the probability count to be a perfect square.
					int elements1D = (int)Math.pow(elements, .5);
					float[] xHist=new float[elements];
					float[] yHist=new float[elements];
					// The outer index i walks dimension 0 and the inner index j walks dimension 1,
					// so entry i*side+j has x = min0 + step0*i and y = min1 + step1*j. This
					// x-major order has to match the order of the probability column.
					for(int i = 0; i < elements1D; i++){
						for(int j = 0; j < elements1D; j++){
							xHist[i*elements1D+j] = distribution.min(0) + distribution.step(0) * i;
							yHist[i*elements1D+j] = distribution.min(1) + distribution.step(1) * j;
						}
					}
					
					FloatColumn xData = new FloatColumn("x", "", xHist); 
					FloatColumn yData = new FloatColumn("y", "", yHist); 
					XYData xyHistData = new XYRawData(new FloatColumn("x", "", xHist), new FloatColumn("y", "", yHist));

					displayChart.setChartOptions(new ZChartOptions("", xyHistData, zData));
					
					histData.addColumn(xData);
					histData.addColumn(yData);
					histData.addColumn(zData);
				}
				else {
					// Higher dimensions are still stored in the distribution field but get no
					// chart and no histData rebuild.
					errorText.setText("Undisplayable n\u00b0 of dimensions: " + (distribution.dimCount() + 1));
					errorText.setForeground(Color.RED);
				}
			}
		}
	}
}
