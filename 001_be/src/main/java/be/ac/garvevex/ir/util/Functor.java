package be.ac.garvevex.ir.util;

/**
 * A function object: execute is applied to each element handed to it and returns the element
 * (possibly another one) for further use.
 */
public interface Functor<T> {

	public T execute(T t);
}
