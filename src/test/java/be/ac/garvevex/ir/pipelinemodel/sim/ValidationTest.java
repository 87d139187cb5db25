/*
 * Tests the pipeline model against measured runtimes. Before each test it builds a temporary
 * SQLite experiments database from the shipped schema. After each test it restores GPUPerfDB's
 * static source and database and the instruction-printing flag. The GUI tests drive
 * PipelineModelValidation and ValidationApp through Windows, which answers the file choosers in
 * order and makes the choices and clicks, and then compare the predicted-versus-actual lines. Two
 * mains that open fixed D:\ paths run in child JVMs whose working directory is the temp directory,
 * so those paths resolve to files created there.
 */
package be.ac.garvevex.ir.pipelinemodel.sim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.ac.garvevex.ir.data.Chart;
import be.ac.garvevex.ir.pipelinemodel.ExecutionProfilePanel;
import be.ac.garvevex.ir.pipelinemodel.InstructionCompletionEvent;
import be.ac.garvevex.ir.pipelinemodel.Windows;
import be.caldelin.OpenCLDevice;
import be.caldelin.http.GPUPerfDB;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J13: the pipeline model against measured runtimes from SQLite experiment databases. */
class ValidationTest {

	/**
	 * JUnit makes a fresh directory for each test and deletes it afterwards, so every test starts
	 * from a new database file.
	 */
	@TempDir
	Path dir;

	File exps;
	GPUPerfDB.SOURCE source;
	/**
	 * Saved and restored because the tests can replace GPUPerfDB's static database, which other
	 * test classes share.
	 */
	be.ac.garvevex.ir.database.StandardDatabase perfDB;

	/**
	 * Each line holds a label, an instruction type and the labels it depends on. The same text
	 * must come back unchanged from getGraph.
	 */
	static final String ATAX = "GRAPH atax_kernel1\na COMP/SP/1\nb MEMORY/Global/Float/MainMemory a\nc MEMORY/Global/Float/MainMemory a\nd COMP/MADD/1 b c\ne MEMORY/Global/Float/MainMemory d";
	static final String MMUL = "GRAPH mmul\ni COMP/SP/1\na MEMORY/Global/Float/MainMemory i\nb MEMORY/Global/Float/MainMemory i\nm COMP/MADD/1 a b\ns MEMORY/Global/Float/MainMemory m";

	/** Runs the statements of a schema file shipped in the resources */
	static void runSchema(Connection c, String resource) throws Exception {
		try (InputStream in = ValidationTest.class.getResourceAsStream(resource); Statement s = c.createStatement()) {
			// Comments are stripped before splitting at ';', so a semicolon inside a comment
			// cannot cut a statement.
			String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("--[^\n]*", "");
			for (String st : sql.split(";"))
				if (!st.isBlank())
					s.executeUpdate(st);
		}
	}

	/**
	 * Values bind to placeholders 1, 2, ... in order. Without values the SQL runs as written, as
	 * for the literal rows below.
	 */
	static void insert(Connection c, String sql, Object... values) throws Exception {
		try (PreparedStatement p = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				p.setObject(i + 1, values[i]);
			p.executeUpdate();
		}
	}

	/** An experiments database made with the shipped schema: two kernels measured on a Tesla C2050 */
	@BeforeEach
	void experimentsDatabase() throws Exception {
		source = GPUPerfDB.source;
		perfDB = GPUPerfDB.db;
		exps = dir.resolve("experiments.sqlite").toFile();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + exps)) {
			runSchema(c, "/be/ac/garvevex/ir/pipelinemodel/sim/experiments.sql");
			insert(c, "INSERT INTO kernels VALUES (?, ?)", "atax_kernel1", ATAX);
			insert(c, "INSERT INTO kernels VALUES (?, ?)", "mmul", MMUL);
			// The 32 comes back as WARP_SIZE. The devices row's trailing 1 equals this row's first
			// value.
			insert(c, "INSERT INTO architectures VALUES (1, 32, 49152, 1024)");
			// The 14 and 1150 come back as NBR_COMPUTE_UNITS and CLOCK_FREQUENCY in the database
			// test.
			insert(c, "INSERT INTO devices VALUES ('Tesla C2050', 'Tesla C2050', 14, 1150, 1)");
			// Ten placeholders, so each benchmark row below passes ten values.
			String b = "INSERT INTO benchmarks VALUES (?, 'Tesla C2050', ?, 1, 1, ?, 1, 1, ?, ?, ?, ?, 1, ?, ?, ?)";
			// This row is the only one with 1 concurrent WG and WG size 32, the filter
			// PipelineModelValidation prints; its 50000 appears as "actual time = 50us".
			insert(c, b, "atax_kernel1", 1024, 32, 1024, 32, 1, 50000, 1, 32, 32);
			// This row uses WG size 64, so ValidationApp's runs with size 32 leave it out and
			// chart just two runs.
			insert(c, b, "atax_kernel1", 1024, 64, 1024, 64, 1, 40000, 2, 16, 32);
			insert(c, b, "atax_kernel1", 1024, 32, 1024, 32, 2, 45000, 1, 32, 32);
			insert(c, b, "mmul", 65536, 256, 65536, 256, 1, 120000, 8, 256, 2048);
		}
	}

	@AfterEach
	void restore() {
		GPUPerfDB.source = source;
		GPUPerfDB.db = perfDB;
		// Reset because a test that turns instruction printing on would leave it on for later
		// tests.
		InstructionCompletionEvent.PRINT_INSTRUCTIONS = false;
	}

	/** PipelineModelValidation: choose the performance and the experiments file, the first matching run is compared. */
	@Test
	void pipelineModelValidationComparesFirstMatchingExperiment() throws Exception {
		File perf = dir.resolve("perf.sqlite").toFile();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + perf)) {
			runSchema(c, "/be/caldelin/http/performance.sql");
			insert(c, "INSERT INTO opencl_device VALUES (1, 'Tesla C2050', 'NVIDIA', 1150, 14, 49152, 0, 1024, 32, 'GPU')");
			// The JSON's SmallLambda 20 and BigLambda 500 reappear as l=20.0 and L=500.0 in the
			// simulated memory accesses.
			insert(c, "INSERT INTO microbenchmark_result VALUES (1, 'MEMORY/Global/Float/MainMemory', ?, 'ACCURATE', 2.3, '2020-01-01')",
					"{\"Bandwidth\":140,\"SmallLambda\":20,\"BigLambda\":500,\"RidgePoint\":6,\"MemorySize\":3072}");
		}
		try (Windows w = new Windows()) {
			// Choosers are answered in order: the performance file first, then the experiments
			// file.
			w.answerChoosers(perf, exps);
			// The output is read straight after main returns, so these checks rely on main
			// printing its comparison before it returns.
			PipelineModelValidation.main(new String[0]);
			String out = w.out();
			assertTrue(out.contains(" == 1 experiment(s) retrieved for kernel 'atax_kernel1' and device 'Tesla C2050'  where 'conc_workgroups = 1 AND workgroup_size = 32' == "), out);
			assertTrue(out.contains("us <> actual time = 50us"), out);
			// the memory accesses of every warp are simulated with the lambdas of the performance file
			assertTrue(out.contains("(MEMORY/Global/Float/MainMemory l=20.0 L=500.0)"), out);
		}
	}

	/** ValidationApp: a kernel, a GPU and the #concurrent WGs as free parameter: each run with the chosen WG size is simulated and charted. */
	@Test
	void validationAppSimulatesTheMeasuredRunsOfTheFreeParameter() throws Exception {
		try (Windows w = new Windows()) {
			w.answerChoosers(exps);
			ValidationApp app = new ValidationApp("Validation");
			w.frame("Validation");
			w.choose("atax_kernel1");
			w.choose("Tesla C2050");
			w.click("Hard-coded lambdas");
			w.click("Free param");
			w.click("SIMULATE");
			// The output area is polled until it is non-empty, because the simulation fills it
			// after the click.
			String[] lines = w.await(() -> app.outputArea.getText().isEmpty() ? null : app.outputArea.getText(), "output").split("\n");
			// One line per measured atax run with WG size 32: concurrent WGs 1 (50us) and 2
			// (45us).
			assertEquals(2, lines.length, String.join("\n", lines));
			assertTrue(lines[0].startsWith("atax_kernel1 on Tesla C2050 with #WI=1024 WGsize=32 nbrConcWgs=1: predicted time = "), lines[0]);
			assertTrue(lines[0].endsWith("us <> actual time = 50us"), lines[0]);
			assertTrue(lines[1].contains("WGsize=32 nbrConcWgs=2") && lines[1].endsWith("actual time = 45us"), lines[1]);
			// Each simulated run adds its own execution profile panel, while both runs share one
			// chart.
			assertEquals(2, Windows.all((JComponent) app.exeProfileViewport.getView(), ExecutionProfilePanel.class).size());
			assertEquals(1, Windows.all(app.chartPanel, Chart.class).size());
			w.click("Clear simulations");
			assertEquals("", app.outputArea.getText());
			assertEquals(0, ((JComponent) app.exeProfileViewport.getView()).getComponentCount());
		}
	}

	/** The experiments database: GPU parameters from devices and architectures, a graph text saved and read back as is. */
	@Test
	void experimentsDatabaseKeepsGraphTextAndGpuParameters() {
		ExperimentsDatabase db = new ExperimentsDatabase(exps.getPath());
		assertEquals(List.of("atax_kernel1", "mmul"), db.getKernels());
		OpenCLDevice gpu = db.getGPUparameters("Tesla C2050");
		assertEquals(14, gpu.NBR_COMPUTE_UNITS);
		assertEquals(1150, gpu.CLOCK_FREQUENCY);
		assertEquals(32, gpu.WARP_SIZE);
		// The apostrophes and the "//" check that saving does not break on quotes or cut the text.
		// Saving replaces mmul's graph, as the next assertion shows.
		String text = "GRAPH mmul's\ni COMP/SP/1 // it's the index";
		db.saveGraph("mmul", text);
		assertEquals(text, db.getGraph("mmul"));
		// The other kernel's graph stays as inserted.
		assertEquals(ATAX, db.getGraph("atax_kernel1"));
	}

	/** Starts a main in its own JVM with the temp dir as working directory, where the D:\ paths of the code land. */
	Process start(Class<?> main) throws Exception {
		// Class path entries are made absolute because the child's working directory is the temp
		// directory, where relative entries would not resolve.
		StringBuilder cp = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
			cp.append(cp.length() > 0 ? File.pathSeparator : "").append(new File(entry).getAbsolutePath());
		// The preferences root is redirected so that the child stores its preferences under the
		// temp directory.
		return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.util.prefs.userRoot=" + dir.resolve("prefs"), "-cp", cp.toString(), main.getName())
				.directory(dir.toFile()).redirectErrorStream(true).start();
	}

	/** ExperimentsDatabase main lists the kernels of its fixed database file. */
	@Test
	void experimentsDatabaseMainListsKernels() throws Exception {
		// Where '\' is not a path separator, the whole D:\ string is a single relative file name,
		// which the child finds in its working directory.
		Files.copy(exps.toPath(), dir.resolve("D:\\parallel\\source\\OpenCLCBenchmarks\\Testing the Pipeline Model\\mmul.sqlite"));
		Process p = start(ExperimentsDatabase.class);
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(30, TimeUnit.SECONDS), out);
		assertTrue(out.contains("kernels = [atax_kernel1, mmul]"), out);
	}

	/**
	 * PerformanceExperiments main on its fixed rodinia database: the PTX of the kernel, its measured invocations on a
	 * GTX 1060 and the models' errors. Invocation 1: 256 work items per WG of 8 warps, 3 WGs fit in the local memory,
	 * 25 WGs per CU give 9 runs; 30 us at 1708 MHz are 51240 cycles.
	 */
	@Test
	void performanceExperimentsComparesModelsWithMeasuredInvocations() throws Exception {
		String ptx = String.join("\r\n", ".entry hotspotOpt1occ(", ".param .u64 p0", ")", "{", "ld.param.u64 %rd1, [p0];",
				"ld.global.f32 %f1, [%rd1];", "ld.global.f32 %f2, [%rd1+4];", "fma.rn.f32 %f3, %f1, %f2, %f1;",
				"st.global.f32 [%rd1+8], %f3;", "ret;", "}");
		// The same relative-name trick places the fixed rodinia database in the temp directory.
		File db = dir.resolve("D:\\mycode\\GPU Computing\\rodinia-ocl benchmarks\\rodinia-ocl\\rodinia.db").toFile();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db); Statement s = c.createStatement()) {
			s.executeUpdate("CREATE TABLE kernels(algorithm, kernel, invocation, global_size, local_size, local_memory, ptx_code)");
			s.executeUpdate("CREATE TABLE experiments(algorithm, kernel, invocation, device, runtime)");
			s.executeUpdate("CREATE TABLE devices(name, vendor, clock_freq, nbr_cu, local_mem, max_wg_size)");
			s.executeUpdate("CREATE TABLE lambdas(device, instruction, smallLambda, bigLambda)");
			String gpu = "GeForce GTX 1060 6GB";
			insert(c, "INSERT INTO devices VALUES (?, 'NVIDIA', 1708, 10, 49152, 1024)", gpu);
			insert(c, "INSERT INTO lambdas VALUES (?, 'COMP/MADD/1', 1, 6)", gpu);
			insert(c, "INSERT INTO lambdas VALUES (?, 'MEMORY/Global/Float/MainMemory', 8, 400)", gpu);
			insert(c, "INSERT INTO kernels VALUES ('hotspot3Docc', 'hotspotOpt1occ', 1, 65536, 256, 16384, ?)", ptx);
			insert(c, "INSERT INTO kernels VALUES ('hotspot3Docc', 'hotspotOpt1occ', 2, 65536, 128, 8192, ?)", ptx);
			insert(c, "INSERT INTO experiments VALUES ('hotspot3Docc', 'hotspotOpt1occ', 1, ?, 30000)", gpu);
			// Only two kernel invocations exist, so the output must stop after invocation 2.
			insert(c, "INSERT INTO experiments VALUES ('hotspot3Docc', 'hotspotOpt1occ', 2, ?, 28000)", gpu);
		}
		Process p = start(be.ac.garvevex.ir.pipelinemodel.PerformanceExperiments.class);
		StringBuilder out = new StringBuilder();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
			// it ends showing its chart: read until its last line
			String line;
			while ((line = r.readLine()) != null) {
				out.append(line).append('\n');
				if (line.startsWith("MAPE for PIPELINE_GTO"))
					break;
			}
		} finally {
			// The child keeps running while its chart is shown, so it is destroyed once the last
			// expected line has been read.
			p.destroy();
			p.waitFor(10, TimeUnit.SECONDS);
		}
		String o = out.toString();
		// Invocation 1: 49152 / 16384 = 3 concurrent WGs of 256/32 = 8 warps, so occupancy is 24.
		// 65536/256 = 256 WGs over 10 CUs gives 25 per CU, which takes 9 runs. 30 us at 1708 MHz
		// is 51240 cycles; 51240 / 9 = 5693 CPR, and 5693 / 24 gives a CPW of 237.
		assertTrue(o.contains("** invocation 1 **\nnbrConcWGs = 3; occupancy = 24; WGs_per_CU = 25 nbrRuns = 9\ncycles = 51240 => CPW = 237 => CPR = 5693"), o);
		assertTrue(o.contains("** invocation 2 **"), o);
		assertFalse(o.contains("** invocation 3 **"), o);
		assertTrue(o.contains("MAPE for PIPELINE: ") && o.contains("MAPE for PIPELINE_GTO: "), o);
	}
}
