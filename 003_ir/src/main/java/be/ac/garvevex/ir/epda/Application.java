package be.ac.garvevex.ir.epda;

import be.ac.garvevex.ir.database.DBable;
import be.ac.garvevex.ir.database.ResultRow;
import be.ac.garvevex.ir.database.StandardDatabase;

/**
 * Application class, used for documenting the application that was used for the experiment.
 * Experiment with the same values can be grouped using the application ID.
 *
 */

public class Application implements DBable
{
    int mID;
    String mUser;
    String mProject;
    String mName;
    String mVersion;
    String mComment;
    String mSource;

    int mNbrExps;

    /**
       Default constructor needed by the database inferface.
     */
    public Application() {}

    public Application(String user, String name)
    {
	this(user, name, "", "", "");
    }

    public Application(String user, String name, String project, String version)
    {
	this(user, name, project, version, "");
    }

    /**
       Creates an application with the specified user, name, project, version and comment.
       @param user The user.
       @param name The name of the application.
       @param project The project to which this application belongs.
       @param version The version of the application.
       @param comment The application comment.
     */
    public Application(String user, String name, String project, String version, String comment)
    {
	mUser = user;
	mName = name;
	mProject = project;
	mVersion = version;
	mComment = comment;
    }

    public int id() { return mID; }

    public String user() { return mUser; }
    public String project() { return mProject; }
    public String name() { return mName; }
    public String version() { return mVersion; }
    public String comment() { return mComment; }
    public String source() { return mSource; }
    public int nbrExperiments()  { return mNbrExps; }

    public void setSource(String source)
    { mSource = source; }

    public void setComment( String comment ) {
	mComment = comment;
    }

    // escapes a value for use inside a quoted SQL string literal
    private static String escape( String value )
    {
	// Backslashes and single quotes are doubled, for example O'Brien\x becomes O''Brien\\x. A null
	// value is passed through, and string concatenation then writes it as the text null.
	return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Only user, project, name and version are compared. An application that differs only in
     * comment or source reuses the existing ID, and the stored comment and source stay as they
     * were.
     */
    public int addToDBIfNew( StandardDatabase db )
    {
	//we don't write a record if an application with similar application fields exists.

        final String query = "SELECT ID FROM Applications WHERE user = '"+escape(mUser)
		+ "' AND project = '"+escape(mProject)
		+ "' AND name ='"+escape(mName)
		+ "' AND version = '"+escape(mVersion)
		+ "'"
		;

        mID = db.queryFirstInteger( query );
	// -1 means no match or a failed query; both cases lead to an insert.
	if( mID == -1 ) {
		//we need to insert the application
		mID = 0;
		// ID 0 is written so the database assigns the ID. It is then read back over the same
		// connection.
		writeToDB( db );
		mID = db.getLastGeneratedID();
	}

        return mID;
    }

    public void writeToDB( StandardDatabase db )
    {
	final String query = "INSERT INTO Applications"
                + " (ID, user, project, name, version, comment, source, nbrExps)"
		+ " VALUES ("
                + mID + ",'"
                + escape(mUser) + "','"
                + escape(mProject) + "','"
                + escape(mName) + "','"
                + escape(mVersion) + "','"
                + escape(mComment) + "','"
                + escape(mSource) + "', "
                + mNbrExps
		+ ")"
		;
	db.queryUpdate(query);
    }

    public void readFromDB( ResultRow row )
    {
        mID = row.getInt( "ID" );
        mUser = row.getString( "user" );
        mProject = row.getString("project");
	mName = row.getString("name");
	mVersion = row.getString("version");
        mComment = row.getString( "comment" );
        mSource = row.getString( "source" );
        mNbrExps = row.getInt( "nbrExps" );
    }

    /**
     * Experiments that point at this application are deleted before the application row, so none
     * is left with a removed appID.
     */
    public void deleteInDB( StandardDatabase db )
    {
	
        //here we need to erase the experiments of the application as well as the application itself.

        final String query1 =
	    "DELETE FROM Experiments WHERE appID = "+mID

	    ;

	//delete the experiments first

	db.queryUpdate(query1);

        final String query2 =
	    "DELETE FROM Applications WHERE ID = "+mID

	    ;

	db.queryUpdate(query2);

    }

    /**
     * Stored applications are never changed here.
     */
    public void updateInDB( StandardDatabase db )
    {
	//	no update!
    }
}
