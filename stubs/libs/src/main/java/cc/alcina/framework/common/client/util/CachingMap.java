// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * A map that computes the value of a missing key with the function it was made with, and keeps it.
 * A failing computation stores nothing.
 */
public class CachingMap<K, V> {
	private final Function<K, V> function;

	private final Map<K, V> map = new LinkedHashMap<>();

	public CachingMap(Function<K, V> function) {
		this.function = function;
	}

	public synchronized V get(K key) {
		if (map.containsKey(key)) {
			return map.get(key);
		}
		V value = function.apply(key);
		map.put(key, value);
		return value;
	}

	public synchronized Map<K, V> getMap() {
		return map;
	}
}
