// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.persistence.domain;

import java.util.stream.Stream;

import cc.alcina.framework.common.client.logic.domain.Entity;

/**
 * A task the domain store runs on objects it provides (find, stream) of one class (or of every
 * class, for a null class): filter() drops objects, wrap() filters a stream.
 */
public class LazyLoadProvideTask<T extends Entity> {
	protected final Class<T> clazz;

	public LazyLoadProvideTask(Class<T> clazz) {
		this.clazz = clazz;
	}

	public boolean filter(T t) {
		return true;
	}

	public boolean handles(Class<?> objectClass) {
		return clazz == null || clazz.isAssignableFrom(objectClass);
	}

	public Stream<T> wrap(Stream<T> stream) {
		return stream.filter(this::filter);
	}
}
