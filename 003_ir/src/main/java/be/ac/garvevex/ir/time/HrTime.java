package be.ac.garvevex.ir.time;

import com.vladium.utils.timing.ITimer;
import com.vladium.utils.timing.TimerFactory;

/**
 * Raw ITimer reading. toSeconds and units describe its scale.
 */
public class HrTime implements Time {
  // how to check the accuracy
  // - compute the minimum time difference between two successive calls
  // - compute the overhead of one time call d(t)dt 
  final ITimer timer = TimerFactory.newTimer();
  
  public long time() {
    return timer.getTimeNs();
  }

  
  public float toSeconds() {
    // Factor that turns a time() difference into seconds.
    return 1f/1000000;
  }
  
  public String units() {
    return "us";
  }
  public String methodname() {
    return "comm.vladium.utils.timing.hrtime";
  }

}
