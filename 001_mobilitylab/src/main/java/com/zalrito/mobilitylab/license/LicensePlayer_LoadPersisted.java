/*
 * Chooses the first step of a license check from LicenseCheckModel. A startup check succeeds if a
 * persisted activation exists, and then reports whether this is the first load. An offline retry
 * jumps straight back to OFFLINE_ACTIVATION. Otherwise an upgrade check whose upgradeChecked flag
 * is set reports LICENSE_OK_FOR_UPGRADE, and any other case sets firstTime and asks for a device
 * check.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;
import cc.alcina.framework.common.client.state.Player;

@RegistryLocation(registryPoint = LicenseCheckPlayer.class)
public class LicensePlayer_LoadPersisted
		extends Player.RunnablePlayer
		implements LicenseCheckPlayer {
	public LicensePlayer_LoadPersisted() {
		addProvides(LicenseCheckState.LOCALLY_PERSISTED_LICENSE_LOADED);
		addProvides(LicenseCheckState.LOCALLY_PERSISTED_LICENSE_LOADED_FIRST_TIME);
		addProvides(LicenseCheckState.LICENSE_OK_FOR_UPGRADE);
		addProvides(LicenseCheckState.DEVICE_CHECK_REQUIRED);
		addProvides(LicenseCheckState.OFFLINE_ACTIVATION);
	}

	@Override
	public void run() {
		try {
			LicenseCheckModel licenseCheckModel = LicenseCheckModel.get();
			boolean licenseOK = false;
			switch (licenseCheckModel.consortType) {
			case STARTUP_CHECK:
				licenseOK = licenseCheckModel.hasPersistedActivation();
				break;
			case OFFLINE_RETRY:
				wasPlayed(LicenseCheckState.OFFLINE_ACTIVATION);
				return;
			}
			// With forceInitialReload set, the first pass ignores a persisted activation and falls
			// through to the device check; later passes accept it.
			if (licenseOK && (!LicenseCheckDebug.forceInitialReload
					|| !licenseCheckModel.firstTimeRunningLoadPersisted)) {
				if (licenseCheckModel.firstTime) {
					wasPlayed(LicenseCheckState.LOCALLY_PERSISTED_LICENSE_LOADED_FIRST_TIME);
				} else {
					wasPlayed(LicenseCheckState.LOCALLY_PERSISTED_LICENSE_LOADED);
				}
			} else {
				if (licenseCheckModel.consortType == LicenseCheckConsortType.UPGRADE_CHECK
						&& licenseCheckModel.upgradeChecked) {
					wasPlayed(LicenseCheckState.LICENSE_OK_FOR_UPGRADE);
				} else {
					licenseCheckModel.firstTime = true;
					wasPlayed(LicenseCheckState.DEVICE_CHECK_REQUIRED);
				}
			}
			// Reached on every path except the offline retry, which returns early and leaves the
			// flag unchanged.
			licenseCheckModel.firstTimeRunningLoadPersisted = false;
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
	}

	@Override
	public void signal(LicenseCheckSignal signal) {
	}
}
