package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.XYData;
import be.ac.garvevex.ir.data.XYRawData;
import be.ac.garvevex.ir.util.OneObjectList;
import be.ac.garvevex.ir.util.UserPreferences;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.ContinuousVariable;
import edu.cmu.tetrad.data.DataLoaders;
import edu.cmu.tetrad.data.DataSet;
import edu.cmu.tetrad.data.DiscreteVariable;
import edu.cmu.tetrad.data.DoubleColumn;
import edu.cmu.tetrad.data.Variable;

import flanagan.math.Fmath;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * This class contains all the learning functions that can be called on a curve
 * consisting of an x-axis and one or more y-axes (dependent variables)
 */
public class Curve {
  /**
   * The first variable is the independent one and the rest are dependent. vars must not be empty,
   * because get(0) would throw.
   */
  public Curve(java.util.List<Variable> vars, DataSet data){
    mIndependentVar = vars.get(0);
    mDependentVars = new ArrayList<Variable>();
    for(int i=1; i<vars.size(); i++)
      mDependentVars.add(vars.get(i));
    mData = data;
  }

  public Curve(Variable independentVar, List<Variable> dependentVars, DataSet data){
    mIndependentVar = independentVar;
    // The list is stored as given, not copied.
    mDependentVars = dependentVars;
    mData = data;
  }

  public Curve(Variable independentVar, Variable dependentVar, DataSet data){
    this(independentVar, (List<Variable>) new OneObjectList<Variable>(dependentVar), data);
  }

  /**
   * The curve y = f(x) of the points of xy: its y column is the independent variable, its x column
   * the dependent one.
   */
  public Curve(XYData xy){
    this(xy.yData().getVariable(), xy.xData().getVariable(), dataSet(xy));
  }

  /** The curve y = f(x) of the points (x[i], y[i]). */
  public Curve(double[] y, double[] x){
    this(new XYRawData(new DoubleColumn("x", "", x), new DoubleColumn("y", "", y)));
  }

  private static DataSet dataSet(XYData xy){
    DataSet data = new DataSet();
    data.setName(xy.GetName());
    data.addColumn(xy.xData());
    data.addColumn(xy.yData());
    return data;
  }

  public float complexity(Variable dependentVar) {
    return 0;
  }

  public Iterator functions(){
    return mBestFunctions.iterator();
  }

  /** Prints all learnt functions to System.out. */
  public void printFunctions(){
    printFunctions(System.out, mBestFunctions.size());
  }

  public void printFunctions(PrintStream stream, int nbr){
    int i=0;
    // Prints at most nbr functions, in increasing K order, each evaluated with the full row count.
    for(Iterator bfi=mBestFunctions.iterator(); bfi.hasNext() && i<nbr;) {
      i++;
      LearnableFunction f = (LearnableFunction) bfi.next();
      int n = mData.getMaxRowCount();
      stream.print("Learnt function "+i+": "
                         +f+" (STDDEV="+Fmath.truncate(f.stdDev(), 3)
                         +              ", error="+Fmath.truncate(f.error(n), 3)
                         +              ", complexity="+Fmath.truncate(f.complexity(n), 3)
                         +              ", K="+Fmath.truncate(f.kolmogorovComplexity(n), 3)+")\n");
    }
  }

  /**
   * Show this curve in a chart together with its calculated functions.  This
   * works only for curves with one dependent variable.
   */
  public void showFunctions(){
    // Only a single dependent variable can be charted; for any other count nothing happens.
    if(mDependentVars.size()==1){
      Variable dependentVar = (Variable) mDependentVars.get(0);
      XYData data = new XYRawData((ColumnExt) mData.get(dependentVar), (ColumnExt)mData.get(mIndependentVar));
      ChartOptions opt = new ChartOptions("Regression", data);
      for( Iterator bfi=mBestFunctions.iterator(); bfi.hasNext(); ) {
        UniVarLearnableFunction f = (UniVarLearnableFunction) bfi.next();
        opt.addFunction(f);
      }
      opt.mConnectDataPoints = false;
      opt.mPointSize = 4;
      opt.show();
    }
  }

  // Data
  static final public int PRECISION = 16;
  /**
   * 2^16 = 65536; ConstantFunction scales the data range to this value.
   */
  static final public int RANGE_PRECISION = (int)Math.pow(2, PRECISION);
  Variable mIndependentVar;
  List<Variable> mDependentVars;
  DataSet mData;
  List mFunctions = new ArrayList();
  TreeSet mBestFunctions;


  @Override
  public String toString() {
    // mBestFunctions stays null until regression() has run.
    if(mBestFunctions==null)
      return mIndependentVar+"=f"+mDependentVars+": yet to be calculated";

    // first() is the function with the lowest K.
    return mBestFunctions.first().toString();
  }

  /**
   * Replaces earlier results. The exceptions thrown by selectPossibleFunctions for an unsupported
   * variable set pass through to the caller.
   */
  public LearnableFunction regression() {
    mFunctions = selectPossibleFunctions(mIndependentVar, mDependentVars);
    // With onlyPolynomials set, only the polynomials among them are learnt.
    if (onlyPolynomials)
      mFunctions.removeIf(f -> !(f instanceof SimplePolynomial));

    mBestFunctions = learn(mFunctions, mData);

    return (LearnableFunction) mBestFunctions.first();
  }

  /** Learns the given functions instead of the possible ones; returns the one of lowest K. */
  public LearnableFunction regression(List<? extends LearnableFunction> functions) {
    mFunctions = functions;

    mBestFunctions = learn(mFunctions, mData);

    return (LearnableFunction) mBestFunctions.first();
  }

  /** Whether regression() considers the polynomials only; shared by all curves. */
  static public boolean onlyPolynomials = false;

  public static List<Function> selectPossibleFunctions(Variable independentVar, List<Variable> dependentVars) {
    List<Function> functions = new ArrayList<Function>();
    if(dependentVars.size()==0)
      throw new UnsupportedOperationException("mDependentVars.size() == 0");
    else if(dependentVars.size()==1){
      Variable dependentVar = (Variable) dependentVars.get(0);
      if ((dependentVar instanceof DiscreteVariable) ||
          (independentVar instanceof DiscreteVariable)) {
        throw new UnsupportedOperationException("Learning a function with a discrete variable ("+
                                                   ((dependentVar instanceof DiscreteVariable) ? dependentVar : independentVar)
                                                   +") is not supported");
      }

      // ConstantFunction takes only the independent variable, so it is the baseline that ignores
      // the dependent one.
      functions.add(new ConstantFunction(independentVar));
      functions.add(new UniVarLineair(independentVar, dependentVar));
      functions.add(new JumpFunction(independentVar, dependentVar));
      functions.add(new SimplePolynomial(independentVar, dependentVar, 2));
      functions.add(new SimplePolynomial(independentVar, dependentVar, 3));
      functions.add(new SimplePolynomial(independentVar, dependentVar, 4));
      functions.add(new SimplePolynomial(independentVar, dependentVar, 1, 1));
      functions.add(new SimplePolynomial(independentVar, dependentVar, 2, 2));
      functions.add(new SimplePolynomial(independentVar, dependentVar, 3, 3));
      functions.add(new SimplePolynomial(independentVar, dependentVar, 4, 4));
      functions.add(new NthRoot(independentVar, dependentVar, 2));
      functions.add(new NthRoot(independentVar, dependentVar, 3));
      functions.add(new NthRoot(independentVar, dependentVar, 4));
    } else if(dependentVars.size()==2){
      Variable firstVar = dependentVars.get(0);
      Variable secondVar = dependentVars.get(1);
      if ((firstVar instanceof ContinuousVariable) &&
          (secondVar instanceof ContinuousVariable)) {
        // Linear
        functions.add(new Linear(independentVar, dependentVars));
        // Product
        functions.add(new Product(independentVar, dependentVars));
        // Quotient
        for( Iterator dvi=dependentVars.iterator(); dvi.hasNext(); ) {
          Variable v = (Variable) dvi.next();
          List<Variable> l = new ArrayList<Variable>(dependentVars);
          l.remove(v);
          l.add(0, v);
          functions.add(new Quotient(independentVar, l));
        }
        functions.add(new Polynomial(independentVar, new Product(independentVar, dependentVars),
                                                     1, 0));
        functions.add(new Polynomial(independentVar, new Product(independentVar, dependentVars),
                                                     2, 0));
        functions.add(new Polynomial(independentVar, new Product(independentVar, dependentVars),
                                                     2, 2));
        // glfunctions holds the same terms as lfunctions plus the product term.
        List<LearnableFunction> glfunctions = new ArrayList<LearnableFunction>();
        glfunctions.add(new ValueFunction(0, dependentVars.get(0)));
        glfunctions.add(new ValueFunction(1, dependentVars.get(1)));
        glfunctions.add(new Product(independentVar, dependentVars));
        List<LearnableFunction> lfunctions = new ArrayList<LearnableFunction>();
        lfunctions.add(new ValueFunction(0, dependentVars.get(0)));
        lfunctions.add(new ValueFunction(1, dependentVars.get(1)));
        functions.add(new LinearGeneral(independentVar, dependentVars, lfunctions));
        functions.add(new LinearGeneral(independentVar, dependentVars, glfunctions));
        // Returning here keeps the continuous case out of the discrete handling below.
        return functions;

      }

      // Apply one discrete and one continuous variable here
      DiscreteVariable discrVar =(DiscreteVariable) ((firstVar instanceof DiscreteVariable) ? firstVar : secondVar);
      List<Variable> depVars = new OneObjectList<Variable>(
          (firstVar instanceof DiscreteVariable) ? secondVar : firstVar);
      functions.add(new FunctionDiscr(independentVar, discrVar, depVars));
    } else {
      throw new UnsupportedOperationException("selectPossibleFunctions doesn't work for mDependentVars.size() > 2");
    }

    return functions;
  }

  /**
   * The set is ordered by K on getMaxRowCount rows. A function whose K equals one already in the
   * set is not added, because the comparator returns 0.
   */
  public static TreeSet<LearnableFunction> learn(List functions, DataSet data) {
    // Calculate the possibilities for y and sort them
    TreeSet<LearnableFunction> bestFunctions = new TreeSet<LearnableFunction>(new CurveComplexityComparator(data.getMaxRowCount()));
    for( Iterator fi=functions.iterator(); fi.hasNext(); ) {
      LearnableFunction f = (LearnableFunction) fi.next();

      double sumOfSquares = f.learn(data);
      // if NaN coming, something is wrong
      if(Double.isNaN(sumOfSquares)){
        System.err.println("Problem in learning "+f.type()+" for "+f.fString()+": gives NaN as sumOfSquares!!");
      }

      // Add the function to the table (sorted)
      bestFunctions.add(f);
    }

    return bestFunctions;
  }

  /**
   * Load the dataset from the datafile, learn the given functions on it and
   * print them sorted by their kolmogorov complexity.
   */
  static void compareCurves(String datafile, String functionDefs[][]){
    // The path is built with a backslash separator.
    File file = new File(UserPreferences.getFileSaveLocation()+"\\"+datafile);
    DataSet dataset = DataLoaders.loadDataFromFile(file);
    // If loading fails, the user is asked to pick the file.
    if(dataset==null){
      System.err.println("File "+datafile+" not found in "+UserPreferences.getFileSaveLocation());
      dataset = DataLoaders.loadDataFromFile(DataLoaders.chooseFile("Choose file with dataset"));
      if(dataset==null)
        return;
    }

    int dataSize = dataset.getMaxRowCount();
    TreeSet<LearnableFunction> functions = new TreeSet<LearnableFunction>(new CurveComplexityComparator(dataSize));
    for( String[] functionDef : functionDefs ) {
     List<Variable> vars = new ArrayList<Variable>();
      for( String s : functionDef ) {
       Variable v = dataset.getVariable(s);
        if(v==null)
          throw new IllegalArgumentException("Variable "+s+" is not in dataset "+datafile);
        vars.add(v);
      }
      Curve c = new Curve(vars, dataset);
      functions.add(c.regression());
    }

    System.out.println(datafile+":");
    // minK = 0 means not yet set. The first (lowest K) line sets it, and later lines show their
    // distance from it. A lowest K of exactly 0 leaves minK at 0, so no deltaK is shown.
    double minK=0;
    int i=0;
    for( Iterator<LearnableFunction> it=functions.iterator(); it.hasNext(); ) {
      LearnableFunction f = it.next();
      // Show the functions with their complexity and the difference with the simplest one
      double K = f.kolmogorovComplexity(dataSize);
      // Rounds by adding 0.4999 and truncating: 12.5 prints 12, and 12.5001 prints 13.
      System.out.println(" ("+i+") "+f+" (K="+((int)(K+0.4999))
                         +              (minK!=0 ?((", deltaK="+Fmath.truncate(K-minK, 1))):"")+")");
      if(minK==0)
        minK=K;
      i++;
    }
  }

  /**
   * Static and shared by all callers; it is written by every selectSimplestFunction call.
   */
  static public double deltaK = 0;

  /**
   * Give a list of LearnOperations and return the one that best fits the data
   * @return The list of variables used for the best LearnOperation (simplest) or null
   *         if no learnoperation could be made
   * @param functions The list of possible independent/dependent variables
   *                  meaning lists of [indepvar, dependentvar1, dependentvar2, ...]
   */
  public static List<Variable> selectSimplestFunction(DataSet data, List<List<Variable>> functions) {
    // Learn for the given dataset all component relations, and find out which of them
    // are most likely choices
    TreeSet<LearnableFunction> curves = new TreeSet<LearnableFunction>(new CurveComplexityComparator(data.getMaxRowCount()));
    // Any exception during one regression aborts the whole selection and returns null.
    for( List<Variable> vars : functions ) {
      try {
        Curve c = new Curve(vars, data);
        curves.add(c.regression());
      } catch (Exception e) {
        System.err.println("Error with regression in select simplest relations: "+e);
        return null;
      }
    }

    // Print statistics
    int i=0;
    for( Iterator<LearnableFunction> bfi=curves.iterator(); bfi.hasNext();) {
      LearnableFunction f = bfi.next();
      double k = f.kolmogorovComplexity(data.getMaxRowCount());
      System.out.println("Eq. function "+f.fString()+": "+ f.type()+" (K="+Fmath.truncate(k, 3)+")");
      i++;
    }

    // An empty functions list leaves curves empty, and first() then throws.
    LearnableFunction simplestFunction = curves.first();
    double k = simplestFunction.kolmogorovComplexity(data.getMaxRowCount());

    // Calculate the difference between the k for the simplest function
    // and the next simplest one
    Iterator<LearnableFunction> it=curves.iterator();
    it.next();
    if(it.hasNext())
      deltaK = it.next().kolmogorovComplexity(data.getMaxRowCount())-k;
    else
      deltaK = k; // There has been no other equation

    // read out the dependent variables of the simplest function
    ArrayList<Variable> simplest = null;
    try {
      simplest = new ArrayList<Variable>(simplestFunction.getDepVars());
    } catch (ArrayIndexOutOfBoundsException e) {
      System.out.println("depvars: "+simplestFunction.getDepVars()+" size "+simplestFunction.getDepVars().size());
      return null;
    }
    // The independent variable goes to index 0, matching the [indepvar, depvar1, ...] input
    // format.
    simplest.add(0, simplestFunction.getIndepVar());

    return simplest;
  }

  public static void main(String[] args) {

    DataSet dataset = DataLoaders.loadDataFromFile();
    if(dataset!=null){
      // Create curve 1
      Variable x = dataset.getVariable("dataComm");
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

  static public void determDataCurves(){
    String datafile = "determDataThreeNodeEq_nbr100_err20.txt";

    // Each call compares three curves from the same file, sorted by K.
    compareCurves(datafile, new String[][]{{"A","D"}, {"D","E"}, {"E","D"}});

            compareCurves(datafile, new String[][]{{"D","A"}, {"D","E"}, {"E","D"}});

              compareCurves(datafile, new String[][]{{"A","E"}, {"D","E"}, {"E","D"}});

              compareCurves(datafile, new String[][]{{"E","A"}, {"D","E"}, {"E","D"}});

            compareCurves(datafile, new String[][]{{"F","A"}, {"F","D"}, {"F","E"}});

            compareCurves(datafile, new String[][]{{"A","F"}, {"D","F"}, {"E","F"}});

            compareCurves(datafile, new String[][]{{"G","A"}, {"G","D"}, {"G","E"}});

            compareCurves(datafile, new String[][]{{"A","G"}, {"D","G"}, {"E","G"}});

            compareCurves(datafile, new String[][]{{"H","A"}, {"H","D"}, {"H","E"}});

            compareCurves(datafile, new String[][]{{"A","H"}, {"D","H"}, {"E","H"}});


  }
}
