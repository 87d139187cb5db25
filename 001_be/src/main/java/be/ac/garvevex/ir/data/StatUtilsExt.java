package be.ac.garvevex.ir.data;

import edu.cmu.tetrad.data.ColumnExt;

import java.util.Arrays;

/**
 * Statistics on measured curves (XYData): where a curve bends, its maximum without outliers, its
 * differences.
 */
public class StatUtilsExt {

	/**
	 * The x where the curve changes regime: the curve is split in two straight pieces (by least
	 * squares), and the x of the break is returned. Used e.g. for the point where performance stops
	 * rising (warp size, ridge point) or where cycles per instruction start to rise.
	 * @param curve at least 3 points, x ascending
	 * @param atDataPoint return the x of the data point where the pieces meet (true), or the x
	 *          where the two fitted lines cross, kept within the curve's x range (false)
	 * @param minRatio the break counts only when the slopes of the two pieces differ by at least
	 *          this fraction of the steepest slope; else the last x is returned (the curve has not
	 *          converged)
	 */
	public static double convergenceValue(XYData curve, boolean atDataPoint, double minRatio) {
		int n = curve.GetNbrData();
		ColumnExt xs = curve.xData(), ys = curve.yData();
		if (n == 0) return Double.NaN;
		if (n < 3) return xs.at(n - 1);
		double[] x = new double[n], y = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = xs.at(i);
			y[i] = ys.at(i);
		}
		int best = -1;
		double bestErr = Double.MAX_VALUE;
		double[] bestL1 = null, bestL2 = null;
		for (int k = 1; k < n - 1; k++) {
			double[] l1 = fit(x, y, 0, k), l2 = fit(x, y, k, n - 1);
			double err = l1[2] + l2[2];
			if (err < bestErr) {
				bestErr = err;
				best = k;
				bestL1 = l1;
				bestL2 = l2;
			}
		}
		double s1 = bestL1[1], s2 = bestL2[1];
		double steepest = Math.max(Math.abs(s1), Math.abs(s2));
		if (steepest == 0 || Math.abs(s1 - s2) < minRatio * steepest)
			return x[n - 1];
		if (atDataPoint || s1 == s2)
			return x[best];
		double cross = (bestL2[0] - bestL1[0]) / (s1 - s2);
		return Math.max(x[0], Math.min(x[n - 1], cross));
	}

	/** Least-squares line through points from..to (inclusive): {intercept, slope, squared error}. */
	private static double[] fit(double[] x, double[] y, int from, int to) {
		int m = to - from + 1;
		double sx = 0, sy = 0, sxx = 0, sxy = 0;
		for (int i = from; i <= to; i++) {
			sx += x[i];
			sy += y[i];
			sxx += x[i] * x[i];
			sxy += x[i] * y[i];
		}
		double d = m * sxx - sx * sx;
		double slope = d == 0 ? 0 : (m * sxy - sx * sy) / d;
		double intercept = (sy - slope * sx) / m;
		double err = 0;
		for (int i = from; i <= to; i++) {
			double e = y[i] - intercept - slope * x[i];
			err += e * e;
		}
		return new double[] { intercept, slope, err };
	}

	/**
	 * The largest y that is no outlier: values above the third quartile plus 1.5 times the
	 * interquartile range are left out.
	 */
	public static double yMaxWithoutOutliers(XYData curve) {
		int n = curve.GetNbrData();
		if (n == 0) return Double.NaN;
		double[] y = new double[n];
		for (int i = 0; i < n; i++)
			y[i] = curve.yData().at(i);
		Arrays.sort(y);
		double q1 = y[n / 4], q3 = y[(3 * n) / 4];
		double limit = q3 + 1.5 * (q3 - q1);
		for (int i = n - 1; i >= 0; i--)
			if (y[i] <= limit) return y[i];
		return y[n - 1];
	}

	/**
	 * The curve of the differences between successive points: y[i] - y[i-1] at x[i].
	 */
	public static XYData differenceCurve(XYData curve) {
		XYRawData diffs = new XYRawData(curve.GetXName(), "diff " + curve.GetYName());
		diffs.SetName("Differences of " + curve.GetName());
		ColumnExt xs = curve.xData(), ys = curve.yData();
		for (int i = 1; i < curve.GetNbrData(); i++)
			diffs.add(xs.at(i), ys.at(i) - ys.at(i - 1));
		return diffs;
	}
}
