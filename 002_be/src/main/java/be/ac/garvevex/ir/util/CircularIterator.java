package be.ac.garvevex.ir.util;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Wraps an iterator (default: linkedList iterator) to create a circular one.
 * Each call to remove()/set() applies to the underlying iterator!
 * When your list is empty, this iterator might not function properly, as
 * in that case it is impossible to turn the iterator around.
 */
public class CircularIterator<E> implements ListIterator<E> {
 
	/**
	 * Demo on the list [1,2,3] that walks past both ends to show the wrap-around.
	 */
	public static void main(String[] args) {
		LinkedList<Integer> list = new LinkedList<Integer>();
		list.add(1);
		list.add(2);
		list.add(3);
		CircularIterator<Integer> cit = new CircularIterator<Integer>(list);
		System.out.println("Next = "+cit.next()+"  obj - 2 = "+cit.minusX(2));
		System.out.println("Next = "+cit.next()+"  obj - 1 = "+cit.minusX(1));
		System.out.println("Next = "+cit.next()+"  obj + 2 = "+cit.plusX(2));
		System.out.println("Next = "+cit.next()+"  obj + 0 = "+cit.plusX(0));
		System.out.println("Next = "+cit.next());
		System.out.println("Prev = "+cit.previous());
		System.out.println("Prev = "+cit.previous()+"  obj - 2 = "+cit.minusX(2));
		System.out.println("Prev = "+cit.previous()+"  obj + 3 = "+cit.plusX(3));
		System.out.println("Prev = "+cit.previous());
		System.out.println("Prev = "+cit.previous());
		System.out.println("Prev = "+cit.previous());
		System.out.println("Prev = "+cit.previous());
		System.out.println("Next = "+cit.next());
		System.out.println("Next = "+cit.next());
		System.out.println("Next = "+cit.next());
		System.out.println("Next = "+cit.next());
	}

	protected ListIterator<E> it; // internal iterator 
	/**
	 * Only the LinkedList constructor records a length; previousIndex() needs it to wrap at the
	 * start.
	 */
	int n;						 // length, if known, otherwise -1

	/**
	 * Creates a circular iterator, using a new linkedList iterator around
	 * the given list.
	 */
	public CircularIterator(LinkedList<E> linkedList) {
		this.it = linkedList.listIterator();
		this.n = linkedList.size();
	}
	
	/**
	 * Creates a circular iterator around the given listIterator,
	 * with <tt>n</tt> set to -1 so length is not known...
	 * @param it listIterator that will be used to create a circular iterator
	 */
	public CircularIterator(ListIterator<E> it) {
		this.it = it;
		this.n = -1;
	}

	/** Facility to add a element to the list. The new element is inserted immediately after the implicit cursor position 
	 * (to which was pointed before calling this method). After the insertion, the implicit cursor is positioned after the new element. */
	public void add(E o) {
		it.add(o);
	}

	public boolean hasNext() {
		return it.hasNext();
	}

	public boolean hasPrevious() {
		return it.hasPrevious();
	}
	
	/** Returns the next element in the list and advances the implicit cursor.
	 * When the list is exhausted, then this method returns the first element.
	 */
	public E next() {
		// Wrapping rewinds one step at a time, so it costs one call per element. On an empty list
		// it.next() still throws NoSuchElementException.
		if (!it.hasNext()) {
			while (it.hasPrevious())
				it.previous();
		} 
		return it.next();
	}

	public int nextIndex() {
		// At the end the next call wraps to the first element, so the index reported is 0.
		if (!it.hasNext()) return 0;
		return it.nextIndex();
	}
	
	/** Returns the previous element in the list and backward the implicit cursor.
	 * When the list is exhausted, then this method returns the last element.
	 * **/
	public E previous() {
		// loop back to end if there is no previous element
		if (!it.hasPrevious()) {
			// Mirror of next(): fast-forward to the end, then step back onto the last element.
			while (it.hasNext())
				it.next();
		} 
		return it.previous();
	}

	public int previousIndex() {
		if (!it.hasPrevious()) {
			// Without a known length the wrapped index cannot be given.
			if (n<0) throw new UnsupportedOperationException("previousIndex() is impossible since we do not know the length of the list. If necessary, this can be implemented."); 
			return n-1;
		}
		return it.previousIndex();
	}
	
	/** Removes the element returned with the last call to next or previous and invalidates that call. **/
	public void remove() {
		it.remove();
	}

	public void set(E o) {
		it.set(o);
	}

	/**
	 * Returns the object x positions later in the list than the current position,
	 * without changing the position of the iterator.
	 * Use only with positive numbers. E.g. plusX(2) corresponds to going two more times to next().
	 * @param positions number of additional positions
	 * @return object x positions later in the list than the current position
	 */
	public E plusX(int positions) {
		// Zero and negative counts go to minusX. plusX(0) returns the element the last next()
		// returned: after next() gave 1, plusX(0) is 1 and plusX(1) is 2.
		if (positions<=0) return minusX(-positions);
		// If the cursor starts at the end, the first next() wraps. Stepping back would then not
		// restore the cursor, so the branch below fast-forwards to the end instead.
		boolean has_next = it.hasNext();
		for (int i=0;i<positions-1;i++) next();
		E obj = next();
		if (!has_next) { // go back to end
			while (it.hasNext()) it.next();
			return obj;
		}
		// positions-1 plus one next() calls are undone by exactly positions previous() calls.
		for (int i=0;i<positions;i++) previous(); // go back to original position
		return obj;
	}
	
	/**
	 * Returns the object x positions before the current position,
	 * without changing the position of the iterator.
	 * Use only with positive numbers. E.g. minusX(2) corresponds to going two more times to previous().
	 * @param positions number of additional positions
	 * @return object x positions before the current position
	 */
	public E minusX(int positions) {
		if (positions<0) return plusX(-positions);
		boolean has_previous = it.hasPrevious();
		// One more step than positions, because the first previous() returns the element just
		// passed. In [1,2,3] with the cursor after 3, minusX(0) is 3 and minusX(1) is 2.
		for (int i=0;i<positions;i++) previous();
		E obj = previous();
		// The first previous() wrapped from the front, so the cursor is restored by rewinding to
		// the start.
		if (!has_previous) { // go back to begin
			while (it.hasPrevious()) it.previous();
			return obj;
		}
		// Undoes the positions+1 previous() calls.
		for (int i=0;i<positions+1;i++) next(); // go back to original position
		return obj;
	}
	
}
