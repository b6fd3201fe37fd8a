/*
 * Shared state for the current license check run, held as a lazily created singleton that each
 * consort replaces through reset. Players read and set its flags as the run goes on. License
 * questions are answered from the activations in StoredPreferences, which are loaded again on each
 * query and not cached.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation;
import cc.alcina.framework.common.client.logic.reflection.RegistryLocation.ImplementationType;

import com.zalrito.common.util.jvm.VersionUtil;
import com.zalrito.license.api.client.StoredPreferences;
import com.zalrito.license.api.model.ClientLicenseActivation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.Platform;

@RegistryLocation(registryPoint = LicenseCheckModel.class, implementationType = ImplementationType.SINGLETON)
public class LicenseCheckModel {
	public List<DeviceInfo> connectedDevices = new ArrayList<DeviceInfo>();
	private static LicenseCheckModel instance;

	public static synchronized LicenseCheckModel get() {
		if (instance == null) {
			instance = new LicenseCheckModel();
		}
		return instance;
	}

	// keeps consort type and device id check state across a reset
	public static synchronized void reset() {
		// When there is no instance yet, a throwaway model supplies the default values (a null
		// type and false) to copy.
		LicenseCheckModel old = instance == null ? new LicenseCheckModel()
				: instance;
		instance = new LicenseCheckModel();
		instance.consortType = old.consortType;
		instance.runOneSuccessfulDeviceIdCheck = old.runOneSuccessfulDeviceIdCheck;
	}
	
	/**
	 * Each call builds a new StoredPreferences and reads it again, and any exception is wrapped in
	 * a runtime exception.
	 */
	public List<ClientLicenseActivation> clientLicenseActivations() {
		try {
			return new StoredPreferences().getClientLicenseData()
					.getClientLicenseActivations();
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
	}

	public boolean hasPersistedActivation() {
		// Looks only at the first activation. The result is true when its expiry falls after the
		// build date taken from the com.zalrito.motionstudio bundle's version qualifier.
		if (clientLicenseActivations().size() > 0) {
			// clientLicenseActivations is called twice here, and each call loads the preferences
			// separately.
			if (clientLicenseActivations().get(0).getExpiryDate().after(
					VersionUtil.getSoftwareBuildDate(Platform
							.getBundle("com.zalrito.motionstudio").getVersion()
							.getQualifier()))) {
				return true;
			}
		}
		return false;
	}

	boolean upgradeChecked = false;
	boolean devicesChecked;

	boolean licenseServerCommunicationChecked;
	boolean licenseServerCommunicationOk;

	boolean licenseIssueDisplayed;
	boolean canShowApp = false;
	public boolean firstTime = false;
	public boolean firstTimeRunningLoadPersisted = true;
	public boolean runOneSuccessfulDeviceIdCheck = false;
	public Date expirationDate;


	public LicenseCheckConsortType consortType;

	String clientMachineId;
	String offlineActivation = null;

	/**
	 * True when any activation is stored, current or not; hasValidLicense is the stricter test.
	 */
	boolean hasLicense() {
		if (clientLicenseActivations().size() > 0) {
			return true;
		}
		return false;
	}

	boolean hasValidLicense() {
		// True if at least one stored activation reports itself current, and false for an empty
		// list.
		return clientLicenseActivations().stream().anyMatch(act->act.provideIsCurrent());
		
	}

	Date getExpiryDate() {
		// Takes the latest expiry among all activations, so two expiries a day apart give the
		// later one; this needs at least one activation, since get() throws NoSuchElementException
		// on an empty stream.
		Date expiry = clientLicenseActivations().stream()
				.map(la -> la.getExpiryDate())
				.max((d1, d2) -> d1.compareTo(d2)).get();
		return expiry;
	}

	public boolean noUI() {
		// Only background refreshes run without UI; every other type, and a null type, return
		// false.
		if (consortType == LicenseCheckConsortType.BACKGROUND_REFRESH) {
			return true;
		}
		return false;
	}
}
