// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.remote;

/**
 * The RemoteServiceProvider of the common remote service: create (and impl,
 * for a provider registered as a Registry factory) give the service instance.
 */
public abstract class CommonRemoteServiceAsyncProvider<T>
		extends RemoteServiceProvider<T> {
	public T create(Class<? extends T> clazz, Class targetClass) {
		return getServiceInstance();
	}

	public T impl() {
		return create(null, null);
	}
}
