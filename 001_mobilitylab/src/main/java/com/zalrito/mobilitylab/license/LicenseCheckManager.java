/*
 * A lazily created singleton that launches license check runs. Each run builds a new
 * LicenseCheckConsort of the requested type and starts it, and the first run also raises the
 * consort's log level to debug. The upgrade check runs on a new thread and reports its result from
 * the shared model through a callback.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.entity.logic.EntityLayerLogging;

import com.google.gwt.user.client.rpc.AsyncCallback;

import org.apache.log4j.Level;

public class LicenseCheckManager {
	private static LicenseCheckManager instance;

	public static synchronized LicenseCheckManager get() {
		if (instance == null) {
			instance = new LicenseCheckManager();
		}
		return instance;
	}

	LicenseCheckManager() {
	}

	public boolean isEnabled() {
		// Boolean.getBoolean is true only when the system property activator.checkLicenseServer
		// equals "true", ignoring case; an unset property means disabled.
		return Boolean.getBoolean("activator.checkLicenseServer");
	}

	boolean registeredLogger = false;

	public void startCheckSequence(LicenseCheckConsortType type) {
		// The flag limits the log level change to the first run made by this manager.
		if (!registeredLogger) {
			EntityLayerLogging.setLevel(LicenseCheckConsort.class, Level.DEBUG);
			registeredLogger = true;
		}
		LicenseCheckConsort consort = new LicenseCheckConsort(type);
		consort.start();
	}

	public void startNoLicenseCheckSequence() {
		startCheckSequence(LicenseCheckConsortType.STARTUP_CHECK);
	}

	public void startBackgroundRefreshSequence() {
		// Reads the stored activations, so a background refresh starts only when the first
		// activation's expiry falls after the build date.
		if (LicenseCheckModel.get().hasPersistedActivation()) {
			//only run background check if some activation available
			startCheckSequence(LicenseCheckConsortType.BACKGROUND_REFRESH);
		}
		
	}

	public void checkCanUpgrade(AsyncCallback<Boolean> callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					startCheckSequence(LicenseCheckConsortType.UPGRADE_CHECK);
					// The model is read after startCheckSequence returns, and the result is true
					// only when a current activation exists and upgradeChecked was set.
					callback.onSuccess(LicenseCheckModel.get().hasValidLicense() &&  LicenseCheckModel.get().upgradeChecked);
				} catch (Exception e) {
					// Exceptions from the run reach onFailure instead of ending the thread
					// uncaught.
					callback.onFailure(e);
				}
			}
		}.start();
		
	}
}
