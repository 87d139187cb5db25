package be.ac.garvevex.ir.util;

/**
 * A point with float coordinates.
 */
public class Point2f {
	public float x, y;

	public Point2f(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
