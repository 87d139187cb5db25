/*
 * Swing panel that plots the curves held by a ChartOptions object, with axes, tick marks, grid,
 * title, legend, axis names and an optional correlation line; with no options it draws bare axes
 * and a "No data yet..." title. Each paint first lays out pixel anchors (SetGraphicsSize), then
 * derives the visible data range (SetRanges). convertX/convertY and their inverses read both, so
 * the mouse handlers use the layout of the last paint. Four ResizeSlider children write axis
 * limits back into ChartOptions and call DataHasChanged, which repaints and drops the cached
 * correlation. Mouse presses rebuild a popup menu whose items flip ChartOptions flags and repaint.
 */
package be.ac.garvevex.ir.data;

import be.ac.garvevex.ir.util.GUI;
import be.ac.garvevex.ir.util.JJRadioButtonMenuItem;
import be.ac.garvevex.ir.util.ResizeSlider;
import be.ac.garvevex.ir.util.SaveJpgImageAction;
import be.ac.garvevex.ir.util.StandardGraphics;
import be.ac.garvevex.ir.util.StatUtils;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.DataUtils;
import edu.cmu.tetrad.data.FloatColumn;

import flanagan.math.Fmath;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ConcurrentModificationException;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;

/**
 *
 * Charts visualize XYData on the screen.
 * If there is no data, plain axes with the title "No data yet..." are shown.
 */
public class Chart extends JPanel implements XYDataListener {

  /**
   * The data set that this Chart visualizes.
   * @serial
   */
  protected ChartOptions mOpt;

  /**
   * Axis-limit sliders. They are null whenever removeSliders has run or they were never built, so
   * code checks mXMaxSlider before touching the group.
   */
  protected JSlider mXMaxSlider, mXMinSlider, mYMaxSlider, mYMinSlider;

  /**
   * Minimum width and height in pixels, set as the panel's minimum size by the main constructor.
   */
  public static final int MIN_SIZE = 160;

  /**
   * Preferred Chart size.
   */
  public static final int PREFERRED_SIZE = 400;

    /** Margin to the border of the component.
     * Calculate automaticaly default value is -239834787 */
  protected int mMargin = -239834787;

  /**
   * With no options, the panel shows the placeholder axes and still builds the sliders, because
   * the constructor only skips them when options exist and turn them off.
   */
  public Chart() {
    this(null, new Dimension(PREFERRED_SIZE, PREFERRED_SIZE));
  }

  public Chart(ChartOptions chartOptions) {
    this(chartOptions, new Dimension(PREFERRED_SIZE, PREFERRED_SIZE));
  }

  public Chart(Dimension preferredSize) {
    this(null, preferredSize);
  }

  public Chart(ChartOptions chartOptions, Dimension preferredSize) {
    // A null layout means children get no automatic placement; DrawPlainAxes positions the sliders
    // by hand with setBounds on every paint.
    super(null); //use a null layout
    mOpt = chartOptions;
    setPreferredSize(preferredSize);
    setMinimumSize(new Dimension(MIN_SIZE, MIN_SIZE));
    // Sliders are built unless the options explicitly turn them off.
    if(chartOptions == null || chartOptions.mMinMaxSliders) constructSliders();

            // One listener serves both the popup menu (press) and the point labels (click).
            addMouseListener(new ChartMouseListener());
  }

  public ChartOptions chartOptions(){
    return mOpt;
  }

  /**
   * Keeps the slider children in step with the mMinMaxSliders flag when the options object is
   * swapped, then repaints.
   */
  public void setChartOptions(ChartOptions chartOptions){
    // The old options had sliders (or there were none, which also builds them), and the new ones
    // turn them off.
    if(chartOptions!=null && !chartOptions.mMinMaxSliders &&
       (mOpt==null ||mOpt.mMinMaxSliders)) removeSliders();
    // The reverse case: the old options had sliders off, and the new ones want them or are null.
    if(mOpt!=null && !mOpt.mMinMaxSliders &&
        (chartOptions==null ||chartOptions.mMinMaxSliders)) constructSliders();
    mOpt = chartOptions;
    DataHasChanged();
  }

  /**
   * Any value other than the sentinel held in mMargin overrides the width-based margin in
   * SetGraphicsSize, but only while options are set.
   */
  public void setMargin(int margin){
    mMargin = margin;
  }
    /**
     * Builds four sliders, one per axis end. Each getCurrentValue lazily replaces an unset limit
     * (the ChartOptions.NaN marker) with the real data bound, so the option then holds a fixed
     * limit and SetRanges stops adding padding on that side. resizeValue stores the new limit and
     * repaints.
     */
    protected void constructSliders() {
    // Range seen by the max slider is the current max minus the effective minimum.
    mXMaxSlider = new ResizeSlider() {
      protected float getCurrentValue() {
        if (mOpt.mXMax == ChartOptions.NaN)
          mOpt.mXMax = (float) mOpt.GetRealXMax();
        return mOpt.mXMax;
      }
      protected float getCurrentRange() {
        return mOpt.mXMax - (float) mOpt.GetXMin();
      }
      protected void resizeValue(final float newValue) {
        if (mOpt != null) {
          mOpt.mXMax = newValue;
          DataHasChanged();
        }
      }
    };
    // Min slider: the range is the effective maximum minus the current minimum.
    mXMinSlider = new ResizeSlider(false) {
      protected float getCurrentValue() {
        if (mOpt.mXMin == ChartOptions.NaN)
          mOpt.mXMin = (float) mOpt.GetRealXMin();
        return mOpt.mXMin;
      }
      protected float getCurrentRange() {
        return (float) mOpt.GetXMax() - mOpt.mXMin;
      }
      protected void resizeValue(final float newValue) {
        if (mOpt != null) {
          mOpt.mXMin = newValue;
          DataHasChanged();
        }
      }
    };
    // The vertical counterparts follow the same pattern for the y axis.
    mYMaxSlider = new ResizeSlider(ResizeSlider.VERTICAL) {
      protected float getCurrentValue() {
        if (mOpt.mYMax == ChartOptions.NaN)
          mOpt.mYMax = (float) mOpt.GetRealYMax();
        return mOpt.mYMax;
      }
      protected float getCurrentRange() {
        return mOpt.mYMax - (float) mOpt.GetYMin();
      }
      protected void resizeValue(final float newValue) {
        if (mOpt != null) {
          mOpt.mYMax = newValue;
          DataHasChanged();
        }
      }
    };
    mYMinSlider = new ResizeSlider(ResizeSlider.VERTICAL, false) {
      protected float getCurrentValue() {
        if (mOpt.mYMin == ChartOptions.NaN)
          mOpt.mYMin = (float) mOpt.GetRealYMin();
        return mOpt.mYMin;
      }
      protected float getCurrentRange() {
        return (float) mOpt.GetYMax() - mOpt.mYMin;
      }
      protected void resizeValue(final float newValue) {
        if (mOpt != null) {
          mOpt.mYMin = newValue;
          DataHasChanged();
        }
      }
    };
    // Added as children of the null-layout panel; their size stays zero until DrawPlainAxes calls
    // setBounds.
    add(mXMaxSlider);
    add(mXMinSlider);
    add(mYMaxSlider);
    add(mYMinSlider);
    }
    /**
     * Removes all four together and nulls them, so the null check on mXMaxSlider stands for the
     * whole group.
     */
    protected void removeSliders() {
      if(mXMaxSlider!=null){
        remove(mXMaxSlider);
        remove(mXMinSlider);
        remove(mYMaxSlider);
        remove(mYMinSlider);
        mXMaxSlider=mXMinSlider=mYMaxSlider=mYMinSlider=null;
      }
    }

   /**
    * Cached correlation, reset when the data changes.
    */
    double corr=Double.NaN;

    /**
     * XYDataListener callback. The point values are not used, because any change invalidates the
     * whole plot and the cached correlation.
     */
    public void PointAdded(float xValue, float yValue) {
      DataHasChanged();
    }

    /**
     * Shared invalidation path for data listeners, sliders and setChartOptions. Resetting corr to
     * NaN makes the next paint recompute it.
     */
    public void DataHasChanged() {
      repaint();
      corr = Double.NaN;
    }

    /**
     * Formats the correlation with at most four decimals, e.g. 0.987654 becomes "0.9877".
     */
    static DecimalFormat sDecFormat = new DecimalFormat("0.####");

  /**
   * Pixel layout recomputed by SetGraphicsSize at every paint: origin at (NULLPT_X, NULLPT_Y) and
   * axis ends at MAXPT_X and MAXPT_Y, with y growing downward.
   */
  protected int MARGIN;
  protected int NULLPT_X;
  protected int MAXPT_Y;
  protected int NULLPT_Y;
  protected int MAXPT_X;
  protected int X_AX_SIZE;
  protected int Y_AX_SIZE;
  /**
   * Visible data range after SetRanges has padded and windowed it. These values, not the
   * ChartOptions limits, drive every coordinate conversion.
   */
  float mXMax;
  float mYMax;
  float mXMin;
  float mYMin;
  /**
   * Text and pixel anchor of the point picked by the last mouse click; drawLabel draws nothing
   * while label is null.
   */
  String label;
  int xLabel;
  int yLabel;

  /**
   * Drawing order matters: layout and ranges first, then curves, then title, axes, names, legend
   * and correlation over them, and the click label last so it sits on top.
   */
  protected void paintComponent(Graphics g){

    super.paintComponent(g);

    Graphics2D g2D = (Graphics2D)g;
    if (mOpt!=null){

      SetGraphicsSize();
      SetRanges();
      
      // Sizes points so the requested count fills the x axis, e.g. 434 px / 20 points + 1 = 22 px.
      if(mOpt.mFillWithNbrPoints != -1) mOpt.mPointSize = X_AX_SIZE / mOpt.mFillWithNbrPoints + 1;
      Stroke old_stroke=null;
      // The stroke is saved before and restored after each curve, so a custom stroke for one curve
      // never leaks into the next curve or into the axes.
      for(int d=0; d<mOpt.GetNbrCurves(); d++){
        old_stroke=g2D.getStroke();
        if(d == 0 && mOpt.strokeForFirstCurve != null) g2D.setStroke(mOpt.strokeForFirstCurve);
        else if(mOpt.stroke != null) g2D.setStroke(mOpt.stroke);
        if(mOpt.GetCurveVisible(d)) DrawOneCurve(g, d);

        g2D.setStroke(old_stroke);
      }

      SetTitle(g, mOpt.mName);

      DrawAxes(g);

      if(mOpt.mShowAxesNames) SetAxesNames(g, mOpt.GetXName(), mOpt.GetYName());

      if(mOpt.mShowLegend)
        SetCurvesLegend(g);

      // Correlation is shown only for curve 0, and only when it exists, is visible and has data.
      if(mOpt.mShowCorrelation  &&
         mOpt.GetNbrCurves()>0 && mOpt.GetCurveVisible(0)
         && mOpt.GetXYData(0)!=null){
        // The cache avoids recomputing on every repaint; DataHasChanged clears it.
        if(Double.isNaN(corr))
          corr = StatUtils.rXY(DataUtils.toDoubleArray(mOpt.GetXYData(0).xData()),
                               DataUtils.toDoubleArray(mOpt.GetXYData(0).yData()));
        final double PEARSON_SIGNIFICANCE_LEVEL=.05;
        // Critical value for the correlation at the 5% level given curve 0's point count. |r|
        // below it is shown with "_||_", otherwise with "~"; both show the threshold cut to 3
        // decimals.
        double threshold = edu.cmu.tetrad.data.StatUtils.cutoff(2,PEARSON_SIGNIFICANCE_LEVEL, mOpt.GetNbrDataPoints(0));
        boolean ind = Math.abs(corr) < threshold;
        g.drawString("Correlation = "+ sDecFormat.format(corr)+
                     (ind? "  (_||_ Tr=" + Fmath.truncate(threshold, 3) + ") ":
                      "  (~ Tr="+Fmath.truncate(threshold, 3) +")"),
                     getSize().width/3, getSize().height - 8);
      }
      drawLabel(g);
    }
    else {  //default graphic when there are no chart options
      SetGraphicsSize();
      DrawPlainAxes(g);
      SetTitle(g,"No data yet...");
    }
  }

  /**
   * Example at 500x400 px: MARGIN 40, origin (40, 360), MAXPT_X = 500 - 26 = 474, so X_AX_SIZE 434
   * and Y_AX_SIZE 320. Widths under 300 use margin 30.
   */
  protected void SetGraphicsSize(){

    // The sentinel compared here is the default of mMargin, meaning the margin has not been set.
    if(mOpt!=null && mMargin!=-239834787) MARGIN=mMargin;
    else if (getSize().width < 300)
    MARGIN = 30;
    else
      MARGIN = 40;
    NULLPT_X = MARGIN;
    NULLPT_Y = getHeight() - MARGIN;
    MAXPT_X = getWidth() - MARGIN*2/3;
    // An empty title lets the plot area extend almost to the top edge (8 px).
    if(mOpt!=null && "".equals(mOpt.mName)) MAXPT_Y = 8;
    else MAXPT_Y = MARGIN;
    X_AX_SIZE = MAXPT_X - NULLPT_X;
    Y_AX_SIZE = NULLPT_Y - MAXPT_Y;
  }

  /**
   * Starts from the options' bounds, forces a non-zero span, adds 10% padding on each side whose
   * limit is unset, then applies the x window and the stacked-curve height.
   */
  protected void SetRanges(){
    mXMax = (float)mOpt.GetXMax();
    mYMax = (float)mOpt.GetYMax();
    mXMin = (float)mOpt.GetXMin();
    mYMin = (float)mOpt.GetYMin();

    // Equal bounds would make convert divide by zero, so the span is widened by one unit.
    if (mXMax == mXMin)
      // avoid an empty range
      mXMax = mXMin + 1;
    if (mYMax == mYMin)
      mYMax = mYMin + 1;

    //keep spaces if no limits
    float xDelta = (mXMax - mXMin)/10;
    // Example: unset limits with data x in 0..10 give xDelta 1 and a visible range of -1..11.
    if(mOpt.mXMin==ChartOptions.NaN) mXMin -= xDelta;
    if(mOpt.mXMax==ChartOptions.NaN) mXMax += xDelta;
    float yDelta = (mYMax - mYMin)/10;
    if(mOpt.mYMin==ChartOptions.NaN) mYMin -= yDelta;
    if(mOpt.mYMax==ChartOptions.NaN) mYMax += yDelta;

    // Sliding window that keeps the right end: with -1..11 and window 5 the range becomes 6..11.
    // If the window is wider than the data, the left end stays and the right end moves, e.g.
    // window 20 gives -1..19.
    if(mOpt.mXWindowSz!=ChartOptions.NaN){
      float new_xmin = mXMax-mOpt.mXWindowSz;
      if(new_xmin>mXMin) mXMin = new_xmin;
      else mXMax = mXMin + mOpt.mXWindowSz;
    }
    // With stacked curves each curve is raised by d*mYOffset, so the top is set to offset times
    // the curve count.
    if(mOpt.mYOffset!=ChartOptions.NaN){
      mYMax = mOpt.mYOffset * mOpt.GetNbrCurves();
    }
  }

  /**
   * Linear map from data to pixel, in either direction. Example: 5 in 0..10 onto x pixels 40..360
   * gives 200. For y, with nullpoint 360 and maxpoint 40, it is also 200, counted up from the
   * bottom.
   */
  protected int convert(float value, float min, float max, int nullpoint, int maxpoint){
    if (maxpoint>nullpoint)
      return (int)(nullpoint + ((maxpoint - nullpoint) * (value - min) / (max - min)));
    else
      return (int)(nullpoint - ((nullpoint - maxpoint) * (value - min) / (max - min)));
  }

  public int convertX(float value){
    return convert(value, mXMin, mXMax, NULLPT_X, MAXPT_X);
  }

  public int convertY(float value){
    return convert(value, mYMin, mYMax, NULLPT_Y, MAXPT_Y);
  }

  /**
   * Inverse of convert; the single formula handles both directions because the signs cancel. Pixel
   * 200 on 40..360 maps back to 5 in 0..10.
   */
  protected float reconvert(int value, float min, float max, int nullpoint, int maxpoint){
    return min + ((max - min) * (value - nullpoint) / (maxpoint - nullpoint));
  }

  public float reconvertX(int x){
    return reconvert(x, mXMin, mXMax, NULLPT_X, MAXPT_X);
  }

  public float reconvertY(int y){
    return reconvert(y, mYMin, mYMax, NULLPT_Y, MAXPT_Y);
  }

  /**
   * Draws curve d point by point in its per-point colour and shape, linking each point to the
   * previous pixel position.
   */
  protected void DrawOneCurve(Graphics g, int d){
    try{
      ColumnExt xColumn = mOpt.xColumn(d);
      ColumnExt yColumn = mOpt.yColumn(d);
      int _prev_x = 0, _prev_y =0;
      boolean first_point = true;
      for(int i=0; i<mOpt.GetNbrDataPoints(d); i++){
        float x_value = xColumn.atF(i);
        float y_value = yColumn.atF(i);

        g.setColor(mOpt.GetColor(d, i, x_value, y_value));

        // The colour above is chosen from the raw y; only the drawn position is raised by the
        // stack offset.
        if(mOpt.mYOffset!=ChartOptions.NaN) y_value+=d*mOpt.mYOffset;
        int _x = convertX(x_value);
        int _y = convertY(y_value);

        // In window mode points left of the window are not drawn, but the previous coordinates
        // still advance, so the first visible point links back to the last hidden one.
        if (mOpt.mXWindowSz==ChartOptions.NaN || x_value>=mXMin)
          DrawOnePoint(g, _x, _y, _prev_x, _prev_y, d, first_point, mOpt.getShape(d, i));
        first_point = false;
        _prev_x = _x;
        _prev_y = _y;
      }
      // Step-style curves get a final horizontal segment from the last point out to the largest
      // real x.
      if (mOpt.mConnectConstant)
        g.drawLine(_prev_x, _prev_y,
                   convertX((float)mOpt.GetRealXMax()), _prev_y);
    }
    catch (ConcurrentModificationException ex){
      // Data changed under the iteration; that curve is left partly drawn while the other curves
      // still paint.
      System.out.println("ConcurrentModificationException for curve " +
                         d + " in chart " + mOpt.mName);
    }
  }

  /**
   * The last parameter is the shape code from getShape: 0 and unknown codes give a filled circle
   * centred on the point, 1 a filled square, 2 an outlined circle, 3 an outlined square. Squares
   * sit above and to the right of the point.
   */
  protected void DrawOnePoint(Graphics g, int _x, int _y,
                              int _prev_x, int _prev_y,
                              int curve_nbr, boolean first_point, int curve){

    if (mOpt.mDrawPoint || (curve_nbr ==0 && mOpt.mShowFirstAsPoints)){
      switch(curve) {
      case 0:
        g.fillOval(_x-mOpt.mPointSize/2, _y-mOpt.mPointSize/2, mOpt.mPointSize, mOpt.mPointSize);
        break;
      case 1:
        g.fillRect(_x, _y-mOpt.mPointSize, mOpt.mPointSize, mOpt.mPointSize);
        break;
      case 2:
        g.drawOval(_x-mOpt.mPointSize/2, _y-mOpt.mPointSize/2, mOpt.mPointSize, mOpt.mPointSize);
        break;
      case 3:
        g.drawRect(_x, _y-mOpt.mPointSize, mOpt.mPointSize, mOpt.mPointSize);
        break;
      default:
        g.fillOval(_x-mOpt.mPointSize/2, _y-mOpt.mPointSize/2, mOpt.mPointSize, mOpt.mPointSize);
        break;
      };
    }
    // No link for the first point, or for curve 0 when it is shown as points only. Step mode draws
    // horizontal then vertical, so the value holds until the next x.
    if ((curve_nbr != 0 || !mOpt.mShowFirstAsPoints)
        && (mOpt.mConnectDataPoints || mOpt.mConnectConstant)
        &&
        !first_point)
      if(mOpt.mConnectConstant) {
        g.drawLine(_prev_x, _prev_y, _x, _prev_y);
        g.drawLine(_x, _prev_y, _x, _y);
      }
      else g.drawLine(_prev_x, _prev_y, _x, _y);
  }

  final Color labelColor = new Color(143, 244, 244);
  final Font labelFont = new Font("Arial", Font.PLAIN, 11);

  /**
   * Draws the text picked by mouseClicked at that point's pixel position, restoring the previous
   * font afterwards.
   */
  protected void drawLabel(Graphics g){
    if(label==null) return;

    Font _old_font = g.getFont();
    g.setFont(labelFont);
    StandardGraphics.drawStringInRectangle(g, label, xLabel, yLabel, labelColor);
    g.setFont(_old_font);
  }

  /**
   * Title centred at half the margin height. The font starts at 18, 16 or 12 pt by panel width and
   * shrinks 1 pt at a time until the text fits, then the title is underlined 5 px below the
   * baseline, 2 px wider on each side.
   */
  protected void SetTitle(Graphics g, String arg){
    final int titleY = MARGIN/2;
    Font _font = g.getFont();
    int fontsize = 18;
    if (getSize().width < 300) fontsize=16;
    if (getSize().width < 150) fontsize=12;

    Font titleFont = new Font("Arial", Font.BOLD, fontsize);
    FontMetrics titleFontMetrics = getFontMetrics(titleFont);
    int titleX = (getWidth()-titleFontMetrics.stringWidth(arg))/2;
    while(titleX<0){ //shrink the font until the title fits
      titleFont = new Font("Arial", Font.BOLD, --fontsize);
      titleFontMetrics = getFontMetrics(titleFont);
      titleX = (getWidth()-titleFontMetrics.stringWidth(arg))/2;
    }
    g.setColor(Color.DARK_GRAY);
    g.setFont(titleFont);
    g.drawString(arg, titleX, titleY);
    g.setFont(_font);
    g.setColor(Color.BLACK);
    g.drawLine(titleX-2, titleY+5, titleX+titleFontMetrics.stringWidth(arg)+2, titleY+5);

  }

  /**
   * Chooses a 1, 2, 5 or 10 times power-of-ten step of at least range/max_nbr_intervals. Example:
   * range 10 over 8 intervals gives 1.25, so the power is 1 and the step is 2. A precision above
   * that power replaces it as the base unit.
   */
  public static float CalculateMarkInterval(float range, float max_nbr_intervals, float precision){
    //never present more than max_nbr_intervals marks
    float interval = range/ max_nbr_intervals;
    double _log = Math.log(interval)/Math.log(10);
    // Casting to int truncates toward zero, so negative logs are moved down first. Example:
    // interval 0.0125 has log -1.90, which becomes -2.90, truncates to -2 and gives a base of
    // 0.01, so the step is 0.02.
    if(_log<0) _log-=1;
    float _one = (float)Math.pow(10, (int)_log);

    if (precision!=ChartOptions.NaN && precision>_one) _one = precision;
    float mark_interval = 10*_one;
    if(5*_one>=interval) mark_interval = 5*_one;
    if(2*_one>=interval) mark_interval = 2*_one;
    if(_one>=interval) mark_interval = _one;
    return mark_interval;
  }

  /**
   * Aligns the first tick to a multiple of the step. Java's % keeps the dividend's sign, so 3.7
   * with step 2 gives 2.0, below the minimum, while -3.7 gives -2.0, above it. DrawAxes skips
   * ticks at or left of the origin anyway.
   */
  public static float CalculateFirstMark(float min_value, float mark_interval){
    float rest = min_value%mark_interval;
    float first_mark;
    if(rest==0) first_mark=min_value;
    else first_mark=min_value-rest;
    return first_mark;
  }

  /**
   * Digits needed after the point for a step below 1: 0.5 gives 1, 0.02 gives 2, and steps of 1 or
   * more give 0.
   */
  public static int NbrFractionDigits(float min_value){
    double _log = Math.log(min_value)/Math.log(10);
    if(_log<0) return (int)(-_log+1);
    else return 0;
  }


  /**
   * Set as a side effect of Nbr1000Digits and shared by every Chart. DrawAxes must draw it before
   * the next call overwrites it.
   */
  static private String sMultFactorStr;
  /**
   * Engineering-style scale: 2000 gives 10^3 ("x 10^3"), 0.02 gives 1, and 0.0005 gives 10^-3,
   * because truncation toward zero keeps small negative logs at 0.
   */
  public static float Nbr1000Digits(float min_value){
    //get the lowest factor 1000 x 10^(3n)
    double _log = Math.log(min_value)/Math.log(10);
    int nbr1000digits = ((int)_log)/3;
    nbr1000digits*=3;
    sMultFactorStr="x 10^"+nbr1000digits;
    float multFactor = (float)Math.pow((double)10, (double)nbr1000digits);
    return multFactor;
  }

  static final int SLIDER_WIDTH=45;
  static final int SLIDER_HEIGHT=8;

  /**
   * Draws the bare axes with arrow heads; the y axis is skipped when options hide it. Also builds
   * or removes the sliders to match the current flag, so the popup's slider toggle, which only
   * repaints, takes effect here.
   */
  protected void DrawPlainAxes(Graphics g){
    //do paint the axis
    //x Axis
    g.setColor(Color.blue);
    g.setColor(Color.black);
    g.drawLine(NULLPT_X, NULLPT_Y, MAXPT_X, NULLPT_Y);
    StandardGraphics.DrawArrow((Graphics2D)g, MAXPT_X-10, NULLPT_Y, MAXPT_X+10, NULLPT_Y, 15);

    if(mOpt==null || mOpt.mShowYAx){
      //y Axis
      g.drawLine(NULLPT_X, MAXPT_Y, NULLPT_X, NULLPT_Y);
      StandardGraphics.DrawArrow((Graphics2D)g, NULLPT_X, MAXPT_Y+20, NULLPT_X, MAXPT_Y, 15);
    }

    // Null options fall into the else branch, so the placeholder chart keeps its sliders.
    if(mOpt!=null && (!mOpt.mMinMaxSliders)){
      if(mXMaxSlider!=null) removeSliders();
    }
    else{
      if(mXMaxSlider==null) constructSliders();
      // The x sliders lie on the x axis (max just left of the arrow, min just right of the
      // origin); the y sliders lie on the y axis (min just above the origin, max below the top
      // arrow).
      mXMaxSlider.setBounds(MAXPT_X-10-SLIDER_WIDTH, NULLPT_Y-(SLIDER_HEIGHT/2), SLIDER_WIDTH, SLIDER_HEIGHT);
      mXMinSlider.setBounds(NULLPT_X+3, NULLPT_Y-(SLIDER_HEIGHT/2), SLIDER_WIDTH, SLIDER_HEIGHT);
      mYMinSlider.setBounds(NULLPT_X, NULLPT_Y-SLIDER_WIDTH-3, SLIDER_HEIGHT, SLIDER_WIDTH);
      mYMaxSlider.setBounds(NULLPT_X, MAXPT_Y+15, SLIDER_HEIGHT, SLIDER_WIDTH);
    }
  }

  /**
   * Dashed 1-px stroke (4 on, 4 off) used only for grid lines.
   */
  static protected final BasicStroke LINE_STROKE = new BasicStroke(1,
                                                                   BasicStroke.CAP_ROUND,
                                                                   BasicStroke.JOIN_ROUND,
                                                                   3.0f,
                                                                   new float[]{4.0f},
                                                                   0.0f);
  /**
   * Adds ticks, labels, an optional dashed grid and a power-of-ten scale note to the plain axes,
   * using a fixed or computed step and first mark for each axis.
   */
  protected void DrawAxes(Graphics g){
    DrawPlainAxes(g);
    if(mOpt.mShowAxMarks){
      Graphics2D g2D = (Graphics2D)g;
      Color old_color=g.getColor();
      g2D.setFont(new Font("Arial", Font.BOLD, 12));
      g2D.setColor(mOpt.mAxesColor);
      Stroke old_stroke = g2D.getStroke();

      //set and draw x marks
      if(mOpt.mShowXmarks){
        float XMarkInterval;
        // The step aims for at least mMinIntervalWidth pixels between ticks, e.g. 434 px / 50
        // gives at most 8.68 intervals.
        if (mOpt.mXMarkInterval==ChartOptions.NaN)
          XMarkInterval = CalculateMarkInterval(mXMax-mXMin, (float)X_AX_SIZE/mOpt.mMinIntervalWidth, mOpt.mXPrecision);
        else XMarkInterval = mOpt.mXMarkInterval;

        float XFirstMark;
        if (mOpt.mXFirstMark==ChartOptions.NaN)
          XFirstMark = CalculateFirstMark(mXMin, XMarkInterval);
        else
          XFirstMark = mOpt.mXFirstMark;

        // Labels show value/factor. With a step of 2000, labels read 2, 4, ... with 0 fraction
        // digits and "x 10^3" drawn at the right end.
        float XMultFactor = Nbr1000Digits(XMarkInterval);
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(NbrFractionDigits(XMarkInterval/XMultFactor));

        float x_mark = XFirstMark;
        do{
          int _x = convertX(x_mark);
          // Ticks at or left of the origin are skipped so none lands on the y axis. The do loop
          // always tests the first mark once, even if it lies beyond mXMax.
          if (_x>NULLPT_X){
            g.drawLine(_x, NULLPT_Y-3, _x, NULLPT_Y+3);
            g.drawString((format.format(x_mark/XMultFactor)) + "", _x-10, NULLPT_Y+15);
            if(mOpt.mShowGrid){
              g.setColor(Color.gray);
              g2D.setStroke(LINE_STROKE);
              g.drawLine(_x, NULLPT_Y+3, _x, MAXPT_Y);
              g2D.setStroke(old_stroke);
              g.setColor(old_color);
            }
          }
          x_mark += XMarkInterval;
        }
        while(x_mark<=mXMax);

        // The shared scale text is still the x value here, since the y call comes later.
        if (XMultFactor!=1)
          g.drawString(sMultFactorStr, X_AX_SIZE+NULLPT_X-20, NULLPT_Y+17);
      }

      //set and draw Y marks
      if(mOpt.mShowYAx && mOpt.mShowYmarks){
        float YMarkInterval;
        if (mOpt.mYMarkInterval==ChartOptions.NaN)
          YMarkInterval = CalculateMarkInterval(mYMax-mYMin, (float)Y_AX_SIZE/mOpt.mMinIntervalWidth, mOpt.mYPrecision);
        else YMarkInterval = mOpt.mYMarkInterval;

        float YFirstMark;
        if (mOpt.mYFirstMark==ChartOptions.NaN)
          YFirstMark = CalculateFirstMark(mYMin, YMarkInterval);
        else
          YFirstMark = mOpt.mYFirstMark;

        float YMultFactor = Nbr1000Digits(YMarkInterval);
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(NbrFractionDigits(YMarkInterval/YMultFactor));
        float y_mark = YFirstMark;
        do{
          int _y = convertY(y_mark);
          // Pixel y grows downward, so "above the origin" means _y < NULLPT_Y.
          if (_y<NULLPT_Y){
            g.drawLine(NULLPT_X-3, _y, NULLPT_X+3, _y);
            g.drawString(format.format(y_mark/YMultFactor), NULLPT_X-30, _y+5);
            if(mOpt.mShowGrid){
              g.setColor(Color.gray);
              g2D.setStroke(LINE_STROKE);
              g.drawLine(NULLPT_X+3, _y, MAXPT_X+10, _y);
              g2D.setStroke(old_stroke);
              g.setColor(old_color);
            }
          }
          y_mark += YMarkInterval;
        }
        while(y_mark<=mYMax);

        // The y scale text sits just inside the top of the y axis.
        if (YMultFactor!=1)
          g.drawString(sMultFactorStr, NULLPT_X+10, MARGIN+23);
      }
    }
  }


  /**
   * The x name is right-aligned 18 px past the x-axis end, just above the axis; the y name sits
   * beside the top of the y axis, drawn only when it is shown. The font is 16, 11 or 10 pt by
   * panel width.
   */
  protected void SetAxesNames(Graphics g, String x, String y){

    final int DEFAULT_FONT_SIZE = 16;
    int legendXy = NULLPT_Y-8;
    int legendXx = NULLPT_X+X_AX_SIZE+18;
    int legendYx = NULLPT_X+10;
    int legendYy = MARGIN+5;
    int fontsize = DEFAULT_FONT_SIZE;
    if (getSize().width < 300) fontsize=11;
    if (getSize().width < 150) fontsize=10;

    Font legendAxes = new Font("Arial", Font.BOLD, fontsize);
    g.setFont(legendAxes);
    g.setColor(mOpt.mAxesColor);

    StandardGraphics.drawStringRightAligned(g, x, legendXx, legendXy);
    if(mOpt.mShowYAx)
      g.drawString(y, legendYx, legendYy);
  }

    /**
     * Draws each curve's legend in its legend colour: beside each stacked band in offset mode,
     * otherwise in a column 26 px apart starting at y 51, left-aligned near the y axis or
     * right-aligned by the widest name.
     */
    protected void SetCurvesLegend(Graphics g){
      //find width legend
      Font legendfont;
      legendfont = new Font("Arial", Font.BOLD, 18);
      g.setFont(legendfont);

      FontMetrics titleFontMetrics = getFontMetrics(legendfont);
      int max=0;
      for(int d=0; d<mOpt.GetNbrCurveLegends(); d++){
        boolean b=true;
        // ZChartOptions legends ignore curve visibility, so every entry is measured and drawn.
        if(!(mOpt instanceof ZChartOptions))
          b = mOpt.GetCurveVisible(d);
        if (b){
          int w = titleFontMetrics.stringWidth(mOpt.GetLegendName(d));
          if (w>max) max = w;
        }
      }

      final int INTERSPACE = 26;
      for(int d=0; d<mOpt.GetNbrCurveLegends(); d++){
        boolean b=true;
        if(!(mOpt instanceof ZChartOptions))
          b = mOpt.GetCurveVisible(d);
        if (b){

          //set color
          Color c = mOpt.GetLegendColor(d);
          g.setColor(c);
          int _x, _y;
          // The legend sits 25 px below the top of curve d's band, (d+1)*offset.
          if(mOpt.mYOffset!=ChartOptions.NaN){
            _x = NULLPT_X+10;
            _y = convertY((d+1)*mOpt.mYOffset)+25;
          }
          else{
            if (mOpt.mShowLegendsAtRight)
              _x = MAXPT_X-max-30;
            else _x = NULLPT_X+60;
            _y = 25+(d+1)*INTERSPACE;
          }

          String s = mOpt.GetLegendName(d);
          g.drawString(s, _x, _y);
        }
      }
    }

    /**
     * Overwrite to add menu items to the pop up context menu.
     * The pop-up menu is started with a right click on the Chart.
     */
    protected void addAdditionalMenuItems(JPopupMenu menu){ }


    /**
     * Shows the chart within a frame titled after the chart options name.
     */
    public JFrame showInFrame(){
      // Frame title is "ChartOptions " plus the options name, or just the prefix with no options.
      return
        GUI.showInFrame(this, "ChartOptions " + (mOpt == null ? "" : mOpt.mName));
    }
      /**
       * Mouse handling: presses rebuild and, on the right button, show the options popup; clicks
       * pick the nearest visible data point for the label.
       */
      private class ChartMouseListener implements MouseListener {
        JPopupMenu menu;
        JMenu hideMenu;

        /**
         * Rebuilt on every press, so each item starts from the current ChartOptions value. Every
         * item writes one flag and repaints.
         */
        public void createMenu(){
          menu =  new JPopupMenu();
          menu.add(new SaveJpgImageAction(Chart.this));
          menu.add(new JJRadioButtonMenuItem("Show grid", chartOptions().mShowGrid){
            protected void checked(boolean isChecked){
              chartOptions().mShowGrid=isChecked;
              Chart.this.repaint();
            }

          });
          menu.add(new JJRadioButtonMenuItem("Show legend", chartOptions().mShowLegend){
            protected void checked(boolean isChecked){
              chartOptions().mShowLegend=isChecked;
              Chart.this.repaint();
            }
          });
          menu.add(new JJRadioButtonMenuItem("Show legend right",
                                             chartOptions().mShowLegendsAtRight){
            protected void checked(boolean isChecked){
              chartOptions().mShowLegendsAtRight=isChecked;
              Chart.this.repaint();
            }
          });

          menu.add(new JJRadioButtonMenuItem("Show correlation",
                                             chartOptions().mShowCorrelation){
            protected void checked(boolean isChecked){
              chartOptions().mShowCorrelation=isChecked;
              Chart.this.repaint();
            }
          });

          // Only the flag changes here; DrawPlainAxes adds or removes the sliders on the repaint.
          menu.add(new JJRadioButtonMenuItem("Min max sliders",
                                             chartOptions().mMinMaxSliders){
            protected void checked(boolean isChecked){
              chartOptions().mMinMaxSliders=isChecked;
              Chart.this.repaint();
            }
          });

          menu.add(new JJRadioButtonMenuItem("Show axes names",
                                             chartOptions().mShowAxesNames){
            protected void checked(boolean isChecked){
              chartOptions().mShowAxesNames=isChecked;
              Chart.this.repaint();
            }
          });

          // Colours depend on this flag, so they are reinitialized before the repaint.
          menu.add(new JJRadioButtonMenuItem("Black to white colors",
                                             chartOptions().mBlackToWhiteColors){
            protected void checked(boolean isChecked){
              chartOptions().mBlackToWhiteColors=isChecked;
              chartOptions().initializeColors();
              Chart.this.repaint();
            }
          });

          menu.add(new JJRadioButtonMenuItem("All curves in black",
                                              chartOptions().mAllBlack){
           protected void checked(boolean isChecked){
              chartOptions().mAllBlack=isChecked;
              Chart.this.repaint();
            }
          });

          addAdditionalMenuItems(menu);
          menu.addSeparator();
          hideMenu = new JMenu("show curve");
          menu.add(hideMenu);
        }

        /**
         * Hit test in data space. The 4-px box around the click is converted back through the last
         * paint's layout, and the first visible point inside it, in curve then index order, wins.
         */
        public void mouseClicked(MouseEvent ev){
          if(mOpt==null) return;
          // The label is cleared before the search, but a miss triggers no repaint, so an old
          // label stays on screen until the next repaint.
          label=null;
          int delta = 4;
          float x1= reconvertX(ev.getX()-delta);
          float x2 =reconvertX(ev.getX()+delta);
          // The y conversion flips direction (pixel y grows down), so the bounds are swapped into
          // ascending order; x is handled the same way.
          if(x1>x2){ float tmp = x1; x1=x2; x2=tmp;}
          float y1 = reconvertY(ev.getY()-delta);
          float y2 = reconvertY(ev.getY()+delta);
          if(y1>y2){ float tmp = y1; y1=y2; y2=tmp;}

          for(int d=0; d<mOpt.GetNbrCurves(); d++){
            if (mOpt.GetCurveVisible(d)){
              ColumnExt xColumn = mOpt.xColumn(d);
              ColumnExt yColumn = mOpt.yColumn(d);
              for(int i=0; i<mOpt.GetNbrDataPoints(d); i++){
                float x_value = xColumn.atF(i);
                float y_value = yColumn.atF(i);
                float y_drawn = y_value;
                if(mOpt.mYOffset!=ChartOptions.NaN) y_drawn+=d*mOpt.mYOffset;
                // Compared against the stacked position the point was drawn at, while getLabel
                // still receives the raw y.
                if (x_value>x1 && x_value<x2 && y_drawn>y1&&y_drawn<y2){
                  label=mOpt.getLabel(d, i, x_value, y_value);
                  xLabel = convertX(x_value);
                  yLabel = convertY(y_drawn);
                  System.out.println("Clicked on " + mOpt.getLabel(d, i, x_value, y_value));
                  repaint();
                  return;
                }
              }
            }
          }
      }
        public void mouseEntered(MouseEvent event) {}

        public void mouseExited  (MouseEvent event) { }

    /**
     * Any button rebuilds the menu and the "show curve" submenu, with one checkbox per legend
     * reflecting current visibility; only button 3 actually shows it.
     */
    public void mousePressed(MouseEvent e) {
        if(mOpt==null) return;

          createMenu();
          hideMenu.removeAll();
          for(int d=0; d<mOpt.GetNbrCurveLegends(); d++){
            final JCheckBoxMenuItem curve =
              new JCheckBoxMenuItem(mOpt.GetLegendName(d));
              curve.setSelected(mOpt.GetCurveVisible(d));
              final int D=d;
              // Toggles curve D's visibility in the options and repaints; D is a final copy of the
              // loop index for the listener.
              curve.addActionListener(new ActionListener(){
                  public void actionPerformed(ActionEvent ev) {
                    mOpt.setCurveVisible(D, !mOpt.GetCurveVisible(D));
                    curve.setSelected(!curve.getState());
                    repaint();
                  }
                });
              hideMenu.add(curve);
          }
          hideMenu.setVisible(hideMenu.getItemCount()!=0);

          if (e.getButton() == e.BUTTON3) {
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
      }
       public void mouseReleased(MouseEvent event) { }
      }

    //TEST----------------------------------------------------------

  public static void main(String[] args) {
    // Demo data of 18 points plus one added through XYData.add, shown in a frame with default
    // options.
    float[] x = {2, 3, 4, 5, 6, 7, 8, 9, 10, 1, 3, 4, 5, 6, 7, 8, 9, 10};
    float[] y = {0.02f, 0.03f, 0.04f, 0.05f, 0.06f, 0.07f, 0.08f, 0.09f, 0.1f, .023f, .033f, .0433f,
                 .059f, .056f, .076f, .089f, .092f, .12f};

    FloatColumn xCol =new FloatColumn("x", "", x);
    FloatColumn yCol =new FloatColumn("y", "", y);

    XYData data = new XYRawData(xCol, yCol);
    data.add(4.5f, .09f);
    Chart graph = new Chart(new ChartOptions(data));
    GUI.showInFrame(graph, "Data Chart", true);
  }

}
