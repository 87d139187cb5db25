/*
 * Produces a uniformly distributed random value between a lower and an upper bound and ignores its
 * inputs. f uses the bounds given to the constructor, while function uses params[0] and params[1]
 * instead. It reports two parameters, no operation bits and no dependent variables, and every
 * learning and scoring method throws UnsupportedOperationException.
 */
package be.ac.garvevex.ir.data.functions;

import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.Variable;

import flanagan.math.Fmath;

import java.util.ArrayList;
import java.util.List;

/**
 * Function returning a uniformly distributed random value in [min, max[.
 */
public class RandomFunction implements LearnableFunction {

    Variable mIndepVar;
    /**
     * Lower and upper bounds used by f and by toString.
     */
    double mMin, mMax;

    public RandomFunction(Variable indepVar, double min, double max) {
        mIndepVar = indepVar;
        mMin = min;
        mMax = max;
    }

    public int nbrVariables() {
        return 0;
    }

    public List getDepVars() {
        return new ArrayList();
    }

    public Variable getIndepVar() {
        return mIndepVar;
    }

    /**
     * The two parameters are the bounds that function reads from params.
     */
    public int nbrParameters() {
        return 2;
    }

    public int nbrOperationBits() {
        return 0;
    }

    public double f(double x[]) {
        // Math.random() lies in [0, 1), so min 2 and max 5 give values from 2 up to, but not
        // including, 5.
        return mMin + (mMax - mMin) * Math.random();
    }

    public double function(double params[], double x[]) {
        // The inputs x are not read; only the two bounds in params shape the result.
        return params[0] + (params[1] - params[0]) * Math.random();
    }

    public double stdDev() {
        // Nothing is ever fitted, so there is no standard deviation to report.
        throw new UnsupportedOperationException("Learning is not provided yet for the RandomFunction");
    }

    public double error(int dataSize) {
        throw new UnsupportedOperationException("Learning is not provided yet for the RandomFunction");
    }

    public double complexity(int dataSize) {
        throw new UnsupportedOperationException("Learning is not provided yet for the RandomFunction");
    }

    public double kolmogorovComplexity(int dataSize) {
        throw new UnsupportedOperationException("Learning is not provided yet for the RandomFunction");
    }

    public double learn(DataSet dataset) {
        throw new UnsupportedOperationException("Learning is not provided yet for the RandomFunction");
    }

    public double learn(double[][] x, double[] y) {
        throw new UnsupportedOperationException("Learning is not provided yet for the RandomFunction");
    }

    public String type() {
        return "Random";
    }

    public String toString() {
        // The interval is printed half-open, with a closing "[" as in the class comment, and the
        // bounds truncated to 3 decimals.
        return mIndepVar + " = [" + Fmath.truncate(mMin, 3) + ", " + Fmath.truncate(mMax, 3) + "[";
    }

    public String fString() {
        return mIndepVar + "=f()";
    }

     public static FunctionPanel factoryPanel(Variable indepVar) {
        return new RandomFunctionPanel(indepVar);
    }
}
