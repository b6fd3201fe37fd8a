// Stand-in for the maker's common library class of this name (not published): written from its callers in this project.
package com.zalrito.common.util;

/**
 * What the last firmware check (or update) found out about the attached
 * hardware; UNKNOWN until a check has run. Shared by the whole application.
 */
public class FirmwareState {
	public enum State {
		UNKNOWN, UP_TO_DATE, FIRMWARE_NEEDS_UPDATE, BOOTLOADER_NEEDS_UPDATE, FIRMWARE_AND_BOOTLOADER_NEEDS_UPDATE,
		CALIBRATION_MISMATCH
	}

	private static volatile State firmwareState = State.UNKNOWN;

	public static State getFirmwareState() {
		return firmwareState;
	}

	public static void setFirmwareState(State firmwareState) {
		FirmwareState.firmwareState = firmwareState;
	}
}
