// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.consort;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Handles one signal sent to a consort of this package.
 */
public interface ConsortSignalHandler<S>
		extends cc.alcina.framework.common.client.state.ConsortSignalHandler<S> {
	void signal(Consort consort, AsyncCallback signalHandledCallback);

	@Override
	default void signal(cc.alcina.framework.common.client.state.Consort consort,
			AsyncCallback signalHandledCallback) {
		signal((Consort) consort, signalHandledCallback);
	}
}
