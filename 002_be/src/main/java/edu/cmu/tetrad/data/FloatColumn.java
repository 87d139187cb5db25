package edu.cmu.tetrad.data;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;

/**
 * Column backed by a float array. Values are narrowed to float on write and widened to double by
 * at and get.
 */
public class FloatColumn extends AbstractList implements Serializable, ColumnExt {

	/**
	 * Changing this value stops previously serialized columns from deserializing.
	 */
	static final long serialVersionUID = 23L;
	  
	/**
	 * The variable associated with this column.
	 *
	 * @serial
	 */
	protected ContinuousVariable variable;

	/**
	 * The contents of the column (i.e. the column "data").
	 *
	 * @serial Cannot be null.
	 */
	protected float data[];

	/**
	 * The size of the column, which may be less than the size of the data array that contains the data.
	 *
	 * @serial Range >= 0.
	 */
	protected int size = 0;

	/**
	 * The initial capacity of the the data array.
	 *
	 * @serial Range >= 0.
	 */
	protected int initialCapacity = 100;
	
	/**
	 * The minimum value of this column.
	 */
	protected double mMin;
	
	/**
	 * The maximum value of this column.
	 */
	protected double mMax;
	
	/**
	 * The average value of this column.
	 */
	protected double mAverage = Double.MAX_VALUE;
	
	public FloatColumn(String name) {
		this(new ContinuousVariable(name, ""));
	}
	public FloatColumn(String name, String units) {
		this(new ContinuousVariable(name, units));
	}
	public FloatColumn(String name, float[] data) {
		this(new ContinuousVariable(name, ""), data, data.length);
	}
	public FloatColumn(String name, String units, float[] data) {
		this(new ContinuousVariable(name, units), data, data.length);
	}
	public FloatColumn(String name, String units, float[] data, int size) {
		this(new ContinuousVariable(name, units), data, size);
	}
	public FloatColumn(ContinuousVariable var) {
		this.variable = var;
		// An empty column starts with initialCapacity slots, all NaN, and size 0.
		this.data = new float[this.initialCapacity];
		Arrays.fill(this.data, Float.NaN);
	}
	public FloatColumn(ContinuousVariable var, float[] data) {
		this(var, data, data.length);
	}
	public FloatColumn(ContinuousVariable var, float[] data, int size) {
		// The array is adopted as is; slots from size up to its length keep whatever values they
		// already had.
		if (data.length < size) {
			throw new ArrayIndexOutOfBoundsException("Specified size is greater than the length of the array provided: " + data.length + " < " + size); 
		}
		this.variable = var;
		this.data = data;
		this.size = size;
		calculateMinMax();
	}
	  
	  /////////////////////////////////////////////////////////////////////////////////
	  // METHODS FOR CONVENIENCE
	  ////////////////////////////////////////////////////////////////////////////////
	  public String name() {
	    return this.variable.getName();
	  }

	  public void setName(String name) {
	    this.variable.setName(name);
	  }

	  public String units() {
	    return this.variable.getUnits();
	  }

	  public void setUnits(String units) {
	    this.variable.setUnits(units);
	  }
	  
	  public ColumnExt deepCopy() {
	    return new FloatColumn(this.variable.getName(), this.variable.getUnits(), Arrays.copyOf(this.data, this.data.length), this.size);
	  }
	  
	  public String printData() {
	    StringBuffer str = new StringBuffer();
	    // Each value is printed with an "f" suffix, e.g. "1.5f, 2.0f".
	    if (this.size > 0) str.append(this.data[0]).append("f");
	    for (int i=1; i<this.size; i++) {
	      str.append(", ");
	      str.append(this.data[i]);
	      str.append("f");
	    }
	    return str.toString();
	  }
	  
	  /////////////////////////////////////////////////////////////////////////////////
	  // ACCESSOR METHODS
	  ////////////////////////////////////////////////////////////////////////////////
	  public double at(int index) { 
	    return this.data[index]; 
	  }
	  public float atF(int index) { 
		    return this.data[index]; 
		  }
	  public int atI(int index) { 
	    return (int)this.data[index]; 
	  }
	  public void setData(int index, int value) {
		  setData(index, (float)value);
	  }
	  public void setData(int index, float value) {
	    if (index>=this.size)
	      throw new ArrayIndexOutOfBoundsException("Specified index is greater than the size of the array provided: "+index+" > "+this.size);
	    // The value is stored as float; the bounds and the average are rebuilt.
	    this.data[index] = value;
	    calculateMinMax();
	  }
	  public void setData(int index, double value) {
		  setData(index, (float)value);
	  }	
	  public void add(int value) {
		  add(this.size, (double)value);
	  }
	  public void add(float value) {
		  add(this.size, value);
	  }
	  public void add(double value) {
		  add(this.size, (float)value);
	  }
	  public void add(int index, int value) {
		  add(index, (float)value);
	  }
	  public void add(int index, float value) {
		// The first value resets both bounds; after that, values can only widen them.
		if (this.size==0){
			mMin = value;
			mMax = value;
		} else {
		    if (value>mMax) mMax = value;
		    if (value<mMin) mMin = value;
		}
		mAverage = Double.MAX_VALUE;
	    // An index below size inserts and shifts the tail up. Otherwise it appends with NaN gaps,
	    // e.g. size 2 with add(4,v) fills slots 2 and 3 with NaN and makes size 5.
	    if (index<this.size) {
	      // ensureCapacity grows the array whenever minCapacity+1 exceeds its length, so passing
	      // size leaves room for the shifted element.
	      ensureCapacity(this.size);
	      System.arraycopy(this.data, index, this.data, index + 1, this.size - index);
	      this.data[index] = value;  
	      this.size++;
	    }
	    else {
	      ensureCapacity(index+1);
	      Arrays.fill(this.data, this.size, index, Float.NaN);
	      this.data[index] = value;
	      this.size = index + 1;
	    }
	  }
	  public void add(int index, double value) {
		  add(index, (float)value);
	  }
	  
	  public double max() {
	    return mMax;
	  }
	  
	  public double min() {
	    return mMin;
	  }

	  public double average(){
		  // The average is computed lazily. calculateMinMax also rebuilds min and max, not just
		  // the average.
		  if (mAverage==Double.MAX_VALUE){
			  calculateMinMax();
		  }
		  return mAverage;
	  }
	  public void calculateMinMax() {
		  double total = 0;
	    for (int i=0; i<this.size; i++) {
	      if (i==0) {mMin=this.data[i]; mMax=this.data[i];}
	      else {
	        if (mMin>this.data[i]) mMin=this.data[i];
	        if (mMax<this.data[i]) mMax=this.data[i];
	      }
	      total += this.data[i];
	    }
	    // For size 0 this is 0/0, i.e. NaN. NaN is not the stale marker, so it stays cached until
	    // the next add or setData.
	    mAverage = total/this.size;
	  }
	  
	//
	//---------------------Abstract List Implementation------------------//
	//
    /**
     * Inserts the specified element into this column at the specified index.
     * If necessary, the size of the column is increased to accomodate the new element.
     * <p>
     * This method has no effect on the existing elements of the column other than to move those included within the
     * specified index range up one index. (i.e. no data is overwritten).
     *
     * @param index
     * 		The specified index at which the specified element is to be inserted.
     * 		<p>
     * 		Assumes (index >= 0)
     * @param element
     * 		The specified element to be inserted at index.
     */
    public void add(int index, Object element) {
      // The float result widens to double exactly, and add(int,double) narrows it back to the same
      // float.
      double datum = getValueFromObject(element);
      add(index, datum);
    }

    /**
     * Ensures that this column's data array has a capacity of at least minCapacity.
     * If not, a new array is created with capacity = 2 * oldCapacity, or minCapacity if that is larger. The contents
     * of the data array are copied into the new array, and the data array points to the new array.
     * <p>
     * Precondition: Column's data array contains capacity number of elements.
     * Postcondtion: Column's data array contains as many elements as it had before it was called. If necessary,
     * 		its capacity will be extended to a size of at least minCapacity.
     *
     * @param minCapacity
     * 		The desired minimum capacity of this column's data array.
     */
    protected void ensureCapacity(int minCapacity) {
      int oldCapacity = this.data.length;
      // Growth keeps at least one slot beyond minCapacity when the old length allows, e.g. length
      // 100 with minCapacity 99 grows to 200.
      if (minCapacity + 1 > oldCapacity) {
        float[] oldData = this.data;

        // Allocate a current array twice as big as the current capacity.
        int newCapacity = oldCapacity * 2;

        // If that is not enough, use minCapacity as the new capacity.
        if (newCapacity < minCapacity) {
          newCapacity = minCapacity;
        }

        this.data = new float[newCapacity];
        // New slots read as NaN, the same as in a freshly built column.
        Arrays.fill(this.data, Float.NaN);

        // Copy the contents of the old data array to the new data array.
        System.arraycopy(oldData, 0, this.data, 0, this.size);
      }
    }

    /**
     * Returns the element at the specified index as a Double, or null if the index is beyond the size.
     *
     * @return
     * 		The element at the specified index.
     */
    public Object get(int index) {
      // Returns null for index >= size; a negative index throws from the array access.
      return (index < this.size) ? new Double(this.data[index]) : null;
    }

    /**
     * Returns the raw data array of the column. Does not make a copy of the array.
     *
     * @return
     * 		The raw data array of the column.
     */
    public Object getRawData() {
      return this.data;
    }

    /**
     * Returns the float value extracted from the specified object or throws an exception if the float value cannot be extracted.
     *
     * @param element
     * 		The object to be cast as a float value.
     * @return
     * 		The value of the object cast as a float.
     *
     * @throws IllegalArgumentException
     * 		<p>
     * 		If the object is either not a Number or a String.
     * @throws NumberFormatException
     * 		If the object is a String but does not contain a valid representation of a double.
     * @see java.lang.Double#valueOf(java.lang.String)
     */
    protected float getValueFromObject(Object element) {
      // "*" is read as a missing value and stored as NaN. Other strings are parsed as double and
      // then narrowed to float.
      if ("*".equals(element)) { return Float.NaN; }

      if (element instanceof Number) { return ((Number) element).floatValue(); }

      if (element instanceof String) { return new Double((String) element).floatValue(); }

      throw new IllegalArgumentException("The argument 'element' must be either a Number or a String.");
    }

    /**
     * The variable associated with this column.
     *
     * @return
     * 		The variable associated with this column.
     */
    public Variable getVariable() {
      return this.variable;
    }

    /**
     * Removes the element at the specified index from this column.
     *
     * @param index
     * 		The index of the element to be removed.
     *
     * @return
     * 		The removed element.
     *
     * @throws ArrayIndexOutOfBoundsException
     * 		<p>If index specifies a value out of range of for the column.
     * 		<p>If index < 0.
     */
    public Object remove(int index) {
      if (index >= this.size) {
        throw new ArrayIndexOutOfBoundsException("Specified index out of bounds for this column: " + index + " >= " + this.size);
      }

      if (index < 0) {
        throw new ArrayIndexOutOfBoundsException("Index must be >= 0.");
      }

      // The removed value is boxed as Float, while get returns Double.
      Object oldDatum = new Float(this.data[index]);
      // j counts the elements after index, e.g. size 5 with index 1 gives j=3, so slots 2 to 4
      // move down by one.
      int j = this.size - index - 1;

      if (j > 0) {
        System.arraycopy(this.data, index + 1, this.data, index, j);
      }

      // Mark the freed slots at the end as missing.
      Arrays.fill(this.data, index + j, this.data.length, Float.NaN);

      this.size--;
      
      // The removed value may have been an extreme, so the bounds and the average are rebuilt.
      calculateMinMax();
      
      return oldDatum;
    }

    /**
     * Updates the element at the specified index.
     *
     * @param index
     * 		The specified index at which the specified element is to be put.
     *
     * @param value
     * 		The specified element to be placed at the specified index.
     *
     * @return
     * 		The element at the specified index before the element was updated.
     *
     * @throws NullPointerException
     * 		If the value is null.
     *
     * @throws IllegalArgumentException
     * 		If the value is not a string or a number.
     */
    public Object set(int index, Object value) {
      if (value == null) {
        throw new NullPointerException("Value must not be null.");
      }

      // Read before any change; null when index is past size.
      Object oldDatum = get(index);
      float datum = getValueFromObject(value);
      
      // set can grow the column: an index past size makes size index+1. It does not touch the
      // bounds or the cached average, so call calculateMinMax afterwards.
      ensureCapacity(index + 1);
  	if (index+1>this.size) this.size = index+1;
      this.data[index] = datum;

      return oldDatum;
    }
    
  /**
   * Returns the size of this column.
   *
   * @return The size of the column.
   */
  public int size() {
    return this.size;
  }

  /**
   * AbstractList's content-based hash. This stays consistent with equals, which is identity only.
   */
  public int hashCode() {
	  return super.hashCode();
  }

  /**
   * Two columns holding the same values are unequal unless they are the same object.
   */
  public boolean equals(Object o) {
	  if (this==o) return true;
	  return false;
  }

  public void scale(float factor){
	  for (int i=0; i<this.size; i++) {
		    this.data[i] = this.data[i] * factor;
		  }
	  // A negative factor swaps the bounds, e.g. min -1 and max 3 with factor -2 become min -6 and
	  // max 2.
	  if (factor<0){
		  double tmp = mMin*factor;
		  mMin = mMax*factor;
		  mMax = tmp;
	  } else {
		  mMin = mMin*factor;
		  mMax = mMax*factor;
	  }
	  mAverage = Double.MAX_VALUE;
  }
  
  public String toString(){
	  // The elements are listed as Doubles, through get.
	  return getVariable().toString()+": "+super.toString();
  }
  public void setVariable(Variable v) {
  	// A Variable that is not a ContinuousVariable throws ClassCastException here.
  	this.variable = (ContinuousVariable)v;
  }
}
