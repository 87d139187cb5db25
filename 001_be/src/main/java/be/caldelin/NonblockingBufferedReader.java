package be.caldelin;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Reads the lines of a BufferedReader in a background thread, so that readLine() never blocks:
 * it returns the next line that has arrived, or null when none is waiting (or the stream ended).
 */
public class NonblockingBufferedReader {

	private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
	private final BufferedReader reader;
	private volatile boolean closed = false;

	public NonblockingBufferedReader(final BufferedReader bufferedReader) {
		this.reader = bufferedReader;
		Thread backgroundReaderThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String line;
					while (!closed && (line = reader.readLine()) != null)
						lines.add(line);
				} catch (IOException e) {
					// stream closed: no more lines
				}
			}
		});
		backgroundReaderThread.setDaemon(true);
		backgroundReaderThread.start();
	}

	/** @return the next line read, or null if no complete line is available right now */
	public String readLine() throws IOException {
		return closed ? null : lines.poll();
	}

	/**
	 * Stops reading. The reader is closed in the background: closing it here would wait for the
	 * reading thread, which may be blocked until the other side writes or ends.
	 */
	public void close() {
		closed = true;
		lines.clear();
		Thread closer = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					reader.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		});
		closer.setDaemon(true);
		closer.start();
	}
}
