package be.ac.garvevex.ir.util;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public class FolderIterator
	implements Iterator<File> {
	
	/**
	 * Pre-order: each folder is added before its sub-folders, so the root comes first.
	 */
	Vector<File> allFolders = new Vector<File>();
	int ptr = 0;
	
	/**
	 * Create a folder iterator starting from a root directory
	 * @param root : starting directory
	 */
	public FolderIterator(File root) {
		if (!root.exists()) {
			throw new IllegalArgumentException("Root directory " + root + " does not exist.");
		}
		if (!root.isDirectory())
			throw new IllegalArgumentException("Root " + root + " is not a directory.");
		addFilesOfDirectory(root);
	}
	
	/**
	 * Add all folders of a given directory to the current list of files to be treated
	 * Files are not included !
	 * @param dir
	 * @return
	 */
	public int addFilesOfDirectory(File dir) {
		if (!dir.exists()) {
			throw new IllegalArgumentException("Directory " + dir + " does not exist.");
		}
		if (!dir.isDirectory())
			throw new IllegalArgumentException("File " + dir + " is not a directory.");
		allFolders.add(dir);
		File files[] = null;
		files = dir.listFiles();
		int nbr = 0;
		if (files == null)
			return nbr;
		
		for (File f : files) {
			if (!f.isFile()) {
				nbr++;
				nbr += addFilesOfDirectory(f);
			}
		}
		return nbr;
	}	
	
	/**
	 * Number of folders found, including the root and all sub-dirs
	 * @return
	 */
	public int nbrFolders() {
		return allFolders.size();
	}
	
	@Override
	public boolean hasNext() {
		if (ptr < allFolders.size())
			return true;
		return false;
	}	
	
	@Override
	public File next() {
		if (ptr < allFolders.size())
			return allFolders.get(ptr++);
		// Past the end this returns null rather than throwing.
		return null;
	}
	
	@Override
	public void remove() {
		File f = allFolders.get(ptr-1);
		f.delete();
	}
	
	public void reset() {
		ptr = 0;
	}
	
	public static void main(String[] args) 
	{
		File root = new File("D:\\teaching\\");
		FolderIterator fi = new FolderIterator(root);
		while (fi.hasNext()) {
			System.out.println(fi.next());
		}
		System.out.println("Number of folders found in <" + root + "> :" + fi.nbrFolders());
	}
}
