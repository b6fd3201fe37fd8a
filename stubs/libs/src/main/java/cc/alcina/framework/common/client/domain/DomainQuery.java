// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.domain;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.PropertyEnum;

/**
 * A query over the domain objects of one class: filters (property equals
 * value, or any predicate), all of which must match.
 */
public class DomainQuery<E extends Entity> {
	private final Class<E> clazz;

	private final List<Predicate<E>> filters = new ArrayList<>();

	private Comparator<? super E> comparator;

	public DomainQuery(Class<E> clazz) {
		this.clazz = clazz;
	}

	public DomainQuery<E> filter(Predicate<E> predicate) {
		filters.add(predicate);
		return this;
	}

	public DomainQuery<E> filter(PropertyEnum property, Object value) {
		return filter(property.name(), value);
	}

	public DomainQuery<E> filter(String propertyName, Object value) {
		return filter(e -> Domain.matches(e, propertyName, value));
	}

	/**
	 * The first match, or null.
	 */
	public E find() {
		return stream().findFirst().orElse(null);
	}

	public List<E> list() {
		return stream().collect(Collectors.toList());
	}

	public Optional<E> optional() {
		return stream().findFirst();
	}

	/**
	 * Orders the results.
	 */
	public DomainQuery<E> sorted(Comparator<? super E> comparator) {
		this.comparator = comparator;
		return this;
	}

	public Stream<E> stream() {
		Stream<E> stream = Domain.stream(clazz);
		for (Predicate<E> filter : filters) {
			stream = stream.filter(filter);
		}
		if (comparator != null) {
			stream = stream.sorted(comparator);
		}
		return stream;
	}
}
