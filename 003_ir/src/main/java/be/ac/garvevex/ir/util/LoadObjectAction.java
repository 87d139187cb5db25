package be.ac.garvevex.ir.util;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Loads an object from a file. By default, files are opened visually,
 * by a JFileChooser, and deserialization uses ObjectInputStream.
 * After loading, setObject() stores the object and calls setLoadedObject(),
 * which subclasses can override to be notified of the loaded object.
 * @see SaveObjectAction
 **/

public class LoadObjectAction extends AbstractAction{

	private static final long serialVersionUID = -3495858228680536711L;
	private Object o;
        private String name;
        private String comment;
	private File file;
        FileFilter fileFilter;

        /**
         * Create action with standard name "Load object...".
         */
        public LoadObjectAction(){
            super("Load object...");
        }

	/**
	 * @param name The name of the action, also used as comment.
         */
        public LoadObjectAction(String name){
            super(name);
            this.name = name;
            this.comment = name;
        }

        /**
         * Create action with specified name and a comment that is used to
         * visually open the file.
         * @param name
         * @param comment
         */
	public LoadObjectAction(String name, String comment){
            super(name);
            this.name = name;
            this.comment = comment;
            putValue("comment", comment);
        }

         /**
         * Create action with specified name and a comment that is used to
         * visually open the file.
         * @param name
         * @param comment
         * @param filterExtension   the file  will be filtered to match the specified filterExtension
         */
	public LoadObjectAction(String name, String comment, String filterExtension){
            this(name, comment, SaveObjectAction.getFileFilter(filterExtension, filterExtension));
        }

        /**
         * Create action with specified fileFilter and a comment that is used to
         * visually open the file.
         * @param name
         * @param comment
         * @param fileFilter   the file  will be filtered to match the specified fileFilter
         */
	public LoadObjectAction(String name, String comment, FileFilter fileFilter){
            super(name);
            this.name = name;
            this.comment = comment;
            this.fileFilter = fileFilter;
	}

        /**
         * Load action with specified name and specified icon.
         */
        public LoadObjectAction(String name, Icon icon){
            super(name, icon);
            this.name = name;
        }

	public void actionPerformed(ActionEvent ev){

            file = openFile(comment, name, fileFilter);

            o = deserializeFromFile(file);
            setObject(o);

	}

        /**
         * Set the object, notify it through setLoadedObject() and store it
         * as the "object" value of this action.
         */
        public void setObject(Object o){
            this.o = o;
            setLoadedObject(o);
            putValue("object", o);
        }

        /**
         * For newly loaded objects. Subclasses should override this method if notification of the
         * object is needed.
         * @param object
         */
        protected void setLoadedObject(Object object){
        }

        /**
         * @return The loaded object. If the file was not yet loaded,
         * the loadObject() is used to set it. Since loading the default opens a file
         * visually, the loadObject() method can be overriden to obtain the object
         * from elsewhere.
         */
        public Object getObject(){
            if(o == null)
                loadObject();
            return o;
        }

	/**
	 * Executes the action and returns the loaded object. This must be overriden
	 * when the opening of the file is not done visually.
	 */
	public Object loadObject(){
		actionPerformed(null);
		return o;
	}

	public String comment(){
		return comment;
        }

	public String toString(){
		return name;
	}

	/**
	 * Open a file and return the corresponding object. The title
         * is used as title for the visual dialog, the message for its button.
	 * Can be used for other loadActions.
	 */
	public static Object openObjectFromFile(String message, String title, FileFilter fileFilter){
		return deserializeFromFile(openFile(message, title, fileFilter));
	}

        public static Object openObjectFromFile(String message, String title, String filterExtension){
		return openObjectFromFile(message, title, SaveObjectAction.getFileFilter(filterExtension, filterExtension));

	}

	/**
	 * Open a file and return the java object that was contained in it. If the openFile() does
         * the opening visually, since the message is used for the title of the dialog, the user
         * gets the opportunity to cancel the open action.
	 * Can be used for other loadActions.
	 */
	public static Object openObjectFromFile(String message){
		return deserializeFromFile(openFile(message));
	}

        /**
         * Open a file, using the given message for the title of the
         * dialog and the buttons of the JFileChooser that opens the file.
         * This allows the use to cancel.
         */
        public static File openFile(String message){
            return openFile(message, message);
        }
        public static File lastOpenedFile = null;

        /**
         * Opens a file, using the given title in the dialog.
         * The user is able to cancel the opening of the file.
         */
        public static File openFile(String buttonMessage, String title){
            return openFile(buttonMessage, title, null);
        }

        /**
         * Opens a file, using the given title in the dialog.
         * The user is able to cancel the opening of the file.
         * @param fileFilter   the file  will be filtered to match the specified fileFilter, if not null
         */
         public static File openFile(String buttonMessage, String title, FileFilter fileFilter){
            JFileChooser chooser = getJFileChooser(fileFilter);
            chooser.setDialogTitle(title);
            if(chooser.showDialog(null ,buttonMessage) != JFileChooser.APPROVE_OPTION)
                return null;
            lastOpenedFile = chooser.getSelectedFile();

            if(lastOpenedFile != null)
                UserPreferences.saveFileOpenLocation(lastOpenedFile.getParent());

            return lastOpenedFile;
        }

    /**
     * Opens a file, using the specified fileName without visually presenting
     * a file chooser. The user cannot choose the file to open, as it is
     * always opened at the default location (if present).
     * @param fileName
     * @return the found file; if not found at the default location, a file chooser
     * is visually presented to the user, with comment that the specified
     * file was not found.
     */
    public static File openFileOnDefaultLocation(String fileName){
        File f = new File(UserPreferences.getFileOpenLocation(), fileName);
        if(!f.exists()){
            return openFile("Choose file", "File " + fileName + " does not exist on default open location");
        }
        return f;
    }

        public static JFileChooser getJFileChooser(){
            return getJFileChooser(null);
         }
        /**
         * The {@link FileFilter} will only be used when not null.
         * @param filter the {@link FileFilter} to be used when opening a JFileChooser,
         *        or null (no filter will be used explicitly, but the user is able to select
         * anything.
         * @return a chooser opened at the default open location
         */
	public static JFileChooser getJFileChooser(FileFilter filter){
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(new File(UserPreferences.getFileOpenLocation()));
		chooser.resetChoosableFileFilters();
                if(filter != null) chooser.addChoosableFileFilter(filter);
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		return chooser;
	}

	/**
	 * Load the object contained in the file, or null if no file is given.
	 */
	public static Object deserializeFromFile(File file){
		if(file == null)
			return null;
		FileInputStream in = null;
		Object o = null;
		try {
			in = new FileInputStream(file);
			ObjectInputStream s = new ObjectInputStream(in);
			o = s.readObject();
		} catch(Exception ex){
			throw new RuntimeException("Error loading object from file " + file + ":" + ex.getMessage());
		} finally {
			if(in != null){
				try {
					in.close();
				} catch(Exception ex){
				}
			}
		}
		return o;
	}

        public Object getSource(){
            return file;
        }

}
