// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.persistence.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

/**
 * Turns a serialized RPC payload (e.g. stored initial objects) back into an
 * object of the class.
 */
public abstract class RpcDeserialiser {
	public abstract <T> void deserialize(Class<T> clazz, String payload,
			AsyncCallback<T> callback);

	protected abstract void callServiceInstance(ServiceDefTarget service,
			Class resultClass, AsyncCallback callback);

	protected abstract ServiceDefTarget getAsyncService(Class clazz);
}
