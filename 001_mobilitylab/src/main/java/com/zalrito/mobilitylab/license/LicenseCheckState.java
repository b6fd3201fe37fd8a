/*
 * Defines the named states that the license-check players pass between each other, each built from
 * a string key through the ExtensibleEnum base. Each player below binds to one of these constants
 * through its superclass constructor or through addRequires. The dialog players choose which
 * constant to report, or which signal to send, from the button the user presses. The endpoint
 * players then decide whether to show a message, exit, or do nothing.
 */
package com.zalrito.mobilitylab.license;

import cc.alcina.framework.common.client.logic.ExtensibleEnum;

/**
 * States of the license check, consumed and provided by the registered
 * LicenseCheckPlayer implementations.
 * 
 * OFFLINE_ACTIVATION lets the user continue past the missing Internet connection
 * in order to be activated offline.
 */
public class LicenseCheckState extends ExtensibleEnum
{
	/**
	 * Being public, it lets other code create states beyond those declared here; the key goes to
	 * the ExtensibleEnum base unchanged.
	 */
	public LicenseCheckState(String key) 
	{
		super(key);
	}
	
	/**
	 * Bound by an endpoint player whose run and signal methods are both empty, so reaching this
	 * state shows nothing.
	 */
	public static final LicenseCheckState LOCALLY_PERSISTED_LICENSE_LOADED = 
			new LicenseCheckState("LOCALLY_PERSISTED_LICENSE_LOADED");
	
	/**
	 * Like the state above, but its endpoint player opens a one-button message dialog before
	 * returning.
	 */
	public static final LicenseCheckState LOCALLY_PERSISTED_LICENSE_LOADED_FIRST_TIME = 
			new LicenseCheckState("LOCALLY_PERSISTED_LICENSE_LOADED_FIRST_TIME");
	
	public static final LicenseCheckState LICENSE_OK_FOR_UPGRADE = 
			new LicenseCheckState("LICENSE_OK_FOR_UPGRADE");
	
	/**
	 * Its endpoint player calls exitPlatform as soon as it runs, with no dialog.
	 */
	public static final LicenseCheckState EXIT_NO_LICENSE_NO_DEVICE = 
			new LicenseCheckState("EXIT_NO_LICENSE_NO_DEVICE");
	
	/**
	 * Its key string is EXIT_NO_INTERNET_CONNECTION rather than the field name; it is reported
	 * when the user presses Cancel in the no-connection activation dialog.
	 */
	public static final LicenseCheckState EXIT_NO_LICENSE_NO_CONNECTION = 
			new LicenseCheckState("EXIT_NO_INTERNET_CONNECTION");
	
	public static final LicenseCheckState DEVICE_CHECK_REQUIRED = 
			new LicenseCheckState("DEVICE_CHECK_REQUIRED");
	
	public static final LicenseCheckState DEVICE_IDS_OK_FOR_SERVER_CHECK = 
			new LicenseCheckState("DEVICE_IDS_OK_FOR_SERVER_CHECK");
	
	public static final LicenseCheckState NO_LICENSES_FOR_DEVICE_IDS = 
			new LicenseCheckState("NO_LICENSES_FOR_DEVICE_IDS");

	public static final LicenseCheckState LICENSE_EXPIRED_NO_ACTIVATIONS = 
			new LicenseCheckState("LICENSE_EXPIRED_NO_ACTIVATIONS");
	
	public static final LicenseCheckState NO_LICENSE_FOR_VERSION = 
			new LicenseCheckState("NO_LICENSE_FOR_VERSION");
	
	public static final LicenseCheckState NO_LICENSE_FOR_UPGRADE = 
			new LicenseCheckState("NO_LICENSE_FOR_UPGRADE");
	
	public static final LicenseCheckState NO_DEVICE_FOR_UPGRADE = 
			new LicenseCheckState("NO_DEVICE_FOR_UPGRADE");
	
	public static final LicenseCheckState NO_ACTIVATIONS = 
			new LicenseCheckState("NO_ACTIVATIONS");
	
	public static final LicenseCheckState NO_INTERNET_CONNECTION = 
			new LicenseCheckState("NO_INTERNET_CONNECTION");
	
	public static final LicenseCheckState NO_INTERNET_CONNECTION_UPGRADE = 
			new LicenseCheckState("NO_INTERNET_CONNECTION_UPGRADE");
	
	/**
	 * Reported by the Retry button of the no-connection activation dialog; the player bound to it
	 * sends the RETRY_NO_CONNECTION signal whenever it runs.
	 */
	public static final LicenseCheckState RETRY_NO_CONNECTION_STATE = 
			new LicenseCheckState("RETRY_NO_CONNECTION_STATE");
	
	public static final LicenseCheckState LICENSE_DATA_UPDATED_BACKGROUND = 
			new LicenseCheckState("LICENSE_DATA_UPDATED_BACKGROUND");
	
	public static final LicenseCheckState OFFLINE_ACTIVATION = 
			new LicenseCheckState("OFFLINE_ACTIVATION");
	
	public static final LicenseCheckState OFFLINE_VALIDATION_REQUIRED =
			new LicenseCheckState("OFFLINE_VALIDATION_REQUIRED");
	
	public static final LicenseCheckState OFFLINE_VALIDATED =
			new LicenseCheckState("OFFLINE_VALIDATED");
	
	public static final LicenseCheckState SERVER_EXCEPTION =
			new LicenseCheckState("SERVER_EXCEPTION");

}
