package be.ac.garvevex.ir.data;

/**
 * Is told of each point added to an {@link XYData} it listens to.
 */
public interface XYDataListener {

	void PointAdded(double x, double y);
}
