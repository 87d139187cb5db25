/*
 * List iterator over zero or one element, whose whole cursor is mBegin: true before the element,
 * false after it.
 */
package be.ac.garvevex.ir.util;

import java.util.ListIterator;

/**
 * Iterator over a list that holds at most one object.
 */
public class OneObjectIterator<T> implements ListIterator<T> {
	T mObj;
	boolean mBegin;
	
	public OneObjectIterator(T o){
		mObj = o;
		mBegin = true;
	}
	public void remove(){
		if(!mBegin){
			mObj = null;
			mBegin = true;
		}
	}
	public boolean hasNext(){
		if(mBegin && mObj != null)
			return true;
		else
			return false;
	}

	/**
	 * Returns null instead of throwing once past the element, and also returns a null mObj even
	 * though hasNext is false.
	 */
	public T next(){
		if(mBegin){
			mBegin = false;
			return mObj;
		} else
			return null;
	}
	public boolean hasPrevious(){
		return !mBegin;
	}
	public T previous() {
		if(!mBegin){
			mBegin = true;
			return mObj;
		} else
			return null;
	}
	public int nextIndex() {
		return mBegin?0:1;
	}
	public int previousIndex() {
		return mBegin?-1:0;
	}
	public void set(T o) {
		if(!mBegin)
			mObj = o;
		else
			throw new IllegalStateException("Call Next() first!");
	}
	/**
	 * Fills an empty slot without moving the cursor; adding while an object is held throws.
	 */
	public void add(T o) {
		if(mObj == null)
			mObj = o;
		else
			throw new UnsupportedOperationException("OneObjectIterator can only point to a list with one object");
	}
}
