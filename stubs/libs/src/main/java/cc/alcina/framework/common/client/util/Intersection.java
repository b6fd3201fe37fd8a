// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.util;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Compares two collections as sets: what is in both, only in the first,
 * only in the second, and the delta (in exactly one of them). A null
 * collection counts as empty. Results keep the order of the inputs.
 */
public class Intersection<T> {
	public static <T> Intersection<T> of(Collection<T> first,
			Collection<T> second) {
		return new Intersection<>(first, second);
	}

	private final Set<T> first;

	private final Set<T> second;

	private Intersection(Collection<T> first, Collection<T> second) {
		this.first = new LinkedHashSet<>(
				first == null ? Collections.emptySet() : first);
		this.second = new LinkedHashSet<>(
				second == null ? Collections.emptySet() : second);
	}

	/**
	 * Elements in exactly one of the two: the first-only elements, then the
	 * second-only ones. For old {a, b} and new {b, c}: {a, c}.
	 */
	public Set<T> delta() {
		Set<T> result = firstOnly();
		result.addAll(secondOnly());
		return result;
	}

	public Set<T> firstOnly() {
		Set<T> result = new LinkedHashSet<>(first);
		result.removeAll(second);
		return result;
	}

	public Set<T> intersection() {
		Set<T> result = new LinkedHashSet<>(first);
		result.retainAll(second);
		return result;
	}

	public boolean isEmpty() {
		return first.isEmpty() && second.isEmpty();
	}

	public Set<T> secondOnly() {
		Set<T> result = new LinkedHashSet<>(second);
		result.removeAll(first);
		return result;
	}
}
