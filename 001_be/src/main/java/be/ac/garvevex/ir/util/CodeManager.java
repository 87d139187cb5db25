package be.ac.garvevex.ir.util;

/**
 * Gives the categories (codes) that the values of a named string variable can take,
 * for instance to an ExpRecorder. Null means the variable has no fixed categories.
 */
public interface CodeManager {

	String[] categories(String name);
}
