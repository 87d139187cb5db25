package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.util.StatUtils;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.DataUtils;
import edu.cmu.tetrad.data.Variable;

import flanagan.math.Fmath;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for constant functions (concstant function of an variable)
 */
public class ConstantFunction implements UniVarLearnableFunction {

  /**
   * Creates a constand function for an lone variable
   */
  public ConstantFunction(Variable indepVar) {
    mIndepVar = indepVar;
  }

  /**
   * The constant depends on no other variable, so only its single parameter counts toward the
   * complexity.
   */
  public int nbrVariables() {
    return 0;
  }

  public List getDepVars() {
    return new ArrayList();
  }

  public Variable getIndepVar() {
    return mIndepVar;
  }

  public int nbrParameters() {
    return 1;
  }

  public int nbrOperationBits() {
    return 0;
  }

  public double f(double[] x) {
    return mConstant;
  }

  public double f(double x) {
    return mConstant;
  }

  /**
   * param[0] holds the constant itself.
   */
  public double function(double[] param, double[] x) {
    return param[0];
  }

  public double stdDev() {
    return mStdDev;
  }

  /**
   * The error in bits: log2 of the scaled standard deviation (plus one) for each data point
   */
  public double error(int dataSize) {
    // The +1 keeps a zero deviation at 0 bits. For example, stdDev*yScale = 3 gives log2(4) = 2
    // bits per point, so 100 points cost 200 bits.
    return Math.log(mStdDev*yScale+1)/Math.log(2)*dataSize;
  }


  /**
   * The complexity K(param_bits|data_length)
   */
  public double complexity(int dataSize) {
    return StatUtils.complexityOfParameters(nbrParameters(), dataSize) +
    nbrOperationBits();
  }

  /**
   * The kolmogorov complexity : error(eps|function(data_length),data_length)
   * + complexity(function|data_length)
   */
  public double kolmogorovComplexity(int dataSize) {
    return error(dataSize)+complexity(dataSize);
  }

  /**
   * Learn the constant that approximates the values of the independent
   * variable in the dataset
   */
  public double learn(DataSet dataset) {
    ColumnExt yCol = (ColumnExt)dataset.getColumn(mIndepVar);
    // A constant column (max == min) leaves yScale unchanged, which avoids dividing by zero.
    // Otherwise the range is scaled to RANGE_PRECISION; a range of 10 gives yScale = 6553.6.
    if(yCol.max()!=yCol.min())
      yScale = Curve.RANGE_PRECISION/(yCol.max()-yCol.min());
    // get the data in a form this function can use
    double[] y = DataUtils.toDoubleArray(yCol.getRawData(), yCol.size());
    // x is null here; the array overload never reads it.
    return learn(null, y);
  }

  /**
   * Returns the sum of squares, which Curve.learn checks for NaN.
   */
  public double learn(double[][] x, double[] y) {
    double mean = 0;
    for(int i=0; i<y.length; i++)
      mean += y[i];
    mean /= y.length;
    mConstant =StatUtils.mean(y);
    double sumOfSquares = StatUtils.SSX(y);
    // Divides by n, not n-1, so this is the population standard deviation.
    mStdDev = Math.sqrt(sumOfSquares/y.length);
    return sumOfSquares;
  }



  //Data
  Variable mIndepVar;
  double mConstant;
  double mStdDev;

  /**
   * Needed to be able to calculate the cost without the effect of error
   * that comes from the y_scale
   */
  double yScale = 1;

	/**
	 * Get the type of this function as a String
	 */
  public String type(){
    return "Constant";
  }

  public String toString(){
    return mIndepVar+" = "+Fmath.truncate(mConstant, 3);
  }

	/**
	 * Show this function as &lt;depvar&gt;=f(&lt;indepvar&gt;...)
	 */
  public String fString(){
    return mIndepVar+"=f()";
  }
}
