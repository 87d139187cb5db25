package be.ac.garvevex.ir.time;

public class SystemNanoTime implements Time {
  // how to check the accuracy
  // - compute the minimum time difference between two successive calls
  // - compute the overhead of one time call d(t)dt 
  
  public long time() {
    return System.nanoTime();
  }

  
  public float toSeconds() {
    return 1f/1000000000;
  }
  public String units() {
    return "ns";
  }
  public String methodname() {
    return "System.nanoTime()";
  }

}
