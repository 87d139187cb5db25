package be.caldelin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Test support: runs a main class in its own JVM, in a given working directory, as a user does from the command line. */
class Programs {

	static class Run {
		int exitCode;
		String out, err;
	}

	static Run run(File workDir, Map<String, String> env, List<String> jvmOptions, String mainClass, String... args) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-Djava.util.prefs.userRoot=" + new File(workDir, "prefs").getAbsolutePath());
		cmd.addAll(jvmOptions);
		cmd.add("-cp");
		cmd.add(classPath());
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(workDir);
		if (env != null) pb.environment().putAll(env);
		File out = new File(workDir, "stdout.txt"), err = new File(workDir, "stderr.txt");
		pb.redirectOutput(out).redirectError(err).redirectInput(ProcessBuilder.Redirect.PIPE);
		Process p = pb.start();
		p.getOutputStream().close();
		if (!p.waitFor(240, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new AssertionError(mainClass + " did not end; output: " + new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
		}
		Run r = new Run();
		r.exitCode = p.exitValue();
		r.out = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		r.err = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
		return r;
	}

	/** The class path of this JVM with absolute entries, as the program runs in another working directory */
	static String classPath() {
		StringBuilder cp = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
			cp.append(cp.length() > 0 ? File.pathSeparator : "").append(new File(entry).getAbsolutePath());
		return cp.toString();
	}

	static Run run(File workDir, String mainClass, String... args) throws IOException, InterruptedException {
		return run(workDir, null, new ArrayList<>(), mainClass, args);
	}

	/** The text file of the working directory whose name starts with the prefix */
	static String fileStartingWith(File dir, String prefix) throws IOException {
		for (File f : dir.listFiles())
			if (f.getName().startsWith(prefix)) return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		return null;
	}
}
