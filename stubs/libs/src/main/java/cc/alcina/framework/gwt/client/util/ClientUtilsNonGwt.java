// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.util;

import com.google.gwt.user.client.rpc.StatusCodeException;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

/**
 * Client helpers outside GWT. maybeOffline: whether a failed call failed
 * because the server could not be reached - decided by the registered
 * ClientUtilsNonGwtImpl (an app may register its own).
 */
public class ClientUtilsNonGwt {
	public static boolean maybeOffline(Throwable t) {
		return Registry.impl(ClientUtilsNonGwtImpl.class).maybeOffline(t);
	}

	/**
	 * The default decision: the RPC transport's IOException messages, or an
	 * HTTP status of 0, looking through wrapping exceptions.
	 */
	@Registration.Singleton
	public static class ClientUtilsNonGwtImpl {
		public boolean maybeOffline(Throwable t) {
			while (t instanceof WrappedRuntimeException && t.getCause() != null
					&& t.getCause() != t) {
				t = t.getCause();
			}
			if (t == null) {
				return false;
			}
			String message = t.getMessage();
			if (message != null && (message
					.contains("IOException while sending RPC request")
					|| message.contains(
							"IOException while receiving RPC response"))) {
				return true;
			}
			return t instanceof StatusCodeException
					&& ((StatusCodeException) t).getStatusCode() == 0;
		}
	}
}
