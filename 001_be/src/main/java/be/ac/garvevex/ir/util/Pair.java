package be.ac.garvevex.ir.util;

/**
 * Two values kept together, read back with first() and second().
 */
public class Pair<A, B> {

	private final A first;
	private final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A first() {
		return first;
	}

	public B second() {
		return second;
	}
}
