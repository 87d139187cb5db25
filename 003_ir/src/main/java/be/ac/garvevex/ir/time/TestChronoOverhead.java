package be.ac.garvevex.ir.time;

/**
 * Measures the cost of one start/stop pair for each chrono listed in main.
 */
public class TestChronoOverhead {

  public static void main(String[] args) {
    ChronoInterface[] chronos = new ChronoInterface[]{
        new HrChrono()
    };
    for (ChronoInterface chrono : chronos)
      testOverhead(chrono, false);
  }
  
  static boolean warmup = true;
  
  // here we should check whether the overhead is not affected by the fact that successive restarts are done
    // as far as I can tell, this remained affected by warmup overhead
    //TODO: check windows
    static final int NBR_RUNS = 100000;
    /** Test the overhead of the different possibile measuring statements
     * 
     * Test first a hot-spot warmup loop
     * Then test the overhead for 100.000 measurements
     * Then divide the accumulate time by this number
     * 
     */
    static float testOverhead(ChronoInterface chrono, boolean printDetails) {
      // The 300 unmeasured cycles let the hot code be compiled before timing begins.
      if (warmup)
        for (int i = 0; i < 300;i++) {chrono.start();chrono.stop();};
       // create a chrono to measure it!
      ChronoInterface ovhchrono = new HrChrono();
      ovhchrono.start();
      for (int i = 0; i < NBR_RUNS; i++) {
        chrono.start(); 
        chrono.stop();    
      }
      ovhchrono.stop();
      long diff = ovhchrono.elapsedtime();
      // Average cost per start/stop pair, e.g. diff=5_000_000 over 100000 runs gives 50.
      float ovh = diff / (float) NBR_RUNS;
      System.out.println("Overhead of Chrono with "+ chrono.timemethodname() + " = " + ovh + chrono.units());
      return ovh;
    }
   /**
    * measures a known calculation (pi) repeatedly with the given chrono
    * and prints the measured time per iteration
    */
    static float testOverheadWithCalculation(ChronoInterface chrono, boolean printDetails) {
      float ovh = 0;
      int N= 10000000;
      for (int i = 0; i < 20; i++) {
        chrono.start();
        calcPI(N);
        chrono.stop();
        // Each pass restarts the chrono, so elapsedtime covers one calcPI call only.
        System.out.println("Time to calculate pi: "+ chrono.elapsedtime() + chrono.units() + " with "+ N + " iterations (" + (chrono.elapsedtime()/(float)((N / 2 + 2) / 4)) + chrono.units() +"/op)"  );
      }
      return ovh;
    }
    static double calcPI(int n) {
      double pi = 0;
      // Sums paired Leibniz terms with i=1,5,9,... below n/2 (integer division). For n=10 only i=1
      // runs, giving 4-4/3≈2.667.
      for (double i = 1; i < n / 2; i += 4) {
        pi += 4 / i - 4 / (i + 2);
      }
      return pi;
    }
}
