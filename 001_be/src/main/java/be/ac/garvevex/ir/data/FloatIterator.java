package be.ac.garvevex.ir.data;

/**
 * An iterator over primitive float values.
 */
public interface FloatIterator {

	boolean hasNext();

	float next();

	void remove();
}
