/*
 * Reacts to the retry signal sent when no license covers an upgrade by clearing the consort's
 * reached states, the same response as the no-connection retry handler.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.state.Consort;
import cc.alcina.framework.common.client.state.ConsortSignalHandler;

import com.google.gwt.user.client.rpc.AsyncCallback;

public class LicensePlayer_SignalHandler_RetryNoLicenseForUpgrade
		implements ConsortSignalHandler<LicenseCheckSignal> {
	@Override
	public LicenseCheckSignal handlesSignal() {
		return LicenseCheckSignal.RETRY_INVALID_NO_LICENSE_FOR_UPGRADE;
	}

	@Override
	public void signal(Consort consort, AsyncCallback signalHandledCallback) {
		consort.clearReachedStates();
	}
}
