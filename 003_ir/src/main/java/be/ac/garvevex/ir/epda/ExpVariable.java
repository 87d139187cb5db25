/*
 * Describes one experiment variable and keeps its definition in step with the ExpVariables table.
 * Each instance wraps a Tetrad variable, which holds the name and unit: a DiscreteVariable for
 * STRING data and a ContinuousVariable otherwise. Alongside it sit the application id, a category,
 * a data type, a comment and a default value kept as text. AddToDBIfNew looks the name up and
 * inserts the definition if it is absent. If the name is present, the stored definition must match
 * this one, or an IllegalArgumentException is thrown. Both enums are stored as ordinals and read
 * back by toType and toDataType, so the order of their constants must not change.
 */
package be.ac.garvevex.ir.epda;

import be.ac.garvevex.ir.database.DBable;
import be.ac.garvevex.ir.database.ResultRow;
import be.ac.garvevex.ir.database.StandardDatabase;

import edu.cmu.tetrad.data.ContinuousVariable;
import edu.cmu.tetrad.data.DiscreteVariable;
import edu.cmu.tetrad.data.Variable;

import java.util.EnumSet;
import java.util.Iterator;

// more or less mirrors class Variable of tetrad
// one important difference: default value is always stored as a string, needed for adding columns to the Experiments table
// second difference: it is not permissible to modify this variable => check in database whether a (compatible) variable exists.

public class ExpVariable implements DBable {

	/**
	 * Stored by ordinal (LONG=0, DOUBLE=1, STRING=2), so adding or reordering constants changes
	 * how existing rows are read; STRING also decides the discrete Tetrad variable and a VARCHAR
	 * column.
	 */
	public enum DATA_TYPE {LONG, DOUBLE, STRING}

	// SYSTEM = of the system (eg scrap material rate, material price), APP = of the application (eg number of ...)
	// MEASUREMENT = general, APP_ and SYSTEM_ MEASUREMENT = due to the application/the system but not the actual trial result (~ baseline thereof) typically environment variables
	// RESULT = typically utilisation rates, profit etc
	// UNKNOWN = type of the variable is not known
	public enum TYPE {APP_PAR, APP_CHAR, SYSTEM_PAR, SYSTEM_CHAR, APP_MEASUREMENT, SYSTEM_MEASUREMENT, MEASUREMENT, RESULT, ANALYSIS, UNKNOWN}
	
	/**
	 * Written as the ID column by writeToDB; nothing in this class sets it beyond its default of
	 * 0.
	 */
	int mID;
	/**
	 * Holds the name and unit, so name(), unit() and toString() all read through it.
	 */
	Variable mVariable;
	int mAppID;
	TYPE mType;
	DATA_TYPE mDataType;
	/**
	 * The default is kept as text so Experiment.AddColumnToDB can paste it straight into a DEFAULT
	 * clause, quoted only for STRING columns.
	 */
	String mComment, mDefaultValue;
	
	public ExpVariable() {}
	
	public ExpVariable(int appID, String name, TYPE type, DATA_TYPE dataType, String unit) {
		// An empty default means AddColumnToDB adds the column with no DEFAULT clause.
		this(appID, name, type, dataType, unit, "", "");
	}
	
	public ExpVariable(int appID, String name, TYPE type, DATA_TYPE dataType, String unit, String comment, String defaultValue) {
		mAppID = appID;
		mType = type;
		mDataType = dataType;
		mComment = comment;
		mDefaultValue = defaultValue;
		// create according to data type
		if (mDataType == DATA_TYPE.STRING ) {
			mVariable = new DiscreteVariable(name, unit);
		}
		else {
			mVariable = new ContinuousVariable(name, unit);
		}
	}

	public ExpVariable(int appID, String name, TYPE type, DATA_TYPE dataType, String unit, String comment) {
		this(appID, name, type, dataType, unit, comment, "");
	}
	
	// for DiscreteVariable/STRING type: categories is optional
	public ExpVariable(int appID, String name, TYPE type, String comment, String defaultValue, String[] categories) {
		mAppID = appID;
		mType = type;
		mDataType = DATA_TYPE.STRING;
		mComment = comment;
		mDefaultValue = defaultValue;
		// create according to data type
		if (categories == null) {
			mVariable = new DiscreteVariable(name);
		}
		else {
			mVariable = new DiscreteVariable(name, categories);
		}
	}
	
	// returns true if the variable was newly created
	boolean AddToDBIfNew(StandardDatabase db) { 

		// The lookup is by name only, not by appID, so a name maps to one definition across all
		// applications.
		String query = "SELECT appID, type, dataType, unit, defaultValue FROM ExpVariables WHERE name = '"+esc(mVariable.getName())+"'";
		ResultRow row = db.queryRow(query);
		if (row == null) {
			// new variable => insert in database
			writeToDB(db);
			return true;
		}
		else {
			TYPE type = toType(row.getInt("type"));
			DATA_TYPE dataType = toDataType(row.getInt("dataType"));
			String unit = row.getString("unit");
			String defaultValue = row.getString("defaultValue");
			// somehow the double are sometimes stored with a .0 e.g. 0 => 0.0
			if (defaultValue.endsWith(".0")) {
				defaultValue = defaultValue.substring(0, defaultValue.length()-2);
			}
			
			// The checks run in order (type, data type, unit, default), and the first mismatch
			// prints both signatures and throws, so the later ones are not reached.
			if (!type.equals(mType)) {
				System.err.println("*** EPDAExpRecorder: variable "+mVariable.getName()+" has a different type in the database! " +
						"Please use the same signature, modification is not possible for the moment.");
				System.err.println("***   Your variable "+mVariable.getName()+"            : type "+mType+", dataType "+mDataType+", unit "+mVariable.getUnits()+", default value "+mDefaultValue+" ");
				System.err.println("***   Variable "+mVariable.getName()+" in the database : type "+type+", dataType "+dataType+", unit "+unit+", default value "+defaultValue+" ");
				throw new IllegalArgumentException();
			}
			if (!dataType.equals(mDataType)) {
				System.err.println("*** EPDAExpRecorder: variable "+mVariable.getName()+" has a different data type in the database! " +
				"Please use the same signature, modification is not possible for the moment.");
				System.err.println("***   Your variable "+mVariable.getName()+"            : type "+mType+", dataType "+mDataType+", unit "+mVariable.getUnits()+", default value "+mDefaultValue+" ");
				System.err.println("***   Variable "+mVariable.getName()+" in the database : type "+type+", dataType "+dataType+", unit "+unit+", default value "+defaultValue+" ");
				throw new IllegalArgumentException();
			}
			// esc passes a null unit through, and string concatenation then stores it as the text
			// 'null', so a stored "null" is accepted when this variable's unit is null.
			if (!unit.equals(mVariable.getUnits()) && !(unit.equals("null") && mVariable.getUnits() == null)) {
				System.err.println("*** EPDAExpRecorder: variable "+mVariable.getName()+" has a different unit in the database! " +
				"Please use the same signature, modification is not possible for the moment.");
				System.err.println("***   Your variable "+mVariable.getName()+"            : type "+mType+", dataType "+mDataType+", unit "+mVariable.getUnits()+", default value "+mDefaultValue+" ");
				System.err.println("***   Variable "+mVariable.getName()+" in the database : type "+type+", dataType "+dataType+", unit "+unit+", default value "+defaultValue+" ");
				throw new IllegalArgumentException();
			}
			if (!defaultValue.equals(mDefaultValue) && !(defaultValue+".0").equals(mDefaultValue)) {
				System.err.println("*** EPDAExpRecorder: variable "+mVariable.getName()+" has a different default value in the database! " +
				"Please use the same signature, modification is not possible for the moment.");
				System.err.println("***   Your variable "+mVariable.getName()+"            : type "+mType+", dataType "+mDataType+", unit "+mVariable.getUnits()+", default value "+mDefaultValue+" ");
				System.err.println("***   Variable "+mVariable.getName()+" in the database : type "+type+", dataType "+dataType+", unit "+unit+", default value "+defaultValue+" ");
				throw new IllegalArgumentException();
			}
		}
		// False tells Experiment.writeToDB that a compatible definition already exists and no new
		// column is needed.
		return false;
	}

	public void writeToDB(StandardDatabase db) {
		// Type and data type go in as ordinals, matching how toType and toDataType decode them.
		String query = "INSERT INTO ExpVariables (ID, name, appID, type, dataType, unit, comment, defaultValue) VALUES ("+mID+","+
			"'"+esc(mVariable.getName())+"'"+", "+mAppID+", "+""+mType.ordinal()+""+", "+""+mDataType.ordinal()+""+","+
			"'"+esc(mVariable.getUnits())+"'"+", '"+esc(mComment)+"', '"+esc(mDefaultValue)+"')";
			db.queryUpdate(query);
	}

	private static String esc(String s) {
		// Doubles each single quote so the text can sit inside a quoted SQL literal, e.g. it's
		// becomes it''s; null is returned unchanged.
		return s == null ? null : s.replace("'", "''");
	}

	public void readFromDB(ResultRow row) {
		System.out.println(" readFromDB deleteInDB Not implemented yet");
	}
	
	public void deleteInDB(StandardDatabase db) {
		System.out.println(" ExpVariable deleteInDB Not implemented yet");
	}

	public void updateInDB(StandardDatabase db) {
		System.out.println(" ExpVariable updateInDB Not allowed!!!!!!");
	}

	
	public int id() {return mID;}
	public String name() {return mVariable.getName();}
	public TYPE type() {return mType;}
	public DATA_TYPE dataType() {return mDataType;}
	public String unit() {return mVariable.getUnits();}
	public String comment() {return mComment;}
	public String defaultValue() {return mDefaultValue;}

	public String toString() {return mVariable.getName();}

	/**
	 * Scans the constants for the one whose ordinal equals code, e.g. 3 gives SYSTEM_CHAR; a code
	 * outside 0..9 reaches the throw.
	 */
	public static TYPE toType(int code) {
		EnumSet es = EnumSet.allOf(TYPE.class);
		Iterator it = es.iterator();
		TYPE vt;
		while (it.hasNext()) {
			vt = (TYPE) it.next();
			if (vt.ordinal() == code) {return vt;}
		}
		throw new IllegalArgumentException("Code "+code+" does not exist for enum VARIABLE_TYPE");
	}
	
	/**
	 * Same scan as toType over the three data types; only 0, 1 and 2 are valid codes.
	 */
	public static DATA_TYPE toDataType(int code) {
		EnumSet es = EnumSet.allOf(DATA_TYPE.class);
		Iterator it = es.iterator();
		DATA_TYPE vt;
		while (it.hasNext()) {
			vt = (DATA_TYPE) it.next();
			if (vt.ordinal() == code) {return vt;}
		}
		throw new IllegalArgumentException("Code "+code+" does not exist for enum DATATYPE");
	}

	public static void main(String[] s) {
		// Code 3 resolves to SYSTEM_CHAR, the fourth TYPE constant.
		System.out.println("enum "+toType(3));
	}


}
