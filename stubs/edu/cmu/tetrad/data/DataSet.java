/*
 * Stand-in for edu.cmu.tetrad.data.DataSet of the old (column-based) Tetrad library, which no
 * package registry serves in this form. Only the members this program calls. The columns it holds
 * are the program's own ColumnExt classes (IntColumn, FloatColumn, DoubleColumn, LongColumn).
 */
package edu.cmu.tetrad.data;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** A named list of columns, one per variable; the columns are the rows' values. */
public class DataSet extends ArrayList<Column> {
    private static final long serialVersionUID = 23L;

    private String name = "";

    public DataSet() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addColumn(Column column) {
        add(column);
    }

    /** The column of the variable with this name, or null. */
    public Column getColumn(String name) {
        for (Column c : this) {
            if (c.getVariable().getName().equals(name)) return c;
        }
        return null;
    }

    /** The column of this variable (or else of a variable with its name), or null. */
    public Column getColumn(Variable variable) {
        if (variable == null) return null;
        for (Column c : this) {
            if (c.getVariable() == variable) return c;
        }
        return getColumn(variable.getName());
    }

    /** The column of this variable, or null. */
    public Column get(Variable variable) {
        return getColumn(variable);
    }

    /** The variable with this name, or null. */
    public Variable getVariable(String name) {
        Column c = getColumn(name);
        return c == null ? null : c.getVariable();
    }

    /** The variables, in column order. */
    public List<Variable> getVariables() {
        List<Variable> vars = new ArrayList<Variable>();
        for (Column c : this) vars.add(c.getVariable());
        return vars;
    }

    /** The number of rows: the length of the longest column. */
    public int getMaxRowCount() {
        int max = 0;
        for (Column c : this) max = Math.max(max, c.size());
        return max;
    }

    /**
     * One data set per value of the discrete variable (its categories in order, or else its
     * distinct values in increasing order), each holding the rows with that value. Values without
     * rows give no data set. The columns keep their variables.
     */
    public List<DataSet> splitDataSet(DiscreteVariable variable) {
        Column col = getColumn(variable);
        if (!(col instanceof DiscreteColumn))
            throw new IllegalArgumentException("No discrete column for variable " + variable + " in data set " + name);
        DiscreteColumn dcol = (DiscreteColumn) col;
        int[] values = (int[]) dcol.getRawData();
        TreeSet<Integer> keys = new TreeSet<Integer>();
        for (int i = 0; i < dcol.size(); i++) {
            if (values[i] != DiscreteVariable.MISSING_VALUE) keys.add(values[i]);
        }
        List<DataSet> sets = new ArrayList<DataSet>();
        for (int key : keys) {
            List<Integer> rows = new ArrayList<Integer>();
            for (int i = 0; i < dcol.size(); i++) {
                if (values[i] == key) rows.add(i);
            }
            DataSet part = new DataSet();
            String label = variable.getCategory(key);
            part.setName(name + " (" + variable + "=" + (label != null ? label : key) + ")");
            for (Column c : this) part.addColumn(DataUtils.selectRows(c, rows));
            sets.add(part);
        }
        return sets;
    }

    /** The name, then the data as the tab-separated table that DataSavers writes. */
    public String toString() {
        return name + "\n" + DataSavers.toText(this, true);
    }
}
