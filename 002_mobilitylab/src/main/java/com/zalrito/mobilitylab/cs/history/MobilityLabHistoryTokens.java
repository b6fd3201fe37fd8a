/*
 * Collects string constants used as history tokens: tab names, plus the action, channel, subaction
 * and return-element names for the history-based webdriver exchange, and an enum of the actions
 * that exchange can request.
 */
package com.zalrito.mobilitylab.cs.history;

public interface MobilityLabHistoryTokens {
	public static final String HOME_TAB = "home";

	public static final String ADMIN_TAB = "admin";

	public static final String HELP_TAB = "help";

	// add constants below for new webdriver history-based communication
	public static final String ACTION_COMM_WITH_WEBDRIVER="comm_webdriver";

	public static final String ELT_ID_WEBDRIVER_COMM_RETURN="webdriver_comm_return";

	public static final String COMM_WITH_WEBDRIVER_SUBACTION_NAME="wda";
	
	public static final String COMM_WITH_WEBDRIVER_CHANNEL_NAME="wdc";

	public enum WebdriverCommAction{
		GET_CLIENT_INSTANCE_ID,
		GET_LOAD_METRICS,
		GET_CLIENT_EXCEPTIONS,
		REPLAY_LOGS,
		TAKE_TOUR
	}

	public static final String DEVICES_TAB = "devices";
}
