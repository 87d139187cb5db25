package be.ac.garvevex.ir.data;

import be.ac.garvevex.ir.util.Numeric;
import be.ac.garvevex.ir.util.StatUtils;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.DoubleColumn;
import edu.cmu.tetrad.data.FloatColumn;
import edu.cmu.tetrad.data.IntColumn;
import edu.cmu.tetrad.data.LongColumn;

import flanagan.math.Fmath;

import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.JFrame;

/**
 * Bins values into a set of uniform subranges
 * and keeps the frequency of each range.
 * The number of subranges is set at creation
 * time, and the subranges have uniform width.
 *
 */
public class FrequencyTable extends XYRawData implements Probe {

	private static final long serialVersionUID = 1L;

	/**
	 * Upper bound of the value range
	 */
	protected float mMaxValueRange;
	/**
	 * Lower bound of the value range
	 */
	protected float mMinValueRange;
	/**
	 * The width of a range
	 */
	protected float mRangeWidth;
	/**
	 * maximal value added
	 */
	protected float mMaxValue;
	/**
	 * minimal value added
	 */
	protected float mMinValue;
	/**
	 * Average and standard deviation of the added samples
	 */
	protected float mAvg, mStdDev;
	/**
	 * Number of ranges
	 */
	protected final int mNbrRanges;
	/**
	 * Number of points added
	 */
	protected int mNbrPointsAdded;
	/**
	 * The index of the range with the highest frequency
	 */
	protected int mRangeWithMaximalValue = -1;
	
	protected float mSum = 0;
	/** per range, the summed offsets of the added values
	 * from the lower bound of that range
	 * */
	protected float[] roundErrors;
	protected boolean recalcStats = false;
	protected boolean isHistogram=false;

	/** if set, then the probe will resize when
	 * points are added outside the current range
	 */
	public boolean resize = true;

	/**
	 * 
	 * @param min lowerbound, inclusive
	 * @param max upper bound exclusive
	 * @param nbrRanges
	 */
	public FrequencyTable(String name, float min, float max, int nbrRanges) {
		super("", "", "#", "");
		SetName(name);
		mMinValueRange = min;
		mMaxValueRange = max;
		// Seeding the extremes with the opposite bounds makes the first added value replace both.
		mMaxValue = mMinValueRange;
		mMinValue = mMaxValueRange;
		mRangeWidth = (max-min)/nbrRanges;
		mNbrRanges = nbrRanges;
		roundErrors = new float[nbrRanges];
		initData(nbrRanges);
	}
	/**
	 * 
	 * @param min lowerbound, inclusive
	 * @param max upper bound exclusive
	 * @param nbrRanges
	 */
	public FrequencyTable(String name, float min, float max, int nbrRanges, float[] values) {
		this(name, min, max, nbrRanges);
		PointsAdded(values);
	}
	
	public FrequencyTable(IntColumn col) {
		// One range of width 1 per integer, and max+1 keeps the maximum below the exclusive bound.
		// For example, 2..5 gives [2,6) with 4 ranges.
		this(col.name(), (float) col.min(), (float) col.max()+1, (int) (col.max()-col.min()+1));
		for (int i=0; i<col.size(); i++) {
			PointAdded(col.at(i));
		}
	}
	
	public FrequencyTable(LongColumn col, int nbrRanges) {
		// max+1 keeps the column's maximum below the exclusive upper bound.
		this(col.name(), (float) col.min(), (float) col.max()+1, nbrRanges);
		for (int i=0; i<col.size(); i++) {
			PointAdded(col.at(i));
		}
	}
	
	protected void initData(int n) {
		for (int i=0; i<=mNbrRanges; i++) {
			// Adds mNbrRanges+1 raw points: each range's lower bound with count 0, plus the upper
			// bound of the last range.
			super.add(mMinValueRange + i*mRangeWidth, 0d);
		}
	}
	
	public boolean resizeAutomatically() {
		return resize;
	}
	public void setResizeAutomatically(boolean resize) {
		this.resize = resize;
	}
	
	public float minValueRange() { return mMinValueRange; }
	public float maxValueRange() { return mMaxValueRange; }
	public int numberOfRanges() { return mNbrRanges; }
	
	/**
	 * Method for getting the value on the x-axis (ranges) of a frequency table.
	 * @return (included) lower bound of the x-range represented by the index
	 */
	public float xValue(int rangeIndex) {
		return mMinValueRange + rangeIndex * mRangeWidth;
	}
	/**
	 * Method for getting the frequency on the y-axis of a frequency table.
	 * @return frequency of the x-range represented by the index
	 */
	public float yValue(int rangeIndex) {
		return (float) mYData.atF(rangeIndex);
	}
	public float maxValue() { return mMaxValue; }
	public float minValue() { return mMinValue; }
	public float avg() { 
		if (recalcStats) {
			calcStats();
		}
		return mAvg; 
	}
	public float avg2method() {
		// Mean from the running sum, not from the bins. With no points, 0/0 gives NaN.
		return mSum / mNbrPointsAdded;
	}
	public float stdDev() {
		if (recalcStats) {
			calcStats();
		}
		return mStdDev; 
	}
	public int rangeWithMaximalValue() {
		if (recalcStats) {
			calcStats();
		}
		return mRangeWithMaximalValue; 
	}
	
	/**
	 * The mean is the sum over ranges of (lower bound times count plus summed offsets), divided by
	 * n. This equals the plain mean of the added values up to float rounding.
	 */
	protected void calcStats() {
		mAvg = 0f;
		double y_max = 0;;
		for (int i=0; i<mNbrRanges; i++) {
			double w = mYData.at(i) * (isHistogram ? mNbrPointsAdded : 1); //multiply by nbrpoints to detect empty ranges
			if (w > 0) {
				float x = xValue(i);
				mAvg += x*w + roundErrors[i];
			}
			// The strict comparison keeps the first range on ties. With all ranges empty, the
			// index keeps its previous value, which is -1 initially.
			if (mYData.at(i) >  y_max) {
				y_max = mYData.at(i);
				mRangeWithMaximalValue = i;
			}
		}
		mAvg /= mNbrPointsAdded;
//2nd pass to avoid round errors
		mStdDev = 0f;
		for (int i=0; i<mNbrRanges; i++) {
			if (mYData.at(i) > 0) {
				double w = mYData.at(i) * (isHistogram ? mNbrPointsAdded : 1);
				// Each range contributes at its own mean (lower bound plus average offset),
				// weighted by its count. The sum is divided by n, not n-1.
				mStdDev += Math.pow(xValue(i)+roundErrors[i]/w - mAvg, 2) * w;				
			}
		}
		mStdDev = (float)Math.sqrt(mStdDev/mNbrPointsAdded);
		recalcStats=false;
	}
	/**
	 * Finds the lower bound of the range from which on
	 * upwards at least the fraction pct of the points lies.
	 *
	 */
	public float maxXPct(float pct) {
		// Walks from the top range down, adding each range's share of the points. For example, 16
		// points with 4 in [8,9) reach 0.25 there, so pct 0.2 returns 8. If pct is never reached,
		// the table's lower bound is returned.
		float totalPct = 0;
		for (int i=mNbrRanges-1; i>=0; i--) {
			totalPct += (float) mYData.atI(i)/mNbrPointsAdded;
			if (totalPct >= pct) return xValue(i);
		}
		return mMinValueRange;
	}
	/** calls PointAdded(double value) */
	@Override
	public void PointAdded(double time, double value) {
		
		// Unlike PointAdded(double), the upper bound is inclusive here, so a value equal to the
		// maximum passes and then triggers a resize. Other outside values are dropped without
		// resizing, and listeners are not called.
		if (!(value >= mMinValueRange && value <= mMaxValueRange)) {
			return;
		}
		PointAdded(value);
		Iterator it = mListeners.iterator();
		while (it.hasNext()) {
			((XYDataListener)it.next()).PointAdded(time, value);
		}
	}
	
	int ctr = 0;
	
	/** Adds a new data point
	 */
	public void PointAdded(final double value) {
		// ctr counts nested calls made through resizing, and every completed call resets it. If
		// one value needs more than 20 resizes, the bounds are printed and the value is dropped.
		ctr ++;
		if (ctr>20) { // give up after too many nested resizes
			System.err.println("("+mMinValueRange + ", "+mMaxValueRange+") value "+value); ctr=0; return;}
		// The accepted range is [min, max). With resize off, an out-of-range value is dropped and
		// not counted.
		if (!(value >= mMinValueRange && value < mMaxValueRange)) {
			if (value >= mMaxValueRange && resize) {
				resize(false);
				PointAdded(value); //call again
			} else if (value < mMinValueRange && resize) {
				// Only a table starting exactly at 0 grows into the negatives by mirroring. Any
				// other minimum goes through resize(false), which can also lower the bound.
				if (mMinValueRange==0f) {
					resize(true);
				} else 
				{
					resize(false);
				}
				PointAdded(value); //call again
			}
			ctr = 0;
			return;
		}
		
		// For a value in [min, max) this gives 0 to mNbrRanges-1. For example, min 0.5, width 1
		// and value 3 give index 2.
		final int index = (int)((value-mMinValueRange)/mRangeWidth);
		// This is the offset above the range's lower bound, 0.5 in that example. Summing these
		// offsets lets calcStats recover the exact mean from binned data.
		float roundError = (float)value - (mMinValueRange + index * mRangeWidth);
		roundErrors[index] += roundError;
		float newf = (float)mYData.at(index)+1;
		mYData.setData(index, newf);
		mNbrPointsAdded++;
		mSum += value;
		recalcStats = true;
		if (value > mMaxValue) {
			mMaxValue = (float)value;
		}
		if (value < mMinValue) {
			mMinValue = (float)value;
		}
		ctr = 0;		
	}
	
	public void PointsAdded(final float [] values) {
		for (float v : values) {
			PointAdded(v);
		}
	}
	public int nbrPointsAdded() {
		return mNbrPointsAdded;
	}
	
	public void DataHasChanged() {
		// nothing
	}
	@Override
	public void Reset() {
	}
	
	public void PrintData() {
		System.out.print("Probe " + mName + ":");
		for (int i=0; i < mNbrRanges; i++) {
			System.out.print(xValue(i) + " - " + xValue(i+1) + ": " + mYData.atI(i) +"; ");
		}
		System.out.println(".");
	}
	/**
	 * Divide the frequency of each range by
	 * the total number of points added, 
	 * so that Sum(Yvalues) = 1 to create a histogram and probability table
	 *
	 */
	public void makeHistogram() {
		// Divides by the current count, so a second call divides again. Afterwards calcStats
		// relies on isHistogram to turn probabilities back into counts.
		for (int i=0; i<mNbrRanges; i++)
			mYData.setData(i, mYData.atF(i)/mNbrPointsAdded);

		// The cast covers both column types in use: the DoubleColumn from construction and the
		// FloatColumn made by resize.
		if (mYData instanceof FloatColumn) {
			((FloatColumn) mYData).calculateMinMax();
		} else {
			((DoubleColumn) mYData).calculateMinMax();
		}
		mYData.setName("P");
		isHistogram=true;
	}
	
	public float entropy() {
		float entropy = 0;
		// Only an entropy once makeHistogram has turned the counts into probabilities.
		for (int i=0; i<mNbrRanges; i++) {
			float p = mYData.atF(i);
			float plogp = StatUtils.pLogp(p);
			entropy += plogp;
		}
		return entropy;
	}
	
	public void printHistogram() {
		System.out.print(GetName() +" ["+minValueRange()+" - "+maxValueRange()+"]: ");
		for (int i=0; i<mNbrRanges; i++) {
			System.out.print(Fmath.truncate((float) mYData.atI(i)/mNbrPointsAdded, 3) + ", ");
		}
		System.out.println();
		printStats();
	}
	
	public void printStats() {
		System.out.println("#" + nbrPointsAdded()+" avg "
						+Fmath.truncate(avg(), 4)
						+" stddev "
						+Fmath.truncate(stdDev(), 5));
	}
	
	public String printRange() {
		return "["+minValue()+", "+maxValue()+"] ";
	}
	
	public String printRangeAndStats() {
		return "["+minValue()+", "+maxValue()+ " avg=" + Numeric.roundSignificant(avg(),4) +" stddev="+Numeric.roundSignificant(stdDev(),3)+"] ";
	}
	
	public void add(float x, float y) {
		// Treats x as time and bins y, whereas add(double, double) appends a raw pair.
		PointAdded(x,y);
	}
	
	public JFrame show() {
		return show(800);
	}
	public ChartOptions chartOptions = null;
	public JFrame show(int size) {
		chartOptions = new ChartOptions(this); 
		return chartOptions.show(size);
	}
	
	public JFrame show(String title, int size) {
		chartOptions = new ChartOptions(this); 
		return chartOptions.show(title, new Dimension(size, size));
	}
	
	/**
	 * resize by merging adjacent ranges two by two
	 *
	 */
	protected void resize(final boolean addNegatives) {
		// Doubles the range width and adds each old range to the new slot that contains it. The
		// number of new slots added below the old minimum depends on the sign of the minimum.
		final float oldRangeWidth = mRangeWidth;
		final float oldMinValueRange = mMinValueRange;
		int nbrNewIntervalsSmallerThanMin = 0;
		if (mMinValueRange == 0) {
			// Mirroring [0, max) to [-max, max) doubles the width, and old contents land in the
			// upper half. For example, [0,10) with 10 ranges becomes [-10,10) of width 2, with old
			// data in slots 5 to 9.
			if (addNegatives) { // mirror the range into the negative values
				mMinValueRange = -mMaxValueRange;
				nbrNewIntervalsSmallerThanMin = mNbrRanges/2;
			} else {
				nbrNewIntervalsSmallerThanMin=0;
				// The minimum stays at 0, so merged ranges fill the lower half and the upper half
				// starts empty.
				mMaxValueRange *= 2; //new intervals are twice as large
			}
		} else if (mMinValueRange < 0) {
			// Both bounds about double around 0, the minimum moving down by whole old ranges. For
			// example, [-3,3) with 4 ranges becomes [-6,6) of width 3. A range with no positive part
			// grows about its centre instead.
			if (mMaxValueRange <= 0) {
				mMinValueRange -= (mNbrRanges/2) * oldRangeWidth;
			} else {
				mMinValueRange -= Math.min(Math.max(Math.round(-mMinValueRange/oldRangeWidth), 1), mNbrRanges-1) * oldRangeWidth;
			}
			mMaxValueRange = mMinValueRange + 2 * oldRangeWidth * mNbrRanges;
		} else {
			//how far to extend the range below the current minimum
			final float halfRange = (mMaxValueRange-mMinValueRange)/2;
			// The range is extended below the minimum by at most half its value and at most half
			// the span. If the minimum is within a quarter of that half span, it is extended down
			// to 0.
			float mDiffMin = mMinValueRange/2<halfRange ? mMinValueRange/2 : halfRange;
			//if mMinValueRange is close to 0, extend down to 0
			if (halfRange/4 >= mMinValueRange)
				{mDiffMin = mMinValueRange;} 
			// For example, [12,20) with 8 ranges has half span 4 and min/2 = 6, so it extends by
			// 4. That is 2 ranges of the new width 2, giving [8,24) with old data in slots 2 to 5.
			nbrNewIntervalsSmallerThanMin = (int)(mDiffMin/oldRangeWidth/2);
			if (nbrNewIntervalsSmallerThanMin == 0) {
				//at least 1
				nbrNewIntervalsSmallerThanMin = 1;
			}
			mRangeWidth *= 2f;
			mMinValueRange -= nbrNewIntervalsSmallerThanMin * mRangeWidth; //move range to the left
			// Recomputing the maximum from the shifted minimum keeps mNbrRanges ranges of the
			// doubled width.
			mMaxValueRange = mMinValueRange + mRangeWidth * mNbrRanges; //recalculate maxvalue
		}
		mRangeWidth = (mMaxValueRange-mMinValueRange)/mNbrRanges;
		// recalcStats is not set here, so cached statistics stay until a point is added or
		// calcStats runs.
		ColumnExt oldYData = mYData;
		float[] oldRoundErrors = roundErrors;
		// The y column is rebuilt as a FloatColumn whatever its former type, and initData refills
		// x with the new lower bounds.
		mXData = new FloatColumn("","");
		mYData = new FloatColumn("#","");
		initData(mNbrRanges);
		roundErrors = new float[mNbrRanges];
		final int shift = Math.round((oldMinValueRange - mMinValueRange)/oldRangeWidth);
		for (int i=0; i< mNbrRanges; i++) {
			final int j = (shift+i)/2;
			mYData.setData(j, mYData.atF(j) + oldYData.atF(i));
			// An old range in the upper half of its new slot was measured from its own lower
			// bound. Adding oldRangeWidth per point moves its offsets onto the slot's lower bound.
			roundErrors[j] += oldRoundErrors[i] 
			                + ((shift+i)%2)*oldRangeWidth*oldYData.atF(i);
		}
	}
	
	public static void main(String args[]) {
		final int TEST = 1;

		if (TEST==0) {
		FrequencyTable freqT = new FrequencyTable("test", 0, 10, 10);
		float[] values = {4f,4f,4f,4f,6f,6f,6f,6f,6f,6f,6f,6f,8f,8f,8f,8f};
		freqT.PointsAdded(values);
		freqT.PrintData();
		freqT.printHistogram();
		System.out.println("Standard deviation    " + freqT.stdDev());
		System.out.println("Maximum Value         " + freqT.maxValue());
		System.out.println("Value having 5 % more " + freqT.maxXPct(0.05f));
		System.out.println("Value having 10% more " + freqT.maxXPct(0.1f));
		System.out.println("Value having 20% more " + freqT.maxXPct(0.2f));
		System.out.println("Value having 50% more " + freqT.maxXPct(0.5f));
		(new ChartOptions(freqT)).show().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		} else if (TEST==1) {
			// Each width-1 range is centred on an integer, so every sum sits mid-range.
			FrequencyTable freqT = new FrequencyTable("test",0.5f, 12.5f, 12);
			for (int i=1; i<4; i++) {
				for (int j=1; j<7; j++) {
					freqT.PointAdded(i+j);
				}
			}
			freqT.PrintData();
			freqT.printHistogram();
			System.out.println("Standard deviation    " + freqT.stdDev());
			System.out.println("Maximum Value         " + freqT.maxValue());
			System.out.println("Value having 5 % more " + freqT.maxXPct(0.05f));
			System.out.println("Value having 10% more " + freqT.maxXPct(0.1f));
			System.out.println("Value having 20% more " + freqT.maxXPct(0.2f));
			System.out.println("Value having 50% more " + freqT.maxXPct(0.5f));
			freqT.makeHistogram();
			ChartOptions opt = (new ChartOptions(freqT));
			opt.mName = "P(Sum of two throws | second < 4)";
			opt.mXMin=0.7f;
			opt.mXMax=12.3f;
			opt.mYMin=0f;
			opt.mYMax=.175f;
			opt.show().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		} else if (TEST==2) {
			FrequencyTable freqT = new FrequencyTable("test",12f, 20f, 8);
			float[] values = {12, 13,14,14,14,14,15,16,17,18,18,18,18,19,19,19,19};
			freqT.PointsAdded(values);
			freqT.printHistogram();
			freqT.PointAdded(10);
			freqT.printHistogram();
			freqT.PointAdded(7);
			freqT.printHistogram();
		}
		if (TEST==3) {
			FrequencyTable freqT = new FrequencyTable("test",-2f, 6f, 4);
			float[] values = {-2,-1,0,1,2,3,4,5};
			freqT.PointsAdded(values);
			freqT.printHistogram();
			freqT.PointAdded(8);
			freqT.printHistogram();
			freqT.PointAdded(-6);
			freqT.printHistogram();
		}
		if (TEST==4) {
			FrequencyTable freqT = new FrequencyTable("test", 12f, 16f, 4);
			float[] values = {12,12,12,13,14,15};
			freqT.PointsAdded(values);
			freqT.printHistogram();
			freqT.PointAdded(-6);
			freqT.printHistogram();
		}
		if (TEST==5) {
			FrequencyTable freqT = new FrequencyTable("test",-3f, 3f, 4);
			float[] values = {-1,1,1};
			freqT.PointsAdded(values);
			freqT.printHistogram();
			freqT.PointAdded(-1);
			freqT.printHistogram();
			freqT.PointAdded(-4);
			freqT.printHistogram();
			freqT.PointAdded(-8);
			freqT.printHistogram();
		}
		if (TEST==6) {
			FrequencyTable freqT = new FrequencyTable("test", 0f, 10f, 10);
			float[] values = {0,1,1,2,3,4,4,4,4,5,6,7,8,8,8,8,9,9,9};
			freqT.PointsAdded(values);
			System.out.println("Average = "+ freqT.avg() + " stddev="+freqT.stdDev());
			freqT.resize(false);
			freqT.calcStats();
			System.out.println("Average = "+ freqT.avg() + " stddev="+freqT.stdDev());
			freqT.resize(false);
			freqT.calcStats();
			System.out.println("Average = "+ freqT.avg() + " stddev="+freqT.stdDev());
			freqT.resize(false);
			freqT.calcStats();
			System.out.println("Average = "+ freqT.avg() + " stddev="+freqT.stdDev());
			freqT.printHistogram();
			(new ChartOptions(freqT)).show();
		}
	}
}
