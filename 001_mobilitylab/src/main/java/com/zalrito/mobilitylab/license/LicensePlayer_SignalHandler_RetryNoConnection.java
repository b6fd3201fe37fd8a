/*
 * Reacts to the retry signal sent after a failed server connection by clearing every state the
 * consort has reached, so its players can be played again.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.state.Consort;
import cc.alcina.framework.common.client.state.ConsortSignalHandler;

import com.google.gwt.user.client.rpc.AsyncCallback;

public class LicensePlayer_SignalHandler_RetryNoConnection implements ConsortSignalHandler<LicenseCheckSignal> {
	@Override
	public LicenseCheckSignal handlesSignal() {
		return LicenseCheckSignal.RETRY_NO_CONNECTION;
	}

	@Override
	public void signal(Consort consort, AsyncCallback signalHandledCallback) {
		consort.clearReachedStates();
	}
}
