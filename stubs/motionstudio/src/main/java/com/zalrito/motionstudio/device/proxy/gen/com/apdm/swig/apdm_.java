// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.motionstudio.device.proxy.gen.com.apdm.swig;

import com.zalrito.swig.apdm_streaming_config_t;

/**
 * The device library's plain functions.
 */
public class apdm_ {
	/**
	 * Sets the streaming configuration to the defaults: channel 0, 128 Hz.
	 */
	public static void apdm_init_streaming_config(apdm_streaming_config_t config) {
		config.setWireless_channel((short) 0);
		config.setSample_rate(128);
		config.setInitialized(true);
	}

	/**
	 * Works out the gyroscope offsets of the sensors of a recording made at
	 * rest (the mean angular rate per axis, rad/s) and writes them into the
	 * calibration block: three doubles per sensor, in the order of the file's
	 * case ids. APDM_ERROR when the file cannot be read or the block is too
	 * small.
	 */
	public static com.zalrito.swig.APDM_Status apdm_recalibrate_gyroscopes_from_h5(String h5Path, byte[] calibrationBlock) {
		java.nio.ByteBuffer block = java.nio.ByteBuffer.wrap(calibrationBlock);
		try (io.jhdf.HdfFile file = new io.jhdf.HdfFile(new java.io.File(h5Path))) {
			for (String caseId : (String[]) file.getAttribute("CaseIdList").getData()) {
				double[][] rates = (double[][]) ((io.jhdf.api.Dataset) file.getByPath("Sensors/" + caseId + "/Gyroscope"))
						.getData();
				for (int axis = 0; axis < 3; axis++) {
					double sum = 0;
					for (double[] rate : rates) {
						sum += rate[axis];
					}
					block.putDouble(rates.length == 0 ? 0 : sum / rates.length);
				}
			}
			return com.zalrito.swig.APDM_Status.APDM_OK;
		} catch (RuntimeException e) {
			return com.zalrito.swig.APDM_Status.APDM_ERROR;
		}
	}
}
