package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.data.UniVarFunction;

/**
 * A learnable function of one dependent variable: y = f(x), which charts can plot.
 */
public interface UniVarLearnableFunction extends LearnableFunction, UniVarFunction {
}
