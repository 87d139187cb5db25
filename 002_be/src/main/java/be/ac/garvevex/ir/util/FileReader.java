package be.ac.garvevex.ir.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * <b>Instructions</b><br>
 * Implement the <b>readline</b> method to process one line of the input file, 
 * that is as one string and a line number. A list of objects is returned from the read file.
 * <br>To use simply use the default constructor, or define the button text and 
 * the extended filetype, and the following methods:
 * <ul>
 * <li>readFile(): asks user for which file to read
 * <li>readFile(File): tries to directly read in a file
 * <li>readFile(text,extension): asks user for file, with a predefined text, and asks for files having a certain extension
 * <li>lastFileOrAnotherOne(text,extension,comment): automatically retrieves from preferences the last used file, else lets the user choose a file
 * <li>extractName(Filename): gives the name of the file without full disk and path information
 * </ul>
 * 
 *
 */

public abstract class FileReader<T> {
	
	String buttonText;
	String filetype;
	FileFilter fileFilter;
	/**
	 * Last file chosen or tried; null after a chooser returned nothing.
	 */
	public File file;

	public static void main(String[] s) {
		new FileReader<Integer>("choose text", "File type", SaveObjectAction.getFileFilter(new String[]{".txt"},"text files")) {
			protected Integer readLine(String line, int lineNbr) {
				System.out.println("("+lineNbr+")"+line);
				return null;
			}
		}.readFile();
	}
	
	public FileReader(String buttonText) {
		this(buttonText,"data file",null);
	}
	
	public FileReader(String buttonText, String filetype) {
		this(buttonText,filetype,null);
	}
	
	public FileReader(String buttonText, String filetype, FileFilter fileFilter) {
		this.buttonText = buttonText;
		this.filetype = filetype;
		this.fileFilter = fileFilter;
	}
	
	/**
	 * Returning null leaves the line out of the result. lineNbr counts from 0.
	 */
	protected abstract T readLine(String line, int lineNbr);
	
	public ArrayList<T> readFile(String defaultFile) {
		// Joins with a backslash separator. If that file does not exist, the user is asked to
		// choose one.
		String filename = UserPreferences.getFileSaveLocation()+"\\"+defaultFile;
		file = new File(filename);
		if (file.exists()) return readFile(file);
		return readFile();
	}
		
	public ArrayList<T> readFile() {
		return readFile(this.buttonText,this.fileFilter);
	}
	
	public ArrayList<T> readFile(String text, String fileExtension) {
		this.file = chooseFile(text, SaveObjectAction.getFileFilter(new String[]{fileExtension}, text));
		return readFile(file);
	}
	
	public ArrayList<T> readFile(String text, FileFilter fileFilter) {
		this.file = chooseFile(text, fileFilter);
		return readFile(file);
	}
	
	public ArrayList<T> readFile(File file) {
		// null means nothing was read (no file, or it could not be opened), as opposed to an empty
		// list for an empty file.
		if (file == null) return null;
		java.io.FileReader fr = null;
		try {fr = new java.io.FileReader(file);}
		catch (FileNotFoundException e) {return null;}
		BufferedReader in = new BufferedReader(fr);
		try {
			// Failure to remember the directory is ignored so the file is still read.
			try {UserPreferences.saveFileSaveLocation(file.getParent());} catch (Exception e) {}
			return readAllLines(in);
		} finally {
			try {in.close();} catch (IOException e) {}
		}
	}
	
	public ArrayList<T> readAllLines(BufferedReader in) {
		ArrayList<T> v = new ArrayList<T>();
		String line = null;
		int ctr=0;
		try {
			while ((line = in.readLine()) != null) {
				line = line.trim();
				T t = readLine(line, ctr);
				// ctr advances for skipped lines too, so lineNbr keeps matching the file's line
				// order.
				if (t != null) v.add(t);
				ctr++;
			}
		} catch (IOException e) {System.err.println("When parsing line "+ctr+":"+line ); e.printStackTrace();}
		return v;
	}
	
	
	
	/**
	 * This method first reads in the preferences to see whether there is a last used file. If so, this file is shown to
	 * the user, and he it given five seconds to simply press a <space> key, otherwise a nice filechooser is shown.
	 * @param text				to be used as message to the user
	 * @param fileSuffix		necessary to be used as file type
	 * @param userpreferenceKeyword	the identifier used in the preferences as last used setting
	 * @return
	 */
	public static File lastFileOrAnotherOne(String text, String fileSuffix, String userpreferenceKeyword) {
		synchronized (FileReader.class) {keypressed = false;}
		String lastFileUsed = UserPreferences.getUserPreference(userpreferenceKeyword);
		File file = new File(lastFileUsed);
		// An empty preference means there is no last file.
		if (!lastFileUsed.equals("") && file.exists()) {
			JJDisappearingFrame message = new JJDisappearingFrame("Loading last file", "Last used file will be loaded unless you press a key:\n"+lastFileUsed+
					  "\nPress space to continue immediately and accept file.",600,200);
			message.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					message.close();
					// Space only closes the message and keeps the last file; any other key
					// requests the chooser.
					if (e.getKeyChar() == ' ') return;
					FileReader.setKeypressed();
					System.out.println("You pressed a key ("+e.getKeyChar()+")! So you want another file.");
				}
			});		
			message.show(5000);
		}
		if (lastFileUsed.equals("") || !file.exists() || FileReader.getKeypressed()) file = chooseFile("Choose file",fileSuffix, userpreferenceKeyword);
		// Overwrites the directory that chooseFile stored under the same keyword with the full
		// file path.
		if (file != null && file.exists()) UserPreferences.saveUserPreference(userpreferenceKeyword, file.getAbsolutePath());
		else {
			System.out.println("You didn't select a correct file, OK, we quit.");
			return null;
		}
		return file;
	}
	/** Transient, since this is flagged if we need to remember keys pressed between two distinct events, for instance between two files **/
	public static transient boolean keypressed = false;
	
	/** For keypresses when waiting for user answer (like waiting for a file choice) **/
	public static synchronized void setKeypressed() {keypressed = true;}
	/**
	 * Synchronized because the key listener sets the flag on the event thread.
	 */
	public static synchronized boolean getKeypressed() {return keypressed;}
	
	/** File chooser **/
	public static File chooseFile(String text) {
		return chooseFile(text,(FileFilter)null,null);
	}
	
	/** File chooser having more friendly input **/
	public static File chooseFile(String text, String fileSuffix) {
		return chooseFile(text,SaveObjectAction.getFileFilter(new String[]{fileSuffix}),"files");
	}
	
	/** File chooser having more friendly input **/
	public static File chooseFile(String text, String fileSuffix, String fileTag) {
		return chooseFile(text,SaveObjectAction.getFileFilter(new String[]{fileSuffix},fileTag));
	}
	
	/** File chooser having more friendly input **/
	public static File chooseFile(String text, String[] fileSuffices) {
		return chooseFile(text,SaveObjectAction.getFileFilter(fileSuffices),null);
	}
	
	/** File chooser having more friendly input **/
	public static File chooseFile(String text, String[] fileSuffices, String fileTag) {
		return chooseFile(text,SaveObjectAction.getFileFilter(fileSuffices),fileTag);
	}
	
	/** File chooser having more friendly input **/
	public static File chooseFile(String text, FileFilter fileFilter) {
		return chooseFile(text, fileFilter, null);
	}
	
	/** Nice chooser method **/
	public static File chooseFile(String text, FileFilter fileFilter, String fileTag) {
		JFileChooser chooser=new JFileChooser();
		String sessionSaveLocation = "";
		if (fileTag == null) sessionSaveLocation = UserPreferences.getFileSaveLocation();
		else sessionSaveLocation = UserPreferences.getUserPreference(fileTag);
		chooser.setCurrentDirectory(new File(sessionSaveLocation));
		if (fileFilter == null) chooser.resetChoosableFileFilters();
		else {
			// Accept-all is removed from its automatic place and re-added after the given filter,
			// so it is listed second.
			FileFilter allFileFilter = chooser.getAcceptAllFileFilter();
			chooser.resetChoosableFileFilters();
			chooser.setAcceptAllFileFilterUsed(false);
			chooser.addChoosableFileFilter(fileFilter);
			chooser.addChoosableFileFilter(allFileFilter);
		}
		// Directories can be picked too. java.io.FileReader then throws FileNotFoundException, so
		// readFile(File) returns null.
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		if (chooser.showDialog(null,text) != JFileChooser.APPROVE_OPTION) return null;
		File file = chooser.getSelectedFile();
		if (file != null) {
			// Without a tag the directory becomes the general save location; with a tag it is
			// stored under that tag.
			if (fileTag==null) UserPreferences.saveFileSaveLocation(file.getParent());
			else {
				UserPreferences.saveUserPreference(fileTag,file.getParent());
			}
		}
		return file;
	}
	
	/** 
	 * Extract simple name from a file name.
	 * @param filename
	 * @return
	 */
	public static String extractName(String filename) {
		// Only '\\' counts as separator, and index 0 counts as none: "C:\\data\\a.txt" gives
		// "a.txt", "\\a.txt" is returned unchanged.
		int idx = filename.lastIndexOf('\\');
		if (idx>0) return  filename.substring(idx+1);
		return filename;
	}
	/**
	 * Opens first file choosing dialog for txt files, then reads the file and splits every line by <delimiter>.
	 * @param text
	 * @param delimiter
	 * @return
	 */
	public static Vector<String[]> readFromFileAndSplit(String text, String delimiter) {
		File file = chooseFile(text,"txt");
		if (file == null) return null;
		java.io.FileReader fr = null;
		try {fr = new java.io.FileReader(file);}
		catch (FileNotFoundException e) {System.err.println("File not found: "+file.getName()); return null;}
		// readAndSplit closes its BufferedReader, which also closes fr.
		Vector<String[]> v = readAndSplit(fr, delimiter);
		try {fr.close();} catch (IOException e){}
		return v;
	}
	
	/** Converts a reader to lined strings and splits them using the given delimiter. **/ 
	public static Vector<String[]> readAndSplit(Reader reader, String delimiter) {
		Vector<String[]> results_vector = new Vector<String[]>();
		int lineNbr = 0;
		try {
			BufferedReader in = new BufferedReader(reader);
			String line = null;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				// Counted from 1 here, unlike readLine's lineNbr.
				lineNbr++;
				// delimiter is a regular expression and trailing empty tokens are dropped: "a;b;;"
				// split on ";" gives [a, b]. A delimiter like "|" must be escaped.
				String[] tokens = line.split(delimiter);
				results_vector.add(tokens);
			}
			// Closing the BufferedReader also closes the given reader.
			in.close();
		} catch (IOException e) {System.err.println("Error when reading from "+reader+" on line "+lineNbr+": "+e); e.printStackTrace();}
		return results_vector;
	}
	
}
