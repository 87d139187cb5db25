/*
 * Stopwatch over a high-resolution timer. start zeroes the total and opens a segment, pause and
 * stop fold the open segment into elapsed, and continueChrono opens a new one. The running flag
 * keeps a segment from being counted twice.
 */
package be.ac.garvevex.ir.time;

import com.vladium.utils.timing.ITimer;
import com.vladium.utils.timing.TimerFactory;

public class HrChrono implements ChronoInterface {

  final ITimer time = TimerFactory.newTimer();
  boolean running = false;

  long starttime;
  long endtime;
  /**
   * Timestamp where the open segment began; it is read only while running is true.
   */
  long measuretime;
  long elapsed;
  public long start() {
    elapsed = 0;
    starttime = time.getTimeNs();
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
    long stop = time.getTimeNs();
    if (running) {
      elapsed += stop - measuretime;
      running = false;
    }
    return stop;
  }
  public long continueChrono() {
    long start = time.getTimeNs();
    // If the stopwatch is already running, the current segment start is kept.
    if (!running) {
      measuretime = start;
      running = true;
    }
    return start;   
  }
  public long stop() {
    this.endtime = time.getTimeNs();
    if (running) {
      elapsed += this.endtime - measuretime;
      running = false;
    }
    return this.elapsed;
  }
  public long elapsedtime() {
    return this.elapsed;
  }
  public long endtime() {
    return this.endtime;
  }
  public String timemethodname() {
    return "comm.vladium.utils.timing.hrtime";
  }
  public String units() {
    return "us";
  }  
  public String toString() {
    // Splits elapsed by factors of 1000: 2,345,678 gives sec=2 and ms=345, so the result is "2s
    // 345ms".
    long sec = elapsed / 1000000;
    long res = elapsed % 1000000;
    long ms = res / 1000;
    long us = res % 1000;
    if (sec > 100)
      return sec+"s";
    if (sec > 0)
      return sec+ "s "+ ms+"ms";
    if (ms > 100)
      return ms+"ms";
    if (ms > 0)
      return ms+ "ms "+ us+"us";
    return us+"us";
  }
}
