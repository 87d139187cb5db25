/*
 * Counts float values into a fixed number of equal-width bins stored in the XYRawData columns: x
 * holds the bin boundaries and y the counts. A value outside the range makes resize double the bin
 * width and merge neighbouring bins, and the value is then retried, so the bin count never
 * changes. Per-bin roundErrors keep the summed offset of each value from its bin's left edge,
 * which lets calcStats rebuild the exact mean despite the binning. avg and stdDev are recomputed
 * lazily after new points arrive.
 */
package be.ac.garvevex.ir.data;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.FloatColumn;
import edu.cmu.tetrad.data.IntColumn;
import edu.cmu.tetrad.data.LongColumn;

import flanagan.math.Fmath;

import java.util.Iterator;

import javax.swing.JFrame;

// maakt een frequentietabel van gegeven data.
// bij het gebruik kan gekozen worden voor een aantal tabellen voor gelijke intervallen.

public class FrequencyTable extends XYRawData implements Probe {
	private static final long serialVersionUID = 1L;
	
	protected float mMaxValueRange;
	protected float mMinValueRange;
	protected float mRangeWidth;
	protected float mMaxValue;
	protected float mMinValue;
	protected float mAvg;
	protected float mStdDev;
	protected final int mNbrRanges;
	protected int mNbrPointsAdded;
	protected float mSum = 0.0f;
	protected float[] roundErrors;
	protected boolean recalcStats = false;
	protected boolean resize = true;
	
	public FrequencyTable(String name, float min, float max, int nbrRanges) {
		super("", "", "#", "");
		SetName(name);
		mMinValueRange = min;
		mMaxValueRange = max;
		// Observed max and min start crossed, so the first counted point sets both.
		mMaxValue = mMinValueRange;
		mMinValue = mMaxValueRange;
		mRangeWidth = (max - min)/(nbrRanges);
		mNbrRanges = nbrRanges;
		roundErrors = new float[nbrRanges];
		initData(nbrRanges);
	}
	
	public FrequencyTable(String name, float min, float max, int nbrRanges, float[] values) {
		this(name, min, max, nbrRanges);
		PointsAdded(values);
	}
	
	public FrequencyTable(IntColumn col) {
		// Each integer gets its own width-1 bin. A column with min 2 and max 5 gives the range [2,
		// 6) split into 4 bins. max + 1 is needed because bins are half-open.
		this(col.name(), (float) col.min(), (float) (col.max() + 1), (int) (col.max() - col.min() + 1));
		for (int i = 0; i < col.size(); i++) {
			PointAdded(col.atF(i));
		}
	}
	
	public FrequencyTable(LongColumn col, int nbrRanges) {
		this(col.name(), (float) col.min(), (float) (col.max() + 1), nbrRanges);
		for (int i = 0; i < col.size(); i++) {
			PointAdded(col.atF(i));
		}
	}
	
	protected void initData(int n) {
		// Writes nbrRanges + 1 boundaries, so y has one trailing zero past the last bin. super.add
		// bypasses this class's add, which would count the boundary as a point.
		for (int i = 0; i <= mNbrRanges; i++) {
			super.add(mMinValueRange + i*mRangeWidth, 0);
		}
	}
	
	
	public boolean resizeAutomatically() {
		return resize;
	}
	
	public void setResizeAutomatically(boolean resize) {
		this.resize = resize;
	}
	
	public float minValueRange() {
		return mMinValueRange;
	}
	
	public float maxValueRange() {
		return mMaxValueRange;
	}
	
	/**
	 * Left edge of the bin. xValue(mNbrRanges) is the upper bound.
	 */
	public float xValue(int rangeIndex) {
		return mMinValueRange + rangeIndex * mRangeWidth;
	}
	
	public float maxValue() {
		return mMaxValue;
	}
	
	public float minValue() {
		return mMinValue;
	}
	
	public float avg() {
		if (recalcStats) calcStats();
		return mAvg;
	}

	public float avg2method() {
		// Uses the running sum of raw values, so it does not depend on binning. With no points it
		// gives NaN.
		return (float) (mSum / mNbrPointsAdded);
	}

	public float stdDev() {
		if (recalcStats) calcStats();
		return mStdDev;
	}
	
	protected void calcStats() {
		mAvg = 0;
		for (int i = 0; i < mNbrRanges; i++) {
			// Left edge times count, plus the offsets, equals the bin's sum of values. For
			// example, 4.3 and 4.7 in [4,5) give 4×2 + 1.0 = 9.
			mAvg += xValue(i) * mYData.atI(i) + roundErrors[i];
		}
		
		mAvg /= mNbrPointsAdded;

		mStdDev = 0;
		
		for (int i = 0; i < mNbrRanges; i++) {
			if (mYData.atI(i) > 0) {
				// Each bin counts at the mean of its own values, so the spread within a bin is not
				// included.
				mStdDev += Math.pow(xValue(i) + ((float) roundErrors[i]) / mYData.atI(i) - mAvg, 2) * mYData.atI(i);
			}
		}
		
		mStdDev = (float) Math.sqrt(mStdDev / mNbrPointsAdded);
		recalcStats = false;
	}
	
	// vindt de grootste XValue waarvoor geldt:  P(X >= XValue) >= pct
	public float maxXPct(float pct) {
		float totalPct = 0;
		
		// Scans from the top bin down, accumulating each bin's share, and returns the left edge
		// where the share first reaches pct. In TEST 0 (16 points), pct 0.05 stops at bin 8 (0.25)
		// and returns 8. pct 0.5 goes on to bin 6 (0.25 + 0.5) and returns 6.
		for (int i = mNbrRanges - 1; i >= 0; i--) {
			totalPct += (float) mYData.atI(i) / mNbrPointsAdded;
			if (totalPct >= pct) return xValue(i);
		}
		
		return mMinValueRange;
	}
	
	public void PointAdded(float time, float value) {
		// This bound is inclusive, and out-of-range values are dropped without a resize. Listeners
		// hear only about values that pass. A value equal to the upper bound passes here and then
		// resizes below.
		if (value >= mMinValueRange && value <= mMaxValueRange) {
			PointAdded(value);
		
			Iterator it = mListeners.iterator();
			while (it.hasNext()) {
				((XYDataListener) it.next()).PointAdded(time, value);
			}
		}
	}

	// voegt een punt toe aan de frequentietabel.
	// als de waarde niet in de juiste reeks ligt, doe dan een resize van de frequentietabel
	// dit gebeurt recursief dus de eerstvolgende keer
	// dat dit punt wordt toegevoegd gebeurt dit omdat
	// de frequentietabel dan groter is.
	public  void PointAdded(float value) {
		if (value >= mMinValueRange && value < mMaxValueRange) {
			// Bins are half-open. With min 0 and width 1, value 4.3 gives index 4 and an offset of
			// 0.3.
			int index = (int) ((value - mMinValueRange) / mRangeWidth);
			
			// roundError is de afstand tot het linkse interval (op 0 als de waarde precies links ligt)
			float roundError = value - (mMinValueRange + index * mRangeWidth);
			roundErrors[index] +=  roundError;

			float newf = (float) mYData.at(index) + 1;
			mYData.setData(index, newf);
			mNbrPointsAdded++;
			mSum += value;
			recalcStats = true;

			if (value > mMaxValue) mMaxValue = value;
			if (value < mMinValue) mMinValue = value;
		}
		else if (value >= mMaxValueRange) {
			// Recursion repeats, doubling the width each pass, until the range covers the value.
			resize(false);
			PointAdded(value);
		}
		else if (value < mMinValueRange) {
			// Below a non-positive lower bound, resize(true) grows the range into the negatives.
			// Otherwise the positive rule of resize(false) applies.
			if (mMinValueRange <= 0) resize(true);
			else resize(false);
			PointAdded(value);
		}
	}
	
	public void PointsAdded(float[] values) {
		for (float v : values) {
			PointAdded(v);
		}
	}
	
	public int nbrPointsAdded() {
		return mNbrPointsAdded;
	}

	public void DataHasChanged(){}
	public void Reset(){}

	public void PrintData() {
		System.out.print("Probe " + mName + ":");

		for (int i = 0; i < mNbrRanges; i++) {
			System.out.print(xValue(i) + " - " + xValue(i+1) + ": " + mYData.atI(i) + "; ");
		}
		System.out.println(".");
	}
	
	public void makeHistogram() {
		for (int i = 0; i < mNbrRanges; i++) {
			// Replaces counts with fractions in place. avg, stdDev, maxXPct and further points all
			// read y as counts, so this belongs after the last point.
			mYData.setData(i, mYData.atF(i) / mNbrPointsAdded);
		}
		
		((FloatColumn) mYData).calculateMinMax();
		mYData.setName("P");
	}
	
	public void printHistogram() {
		System.out.print(GetName() + " [" + minValueRange() + " - " + maxValueRange() + "]: ");
		for (int i = 0; i < mNbrRanges; i++) {
			System.out.print( Fmath.truncate((float) mYData.atI(i)/ mNbrPointsAdded, 3) + ", ");
		}
		System.out.println();
		printStats();
	}

	public void printStats() {
		System.out.println("#" + nbrPointsAdded() + " avg " + Fmath.truncate(avg(),4) + " stddev " + Fmath.truncate(stdDev(), 5));		
	}
	
	public void add(float x, float y) {
		// Routes the inherited add through the in-range check: x is treated as a time and only y
		// is counted.
		PointAdded(x, y);
	}
	
	public JFrame show() {
		return (new ChartOptions(this)).show();
	}
	
	// vergroot de bereik van de freqtabel met een factor 2
	// de aantallen en roundErrors van telkens 2 oude intervallen worden
	// samengevoegd in 1 nieuw interval.
	
	protected void resize(boolean addNegatives) {
		// Each branch ends at twice the old width with the same bin count.
		// nbrNewIntervalsSmallerThanMin is the number of new bins below the old lower bound, so
		// that bound lands on a new boundary and old bins pair up.
		float oldRangeWidth = mRangeWidth;

		int nbrNewIntervalsSmallerThanMin=0;

		if (mMinValueRange == 0) {
			if (addNegatives) {
				// With 10 bins of width 1, [0,10) becomes [-10,10), and the old [0,2) lands in new
				// bin 5.
				nbrNewIntervalsSmallerThanMin = mNbrRanges / 2;
				mMinValueRange = -nbrNewIntervalsSmallerThanMin * 2 * oldRangeWidth;
				mMaxValueRange = mMinValueRange + 2 * oldRangeWidth * mNbrRanges;
			}
			else {
				nbrNewIntervalsSmallerThanMin = 0;
				mMaxValueRange *= 2;
			}
		}
		else if (mMinValueRange < 0) {
			// Counts the old bins below zero. In TEST 3, [-2,6) with width 2 and point 8 has one
			// such bin, so resize(false) adds no new bins and the range becomes [-2,14) with width
			// 4.
			int nbrOldIntervalsSmallerThanZero = Math.round(-mMinValueRange / oldRangeWidth);
			if (addNegatives) nbrNewIntervalsSmallerThanMin = Math.min(Math.max((nbrOldIntervalsSmallerThanZero + 1) / 2, 1), mNbrRanges / 2);
			else nbrNewIntervalsSmallerThanMin = Math.min(nbrOldIntervalsSmallerThanZero / 2, (mNbrRanges - 1) / 2);
			mMinValueRange -= nbrNewIntervalsSmallerThanMin * 2 * oldRangeWidth;
			mMaxValueRange = mMinValueRange + 2 * oldRangeWidth * mNbrRanges;
		}
		else {
			// gewone, normale uitbreiding
			// als min dicht bij 0 ligt, dan uitbreiding naar 0
			// anders wordt de linkergrens met een aantal intervallen naar links opgeschoven
			float totalange = (mMaxValueRange - mMinValueRange) / 2;
			// Shifts left by half the lower bound, capped at half the old span, or by the whole
			// bound when it is within a quarter of that half span. In TEST 2, [12,20) with point
			// 10 gives a shift of 4: two new bins of width 2, giving [8,24).
			float mDiffMin = mMinValueRange / 2 < totalange ? mMinValueRange / 2 : totalange;

			if (totalange / 4 >= mMinValueRange) mDiffMin = mMinValueRange;

			nbrNewIntervalsSmallerThanMin =  (int) (mDiffMin / oldRangeWidth / 2);
			if (nbrNewIntervalsSmallerThanMin == 0) nbrNewIntervalsSmallerThanMin = 1;

			mRangeWidth *= 2;

			mMinValueRange -= nbrNewIntervalsSmallerThanMin  * mRangeWidth;

			mMaxValueRange = mMinValueRange + mRangeWidth * mNbrRanges;
		}
		
		mRangeWidth = (mMaxValueRange - mMinValueRange) / mNbrRanges;
		
		// vanaf nu spreken we van een nieuw interval
		ColumnExt oldYData = mYData;
		float[] oldRoundErrors = roundErrors;

		// Fresh columns let the old counts be read while the new ones are written.
		mXData = new FloatColumn("", "");
		mYData = new FloatColumn("#", "");
		initData(mNbrRanges);
		roundErrors = new float[mNbrRanges];

		for (int i = 0; i < mNbrRanges; i += 2) {
			// verdubbel enkel, dus neem telkens 2 elementen.
			// als er maar 1 is, dan wordt de 2de gewoon opgeteld

			// opgelocht: steeds legen kolom als 1ste interval aan de beurt komt.
			// 0 + nbrNew wordt 1ste, 2 + nbrNew, wordt 2de, etc
			// dit voorkomt ook overlappen, want oldYData en YData zijn gescheiden.
			int j = nbrNewIntervalsSmallerThanMin + i / 2;
			mYData.setData(j, oldYData.atF(i) + (i+1 < mNbrRanges ? oldYData.atF(i+1) : 0));
			// tel de roundErrors van i en i+1 op, alsook het oude rangewidth * old YData van i+1
			roundErrors[j] = oldRoundErrors[i] + (i+1 < mNbrRanges ? oldRoundErrors[i+1] + oldRangeWidth * oldYData.atF(i+1) : 0);
		}
	}
	
	public static void main(String[] args) {
		// TEST picks which scenario runs.
		final int TEST=3;
		if (TEST==0) {
			FrequencyTable freqT = new FrequencyTable("test", 0, 10, 10);
			freqT.PointsAdded(new float[]{4,4,4,4,6,6,6,6,6,6,6,6,8,8,8,8});
			freqT.PrintData();
			freqT.printHistogram();
			System.out.println("Standard deviation    " + freqT.stdDev());
			System.out.println("Maximum Value         " + freqT.maxValue());
			System.out.println("Value having 5 % more " + freqT.maxXPct(0.05f));
			System.out.println("Value having 10% more " + freqT.maxXPct(0.10f));
			System.out.println("Value having 20% more " + freqT.maxXPct(0.20f));
			System.out.println("Value having 50% more " + freqT.maxXPct(0.50f));	
			new ChartOptions(freqT).show().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		}
		else if (TEST==1) {
			// Edges at half-integers give width-1 bins centred on the integers 1 to 12, for the
			// sums i+j.
			FrequencyTable freqT = new FrequencyTable("test", (float) 0.5, (float) 12.5, 12);
			for (int i=1; i<4; i++) {
				for (int j=1; j<7; j++) {
					freqT.PointAdded(i+j);
				}
			}
			freqT.PrintData();
			freqT.printHistogram();
			System.out.println("Standard deviation    " + freqT.stdDev());
			System.out.println("Maximum Value         " + freqT.maxValue());
			System.out.println("Value having 5 % more " + freqT.maxXPct((float) 0.05));
			System.out.println("Value having 10% more " + freqT.maxXPct((float) 0.10));
			System.out.println("Value having 20% more " + freqT.maxXPct((float) 0.20));
			System.out.println("Value having 50% more " + freqT.maxXPct((float) 0.50));	
			freqT.makeHistogram();
			ChartOptions opt = new ChartOptions(freqT);
			opt.mName = "P(Sum of two throws | second < 4)";
			opt.mXMin = 0.7f;
			opt.mXMax = 12.3f;
			opt.mYMin = 0;
			opt.mYMax = 0.175f;
			opt.show().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		}
		else if (TEST==2) {
			FrequencyTable freqT = new FrequencyTable("test", 12,20, 8);
			freqT.PointsAdded(new float[]{12,13,14,14,14,14,15,16,17,18,18,18,18,19,19,19,19});
			freqT.printHistogram();
			freqT.PointAdded(10);
			freqT.printHistogram();
			freqT.PointAdded(7);
			freqT.printHistogram();
		}
        
        if (TEST==3) {
			FrequencyTable freqT = new FrequencyTable("test", -2, 6, 4);
			freqT.PointsAdded(new float[]{-2,-1,0,1,2,3,4,5});
			freqT.printHistogram();
			freqT.PointAdded(8);
			freqT.printHistogram();
			freqT.PointAdded(-6);
			freqT.printHistogram();
        }
		
		if (TEST==4) {
			FrequencyTable freqT = new FrequencyTable("test", 12, 16, 4);
			freqT.PointsAdded(new float[]{12,12,12,13,14,15});
			freqT.printHistogram();
			freqT.PointAdded(-6);
			freqT.printHistogram();
		}

		if (TEST==5) {
			FrequencyTable freqT = new FrequencyTable("test", -3, 3, 4);
			freqT.PointsAdded(new float[]{-1,1,1});
			freqT.printHistogram();
			freqT.PointAdded(-1);
			freqT.printHistogram();
			freqT.PointAdded(-4);
			freqT.printHistogram();
			freqT.PointAdded(-8);
			freqT.printHistogram();
		}

		if (TEST==6) {			FrequencyTable freqT = new FrequencyTable("test", 0,10, 10);
			freqT.PointsAdded(new float[]{0,1,1,2,3,4,4,4,4,5,6,7,8,8,8,8,9,9,9});
			System.out.println("Average = " + freqT.avg() + " stddev=" + freqT.stdDev());
			// resize does not set recalcStats, so calcStats is called directly to refresh the
			// statistics.
			freqT.resize(false);
			freqT.calcStats();
			System.out.println("Average = " + freqT.avg() + " stddev=" + freqT.stdDev());
			freqT.resize(false);
			freqT.calcStats();
			System.out.println("Average = " + freqT.avg() + " stddev=" + freqT.stdDev());
			freqT.resize(false);
			freqT.calcStats();
			System.out.println("Average = " + freqT.avg() + " stddev=" + freqT.stdDev());
			freqT.printHistogram();
			new ChartOptions(freqT).show();
		}
		
	}
}
