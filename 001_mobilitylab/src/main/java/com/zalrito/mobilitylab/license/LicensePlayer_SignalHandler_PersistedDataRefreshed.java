/*
 * Handles PERSISTED_LICENSE_DATA_REFRESHED, which LicensePlayer_OfflineValidation sends after
 * storing a valid offline activation, by clearing the consort's reached states.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.state.Consort;
import cc.alcina.framework.common.client.state.ConsortSignalHandler;

import com.google.gwt.user.client.rpc.AsyncCallback;

public class LicensePlayer_SignalHandler_PersistedDataRefreshed
implements ConsortSignalHandler<LicenseCheckSignal> {
	@Override
	public void signal(Consort consort, AsyncCallback signalHandledCallback) {
		consort.clearReachedStates();
	}

	@Override
	public LicenseCheckSignal handlesSignal() {
		return LicenseCheckSignal.PERSISTED_LICENSE_DATA_REFRESHED;
	}
}
