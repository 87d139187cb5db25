/*
 * Collects the variable values of one trial for an Application and stores them as one row of the
 * Experiments table, where each variable has its own column. setID takes the next ID for the
 * application and should run before writeToDB, which writes mID as the row key. writeToDB
 * registers each variable through ExpVariable.AddToDBIfNew and adds a column when the variable is
 * new, then builds a single INSERT. addToDataSet copies the same values, plus application
 * metadata, into one row of a Tetrad MixedDataSet.
 */
package be.ac.garvevex.ir.epda;

import be.ac.garvevex.ir.database.DBable;
import be.ac.garvevex.ir.database.ResultRow;
import be.ac.garvevex.ir.database.StandardDatabase;

import edu.cmu.tetrad.data.MixedDataSet;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Experiment implements DBable {

	Application mApp;
	/**
	 * ExpVariable has no equals or hashCode, so keys match by object identity; two separately
	 * built variables with the same name make two entries and two columns in the INSERT.
	 */
	Map<ExpVariable, Object> mVarValMap = new  HashMap<ExpVariable, Object>();
	int mID, mAppID;
	String mComment;
	Date mDate;
	boolean mError;
	
	public Experiment(Application app) {
		this(app, "", new Date());
	}
	public Experiment(Application app, String comment) {
		this(app, comment, new Date());
	}
	public Experiment(Application app, String comment, Date date) {
		mApp = app;
		mDate = date;
		mComment = comment;
		// The application id is copied once here and used as appID in the INSERT and DELETE.
		mAppID = mApp.id();
	}

	public int id() {return mID;}
	public int appID() {return mAppID;}
	public Application app() {return mApp;}
	public Date date() {return mDate;}
	public long time() {return mDate.getTime();}
	public String comment() {return mComment;}

	public void setComment(String comment) {mComment = comment;}
	public void setDate(Date date) {mDate = date;}
	

	// returns string with summary of variables added
	public String printVariables() {
		StringBuffer str = new StringBuffer();
		for (ExpVariable v : mVarValMap.keySet()) {
			str.append(v.toString()+"="+mVarValMap.get(v)+";");
		}
		return str.toString();
	}
	
	public void addExpVariable(ExpVariable v, long value) {
		// Replaces any earlier value for the same variable object; the boxed type should fit the
		// variable's data type, since writeToDB casts STRING values to String.
		mVarValMap.remove(v);
		mVarValMap.put(v, new Long(value));
	}
	public void addExpVariable(ExpVariable v, double value) {
		mVarValMap.remove(v);
		mVarValMap.put(v, new Double(value));
	}
	public void addExpVariable(ExpVariable v, String value) {
		mVarValMap.remove(v);
		mVarValMap.put(v, value);
	}
	
	public int setID(StandardDatabase db) {
		// IDs run per application: the next one is the current maximum plus one, e.g. 7 gives 8.
		String query = "SELECT MAX(ID) FROM Experiments WHERE appID = "+mApp.id();
		int _nbr = db.queryFirstInteger(query);
		// A negative result is taken to mean the application has no experiments yet, so numbering
		// starts at 1.
		if (_nbr < 0) { // did not exist
			mID = 1;
		}
		else {
			mID = ++_nbr;
		}
		return mID;
	}
	
	// first check if something new was added
	public void writeToDB(StandardDatabase db) {
		String query = "INSERT INTO Experiments (appID, ID";
		String queryValues = "VALUES ("+mAppID+", "+mID;
		Set keys = mVarValMap.keySet();
		Iterator key_it = keys.iterator(); 
		while (key_it.hasNext()) {
			ExpVariable v = (ExpVariable) key_it.next();
			// Must happen before the INSERT runs, or it would name a column that does not yet
			// exist.
			if (v.AddToDBIfNew(db)) { // new column has to be added
				AddColumnToDB(db, v);
			}
			query += ", "+v.name();
			if (v.dataType() == ExpVariable.DATA_TYPE.STRING) {
				// A STRING variable holding a Long or Double fails this cast with a
				// ClassCastException.
				queryValues += ", '" + escapeQuotes((String) mVarValMap.get(v)) + "'"; 
			}
			else {
				// Numbers are written unquoted via toString, e.g. 2.5 gives 2.5; a null value
				// throws a NullPointerException here.
				queryValues += ", " + mVarValMap.get(v).toString(); 				
			}
		}
		// The date is stored twice, as Date.toString text and as epoch milliseconds in the time
		// column.
		queryValues += ", '" + escapeQuotes(mComment) + "'" + ", '" + mDate.toString() + "', " + mDate.getTime()+");";
		query += ", comment, date, time) "+queryValues;

		db.queryUpdate(query);
	}

	private static String escapeQuotes(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	public void readFromDB(ResultRow row) {
		System.err.println(" Exp readFromDB Not implemented yet");
	}
	
	public void updateInDB(StandardDatabase db) {
		System.err.println(" Exp updateInDB Not implemented yet");
	}

	public void deleteInDB(StandardDatabase db) {
		db.queryUpdate("DELETE FROM Experiments WHERE appID = "+mAppID+" AND ID = "+mID);
	}

	public void addToDataSet(MixedDataSet dataSet) {
		
		Map<Object, Object> varvals = new  HashMap<Object, Object>();

		// Keys mix fixed String names with ExpVariable objects; ids become Float and time becomes
		// Double.
		varvals.put("expID", new Float(mID));
		varvals.put("appID", new Float(mAppID));
		varvals.put("user", mApp.user());
		varvals.put("project", mApp.project());
		varvals.put("appName", mApp.name());
		varvals.put("appVersion", mApp.version());
		varvals.put("time", new Double(time()));
		
		Set keys = mVarValMap.keySet();
		Iterator key_it = keys.iterator(); 
		while (key_it.hasNext()) {
			ExpVariable v = (ExpVariable) key_it.next();
			varvals.put(v, mVarValMap.get(v)); 				
		}
		dataSet.addRow(varvals);
	}

	void AddColumnToDB(StandardDatabase db, ExpVariable expVar) {
		
		// The variable name is used directly as the column name.
		String query = "ALTER TABLE Experiments ADD COLUMN "+expVar.name()+" ";
		if (expVar.dataType() == ExpVariable.DATA_TYPE.LONG) {
			query += "BIGINT NULL";
			// Numeric defaults are appended unquoted and string defaults in quotes; an empty
			// default adds no DEFAULT clause.
			if (!"".equals(expVar.defaultValue())) query += " DEFAULT "+expVar.defaultValue();
		}
		else if (expVar.dataType() == ExpVariable.DATA_TYPE.DOUBLE) {
			query += "DOUBLE NULL";
			if (!"".equals(expVar.defaultValue())) query += " DEFAULT "+expVar.defaultValue();
		}
		else {
			query += "VARCHAR(50) NULL";
			if (!"".equals(expVar.defaultValue())) query += " DEFAULT '"+expVar.defaultValue()+"'";
		}
		db.queryUpdate(query);
	}
			
}
