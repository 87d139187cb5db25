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
 * Reads a file line by line. Lines are processed with readLine, the results
 * of which are added to a list (ignoring null results).
 * 
 * To use, create a subclass implementing readLine and call readFile.
 */
public abstract class FileReader<T> {

	/**
	 * buttonText and fileFilter are used by readFile(); filetype is only stored.
	 */
	String buttonText;
	String filetype;
	FileFilter fileFilter;
	/**
	 * Set by readFile(String) and by the chooser variants, and becomes null when the chooser is
	 * cancelled; readFile(File) leaves it unchanged.
	 */
	public File file;

	public static void main(String[] args) {
		
		// example of how to use.
		new FileReader<Integer>("choose text", "File type", SaveObjectAction.getFileFilter(new String[]{"txt"},"text files")
		) {
			// Returning null drops the line from the result list.
			protected Integer readLine(String line, int lineNbr) {
				System.out.println("(" + lineNbr + ")" + line);
				return null;
			}
		}.readFile(); // no result since we are ignoring the return types of readLine
	}

	public FileReader(String buttonText) {
		this(buttonText, "data file", null);
	}

	public FileReader(String buttonText, String filetype) {
		this(buttonText, filetype, null);
	}

	public FileReader(String buttonText, String filetype, FileFilter fileFilter) {
		this.buttonText = buttonText;
		this.filetype = filetype;
		this.fileFilter = fileFilter;
	}

	protected abstract T readLine(String line, int lineNumber);

	// ========================================================
	// READ

	/**
	 * Try to read from a file with the given name. If not found: ask user to
	 * choose.
	 */
	public ArrayList<T> readFile(String defaultFile) {
		// The default file is looked up in the saved directory, joined with a backslash; if it is
		// absent, the user chooses a file instead.
		String filename = UserPreferences.getFileSaveLocation()
				+ "\\" + defaultFile;
		file = new File(filename);
		if (file.exists())
			return readFile(file);
		else
			return readFile(); // let user choose
	}

	/** Lets the user choose a file and reads its contents */
	public ArrayList<T> readFile() {
		return readFile(buttonText, fileFilter);
	}

	/** Lets the user choose a file and reads its contents */
	public ArrayList<T> readFile(String text, String fileExtension) {
		file = chooseFile(text, SaveObjectAction.getFileFilter(new String[] { fileExtension }, text));
		return readFile(file);
	} 

	/** Lets the user choose a file and reads its contents */
	public ArrayList<T> readFile(String text, FileFilter fileFilter) {
		file = chooseFile(text, fileFilter);
		return readFile(file);
	}

	/** Reads a file and returns the processed results of its lines */
	public ArrayList<T> readFile(File file) {
		// Null means the chooser was cancelled; the result is then null, not an empty list.
		if (file == null)
			return null;

		java.io.FileReader fr = null;
		try {
			fr = new java.io.FileReader(file);
		} catch (FileNotFoundException e) {
			return null;
		}

		BufferedReader in = new BufferedReader(fr);
		// Remembering the directory is best effort; a failure must not stop the read.
		try {
			UserPreferences.saveFileSaveLocation(file.getParent());
		} catch (Exception e) {
		}

		ArrayList<T> result = readAllLines(in);
		try {
			in.close();
		} catch (IOException e) {
		}
		return result;
	}

	public ArrayList<T> readAllLines(BufferedReader in) {
		ArrayList<T> v = new ArrayList<T>(); 
		String line = null;
		int ctr = 0;
		try {
			while ((line = in.readLine()) != null) {
				line = line.trim();
				// Line numbers start at 0 and count every line, including lines whose result is
				// dropped.
				T t = readLine(line, ctr); // <======= this is where readLine is
				// used.
				if (t != null)
					v.add(t);
				ctr++;
			}
		} catch (IOException e) {
			System.err.println("When parsing line " + ctr + ":" + line);
			e.printStackTrace();
		}
		return v;
	}

	public static File lastFileOrAnotherOne(String text, String fileSuffix,
			final String userpreferenceKeyword) {
		/*
		 * ---------------------------------------------------------- Check in
		 * preferences what file was used last time, and whether this file still
		 * exists. If it does, then itnerrupt the user with a JJDisappearingFrame
		 * that the last file was used. IF the user presses a key on this frame,
		 * then the program will let the user choose a new file (yes, it's a
		 * lousy way of interrupting). ----------------------------------------------------------
		 */
		synchronized (FileReader.class) { keypressed = false; }
		String lastFileUsed = UserPreferences.getUserPreference(userpreferenceKeyword);
		File file = new File(lastFileUsed);
		// A blank preference means no earlier file was stored.
		if (!lastFileUsed.equals("") && file.exists()) {
			final JJDisappearingFrame message = new JJDisappearingFrame(
					"Loading last file",
					"Last used file will be loaded unless you press a key:\n"
							+ lastFileUsed
							+ "\nPress space to continue immediately and accept file.",
							1000, 200);
			// Any key other than space sets keypressed, so the check below opens the chooser;
			// space only closes the notice and keeps the last file.
			message.addKeyListener(new KeyAdapter() {

				public void keyPressed(KeyEvent e) {
					message.close();
					if (e.getKeyChar() != ' ') {
						setKeypressed();
						System.out
						.println("You pressed a key ("
								+ e.getKeyChar()
								+ ")! So you want another file.");
					}
				}
			});
			message.show(5000);
		}
		// Here I ask again whether we should stick to the last file used,
		// because the user may have stored a 'space' in the key handler to
		// accept the last file used:
		if (lastFileUsed.equals("") || !file.exists() || getKeypressed()) { 
			// last file doesn't exist or user pressed a key to denote he wants
			// another file:
			file = chooseFile("Choose file", fileSuffix, userpreferenceKeyword);
		}
		// safe this file for later re-use:
		if (file != null && file.exists()) {
			// The full path is stored here, and the next call reads it back as lastFileUsed.
			UserPreferences.saveUserPreference(userpreferenceKeyword, file
					.getAbsolutePath());
		} else {
			System.out.println("You didn't select a correct file, OK, we quit.");
			return null;
		}
		return file;
	}

	/** Whether or not the user pressed a key to elect another file: */
	public static transient boolean keypressed = false;

	/**
	 * The accessors are synchronized because the key listener writes the flag on the event thread,
	 * while the caller reads it on its own thread.
	 */
	public static synchronized void setKeypressed() {
		keypressed = true;
	}

	public static synchronized boolean getKeypressed() {
		return keypressed;
	}

	// ========================================================
	// CHOOSE FILE

	/**
	 * Lets the user choose a file with a FileChooser, NO extension filter.
	 */
	public static File chooseFile(String text) {
		return chooseFile(text, (FileFilter) null, (String) null);
	}

	/**
	 * Lets the user choose a file with a FileChooser, the extension suffix
	 * passed to the method is used for filtering.
	 */
	public static File chooseFile(String text, String fileSuffix) {
		return chooseFile(text, SaveObjectAction.getFileFilter(new String[] {
				fileSuffix}), "files");
	}

	/**
	 * Lets the user choose a file with a FileChooser, the extension suffix
	 * passed to the method is used for filtering.
	 */
	public static File chooseFile(String text, String fileSuffix, String fileTag) {
		return chooseFile(text, SaveObjectAction.getFileFilter(new String[] {
				fileSuffix}, fileTag));
	}

	public static File chooseFile(String text, String[] fileSuffices) {
		return chooseFile(text,
				SaveObjectAction.getFileFilter(fileSuffices), null);
	}

	public static File chooseFile(String text, String[] fileSuffices,
			String fileTag) {
		return chooseFile(text, SaveObjectAction
				.getFileFilter(fileSuffices), fileTag);
	}

	public static File chooseFile(String text, FileFilter fileFilter) {
		return chooseFile(text, fileFilter, null);
	}

	/**
	 * Lets the user choose a file with a FileChooser. Uses the fileFilter as a
	 * session selection filter.
	 */
	public static File chooseFile(String text, FileFilter fileFilter,
			String fileTag) {
		JFileChooser chooser = new JFileChooser();
		// check if my filetype already occurs in the user preferences.
		String sessionSaveLocation = (fileTag == null) ? UserPreferences.getFileSaveLocation()
				: UserPreferences.getUserPreference(fileTag);
		// initialize chooser to this location:
		chooser.setCurrentDirectory(new File(sessionSaveLocation));
		if (fileFilter == null)
			chooser.resetChoosableFileFilters();
		else {
			// The accept-all filter is fetched before the reset and added after the given filter.
			// The given filter then comes first, and files outside it can still be chosen.
			FileFilter allFileFilter = chooser.getAcceptAllFileFilter();
			chooser.resetChoosableFileFilters();
			chooser.setAcceptAllFileFilterUsed(false);
			// Tell user we will filter, but we provide him with an "accept all
			// filter" so nothing really is forbidden.
			chooser.addChoosableFileFilter(fileFilter);
			chooser.addChoosableFileFilter(allFileFilter);
		}
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		if (chooser.showDialog(null, text) != JFileChooser.APPROVE_OPTION)
			return null;
		File file = chooser.getSelectedFile();
		// safe this directory for later re-use:
		if (file != null) {
			// The directory is stored under fileTag when one is given, otherwise as the shared
			// save location.
			if (fileTag == null)
				UserPreferences.saveFileSaveLocation(file.getParent());
			else
				UserPreferences.saveUserPreference(fileTag, file.getParent());
		}
		return file;
	}

	public static String extractName(String filename) {
		// Only a backslash counts as a separator, e.g. "C:\data\x.txt" gives "x.txt". A backslash
		// at index 0 returns the whole name.
		int idx = filename.lastIndexOf('\\');
		if (idx > 0)
			return filename.substring(idx + 1);
		else
			return filename;
	}

	/**
	 * @param text
	 *            is the text used for the button to choose the file
	 */
	public static Vector<String[]> readFromFileAndSplit(String text,
			String delimiter) {
		// The suffix is given without a dot, as CustomFileFilter compares extensions without one.
		File file = chooseFile(text, "txt");
		if (file == null)
			return null;
		java.io.FileReader fr = null;
		try {
			fr = new java.io.FileReader(file);
		} catch (FileNotFoundException e) {
			System.err.println("File not found: " + file.getName());
			return null;
		}
		Vector<String[]> v = FileReader.readAndSplit(fr, delimiter);
		try {
			fr.close();
		} catch (IOException e) {
		}
		return v;
	}

	/** Reads all lines in the file with the Reader and splits them at the delimiter */
	public static Vector<String[]> readAndSplit(Reader reader, String delimiter) {
		Vector<String[]> results_vector = new Vector<String[]>();
		int lineNbr = 0;
		try {
			BufferedReader in = new BufferedReader(reader);
			String line = null;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				// Counts from 1 here, unlike the 0-based numbers passed to readLine.
				lineNbr++;
				// split takes a regular expression, so delimiters such as "." or "|" need
				// escaping. Trailing empty tokens are dropped: "a;b;;" split on ";" gives [a, b].
				String[] tokens = line.split(delimiter);
				
				results_vector.add(tokens);
			}
			in.close();
		} catch (IOException e) {
			System.err.println("Error when reading from " + reader + " on line "
					+ lineNbr + ": " + e);
			e.printStackTrace();
		}
		return results_vector;
	}

}
