package be.ac.garvevex.ir.time;

import net.java.dev.preciseInternalDate.PreciseInternalDate;

/**
 * Nanosecond source. Only differences between two calls are meaningful.
 */
public class PreciseNanoTime implements Time {
  // how to check the accuracy
  // - compute the minimum time difference between two successive calls
  // - compute the overhead of one time call d(t)dt 
  
  public long time() {
    return PreciseInternalDate.currentTimeNanos();
  }

  
  public float toSeconds() {
    // One nanosecond in seconds, e.g. 2_000_000_000 ns is 2 s.
    return 1f/1000000000;
  }
  public String units() {
    return "ns";
  }
  public String methodname() {
    return "preciseInternalDate.currentTimeNanos()";
  }

}
