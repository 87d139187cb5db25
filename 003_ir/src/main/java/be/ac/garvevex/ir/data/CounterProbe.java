package be.ac.garvevex.ir.data;

/**
 * A probe that sums the added values per time-interval of width 'mIntervalWidth',
 * and adds one point per finished interval.
 */
public class CounterProbe  extends PlainProbe {
	private static final long serialVersionUID = 1L;
	protected float mIntervalWidth;
	private float mCurrentInterval;
	private float mCurrentSum;
	
	public CounterProbe(String name, float intervalWidth) {
		super(name);
		mIntervalWidth = intervalWidth;
		// The first interval ends at intervalWidth, so counting starts from time 0.
		mCurrentInterval = intervalWidth;
		mCurrentSum = 0;
	}

	public CounterProbe(XYData data, float intervalWidth) {
		super(data.GetName());
		mIntervalWidth = intervalWidth;
		mCurrentInterval = intervalWidth;
		mCurrentSum = 0;
	}
	
	@Override
	public void PointAdded(float time, float value) {
		// One call can close several intervals. Each closed interval is reported at its end time,
		// and empty ones report 0. With width 10 and a first value at time 25: (10,0) and (20,0)
		// are added, and the value counts toward the interval ending at 30. A time exactly on a
		// boundary belongs to the next interval. The width must be positive, or the loop never
		// ends.
		while (time >= mCurrentInterval)
		{
			System.out.println(new StringBuilder("Interval ").append(mCurrentInterval).append(": # ").append(mCurrentSum).toString());
			super.PointAdded(mCurrentInterval, mCurrentSum);
			// End of this interval, move on to the next
			mCurrentSum = 0;
			mCurrentInterval = mCurrentInterval + mIntervalWidth;
		}
		mCurrentSum = mCurrentSum + value;
	}
}
