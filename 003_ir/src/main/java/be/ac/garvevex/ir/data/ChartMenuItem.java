package be.ac.garvevex.ir.data;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * Contains data required to generate a chart and menu item that, when chosen, shows this chart's JFrame.
 */
public class ChartMenuItem extends JMenuItem implements ActionListener
{
	protected ChartOptions mChartOpt;
	Chart mChart;
	
	public ChartMenuItem(ChartOptions chartOpt)
	{
		super(chartOpt.GetName());
		mChartOpt = chartOpt;
		// Make sure we can react when we are clicked:
		this.addActionListener(this);
	}
	
	/**
	 * Each click builds a new Chart and frame; mChart holds only the latest one.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Create Chart, and show it
		mChart = CreateChart();
		mChart.showInFrame();
	}
	
	public Chart CreateChart()
	{
		// Create Chart
		mChart = new Chart(mChartOpt);
		
		// Make sure we can register change events:
		for (int i = 0; i < mChartOpt.GetNbrCurves(); i++)
			mChartOpt.GetXYData(i).AddXYDataListener(mChart);
		
		return mChart;
	}
}
