/*
 * Orders learnable functions by their Kolmogorov complexity at one fixed data size, lowest first,
 * so a TreeSet built with it yields the simplest function first.
 */
package be.ac.garvevex.ir.data.functions;

import java.util.Comparator;

public class CurveComplexityComparator implements Comparator<LearnableFunction> {
  int mDataSize;
  public CurveComplexityComparator(int dataSize){
    mDataSize = dataSize;
  }

  public int compare(LearnableFunction f0, LearnableFunction f1){
    if(f0.kolmogorovComplexity(mDataSize) <f1.kolmogorovComplexity(mDataSize))
      return -1;
    else if(f0.kolmogorovComplexity(mDataSize)>f1.kolmogorovComplexity(mDataSize))
      return 1;

    // Equal K gives 0, which a TreeSet treats as a duplicate and does not add.
    return 0;
  }
}
