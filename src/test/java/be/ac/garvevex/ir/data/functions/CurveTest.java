package be.ac.garvevex.ir.data.functions;

import static org.junit.jupiter.api.Assertions.*;

import be.ac.garvevex.ir.util.UserPreferences;

import edu.cmu.tetrad.data.DataLoaders;
import edu.cmu.tetrad.data.DataSet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.PrintStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J24: regression on a tab-separated data file. */
class CurveTest {

	@TempDir
	Path tmp;

	/** Answers the next file dialog: opens file, or cancels when file is null. */
	static void answerFileDialog(File file) {
		Thread t = new Thread(() -> {
			try {
				for (int i = 0; i < 200; i++) {
					Thread.sleep(100);
					for (Window w : Window.getWindows()) {
						JFileChooser chooser = w.isShowing() && w instanceof JDialog ? find((JDialog) w) : null;
						if (chooser != null) {
							SwingUtilities.invokeLater(() -> {
								if (file == null) chooser.cancelSelection();
								else {
									chooser.setSelectedFile(file);
									chooser.approveSelection();
								}
							});
							return;
						}
					}
				}
			} catch (InterruptedException e) {
			}
		});
		t.setDaemon(true);
		t.start();
	}

	static JFileChooser find(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof JFileChooser) return (JFileChooser) k;
			if (k instanceof Container) {
				JFileChooser f = find((Container) k);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** rows of eqXpoints, nbrProcessors and y = f(eqXpoints, nbrProcessors) */
	static String table(String yName, boolean wholeProcessors, java.util.function.DoubleBinaryOperator f) {
		StringBuilder sb = new StringBuilder("eqXpoints\tnbrProcessors\t" + yName + "\n");
		for (int p : new int[] {2, 4, 8})
			for (int e = 100; e <= 1000; e += 100)
				sb.append(e + ".0\t" + (wholeProcessors ? p + "" : p + ".0") + "\t" + f.applyAsDouble(e, p) + "\n");
		return sb.toString();
	}

	static String stdout(Runnable r) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			r.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	@Test
	void curveMainFindsTheQuotientThatMadeTheFile() throws Exception {
		File file = tmp.resolve("comm.txt").toFile();
		Files.writeString(file.toPath(), table("dataComm", false, (e, p) -> 3 * e / p));
		answerFileDialog(file);
		String out = stdout(() -> Curve.main(new String[0]));
		assertTrue(out.startsWith("Learnt function 1: dataComm = 3.0 * eqXpoints / nbrProcessors (STDDEV=0.0"), out);
		assertEquals(3, out.lines().count(), out);
	}

	@Test
	void functionDiscrMainLearnsALineForEachProcessorCount() throws Exception {
		// the file main reads: <file save location>\mdata_aztec2_comm.txt
		File file = new File(UserPreferences.getFileSaveLocation() + "\\mdata_aztec2_comm.txt");
		assertFalse(file.exists(), file + " exists already");
		try {
			Files.writeString(file.toPath(), table("internalUnknowns", true, (e, p) -> 5 + 2 * e / p));
			String out = stdout(() -> FunctionDiscr.main(new String[0]));
			// nbrProcessors holds whole numbers, so it is discrete: one line per processor count
			assertTrue(out.startsWith("Learnt function 1: (nbrProcessors=0): internalUnknowns = 5.0 + 1.0 eqXpoints, "
					+ "(nbrProcessors=1): internalUnknowns = 5.0 + 0.5 eqXpoints, "
					+ "(nbrProcessors=2): internalUnknowns = 5.0 + 0.25 eqXpoints, "), out);
		} finally {
			file.delete();
		}
	}

	@Test
	void curveMainLearnsEachProcessorCountFromFiveRows() throws Exception {
		// 5 rows a processor count: too few for the 4-Polynomial's 5 coefficients, which gets no fit
		StringBuilder sb = new StringBuilder("eqXpoints\tnbrProcessors\tdataComm\n");
		for (int p : new int[] {2, 4, 8, 16})
			for (int e = 100; e <= 500; e += 100)
				sb.append(e + ".0\t" + p + "\t" + 3.0 * e / p + "\n");
		File file = tmp.resolve("small.txt").toFile();
		Files.writeString(file.toPath(), sb.toString());
		answerFileDialog(file);
		String out = stdout(() -> Curve.main(new String[0]));
		assertTrue(out.startsWith("Learnt function 1: (nbrProcessors=0): dataComm = 1.5 eqXpoints, "
				+ "(nbrProcessors=1): dataComm = 0.75 eqXpoints, (nbrProcessors=2): dataComm = 0.375 eqXpoints, "
				+ "(nbrProcessors=3): dataComm = 0.188 eqXpoints, "), out);
	}

	@Test
	void aCancelledFileDialogLoadsNothing() {
		answerFileDialog(null);
		assertEquals("", stdout(() -> Curve.main(new String[0])));
	}

	@Test
	void curvesOfDiscreteVariablesAreRefused() throws Exception {
		File file = tmp.resolve("whole.txt").toFile();
		Files.writeString(file.toPath(), "x\ty\n1\t2\n2\t4\n3\t6\n");
		DataSet data = DataLoaders.loadDataFromFile(file);
		Curve c = new Curve(data.getVariable("y"), data.getVariable("x"), data);
		UnsupportedOperationException e = assertThrows(UnsupportedOperationException.class, c::regression);
		assertTrue(e.getMessage().contains("discrete variable (x)"), e.getMessage());
	}
}
