// Stand-in for the maker's device library class of this name (not published; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.swig;

/**
 * What a sensor reports about itself: label, radio mode and channel.
 */
public class apdm_device_info_t {
	private String device_label = "";

	private wireless_v2_radio_mode_t wireless_protocol_v2 = wireless_v2_radio_mode_t.WIRELESS_V2_RADIO_MODE_DISABLED;

	private short wireless_channel0;

	public String getDevice_label() {
		return device_label;
	}

	public short getWireless_channel0() {
		return wireless_channel0;
	}

	public wireless_v2_radio_mode_t getWireless_protocol_v2() {
		return wireless_protocol_v2;
	}

	public void setDevice_label(String device_label) {
		this.device_label = device_label;
	}

	public void setWireless_channel0(short wireless_channel0) {
		this.wireless_channel0 = wireless_channel0;
	}

	public void setWireless_protocol_v2(wireless_v2_radio_mode_t wireless_protocol_v2) {
		this.wireless_protocol_v2 = wireless_protocol_v2;
	}
}
