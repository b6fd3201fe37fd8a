package com.zalrito.mobilitylab.license;

/**
 * License conditions from checking devices and the server, through failure outcomes, to several OK
 * variants.
 */
public enum LicenseState {
	NO_LICENSE, CHECKING_DEVICES, CHECKING_LICENSE_SERVER, DEVICES_BUT_LICENSE_EXPIRED,
	DEVICES_BUT_NO_INTERNET_CONNECTION, DEVICES_BUT_NO_LICENSE, UPDATE_AVAILABLE_REQUIRES_NEW_LICENSE,
		NOW_OK, OK_FROM_START, EXPIRED_BUT_OK_NON_UPGRADE, NOW_OK_UPGRADED;
}
