/*
 * Handles RETRY_INVALID_LICENSES_FOR_DEVICES, which the two no-license exit players send when
 * Retry is pressed, by clearing the consort's reached states.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.state.Consort;
import cc.alcina.framework.common.client.state.ConsortSignalHandler;

import com.google.gwt.user.client.rpc.AsyncCallback;

public class LicensePlayer_SignalHandler_RetryInvalidLicensesForDevices
implements ConsortSignalHandler<LicenseCheckSignal> {
	@Override
	public void signal(Consort consort, AsyncCallback signalHandledCallback) {
		consort.clearReachedStates();
	}

	@Override
	public LicenseCheckSignal handlesSignal() {
		return LicenseCheckSignal.RETRY_INVALID_LICENSES_FOR_DEVICES;
	}
}
