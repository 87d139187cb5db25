/*
 * Stopwatch over PreciseInternalDate nanosecond readings, with the same segment logic as the other
 * chronos. The constructor starts it, pause and stop add the open segment to elapsed, and
 * continueChrono reopens one. toString scales elapsed nanoseconds down to seconds, milliseconds
 * and microseconds.
 */
package be.ac.garvevex.ir.time;

import net.java.dev.preciseInternalDate.PreciseInternalDate;

public class PreciseChrono implements ChronoInterface {

  boolean running = false;

  long starttime;
  long endtime;
  long measuretime;
  long elapsed;
  
  /**
   * Starting here means a newly built instance is already measuring; calling start again zeroes
   * the total.
   */
  public PreciseChrono(){
    this.start();
  }
  
  public long start() {
    elapsed = 0;
    starttime = PreciseInternalDate.currentTimeNanos();
    measuretime = starttime;
    running = true;
    return starttime;
  }
  public long restart() {
    return start();
  }
  public long starttime() {
    return this.starttime;
  }
  public long pause() {
    long stop = PreciseInternalDate.currentTimeNanos();
    // A second pause, or a stop after a pause, adds nothing to elapsed.
    if (running) {
      elapsed += stop - measuretime;
      running = false;
    }
    return stop;
  }
  public long continueChrono() {
    long start = PreciseInternalDate.currentTimeNanos();
    if (!running) {
      measuretime = start;
      running = true;
    }
    return start;   
  }
  public long stop() {
    this.endtime = PreciseInternalDate.currentTimeNanos();
    if (running) {
      elapsed += this.endtime - measuretime;
      running = false;
    }
    return this.elapsed;
  }
  public long elapsedtime() {
    return elapsed;
  }
  public long endtime() {
    return this.endtime;
  }
  public String timemethodname() {
    return "preciseInternalDate.currentTimeNanos()";
  }
  public String units() {
    return "ns";
  }
  public String toString() {
    // Example: 1,234,567,890 ns gives s=1, ms=234 and us=567, printed as "1s 234ms".
    long s = elapsed/1000000000;
    long res = elapsed % 1000000000;
    long ms = res / 1000000;
    res = res % 1000000;
    long us = res / 1000;

    if (s > 100)
      return s+"s";
    if (s > 0)
      return s+ "s "+ ms+"ms";
    if (ms > 100)
      return ms+"ms";
    if (ms > 0)
      return ms+ "ms "+ us+"us";
    return us+"us";
  }
}
