package be.ac.garvevex.ir.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Saving to file, the counterpart of {@link LoadObjectAction}: file filters, a file chooser opened
 * at the default save location, and writing a text to a file the user chooses.
 * The chosen directory is remembered as the default save location.
 */
public class SaveObjectAction {

	/** Filter on one file suffix (without dot, e.g. "txt"). */
	public static FileFilter getFileFilter(String suffix, String description) {
		return File2String.getFileFilter(new String[] { suffix }, description);
	}

	/** Filter on file suffixes (without dot, e.g. "txt"), described by its suffixes. */
	public static FileFilter getFileFilter(String[] suffixes) {
		return File2String.getFileFilter(suffixes, String.join(", ", suffixes) + " files");
	}

	public static FileFilter getFileFilter(String[] suffixes, String description) {
		return File2String.getFileFilter(suffixes, description);
	}

	/** A chooser opened at the default save location. */
	public static JFileChooser getJFileChooser() {
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(new File(UserPreferences.getFileSaveLocation()));
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		return chooser;
	}

	/** Lets the user choose a file and writes the text to it. Nothing happens on cancel. */
	public static void writeText2File(String text) {
		JFileChooser chooser = getJFileChooser();
		if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null)
			return;
		File file = chooser.getSelectedFile();
		UserPreferences.saveFileSaveLocation(file.getParent());
		try {
			PrintWriter out = new PrintWriter(file);
			out.print(text);
			out.close();
		} catch (FileNotFoundException e) {
			throw new RuntimeException("Error writing to file " + file + ": " + e.getMessage());
		}
	}
}
