/*
 * Contract for a fitted function scored by description length: implementations fit parameters with
 * learn, report the residual standard deviation, and add error bits to parameter and operation
 * bits in kolmogorovComplexity.
 */
package be.ac.garvevex.ir.data.functions;

import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.Variable;

import flanagan.analysis.RegressionFunction;

import java.util.List;

//////////////////////////////////////////////////////////////////////////////////////////////////////
// Interface LearnableFunction
// framework for learnable functions
//////////////////////////////////////////////////////////////////////////////////////////////////////
public interface LearnableFunction extends Function, RegressionFunction{

    /**
     * Bit costs per operation used by the implementations' nbrOperationBits; for example, Linear
     * charges SUM_BITS plus PRODUCT_BITS for every dependent variable.
     */
    int SUM_BITS = 4;
    int PRODUCT_BITS = 8;
    int POWER_BITS = 8;
    int CONDITION_BITS = 12;

    public int nbrVariables();

    public List getDepVars();

    public Variable getIndepVar();
    
    public int nbrParameters();
    
    public int nbrOperationBits();

    public double stdDev();
     
    public double error(int dataSize);

    public double complexity(int dataSize);

    public double kolmogorovComplexity(int dataSize);

    public double learn(DataSet dataset);

    public double learn(double[][] x, double[] y);

    public String type();

    public String fString();
}
