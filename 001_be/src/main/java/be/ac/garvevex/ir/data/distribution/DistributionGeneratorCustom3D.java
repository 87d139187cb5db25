package be.ac.garvevex.ir.data.distribution;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A distribution the user draws: [min, max]² is split in blocks (rows are y, from high to low, as
 * on a chart; columns are x), and the user types a relative weight per block. Every grid cell
 * takes the weight of the block it lies in. The first weights rise from bottom-left to top-right.
 */
public class DistributionGeneratorCustom3D extends AbstractDistributionGenerator {
	private static final long serialVersionUID = 1L;

	public static final int NBR_BLOCKS = 4;

	protected final DefaultTableModel mWeights = new DefaultTableModel(NBR_BLOCKS, NBR_BLOCKS);

	public DistributionGeneratorCustom3D() {
		for (int r = 0; r < NBR_BLOCKS; r++)
			for (int c = 0; c < NBR_BLOCKS; c++)
				mWeights.setValueAt(Integer.toString(NBR_BLOCKS - r + c), r, c);
		JTable table = new JTable(mWeights);
		table.setTableHeader(null);
		table.setPreferredScrollableViewportSize(new Dimension(200, table.getRowHeight() * NBR_BLOCKS));
		JScrollPane scroll = new JScrollPane(table);
		scroll.setMinimumSize(scroll.getPreferredSize());
		addControl(scroll);
		generate();
	}

	/** Weight of the block in column bx (x) and row by counted from the bottom (y). */
	protected float blockWeight(int bx, int by) {
		Object v = mWeights.getValueAt(NBR_BLOCKS - 1 - by, bx);
		return Float.parseFloat(v.toString().trim());
	}

	@Override
	protected float[] weights(float[] x, float[] y) {
		float[] w = new float[x.length * y.length];
		for (int i = 0; i < x.length; i++)
			for (int j = 0; j < y.length; j++)
				w[i * y.length + j] = blockWeight(i * NBR_BLOCKS / x.length, j * NBR_BLOCKS / y.length);
		return w;
	}

	@Override
	public String toString() {
		return "Custom";
	}
}
