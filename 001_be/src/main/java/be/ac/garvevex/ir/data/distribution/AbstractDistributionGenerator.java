package be.ac.garvevex.ir.data.distribution;

import be.ac.garvevex.ir.data.Chart;
import be.ac.garvevex.ir.data.ZChartOptions;

import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.FloatColumn;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

/**
 * A panel that generates a 2-variable distribution p(x, y) on a square grid [min, max]² of
 * nbrPoints x nbrPoints cells, from parameters the user sets, and shows it as a coloured chart.
 * The subclasses give the (unnormalised) weight of each cell; the weights are normalised so that
 * the probabilities times the cell area sum to 1.
 */
public abstract class AbstractDistributionGenerator extends JPanel {
	private static final long serialVersionUID = 1L;

	protected final JPanel mParameterPanel = new JPanel(new GridLayout(0, 2, 4, 2));
	protected final JTextField mMinField = new JTextField("0", 6), mMaxField = new JTextField("10", 6);
	protected final JSpinner mNbrPointsSpinner = new JSpinner(new SpinnerNumberModel(20, 2, 500, 1));
	protected final JLabel mErrorLabel = new JLabel(" ");
	protected final Chart mChart = new Chart(new Dimension(400, 400));
	private final JPanel mControls = new JPanel();

	protected DiscretizedDistribution mDistribution;
	protected DataSet mHistData;

	public AbstractDistributionGenerator() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		mControls.setLayout(new BoxLayout(mControls, BoxLayout.Y_AXIS));
		mControls.setBorder(new TitledBorder("parameters"));
		addParameter("min (x and y)", mMinField);
		addParameter("max (x and y)", mMaxField);
		addParameter("points per axis", mNbrPointsSpinner);
		mControls.add(mParameterPanel);
		JButton generate = new JButton("Generate");
		generate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generate();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(generate);
		buttons.add(mErrorLabel);
		mControls.add(buttons);
		add(mControls);
		add(mChart);
	}

	/** Adds a labelled parameter field to the parameter panel. */
	protected void addParameter(String label, JComponent field) {
		mParameterPanel.add(new JLabel(label));
		mParameterPanel.add(field);
	}

	/** Adds a component below the parameter fields. */
	protected void addControl(JComponent component) {
		mControls.add(component, mControls.getComponentCount() - 1);
	}

	/**
	 * The weight of each grid cell, in the order of the distribution's index: x outer, y inner.
	 * @param x the x of each column of cells
	 * @param y the y of each row of cells
	 */
	protected abstract float[] weights(float[] x, float[] y);

	protected static float parse(JTextField field) {
		return Float.parseFloat(field.getText().trim());
	}

	/** Builds the distribution from the parameters and shows it; shows the error if they're wrong. */
	public void generate() {
		try {
			float min = parse(mMinField), max = parse(mMaxField);
			int n = nbrPoints();
			if (!(max > min)) throw new IllegalArgumentException("max must be larger than min");
			float step = (max - min) / n;
			DiscretizationProps props = new DiscretizationProps(new float[] { min, min }, new float[] { step, step }, new int[] { n, n });
			float[] coord = new float[n];
			for (int i = 0; i < n; i++)
				coord[i] = min + i * step;
			float[] p = weights(coord, coord);
			double sum = 0;
			for (float w : p) {
				if (w < 0 || Float.isNaN(w)) throw new IllegalArgumentException("weights must be positive numbers");
				sum += w;
			}
			if (sum <= 0) throw new IllegalArgumentException("all weights are zero");
			for (int i = 0; i < p.length; i++)
				p[i] = (float) (p[i] / (sum * props.mNorm));
			mDistribution = new DiscretizedDistribution(p, props);
			List coordinates = mDistribution.pointCoordinates();
			mHistData = new DataSet();
			mHistData.addColumn((FloatColumn) coordinates.get(0));
			mHistData.addColumn((FloatColumn) coordinates.get(1));
			mHistData.addColumn(mDistribution.probability());
			mChart.setChartOptions(new ZChartOptions(toString(), mDistribution));
			mErrorLabel.setText(" ");
		} catch (IllegalArgumentException e) {
			mErrorLabel.setText(e instanceof NumberFormatException ? "not a number: " + e.getMessage() : e.getMessage());
			mErrorLabel.setForeground(Color.RED);
		}
	}

	public void showResultOnly(boolean handle) {
		mControls.setVisible(!handle);
	}

	public int nbrPoints() {
		return (Integer) mNbrPointsSpinner.getValue();
	}

	/** x, y and the probability. */
	public int dimensions() {
		return 3;
	}

	public DataSet histData() {
		return mHistData;
	}

	public DiscretizedDistribution distribution() {
		return mDistribution;
	}
}
