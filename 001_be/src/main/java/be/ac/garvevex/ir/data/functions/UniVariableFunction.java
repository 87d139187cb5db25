package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.data.UniVarFunction;

/**
 * A fixed function of one variable (e.g. a density), evaluated as f(x) or on the first element of
 * an argument array.
 */
public interface UniVariableFunction extends Function, UniVarFunction {
}
