package be.ac.garvevex.ir.util;

import be.ac.garvevex.ir.time.SystemChrono;

/**
 * Stopwatch started on construction, on the microsecond chrono of the time package: stop()
 * returns the elapsed microseconds, elapsedtime() the elapsed milliseconds, toString() a readable
 * time.
 */
public class Chrono extends SystemChrono {

	public Chrono() {
		super();
	}

	public Chrono(String name) {
		super(name);
	}

	/** Starts measuring anew from zero. */
	public long reset() {
		return restart();
	}

	/** Elapsed time in milliseconds. */
	public long elapsedtime() {
		return super.elapsedtime() / 1000;
	}

	/** A duration given in microseconds, as text, e.g. "2s 5ms" or "340us". */
	public static String toString(long us) {
		long sec = us / 1000000;
		long res = us % 1000000;
		long ms = res / 1000;
		us = res % 1000;
		if (sec >= 60) {
			long min = sec / 60;
			sec = sec % 60;
			if (min >= 60)
				return (min / 60) + "h " + (min % 60) + "m";
			return min + "m " + sec + "s";
		}
		if (sec > 0)
			return sec + "s " + ms + "ms";
		if (ms > 100)
			return ms + "ms";
		if (ms > 0)
			return ms + "ms " + us + "us";
		return us + "us";
	}
}
