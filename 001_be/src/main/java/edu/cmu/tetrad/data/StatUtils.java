package edu.cmu.tetrad.data;

import org.apache.commons.math3.distribution.TDistribution;

/**
 * Statistics on data-set columns.
 */
public class StatUtils {

    /**
     * The critical absolute correlation at significance level alpha (two-sided) for n points of
     * nbrVars variables: a correlation whose absolute value is below it does not differ
     * significantly from 0. With t the 1-alpha/2 quantile of Student's t with n-nbrVars degrees of
     * freedom, it is t/sqrt(n-nbrVars+t^2).
     */
    public static double cutoff(int nbrVars, double alpha, int n) {
        int df = n - nbrVars;
        if (df < 1) return 1;
        double t = new TDistribution(df).inverseCumulativeProbability(1 - alpha / 2);
        return t / Math.sqrt(df + t * t);
    }

    /** The arithmetic mean of the column's values. */
    public static double mean(DoubleColumn column) {
        return be.ac.garvevex.ir.util.StatUtils.mean(DataUtils.toDoubleArray(column));
    }
}
