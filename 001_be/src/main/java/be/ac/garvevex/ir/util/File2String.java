package be.ac.garvevex.ir.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/** Reads a file into an array or writes the lines in an array to a file.
 *  Lets the user choose the file with a FileChooser. */

public class File2String {

	public static void main(String[] args) {
		
		// First create a file to use for testing:
		ArrayList<String> text = new ArrayList<String>();
		text.add("blabla");
		text.add("8.42");
		text.add("lalala;oef");
		
		// Make a test file in directory D:
		File file = new File("D://test.txt");
		
		// And write the array of strings to this file:
		File2String.writeToFile(text, file);
		
		// Now read in lines from file:
		File file2 = new File("D://test.txt");
		ArrayList<String> linesOfFile = File2String.readFile(file2);
		System.out.println("Contexts of file <" + File2String.lastFile + ">:");
		System.out.println(linesOfFile);
		
		// Now get a value at line 2:
		String line2 = linesOfFile.get(1);
		double x = Double.parseDouble(line2);
		System.out.println("Value at line 2: " + x);
		
		// Now get the data at line 3, separated by ';':
		String line3 = linesOfFile.get(2);
		int idx = line3.indexOf(";");
		String item1 = line3.substring(0, idx);
		String item2 = line3.substring(idx+1);
		System.out.println("Item 1 of line 3: " + item1);
		System.out.println("Item 2 of line 3: " + item2);
	}
	
	/**
	 * Set by readFile(File) and writeToFile(List, File) before anything else, even for a null
	 * file, so it records the last attempt and not the last success.
	 */
	public static File lastFile = null; // last file object read from/written to

	// ========================================================
	// READ
	
	/** Lets the user choose a file and reads its contents */ 
	public static ArrayList<String> readFile() {
		return readFile("Choose file");
	}
	
	public static ArrayList<String> readFile(String text) {
		return readFile(chooseFile(text, (FileFilter) null));
	}
	
	public static ArrayList<String> readFile(String text, String fileSuffix) {
		return readFile(chooseFile(text, fileSuffix));
	}
	
	/** Reads a file and returns each line in it as a separate element */
	public static ArrayList<String> readFile(File file) {
		File2String.lastFile = file;
		// A null file comes from a cancelled chooser; the caller then gets null, not an empty
		// list. A file that cannot be opened also gives null.
		if (file == null)
			return null;
		
		java.io.FileReader fr = null;
		try {
			fr = new java.io.FileReader(file);
		} catch (FileNotFoundException e) {
			return null;	
		}
		
		BufferedReader in = new BufferedReader(fr);
		try {
			// Remembering the directory is best effort; a failure here must not stop the read.
			UserPreferences.saveFileSaveLocation(file.getParent());
		} catch (Exception e) {}
		
		return readAllLines(in);
	}
	
	public static ArrayList<String> readAllLines(BufferedReader in) {
		ArrayList<String> v = new ArrayList<String>(); // holds all of the lines.
		String line = null;
		int ctr = 0;
		try{
			// An IOException ends the loop and the lines read so far are returned; ctr is then the
			// number of lines read before the failing one.
			while((line = in.readLine()) != null){
				line.trim();
				v.add(line);
				ctr++;
			}
			in.close();			
		}catch(IOException e){
			System.err.println("Error when reading line " + ctr + ":" + line);
			e.printStackTrace();
		}
		return v;
	}
	
	// ========================================================
	// WRITE	
	
	/** Lets the user choose a file and writes the contents to it */
	public static void writeToFile(ArrayList<String> lines) {
		writeToFile(lines, "Choose file");
	}
	
	public static void writeToFile(ArrayList<String> lines, String text) {
		writeToFile(lines, chooseFile(text, (FileFilter) null));
	}
	
	public static void writeToFile(ArrayList<String> lines, String text, String fileSuffix) {
		writeToFile(lines, chooseFile(text, fileSuffix));
	}
	
	/** Writes an array of strings to a file */
	public static void writeToFile(ArrayList<String> lines, File file) {
		File2String.lastFile = file;
		// A null file comes from a cancelled chooser; nothing is written then.
		if (file == null)
			return;
		PrintWriter out;
		try {
			// FileOutputStream truncates an existing file.
			out = new PrintWriter(new FileOutputStream(file));
		} catch (IOException e) {
			// Only IOException is turned into an unchecked IllegalArgumentException, so callers
			// need no throws clause.
			throw new IllegalArgumentException("Output file could not be opened: " + file);
		}
			
		for (String line : lines)
			out.println(line);
		
		out.close();	
	}
	
	// ========================================================
	// CHOOSE FILE	
	
	/** Lets the user choose a file with a FileChooser */
	public static File chooseFile(String text) {
		return chooseFile(text, (FileFilter) null);
	}
	
	public static File chooseFile(String text, String fileSuffix) {
		return chooseFile(text, getFileFilter(new String[]{fileSuffix}));	
	}
	
	public static File chooseFile(String text, String[] fileSuffices) {
		return chooseFile(text, getFileFilter(fileSuffices));	
	}
	
	/** Lets the user choose a file with a FileChooser */
	public static File chooseFile(String text, FileFilter fileFilter) {	
		JFileChooser chooser = new JFileChooser(); 
		String sessionSaveLocation = UserPreferences.getFileSaveLocation();
		// The dialog opens in the directory last saved in the preferences.
		chooser.setCurrentDirectory(new File(sessionSaveLocation));
		// Without a filter the list is reset, so only the accept-all filter remains.
		if (fileFilter == null)
			chooser.resetChoosableFileFilters();
		else
			chooser.addChoosableFileFilter(fileFilter);
		// Directories can be selected too, so callers may receive a directory.
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		// Anything other than approval gives null, even if a file was highlighted.
		if (chooser.showDialog(null, text) != JFileChooser.APPROVE_OPTION)
			return null;
		File file = chooser.getSelectedFile();
		// safe this directory for later re-use:
		if (file != null) {
			UserPreferences.saveFileSaveLocation(file.getParent());
		}
		return file;
	}
	
	// ================================================
	// FILE FILTER STUFF
	/** an easy method to create a fileFilter object that you can pass to a FileChooser */
	public static FileFilter getFileFilter(String[] suffixes) {
		return getFileFilter(suffixes, "");
	}
	
	public static FileFilter getFileFilter(String[] suffixes, String description) {
		// suffixes are the file suffixes (e.g. txt or html) for which this filter works.
		// description is a string describing the files.
		return new CustomFileFilter(suffixes, description);
	}

	/**
	 * extracts the file extension from a file name. eg, "test.txt" -> "txt"
	 */
	public static String getExtension(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		// A dot is needed that is neither the first nor the last character: "test.TXT" gives
		// "txt", while ".bashrc" and "file." give null.
		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}
}

class CustomFileFilter extends FileFilter {

	private String[] ext;
	private String description;

	public CustomFileFilter(String[] ext, String desc) {
		this.ext = ext;
		this.description = desc;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Directories always pass, so the user can still navigate. Files pass when their lower-cased
	 * extension equals an entry of ext exactly, with no dot, e.g. "txt" and not ".txt".
	 */
	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		
		String extension = File2String.getExtension(f);
		boolean b = false;
		// Files without an extension are rejected.
		if (extension != null) {
			for (int i = 0; i < ext.length; i++)
				b = b || extension.equals(ext[i]);
			return b;
		}
		return b;
	}
}
