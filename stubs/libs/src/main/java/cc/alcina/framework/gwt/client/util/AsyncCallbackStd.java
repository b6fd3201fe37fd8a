// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.util;

import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.WrappedRuntimeException;

/**
 * A callback that needs only onSuccess: a failure is rethrown (wrapped).
 */
public abstract class AsyncCallbackStd<T> implements AsyncCallback<T> {
	@Override
	public void onFailure(Throwable caught) {
		throw WrappedRuntimeException.wrap(caught);
	}
}
