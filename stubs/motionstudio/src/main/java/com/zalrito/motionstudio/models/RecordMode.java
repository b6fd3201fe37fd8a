// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.models;

/**
 * How the sensors record: streaming to the access point synchronised
 * ("Synchronized Streaming"), logging synchronised over their mesh
 * ("Synchronized Logging"), logging on their own ("Logging"), or not
 * recording ("Passive"). The "recording_mode" property holds the display
 * name.
 */
public enum RecordMode {
	WIRELESS_SYNC("Synchronized Streaming"), MESH_SYNC("Synchronized Logging"), LOGGING("Logging"),
	PASSIVE("Passive");

	/**
	 * The mode of this display name (or constant name); WIRELESS_SYNC, the
	 * default, for anything else.
	 */
	public static RecordMode getRecordModeFromString(String value) {
		for (RecordMode mode : values()) {
			if (mode.displayName.equalsIgnoreCase(String.valueOf(value).trim())
					|| mode.name().equalsIgnoreCase(String.valueOf(value).trim())) {
				return mode;
			}
		}
		return WIRELESS_SYNC;
	}

	private final String displayName;

	RecordMode(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
