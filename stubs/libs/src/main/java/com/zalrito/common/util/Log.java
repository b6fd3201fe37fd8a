// Stand-in for the maker's library class of this name (com.zalrito.common, not published): written from its callers in this project.
package com.zalrito.common.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * The application log. Messages go to the java.util.logging logger
 * "com.zalrito.common": to the console (the default handlers) and, once set
 * by setLogFile or the system property "com.zalrito.common.logFile", also
 * appended to that file. Debug messages are logged at FINE.
 */
public class Log {
	public static final String LOG_FILE_PROPERTY = "com.zalrito.common.logFile";

	private static final Log instance = new Log();

	public static Log getInstance() {
		return instance;
	}

	private final Logger logger = Logger.getLogger("com.zalrito.common");

	private FileHandler fileHandler;

	private Log() {
		String logFile = System.getProperty(LOG_FILE_PROPERTY);
		if (logFile != null && !logFile.isEmpty()) {
			setLogFile(Paths.get(logFile));
		}
	}

	public Logger getLogger() {
		return this.logger;
	}

	/**
	 * Also appends log records to file (its folder is created if needed),
	 * replacing any log file set before. Returns false if the file cannot be
	 * opened (the console still gets the records).
	 */
	public synchronized boolean setLogFile(Path file) {
		try {
			if (file.toAbsolutePath().getParent() != null) {
				Files.createDirectories(file.toAbsolutePath().getParent());
			}
			FileHandler handler = new FileHandler(file.toString(), true);
			handler.setFormatter(new SimpleFormatter());
			if (fileHandler != null) {
				logger.removeHandler(fileHandler);
				fileHandler.close();
			}
			fileHandler = handler;
			logger.addHandler(handler);
			return true;
		} catch (IOException | RuntimeException e) {
			logger.log(Level.WARNING, "Unable to open log file " + file, e);
			return false;
		}
	}

	public void logDebug(String message) {
		log(Level.FINE, message, null);
	}

	public void logDebug(String message, Throwable t) {
		log(Level.FINE, message, t);
	}

	public void logError(String message) {
		log(Level.SEVERE, message, null);
	}

	public void logError(String message, Throwable t) {
		log(Level.SEVERE, message, t);
	}

	public void logInfo(String message) {
		log(Level.INFO, message, null);
	}

	public void logInfo(String message, Throwable t) {
		log(Level.INFO, message, t);
	}

	public void logWarning(String message) {
		log(Level.WARNING, message, null);
	}

	public void logWarning(String message, Throwable t) {
		log(Level.WARNING, message, t);
	}

	/**
	 * Logs with the calling class and method as the source of the record.
	 */
	private void log(Level level, String message, Throwable t) {
		if (!logger.isLoggable(level)) {
			return;
		}
		StackWalker.StackFrame caller = StackWalker.getInstance()
				.walk(frames -> frames
						.filter(f -> !f.getClassName().equals(Log.class.getName()))
						.findFirst().orElse(null));
		String sourceClass = caller == null ? null : caller.getClassName();
		String sourceMethod = caller == null ? null : caller.getMethodName();
		if (t == null) {
			logger.logp(level, sourceClass, sourceMethod, message);
		} else {
			logger.logp(level, sourceClass, sourceMethod, message, t);
		}
	}

	/**
	 * Writes the message straight to the console (standard output).
	 */
	public void writeToDebugConsole(String message) {
		System.out.println(message);
	}
}
