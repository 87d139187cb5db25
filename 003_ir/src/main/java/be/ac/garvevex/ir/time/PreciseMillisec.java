package be.ac.garvevex.ir.time;

import net.java.dev.preciseInternalDate.PreciseInternalDate;

/**
 * Millisecond wall-clock source.
 */
public class PreciseMillisec implements Time {
  // how to check the accuracy
  // - compute the minimum time difference between two successive calls
  // - compute the overhead of one time call d(t)dt 
  
  public long time() {
    return PreciseInternalDate.currentTimeMillis();
  }

  
  public float toSeconds() {
    // Multiply a time() difference by this to get seconds, e.g. 1500 ms is 1.5 s.
    return 1f/1000;
  }
  public String units() {
    return "ms";
  }
  public String methodname() {
    return "preciseInternalDate.currentTimeMillis()";
  }

}
