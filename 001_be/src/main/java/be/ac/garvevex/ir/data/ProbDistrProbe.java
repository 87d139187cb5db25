/*
 * Turns a FrequencyTable into a probability distribution: points go into the table, and each y
 * value is that bin's count divided by the number of points added. The P column is recomputed
 * lazily, when y data are read after construction or after PointAdded has set mChanged. X data,
 * names, units and listeners come straight from the table, while the y range is fixed to 0..1.
 */
package be.ac.garvevex.ir.data;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.FloatColumn;

import java.util.Iterator;

public class ProbDistrProbe implements Probe{
	protected FrequencyTable mFreqTable;
	protected boolean mChanged;
	protected ColumnExt mProbDistr;
	
	public ProbDistrProbe(FrequencyTable freqTable){
		mFreqTable = freqTable;
		mChanged = true;
		mProbDistr = new FloatColumn("P","");
	}
	
	public ProbDistrProbe(String name, float min, float max, int nbrRanges){
		this(new FrequencyTable(name,min,max,nbrRanges));
	}
	
	protected void recalculateP(){
		for(int i=0; i<mFreqTable.GetNbrData(); i++){
			// For example, counts 2, 3 and 5 after 10 points give 0.2, 0.3 and 0.5; before any
			// point is added the float division gives NaN.
			mProbDistr.setData(i, mFreqTable.yData().at(i)/(float) mFreqTable.nbrPointsAdded());
		}
		mChanged = false;
	}
	
	public void PointAdded(float xValue, float yValue) {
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
		PointAdded(x,y);
	}
	
	public void Reset(){}
	
}
