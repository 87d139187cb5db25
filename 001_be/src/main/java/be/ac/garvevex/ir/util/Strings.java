package be.ac.garvevex.ir.util;

/**
 * Padding of strings to fixed columns. Strings at or over the width come back unchanged.
 */
public class Strings {

	/** Pads with spaces on the left up to length n. */
	public static String padLeft(String s, int n) {
		return Numeric.addWhiteSpace(s, n);
	}

	/** Pads with spaces on the right up to length n. */
	public static String padRight(String s, int n) {
		StringBuilder buf = new StringBuilder(s);
		while (buf.length() < n)
			buf.append(' ');
		return buf.toString();
	}

	/** Short for padLeft. */
	public static String pl(String s, int n) {
		return padLeft(s, n);
	}

	/** Short for padRight. */
	public static String pr(String s, int n) {
		return padRight(s, n);
	}
}
