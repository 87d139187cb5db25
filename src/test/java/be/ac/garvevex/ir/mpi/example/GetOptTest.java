package be.ac.garvevex.ir.mpi.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class GetOptTest {

	@Test
	void readsOptionsAfterTheRuntimeArgumentsAndReportsUnknownOnes() {
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buf, true));
		GetOpt options;
		try {
			// MPJ Express hands main its rank, process count and device before the program's own options
			options = new GetOpt("vn:", new String[] {"1", "3", "smpdev", "-x", "-n", "2000", "-v"});
		} finally {
			System.setErr(err);
		}
		assertTrue(buf.toString().contains("illegal option -- x"), buf.toString());
		assertEquals("2000", options.getOptionParam('n'));
		assertTrue(options.hasOption('v'));
		assertFalse(options.hasOption('x'));
	}

	@Test
	void groupedFlagsAndAttachedValue() {
		GetOpt options = new GetOpt("vn:", new String[] {"-vn2000"});
		assertTrue(options.hasOption('v'));
		assertEquals("2000", options.getOptionParam('n'));
		assertNull(new GetOpt("vn:", new String[] {"-v"}).getOptionParam('n'));
	}
}
