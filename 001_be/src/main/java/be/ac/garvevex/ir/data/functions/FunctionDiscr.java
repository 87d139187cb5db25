/*
 * Models one variable as a set of separate learned functions, one per subset of the data after
 * splitting on a discrete variable. learn() splits the dataset, fits a Curve regression to each
 * subset, and records each subset's share of the rows. error() and complexity() add up the
 * per-subset values, each scaled by that share. Point evaluation is not supported and returns 0.
 */
package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.util.UserPreferences;

import edu.cmu.tetrad.data.DataLoaders;
import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.DiscreteVariable;
import edu.cmu.tetrad.data.Variable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A function consisting of one learned function per value of a discrete variable.
 */
public class FunctionDiscr  implements LearnableFunction {

    Variable mIndepVar;
    DiscreteVariable mDiscrVar;    
    List<Variable> mDepVars;
    LearnableFunction[] mFunctions;
	double mStdDev;
    /**
     * Fraction of all rows that fell into each subset; it is only set by learn(), so error() and
     * complexity() need learn() to have run first.
     */
    float[] dataSizes;


    public FunctionDiscr(Variable indepVar, DiscreteVariable discrVar, List<Variable> depVars) {        
        mDiscrVar = discrVar;
        mDepVars = depVars;
        mIndepVar = indepVar;        
        // Slots start out null and are sized by the category count. learn() replaces the array
        // with one sized by the number of subsets that the split actually returns.
        mFunctions = new LearnableFunction[mDiscrVar.getNumCategories()];
    }
    
    public int nbrVariables() {
        return 1 + mDepVars.size();
    }
    
    public List<Variable> getDepVars() {
        return mDepVars;
    }
    
    public Variable getIndepVar() {
        return mIndepVar;
    }    
    
    public Variable getDiscrVar() {
        return mDiscrVar;
    }    

    public int nbrParameters() {
        return 0;  // unknown
    }    

    public int nbrOperationBits() {
        return 0; // unknown
    }

    
    public double f(double[] x) {
        return 0; // meaningless
    }    
    
    public double stdDev() {
        return 0;
    }
    
    public double error(int dataSize) {
        float err = 0;
        for (int i = 0; i < mFunctions.length; i++) {
            // Each sub-function is charged for its own share of the data; for example, with
            // dataSize 200 and shares 0.25 and 0.75 the calls get 50 and 150. The int cast
            // truncates fractions.
            err += mFunctions[i].error((int)(dataSize * dataSizes[i]));
        }                
        return  err;
    }

    public double complexity(int dataSize) {
        float compl = 0;
        for (int i = 0; i < mFunctions.length; i++) {
            compl += mFunctions[i].complexity((int)(dataSize * dataSizes[i]));
        }                
        return compl;
    }
    
    public double kolmogorovComplexity(int dataSize) {
        return error(dataSize) + complexity(dataSize);
    }

    /* X = parent, Y = child
     * f(x) = [ | g(x) | .... | h(x) | ]  (discriminated over a parent variable P)
     */
    public double learn(DataSet dataset, double[] weights) {

        // Each returned subset becomes one curve, stored in mFunctions in the order the split
        // returns them.
        List<DataSet> datasets = dataset.splitDataSet(mDiscrVar);
       	int nbrCurves = datasets.size();
    	dataSizes = new float[nbrCurves];
    	       
    	double stddev = 0;
    	mFunctions = new LearnableFunction[nbrCurves];
        for (int c = 0; c < nbrCurves; c++) {
           	Curve curve = new Curve(mIndepVar, mDepVars, datasets.get(c));
           	// Float division gives the share; for example, 30 of 120 rows gives 0.25.
           	dataSizes[c] = (float) datasets.get(c).getMaxRowCount() / dataset.getMaxRowCount();
           	// The same weights array is passed to every subset's regression.
           	mFunctions[c] = curve.regression(weights);
      	    stddev += mFunctions[c].stdDev();            			
        }
        // The result is the sum of the sub-functions' standard deviations, not a sum of squares.
        return stddev;
    }
        
    public double learn(double[][] x, double[] y, double[] weights) {        
        throw new UnsupportedOperationException("unsupported method");        
    }

    public double learn(double[][] x, double[] y) {        
        throw new UnsupportedOperationException("unsupported method");        
    }

    public LearnableFunction[] functions() {        
        return mFunctions;
    }

    
    public String type() {
        return "FunctionDiscr";
    }   
    
    public String fString() {
    	String str = mIndepVar + "=f(" + mDiscrVar;
      	for (Variable var : mDepVars) {
          	str += ","+var;
      	}        
        str += ")";
        return str;
    }
    
    
    public String toString() {
    	String str = "";
        for (int i = 0; i < mFunctions.length; i++) {
        	// Entries are labelled by array index i, not by the category names of mDiscrVar.
        	str += "("+mDiscrVar+"="+i+"): "+mFunctions[i]+", ";
        }
        return str;
    }
    

    public double function(double[] param, double[] x) {
        return 0;
    }

    public static void main(String[] args) {
        
         // The demo runs a plain Curve regression of internalUnknowns against eqXpoints and
         // nbrProcessors, printing the functions with argument 3.
         File file = new File(UserPreferences.getFileSaveLocation() + "\\mdata_aztec2_comm.txt");

         DataSet dataset = DataLoaders.loadDataFromFile(file);        



         if (dataset != null) {
             Variable x = dataset.getVariable("internalUnknowns");
             List<Variable> l = new ArrayList<Variable>();
             l.add(dataset.getVariable("eqXpoints"));
             l.add(dataset.getVariable("nbrProcessors"));
             Curve c = new Curve(x, l, dataset);
             c.regression();
             c.printFunctions(System.out, 3);
         }
    }
}
