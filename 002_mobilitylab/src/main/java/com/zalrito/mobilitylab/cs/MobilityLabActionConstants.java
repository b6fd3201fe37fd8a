package com.zalrito.mobilitylab.cs;

/**
 * This class contains string constants for Mobility Lab actions.
 */
public class MobilityLabActionConstants {

	/**
	 * Changing a value changes the key used by every caller of the constant.
	 */
	public static final String ADD_HOME_USER = "add.home.user";

	public static final String RESET_PASSWORD_FINISHED = "reset_password_finished";
	
	public static final String RESET_PASSWORD = "reset_password";

	public static final String LOGIN = "login";
}
