package be.ac.garvevex.ir.data.distribution;

import edu.cmu.tetrad.data.DataSet;

import javax.swing.JPanel;

/**
 * A panel where the user chooses or makes a discretized distribution.
 */
public abstract class AbstractDistributionSelector extends JPanel {
	private static final long serialVersionUID = 1L;

	/** Hide (true) or show the controls, leaving only the resulting distribution in view. */
	public abstract void showResultOnly(boolean handle);

	/** Number of grid points per dimension. */
	public abstract int nbrPoints();

	/** Number of dimensions of the data: the variables plus the probability. */
	public abstract int dimensions();

	/** The distribution as data: a column per variable and one with the probabilities. */
	public abstract DataSet histData();

	/** The selected distribution, null while there is none. */
	public abstract DiscretizedDistribution distribution();
}
