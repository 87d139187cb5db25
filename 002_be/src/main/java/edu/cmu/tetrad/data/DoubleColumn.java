/*
 * Keeps a growable column of doubles tied to a ContinuousVariable, and caches the column's minimum
 * and maximum in mMin and mMax so that max() and min() return them without a scan. Every add
 * overload ends in add(int, double), which widens the bounds and then inserts or appends. setData,
 * remove and the constructors that take data call calculateMinMax to rescan the first size values.
 * Name and units are read and written through the variable.
 */
package edu.cmu.tetrad.data;

import java.util.Arrays;
import java.util.List;

/**
 * Stores a list of doubles that have a single Variable that describes them.
 * 
 */
public class DoubleColumn extends ContinuousColumn implements ColumnExt {

  // min and max values for this array
  protected double mMin;
  /**
   * The bounds are cached. add only widens them, while remove, setData and the constructors that
   * take data recompute them.
   */
  protected double mMax;

  /**
   * No data is given, so mMin and mMax keep their default 0 until the first add into an empty
   * column sets both to that value.
   */
  public DoubleColumn(String name) {
    super(new ContinuousVariable(name, ""));
  }
  
  public DoubleColumn(String name, String units) {
    super(new ContinuousVariable(name, units));
  }

  public DoubleColumn(String name, String units, double[] data) {
    super(new ContinuousVariable(name, units), data, data.length);
    calculateMinMax();
  }
  public DoubleColumn(String name, String units, double[] data, int size) {
    super(new ContinuousVariable(name, units), data, size);
    calculateMinMax();
  }
  public DoubleColumn(String name, List<? extends Number> data) {
    this(name, "", data);
  }
  public DoubleColumn(String name, String units, List<? extends Number> data) {
    super(new ContinuousVariable(name, units), data);
    calculateMinMax();
  }
  public DoubleColumn(ContinuousVariable var) {
    super(var);
  }

  public DoubleColumn(ContinuousVariable var, double[] data) {
    this(var, data, data.length);
  }
  
  public DoubleColumn(ContinuousVariable var, double[] data, int size) {
    super(var, data, size);
    calculateMinMax();
  }
  
  /**
   * The source's raw data must be a double[], or the cast throws ClassCastException.
   */
  public DoubleColumn(ContinuousColumn col) {
    this((ContinuousVariable)col.getVariable(), (double[])col.getRawData(), col.size());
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
  /**
   * Copies only the first size values and builds a new variable from the name and units, so
   * renaming the copy leaves this column's variable alone.
   */
  public ColumnExt deepCopy() {
    return new DoubleColumn(this.variable.getName(), this.variable.getUnits(), Arrays.copyOf(this.data, this.size));
  }
  
  public String printData() {
    StringBuffer str = new StringBuffer();
    // The first value is written before the loop so that separators fall only between values, as
    // in "1.0, 2.5". An empty column gives an empty string.
    if (this.size > 0) str.append(this.data[0]);
    for (int i=1; i<this.size; i++) {
      str.append(", ");
      str.append(this.data[i]);
    }
    return str.toString();
  }
  
  /**
   * Sends the generic List insertion through add(int, double), so it updates the cached bounds
   * too.
   */
  public void add(int index, Object element) {
    double datum = getValueFromObject(element);
    add(index, datum);
  }
  /**
   * The bounds are rescanned because the removed value may have been the minimum or the maximum.
   */
  public Object remove(int index) {
    Object o = super.remove(index);
    calculateMinMax();
    return o;
  }

  /////////////////////////////////////////////////////////////////////////////////
  // ACCESSOR METHODS
  ////////////////////////////////////////////////////////////////////////////////
  public double at(int index) { 
    return this.data[index]; 
  }
  public float atF(int index) { 
    return (float)this.data[index]; 
  }
  public int atI(int index) { 
    return (int)this.data[index]; 
  }
  public double last() { 
    return this.data[this.size()-1]; 
  }
  public void setData(int index, int value) {
	  setData(index, (double)value);
  }
  public void setData(int index, float value) {
	  setData(index, (double)value);
  }
  /**
   * Only indices below size are accepted. The rescan after the write is needed because overwriting
   * the current extreme can shrink the bounds.
   */
  public void setData(int index, double value) {
    if (index>=this.size)
      throw new ArrayIndexOutOfBoundsException("Specified index is greater than the size of the array provided: "+index+" > "+this.size);
    this.data[index] = value;
    calculateMinMax();
  }
  
  /**
   * Takes the given array as storage. size may be smaller than its length: a 10-slot array with
   * size 4 exposes only values 0 to 3 to the scan.
   */
  public void setData(double[] data, int size) {
    if (data.length<size)
      throw new ArrayIndexOutOfBoundsException("Specified size is greater than the length of the array provided: "+data.length+" < "+size);
    this.data = data;
    this.size = size;
    calculateMinMax();
  }
  
  /**
   * Appending inserts at index size, which takes the append branch of add(int, double).
   */
  public void add(int value) {
	  add(this.size, (double)value);
  }
  public void add(float value) {
	  add(this.size, (double)value);
  }
  public void add(double value) {
	  add(this.size, value);
  }
  public void add(int index, int value) {
	  add(index, (double)value);
  }
  public void add(int index, float value) {
	  add(index, (double)value);
  }
  
  public double[] getArray(){
    return data;
  }
  /**
   * Bounds only widen here. Adding 5 when min is 1 and max is 3 makes max 5. An empty column takes
   * the value as both bounds.
   */
  public void add(int index, double value) {
	if (this.size==0){
		mMin = value;
		mMax = value;
	} else {
	    if (value>mMax) mMax = value;
	    if (value<mMin) mMin = value;
	}

    // For an index inside the column, values from that index shift up by one. With size 3 and
    // index 1, data[1..2] move to data[2..3].
    if (index<this.size) {
      ensureCapacity(this.size + 1);
      System.arraycopy(this.data, index, this.data, index + 1, this.size - index);
      this.data[index] = value;  
      this.size++;
    }
    else {
      // For an index past the end, slots from size to index-1 get the variable's missing value.
      // Adding at index 5 to a column of size 2 fills slots 2 to 4 and makes size 6.
      ensureCapacity(index+1);
      Arrays.fill(this.data, this.size, index, this.variable.getDoubleMissingValue());
      this.data[index] = value;
      this.size = index + 1;
    }
  }
  
  public double max() {
    return mMax;
  }
  
  public double min() {
    return mMin;
  }
  
  /**
   * The loop runs only over the first size values. On an empty column it does nothing, and the
   * previous bounds remain.
   */
  public void calculateMinMax() {
    for (int i=0; i<this.size; i++) {
      if (i==0) {mMin=this.data[i]; mMax=this.data[i];}
      else {
        if (mMin>this.data[i]) mMin=this.data[i];
        if (mMax<this.data[i]) mMax=this.data[i];
      }
    }
  }
  
  public void setVariable(Variable v) {
  	this.variable = (ContinuousVariable)v;
  }
  
  /**
   * Unlike deepCopy, this uses the variable returned by getVariable rather than a new one built
   * from the name and units.
   */
  public DoubleColumn copy() {
  	double[] d = new double[this.size()];
  	System.arraycopy(this.data, 0, d, 0, this.size());
  	return new DoubleColumn((ContinuousVariable)this.getVariable(), d);
  }
}
