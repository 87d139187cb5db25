package edu.cmu.tetrad.data;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

@SuppressWarnings({"RedundantCast"})

/**
 * <p>
 * A discrete column to contain integer values.  There are no categories, apart
 * from the integer recorded in each cell.  In other words, the data is
 * treated as integer data instead of simple categories.
 * </p>
 */

public class IntColumn extends DiscreteColumn implements ColumnExt {

    private static final long serialVersionUID = 1L;

// ------------------- values

// The maximum and minimum values, inclusive.

    protected int mMin;
    protected int mMax;

//-------------------- constructors

    public IntColumn(String name) {
        super(new DiscreteVariable(name, ""));
    }

    public IntColumn(String name, int[] data) {
        super(new DiscreteVariable(name, ""), data, data.length);
        calculateMinMax();
    }

    public IntColumn(String name, List<? extends Number> data) {
        this(name, "", toArray(data));
    }

    public IntColumn(String name, String units) {
        super(new DiscreteVariable(name, units));
    }

    public IntColumn(String name, String units, int[] data) {
        super(new DiscreteVariable(name, units), data, data.length);
        calculateMinMax();
    }

    public IntColumn(String name, String units, List<? extends Number> data) {
        this(name, units, toArray(data));
    }

    public IntColumn(String name, String units, int[] data, int size) {
        super(new DiscreteVariable(name, units), data, size);
        calculateMinMax();
    }

    public IntColumn(DiscreteVariable var) {
        super(var);
    }

    public IntColumn(DiscreteVariable variable, int[] data) {
        this(variable, data, data.length);
    }

    public IntColumn(DiscreteVariable variable, Vector<Integer> data) {
        this(variable, toArray(data));
    }

    public IntColumn(DiscreteVariable variable, int[] data, int size) {
        super(variable, data, size);
        calculateMinMax();
    }

    public IntColumn(DiscreteColumn col) {
        super((DiscreteVariable) col.getVariable(), (int[]) col.getRawData(),
                col.size());
        calculateMinMax();
    }

    /**
     * Type safe cast.  If the exsiting object extends IntColumn it will be
     * returned, if it extends Discrete column, a new IntColumn will be creted
     * and returned using this constructor. If neither case and the ColumnExt is not
     * completely integer an IllegalArgumentException will be thrown; if neither case
     * and the Column is completly integer, a new IntColumn will be returned that will
     * not share any data with the old one.
     */
    public static IntColumn toIntColumn(ColumnExt col) 
        throws IllegalArgumentException{
        // IntColumn is tested before DiscreteColumn because it is a subclass, so an existing
        // IntColumn is returned as is rather than rebuilt.
        if (col instanceof IntColumn) return (IntColumn) col;
        if (col instanceof DiscreteColumn) return new IntColumn((DiscreteColumn)col);
        int[] data = new int[col.size()];
        for (int i = 0; i < col.size(); i++) {
            double value = col.at(i);
            int intValue = (int) value;
            // A value passes only if its integer cast differs from it by no more than this
            // tolerance. Values outside int range saturate when cast, so the difference becomes
            // large and the value is rejected.
            if (Math.abs(intValue - value) > 1.401298464324817e-44) {
                throw new IllegalArgumentException(
                    "value " + i + " of column is not an integer (" + value + ")");
            }
            data[i] = intValue;
        }
        return new IntColumn(col.name(), col.units(), data);
    }

//---------------- implimentation of ColumnExt

    /* @return the name of this column. */
    public String name() {
        return ((DiscreteVariable) variable).getName();
    }

    /** Sets the name of this column -- not recommended (change the Variable instead). */
    public void setName(String name) {
        variable.setName(name);
    }

    /** @return the units associated with the data in this column */
    public String units() {
        return ((DiscreteVariable) variable).getUnits();
    }

    /** Sets the units associated with this column -- not recommended (change the Variable instead).
     */
    public void setUnits(String units) {
        variable.setUnits(units);
    }

    /** copies the data and returns this as a ColumnExt -- can be safely cast to IntColumn.*/
    public ColumnExt deepCopy() {
        return new IntColumn(variable.getName(), variable.getUnits(),
            Arrays.copyOf(data, size));
    }

    /** returns the data in a comma delimited string. */
    public String printData() {
        StringBuffer str = new StringBuffer();
        if (size > 0) str.append(data[0]);
        for (int i = 1; i < size; i++) {
            str.append(", ");
            str.append(data[i]);
        }
        return str.toString();
    }

    /**
     * Adds an object to the column.  An IntColumn simply calls
     * <code>getValueFromObject()</code> and then <code>add()</code>.
     */
    public void add(int index, Object element) {
        int datum = getValueFromObject(element);
        add(index, datum);
    }

    /**
     * Removes the value at the given index and recalculates max and min.
     */
    public Object remove(int index) {
        Object o = super.remove(index);
        // The removed value may have been the minimum or maximum, so both bounds are rebuilt from
        // the remaining data.
        calculateMinMax();
        return o;
    }

//----------------- numeric access

    /**
     * Note <code>double</code> has more precision than an <code>int</code>.
     * This will convert a value from int range to double range.
     */
    public double at(int index) {
        return (double) data[index];
    }

    /**
     * Note that <code>float</code> has less precision than an <code>int</code>;
     * large values may be rounded.
     */
    public float atF(int index) {
        // A float holds integers exactly only up to 2^24. For example, 16777217 becomes 16777216.
        return (float) data[index];
    }

    /** @return the int valued data at the index specified in this Column
     */
    public int atI(int index) {
        return (int) data[index];
    }

    /**
     * Update a previously set value.  Throws an ArrayIndexOutOfBoundsException
     * if the index is not less than the size of the column.
     * @param index index of the value to change
     * @param value to insert at index
     */
    public void setData(int index, int value) {
        // Only the upper bound is checked here; a negative index fails on the array access itself.
        if (index >= size) {
            throw new ArrayIndexOutOfBoundsException(
                "Specified index is greater than the size of the array provided: " +
                index + " > " + size);
        }
        data[index] = value;
        calculateMinMax();

// Update min and max.
        if (value > mMax) {
            mMax = value;
        }
        if (value < mMin) {
            mMin = value;
        }
    }

    /**
     * Update a previously set value; the value is truncated to an int.
     * @param index index of the value to change
     * @param value to insert at index
     */
    public void setData(int index, float value) {
        // The cast truncates toward zero: 2.9 stores 2, and -2.9 stores -2.
        setData(index, (int) value);
    }

    /** @see #setData(int, float) */
    public void setData(int index, double value) {
        setData(index, (int) value);
    }

    /**
     * Will add a value at the end of the Column.
     * @param value to append
     */
    public void add(int value) {
        add(size, value);
    }

    /** @see #add(int) */
    public void add(float value) {
        add(size, (int) value);
    }

    /** @see #add(int) */
    public void add(double value) {
        add(size, (int) value);
    }

    /**
     * Will insert a value at the index indicated. Values at and after the index
     * are shifted up.  If the index is past the end, the gap is filled with -99.
     * @param index index to insert values
     * @param value to insert at index
     */
    public void add(int index, int value) {
        // An empty column seeds min and max from the first value, so the default 0 never stands as
        // a bound.
        if (size == 0) {
            mMin = value;
            mMax = value;
        }
        else {

// Update max if necessary.
            if (value > mMax) {
                mMax = value;
            }

// Update min if necessary.
            if (value < mMin) {
                mMin = value;
            }
        }

        // Inside the current range the tail is shifted right by one after making room. For
        // example, inserting at 1 into [4, 5, 6] gives [4, x, 5, 6].
        if (index < size) {
            ensureCapacity(size + 1);
            System.arraycopy(data, index, data, index + 1, size - index);
            data[index] = value;
            ++size;
        }
        else {
            // Past the end, the slots between the old size and the index are filled with -99. For
            // example, size 2 and index 5 fill slots 2 to 4, and size becomes 6. The -99 fillers
            // are not folded into min and max.
            ensureCapacity(index + 1);
            Arrays.fill(data, size, index, -99);
            data[index] = value;
            size = index + 1;
        }
    }

    /** @see #add(int, int) */
    public void add(int index, float value) {
        add(index, (int) value);
    }

    /** @see #add(int, int) */
    public void add(int index, double value) {
        add(index, (int) value);
    }

//-------------------- object impl.

    public double max() {
        return mMax;
    }

    public double min() {
        return mMin;
    }

    public String toString() {
        return (getVariable().toString() + ": " + super.toString());
    }

/** updates min and max values to equal the minimum and maximum values
     */
    public void calculateMinMax() {
        // The first element seeds both bounds. When size is 0 the loop does not run and the
        // previous min and max are kept.
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                mMin = data[i];
                mMax = data[i];
            }
            else {
                if (mMin > data[i]) {
                    mMin = data[i];
                }
                if (mMax < data[i]) {
                    mMax = data[i];
                }
            }
        }
    }

    public void setVariable(Variable v){
        // Any Variable that is not a DiscreteVariable fails here with a ClassCastException.
        variable = (DiscreteVariable) v;
    }
}
