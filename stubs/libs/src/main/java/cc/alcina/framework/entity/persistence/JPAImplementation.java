// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.persistence;

/**
 * Provider-specific JPA work (the implementation registered for the JPA provider in use).
 */
public interface JPAImplementation {
	/**
	 * The real object behind a lazy (proxy) reference, loaded if need be; other objects as they
	 * are.
	 */
	Object getInstantiatedObject(Object object);
}
