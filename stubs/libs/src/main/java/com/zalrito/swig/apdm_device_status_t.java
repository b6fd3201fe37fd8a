// Stand-in for the maker's device library class of this name (not published; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.swig;

/**
 * What a sensor reports about its state: SD card use (MB).
 */
public class apdm_device_status_t {
	private long sd_mbytes_used;

	private long sd_mbytes_total;

	public long getSd_mbytes_total() {
		return sd_mbytes_total;
	}

	public long getSd_mbytes_used() {
		return sd_mbytes_used;
	}

	public void setSd_mbytes_total(long sd_mbytes_total) {
		this.sd_mbytes_total = sd_mbytes_total;
	}

	public void setSd_mbytes_used(long sd_mbytes_used) {
		this.sd_mbytes_used = sd_mbytes_used;
	}
}
