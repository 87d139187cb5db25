package be.ac.garvevex.ir.data;

import be.ac.garvevex.ir.data.distribution.DiscretizedDistribution;
import be.ac.garvevex.ir.data.distribution.UniVariateDistribution;
import be.ac.garvevex.ir.data.functions.UniVarLearnableFunction;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.FloatColumn;

import java.awt.Color;
import java.awt.Stroke;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Simple struct containing the chart options. Currently this is used as a base class, assuming
 * that most options are often the same. <br>
 * Note that many points take the value NOT_SET (-239834787) if it is unchanged by the user, so
 * that a function might set it's own points (like min- and max points).
 * @see Chart
 * @see DiscreteDataChart
 */
public class  ChartOptions implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Bounds and marks holding this value are computed from the data. The int is converted to
	 * float the same way on both sides of ==, so the comparison matches. A user value equal to
	 * that float also counts as unset.
	 */
	public static final int NOT_SET = -239834787;

	public String	mName; // Name of this chart. 
	/**
	 * The list index is the curve number.
	 */
	protected ArrayList<Color>	mCurveColors = new ArrayList<Color>(20);
	public Color	mAxesColor = Color.black;
	public boolean	mBlackToWhiteColors = false;
	public boolean	mAllBlack = false;	// Overrides mCurveColors
	public boolean	mDrawPoint = true; 
	public boolean 	mDrawCircle = true; 
	public boolean 	mDrawColorsAsForms = false; 
	public boolean	mShowPointsClear = false;	// If true, a ChartClearPoints is used
	public boolean	mShowFirstAsPoints = false;
	public boolean   mShowGrid = false;
	public int		mPointSize = 6;
	public int		mFillWithNbrPoints = -1;
	public int		NBR_COLORS = 10;
	public boolean	mConnectDataPoints = true; 
	public boolean	mConnectConstant = false;  // If data with irregular x values, should we make connections?
	public boolean	mShowAxesNames = true; 
	public boolean	mShowLegend = true; 
	public boolean	mShowAxMarks = true; // If mShowAxesNames is true, show min and max x/y values at both axis
	public boolean	mShowCorrelation = true;
	public Stroke	stroke = null;              
	public Stroke   strokeForFirstCurve = null;
	public boolean  mHistogram;
	public boolean	mShowXmarks = true; 
	public boolean 	mShowYmarks = true; 
	public boolean	mShowYAx = true;
	public float	mXFirstMark=NOT_SET;      // Where the marks on the x-axis start.
	public float	mXMarkInterval=NOT_SET; 
	public float	mYFirstMark=NOT_SET;
	public float	mYMarkInterval=NOT_SET; 

	public int 		mMinIntervalWidth=40;
	public float	mXMax=NOT_SET;
	public float	mYMax=NOT_SET;
	public float	mXMin=NOT_SET;
	public float 	mYMin=NOT_SET;
	public float	mXWindowSz=NOT_SET;
	public float   	mYOffset=NOT_SET;
	public boolean  mMinMaxSliders = true; 
	public boolean	mShowLegendsAtRight = true; // Otherwise at bottom
	public boolean  mXIsIncremental = true; // Skipped connected points if irregular x-value? 
	public boolean  mXIsInteger = false; // If true, round calculations of x.
	public boolean  mYIsInteger = false; // If true, round calculations of y.	
	public float	mXPrecision=NOT_SET;
	public float	mYPrecision=NOT_SET;
	/**
	 * mData and mDataVisible stay parallel, with the same size and order; every add and remove
	 * updates both.
	 */
	private ArrayList<XYData>	mData = new ArrayList<XYData>();
	private ArrayList<Boolean> mDataVisible = new ArrayList<Boolean>();
	/* Here we have an array of vectors containing labeled data. The probe can add points to extend the vector. */
	private ArrayList<Vector<String>> mLabels = new ArrayList<Vector<String>>();
	protected ColumnExt	mXCol;
	
	public ChartOptions(String name) {
		mName = name;
		initializeColors();
	}
	
	public ChartOptions(XYData _data) {
		AddData(_data);
		mName = _data.GetName();
		initializeColors();
	}

	/**
	 * Same settings as freqTableOptions, plus the table as data.
	 */
	public ChartOptions(FrequencyTable freqTable) {
		AddData(freqTable);
		mName = freqTable.GetName();
		initializeColors();
		
		mConnectConstant = true;
		mDrawPoint = false;
		mShowGrid = false;
		mMinMaxSliders = false;
		mShowCorrelation = false;
	}

	
	public ChartOptions(String name, XYData _data) {
		mName = name;
		AddData(_data);
		initializeColors();
	}

	/**
	 * The y axis is fixed to start at 0.
	 */
	public ChartOptions(String name, String xName, UniVariateDistribution distr) {
		this(name, new XYRawData(xName, distr));
		mYMin = 0;
		mShowFirstAsPoints = false;
		mDrawPoint = false;
		mConnectDataPoints = true;
	}

	public ChartOptions(String name, String xName, DiscretizedDistribution distr) {
		this(name, new XYRawData(xName, distr));
		mYMin = 0;
		mShowFirstAsPoints = false;
		mDrawPoint = false;
		mConnectDataPoints = true;
	}	
	
	
	

	public static ChartOptions freqTableOptions(String name) {
		// new ChartOptions(name) + what FrequencyTable(Data) showed
		ChartOptions opt = new ChartOptions(name);
		opt.mConnectConstant = true;
		opt.mDrawPoint = false;
		opt.mShowGrid = false;
		opt.mMinMaxSliders = false;
		opt.mShowCorrelation = false;
		return opt;
	}
	
	public JFrame show() {return show(400);}
	public JFrame show(int preferredSize)
	{
		/* Create Chart, and show it... */
		JFrame    	frame;
		Chart 	   	graph;

		frame = new JFrame(mName);
		// mShowPointsClear selects the spreading subclass, as in chartPanel.
		if (mShowPointsClear)
			graph = new ChartClearPoints(this);
		else
			graph = new Chart(this);
		frame.setContentPane(graph);
		frame.pack();
		frame.setVisible(true);
		
		return frame;
	}
	
	public Chart chartPanel() {
		if (mShowPointsClear) return new ChartClearPoints(this);
		return new Chart(this);
	}
	
	/**
	 * Rebuilt from scratch. Constructors call this before any flag is changed, so setting
	 * mBlackToWhiteColors later needs another call. Grey scale is black followed by NBR_COLORS
	 * greys from dark to light. With 10, integer 255/10 is 25, giving 5 for i=10 up to 230 for
	 * i=1, 11 colors in all. Otherwise there are 9 fixed colors, with black at index 0.
	 */
	public void initializeColors() {
		mCurveColors.clear();
		
		if (mBlackToWhiteColors)
		{
			mCurveColors.add(Color.black);
			for (int i = NBR_COLORS; i > 0; i--)
				mCurveColors.add(new Color((int)(255-255/NBR_COLORS*i), (int)(255-255/NBR_COLORS*i), (int)(255-255/NBR_COLORS*i)));
		} else
		{
			mCurveColors.add(Color.black);
			mCurveColors.add(Color.red);
			mCurveColors.add(Color.green);
			mCurveColors.add(Color.blue);
			mCurveColors.add(Color.magenta);
			mCurveColors.add(Color.cyan);
			mCurveColors.add(Color.gray);
			mCurveColors.add(Color.orange);
			mCurveColors.add(Color.white);
		}
	}
	
	// Data actions:	
	public void AddData(XYData _data)	{
		// Duplicates are detected with equals and rejected.
		if (mData.contains(_data))
			throw new IllegalArgumentException("Data is already in chart");
		mData.add(_data);
		mDataVisible.add(true);
	}
	
	public void addFunction(UniVarLearnableFunction fun) {
		// The x column is built once, from the x range at that moment: 200 points from min in
		// steps of (max-min)/200. Max itself is excluded. Later functions reuse this column even
		// if the range has changed. With no curves, mXMin and mXMax must be set.
		if (mXCol == null) {
			int n = 200;
			float min = (float) GetXMin();
			float max = (float) GetXMax();
			float step = (max - min)/n;
			float[] arr = new float[n];
			for (int i = 0; i < n; i++)
				arr[i] = min + i*step;
			mXCol = new FloatColumn("x", "", arr);
		}
		
		float[] points = new float[mXCol.size()];
		for (int i = 0; i < mXCol.size(); i++)
			points[i] = (float) fun.f(mXCol.at(i));
		
		XYRawData data = new XYRawData(mXCol, new FloatColumn("y", "", points));
		data.SetName(fun.type());
		AddData(data);
	}
	
	public void RemoveData(XYData _data)
	{
		// Matches by identity, unlike the equals check in AddData. Only the first match is
		// removed; unknown data is ignored.
		for (int i = 0; i < mData.size(); i++)
			if (mData.get(i) == _data)	{
				mData.remove(i);
				mDataVisible.remove(i);
				if (i < mLabels.size()) mLabels.remove(i);
				break;
			}
	}

	public void RemoveData(int index)
	{
		// An index past the end is ignored. A negative index throws from ArrayList.
		if (index < mData.size())
		{
			mData.remove(index);
			mDataVisible.remove(index);
			if (index < mLabels.size()) mLabels.remove(index);
		}
	}

	// Appends the labels of the next curve; curveNbr is not used
	public void setLabels(int curveNbr, Vector<String> curveLabels)
	{
		// getLabel looks labels up by position, so calls must come in curve order.
		mLabels.add(curveLabels);
	}

	public void SetColor(int curveNbr, Color c)	 {
		// curveNbr must already have a color; ArrayList.set throws otherwise.
		mCurveColors.set(curveNbr, c);
	}
	
	// Data access:
	public String GetName()	{
		return mName;
	}

	public String GetXName() {
		return GetXYData(0).GetXName();		
	}

	public String GetYName() {
		return GetXYData(0).GetYName();		
	}

	public String GetXUnit() {
		return GetXYData(0).GetXUnit();		
	}

	public String GetYUnit() {
		return GetXYData(0).GetYUnit();		
	}

	
	public int GetNbrCurves()	{
		return mData.size(); 
	}
	
	public boolean GetCurveVisible(int curve) {
		// Curves past the visibility list are reported as hidden instead of throwing.
		if (curve >= mDataVisible.size()) {
			// This must by caused by bizar probe changes - since we are called first (?), 
			// dataVisibleArray must still point to older representation of mData.
			// Hense, it should not contain additional data.
			if (mDataVisible.size() != mData.size())
				System.err.println("Bizar event in ChartOptions: data array (containing " + GetXYData(0) + ") differs in size (" + mData.size() + ") from dataVisibleArray (" + mDataVisible.size() + ")??");
			return false;
		}
		return mDataVisible.get(curve);
	}

	public void setCurveVisible(int curve, boolean visible) {
		mDataVisible.set(curve, visible);
	}

	
	/**
	 * Returns null past the end; a negative index throws.
	 */
	public XYData GetXYData(int i)	{
		if (i < mData.size())
			return mData.get(i);
		else
			return null;
	}
	
	public ColumnExt xColumn(int curve) {
		if (curve < GetNbrCurves())
			return mData.get(curve).xData();
		else
			return null;
	}

	public ColumnExt yColumn(int curve) {
		if (curve < GetNbrCurves())
			return mData.get(curve).yData();
		else
			return null;
	}
	
	public Iterator DataXIterator(int i) {
		return GetXYData(i).DataXIterator();
	}
	
	public Iterator DataYIterator(int i) {
		return GetXYData(i).DataYIterator();
	}
	
	public int GetNbrDataPoints(int i) {
		return GetXYData(i).GetNbrData();
	}

	public int GetTotalNbrDataPoints() {
		int sum = 0;
		for (int i = 0; i < mData.size(); i++)
			sum += GetXYData(i).GetNbrData();
		return sum;
	}

	public double GetXMax() {
		if (mXMax == NOT_SET)
			return GetRealXMax();
		else				
		return mXMax;
	}
	
	/**
	 * Needs at least one curve. Hidden curves are included in the scan, as in the other GetReal
	 * methods.
	 */
	public double GetRealXMax() {
		double m = GetXYData(0).GetXMax();		
		for (int i=1; i < mData.size(); i++)
			if (m < GetXYData(i).GetXMax())
				m = GetXYData(i).GetXMax();
		return m;
	}

	public double GetXMin() {
		if (mXMin == NOT_SET)
			return GetRealXMin();
		else				
		return mXMin;
	}
	
	public double GetRealXMin() {
		double m = GetXYData(0).GetXMin();		
		for (int i=1; i < mData.size(); i++)
			if (m > GetXYData(i).GetXMin())
				m = GetXYData(i).GetXMin();
		return m;
	}

	public double GetYMax() {
		if (mYMax == NOT_SET)
			return GetRealYMax();
		else				
		return mYMax;
	}
	
	public double GetRealYMax() {
		double m = GetXYData(0).GetYMax();		
		for (int i=1; i < mData.size(); i++)
			if (m < GetXYData(i).GetYMax())
				m = GetXYData(i).GetYMax();
		return m;
	}

	public double GetYMin() {
		if (mYMin == NOT_SET)
			return GetRealYMin();
		else				
		return mYMin;
	}
	
	public double GetRealYMin() {
		double m = GetXYData(0).GetYMin();		
		for (int i=1; i < mData.size(); i++)
			if (m > GetXYData(i).GetYMin())
				m = GetXYData(i).GetYMin();
		return m;
	}

	public Color GetColor(int curveNbr) {
		if (mAllBlack)
			return Color.BLACK;
		else
		{
			// Missing colors are filled with random ones and kept, so a curve keeps its color
			// across repaints.
			if (curveNbr >= mCurveColors.size()) {
				// This should not happen if mCurveColors is set properly
				for (int i=mCurveColors.size(); i <= curveNbr; i++)
					mCurveColors.add(new Color((float) Math.random(), (float) Math.random(), (float) Math.random()));
			}
			return (Color) mCurveColors.get(curveNbr);
		}
	}
	
	/**
	 * Most general GetColor: selects color based on the particular data point.
	 */
	public Color GetColor(final int curveNbr, final int dataIndex, final float x, final float y) {
		return GetColor(curveNbr);
	}
	
	public int getShape(final int curveNbr, final int dataIndex) {
		return curveNbr; // Default shape is curveNbr
	}

	public String getLabel(final int curveNbr, final int dataIndex, final float x, final float y) {
		if (mLabels.size() > curveNbr && mLabels.get(curveNbr).size() > dataIndex)
			return (String) mLabels.get(curveNbr).get(dataIndex);
		else
			return "point " + dataIndex + " (" + x + ", " + y + ") of curve " + curveNbr;
	}
	
	public int GetNbrCurveLegends() {
		// A single curve gets no legend.
		if (GetNbrCurves() > 1)
			return GetNbrCurves();
		else
			return 0;
	}

	public Color GetLegendColor(int legend)
	{
		return GetColor(legend);
	}
	
	public String GetLegendName(int legend)
	{
		return GetXYData(legend).GetName();
	}
}
