package be.ac.garvevex.ir.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class StandardGraphics
{

  public StandardGraphics()
  {
    super();
  }
  	public static void main(String[] args)
	{
		System.out.println("Number formatting :");
		System.out.println(formatNumberDynamic(34546.0f,3));
		System.out.println(formatNumberDynamic(3.4546f,3));
		System.out.println(formatNumberDynamic(1.0f,3));
		System.out.println(formatNumberDynamic(0.9134546f,3));
		System.out.println(formatNumberDynamic(0.034546f,3));
		System.out.println(formatNumberDynamic(0.01f,3));
		System.out.println(formatNumberDynamic(0.0034546f,3));
		
		// Demo StandardGraphics functions
		final int SCREEN_WIDTH = 800;
		final int SCREEN_HEIGHT = 800;
		JPanel panel = new JPanel()
		{
			public void paintComponent( Graphics g )
			{
				Graphics2D g2D = (Graphics2D)g;
				
				// draw grid
				drawGrid(g2D,  0, 0, getWidth(), getHeight(), 50);

				g.setFont(new Font( "Times", Font.BOLD, 14));
				
				drawStringCentered(g, "String centered at (250, 50)", 250, 50);
				drawStringRightAligned(g, "String right aligned at (700, 50)"	, 700, 50);
				drawStringInRectangle(g, "String in rectangle at (250, 100)", 250, 100, Color.RED);
				DrawArrow(g2D, 200, 150, 400, 200, 20);
				g.drawString("DrawArrow between two given points and arrow size 20", 400, 175);
				
				DrawArrow(g2D, 100, 300, Math.PI/4, 120, 20);
				g.drawString("DrawArrow from given point with angle 45 and size 120",190, 260);
				DrawRoundArrow(g2D, 200, 400, 100, 100, 0, 3*Math.PI/4, 20, false);
				g.drawString("DrawRoundArrow from angle 0 to angle 135 degrees", 310, 350);
				
				connectWithRoundLine(g2D, 150, 450, 275, 450, "connectWithRoundLine");
			
				DrawWheel(g, 200, 600, 50, 5, Math.PI / 4);
				g.drawString("Wheel with 5 'spaken' and start angle at 45 degrees (change angle dynamically to spin the wheel)",
											20, 670);
			
				drawSpeedometer(g2D, 550, 500, 60, "Speedometer", "km/h", 70.0f, 150.0f);
				g.drawString("Speedometer at (550, 500) with radius 60",
											450, 580);
			}
		};
		panel.setPreferredSize(new Dimension(SCREEN_WIDTH, SCREEN_HEIGHT));
		
		JFrame frame = new JFrame ("Demo of StandardGraphics Functions");
		
		frame.add(panel);
		
		// pack() first, so getSize returns the preferred size used for centering.
		frame.pack();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Dimension frameSize = frame.getSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		frame.setLocation(screenSize.width/2 - frameSize.width/2, 
										  screenSize.height/2 - frameSize.height/2);
		frame.setVisible(true);
	}
  
	// *************************************************************************
	// Interactivity
	// *************************************************************************
  
	public static void waitForKeyPressed()
	{
		System.out.println ("Press Enter to continue...");
		try {
			// Draining what is still available drops the rest of the line, so the leftover newline
			// does not satisfy the next call.
			System.in.read(); // read character
			while (System.in.available() > 0) System.in.read(); // empty stream
		} catch (IOException e) {}
	}
	// *************************************************************************
	// Text
	// *************************************************************************
	
	/** draw a string in the middle of the given point (x, y) */
	public static void drawStringCentered(Graphics g, String str, int x, int y)
	{
		int title_x = x - g.getFontMetrics(g.getFont()).stringWidth(str)/2;
		g.drawString(str, title_x, y);
	}
	
	/** draw a string on the left of the given point (x, y) */
	public static void drawStringRightAligned(Graphics g, String str, int x, int y)
	{
		// x is the right border of the string, so the real border
		// is x minus the length of the string
		int title_x = x - g.getFontMetrics(g.getFont()).stringWidth(str);
		// When the text would start left of 0 it starts at x 2 instead and then runs past x.
		if (title_x < 0) title_x = 2;
		g.drawString(str, title_x, y);
	}
  
	/** draw a string in a rectangle (width of string, height of string) with as color the given color <background>.<br>
	    the string is written with the current color of the context. The x, y position is the
	    top left of the rectangle. */
	public static void drawStringInRectangle(Graphics g, String str, int x, int y, Color background)
	{
		// 2 pixels of padding on each side of the text width.
		int width = g.getFontMetrics(g.getFont()).stringWidth(str) + 4;
		int height = g.getFontMetrics(g.getFont()).getHeight() + 2;
		Color old_color = g.getColor();
		g.setColor(background);
		g.fillRect(x, y, width, height);
		// The color is restored before drawing, so the text uses the caller's color on top of the
		// filled box.
		g.setColor(old_color);
		// The baseline sits 4 pixels above the box bottom.
		g.drawString(str, x + 2, y + height - 4);
	}

	
	/** changes the font size of the context such that, starting from <max_font_size> it is smaller or equal than the width <max_width> */
	public static void setFontSizeToFit(Graphics g, String str, int max_width, int max_font_size)
	{
		// The context keeps the new font; the previous one is not restored.
		g.setFont(setFontSizeToFit(g, g.getFont(), str, max_width, max_font_size));
	}

	/** changes the font size of the context such that, starting from <max_font_size> it is smaller or equal than the width <max_width> */
	public static Font setFontSizeToFit(Graphics g, Font font, String str, int max_width, int max_font_size)
	{
		float font_size = max_font_size;
		font = font.deriveFont(font_size);
		int width = g.getFontMetrics(font).stringWidth(str);
		// Growth only runs while the size is below max_font_size; the loop below then shrinks
		// until the text fits.
		if ((width < max_width) && (font_size < max_font_size)) // font size is too small, increase font size a bit
		{ do	{	font_size *= 1.5f;  font = font.deriveFont(font_size); width = g.getFontMetrics(font).stringWidth(str); } 
			while ((width < max_width) && (font_size < max_font_size))
			;
		}
		// Steps down one point at a time until the text is no wider than max_width.
		while (width > max_width) { font_size -= 1; font = font.deriveFont(font_size); width = g.getFontMetrics(font).stringWidth(str); }
		return font;
	}
	
	/**
	 * Default-locale formatter, so grouping and decimal separators follow the platform locale.
	 */
	static java.text.NumberFormat sFormat = java.text.NumberFormat.getNumberInstance();
	static java.text.DecimalFormat sDecFormat = new java.text.DecimalFormat("0.##E0");
	
	/**
	 * @return the number formatted with about <minNbrDigits> significant digits;
	 * numbers below 0.001 are written in scientific notation.
	 */
	public static String formatNumberDynamic(float number, int minNbrDigits)
	{
		return formatNumberDynamic((double)number, minNbrDigits);
	}
	
	/**
	 * @return the number formatted with about <minNbrDigits> significant digits;
	 * numbers below 0.001 are written in scientific notation.
	 */
	public static String formatNumberDynamic(double number, int minNbrDigits)
	{
		// Every value below 0.001, including zero and all negatives, takes the scientific branch,
		// so the logarithm below only ever sees values of at least 0.001.
		if (number < 0.001)
		{
			// The mantissa keeps minNbrDigits-1 decimals, e.g. 0.0034546 with 3 digits gives
			// 3.45E-3. The format is shared, so each call sets its digits before formatting.
			sDecFormat.setMaximumFractionDigits(minNbrDigits-1);
			return sDecFormat.format(number);
		}
		// Worked example with 3 digits: 34546 has log10 4.54, rounded to 5, so 3 - 5 = -2, clamped
		// to 0 fraction digits; 0.034546 has log10 -1.46, rounded to -1, so 4 fraction digits give
		// 0.0345; 0.9134546 rounds to 0, so 3 digits give 0.913.
		int nbr_betekenisvolle_digits = minNbrDigits - (int)Math.round(Math.log(number)/Math.log(10));
		if (nbr_betekenisvolle_digits < 0) nbr_betekenisvolle_digits = 0;
		sFormat.setMaximumFractionDigits(Math.abs(nbr_betekenisvolle_digits));
		return sFormat.format(number);
	}

	public static String readStringAndEnter(java.io.BufferedReader br, boolean waitForEnter)
	{
		try
		{
			// read characters up to the carriage return of the enter
			String s = "";
			// Without waitForEnter and with nothing ready, returns "" at once instead of blocking.
			if (waitForEnter || br.ready())
			{ int i = br.read();
				// Only CR (13) or end of stream stops the read, so a line ended by LF alone is
				// read into s along with the following input.
				while (i != 13 && i != -1)
				{ s = s + (char)i;
					i = br.read();
				}
				// If more input is ready, the character after CR must be LF, otherwise a
				// RuntimeException is thrown.
				if (br.ready()) { i = br.read(); if (i != 10) throw new RuntimeException("character '10' expected after the 13 for the enter, and not: " + i); }
				return s;
			}
			else return s;
		} catch (java.io.IOException ioe) { return ""; }
	}
  
	// *******************************************************************************
	// Arrows
	// *******************************************************************************

	/** draw an arrow from the point (x0, y0) to (x1, y1), with the arrow size <arrow_size> (height of arrow) */
	public static void DrawArrow(Graphics2D g, int x0, int y0, int x1, int y1, int arrowSize)
	{
		float angle = StandardGraphics.AngleWithXAx(x0, y0, x1, y1);
		DrawArrow(g, x0, y0, x1, y1, angle, arrowSize);
	}

	//  draw an arrow from the point (x, y) for a certain <length>, in the direction <angle> given in radians
	// with the arrow size <arrowSize> (height of arrow)
	// with angle 0 pointing to the right and angle Pi/2 pointing to the top
	public static void DrawArrow(Graphics2D g, int x0, int y0, double angle, int length, int arrowSize)
	{
		int x1 = x0 + ((int)(length*Math.cos(angle)));
		// Subtracted because screen y grows downward, so PI/2 points up.
		int y1 = y0 - ((int)(length*Math.sin(angle)));
		DrawArrow(g, x0, y0, x1, y1, angle, arrowSize);
	}

	private static void DrawArrow(Graphics2D g, int x0, int y0, int x1, int y1, double angle, int arrowSize)
	{
		final float ARROW_ANGLE = (float)0.4;
		
		int[] xa = new int[4];
		int[] ya = new int[4];
		g.drawLine(x0, y0, x1, y1);
		xa[0] = x1;
		ya[0] = y1;
		// The two back corners of the head step back from the tip along angle +/- 0.4 rad. Screen
		// y grows downward, so the sine term is added.
		xa[1] = x1 - ((int)(arrowSize*Math.cos(angle + ARROW_ANGLE)));
		ya[1] = y1 + ((int)(arrowSize*Math.sin(angle + ARROW_ANGLE)));
		xa[2] = x1 - ((int)(arrowSize*Math.cos(angle - ARROW_ANGLE)));
		ya[2] = y1 + ((int)(arrowSize*Math.sin(angle - ARROW_ANGLE)));
		g.fillPolygon(xa, ya, 3);
	}

	       
  /** <b>DrawRoundArrow</b> draws an arc from beginAngle to endAngle (measured counter-clockwise; negative
	    numbers allowed) with the ellipse parameters given and with the arrow size in the end
	    @param g        the graphics to draw on
	    @param centerX x coordinate of the center of the ellips
	    @param centerY y coordinate of the center of the ellips
	    @param radiusX radius on the x-axis
	    @param radiusY radius on the y-axis
	    @param beginAngle angle where to begin the arc
	    @param endAngle   angle where to end the arc  (can be less than beginAngle)
	    @param arrowSize  size of the arrow in the end. Set to 0 to remove arrow
	    @param biDirected  flag that indicates if we must draw arrows on both ends of the arc
	 */  
  public static void DrawRoundArrow(Graphics2D g, int centerX, int centerY, int radiusX, int radiusY, 
																		double beginAngle, double endAngle, 
																		int arrowSize, boolean biDirected)
	{
		// convert the start angle and the arc extent to degrees
		int begin_deg = (int)(beginAngle*180/Math.PI) % 360;
		// drawArc wants a start and an extent in degrees, counter-clockwise. Both are truncated
		// toward zero; e.g. 0 to 3PI/4 gives start 0, extent 135.
		int end_deg = (int)((endAngle-beginAngle)*180/Math.PI) % 360;
		g.drawArc(centerX-radiusX, centerY-radiusY, radiusX*2, radiusY*2, begin_deg, end_deg);
		if (arrowSize > 0)
		{
			int x1 = centerX + (int)(radiusX*Math.cos(endAngle));
			int y1 = centerY - (int)(radiusY*Math.sin(endAngle));
			// The arrow starts on the arc's end and runs arrowSize along the tangent, so its head
			// sits just past the end.
			if (endAngle > 0) DrawArrow(g, x1, y1, endAngle + Math.PI/2, arrowSize, arrowSize);
			else DrawArrow(g, x1, y1, endAngle - Math.PI/2, arrowSize, arrowSize);
			if (biDirected)
			{ int x0 = centerX + (int)(radiusX*Math.cos(beginAngle));
				int y0 = centerY - (int)(radiusY*Math.sin(beginAngle));
				if (beginAngle > 0) DrawArrow(g, x0, y0, beginAngle - Math.PI/2, arrowSize, arrowSize);
				else DrawArrow(g, x0, y0, beginAngle - Math.PI/2, arrowSize, arrowSize);
			}
		}
	}

	/** <b>connectWithRoundLine</b> draws a line between (x1,y1) and (x2,y2), but betwen these 2 points
	    (at the middle of the section) the line makes a bow (circle part) 
	 */
	public static void connectWithRoundLine(Graphics2D g, int x1, int y1, int x2, int y2, String text)
	{
		// Swapping makes x1 <= x2, so the bow always bulges to the same side relative to a
		// left-to-right reading.
		if (x2 < x1) { int temp = x2; x2 = x1; x1 = temp; temp = y2; y2 = y1; y1 = temp; }
		int x0 = (x1+x2)/2;
		int y0 = (y1+y2)/2;
		// r is the full distance; half-width r/2 reaches exactly both end points, and height r/8
		// sets how far the bow bulges.
		int r = (int)getEuclidianDistance(x1, y1, x2, y2);
		float a1 = AngleWithXAx(x1, y1, x0, y0);
		// Rotating about the midpoint lines the upper half of the ellipse (0 to PI) up with the
		// segment. a1 counts with y up and rotate counts clockwise on screen, hence the minus. The
		// rotation is undone right after, so the text is not rotated.
		g.rotate(-a1, x0, y0);
		DrawRoundArrow(g, x0, y0, r/2, r/8, 0, Math.PI, 0, false);
		g.rotate(a1, x0, y0);
		if (text != null)
		{	if (Math.abs(x2-x1) > Math.abs(y2-y1)) // line more or less horizontal => place text above the bow
			{ drawStringCentered(g, text, x0-r/5, y0-r/7); }
			else // place text 'beside' the bow
			{ drawStringCentered(g, text, x0+r/4, y0-r/8+12); }
		}
	}


	//*******************************************************************************
	// Drawing coordinate grids
	//*******************************************************************************
	static final java.awt.Font GRID_FONT = new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12);
	
	public static void drawGrid(Graphics2D g, int x, int y, int width, int height, int delta)
	{
		drawGrid(g, x, y, width, height, delta, 0, 0);
	}

	public static void drawGrid(Graphics2D g, int x, int y, int width, int height, int delta, int centerX, int centerY)
	{
		drawGrid(g, x, y, width, height, delta, centerX, centerY, false);
	}

	public static void drawGrid(Graphics2D g, int x, int y, int width, int height, int delta, int centerX, int centerY, 
															boolean flipY)
	{
		g.drawRect(x, y, width, height);
		g.setFont(GRID_FONT);
		Stroke old_stroke = g.getStroke();
		// Dashed stroke, 2 wide, 3 on and 3 off; the previous stroke is restored after the loops.
		g.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 3, new float[]{3}, 0));
		// The axis arrow appears only if centerX - x is a multiple of delta, since only then does
		// some _x hit 0.
		for (int _x = x; _x < x+width; _x += delta)
		{
			int x_value = _x - centerX;
			g.setColor(x_value == 0 ? java.awt.Color.BLACK : java.awt.Color.gray);
			if (x_value == 0) 
			{ if (flipY) DrawArrow(g, _x, y+height, _x, y - (delta/2), delta/2);
				else DrawArrow(g, _x, y, _x, y + height+ (delta/2), delta/2);
			}
			else g.drawLine(_x, y, _x, y+height);
			// Labels sit at fixed row 11 and column 0, not offset by x or y.
			g.drawString(x_value+"", _x + 2, 11);
		}
		for (int _y = y; _y < y+height; _y += delta)
		{ int y_value = flipY ? (centerY - _y) : (_y - centerY);
			g.setColor(y_value == 0 ? java.awt.Color.BLACK : java.awt.Color.gray);
			if (y_value == 0) DrawArrow(g, x, _y, x+width+(delta/2), _y, (delta/2));
			else g.drawLine(x, _y, x+width, _y);
			g.drawString(y_value+"", 0, _y-1);
		}
		g.setStroke(old_stroke);
		// Leaves the color black, not the caller's earlier color.
		g.setColor(java.awt.Color.black);
	}
	
	public static void drawGridX(Graphics2D g, int x, int y, int width, int height, double delta, double scale_factor)
	{
		drawGridX(g, x, y, width, height, delta, scale_factor, 0);
	}

	public static void drawGridX(Graphics2D g, int x, int y, int width, int height, double delta, double scale_factor,
															 int centerX)
	{
		g.setColor(java.awt.Color.gray);
		// Here height acts as the bottom coordinate: the box and the lines end at y = height.
		g.drawRect(x, y, width, height-y);
		g.setFont(GRID_FONT);
		Stroke old_stroke = g.getStroke();
		g.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 3, new float[]{3}, 0));
		// A double step avoids accumulated rounding; each position is truncated on its own.
		for (double _x = x; _x < x+width; _x += delta)
		{
			int _x_int = (int)_x;
			g.drawLine(_x_int, y, _x_int, height);
			g.drawString(Numeric.tr((_x_int - centerX)/scale_factor, 0)+"", 
									 _x_int + 2, height-4);
		}
		g.setStroke(old_stroke);
		g.setColor(java.awt.Color.black);
	}
	
	
	//*******************************************************************************
	// Drawing an add particular figures
	//*******************************************************************************

  public static void drawCircle(Graphics g, double x0, double y0, double r)
  { drawCircle(g, (int)x0, (int)y0, (int)r);
  }
  
	public static void drawCircle(Graphics g, int x0, int y0, int r)
  { g.drawOval(x0-r, y0-r, 2*r, 2*r);
  }
  
	public static void drawCross(Graphics g, double x0, double y0, int r)
  { drawCross(g, (int)x0, (int)y0, r);
  }
	
	public static void drawCross(Graphics g, int x0, int y0, int r)
  { g.drawLine(x0-r, y0-r, x0+r, y0+r);
  	g.drawLine(x0+r, y0-r, x0-r, y0+r);
  }
  

	//*******************************************************************************
	// Integer functions
	//*******************************************************************************
  
  /** <b>AngleWithXAx</b> return the angle in radians that is made by the line going trough
    (x0,y0) and (x1,y1) and the X axis (y pointing down, as on screen).
    Result is between -PI/2 and 3*PI/2.
    Returns -PI/2 for dx zero (dx=x1-x0) and y1 > y0, PI/2 otherwise
   */
   
	public static float AngleWithXAx(int x0, int y0, int x1, int y1)
  { float alfa;
    // y0-y1 flips screen y so angles count counter-clockwise. atan gives (-PI/2, PI/2), and adding
    // PI for leftward lines extends that to (PI/2, 3PI/2); e.g. (0,0) to (10,-10) gives PI/4.
    if (x0 != x1) 
    { alfa = (float)Math.atan((float)(y0-y1)/(x1-x0));
      if (x0 > x1) alfa += (float)Math.PI;  // otherwise 0 only for positive directions
    }
    else if (y1 > y0) alfa = (float)-Math.PI/2;
    else alfa = (float)Math.PI/2;
    return alfa;
	}

  /** <b>slope</b> returns the slope of the line passing through the points (x0, y0)
    and (x,y). If the line is vertical (x0=x1) then Float.POSITIVE_INFINITY is returned.
   */
   
	public static float slope(int x0, int y0, int x1, int y1)
  { if (x0 != x1) return (float)(y1-y0)/(x1-x0);
    else return Float.POSITIVE_INFINITY;
	}

  /** <b>intercept</b> returns the intercept of the line passing through the points 
    (x0, y0) and (x,y), i.e. the value q such that y=mx+q, with m=slope.
    If the line is vertical (x0=x1) then Float.POSITIVE_INFINITY is returned.
   */
   
	public static float intercept(int x0, int y0, int x1, int y1)
  { if (x0 != x1) return y1 - (float)(y1-y0)*x1/(x1-x0);
    else return Float.POSITIVE_INFINITY;
  }
  
	public static Point2f crossPoint(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
  { if ((x1 == x3) && (y1 == y3)) return new Point2f(x1, y1);
    if ((x1 == x4) && (y1 == y4)) return new Point2f(x1, y1);
    if ((x2 == x3) && (y2 == y3)) return new Point2f(x2, y2);
    if ((x2 == x4) && (y2 == y4)) return new Point2f(x2, y2);
    float m1, m2, q1, q2;
    m1 = slope(x1, y1, x2, y2);
    m2 = slope(x3, y3, x4, y4);
    // Exact float equality; two vertical lines both have slope +infinity and land here too.
    // Callers detect this result with Float.isInfinite(x).
    if (m1 == m2) // lines are parallel
    { return new Point2f(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
    }
    // lines cross in one point (if both lines go through same point, this is detected at the beginning
    q1 = intercept(x1, y1, x2, y2);
    q2 = intercept(x3, y3, x4, y4);
    float xc, yc;
    // Only one intercept can be infinite here, because two vertical lines were already caught as
    // parallel.
    if (Float.isInfinite(q1))  // and q2 is not ..
    { xc = x1;
      yc = m2*xc + q2;
    }
    else if (Float.isInfinite(q2)) 
    { xc = x3;
      yc = m1*xc + q1;
    }
    else
    { xc = (q1-q2)/(m2-m1);
      yc = m1*xc+q1;
    }
    return new Point2f(xc, yc);
  }
  
  public static boolean doLinesCross(int x1, int y1, int x2, int y2, 
																		 int x3, int y3, int x4, int y4)
  { // calculate intersection point of lines x1y1x2y2 and x3y3x4y4
    Point2f pCross = StandardGraphics.crossPoint(x1, y1, x2, y2, x3, y3, x4, y4);
    if (Float.isInfinite(pCross.x)) // lines are parallel, check point on same line
    { // lines are parallel and don't intersect
      // Parallel segments cross only if an end point of one lies on the other, with zero
      // tolerance.
      if (!isPointOnLine(x1, y1, x3, y3, x4, y4, 0) && 
					!isPointOnLine(x2, y2, x3, y3, x4, y4, 0) && 
					!isPointOnLine(x3, y3, x1, y1, x2, y2, 0) && 
					!isPointOnLine(x4, y4, x1, y1, x2, y2, 0)) return false;
      else return true; // line 1 is on datastream line or vice-versa
    }
    float yc = pCross.y;
    float xc = pCross.x;
    // The crossing's x and y must lie between the end x's and y's of both segments: e.g. y1=0, y2=10, yc=5 gives
    // (-5)*5 = -25 <= 0. Touching an end gives 0 and counts.
    if (((y1-yc)*(y2-yc) <= 0) && ((y3-yc)*(y4-yc) <= 0) &&
        ((x1-xc)*(x2-xc) <= 0) && ((x3-xc)*(x4-xc) <= 0))
    { return true;
    }
    else return false;
  }

  public static boolean doLinesCrossWithinLine(int x1, int y1, int x2, int y2, 
																											int x3, int y3, int x4, int y4)
  { // calculate intersection point of lines x1y1x2y2 and x3y3x4y4
    Point2f pCross = StandardGraphics.crossPoint(x1, y1, x2, y2, x3, y3, x4, y4);
    if (Float.isInfinite(pCross.x)) // lines are parallel, check point on same line
    { // lines are parallel and don't intersect
      if (!isPointWithinLine(x1, y1, x3, y3, x4, y4) && 
					!isPointWithinLine(x2, y2, x3, y3, x4, y4) && 
					!isPointWithinLine(x3, y3, x1, y1, x2, y2) && 
					!isPointWithinLine(x4, y4, x1, y1, x2, y2)) return false;
      else return true; // line 1 is on datastream line or vice-versa
    }
    float yc = pCross.y;
    float xc = pCross.x;
    // Negative products with a 0.01 margin mean the crossing is strictly inside both segments; end
    // points do not count.
    float a = (y1-yc)*(y2-yc);
    float b = (y3-yc)*(y4-yc);
    // For a horizontal segment the product is always 0, so instead yc must equal its y, xc must lie
    // strictly inside it, and the other segment must be crossed strictly.
    if (y1 == y2) // line a is horizontal, not OK
    { if ((yc == y1) && ((x1-xc)*(x2-xc) < -0.01f) && (b < -0.01f)) return true;
      else return false;
    }
    else if (y3 == y4) // line b is horizontal, not OK
    { if ((yc == y3) && ((x3-xc)*(x4-xc) < -0.01f) && (a < -0.01f)) return true;
      else return false;
    }
    else if ((a < -0.01f) && (b < -0.01f)) return true;
    else return false;
  }


	
	// *******************************************************************************
	// Miscellaneous draw functions
	// *******************************************************************************
	
	/** <b>drawSpeedometer</b> draws a speedometer (like a car dashboard) on the given graphics context,
	    centered at (0, 0) with radius 60
    @param g        the graphics to draw on
    @param name    title to display _above_ the speedometer
    @param unit    string displayed next to the value (e.g. "km/h")
    @param value   current value displayed
    @param maxValue maximum value to have the needle one to the middle. 0 is other side of the circle
	 */
	public static void drawSpeedometer(Graphics2D g, String name, String unit, float value, float maxValue)
	{
		drawSpeedometer(g, 0, 0, 60, name, unit, value, maxValue);
	}
	
	/** <b>drawSpeedometer</b> draws a speedometer (like a car dashboard) on the given graphics context
    @param g        the graphics to draw on
    @param x0   x coordinate of the center of the speedometer
    @param y0   y coordinate of the center of the speedometer
    @param radius  radius of the speedometer
    @param name    title to display _above_ the speedometer
    @param unit    string displayed next to the value (e.g. "km/h")
    @param value   current value displayed
    @param maxValue maximum value to have the needle one to the middle. 0 is other side of the circle
	 */
	public static void drawSpeedometer(Graphics2D g, int x0, int y0, int radius, 
																		 String name, String unit, float value, float maxValue)
	{
		final int TITLE_HEIGHT = 20;
		// From here on all coordinates are relative to the top-left of the title area. The exact
		// inverse translation at the end restores the caller's origin.
		g.translate(x0-radius, y0-radius-TITLE_HEIGHT);
		final int R1 = radius;
		final int centerx2 = R1;
		final int centery2 = R1+TITLE_HEIGHT;
		g.setStroke(new BasicStroke(2));

		g.setColor(Color.red);
		// name of the speedometer
		drawStringCentered(g, name, R1, 15);
		// max speed (divide by 2 as we don't draw a whole circle)
		drawStringCentered(g, ((int)maxValue/2)+"",R1, 40);
		// 0 left of the box
		g.drawString("0", 20, 100);
		// maxSpeed right of the box
		drawStringCentered(g, ((int)maxValue)+"", 96, 100);
		// unit (km/h)
		drawStringCentered(g, unit, R1, 105);

		// draw the actual speed box
		g.setColor(Color.black);
		g.fillRect(40, 110, 40, 20);
		// the actual speed itself
		g.setColor(Color.red);
		drawStringCentered(g, ((int)value)+"", R1, 125);
		
		g.setColor(Color.black);
		g.drawOval(centerx2-R1, centery2-R1, 2*R1, 2*R1);
		g.setColor(Color.lightGray);
		g.fillOval(centerx2-5, centery2-5, 10, 10);
		g.setColor(Color.black);
		g.drawOval(centerx2-5, centery2-5, 10, 10);
		// ticks
		for (double line_angle = 60; line_angle < 300+1; line_angle += 30)
		{
			double r1;
			// The inner end of each tick is a fixed 45 or 50 pixels from the center, not scaled by
			// the radius.
			if ((line_angle == 60) || (line_angle == 300)) r1 = 45;  // a bit shorter, since not really main line
			else r1 = 50;
			double x1 = centerx2 - R1*Math.sin(line_angle/360*Math.PI*2); 
			int intx1 = (int)Math.round(x1);
			double y1 = centery2 + R1*Math.cos(line_angle/360*Math.PI*2); 
			int inty1 = (int)Math.round(y1);
			double x2 = centerx2 - r1*Math.sin(line_angle/360*Math.PI*2); 
			int intx2 = (int)Math.round(x2);
			double y2 = centery2 + r1*Math.cos(line_angle/360*Math.PI*2); 
			int inty2 = (int)Math.round(y2);
			g.drawLine(intx1, inty1, intx2, inty2);
		}
		// the needle starts at 60 degrees
		double x = centerx2 - Math.sin(Math.PI/3
																  + (value/(maxValue*3/2))*2*Math.PI) * R1;
		double y = centery2 + Math.cos(Math.PI/3
																	 + (value/(maxValue*3/2))*2*Math.PI) * R1;
		int intx = (int)Math.round(x);
		int inty = (int)Math.round(y);
		g.setColor(Color.red);
		g.drawLine(centerx2, centery2, intx, inty);
		g.setColor(Color.black);
		g.translate(-x0+radius, -y0+radius+TITLE_HEIGHT);

	}
	
	/** <b>DrawWheel</b> draws a (rotating) wheel on screen.
		 *@param startAngle	initial angle of the first spaak in the wheel
		 *@param nbrSpaken    the number of 'spaken' in the wheel
		 *@param radius  the radius of the wheel
	 */
	public static void DrawWheel(Graphics g, int centerX, int centerY, int radius,
															 int nbrSpaken, double startAngle)
	{
		g.drawOval(centerX-radius, centerY-radius, radius*2, radius*2);
		// With nbrSpaken 0 this float division gives infinity but the loop runs zero times, so
		// only the rim is drawn.
		final float SPAAK_ANGLE = (float)Math.PI*2 / nbrSpaken;
		for (int i=0; i < nbrSpaken; i++)
		{
			g.drawLine(centerX, centerY, centerX+(int)(Math.cos(startAngle)*radius), 
								 centerY-(int)(Math.sin(startAngle)*radius));
			// startAngle is a local copy; the caller's value is unchanged.
			startAngle += SPAAK_ANGLE;
		}
	}

  /** <b>distanceToLine</b> returns y - m*x - q, the vertical distance of the point (x,y)
	    to the line y = mx + q
	 */
	public static int distanceToLine(int x, int y, int m, int q)
	{
		// Pure int arithmetic, so slopes and intercepts are whole numbers here.
		return y - m*x - q;
	}


  /** <b>isPointOnLine</b> returns true if the line x1y1x2y2 goes at most <line_width>
	    above or below the point (x, y)
	 */
	public static boolean isPointOnLine(int x, int y, int x1, int y1, int x2, int y2, int lineWidth)
	{
		// Works for a part of the spave, we also need to make sure we are _in between_ the 2 points
		if (((x-x1)*(x-x2) <= (lineWidth*lineWidth)) && ((y-y1)*(y-y2) <= (lineWidth*lineWidth)))
		{
			// A vertical segment has no slope; being inside the box is enough.
			if (x1 == x2) return true;
			float m = (float)(y1-y2) / (x1 - x2);
			float q = y1 - m*x1;
			// This is the vertical offset from the line, not the perpendicular distance.
			float distance = (float)(y - m*x - q);
			if (Math.abs(distance) <= lineWidth) return true;
			return false;
		}
		else return false;
	}

  /** <b>isPointWithinLine</b> returns true if the point (x, y) lies on the line x1y1x2y2
	    but is not one of its end points
	 */
	public static boolean isPointWithinLine(int x, int y, int x1, int y1, int x2, int y2)
	{
		if (isPointOnLine(x, y, x1, y1, x2, y2, 0))
		{ if (((x != x1) || (y != y1)) && ((x != x2) || (y != y2))) return true;
			return false;
		}
		else return false;
	}

	//*******************************************************************************
	// Floating point functions
	//*******************************************************************************
	
	public static float getEuclidianDistance(int x1, int y1, int x2, int y2)
	{
		// Squares are computed in int, so differences above 46340 overflow before the root.
		return (float)Math.pow((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2),0.5);
	}
	
	public static float getEuclidianDistance(float[] p1, float[] p2)
	{
		float f = 0;
		// Loops over p1's length; p2 must be at least as long, and extra elements of p2 are
		// ignored.
		for (int i=0; i < p1.length; i++) f += (float)Math.pow(p1[i] - p2[i], 2);
		return (float)Math.pow(f, 0.5);
	}
	
	public static float getManhattanDistance(float[] p1, float[] p2)
	{
		float f = 0;
		for (int i=0; i < p1.length; i++) f += Math.abs(p1[i] - p2[i]);
		return f;
	}

}
