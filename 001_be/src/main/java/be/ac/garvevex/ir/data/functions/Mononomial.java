/*
 * Passes degree as both of the last two SimplePolynomial constructor arguments; the one-argument
 * form names its variables y and x.
 */
package be.ac.garvevex.ir.data.functions;

import edu.cmu.tetrad.data.ContinuousVariable;
import edu.cmu.tetrad.data.Variable;

public class Mononomial extends SimplePolynomial
{
	public Mononomial(int degree) {
		super(new ContinuousVariable("y"),new ContinuousVariable("x"),degree,degree);
	}
	
	public Mononomial(Variable indepVar, Variable depVar, int degree) {
		super(indepVar,depVar,degree,degree);
	}
}
