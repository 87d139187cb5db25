/*
 * Fits and evaluates a polynomial a0·g^m + a1·g^(m+1) + … + ak·g^d of one value g, where m is
 * mMinDegree and d is mDegree. g is either the single input x[0] or the output of a nested
 * LearnableFunction. The parameter array holds the polynomial coefficients first and the nested
 * function's parameters after them, and function, nbrParameters and learn all rely on that layout.
 * learn(DataSet) sets yScale from the range of the mIndepVar column, then passes the data to
 * learn(double[][], double[]). That method fits every parameter with a simplex search and stores
 * the coefficients and the residual standard deviation that error and kolmogorovComplexity later
 * read.
 */
package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.util.OneObjectList;
import be.ac.garvevex.ir.util.StatUtils;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.DataUtils;
import edu.cmu.tetrad.data.Variable;

import flanagan.analysis.Regression;
import flanagan.math.Fmath;

import java.util.List;

/**
 * Class for polynomial functions. 
 * Coefficients are learned.
 * 
 */
public class Polynomial implements LearnableFunction {
    /**
     * Nested function whose output replaces x[0] as the polynomial's argument; null when the
     * polynomial works directly on mDepVar.
     */
    LearnableFunction mFunction;
    int mDegree;
    /**
     * Lowest power present; powers below it have no coefficient, so mParam[i] multiplies
     * g^(mMinDegree+i).
     */
    int mMinDegree;
    double mParam[];
    Variable mDepVar;
    Variable mIndepVar;
    double mStdDev;
    /**
     * Multiplier applied to mStdDev in error; stays 1.0 until learn(DataSet) sees a target column
     * with a nonzero range.
     */
    double yScale;

    public Polynomial(Variable indepVar, LearnableFunction function, double param[]) {
        this(indepVar, function, param, 0);
    }

    public Polynomial(Variable indepVar, LearnableFunction function, double param[], int minDegree) {
        yScale = 1.0;
        if (param.length < 1)
            throw new IllegalArgumentException((new StringBuilder()).append("Polynomial degree ").append(param.length).append("must be greater than zero").toString());
        mFunction = function;
        mMinDegree = minDegree;
        // The degree follows from the array length: 3 coefficients with minDegree 1 give degree 3,
        // that is terms in g, g^2 and g^3.
        mDegree = (param.length + mMinDegree) - 1;
        mParam = param;
        mIndepVar = indepVar;
    }

    public Polynomial(Variable indepVar, LearnableFunction function, int degree) {
        this(indepVar, function, degree, 0);
    }

    public Polynomial(Variable indepVar, LearnableFunction function, int degree, int minDegree) {
        yScale = 1.0;
        if (degree < 1)
            throw new IllegalArgumentException((new StringBuilder()).append("Polynomial degree ").append(degree).append("must be greater than zero").toString());
        mFunction = function;
        mMinDegree = minDegree;
        mDegree = degree;
        // One coefficient slot per power from mMinDegree to mDegree; degree 3 with minDegree 1
        // gives 3 slots.
        mParam = new double[(mDegree - mMinDegree) + 1];
        mIndepVar = indepVar;
    }

    public Polynomial(Variable indepVar, Variable depVar, int degree) {
        this(indepVar, depVar, degree, 0);
    }

    public Polynomial(Variable indepVar, Variable depVar, int degree, int minDegree) {
        yScale = 1.0;
        if (degree < 1)
            throw new IllegalArgumentException((new StringBuilder()).append("Polynomial degree ").append(degree).append("must be greater than zero").toString());
        mIndepVar = indepVar;
        mDepVar = depVar;
        mMinDegree = minDegree;
        mDegree = degree;
        mParam = new double[(mDegree - mMinDegree) + 1];
    }

    public int nbrVariables() {
        return 1;
    }

    public List getDepVars() {
        // Without a direct variable, the inputs are whatever the nested function reads.
        if (mDepVar == null)
            return mFunction.getDepVars();
        else
            return new OneObjectList(mDepVar);
    }

    public Variable getIndepVar() {
        return mIndepVar;
    }

    /**
     * Coefficient count plus the nested function's own parameters; this count sizes the start
     * vector in learn and matches the slicing in function.
     */
    public int nbrParameters() {
        if (mFunction == null)
            return (mDegree + 1) - mMinDegree;
        else
            return ((mDegree + 1) - mMinDegree) + mFunction.nbrParameters();
    }

    /**
     * Charges 20 bits per power above the lowest, plus bits for a raised lowest power; for
     * example, degree 2 with minDegree 0 gives 2 × 20 = 40 bits.
     */
    public int nbrOperationBits() {
        int bits = 0;
        if ((mDegree + 1) - mMinDegree != 1) {
            if (mMinDegree > 0) {
                bits += 8;
                if (mMinDegree > 1) bits += 8;
            }
            for (int i = mMinDegree + 1; i <= mDegree; i++) {
                bits += 4;
                bits += 8;
                bits += 8;
            }

        } else {
            // A single-term polynomial costs 8 bits, plus 8 more when it is raised to a power
            // above 1.
            bits += 8;
            if (mDegree > 1) bits += 8;
        }
        if (mFunction != null)
            bits += mFunction.nbrOperationBits() * ((mDegree - Math.max(mMinDegree, 1)) + 1);
        return bits;
    }

    public double f(double x[]) {
        return function(mParam, x);
    }

    public double function(double param[], double x[]) {
        double result = 0.0D;
        double power = 1.0D;
        // The nested parameters are the last fparam.length entries of param, after the
        // coefficients.
        double fparam[] = new double[mFunction == null ? 0 : mFunction.nbrParameters()];
        for (int i = 0; i < fparam.length; i++)
            fparam[i] = param[(param.length - fparam.length) + i];
        double g = mFunction == null ? x[0] : mFunction.function(fparam, x);

        // Starting the power at g^mMinDegree lets param[0] multiply the lowest degree; with g=2,
        // minDegree 1, degree 2 and param {3,5}, the result is 3·2 + 5·4 = 26.
        for (int i = 0; i < mMinDegree; i++)
            power *= g;

        for (int i = 0; i < (mDegree - mMinDegree) + 1; i++) {
            result += power * param[i];
            power *= g;
        }

        return result;
    }

    public double stdDev() {
        return mStdDev;
    }

    public double error(int dataSize) {
        // Bits per data point are log2(1 + scaled stdDev); a scaled stdDev of 1 over 100 points
        // gives 100.
        return (Math.log((mStdDev * yScale) + 1.0D) / Math.log(2D)) * (double) dataSize;
    }

    public double complexity(int dataSize) {
        return StatUtils.complexityOfParameters(nbrParameters(), dataSize) + (double) nbrOperationBits();
    }

    public double kolmogorovComplexity(int dataSize) {
        return error(dataSize) + complexity(dataSize);
    }

    public double learn(DataSet dataset) {
        ColumnExt yCol = (ColumnExt) dataset.getColumn(mIndepVar);
        // A constant column leaves yScale as it was, which avoids dividing by a zero range.
        if (yCol.max() != yCol.min())
            yScale = Curve.RANGE_PRECISION / (yCol.max() - yCol.min());
        double y[] = DataUtils.toDoubleArray(yCol);
        // The matrix columns follow getDepVars, so a nested function receives its own variables in
        // its own order.
        double x[][] = DataUtils.toDoubleMatrix(dataset, getDepVars());
        return learn(x, y);
    }

    public double learn(double x[][], double y[]) {
        // The simplex search starts every parameter at 1 with step 10 and minimises the sum of
        // squared residuals of function over the rows.
        Regression regre = new Regression(x, y);
        double start[] = new double[nbrParameters()];
        double step[] = new double[start.length];
        for (int i = 0; i < start.length; i++) {
            start[i] = 1.0D;
            step[i] = 10D;
        }

        regre.simplex(this, start, step);
        // The fitted array replaces mParam, including the nested function's parameters at its
        // tail.
        mParam = regre.getCoeff();
        double sumOfSquares = regre.getSumOfSquares();
        // The root mean squared residual is the value that error later scales by yScale.
        mStdDev = Math.sqrt(sumOfSquares / (double) y.length);
        return sumOfSquares;
    }

    public ColumnExt curvePoints(ColumnExt x) {
        return null;
    }

    public String type() {
        // For example, degree 3 gives "3-Polynomial"; minDegree 1 with degree 1 gives "Linear";
        // minDegree 1 with degree 3 gives "1-3-Polynomial".
        if (mMinDegree == 0)
            return (new StringBuilder()).append(mDegree).append("-Polynomial").toString();
        if (mDegree == 1)
            return "Linear";
        else
            return (new StringBuilder()).append(mMinDegree).append("-").append(mDegree).append("-Polynomial").toString();
    }

    public String toString() {
        String str = "";
        for (int i = mMinDegree; i <= mDegree; i++) {
            // Each term after the first gets its sign from its coefficient, and the coefficient is
            // then printed as an absolute value, so the sign is not doubled.
            if (i > mMinDegree) if (mParam[i - mMinDegree] > 0.0D)
                str = (new StringBuilder()).append(str).append(" + ").toString();
            else
                str = (new StringBuilder()).append(str).append(" - ").toString();
            if (i == 0)
                str = (new StringBuilder()).append(str).append(Fmath.truncate(mParam[0], 3)).toString();
            else
                str = (new StringBuilder()).append(str).append(i > mMinDegree ? Math.abs(Fmath.truncate(mParam[i - mMinDegree], 3)) : Fmath.truncate(mParam[i - mMinDegree], 3)).append(" *(").append(mFunction == null ? mDepVar.toString() : mFunction.toString()).append(")").toString();
            if (i > 1)
                str = (new StringBuilder()).append(str).append("^").append(i).toString();
        }

        return str;
    }

    public String fString() {
        return (new StringBuilder()).append(mIndepVar).append("=f(").append(mDepVar == null ? ((Object) (mFunction.getDepVars())) : ((Object) (mDepVar))).append(")").toString();
    }
}
