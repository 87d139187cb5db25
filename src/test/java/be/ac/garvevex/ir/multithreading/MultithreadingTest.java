/*
 * Checks two multithreaded counters against known results: the prime total that
 * MultiThreadingExample gathers over 3 threads, and each synchronised parallel count of one
 * Counting3s object against its sequential count.
 */
package be.ac.garvevex.ir.multithreading;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MultithreadingTest {

  @Test
  void threadsTogetherCountEveryPrimeOnce() {
    MultiThreadingExample mt = new MultiThreadingExample();
    mt.parallel(3);
    // the odd numbers 1..199999 hold all primes below 200000 but 2: 17984 - 1
    assertEquals(17983, mt.totalNbr);
  }

  @Test
  void synchronisedCountingsAgreeWithTheSequentialCount() {
    Counting3s c = new Counting3s(300_000, 10);
    int seq = c.seqCounting();
    // The range only guards against a zero or runaway sequential count before it serves as the
    // reference.
    assertTrue(seq > 25_000 && seq < 35_000);
    assertEquals(seq, c.parCounting2(3));
    assertEquals(seq, c.parCounting3(3));
    assertEquals(seq, c.parCounting4(3));
    assertEquals(seq, c.parCounting5(3));
  }
}
