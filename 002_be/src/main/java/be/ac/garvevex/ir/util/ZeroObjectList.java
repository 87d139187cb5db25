/*
 * Implements a list that is always empty and either ignores or rejects changes. Queries report no
 * elements, and element add, remove, removeAll and retainAll return false with no effect. Index
 * access throws IndexOutOfBoundsException, and inserting elements throws
 * UnsupportedOperationException. Iteration goes through the inner ZeroObjectIterator, which
 * reports nothing in either direction. There are no instance fields, so serialization carries no
 * state.
 */
package be.ac.garvevex.ir.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ZeroObjectList<T>  implements List<T> , Serializable {

	private static final long serialVersionUID = 1L;

	public ZeroObjectList()
	{
	}

	public int size(){
		return 0;
	}
	public boolean isEmpty(){
		return true;
	}
	public boolean contains( Object o ){
		return false;
	}
	public Iterator<T> iterator(){
		return new ZeroObjectIterator<T>();
	}
	public Object[] toArray(){
		return new Object[0];
	}
	/**
	 * Hands back the caller's array as passed, with its contents untouched.
	 */
	public <E extends Object> E[] toArray(E[] array){
		return array;
	}
	@SuppressWarnings("unchecked")
	public boolean add(T e){
		return false;
	}
	public boolean remove(Object o){
		return false;
	}
	/**
	 * An empty list contains nothing else, so only an empty collection passes.
	 */
	@SuppressWarnings("unchecked")
	public boolean containsAll(Collection col){
		if( col.size() == 0 )
			return true;
		else
			return false;
	}
	/**
	 * Empty input is accepted and returns true, while any element raises
	 * UnsupportedOperationException.
	 */
	@SuppressWarnings("unchecked")
	public boolean addAll( Collection col )
	{ 
		if( col.size() > 0 )
			throw new UnsupportedOperationException("OneObjectList can only contain zero elements");
		else
			return true;
	}
	@SuppressWarnings("unchecked")
	public boolean addAll(int index, Collection c)
	{
		throw new UnsupportedOperationException("OneObjectList can only contain zero elements");
	}

	@SuppressWarnings("unchecked")
	public boolean removeAll(Collection col){
		return false;
	}
	@SuppressWarnings("unchecked")
	public boolean retainAll(Collection col){
		return false;
	}
	@SuppressWarnings("unchecked")
	public void clear(){
	}
	/**
	 * Every index is out of range because size is 0.
	 */
	public T get( int index ){
		throw new IndexOutOfBoundsException("Index "+index);
	}
	@SuppressWarnings("unchecked")
	public T set( int index, T o ){
		throw new IndexOutOfBoundsException("Index "+index);		
	}
	@SuppressWarnings("unchecked")
	public void add(int index, T o){
		throw new UnsupportedOperationException("OneObjectListIterator can only contain one element");
	}
	public T remove(int index){
		throw new IndexOutOfBoundsException("Index "+index);		
	}
	public int indexOf( Object o )
	{
		return -1;
	}
	public int lastIndexOf( Object o )
	{
		return indexOf(o);
	}
	public ListIterator<T> listIterator()
	{
		return new ZeroObjectIterator<T>();
	}
	/**
	 * Only index 0 passes the check 0 <= index <= size().
	 */
	public ListIterator<T> listIterator( int index )
	{
		if( index >= 0 && index <= size() )
			return new ZeroObjectIterator<T>();
		else
			throw new IndexOutOfBoundsException("Index "+index);		
	}
	/**
	 * fromIndex must be 0 and toIndex may be 0 or 1, because the bound is size()+1; either way the
	 * result is a new empty list.
	 */
	public List<T> subList( int fromIndex, int toIndex )
	{
		if( fromIndex >= 0 && fromIndex <= size() )
			if( toIndex >= 0 && toIndex <= size()+1 )
				return new ZeroObjectList<T>();
			else
				throw new IndexOutOfBoundsException("From index "+fromIndex);		
		else
			throw new IndexOutOfBoundsException("From index "+fromIndex);		
	}
	public String toString( )
	{
		return "[]";
	}
	
	/**
	 * next and previous return null instead of throwing, so callers rely on hasNext and
	 * hasPrevious, which are always false. nextIndex 0 and previousIndex -1 match a cursor at the
	 * start of an empty list.
	 */
	class ZeroObjectIterator<T> implements ListIterator<T> {
		public ZeroObjectIterator( )
		{
		}
		/**
		 * Nothing to remove, so this returns without effect.
		 */
		public void remove(){
		}
		public boolean hasNext(){
			return false;
		}
		public T next(){
			return null;
		}
		public boolean hasPrevious(){
			return false;
		}
		public T previous(){
			return null; 
		}
		public int nextIndex(){
			return 0;
		}
		public int previousIndex(){
			return -1;
		}
		public void set(T o){
			throw new UnsupportedOperationException("Cannot set an element");
		}
		public void add(T o){
			throw new UnsupportedOperationException("Cannot set an element");
		}
		public String toString( )
		{
			return "[]";
		}
	}
}
