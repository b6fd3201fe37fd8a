/*
 * The kinds of license check run that a consort performs.
 */
package com.zalrito.mobilitylab.license;

enum LicenseCheckConsortType {
	STARTUP_CHECK, BACKGROUND_REFRESH, UPGRADE_CHECK, OFFLINE_RETRY,
}
