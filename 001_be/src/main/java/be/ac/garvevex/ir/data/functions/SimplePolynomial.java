package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.util.OneObjectList;
import be.ac.garvevex.ir.util.StatUtils;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.ContinuousVariable;
import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.DataUtils;
import edu.cmu.tetrad.data.Variable;

import flanagan.math.Fmath;

import java.util.List;

import org.apache.commons.math3.exception.MathIllegalArgumentException;
import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

/**
 * A polynomial of one variable:
 * <pre>
 * indepVar = sum over i from minDegree to maxDegree of param[i-minDegree] * depVar^i
 * </pre>
 * With minDegree = maxDegree it is a mononomial. The coefficients are learnt by least squares.
 */
public class SimplePolynomial implements UniVarLearnableFunction {

    Variable mIndepVar;
    Variable mDepVar;
    int mMinDegree;
    int mMaxDegree;
    /** one coefficient per degree, lowest degree first */
    double[] mParam;
    double mStdDev;
    /** maps the y range onto [0, Curve.RANGE_PRECISION] for the error measure */
    double yScale = 1;

    /** A polynomial of degrees 0 to maxDegree, to be learnt. */
    public SimplePolynomial(Variable indepVar, Variable depVar, int maxDegree) {
        this(indepVar, depVar, maxDegree, 0);
    }

    /** A polynomial of degrees minDegree to maxDegree, to be learnt. */
    public SimplePolynomial(Variable indepVar, Variable depVar, int maxDegree, int minDegree) {
        if (maxDegree < minDegree || minDegree < 0)
            throw new IllegalArgumentException("Polynomial degrees " + minDegree + " to " + maxDegree + " are no range");
        mIndepVar = indepVar;
        mDepVar = depVar;
        mMinDegree = minDegree;
        mMaxDegree = maxDegree;
        mParam = new double[maxDegree - minDegree + 1];
    }

    /** The polynomial param[0] + param[1]*x + param[2]*x^2 + ... */
    public SimplePolynomial(Variable indepVar, Variable depVar, double[] param) {
        this(indepVar, depVar, param.length - 1, 0);
        mParam = param;
    }

    /** The polynomial param[0] + param[1]*x + ... of y on x. */
    public SimplePolynomial(double[] param) {
        this(new ContinuousVariable("y"), new ContinuousVariable("x"), param);
    }

    public int nbrVariables() {
        return 1;
    }

    public List getDepVars() {
        return new OneObjectList(mDepVar);
    }

    public Variable getIndepVar() {
        return mIndepVar;
    }

    public int nbrParameters() {
        return mParam.length;
    }

    /** A sum per extra term, a product per coefficient of x, a power per degree above 1. */
    public int nbrOperationBits() {
        int bits = (mParam.length - 1) * SUM_BITS;
        for (int i = Math.max(mMinDegree, 1); i <= mMaxDegree; i++) {
            bits += PRODUCT_BITS;
            if (i > 1) bits += POWER_BITS;
        }
        return bits;
    }

    public double f(double x) {
        return function(mParam, x);
    }

    public double f(double[] x) {
        return function(mParam, x[0]);
    }

    public double function(double[] param, double[] x) {
        return function(param, x[0]);
    }

    double function(double[] param, double x) {
        double result = 0, power = Math.pow(x, mMinDegree);
        for (int i = 0; i < param.length; i++) {
            result += param[i] * power;
            power *= x;
        }
        return result;
    }

    public double stdDev() {
        return mStdDev;
    }

    public double error(int dataSize) {
        return Math.log(mStdDev * yScale + 1) / Math.log(2) * dataSize;
    }

    public double complexity(int dataSize) {
        return StatUtils.complexityOfParameters(nbrParameters(), dataSize) + nbrOperationBits();
    }

    public double kolmogorovComplexity(int dataSize) {
        return error(dataSize) + complexity(dataSize);
    }

    public double learn(DataSet dataset) {
        ColumnExt yCol = (ColumnExt) dataset.getColumn(mIndepVar);
        if (yCol == null)
            throw new IllegalArgumentException("Dataset does not contain variable " + mIndepVar);
        // A constant y column keeps the previous yScale, to avoid dividing by zero.
        if (yCol.max() != yCol.min())
            yScale = Curve.RANGE_PRECISION / (yCol.max() - yCol.min());
        double[] y = DataUtils.toDoubleArray(yCol);
        double[][] x = DataUtils.toDoubleMatrix(dataset, new OneObjectList(mDepVar));
        return learn(x, y);
    }

    /**
     * Least squares fit on x[0] (the dependent variable's values); returns the residual sum of squares, or
     * infinity (with an infinite stdDev) when no fit can be made, e.g. on no more rows than coefficients.
     */
    public double learn(double[][] x, double[] y) {
        double[][] powers = new double[y.length][mParam.length];
        for (int r = 0; r < y.length; r++) {
            double power = Math.pow(x[0][r], mMinDegree);
            for (int i = 0; i < mParam.length; i++) {
                powers[r][i] = power;
                power *= x[0][r];
            }
        }
        OLSMultipleLinearRegression ols = new OLSMultipleLinearRegression();
        ols.setNoIntercept(true);
        try {
            ols.newSampleData(y, powers);
            mParam = ols.estimateRegressionParameters();
        } catch (MathIllegalArgumentException e) {
            mStdDev = Double.POSITIVE_INFINITY;
            return Double.POSITIVE_INFINITY;
        }
        double sumOfSquares = 0;
        for (int r = 0; r < y.length; r++) {
            double d = y[r] - function(mParam, x[0][r]);
            sumOfSquares += d * d;
        }
        mStdDev = Math.sqrt(sumOfSquares / y.length);
        return sumOfSquares;
    }

    public String type() {
        if (mMinDegree == mMaxDegree) return mMaxDegree + "-Mononomial";
        if (mMinDegree == 0) return mMaxDegree + "-Polynomial";
        return mMinDegree + "-" + mMaxDegree + "-Polynomial";
    }

    public String fString() {
        return mIndepVar + "=f(" + mDepVar + ")";
    }

    public String toString() {
        String str = mIndepVar + " = ";
        for (int i = 0; i < mParam.length; i++) {
            int degree = mMinDegree + i;
            if (i > 0) str += mParam[i] < 0 ? " - " : " + ";
            str += i > 0 ? Math.abs(Fmath.truncate(mParam[i], 3)) : Fmath.truncate(mParam[i], 3);
            if (degree > 0) str += " " + mDepVar;
            if (degree > 1) str += "^" + degree;
        }
        return str;
    }
}
