package be.ac.garvevex.ir.data;

import be.ac.garvevex.ir.util.Numeric;
import be.ac.garvevex.ir.util.Pair;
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
 * A user-defined range discretization of data.
 * The minimal value of the range must be smaller than the maximal value; do not expect the program to automatically align these values.
 *  
 * The data can be resized automatically if set to do so. By default it is resized.
 */
public class FrequencyTable extends XYRawData implements Probe {

    private static final long serialVersionUID = 1L;

    /** The maximum value that is still counted for*/
    protected float mMaxValueRange;
    /** The minimum values that will be counted for*/
    protected float mMinValueRange;
    /** The width of a range */
    protected float mRangeWidth;
    /** The number of ranges. */
    protected final int mNbrRanges;
    /** Do statistics need to be recomputed? */
    protected boolean recalcStats = false;
    protected boolean isNormalized = false;
    public boolean resize = true;

    /** The number of points that have been added to the data set. 
     * All of them are saved in a histogram form while contributing to the global statistics.
     */
    protected int mNbrPointsAdded = 0;
    /** The sum of all points added so far. */
    protected float mGlobalSum = 0;
    /** The minimal value added. */
    protected float mMinXValue;
    /** The maximal value added. */
    protected float mMaxXValue;
    /** The accummulated round-off errors in each range. 
     *  The sum of the difference between the actual value and its range average.*/
    protected float[] roundErrors; 
    /** Average of points added since last statistics recalculation. */
    protected float mAvg;
    /** Standard deviation of points added since last statistics recalculation. */
    protected float mStdDev;
    /** Intervall for which the maximal values was measured */
    protected int mRangeWithMaximalValue = -1;	

    /**
     * Create a frequency table from a continuous stream of data (a single column).
     * @param min Minimum value (included in range).
     * @param max Maximum value (excluded from range).
     * @param nbrRanges The number of ranges.
     */
    public FrequencyTable(String name, float min, float max, int nbrRanges) {
	super("", "", "#", "");
	SetName(name);
	mMinValueRange = min;
	mMaxValueRange = max;
	// Crossed start values, so the first point added sets both the minimum and the maximum.
	mMaxXValue = mMinValueRange;
	mMinXValue = mMaxValueRange;
	// For example (0, 10, 10) gives width 1.
	mRangeWidth = (max - min) / nbrRanges; 
	mNbrRanges = nbrRanges;
	roundErrors = new float[nbrRanges];
	initData(nbrRanges);
    }

    /**
     * Create a frequency table from a continuous stream of data (a single column).
     * @param min Minimum value (included in range).
     * @param max Maximum value (excluded from range).
     * @param nbrRanges The number of ranges.
     */
    public FrequencyTable(String name, float min, float max, int nbrRanges, float[] values) {
	this(name, min, max, nbrRanges);
	PointsAdded(values);
    }

    /**
     * Create a frequency table from a continuous stream of data (a single column).
     * @param min Minimum value (included in range).
     * @param max Maximum value (excluded from range).
     * @param nbrRanges The number of ranges.
     */
    public FrequencyTable(String name, double min, double max, int nbrRanges, double[] values) {
	this(name, (float)min, (float)max, nbrRanges);
	PointsAdded(values);
    }

    /**
     * Generate a non-normalized histogram from a list of previously counted bins.
     * @param min
     * @param max
     * @param binValues
     */
    public FrequencyTable(String name, float min, float max, int[] binValues) {
	this(name, min, max, binValues.length);
	setBinValues(binValues);
    }

    /**
     * Generate a frequency table from a list of range and values.
     * @param name
     * @param range_labels Labels of the ranges (start value of the range)
     * @param bin_values Values in these ranges
     */
    public FrequencyTable(String name, double[] range_labels, double[] bin_values) {
	super("", "", range_labels, "#", "", bin_values);
	SetName(name);
	mNbrRanges = range_labels.length;
	// Assumes at least two labels spaced equally; labels 0, 1, 2 give width 1 and upper limit 3.
	mRangeWidth = (float)(range_labels[1] - range_labels[0]);
	mMinValueRange = (float)range_labels[0];
	mMaxValueRange = (float)(range_labels[mNbrRanges - 1] + mRangeWidth);
	mMaxXValue = mMinValueRange;
	mMinXValue = mMaxValueRange;
	roundErrors = new float[mNbrRanges];
	for (int i = 0; i < bin_values.length; i++) {
	    // The compound assignment narrows to int, so fractional bin values are truncated into the
	    // point count.
	    mNbrPointsAdded += bin_values[i]; 
	    mGlobalSum += bin_values[i] * (range_labels[i] + mRangeWidth * 0.5f); //assume values are equally distributed
	}
	calcStats();
    }

    /**
     * Generate a frequency table from a column of integers. 
     * All integers between min and max will be used. 
     * The relation between values and ranges will be one-on-one.
     */
    public FrequencyTable(IntColumn col) {
	// Upper limit is max + 1 so every integer gets its own bin of width 1; a column from 3 to 7
	// gives [3, 8) with 5 bins.
	this(col.name(), (float)col.min(), (float)col.max() + 1,
		(int)(col.max() - col.min() + 1));
	for (int i = 0;i < col.size();i++) PointAdded(col.at(i));
    }
    
    public FrequencyTable(LongColumn col, int nbrRanges) {
    	this(col.name(), (float)col.min(), (float)col.max() + 1, nbrRanges);
    	for (int i = 0;i < col.size();i++) PointAdded(col.at(i));
    }

    /**
     * n bins need n+1 limits; every limit, including the last, starts with value 0.
     */
    protected void initData(int n) {
	// n intervals -> n+1 range limits
	for (int i = 0;i <= mNbrRanges;i++)
	    super.add(mMinValueRange + i * mRangeWidth, 0);
    }

    /**
     * Whether the FT is resized automatically if a point is added that is out of range.
     */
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

    public int numberOfRanges() {
	return mNbrRanges;
    }

    public float xValue(int rangeIndex) {
	return mMinValueRange + rangeIndex * mRangeWidth;
    }

    public float yValue(int rangeIndex) {
	return mYData.atF(rangeIndex);
    }	

    public float maxValue() {
	return mMaxXValue;
    }	

    public float minValue() {
	return mMinXValue;
    }	

    /**
     * @return the total average of the data points
     */
    public float avg() {
	if (recalcStats) calcStats();
	return mAvg;
    }	

    public float avg2method() {
	// Plain sum over count, without bin rounding; NaN when no points were added.
	return mGlobalSum / mNbrPointsAdded;
    }	

    public float globalSum() {
	return mGlobalSum;
    }	

    public float stdDev() {
	if (recalcStats) calcStats();
	return mStdDev;
    }	

    public int rangeWithMaximalValue() {
	if (recalcStats) calcStats();
	return mRangeWithMaximalValue;
    }

    /**
     * Calculates the average and its standard derivation, 
     * based on an approximation according to bin values and x values.
     */
    protected void calcStats() {
	mAvg = 0.f;       
	double y_max = 0;
	for (int i = 0;i < mNbrRanges;i++) {
	    // In a normalized table the bin value is a fraction, so it is scaled back to a count
	    // before weighting.
	    double w = mYData.at(i) * (isNormalized ? mNbrPointsAdded : 1); //ensures that value is integer
	    if (w > 0) {
		float x = xValue(i);
		//correct for round off errors
		mAvg += x * w + roundErrors[i];
	    }
	    if (mYData.at(i) > y_max) {
		y_max = mYData.at(i);
		// Keeps the first bin with the strictly largest value; with all bins empty the previous
		// index, or -1, remains.
		mRangeWithMaximalValue = i;
	    }
	}
	// With no points added this is 0/0, so the average and deviation become NaN.
	mAvg /= (float)mNbrPointsAdded;
	mStdDev = 0.f;
	for (int i = 0;i < mNbrRanges;i++) { 
	    if (mYData.at(i) > 0) {
		double w = mYData.at(i) * (isNormalized ? mNbrPointsAdded : 1); //ensures that value is integer
		mStdDev += Math.pow((xValue(i) + roundErrors[i] / w - mAvg),2.0) * w; 
	    }
	}
	mStdDev = (float)Math.sqrt(mStdDev / mNbrPointsAdded);
	recalcStats = false;
    }

    public float maxXPct(float pct) {
	float totalPct = 0;
	// Walks down from the top bin and returns the lower edge of the first bin where the share
	// counted so far reaches pct; counts 4, 8, 4 in bins 4, 6, 8 with pct 0.2 return 8 (4/16 =
	// 0.25).
	for (int i = mNbrRanges - 1;i >= 0;i--) {
	    totalPct += (float)mYData.atI(i) / (float)mNbrPointsAdded;
	    if (totalPct >= pct) return xValue(i);
	}
	// Reached only when pct exceeds the total share of all bins.
	return mMinValueRange;
    }


    /**
     * Ignore time, pass value.
     */
    public void PointAdded(double time, double value) {
	// ignore out-of-range points
	if (!(value >= mMinValueRange && value <= mMaxValueRange)) {
	    return;
	}
	PointAdded(value); // time is ignored
	Iterator it = mListeners.iterator();
	while (it.hasNext()) {
	    ((XYDataListener) it.next()).PointAdded(time, value);
	}	
    }

    int ctr=0;
    /**
     * Update the histogram.
     */
    public void PointAdded(double value) {
	ctr++;
	// Guard against endless re-entry: each resize calls back into this method, and after more than
	// 20 nested calls without placing the value, the value is reported and dropped; every
	// completed call resets the counter to 0.
	if (ctr>20) {
	    System.err.println("Resize problem, range has become (" + mMinValueRange+", "+mMaxValueRange+") but value is "+value);
	    ctr=0;
	    return;
	}
	if (value >= mMinValueRange && value < mMaxValueRange) {
	    // Values in [min, max) map to bins 0 .. mNbrRanges-1; the value max itself falls through
	    // to the resize branch.
	    int index = (int) ((value - mMinValueRange) / mRangeWidth);
	    // Offset of the value from the lower edge of its bin; with min 0 and width 1, the value 4.3
	    // goes to bin 4 and adds 0.3 to that bin's error.
	    float roundError = (float)value - (mMinValueRange + index * mRangeWidth); 
	    roundErrors[index] += roundError;
	    float newf = (float) mYData.at(index) + 1;
	    mYData.setData(index, newf);
	    mNbrPointsAdded++;
	    mGlobalSum += value;
	    recalcStats = true;
	    if (value > mMaxXValue) mMaxXValue = (float)value;
	    if (value < mMinXValue) mMinXValue = (float)value;
	} else if (value >= mMaxValueRange && resize) {
	    resize(false);
	    PointAdded(value);
	} else if (value < mMinValueRange && resize) {
	    // The negative side is opened when the lower limit is zero or below; a positive lower
	    // limit widens through resize(false).
	    if (mMinValueRange <= 0) {
		resize(true); // resize with negative values allowed
	    } else {
		resize(false); // by default do not allow negative values
	    }
	    PointAdded(value);
	}
	ctr=0;
    }	

    /**
     * Set bin values directly (bypassing PointAdded method for performance reasons).
     * Use only when exactly aligned with accumulated data.
     * @param binValues The new bin values.
     */
    protected void setBinValues(int[] binValues) {
	for (int i = 0;i < binValues.length;i++) {
	    mYData.setData(i, binValues[i]);
	    // Counts are added to what the table already holds, and each point is taken to sit at its
	    // bin centre; width 2 from 0 with 3 points in bin 1 adds 3 * 3 = 9 to the sum.
	    mNbrPointsAdded += binValues[i];
	    mGlobalSum += binValues[i] * (mMinValueRange + (i + 0.5f) * mRangeWidth); //place all values in the middle of the interval
	}
	calcStats();
    }

    /**
     * Add an array of points
     * @param values
     */
    public void PointsAdded(float[] values) {
	for (float v : values) {
	    PointAdded(v);
	}
    }

    /**
     * Add an array of points (input parameter type is double instead of float)
     * @param values
     */
    public void PointsAdded(double[] values) {
	for (double v : values) {
	    PointAdded(v);
	}
    }

    /** The number of points that have been added */
    public int nbrPointsAdded() {
	return mNbrPointsAdded;
    }

    /** If the data had been reset (this class has no history) */
    public void DataHasChanged() {
	// do nothing
    }

    /** 
     * This class has no history, so no histories need to be reset. 
     * This does NOT reset the data of a frequency table; the knowledge remains in memory.
     */
    @Override
    public void Reset() {
	// do nothing
    } 

    public void PrintData() {
	System.out.print("Probe " + mName + ":");
	for (int i = 0;i < mNbrRanges;i++)  {
	    System.out.print(xValue(i) + " - " + xValue(i + 1) + ": " +  mYData.atI(i) + "; ");			
	}
	System.out.println(".");
    }

    public void normalize() {
	if (!isNormalized) {
	    for (int i = 0;i < mNbrRanges;i++)
		mYData.setData(i, mYData.atF(i) / (float)mNbrPointsAdded);
	    // Resize replaces the column with a FloatColumn, so both column types can occur here.
	    if (mYData instanceof FloatColumn) ((FloatColumn)mYData).calculateMinMax();
	    else ((DoubleColumn)mYData).calculateMinMax();
	    mYData.setName("P");
	    isNormalized = true;
	}
    }

    public void denormalize() {
	if (isNormalized) {
	    for (int i = 0;i < mNbrRanges;i++)
		mYData.setData(i, Math.round(mYData.atF(i) * (float)mNbrPointsAdded));
	    if (mYData instanceof FloatColumn) ((FloatColumn)mYData).calculateMinMax();
	    else ((DoubleColumn)mYData).calculateMinMax();
	    mYData.setName("#");
	    isNormalized = false;
	}
    }

    public float entropy() {
	float entropy = 0;
	for (int i = 0;i < mNbrRanges;i++) {
	    // Bin values are taken as probabilities, so the result expects a normalized table.
	    float p = mYData.atF(i);
	    float plogp = StatUtils.pLogp(p);
	    entropy += plogp;
	}
	return entropy;
    }

    public void printHistogram() {    	
	System.out.print(this.GetName() + " [" + this.minValueRange() + " - " + this.maxValueRange() + "]: ");
	for (int i = 0;i < mNbrRanges;i++) {
	    System.out.print(Fmath.truncate((float)((float) mYData.atI(i) / (float)mNbrPointsAdded), 3) + ", ");
	}
	System.out.println();
	printStats();
    }

    public void printStats() {
	System.out.println("#" + this.nbrPointsAdded() + " avg " + Fmath.truncate(this.avg(),4) + " stddev " + Fmath.truncate(this.stdDev(),5));
    }

    public String printRange() {
	return "[" + minValue() + ", " + maxValue() + "] ";
    }

    public String printRangeAndStats() {
	return "[" + minValue() + ", " + maxValue() + " avg=" + Numeric.roundSignificant(avg(), 4) + " stddev=" + Numeric.roundSignificant(stdDev(), 3) + "] ";
    }


    /**
     * Add a histogram bin
     * @param x
     * @param y
     */
    public void add(float x, float y) {
	PointAdded(x, y);
    }

    public JFrame show() {
	return show(800);
    }

    public ChartOptions chartOptions = null;

    public JFrame show(int size) {
	chartOptions = new ChartOptions(this);
	return chartOptions.show(size); 
    }

    /**
     * Show with a title and a square window of the given size.
     */
    public JFrame show(String title, int size) {
	chartOptions = new ChartOptions(this);
	return chartOptions.show(title, new Dimension(size, size));
    }

    /**
     * Double the width of the ranges, add ranges on the left side if possible. 
     * Extends in both directions if minimal value becomes negative and allowed.
     */
    protected void resize(boolean addNegatives) {
	float oldRangeWidth = mRangeWidth;
	int nbrNewIntervalsSmallerThanMin = 0;
	// With the lower limit at zero, either mirror the range around zero (half of the new bins lie
	// below zero) or just double the upper limit; for [0,10) with 10 bins this gives [-10,10) or
	// [0,20), both with width 2.
	if (mMinValueRange == 0) {
	    if (addNegatives) {
		nbrNewIntervalsSmallerThanMin = (mNbrRanges / 2);		
		mMinValueRange = -nbrNewIntervalsSmallerThanMin * 2 * oldRangeWidth;
		mMaxValueRange = mMinValueRange + 2 * oldRangeWidth * mNbrRanges;
	    } else {
		nbrNewIntervalsSmallerThanMin = 0; // = no extension in negative direction
		mMaxValueRange *= 2;		
	    }
	} else if (mMinValueRange < 0) {
	    // Reduce min range one or multiple bins (at least one when negatives are added), so few that
	    // the old bins stay in the table and, without negatives, the maximum grows
	    nbrNewIntervalsSmallerThanMin = Math.min(Math.round(-mMinValueRange / oldRangeWidth / 2), addNegatives ? mNbrRanges / 2 : (mNbrRanges - 1) / 2);
	    if (addNegatives && nbrNewIntervalsSmallerThanMin == 0) nbrNewIntervalsSmallerThanMin = Math.min(1, mNbrRanges / 2);
	    mMinValueRange -= nbrNewIntervalsSmallerThanMin * 2 * oldRangeWidth;
	    mMaxValueRange = mMinValueRange + 2 * oldRangeWidth * mNbrRanges;
	} else {
	    // Increase range on the left side if possible 
	    // (near 0 or space to spare below min, nothing above max)
	    float halfRange = (mMaxValueRange - mMinValueRange) / 2.0f;
	    // Amount the lower limit may move down: half the lower limit, at most half the range, or
	    // the whole lower limit when it is small against the range.
	    float mDiffMin = mMinValueRange / 2 < halfRange ? mMinValueRange / 2 : halfRange;
	    if (halfRange / 4.0f >= mMinValueRange) mDiffMin = mMinValueRange;
	    //Reduce to a multiple of the range
	    nbrNewIntervalsSmallerThanMin = (int)(mDiffMin / oldRangeWidth / 2);
	    // At least one new bin is added below the old lower limit; for [12,20) with 8 bins this
	    // gives 2 new bins and the range [8,24) with width 2, so old bins 0 and 1 land in new bin
	    // 2.
	    if (nbrNewIntervalsSmallerThanMin == 0) nbrNewIntervalsSmallerThanMin = 1;
	    mRangeWidth *= 2;
	    mMinValueRange -= nbrNewIntervalsSmallerThanMin * mRangeWidth;
	    mMaxValueRange = mMinValueRange + mRangeWidth * mNbrRanges;			
	} 
	// Width is recomputed from the new limits in every case, so the bin count mNbrRanges never
	// changes.
	mRangeWidth = (mMaxValueRange - mMinValueRange) / mNbrRanges;

	ColumnExt oldYData = mYData;
	float[] oldRoundErrors = roundErrors;
	// Both columns are rebuilt as FloatColumn; the old bin counts are read from oldYData after
	// this point.
	mXData = new FloatColumn("","");
	mYData = new FloatColumn("#","");
	initData(mNbrRanges);
	roundErrors = new float[mNbrRanges];
	// Old bins are merged in pairs into new bin j; with an odd number of ranges the last old bin
	// has no partner and is copied alone.
	for (int i = 0;i < mNbrRanges;i += 2) {
	    int j = nbrNewIntervalsSmallerThanMin + i / 2;
	    mYData.setData(j, oldYData.atF(i) + ((i+1) < mNbrRanges ? oldYData.atF(i + 1) : 0.f));
	    // Points of the second old bin of a pair add one old width each to the merged error, on
	    // top of both bins' own errors.
	    roundErrors[j] = oldRoundErrors[i] + ((i+1) < mNbrRanges ? oldRoundErrors[i+1]  + oldRangeWidth * oldYData.atF(i+1): 0.f);
	}
    }

    /**
     * Create a subrange of the bins in this range.
     * @param range Bin indexes (including end points).
     * @return A new FT with this range of bins.
     */
    public FrequencyTable subrange(Pair<Integer, Integer> range) {
	int left = range.first().intValue();
	int right = range.second().intValue();

	// Both indexes must lie within the table and left must not exceed right; bin counts are copied
	// as integers, so normalized tables are refused.
	if (left >= mNbrRanges || right >= mNbrRanges) 
	    throw new IllegalArgumentException("Range [" + left + ", " + right + "] not possible: table has only " + mNbrRanges + " bins.");
	if (left > range.second().intValue())
	    throw new IllegalArgumentException("Range [" + left + ", " + right + "] not possible: left is bigger than right");
	if (this.isNormalized)
	    throw new UnsupportedOperationException("Not possible for histogram");

	float min = mXData.atF(range.first().intValue());
	// Lower edge of the left bin plus one width per copied bin; bins 2 to 4 of width 1 from 0 give
	// [2, 5).
	float max = min + (right - left + 1) * mRangeWidth;

	int[] bin_values = new int[right - left + 1];
	int j = 0;
	for (int i = left;i <= right;i++) {
	    bin_values[j++] = mYData.atI(i);
	}
	return new FrequencyTable(this.GetName(), min, max, bin_values);
    }

    public static void main(String[] args) {

	int TEST = 1;

	if (TEST == 0) {
	    FrequencyTable freqT = new FrequencyTable("test", 0, 10, 10);
	    freqT.PointsAdded(new float[] {4, 4, 4, 4, 6, 6, 6, 6, 6, 6, 6, 6, 8, 8, 8, 8});
	    freqT.PrintData();
	    freqT.printHistogram();
	    System.out.println("Standard deviation    " + freqT.stdDev());
	    System.out.println("Maximum Value         " + freqT.maxValue());
	    System.out.println("Value having 5 % more " + freqT.maxXPct(0.05f));
	    System.out.println("Value having 10% more " + freqT.maxXPct(0.1f));
	    System.out.println("Value having 20% more " + freqT.maxXPct(0.2f));
	    System.out.println("Value having 50% more " + freqT.maxXPct(0.5f));
	    new ChartOptions(freqT).show().setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
	} 

	else if (TEST == 1) {
	    FrequencyTable freqT = new FrequencyTable("test", 0.5F, 12.5F, 12);
	    for (int i = 1; i < 4; i++) {
		for (int j = 1; j < 7; j++) {
		    freqT.PointAdded(i + j);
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
	    freqT.normalize();
	    ChartOptions opt = new ChartOptions(freqT);
	    opt.mName = "P(Sum of two throws | second < 4)";
	    opt.mXMin = 0.7f;
	    opt.mXMax = 12.3f;
	    opt.mYMin = 0f;
	    opt.mYMax = 0.175f;
	    opt.show().setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
	}

	else if (TEST == 2) {
	    FrequencyTable freqT = new FrequencyTable("test", 12, 20, 8);
	    freqT.PointsAdded(new float[] { 12f , 13, 14, 14, 14, 14, 15, 16, 17, 18, 18, 18, 18, 19, 19, 19, 19 });
	    freqT.printHistogram();

	    freqT.PointAdded(10);
	    freqT.printHistogram();
	    freqT.PointAdded(7);
	    freqT.printHistogram();
	}

	if (TEST == 3) {
	    FrequencyTable freqT = new FrequencyTable("test", -2, 6, 4);
	    freqT.PointsAdded(new float[] { -2f , -1, 0, 1, 2, 3, 4, 5 });
	    freqT.printHistogram();
	    freqT.PointAdded(8);
	    freqT.printHistogram();
	    freqT.PointAdded(-6);
	    freqT.printHistogram();
	}
	if (TEST == 4) {
	    FrequencyTable freqT = new FrequencyTable("test", 12, 16, 4);
	    freqT.PointsAdded(new float[] { 12f , 12, 12, 13, 14, 15 });
	    freqT.printHistogram();
	    freqT.PointAdded(-6);
	    freqT.printHistogram();
	}

	if (TEST == 5) {
	    FrequencyTable freqT = new FrequencyTable("test", -3, 3, 4);
	    freqT.PointsAdded(new float[] { -1f , 1, 1 });
	    freqT.printHistogram();
	    freqT.PointAdded(-1);
	    freqT.printHistogram();
	    freqT.PointAdded(-4);
	    freqT.printHistogram();
	    freqT.PointAdded(-8);
	    freqT.printHistogram();
	}
	if (TEST == 6) {
	    FrequencyTable freqT = new FrequencyTable("test", 0, 10, 10);
	    freqT.PointsAdded(new float[] { 0f , 1, 1, 2, 3, 4, 4, 4, 4, 5, 6, 7, 8, 8, 8, 8, 9, 9, 9 });
	    System.out.println("Average = "+freqT.avg() + " stddev="+freqT.stdDev());
	    freqT.resize(false);
	    freqT.calcStats();
	    System.out.println("Average = "+freqT.avg() + " stddev="+freqT.stdDev());	    
	    freqT.resize(false);
	    freqT.calcStats();
	    System.out.println("Average = "+freqT.avg() + " stddev="+freqT.stdDev());	    
	    freqT.resize(false);
	    freqT.calcStats();
	    System.out.println("Average = "+freqT.avg() + " stddev="+freqT.stdDev());	    
	    freqT.printHistogram();		
	    new ChartOptions(freqT).show();
	}


    }

}
