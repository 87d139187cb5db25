package edu.cmu.tetrad.data;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;

/**
 * Column backed by a long array, e.g. for measured times. Values are narrowed to long on write;
 * gaps left by writing past the end are filled with -99, as in IntColumn.
 */
public class LongColumn extends AbstractList implements Serializable, ColumnExt {

	static final long serialVersionUID = 23L;

	/** The variable associated with this column. */
	protected DiscreteVariable variable;

	/** The contents of the column; may be longer than size. */
	protected long data[] = new long[100];

	/** The number of values in the column. */
	protected int size = 0;

	/** The cached bounds: add widens them, setData and calculateMinMax rebuild them. */
	protected double mMin;
	protected double mMax;

	public LongColumn() {
		this("");
	}

	public LongColumn(String name) {
		this.variable = new DiscreteVariable(name, "");
	}

	public String name() {
		return variable.getName();
	}

	public void setName(String name) {
		variable.setName(name);
	}

	public String units() {
		return variable.getUnits();
	}

	public void setUnits(String units) {
		variable.setUnits(units);
	}

	public void setVariable(Variable v) {
		variable = (DiscreteVariable) v;
	}

	public Variable getVariable() {
		return variable;
	}

	public Object getRawData() {
		return data;
	}

	public int size() {
		return size;
	}

	public ColumnExt deepCopy() {
		LongColumn c = new LongColumn(variable.getName());
		c.setUnits(variable.getUnits());
		for (int i = 0; i < size; i++) c.add(data[i]);
		return c;
	}

	public String printData() {
		StringBuffer str = new StringBuffer();
		for (int i = 0; i < size; i++) {
			if (i > 0) str.append(", ");
			str.append(data[i]);
		}
		return str.toString();
	}

	// ----------------------------- access

	public double at(int index) {
		return data[index];
	}

	public float atF(int index) {
		return data[index];
	}

	public int atI(int index) {
		return (int) data[index];
	}

	public void setData(int index, long value) {
		if (index >= size)
			throw new ArrayIndexOutOfBoundsException("Specified index is greater than the size of the array provided: " + index + " > " + size);
		data[index] = value;
		calculateMinMax();
	}

	public void setData(int index, int value) {
		setData(index, (long) value);
	}

	public void setData(int index, float value) {
		setData(index, (long) value);
	}

	public void setData(int index, double value) {
		setData(index, (long) value);
	}

	/** Appends a value. */
	public void add(long value) {
		add(size, value);
	}

	public void add(int value) {
		add(size, (long) value);
	}

	public void add(float value) {
		add(size, (long) value);
	}

	public void add(double value) {
		add(size, (long) value);
	}

	/** Inserts the value at index, shifting the values from index up; past the end the gap is filled with -99. */
	public void add(int index, long value) {
		if (size == 0) {
			mMin = value;
			mMax = value;
		} else {
			if (value > mMax) mMax = value;
			if (value < mMin) mMin = value;
		}
		if (index < size) {
			ensureCapacity(size + 1);
			System.arraycopy(data, index, data, index + 1, size - index);
			data[index] = value;
			size++;
		} else {
			ensureCapacity(index + 1);
			Arrays.fill(data, size, index, -99);
			data[index] = value;
			size = index + 1;
		}
	}

	public void add(int index, int value) {
		add(index, (long) value);
	}

	public void add(int index, float value) {
		add(index, (long) value);
	}

	public void add(int index, double value) {
		add(index, (long) value);
	}

	public void add(int index, Object element) {
		add(index, getValueFromObject(element));
	}

	public Object get(int index) {
		if (index >= size) throw new IndexOutOfBoundsException("Index " + index + " >= size " + size);
		return Long.valueOf(data[index]);
	}

	public Object set(int index, Object value) {
		Object old = get(index);
		setData(index, getValueFromObject(value));
		return old;
	}

	public Object remove(int index) {
		if (index >= size || index < 0)
			throw new ArrayIndexOutOfBoundsException("Specified index out of bounds for this column: " + index + " >= " + size);
		Object old = Long.valueOf(data[index]);
		System.arraycopy(data, index + 1, data, index, size - index - 1);
		size--;
		calculateMinMax();
		return old;
	}

	protected void ensureCapacity(int minCapacity) {
		if (minCapacity + 1 > data.length) {
			data = Arrays.copyOf(data, Math.max(data.length * 2, minCapacity + 1));
		}
	}

	protected long getValueFromObject(Object element) {
		if ("*".equals(element)) return -99;
		if (element instanceof Number) return ((Number) element).longValue();
		if (element instanceof String) return Long.parseLong(((String) element).trim());
		throw new IllegalArgumentException("The argument 'element' must be either a Number or a String.");
	}

	// ----------------------------- statistics

	public double max() {
		return mMax;
	}

	public double min() {
		return mMin;
	}

	public void calculateMinMax() {
		for (int i = 0; i < size; i++) {
			if (i == 0) {
				mMin = data[i];
				mMax = data[i];
			} else {
				if (mMin > data[i]) mMin = data[i];
				if (mMax < data[i]) mMax = data[i];
			}
		}
	}

	/** The arithmetic mean of the values (NaN when empty). */
	public double mean() {
		return be.ac.garvevex.ir.util.StatUtils.mean(DataUtils.toDoubleArray(data, size));
	}

	/** The sample standard deviation of the values (divided by size-1). */
	public double stddev() {
		return Math.sqrt(be.ac.garvevex.ir.util.StatUtils.SSX(DataUtils.toDoubleArray(data, size)) / (size - 1));
	}
}
