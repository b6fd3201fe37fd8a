// Stand-in for the maker's device library class of this name (not published; the sensor hardware belongs to a later issue): written from its callers in this project. With no sensor hardware stand-in yet, it reports that nothing is attached.
package com.zalrito;

import com.zalrito.swig.apdm_device_info_t;

/**
 * A session with the access point and the sensors configured on it. open
 * fails when no access point is attached; the device queries need an open
 * context.
 */
public class Context {
	private boolean open;

	public void close() throws APDMException {
		open = false;
	}

	public long getDeviceIdByIndex(int index) throws APDMException {
		checkOpen();
		throw new APDMException("No configured device at index " + index);
	}

	public apdm_device_info_t getDeviceInfo(long deviceId) throws APDMException {
		checkOpen();
		throw new APDMException("No configured device with id " + deviceId);
	}

	public long getNumberOfConfiguredDevices() throws APDMException {
		checkOpen();
		return 0;
	}

	/**
	 * True when the sensors are set up and synchronised, so that streaming
	 * can start.
	 */
	public boolean readyToStream() throws APDMException {
		checkOpen();
		return false;
	}

	public void open() throws APDMException {
		throw new APDMAPOpenException("No access point is attached");
	}

	private void checkOpen() throws APDMException {
		if (!open) {
			throw new APDMException("The context is not open");
		}
	}
}
