// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.WrappedRuntimeException;

/**
 * A callback for calls without a result: success does nothing, a failure is
 * rethrown (wrapped).
 */
public class VoidCallback implements AsyncCallback<Void> {
	@Override
	public void onFailure(Throwable caught) {
		throw WrappedRuntimeException.wrap(caught);
	}

	@Override
	public void onSuccess(Void result) {
	}
}
