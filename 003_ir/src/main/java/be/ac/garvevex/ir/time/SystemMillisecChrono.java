package be.ac.garvevex.ir.time;

/**
 * Millisecond stopwatch. Only start, stop, reset, elapsedtime and time carry state; delay is the
 * total of all stop results since the last reset.
 */
public class SystemMillisecChrono implements ChronoInterface {

  private String name;

  public SystemMillisecChrono(String name) {
    this.name = name;
    this.start();
  }

  public SystemMillisecChrono() {
    this("");
  }

  private long startTime;
  private long delay;
  private long partial;


  public long start() {
    startTime = System.currentTimeMillis();
    return startTime;
  }
  public long restart() {return 0;}
  public long starttime() {return 0;}
  public long continueChrono() {return 0;}
  public long pause() {return 0;}
  public long endtime() {return 0;}
  public long elapsedtime() {return delay;}
  /** restarts the chronometer and returns the total delay till now
   * 
   * @return the total delay till now
   */
  public long reset() {
    // Restart first so the new interval begins before the old total is handed back.
    this.start();
    long _delay = delay;
    delay = 0;
    partial = 0;
    return _delay;
  }
  public String timemethodname() {return null;}
  public String units() {return "ms"; }

  /** returns the system time in millisecond when the chronometer was started
   * 
   * @return the system time in millisecond when the chronometer was started
   */
  public long startTime() {
    return startTime;
  }

  /** measures the time since the last start, adds it to the total and returns it
   * 
   * @return the time in milliseconds since the last start
   */
  public long stop() {
    // stop does not move startTime. Two stops after one start both measure from that start and
    // both add to delay.
    partial = System.currentTimeMillis() - startTime;
    delay += partial;
    return partial;
  }

  /** returns the total measured time
   * 
   * @return the total measured time in milliseconds
   */
  public long time() {
    return delay;
  }

  /** returns a partial result, the total measurement and a String description
   * 
   * @return a String containing the partial result, the total measurement and a String description
   */

  public String toString() {
    // Calling toString on an untouched chrono records a stop as a side effect, which changes delay
    // and partial.
    if (delay == 0)
      this.stop();
    // delay equals partial when only one stop has been taken since reset, so only one value is
    // printed.
    if (delay == partial)
      return (name.equals("") ? "" : name + ":") + formatTime(delay, true)+ "s";
    return (name.equals("") ? "" : name + ":") + formatTime(partial, true)+ "s, total: " + formatTime(delay, true)+ "s";
  }

  public static class Time {
    /** The time in milliseconds*/
    public long time;
    /** The number of hours*/
    public final int hours;
    /** The number of minutes*/
    public final int minutes;
    /** The number of seconds*/
    public final int seconds;
    /** The number of milliseconds*/
    public final long millis;

    ///@param time The time in milliseconds.
    public Time(long time) {
      // Example: time=3_723_456 gives hours=1, minutes=2, seconds=3, millis=456. The field time is
      // assigned here.
      this.time = time;
      this.hours = (int)(time/(60L*60L*1000L));
      this.minutes = (int)((time - (60*60*1000)*hours)/(60L*1000L));
      this.seconds = (int)((time - (60*60*1000)*hours - (60*1000)*minutes) /  1000L);
      this.millis = time - (60*60*1000)*hours - (60*1000)*minutes - 1000*seconds;
    }
  }

  /** Convert a time in millisecond to a String
   * @param time The time in milliseconds.
   * @param evenMillis true if the millisecond has to be added to the String
   * @return The formated time
   */
  public static String formatTime(long time, boolean evenMillis) {
    return formatTime(new Time(time), evenMillis);
  }
  /** Convert a Time object to a String
   * @param time A Time object
   * @param evenMillis true if the millisecond has to be added to the String
   * @return The formated time
   */
  public static String formatTime(Time time, boolean evenMillis) {
    // Output shapes: 3_723_456 ms gives "1h02:03.456", 65_000 gives "1:05", and 5_000 gives "5".
    // Zero millis are omitted.
    String format = "";
    if (time.time < 0) {
      format = "-";
      time = new Time(0);
    }

    if (time.hours != 0)
      format += time.hours + "h";

    // Minutes appear whenever hours or minutes are non-zero, and are padded to two digits only
    // after an hour.
    if (!(time.hours == 0 && time.minutes == 0)) {
      if (time.hours != 0) {
        format += zeroFill(time.minutes + "", 2) + ":";
      } else
        format += time.minutes + ":";
    }

    if (!(time.hours == 0 && time.minutes == 0))
      format += zeroFill(time.seconds+"", 2);
    else
      format += time.seconds+"";

    if (evenMillis && (time.millis!= 0))
      format += "."+ zeroFill(time.millis+"", 3);

    return format;
  }

  /** Add zero to a String
   * @param time A String representing a number
   * @param nbDigits The number of digit of the final number
   * @return The formated String
   */
  public static String zeroFill(String time, int nbDigits) {
    // Pads on the left to nbDigits, e.g. ("7",2) gives "07". Longer input is returned trimmed but
    // unpadded.
    String zeroFilledTime = time.trim();
    for (int i = zeroFilledTime.length(); i < nbDigits; i++)
      zeroFilledTime = "0" + zeroFilledTime;
    return zeroFilledTime;
  }

  public static void main(String args[]) {
    long time0 = System.nanoTime();
    long time1;
    long time2;
    double f = Math.PI;
    double x = 0.99938433;
    long sum = 0;
    int NBR_CALC = 1000000;

    for (int n = 0; n < 10; n++) {
      f = Math.PI;
      time1 = System.nanoTime();
      // Pass n runs 10000*n multiplications, so pass 0 times an empty loop.
      for (int i = 0; i < 10000*n; i++) {
        f = f * x;
      }
      time2 = System.nanoTime();
      long e = time2 - time1;
      System.out.println ("Elapsed time = " + e + "ns");
      sum += e;
    }
    long now = System.nanoTime();
    System.out.println ("Total time = " +(now-time0)/1000 + "ms" + " <> "+sum/1000);
  }


}
