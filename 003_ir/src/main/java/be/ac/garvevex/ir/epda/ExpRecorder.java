package be.ac.garvevex.ir.epda;

import be.ac.garvevex.ir.database.StandardDatabase;
import be.ac.garvevex.ir.util.CodeManager;

import edu.cmu.tetrad.data.DataLoaders;
import edu.cmu.tetrad.data.DataSavers;
import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.MixedDataSet;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The location for setting and getting experiment variables.
 * Applications can simply write this information to the database using the method writetoDB(...)
 * for setting experiment variables, there are several methods defined setExperimentVariable(...)
 * which all have their specific parameters. First a name parameter, then an optional type
 * parameter, followed by a value parameter (int, double or String).
 * After this, optional unit, comment and default value parameters can be given.
 *
 */

public class ExpRecorder
{
	final Application mApp;
	final Experiment mExp;
	/**
	 * Optional. Without it, string variables get no categories.
	 */
	CodeManager ccm = null;
	
        //we keep track of the name-variable couples using a HashMap

	Map<String, ExpVariable> mVariableMap = new HashMap<String, ExpVariable>();

	/** If the defaultValue parameter of ExpRecorder.SetExperimentVariable is set to INT_VALUE_NOT_SET,
	 * the default value of the created variable is set the empty string. To be sure that each
	 * experiment variable was set during an experiment, it is advised to choose for this value
	 * and to be absolutely sure all variables were set.
	 */

	static final long INT_VALUE_NOT_SET = 982398;

	/** If the defaultValue parameter of ExpRecorder.SetExperimentVariable is set to VALUE_NOT_SET,
	 * the default value of the created variable is set the empty string. To be sure that each
	 * experiment variable was set during an experiment, it is advised to choose for this value
	 * and to be absolutely sure all variables were set.
	 */

	static final double VALUE_NOT_SET = 982398.0;
	
	/** Contructor
	 *
	 * @param user  The user
	 * @param application The application used
	 */

	public ExpRecorder(String user, String application)
	{
		this(user, application, "", "", "");
	}


	/** Constructor
	 *
	 * @param user   The user
	 * @param application  The application used
	 * @param project   The project of the application used
	 * @param appVersion    The version of the application used
	 */

	public ExpRecorder(String user, String application, String project, String appVersion)
	{
		this(user, application, project, appVersion, "");
	}


	/** Constructor
	 *
	 * @param user   The user
	 * @param application  The application used
	 * @param project   The project of the application used
	 * @param appVersion    The version of the application used
	 * @param expComment   The comment of the experiment (not stored)
	 */

	public ExpRecorder(String user, String application, String project, String appVersion, String expComment)
	{
		mApp = new Application(user, application, project, appVersion);
		mExp = new Experiment(mApp);
	}

	public void setCodeManager(CodeManager ccm) {
		this.ccm = ccm;
	}

	/** A method to set an experiment variable.
	 *
	 * @param name   The name of the experiment variable
	 * @param value  The value of the experiment variable
	 * @param comment   The comment of the experiment variable
	 */

	public void setExperimentVariable(String name, int value, String comment)
	{
		// The int value is widened to long, and INT_VALUE_NOT_SET makes the long overload store an
		// empty default.
		setExperimentVariable(name, ExpVariable.TYPE.UNKNOWN, (long)value, "", comment, INT_VALUE_NOT_SET);
	}


    /** A method to set an experiment variable.
     *
     * @param name   The name of the experiment variable
     * @param type   The type of the experiment variable
     * @param value  The value of the experiment variable
     */

    public void setExperimentVariable(String name, ExpVariable.TYPE type, int value)
    {
        setExperimentVariable(name, type, (long)value, "", "", INT_VALUE_NOT_SET);
    }


    /** A method to set an experiment variable.
     *
     * @param name   The name of the experiment variable
	 * @param type   The type of the experiment variable
     * @param value  The value of the experiment variable
	 * @param unit   The unit of the experiment variable
     * @param comment   The comment of the experiment variable
     */

    public void setExperimentVariable(String name, ExpVariable.TYPE type, int value, String unit, String comment)
	{
		setExperimentVariable(name, type, (long)value, unit, comment, INT_VALUE_NOT_SET );
	}


	/** A method to set an experiment variable.
	 *
	 * @param name   The name of the experiment variable
	 * @param type   The type of the experiment variable
	 * @param value  The value of the experiment variable
	 * @param unit   The unit of the experiment variable
	 * @param comment   The comment of the experiment variable
	 * @param defaultValue   The default value of the experiment variable
	 */

	public void setExperimentVariable(String name, ExpVariable.TYPE type, int value, String unit, String comment, int defaultValue)
	{
		setExperimentVariable(name, type, (long)value, unit, comment, (long)defaultValue);
	}


    /** A method to set an experiment variable.
     *
     * @param name   The name of the experiment variable
     * @param type   The type of the experiment variable
     * @param value  The value of the experiment variable
     * @param unit   The unit of the experiment variable
     * @param comment   The comment of the experiment variable
     * @param defaultValue   The default value of the experiment variable
     */

    public void setExperimentVariable(String name, ExpVariable.TYPE type, long value, String unit, String comment, long defaultValue)
    {
        // Names are checked before anything is registered, so a rejected call leaves the map and
        // the experiment unchanged. Only the space character is tested.
        if (name.indexOf(' ') != -1)
            throw new IllegalArgumentException("*** EPDAExpRecorder Error: experiment variable '"
                                    +name+"' contains spaces. We are sorry, this is not allowed...");

		// A defaultValue of 5 is stored as "5". Any defaultValue equal to INT_VALUE_NOT_SET is
		// stored as "".
		String def_value = (defaultValue == INT_VALUE_NOT_SET)?  "" : String.valueOf(defaultValue);
	    // The first call for a name fixes its type, data type, unit, comment and default. Later
	    // calls with that name only add a value and ignore those other arguments, even if they use
	    // a different overload.
	    ExpVariable exp_var = mVariableMap.get(name);
	
	    if (exp_var == null)
	    {
	        // The application ID is taken at creation time. On a fresh recorder it is still the
	        // field default 0, because only writeToDB sets it.
	        exp_var = new ExpVariable(mApp.mID, name, type, ExpVariable.DATA_TYPE.LONG, unit, comment, def_value);
	        mVariableMap.put(name, exp_var);
	    }

	    mExp.addExpVariable(exp_var, value);
    }

	/** A method to set an experiment variable.
	 *
	 * @param name   The name of the experiment variable
	 * @param value  The value of the experiment variable
	 * @param comment   The comment of the experiment variable
	 */

	public void setExperimentVariable(String name, double value, String comment)
	{
		// VALUE_NOT_SET makes the full double overload store an empty default.
		setExperimentVariable(name, ExpVariable.TYPE.UNKNOWN, value, "", comment, VALUE_NOT_SET);
	}


    /** A method to set an experiment variable.
     *
     * @param name   The name of the experiment variable
     * @param type   The type of the experiment variable
     * @param value  The value of the experiment variable
	 * @param unit   The unit of the experiment variable
     * @param comment   The comment of the experiment variable
     */

    public void setExperimentVariable(String name, ExpVariable.TYPE type, double value, String unit, String comment)
	{
		setExperimentVariable(name, type, value, unit, comment, VALUE_NOT_SET);
	}


	/** A method to set an experiment variable.
	 *
	 * @param name   The name of the experiment variable
	 * @param type   The type of the experiment variable
	 * @param value  The value of the experiment variable
	 * @param unit   The unit of the experiment variable
	 * @param comment   The comment of the experiment variable
	 * @param defaultValue   The default value of the experiment variable
	 */

	public void setExperimentVariable(String name, ExpVariable.TYPE type, double value, String unit, String comment, double defaultValue )
	{
		if (name.indexOf(' ') != -1)
			throw new IllegalArgumentException("*** EPDAExpRecorder Error: experiment variable '"
			                                   +name+"' contains spaces. We are sorry, this is not allowed...");

		// A defaultValue of 2.5 is stored as "2.5". Any defaultValue equal to VALUE_NOT_SET is
		// stored as "".
		String def_value = (defaultValue == VALUE_NOT_SET)?  "" : String.valueOf(defaultValue);
		ExpVariable exp_var = mVariableMap.get(name) ;

		if (exp_var == null)
		{
			exp_var = new ExpVariable(mApp.mID, name, type, ExpVariable.DATA_TYPE.DOUBLE, unit, comment,
			                          def_value);
			mVariableMap.put(name, exp_var);
		}

		mExp.addExpVariable(exp_var, value);
	}

   /** A method to set an experiment variable.
    *
    * @param name   The name of the experiment variable
    * @param value  The value of the experiment variable
    * @param comment   The comment of the experiment variable
    */

    public void setExperimentVariable(String name, String value, String comment)
    {
        setExperimentVariable(name, ExpVariable.TYPE.UNKNOWN, value, comment, "");
    }

    /** A method to set an experiment variable.
     *
     * @param name  The name of the experiment variable
     * @param type   The type of the experiment variable
     * @param value  The value of the experiment variable
     * @param comment   The comment of the experiment variable
     */

    public void setExperimentVariable(String name, ExpVariable.TYPE type, String value, String comment)
    {
        setExperimentVariable(name, type, value, comment, "");
    }


	/** A method to set an experiment variable.
	 *
	 * @param name  The name of the experiment variable
	 * @param type  The type of the experiment variable
	 * @param value  The value of the experiment variable
	 * @param comment   The comment of the experiment variable
	 * @param defaultValue   The default value of the experiment variable
	 */

	public void setExperimentVariable
			(String name, ExpVariable.TYPE type, String value, String comment, String defaultValue)
	{
		if (name.indexOf(' ') != -1)
			throw new IllegalArgumentException("*** EPDAExpRecorder Error: experiment variable '"
			                                   +name+"' contains spaces. We are sorry, this is not allowed...");

		ExpVariable exp_var = mVariableMap.get(name);

		if (exp_var == null)
		{
			// Categories are looked up by name only when the variable is first created. With no
			// code manager they are null.
			exp_var = new ExpVariable(mApp.mID, name, type, comment, defaultValue
			                          , ccm == null ? null : ccm.categories(name)
			);
			mVariableMap.put(name, exp_var);
		}

		mExp.addExpVariable(exp_var, value);
	}



	/** A method to write the experiment variables to the database.
	 *
	 * @param database   The name of the database
	 */


	public void writeToDB(String database)
	{
			// Each call opens a new connection to the default server as EPPAUser.
			StandardDatabase db = new StandardDatabase(System.getProperty("epda.user", "EPPAUser"), System.getProperty("epda.password", ""), database);
			writeToDB(db);
	}



	/** A method to write the experiment variables to the database.
	 *
	 * @param db   The database
	 */

        public void writeToDB(StandardDatabase db)
	{

		// we write this application to be sure it's in the DB
		// or to retrieve the DBID if it's already in the DB...

		mExp.mAppID = mApp.addToDBIfNew( db );

		// The order matters here. mAppID must come from the stored application before the
		// experiment gets its ID and is written.
		mExp.setID( db );

		mExp.writeToDB(db);

		System.out.println("*** EPDAExpRecorder: experiment "+mExp.id()+ " of application '"+mApp.name()
		                   +"' (ID "+ mApp.id() + ") written to EPDA database '" + db.name()+"'.");

	}


	/** a method to add experiment variables to a dataset.
	 *
	 * @param dataSet  The dataset
	 */


	public void addToDataSet(MixedDataSet dataSet)
	{
		mExp.addToDataSet( dataSet );
		// The experiment ID is advanced after each append, so repeated calls on one recorder give
		// rows distinct IDs. addToFile does not advance it.
		mExp.mID++;
	}


	/** a method to add experiment variables to a file
	 *
	 * @param file   The file
	 */


	public void addToFile(File file)
	{
		DataSet dataSet = null;

		try
		{
			// A missing or empty file is treated as no data, and a new dataset is started. Other
			// load failures are thrown, so the existing file is not replaced.
			dataSet = DataLoaders.loadDataFromFile(file);
		}
		catch( Exception e )
		{
			if (file.exists() && file.length() > 0)
				throw new IllegalStateException("Could not load data file: " + file, e);
			dataSet = null;
		}

		if( dataSet == null ) {
			if (file.exists() && file.length() > 0)
				throw new IllegalStateException("Could not load data file: " + file);
			dataSet = new MixedDataSet();
		}
		else
		{
			// Non-mixed contents are rejected before anything is saved, so the file is left as it
			// was.
			if (!(dataSet instanceof MixedDataSet))
				throw new IllegalArgumentException
					("File does not contain a mixed dataset: "
					 +dataSet.getClass());
		}

		mExp.addToDataSet( (MixedDataSet) dataSet );

		((MixedDataSet)dataSet).setCategoryNamesDisplayed(false);

		// The whole dataset, old rows plus the new one, is written back over the same file.
		DataSavers.saveDataSetToFile( dataSet, file );

		System.out.println("*** EPDAExpRecorder: experiment "+mExp.id()+ " of application "+mApp.name()
		                   +" (ID "+ mApp.id() + ") written to file '" +file+"'.");
	}

	/** a method to set the source name of the application
	 *
	 * @param appSource   The source name of the application
	 */

    public void setApplicationSource(String appSource)
    {
        mApp.setSource(appSource);
    }

	/** a method to set the comment of the application
	 *
	 * @param appComment  The comment of the application
	 */

	public void setApplicationComment(String appComment)
	{
		mApp.setComment(appComment);
	}

	/** A method to set the date of the experiment
	 *
	 * @param date  The date of the experiment
	 */

	public void setDate( Date date)
	{
		mExp.setDate(date);
	}

	/** A method to get the application ID.
	 *
	 * @return mApp.id()
	 */

	public int applicationID()
	{
		return mApp.id();
	}

 	/** A method to get the experiement ID.
 	 *
 	 * @return mExp.id()
 	 */
 	
	public int experimentID()
	{
		return mExp.id();
	}

	@Override
	public String toString()
	{
		return mExp.printVariables();
	}

	public static void main( String[] args)
	{
		ExpRecorder exp = new ExpRecorder("testuser", "testapp", "tests", "v0.2", "just trying...");

		exp.setExperimentVariable("var1", ExpVariable.TYPE.APP_PAR, 1346, "s", "var1 comment", 1);
		exp.setExperimentVariable("var2", ExpVariable.TYPE.APP_PAR, 23, "m", "var1 comment", 1);
		exp.setExperimentVariable("var3", ExpVariable.TYPE.ANALYSIS, "val2", "var1 comment", "val0");


		exp.writeToDB("test");
	}
}
