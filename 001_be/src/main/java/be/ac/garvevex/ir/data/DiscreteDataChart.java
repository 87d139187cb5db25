package be.ac.garvevex.ir.data;

import edu.cmu.tetrad.data.IntColumn;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JComponent;

/**
 * Chart of discrete (integer) data: a grid with a column per x value and a row per y value; each
 * cell holds a disc whose area tells how many rows have that (x, y) pair, and the count. With a
 * z column, the disc is coloured by the mean z of those rows (blue lowest, red highest).
 */
public class DiscreteDataChart extends JComponent {
	private static final long serialVersionUID = 1L;

	protected IntColumn mX, mY, mZ;
	/** counts and sums of z per (x, y) */
	protected TreeMap<Integer, TreeMap<Integer, int[]>> mCells = new TreeMap<Integer, TreeMap<Integer, int[]>>();
	protected TreeSet<Integer> mXValues = new TreeSet<Integer>(), mYValues = new TreeSet<Integer>();
	protected int mMaxCount;
	protected double mZMin, mZMax;

	public DiscreteDataChart() {
		setPreferredSize(new Dimension(Chart.PREFERRED_SIZE, Chart.PREFERRED_SIZE));
	}

	/** Shows y against x, coloured by z when z is not null. */
	public void setData(IntColumn x, IntColumn y, IntColumn z) {
		mX = x;
		mY = y;
		mZ = z;
		mCells.clear();
		mXValues.clear();
		mYValues.clear();
		mMaxCount = 0;
		mZMin = Double.MAX_VALUE;
		mZMax = -Double.MAX_VALUE;
		int n = Math.min(x.size(), y.size());
		for (int i = 0; i < n; i++) {
			int xv = x.atI(i), yv = y.atI(i);
			mXValues.add(xv);
			mYValues.add(yv);
			TreeMap<Integer, int[]> column = mCells.get(xv);
			if (column == null) mCells.put(xv, column = new TreeMap<Integer, int[]>());
			int[] cell = column.get(yv);
			if (cell == null) column.put(yv, cell = new int[2]);
			cell[0]++;
			if (z != null && i < z.size()) cell[1] += z.atI(i);
			mMaxCount = Math.max(mMaxCount, cell[0]);
		}
		if (z != null)
			for (TreeMap<Integer, int[]> column : mCells.values())
				for (int[] cell : column.values()) {
					double mean = (double) cell[1] / cell[0];
					mZMin = Math.min(mZMin, mean);
					mZMax = Math.max(mZMax, mean);
				}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (mX == null || mXValues.isEmpty()) return;
		final int MARGIN = 40;
		int nx = mXValues.size(), ny = mYValues.size();
		int cw = (getWidth() - 2 * MARGIN) / nx, ch = (getHeight() - 2 * MARGIN) / ny;
		FontMetrics fm = g.getFontMetrics();
		g.setColor(Color.BLACK);
		g.drawString(mY.name() + " versus " + mX.name() + (mZ != null ? " (colour: " + mZ.name() + ")" : ""), MARGIN, MARGIN / 2);
		int col = 0;
		for (int xv : mXValues) {
			int cx = MARGIN + col * cw + cw / 2;
			g.setColor(Color.BLACK);
			String s = Integer.toString(xv);
			g.drawString(s, cx - fm.stringWidth(s) / 2, getHeight() - MARGIN / 2);
			int row = 0;
			for (int yv : mYValues) {
				int cy = getHeight() - MARGIN - row * ch - ch / 2;
				if (col == 0) {
					g.setColor(Color.BLACK);
					String t = Integer.toString(yv);
					g.drawString(t, MARGIN - 5 - fm.stringWidth(t), cy + fm.getAscent() / 2);
				}
				int[] cell = mCells.get(xv).get(yv);
				if (cell != null) {
					int d = (int) (Math.min(cw, ch) * 0.9 * Math.sqrt((double) cell[0] / mMaxCount));
					d = Math.max(d, 3);
					if (mZ != null && mZMax > mZMin) {
						float t = (float) (((double) cell[1] / cell[0] - mZMin) / (mZMax - mZMin));
						g.setColor(Color.getHSBColor((1 - t) * 2f / 3f, 1f, 0.9f));
					} else
						g.setColor(Color.BLUE);
					g.fillOval(cx - d / 2, cy - d / 2, d, d);
					g.setColor(Color.BLACK);
					String c = Integer.toString(cell[0]);
					g.drawString(c, cx - fm.stringWidth(c) / 2, cy + fm.getAscent() / 2);
				}
				row++;
			}
			col++;
		}
		g.setColor(Color.GRAY);
		g.drawRect(MARGIN, MARGIN, nx * cw, ny * ch);
	}
}
