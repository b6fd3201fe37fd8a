/*
 * An extensible set of signals that a license check run raises through LicenseCheckPlayer.signal,
 * each identified by its string key. LicenseCheckConsort registers one handler class per constant,
 * matching them by name.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.logic.ExtensibleEnum;

public class LicenseCheckSignal extends ExtensibleEnum {
	public LicenseCheckSignal(String key) {
		super(key);
	}

	public static final LicenseCheckSignal PERSISTED_LICENSE_DATA_REFRESHED = new LicenseCheckSignal(
			"PERSISTED_LICENSE_DATA_REFRESHED");

	public static final LicenseCheckSignal RETRY_INVALID_LICENSES_FOR_DEVICES = new LicenseCheckSignal(
			"RETRY_INVALID_LICENSES_FOR_DEVICES");

	public static final LicenseCheckSignal RETRY_NO_CONNECTION = new LicenseCheckSignal(
			"RETRY_NO_CONNECTION");

	public static final LicenseCheckSignal RETRY_INVALID_NO_LICENSE_FOR_UPGRADE = new LicenseCheckSignal(
			"RETRY_INVALID_NO_LICENSE_FOR_UPGRADE");
	

}
