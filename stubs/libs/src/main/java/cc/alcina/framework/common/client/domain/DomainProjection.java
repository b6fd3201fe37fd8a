// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.domain;

/**
 * An index over the objects of one class, kept by the domain store as objects are loaded,
 * changed or removed.
 */
public interface DomainProjection<T> {
	Class<T> getListenedClass();

	void insert(T t);

	void remove(T t);
}
