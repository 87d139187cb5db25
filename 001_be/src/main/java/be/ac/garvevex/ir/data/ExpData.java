package be.ac.garvevex.ir.data;

import be.ac.garvevex.ir.util.StatUtils;

import edu.cmu.tetrad.data.DoubleColumn;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Data of repeated experiments: for each value of the free parameter x, several measurements y
 * (one per run). calcMeanAndStddev turns them into one curve of mean values, with the standard
 * deviation of each mean in the curve's mStddevs column.
 */
public class ExpData {
	final String mName, mXName, mYName;
	/** Number of runs expected per x value. */
	final int mNbrExps;
	/** Measurements per x value, in x order when sorted, else in order of arrival. */
	final Map<Double, List<Double>> mValues;
	XYRawData mMeans;

	/**
	 * @param name name of the curves
	 * @param xName name of the free parameter
	 * @param yName name of the measured quantity
	 * @param nbrExps number of runs expected per x value
	 * @param sortOnX the curves list x ascending (true) or in the order x values first came (false)
	 */
	public ExpData(String name, String xName, String yName, int nbrExps, boolean sortOnX) {
		mName = name;
		mXName = xName;
		mYName = yName;
		mNbrExps = nbrExps;
		mValues = sortOnX ? new TreeMap<Double, List<Double>>() : new LinkedHashMap<Double, List<Double>>();
	}

	/** Adds one measurement y at parameter value x. */
	public void add(double x, double y) {
		List<Double> l = mValues.get(x);
		if (l == null) {
			l = new ArrayList<Double>(Math.max(mNbrExps, 1));
			mValues.put(x, l);
		}
		l.add(y);
		mMeans = null;
	}

	/** Number of distinct x values measured. */
	public int nbrDataPoints() {
		return mValues.size();
	}

	/**
	 * The curve of the mean measurement per x value, with the (sample) standard deviation of each
	 * x's measurements in mStddevs.
	 * @param recalculate compute anew even when the means of the same data were computed before
	 */
	public XYRawData calcMeanAndStddev(boolean recalculate) {
		if (mMeans != null && !recalculate)
			return mMeans;
		XYRawData means = new XYRawData(mName, mXName, mYName);
		DoubleColumn stddevs = new DoubleColumn("stddev", "");
		for (Map.Entry<Double, List<Double>> e : mValues.entrySet()) {
			double[] v = e.getValue().stream().mapToDouble(Double::doubleValue).toArray();
			means.add(e.getKey(), StatUtils.mean(v));
			stddevs.add(v.length > 1 ? Math.sqrt(StatUtils.SSX(v) / (v.length - 1)) : 0);
		}
		means.mStddevs = stddevs;
		mMeans = means;
		return means;
	}

	/** The curve of mean values, as last computed by calcMeanAndStddev. */
	public XYData meanValues() {
		return mMeans == null ? calcMeanAndStddev(true) : mMeans;
	}

	/** All measurements as separate points (x, y). */
	public XYRawData convertToRawData() {
		XYRawData raw = new XYRawData(mName, mXName, mYName);
		for (Map.Entry<Double, List<Double>> e : mValues.entrySet())
			for (double v : e.getValue())
				raw.add(e.getKey(), v);
		return raw;
	}
}
