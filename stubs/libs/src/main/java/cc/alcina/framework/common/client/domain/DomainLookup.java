// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.domain;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import cc.alcina.framework.common.client.util.PropertyPath;

/**
 * An index of objects by the value of a property path (e.g. "dataUpload.id"): value -> the set
 * of objects with that value. Numbers are stored as the index class when one is given. A path
 * whose first property the class does not have gives an empty lookup (with a warning).
 */
public class DomainLookup<K, T> implements DomainProjection<T> {
	private final Class<T> listenedClass;

	private final PropertyPath propertyPath;

	private final Class<?> indexClass;

	private final Map<Object, Set<T>> index = new LinkedHashMap<>();

	private final boolean resolvable;

	public DomainLookup(Class<T> listenedClass, PropertyPath propertyPath, Class<?> indexClass) {
		this.listenedClass = listenedClass;
		this.propertyPath = propertyPath;
		this.indexClass = indexClass;
		this.resolvable = propertyPath.isReadableOn(listenedClass);
		if (!resolvable) {
			java.util.logging.Logger.getLogger(DomainLookup.class.getName()).warning(
					"Lookup " + listenedClass.getName() + "." + propertyPath
							+ ": no such property - the lookup stays empty");
		}
	}

	/**
	 * The objects whose property has the value (null if none).
	 */
	public synchronized Set<T> get(K value) {
		return index.get(normalise(value));
	}

	@Override
	public Class<T> getListenedClass() {
		return listenedClass;
	}

	@Override
	public synchronized void insert(T t) {
		if (!resolvable) {
			return;
		}
		index.computeIfAbsent(normalise(propertyPath.getChainedProperty(t)),
				k -> new LinkedHashSet<>()).add(t);
	}

	public synchronized Set<Object> keys() {
		return new LinkedHashSet<>(index.keySet());
	}

	@Override
	public synchronized void remove(T t) {
		index.values().forEach(set -> set.remove(t));
	}

	private Object normalise(Object value) {
		if (value instanceof Number && indexClass != null) {
			Number number = (Number) value;
			if (indexClass == Long.class) {
				return number.longValue();
			}
			if (indexClass == Integer.class) {
				return number.intValue();
			}
		}
		return value;
	}
}
