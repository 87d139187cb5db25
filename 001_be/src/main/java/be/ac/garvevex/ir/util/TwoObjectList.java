package be.ac.garvevex.ir.util;

import java.util.AbstractList;

/**
 * A fixed list of exactly two objects, beside ZeroObjectList and OneObjectList.
 */
public class TwoObjectList<T> extends AbstractList<T> {

	private final T first;
	private final T second;

	public TwoObjectList(T first, T second) {
		this.first = first;
		this.second = second;
	}

	public T get(int index) {
		if (index == 0)
			return first;
		if (index == 1)
			return second;
		throw new IndexOutOfBoundsException("Index " + index);
	}

	public int size() {
		return 2;
	}
}
