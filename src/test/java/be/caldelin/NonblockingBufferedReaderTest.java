package be.caldelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.jupiter.api.Test;

/** How BenchmarkSuite reads its child process: lines as they arrive, never waiting, and a close that does not hang on a silent child */
class NonblockingBufferedReaderTest {

	@Test
	void readsWithoutBlocking() throws Exception {
		PipedOutputStream child = new PipedOutputStream();
		NonblockingBufferedReader r = new NonblockingBufferedReader(new BufferedReader(new InputStreamReader(new PipedInputStream(child))));
		assertNull(r.readLine());
		PrintStream p = new PrintStream(child, true);
		p.println("LAMBDAS: {}");
		p.print("half a line");
		p.flush();
		String line = null;
		for (int i = 0; i < 50 && line == null; i++) { Thread.sleep(20); line = r.readLine(); }
		assertEquals("LAMBDAS: {}", line);
		assertNull(r.readLine());
		assertTimeoutPreemptively(Duration.ofSeconds(2), r::close);
		assertNull(r.readLine());
	}
}
