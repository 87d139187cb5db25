/*
 * Clock source contract: a raw reading, seconds per unit, a unit label and a source name.
 */
package be.ac.garvevex.ir.time;

public interface Time {
  long time();
  float toSeconds();
  String units();
  String methodname();
}
