package be.ac.garvevex.ir.data;

import be.ac.garvevex.ir.data.distribution.MultiVariateDistribution;

import edu.cmu.tetrad.data.ColumnExt;

import java.awt.Color;
import java.util.List;

/**
 * Chart options for three variables: the points (x, y) are coloured by a third column z. The z
 * range is split in a number of equal levels, from blue (lowest) to red (highest); the legend
 * gives the z range of each level.
 */
public class ZChartOptions extends ChartOptions {
	private static final long serialVersionUID = 1L;

	public static final int DEFAULT_NBR_LEVELS = 8;

	protected ColumnExt mZData;
	protected int mNbrLevels;

	public ZChartOptions(String name, XYData xyData, ColumnExt zData) {
		this(name, xyData, zData, DEFAULT_NBR_LEVELS);
	}

	/**
	 * @param nbrLevels number of colour levels the z range is split in
	 */
	public ZChartOptions(String name, XYData xyData, ColumnExt zData, int nbrLevels) {
		super(name, xyData);
		mZData = zData;
		mNbrLevels = nbrLevels;
		mConnectDataPoints = false;
		mShowCorrelation = false;
		legendFontSize = 12;
	}

	/**
	 * A 2-dimensional distribution: each grid point (x, y) coloured by its probability.
	 */
	public ZChartOptions(String name, MultiVariateDistribution distr) {
		this(name, xyOf(distr), distr.probability());
		// one block per grid point, filling the axes
		mFillWithNbrPoints = (int) Math.round(Math.sqrt(mZData.size()));
		mDrawCircle = false;
		mMinMaxSliders = false;
	}

	private static XYData xyOf(MultiVariateDistribution distr) {
		List coordinates = distr.pointCoordinates();
		return new XYRawData((ColumnExt) coordinates.get(0), (ColumnExt) coordinates.get(1));
	}

	/** The level (0 .. mNbrLevels-1) of value z. */
	protected int level(double z) {
		double min = mZData.min(), max = mZData.max();
		if (max <= min) return 0;
		int l = (int) ((z - min) / (max - min) * mNbrLevels);
		return Math.max(0, Math.min(mNbrLevels - 1, l));
	}

	protected Color levelColor(int level) {
		// hue 2/3 (blue) for the lowest level down to 0 (red) for the highest
		float t = mNbrLevels > 1 ? (float) level / (mNbrLevels - 1) : 0;
		return Color.getHSBColor((1 - t) * 2f / 3f, 1f, 0.9f);
	}

	@Override
	public Color GetColor(int curveNbr, int dataIndex, float x, float y) {
		if (curveNbr != 0 || mZData == null || dataIndex >= mZData.size())
			return super.GetColor(curveNbr, dataIndex, x, y);
		return levelColor(level(mZData.at(dataIndex)));
	}

	@Override
	public int GetNbrCurveLegends() {
		return mZData == null ? super.GetNbrCurveLegends() : mNbrLevels;
	}

	@Override
	public Color GetLegendColor(int legend) {
		return mZData == null ? super.GetLegendColor(legend) : levelColor(legend);
	}

	@Override
	public String GetLegendName(int legend) {
		if (mZData == null) return super.GetLegendName(legend);
		double min = mZData.min(), step = (mZData.max() - min) / mNbrLevels;
		return mZData.name() + " " + Chart.sDecFormat.format(min + legend * step) + " .. "
				+ Chart.sDecFormat.format(min + (legend + 1) * step);
	}
}
