/*
 * Wraps a FrequencyTable and presents its bin counts as probabilities, each count divided by the
 * points added. Names, x data, ranges and listeners pass straight through to the table. Adding a
 * point marks the cache stale, and recalculateP rebuilds the probabilities only when y data is
 * next read.
 */
package be.ac.garvevex.ir.data;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.FloatColumn;

import java.util.Iterator;

// ProbDistrProbe houdt een frequencytabel bij en zal met de frequentietabel
// genormaliseerde kansen doorgeven.
// P = Weight / TotalWeight

public class ProbDistrProbe implements Probe {
	protected FrequencyTable mFreqTable;
	protected boolean mChanged;
	protected ColumnExt mProbDistr;
	
	public ProbDistrProbe(FrequencyTable freqTable) {
		mFreqTable = freqTable;
		mChanged = true;
		mProbDistr = new FloatColumn("P", "");
	}
	
	public ProbDistrProbe(String name, float min, float max, int nbrRanges) {
		this(new FrequencyTable(name, min, max, nbrRanges));
	}
	
		
	protected void recalculateP() {
		// Covers every x entry, including the trailing upper-bound entry, whose count stays zero.
		// With no points added, every entry becomes NaN.
		for (int i = 0; i < mFreqTable.GetNbrData(); i++) {
			mProbDistr.setData(i, mFreqTable.yData().at(i) / (float) mFreqTable.nbrPointsAdded());
		}
		mChanged = false;
	}
	
	public void PointAdded(float xValue, float yValue) {
		// The table counts yValue only when it lies within its bounds, treating xValue as a time.
		// mChanged is set even when the point is dropped.
		mFreqTable.PointAdded(xValue, yValue);
		mChanged = true;
	}
	
	public String GetName() {
		return mFreqTable.GetName();
	}
	
	public Iterator DataXIterator() {
		return mFreqTable.DataXIterator();
	}

	public Iterator DataYIterator() {
		if (mChanged) recalculateP();
		return mProbDistr.iterator();
	}
	
	public int GetNbrData() {
		return mFreqTable.GetNbrData();
	}
	
	public String GetXName() {
		return mFreqTable.GetXName();
	}

	public String GetYName() {
		return mFreqTable.GetYName();
	}
	
	public String GetXUnit() {
		return mFreqTable.GetXUnit();
	}

	public String GetYUnit() {
		return mFreqTable.GetYUnit();
	}
	
	public double GetXMax() {
		return mFreqTable.GetXMax();
	}

	public double GetXMin() {
		return mFreqTable.GetXMin();
	}
	
	public double GetYMax() {
		// The y range is fixed to the probability range rather than taken from the table.
		return 1;
	}

	public double GetYMin() {
		return 0;
	}
	
	public void AddXYDataListener(XYDataListener xyDataListener) {
		mFreqTable.AddXYDataListener(xyDataListener);
	}
	
	public ColumnExt xData() {
		return mFreqTable.xData();
	}
	
	public ColumnExt yData() {
		if (mChanged) recalculateP();
		return mProbDistr;
	}
	
	public void add(float x, float y) {
		PointAdded(x, y);
	}
	
	public void Reset() {};
}
