/*
 * Terminal player for EXIT_NO_LICENSE_NO_CONNECTION: running it exits the platform.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.logic.reflection.ClientInstantiable;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;

@ClientInstantiable
@RegistryLocation(registryPoint = LicenseCheckPlayer.class)
public class LicensePlayer_Exit_NoLicensesNoConnection
		extends EndpointPlayerNoRemoveAfterPlay<LicenseCheckState>
		implements LicenseCheckPlayer {
	public LicensePlayer_Exit_NoLicensesNoConnection() {
		super(LicenseCheckState.EXIT_NO_LICENSE_NO_CONNECTION);
	}

	@Override
	public void run() {
		// No dialog is shown; the exit happens as soon as the consort plays this state.
		exitPlatform();
	}

	/**
	 * Empty body, so signals sent to this player have no effect.
	 */
	@Override
	public void signal(LicenseCheckSignal signal) {
	}
}
