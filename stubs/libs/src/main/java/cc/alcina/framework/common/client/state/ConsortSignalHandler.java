// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.state;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Handles one signal sent to a ConsortWithSignals.
 */
public interface ConsortSignalHandler<S> {
	S handlesSignal();

	void signal(Consort consort, AsyncCallback signalHandledCallback);
}
