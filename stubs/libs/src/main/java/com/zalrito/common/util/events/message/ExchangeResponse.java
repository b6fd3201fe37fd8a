// Stand-in for the maker's library class of this name (com.zalrito.common, not published): written from its callers in this project.
package com.zalrito.common.util.events.message;

/**
 * Outcomes of talking to the exchange server (login, logout, password
 * change, first connection); the page gets their names in MOBILITY_EXCHANGE
 * messages.
 */
public enum ExchangeResponse {
	SUCCESS,
	SUCCESS_FIRST_CONNECTION,
	FAILURE,
	FAILED_FIRST_CONNECTION,
	BAD_PASSWORD,
	BAD_PASSWORD_FIRST_CONNECTION,
	UNKNOWN_USERNAME,
	UNKNOWN_USERNAME_FIRST_CONNECTION,
	OFFLINE_LOGIN_FAILURE,
	NEW_GSSO_CONNECTION_FAILURE,
	LOGOUT_SUCCESS,
	PASSWORD_CHANGE_SUCCESS,
	PASSWORD_CHANGE_FAILURE,
	SCHEMA_MISMATCH
}
