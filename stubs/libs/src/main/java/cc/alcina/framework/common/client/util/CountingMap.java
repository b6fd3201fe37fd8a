// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

import java.util.LinkedHashMap;

/**
 * Counts occurrences of keys: add increments the count of a key, countFor
 * reads it (0 for a key never added).
 */
public class CountingMap<K> extends LinkedHashMap<K, Integer> {
	private static final long serialVersionUID = 1L;

	public int add(K key) {
		return merge(key, 1, Integer::sum);
	}

	public int countFor(K key) {
		Integer count = get(key);
		return count == null ? 0 : count;
	}
}
