// Stand-in for the maker's device library class of this name (not published; the sensor hardware is simulated, see com.zalrito.SimulatedHardware): written from its callers in this project.
package com.zalrito.swig;

import java.util.ArrayList;
import java.util.List;

/**
 * What the streaming sensors report about themselves, one entry per sensor
 * in the order of the stream.
 */
public class DeviceInfoArray {
	private final List<apdm_device_info_t> items = new ArrayList<>();

	public void add(apdm_device_info_t item) {
		items.add(item);
	}

	public apdm_device_info_t getitem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}
}
