/*
 * Names the UI states, declared from waiting for hardware through a test run to exit, cancel and
 * error.
 */
package com.zalrito.mobilitylab.cs.device;

public enum AppUIState {
	WAITING_FOR_HW,
	READY_TO_START,
	WAITING_FOR_INIT,
	WAITING_FOR_ATTACH,
	WAITING_FOR_DOCK,
	RUNNING_TEST,
	WAITING_FOR_REDOCK,
	STOPPING_TEST,
	WAITING_FOR_ANALYSIS,
	READING_RESULTS,
	EXITING_SEQUENCE,
	CANCELING_TEST,
	ERROR_PAGE;
}
