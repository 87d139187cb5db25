/*
 * Stand-in for edu.cmu.tetrad.data.ContinuousColumn of the old (column-based) Tetrad library,
 * which no package registry serves in this form. Only the members this program (DoubleColumn)
 * uses.
 */
package edu.cmu.tetrad.data;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;

/** A column of double values; NaN marks a missing value. */
public class ContinuousColumn extends AbstractList implements Column, Serializable {
    private static final long serialVersionUID = 23L;

    protected ContinuousVariable variable;
    protected double[] data;
    protected int size;

    public ContinuousColumn(ContinuousVariable variable) {
        this.variable = variable;
        this.data = new double[100];
        Arrays.fill(this.data, Double.NaN);
    }

    /** Adopts the array as it is; its first size values are the column's. */
    public ContinuousColumn(ContinuousVariable variable, double[] data, int size) {
        if (data.length < size)
            throw new ArrayIndexOutOfBoundsException("Specified size is greater than the length of the array provided: "
                    + data.length + " < " + size);
        this.variable = variable;
        this.data = data;
        this.size = size;
    }

    public ContinuousColumn(ContinuousVariable variable, List<? extends Number> list) {
        this.variable = variable;
        this.data = new double[list.size()];
        for (int i = 0; i < data.length; i++) data[i] = list.get(i).doubleValue();
        this.size = data.length;
    }

    public Variable getVariable() {
        return variable;
    }

    /** The values: the backing array, trimmed to size() where it holds room for more. */
    public Object getRawData() {
        if (data.length != size) data = Arrays.copyOf(data, size);
        return data;
    }

    public int size() {
        return size;
    }

    public Object get(int index) {
        if (index >= size) throw new IndexOutOfBoundsException("Index " + index + " >= size " + size);
        return Double.valueOf(data[index]);
    }

    /** Sets (or appends past the end, padding with NaN) the value at index; returns the old value or null. */
    public Object set(int index, Object value) {
        Object old = index < size ? Double.valueOf(data[index]) : null;
        double datum = getValueFromObject(value);
        ensureCapacity(index + 1);
        if (index >= size) {
            Arrays.fill(data, size, index, Double.NaN);
            size = index + 1;
        }
        data[index] = datum;
        return old;
    }

    public void add(int index, Object element) {
        double datum = getValueFromObject(element);
        if (index < size) {
            ensureCapacity(size + 1);
            System.arraycopy(data, index, data, index + 1, size - index);
            data[index] = datum;
            size++;
        } else {
            set(index, Double.valueOf(datum));
        }
    }

    public Object remove(int index) {
        if (index >= size || index < 0)
            throw new ArrayIndexOutOfBoundsException("Specified index out of bounds for this column: " + index + " >= " + size);
        Object old = Double.valueOf(data[index]);
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
        data[size] = Double.NaN;
        return old;
    }

    /** Grows the array (doubling) so that it is longer than minCapacity. */
    protected void ensureCapacity(int minCapacity) {
        if (minCapacity + 1 > data.length) {
            int newCapacity = Math.max(data.length * 2, minCapacity + 1);
            double[] old = data;
            data = new double[newCapacity];
            Arrays.fill(data, Double.NaN);
            System.arraycopy(old, 0, data, 0, size);
        }
    }

    /** A Number gives its double value, "*" gives NaN, another String is parsed. */
    protected double getValueFromObject(Object element) {
        if ("*".equals(element)) return Double.NaN;
        if (element instanceof Number) return ((Number) element).doubleValue();
        if (element instanceof String) return Double.parseDouble(((String) element).trim());
        throw new IllegalArgumentException("The argument 'element' must be either a Number or a String.");
    }
}
