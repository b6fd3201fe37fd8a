// Stand-in for the maker's device library class of this name (not published; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.swig;

/**
 * What a sensor reports about its state: SD card use (MB), the result of
 * its self test (bits of apdm_device_offset_test_code_t, 0 when it passed)
 * and of its last in-dock gyroscope recalibration.
 */
public class apdm_device_status_t {
	private long sd_mbytes_used;

	private long sd_mbytes_total;

	private long result_code;

	private APDM_Status gyro_recalibration_result = APDM_Status.APDM_OK;

	public APDM_Status getGyro_recalibration_result() {
		return gyro_recalibration_result;
	}

	public long getResult_code() {
		return result_code;
	}

	public void setGyro_recalibration_result(APDM_Status gyro_recalibration_result) {
		this.gyro_recalibration_result = gyro_recalibration_result;
	}

	public void setResult_code(long result_code) {
		this.result_code = result_code;
	}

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
