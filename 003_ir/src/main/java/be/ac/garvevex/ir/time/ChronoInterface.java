/*
 * Stopwatch contract: start, pause, continueChrono and stop accumulate elapsed time, reported with
 * its unit and clock name.
 */
package be.ac.garvevex.ir.time;

public interface ChronoInterface {
  public long start();
  public long restart();
  public long starttime();
  public long pause();
  public long continueChrono();
  public long stop();
  public long elapsedtime();
  public long endtime();
  public String units();
  public String timemethodname();

}
