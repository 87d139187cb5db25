package be.ac.garvevex.ir.util;

/**
 * Four values kept together, read back with first() to fourth().
 */
public class Quadruple<A, B, C, D> extends Pair<A, B> {

	private final C third;
	private final D fourth;

	public Quadruple(A first, B second, C third, D fourth) {
		super(first, second);
		this.third = third;
		this.fourth = fourth;
	}

	public C third() {
		return third;
	}

	public D fourth() {
		return fourth;
	}
}
