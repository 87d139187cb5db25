package be.ac.garvevex.ir.data;

import be.ac.garvevex.ir.data.distribution.DiscretizedDistribution;
import be.ac.garvevex.ir.data.distribution.UniVariateDistribution;
import be.ac.garvevex.ir.util.GUI;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.FloatColumn;
import edu.cmu.tetrad.data.IntColumn;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Stroke;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Helper class that contains options for how data need to be symbolised in charts
 *
 *
 */
public class ChartOptions implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Sentinel for "not set" in the float limit and mark fields. A float cannot hold every int
     * this large, so a test like mXMax == NOT_SET matches only because both sides are converted to
     * float. Widening a stored value to double before comparing would no longer match.
     */
    final public static int NOT_SET = -239834787;

    /** Name of this chart */
    public String mName;
    /** The colors that are used to colour the lines of different curves */
    protected ArrayList<Color> mCurveColors = new ArrayList<Color>(20);
    /** The colour that is used to draw the axes, default black */
    public Color mAxesColor = Color.black; //default black axes
    /** Background colour, default null: no background colour */
    public Color backgroundColor = null;
    /** Gradually change the colour of the curves from black to white, by default false */
    public boolean mBlackToWhiteColors = false;
    /** All datapoints get color black */
    public boolean mAllBlack = false;
    /** Draw the data points of a curve, by default true */
    public boolean mDrawPoint = true;
    /** Draw form of point circular ? */
    public boolean mDrawCircle = true;
    /** Draw forms of points based on color of the point, by default false */
    public boolean mDrawColorsAsForms = false;
    /** If specified, a cloud of packed points will be shown instead of every individual point */
    public boolean mShowPointsClear = false;
    /** Draw the grid, by default false */
    public boolean mShowGrid = false;  // draw the grid
    /** Size of the data points, by default 6 */
    public int mPointSize = 6;
    /** Fill setting for the shapes, by default -1 */
    public int mFillWithNbrPoints = -1;
    
    /** Number of colours that this chart uses to colour the different curves, default 10 */
    public int NBR_COLORS = 10;
    /** If there are multiple curves, these must be displayed in a legend, this is the size of it, default 18 */
    public int legendFontSize = 18;
    /** Connect the data points of a curve, by default true */
    public boolean mConnectDataPoints = true;
    /** Connect the data points with constant (step) segments, by default false */
    public boolean mConnectConstant = false;
	/** Show the name of the axes, by default true */
    public boolean mShowAxesNames = true;
    /** Shows the legend of the chart, by default true */
    public boolean mShowLegend = true;
    /** Shows the little lines that mark the axes, default true */
    public boolean mShowAxMarks = true;
    /** Show the correlation coefficient on the chart, by defaut false */
    public boolean mShowCorrelation = false; // show the correlation
    /** Show the text of the legend in bold, by default true */
    public boolean legendInBold = true;
    /** Draw the points of the first curve, by default false */
    public boolean mDrawPointsOfFirst = false; // draw points of first curve
    /** Connect the points of the first curve, by default false */
    public boolean mConnectPointsOfFirst = false; // connect points of first curve

    /** Line shape and thickness*/
    public Stroke stroke = null;
    public Stroke strokeForFirstCurve = null;

    public ArrayList<String> legendExtra = new ArrayList<String>();

    /** Draw histogram with bars */
    public boolean mHistogram;


    /** Name of the x-axis, by default the name of the x data */
    // when name is set, don't take the x name of the first curve
    public String mXaxName = null;
    /** Name of the y-axis, by default the name of the y data */
    public String mYaxName = null;
    /** Display numbers on the x-axis, by default true */
    public boolean mShowXmarks = true;   // Display the values on the x-axis
    /** Display numbers on the y-axis, by default true */
    public boolean mShowYmarks = true;   // Display the values on the y-axis
    /** Display the y-axis itself, by default true */
    public boolean mShowYAx = true;   // Display the y-axis
    /* Display the axis in logarithmic scale, by default false */
    public boolean mLogarithmicX = false; //Logarithmic X Axis
    public boolean mLogarithmicY = false; //Logarithmic Y Axis
    /** align coordinate axes on zero y point for x axis resp. zero x coordinate for y Axis */
    public boolean mAxesOnZero = false;

    /** Position of the first mark on the x-axis, NOT_SET by default */
    public float mXFirstMark = NOT_SET;
    /** Interval between the marks on the x-axis */
    public float mXMarkInterval  = NOT_SET;
    /** Position of the first mark on the y-axis, NOT_SET by default  */
    public float mYFirstMark = NOT_SET;
    /** Interval between the marks on the y-axis */
    public float mYMarkInterval = NOT_SET;

    /** Minimum number of pixels between marks on the axes, default 40 */
    public int mMinIntervalWidth = 40;

    /// the following limit the range of the axes with respect to the data, NOT_SET means: autorange
    /** Maximum x-axis value*/
    public float mXMax = NOT_SET;
    /** Maximum y-axis value */
    public float mYMax = NOT_SET;
    /** Minimum x-axis value */
    public float mXMin = NOT_SET;
    /** Minimum y-axis value */
    public float mYMin = NOT_SET;
    /** Size of the x-axis window*/
    public float mXWindowSz = NOT_SET; // specify the size in stead of both minimum and maximum
    /** Offset between the axes and the border of the display panel, default NOT_SET */
    public float mYOffset = NOT_SET;

    /** Display separate sliders for min and max, by default true */
    public boolean mMinMaxSliders = true;       //配置控制缩放的横纵坐标约束的
    /** Show the curve names at the right-trop of the display panel, by default true */
    public boolean mShowLegendsAtRight = true;
    /** x values are unique and increasing or decreasing (true). False if the x range 0->1 has 10 points */
    public boolean mXIsIncremental = true;
    /** Integer x data, by default false */
    public boolean mXIsInteger;   // integer x data
    /** Integer y data, by default false */
    public boolean mYIsInteger;   // integer y data
    /** Display precision of the x axis */
    public float mXPrecision = NOT_SET;
    /** Display precision of the y axis */
    public float mYPrecision = NOT_SET;

    /** XY data (
        mData.getX() is used as the data values for the x-axis, mData.getY() as the y values) */
    private ArrayList<XYData> mData = new ArrayList<XYData>(); // XY columns
    /** Indicates for each curve whether it should be visible or not */
    private ArrayList<Boolean> mDataVisible = new ArrayList<Boolean>();

    /** Labels for data points; outer map's keys are curve number, map values are the labels for that curve.
     * labels Vector's keys are the data point numbers, values are the labels*/
    private Map<Integer, Vector<String>> mLabels = new TreeMap<Integer, Vector<String>>();

    /** column containing the standard deviation for every data column */
    public ArrayList<ColumnExt> mDataStddev = new ArrayList<ColumnExt>();
    /** confidence limits used for plotting stddevs */
    public final float confidenceLimits=0.95f;
    
    protected ColumnExt mXCol;

    

    /**
     * Constructor to create a chart for which we want to add our data
     * @param name
     */
    public ChartOptions(String name) {
        // No curve exists yet, so initializeColors falls back to the fixed palette.
        mName = name;
        initializeColors();
    }

    public ChartOptions(ColumnExt y) {
    	// The y column is plotted against its indices, in an x column named "t".
    	this(y.name(), createColumnWithIndices(y.size()),y);
    }

    public ChartOptions(XYData data) {
        // AddData rejects null before GetName is reached, so a null argument gives
        // IllegalArgumentException rather than NullPointerException.
        AddData(data);
        mName = data.GetName();
        initializeColors();
    }


    /**
     * Uses the same display settings as freqTableOptions, but also anchors both axes at zero and
     * caps x at the table's value range.
     */
    public ChartOptions(FrequencyTable freqTable) {
        AddData(freqTable);
        mName = freqTable.GetName();
        initializeColors();
        mConnectConstant = true;
        mDrawPoint = false;       // don't draw points
        mShowGrid = false;
        mMinMaxSliders = false;   // no MinMaxSliders
        mShowCorrelation = false;
        mYMin = 0.0f;
        mXMin = 0.0f;
        mXMax = freqTable.mMaxValueRange;
    }

    public ChartOptions(String name, double [] x, double [] y) {
    	this(name, new XYRawData(name, x, y));
    }

    public ChartOptions(String name, ColumnExt x, ColumnExt y) {
        this(name, new XYRawData(name, x, y));
    }

    public ChartOptions(ColumnExt x, ColumnExt y) {
    	this(y.name() + " versus " + x.name(), new XYRawData(x,y));
    }


    public ChartOptions(String name, XYData data) {
        mName = name;
        AddData(data);
        initializeColors();
    }

    public ChartOptions(String name, String xName, UniVariateDistribution distr){
        this(name, new XYRawData(xName, distr));
        // Distributions are drawn as connected lines with the y axis starting at zero.
        mYMin = 0.0f;
        mDrawPointsOfFirst = false;
        mDrawPoint = false;
        mConnectDataPoints = true;
    }
    
    public ChartOptions(String name, String xName, DiscretizedDistribution distr){
        this(name, new XYRawData(xName, distr));
        mYMin = 0.0f;
        mDrawPointsOfFirst = false;
        mDrawPoint = false;
        mConnectDataPoints = true;
    }
    
    public ChartOptions(UniVarFunction f, double xMin, double xMax, int nbr){
        this(f.toString(), new XYRawData("x", f, xMin, xMax, nbr));
        mYMin = 0.0f;
        mDrawPointsOfFirst = false;
        mDrawPoint = false;
        mConnectDataPoints = true;
        mShowCorrelation = false;
    }

    /**
     * Options necessary to properly disply a frequency table
     * @param name Name of the chart
     * @return
     */
    public static ChartOptions freqTableOptions(String name){
        ChartOptions opt = new ChartOptions(name);
        opt.mConnectConstant = true;
        opt.mDrawPoint = false;       // don't draw points
        opt.mShowGrid = false;
        opt.mMinMaxSliders = false;   // no MinMaxSliders
        opt.mShowCorrelation = false;
        return opt;
    }

    /**
     * Builds the values 0 to N-1 so that a column can be plotted against its positions. N = 0
     * gives an empty column, and a negative N throws NegativeArraySizeException.
     */
    public static IntColumn createColumnWithIndices(int N){
    	int[] idx = new int[N];
    	for (int i=0; i< N; i++){
    		idx[i] =i;
    	}
    	return new IntColumn("t", "", idx);
    }

    // SHOW METHODS....

    /**
     * create a frame to show these chart options
     */
    public JFrame show(){
        return show(Chart.PREFERRED_SIZE);
    }

    /**
     * create a frame to show this chart with specified display panel size
     * @param preferredSize the preferred size of the display panel
     * @return frame to show the chart
     */
    public JFrame show(int preferredSize){
        return show(new Dimension(preferredSize, preferredSize));
    }

    /**
     * create a frame to show this chart with the specified dimension of the chart/display panel
     * @param dim
     * @return frame to show the chart
     */
    public JFrame show(Dimension dim){
        return show(mName, dim);
    }

    /**
     * create a frame to show this chart with a certain title
     * @param title
     * @return frame to show the chart
     */
    public JFrame show(String title){
        return show(title, new Dimension(Chart.PREFERRED_SIZE, Chart.PREFERRED_SIZE));
    }

    /**
     * create a frame to show this chart with a certain title and dimensions
     * @param title title for the dialog
     * @param dim preferred size of the dialog
     * @return JFrame containing the chart
     */
    public JFrame show(String title, Dimension dim){
        Chart graph;
        // mShowPointsClear selects the packed-cloud chart; it must be set before the chart is
        // created.
        if (mShowPointsClear){
            graph = new ChartClearPoints(this, dim);
        } else {
            graph = new Chart(this, dim);
        }
        return GUI.showInFrame(graph, title);
    }

    /**
     * Create a {@link Chart} panel for these chart options.
     * The returned panel can be used by other modules.
     * @return Graph object
     */
    public Chart chartPanel(){
        if (mShowPointsClear){
            return new ChartClearPoints(this);
        } else {
            return new Chart(this);
        }
    }

    /**
     * create a Chart object with the specified dimension
     * @param preferredSize
     * @return Graph
     */
    public Chart chartPanel(Dimension preferredSize){
        if (mShowPointsClear){
            return new ChartClearPoints(this, preferredSize);
        } else {
            return new Chart(this, preferredSize);
        }
    }

    /**
     * Set the default colors for each curve
     */
    public void initializeColors() {
        // Clearing discards any colours set through SetColor. The constructors call this while
        // mBlackToWhiteColors is still false, so the grey scale only appears if this method is
        // called again after setting that flag.
        mCurveColors.clear();
        if(mBlackToWhiteColors){
            // N + 1 grey levels run from black (i = N) to white (i = 0), using integer division.
            // With three curves N = 2, giving 0, 128 and 255. With one curve or none, NBR_COLORS
            // is used instead, and it must not be 0.
            int N = (GetNbrCurves() > 1) ? GetNbrCurves() - 1 : NBR_COLORS;
            for(int i = N; i >= 0; i--){
                mCurveColors.add(new Color((255 - 255 * i / N), (255 - 255 * i / N), (255 - 255 * i / N)));
            }
            return;
        } else {
            mCurveColors.add(Color.black);
            mCurveColors.add(Color.red);
            mCurveColors.add(Color.blue);
            mCurveColors.add(Color.green);
            mCurveColors.add(Color.magenta);
            mCurveColors.add(Color.cyan);
            mCurveColors.add(Color.gray);
            mCurveColors.add(Color.orange);
            // Only nine fixed colours exist. Curves beyond these get random colours from GetColor.
            mCurveColors.add(Color.white);
        }
    }

    /**
     * Add data (a curve) to the chart
     * @param data curve to add
     */
    public void AddData(XYData data) {
        // mData and mDataVisible are parallel lists, and every add or remove must touch both. The
        // duplicate check uses equals, so two equal curves cannot both be added.
        if(data == null)
            throw new IllegalArgumentException("Data that you want to add to the chart is null");
        if(mData.contains(data)) {
            throw new IllegalArgumentException("Data is already in chart");
        }
        mData.add(data);
        mDataVisible.add(true);
    }

    /**
     * Add data curve to the chart, from x and y columns
     * @param name name of the curve
     * @param x x coordinates for the points in this curve
     * @param y y coordinates for the points in this curve
     */
    public void AddData(String name, ColumnExt x, ColumnExt y) {
        AddData(new XYRawData(name, x, y));
    }

    /**
     * Adds a list of column with standard deviations on the data, must be aligned with the data, index at one place is the same!
     * @param data curve to add
     * @param dataStddev column with the standard deviations on the data curve
     */
    public void AddData(XYData data, ColumnExt dataStddev) {
        // mDataStddev is read by curve index. It lines up with the curves only if every curve is
        // added through this overload, with null where there is no deviation column.
        AddData(data);
        mDataStddev.add(dataStddev);
    }

    /**
     *  Adds a column, plotted versus the indices of the values
     */
    public void AddData(ColumnExt y){
    	AddData(new XYRawData(y.name(), createColumnWithIndices(y.size()),y));
    }

    /**
     * Define a function to plot in this chart.
     *
     * @param fun: the function to show
     */
    public void addFunction(UniVarFunction fun){
    	addFunction(fun, "function");
    }

    /**
     * Define a function to plot in this chart.
     *
     * @param fun: the function to show
     * @param name: the name of the function.
     */
    public void addFunction(UniVarFunction fun, String name){
        // The sampling grid is built once, from the x range at the first call, and reused for
        // every later function. All functions therefore share the same x values, even if data
        // added later widens the range. With no curves and no manual limits the range is 0 to 100.
        if(mXCol==null) {
            int n = 10000;
            float min = (float) GetXMin();
            float max = (float) GetXMax();
            // The grid has n points and excludes max. For min 0 and max 1 the step is 0.0001 and
            // the last sample is 0.9999.
            float step = (max-min)/n;
            float [] arr = new float[n];
            for(int i=0; i<n; i++){
                arr[i] = min + i*step;
            }
            mXCol = new FloatColumn("x","",arr);
        }
        float [] points = new float [mXCol.size()];
        for(int i=0; i<mXCol.size(); i++){
            points[i] = (float) fun.f(mXCol.at(i));
        }
        XYRawData data = new XYRawData(mXCol, new FloatColumn("y","",points));
        data.SetName(name);
        // Passing null still adds an entry to mDataStddev, so its indices stay in step with the
        // curve indices.
        AddData(data, null);
    }

    /**
     * removes the given curve from the chart
     * @param data : the data to be removed
     */
    public void RemoveData(XYData data) {
        for(int i = 0; i < mData.size(); i++) {
            // This match is by identity, unlike the equals-based check in AddData, and only the
            // first match is removed.
            if(mData.get(i) == data){
                mData.remove(i);
                mDataVisible.remove(i);
                shiftCurveExtras(i);
                break;
            }
        }
    }

    /**
     * removes a curve from the chart
     */
    public void RemoveData(int index) {
        if(index < mData.size()){
            mData.remove(index);
            mDataVisible.remove(index);
            shiftCurveExtras(index);
        }
    }

    /**
     * Removes the deviation column and labels of a removed curve and moves those of later curves
     * down by one index.
     */
    private void shiftCurveExtras(int index) {
        if (index < mDataStddev.size()) {
            mDataStddev.remove(index);
        }
        mLabels.remove(index);
        TreeMap<Integer, Vector<String>> shifted = new TreeMap<Integer, Vector<String>>();
        for (Map.Entry<Integer, Vector<String>> e : mLabels.entrySet()) {
            int k = e.getKey();
            shifted.put(k > index ? k - 1 : k, e.getValue());
        }
        mLabels.clear();
        mLabels.putAll(shifted);
    }

    /**
     * Set the labels for a certain data curve
     * @param curveNbr curve for which to set the labels
     * @param curveLabels: Vector of labels (Strings) of equal length as the data in the specified curve
     */
    public void setLabels(int curveNbr, Vector<String> curveLabels){
        mLabels.put(curveNbr, curveLabels);
    }

    /**
     * Reset color for one curve
     */
    public void SetColor(int curveNbr, Color c){
        // An index past the end appends the colour at the next free slot, not at curveNbr. With
        // nine colours, curveNbr 12 lands at index 9.
        if (curveNbr < mCurveColors.size()) {
            mCurveColors.set(curveNbr, c);
        } else {
            mCurveColors.add(c);
        }
    }

    /**
     * get the name of the plot
     * @return name
     */
    public String GetName() {
        return mName;
    }

    /**
     * set the name of the plot
     * @param name: the new name for the plot
     */
    public void setName(String name){
        mName = name;
    }

    /**
     * Get the label of the X axis, including unit if there is one to show
     * @return label of X axis
     */
    public String GetXLabel(){
        String str = GetXUnit();
        if (str==null || str.isEmpty()){
            return GetXName();
        }
        return GetXName() + " (" + str + ")";
    }

    /**
     * Get the label of the Y axis, including unit if there is one to show
     * @return label of Y axis
     */
    public String GetYLabel(){
        String str = GetYUnit();
        if (str==null || str.isEmpty()){
            return GetYName();
        }
        return GetYName() + " (" + str + ")";
    }

    /**
     * Get the name of the x value
     * @return name of x value
     */
    public String GetXName() {
        // Without an explicit axis name this needs at least one curve; with none, GetXYData(0)
        // returns null and the call throws NullPointerException.
        return ((mXaxName != null) && !mXaxName.isEmpty()) ? mXaxName : GetXYData(0).GetXName();
    }

    /**
     * Get the name of the y value
     * @return name of y value
     */
    public String GetYName() {
        return ((mYaxName != null) && !mYaxName.isEmpty()) ? mYaxName : GetXYData(0).GetYName();
    }

    /**
     * Get the name of the x unit
     * @return unit of x value
     */
    public String GetXUnit() {
        // Needs at least one curve, for the same reason as GetXName.
        return GetXYData(0).GetXUnit();
    }

    /**
     * get the name of the y unit
     * @return unit of y value
     */
    public String GetYUnit() {
        return GetXYData(0).GetYUnit();
    }

    public int GetNbrCurves() {
        return mData.size();
    }

    public boolean GetCurveVisible(int curve){
        // An index past the end is reported as invisible rather than throwing. The message only
        // appears when the two parallel lists have drifted apart.
        if (curve >= mDataVisible.size()) {
            if (mDataVisible.size() != mData.size()) {
                System.err.println("Bizar event in ChartOptions: data array (containing " + this.GetXYData(0) + ") differs in size (" + this.mData.size() + ") from dataVisibleArray (" + mDataVisible.size() + ")??");
            }
            return false;
        }
        return mDataVisible.get(curve);
    }


    public void setCurveVisible(int curve, boolean visible){
        // Only curves already added can be changed; other indices throw from ArrayList.set.
        mDataVisible.set(curve,visible);
    }

    /**
     * Returns null for an index past the end; a negative index throws.
     */
    public XYData GetXYData(int i) {
        if(i < mData.size()) {
            return mData.get(i);
        }
        return null;
    }

    /**
     * @param curve numbered index of the curve for which to get the x column
     * @return x column
     */
    public ColumnExt xColumn(int curve){
        if (curve < GetNbrCurves()){
            return mData.get(curve).xData();
        }
        return null;
    }

    /**
     * @param curve numbered index of the curve for which to get the y column
     * @return y column
     */
    public ColumnExt yColumn(int curve){
        if (curve < GetNbrCurves()){
            return mData.get(curve).yData();
        }
        return null;
    }

    /**
     * @param curve numbered index of the curve for which to get the standard deviations
     * @return column with the standard deviations, or null if there is none
     */
    public ColumnExt confidenceIntervals(int curve){
        if (curve < GetNbrCurves()){
            // A deviation column stored on the curve itself takes precedence over the one in
            // mDataStddev.
            if (mData.get(curve) instanceof XYRawData){
                XYRawData xy = (XYRawData) mData.get(curve);
                if (xy.mStddevs!=null){
                    return xy.mStddevs;
                }
            }
            if (mDataStddev.size() > curve) {
                return mDataStddev.get(curve);
            }
        }
        return null;
    }

    /**
     * get an iterator over the x values of a certain curve
     * @param i: index of the curve to iterate over
     * @return iterator over the x values of the specified curve
     */
    public Iterator DataXIterator(int i) {
        return GetXYData(i).DataXIterator();
    }

    /**
     * get an iterator over the y values of a certain curve
     * @param i: index of the curve to iterate over
     * @return iterator over the y values of the specified curve
     */
    public Iterator DataYIterator(int i) {
        return GetXYData(i).DataYIterator();
    }

    public int GetNbrDataPoints(int i) {
        return GetXYData(i).GetNbrData();
    }

    public int GetTotalNbrDataPoints() {
        int sum = 0;
        for(int i = 0; i < mData.size(); i++) {
            sum += GetXYData(i).GetNbrData();
        }
        return sum;
    }

    /**
     * get the maximum x value of the data
     * @return maximum x value
     */
    public double GetXMax(){
        // A manual limit wins over the data. The GetReal methods always ignore the manual limits.
        if(mXMax == NOT_SET ) return GetRealXMax();
        else return mXMax;
    }

    public double GetRealXMax(){
        // With no curves the automatic x range is 0 to 100, matching GetRealXMin, and the y range
        // behaves the same way.
        if(mData.size() == 0) return 100;
        // The search starts from -Double.MAX_VALUE because Double.MIN_VALUE is the smallest
        // positive double, not the most negative one.
        double m = -Double.MAX_VALUE;
        for(int i = 0; i < mData.size(); i++) {
            if (GetXYData(i) == null) continue; // no data in this curve
            if(m < GetXYData(i).GetXMax()) m = GetXYData(i).GetXMax();
        }
        return m;
    }

    public double GetXMin(){
        if(mXMin == NOT_SET) return GetRealXMin();
        else return mXMin;
    }

    /**
     * Return the minimum of all x data points, even if it has
     * been manually overruled
     * @return
     */
    public double GetRealXMin(){
        if(mData.size() == 0) return 0f;
        double m = Double.MAX_VALUE;
        for(int i = 0; i < mData.size(); i++) {
            if (GetXYData(i) == null) continue;  // no data points in this curve
            if(m > GetXYData(i).GetXMin()) m = GetXYData(i).GetXMin();
        }
        return m;
    }

    /**
     * @return minimum of positive x data
     */
    public double GetPositiveXMin(){
        return GetPositiveMin(true);
    }

    /**
     * @return minimum of positive y data
     */
    public double GetPositiveYMin(){
        return GetPositiveMin(false);
    }


    /**
     * Returns the smallest strictly positive value over all curves, from x when the flag is true
     * and from y otherwise. A curve whose minimum is above zero contributes that minimum directly;
     * otherwise only its positive values are scanned. With no curves the result is 0.0001.
     */
    public double GetPositiveMin(boolean x){
        if(mData.size() == 0) return 0.0001;

        double m = Double.MAX_VALUE;


        for(int i = 0; i < mData.size(); i++) {
            if (GetXYData(i) == null) continue;  // no data points in this curve


            ColumnExt col = x ? GetXYData(i).xData() : GetXYData(i).yData();
            double _min = col.min();
            if (_min<=0){ // curve contains negative (or zero) values: look only at the positive ones
                // If the curve has no positive value, _min stays Double.MAX_VALUE, or
                // Double.MAX_VALUE / 10 when it also holds a zero. Such a curve never lowers the
                // overall minimum unless every curve is like it.
                _min = Double.MAX_VALUE;
                double _min2 = Double.MAX_VALUE;
                boolean hasZero = false;
                for (int j=0; j<col.size(); j++){
                    double v = col.at(j);
                    if (v==0) hasZero = true;
                    if (v <= 0) continue;
                    // A repeated smallest value falls through to _min2, so 0, 2, 2 gives a gap of
                    // zero, the divisor 10 and a result of 0.2. With only one positive value,
                    // _min2 stays Double.MAX_VALUE, the divisor becomes huge and the result is
                    // only just above zero.
                    if (v<_min2){
                        // keep track of the smallest (_min) and second smallest (_min2)
                        // positive value
                        if (v<_min){
                            _min2 = _min;
                            _min = v;
                        } else {
                            _min2 = v;
                        }
                    }
                }
                // When the curve holds an exact zero, the smallest positive value is shrunk toward
                // zero. For values 0, 2 and 5 the divisor is max(10, 5 - 2) = 10, giving 0.2; for
                // 0, 1 and 100 it is 99, giving about 0.0101.
                if (hasZero){ // make estimate of small positive value
                    // divide by 10 or more if curve contains a 0
                    _min /= Math.max(10,_min2-_min);
                }
            }

            if(_min < m)  m = _min;
        }
        return m;
    }

    public double GetYMax(){
        if(mYMax == NOT_SET) return GetRealYMax();
        else return mYMax;
    }

    public double GetRealYMax(){
        if(mData.size() == 0) return 100;
        double m = -Double.MAX_VALUE;

        for(int i = 0; i < mData.size(); i++) {
            if (GetXYData(i) == null) continue;  // no data points in this curve
            if(m < GetXYData(i).GetYMax()) m = GetXYData(i).GetYMax();
        }
        return m;
    }

    public double GetYMin(){
        if(mYMin == NOT_SET) return GetRealYMin();
        else return mYMin;
    }

    public double GetRealYMin(){
        if(mData.size() == 0) return 0f;
        double m = Double.MAX_VALUE;
        for(int i = 0; i < mData.size(); i++) {
            if (GetXYData(i) == null) continue;       // no data points in this curve
            if(m > GetXYData(i).GetYMin()) m = GetXYData(i).GetYMin();
        }
        return m;
    }

    public void setBounds(float xMin, float xMax, float yMin, float yMax){
        mXMin = xMin;
        // Passing NOT_SET for any bound restores automatic ranging for that bound.
        mXMax = xMax;
        mYMin = yMin;
        mYMax = yMax;
    }
    /**
     * Get color of a certain curve, e.g. to draw that curve
     * @param curveNbr number of the curve for which we need the color
     * @return color of the curve
     */
    public Color GetColor(int curveNbr) {
        // This overrides every colour, including those set with SetColor.
        if(mAllBlack){
            return Color.BLACK;
        }
        // Missing colours up to curveNbr are filled with random ones. Once added, a curve keeps
        // the same colour, but the colours differ from run to run.
        if (curveNbr >= mCurveColors.size()) {
            for (int i = mCurveColors.size(); i <= curveNbr; i++) {
                mCurveColors.add(new Color((float) Math.random(), (float) Math.random(), (float) Math.random()));
            }
        }
        return mCurveColors.get(curveNbr);
    }

    /**
     * Get color of a certain point, in a certain curve, e.g. towrite it
     * @param curveNbr number of the curve for which we need the color
     * @return color of the point
     */
    public Color GetColor(int curveNbr, int dataIndex, float x, float y) {
        // Every point takes its curve's colour; the point arguments are not used here.
        return GetColor(curveNbr);
    }

    /**
     * Get symbol shape of a certain point, in a certain curve
     * @param curveNbr number of the curve for which we need the shape
     * @return shape index of the point
     */
    public int getShape(int curveNbr, int dataIndex) {
    	// The shape index is simply the curve number, so all points of a curve share one shape.
    	return curveNbr;
    }

    /**
     * Get label of a certain value, in a certain curve
     * @param curveNbr number of the curve in which the point resides
     * @param dataIndex index of the point in its curve
     * @param x x value of the point
     * @param y y value of the point
     * @return string containing a label for this point
     */
    public String getLabel(int curveNbr, int dataIndex, float x, float y) {
        // A label is used only when the curve's label vector reaches dataIndex; otherwise a
        // generated description of the point is returned.
        if (mLabels.containsKey(curveNbr) && mLabels.get(curveNbr).size() > dataIndex){
            return mLabels.get(curveNbr).get(dataIndex);
        } else {
            return "point " + dataIndex + " (" + x + ", " + y + ") of curve " + curveNbr;
        }
    }

    /**
     * The number of legends equals the number of curves, or 0 if there is only one curve
     * @return number of legends that need to be in the legend of the chart
     */
    public int GetNbrCurveLegends() {
        // A single curve gets no legend entries.
        return (GetNbrCurves() > 1) ? GetNbrCurves() : 0;
    }

    /**
     * The color of the legend nbr legend is the color of the curve with the same number
     * @param legend number of the legend, from 0 to GetNbrCurveLegends()-1
     * @return color of the legend (= color of the curve)
     */
    public Color GetLegendColor(int legend) {
        return GetColor(legend);
    }

    /**
     * The name of the legend is the name of the data curve
     * @param legend number of the legend, from 0 to GetNbrCurveLegends()-1
     * @return name of the corresponding data curve
     */
    public String GetLegendName(int legend) {
        // legend must be a valid curve index, or GetXYData returns null and this throws.
        return GetXYData(legend).GetName();
    }
}
