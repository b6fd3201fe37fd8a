/*
 * The state-machine consort for one license check run. Constructing it resets the shared
 * LicenseCheckModel, records the check type, and adds every registered LicenseCheckPlayer and four
 * signal handlers. LicenseCheckManager builds a new one for each run and starts it.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation.ImplementationType;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.state.ConsortWithSignals;
import cc.alcina.framework.common.client.state.Player;

import java.util.List;

@RegistryLocation(registryPoint = LicenseCheckConsort.class, implementationType = ImplementationType.SINGLETON)
public class LicenseCheckConsort extends ConsortWithSignals<LicenseCheckState, LicenseCheckSignal>{
	public LicenseCheckConsort(LicenseCheckConsortType consortType) {
		// Resetting first gives each run fresh model flags, and the type assigned next replaces
		// the one reset carried over.
		LicenseCheckModel.reset();
		LicenseCheckModel.get().consortType = consortType;
		List<LicenseCheckPlayer> impls = Registry
				.impls(LicenseCheckPlayer.class);
		for (LicenseCheckPlayer player : impls) {
			// Players are looked up as LicenseCheckPlayer implementations and cast to Player, so
			// each one must also be a Player or the cast fails.
			addPlayer((Player)player);
		}
		addSignalHandler(new LicensePlayer_SignalHandler_PersistedDataRefreshed());
		addSignalHandler(new LicensePlayer_SignalHandler_RetryInvalidLicensesForDevices());
		addSignalHandler(new LicensePlayer_SignalHandler_RetryNoConnection());
		addSignalHandler(new LicensePlayer_SignalHandler_RetryNoLicenseForUpgrade());
		
		setThrowOnUnableToResolveDependencies(true);
		
	}

}
