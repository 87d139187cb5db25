package be.ac.garvevex.ir.database;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

/**
 * The values of the current row of a ResultSet, kept by column label so that they can be read
 * after the ResultSet is gone. Labels are matched without regard to case, as JDBC does.
 */
public class ResultRow {

	final Map<String, String> mValues = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public ResultRow(ResultSet r) throws SQLException {
		ResultSetMetaData md = r.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			mValues.put(md.getColumnLabel(i), r.getString(i));
		}
	}

	/** SQL NULL gives null. */
	public String getString(String column) {
		return mValues.get(label(column));
	}

	/** SQL NULL gives 0, as ResultSet.getInt does. */
	public int getInt(String column) {
		String value = mValues.get(label(column));
		return value == null ? 0 : Integer.parseInt(value.trim());
	}

	String label(String column) {
		if (!mValues.containsKey(column))
			throw new IllegalArgumentException("No column '"+column+"' in row "+mValues.keySet());
		return column;
	}
}
