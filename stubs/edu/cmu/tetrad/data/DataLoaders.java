/*
 * Stand-in for edu.cmu.tetrad.data.DataLoaders of the old (column-based) Tetrad library, which no
 * package registry serves in this form. Only the members this program calls.
 *
 * Reads the text that DataSavers writes: a header row of variable names, then one row per case,
 * values separated by tabs (or, when the header has no tab, by white space); "*" or an empty field
 * is a missing value. A column of whole numbers (2, -5) becomes a discrete IntColumn, a column of
 * other numbers (2.0, 1e3) a continuous DoubleColumn, and a column with any other text a discrete
 * IntColumn whose categories are the texts in order of appearance.
 */
package edu.cmu.tetrad.data;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import javax.swing.JFileChooser;

public class DataLoaders {

    private static final Pattern INTEGER = Pattern.compile("[-+]?\\d{1,9}");
    private static final Pattern NUMBER =
            Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?|[-+]?Infinity|NaN");

    /** Asks for a file in an open dialog and loads it; null when cancelled or unreadable. */
    public static DataSet loadDataFromFile() {
        File file = chooseFile("Load data set");
        return file == null ? null : loadDataFromFile(file);
    }

    /** An open dialog with this title; the chosen file, or null when cancelled. */
    public static File chooseFile(String title) {
        JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
        chooser.setDialogTitle(title);
        return chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    /** The data set in the file (a MixedDataSet named after the file); null when it is missing or unreadable. */
    public static DataSet loadDataFromFile(File file) {
        if (file == null) return null;
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("Could not read data set from " + file + ": " + e);
            return null;
        }
        List<String[]> rows = new ArrayList<String[]>();
        String[] names = null;
        boolean tabs = false;
        for (String line : lines) {
            if (line.trim().isEmpty()) continue;
            if (names == null) tabs = line.indexOf('\t') >= 0;
            String[] tokens = tabs ? line.split("\t", -1) : line.trim().split("\\s+");
            for (int i = 0; i < tokens.length; i++) tokens[i] = tokens[i].trim();
            if (names == null) names = tokens;
            else if (tokens.length > names.length) {
                System.err.println("Could not read data set from " + file + ": row " + (rows.size() + 1)
                        + " has " + tokens.length + " values for " + names.length + " variables");
                return null;
            } else rows.add(tokens);
        }
        if (names == null) {
            System.err.println("Could not read data set from " + file + ": no header row");
            return null;
        }
        MixedDataSet data = new MixedDataSet();
        data.setName(file.getName());
        for (int c = 0; c < names.length; c++) {
            String[] values = new String[rows.size()];
            boolean integers = true, numbers = true;
            for (int r = 0; r < values.length; r++) {
                String[] row = rows.get(r);
                String v = c < row.length && !row[c].isEmpty() && !row[c].equals("*") ? row[c] : null;
                values[r] = v;
                if (v == null) continue;
                if (!INTEGER.matcher(v).matches()) integers = false;
                if (!NUMBER.matcher(v).matches()) numbers = false;
            }
            data.addColumn(column(names[c], values, integers && numbers, numbers));
        }
        return data;
    }

    private static Column column(String name, String[] values, boolean integers, boolean numbers) {
        int n = values.length;
        boolean empty = true;
        for (String v : values) empty &= v == null;
        if (numbers && !(integers && !empty)) {
            double[] d = new double[n];
            for (int i = 0; i < n; i++) d[i] = values[i] == null ? Double.NaN : Double.parseDouble(values[i]);
            return new DoubleColumn(new ContinuousVariable(name), d);
        }
        DiscreteVariable var = new DiscreteVariable(name);
        int[] d = new int[n];
        for (int i = 0; i < n; i++) {
            if (values[i] == null) d[i] = DiscreteVariable.MISSING_VALUE;
            else d[i] = integers ? Integer.parseInt(values[i].startsWith("+") ? values[i].substring(1) : values[i])
                    : var.indexOrAdd(values[i]);
        }
        return new IntColumn(var, d);
    }
}
