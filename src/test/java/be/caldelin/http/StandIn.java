package be.caldelin.http;

import be.caldelin.OpenCLDevice;
import be.caldelin.uB;
import com.eclipsesource.json.Json;
import gpuperf.GPUperfServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/** Test support: the GPUperf stand-in on a free loopback port with the clients pointed at it, and a local SQLite performance file. */
public class StandIn {
	public final GPUperfServer server;

	/** Starts the stand-in and points both base URLs and the connectivity probe at it */
	public StandIn() throws IOException {
		server = new GPUperfServer(0);
		System.setProperty("gpuperf.url1", server.baseUrl());
		System.setProperty("gpuperf.url2", server.baseUrl());
		System.setProperty("gpuperf.probe.host", "127.0.0.1");
		System.setProperty("gpuperf.probe.port", "" + server.port());
		reset();
	}

	public void stop() {
		server.stop();
	}

	/** Stops the stand-in and clears the settings */
	public void close() {
		server.stop();
		for (String p : new String[] { "gpuperf.url1", "gpuperf.url2", "gpuperf.probe.host", "gpuperf.probe.port" })
			System.clearProperty(p);
		reset();
	}

	public static void reset() {
		GPUPerfDB.db = null;
		GPUPerfDB.source = GPUPerfDB.SOURCE.GPUPERFORMANCEDOTORG;
		GPUPerfDB.BASE_url = System.getProperty("gpuperf.url1", GPUPerfDB.BASE_url1);
	}

	public static OpenCLDevice device(String name, int clock, int nbrCu) {
		OpenCLDevice d = new OpenCLDevice(name, OpenCLDevice.VENDOR.NVIDIA, "NVIDIA CUDA", OpenCLDevice.DEVICE_TYPE.GPU, 49152, nbrCu, 1024, clock, 32);
		d.architecture = OpenCLDevice.ARCHITECTURE.KEPLER;
		return d;
	}

	/** Posts one result the way a benchmark run does (GPUPerfDB.addExp) */
	public static void post(OpenCLDevice dev, String mb, String mode, String results) {
		uB ub = GPUPerfDB.json2microbenchmark(Json.object().add("mb", mb).add("mode", mode).add("results_array", Json.parse(results)));
		if (GPUPerfDB.addExp(List.of(ub), dev, "alice", 2.301f) != 1)
			throw new IllegalStateException("result of " + mb + " not sent");
	}

	/** two devices, with three results for one microbenchmark of the first */
	public static final String[] TWO_DEVICES = {
		"INSERT INTO opencl_device VALUES (1, 'Tesla C2050', 'NVIDIA', 1150, 14, 49152, 0, 1024, 32, 'GPU')",
		"INSERT INTO opencl_device VALUES (2, 'Tahiti', 'AMD', 925, 32, 65536, 0, 256, 64, 'GPU')",
		"INSERT INTO microbenchmark_result VALUES (1, 'COMP/SP/1', '{\"Performance\":1000,\"SmallLambda\":1,\"BigLambda\":4,\"RidgePoint\":4}', 'FAST', 2.3, '2020-01-01')",
		"INSERT INTO microbenchmark_result VALUES (1, 'COMP/SP/1', '{\"Performance\":1030,\"SmallLambda\":1,\"BigLambda\":5,\"RidgePoint\":4}', 'FAST', 2.301, '2020-02-01')",
		"INSERT INTO microbenchmark_result VALUES (1, 'COMP/SP/1', '{\"Performance\":999,\"SmallLambda\":1,\"BigLambda\":6,\"RidgePoint\":4}', 'FAST', 2.2, '2021-01-01')",
		"INSERT INTO microbenchmark_result VALUES (2, 'COMP/SP/1', '{\"Performance\":3700,\"SmallLambda\":2,\"BigLambda\":8,\"RidgePoint\":4}', 'FAST', 2.3, '2020-01-01')",
	};

	/** Makes an SQLite performance file from the shipped schema, then runs the given statements on it */
	public static File sqlite(Path dir, String... statements) throws IOException, SQLException {
		File f = dir.resolve("perf.sqlite").toFile();
		String schema;
		try (InputStream in = StandIn.class.getResourceAsStream("/be/caldelin/http/performance.sql")) {
			schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + f); Statement st = c.createStatement()) {
			for (String sql : schema.replaceAll("--[^\n]*", "").split(";"))
				if (!sql.isBlank()) st.executeUpdate(sql);
			for (String sql : statements)
				st.executeUpdate(sql);
		}
		return f;
	}
}
