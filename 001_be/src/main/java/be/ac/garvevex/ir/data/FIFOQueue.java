package be.ac.garvevex.ir.data;

import java.util.ArrayDeque;

/**
 * First-in first-out queue: add appends at the tail, get takes the head.
 */
public class FIFOQueue<T> {
	private final ArrayDeque<T> mQueue;

	/** @param capacity expected maximal number of elements (the queue grows beyond it if needed) */
	public FIFOQueue(int capacity) {
		mQueue = new ArrayDeque<T>(Math.max(capacity, 1));
	}

	public void add(T element) {
		mQueue.addLast(element);
	}

	/** Removes and returns the oldest element; throws NoSuchElementException when empty. */
	public T get() {
		return mQueue.removeFirst();
	}

	public int size() {
		return mQueue.size();
	}
}
