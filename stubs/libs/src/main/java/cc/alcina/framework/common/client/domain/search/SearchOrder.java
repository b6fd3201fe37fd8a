// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.domain.search;

import java.util.Comparator;
import java.util.function.Function;

/**
 * An order of search results: the key apply() gives each result, compared
 * naturally (nulls first).
 */
public abstract class SearchOrder<T, V extends Comparable>
		implements Function<T, V>, Comparator<T> {
	@Override
	public int compare(T o1, T o2) {
		V v1 = apply(o1);
		V v2 = apply(o2);
		if (v1 == null || v2 == null) {
			return v1 == v2 ? 0 : v1 == null ? -1 : 1;
		}
		return v1.compareTo(v2);
	}
}
