// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.domain;

import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * A condition on domain objects (a predicate), as produced by a search
 * criterion's handler and applied to a stream of the searched objects.
 */
public class DomainFilter {
	private final Predicate predicate;

	public <T> DomainFilter(Predicate<T> predicate) {
		this.predicate = predicate;
	}

	public <T> Predicate<T> asPredicate() {
		return predicate;
	}

	/**
	 * Both this and the other filter hold (a null other: this one).
	 */
	public DomainFilter and(DomainFilter other) {
		if (other == null) {
			return this;
		}
		return new DomainFilter(o -> test(o) && other.test(o));
	}

	public <T> Stream<T> filter(Stream<T> stream) {
		return stream.filter(asPredicate());
	}

	public boolean test(Object o) {
		return predicate.test(o);
	}
}
