/*
 * Stand-in for edu.cmu.tetrad.data.DiscreteColumn of the old (column-based) Tetrad library, which
 * no package registry serves in this form. Only the members this program (IntColumn) uses.
 */
package edu.cmu.tetrad.data;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;

/** A column of int values (category indices or plain integers); -99 marks a missing value. */
public class DiscreteColumn extends AbstractList implements Column, Serializable {
    private static final long serialVersionUID = 23L;

    protected DiscreteVariable variable;
    protected int[] data;
    protected int size;

    public DiscreteColumn(DiscreteVariable variable) {
        this.variable = variable;
        this.data = new int[100];
        Arrays.fill(this.data, DiscreteVariable.MISSING_VALUE);
    }

    /** Adopts the array as it is; its first size values are the column's. */
    public DiscreteColumn(DiscreteVariable variable, int[] data, int size) {
        if (data.length < size)
            throw new ArrayIndexOutOfBoundsException("Specified size is greater than the length of the array provided: "
                    + data.length + " < " + size);
        this.variable = variable;
        this.data = data;
        this.size = size;
    }

    /** The values of the list as an int array. */
    protected static int[] toArray(List<? extends Number> list) {
        int[] a = new int[list.size()];
        for (int i = 0; i < a.length; i++) a[i] = list.get(i).intValue();
        return a;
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
        return Integer.valueOf(data[index]);
    }

    /** Sets (or appends past the end, padding with -99) the value at index; returns the old value or null. */
    public Object set(int index, Object value) {
        Object old = index < size ? Integer.valueOf(data[index]) : null;
        int datum = getValueFromObject(value);
        ensureCapacity(index + 1);
        if (index >= size) {
            Arrays.fill(data, size, index, DiscreteVariable.MISSING_VALUE);
            size = index + 1;
        }
        data[index] = datum;
        return old;
    }

    public void add(int index, Object element) {
        int datum = getValueFromObject(element);
        if (index < size) {
            ensureCapacity(size + 1);
            System.arraycopy(data, index, data, index + 1, size - index);
            data[index] = datum;
            size++;
        } else {
            set(index, Integer.valueOf(datum));
        }
    }

    public Object remove(int index) {
        if (index >= size || index < 0)
            throw new ArrayIndexOutOfBoundsException("Specified index out of bounds for this column: " + index + " >= " + size);
        Object old = Integer.valueOf(data[index]);
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
        data[size] = DiscreteVariable.MISSING_VALUE;
        return old;
    }

    /** Grows the array (doubling) so that it is longer than minCapacity. */
    protected void ensureCapacity(int minCapacity) {
        if (minCapacity + 1 > data.length) {
            int newCapacity = Math.max(data.length * 2, minCapacity + 1);
            int[] old = data;
            data = new int[newCapacity];
            Arrays.fill(data, DiscreteVariable.MISSING_VALUE);
            System.arraycopy(old, 0, data, 0, size);
        }
    }

    /**
     * A Number gives its int value; "*" gives -99; a String is the index of that category of the
     * variable, or else an integer.
     */
    protected int getValueFromObject(Object element) {
        if ("*".equals(element)) return DiscreteVariable.MISSING_VALUE;
        if (element instanceof Number) return ((Number) element).intValue();
        if (element instanceof String) {
            int i = variable.getIndex((String) element);
            if (i >= 0) return i;
            try {
                return Integer.parseInt(((String) element).trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("'" + element + "' is no category of variable " + variable);
            }
        }
        throw new IllegalArgumentException("The argument 'element' must be either a Number or a String.");
    }
}
