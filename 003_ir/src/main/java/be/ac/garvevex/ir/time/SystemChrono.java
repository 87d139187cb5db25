/*
 * Stopwatch over System.nanoTime divided down to microseconds, optionally named, and started by
 * its constructors. pause and stop add the open segment to elapsed, and continueChrono reopens
 * one. toString renders the total as hours and minutes, minutes and seconds, or smaller units.
 */
package be.ac.garvevex.ir.time;

public class SystemChrono implements ChronoInterface {

  boolean running = false;
  private String name;
  
  public SystemChrono(String name) {
    this.name = name;
    this.start();
  }
  public SystemChrono() {
    this("");
  }
  
  private long starttime;
  private long endtime;
  private long measuretime;
  private long elapsed;
  
  public long start() {
    elapsed = 0;
    // Integer division truncates each reading to whole microseconds, so every stored timestamp and
    // elapsed are in microseconds.
    starttime = System.nanoTime() / 1000;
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
    long stop = System.nanoTime() / 1000;
    if (running) {
      elapsed += stop - measuretime;
      running = false;
    }
    return stop;
  }
  public long continueChrono() {
    long start = System.nanoTime() / 1000;
    if (!running) {
      measuretime = start;
      running = true;
    }
    return start;   
  }
  public long stop() {
    this.endtime = System.nanoTime() / 1000;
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
    return "System.nanoTime()";
  }
  public String units() {
    return "us";
  }
  public String toString() {
    long sec = elapsed / 1000000;
    long res = elapsed % 1000000;
    long ms = res / 1000;
    long us = res % 1000;
    // Example: 3,725,000,000 us is 3725 s, so min=62 and sec=5; min>60 then gives h=1, min=2 and
    // "1h 2m", dropping the seconds. Exactly 60 minutes stays as "60m ...".
    if (sec >= 60) {
      long min = sec / 60;
      sec = sec % 60;
      if (min > 60) {
        long h = min / 60;
        min = min %60;
        return h+"h " + min+"m";
      }
      return min + "m " + sec + "s";
    }
    if (sec > 0)
      return sec+ "s "+ ms+"ms";
    if (ms > 100)
      return ms+"ms";
    if (ms > 0)
      return ms+ "ms "+ us+"us";
    return us+"us";
  }
  
}
