package be.ac.garvevex.ir.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.Iterator;
import java.util.Vector;

public class FileIterator
	implements Iterator<File> {
	
	/**
	 * Files are collected eagerly at construction; iteration only moves ptr over this list.
	 */
	Vector<File> allFiles = new Vector<File>();
	int ptr = 0;
	
	// optional filters on the listed files or directories
	FileFilter ff;	
	FilenameFilter fnf;
			
	/**
	 * Create a file iterator starting from a root directory
	 * @param root : starting directory
	 * @param recursive : whether sub-dirs must also be included
	 */
	public FileIterator(File root, boolean recursive) {
		if (!root.exists()) {
			throw new IllegalArgumentException("Root directory " + root + " does not exist.");
		}
		if (!root.isDirectory())
			throw new IllegalArgumentException("Root " + root + " is not a directory.");
		this.ff = null;
		this.fnf = null;
		// The filter fields must be assigned before listing, because addFilesOfDirectory reads
		// them.
		addFilesOfDirectory(root, recursive);
	}
	
	/**
	 * Create a file iterator starting from a root directory
	 * @param root : starting directory
	 * @param recursive : whether sub-dirs must also be included
	 * @param ff : 
	 */
	public FileIterator(File root, boolean recursive, FileFilter ff) {
		if (!root.exists()) {
			throw new IllegalArgumentException("Root directory " + root + " does not exist.");
		}
		if (!root.isDirectory())
			throw new IllegalArgumentException("Root " + root + " is not a directory.");
		this.ff = ff;
		this.fnf = null;
		addFilesOfDirectory(root, recursive);
	}
	
	/**
	 * Create a file iterator starting from a root directory
	 * @param root : starting directory
	 * @param recursive : whether sub-dirs must also be included
	 * @param fnf : 
	 */
	public FileIterator(File root, boolean recursive, FilenameFilter fnf) {
		if (!root.exists()) {
			throw new IllegalArgumentException("Root directory " + root + " does not exist.");
		}
		if (!root.isDirectory())
			throw new IllegalArgumentException("Root " + root + " is not a directory.");
		this.ff = null;
		this.fnf = fnf;
		addFilesOfDirectory(root, recursive);
	}
	
	/**
	 * Add all files of a given directory to the current list of files to be treated
	 * Directories are not included !
	 * @param dir
	 * @param recursive
	 * @return
	 */
	public int addFilesOfDirectory(File dir, boolean recursive) {
		if (!dir.exists()) {
			throw new IllegalArgumentException("Directory " + dir + " does not exist.");
		}
		if (!dir.isDirectory())
			throw new IllegalArgumentException("File " + dir + " is not a directory.");
		
		File files[] = null;
		// The filter is applied at every level, so a directory the filter rejects is never
		// descended into.
		if (ff != null)
			files = dir.listFiles(ff);
		else if (fnf != null)
			files = dir.listFiles(fnf);
		else files = dir.listFiles();
		if (files == null)
			return 0;
		
		int nbr = 0;
		
		for (File f : files) {
			if (f.isFile()) {
				allFiles.add(f);
				nbr++;
			}
			else {//directory
				if (recursive) {
					nbr += addFilesOfDirectory(f, recursive);
				}
			}
		}
		return nbr;
	}
	
	/**
	 * Number of files found, including in sub-dirs if recursive at construction
	 * @return
	 */
	public int nbrFiles() {
		return allFiles.size();
	}
	
	@Override
	public boolean hasNext() {
		if (ptr < allFiles.size())
			return true;
		return false;
	}	
	
	@Override
	public File next() {
		if (ptr < allFiles.size())
			return allFiles.get(ptr++);
		// Past the end this returns null rather than throwing.
		return null;
	}
	
	@Override
	public void remove() {
		File f = allFiles.get(ptr-1);
		f.delete();
	}
	
	public void reset() {
		ptr = 0;
	}
	
	public static void main(String[] args) 
	{
		File root = new File("D:\\teaching\\");
		FileIterator fi = new FileIterator(root, true);
		while (fi.hasNext()) {
			System.out.println(fi.next());
		}
		System.out.println("Number of files found in <" + root + "> :" + fi.nbrFiles());
	}
}
