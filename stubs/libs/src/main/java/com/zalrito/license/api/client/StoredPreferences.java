// Stand-in for the maker's licence library class of this name (not published; the licence server cannot be had): written from its callers in this project. It holds no key and grants no licence.
package com.zalrito.license.api.client;

import java.util.Collections;
import java.util.prefs.Preferences;

import com.zalrito.license.api.model.ClientLicenseData;

/**
 * The licence data kept on this machine, in the user's Java preferences
 * (node of the system property "license.preferences.node", default
 * "com/zalrito/license"). Activations come encrypted from the licence server
 * or as an offline licence string; without the licence library's key neither
 * can be read here, so the stored data never holds an activation.
 */
public class StoredPreferences {
	private static final String KEY_CLIENT_MACHINE_ID = "client_machine_id";

	private static final String KEY_ENCRYPTED = "encrypted_client_license_data";

	private static final String KEY_OFFLINE = "offline_client_license_data";

	public static StoredPreferences get() {
		return new StoredPreferences();
	}

	private final Preferences preferences = Preferences.userRoot()
			.node(System.getProperty("license.preferences.node", "com/zalrito/license"));

	/**
	 * This machine's licence data: its machine id (if stored) and no
	 * activation.
	 */
	public ClientLicenseData getClientLicenseData() throws Exception {
		return new ClientLicenseData(preferences.get(KEY_CLIENT_MACHINE_ID, null), Collections.emptyList());
	}

	/**
	 * Reads the licence data of an offline licence string: not possible
	 * without the licence library's key, so this always fails.
	 */
	public ClientLicenseData parseOfflineClientLicenseData(String offlineActivation) {
		throw new IllegalArgumentException("The offline licence cannot be read: no licence key is available");
	}

	public void setEncryptedClientLicenseData(String encryptedClientLicenseData) {
		preferences.put(KEY_ENCRYPTED, encryptedClientLicenseData);
	}

	public void setOfflineClientLicenseData(String offlineActivation) {
		preferences.put(KEY_OFFLINE, offlineActivation);
	}
}
