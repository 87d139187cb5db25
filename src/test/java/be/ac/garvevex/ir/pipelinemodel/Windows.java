package be.ac.garvevex.ir.pipelinemodel;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;

/** Test support, shared by the tests: a user's clicks, choices and file answers in the windows, and what the program prints. */
public class Windows implements AutoCloseable {

	private final List<Window> before = Arrays.asList(Window.getWindows());
	private final PrintStream oldOut = System.out, oldErr = System.err;
	private final boolean showInOneFrame = be.ac.garvevex.ir.util.GUI.showInOneFrame;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
	private Thread answerer;
	/** The file chooser answered last */
	public volatile JFileChooser lastChooser;

	/** Starts recording stdout and stderr (still echoed); the windows opened from now on are closed by close(). */
	public Windows() {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		System.setOut(new PrintStream(new Tee(out, oldOut), true, StandardCharsets.UTF_8));
		System.setErr(new PrintStream(new Tee(err, oldErr), true, StandardCharsets.UTF_8));
	}

	public interface Body {
		void run() throws Exception;
	}

	/** What body prints on stdout; the windows it opens are closed after it. */
	public static String printed(Body body) throws Exception {
		try (Windows w = new Windows()) {
			body.run();
			return w.out();
		}
	}

	public String out() {
		return out.toString(StandardCharsets.UTF_8);
	}

	public String err() {
		return err.toString(StandardCharsets.UTF_8);
	}

	/** Answers the next file choosers, one file each, in this order; a null file cancels. */
	public void answerChoosers(File... files) {
		answerer = new Thread(() -> {
			for (File f : files) {
				JFileChooser chooser = null;
				long end = System.currentTimeMillis() + 30000;
				while (chooser == null && System.currentTimeMillis() < end) {
					chooser = find(JFileChooser.class, c -> true);
					sleep(50);
				}
				if (chooser == null)
					return;
				JFileChooser ch = lastChooser = chooser;
				onEdt(() -> {
					if (f == null)
						ch.cancelSelection();
					else {
						ch.setSelectedFile(f);
						ch.approveSelection();
					}
				});
				// wait until this chooser is gone before looking for the next one
				while (ch.isShowing())
					sleep(50);
			}
		});
		answerer.start();
	}

	/** Waits until the text is printed on stdout, at most 60 s. */
	public void awaitOut(String text) {
		await(() -> out().contains(text) ? text : null, "stdout to contain " + text + "\n" + out());
	}

	public <T> T await(Supplier<T> what, String message) {
		long end = System.currentTimeMillis() + 60000;
		T t;
		while ((t = what.get()) == null && System.currentTimeMillis() < end)
			sleep(50);
		assertNotNull(t, "timed out waiting for " + message);
		return t;
	}

	/** The showing frame whose title contains the text */
	public Frame frame(String titlePart) {
		return await(() -> {
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && f.getTitle().contains(titlePart))
					return f;
			return null;
		}, "a frame titled " + titlePart);
	}

	/** Selects the item with this text in whichever showing combo box holds it. */
	public void choose(String item) {
		JComboBox<?> box = await(() -> find(JComboBox.class, b -> index(b, item) >= 0), "a combo box with " + item);
		onEdt(() -> box.setSelectedIndex(index(box, item)));
	}

	/** Clicks the showing button with this text. */
	public void click(String text) {
		AbstractButton b = await(() -> find(AbstractButton.class, x -> text.equals(x.getText())), "a button " + text);
		onEdt(b::doClick);
	}

	/** Waits for a showing component of this type in a window opened since the start */
	public <T extends Component> T awaitNew(Class<T> type) {
		return await(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && !before.contains(w)) {
					T t = find(w, type, x -> true);
					if (t != null)
						return t;
				}
			return null;
		}, "a new " + type.getSimpleName());
	}

	/** The first showing component of this type that matches */
	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Class<T> type, java.util.function.Predicate<T> match) {
		for (Window w : Window.getWindows()) {
			if (!w.isShowing())
				continue;
			T t = find(w, type, match);
			if (t != null)
				return t;
		}
		return null;
	}

	/** The first showing component of this type that matches, c or one inside it */
	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Component c, Class<T> type, java.util.function.Predicate<T> match) {
		if (type.isInstance(c) && c.isShowing() && match.test((T) c))
			return (T) c;
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents()) {
				T t = find(k, type, match);
				if (t != null)
					return t;
			}
		return null;
	}

	/** All components of this type in the container */
	public static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> l = new ArrayList<>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				l.add(type.cast(k));
			if (k instanceof Container)
				l.addAll(all((Container) k, type));
		}
		return l;
	}

	private static int index(JComboBox<?> box, String item) {
		for (int i = 0; i < box.getItemCount(); i++)
			if (item.equals(String.valueOf(box.getItemAt(i))))
				return i;
		return -1;
	}

	public static void onEdt(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Restores stdout and stderr and disposes the windows opened since the start. */
	@Override
	public void close() throws InterruptedException {
		System.setOut(oldOut);
		System.setErr(oldErr);
		if (answerer != null)
			answerer.join(35000);
		onEdt(() -> {
			for (Window w : Window.getWindows())
				if (!before.contains(w))
					w.dispose();
		});
		be.ac.garvevex.ir.util.GUI.centralFrame = null;
		be.ac.garvevex.ir.util.GUI.showInOneFrame = showInOneFrame;
	}

	private static class Tee extends OutputStream {
		final OutputStream a, b;

		Tee(OutputStream a, OutputStream b) {
			this.a = a;
			this.b = b;
		}

		@Override
		public synchronized void write(int x) throws java.io.IOException {
			a.write(x);
			b.write(x);
		}

		@Override
		public synchronized void write(byte[] buf, int off, int len) throws java.io.IOException {
			a.write(buf, off, len);
			b.write(buf, off, len);
		}
	}
}
