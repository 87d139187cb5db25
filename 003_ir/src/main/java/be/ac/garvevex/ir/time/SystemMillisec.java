package be.ac.garvevex.ir.time;

/**
 * Wall-clock milliseconds. Differences can jump if the system clock is set.
 */
public class SystemMillisec implements Time {
  // how to check the accuracy
  // - compute the minimum time difference between two successive calls
  // - compute the overhead of one time call d(t)dt 
  
  public long time() {
    return System.currentTimeMillis();
  }

  
  public float toSeconds() {
    // One millisecond in seconds.
    return 1f/1000;
  }
  public String units() {
    return "ms";
  }
  public String methodname() {
    return "System.currentTimeMillis()";
  }

}
