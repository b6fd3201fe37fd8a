// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Keeps track of the remote calls in progress (by their callback): register
 * when a call starts, completed when its answer arrived.
 */
public class CallManager {
	private static final CallManager instance = new CallManager();

	public static CallManager get() {
		return instance;
	}

	private final Map<Object, String> running = Collections
			.synchronizedMap(new IdentityHashMap<>());

	public void completed(Object callback) {
		running.remove(callback);
	}

	public int getRunningCount() {
		return running.size();
	}

	public boolean isRunning(Object callback) {
		return running.containsKey(callback);
	}

	public void register(Object callback, String message) {
		running.put(callback, message);
	}
}
