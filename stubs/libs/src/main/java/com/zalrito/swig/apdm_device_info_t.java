// Stand-in for the maker's device library class of this name (not published; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.swig;

/**
 * What a sensor reports about itself: label, radio mode and channel, sample
 * rate (Hz) and whether it also logs to its SD card.
 */
public class apdm_device_info_t {
	private String device_label = "";

	private wireless_v2_radio_mode_t wireless_protocol_v2 = wireless_v2_radio_mode_t.WIRELESS_V2_RADIO_MODE_DISABLED;

	private short wireless_channel0;

	private long sample_rate;

	private String case_id = "";

	public String getCase_id() {
		return case_id;
	}

	public void setCase_id(String case_id) {
		this.case_id = case_id;
	}

	private boolean sd_card_enabled_flag;

	public long getSample_rate() {
		return sample_rate;
	}

	public boolean getSd_card_enabled_flag() {
		return sd_card_enabled_flag;
	}

	public void setSample_rate(long sample_rate) {
		this.sample_rate = sample_rate;
	}

	public void setSd_card_enabled_flag(boolean sd_card_enabled_flag) {
		this.sd_card_enabled_flag = sd_card_enabled_flag;
	}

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
