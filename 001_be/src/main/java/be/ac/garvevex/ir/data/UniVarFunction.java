package be.ac.garvevex.ir.data;

/**
 * A function of one real variable, y = f(x), as charts plot it and root finders search it.
 */
public interface UniVarFunction {

	double f(double x);
}
