package be.ac.garvevex.ir.data.functions;

/**
 * Basic interface for different kinds of functions
 */
public interface Function {
  /**
   * The value f(x) for a point x.  Note that the dimensions of x is same as
   * the number of arguments
   */
  double f(double[] x);
}
