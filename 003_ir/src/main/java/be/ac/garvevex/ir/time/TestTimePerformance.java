package be.ac.garvevex.ir.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class TestTimePerformance {



  public static void main(String[] args) {
    Time[] times = new Time[] {
        new SystemMillisec(),
        new PreciseMillisec(),
        new SystemNanoTime(),
        new PreciseNanoTime(),
        new HrTime()
    };
    // Test time correctness
    // (a) Accuracy/resolution
    //  - high resolution means some time call will return the same result
    //  - a counter for the number of corresponding calls can be used
    //  -> higher resolution does not mean the measurement bits are used
    
     //  (b) Continuity 
     //   - compute time difference between two consecutive calls
     //   - if we take the difference between three consecutive calls, we can see how long it takes, measures the overhead
     //   - check with other thread active (Garbage collector) to check the problems with drifting clock
    
    // Test the overhead of a time call
    // (c) Performance/overhead
    
    // Test robustness
    // (d) deviation in case of a drift
    testThreadSleep(times);
    
    System.out.println();
    for (Time time : times)
      testAccuracy(time, false);
    
    System.out.println();
    for (Time time : times)
      testOverhead(time);
  }
  static void testThreadSleep(Time[] times) {
    int SLEEP_TIME = 1000; //in milliseconds
    // Each source gets its own start and delay slot at the same index.
    long[] starts = new long[times.length];
    long[] delays = new long[times.length];
    for (int i = 0; i < times.length; i++)
      starts[i] = times[i].time();
    try{
      Thread.sleep(1000);
    }catch (InterruptedException ie) { ie.printStackTrace() ; }
    // Reads after the sleep go in reverse order, so each source's interval encloses those of the
    // sources read after it.
    for (int i = times.length - 1; i >=0; i--)
      delays[i] = times[i].time() - starts[i];
    System.out.println("Sleep time "+SLEEP_TIME+"ms is measured as: ");
    for (int i = 0; i < times.length; i++)
      System.out.println("By "+times[i].methodname() +" :" + delays[i] +times[i].units());
  }
  static boolean warmup = true;
  
// here we should check whether the overhead is not affected by the fact that successive restarts are done
  // as far as I can tell, this remained affected by warmup overhead
  //TODO: check windows
  static final int NBR_RUNS = 100000;
  /**
   * Collects all samples first and analyses them afterwards, so the analysis cost never appears as
   * a gap between samples.
   */
  static void testAccuracy(Time timeMeas, boolean printDetails) {
    // measures the deltas between successive distinct time values:
    // minimum, maximum, average and distribution over [0-50] [50-500] [500-5000] [>5000]
    
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss:SSS");
    
    int size = 1000000;

    // Unmeasured calls let the time call be compiled before sampling.
    if (warmup)
      for (int i = 0; i < 300;i++) {timeMeas.time();};
    
    if (printDetails) {
      // test for lack of warmup
      final int TEST_SIZE = 20;
      long[] times = new long[TEST_SIZE];

      for (int i = 0; i <TEST_SIZE; i++) times[i] = timeMeas.time();
      for (int i = 1; i <TEST_SIZE; i++) System.out.print((times[i]-times[0]) + ",");
      System.out.println();
      
    }
    // One million samples, so a coarse clock shows many repeats per tick.
    long[] times = new long[size];
    for (int i = 0; i < size; i++)
      times[i] = timeMeas.time();
    
    long previousTime = times[0];
    long count = 0;
    Set<Long> deltas = new HashSet<Long>();
    long delta = 0;
    long mindelta = Long.MAX_VALUE;
    long maxdelta = Long.MIN_VALUE;
    long avgDelta = 0;
    int ctr = 0;
    int L50 = 0, L500 = 0, L5000 = 0, G5000 = 0;  
    // Only a strictly larger value counts as a tick. Equal or smaller readings just raise count,
    // the number of repeats before the next tick.
    for (int i = 1; i < size; i++) {
      if (times[i] > previousTime) {
        delta = times[i] - previousTime;
        deltas.add(delta);
        if (delta > 0 && delta < mindelta)
          mindelta = delta;
        if (delta > maxdelta)
          maxdelta = delta;
        avgDelta += delta;
        ctr++;
        // Bucket bounds are in the source's own units, so the same delta means different times for
        // ms and ns sources.
        if (delta < 50) L50++;
        else if (delta < 500) L500++;  
        else if (delta < 5000) L5000++;
        else G5000++;
        if (printDetails) {
          System.out.print("("+i +") " + "raw=");
          System.out.print(times[i]);
          System.out.print(" | formatted="); 
          // Date takes epoch milliseconds, so the formatted text is a calendar time only for the
          // millisecond sources.
          System.out.print(dateFormat.format(new Date(times[i])));
          System.out.print(" | frequency=");
          System.out.print(count);
          System.out.print(" | delta=");
          System.out.print(delta);
          System.out.println(timeMeas.units());
        }
        previousTime = times[i];
        count = 0;
      }
      else 
        count ++;
    }
    if (printDetails) {
      System.out.println("Accuracy for "+timeMeas.getClass());
      System.out.println("Minimum delta : " + mindelta + timeMeas.units());
      System.out.println("Maximum delta : " + maxdelta + timeMeas.units());
      // Needs at least one tick among the samples; if ctr stays 0, the long division throws
      // ArithmeticException.
      System.out.println("Average delta : " + avgDelta / ctr  + timeMeas.units() + " (ctr="+ctr+")");
      System.out.println("[0-50]="+L50+"; [50-500]="+L500+"; [500-5000]="+L5000+" >5000="+G5000);
      System.out.println();
    } else
      System.out.println("Accuracy for "+timeMeas.methodname() +": " + avgDelta / ctr + timeMeas.units()); 
  }
  
  static float testOverhead(Time time) {
    if (warmup)
      for (int i = 0; i < 300;i++) {time.time();};
    // Reference clock from TimeFactory, so the printed units are the reference's and not those of
    // the source being tested.
    Time chrono = TimeFactory.getTimeObject(false);
    long start = chrono.time();
    
    for (int i = 0; i < NBR_RUNS; i++)
      time.time();
    long stop = chrono.time();
    long diff = (stop - start);
    // Average cost per call, e.g. diff=2_000_000 over 100000 runs gives 20.
    float ovh = diff / (float) NBR_RUNS;
    System.out.println("Overhead of "+ time.methodname() + " = " + ovh + chrono.units());
    return ovh;
  }
  }
//TODO: check on HaikuOS and Android
// measure normal Algorithm without measurement
// measure normal Algorithm with measurement with HrTime
// measure normal Algorithm with System.currentTimeMillis
// compare 3 measurements
