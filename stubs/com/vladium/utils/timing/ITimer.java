// Stand-in for the vladium high-resolution timer library (not served by any registry): the one member
// that be.ac.garvevex.ir.time.HrTime and HrChrono call, on System.nanoTime instead of a native library.
package com.vladium.utils.timing;

public interface ITimer {
  /** A monotonic reading; its callers (HrTime, HrChrono) count it in microseconds. */
  long getTimeNs();
}
