// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.persistence.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The client's local store of text values by key. One store is registered
 * per process (get()); the callbacks of this JVM client's store are called
 * before get/put return.
 */
public abstract class KeyValueStore {
	private static volatile KeyValueStore instance;

	public static KeyValueStore get() {
		return instance;
	}

	public static void registerDelegate(KeyValueStore store) {
		instance = store;
	}

	/**
	 * The value of the key (null if none) to the callback.
	 */
	public abstract void get(String key, AsyncCallback<String> callback);

	/**
	 * Stores the value under the key (replacing any earlier one).
	 */
	public abstract void put(String key, String value,
			AsyncCallback<Void> callback);

	public abstract void remove(String key, AsyncCallback<Void> callback);
}
