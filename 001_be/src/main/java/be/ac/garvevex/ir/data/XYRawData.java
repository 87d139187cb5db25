/*
 * Holds a named series of (x, y) points as two parallel columns and tells registered listeners
 * about each point added. Most constructors turn arrays, distributions or bare axis names into
 * columns and hand them to the (name, xData, yData) constructor. The constructor that samples a
 * function sets the fields directly instead. Getters read from the two columns. add and insert
 * write to both columns in step, then call PointAdded on every listener.
 */
package be.ac.garvevex.ir.data;

import be.ac.garvevex.ir.data.distribution.DiscretizedDistribution;
import be.ac.garvevex.ir.data.distribution.UniVariateDistribution;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.DoubleColumn;
import edu.cmu.tetrad.data.FloatColumn;
import edu.cmu.tetrad.data.IntColumn;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class XYRawData implements XYData, Serializable
{
	private static final long serialVersionUID = 1L;

	ColumnExt mXData, mYData;
	String mName;
	
	/**
	 * Optional standard deviations of the data points, copied by deepCopy().
	 */
	public ColumnExt mStddevs;

	protected Vector<XYDataListener> mListeners= 
		new Vector<XYDataListener>();
	
	public XYRawData(ColumnExt xData, ColumnExt yData)
	{
		// The default name is the y column name, with " versus " and the x name added when the x
		// name is not empty; for y "P" and x "t" it becomes "P versus t".
		this(yData.name() + (xData.name().length() == 0 ? "" : " versus " + xData.name()), xData, yData);
	}	
	
	public XYRawData(String name, ColumnExt xData, ColumnExt yData)
	{
		mXData= xData;
		mYData= yData;
		mName= name; 
		// A size mismatch is only reported on standard error; the object is still built, and
		// GetNbrData and the index loops below take their count from the x column.
		if (mXData.size() != mYData.size())
			System.err.println("Big Error in XYRawData: x & y data are not of equal size!!!! "
							+ mXData.name() + "=" + mXData.size() + ", "
							+ mYData.name() + "=" + mYData.size());
	}
	
	public XYRawData(String name, double[] xData, double[] yData)
	{
		this(new DoubleColumn("", "", xData), new DoubleColumn("", "", yData));
		
		// The delegated constructor builds its name from column names that are empty here, so the
		// given name has to be assigned afterwards.
		mName= name;
	}

	public XYRawData(String name, double[] yData)
	{
		// Without x values, the points get the x positions 0, 1, 2 and so on, one for each y
		// value.
		this(new DoubleColumn("", "", xPoints(yData.length)), new DoubleColumn("", "", yData));
		
		mName= name;
	}

	public XYRawData(String xName, double[] xData, String yName, double[] yData)
	{
		this(new DoubleColumn(xName, "", xData), new DoubleColumn(yName, "", yData));
	}

	public XYRawData(String xName, String xUnits, double[] xData, String yName, String yUnits, double[] yData)
	{
		this(new DoubleColumn(xName, xUnits, xData), new DoubleColumn(yName, yUnits, yData));
	}

	public XYRawData(String xName, float[] xData, String yName, float[] yData)
	{
		this(new FloatColumn(xName, "", xData), new FloatColumn(yName, "", yData));
	}
	
	public XYRawData(String xName, String xUnits, float[] xData, String yName, String yUnits, float[] yData)
	{
		this(new FloatColumn(xName, xUnits, xData), new FloatColumn(yName, yUnits, yData));
	}
	
	public XYRawData(String xName, String xUnits, int[] xData, String yName, String yUnits, int[] yData)
	{
		this(new IntColumn(xName, xUnits, xData), new IntColumn(yName, yUnits, yData));
	}	

	public XYRawData(String xName, String yName)
	{
		this(xName, "", yName, "");
	}
	
	/**
	 * Like XYRawData(xName, yName) but also gives a name to this XYData.
	 * @param name
	 * @param xName
	 * @param yName
	 */
	public XYRawData(String name, String xName, String yName)
	{
		this(xName, "", yName, "");		
		SetName(name);
	}
	
	public XYRawData(String xName, String xUnits, String yName, String yUnits)
	{
		this(new DoubleColumn(xName, xUnits), new DoubleColumn(yName, yUnits));
	}
	
	public XYRawData(String xName, DiscretizedDistribution distr)
	{
		this(xName, "", distr.coordinates()[0], "P(" + xName + ")", "", distr.probabilityArray());
		
		// Java requires this(...) to come first, so the dimension check runs only after
		// coordinates()[0] and probabilityArray() have already been read.
		if (distr.dimCount() != 1)
			throw new IllegalArgumentException("Only use for 1D distributions");
	}

	public XYRawData(String xName, UniVariateDistribution distr)
	{
		this(distr.coordinates1D(), distr.probability1D());
		mXData.setName(xName);
		mYData.setName("P(" + xName + ")");
		mName= xName;
	}

	/**
	 * Create a <code>nbr</code> number of points by evenly sampling f between <code>xmin</code> and <code>xmax</code>.
	 * @param xName
	 * @param f
	 * @param xMin
	 * @param xMax
	 * @param nbr
	 */
	public XYRawData(String xName, UniVarFunction f, double xMin, double xMax, int nbr)
	{
		double[] x= new double[nbr], y= new double[nbr];

		// The step divides the range by nbr, so xMax itself is never sampled: xMin 0, xMax 10, nbr
		// 5 gives x = 0, 2, 4, 6, 8. Because the step is added repeatedly, rounding errors can
		// build up over many points.
		double step= (xMax -xMin) / nbr;

		double value= xMin;
		for(int i= 0; i < nbr; i++)
		{
			x[i]= value;
			y[i]= f.f(value);
			value+= step;
		}
		
		mXData= new DoubleColumn(xName, "", x);
		mYData= new DoubleColumn(f.toString(), "", y);
		// This constructor does not call this(...), so it neither derives a name nor checks sizes;
		// the listener list is still set by its field initializer.
		mName= f.toString();
	}

	public XYRawData deepCopy()
	{
		// The copy gets new columns and stddevs but starts with an empty listener list, so
		// listeners of this object are not told about points added to the copy.
		XYRawData xy= new XYRawData(mName, mXData.deepCopy(), mYData.deepCopy());
		if (mStddevs != null)
			xy.mStddevs= mStddevs.deepCopy();
		return xy;
	}
	
	/**
	 * <code>n</code> consecutive integers,
	 * starting at zero.
	 * @param n
	 * @return new double[]
	 */
	private static double[] xPoints(int n)
	{
		double[] xPoints= new double[n];
		for(int i= 0; i < n; i++)
			xPoints[i]= i;
		return xPoints;
	}

	@Override
	public String GetName()
	{
		return mName;
	}

	public void SetName(String name)
	{
		mName= name;
	}
	
	@Override
	public Iterator DataXIterator()
	{
		return mXData.iterator();
	}
	
	@Override
	public Iterator DataYIterator()
	{
		return mYData.iterator();
	}

	@Override
	public int GetNbrData()
	{
		return mXData.size();
	}

	@Override
	public String GetXName()
	{
		return mXData.name();
	}
	
	@Override
	public String GetYName()
	{
		return mYData.name();
	}
	
	@Override
	public String GetXUnit()
	{
		return mXData.units();
	}

	@Override
	public String GetYUnit()
	{
		return mYData.units();
	}

	@Override
	public double GetXMax()
	{
		return mXData.max();
	}

	@Override
	public double GetXMin()
	{
		return mXData.min();
	}

	@Override
	public double GetYMax()
	{
		return mYData.max();
	}

	@Override
	public double GetYMin()
	{
		return mYData.min();
	}
	
	@Override
	public void AddXYDataListener(XYDataListener xyDataListener)
	{
		mListeners.add(xyDataListener);
	}
	
	@Override
	public ColumnExt xData()
	{
		return mXData; 		
	}
	public void setXData(ColumnExt xColumn)
	{
		mXData= xColumn; 		
	}

	@Override
	public ColumnExt yData()
	{
		return mYData; 
	}

	public void setYData(ColumnExt yColumn)
	{
		mYData= yColumn;
	}

	@Override
	public void add(double x, double y)
	{
		mXData.add(x);
		mYData.add(y);
		// Listeners are called only after both columns have grown, so one that reads the data back
		// sees x and y of equal size.
		for(XYDataListener l : mListeners)
			l.PointAdded(x, y);
	}
	
	public void insert(int index, double x, double y)
	{
		// Both columns are shifted at the same index, and listeners get the same PointAdded call
		// as for an append, with no position given.
		mXData.add(index, x);
		mYData.add(index, y);
		for(XYDataListener l : mListeners)
			l.PointAdded(x, y);
	}

    // x and y values interleaved: x0, y0, x1, y1, ...
    public double[] to1DdoubleArray()
    {
    	double[] arr= new double[GetNbrData() * 2];
    	for(int i= 0; i < GetNbrData(); i++)
    	{
    		arr[i*2]= mXData.at(i);
    		arr[i*2+1]= mYData.at(i);
    	}
    	
    	return arr;
    }
    
    public String dataToString()
    {
    	StringBuffer builder= new StringBuffer();
    	for(int i= 0; i < GetNbrData(); i++)
    	{
			// The ", \n" separator goes before every pair except the first, which gives "x0, y0,
			// \nx1, y1".
			if (i > 0)
				builder.append(", \n");
    		
    		builder.append((Object) mXData.get(i));
			builder.append(", ");
    		builder.append((Object) mYData.get(i));
    	}
    	return builder.toString();
    }
}
