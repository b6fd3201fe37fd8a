// Stand-in for the maker's device library class of this name (not published; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.swig;

/**
 * Radio modes of a sensor on the second wireless protocol.
 */
public enum wireless_v2_radio_mode_t {
	WIRELESS_V2_RADIO_MODE_DISABLED, WIRELESS_V2_RADIO_MODE_STREAM_TX, WIRELESS_V2_RADIO_MODE_MESH_SYNC
}
