// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.util;

import cc.alcina.framework.common.client.util.Topic;

import com.zalrito.common.util.Log;

/**
 * The application's consoles: the log console (messages for the user) and
 * the debug console. Each message is logged, and published to the console's
 * topic for whoever records or shows it.
 */
public class Console {
	public static final Topic<String> TOPIC_LOG_MESSAGE = Topic.create();

	public static final Topic<String> TOPIC_DEBUG_MESSAGE = Topic.create();

	public static void writeToDebugConsole(String message) {
		Log.getInstance().logDebug(message);
		TOPIC_DEBUG_MESSAGE.publish(message);
	}

	public static void writeToLogConsole(String message) {
		Log.getInstance().logInfo(message);
		TOPIC_LOG_MESSAGE.publish(message);
	}
}
