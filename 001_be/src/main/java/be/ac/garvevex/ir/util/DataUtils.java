package be.ac.garvevex.ir.util;

/**
 * Printing of data tables.
 */
public class DataUtils {

	/** Prints the matrix as a tab-separated table, a header line of column names, each row after its name (if it has one). */
	public static void printMatrix(float[][] matrix, String[] rowNames, String[] colNames) {
		StringBuilder header = new StringBuilder();
		for (String col : colNames)
			header.append('\t').append(col);
		System.out.println(header);
		for (int r = 0; r < matrix.length; r++) {
			StringBuilder line = new StringBuilder(rowNames[r] == null ? "" : rowNames[r]);
			for (float v : matrix[r])
				line.append('\t').append(v);
			System.out.println(line);
		}
	}
}
