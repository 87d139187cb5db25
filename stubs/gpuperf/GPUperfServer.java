/*
 * Stand-in for the GPUperf web server, the performance website that be.caldelin.http.GPUPerfDB,
 * DotOrgResponse, DotOrgDBTest and DotOrgAdminTool talk to, which can't be had here.
 * A small HTTP server (JDK com.sun.net.httpserver) on the loopback address. It keeps in memory what
 * is posted to it (devices, experiments, microbenchmark results, and the admin labels,
 * microbenchmark types and microbenchmarks) and answers every request from what it holds.
 * All requests are POSTs to <base URL><query>, form fields form-urlencoded in the body:
 *   ?page=api&action=comJava&ask=vendors            -> {"OpenclDevices":[vendor, ...]}
 *   ?page=api&action=comJava&ask=gpus&vendor=V      -> [device name, ...]
 *   ?page=api&action=comJava&ask=gpu&gpuname=N      -> the device as posted ({"Name", "Vendor", ...}), {} if unknown
 *   ?page=api&action=comJava  gpu, mbcode, ask=lastResult
 *                                                   -> {"CreatedAt","MbVersion","Mode","ResultsArray"}, {} if none
 *   ?page=api&action=addResultsJava&  username, gpu, results, version, platform[, driverVersion]
 *   ?page=admin&action=javaUpdate  username, pwd, ask=Labels (labels) | Type (mb_type[...]) | Mb (mb[...])
 * Start: java -cp "target/classes:target/lib/*" gpuperf.GPUperfServer [port]
 *        (port also from -Dgpuperf.port=..., default 8080); base URL http://127.0.0.1:<port>/GPUperf/
 */
package gpuperf;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GPUperfServer {

	/** devices by name, each as posted: Name, Platform, Vendor, DeviceType, ClockFrequency, ... */
	private final Map<String, JsonObject> devices = new LinkedHashMap<>();
	/** id, username, gpu, version, platform, driverVersion, date */
	private final List<JsonObject> experiments = new ArrayList<>();
	/** exp, gpu, mb, results_array (JSON text), mode, error_log, mb_version, created_at; oldest first */
	private final List<JsonObject> results = new ArrayList<>();
	/** admin data: result labels by label, microbenchmark types by name, microbenchmarks by name */
	public final Map<String, JsonObject> labels = new LinkedHashMap<>();
	public final Map<String, JsonObject> types = new LinkedHashMap<>();
	public final Map<String, JsonObject> microbenchmarks = new LinkedHashMap<>();

	private final HttpServer server;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("gpuperf.port", 8080);
		GPUperfServer s = new GPUperfServer(port);
		System.out.println("GPUperf stand-in listening on " + s.baseUrl());
	}

	/** Starts serving on the loopback address; port 0 takes a free port */
	public GPUperfServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/GPUperf/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/GPUperf/";
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String answer;
		Map<String, String> p = new HashMap<>();
		try {
			parse(ex.getRequestURI().getRawQuery(), p);
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			answer = answer(p);
			if (answer == null) {
				status = 404;
				answer = "{\"error\":\"unknown request\"}";
			}
		} catch (RuntimeException e) {		// e.g. a form field that is missing or no valid JSON
			status = 400;
			answer = Json.object().add("error", String.valueOf(e)).toString();
		}
		System.out.println(ex.getRequestURI() + (p.containsKey("ask") ? " ask=" + p.get("ask") : "") + " -> " + status + " " + (answer.length() > 120 ? answer.substring(0, 120) + "..." : answer));
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void parse(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			into.put(key, value);
		}
	}

	/** @return the body of the answer, or null for a request this server doesn't know */
	private String answer(Map<String, String> p) {
		String page = p.get("page"), action = p.get("action"), ask = p.get("ask");
		if ("api".equals(page) && "comJava".equals(action)) {
			if ("vendors".equals(ask)) {
				Set<String> vendors = new LinkedHashSet<>();
				for (JsonObject d : devices.values())
					vendors.add(d.getString("Vendor", "UNKNOWN"));
				JsonArray arr = new JsonArray();
				for (String v : vendors) arr.add(v);
				return Json.object().add("OpenclDevices", arr).toString();
			}
			if ("gpus".equals(ask)) {
				JsonArray arr = new JsonArray();
				for (JsonObject d : devices.values())
					if (d.getString("Vendor", "UNKNOWN").equals(required(p, "vendor")))
						arr.add(d.getString("Name", ""));
				return arr.toString();
			}
			if ("gpu".equals(ask)) {
				JsonObject d = devices.get(required(p, "gpuname"));
				return d == null ? "{}" : d.toString();
			}
			if ("lastResult".equals(ask)) {
				String gpu = required(p, "gpu"), mb = required(p, "mbcode");
				for (int i = results.size() - 1; i >= 0; i--) {
					JsonObject r = results.get(i);
					if (r.getString("gpu", "").equals(gpu) && r.getString("mb", "").equals(mb))
						return Json.object().add("CreatedAt", r.get("created_at")).add("MbVersion", r.get("mb_version"))
								.add("Mode", r.get("mode")).add("ResultsArray", r.get("results_array")).toString();
				}
				return "{}";
			}
			return null;
		}
		if ("api".equals(page) && "addResultsJava".equals(action))
			return addResults(p);
		if ("admin".equals(page) && "javaUpdate".equals(action)) {
			if ("Labels".equals(ask)) {
				for (JsonValue v : Json.parse(required(p, "labels")).asArray())
					labels.put(v.asObject().getString("label", ""), v.asObject());
				return Json.object().add("Labels", labels.size()).toString();
			}
			if ("Type".equals(ask)) {
				JsonObject t = Json.object().add("name", required(p, "mb_type[name]"))
						.add("parent", p.get("mb_type[parent]")).add("defaultChild", p.get("mb_type[defaultChild]"))
						.add("descr", p.get("mb_type[descr]")).add("expert_level", p.get("mb_type[expert_level]"));
				types.put(t.getString("name", ""), t);
				return Json.object().add("Type", t).add("Types", types.size()).toString();
			}
			if ("Mb".equals(ask)) {
				JsonObject m = Json.object().add("mb_name", required(p, "mb[mb_name]"))
						.add("FK_type", p.get("mb[FK_type]")).add("mb_descr", p.get("mb[mb_descr]"))
						.add("expert_level", p.get("mb[expert_level]")).add("kernel_code", p.get("mb[kernel_code]"))
						.add("methods_descr", p.get("mb[methods_descr]")).add("element_type", p.get("mb[element_type]"))
						.add("results_labels", Json.parse(required(p, "mb[results_labels]")));
				microbenchmarks.put(m.getString("mb_name", ""), m);
				return Json.object().add("Mb", m.getString("mb_name", "")).add("Mbs", microbenchmarks.size()).toString();
			}
		}
		return null;
	}

	private String addResults(Map<String, String> p) {
		String user = required(p, "username");
		JsonObject gpu = Json.parse(required(p, "gpu")).asObject();
		JsonArray list = Json.parse(required(p, "results")).asArray();
		String name = gpu.getString("Name", null);
		if (name == null) throw new IllegalArgumentException("gpu without Name");
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

		devices.put(name, gpu);
		int id = experiments.size() + 1;
		experiments.add(Json.object().add("id", id).add("username", user).add("gpu", name)
				.add("version", p.get("version")).add("platform", p.get("platform"))
				.add("driverVersion", p.get("driverVersion")).add("date", now));
		double version = Double.parseDouble(p.getOrDefault("version", "0"));
		for (JsonValue v : list) {
			JsonObject r = v.asObject();
			JsonValue values = r.get("results_array");
			results.add(Json.object().add("exp", id).add("gpu", name).add("mb", r.getString("mb", ""))
					.add("results_array", values == null ? "{}" : values.toString())
					.add("mode", r.getString("mode", "null")).add("error_log", r.get("error_log") == null ? Json.NULL : r.get("error_log"))
					.add("mb_version", version).add("created_at", now));
		}
		return Json.object().add("Experiment", id).add("Results", list.size()).toString();
	}

	private static String required(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null) throw new IllegalArgumentException("missing field " + key);
		return v;
	}
}
