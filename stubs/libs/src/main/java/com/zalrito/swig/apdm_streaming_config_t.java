// Stand-in for the maker's device library class of this name (not published; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.swig;

/**
 * Streaming settings of an access point: channel, sample rate, and whether
 * it was initialised (to the defaults).
 */
public class apdm_streaming_config_t {
	private boolean initialized;

	private short wireless_channel;

	private long sample_rate;

	public long getSample_rate() {
		return sample_rate;
	}

	public short getWireless_channel() {
		return wireless_channel;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public void setSample_rate(long sample_rate) {
		this.sample_rate = sample_rate;
	}

	public void setWireless_channel(short wireless_channel) {
		this.wireless_channel = wireless_channel;
	}
}
