/*
 * Draws one or more XY curves described by a ChartOptions object onto a Swing panel, and lets the
 * user zoom, pan and inspect points with the mouse. Each paint first recomputes the pixel layout
 * (SetGraphicsSize) and then the visible data ranges (SetRanges). Only after that does it draw the
 * curves, title, axes, legends and the optional correlation text, because every convertX/convertY
 * call reads the fields those two steps fill. User limits live in the options'
 * mXMin/mXMax/mYMin/mYMax, and the value -239834787 in those and several other fields makes the
 * chart fall back to its own computed or default behaviour. Sliders, pan buttons, rectangle
 * dragging and double-click all write those option limits and then call DataHasChanged, which
 * schedules a repaint and drops the cached correlation.
 */
package be.ac.garvevex.ir.data;

import be.ac.garvevex.ir.data.functions.Curve;
import be.ac.garvevex.ir.data.functions.SimplePolynomial;
import be.ac.garvevex.ir.data.functions.UniVarLearnableFunction;
import be.ac.garvevex.ir.data.functions.UniVarLineair;
import be.ac.garvevex.ir.util.GUI;
import be.ac.garvevex.ir.util.JJButton;
import be.ac.garvevex.ir.util.JJRadioButtonMenuItem;
import be.ac.garvevex.ir.util.ResizeSlider;
import be.ac.garvevex.ir.util.SaveJpgImageAction;
import be.ac.garvevex.ir.util.SaveObjectAction;
import be.ac.garvevex.ir.util.SavePngImageAction;
import be.ac.garvevex.ir.util.StandardGraphics;
import be.ac.garvevex.ir.util.StatUtils;
import be.ac.garvevex.ir.util.UserPreferences;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.DataUtils;
import edu.cmu.tetrad.data.DoubleColumn;
import edu.cmu.tetrad.data.FloatColumn;

import flanagan.math.Fmath;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ConcurrentModificationException;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;

/**
 * Implements XYDataListener so a data source can report each added point, which leads to a
 * repaint.
 */
public class Chart extends JPanel implements XYDataListener {
  protected ChartOptions mOpt;
  protected JSlider mXMaxSlider, mXMinSlider, mYMaxSlider, mYMinSlider;
  protected JJButton mMoveLeft, mMoveRight;

  public static int MIN_SIZE = 160;
  public static int PREFERRED_SIZE = 400;

  /**
   * Fixed margin in pixels; while it holds -239834787, or while there are no options,
   * SetGraphicsSize picks 30 or 40 from the panel width instead.
   */
  protected int mMargin = -239834787;

  // max and min ranges for the zoom
  float xmin = -239834787, xmax = -239834787, ymin = -239834787, ymax = -239834787;

  /**
   * Without options the chart builds its sliders and shows bare axes with a placeholder title
   * until setChartOptions supplies data.
   */
  public Chart() {
    this(null, new Dimension(PREFERRED_SIZE, PREFERRED_SIZE));
  }

  /** options */
  public Chart(ChartOptions chartOptions) {
    this(chartOptions, new Dimension(PREFERRED_SIZE, PREFERRED_SIZE));
  }

  public Chart(Dimension pref_size) {
    this(null, pref_size);
  }

  /** options, preferred size */
  public Chart(ChartOptions chartOptions, Dimension pref_size) {
    // Null layout: the sliders and pan buttons added later are positioned by hand with setBounds
    // in DrawPlainAxes on every paint.
    super(null);

    mOpt = chartOptions;
    // The option limits given here are copied to xmin..ymax so that a double-click can restore
    // this initial zoom; setChartOptions does not update these copies.
    if (chartOptions != null) {
      xmin = mOpt.mXMin;
      xmax = mOpt.mXMax;
      ymin = mOpt.mYMin;
      ymax = mOpt.mYMax;
    }
    setPreferredSize(pref_size);
    setMinimumSize(new Dimension(MIN_SIZE, MIN_SIZE));
    if (chartOptions != null && chartOptions.backgroundColor != null) {
      setBackground(chartOptions.backgroundColor);
    }
    // Sliders are also built when there are no options yet; DrawPlainAxes removes them later if
    // the options disable them or hold no curves.
    if (chartOptions == null || chartOptions.mMinMaxSliders) {
      constructSliders();
    }

    // One listener instance serves both click/press and drag events, so the zoom start point p1
    // set on press is seen by the drag and release handlers.
    ChartMouseListener ml = new ChartMouseListener();
    addMouseListener(ml);
    addMouseMotionListener(ml);
  }

  public ChartOptions chartOptions() {
    return mOpt;
  }
  
  public void setChartOptions(ChartOptions chartOptions) {
    // Sliders are removed only when going from shown (or no options) to hidden, and rebuilt only
    // when the previous options had them off and the new ones want them or are null.
    if (chartOptions!=null && !chartOptions.mMinMaxSliders && (mOpt==null || mOpt.mMinMaxSliders)) 
      removeSliders();
    if (mOpt!=null && !mOpt.mMinMaxSliders && (chartOptions==null || chartOptions.mMinMaxSliders)) 
      constructSliders();
    if (chartOptions!=null && chartOptions.backgroundColor!=null)
      setBackground(chartOptions.backgroundColor);
    mOpt = chartOptions;
    // Repaints and clears the cached correlation so that it is recomputed for the new curves.
    DataHasChanged();
  }

  public void setMargin(int margin) {
    mMargin = margin;
  }

  /**
   * Creates the four range sliders and the two pan buttons and adds them to the panel; every
   * handler edits mOpt's limits and calls DataHasChanged, so mOpt must be set by the time the user
   * touches them.
   */
  protected void constructSliders() {
    mXMaxSlider = new ResizeSlider() {

      @Override
      protected float getCurrentValue() {
        // Reading the slider value replaces the marker with the real data maximum, so from then on
        // SetRanges treats this bound as user-set and adds no padding on that side.
        if (mOpt.mXMax == -239834787) mOpt.mXMax = (float) mOpt.GetRealXMax();
        return mOpt.mXMax;
      }

      @Override
      protected float getCurrentRange() {
        return mOpt.mXMax - (float) mOpt.GetXMin();
      }

      @Override
      protected void resizeValue(float newValue) {
        if (mOpt != null) {
          // Moves the bound only half way toward the slider value: with mXMax 10 and newValue 20,
          // the new maximum is 15.
          mOpt.mXMax += (newValue - mOpt.mXMax) / 2;
          DataHasChanged();
        }
      }
    };

    mXMinSlider = new ResizeSlider(false) {

      @Override
      protected float getCurrentValue() {
        if (mOpt.mXMin == -239834787) mOpt.mXMin = (float) mOpt.GetRealXMin();
        return mOpt.mXMin;
      }

      @Override
      protected float getCurrentRange() {
        return (float) mOpt.GetXMax() - mOpt.mXMin;
      }

      @Override
      protected void resizeValue(float newValue) {
        if (mOpt != null) {
          // The minimum takes the slider value directly, unlike the x maximum slider above.
          mOpt.mXMin = newValue;
          DataHasChanged();
        }
      }
    };

    mYMaxSlider = new ResizeSlider(ResizeSlider.VERTICAL) {

      @Override
      protected float getCurrentValue() {
        if (mOpt.mYMax == -239834787) mOpt.mYMax = (float) mOpt.GetRealYMax();
        return mOpt.mYMax;
      }

      @Override
      protected float getCurrentRange() {
        return mOpt.mYMax - (float) mOpt.GetYMin();
      }

      @Override
      protected void resizeValue(float newValue) {
        if (mOpt != null) {
          mOpt.mYMax = newValue;
          mOpt.mYMax += (mOpt.mYMax - newValue);
          DataHasChanged();
        }
      }
    };

    mYMinSlider = new ResizeSlider(ResizeSlider.VERTICAL, false) {

      @Override
      protected float getCurrentValue() {
        if (mOpt.mYMin == -239834787) mOpt.mYMin = (float) mOpt.GetRealYMin();
        return mOpt.mYMin;
      }

      @Override
      protected float getCurrentRange() {
        return (float) mOpt.GetYMax() - mOpt.mYMin;
      }

      @Override
      protected void resizeValue(float newValue) {
        if (mOpt != null) {
          mOpt.mYMin = newValue;
          DataHasChanged();
        }
      }
    };
    
    // Pans left by one fifth of the current width and keeps the width: x from 0 to 10 becomes -2
    // to 8; both limits are written, so the view counts as user-set afterwards.
    mMoveLeft = new JJButton("<") {

      @Override
      protected void buttonClicked() {
        double x1 = mOpt.GetXMax();
        double x0 = mOpt.GetXMin();
        double diff = x1 - x0;
        mOpt.mXMax = (float) (mOpt.GetXMax() - diff / 5);
        mOpt.mXMin = (float) (mOpt.GetXMin() - diff / 5);
        DataHasChanged();
      }
    };
    // Both pan buttons get the same 6-point copy of the default font.
    Font font = mMoveLeft.getFont();
    font = new Font(font.getName(), font.getStyle(), 6);
    mMoveLeft.setFont(font);
    mMoveRight = new JJButton(">") {

      @Override
      protected void buttonClicked() {
        // Mirror of the left button: 0 to 10 becomes 2 to 12.
        double diff = mOpt.GetXMax() - mOpt.GetXMin();
        mOpt.mXMax = (float) (mOpt.GetXMax() + diff / 5);
        mOpt.mXMin = (float) (mOpt.GetXMin() + diff / 5);
        DataHasChanged();
      }
    };
    mMoveRight.setFont(font);

    add(mXMaxSlider);
    add(mXMinSlider);
    add(mYMaxSlider);
    add(mYMinSlider);
    add(mMoveLeft);
    add(mMoveRight);
  }

  protected void removeSliders() {
    // Does nothing when the sliders are already gone; all six components are always removed and
    // nulled together, which is why only mXMaxSlider is checked.
    if (mXMaxSlider != null) {
      remove(mXMaxSlider);
      remove(mXMinSlider);
      remove(mYMaxSlider);
      remove(mYMinSlider);
      remove(mMoveLeft);
      remove(mMoveRight);
      mXMaxSlider = null;
      mXMinSlider = null;
      mYMaxSlider = null;
      mYMinSlider = null;
      mMoveLeft=null;
      mMoveRight=null;
    }
  }

  /**
   * Pearson correlation of curve 0, cached between paints; NaN means paintComponent must recompute
   * it, and DataHasChanged resets it to NaN.
   */
  double corr = Double.NaN;

  @Override
  public void PointAdded(double x, double y) {
    DataHasChanged();
  }

  public void DataHasChanged() {
    // repaint() only schedules a paint, so the cache cleared on the next line is already NaN when
    // that paint runs.
    repaint();
    corr = Double.NaN;
  }

  /**
   * The correlation text shows at most four fraction digits.
   */
  static DecimalFormat sDecFormat = new DecimalFormat("0.####");
  
  /**
   * Set by a zoom drag; paintComponent shows the reset hint for one paint and then clears it.
   */
  boolean drawDoubleClickText = false;

  /**
   * Recomputed on each paint by SetGraphicsSize, as are the six layout fields below.
   */
  protected int MARGIN; // space between left of form and x=0

  protected int NULLPT_X; // x position of the y-axis
  protected int MAXPT_Y; // top of y-axis
  protected int NULLPT_Y; // y position of the x-axis
  protected int MAXPT_X; // max point of x-axis
  /**
   * Axis lengths in pixels; used for point sizing, mark spacing and the position of the
   * multiplication factor label.
   */
  protected int X_AX_SIZE;
  protected int Y_AX_SIZE;

  // mXMin and mYMin can be negative
  float mXMax, mYMax;
  /**
   * Effective ranges in data units, filled by SetRanges before each drawing pass and read by every
   * convert and reconvert call; unlike mOpt's limits, they always hold concrete values.
   */
  float mXMin, mYMin;

  @SuppressWarnings("unused")
  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);

    Graphics2D g2D = (Graphics2D) g;

    // Without options or curves, only bare axes and a placeholder title are drawn; the zoom
    // rectangle and the reset hint below are still painted.
    if (mOpt == null || mOpt.GetNbrCurves() == 0) {
      SetGraphicsSize();
      DrawPlainAxes(g, NULLPT_Y, NULLPT_X);
      SetTitle(g, "No data yet...");
    } else {
      SetGraphicsSize();
      SetRanges();

      // The point size is chosen so that mFillWithNbrPoints points fill the x axis: an axis of 334
      // pixels and 100 points gives 334/100+1 = 4 pixels.
      if (mOpt.mFillWithNbrPoints != -1) mOpt.mPointSize = (X_AX_SIZE / mOpt.mFillWithNbrPoints) + 1;

      Stroke old_stroke = null;
      // Each curve's stroke is set and then restored, so strokeForFirstCurve applies only to curve
      // 0 and the axes and text keep the original stroke.
      for (int d = 0; d < mOpt.GetNbrCurves(); d++) {
        old_stroke = g2D.getStroke();
        if (d == 0 && mOpt.strokeForFirstCurve != null) g2D.setStroke(mOpt.strokeForFirstCurve);
        else if (mOpt.stroke != null) g2D.setStroke(mOpt.stroke);
        if (mOpt.GetCurveVisible(d)) DrawOneCurve(g, d);
        g2D.setStroke(old_stroke);
      }

      SetTitle(g, mOpt.mName);
      // Axes and legends are painted after the curves, so they cover the data where they overlap.
      DrawAxes(g);
      if (mOpt.mShowAxesNames) SetAxesNames(g, mOpt.GetXLabel(), mOpt.GetYLabel());
      _y = -1;
      if (mOpt.mShowLegend) SetCurvesLegend(g);
      if (mOpt.legendExtra!=null && mOpt.legendExtra.size()>0) SetLegendExtra(g);

      // The correlation is computed on curve 0 only, and only while that curve is visible.
      if (mOpt.mShowCorrelation && mOpt.GetNbrCurves() > 0 && mOpt.GetCurveVisible(0) && mOpt.GetXYData(0) != null) {
        if (Double.isNaN(corr))
          corr = StatUtils.rXY(DataUtils.toDoubleArray(mOpt.GetXYData(0).xData()), DataUtils.toDoubleArray(mOpt
            .GetXYData(0).yData()));
        final double PEARSON_SIGNIFICANCE_LEVEL = 0.05;
        // The threshold comes from Tetrad's StatUtils.cutoff for two variables at the 0.05 level
        // and curve 0's point count; an absolute correlation below it is marked '_||_', otherwise
        // '~', with the threshold cut to three decimals.
        double threshold = edu.cmu.tetrad.data.StatUtils.cutoff(2 /* nbr variables */, PEARSON_SIGNIFICANCE_LEVEL, mOpt.GetNbrDataPoints(0));
        boolean ind = Math.abs(corr) < threshold;
        g.drawString("Correlation = " + sDecFormat.format(corr) + (ind ? "  (_||_ Tr=" + Fmath.truncate(threshold, 3) + ") " : "  (~ Tr=" +
          Fmath.truncate(threshold, 3) + ")"), getSize().width / 3, getSize().height - 8);
      }

      // label
      drawLabel(g);
    }
    
    // zooming rect
    if (p1 != null && p2 != null) {
      // The rubber-band rectangle spans from p1 at the press to p2, the latest drag position.
      g.setColor(Color.BLACK);
      g.drawRect(p1.x, p1.y, p2.x - p1.x, p2.y - p1.y);
    }
    
    // message
    if (drawDoubleClickText) {
      // The hint sits 10 pixels below the top margin and 30 pixels right of the y axis, and is
      // cleared so it shows for one paint only.
      int y = MARGIN + 10, x = NULLPT_X + 30;
      g.setColor(Color.BLACK);
      g.drawString("Doubleclick to reset zoom", x, y);
      drawDoubleClickText = false;
    }
  }

  /**
   * Example: a 400-wide, 300-high panel without a fixed margin gets MARGIN 40, the y axis at x 40,
   * the x axis at y 260, MAXPT_X = 400 - 80/3 = 374 and X_AX_SIZE = 334.
   */
  protected void SetGraphicsSize() {
    // mMargin overrides the margin only when options exist; otherwise panels narrower than 300
    // pixels get 30 and wider ones get 40.
    if (mOpt != null && mMargin != -239834787) MARGIN = mMargin;
    else if (getSize().width < 300) MARGIN = 30;
    else MARGIN = 40;
    NULLPT_X = MARGIN;
    NULLPT_Y = getHeight() - MARGIN;
    MAXPT_X = getWidth() - ((MARGIN * 2) / 3);
    // An empty title leaves no title band, so the plot starts 8 pixels from the top.
    if (mOpt != null && "".equals(mOpt.mName)) MAXPT_Y = 8;
    else MAXPT_Y = MARGIN;

    X_AX_SIZE = (MAXPT_X - NULLPT_X);
    Y_AX_SIZE = (NULLPT_Y - MAXPT_Y);
  }

  /**
   * Recomputes the effective ranges from the options on every paint; each bound the user has not
   * set is widened so that the data do not touch the axes.
   */
  protected void SetRanges() {
    // initialize
    mXMax = (float) mOpt.GetXMax();
    mYMax = (float) mOpt.GetYMax();
    // On a log scale the minimum comes from the options' positive minimum, because the logarithm
    // of zero or a negative value cannot be plotted.
    mXMin = (float) (mOpt.mLogarithmicX ? mOpt.GetPositiveXMin() : mOpt.GetXMin());
    mYMin = (float) (mOpt.mLogarithmicY ? mOpt.GetPositiveYMin() : mOpt.GetYMin());
    
    // if only one element: there would be no y-range...
    if (mXMax==mXMin) mXMax=mXMin+1;
    if (mYMax==mYMin) mYMax=mYMin+1;

    // some extra space
    float xDelta = (mXMax - mXMin) / 10;
    if (mOpt.mXMin == -239834787) {
      // Log padding lowers the minimum by 30% and doubles the maximum, which keeps both positive:
      // 2 to 500 becomes 1.4 to 1000.
      if (mOpt.mLogarithmicX) {
        mXMin -= mXMin * 0.3;
      } else
      mXMin -= xDelta;
    }
    if (mOpt.mXMax == -239834787) {
      if (mOpt.mLogarithmicX) {
        mXMax += mXMax;
      } else
      mXMax += xDelta;
    }
    float yDelta = (mYMax - mYMin) / 10;
    if (mOpt.mYMin == -239834787) {
      if (mOpt.mLogarithmicY) {
        mYMin -= mYMin * 0.3;
      } else
      mYMin -= yDelta;
    }
    if (mOpt.mYMax == -239834787) {
      if (mOpt.mLogarithmicY) {
        mYMax += mYMax;
      } else
      mYMax += yDelta;
    }

    // With a window size, only the last mXWindowSz units up to mXMax are shown: an effective range
    // of 0 to 100 with window 20 shows 80 to 100, while 0 to 10 with window 20 shows 0 to 20.
    if (mOpt.mXWindowSz != -239834787) {
      float new_xmin = mXMax - mOpt.mXWindowSz;
      if (new_xmin > mXMin) mXMin = new_xmin;
      else mXMax = mXMin + mOpt.mXWindowSz;
    }

    // With a vertical offset, curve d is drawn shifted up by d offsets, so the top is set to the
    // offset times the curve count: 3 curves with offset 5 give a maximum of 15.
    if (mOpt.mYOffset != -239834787) {
      mYMax = mOpt.mYOffset * mOpt.GetNbrCurves();
    }
  }

  /** convert x,y values to display points */
  public static int convert(float x, float min_x, float max_x, int nullpt, int max_axes) {
    // Linear map from data to pixels that works in both axis directions: on a y axis from pixel
    // 360 (value 0) up to pixel 40 (value 10), y = 5 gives 360 - 320*5/10 = 200. The int cast
    // truncates toward zero, and min_x must differ from max_x.
    if (max_axes > nullpt) return (int) (nullpt + ((max_axes - nullpt) * (x - min_x) / (max_x - min_x)));
    else return (int) (nullpt - ((nullpt - max_axes) * (x - min_x) / (max_x - min_x)));
  }
  public int convertX(float x) {
    // On a log scale, the log10 of the value and of the limits is mapped linearly; values below
    // the minimum are clamped to it, so zero or negative data land on the axis instead of
    // producing NaN.
    if (mOpt.mLogarithmicX) {
      return convert((float)Math.log10(Math.max(x, mXMin)), (float)Math.log10(mXMin), (float)Math.log10(mXMax), NULLPT_X,
        MAXPT_X);
    }
    return convert(x, mXMin, mXMax, NULLPT_X, MAXPT_X);
  }
  public int convertY(float y) {
    if (mOpt.mLogarithmicY) {
      return convert((float)Math.log10(Math.max(y, mYMin)), (float)Math.log10(mYMin), (float)Math.log10(mYMax), NULLPT_Y,
        MAXPT_Y);
    }
    return convert(y, mYMin, mYMax, NULLPT_Y, MAXPT_Y);
  }
  
  /** convert distances to number of pixels */
  protected int convertLength(float delta, float min_x, float max_x, int nullpt, int max_axes) {
    // Same scale as convert but without the offset; a positive delta gives a positive pixel count
    // in both axis directions.
    if (max_axes > nullpt) return (int) ((max_axes - nullpt) * delta / (max_x - min_x));
    else return (int) ((nullpt - max_axes) * delta / (max_x - min_x));
  }
  public int convertXLength(float delta_x) {
    return convertLength(delta_x, mXMin, mXMax, NULLPT_X, MAXPT_X);
  }
  public int convertYLength(float delta_y) {
    return convertLength(delta_y, mYMin, mYMax, NULLPT_Y, MAXPT_Y);
  }

  /**
   * reverse convert (from pixels into real coordinates need also to know the
   * x0 and width of the axis to be able to reconvert. This is not trivial for
   * example when the y-axis is to the right
   */
  protected float reconvert(int pix_x, float min_x, float max_x, int nullpt, int max_axes) {
    // Inverse of the linear convert; the signed ratio (pix - nullpt)/(max_axes - nullpt) handles
    // the upward y axis: pixel 200 on the axis above gives 0 + 10*(-160)/(-320) = 5.
    return min_x + (max_x - min_x) * (pix_x - nullpt) / (max_axes - nullpt);
  }
  public float reconvertX(int pix_x) {
    return reconvert(pix_x, mXMin, mXMax, NULLPT_X, MAXPT_X);
  }
  public float reconvertY(int pix_y) {
    return reconvert(pix_y, mYMin, mYMax, NULLPT_Y, MAXPT_Y);
  }

  // ----------------------------------------------------------------------
  //
  // drawing curves
  //
  // ----------------------------------------------------------------------

  protected void DrawOneCurve(Graphics g, int d) {
    // A concurrent change of this curve's data during drawing aborts only this curve, with a
    // console note; the other curves and the axes are still drawn.
    try {

      ColumnExt xColumn = mOpt.xColumn(d);
      ColumnExt yColumn = mOpt.yColumn(d);
      // Optional per-point standard deviations; points beyond its size get no bar.
      ColumnExt yStddev=mOpt.confidenceIntervals(d);
      
      int _prev_x = 0; // initialization not necessary but removes a warning
      int _prev_y = 0; //  idem
      boolean first_point = true;

      for (int i = 0; i < mOpt.GetNbrDataPoints(d); i++) {
        float x_value = xColumn.atF(i);
        float y_value = yColumn.atF(i);

        // The colour is chosen from the unshifted y value, before the stacking offset is added.
        g.setColor(mOpt.GetColor(d, i, x_value, y_value));
        
        if (mOpt.mYOffset!=-239834787) y_value+=d*mOpt.mYOffset;

        int _x = convertX(x_value);
        int _y = convertY(y_value);

        // With a window size, points left of the window start are not drawn, but they still become
        // the previous point, and first_point is cleared regardless.
        if (mOpt.mXWindowSz == -239834787 || x_value >= mXMin) {
          DrawOnePoint(g, _x, _y, _prev_x, _prev_y, d, first_point, mOpt.getShape(d, i));
          if (yStddev!=null && i<yStddev.size())
            DrawConfidenceInterval(g, _x, _y, yStddev.atF(i), d);
        }

        first_point = false;

        _prev_x = _x;
        _prev_y = _y;
      }
      
      // A step connection extends the last level horizontally up to the data's real x maximum.
      if (mOpt.mConnectConstant) {
        g.drawLine(_prev_x, _prev_y, convertX((float)mOpt.GetRealXMax()), _prev_y);
      }
      
    } catch (ConcurrentModificationException ex) {
      System.out.println("ConcurrentModificationException for curve " + d + " in chart " + mOpt.mName);
    }
  }
  

  /**
   * Draws a marker of the given size centred on the point; the type comes from getShape or, in the
   * legend, from the curve index, and values other than 0 to 3 fall back to a filled circle.
   */
  public static void DrawForm(Graphics g, int _x, int _y, int type, int pointSize) {
    // 0=fillOval, 1=fillRect, 2=drawOval, 3=drawRect
    switch (type) {
    case 0:
      g.fillOval(_x - pointSize / 2, _y - pointSize / 2, pointSize, pointSize);
      break;
    case 1:
      g.fillRect(_x - pointSize / 2, _y - pointSize / 2, pointSize, pointSize);
      break;
    case 2:
      g.drawOval(_x - pointSize / 2, _y - pointSize / 2, pointSize, pointSize);
      break;
    case 3:
      g.drawRect(_x - pointSize / 2, _y - pointSize / 2, pointSize, pointSize);
      break; 
    default:
      g.fillOval(_x - pointSize / 2, _y - pointSize / 2, pointSize, pointSize);
      break;
    }
  }
  
  /**
   * The last parameter is a shape code for DrawForm, not a curve index; markers appear when points
   * are on for all curves, or for curve 0 alone through mDrawPointsOfFirst.
   */
  protected void DrawOnePoint(Graphics g, int _x, int _y, int _prev_x, int _prev_y, int curveNbr, boolean first_point, int curve) {
    if (mOpt.mDrawPoint || (curveNbr == 0 && mOpt.mDrawPointsOfFirst)) {
      if (mOpt.mDrawColorsAsForms) DrawForm(g, _x, _y, curve, mOpt.mPointSize);
      else if (mOpt.mDrawCircle)
        g.fillOval(_x - mOpt.mPointSize / 2, _y - mOpt.mPointSize / 2, mOpt.mPointSize, mOpt.mPointSize);
      else g.fillRect(_x, _y - mOpt.mPointSize, mOpt.mPointSize, mOpt.mPointSize);
    }

    // Lines are drawn for curve 0 when mConnectPointsOfFirst is set, or, with
    // mConnectPointsOfFirst off, for any curve that connects, except curve 0 when it shows points
    // through mDrawPointsOfFirst; && binds tighter than || here.
    if (!(curveNbr == 0 && mOpt.mDrawPointsOfFirst)
        && (mOpt.mConnectDataPoints || mOpt.mConnectConstant) && !mOpt.mConnectPointsOfFirst
        || curveNbr == 0 && mOpt.mConnectPointsOfFirst) {
      if (!first_point) {
        // A step connection first runs horizontally at the old level, then vertically to the new
        // point.
        if (mOpt.mConnectConstant) {
          g.drawLine(_prev_x, _prev_y, _x, _prev_y);
          g.drawLine(_x, _prev_y, _x, _y);
        } else g.drawLine(_prev_x, _prev_y, _x, _y);
      }
    }
  }

  /**
   * Draws a vertical bar of ±1.96 standard deviations with 3-pixel caps; a zero deviation draws
   * nothing. With sd 2 the half-length is 3.92 data units, which on a 320-pixel axis spanning 10
   * units is 125 pixels.
   */
  protected void DrawConfidenceInterval(Graphics g, int _x, int _y, float sd, int d) {
    if (sd==0) return;
    final int BAR_WIDTH=3;
    final float CONFIDENCE_95=1.96f; // 95% confidence
    float ci=CONFIDENCE_95*sd;
    
    int ci_length=convertYLength(ci);
    g.drawLine(_x, _y, _x, _y-ci_length);
    g.drawLine(_x-BAR_WIDTH, _y-ci_length, _x+BAR_WIDTH, _y-ci_length);
    g.drawLine(_x, _y, _x, _y+ci_length);
    g.drawLine(_x-BAR_WIDTH, _y+ci_length, _x+BAR_WIDTH, _y+ci_length);
  }
  
  // ----------------------------------------------------------------------
  //
  // drawing labels
  //
  // ----------------------------------------------------------------------

  // clicking loop with the mouse on a point
  String label;
  /**
   * Text and pixel position of the point hit by the last click, set in mouseClicked and drawn by
   * drawLabel at the end of each paint; a null label hides it.
   */
  int xLabel;
  int yLabel;
  final Color labelColor=new Color(143, 244, 244);
  final Font labelFont=new Font("Arial", Font.PLAIN, 11);

  protected void drawLabel(Graphics g) {
    if (label==null) return;
    
    // The previous font is restored so that later drawing is unaffected.
    Font oldfont=g.getFont();
    g.setFont(labelFont);
    g.setColor(Color.BLACK);
    StandardGraphics.drawStringInRectangle(g, label, xLabel, yLabel, labelColor);
    g.setFont(oldfont);
  }
  
  // ----------------------------------------------------------------------
  //
  // drawing axes
  //
  // ----------------------------------------------------------------------

  protected void SetTitle(Graphics g, String arg) {
    int titleX;
    // The title baseline sits halfway down the top margin.
    int titleY = MARGIN / 2;
    Font _font = g.getFont();

    int fontsize = 18;
    if (getSize().width < 300) fontsize = 16;
    if (getSize().width < 150) fontsize = 12;
    Font titleFont = new Font("Arial", Font.BOLD, fontsize);

    FontMetrics titleFontMetrics = getFontMetrics(titleFont);

    titleX = (getWidth() - titleFontMetrics.stringWidth(arg)) / 2;
    // The font starts at 18, 16 or 12 points depending on the panel width, and shrinks one point
    // at a time until the centred title fits, that is, until its left x is no longer negative.
    while (titleX < 0) {
      titleFont = new Font("Arial", Font.BOLD, --fontsize);
      titleX = (getWidth() - getFontMetrics(titleFont).stringWidth(arg)) / 2;
    }

    g.setColor(Color.DARK_GRAY);
    g.setFont(titleFont);
    g.drawString(arg, titleX, titleY);

    g.setFont(_font);
    g.setColor(Color.BLACK);

    // line under the title
    g.drawLine(titleX - 2, titleY + 5, titleX + getFontMetrics(titleFont).stringWidth(arg) + 2, titleY + 5);
  }

  /** calculates a nice interval between axis points. */
  public static float CalculateMarkInterval(float range, float max_nbr_intervals, float precision) {
    // Splits the range into at most max_nbr_intervals parts; DrawAxes passes the axis pixels
    // divided by mMinIntervalWidth, so marks end up at least that many pixels apart.
    return CalculateMarkInterval(range/max_nbr_intervals, precision);
  }
  
  /** calculates a nice interval between axis points. */
  public static float CalculateMarkInterval(float minimum_interval) {
    // Passes -239834787, which the two-argument form treats as no precision floor.
    return CalculateMarkInterval(minimum_interval, -239834787);
  }

  /** calculates a nice interval between axis points. */
  public static float CalculateMarkInterval(float minimum_interval, float precision) {
    // Picks the smallest of 1, 2, 5 or 10 times a power of ten that is at least minimum_interval.
    // For 4.625, log10 is 0.67, the power is 1 and the result is 5; for 0.03, log10 is -1.52,
    // lowered to -2.52 and truncated to -2, so 5*0.01 = 0.05 is chosen.
    double _log = Math.log(minimum_interval) / Math.log(10);
    // The int cast below truncates toward zero, so negative logs are first lowered by one to reach
    // the power just below.
    if (_log < 0) _log--;
    float _one = (float) Math.pow(10, (int) (_log));
    // A precision larger than the power of ten replaces it, so the result is never finer than the
    // precision.
    if (precision != -239834787 && precision > _one) _one = precision;
    float mark_interval = _one * 10;
    if ((_one * 5) >= minimum_interval) mark_interval = _one * 5;
    if ((_one * 2) >= minimum_interval) mark_interval = _one * 2;
    if (_one >= minimum_interval) mark_interval = _one;
    return mark_interval;
  }

  /** calculates the place of the first mark */
  public static float CalculateFirstMark(float min_value, float mark_interval) {
    // Rounds to a multiple of the interval with Java's %, which keeps the dividend's sign: 3.7
    // with interval 2 gives 2, below the minimum, and -3.7 gives -2, above it; DrawAxes skips
    // marks at or left of the y axis.
    float rest = min_value % mark_interval;
    float first_mark;
    if (rest == 0) first_mark = min_value;
    else first_mark = min_value - rest;

    return first_mark;
  }

  /**
   * Shared by all charts and both axes; the first warning about a non-positive log minimum clears
   * it, so later warnings are not printed unless it is set again.
   */
  public static boolean WARNING=true;

  // loop from 1e9 towards 0 with division of 10 to find the first visible mark.
  public float CalculateLogarithmicFirstMark() {
    // A non-positive minimum is replaced in the effective range by 0.0001, which is also returned
    // as the first mark.
    if (mXMin <= 0) {
      if (WARNING) {
          System.err.println("Minimal X (left of x-ax) cannot be zero or negative when using a logarithmic scale (it is " + mXMin + ", we set it to 0.0001)");
          WARNING=false;
      }
      mXMin = 0.0001f;
      return mXMin;
    }
    // Otherwise returns the smallest power of ten not below mXMin: for 0.35 the loop stops at 0.1,
    // so 1 is returned; a minimum above 1E9 leaves the loop at once and gives 1E10.
    float firstMark = 1E9f;
    while (firstMark >= mXMin) {
      firstMark /= 10;
    }
    return firstMark * 10;
  }

  // loop from 1e9 towards 0 with division of 10 to find the first visible mark.
  public float CalculateLogarithmicFirstMark_Y() {
    // Same search as CalculateLogarithmicFirstMark, applied to mYMin.
    if (mYMin <= 0) {
      if (WARNING) {
        System.err.println("Minimal Y cannot be zero or negative when using a logarithmic scale (it is " + mYMin + ", we set it to 0.0001)");
        WARNING=false;
      }
      mYMin = 0.0001f;
      return mYMin;
    }
    float firstMark = 1E9f;
    while (firstMark >= mYMin) {
      firstMark /= 10;
    }
    return firstMark * 10;
  }

  /**
   * log_10 of the interval tells you how many numbers of digits after the dot
   * should be displayed
   */
  public static int NbrFractionDigits(float min_value) {
    // An interval of 0.05 has log10 -1.30 and gets int(2.30) = 2 digits; 0.5 gets 1; intervals of
    // 1 or more get 0.
    double _log = Math.log(min_value) / Math.log(10);
    if (_log < 0) return (int) (-_log + 1);
    else return 0;
  }

  /**
   * Label from the latest Nbr1000Digits call; it is shared by all charts and both axes, so
   * DrawAxes draws it right after computing each axis's factor.
   */
  static public String sMultFactorStr; 

  /** multiply with a power of 1000 to make the numbers on the axis smaller */
  public static float Nbr1000Digits(float min_value) {
    // The exponent is truncated toward zero to a multiple of three: an interval of 5000 (log10
    // 3.7) gives 10^3 and the label 'x 10^3', 500 gives 1, and 0.005 (log10 -2.3) also gives 1.
    double _log = Math.log(min_value) / Math.log(10);
    int nbr1000digits = ((int) _log / 3) * 3;
    sMultFactorStr="x 10^"+nbr1000digits;
    float multFactor = (float) Math.pow(10, nbr1000digits);
    return multFactor;
  }

  /**
   * Slider thickness and length in pixels; the vertical sliders use them swapped.
   */
  static final int SLIDER_WIDTH = 45;
  static final int SLIDER_HEIGHT = 8;

  /**
   * Draws both axis lines with arrows at xaxy and yaxx, then places or removes the sliders;
   * because it runs on every paint, it applies menu changes to mMinMaxSliders and serves as the
   * layout step for the null layout.
   */
  protected void DrawPlainAxes(Graphics g, int xaxy, int yaxx) {
    g.setColor(Color.blue);

    g.setColor(Color.black);
    g.drawLine(NULLPT_X, xaxy, MAXPT_X, xaxy);
    StandardGraphics.DrawArrow((Graphics2D) g, MAXPT_X - 10, xaxy, MAXPT_X + 10, xaxy, 15 /* arrow size */);
    if (mOpt==null || mOpt.mShowYAx) {
      g.drawLine(yaxx, MAXPT_Y, yaxx, NULLPT_Y);
      StandardGraphics.DrawArrow((Graphics2D) g, yaxx, MAXPT_Y + 20, yaxx, MAXPT_Y, 15 /* arrow size */);
    }

    // Sliders exist only with options, at least one curve and mMinMaxSliders on; in any other
    // case, existing sliders are removed.
    if (mOpt == null || mOpt.GetNbrCurves() <= 0 || !mOpt.mMinMaxSliders) {
      if (mXMaxSlider != null) removeSliders();
      return;
    }

    // drag sliders for xmin en xmax
    if (mXMaxSlider == null) constructSliders();
    // The x sliders sit at the two ends of the x axis, the y sliders near the bottom and top of
    // the y axis, and the pan buttons side by side at the middle of the x axis.
    mXMaxSlider.setBounds(MAXPT_X - 10 - SLIDER_WIDTH, NULLPT_Y - SLIDER_HEIGHT / 2, SLIDER_WIDTH, SLIDER_HEIGHT);
    mXMinSlider.setBounds(NULLPT_X + 3, NULLPT_Y - SLIDER_HEIGHT / 2, SLIDER_WIDTH, SLIDER_HEIGHT);
    mYMinSlider.setBounds(NULLPT_X, NULLPT_Y - SLIDER_WIDTH - 3, SLIDER_HEIGHT, SLIDER_WIDTH);
    mYMaxSlider.setBounds(NULLPT_X, MAXPT_Y+15, SLIDER_HEIGHT, SLIDER_WIDTH);
    
    mMoveLeft.setBounds(NULLPT_X+(MAXPT_X-NULLPT_X)/2-15, NULLPT_Y-10, 30, 20);
    mMoveRight.setBounds(NULLPT_X+(MAXPT_X-NULLPT_X)/2+15, NULLPT_Y-10, 30, 20);
  }

  /**
   * Dashed grid stroke: 4 pixels drawn, then 4 left out.
   */
  static protected final BasicStroke LINE_STROKE=new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 3, new float[]{4}, 0);
  
  /** draws axes and draws the labels on the axes */
  protected void DrawAxes(Graphics g) {
    // With mAxesOnZero the axes cross at data (0,0); otherwise they lie along the plot's left and
    // bottom edges.
    int xaxy = (mOpt.mAxesOnZero) ? convertY(0) : NULLPT_Y;
    int yaxx = (mOpt.mAxesOnZero) ? convertX(0) : NULLPT_X;
    
    DrawPlainAxes(g, xaxy, yaxx);

    // The axis lines are always drawn; marks, labels and grid only with mShowAxMarks.
    if (!mOpt.mShowAxMarks) return;

    Graphics2D g2D=(Graphics2D)g;
    Stroke old_stroke = g2D.getStroke();
    Color old_color=g.getColor();
    g2D.setFont(new Font("Arial", Font.BOLD, 12));
    g2D.setColor(mOpt.mAxesColor);

    // labels of marks on the axes
    if (mOpt.mShowXmarks) {
      float XMarkInterval;
      // Unless the options fix the interval, CalculateMarkInterval picks one so that marks are at
      // least mMinIntervalWidth pixels apart.
      if (mOpt.mXMarkInterval == -239834787) XMarkInterval = CalculateMarkInterval(mXMax - mXMin, (float) X_AX_SIZE
          / mOpt.mMinIntervalWidth, mOpt.mXPrecision);
      else XMarkInterval = mOpt.mXMarkInterval;
      float XFirstMark;
      if (mOpt.mXFirstMark == -239834787) XFirstMark = (mOpt.mLogarithmicX?CalculateLogarithmicFirstMark():CalculateFirstMark(mXMin, XMarkInterval));
      else XFirstMark = mOpt.mXFirstMark;
      // On linear scales, large intervals are shown divided by a power of 1000, with the factor
      // drawn near the axis end; log scales use a factor of 1 and '0E0' labels such as 1E2.
      float XMultFactor = (mOpt.mLogarithmicX)?1:Nbr1000Digits(XMarkInterval);
      NumberFormat format = NumberFormat.getInstance();
      if (mOpt.mLogarithmicX) format=new DecimalFormat("0E0");
      else format.setMaximumFractionDigits(NbrFractionDigits(XMarkInterval / XMultFactor));
      float x_mark = XFirstMark;
      // The do-while runs once even if the first mark lies beyond mXMax; marks at or left of the y
      // axis pixel are skipped, and log marks advance by factors of ten.
      do {
        int _x = convertX(x_mark); 
        if (_x > NULLPT_X) {
          g.drawLine(_x, xaxy - 3, _x, xaxy + 3);
          g.drawString(format.format(x_mark / XMultFactor) + "", _x - 10, xaxy + 15);
          // Each grid line switches to the dashed gray stroke and then restores stroke and colour
          // for the next label.
          if (mOpt.mShowGrid) {
            g.setColor(Color.gray);
            g2D.setStroke(LINE_STROKE);
            g.drawLine(_x, xaxy + 3, _x, MAXPT_Y);
            g2D.setStroke(old_stroke);
            g.setColor(old_color);
          }
        }
        if (mOpt.mLogarithmicX) x_mark *= 10;
        else x_mark += XMarkInterval;
      } while (x_mark <= mXMax);
      if (XMultFactor != 1) {
        g.drawString(sMultFactorStr, X_AX_SIZE + NULLPT_X - 20, xaxy + 17);
      }
    }
    // Y marks follow the same steps and are skipped entirely when the y axis is hidden.
    if (mOpt.mShowYAx && mOpt.mShowYmarks) {
      float YMarkInterval;
      if (mOpt.mYMarkInterval == -239834787) YMarkInterval = CalculateMarkInterval(mYMax - mYMin,
          (float) Y_AX_SIZE / mOpt.mMinIntervalWidth, mOpt.mYPrecision);
      else YMarkInterval = mOpt.mYMarkInterval;
      float YFirstMark;
      if (mOpt.mYFirstMark == -239834787) YFirstMark = (mOpt.mLogarithmicY?CalculateLogarithmicFirstMark_Y():CalculateFirstMark(mYMin, YMarkInterval));
      else YFirstMark = mOpt.mYFirstMark;
      float YMultFactor = (mOpt.mLogarithmicY)?1:Nbr1000Digits(YMarkInterval);
      NumberFormat format = NumberFormat.getInstance();
      if (mOpt.mLogarithmicY) format=new DecimalFormat("0E0");
      else format.setMaximumFractionDigits(NbrFractionDigits(YMarkInterval / YMultFactor));
      float y_mark = YFirstMark;
      do {
        int _y = convertY(y_mark);
        // The test is reversed because pixel y grows downward: only marks above the x axis line
        // are drawn.
        if (_y < NULLPT_Y) {
          g.drawLine(yaxx - 3, _y, yaxx + 3, _y);
          g.drawString(format.format(y_mark / YMultFactor), yaxx - 30, _y + 5);
          if (mOpt.mShowGrid) {
            g.setColor(Color.gray);
            g2D.setStroke(LINE_STROKE);
            g.drawLine(yaxx + 3, _y, MAXPT_X + 10, _y);
            g2D.setStroke(old_stroke);
            g.setColor(old_color);
          }
        }
        if (mOpt.mLogarithmicY) y_mark *= 10;
        else y_mark += YMarkInterval;
      } while (y_mark <= mYMax);
      if (YMultFactor != 1) {
        g.drawString(sMultFactorStr, yaxx + 10, MARGIN + 23);
      }
    }
  }
  
  protected void SetAxesNames(Graphics g, String x, String y) {
    // The x name ends 18 pixels past the x axis, 8 pixels above it; the y name starts 10 pixels
    // right of the y axis near the top; the font is 16, 11 or 10 points depending on the panel
    // width.
    int legendXy = ((mOpt.mAxesOnZero) ? convertY(0) : NULLPT_Y) - 8;
    int legendXx = NULLPT_X + X_AX_SIZE + 18;
    int legendYx = ((mOpt.mAxesOnZero) ? convertX(0) : NULLPT_X) + 10;
    int legendYy = MARGIN + 5;

    int fontsize = 16;
    if (getSize().width < 300) fontsize = 11;
    if (getSize().width < 150) fontsize = 10;
    Font legendAxes = new Font("Arial", Font.BOLD, fontsize);
    g.setFont(legendAxes);
    g.setColor(mOpt.mAxesColor);

    StandardGraphics.drawStringRightAligned(g, x, legendXx, legendXy);
    if (mOpt.mShowYAx) g.drawString(y, legendYx, legendYy);
  }

  /**
   * Built on the first legend draw from legendInBold and legendFontSize and reused afterwards, so
   * later changes to those options do not alter it.
   */
  Font legendFont=null;
  /**
   * paint sets _y to -1. SetLegendExtra continues below the last curve legend line and starts
   * its own position only while _y is still -1.
   */
  int _y=-1;
  
  /**
   * Writes one line per legend entry in its legend colour, in a column whose left edge depends on
   * the longest name.
   */
  protected void SetCurvesLegend(Graphics g) {
    if (legendFont==null) legendFont = new Font("Arial", mOpt.legendInBold?Font.BOLD:Font.PLAIN, mOpt.legendFontSize);
    g.setFont(legendFont);
    FontMetrics titleFontMetrics = getFontMetrics(legendFont);

    // find the size of the longest string
    int max = 0;
    for (int d = 0; d < mOpt.GetNbrCurveLegends(); d++) {
      boolean b = true;
      // With ZChartOptions every entry is listed regardless of visibility; otherwise hidden curves
      // are left out of both the width and the lines.
      if (!(mOpt instanceof ZChartOptions)) b = mOpt.GetCurveVisible(d);
      if (b) {
        int w = titleFontMetrics.stringWidth(mOpt.GetLegendName(d));
        if (w > max) max = w;
      }
    }

    // draw legend for each curve
    final int INTERSPACE=(mOpt.mYOffset!=-239834787)?convertY(mOpt.mYOffset)-convertY(0):26;
    
    // With stacked curves, the step is the pixel height of one offset, which is negative because y
    // pixels grow downward, so lines start 10 pixels above y=0 and climb with the curves;
    // otherwise lines are 26 pixels apart starting at y 86.
    _y=(mOpt.mYOffset!=-239834787)?convertY(0)-10:60+INTERSPACE;
    if (mOpt.mAxesOnZero) _y+=100;
    for (int d = 0; d < mOpt.GetNbrCurveLegends(); d++) {
      boolean b = true;
      if (!(mOpt instanceof ZChartOptions)) b = mOpt.GetCurveVisible(d);
      if (b) {
        Color c = mOpt.GetLegendColor(d);
        g.setColor(c);
        int _x;
        if (mOpt.mShowLegendsAtRight) _x = MAXPT_X - max - 30;
        else _x = NULLPT_X + 60;
        // With axes on zero, the column's x is set to half of the axis length minus the longest
        // name, overriding left or right placement.
        if (mOpt.mAxesOnZero) _x =(MAXPT_X - NULLPT_X - max)/2;
        String s = mOpt.GetLegendName(d);
        // Empty names take no line, so later entries leave no gap.
        if (!s.isEmpty()) {
          if (mOpt.mDrawColorsAsForms) {
            // With forms as markers, the curve index picks the marker shape, drawn at 1.5 times
            // the point size, and the text is shifted right by twice the point size.
            DrawForm(g, _x, _y-8, d, mOpt.mPointSize*3/2);
            _x+=mOpt.mPointSize*2;
          }
          g.drawString(s, _x, _y);
          _y += INTERSPACE;
        }
      }
    }
  }

  Font legendExtraFont = new Font("Arial", Font.BOLD, 14);
  /** legend extra */
  protected void SetLegendExtra(Graphics g) {
    // Extra lines use a fixed 14-point bold font and the same column rules as the curve legend.
    g.setFont(legendExtraFont);
    FontMetrics titleFontMetrics = getFontMetrics(legendExtraFont);

    // find the size of the longest string
    int max = 0;
    for (String s: mOpt.legendExtra) {
      int w = titleFontMetrics.stringWidth(s);
      if (w > max) max = w;
    }

    // draw each extra legend line
    final int INTERSPACE=(mOpt.mYOffset!=-239834787)?convertY(mOpt.mYOffset)-convertY(0):26;
    
    // When SetCurvesLegend ran in this paint, it left _y past its last line, so the extra lines
    // follow; otherwise _y is still -1 and they start at y 51, or 10 pixels above y=0 with stacked
    // curves.
    if (_y<0) _y=(mOpt.mYOffset!=-239834787)?convertY(0)-10:25+INTERSPACE;
    if (mOpt.mAxesOnZero) _y+=100;
    int _x;
    if (mOpt.mShowLegendsAtRight) _x = MAXPT_X - max - 30;
    else _x = NULLPT_X + 60;
    if (mOpt.mAxesOnZero) _x =(MAXPT_X - NULLPT_X - max)/2;
    
    for (String s: mOpt.legendExtra) {
      g.drawString(s, _x, _y);
      _y += INTERSPACE;
    }
  }

  /**
   * Empty hook; createMenu calls it on every mouse press after the standard items, so overrides
   * add their items to a freshly built menu each time.
   */
  protected void addAdditionalMenuItems(JPopupMenu menu) {
  }

  // ----------------------------------------------------------------------
  //
  // show
  //
  // ----------------------------------------------------------------------

  public static JFrame showInFrame(XYData data) {
    // XYData are shown with connected points, without sliders or correlation.
    ChartOptions opt=new ChartOptions(data);
    opt.mConnectDataPoints=true;
    opt.mShowCorrelation=false;
    opt.mMinMaxSliders=false;
    Chart graph=new Chart(opt);
    return graph.showInFrame();
  }

  public static JFrame showInFrame(ColumnExt x, ColumnExt y) {
    // Column pairs are shown as a scatter of unconnected points.
    ChartOptions opt=new ChartOptions(x, y);
    opt.mConnectDataPoints=false;
    opt.mShowCorrelation=false;
    opt.mMinMaxSliders=false;
    Chart graph=new Chart(opt);
    return graph.showInFrame();
  }

  public static JFrame showInFrame(double[] x, double[] y) {
    // The arrays must have the same length; they are wrapped in columns named X and Y.
    if (x.length != y.length) throw new IllegalArgumentException("Lengths should be equal");
    return showInFrame(new DoubleColumn("X", "", x), new DoubleColumn("Y", "", y));
  }
  
  public JFrame showInFrame() {
    // Needs options, since the frame title is built from mOpt.mName.
    return GUI.showInFrame(this, "Chart "+mOpt.mName);
  }

  /**
   * Writes each curve as its name, then an 'x:' line and a 'y:' line with each column's printData
   * text; the stream is left open for the caller.
   */
  public void printData(PrintStream file_writer) {

    for (int i = 0; i < mOpt.GetNbrCurves(); i++) {

      XYData xy = mOpt.GetXYData(i);
      ColumnExt x_data = xy.xData();
      ColumnExt y_data = xy.yData();

      file_writer.print(xy.GetName() + ": \n");
      file_writer.print("x: ");
      file_writer.print(x_data.printData());
      file_writer.print("\n");

      file_writer.print("y: ");
      file_writer.print(y_data.printData());
      file_writer.print("\n");
    }

  }

  // ----------------------------------------------------------------------
  //
  // inner classes
  //
  // ----------------------------------------------------------------------

  // Mouse Listener: popup menu and zooming in
  Point p1 = null;
  /**
   * Corners of the zoom rectangle in pixels: p1 is set on press, p2 follows the drag, and both are
   * cleared after a zoom.
   */
  Point p2 = null;

  /**
   * Handles all mouse input on the chart and holds the popup menu, which is rebuilt on every
   * press.
   */
  private class ChartMouseListener implements MouseListener, MouseMotionListener {
    JPopupMenu menu;
    JMenu hideMenu;

    /**
     * Builds the popup: image and data export, option toggles that write chartOptions() and
     * repaint, subclass items, then a 'show curve' submenu filled by mousePressed and a 'fit
     * curve' submenu.
     */
    public void createMenu() {
      menu = new JPopupMenu();
      menu.add(new SaveJpgImageAction(Chart.this));
      menu.add(new SavePngImageAction(Chart.this));
      menu.add(new AbstractAction("Save data to file") {
        @Override
        public void actionPerformed(ActionEvent arg0) {
          JFileChooser chooser = new JFileChooser();
          chooser.addChoosableFileFilter(SaveObjectAction.getFileFilter("txt", "text file"));
          // Starts in the last used save directory and stores the new one, so the next save opens
          // there.
          String sessionSaveLocation = UserPreferences.getFileSaveLocation();
          chooser.setCurrentDirectory(new File(sessionSaveLocation));
          chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
          if (chooser.showSaveDialog(Chart.this) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) return;
          String name = chooser.getSelectedFile().getName();
          // .txt is appended when missing, and the file is created in the chooser's current
          // directory under the chosen name.
          if (!name.endsWith(".txt")) name += ".txt";
          File outfile = new File(chooser.getCurrentDirectory(), name);
          UserPreferences.saveFileSaveLocation(outfile.getParent());
          try {
            PrintStream print_witer = new PrintStream(outfile);
            printData(print_witer);
            print_witer.close();
            System.out.println("Chart data written to file " + outfile);
          } catch (IOException e) {
            // PrintStream(File) reports a missing or unwritable file as FileNotFoundException, an
            // IOException, which is only printed here.
            System.err.println("Error when writing chart data to file " + outfile + ":" + e);
          }
        }
      });
      menu.add(new AbstractAction("Print data") {
        @Override
        public void actionPerformed(ActionEvent arg0) {
          printData(System.out);
        }
      });
      menu.add(new JJRadioButtonMenuItem("Show grid", chartOptions().mShowGrid) {
        @Override
        protected void checked(boolean isChecked) {
          chartOptions().mShowGrid = isChecked;
          Chart.this.repaint();
        }
      });
      menu.add(new JJRadioButtonMenuItem("Show legend", chartOptions().mShowLegend) {
        @Override
        protected void checked(boolean isChecked) {
          chartOptions().mShowLegend = isChecked;
          Chart.this.repaint();
        }
      });
      menu.add(new JJRadioButtonMenuItem("Show legend right", chartOptions().mShowLegendsAtRight) {
        @Override
        protected void checked(boolean isChecked) {
          chartOptions().mShowLegendsAtRight = isChecked;
          Chart.this.repaint();
        }
      });
      menu.add(new JJRadioButtonMenuItem("Logarithmic scale for X", chartOptions().mLogarithmicX) {
        @Override
        protected void checked(boolean isChecked) {
          chartOptions().mLogarithmicX = isChecked;
          Chart.this.repaint();
        }
      });
      menu.add(new JJRadioButtonMenuItem("Logarithmic scale for Y", chartOptions().mLogarithmicY) {
        @Override
        protected void checked(boolean isChecked) {
          chartOptions().mLogarithmicY = isChecked;
          Chart.this.repaint();
        }
      });
      menu.add(new JJRadioButtonMenuItem("Min max sliders", chartOptions().mMinMaxSliders) {
        @Override
        protected void checked(boolean isChecked) {
          chartOptions().mMinMaxSliders = isChecked;
          Chart.this.repaint();
        }
      });
      menu.add(new JJRadioButtonMenuItem("Show axes names", chartOptions().mShowAxesNames) {
        @Override
        protected void checked(boolean isChecked) {
          chartOptions().mShowAxesNames = isChecked;
          Chart.this.repaint();
        }
      });
      menu.add(new JJRadioButtonMenuItem("Black to white colors", chartOptions().mBlackToWhiteColors) {
        @Override
        protected void checked(boolean isChecked) {
          chartOptions().mBlackToWhiteColors = isChecked;
          // The colours depend on this mode, so they are rebuilt before the repaint.
          chartOptions().initializeColors();
          Chart.this.repaint();
        }
      });
      menu.add(new JJRadioButtonMenuItem("All curves in black", chartOptions().mAllBlack) {
        @Override
        protected void checked(boolean isChecked) {
          chartOptions().mAllBlack = isChecked;
          Chart.this.repaint();
        }
      });
      menu.add(new JJRadioButtonMenuItem("Draw colors as forms", chartOptions().mDrawColorsAsForms) {
        @Override
        protected void checked(boolean isChecked) {
          chartOptions().mDrawColorsAsForms = isChecked;
          Chart.this.repaint();
        }
      });

      // possible other menu items of specialized versions of this class
      addAdditionalMenuItems(menu);

      menu.addSeparator();
      hideMenu = new JMenu("show curve");
      menu.add(hideMenu);
      JMenu curveFittingMenu = new JMenu("fit curve");
      menu.add(curveFittingMenu);
      // the chart's curves only: a ZChartOptions hands out colour levels as legends
      for (int d = 0; d < Math.min(mOpt.GetNbrCurveLegends(), mOpt.GetNbrCurves()); d++) {
        final int D = d;
        curveFittingMenu.add(new AbstractAction(mOpt.GetXYData(d).GetName()) {
          // Each action keeps its own copy of the index, so every menu entry fits its own curve.
          int curve_id = D;

          @Override
          public void actionPerformed(ActionEvent e) {
            fitCurve(curve_id);
          }
        });
      }

    }

    /**
     * Fits the best function of any type to curve d with Curve.regression; when the result is
     * neither polynomial nor linear, a second fit limited to polynomials is reported too. Results
     * go to the console and a dialog, with complexity K and standard deviation truncated to
     * integers.
     */
    public void fitCurve(int d) {
      XYData xy = mOpt.GetXYData(d);
      Curve curve = new Curve(xy);
      curve.onlyPolynomials = false;
      UniVarLearnableFunction bestFit = (UniVarLearnableFunction) curve.regression();
      String s0 = ("Fitting curve on " + xy.GetName());
      String s1 = ("Best fitting curve is a " + bestFit.type() + ": " + bestFit
        + " (K=" + (int) bestFit.kolmogorovComplexity(xy.GetNbrData()) + " stddev = " + (int) bestFit.stdDev() + ")");
      System.out.println(s1);
      String s2 = ""; // only if curve is not a polynomial
      if (!(bestFit instanceof SimplePolynomial) && !(bestFit instanceof UniVarLineair)) {
        Curve curvePol = new Curve(xy);
        curvePol.onlyPolynomials = true;
        UniVarLearnableFunction bestPolynomial = (UniVarLearnableFunction) curvePol.regression();
        s2 = ("Best fitting poynomial: " + bestPolynomial + " (K="
          + (int) bestPolynomial.kolmogorovComplexity(xy.GetNbrData()) + " stddev = " + (int) bestPolynomial.stdDev() + ")");
        System.out.println(s2);
      }
      String message = s0 + "\n" + s1 + "\n" + s2;
      JOptionPane.showMessageDialog(Chart.this, message);
    }

    @Override
    public void mouseClicked(MouseEvent ev) {
      // A double-click restores the limits captured by the constructor, undoing zooms, slider
      // moves and pans, and then goes on with the point search below.
      if (ev.getClickCount() == 2 && mOpt != null) {
        mOpt.mXMin = xmin;
        mOpt.mXMax = xmax;
        mOpt.mYMin = ymin;
        mOpt.mYMax = ymax;
        DataHasChanged();
      }
      if (mOpt == null) return;
      // Every click clears the previous label before searching.
      label = null;
      // find label
      int delta = 4;
      // A tolerance of 4 pixels each way is turned into a box in data units; the bounds are
      // swapped when needed because y pixels grow downward, so pixel y-4 gives the larger value.
      float x1 = reconvertX(ev.getX() - delta);
      float x2 = reconvertX(ev.getX() + delta);
      if (x1 > x2) {
        float tmp = x1;
        x1 = x2;
        x2 = tmp;
      }
      float y1 = reconvertY(ev.getY() - delta);
      float y2 = reconvertY(ev.getY() + delta);
      if (y1 > y2) {
        float tmp = y1;
        y1 = y2;
        y2 = tmp;
      }
      // The first visible point inside the box wins; the search compares the drawn y, including
      // the stacking offset, but the label receives the original value, and a repaint follows only
      // on a hit.
      for (int d = 0; d < mOpt.GetNbrCurves(); d++) {
        if (mOpt.GetCurveVisible(d)) {
          ColumnExt xColumn = mOpt.xColumn(d);
          ColumnExt yColumn = mOpt.yColumn(d);
          for (int i = 0; i < mOpt.GetNbrDataPoints(d); i++) {
            float x_value = xColumn.atF(i);
            float y_value = yColumn.atF(i);
            float y_drawn = y_value;
            if (mOpt.mYOffset!=-239834787) y_drawn+=d*mOpt.mYOffset;
            if (x_value > x1 && x_value < x2 && y_drawn > y1 && y_drawn < y2) {
              label = mOpt.getLabel(d, i, x_value, y_value); // save label
              xLabel=convertX(x_value);
              yLabel=convertY(y_drawn);
              System.out.println("Clicked on "+mOpt.getLabel(d, i, x_value, y_value));
              repaint();
              return;
            }
          }
        }
      }
    }

    @Override
    public void mouseEntered(MouseEvent arg0) {
    }

    @Override
    public void mouseExited(MouseEvent arg0) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
      // With options set, every press starts a possible zoom rectangle that mouseDragged and
      // mouseReleased complete.
      p1 = (mOpt == null) ? null : new Point(e.getX(), e.getY());

      if (mOpt == null) return;

      // Rebuilding on each press makes the toggle items show the current option values; the curve
      // checkboxes are then refilled from the legends.
      createMenu();
      hideMenu.removeAll();
      for (int d = 0; d < mOpt.GetNbrCurveLegends(); d++) {
        JCheckBoxMenuItem curve = new JCheckBoxMenuItem(mOpt.GetLegendName(d));
        curve.setSelected(mOpt.GetCurveVisible(d));
        final int D = d;
        curve.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent ev) {
            // Flips the curve's visibility in the options and repaints the chart.
            mOpt.setCurveVisible(D, !mOpt.GetCurveVisible(D));
            curve.setSelected(!curve.getState());
            repaint();
          }
        });
        hideMenu.add(curve);
      }
      // The submenu is hidden when there are no legends.
      hideMenu.setVisible(hideMenu.getItemCount() != 0);

      // Only the right button opens the menu, but every press has already set p1, so dragging with
      // any button still zooms.
      if (e.getButton() == MouseEvent.BUTTON3) menu.show(e.getComponent(), e.getX(), e.getY());
    }

    @Override
    public void mouseReleased(MouseEvent ev) {
      // A release within 3 pixels of the press in both directions counts as a click and does not
      // zoom; p1 then stays until the next press replaces it.
      if (p1 != null && (Math.abs(ev.getX() - p1.x) > 3 || Math.abs(ev.getY() - p1.y) > 3)) {
        p2 = new Point(ev.getX(), ev.getY());

        // zoom to rectangle
        float _x1 = reconvertX(p1.x);
        float _x2 = reconvertX(p2.x);
        float _y1 = reconvertY(p1.y);
        float _y2 = reconvertY(p2.y);

        // Taking min and max makes the drag direction irrelevant; the new limits are explicit, so
        // SetRanges adds no padding and the view matches the rectangle.
        mOpt.mXMin = Math.min(_x1, _x2);
        mOpt.mXMax = Math.max(_x1, _x2);
        mOpt.mYMin = Math.min(_y1, _y2);
        mOpt.mYMax = Math.max(_y1, _y2);

        DataHasChanged();

        p1 = null;
        p2 = null;
        // The next paint shows the double-click reset hint once.
        drawDoubleClickText=true;
      }
    }

    @Override
    public void mouseDragged(MouseEvent ev) {
      // Each drag to a new position updates p2 and repaints to show the rubber-band rectangle.
      if (p1 != null && (ev.getX() != p1.x || ev.getY() != p1.y)) {
        p2 = new Point(ev.getX(), ev.getY());
        repaint();
      }
    }

    @Override
    public void mouseMoved(MouseEvent arg0) {
    }
  }

  // ----------------------------------------------------------------------
  //
  // test
  //
  // ----------------------------------------------------------------------

  public static void main(String[] s) {

    // test logarithmic
    float[] x = { 0, (float) 0.5, (float) 28.5, (float) 31.5, (float) 120.5, (float) 122.5, (float) 1283 };
    // Sample data for a logarithmic x axis; they include x = 0, so the plotted minimum comes from
    // the options' positive minimum.
    float[] y = { (float) 0.005330539, (float) 0.0013917002, (float) 0.0038862817, (float) 0.0014999532, (float) 0.003678983,
      (float) 0.00069440284, (float) 0.00069440284 };

    FloatColumn xCol = new FloatColumn("x", "", x);
    FloatColumn yCol = new FloatColumn("y", "", y);
    XYData data = new XYRawData(xCol, yCol);
    // One more point is added through XYData before the options are built.
    data.add(4.5, 0.09f);
    ChartOptions opt=new ChartOptions(data);
    // Log x scale with grid and unconnected points, and no sliders or correlation.
    opt.mLogarithmicX = true; 
    opt.mShowCorrelation=false;
    opt.mMinMaxSliders=false;
    
    opt.mConnectDataPoints=false;
    opt.mShowGrid=true;
    opt.mXaxName="my X ax";
    
    Chart graph=new Chart(opt);

    GUI.showInFrame(graph, "Data Chart", true);
  }

}
