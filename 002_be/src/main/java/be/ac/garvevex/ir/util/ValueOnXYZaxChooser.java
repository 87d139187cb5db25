/*
 * Draws three axes (X, Y and a 45-degree diagonal) on a Swing panel and lets the user drag small
 * rectangles along the X and Y axes to pick values. The constructor fixes pixel geometry from a
 * chart rectangle. setJPanel registers this object as mouse listener and creates the sliders, and
 * the host panel must forward its paintComponent here. A press selects a slider, drags shift it by
 * pixel deltas, and value() maps the slider centre back to data units through reconvert.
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

public class ValueOnXYZaxChooser implements MouseListener, MouseMotionListener{
	float mXMax;
	float mYMax;
	float mXMin;
	float mYMin;
	/**
	 * Pixel positions fixed in the constructor: NULLPT_* is the origin, MAXPT_* the axis tips, and
	 * the cos45 pair is the diagonal tip.
	 */
	protected int MARGIN;
	protected int NULLPT_X;
	protected int MAXPT_Y;
	protected int NULLPT_Y;
	protected int MAXPT_X;
	protected int MAXPT_X_cos45;
	protected int MAXPT_Y_cos45;
	/**
	 * When true, convertX places values by their base-10 logarithm, while reconvertX stays linear
	 * either way.
	 */
	boolean mLogarithmicX;
	enum AX { X,Y,Z };

	/**
	 * setJPanel has to run before the frame paints, because SetTitle reads font metrics from the
	 * panel.
	 */
	public static void main( String args[] ) {
		final ValueOnXYZaxChooser v = new ValueOnXYZaxChooser(new Rectangle(0,0,200,200));
		JPanel p = new JPanel( ) {
			protected void paintComponent( Graphics g ){
				super.paintComponent(g);
				v.paintComponent(g);
			}
		};
		p.setPreferredSize(new Dimension(250,250));
		v.setJPanel(p);
		GUI.showInFrame(p, "ValueOnXYZaxChooser");
	}
	
	/**
	 * Filled by setJPanel in the order X then Y, which is the index order sliderValue(idx) reads.
	 */
	List<SliderRect> sliders = new ArrayList<SliderRect>();
	
	JPanel panel;
	
	/**
	 * With chartArea (0,0,200,200), the origin is at (20,220), the X tip at (220,220) and the Y
	 * tip at (20,20). The diagonal Z tip is at (161,79), because 200*cos45 truncates to 141.
	 * Screen y grows downward, so the Y axis runs from a larger null point to a smaller max point.
	 */
	public ValueOnXYZaxChooser(Rectangle chartArea){
		MARGIN = 20;
		NULLPT_X = chartArea.x + MARGIN;
		MAXPT_X = NULLPT_X + chartArea.width;
		MAXPT_X_cos45 = (NULLPT_X) + (int) (chartArea.width*Math.cos(Math.PI/4)); 
		MAXPT_Y = chartArea.y + MARGIN;
		NULLPT_Y = MAXPT_Y + chartArea.height;
		MAXPT_Y_cos45 = NULLPT_Y - (int) (chartArea.height*Math.cos(Math.PI/4)); 
		
		this.mXMin = 0;
		this.mXMax = 100;
		this.mYMin = 0;
		this.mYMax = 100;
	}
	/**
	 * Each call registers the listeners again and appends two more sliders.
	 */
	public void setJPanel( JPanel panel ){
		this.panel = panel;
		panel.addMouseListener(this);
		panel.addMouseMotionListener(this);
		// With the demo geometry, value 10 puts the X slider centre at convertX(10) = 20 +
		// 200*10/100 = 40 on y = 220, and the Y slider centre at x = 20, y = 220 - 200*10/100 =
		// 200.
		this.sliders.add(new SliderRect(AX.X, 10));
		this.sliders.add(new SliderRect(AX.Y, 10));
	}
	public void paintComponent( Graphics g ){
		Graphics2D g2D = (Graphics2D) g;
		StandardGraphics.DrawArrow(g2D, NULLPT_X, NULLPT_Y, MAXPT_X, NULLPT_Y, 10);
		StandardGraphics.DrawArrow(g2D, NULLPT_X, NULLPT_Y, NULLPT_X, MAXPT_Y, 10);
		StandardGraphics.DrawArrow(g2D, NULLPT_X, NULLPT_Y, MAXPT_X_cos45, MAXPT_Y_cos45, 10);

		SetAxesNames(g, "X", "Y");
		SetTitle(g, "Choose bias");

		for( SliderRect sr : sliders )
			sr.paint(g);
		// currentSlider is set only between a press on a slider and the release, so the value
		// label appears only while dragging.
		if( this.currentSlider != null ){
			String s = Numeric.tr(currentSlider.value(),2);
			g.drawString(s, currentSlider.rect.x+currentSlider.rect.width, currentSlider.rect.y-5);
		}
	}
	
	
	public float sliderValue( int idx ){
		return this.sliders.get(idx).value();
	}
	/**
	 * Its position lives only in rect, and value() reads the centre back; an X slider swaps the
	 * dimensions to stand 8 wide and 20 tall.
	 */
	class SliderRect {
		static final int width = 20;
		static final int height = 8;
		Rectangle rect;
		AX ax;
		Color color;
		SliderRect( AX ax, float initValue ){
			this.ax = ax;
			int x = convertX(0);
			int y = convertY(0);
			int z = 0;
			int w = width, h = height;
			switch( ax ){
			case X : 
				x = convertX(initValue);
				w = height;
				h = width; 
				break;
			case Y :
				y = convertY(initValue);
				break;
			}
			// Stores the top-left corner, so that (x, y) becomes the rectangle's centre.
			this.rect = new Rectangle( x - w/2, y - h/2, w, h );
		}
		boolean contains( Point p ) {
			return this.rect.contains(p);
		}
		/**
		 * Moves only along its own axis and drops the other delta, so a diagonal drag slides an X
		 * slider horizontally only.
		 */
		void update( int dx, int dy, int dz ) {
			switch( this.ax ){
			case X : rect.x += dx ; break;
			case Y : rect.y += dy ; break;
			case Z : rect.x += dx ; break;
			}
		}
		void paint( Graphics g ){
			g.setColor( color );
			g.fillRect(this.rect.x, this.rect.y, this.rect.width, this.rect.height );
		}
		/**
		 * Example: an X slider with rect.x 36 and width 8 has centre 40, and reconvert gives
		 * 100*(40-20)/200 = 10; a Z slider falls through to 0.
		 */
		float value( ){
			switch( this.ax ){
			case X: return reconvertX( this.rect.x + this.rect.width/2 );
			case Y: return reconvertY( this.rect.y + this.rect.height/2 );
			}
			return 0;
		}
	}
	
	/**
	 * Drag state: p1 is the last point whose delta was applied, and all three are null between
	 * drags.
	 */
	SliderRect currentSlider = null;
	Point p1 = null, p2 = null;
	public void mouseClicked(MouseEvent ev) {
		p1 = null;
	}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	/**
	 * Picks the first slider in list order that contains the point; a press elsewhere changes
	 * nothing.
	 */
	public void mousePressed(MouseEvent ev) {
		Point p = new Point(ev.getX(),ev.getY());
		for( SliderRect sr : sliders ){
			if( sr.contains(p) ){
				this.currentSlider = sr;
				p1 = p;
				break;
			}
		}
	}
	/**
	 * Applies the release point as a last drag step before clearing state, so the final move
	 * counts even without a matching drag event.
	 */
	public void mouseReleased(MouseEvent ev) {
		mouseDragged(ev);
		currentSlider = null;
		p1 = null;
		p2 = null;
	}
	
	/**
	 * Deltas are taken from the last applied point. An event at the same point as p1 is skipped
	 * without moving p1.
	 */
	public void mouseDragged(MouseEvent ev) {
		if( currentSlider != null && p1 != null && ( ev.getX() != p1.x || ev.getY() != p1.y ) ){
			p2 = new Point(ev.getX(),ev.getY() );
			currentSlider.update(p2.x-p1.x, p2.y-p1.y,0);
			p1 = p2;
			panel.repaint();
		}
	}
	public void mouseMoved(MouseEvent ev) {
	}

	/**
	 * Both branches add the scaled offset toward maxpoint, which covers Y, where pixels shrink as
	 * values grow: value 50 gives 220 - 200*50/100 = 120. Equal min and max yields Infinity or NaN
	 * before the int cast.
	 */
	public static int convert( float value, float min, float max, int nullpoint, int maxpoint ){
		if( maxpoint > nullpoint )	//regular x point
			return (int)(nullpoint + ( (maxpoint - nullpoint)*(value-min))/(max-min));
		else						//flop x point
			return (int)(nullpoint - ((nullpoint-maxpoint)*(value-min))/(max-min)); 
	}
	//normal convertion for X values
	public int convertX(float value){
		// With the default mXMin of 0, log10 gives negative infinity, so log mode needs positive
		// bounds and values.
		if(!mLogarithmicX)
			return convert(value, mXMin, mXMax, NULLPT_X, MAXPT_X);
		else
			return convert( (float) Math.log10(value), (float) Math.log10(mXMin), (float) Math.log10(mXMax), NULLPT_X, MAXPT_X);	
	}
	public int convertY(float value){
		return convert(value, mYMin, mYMax, NULLPT_Y, MAXPT_Y);
	}
	/**
	 * Scales a span rather than a position, so min enters only through max-min and the result is a
	 * positive pixel count: 25 units on a 200-pixel axis gives 50.
	 */
	protected int convertLength( float value, float min, float max, int nullpoint, int maxpoint ){
		if( maxpoint > nullpoint)	//regular x point
			return (int)((maxpoint - nullpoint)*(value)/(max-min));
		else						//flop x point
			return (int)((nullpoint-maxpoint)*value/(max-min)); 
	}
	public int convertXLength(float value){
		return convertLength(value, mXMin, mXMax, NULLPT_X, MAXPT_X);
	}
	public int convertYLength(float value){
		return convertLength(value, mYMin, mYMax, NULLPT_Y, MAXPT_Y);
	}
	/**
	 * Dividing by maxpoint-nullpoint, which is negative on Y, inverts both axis directions without
	 * a branch: Y pixel 120 gives 100*(120-220)/(20-220) = 50.
	 */
	protected float reconvert( int value, float min, float max, int nullpoint, int maxpoint ){
		return min + ( (max-min)*(value-nullpoint))/(maxpoint-nullpoint);
	}
	public float reconvertX( int x ){
		return reconvert(x, mXMin, mXMax, NULLPT_X, MAXPT_X);
	}
	public float reconvertY( int y ){
		return reconvert(y, mYMin, mYMax, NULLPT_Y, MAXPT_Y);
	}
	/**
	 * Font size steps down with axis width (200 pixels gives 16 points), then shrinks further
	 * while the centred title would start left of x 0. The title is drawn just above the Y tip and
	 * underlined, and the old font is restored but the colour is left black.
	 */
	protected void SetTitle( Graphics g, String text )
	{
		int titleY = MAXPT_Y - MARGIN/5;
		final int WIDTH = MAXPT_X - NULLPT_X;
		Font oldFont = g.getFont();
		int fontsize=18;
		if(WIDTH<300) fontsize=16;
		if(WIDTH<150) fontsize=12;
		Font titleFont = new Font("Arial", Font.BOLD, fontsize );
		FontMetrics fm = panel.getFontMetrics((titleFont));
		int titleX = NULLPT_X + (WIDTH - fm.stringWidth( text ))/2;
		while(titleX < 0)
		{
			fontsize--;
			titleFont = new Font("Arial", Font.BOLD, fontsize );
			fm = panel.getFontMetrics((titleFont));
			titleX = NULLPT_X + (WIDTH - fm.stringWidth( text ))/2;
		}
		g.setColor(java.awt.Color.DARK_GRAY);
		g.setFont(titleFont);
		g.drawString(text, titleX, titleY);
		g.setFont(oldFont);
		g.setColor(java.awt.Color.BLACK);
		g.drawLine(titleX - 2, titleY + 5, titleX + fm.stringWidth( text ) + 2, titleY + 5);
	}
	/**
	 * The X label is right-aligned at the X tip just above the axis, and the Y label sits beside
	 * the top of the Y axis; the font stays set afterwards.
	 */
	protected void SetAxesNames( Graphics g, String x , String y)
	{
		final int X_WIDTH = MAXPT_X - NULLPT_X;
		final int legendXy = NULLPT_Y - 8;
		final int legendXx = NULLPT_X + X_WIDTH;
		final int legendYx = NULLPT_X + 10;
		final int legendYy = MARGIN + 5;
		
		int fontsize=16;
		if(X_WIDTH<300) fontsize=11;
		if(X_WIDTH<150) fontsize=10;
		Font legendAxes = new Font("Arial", Font.BOLD, fontsize );
		g.setFont(legendAxes);
		g.setColor(java.awt.Color.BLACK);
		StandardGraphics.drawStringRightAligned(g, x, legendXx, legendXy);
		g.drawString( y, legendYx, legendYy);
	}

}
