// Stand-in for the maker's library class of this name (com.zalrito.common, not published): written from its callers in this project.
package com.zalrito.common.util.events.message;

/**
 * What a message to the HTML page is about; the page reads the type to
 * decide which part of it to update.
 */
public enum MessageType {
	APPLICATION_STARTUP,
	CONVERTABLE_RECORDINGS_TABLE,
	CONVERTIBLE_RECORDINGS_TABLE,
	CONVERTIBLE_RECORDING_TRIAL_CREATED,
	DATA_UPLOAD,
	DEVICE_ALLOCATION_GROUP,
	DEVICE_ALLOCATION_GROUP_TABLE,
	ERROR,
	EXPORT,
	FILE,
	IMPORT_LOGGED,
	MOBILITY_EXCHANGE,
	PROJECT_DESIGN_SPECIFICATION,
	SITE_USER_QUALIFICATON,
	SUBJECT,
	TEST_ADMIN_STATE,
	TEST_DEFINITIONS,
	TRIAL_OVERSIGHT_REPORT,
	VIEW,
	VIRTUAL_TRIAL_UPLOAD_STATUS
}
