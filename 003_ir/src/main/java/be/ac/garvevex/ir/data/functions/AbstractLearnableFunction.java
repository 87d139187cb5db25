/*
 * Base for learnable functions: learn resets absoluteError, which starts at -1, to zero and
 * returns 0.
 */
package be.ac.garvevex.ir.data.functions;

/**
 * Abstract class for implementing learnable functions
 */
public abstract class AbstractLearnableFunction implements LearnableFunction {
  float absoluteError = -1;

  public double learn(double[][] x, double[] y) {
   absoluteError = 0;
   for (int i = 0; i < y.length; i++) {
   }

   return 0;
 }

}
