package be.ac.garvevex.ir.time;

public class TimeFactory {

  /**
   * Creates a Time object given the performance requirements
   * @param lowOverheadOverPrecision true, if the highest precision is not really necessary, but performance is
   */
  public static Time getTimeObject(boolean lowOverheadOverPrecision) {
    return new PreciseNanoTime();
  }
  
}
