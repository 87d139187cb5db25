/*
 * Draws a three-arrow axis diagram with two draggable slider rectangles, one on the x axis and one
 * on the y axis, and converts between pixel and data coordinates. The constructor fixes the pixel
 * positions of the origin and axis ends from a chart rectangle, and the data range defaults to
 * 0..100 on both axes. setJPanel must run before painting, because it stores the panel used for
 * font metrics, registers this object as mouse listener and creates the sliders. A mouse press
 * picks a slider and drags move it by pixel deltas. A slider's value is read back by converting
 * its rectangle centre to data space.
 */
package be.ac.garvevex.ir.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/* Draws x-y-z axes and provides methods to convert to value and back.
 * 
 */
public class ValueOnXYZaxChooser implements MouseListener, MouseMotionListener {
	// Coordinates of origin and top-right in data space
	float mXMax;
	float mYMax;
	float mXMin;
	float mYMin;
	
	// coordinates of origin, right-x-pt and top-y-pt in pixel space
	protected int MARGIN = 20;
	/**
	 * Pixel anchors are set once by the constructor; screen y grows downward, so NULLPT_Y lies
	 * below MAXPT_Y. For a chart area (0,0,200,200) the origin is (20,220), the x end is 220 and
	 * the y end is 20.
	 */
	protected int NULLPT_X;
	protected int MAXPT_Y;
	protected int NULLPT_Y;
	protected int MAXPT_X;
	/**
	 * End of the diagonal third axis at 45 degrees: each offset is the size times cos 45, so
	 * 200*0.7071 truncates to 141, giving the point (161,79).
	 */
	protected int MAXPT_X_cos45;
	protected int MAXPT_Y_cos45;

	/**
	 * When true, convertX places values on a log10 scale between mXMin and mXMax; the default is
	 * false.
	 */
	boolean mLogarithmicX;
	
	static enum AX { X,Y,Z };
	
	public static void main(String[] args) {
		final ValueOnXYZaxChooser v = new ValueOnXYZaxChooser(new Rectangle(0,0,200,200));
		
		JPanel p = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				v.paintComponent(g);
			}	
		};
		p.setPreferredSize(new Dimension(250,250));
		v.setJPanel(p);
		GUI.showInFrame (p, "ValueOnXYZaxChooser");

	}
	/**
	 * @param chartArea - area to draw the plot in.
	 */
	public ValueOnXYZaxChooser(Rectangle chartArea) {
		NULLPT_X = chartArea.x + MARGIN;
		MAXPT_X = NULLPT_X + chartArea.width;
		MAXPT_X_cos45 = NULLPT_X + (int) (chartArea.width * Math.cos(Math.PI/4)); // along x-axis

		MAXPT_Y = chartArea.y + MARGIN;
		NULLPT_Y = MAXPT_Y + chartArea.height;
		MAXPT_Y_cos45 = NULLPT_Y - (int) (chartArea.height * Math.cos(Math.PI/4)); // along y-axis
	
		mXMin = 0;
	    mXMax = 100;
	    mYMin = 0;
	    mYMax = 100;
	}
	
	public void setJPanel(JPanel panel) {
		this.panel = panel;
		
		panel.addMouseListener(this);
		panel.addMouseMotionListener(this);
		
		// This order fixes the indices read by sliderValue: 0 is the x slider and 1 the y slider,
		// both starting at data value 10. Each call adds two more sliders and registers the
		// listeners again.
		sliders.add(new SliderRect(AX.X,10));
		sliders.add(new SliderRect(AX.Y,10));
		
	}
	/**
	 * Plot the x and y axes
	 * @param g : graphical context
	 */
	public void paintComponent(Graphics g) {
		Graphics2D g2D = (Graphics2D) g;
		StandardGraphics.DrawArrow(g2D, NULLPT_X, NULLPT_Y, MAXPT_X, NULLPT_Y, 10);
		StandardGraphics.DrawArrow(g2D, NULLPT_X, NULLPT_Y, NULLPT_X, MAXPT_Y, 10);
		// The third arrow is the diagonal axis; no slider is created for it.
		StandardGraphics.DrawArrow(g2D, NULLPT_X, NULLPT_Y, MAXPT_X_cos45, MAXPT_Y_cos45, 10);
		SetAxesNames(g,"X","Y");
		SetTitle(g,"Choose bias");
		
		// Sliders are painted after the axes so they sit on top of the arrows.
		for (SliderRect sr : sliders)
			sr.paint(g);
		
		// show current value
		if (currentSlider!=null)
			g.drawString(Numeric.tr(currentSlider.value(),2), currentSlider.rect.x + currentSlider.rect.width, currentSlider.rect.y - 5);
	}
	
	// get value of slider "idx"
	public float sliderValue(int idx) {
		return sliders.get(idx).value();
	}
	/**
	 * Small filled rectangle centred on an axis at the pixel of its value; its data value is never
	 * stored, only recomputed from the rectangle position.
	 */
	class SliderRect {
		final static int width = 20;
		final static int height = 8;
		Rectangle rect;
		AX ax;
		Color color;
		
		SliderRect(AX ax, float initValue) {
			this.ax = ax;
			
			int x = convertX(0);
			int y = convertY(0);
			int z = 0;
			
			int w=width,h=height;
			switch (ax) {
			// With the 200x200 area, an x slider at 10 sits at x=40 on the x axis (y=220) and is 8
			// wide and 20 high, so rect is (36,210,8,20); the y slider at 10 gives (10,196,20,8).
			case X: x = convertX(initValue); w=height; h=width; /* vertical slider on the x-axis */ break;
			case Y: y = convertY(initValue); break;
			default: break;
			}
			
			rect = new Rectangle(x-w/2, y-h/2,w,h);
		}
		boolean contains(Point p) {
			return rect.contains(p);
		}
		/**
		 * Moves only along the slider's own axis by the drag delta in pixels; nothing keeps the
		 * rectangle between the axis ends, so the value can leave the 0..100 range.
		 */
		void update(int dx, int dy, int dz) {
			switch (ax) {
			case Y: rect.y += dy; break;
			case X: rect.x += dx; break; // comment this one for horizontal slider
			case Z: rect.x += dx; break; // comment this one for vertical slider
			}
		}
		void paint(Graphics g) {
			g.setColor(color);
			g.fillRect(rect.x,rect.y, rect.width, rect.height);
		}
		float value() {
			switch (ax) {
			// Uses the rectangle centre, undoing the half-size offset added in the constructor:
			// (36,210,8,20) has centre x 40, giving 100*(40-20)/200 = 10.
			case X: return reconvertX(rect.x + rect.width/2);
			case Y: return reconvertY(rect.y + rect.height/2);
			default: return 0;
			}
		}
	}
	List<SliderRect> sliders = new ArrayList<SliderRect>();
	
	
	// GUI items
	JPanel panel;
	SliderRect currentSlider = null;
	/**
	 * p1 is the last mouse point already applied to currentSlider; each drag adds only the delta
	 * since it.
	 */
	Point p1=null;
	Point p2=null;
	
	// MouseListener impl: 
	@Override
	public void mouseClicked(MouseEvent ev) {
		p1=null;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent ev) {
		Point p = new Point(ev.getX(), ev.getY());
		// The first slider in list order that contains the point is taken; a press outside every
		// slider leaves currentSlider null, so drags do nothing.
		for (SliderRect sr : sliders)
			if (sr.contains(p)) {
				currentSlider = sr;
				p1=p;
				break;
			}
	}

	@Override
	public void mouseReleased(MouseEvent ev) {
		// Applies the final movement before the drag state is cleared.
		mouseDragged(ev);
		currentSlider = null;
		p1=null;
		p2=null;
	}

	// MouseMotionListener impl:
	@Override
	public void mouseDragged(MouseEvent ev) {
		// Events with no movement are skipped, so zero deltas cause no repaint.
		if (currentSlider!=null && p1!=null && (ev.getX()!=p1.x || ev.getY()!=p1.y)) {
			p2 = new Point(ev.getX(), ev.getY());
			currentSlider.update(p2.x - p1.x, p2.y - p1.y, 0);
			// Moving p1 forward keeps each delta incremental; without it the offset from the press
			// point would be added again on every event.
			p1 = p2;
			panel.repaint();
		}
	}

	@Override
	public void mouseMoved(MouseEvent ev) {
	}
	
	
	/* Conversion between pixel space and data space */
	public static int convert(float value, float min, float max, int nullpoint, int maxpoint) {
	    // Handles both axis directions: for y, maxpoint 20 lies above nullpoint 220, so
	    // convertY(10) = 220 - 200*10/100 = 200.
	    if (maxpoint > nullpoint)
	      return (int) (nullpoint + (maxpoint - nullpoint) * (value - min) / (max - min));
	    else
	 	  return (int) (nullpoint - (nullpoint - maxpoint) * (value - min) / (max - min));		
	}
	public int convertX(float value) {
		if (mLogarithmicX)
			return convert((float) Math.log10(value), (float) Math.log10(mXMin), (float) Math.log10(mXMax), NULLPT_X, MAXPT_X);
		else
			return convert(value, mXMin, mXMax, NULLPT_X, MAXPT_X);
	}
	public int convertY(float value) { return convert(value, mYMin, mYMax, NULLPT_Y, MAXPT_Y); }
	
	protected int convertLength(float value, float min, float max, int nullpoint, int maxpoint) {
	    // Scales a span rather than a position, so the result has no origin offset and is positive
	    // for positive input on either axis; convertYLength(10) gives 20.
	    if (maxpoint > nullpoint)
	      return (int) ((maxpoint - nullpoint) *  value / (max - min));
	    else
		  return (int) ((nullpoint - maxpoint) * value / (max - min));
	}
	public int convertXLength(float value) { return convertLength(value, mXMin, mXMax, NULLPT_X, MAXPT_X); }
	public int convertYLength(float value) { return convertLength(value, mYMin, mYMax, NULLPT_Y, MAXPT_Y); }
	
	// FROM SCREEN SPACE TO DATA
	protected float reconvert(int value, float min, float max, int nullpoint, int maxpoint) {
	    // Inverse of convert; the signed denominator covers both directions, so reconvertY(200) =
	    // 100*(200-220)/(20-220) = 10. Float arithmetic keeps fractions.
	    return min + (max-min)*(value-nullpoint)/(maxpoint-nullpoint);
	}
	public float reconvertX(int x) { return reconvert(x, mXMin, mXMax, NULLPT_X, MAXPT_X); }
	public float reconvertY(int y) { return reconvert(y, mYMin, mYMax, NULLPT_Y, MAXPT_Y); }
	
	
	/**
	 * Set title
	 * @param g : graphical context
	 * @param arg : title
	 */
	protected void SetTitle(Graphics g, String arg) {
		// The title baseline sits a fifth of the margin above the top of the y axis.
		int titleY = MAXPT_Y - (MARGIN/5);
		int WIDTH=MAXPT_X-NULLPT_X;
		Font oldFont = g.getFont();
		
		int fontsize = 18;
		if (WIDTH < 300) fontsize = 16;
		if (WIDTH < 150) fontsize = 12;
		
		Font titleFont = new Font("Arial", Font.BOLD, fontsize);
		// Needs the panel set by setJPanel for font metrics.
		FontMetrics titleFontMetrics = panel.getFontMetrics(titleFont);
		int titleX = (NULLPT_X+(WIDTH - titleFontMetrics.stringWidth(arg)) / 2);
		// Shrinks the font one point at a time while the centred title would start left of x 0;
		// the 200-pixel example starts at size 16.
		while (titleX < 0) {
			// make smaller
			fontsize--;
			titleFont = new Font("Arial", Font.BOLD, fontsize);
			titleFontMetrics = panel.getFontMetrics(titleFont);
			titleX = (NULLPT_X+(WIDTH - titleFontMetrics.stringWidth(arg)) / 2);
		}
		
		g.setColor(Color.DARK_GRAY);
		g.setFont(titleFont);
		g.drawString(arg, titleX, titleY); 
		g.setFont(oldFont);
		
		g.setColor(Color.BLACK);
		// The underline spans the measured text width plus 2 pixels on each side, 5 pixels below
		// the baseline.
		g.drawLine(titleX-2, titleY+5, titleX+titleFontMetrics.stringWidth(arg)+2, titleY+5);
	}
	
/**
 * Set names of axes
 * @param g : graphical context
 * @param x : name of horizontal axe
 * @param y : name of vertical axe
 */
	protected void SetAxesNames(Graphics g,String x, String y)
	{	 	
		int X_WIDTH=MAXPT_X-NULLPT_X;
		int legendXy = NULLPT_Y - 8;
	    int legendXx = NULLPT_X + X_WIDTH;
	    int legendYx = NULLPT_X + 10;
	    int legendYy = MARGIN + 5;

	    int fontsize = 16;
	    // The 200-pixel example uses size 11 for the labels.
	    if (X_WIDTH < 300) fontsize = 11;
			if (X_WIDTH < 150) fontsize = 10;
		    Font legendAxes = new Font("Arial", Font.BOLD, fontsize);

		    // This font is not restored, so text drawn later in the same paint uses it, including
		    // the slider value.
		    g.setFont(legendAxes);
		    g.setColor(Color.BLACK);
		    StandardGraphics.drawStringRightAligned(g, x, legendXx, legendXy);
		    g.drawString(y, legendYx, legendYy);
	}
}
