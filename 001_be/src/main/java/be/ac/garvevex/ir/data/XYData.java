package be.ac.garvevex.ir.data;

import edu.cmu.tetrad.data.ColumnExt;

import java.util.Iterator;

/**
 * A named series of (x, y) points, held as an x column and a y column of equal length, as charts
 * (ChartOptions, Chart) draw it. Listeners hear of every point added.
 */
public interface XYData {

	String GetName();

	Iterator DataXIterator();

	Iterator DataYIterator();

	/** Number of points. */
	int GetNbrData();

	String GetXName();

	String GetYName();

	String GetXUnit();

	String GetYUnit();

	double GetXMax();

	double GetXMin();

	double GetYMax();

	double GetYMin();

	void AddXYDataListener(XYDataListener xyDataListener);

	ColumnExt xData();

	ColumnExt yData();

	/** Appends the point (x, y). */
	void add(double x, double y);
}
