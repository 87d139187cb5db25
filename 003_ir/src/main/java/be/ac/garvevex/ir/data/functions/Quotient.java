/*
 * Models a target as a constant factor times its first input divided by each further input, or,
 * with nested functions, the first function's value divided by each other function's value on its
 * own column. The parameter array keeps the factor at index 0 and the nested functions' parameters
 * after it in list order. nbrParameters, function and learn all use that layout. learn(DataSet)
 * scales by the target range and fits every parameter with a simplex search on the mIndepVar and
 * mDepVars columns. The fitted array and the residual standard deviation are stored for error and
 * kolmogorovComplexity.
 */
package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.util.StatUtils;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.DataUtils;
import edu.cmu.tetrad.data.Variable;

import flanagan.analysis.Regression;
import flanagan.math.Fmath;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Quotient of predictors: the first one divided by all others.
 */
public class Quotient implements LearnableFunction {

    /**
     * Optional functions, one per dependent variable in the same order; the first gives the
     * numerator and the rest give divisors.
     */
    List mFunctions;
    List mDepVars;
    Variable mIndepVar;
    double[] mParam;
    double mStdDev;
    double yScale = 1.0;

    public Quotient(Variable indepVar, List depVars) {
        this(indepVar, depVars, 1);
    }

    public Quotient(Variable indepVar, List depVars, double factor) {
        this(indepVar, depVars, factor, null);
    }

    public Quotient(Variable indepVar, List depVars, double factor, List functions) {
        mDepVars = depVars;
        mIndepVar = indepVar;
        mParam = new double[]{factor};
        mFunctions = functions;
        // Function i reads only column i, so a size mismatch would leave columns or functions
        // unpaired.
        if (mFunctions != null && mFunctions.size() != depVars.size()) {
            throw new IllegalArgumentException("number of functions must match number of variables");
        }
    }

    public int nbrVariables() {
        return mDepVars.size();
    }

    public Variable getIndepVar() {
        return mIndepVar;
    }

    public int nbrOperationBits() {
        int bits = 0;
        if (mFunctions != null) {
            Iterator it = mFunctions.iterator();
            while (it.hasNext()) {
                bits += ((LearnableFunction) it.next()).nbrOperationBits();
            }
        }
        // Charges 8 bits per parameter and 8 per division; two raw variables with factor 1 give 8
        // bits.
        return nbrParameters() * 8 + (mDepVars.size() - 1) * 8 + bits;
    }

    public List getDepVars() {
        return mDepVars;
    }

    public void setFactor(double factor) {
        mParam[0] = factor;
    }

    public int nbrParameters() {
        int param = 0;
        // The factor counts only when it differs from 1, so a plain x0/x1 quotient with no nested
        // functions has zero parameters.
        if (mParam[0] != 1) {
            param = 1;
        }
        if (mFunctions != null) {
            Iterator it = mFunctions.iterator();
            while (it.hasNext()) {
                param += ((LearnableFunction) it.next()).nbrParameters();
            }
        }
        return param;
    }

    public double f(double x[]) {
        return function(mParam, x);
    }

    public double function(double param[], double x[]) {
        // An empty param array is treated as a factor of 1.
        double quotient = param.length > 0 ? param[0] : 1;
        if (mFunctions != null) {
            LearnableFunction f;
            int index = 0;
            int pindex = 0;
            for (Iterator it = mFunctions.iterator();
                    it.hasNext();) {
                f = (LearnableFunction) it.next();
                int fparams = f.nbrParameters();
                double[] fparam = new double[fparams];
                for (int i = 0; i < fparams; i++) {
                    // Index 0 is the factor, so each function's slice starts after it, shifted by
                    // pindex for the functions before it.
                    fparam[i] = param[i + pindex + 1];
                }

                pindex += fparams;
                // The first function's value multiplies the factor and every later value divides
                // it; a zero divisor yields an infinite or NaN result under double arithmetic.
                if (index == 0) {
                    quotient *= f.function(fparam, new double[]{x[index]});
                } else {
                    quotient /= f.function(fparam, new double[]{x[index]});
                }
                index++;
            }

            return quotient;
        }
        for (int i = 0; i < x.length; i++) {
            // For example, factor 2 with x = {6, 3} gives 2·6/3 = 4; a single input simply scales
            // x[0].
            if (i == 0) {
                quotient *= x[i];
            } else {
                quotient /= x[i];
            }
        }

        return quotient;
    }

    public double stdDev() {
        return mStdDev;
    }

    public double error(int dataSize) {
        return Math.log(mStdDev * yScale + 1.0) / Math.log(2D) * (double) dataSize;
    }

    public double complexity(int dataSize) {
        return StatUtils.complexityOfParameters(nbrParameters(), dataSize) + (double) nbrOperationBits();
    }

    public double kolmogorovComplexity(int dataSize) {
        return error(dataSize) + complexity(dataSize);
    }

    public double learn(DataSet dataset) {
        ColumnExt yCol = (ColumnExt) dataset.getColumn(mIndepVar);
        if (yCol.max() != yCol.min()) {
            // A constant target column leaves yScale as it was, which avoids a division by zero.
            yScale = Curve.RANGE_PRECISION / (yCol.max() - yCol.min());
        }
        double[] y = DataUtils.toDoubleArray(yCol);
        double[][] x = DataUtils.toDoubleMatrix(dataset, mDepVars);
        return learn(x, y);

    }

    public double learn(double x[][], double y[]) {
        Regression regre = new Regression(x, y);
        // The factor and every inner parameter start at 1, with a step of 10.
        int size = nbrParameters() + (mParam[0] != 1 ? 0 : 1);
        // Adding one slot when the factor is 1 keeps index 0 reserved for it, so the fitted array
        // lines up with function; factor 1 with nested functions of 1 and 2 parameters gives 4
        // slots.
        double start[] = new double[size];
        Arrays.fill(start, 1.0D);
        double step[] = new double[size];
        Arrays.fill(step, 10D);

        regre.simplex(this, start, step);
        // The fitted factor replaces mParam[0], so nbrParameters counts it afterwards unless it is
        // exactly 1.
        mParam = regre.getCoeff();
        double sumOfSquares = regre.getSumOfSquares();
        // The root mean squared residual is what error multiplies by yScale before taking log2.
        mStdDev = Math.sqrt(sumOfSquares / (double) y.length);
        return sumOfSquares;

    }

    public String type() {
        return "Quotient";
    }

    public String fString() {
        return mIndepVar + "=f" + mDepVars;
    }

    public String toString() {
        String str = mIndepVar + " = ";
        // A factor of 1 is left out of the text, in the same way it is left out of the parameter
        // count.
        if (mParam[0] != 1) {
            str += Fmath.truncate(mParam[0], 3) + " * ";
        }

        if (mFunctions == null) {
            for (int i = 0; i < mDepVars.size(); i++)
            {
                str += mDepVars.get(i);
                str += i < mDepVars.size() - 1 ? " / " : "";
            } 

            return str;
        } else {
        	int i=0;
        	Iterator it = mFunctions.iterator();
            for (; it.hasNext();) {
                LearnableFunction f = (LearnableFunction) it.next();
                str += f.toString();
                str += it.hasNext() ? " / " : "";

                i++;
            }

            return str;
        }
    }

    public static FunctionPanel factoryPanel(Variable indepVar, List otherVariables) {
        return new QuotientFunctionPanel(indepVar, otherVariables);
    }
}
