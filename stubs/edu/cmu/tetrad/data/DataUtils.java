/*
 * Stand-in for edu.cmu.tetrad.data.DataUtils of the old (column-based) Tetrad library, with the
 * program's own additions (ColumnExt), which no package registry serves in this form. Only the
 * members this program calls.
 */
package edu.cmu.tetrad.data;

import java.util.List;

public class DataUtils {

    /** The first size values of an int[], long[], float[] or double[] array, as doubles. */
    public static double[] toDoubleArray(Object rawArray, int size) {
        double[] d = new double[size];
        if (rawArray instanceof double[]) System.arraycopy(rawArray, 0, d, 0, size);
        else if (rawArray instanceof float[]) for (int i = 0; i < size; i++) d[i] = ((float[]) rawArray)[i];
        else if (rawArray instanceof int[]) for (int i = 0; i < size; i++) d[i] = ((int[]) rawArray)[i];
        else if (rawArray instanceof long[]) for (int i = 0; i < size; i++) d[i] = ((long[]) rawArray)[i];
        else throw new IllegalArgumentException("Not an int, long, float or double array: " + rawArray);
        return d;
    }

    /** The values of the column, as doubles. */
    public static double[] toDoubleArray(ColumnExt column) {
        double[] d = new double[column.size()];
        for (int i = 0; i < d.length; i++) d[i] = column.at(i);
        return d;
    }

    /** The columns of the variables, as [variable][row]. */
    public static double[][] toDoubleMatrix(DataSet data, List vars) {
        double[][] m = new double[vars.size()][];
        for (int v = 0; v < m.length; v++) m[v] = values(column(data, (Variable) vars.get(v)));
        return m;
    }

    /**
     * The rows of the data set restricted to the variables, as [row][variable]. A variable without
     * a column gives an IllegalArgumentException whose message ends with "variable " and its name.
     */
    public static double[][] selectRowsFromDataSet(DataSet data, List vars) {
        double[][] cols = toDoubleMatrix(data, vars);
        double[][] rows = new double[data.getMaxRowCount()][vars.size()];
        for (int r = 0; r < rows.length; r++) {
            for (int v = 0; v < cols.length; v++) rows[r][v] = r < cols[v].length ? cols[v][r] : Double.NaN;
        }
        return rows;
    }

    /** The column as a ColumnExt: a ColumnExt as it is, a Tetrad column converted, null for null. */
    public static ColumnExt toColumnExt(Column column) {
        if (column == null || column instanceof ColumnExt) return (ColumnExt) column;
        if (column instanceof DiscreteColumn) return new IntColumn((DiscreteColumn) column);
        if (column instanceof ContinuousColumn) return new DoubleColumn((ContinuousColumn) column);
        throw new IllegalArgumentException("Cannot convert column of " + column.getVariable() + " (" + column.getClass() + ")");
    }

    private static Column column(DataSet data, Variable var) {
        Column c = data.getColumn(var);
        if (c == null)
            throw new IllegalArgumentException("Data set " + data.getName() + " has no column for variable " + var);
        return c;
    }

    private static double[] values(Column c) {
        return c instanceof ColumnExt ? toDoubleArray((ColumnExt) c) : toDoubleArray(c.getRawData(), c.size());
    }

    /** A new column of the same kind and variable holding the given rows of the column. */
    static Column selectRows(Column c, List<Integer> rows) {
        int n = rows.size();
        if (c instanceof DiscreteColumn) {
            int[] src = (int[]) c.getRawData(), d = new int[n];
            for (int i = 0; i < n; i++) d[i] = src[rows.get(i)];
            return new IntColumn((DiscreteVariable) c.getVariable(), d);
        }
        if (c instanceof FloatColumn) {
            float[] d = new float[n];
            for (int i = 0; i < n; i++) d[i] = ((FloatColumn) c).atF(rows.get(i));
            return new FloatColumn((ContinuousVariable) c.getVariable(), d);
        }
        double[] src = values(c), d = new double[n];
        for (int i = 0; i < n; i++) d[i] = src[rows.get(i)];
        if (c.getVariable() instanceof ContinuousVariable) return new DoubleColumn((ContinuousVariable) c.getVariable(), d);
        return new DoubleColumn(c.getVariable().getName(), c.getVariable().getUnits(), d);
    }
}
