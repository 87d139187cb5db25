package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.util.OneObjectList;
import be.ac.garvevex.ir.util.StatUtils;

import edu.cmu.tetrad.data.ContinuousVariable;
import edu.cmu.tetrad.data.Variable;

/**
 * Linear function of a single independent variable.
 */
public class UniVarLineair extends Linear implements UniVarLearnableFunction {
	// Reused argument array for the univariate call.
	double[] xarr = new double[1];
	
	public UniVarLineair(final Variable indepVar, final Variable depVar) {
		super(indepVar, new OneObjectList(depVar));
	}
	
	public UniVarLineair(final double interception, final double slope) {
		this (new ContinuousVariable("x"), new ContinuousVariable("y"));
		mParam = new double[] {interception, slope};
	}
	
	@Override
	public double f(final double x) {
		// The one-element array is reused on every call to avoid an allocation, so concurrent
		// calls on the same instance overwrite each other's argument.
		xarr[0] = x;
		return super.f(xarr);
	}

	@Override
	public int nbrOperationBits() {
		// Reads the count last set by complexity, so the result changes after complexity runs: 8
		// bits with one parameter, 8 + 12 = 20 with two.
		return 8 + (nbrEffectiveParams== 2? 12 : 0);
	}
	
	int nbrEffectiveParams = 2;
	@Override
	public double complexity(final int dataSize) {
		// Only an intercept whose magnitude exceeds 0.0001 counts as a second parameter; an
		// intercept near zero leaves the count at 1.
		nbrEffectiveParams = 1;
		if (Math.abs(mParam[0]) > 0.0001)
			nbrEffectiveParams++;//offset term 
		return StatUtils.complexityOfParameters(nbrEffectiveParams, dataSize)+nbrOperationBits();
	}
}
