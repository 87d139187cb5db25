package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.util.UserPreferences;

import edu.cmu.tetrad.data.DataLoaders;
import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.DiscreteVariable;
import edu.cmu.tetrad.data.Variable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FunctionDiscr implements LearnableFunction {
  /**
   * A function (not constructed yet) with a discrete variable and list of independant
   * variables
   */
  public FunctionDiscr(Variable indepVar, DiscreteVariable discrVar, List<Variable> depVars){
    mDiscrVar = discrVar;
    mDepVars = depVars;
    mIndepVar = indepVar;
    // Sized by category count here; learn replaces the array with one entry per split dataset.
    mFunctions = new LearnableFunction[mDiscrVar.getNumCategories()];
  }

  /**
   * Get the number of variables that this function expects
   */
  public int nbrVariables() {
    // One for the discrete variable plus one per dependent variable.
    return 1+mDepVars.size();
  }


  public List<Variable> getDepVars() {
    return mDepVars;
  }
  public Variable getIndepVar() {
    return mIndepVar;
  }

  public Variable getDiscrVar(){
    return mDiscrVar;
  }

	/**
	 * Which function does this function represent as a string.
	 */
  public String toString(){
    String str = "";
    for( int i=0; i<mFunctions.length; i++ )
      str += "("+mDiscrVar+"="+i+"): "+mFunctions[i]+", ";
    return str;
  }

	/**
	 * The number of parameters that describe the function ("a" and "c" in f =
	 * a*x+c); not the number of parameters fixed for the function, so for
	 * polynomes that is the degree of the x making quadratic functions 3 and for
	 * the cosinus it is 2.  Actually for this function it is zero as there are
	 * no extra parameters (only the relations to the dependant variables)
	 */
  public int nbrParameters() {
    // The real parameters live in the per-category functions and are counted through complexity().
    return 0;
  }

  /**
   * Number of bits that represent the function (including its parameters for
   * complexity
   */
  public int nbrOperationBits() {
    return 0;
  }

	/**
	 * The value f(x) for a point x; always 0 for this function
	 */
  public double f(double[] x){
    return 0;
  }

	/**
   * Name not correct as it is a measure of the distance between the points and
   * the curve.
   */
  public double stdDev(){
    return 0;
  }

  /**
   * The error: the sum of the errors of the functions for each category,
   * each weighted by its part of the data points
   */
  public double error(int nbrPoints) {
    // Requires learn() first, because dataSizes is set only there. Each category's function is
    // charged for its share of the points; 100 points with share 0.25 gives 25, and the int cast
    // truncates.
    float err=0;
    for(int i=0; i<mFunctions.length; i++)
        err += mFunctions[i].error((int)(nbrPoints*dataSizes[i]));
    return err;
  }

  float[] dataSizes;

  /**
   * The complexity K(param_bits|data_length)
   */
  public double complexity(int nbrPoints) {
    float compl=0;
    for(int i=0; i<mFunctions.length; i++)
      compl += mFunctions[i].complexity((int)(nbrPoints*dataSizes[i]));
    return compl;
  }

  /**
   * The kolmogorov complexity : error(eps|function(data_length),data_length)
   * + complexity(function|data_length)
   */
  public double kolmogorovComplexity(int nbrPoints) {
    return error(nbrPoints)+complexity(nbrPoints);
  }

  /**
   * Learn a function for each category of the discrete variable, on the
   * part of the dataset that has that category
   * @param data the dataset to use for the learning
   */
  public double learn(DataSet data) {
    List<DataSet> datasets = data.splitDataSet(mDiscrVar);
    int nbrCurves=datasets.size();
    dataSizes = new float[nbrCurves];
    double stddev = 0;
    mFunctions = new LearnableFunction[nbrCurves];
    for( int c=0; c<nbrCurves; c++ ) {
      Curve curve = new Curve(mIndepVar, mDepVars, (DataSet)datasets.get(c));
      // Fraction of all rows in this category; the float cast avoids integer division.
      dataSizes[c] = datasets.get(c).getMaxRowCount()/(float)data.getMaxRowCount();
      // A subset regression throws for the same unsupported variable sets as Curve.
      mFunctions[c] = (LearnableFunction) curve.regression();
      stddev += mFunctions[c].stdDev();
    }
    // Returns the sum of the category standard deviations, not a sum of squares.
    return stddev;
  }

  /**
   * Only the DataSet overload works, because the split needs the discrete column.
   */
  public double learn(double[][] x, double[] y){
    throw new UnsupportedOperationException("unsupported method");
  }

  public LearnableFunction[] functions() {
    return mFunctions;
  }

	/**
	 * The value f(x,..) for points x not including the value for the discrete
	 * variable
	 */
  public double function(double[] param, double[] x) {
    return 0;
  }

  // Data
  DiscreteVariable mDiscrVar;
  List<Variable> mDepVars;
  Variable mIndepVar;
  LearnableFunction[] mFunctions;
  double mStdDev;

  /**
   * Get the type of this function as a String
   */
  public String type(){
    return "FunctionDiscr";
  }

  /**
   * Show this function as &lt;depvar&gt;=f(&lt;discrvar&gt;,&lt;indepvar&gt;...)
   */
  public String fString(){
    String str = mIndepVar+"=f("+mDiscrVar;
    for( Iterator it=mDepVars.iterator(); it.hasNext(); )
      str += ","+it.next();
    return str+")";
  }


  public static void main(String[] args) {
    File file = new File(UserPreferences.getFileSaveLocation()
        +"\\mdata_aztec2_comm.txt");
    DataSet dataset = DataLoaders.loadDataFromFile(file);

    if (dataset != null) {
      // Create curve 1
      Variable x = dataset.getVariable("internalUnknowns");
      List<Variable> l = new ArrayList<Variable>();
      l.add(dataset.getVariable("eqXpoints"));
      l.add(dataset.getVariable("nbrProcessors"));

      Curve c = new Curve(x, l, dataset);
      // calculate regression
      c.regression();
      // Show functions found
      c.printFunctions(System.out, 3);
    }
  }

}
