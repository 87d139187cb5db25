package be.ac.garvevex.ir.data.functions;

import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.Variable;

import flanagan.analysis.RegressionFunction;

import java.util.List;

public interface LearnableFunction extends Function, RegressionFunction 
{
	/**
	 * These are bit costs per operator used in nbrOperationBits. For example, a LinearGeneral sum
	 * of three terms pays 2·SUM_BITS = 8 for its sums.
	 */
	public static final int SUM_BITS = 4;
	public static final int PRODUCT_BITS = 8;
	public static final int POWER_BITS = 8;
	public static final int CONDITION_BITS = 12;
	
    /** returns the number of dependent variables */
    public int nbrVariables();
    
	/** the list of dependent variables */
	public List getDepVars();
    
    public Variable getIndepVar();
    
    /** Number of parameters k of the function */
    public int nbrParameters();
    
    /** Number of bits that describe the operators and operands,
     * for limited knowledge of host language */
    public int nbrOperationBits();
    
	// @return the standard deviation of the residuals (for error estimate)
	public double stdDev();
	
	/** 2logaritm of precision (number of details of the approximation f(xi) for the
	 * data xi: E(xi) = log2(model.stddev+1) for each data point, N bits for a
	 * dataset of size N 
	 */
	public double error(int dataSize);
		
	/** complexity Ck of function of k parameter to represent N data points */
	public double complexity(int dataSize);

	/** Kolmogorov complexity: Ceval = Ck + Ce = complexity + error */
	public double kolmogorovComplexity(int dataSize);
	
	/**
	 * Implementations fit the parameters, set stdDev() and return the sum of squared residuals.
	 * error() and stdDev() are meaningful only afterwards.
	 */
	public double learn(DataSet dataset, double[] weights);
	
	public double learn(double[][] x, double[] y);

	/**
	 * weights may be null for an unweighted fit.
	 */
	public double learn(double[][] x, double[] y, double[] weights);
    
	public String type();
	
   // f rewritten as: xi=f(yi)
	public String fString();
}
