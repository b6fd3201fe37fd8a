// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * Stream collectors that keep encounter order.
 */
public class AlcinaCollectors {
	/**
	 * Map from key to element, in encounter order. Two elements with the same
	 * key throw IllegalStateException.
	 */
	public static <T, K> Collector<T, ?, Map<K, T>> toKeyMap(
			Function<? super T, ? extends K> keyMapper) {
		return Collectors.toMap(keyMapper, Function.identity(), (t1, t2) -> {
			throw new IllegalStateException(
					Ax.format("Duplicate key: %s - %s", t1, t2));
		}, LinkedHashMap::new);
	}

	/**
	 * Map from key to the elements with that key, keys and elements in
	 * encounter order.
	 */
	public static <T, K> Collector<T, ?, Map<K, List<T>>> toKeyMultimap(
			Function<? super T, ? extends K> keyMapper) {
		return Collectors.groupingBy(keyMapper, LinkedHashMap::new,
				Collectors.toList());
	}

	public static <T> Collector<T, ?, Set<T>> toLinkedHashSet() {
		return Collectors.toCollection(LinkedHashSet::new);
	}
}
