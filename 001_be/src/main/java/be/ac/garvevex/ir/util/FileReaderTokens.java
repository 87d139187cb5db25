package be.ac.garvevex.ir.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * The input file should be in some text format, such as .txt, .csv, .xml
 * This class first counts all lines and calls doFirst, then hands every token
 * of each line to readToken and calls endOfLine at the end of each line.
 * Subsequent delimiters do not produce empty tokens.
 */
public abstract class FileReaderTokens {
	File file;
	
	protected void doFirst(File file, int nbrLines, String firstLine) {}
	
	/**
	 * Do something upon each token that is found
	 * @param token
	 * @param lineNbr
	 * @param tokenNbr
	 */
	protected abstract void readToken(String token, int lineNbr, int tokenNbr);	
	
	protected abstract void endOfLine(int lineNbr);
	
	/**
	 * Stays -1 when the constructor was given a null file and read nothing.
	 */
	int nbrLines = -1;
	public int nbrLines() {
		return nbrLines;
	}
	
	/**
	 * Subclass hooks run inside this constructor, before the subclass's own field initializers
	 * have run.
	 */
	public FileReaderTokens(String text, String fileSuffix, String delimiter) 
				throws FileNotFoundException, IOException {
		this(FileReader.chooseFile(text, fileSuffix), delimiter);
	}	
	
	/**
	 * Read the contents of the input file.
	 * This reader looks at all tokens in the lines of the input file and hands them to the 
	 * readToken method that must do something useful with the token found.
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	public FileReaderTokens(File file, String delimiter) 
				throws FileNotFoundException, IOException {
		// With no file, nothing is read and no hook is called.
		if (file == null)
			return;
		
		this.file = file;
		
		java.io.FileReader fr = new java.io.FileReader(file);
		BufferedReader in = new BufferedReader(fr);
		
		/*
		 * Try to find out the number of lines in order to provide this
		 * into the constructor of the filereader subclass
		 */
		String line = null;
		String firstline = null;
		
		nbrLines = 0;
		try {
			while ((line = in.readLine()) != null) {
				if (nbrLines == 0)
					firstline = line;
				
				nbrLines++;
			}
		}
		catch (IOException e) {
			in.close();
			fr.close();
			throw new IOException("IO Error when reading line "+nbrLines+": "+line + "\n" + e.getMessage());
		}
		
		in.close();
		fr.close();
		
		/*
		 * If this is the case, then give it some extra info
		 */
		this.doFirst(file, nbrLines, firstline);
		
		// now start the real work
		fr = new java.io.FileReader(file);
		in = new BufferedReader(fr);
		
		line = null;
		String name = null;
		
		// Row and column numbers are zero-based.
		int row = 0;
		int column = 0;		
		try {
			while ((line = in.readLine()) != null) {
				line = line.trim();
				
				/*
				 *  split the read line in tokens using the given delimiters
				 *  and hand over each found all pass each token to the out stream
				*/
	            StringTokenizer st = new StringTokenizer(line, delimiter);
	            column = 0;
	            while (st.hasMoreTokens()) {
	            	name = st.nextToken();
	               	readToken(name, row, column);
	               	column++;
	            }
	            endOfLine(row);
				row++;
			}
		}
		catch (IOException e) {
			throw new IOException("Error when parsing token " + name + " (#"+column+") on line "+row+": " + line + "\n" + 
					e.getMessage());
		}
		finally {
			in.close();
			fr.close();
		}
	}
	
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			new FileReaderTokens("Data file", "csv", ";") {

				@Override
				protected void doFirst(File file, int nbrLines, String firstline) {
					System.out.println("File " + file + " got " + nbrLines + " lines");
				}

				@Override
				protected void readToken(String token, int lineNbr, int tokenNbr) {
					if (tokenNbr == 0) System.out.print("(" + lineNbr + ")");
					System.out.print(token + "-");
				}

				@Override
				protected void endOfLine(int lineNbr) {
					System.out.println();
				}		
			};
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	}

}
