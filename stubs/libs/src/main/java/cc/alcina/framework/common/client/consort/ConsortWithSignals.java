// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.consort;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * A Consort that takes signals: each goes to the handlers registered for
 * it, then the consort goes on playing.
 */
public class ConsortWithSignals<D, S> extends Consort<D> {
	public void signal(S signal) {
		signal(signal, null);
	}

	public void signal(S signal, AsyncCallback callback) {
		handleSignal(signal, callback);
	}
}
