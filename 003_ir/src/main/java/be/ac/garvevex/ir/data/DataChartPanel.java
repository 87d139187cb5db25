package be.ac.garvevex.ir.data;

import be.ac.garvevex.ir.util.GUI;
import be.ac.garvevex.ir.util.JJButton;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.DataLoaders;
import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.DataUtils;
import edu.cmu.tetrad.data.IntColumn;
import edu.cmu.tetrad.data.Variable;

import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

/**
 * A panel with extra functionality that allows to select what variables are shown on its chart.<br>
 * Changes to the chart settings or options will need to be directly set by the user, using setChartOptions().
 * 
 * @see XYZSelectionPanel
 * @see Chart
 */

public class DataChartPanel extends JComponent
{
	protected DataSet mData;    // The current data set
	protected ColumnExt	x;
	protected ColumnExt y;
	protected ColumnExt	z;
	private final Chart plot;
	protected ChartOptions mChartOpt;
	/** If all shown columns are integer columns, we show a discrete chart instead. */
	DiscreteDataChart discreteChart;
	
	public DataChartPanel(DataSet data) {
		this(data, true);
	}
	
	public DataChartPanel(final DataSet data, boolean addVariableSelector) {
		this(data, addVariableSelector, 400);
	}
	
	public DataChartPanel(final DataSet data, boolean addVariableSelector, int preferredSize)
	{
		mData = data;
		setLayout(new FlowLayout());
				
		/* Selection panel */
		if (addVariableSelector) {
			// Null data gives an empty selector.
			add(new XYZSelectionPanel((data != null ? data.getVariables() : new ArrayList<Variable>()), "Select variables to show")
			{
				protected void setSelection(Variable x, Variable y, Object z) {
					// A missing z, or z equal to x or y, gives a plain two-variable chart. A z
					// that is no Variable leaves the chart unchanged.
					if (z == null || z == x || z == y)
						setPlot(x, y, null);
					else if (z instanceof Variable)
						setPlot(x, y, (Variable) z);
				}
			});
			add(Box.createGlue());
		}
		
		/* The plot */
		// We get ChartClearPoints by default:
		plot = new ChartClearPoints(preferredSize);
		add(plot);
		// This will be visible if we find data that is discrete (i.e. integer columns).
		discreteChart = new DiscreteDataChart();
		add(discreteChart);
		discreteChart.setVisible(false);
		
        // Show the first two variables, if there are any:
        if (mData != null && mData.size() > 1) {
        	setPlot((Variable) data.getVariables().get(0), (Variable) data.getVariables().get(1), null);
        } else {
            mChartOpt = new ChartOptions("No data");
        }
	}
	
	public ColumnExt xColumn() {return x;}
	public ColumnExt yColumn() {return y;}
	public ColumnExt zColumn() {return z;}
	
	public DataSet dataSet() {return mData;}
	/**
	 * The chart is not redrawn here. Columns and chart stay as they are until setPlot is called,
	 * including after "Load new data".
	 */
	public void setDataSet(DataSet data) {mData = data;}
	
	/** Returns the chart options, creating default ones if none are set */
	public ChartOptions chartOptions() {
		if (mChartOpt == null)
			mChartOpt = new ChartOptions("Chart");	// In case there is no plot ...
		return mChartOpt;
	}

	/** Sets the chart options and passes them to the plot */
	public void setChartOptions(ChartOptions chartOptions) {
		mChartOpt = chartOptions;
		plot.setChartOptions(mChartOpt);
	}
	
    /*
     * Displays a simple scatter plot of two selected variables 
     * of the dataset.
     */
	public JFrame showInFrame() {
		// Put everything together:
		JScrollPane scrollPane = new JScrollPane();
		// No horizontal scrollbar, so the width follows the frame.
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);	    
		scrollPane.getViewport().setView(this);

		// mData must be non-null here.
		JFrame f = GUI.showInFrame(scrollPane, "Data Chart of " + mData.getName(), true);

		f.getContentPane().add(new JJButton("Load new data") {
			protected void buttonClicked() {
				DataSet dataset = DataLoaders.loadDataFromFile();
				if (dataset != null) setDataSet(dataset);
			}
		}, "North");
        f.pack();
		// Show it:
		return f;
	}

	/*
	 * Static main impl
	 */
	public static JFrame showInFrame(DataSet dataSet) {
		JFrame frame = new DataChartPanel(dataSet).showInFrame();
		// Closing this frame ends the JVM.
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		return frame;
	}
	
	public void setPlot(Variable xVariable, Variable yVariable, Variable zVariable) {
		String xName = (xVariable == null ? null : xVariable.getName());
		String yName = (yVariable == null ? null : yVariable.getName());
		String zName = (zVariable == null ? null : zVariable.getName());
		setPlot(xName, yName, zName);
	}

	public void setPlot(String xName, String yName, String zName) {
		// A missing name, or the same String object for both axes, leaves the chart unchanged.
		if (xName==yName || xName == null || yName == null)
			return;

		// Get the data vectors...      
		x = DataUtils.toColumnExt(mData.getColumn(xName));
		y = DataUtils.toColumnExt(mData.getColumn(yName));
		if (x == null || y == null)
			return;

		if (zName != null && zName != "")
		{
			z = DataUtils.toColumnExt(mData.getColumn(zName));
			if (z == null)
				return;
		} else
			z = null;

		setPlot(x, y, z);
	}
	
	public void setPlot(ColumnExt x, ColumnExt y, ColumnExt z) {
		// A missing column clears both the options and the plot.
		if (x == null || y == null) {
			mChartOpt = null;
			plot.setChartOptions(null);
			return;
		}
		
		// If already discrete, simply show discrete chart:
		if (x instanceof IntColumn && y instanceof IntColumn
		&& (z == null || z instanceof IntColumn))
		{
			plot.setVisible(false);
			discreteChart.setVisible(true);
			discreteChart.setData((IntColumn) x, (IntColumn) y, (IntColumn) z);
		} else {
			plot.setVisible(true);
			discreteChart.setVisible(false);
			
			// Plot the y column against the x column.
			XYRawData xyData = new XYRawData(x, y);
			if (z == null)	{
				mChartOpt = new ChartOptions(mData.getName(), xyData);
			}
			else {
				mChartOpt = new ZChartOptions(mData.getName(), xyData, z, 8);
			}
			// Scatter plot: points are not connected.
			mChartOpt.mConnectDataPoints = false;
			plot.setChartOptions(mChartOpt);
		}
	}


	/*
	 * Static main impl
	 */
	public static void main(String[] args) {
		DataSet dataset = DataLoaders.loadDataFromFile();
		if (dataset != null)
			new DataChartPanel(dataset, true, 600).showInFrame();
	}
}
