package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.util.OneObjectList;
import be.ac.garvevex.ir.util.StatUtils;

import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.Variable;

import java.util.ArrayList;
import java.util.List;

/**
 * The identity on one input: f(x) = x[index]. It has no parameters; it serves as a term of other
 * functions (LinearGeneral, JumpFunction).
 */
public class ValueFunction implements LearnableFunction {

    int mIndex;
    Variable mVar;
    double mStdDev;

    public ValueFunction(int index) {
        this(index, null);
    }

    /** f(x) = x[index], the value of variable var. */
    public ValueFunction(int index, Variable var) {
        mIndex = index;
        mVar = var;
    }

    public int nbrVariables() {
        return 1;
    }

    public List getDepVars() {
        return mVar == null ? new ArrayList() : new OneObjectList(mVar);
    }

    /** A value function has no output variable of its own. */
    public Variable getIndepVar() {
        return null;
    }

    public int nbrParameters() {
        return 0;
    }

    public int nbrOperationBits() {
        return 0;
    }

    public double f(double[] x) {
        return x[mIndex];
    }

    public double function(double[] param, double[] x) {
        return x[mIndex];
    }

    public double stdDev() {
        return mStdDev;
    }

    public double error(int dataSize) {
        return Math.log(mStdDev + 1) / Math.log(2) * dataSize;
    }

    public double complexity(int dataSize) {
        return StatUtils.complexityOfParameters(0, dataSize);
    }

    public double kolmogorovComplexity(int dataSize) {
        return error(dataSize) + complexity(dataSize);
    }

    /** Nothing to learn without an output variable: only learn(x, y) measures the fit. */
    public double learn(DataSet dataset) {
        throw new UnsupportedOperationException("a ValueFunction has no variable to learn");
    }

    /** Nothing is fitted: returns the sum of squares of y - x[index] and sets stdDev(). */
    public double learn(double[][] x, double[] y) {
        double ss = 0;
        for (int i = 0; i < y.length; i++) ss += (y[i] - x[mIndex][i]) * (y[i] - x[mIndex][i]);
        mStdDev = Math.sqrt(ss / y.length);
        return ss;
    }

    public String type() {
        return "Value";
    }

    public String fString() {
        return toString();
    }

    public String toString() {
        return mVar != null ? mVar.toString() : "x" + mIndex;
    }
}
