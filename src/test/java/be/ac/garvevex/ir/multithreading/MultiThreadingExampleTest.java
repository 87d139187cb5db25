package be.ac.garvevex.ir.multithreading;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MultiThreadingExampleTest {

  @Test
  void threadsTogetherCountEveryPrimeOnce() {
    MultiThreadingExample mt = new MultiThreadingExample();
    mt.parallel(3);
    // the odd numbers 1..199999 hold all primes below 200000 but 2: 17984 - 1
    assertEquals(17983, mt.totalNbr);
    mt.parallel(4);
    assertEquals(17983, mt.totalNbr);
  }
}
