package be.ac.garvevex.ir.database;

/**
 * An object that is stored as a record in a StandardDatabase: it writes, reads, deletes and
 * updates its own record.
 */
public interface DBable {

	void writeToDB(StandardDatabase db);

	void readFromDB(ResultRow row);

	void deleteInDB(StandardDatabase db);

	void updateInDB(StandardDatabase db);
}
