/*
 * Stand-in for edu.cmu.tetrad.data.MixedDataSet of the old (column-based) Tetrad library, which
 * no package registry serves in this form. Only the members this program calls.
 */
package edu.cmu.tetrad.data;

import java.util.Map;

/** A data set of continuous and discrete columns, which can grow row by row. */
public class MixedDataSet extends DataSet {
    private static final long serialVersionUID = 23L;

    private boolean categoryNamesDisplayed = true;

    public MixedDataSet() {
    }

    /**
     * Appends one row. Each key names a column (key.toString()); a column that does not exist yet
     * is made: a DoubleColumn for a Number, an IntColumn with categories for anything else.
     * Columns without a value in this row, and new columns for the earlier rows, read as missing.
     */
    public void addRow(Map<Object, Object> values) {
        int row = getMaxRowCount();
        for (Map.Entry<Object, Object> e : values.entrySet()) {
            String name = e.getKey().toString();
            Object value = e.getValue();
            Column col = getColumn(name);
            if (col == null) {
                col = (value instanceof Number) ? new DoubleColumn(new ContinuousVariable(name))
                        : new IntColumn(new DiscreteVariable(name));
                addColumn(col);
            }
            if (col instanceof IntColumn) {
                DiscreteVariable var = (DiscreteVariable) col.getVariable();
                boolean plainIntegers = var.getNumCategories() == 0 && !col.isEmpty();
                int v;
                if (value == null || "*".equals(value)) v = DiscreteVariable.MISSING_VALUE;
                else if (plainIntegers && value instanceof Number) v = ((Number) value).intValue();
                else if (plainIntegers && value.toString().matches("-?\\d+")) v = Integer.parseInt(value.toString());
                else v = var.indexOrAdd(value.toString());
                ((IntColumn) col).add(row, v);
            } else if (col instanceof ColumnExt) {
                double d;
                if (value instanceof Number) d = ((Number) value).doubleValue();
                else {
                    try {
                        d = Double.parseDouble(String.valueOf(value));
                    } catch (NumberFormatException ex) {
                        d = Double.NaN;
                    }
                }
                ((ColumnExt) col).add(row, d);
            } else {
                col.add(row, value);
            }
        }
    }

    /**
     * Whether toString() shows discrete values by their category names (true, the default) or by
     * their indices. Files written by DataSavers always carry the names, so that they load back.
     */
    public void setCategoryNamesDisplayed(boolean displayed) {
        categoryNamesDisplayed = displayed;
    }

    public String toString() {
        return getName() + "\n" + DataSavers.toText(this, categoryNamesDisplayed);
    }
}
