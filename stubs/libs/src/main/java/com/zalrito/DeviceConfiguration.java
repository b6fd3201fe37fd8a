// Stand-in for the maker's device library class of this name (not published; the sensor hardware is simulated, see SimulatedHardware): written from its callers in this project.
package com.zalrito;

/**
 * The settings of one sensor: labels, enabled sensors, rates, battery
 * cutoff.
 */
public class DeviceConfiguration {
	public String label = "";

	private String label_1 = "";

	public boolean accel_full_scale;

	public boolean always_off;

	private boolean enable_accel;

	private boolean enable_gyro;

	private boolean enable_mag;

	public long battery_cutoff;

	public long output_select;

	private long decimation_select;

	/**
	 * What the sensor's button does (an index of the host's button modes).
	 */
	public long button_mode;

	public DeviceConfiguration copy() {
		DeviceConfiguration copy = new DeviceConfiguration();
		copy.label = label;
		copy.label_1 = label_1;
		copy.accel_full_scale = accel_full_scale;
		copy.always_off = always_off;
		copy.enable_accel = enable_accel;
		copy.enable_gyro = enable_gyro;
		copy.enable_mag = enable_mag;
		copy.battery_cutoff = battery_cutoff;
		copy.output_select = output_select;
		copy.decimation_select = decimation_select;
		copy.button_mode = button_mode;
		return copy;
	}

	public boolean getAccel_full_scale() {
		return accel_full_scale;
	}

	public boolean getAlways_off() {
		return always_off;
	}

	public long getBattery_cutoff() {
		return battery_cutoff;
	}

	public long getDecimation_select() {
		return decimation_select;
	}

	public boolean getEnable_accel() {
		return enable_accel;
	}

	public boolean getEnable_gyro() {
		return enable_gyro;
	}

	public boolean getEnable_mag() {
		return enable_mag;
	}

	public String getLabel() {
		return label;
	}

	public String getLabel_1() {
		return label_1;
	}

	public long getOutput_select() {
		return output_select;
	}

	public void setAccel_full_scale(boolean accel_full_scale) {
		this.accel_full_scale = accel_full_scale;
	}

	public void setAlways_off(boolean always_off) {
		this.always_off = always_off;
	}

	public void setBattery_cutoff(long battery_cutoff) {
		this.battery_cutoff = battery_cutoff;
	}

	public void setDecimation_select(long decimation_select) {
		this.decimation_select = decimation_select;
	}

	public void setEnable_accel(boolean enable_accel) {
		this.enable_accel = enable_accel;
	}

	public void setEnable_gyro(boolean enable_gyro) {
		this.enable_gyro = enable_gyro;
	}

	public void setEnable_mag(boolean enable_mag) {
		this.enable_mag = enable_mag;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLabel_1(String label_1) {
		this.label_1 = label_1;
	}

	public void setOutput_select(long output_select) {
		this.output_select = output_select;
	}
}
