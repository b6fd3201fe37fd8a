// Stand-in for the maker's library class com.zalrito.common.jvm.util.RunUtil (not published): written from its callers in this project.
package com.zalrito.common.jvm.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Runs an external program and waits for it. Its output (stdout and stderr together) becomes
 * the status's return object; a non-zero exit code or a start failure is a failure.
 */
public class RunUtil {
	public static void run(List<String> command, ReturnStatus returnStatus) {
		run(command, returnStatus, List.of());
	}

	/**
	 * The library paths are put before the program's LD_LIBRARY_PATH / DYLD_LIBRARY_PATH / PATH
	 * (as the platform looks up shared libraries).
	 */
	public static void run(List<String> command, ReturnStatus returnStatus,
			List<String> libraryPaths) {
		try {
			ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
			if (libraryPaths != null && !libraryPaths.isEmpty()) {
				String os = System.getProperty("os.name").toLowerCase();
				String variable = os.contains("win") ? "PATH"
						: os.contains("mac") ? "DYLD_LIBRARY_PATH" : "LD_LIBRARY_PATH";
				String joined = String.join(File.pathSeparator, libraryPaths);
				String existing = builder.environment().get(variable);
				builder.environment().put(variable, existing == null || existing.isEmpty()
						? joined : joined + File.pathSeparator + existing);
			}
			Process process = builder.start();
			String output = new String(process.getInputStream().readAllBytes(),
					StandardCharsets.UTF_8);
			int exitCode = process.waitFor();
			returnStatus.setReturnObject(output);
			if (exitCode != 0) {
				returnStatus.setFailure("Command " + command.get(0) + " exited with code " + exitCode
						+ "\n" + output);
			}
		} catch (Exception e) {
			returnStatus.setFailure("Unable to run " + command, e);
		}
	}
}
