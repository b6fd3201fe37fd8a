// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An enum that subclasses can extend: each value is an instance made with a
 * key (usually the constant's name). Values are equal when they are of the
 * same class and have the same key; each class keeps its values in order of
 * creation.
 */
public abstract class ExtensibleEnum {
	private static final Map<Class<?>, List<ExtensibleEnum>> valuesByClass = new ConcurrentHashMap<>();

	/**
	 * The value of this class with this key, or null.
	 */
	public static <E extends ExtensibleEnum> E valueOf(Class<E> clazz, String key) {
		for (ExtensibleEnum value : values(clazz)) {
			if (value.key.equals(key)) {
				return clazz.cast(value);
			}
		}
		return null;
	}

	/**
	 * The values of this class, in order of creation.
	 */
	public static <E extends ExtensibleEnum> List<E> values(Class<E> clazz) {
		List<ExtensibleEnum> values = valuesByClass.getOrDefault(clazz, Collections.emptyList());
		List<E> result = new ArrayList<>();
		synchronized (values) {
			values.forEach(value -> result.add(clazz.cast(value)));
		}
		return result;
	}

	private final String key;

	protected ExtensibleEnum(String key) {
		this.key = key;
		List<ExtensibleEnum> values = valuesByClass.computeIfAbsent(getClass(),
				clazz -> Collections.synchronizedList(new ArrayList<>()));
		values.add(this);
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && ((ExtensibleEnum) obj).key.equals(key);
	}

	public String getKey() {
		return key;
	}

	@Override
	public int hashCode() {
		return getClass().hashCode() * 31 + key.hashCode();
	}

	@Override
	public String toString() {
		return key;
	}
}
