// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.util;

import cc.alcina.framework.common.client.csobjects.LogMessageType;
import cc.alcina.framework.common.client.util.Topic;

import com.zalrito.common.util.Log;
import com.zalrito.common.util.LogLifecycle;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IStatus;

/**
 * The application log. Every entry goes to the common Log and is published
 * on TOPIC_LOG_ENTRY (severities as IStatus: INFO 1, WARNING 2, ERROR 4).
 * Log files live in the log folder (getLogFolderPath); writers registered
 * with registerLogLifecycle are restarted when it changes.
 */
public class LoggingUtil {
	public static final String PLUGIN_ID = "com.zalrito.motionstudio";

	public static final String LOG_FOLDER_PROPERTY = "com.zalrito.motionstudio.logFolder";

	public static final Topic<LogEntry> TOPIC_LOG_ENTRY = Topic.create();

	public static final Topic<Throwable> TOPIC_UNCAUGHT_EXCEPTION = Topic.create();

	public static final Topic<TypedOfflineLogMessage> TOPIC_OFFLINE_EVENT = Topic.create();

	private static final List<LogLifecycle> lifecycles = new CopyOnWriteArrayList<>();

	private static volatile String logFolderPath;

	/**
	 * The folder for log files: set by setLogFolderPath, else the system
	 * property LOG_FOLDER_PROPERTY, else "logs" in the workspace folder.
	 */
	public static String getLogFolderPath() {
		if (logFolderPath != null) {
			return logFolderPath;
		}
		String path = System.getProperty(LOG_FOLDER_PROPERTY);
		if (path == null || path.isEmpty()) {
			path = WorkspaceUtil.getWorkspaceDirectoryAsFilePath() + File.separator + "logs";
		}
		return path;
	}

	public static void logEntry(int severity, String pluginId, String message, Throwable exception) {
		String text = message == null || message.isEmpty()
				? (exception == null ? "" : String.valueOf(exception.getMessage())) : message;
		Log log = Log.getInstance();
		switch (severity) {
		case IStatus.ERROR:
		case IStatus.CANCEL:
			log.logError(text, exception);
			break;
		case IStatus.WARNING:
			log.logWarning(text, exception);
			break;
		default:
			log.logInfo(text, exception);
			break;
		}
		TOPIC_LOG_ENTRY.publish(new LogEntry(severity, pluginId, text, exception));
	}

	public static void logError(String message) {
		logEntry(IStatus.ERROR, PLUGIN_ID, message, null);
	}

	public static void logError(String message, Throwable exception) {
		logEntry(IStatus.ERROR, PLUGIN_ID, message, exception);
	}

	public static void logInfo(String message) {
		logEntry(IStatus.INFO, PLUGIN_ID, message, null);
	}

	public static void logInfo(String message, Throwable exception) {
		logEntry(IStatus.INFO, PLUGIN_ID, message, exception);
	}

	/**
	 * An event of working offline (e.g. an offline login): logged, and
	 * published on TOPIC_OFFLINE_EVENT. The message is a String.format
	 * pattern for args.
	 */
	public static void logOfflineEvent(LogMessageType type, String message, Object... args) {
		String text = args == null || args.length == 0 ? message : String.format(message, args);
		logInfo(type + ": " + text);
		TOPIC_OFFLINE_EVENT.publish(new TypedOfflineLogMessage(type, text));
	}

	public static void logWarning(String message) {
		logEntry(IStatus.WARNING, PLUGIN_ID, message, null);
	}

	public static void logWarning(String message, Throwable exception) {
		logEntry(IStatus.WARNING, PLUGIN_ID, message, exception);
	}

	public static void registerLogLifecycle(LogLifecycle lifecycle) {
		lifecycles.add(lifecycle);
	}

	/**
	 * Moves the log files to another folder: the registered writers are
	 * stopped and started again there.
	 */
	public static void setLogFolderPath(String path) {
		lifecycles.forEach(LogLifecycle::stop);
		logFolderPath = path;
		lifecycles.forEach(LogLifecycle::start);
	}

	/**
	 * Uncaught exceptions of any thread are logged as errors and published
	 * on TOPIC_UNCAUGHT_EXCEPTION.
	 */
	public static void setupUncaughtExceptionHandler() {
		Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> {
			logError("Uncaught exception in thread " + thread.getName(), exception);
			TOPIC_UNCAUGHT_EXCEPTION.publish(exception);
		});
	}

	public static class LogEntry {
		public final int severity;

		public final String pluginId;

		public final String message;

		public final Throwable exception;

		public final boolean warnOrError;

		public LogEntry(int severity, String pluginId, String message, Throwable exception) {
			this.severity = severity;
			this.pluginId = pluginId;
			this.message = message;
			this.exception = exception;
			this.warnOrError = severity == IStatus.WARNING || severity == IStatus.ERROR;
		}
	}

	public static class TypedOfflineLogMessage {
		public final LogMessageType type;

		public final String message;

		public TypedOfflineLogMessage(LogMessageType type, String message) {
			this.type = type;
			this.message = message;
		}
	}
}
