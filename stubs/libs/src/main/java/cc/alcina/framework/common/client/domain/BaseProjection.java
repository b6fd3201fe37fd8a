// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.domain;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A projection keyed by getDepth() keys computed from each object: project(t) returns the keys
 * followed by the value (or null to leave the object out). A unique projection maps the keys to
 * one value (the last inserted); otherwise to the set of values.
 */
public abstract class BaseProjection<T> implements DomainProjection<T> {
	private final Class[] keyTypes;

	private final Map<Object, Object> root = new LinkedHashMap<>();

	public BaseProjection(Class... keyTypes) {
		this.keyTypes = keyTypes;
	}

	/**
	 * The value (unique) or the set of values (not unique) under the keys; null if none.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <V> V get(Object... keys) {
		Object cursor = root;
		for (Object key : keys) {
			if (!(cursor instanceof Map)) {
				return null;
			}
			cursor = ((Map<Object, Object>) cursor).get(key);
			if (cursor == null) {
				return null;
			}
		}
		return (V) cursor;
	}

	public Class[] getKeyTypes() {
		return this.keyTypes;
	}

	@Override
	public abstract Class<T> getListenedClass();

	@Override
	@SuppressWarnings("unchecked")
	public synchronized void insert(T t) {
		Object[] projected = project(t);
		if (projected == null) {
			return;
		}
		Map<Object, Object> map = levelMap(projected, true);
		Object key = projected[getDepth() - 1];
		Object value = projected[getDepth()];
		if (isUnique()) {
			map.put(key, value);
		} else {
			((Set<Object>) map.computeIfAbsent(key, k -> new LinkedHashSet<>())).add(value);
		}
	}

	public boolean isUnique() {
		return false;
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized void remove(T t) {
		Object[] projected = project(t);
		if (projected == null) {
			return;
		}
		Map<Object, Object> map = levelMap(projected, false);
		if (map == null) {
			return;
		}
		Object key = projected[getDepth() - 1];
		Object value = projected[getDepth()];
		if (isUnique()) {
			map.remove(key, value);
		} else {
			Set<Object> values = (Set<Object>) map.get(key);
			if (values != null) {
				values.remove(value);
			}
		}
	}

	protected int getDepth() {
		return keyTypes.length;
	}

	protected abstract Object[] project(T t);

	@SuppressWarnings("unchecked")
	private Map<Object, Object> levelMap(Object[] projected, boolean create) {
		Map<Object, Object> map = root;
		for (int idx = 0; idx < getDepth() - 1; idx++) {
			Object next = map.get(projected[idx]);
			if (next == null) {
				if (!create) {
					return null;
				}
				next = new LinkedHashMap<>();
				map.put(projected[idx], next);
			}
			map = (Map<Object, Object>) next;
		}
		return map;
	}
}
