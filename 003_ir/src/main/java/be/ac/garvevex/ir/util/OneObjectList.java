/*
 * List holding at most one element in a single field, where null means empty. Every query derives
 * size and membership from that field, iterators are OneObjectIterator instances built on the
 * current value, and mutators replace, clear or refuse rather than grow the list.
 */
package be.ac.garvevex.ir.util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class OneObjectList<T> implements List<T>, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Null stands for an empty list, so storing null through add or set empties it.
	 */
	T object;
	public OneObjectList(T object){
		this.object = object;
	}
	/* (non-Javadoc)
	 * @see java.util.Collection#size()
	 */
	public int size() {
		return (object != null)?1:0;
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#isEmpty()
	 */
	public boolean isEmpty() {
		if(object == null)
			return true;
		else
			return false;
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#contains(java.lang.Object)
	 */
	public boolean contains(Object sought) {
		// The identity check handles the same reference; equals is only called on a non-null held
		// object.
		if(sought == object || (object != null && object.equals(sought)))
			return true;
		else
			return false;
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#iterator()
	 */
	public Iterator<T> iterator() {
		return new OneObjectIterator<T>(object);
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#toArray()
	 */
	public Object[] toArray() {
		if(object == null)
			return new Object[0];
		else {
			return new Object[]{object};
		}
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#toArray(T[])
	 */
	public <E> E[] toArray(E a[]) {
		if(object == null)
			return a;
		else {
			if(a.length == 0)
				a = (E[])Array.newInstance(a.getClass().getComponentType(), 1);
			a[0] = (E)object;
			return a;
		}
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#add(java.lang.Object)
	 */
	public boolean add(T e) {
		// Replaces the held element instead of appending, so add(a) then add(b) leaves only b;
		// always returns true.
		this.object = e;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#remove(java.lang.Object)
	 */
	public boolean remove(Object o) {
		if(o == object || (object != null && object.equals(o))) {
			object = null;
			return true;
		} else
			return false;
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#containsAll(java.util.Collection)
	 */
	public boolean containsAll(Collection c) {
		if(object == null) {
			if(c.size() == 0)
				return true;
			else
				return false;
		} else {
			// A non-empty list contains c only if c is empty or has exactly one element matching;
			// c = [x, x] has size 2 and yields false although x is held.
			if(c.isEmpty() || (c.size() == 1 && c.contains(object)))
				return true;
			else
				return false;
		}
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#addAll(java.util.Collection)
	 */
	public boolean addAll(Collection c) {
		// A collection of two or more throws before anything changes; a single element replaces
		// the held one.
		if(c.size() > 1)
			throw new UnsupportedOperationException("OneObjectList can only contain one or zero elements");
		if(c.size() == 0)
			return false;
		Object o = c.iterator().next();
		object = (T) o;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#removeAll(java.util.Collection)
	 */
	public boolean removeAll(Collection c) {
		// Membership is decided by c.contains on the held value, so c's own equality rules apply.
		if(c.contains(object)){
			object = null;
			return true;
		} else
			return false;
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#retainAll(java.util.Collection)
	 */
	public boolean retainAll(Collection c) {
		// Clears the list when c lacks the held value and reports true.
		if(!c.contains(object)){
			object = null;
			return true;
		} else
			return false;
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#clear()
	 */
	public void clear() {
		object = null;
	}

	/* (non-Javadoc)
	 * @see java.util.List#addAll(int, java.util.Collection)
	 */
	public boolean addAll(int index, Collection c) {
		throw new UnsupportedOperationException("OneObjectList can only contain one or zero elements");
	}

	/* (non-Javadoc)
	 * @see java.util.List#get(int)
	 */
	public T get(int index) {
		// The only valid index is 0, and only while the list is non-empty.
		if(index >= 0 && index < size())
			return object;
		else
			throw new IndexOutOfBoundsException("Index " + index);
	}

	/* (non-Javadoc)
	 * @see java.util.List#set(int, java.lang.Object)
	 */
	public T set(int index, T element) {
		// Index 0 is accepted even on an empty list, so set(0, x) there stores x and returns null,
		// unlike get(0).
		if(index != 0)
			throw new IndexOutOfBoundsException("Index " + index);
			T old = object;
		object = element;
		return old;
	}

	/* (non-Javadoc)
	 * @see java.util.List#add(int, java.lang.Object)
	 */
	public void add(int index, T element) {
		// Any index of zero or below is accepted while empty; once an element is held, every index
		// throws UnsupportedOperationException.
		if(index <= 0 && object == null)
			object = element;
		else
			throw new UnsupportedOperationException("OneObjectListIterator can only contain one element");
	}

	/* (non-Javadoc)
	 * @see java.util.List#remove(int)
	 */
	public T remove(int index) {
		if(index >= 0 && index < size()){
			T old = object;
			object = null;
			return old;
		} else
			throw new IndexOutOfBoundsException("Index " + index);

	}

	/* (non-Javadoc)
	 * @see java.util.List#indexOf(java.lang.Object)
	 */
	public int indexOf(Object o) {
		if(o == object || (object != null && object.equals(o)))
			return 0;
		else
			return -1;
	}

	/* (non-Javadoc)
	 * @see java.util.List#lastIndexOf(java.lang.Object)
	 */
	public int lastIndexOf(Object o) {
		// With at most one element, first and last positions coincide.
		return indexOf(o);
	}

	/* (non-Javadoc)
	 * @see java.util.List#listIterator()
	 */
	public ListIterator<T> listIterator() {
		return new OneObjectIterator<T>(object);
	}

	/* (non-Javadoc)
	 * @see java.util.List#listIterator(int)
	 */
	public ListIterator<T> listIterator(int index) {
		// Index 1 is valid only when non-empty; next() moves the cursor past the element, so
		// nextIndex() then returns 1.
		if(index >= 0 && index <= size()) {
			ListIterator<T> it = new OneObjectIterator<T>(object);
			if(index == 1)
				it.next();
			return it;
		} else
			throw new IndexOutOfBoundsException("Index " + index);
	}

	/* (non-Javadoc)
	 * @see java.util.List#subList(int, int)
	 */
	public List<T> subList(int fromIndex, int toIndex) {
		// Only the range 0 to 1 yields the element; toIndex may reach size()+1, and other valid
		// ranges give an empty list. The result is a new list, so changes to it do not reach this
		// one.
		if(fromIndex >= 0 && fromIndex <= size())
			if(toIndex >= 0 && toIndex <= size()+1)
				if(fromIndex == 0 && toIndex == 1)
					return new OneObjectList<T>(object);
				else
					return new OneObjectList<T>(null);
			else
				throw new IndexOutOfBoundsException("From index " + fromIndex);
		else
			throw new IndexOutOfBoundsException("From index " + fromIndex);
	}
	
	@Override
	public String toString(){
		// Matches the bracket format of the standard collections: "[]" or "[element]".
		if(object == null)
			return "[]";
		else
			return "[" + object + "]";
	}

}
