package be.ac.garvevex.ir.data;

import be.ac.garvevex.ir.util.JJRadioButtonMenuItem;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPopupMenu;

/**
 * This version of Chart draws similar points in a different way, to avoid both being drawn in the same place (e.g. 1000 points on the same place will appear
 * as just one). 
 * @see Chart
 * @see ZChart
 * @see ZChartOptions
 */

public class ChartClearPoints extends Chart
{
	private static final long serialVersionUID = 1L;
	boolean applyClearPoints = true;
	// Size of the occupation map and the map itself (true where a point was drawn):
	int w;
	int h;
	boolean[][] mImage;
	// Constructors:
	public ChartClearPoints() { super(); }
	public ChartClearPoints(int preferredSize) {super(new Dimension(preferredSize, preferredSize));}
	public ChartClearPoints(ChartOptions opt) { super(opt); }
	public ChartClearPoints(ChartOptions opt, Dimension preferredSize) { super(opt, preferredSize); }
	
	public void paintComponent(Graphics g) {	
		// Recreate our picture:
		if (mImage == null || w != getWidth() || h != getHeight())
		{
			w = getWidth();
			h = getHeight();
			// The map is indexed [x][y], so its first dimension is the width. It is only
			// reallocated when the component size changes.
			mImage = new boolean[w][h];
		}
		// The map is cleared on every repaint so each paint starts with no occupied pixels. Marks
		// left from an earlier paint would otherwise push new points aside.
		for (int i = 0; i < w; i++)
			for (int j = 0; j < h; j++)
				mImage[i][j] = false;
		// Done, call parent:
		super.paintComponent(g);
	}

	protected void DrawOnePoint(Graphics g, int _x, int _y, int _prev_x,
			int _prev_y, int curveNbr, boolean first_point, int curve) {
		// When switched off, points are drawn where they fall and the map is left untouched.
		if (!applyClearPoints) {
			// Default behaviour:
			super.DrawOnePoint(g, _x, _y, _prev_x, _prev_y, curveNbr, first_point, curve);
			return;
		}
		// Check if within bounds:
		if ((_x < 0) || (_x >= w) || (_y < 0) || (_y >= h))
			return;

		// If a point is already printed here, find an empty spot.
		if (mImage[_x][_y]) {
			// Up to 9 rings are tried. Each ring first shifts by half a point size down and right,
			// then walks 2*d steps of a third of a point size up, left, down and right, stopping
			// at the first free cell inside the map. With mPointSize 6 that is a shift of 3 and a
			// step of 2. Below 3 the step is 0, so only the diagonal shift moves the point.
			for (int d = 1; d < 10; d++)
			{
				_x = _x + mOpt.mPointSize/2;
				_y = _y + mOpt.mPointSize/2;		
				for (int r = 0; r < 4; r++){
					for (int l = 0; l < 2*d; l++){
						switch (r)
						{
						case 0: _y = _y - mOpt.mPointSize/3; break;
						case 1: _x = _x - mOpt.mPointSize/3; break;
						case 2: _y = _y + mOpt.mPointSize/3; break;
						case 3: _x = _x + mOpt.mPointSize/3; break;
						}
						// Done?
						if ((_x >= 0) && (_x < w) && (_y >= 0) && (_y < h) && (!mImage[_x][_y]))
							break;
					}
					// This rotation didn't help?
					// Done?
					if ((_x >= 0) && (_x < w) && (_y >= 0) && (_y < h) && (!mImage[_x][_y]))
						break;
				}
				// This distance didn't help?
				// Done?
				if ((_x >= 0) && (_x < w) && (_y >= 0) && (_y < h) && (!mImage[_x][_y]))
					break;
			}
		}
		// Default action.
		// Take it that there _is_ an empty space. If not, the point gets overwritten.

		// Check if we are still within bounds:
		if ((_x < 0) || (_x >= w) || (_y < 0) || (_y >= h))
			return;

		// The cell is marked only once the final position is known. If no free cell was found, the
		// point is drawn over an occupied one.
		mImage[_x][_y] = true;
		super.DrawOnePoint(g, _x, _y, _prev_x, _prev_y, curveNbr, first_point, curve);
	}
	
	protected void addAdditionalMenuItems(JPopupMenu menu) {
		menu.add(new JJRadioButtonMenuItem("Draw similar points as blobs", applyClearPoints) {
			protected void checked(boolean isChecked) {
				// The new setting takes effect on the next repaint, which clears the map again.
				ChartClearPoints.this.applyClearPoints = isChecked;
				ChartClearPoints.this.repaint();
			}
		});		
	};
	
	public static void main(String[] args)
    {
		// Twenty-one identical points at (1,1) make the spreading visible.
		float[] x1 = {0f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 10f};
		float[] y1 = {0f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 10f};
		XYData data = new XYRawData("P(x)", "", x1, "", "", y1);
		
		ChartOptions curve = new ChartOptions("Test Chart", data);
		curve.mConnectDataPoints = false;
		curve.mShowPointsClear = true;
		// Show it.
		curve.show();
    }
}
